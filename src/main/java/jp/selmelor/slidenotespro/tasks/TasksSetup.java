package jp.selmelor.slidenotespro.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.b.a.b.u;
import com.google.b.a.e.n;
import com.google.b.a.e.w;
import com.google.b.b.a.a_2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.TasksActivity;
import jp.selmelor.slidenotespro.data.AppState;

/**
 * Builds the Tasks service for one account and, if Play services need no user action, runs an
 * interactive check before publishing the client.
 */
public final class TasksSetup {

    final u httpTransport;
    final com.google.b.a.c.d jsonFactory;
    private com.google.b.a.a.a.a.b.a.a credential;
    a_2 service;

    private Context context;
    private String accountName;

    public TasksSetup(Context context, String accountName) {
        // The transport is chosen by API level: one class from Gingerbread on, the other below it.
        this.httpTransport = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                ? new com.google.b.a.b.b.c()
                : new com.google.b.a.b.a.c();
        this.jsonFactory = com.google.b.a.c.a.a.a_2.a;

        this.context = context;
        this.accountName = accountName;

        // Builds the "oauth2:" scope string for the account credential
        Set<String> scopes = Collections.singleton("https://www.googleapis.com/auth/tasks");
        // The scope set must hold at least one entry before it is joined.
        w.a(scopes != null && scopes.iterator().hasNext());
        com.google.b.a.d.a.a.a.a.a joiner = new n(new com.google.b.a.d.a.a.a.a.a(" ")).a;
        Iterator<String> iterator = scopes.iterator();
        // Scopes are joined with single spaces after "oauth2: ".
        String scope = "oauth2: " + joiner.a(new StringBuilder(), iterator).toString();

        credential = new com.google.b.a.a.a.a.b.a.a(this.context, scope);
        credential.a(this.accountName);

        a_2.a builder = new a_2.a(
                httpTransport, jsonFactory, credential).g("Slide Memo Pro");

        service = new a_2(builder);
        Intent intent;

        int g = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);

        boolean canBeContinued = true;
        if (GooglePlayServicesUtil.isUserRecoverableError(g)) {
            intent = new Intent(this.context, TasksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("code", 0);
            intent.putExtra("status", g);
            this.context.startActivity(intent);
            canBeContinued = false;
        }

        // The check runs only with an account set on the credential; only a successful list fetch
        // publishes the service and restarts the background service.
        if(canBeContinued && credential.c != null){
            FetchTaskLists task = new FetchTaskLists(this.context, service);
            task.listener = new SyncTask.Callback(){
                @Override
                public final void onResult(Boolean result){
                    if(result){
                        AppState.setApiClient(service);
                        SlideNotesProService.restart();
                    }
                }
            };
            task.execute();
        }
    }


}
