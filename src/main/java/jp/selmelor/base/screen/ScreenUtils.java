package jp.selmelor.base.screen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display and window sizes in pixels, read fresh on each call.
 */
public final class ScreenUtils {

	/**
	 * The usable display size, without the system decorations.
	 */
	public static Point getScreenSize(final Context context) {
		// A new Point on each call, so callers may change it freely.
		final Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * The whole display, system decorations included.
	 */
	public static Point getRealScreenSize(final Context context) {
		final Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		return size;
	}

	/**
	 * The size of the window the context's resources are laid out for.
	 */
	public static Point getWindowSize(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Read from the context's resources, with no window service lookup.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getStatusBarHeight(final Context context) {
		// Looks up the platform's dimension by name; an id of 0 means it is not defined, and the
		// height is then 0.
		final int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
	}
}
