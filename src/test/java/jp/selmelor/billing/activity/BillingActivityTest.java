/*
 * Runs BillingActivity with and without a billing service bound. When InAppBillingStandInService
 * holds no purchase, the activity asks for the buy screen and that screen answers cancelled. The
 * activity then finishes with no dialog and no purchase result sent to any service. When nothing
 * is bound, an error dialog shows and the activity finishes only once it is dismissed.
 */
package jp.selmelor.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.res.AppResources.StringRes;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds and resumes the activity for "test_product"; each test sets up the binding, or leaves
	 * it out, on its own.
	 */
	private BillingActivity start() {
		return Robolectric.buildActivity(BillingActivity.class, new Intent().putExtra(AppKeys.extraProductId, "test_product")).setup().get();
	}

	@Test
	public void unpaidBuyRequestFinishesWithoutCompletedDialog() throws Exception {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		IBinder binder = Robolectric.setupService(InAppBillingStandInService.class).onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingStandInService.class.getName()), binder);
		// Clears any purchase left by another test so the inventory is empty.
		InAppBillingStandInService.clearPurchases();
		BillingActivity activity = start();

		// Setup succeeds and the inventory (read on a worker thread) holds no purchase: the buy screen is asked for.
		ShadowActivity.IntentSenderRequest request = null;
		// Polls up to 100 times at 20 ms, about 2 seconds, idling the main looper so the worker's
		// result is delivered. It ends at the first recorded request.
		for (int i = 0; i < 100 && request == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			request = shadowOf(activity).getLastIntentSenderRequest();
		}
		assertEquals(10807, request.requestCode);
		// No dialog has been shown before the buy screen answers.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// send starts the buy screen's intent, and the screen is then built from that intent so
		// its result can be read.
		request.send();
		Intent buy = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(InAppBillingStandInService.BuyActivity.class, buy).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// The result is delivered by hand with the request's own code and the screen's code and
		// data.
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After a cancelled buy, no started service may carry the purchase-result extra.
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			assertFalse(started.hasExtra(AppKeys.extraPurchaseResult));
		}
	}

	@Test
	public void noBillingServiceShowsErrorDialogThatFinishes() {
		BillingActivity activity = start();
		// With no binding registered, the error dialog shows after the looper is idled. The
		// activity stays open until the dialog is dismissed.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(StringRes.dialog_title_error), shadowOf(dialog).getTitle().toString());
		assertFalse(activity.isFinishing());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
