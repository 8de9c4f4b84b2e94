/*
 * Starts the service after boot when auto-start is enabled and the service is not already running.
 * With a delay set, the first boot broadcast schedules an alarm that sends
 * AppKeys.actionBootCompletedDelay back to this receiver, and the second pass starts the service.
 * A start without the overlay permission opens PermissionOverlayActivity instead.
 */
package jp.selmelor.base.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.CommonStrings;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(AppKeys.autoStartKey, false)) {
				if (!ServiceUtils.isServiceRunning(context)) {
					// The delay is kept as a string preference and falls back to
					// CommonStrings.zeroText when unset. Text that is not an integer makes
					// parseInt throw here.
					int delayMillis = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(AppKeys.autoStartDelayKey, CommonStrings.zeroText));
					// Because && binds tighter than ||, this reads (zero delay and boot completed)
					// or (delayed action). With a delay of 5000, boot completed goes to the else
					// branch, and the alarm's later broadcast enters here.
					if (delayMillis == 0 && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || AppKeys.actionBootCompletedDelay.equals(intent.getAction())) {
						if (PermissionUtils.canDrawOverlays(context)) {
							context.startService(new Intent(context, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass));
						} else {
							Intent permissionRequest = new Intent(context, PermissionOverlayActivity.class);
							// NEW_TASK is required to start an activity from a receiver's
							// non-activity context.
							permissionRequest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(permissionRequest);
						}
					} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
						// Delayed start: schedule this receiver again after the configured delay
						Intent delayedBoot = new Intent(context, BootReceiver.class);
						delayedBoot.setAction(AppKeys.actionBootCompletedDelay);
						// Request code 0 and flags 0; a later boot with the same intent reuses the
						// same PendingIntent.
						PendingIntent operation = PendingIntent.getBroadcast(context, 0, delayedBoot, 0);
						Calendar boot = Calendar.getInstance();
						boot.setTimeInMillis(System.currentTimeMillis());
						// For example, a delay of 5000 sets the alarm 5 seconds after the current
						// wall-clock time.
						boot.add(Calendar.MILLISECOND, delayMillis);
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// RTC fires at wall-clock time but does not wake a sleeping device, so the
						// start can come later than the delay.
						am.set(AlarmManager.RTC, boot.getTimeInMillis(), operation);
					}
				}
			}
		}
	}
}
