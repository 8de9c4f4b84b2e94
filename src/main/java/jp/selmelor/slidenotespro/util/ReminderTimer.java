/*
 * Runs a periodic sync: the constructor either stops the shared static timer when the sync
 * interval is zero, or starts one that ticks every minute. Each tick adds a minute to a counter
 * kept in SyncPrefs and fetches task lists once the configured hours have passed. Because the
 * timer is static and only created when null, repeated construction keeps a single timer.
 */
package jp.selmelor.slidenotespro.util;

import java.util.Timer;
import java.util.TimerTask;

import jp.selmelor.slidenotespro.data.AppState;
import jp.selmelor.slidenotespro.dialogs.TaskSyncManager;
import jp.selmelor.slidenotespro.settings.SyncPrefs;

public final class ReminderTimer {

    /** タイマー */
    private static Timer timer;

    /** 1分 */
    private final int oneMinuteMillis   = 60000;

    /** 1時間 */
    private final int oneHourMillis     = 3600000;

    //コンストラクタ

    public ReminderTimer() {
        if(AppState.getSlideApp().syncTime == 0) {
            stopTimer();
            SyncPrefs.saveSettingTime(AppState.getSlideApp().syncTime);
        } else if(timer == null) {
            // After sign-in, fetch at once, restart the elapsed counter and clear the flag so this
            // happens once.
            if(AppState.isSignedIn()) {
                TaskSyncManager.fetchTaskListsIfNeeded();
                SyncPrefs.saveSyncTime(0);
                AppState.setSignedIn(false);
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    int syncTime = SyncPrefs.getSyncTime();
                    final int settingTime = AppState.getSlideApp().syncTime;
                    int saveSyncTime = 0;
                    // If saveSettingTime returns false, the counter restarts from zero.
                    if(!SyncPrefs.saveSettingTime(settingTime)) {
                        syncTime = 0;
                    }
                    syncTime += oneMinuteMillis;
                    // With syncTime 2 the threshold is 7,200,000 ms, so the 120th tick fetches and
                    // saves 0.
                    if(syncTime >= AppState.getSlideApp().syncTime * oneHourMillis) {
                        TaskSyncManager.fetchTaskListsIfNeeded();
                    } else {
                        saveSyncTime = syncTime;
                    }
                    SyncPrefs.saveSyncTime(saveSyncTime);
                }
            }, oneMinuteMillis, oneMinuteMillis);
        }
    }

    //ユーティリティ

    public static void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
