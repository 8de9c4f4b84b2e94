package jp.selmelor.slide.core;

/**
 * Values of the drawer-side and menu-position list settings.
 */
public final class DrawerOptions {

	/** Only the drawer at the right edge (the start drawer). */
	public static final String SIDE_RIGHT = "right";
	/** Only the drawer at the left edge (the end drawer). */
	public static final String SIDE_LEFT = "left";
	/**
	 * These strings are the stored values, so renaming one leaves choices already saved unmatched.
	 */
	public static final String BOTH = "both";
	public static final String BOTTOM = "bottom";
	/** The menu only at the drawer's top. */
	public static final String TOP = "top";
}
