/*
 * Shows one sync notification for any number of overlapping syncs by counting them:
 * showSyncNotification increments the count and posts notification 0 only when the count was zero,
 * and each scheduleSyncHide decrements it one second later on the main thread. When the count
 * returns to zero the notification is cancelled and, if requestResync was called meanwhile, a full
 * task refresh starts. Each show needs exactly one matching hide.
 */
package jp.selmelor.slidenotespro.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;
import jp.selmelor.slidenotespro.dialogs.TaskSyncManager;

public final class SyncNotifier {
	private static Context context;

	private static NotificationManager notificationManager;
	// Number of running syncs; the notification is shown for the first one
	// and cancelled when the last one has finished.
	private static int activeCount = 0;
	private static boolean resyncRequested = false;
	private static boolean syncRunning = false;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void requestResync() {
		resyncRequested = true;
	}

	/**
	 * The stored context is used again when the count reaches zero and is cast to
	 * SlideNotesProService, so the last context passed here must be that service.
	 */
	public static void showSyncNotification(Context context) {
		SyncNotifier.context = context;
		if (activeCount == 0) {
			activeCount++;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent launchIntent = PendingIntent.getActivity(context, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setTicker(context.getString(R.string.sync_title))
					.setContentTitle(context.getString(R.string.sync_title))
					.setContentText(context.getString(R.string.sync_message))
					.setSmallIcon(R.drawable.stat_notify_sync_anim0)
					.setContentIntent(launchIntent);
			Notification notification = builder.getNotification();
			notificationManager.notify(0, notification);

		} else {
			activeCount++;
		}
	}

	public static void scheduleSyncHide() {
		// The worker thread only posts to the main-looper handler, so each decrement and cancel
		// runs on the main thread after a 1000 ms delay.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						activeCount--;
						// Example: two shows and then two hides give counts 2, 1 and 0; only the
						// second hide cancels the notification.
						if (activeCount == 0) {
							syncRunning = false;
							if (resyncRequested) {
								TaskSyncManager
										.refreshAll(((SlideNotesProService) context).notesManager);
								resyncRequested = false;
								syncRunning = true;
							}
							notificationManager.cancel(0);
						}
					}
				}, 1000);

			}
		}).start();
	}
}
