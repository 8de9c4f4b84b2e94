/*
 * Base activity that prepares billing for its subclass. Amazon builds register a BillingState with
 * PurchasingService and request product data and purchase updates for productIds. Other builds set
 * up an IabHelper and, on success, query inventory with this activity as the listener. Setup
 * failure shows an error dialog that closes the activity. onDestroy drops the Amazon observer and
 * disposes the helper.
 */
package jp.selmelor.billing.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.iap.PurchasingService;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.DialogBuilder;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.library.a.BillingState;
import jp.selmelor.library.a.PurchaseListener;
import jp.selmelor.library.util.BillingResult;
import jp.selmelor.library.util.IabHelper;
import jp.selmelor.res.AppResources.StringRes;

public abstract class BaseBillingActivity extends Activity implements BillingState.PurchaseCallback, IabHelper.InventoryListener, IabHelper.BroadcastListener {

	@Override
	public void finish() {
		super.finish();
		// Closes with no transition animation.
		overridePendingTransition(0, 0);
	}

	private IabHelper billingHelper;

	protected BillingState amazonObserver;
	/**
	 * The same set object goes to BillingState and to getProductData, so ids added after
	 * super.onCreate miss that request.
	 */
	protected Set<String> productIds = new HashSet<>();

	private final int requestCode = 10807;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the activity result first; when billingHelper is null, as in Amazon
		// builds, super is not called either.
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PackageFlavor.isAzPackage()) {
			// Amazon build: register for product data and purchase updates
			amazonObserver = new BillingState(this);
			BillingState observer = amazonObserver;
			Set<String> skus = observer.skus = productIds;
			observer.listener = this;
			PurchasingService.registerListener(observer.context, new PurchaseListener(observer));
			PurchasingService.getProductData(skus);
			// true asks for every purchase, not only changes since the last request.
			PurchasingService.getPurchaseUpdates(true);
		} else {
			// The public key depends on the pro or standard package.
			billingHelper = new IabHelper(this, PackageFlavor.isProPackage() ? AppKeys.proPublicKey : AppKeys.standardPublicKey);
			billingHelper.startSetup(new IabHelper.SetupListener() {
				@Override
				public final void onSetupFinished(BillingResult result) {
					if (!result.isSuccess()) {
						final BaseBillingActivity activity = BaseBillingActivity.this;
						String error = result.toString();
						DialogBuilder builder = new DialogBuilder(activity, ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(activity)));
						builder.setTitle(StringRes.dialog_title_error);
						builder.setFormattedMessage(StringRes.dialog_message_billing_error, error);
						builder.setPositiveButton(null);
						builder.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public final void onDismiss(DialogInterface arg0) {
								// Closing the error dialog also closes the activity.
								activity.finish();
							}
						};
						DialogHelper.createDialog(builder);
					} else {
						// onDestroy can null the helper before setup reports back, so the activity
						// just finishes.
						if (billingHelper == null) {
							finish();
						} else {
							try {
								// The inventory result arrives through the InventoryListener this
								// subclass implements.
								billingHelper.queryInventoryAsync(BaseBillingActivity.this);
							} catch (IabHelper.HelperException e1) {}
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (amazonObserver != null) {
			amazonObserver = null;
		}
		if (billingHelper != null) {
			try {
				// dispose may throw HelperException; the helper is nulled anyway, so later
				// callbacks see null and finish.
				billingHelper.dispose();
			} catch (IabHelper.HelperException e) {}
			billingHelper = null;
		}
	}

}
