/*
 * Checks the overlay permission and runtime permissions, treating both as granted at API 22 and
 * below.
 */
package jp.selmelor.base.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {

    /**
     * NewApi is suppressed because the SDK check short-circuits before the API 23 call runs.
     */
    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || Settings.canDrawOverlays(context);
    }

    @SuppressLint("NewApi")
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
