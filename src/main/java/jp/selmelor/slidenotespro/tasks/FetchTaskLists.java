package jp.selmelor.slidenotespro.tasks;

import android.content.Context;

import com.google.b.b.a.a_2;

import java.io.IOException;

/**
 * Lists the task lists only to check that the account is authorized.
 */

public final class FetchTaskLists extends SyncTask {

    /**
     * Interactive mode, so an authorization failure here opens TasksActivity instead of showing
     * the sync notification.
     */
    public FetchTaskLists(Context context, a_2 service) {
        super(context, service, true);
    }

    @Override
    protected final void doSync() throws IOException {
        service.d().a().c();
    }
}
