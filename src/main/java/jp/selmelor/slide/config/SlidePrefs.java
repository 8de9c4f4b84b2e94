package jp.selmelor.slide.config;

import jp.selmelor.slide.data.AppSettings;

/**
 * Drawer options that follow from the slide settings.
 */
public final class SlidePrefs {

	/**
	 * A list that is shown puts the focus on its first open memo.
	 */
	public static boolean isAutoFocus() {
		// Fixed at true; no setting turns it off.
		return true;
	}

	/**
	 * Whether the strip along the bottom edge shows its progress bars; 0 shows none.
	 */
	public static int getStartNavigation() {
		return AppSettings.getSettings().getSlideInNavigationbar() ? 1 : 0;
	}

	/**
	 * Whether the strip along the right edge shows its progress bars; 0 shows none.
	 */
	public static int getEndNavigation() {
		// Reads the same setting as getStartNavigation, so both strips show bars or neither does.
		return AppSettings.getSettings().getSlideInNavigationbar() ? 1 : 0;
	}
}
