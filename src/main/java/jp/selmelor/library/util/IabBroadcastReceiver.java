/*
 * Broadcast receiver for in-app billing events; onReceive has no body, so received broadcasts are
 * ignored.
 */
package jp.selmelor.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
