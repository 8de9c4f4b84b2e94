package jp.selmelor.base.util;

import android.content.Context;

public final class DisplayUtils {

	/**
	 * Converts density-independent pixels to whole pixels, rounded to the nearest.
	 */
	public static int dpToPx(final Context context, final int dp) {
		// For example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, rounded to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
