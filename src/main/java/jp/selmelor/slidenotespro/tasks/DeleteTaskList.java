package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.tasks.Tasks;

import java.io.IOException;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class DeleteTaskList extends SyncTask {

    public DeleteTaskList(Context context, Tasks service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        // A delete that fails for want of authorization flags that a new login is requested, so
        // the list stays marked for deletion and is retried after login.
        try {
            service.tasklists().delete(taskList.id).execute();
        } catch (UserRecoverableAuthIOException e) {
            AppState.setLoginRequested(true);
            throw e;
        }
    }
}
