/*
 * Runs a licence check in the test environment, where it is refused. It then checks that the
 * not-licensed dialog appears and that its OK button opens a view intent for the app's store page.
 */
package jp.selmelor.library.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.base.data.AppState;
import jp.selmelor.library.b.SettingsBackup;
import jp.selmelor.res.AppResources.StringRes;
import jp.selmelor.slidenotespro.dialogs.NoteListHandler;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

	@Test
	public void refusedLicenceShowsNotLicensedDialogWhoseOkOpensStorePage() {
		Application app = RuntimeEnvironment.getApplication();
		// As BaseService.onCreate does before any check runs
		AppState.setContext(app);
		SettingsBackup.backup(app);

		// The check reports through NoteListHandler.licenseCallback, and idling lets its result
		// and dialog come through on the main thread.
		LicenseManager.getInstance().checkLicense(app, NoteListHandler.licenseCallback);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(StringRes.dialog_message_not_licensed), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store URL must end with "=" followed by the app's package name.
		assertTrue(store.getData().toString().endsWith("=" + app.getPackageName()));
	}
}
