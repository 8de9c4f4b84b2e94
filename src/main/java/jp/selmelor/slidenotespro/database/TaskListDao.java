/*
 * Reads and writes the Tasklists table, and the Tasks rows of lists it removes, for local edits
 * and for syncing against remote task lists. Each DAO takes one hold on the shared writable
 * database in its constructor, and each public query or update method gives it back in its finally
 * block, so one instance serves one call. Two flags drive sync: updateflag marks a list whose
 * local changes still need sending, and deletewaitingflag marks a list that waits for remote
 * deletion and is hidden from the normal listing. SQLException is caught in every method and
 * reported as false, null or a partial list.
 */
package jp.selmelor.slidenotespro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.TaskList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;
import jp.selmelor.slidenotespro.util.DateFormatter;

public final class TaskListDao {

    private SQLiteDatabase database;
    private TaskDatabaseHelper dbHelper;
    private Context context;

    /**
     * The writable database is taken once here and counted by the helper, and releaseDatabase in
     * every public method returns that count.
     */
    public TaskListDao(Context context) {

        this.context=context;
        dbHelper = TaskDatabaseHelper.getInstance(context);

        if(dbHelper!=null) {
            database=dbHelper.getWritableDatabase();
        } else {
            database=null;
        }
    }

    /**
     * These column indexes follow the Tasklists column order from onCreate (tasklistid, kind, id,
     * etag, title, updated, selfLink, updateflag, deletewaitingflag). The SELECT * queries rely on
     * that order, so adding or reordering columns shifts these positions.
     */
    private static GoogleTaskList readTaskList(Cursor cursor) {
        GoogleTaskList taskList=new GoogleTaskList();
        taskList.setTasklistid(cursor.getLong(0));
        taskList.setKind(cursor.getString(1));
        taskList.setId(cursor.getString(2));
        taskList.setEtag(cursor.getString(3));
        taskList.setTitle(cursor.getString(4));
        taskList.setUpdated(DateFormatter.toStorageDate(cursor.getString(5)));
        taskList.setSelfLink(cursor.getString(6));
        taskList.setUpdateflag(cursor.getInt(7));
        taskList.setDeletewaitingflag(cursor.getInt(8));
        return taskList;
    }

    private void releaseDatabase() {
        dbHelper.release(database);
    }

    public final List<GoogleTaskList> getTaskLists() {

        Cursor cursor=null;
        List<GoogleTaskList> taskLists=new ArrayList<GoogleTaskList>();

        try {

            // id IS NULL is 1 for lists that never got a remote id, so DESC puts them first. Lists
            // with updateflag 0 come before pending ones, and titles follow in case-insensitive
            // order. Lists waiting for deletion are left out.
            cursor = database.rawQuery("SELECT * FROM Tasklists"
                    + " WHERE deletewaitingflag = 0"
                    + " ORDER BY id IS NULL DESC"
                    + ", updateflag ASC"
                    + ", title COLLATE NOCASE", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GoogleTaskList
                        taskList =readTaskList(cursor);
                taskLists.add(taskList);
                cursor.moveToNext();
            }

        }
        catch (SQLException e) {
            e.toString();
        }
        finally {
            // The release runs on success and on failure, and an SQLException leaves the rows read
            // so far in the returned list.
            releaseDatabase();
            if(cursor != null) cursor.close();
        }

        return taskLists;
    }

    public final GoogleTaskList getTaskListById(Long taskListId) {

        Cursor cursor=null;
        GoogleTaskList taskList=null;

        try {
            // tasklistid is the primary key, so the loop sees at most one row, and with no match
            // taskList stays null.
            cursor=database.rawQuery("SELECT * FROM Tasklists WHERE tasklistid = ?", new String[]{Long.toString(taskListId)});

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                taskList = readTaskList(cursor);
                cursor.moveToNext();
            }

        } catch (SQLException e) {
            e.toString();
        } finally {
            releaseDatabase();
            if (cursor != null) cursor.close();
        }

        return taskList;
    }

    public final GoogleTaskList insertTaskList(GoogleTaskList taskList, boolean localOnly) {

        Cursor cursor=null;
        GoogleTaskList inserted=null;

        try {
            // localOnly stores updateflag 0; otherwise the flag is 1, so the new list appears in
            // getPendingTaskLists to be sent.
            database.execSQL("INSERT INTO Tasklists("
                            + "title"
                            + ", updated"
                            + ", updateflag"
                            + ") VALUES(?, ?, ?)",
                    new String[]{taskList.title, DateFormatter.toDisplayDate(taskList.updated), localOnly ? "0" : "1"});

            // tasklistid is an INTEGER PRIMARY KEY and so equals the rowid. That lets
            // LAST_INSERT_ROWID on this connection fetch the row just inserted, with its generated
            // id and column defaults.
            cursor = database.rawQuery("SELECT * FROM Tasklists"
                    + " WHERE tasklistid = LAST_INSERT_ROWID()", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                inserted = readTaskList(cursor);
                cursor.moveToNext();
            }
        }
        catch (SQLException e) {
            e.toString();
            // The finally block still releases the database before this null is returned.
            return null;
        }
        finally {
            releaseDatabase();
            if(cursor != null) cursor.close();
        }

        return inserted;
    }

    public final boolean updateSyncInfo(TaskList taskList, Long taskListId) {
        try {
            // Stores the identifiers the remote side assigned and clears updateflag, so the list
            // no longer counts as pending.
            database.execSQL("UPDATE Tasklists SET "
                            + "kind = ?"
                            + ", id = ?"
                            + ", etag = ?"
                            + ", selfLink = ?"
                            + ", updateflag = 0"
                            + " WHERE tasklistid = ?",
                    new String[]{taskList.getKind(), taskList.getId(), taskList.getEtag()
                            , taskList.getSelfLink(), Long.toString(taskListId)});
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }

        return true;
    }

    public final boolean markDeleteWaiting(String taskListId) {
        try {
            // The flag keeps the row but hides it from getTaskLists and adds it to
            // getPendingTaskLists; clearDeleteWaiting sets it back to 0.
            database.execSQL("UPDATE Tasklists"
                            + " SET deletewaitingflag = 1"
                            + " WHERE tasklistid = ?",
                    new String[]{taskListId});
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }

        return true;
    }

    public final boolean replaceFromRemote(List<TaskList> taskLists) {
        /* exclude every task list that still exists remotely */
        String idList="";
        List<String> idArgs=new ArrayList<String>();

        for (TaskList taskList : taskLists) {
            // Each remote list adds one placeholder and one argument. With remote ids A and B the
            // filter ends in "AND id != ? AND id != ?" with arguments [A, B]. With no remote lists
            // the filter is empty, and both deletes below remove every synced list that is not
            // waiting for deletion.
            idList+=" AND id != ?";
            idArgs.add(String.valueOf(taskList.getId()));
        }

        Cursor cursor=null;
        try {
            // Tasks go first because their subquery finds the lists to remove in Tasklists. After
            // the next statement those rows are gone, and their tasks could no longer be matched.
            database.execSQL("DELETE FROM Tasks"
                            + " WHERE tasklistid IN ("
                            + "SELECT tasklistid"
                            + " FROM Tasklists"
                            + " WHERE id IS NOT NULL"
                            + " AND deletewaitingflag = 0"
                            + idList + ")", idArgs.toArray());

            database.execSQL("DELETE FROM Tasklists"
                            + " WHERE id IS NOT NULL"
                            + " AND deletewaitingflag = 0"
                            + idList, idArgs.toArray());

            for (TaskList taskList : taskLists) {

                // The cursor from the previous remote list is closed before it is replaced; the
                // last one is closed in finally.
                if(cursor != null) cursor.close();
                cursor=database.rawQuery("SELECT tasklistid"
                        + ", updated"
                        + " FROM Tasklists WHERE id = ?", new String[]{taskList.getId()});
                cursor.moveToFirst();

                /* insert missing task list */
                if(cursor.isAfterLast()) {
                    // A remote list with no local row is inserted with its remote time converted
                    // through AppState's calendar date-time format. Its updateflag and
                    // deletewaitingflag take their default of 0.
                    database.execSQL("INSERT INTO Tasklists("
                            + "kind"
                            + ", id"
                            + ", etag"
                            + ", title"
                            + ", updated"
                            + ", selfLink"
                            + ") VALUES(?, ?, ?, ?, ?, ?)",
                            new String[]{
                                    taskList.getKind(), taskList.getId(), taskList.getEtag(), taskList.getTitle()
                                    , AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(taskList.getUpdated()).getValue()))
                                    , taskList.getSelfLink()});

                    continue;
                }

                try {
                    /* update task list */
                    if (AppState.getCalendarDateTimeUtcFormat().parse(cursor.getString(1)).compareTo(new Date(DateTime.parseRfc3339(taskList.getUpdated()).getValue())) > 0) {

                        /* local copy is newer */
                        database.execSQL("UPDATE Tasklists"
                                        + " SET updateflag = 1"
                                        + " WHERE tasklistid = ?",
                                new String[]{cursor.getString(0)});

                    } else {

                        /* overwrite local data with remote changes */
                        database.execSQL("UPDATE Tasklists SET "
                                        + "kind = ?"
                                        + ", id = ?"
                                        + ", etag = ?"
                                        + ", title = ?"
                                        + ", updated = ?"
                                        + ", selfLink = ?"
                                        + ", updateflag = 0"
                                        + " WHERE tasklistid = ?",
                                new String[]{taskList.getKind(), taskList.getId(), taskList.getEtag(), taskList.getTitle()
                                        , AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(taskList.getUpdated()).getValue()))
                                        , taskList.getSelfLink(), cursor.getString(0)});
                    }
                } catch (ParseException e) {
                    // An unparsable stored time skips only this list, and the loop goes on with
                    // the next one.
                    e.toString(); // Ignore
                }
            } // end for
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
            if(cursor != null) cursor.close();
        }

        return true;
    }

    public final boolean updateTitle(GoogleTaskList taskList) {
        try {
            // updateflag is not touched here, so this update alone does not mark the list as
            // pending.
            database.execSQL("UPDATE Tasklists SET "
                            + "title = ?"
                            + ", updated = ?"
                            + " WHERE tasklistid = ?",
                    new String[]{taskList.title, DateFormatter.toDisplayDate(taskList.updated), Long.toString(taskList.taskListId)});
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }

        return true;
    }

    public final List<GoogleTaskList> getPendingTaskLists() {

        Cursor cursor=null;
        List<GoogleTaskList> taskLists=new ArrayList<GoogleTaskList>();

        try {

            // Returns the lists with unsent changes or a pending deletion, in no set order.
            cursor = database.rawQuery("SELECT * FROM Tasklists"
                    + " WHERE updateflag = 1"
                    + " OR deletewaitingflag = 1", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GoogleTaskList taskList = readTaskList(cursor);
                taskLists.add(taskList);
                cursor.moveToNext();
            }

        }
        catch (SQLException e) {
            e.toString();
        }
        finally {
            releaseDatabase();
            if(cursor != null) cursor.close();
        }

        return taskLists;
    }

    public final boolean updateUpdatedTime(TaskList taskList, Long taskListId) {
        try {

            // A null remote time stores NULL in updated; otherwise the RFC 3339 value is converted
            // through AppState's calendar date-time format. updateflag is cleared either way.
            database.execSQL("UPDATE Tasklists SET "
                            + "updated = ?"
                            + ", updateflag = 0"
                            + " WHERE tasklistid = ?",
                    new String[]{taskList.getUpdated() == null ? null
                            : AppState.getCalendarDateTimeUtcFormat().format(new Date(DateTime.parseRfc3339(taskList.getUpdated()).getValue())), Long.toString(taskListId)});
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }

        return true;
    }

    public final boolean clearDeleteWaiting(String taskListId) {
        try {
            database.execSQL("UPDATE Tasklists SET "
                    + "deletewaitingflag = 0 WHERE "
                    + "tasklistid = ?"
                    , new String[]{taskListId});
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }

        return true;
    }

    public final boolean deleteSyncedTaskLists() {
        Cursor cursor=null;
        try {
            // Removes every list that has a remote id or updateflag 1, deleting its tasks first
            // for the same subquery reason as in replaceFromRemote. Only lists with no remote id
            // and updateflag other than 1 remain.
            database.execSQL("DELETE FROM Tasks"
                            + " WHERE tasklistid IN ("
                            + "SELECT tasklistid"
                            + " FROM Tasklists"
                            + " WHERE id IS NOT NULL"
                            + " OR updateflag = 1)");

            database.execSQL("DELETE FROM Tasklists"
                            + " WHERE id IS NOT NULL"
                            + " OR updateflag = 1");

            cursor=database.rawQuery("SELECT * FROM Tasklists", null);
            cursor.moveToFirst();
            // An empty table gets one default list titled from the app resources. Unlike the list
            // made in onCreate, its updated column is left NULL.
            if(cursor.isAfterLast()) {
                /* if tasklists is empty */
                database.execSQL("INSERT INTO Tasklists"
                        + "(title"
                        + ") VALUES(?)", new String[]{context.getString(R.string.txt_default)});
            }
        }
        catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
            if(cursor != null) cursor.close();
        }

        return true;
    }

    public final boolean deleteTaskList(String taskListId) {
        try {
            // Only the Tasklists row is removed here; no statement in this method touches Tasks.
            database.execSQL("DELETE FROM Tasklists WHERE tasklistid = ?", new String[]{taskListId});
        } catch (SQLException e) {
            e.toString();
            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }

}
