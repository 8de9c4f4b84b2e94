/*
 * Runs BillingActivity for a product that the billing service already records as bought. The
 * service binding is wired to InAppBillingStandInService, and the test waits for the started
 * service that reports the purchase. It then checks that no purchase screen was asked for and that
 * dismissing the completed dialog finishes the activity.
 */
package jp.selmelor.billing.activity;

import static jp.selmelor.slidenotespro.AppHarness.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.res.AppResources.StringRes;
import jp.selmelor.slidenotespro.SlideNotesProService;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityPurchasedTest {

	@Test
	public void recordedPurchaseIsOwnedStartsTheServiceAndShowsTheCompletedDialog() throws Exception {
		final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		final IBinder binder = Robolectric.setupService(InAppBillingStandInService.class).onBind(bind);
		// bindService calls with this intent connect to the binder of the service built above.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", InAppBillingStandInService.class.getName()), binder);
		InAppBillingStandInService.clearPurchases();
		InAppBillingStandInService.recordPurchase("pro_item", "pro_item");
		// recordPurchase and clearPurchases are static, so the finally block clears the purchases
		// even when an assertion fails, and later tests start empty.
		try {
			final BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, new Intent().putExtra(AppKeys.extraProductId, "pro_item")).setup().get();
			// The inventory is read on a worker thread; the bind to the billing service is recorded first.
			Intent service = null;
			// The loop keeps popping while nothing was started or the popped intent is the bind
			// one. It stops at the first other start, after at most 100 passes of 20 ms.
			for (int i = 0; i < 100 && (service == null || bind.getAction().equals(service.getAction())); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				service = shadowOf(app()).getNextStartedService();
			}
			assertEquals(SlideNotesProService.class.getName(), service.getComponent().getClassName());
			assertTrue(service.getBooleanExtra(AppKeys.extraPurchaseResult, false));
			assertEquals("pro_item", service.getStringExtra(AppKeys.extraProductId));
			// Owned: no purchase screen is asked for.
			assertNull(shadowOf(activity).getLastIntentSenderRequest());

			// The completed dialog stays up until it is dismissed; dismissing it and idling
			// finishes the activity.
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(StringRes.dialog_title_purchase_completed), shadowOf(dialog).getTitle().toString());
			dialog.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		} finally {
			InAppBillingStandInService.clearPurchases();
		}
	}
}
