/*
 * Pushes a local task's edits to the server and refreshes the local row from the server's result.
 * The full Task, including kind, id, etag and parent, is rebuilt from the local copy and sent with
 * update, then fetched again with get before the DAO stores it.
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

public final class UpdateTask extends SyncTask {

    public UpdateTask(Context context, Tasks service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {
        // The server id from the local copy addresses the task in both the update and the get
        // calls.
        Task task = new Task();
        task.setKind(taskData.kind);
        task.setId(taskData.id);
        task.setEtag(taskData.etag);
        task.setTitle(taskData.title);
        // Unlike InsertTask, null or empty notes are sent as an empty string rather than left
        // unset; other notes drop their first character.
        task.setNotes((taskData.notesBody == null || taskData.notesBody.equals("")) ? "" : taskData.notesBody.substring(1));
        task.setStatus(taskData.status);
        task.setDeleted(taskData.deleted);
        task.setHidden(taskData.hidden);
        task.setSelfLink(taskData.selfLink);
        task.setParent(taskData.parent);
        try {
            // Dates use the same conversion as InsertTask: parsed from the app format, then
            // written as RFC 3339.
            task.setDue((taskData.due == null) ? null : new DateTime(AppState.getDateTimeFormat().parse(taskData.due)).toStringRfc3339());
            task.setCompleted((taskData.completed == null) ? null : new DateTime(AppState.getDateTimeFormat().parse(taskData.completed)).toStringRfc3339());
            task.setUpdated(new DateTime(AppState.getDateTimeFormat().parse(taskData.updated)).toStringRfc3339());
        } catch (ParseException ex) {
            ex.toString();
        }

        // Each update takes two requests, and the response of this update call is not used.
        service.tasks().update(taskListId, task.getId(), task).execute();
        // Read the task back so the local copy gets the server's values
        Task updatedTask = service.tasks().get(taskListId, task.getId()).execute();
        new TaskDao(context).updateUpdatedTime(updatedTask, Long.valueOf(taskData.taskId));
    }


}
