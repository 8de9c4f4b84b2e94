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

public final class UpdateTask extends SyncTask {

    public UpdateTask(Context context, a_2 service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {
        a task = new a();
        task.kind = taskData.kind;
        task.id = taskData.id;
        task.etag = taskData.etag;
        task.title = taskData.title;
        // Unlike insert, empty notes are sent as "" rather than null, so an update clears notes
        // the server already has.
        task.notes = (taskData.notesBody == null || taskData.notesBody.equals("")) ? "" : taskData.notesBody.substring(1);
        task.status = taskData.status;
        task.deleted = taskData.deleted;
        task.hidden = taskData.hidden;
        task.selfLink = taskData.selfLink;
        task.parent = taskData.parent;
        try {
            // Dates are parsed with the app's shared format; a parse failure leaves later date
            // fields unset but still sends the update.
            task.due = (taskData.due == null) ? null : new j(AppState.getDateTimeFormat().parse(taskData.due));
            task.completed = (taskData.completed == null) ? null : new j(AppState.getDateTimeFormat().parse(taskData.completed));
            task.updated = new j(AppState.getDateTimeFormat().parse(taskData.updated));
        } catch (ParseException ex) {
            ex.toString();
        }

        service.e().a(taskListId, task.id, task).c();
        // Read the task back so the local copy gets the server's values
        a updatedTask = service.e().b(taskListId, task.id).c();
        new TaskDao(context).updateUpdatedTime(updatedTask, Long.valueOf(taskData.taskId));
    }


}
