/*
 * Keeps process-wide static state: the Context, a Handler, the preference settings, per-module
 * active flags and screen-size queries. setContext must run before any method that reads the
 * context, or those calls throw NullPointerException. Whether a module is active comes from
 * combining stored preference switches with in-memory flags set through the setters.
 */
package jp.selmelor.base.data;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;

import jp.selmelor.base.preference.settings.PreferenceSettings;
import jp.selmelor.base.screen.ScreenUtils;

public abstract class AppState {

    protected static Context context; 
    public static Context getContext() { return AppState.context; }
	public static void setContext(final Context context) { AppState.context = context; }

	/**
	 * Created during class initialization, so the Handler binds to the Looper of whichever thread
	 * first touches AppState. If that thread has no Looper, the constructor throws.
	 */
	protected static final Handler handler = new Handler();

	protected static PreferenceSettings preferences;
	
	private static boolean onOffActive = false;
	private static boolean specifiedAppsActive = false;
	private static boolean keyboardActive = false;
	private static boolean pinningActive = false;
	private static boolean forceActive = false;

	public static void setPreferences(final PreferenceSettings preferences) { AppState.preferences = preferences; }
	public static void setOnOffActive(final boolean onOffActive) { AppState.onOffActive = onOffActive; }
	public static void setSpecifiedAppsActive(final boolean specifiedAppsActive) { AppState.specifiedAppsActive = specifiedAppsActive; }
	public static void setKeyboardActive(final boolean keyboardActive) { AppState.keyboardActive = keyboardActive; }
	public static void setPinningActive(final boolean pinningActive) { AppState.pinningActive = pinningActive; }
	public static void setForceActive(final boolean forceActive) { AppState.forceActive = forceActive; }

	public static PreferenceSettings getPreferences() { return AppState.preferences; }
	public static Handler getHandler() { return AppState.handler; }

	/**
	 * A module counts only when both its default-preference switch (false when absent) and its
	 * in-memory flag are true. forceActive alone makes the result true. For example, moduleOnOff
	 * stored as true while onOffActive is false adds nothing. The terms short-circuit from left to
	 * right, and the preferences are looked up again for each term that is reached.
	 */
	public static boolean isAnyModuleActive() {
		return (PreferenceManager.getDefaultSharedPreferences(AppState.context.getApplicationContext()).getBoolean(AppKeys.moduleOnOff, false) && AppState.onOffActive) ||
	            (PreferenceManager.getDefaultSharedPreferences(AppState.context.getApplicationContext()).getBoolean(AppKeys.moduleSpecifiedApps, false) && AppState.specifiedAppsActive) ||
	            (PreferenceManager.getDefaultSharedPreferences(AppState.context.getApplicationContext()).getBoolean(AppKeys.moduleKeyboard, false) && AppState.keyboardActive) ||
	            (PreferenceManager.getDefaultSharedPreferences(AppState.context.getApplicationContext()).getBoolean(AppKeys.modulePinning, false) && AppState.pinningActive) ||
	            AppState.forceActive;
	}
	public static boolean isForceActive() {
		return AppState.forceActive;
	}
    
	private static final Point screenSize = new Point();
	
	private static boolean fullScreenDetected;
	public static void setFullScreenDetected(final boolean fullScreenDetected) { AppState.fullScreenDetected = fullScreenDetected; }

    /**
     * These getters query ScreenUtils on every call instead of caching the result.
     */
    public static int getWindowWidth() { return ScreenUtils.getWindowSize(AppState.context).x; }
	public static int getWindowHeight() { return ScreenUtils.getWindowSize(AppState.context).y; }
	
	/**
	 * Returns the shared Point itself, so a caller that changes its x or y changes what every
	 * later caller sees.
	 */
	public static Point getScreenSize() { return AppState.screenSize; }
	public static int getScreenSizeWidth() { return AppState.screenSize.x; }
	public static int getScreenSizeHeight() { return AppState.screenSize.y; }

	public static int getScreenWidth() { return ScreenUtils.getScreenSize(AppState.context).x; }
	public static int getScreenHeight() { return ScreenUtils.getScreenSize(AppState.context).y; }

	/**
	 * Any orientation other than portrait swaps the two values. For example, a screen reported as
	 * 1920 by 1080 in landscape gives an oriented width of 1080 and an oriented height of 1920.
	 */
	public static int getOrientedScreenWidth() { return AppState.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenWidth() : getScreenHeight(); }
	public static int getOrientedScreenHeight() { return AppState.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenHeight() : getScreenWidth(); }

	public static boolean isFullScreenDetected() { return fullScreenDetected; }
}
