/*
 * Preference screen that also keeps the overlay service running. On resume it starts the pro or
 * free service once the draw-over-apps permission is granted, or sends the user to the system
 * permission screen with request code 11. onSettingsChanged restarts the screen after stopping the
 * service, and onSettingsRefresh asks the running service to restart.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public abstract class BaseServicePreferenceActivity extends BaseFinishPreferenceActivity {
	/**
	 * When false, onResume neither starts the service nor asks for the permission.
	 */
	protected boolean serviceOnResume = true;

	@SuppressLint("InlinedApi")
	private void requestOverlayPermission(){
        // Code 11 is handled in onActivityResult below; the package URI opens the permission page
        // for this app.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(CommonStrings.packageScheme + getPackageName())), 11);
	}

	private void startOverlayServiceIfPermitted(){
		// The service starts only when the permission is held and the extra is not true. When the
		// extra is true, it is cleared and the permission page opens once, even if the permission
		// is already granted.
		if(PermissionUtils.canDrawOverlays(this) && !getIntent().getBooleanExtra(AppKeys.extraOpenPermissionOverlay, false)) {
			// Skipped when the service already runs, since onResume calls this again after
			// onActivityResult on return from the permission page.
			if(!ServiceUtils.isServiceRunning(this))
				startService(new Intent(this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
		} else {
        	getIntent().putExtra(AppKeys.extraOpenPermissionOverlay, false);
        	requestOverlayPermission();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(serviceOnResume)
			startOverlayServiceIfPermitted();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	// for Backup & Restore
	public final void stopOverlayService() {
		// Stops whichever service class matches the current flavor.
		stopService(new Intent(this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
	}

	@Override
	public final void onSettingsChanged() {//restart
        // Restarts the screen without animation: it stops the service, finishes, then relaunches
        // the same intent; overridePendingTransition(0, 0) on both sides of finish suppresses the
        // transitions.
        stopOverlayService();
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public final void onSettingsRefresh() {
		// The restart extra goes to the already running service; without the permission the user
		// is sent back to the permission page.
		if(PermissionUtils.canDrawOverlays(this)) {
			Intent intent = new Intent(this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
			intent.putExtra(AppKeys.restart, true);
			startService(intent);
		}else
			requestOverlayPermission();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // Returning without the permission closes the screen; with it, the start path runs
                // again, and because the extra is now false the service starts.
                if (PermissionUtils.canDrawOverlays(this))
                    startOverlayServiceIfPermitted();
                else finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
	}
}
