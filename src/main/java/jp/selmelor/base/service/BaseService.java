/*
 * Base for the app's long-running service. onCreate goes to the foreground, publishes itself
 * through AppState, backs up settings and registers ActionReceiver and SyncReceiver at runtime. It
 * then broadcasts a state request so modules report in through SyncReceiver. onDestroy clears
 * every AppState flag and unregisters both receivers.
 */
package jp.selmelor.base.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.receiver.ActionReceiver;
import jp.selmelor.base.receiver.SyncReceiver;
import jp.selmelor.library.b.SettingsBackup;

public abstract class BaseService extends Service {

	private BroadcastReceiver actionReceiver;
	private BroadcastReceiver moduleReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; components talk to the service through startService extras.
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Foreground start with an empty notification under id 1. Minimum priority applies
			// only above JELLY_BEAN. Exceptions are ignored, so the service keeps running as a
			// background service.
			final Notification notification = new NotificationCompat.Builder(this).getNotification();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				notification.priority = Notification.PRIORITY_MIN;
			}
			startForeground(1, notification);
		} catch (Exception e) {}

		// The receivers check AppState.getContext() before forwarding, so this must happen before
		// they are registered.
		AppState.setContext(this);

		SettingsBackup.backup(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);

		actionReceiver = new ActionReceiver();
		// Screen on/off broadcasts reach only receivers registered at runtime, not manifest
		// receivers.
		registerReceiver(actionReceiver, filter);

		// The modules' active and inactive actions are hidden, so they are registered here, not in the manifest
		IntentFilter modules = new IntentFilter(AppKeys.activeAction);
		modules.addAction(AppKeys.inactiveAction);
		moduleReceiver = new SyncReceiver();
		registerReceiver(moduleReceiver, modules);

		// Sent after SyncReceiver is registered, so replies with active/inactive actions are
		// received.
		sendBroadcast(new Intent(AppKeys.stateRequestAction));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing all flags means the next start does not begin forced inactive by stale state.
		AppState.setForceActive(false);
		AppState.setKeyboardActive(false);
		AppState.setOnOffActive(false);
		AppState.setSpecifiedAppsActive(false);
		AppState.setPinningActive(false);

		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		if (moduleReceiver != null) {
			unregisterReceiver(moduleReceiver);
		}

		// Removes the foreground notification.
		stopForeground(true);
	}
}
