/*
 * The drawer screen's contract: the listeners and the app reach the drawers through it, picking
 * one with getDrawer(true) for the start drawer, and ask it to open, toggle, close, recolour,
 * reattach or relayout them.
 */
package jp.selmelor.slide.drawer;

import android.view.View;

import jp.selmelor.slide.component.DrawerLayout;

/**
 * What the listeners and the app ask of the drawer screen.
 */
public interface SlideController {
	void updateInsets();
	void setTouchAreasVisible(boolean visible);
	void setMarkerVisible(boolean show, boolean writeToPrefs);
	void refreshLayouts();
	DrawerLayout getDrawer(boolean start);
	boolean isStartOpen();
	void reopenPreferred();
	void openSettings();
	void openDrawer(DrawerLayout drawerLayout, boolean vibrate);
	void toggleDrawer(DrawerLayout drawerLayout);
	void closeDrawer(DrawerLayout drawerLayout);
	void broadcastSwipeImage();
	void applyColors();
	void reattachViews();
	void saveScrollPosition(View view);
	void updateNavigationProgress();
}
