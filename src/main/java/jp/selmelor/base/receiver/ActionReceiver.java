/*
 * Forwards system broadcasts to the running service as a boolean extra named after the broadcast's
 * action. BaseService registers it for close-system-dialogs and screen off/on. It does nothing
 * unless the service runs and AppState already holds a context.
 */
package jp.selmelor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.ServiceUtils;

public class ActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (ServiceUtils.isServiceRunning(context) && AppState.getContext() != null) {
				Intent service = new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
				// The service reads the action name as an extra key, for example the screen-off
				// action mapped to true.
				service.putExtra(intent.getAction(), true);
				context.startService(service);
			}
		}
	}
}
