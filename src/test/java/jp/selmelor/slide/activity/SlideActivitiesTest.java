/*
 * Drives the three activities that lead into the overlay service: OpenSlideActivity, the first-run
 * demo in SwipeImageActivity, and SlideActivity. Each test starts as a fresh install, with the
 * demo not yet done until a test marks it. The demo flag and whether the service is running decide
 * where the shortcut goes, so the order of steps inside a test matters.
 */
package jp.selmelor.slide.activity;

import static jp.selmelor.slidenotespro.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.base.preference.BackupPrefs;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.data.AppSettings;
import jp.selmelor.slide.data.Features;
import jp.selmelor.slidenotespro.MainActivity;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;

@RunWith(RobolectricTestRunner.class)
public class SlideActivitiesTest {

	@Before
	public void setUp() {
		// A fresh install: the first-run demo is not done yet.
		BackupPrefs.servicePreferences = app().getSharedPreferences(BackupPrefs.servicePrefsFileName, Context.MODE_PRIVATE);
		// The overlay permission is reported as granted for every test in this class.
		ShadowSettings.setCanDrawOverlays(true);
		// writeDefaults also repoints the shared statics at this test's Application and then
		// writes the settings screen's defaults.
		writeDefaults();
	}

	/**
	 * Child 1 is the drawer view, since each layout holds its content first and its drawer second;
	 * true when that drawer is open.
	 */
	private static boolean open(DrawerLayout layout) {
		return DrawerLayout.isDrawerOpen(layout.getChildAt(1));
	}

	@Test
	public void shortcutOpensTheDrawerOnItsSideOrTheSettingsBeforeTheDemo() {
		// Before the demo is done, the shortcut sends the user to MainActivity instead of to a
		// drawer.
		Robolectric.buildActivity(OpenSlideActivity.class, new Intent().putExtra(Features.openDirectionExtra, 2)).setup();
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		BackupPrefs.markDemoDone();
		// The service runs first, so the intent the shortcut starts can be delivered to this same
		// instance below.
		final ServiceController<? extends SlideNotesProService> service = startService();
		final Activity shortcut = Robolectric.buildActivity(OpenSlideActivity.class, new Intent().putExtra(Features.openDirectionExtra, 2)).setup().get();
		assertTrue(shortcut.isFinishing());
		// The shortcut opens no drawer itself; it finishes at once and starts the service with its
		// direction. That intent is replayed here as a second start command, id 2.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		settle();
		// Direction 2 opens the drawer that getDrawer(true) returns, and the line below checks the
		// other one stays shut.
		assertTrue(open(memoList(service.get()).getDrawer(true)));
		assertFalse(open(memoList(service.get()).getDrawer(false)));
	}

	@Test
	public void demoShowsOpensTheManualAndClosesWhenADrawerOpens() {
		final ServiceController<? extends SlideNotesProService> service = startService();
		// On a fresh install, starting the service launches the demo activity.
		final Intent demo = shadowOf(app()).getNextStartedActivity();
		assertEquals(SwipeImageActivity.class.getName(), demo.getComponent().getClassName());

		final Activity first = Robolectric.buildActivity(SwipeImageActivity.class, demo).setup().get();
		final ViewGroup content = (ViewGroup) first.findViewById(android.R.id.content);
		final ViewGroup root = (ViewGroup) content.getChildAt(0);
		assertEquals(first.getString(R.string.txt_demo), ((TextView) root.getChildAt(0)).getText().toString());
		// A start command with the open extra stands for a drawer opening; the demo finishes when
		// it sees it.
		service.withIntent(new Intent().putExtra(Features.openExtra, true)).startCommand(0, 2);
		settle();
		assertTrue(first.isFinishing());

		final Activity second = Robolectric.buildActivity(SwipeImageActivity.class, demo).setup().get();
		// In the demo's root, child 0 is the text and child 1 is the manual button.
		final Button manual = (Button) ((ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		manual.performClick();
		assertEquals(ManualActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void slideActivityHandsItsContentToTheServiceAndStartsIt() {
		final Activity activity = Robolectric.buildActivity(SlideActivity.class).setup().get();
		// SlideActivity leaves its inflated contents in AppSettings for the service to show.
		final View contents = AppSettings.getRootView();
		assertNotNull(contents.findViewById(R.id.activity_contents));
		// The contents must have no parent, since a view that already has one cannot be added to
		// another window.
		assertNull(contents.getParent());
		assertEquals(SlideNotesProService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
