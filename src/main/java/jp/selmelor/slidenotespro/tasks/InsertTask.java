/*
 * Creates a new task on the server from a locally stored task, then records the server's reply
 * against the local row. Local fields are copied into a fresh Task, and dates are converted from
 * the app's own format to RFC 3339 text before the insert call.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;

import java.io.IOException;
import java.text.ParseException;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.database.TaskDao;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;

public final class InsertTask extends SyncTask {

    public InsertTask(Context context, Tasks service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {

        Task task = new Task();
        task.setTitle(taskData.title);
        // Null or empty notes are left unset; otherwise the first character of notesBody is
        // dropped, so "xBuy milk" is sent as "Buy milk".
        task.setNotes((taskData.notesBody == null || taskData.notesBody.equals("")) ? null : taskData.notesBody.substring(1));
        task.setStatus(taskData.status);
        task.setDeleted(taskData.deleted);
        try {
            // A null due or completed date leaves that field unset, while updated is always
            // parsed, so it must be present.
            task.setDue((taskData.due == null) ? null : new DateTime(AppState.getDateTimeFormat().parse(taskData.due)).toStringRfc3339());
            task.setCompleted((taskData.completed == null) ? null : new DateTime(AppState.getDateTimeFormat().parse(taskData.completed)).toStringRfc3339());
            task.setUpdated(new DateTime(AppState.getDateTimeFormat().parse(taskData.updated)).toStringRfc3339());
        } catch (ParseException ex) {
            ex.toString();
        }

        Task updatedTask = service.tasks().insert(taskListId, task).execute();

        // The local row id, kept as a string in taskId, ties the server's new id and fields back
        // to that row.
        new TaskDao(context).updateSyncedTask(updatedTask, Long.valueOf(taskData.taskId));
    }
}
