/*
 * Calls a color dark when alpha or the integer mean of RGB is below 0x80; for example, channels
 * 200, 100 and 0 average 100, so the color is dark.
 */
package jp.selmelor.base.util2;

import android.graphics.Color;

public final class ColorUtils {

    public static boolean isDarkColor(int alpha, int color) {
        return alpha < 0x80 || ((Color.red(color) + Color.green(color) + Color.blue(color)) / 3) < 0x80;
    }
}
