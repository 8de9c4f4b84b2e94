/*
 * Keeps one SQLite helper for the app's task data and counts how many callers hold the writable
 * database, so the database is closed only when the last holder releases it. Callers get the
 * instance through getInstance and pair each getWritableDatabase with one release. The first open
 * creates the Tasks and Tasklists tables and one default list.
 */
package jp.selmelor.slidenotespro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.selmelor.base.database.SqlStrings;
import jp.selmelor.slidenotespro.R;

public final class TaskDatabaseHelper extends SQLiteOpenHelper {

    private static TaskDatabaseHelper instance = null;
    /**
     * Number of getWritableDatabase calls not yet matched by release; the instance lock guards it.
     */
    private int openCount=0;
    private static Context appContext=null;

    private TaskDatabaseHelper(Context context) {
        super(context, SqlStrings.DB_NAME, null, 1);
    }

    public static synchronized TaskDatabaseHelper getInstance(Context context) {
        // The last caller's application context is kept because onCreate reads a string resource
        // from it, and that can run during any later getWritableDatabase call.
        appContext=context.getApplicationContext();
        if (instance == null) {
            instance = new TaskDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The database closes only when the count reaches zero. With two open callers the count is 2:
     * the first release leaves 1 and the database open, and the second reaches 0 and closes it. A
     * null db or a count already at zero changes nothing.
     */
    public final synchronized void release(SQLiteDatabase db) {
        if(openCount > 0 && db != null) {
            if((--openCount)==0) db.close();
        }
    }

    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        // The framework helper returns the same connection while it is open, so each call here
        // adds one more holder of that single connection.
        SQLiteDatabase db=super.getWritableDatabase();
        if(db!=null) ++openCount;
        return db;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Tasks("
                + "taskid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tasklistid INTEGER, "
                + "kind TEXT, "
                + "id TEXT, "
                + "etag TEXT, "
                + "title TEXT, "
                + "updated TEXT, "
                + "selfLink TEXT, "
                + "parent TEXT, "
                + "position TEXT, "
                + "notes TEXT, "
                + "status TEXT DEFAULT 'needsAction', "
                + "due TEXT, "
                + "completed TEXT, "
                + "deleted INTEGER DEFAULT 0, "
                + "hidden INTEGER DEFAULT 0, "
                + "updateflag INTEGER DEFAULT 0, "
                + "deletewaitingflag INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Tasklists("
                + "tasklistid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "kind TEXT, "
                + "id TEXT, "
                + "etag TEXT, "
                + "title TEXT, "
                + "updated TEXT, "
                + "selfLink TEXT, "
                + "updateflag INTEGER DEFAULT 0, "
                + "deletewaitingflag INTEGER DEFAULT 0)");
        // CURRENT_TIMESTAMP is UTC in SQLite, so the default list starts with a UTC time in
        // month/day/year form.
        db.execSQL("INSERT INTO Tasklists"
                + "(title"
                + ", updated"
                + ") VALUES(?, strftime('%m/%d/%Y %H:%M:%S', CURRENT_TIMESTAMP))", new String[]{appContext.getString(R.string.txt_default)});
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do
    }

}
