/*
 * Handles broadcasts that start, stop, pause or resume the overlay service, picking the pro or
 * standard service class from the package flavor. Pause and resume flip the shared force-active
 * flag in AppState. They send a command to the service only when that flip changes whether any
 * module counts as active. Pause also answers through the broadcast result code and data.
 */
package jp.selmelor.slide.receiver;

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
import jp.selmelor.slide.data.AppSettings;

/**
 * サービス操作のインテントを受信します
 */
public class SupportReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without an action are ignored, which also keeps the equals checks below from
		// dereferencing a null action.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		// サービスを開始する
		if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_START")) {
			// Starting is skipped while the service already runs, and without overlay permission
			// the permission screen opens instead of the service.
			if (!ServiceUtils.isServiceRunning(context)) {
				if (PermissionUtils.canDrawOverlays(context)) {
					context.startService(new Intent(context, (PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass)));
				} else {
					Intent i = new Intent(context, PermissionOverlayActivity.class);
					// NEW_TASK is required because a receiver context has no activity task to
					// start into.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_STOP")) {
			// サービスを停止する
			if (ServiceUtils.isServiceRunning(context)) {
				context.stopService(new Intent(context, (PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass)));
			}
			// サービスを一時停止する
		} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_PAUSE")) {

			// The type extra, when present, is echoed back as result data whether or not the pause
			// succeeds.
			if (intent.hasExtra("type")) {
				setResultData(intent.getStringExtra("type"));
			}

			// 一時停止
			if (!ServiceUtils.isServiceRunning(context) || AppSettings.isSlideVisible()) {
				setResultCode(Activity.RESULT_CANCELED);
			} else {
				setResultCode(Activity.RESULT_OK);

				// The module state is read before and after forcing it. Example: working false,
				// and true after setForceActive(true), so the service gets the inactive extra. If
				// both reads match, no command is sent.
				boolean working = AppState.isAnyModuleActive();
				AppState.setForceActive(true);
				if (working != AppState.isAnyModuleActive()) {
					Intent i = new Intent(context, (PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
					i.putExtra(AppKeys.inactiveAction, true);
					context.startService(i);
				}
			}

			// 再開
		} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_RESUME")) {
			// Resume does nothing without a running service, then mirrors pause: it clears the
			// force flag and sends the active extra only on a real state change.
			if (!ServiceUtils.isServiceRunning(context)) {
				return;
			}

			boolean working = AppState.isAnyModuleActive();
			AppState.setForceActive(false);
			if (working != AppState.isAnyModuleActive()) {
				Intent i = new Intent(context, (PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
				i.putExtra(AppKeys.activeAction, true);
				context.startService(i);
			}
		}
	}
}
