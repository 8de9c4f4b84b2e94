/*
 * Checks the shortcut-creating activity end to end. It builds the activity, picks a row in the
 * list dialog it shows, and reads the result it returns. That result should be a launcher
 * shortcut: an intent for OpenSlideActivity carrying the row's index as the open direction, the
 * row's label from the horizontal shortcut array as its name, and an icon resource from this
 * package.
 */
package jp.selmelor.slide.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.slide.data.Features;
import jp.selmelor.slidenotespro.R;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {

	@Test
	public void pickedRowGivesAShortcutThatOpensThatDirection() {
		final Activity activity = Robolectric.buildActivity(CreateShortcutActivity.class).setup().get();
		// The activity shows its picker while it is set up, so the latest dialog is the one it
		// built.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 2 is picked so the index check below can tell it apart from row 0 and from the -1
		// default.
		shadowOf(dialog).clickOnItem(2);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		final Intent result = shadowOf(activity).getResultIntent();
		final Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(OpenSlideActivity.class.getName(), shortcut.getComponent().getClassName());
		// -1 is the fallback, so a missing extra fails here instead of passing as 0.
		assertEquals(2, shortcut.getIntExtra(Features.openDirectionExtra, -1));
		assertEquals(activity.getResources().getStringArray(R.array.shortcut_open_slide_horizontal)[2], result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		final Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getPackageName(), icon.packageName);
	}
}
