/*
 * Robolectric checks of the base activities: the overlay-permission flow, from
 * PermissionOverlayActivity and from the settings screen's resume, must ask for the system page
 * and start the service only after the grant, and the privacy and licence pages must load asset
 * HTML, the privacy one chosen by locale.
 */
package jp.selmelor.base.activity;

import static jp.selmelor.slidenotespro.AppHarness.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.slidenotespro.MainActivity;
import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.SlideNotesProService;

@RunWith(RobolectricTestRunner.class)
public class PagesAndPermissionTest {

	/** Without the permission the system page is asked for; once granted, the service starts. */
	private static void asksThenStarts(Activity activity) {
		final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		// The page is asked for this package only: the intent's data carries the package name as
		// its scheme-specific part.
		assertEquals(activity.getPackageName(), request.intent.getData().getSchemeSpecificPart());
		assertNull(shadowOf(app()).getNextStartedService());
		ShadowSettings.setCanDrawOverlays(true);
		// The result code is CANCELED, yet the service must start: what lets it go on is
		// canDrawOverlays now answering true, not the result code.
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(SlideNotesProService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void overlayPermissionIsAskedForAndThenTheServiceStarts() {
		ShadowSettings.setCanDrawOverlays(false);
		final Activity activity = Robolectric.buildActivity(PermissionOverlayActivity.class).setup().get();
		asksThenStarts(activity);
		assertTrue(activity.isFinishing());

		// The settings screen's path, behind the launcher's signing check: its resume.
		ShadowSettings.setCanDrawOverlays(false);
		// get() alone runs no lifecycle step, so the direct onResume() call is the only one and
		// must raise the request by itself.
		final MainActivity settings = Robolectric.buildActivity(MainActivity.class).get();
		settings.onResume();
		asksThenStarts(settings);
	}

	private static String page(Locale locale) {
		Locale.setDefault(locale);
		final Activity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void privacyPageShowsTheAssetForTheLocale() throws Exception {
		final Locale before = Locale.getDefault();
		try {
			assertEquals("file:///android_asset/ja/privacy.html", page(Locale.JAPAN));
			// A French locale gets the English page.
			assertEquals("file:///android_asset/en/privacy.html", page(Locale.FRANCE));
		} finally {
			Locale.setDefault(before);
		}
		// Opening both assets shows the loaded URLs point at files that exist; close() releases
		// the streams.
		app().getAssets().open("ja/privacy.html").close();
		app().getAssets().open("en/privacy.html").close();
	}

	@Test
	public void licencePageLoadsItsAssetPage() {
		final Activity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		final WebView page = (WebView) activity.findViewById(R.id.licenseWebView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/"));
	}
}
