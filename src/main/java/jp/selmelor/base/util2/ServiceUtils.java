/*
 * Reports whether the flavor's service is running. It scans every running service, since
 * Integer.MAX_VALUE sets no practical cap, and compares each class name with the pro or regular
 * service class that PackageFlavor selects.
 */
package jp.selmelor.base.util2;

import android.app.ActivityManager;
import android.content.Context;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.PackageFlavor;

public final class ServiceUtils {

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PackageFlavor.isProPackage()
                    ? AppKeys.proServiceClass.getCanonicalName().equals(service.service.getClassName())
                    : AppKeys.serviceClass.getCanonicalName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
