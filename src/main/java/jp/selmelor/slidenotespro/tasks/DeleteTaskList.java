package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a_2;

import java.io.IOException;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public final class DeleteTaskList extends SyncTask {

    public DeleteTaskList(Context context, a_2 service, GoogleTaskList taskList) {
        super(context, service, taskList);
    }

    @Override
    protected final void doSync() throws IOException {
        // Deleting a list also flags that a new login is requested, so the app starts over from
        // the remote state.
        service.d().a(taskList.id).c();
        AppState.setLoginRequested(true);
    }
}
