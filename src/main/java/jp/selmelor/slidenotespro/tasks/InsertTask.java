package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.a.e.j;
import com.google.b.b.a.a.a;
import com.google.b.b.a.a_2;

import java.io.IOException;
import java.text.ParseException;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;

public final class InsertTask extends SyncTask {

    public InsertTask(Context context, a_2 service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {

        a task = new a();
        task.title = taskData.title;
        // notesBody carries one leading character that is not part of the notes; an empty or null
        // body sends no notes field at all.
        task.notes = (taskData.notesBody == null || taskData.notesBody.equals("")) ? null : taskData.notesBody.substring(1);
        task.status = taskData.status;
        task.deleted = taskData.deleted;
        try {
            task.due = (taskData.due == null) ? null : new j(AppState.getDateTimeFormat().parse(taskData.due));
            task.completed = (taskData.completed == null) ? null : new j(AppState.getDateTimeFormat().parse(taskData.completed));
            task.updated = new j(AppState.getDateTimeFormat().parse(taskData.updated));
        } catch (ParseException ex) {
            ex.toString();
        }

        // The server's returned task, with its new id, is stored against the local row so later
        // updates can address it.
        a updatedTask = service.e().a(taskListId, task).c();

        new TaskDao(context).updateSyncedTask(updatedTask, Long.valueOf(taskData.taskId));
    }
}
