package jp.selmelor.slide.data;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.slide.drawer.ActivityCallback;

/**
 * The slide library's configuration; the app's PrefDefaults extends this and fills the parts that
 * belong to it.
 */
public abstract class Features extends AppKeys {

	/** Whether the drawers slide vertically, which picks the shortcut direction labels. */
	public static boolean verticalLayout = false;
	/** Whether a menu toggle on one drawer is mirrored on the other. */
	public static boolean syncBothSides = false;
	/** Whether the drawers carry the control menu; the app turns it on. */
	public static boolean MENU_ENABLED = false;
	/** Whether both drawers switch full screen together. */
	public static boolean SYNC_FULL_SCREEN = false;
	/** Whether the service needs SlideActivity's captured view before it starts. */
	public static boolean requiresSlideActivity = false;

	/**
	 * Intent extra keys. The package prefix keeps them apart from other apps' extras.
	 */
	public static final String openExtra = "jp.selmelor.slide.extra.OPEN";
	public static final String openDirectionExtra = "jp.selmelor.slide.extra.OPEN_DIRECTION";
	public static final String extraRefresh = "jp.selmelor.slide.extra.REFRESH";
	/**
	 * Sender and receiver must use this exact action string.
	 */
	public static final String broadcastAction = "jp.selmelor.slide.action.FINISH";

	/**
	 * These are the keys the settings are stored under; renaming one loses the stored value.
	 */
	public static final String navigationBarPreferenceKey = "slide_in_navigationbar";
	public static final String kitKatPreferenceKey = "slide_foreground_on_statusbar";
	public static final String iceCreamSandwichPreferenceKey = "slide_foreground";

	/** The settings activity that the drawer's menu and shortcuts open. */
	public static Class<?> mainActivityClass;
	/** The rows of the drag-to-choose dialog. */
	public static String[] choiceItems = new String[0];
	/** Runs when the manual screen is shown. */
	public static ActivityCallback manualCallback;
}
