package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a_2;

import java.io.IOException;

import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;

/**
 * Deletes one remote task by its server id in the list given at construction.
 */
public final class DeleteTask extends SyncTask {

    public DeleteTask(Context context, a_2 service, GoogleTask taskData, String taskListId) {
        super(context, service, taskData, taskListId);
    }

    @Override
    protected final void doSync() throws IOException {
        service.e().a(taskListId, taskData.id).c();
    }
}
