package jp.selmelor.slide.data;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.internal.widget.ActionBarContainer;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.slide.settings.model.SlideSettings;

/**
 * Process-wide state of the slide drawer, on top of the base state.
 */
public abstract class AppSettings extends AppState {

	/**
	 * These fields are static, so each keeps its value until a setter replaces it.
	 */
	private static View rootView;
	private static ActionBar actionBar;
	private static ActionBarContainer actionBarContainer;
	private static boolean showingDrawer;
	private static boolean reopenPending;
	private static boolean dragging;

	/**
	 * The settings object that SettingsBackup built from the stored preferences.
	 */
	public static SlideSettings getSettings() { return (SlideSettings) preferences; }
	/**
	 * prefs() and getInstance() are aliases. Each goes through the cast, which throws
	 * ClassCastException if preferences is not a SlideSettings.
	 */
	public static SlideSettings prefs() { return getSettings(); }
	public static SlideSettings getInstance() { return getSettings(); }

	/**
	 * The running service; BaseService sets it as the context when it is created.
	 */
	public static Context getService() { return context; }

	/**
	 * The content view that SlideActivity hands over to the service.
	 */
	public static void setRootView(final View view) { rootView = view; }
	/**
	 * Writes the same field as setRootView, so whichever setter runs last wins.
	 */
	public static void setView(final View view) { rootView = view; }
	public static View getRootView() { return rootView; }
	public static void setActionBar(final ActionBar bar) { actionBar = bar; }
	public static void setActionBarContainer(final ActionBarContainer container) { actionBarContainer = container; }

	/**
	 * isSlideVisible and isShowingDrawer read the same flag, which only setShowingDrawer writes.
	 */
	public static boolean isSlideVisible() { return showingDrawer; }
	public static boolean isShowingDrawer() { return showingDrawer; }
	public static void setShowingDrawer(final boolean showing) { showingDrawer = showing; }

	/**
	 * markOpened also clears this flag, just as setReopenPending(false) does.
	 */
	public static boolean isReopenPending() { return reopenPending; }
	public static void setReopenPending(final boolean pending) { reopenPending = pending; }

	/**
	 * A drawer that opens again ends a pending reopen.
	 */
	public static void markOpened() { reopenPending = false; }
	public static void setDragging(final boolean drag) { dragging = drag; }

	/**
	 * A paused service closes its drawer even while it is shown.
	 */
	public static boolean isForceClose() { return isForceActive(); }
	/**
	 * While a module is active the drawer's windows stay detached.
	 */
	public static boolean isSuspended() { return isAnyModuleActive(); }
	/**
	 * FullScreenView stores whether the screen is full through setFullScreenDetected.
	 */
	public static boolean isFullScreen() { return isFullScreenDetected(); }

	/**
	 * Needs context to be set first, or this throws NullPointerException. For example, density 2.0
	 * means 1 dp is 2 px.
	 */
	public static float getDensity() { return context.getResources().getDisplayMetrics().density; }
	public static int getAvailableHeight() { return getScreenHeight(); }
	/**
	 * The screen's long side, the width in landscape.
	 */
	public static int getLandscapeScreenWidth() { return getOrientedScreenHeight(); }
	/**
	 * Each call asks ScreenUtils again; x is the width and y the height of the same point.
	 */
	public static int getRealScreenWidth() { return ScreenUtils.getRealScreenSize(context).x; }
	public static int getRealScreenHeight() { return ScreenUtils.getRealScreenSize(context).y; }
	/**
	 * The size that ResizeView last measured.
	 */
	public static int getVisibleScreenWidth() { return getScreenSizeWidth(); }
	public static int getVisibleScreenHeight() { return getScreenSizeHeight(); }
}
