/*
 * Picks a built-in platform theme by API level: Black or Light before Honeycomb, Holo until
 * Lollipop and Material after that. Light themes use a dark action bar where the platform offers
 * one, which is from Ice Cream Sandwich on.
 */
package jp.selmelor.base.util2;

import android.annotation.SuppressLint;
import android.os.Build;

public final class ThemeUtils {

    @SuppressLint("InlinedApi")
    public static int getThemeResId(boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return dark ? android.R.style.Theme_Black : android.R.style.Theme_Light;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return dark ? android.R.style.Theme_Holo : Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo_Light_DarkActionBar;
        else
            return dark ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light_DarkActionBar;
    }
}
