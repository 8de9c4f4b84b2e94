/*
 * Builds a Tasks API client for one account and, if Play Services is usable and an account is set,
 * checks it with an interactive task-list request. Only when that request succeeds is the client
 * stored in AppState and the app service restarted. A recoverable Play Services error instead
 * opens TasksActivity and skips the check.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.TasksActivity;
import jp.selmelor.slidenotespro.data.AppState;

public final class TasksSetup {

    final HttpTransport httpTransport;
    final JsonFactory jsonFactory;
    private GoogleAccountCredential credential;
    Tasks service;

    private Context context;
    private String accountName;

    public TasksSetup(Context context, String accountName) {
        // Devices at GINGERBREAD or later use the java.net transport; older ones use the Apache
        // HTTP transport.
        this.httpTransport = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                ? new com.google.api.client.http.javanet.NetHttpTransport()
                : new com.google.api.client.http.apache.ApacheHttpTransport();
        this.jsonFactory = GsonFactory.getDefaultInstance();

        this.context = context;
        this.accountName = accountName;

        // The account credential asks for the "oauth2:" token of the Tasks scope
        Set<String> scopes = Collections.singleton("https://www.googleapis.com/auth/tasks");
        // The credential fetches OAuth tokens for the selected account on each request; the
        // account name may be null.
        credential = GoogleAccountCredential.usingOAuth2(this.context, scopes);
        credential.setSelectedAccountName(this.accountName);

        Tasks.Builder builder = new Tasks.Builder(
                httpTransport, jsonFactory, credential).setApplicationName("Slide Memo Pro");
        // The system property jp.selmelor.tasks.rootUrl points the client at another Tasks server.
        String rootUrl = System.getProperty("jp.selmelor.tasks.rootUrl");
        if (rootUrl != null) builder.setRootUrl(rootUrl);

        service = builder.build();
        Intent intent;

        // A recoverable status sends TasksActivity code 0 along with the status, and stops the
        // account check below.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);

        boolean canBeContinued = true;
        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            intent = new Intent(this.context, TasksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("code", 0);
            intent.putExtra("status", status);
            this.context.startActivity(intent);
            canBeContinued = false;
        }

        // FetchTaskLists is interactive, so auth errors during this check open TasksActivity
        // instead of showing a notification.
        if(canBeContinued && credential.getSelectedAccountName() != null){
            FetchTaskLists task = new FetchTaskLists(this.context, service);
            task.listener = new SyncTask.Callback(){
                @Override
                public final void onResult(Boolean result){
                    // A false result leaves AppState's client as it was and does not restart the
                    // service.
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
