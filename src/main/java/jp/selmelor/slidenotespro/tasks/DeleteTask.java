/*
 * Deletes one task from a remote task list through the Tasks API, addressed by the task's server
 * id and the list id passed in, and runs through SyncTask's background flow.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.services.tasks.Tasks;

import java.io.IOException;

import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;

public final class DeleteTask extends SyncTask {

    public DeleteTask(Context context, Tasks service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {
        service.tasks().delete(taskListId, taskData.id).execute();
    }
}
