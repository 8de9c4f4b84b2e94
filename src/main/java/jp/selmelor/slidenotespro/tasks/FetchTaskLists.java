package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.api.services.tasks.Tasks;

import java.io.IOException;

/**
 * Lists the task lists only to check that the account is authorized.
 */

public final class FetchTaskLists extends SyncTask {

    /**
     * Interactive mode, so an authorization failure here opens TasksActivity instead of showing
     * the sync notification.
     */
    public FetchTaskLists(Context context, Tasks service) {
        super(context, service, true);
    }

    @Override
    protected final void doSync() throws IOException {
        service.tasklists().list().execute();
    }
}
