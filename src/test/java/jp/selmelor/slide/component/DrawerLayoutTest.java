package jp.selmelor.slide.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.selmelor.base.data.AppState;
import jp.selmelor.slide.settings.model.SlideSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerLayoutTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** ViewDragHelper reads the density and the edge settings through the app state. */
	@Before
	public void setUp() {
		AppState.setContext(activity);
		// An empty subclass, so the settings take their own defaults.
		AppState.setPreferences(new SlideSettings() {
		});
	}

	/**
	 * Adds a content child and a drawer child of the given gravity, and shows the layout. Edge
	 * drags start within 24 px of the edge, whatever width the settings give.
	 */
	private View addChildren(DrawerLayout layout, DrawerLayout.LayoutParams lp, int gravity) {
		layout.dragHelper.edgeSize = 24;
		layout.addView(new View(activity));
		final View drawer = new View(activity);
		lp.gravity = gravity;
		layout.addView(drawer, lp);
		activity.setContentView(layout);
		settle();
		return drawer;
	}

	/** Runs 60 frames: Robolectric draws no window, so each frame draws the window's views here. */
	private void settle() {
		final View window = activity.getWindow().getDecorView();
		// Math.max(1, ...) is needed because createBitmap throws on a zero size, which the window
		// has before its first layout.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			// Sixty frames of 16 ms give close to one second of animation time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
	}

	/**
	 * A finger down at the first point, through the others and up at the last, each point in the
	 * layout's coordinates; the events keep the point's place on the screen, which lies below the
	 * action bar. With a touch area (its left x, or -1 for none) the events go as SlideListeners'
	 * touch area hands them on: in the area's own coordinates, straight to onTouchEvent.
	 */
	private void drag(DrawerLayout layout, int touchAreaLeft, int... xy) {
		// All events share one down time, as one gesture must. i steps by 2, so the points are 16
		// ms apart.
		final long down = SystemClock.uptimeMillis();
		final int[] origin = new int[2];
		layout.getLocationOnScreen(origin);
		for (int i = 0; i < xy.length; i += 2) {
			// The last pair is the UP. With a single pair, the only event is a DOWN.
			final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The event is obtained at screen coordinates and then offset back. getRawX/getRawY
			// keep the screen place, while getX/getY are in the layout's coordinates.
			final MotionEvent event = MotionEvent.obtain(down, down + i * 8, action, origin[0] + xy[i], origin[1] + xy[i + 1], 0);
			event.offsetLocation(-origin[0], -origin[1]);
			if (touchAreaLeft < 0) {
				layout.dispatchTouchEvent(event);
			} else {
				// The touch area begins at touchAreaLeft, so its x is the layout's x less that
				// amount.
				event.offsetLocation(-touchAreaLeft, 0);
				// Calling onTouchEvent directly skips onInterceptTouchEvent and dispatch to
				// children.
				layout.onTouchEvent(event);
			}
			event.recycle();
		}
		settle();
	}

	@Test
	public void opensAndClosesByCallAndByDragFromItsEdge() {
		final DrawerLayout layout = new DrawerLayout(activity);
		final List<String> heard = new ArrayList<>();
		layout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int state) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				heard.add("opened");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				heard.add("closed");
			}
		});
		// The drawer is 200 px wide on the right. While closed, its left edge sits at the layout's
		// right edge, w.
		final View drawer = addChildren(layout, new DrawerLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT), Gravity.RIGHT);
		final int w = layout.getWidth();
		assertEquals(w, drawer.getLeft());

		layout.openDrawer(layout.getChildAt(1));
		settle();
		assertTrue(DrawerLayout.isDrawerOpen(drawer));
		assertEquals(w - 200, drawer.getLeft());

		// a tap on the scrim beside the drawer closes it
		drag(layout, -1, 20, 100, 20, 100);
		assertFalse(DrawerLayout.isDrawerOpen(drawer));
		assertEquals(w, drawer.getLeft());

		// a drag from the right edge, handed on by a touch area 40 px wide at that edge
		drag(layout, w - 40, w - 2, 100, w - 40, 100, w - 100, 100, w - 160, 100, w - 190, 100);
		assertTrue(DrawerLayout.isDrawerOpen(drawer));
		assertEquals(w - 200, drawer.getLeft());

		// as DrawerScreen closes it: at once
		layout.closeDrawers(false);
		assertFalse(DrawerLayout.isDrawerOpen(drawer));
		assertEquals(w, drawer.getLeft());

		// locked closed, the same drag leaves it closed
		layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drag(layout, w - 40, w - 2, 100, w - 40, 100, w - 100, 100, w - 160, 100, w - 190, 100);
		assertFalse(DrawerLayout.isDrawerOpen(drawer));
		assertEquals(w, drawer.getLeft());
		// The locked drag adds no entry. The closeDrawers(false) close is reported like the
		// others.
		assertEquals(Arrays.asList("opened", "closed", "opened", "closed"), heard);
	}

	@Test
	public void verticalDrawerSlidesUpFromTheBottom() {
		final VerticalDrawerLayout layout = new VerticalDrawerLayout(activity);
		// A 200 by 100 drawer at the bottom right. While closed, its top sits at the layout's
		// bottom, h.
		final View drawer = addChildren(layout, new DrawerLayout.LayoutParams(200, 100), Gravity.BOTTOM | Gravity.RIGHT);
		final int w = layout.getWidth();
		final int h = layout.getHeight();
		assertEquals(h, drawer.getTop());

		layout.openDrawer();
		settle();
		assertEquals(h - 100, drawer.getTop());
		assertEquals(w - 200, drawer.getLeft());

		// dragged down it closes, dragged up from the bottom edge it opens again
		drag(layout, -1, w - 50, h - 50, w - 50, h - 20, w - 50, h + 20, w - 50, h + 60);
		assertEquals(h, drawer.getTop());
		// Starts 2 px above the bottom, inside the 24 px edge.
		drag(layout, -1, w - 50, h - 2, w - 50, h - 30, w - 50, h - 70, w - 50, h - 90);
		assertEquals(h - 100, drawer.getTop());
		assertTrue(DrawerLayout.isDrawerOpen(drawer));

		// a drag on the content just above it takes no hold of it
		drag(layout, -1, w - 50, h - 144, w - 50, h - 134, w - 50, h - 124, w - 50, h - 114, w - 50, h - 104);
		assertEquals(h - 100, drawer.getTop());
	}
}
