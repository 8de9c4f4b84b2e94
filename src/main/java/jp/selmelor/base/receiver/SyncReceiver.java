/*
 * Keeps the running service in step with locale, time-zone and module broadcasts. Locale or
 * time-zone changes restart the service. Module active/inactive actions set one AppState flag,
 * chosen by a boolean extra, and the action is forwarded to the service when the combined state
 * flips. BaseService registers it at runtime for the module actions.
 */
package jp.selmelor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.ServiceUtils;

public class SyncReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (ServiceUtils.isServiceRunning(context) && AppState.getContext() != null) {
				if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
					Intent service = new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
					// Stopping then starting the same intent recreates the service, so it rebuilds
					// under the new locale or zone.
					context.stopService(service);
					context.startService(service);
				} else if (intent.getAction().equals(AppKeys.activeAction) || intent.getAction().equals(AppKeys.inactiveAction)) {
					boolean prev = AppState.isAnyModuleActive();
					boolean forced = false;
					// Only the first true extra counts, in the order assist, specifiedApps,
					// keyboard, pinning, installer. Each flag becomes true for inactiveAction and
					// false for activeAction.
					if (intent.getBooleanExtra(AppKeys.assist, false)) {
						AppState.setOnOffActive(intent.getAction().equals(AppKeys.inactiveAction));
					} else if (intent.getBooleanExtra(AppKeys.specifiedApps, false)) {
						AppState.setSpecifiedAppsActive(intent.getAction().equals(AppKeys.inactiveAction));
					} else if (intent.getBooleanExtra(AppKeys.keyboard, false)) {
						AppState.setKeyboardActive(intent.getAction().equals(AppKeys.inactiveAction));
					} else if (intent.getBooleanExtra(AppKeys.pinning, false)) {
						AppState.setPinningActive(intent.getAction().equals(AppKeys.inactiveAction));
					} else if (intent.getBooleanExtra(AppKeys.installer, false)) {
						AppState.setForceActive(intent.getAction().equals(AppKeys.inactiveAction));
						// An installer inactive request is forwarded even when the combined state
						// is already inactive. Installer activeAction still needs a state change.
						forced = intent.getAction().equals(AppKeys.inactiveAction);
					}
					if (forced || prev != AppState.isAnyModuleActive()) {
						Intent service = new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
						// The action name itself becomes the extra key the service reads.
						service.putExtra(intent.getAction(), true);
						context.startService(service);
					}
				}
			}
		}
	}
}
