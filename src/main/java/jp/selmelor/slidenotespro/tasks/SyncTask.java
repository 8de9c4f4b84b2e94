/*
 * Base for every Tasks API operation. Each subclass supplies doSync, and execute runs it on a
 * background thread through runSync, which first checks for a built service and an active network.
 * Interactive runs route Play Services and authorization errors to TasksActivity, while background
 * runs show a sync notification and schedule its hiding. The Boolean outcome reaches the caller
 * through listener on the main thread.
 */
package jp.selmelor.slidenotespro.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.tasks.Tasks;

import java.io.IOException;

import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.library.c.LicenseManager;
import jp.selmelor.slidenotespro.TasksActivity;
import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.dialogs.NoteListHandler;
import jp.selmelor.slidenotespro.sync.SyncNotifier;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTask;
import jp.selmelor.slidenotespro.settings.tasks.GoogleTaskList;

public abstract class SyncTask extends AsyncTask<Void, Void, Boolean> {
    final Tasks service;
    final Context context;
    /**
     * Only the boolean constructor sets this; the task and task-list constructors leave it false,
     * so those runs are background syncs with a notification.
     */
    boolean interactive = false;

    GoogleTaskList taskList;
    GoogleTask taskData;
    String taskListId;

    /**
     * Must be set before execute, since onPostExecute calls it without a check; it is cleared
     * after that one call.
     */
    public Callback listener;
    public static class Callback {
        public void onResult(Boolean result) {
        }
    }


    public SyncTask(Context context, Tasks service, GoogleTask taskData, String taskListId) {
        this.context = context;
        this.service = service;
        this.taskData = taskData;
        this.taskListId = taskListId;
    }

    private Boolean runSync(){
        // With no service there is nothing to sync; in the pro package with an account, a license
        // check is started instead, and the run reports false.
        if(service == null){
            if(PackageFlavor.isProPackage() && AppState.getSlideApp().getAccount() != null) {
                LicenseManager.getInstance().checkLicense(AppState.getContext(), NoteListHandler.licenseCallback);
            }
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active or connected network ends the run with false before any notification appears.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected())
            return false;

        if(!interactive){
            SyncNotifier.showSyncNotification(context);
        }

        // Success returns true right after scheduling the notification hide; every caught failure
        // falls through to the shared hide and false below.
        try {
            doSync();
            if(!interactive){
                SyncNotifier.scheduleSyncHide();
            }
            return true;

        } catch (GooglePlayServicesAvailabilityIOException e) {
            // Code 0 with the connection status lets TasksActivity handle a Play Services problem;
            // background runs only report false.
            if(interactive) {
                Intent intent = new Intent(context, TasksActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("code", 0);
                intent.putExtra("status", e.getConnectionStatusCode());

                context.startActivity(intent);
            }

        } catch (UserRecoverableAuthIOException e) {

            if(interactive) {
                // The recovery intent from the exception's cause is saved in AppState before
                // TasksActivity is opened with code 1.
                AppState.setLaunchIntent(e.getCause().getIntent());
                Intent intent = new Intent(context, TasksActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("code", 1);

                context.startActivity(intent);
            }

        } catch (IOException e) {
            e.toString();
        }

        if(!interactive){
            SyncNotifier.scheduleSyncHide();
        }

        return false;
    }

    /**
     * Runs on the background thread; any IOException it throws turns the result into false.
     */
    protected abstract void doSync() throws IOException;

    @Override
    protected Boolean doInBackground(Void... params) {
        return runSync();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onResult(result);
        listener = null;
    }

    public SyncTask(Context context, Tasks service, boolean interactive){
        this.context = context;
        this.service = service;
        this.interactive = interactive;
    }

    public SyncTask(Context context, Tasks service, GoogleTaskList taskList) {
        this.context = context;
        this.service = service;
        this.taskList = taskList;
    }
}
