/*
 * Opens the right drawer the way a user does, by swiping in from the screen's right edge on its
 * touch-area window, and then taps and drags on the drawer's own window. The tests cover adding a
 * row, closing the drawer by a drag, toggling full width, and which menu bars each menu position
 * shows. Each test starts from the settings screen's defaults and a newly started service.
 */
package jp.selmelor.slide.drawer;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slidenotespro.R;

/** The drawers as the service builds them, used through touches on their windows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreenTest {

	/**
	 * Swipes are in screen pixels, so the right edge sits at widthPixels.
	 */
	private final int screenWidth = app().getResources().getDisplayMetrics().widthPixels;

	@Before
	public void setUp() {
		writeDefaults();
	}

	/** Starts the service as the launcher does and opens the right drawer with a swipe. */
	private DrawerLayout openRightDrawer() {
		final DrawerLayout layout = memoList(startService().get()).getDrawer(true);
		// From 2 px inside the right edge to a third of the width, at a height of 100.
		swipe(touchArea(layout), screenWidth - 2, screenWidth / 3, 100);
		assertTrue(DrawerLayout.isDrawerOpen(layout.getChildAt(1)));
		return layout;
	}

	/** A finger down and up on the middle of the view, in its window. */
	private static void tap(View view) {
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		// fromX equals toX, so the swipe is a press and release in place. Sent to the root window,
		// it reaches the view as a real tap would.
		swipe(view.getRootView(), at[0] + view.getWidth() / 2, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	@Test
	public void rightDrawerTakesTouchesAtOnceAndADragClosesIt() {
		addMemo(1, "milk");
		final DrawerLayout layout = openRightDrawer();
		final ViewGroup rows = (ViewGroup) ((ViewGroup) layout.findViewById(R.id.scrollView)).getChildAt(0);
		tap(layout.findViewById(R.id.menuBtn2));
		// The one stored memo plus the new empty row.
		assertEquals(2, rows.getChildCount());

		// A rightward drag from x 20 to near the right edge pushes the right drawer shut, and the
		// closed layout becomes INVISIBLE.
		swipe(layout.getRootView(), 20, screenWidth - 10, 300);
		assertFalse(DrawerLayout.isDrawerOpen(layout.getChildAt(1)));
		assertEquals(View.INVISIBLE, layout.getVisibility());
	}

	@Test
	public void fullScreenButtonWidensTheDrawerInTheCompactWindow() {
		final DrawerLayout layout = openRightDrawer();
		assertTrue(layout.getChildAt(1).getWidth() < screenWidth);
		// menuBtn1 switches from the compact width to the full screen width, and a second tap
		// switches back.
		tap(layout.findViewById(R.id.menuBtn1));
		assertEquals(screenWidth, layout.getChildAt(1).getWidth());
		tap(layout.findViewById(R.id.menuBtn1));
		assertTrue(layout.getChildAt(1).getWidth() < screenWidth);
	}

	@Test
	public void eachMenuPositionShowsTheMenusItsLabelNames() {
		final String[] positions = app().getResources().getStringArray(R.array.entryvalues_menu_indication_list_preference);
		// Row i gives whether menuTop and menuBottom show for positions[i]: top only, bottom only,
		// then both, in the array's order.
		final boolean[][] shown = { { true, false }, { false, true }, { true, true } };
		for (int i = 0; i < positions.length; i++) {
			// Written before openRightDrawer starts a new service, so that drawer is built with
			// this position.
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("menu_indication", positions[i]).commit();
			final DrawerLayout layout = openRightDrawer();
			// The position string is the assertion message, so a failure names its case.
			assertEquals(positions[i], shown[i][0], layout.findViewById(R.id.menuTop).isShown());
			assertEquals(positions[i], shown[i][1], layout.findViewById(R.id.menuBottom).isShown());
		}
	}
}
