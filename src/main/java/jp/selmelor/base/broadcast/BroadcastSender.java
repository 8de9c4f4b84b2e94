/*
 * Broadcasts the inactive or active action from AppKeys, with the installer extra set to true on
 * each intent. Both methods need only a Context and send to any matching receiver, with no
 * permission or explicit target.
 */
package jp.selmelor.base.broadcast;

import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.data.AppKeys;

public final class BroadcastSender {

    public static void sendPauseBroadcast(Context context) {
        Intent intent = new Intent(AppKeys.inactiveAction);
        intent.putExtra(AppKeys.installer, true);
        context.sendBroadcast(intent);
    }

    public static void sendResumeBroadcast(Context context) {
        Intent intent = new Intent(AppKeys.activeAction);
        intent.putExtra(AppKeys.installer, true);
        context.sendBroadcast(intent);
    }
}
