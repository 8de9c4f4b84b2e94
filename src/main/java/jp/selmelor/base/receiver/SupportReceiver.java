/*
 * Handles explicit start, stop, pause and resume actions sent to the app. Start and stop only act
 * when the running state would change. Pause and resume toggle AppState's force flag and tell the
 * service only when the combined isAnyModuleActive value flips. Pause also answers an ordered
 * broadcast through its result code and data.
 */
package jp.selmelor.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public class SupportReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			// Start is ignored when the service runs; without the overlay permission, the
			// permission screen opens instead.
			if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_START")) {
				if (!ServiceUtils.isServiceRunning(context)) {
					if (PermissionUtils.canDrawOverlays(context)) {
						context.startService(new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
					} else {
						Intent permissionRequest = new Intent(context, PermissionOverlayActivity.class);
						permissionRequest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(permissionRequest);
					}
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_STOP")) {
				if (ServiceUtils.isServiceRunning(context)) {
					context.stopService(new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_PAUSE")) {
				// The caller's "type" extra is echoed back as result data; result code and data
				// only reach the sender for ordered broadcasts.
				if (intent.hasExtra("type")) {
					setResultData(intent.getStringExtra("type"));
				}
				if (ServiceUtils.isServiceRunning(context)) {
					// RESULT_OK tells the sender the pause was applied; RESULT_CANCELED below
					// means no service was running.
					setResultCode(Activity.RESULT_OK);
					boolean prev = AppState.isAnyModuleActive();
					// On this path a true AppState flag pairs with inactiveAction, so forcing it
					// true asks the service to go inactive.
					AppState.setForceActive(true);
					// The service gets inactiveAction only if the combined state changed; if it
					// already read the same before, nothing is sent.
					if (prev != AppState.isAnyModuleActive()) {
						Intent service = new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
						service.putExtra(AppKeys.inactiveAction, true);
						context.startService(service);
					}
				} else {
					setResultCode(Activity.RESULT_CANCELED);
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_RESUME")) {
				if (ServiceUtils.isServiceRunning(context)) {
					boolean prev = AppState.isAnyModuleActive();
					// Resume clears the force flag. Another flag can keep isAnyModuleActive
					// unchanged, and then no activeAction is sent.
					AppState.setForceActive(false);
					if (prev != AppState.isAnyModuleActive()) {
						Intent service = new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
						service.putExtra(AppKeys.activeAction, true);
						context.startService(service);
					}
				}
			}
		}
	}

}
