/*
 * Buys one in-app product whose SKU comes from the launching intent. Setup leads to an inventory
 * query. An owned purchase whose developer payload equals the SKU counts as success at once.
 * Otherwise the buy intent is built by hand with the SKU as payload, and the result returns
 * through onActivityResult and the helper to onPurchaseFinished. Success notifies the service with
 * the product id and shows a completion dialog; the dialogs finish the activity on dismiss.
 */
package jp.selmelor.billing.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import jp.selmelor.base.data.AppKeys;
import jp.selmelor.base.data.DialogBuilder;
import jp.selmelor.base.data.PackageFlavor;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.preference.PreferenceFlags;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.library.util.BillingResult;
import jp.selmelor.library.util.IabHelper;
import jp.selmelor.library.util.Inventory;
import jp.selmelor.library.util.Purchase;
import jp.selmelor.res.AppResources.StringRes;

public class BillingActivity extends Activity implements IabHelper.InventoryListener, IabHelper.BroadcastListener {

	/**
	 * Used both as the product id and as the developer payload checked on every purchase.
	 */
	private String productSku;

	private IabHelper billingHelper;

	private final int requestCode = 10807;

	/**
	 * Shows the message in an error dialog that finishes the activity when dismissed.
	 */
	private void showErrorDialog(String error) {
		DialogBuilder builder = new DialogBuilder(BillingActivity.this, ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(BillingActivity.this)));
		builder.setTitle(StringRes.dialog_title_error);
		builder.setFormattedMessage(StringRes.dialog_message_billing_error, error);
		builder.setPositiveButton(null);
		builder.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface arg0) {
				BillingActivity.this.finish();
			}
		};
		DialogHelper.createDialog(builder);
	}

	/**
	 * On true, the service gets the purchase result and SKU, and a completion dialog finishes on
	 * dismiss. The flag is returned unchanged, so callers finish themselves on false.
	 */
	private boolean handlePurchaseResult(boolean result) {
		if (result) {
			Intent service = new Intent(BillingActivity.this, PackageFlavor.isProPackage() ? AppKeys.proServiceClass : AppKeys.serviceClass);
			service.putExtra(AppKeys.extraPurchaseResult, result);
			service.putExtra(AppKeys.extraProductId, productSku);
			startService(service);
			DialogBuilder builder = new DialogBuilder(BillingActivity.this, ThemeUtils.getThemeResId(PreferenceFlags.isFlagEnabled(BillingActivity.this)));
			builder.setTitle(StringRes.dialog_title_purchase_completed);
			builder.setMessage(StringRes.dialog_message_purchase_completed);
			builder.setPositiveButton(null);
			builder.dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss(DialogInterface arg0) {
					BillingActivity.this.finish();
				}
			};
			DialogHelper.createDialog(builder);
		}
		return result;
	}

	@Override
	public final void onQueryInventoryFinished(BillingResult result, Inventory iab) {
		// A null helper means onDestroy already ran, so nothing else is started.
		if (billingHelper == null) {
			finish();
		} else if (result.isFailure()) {
			showErrorDialog(result.toString());
		} else {
			// An owned purchase with a different payload is not accepted and leads to a new
			// purchase flow.
			Purchase owned = iab.purchaseMap.get(productSku);
			if (!handlePurchaseResult(owned != null && owned.developerPayload.equals(productSku))) {
				// Not owned yet: start the purchase flow, with the SKU as developer payload
				try {
					// These checks run before the buy intent is built. After flagStartAsync, each
					// failure branch below calls flagEndAsync before reporting.
					billingHelper.checkNotDisposed();
					billingHelper.checkSetupDone("launchPurchaseFlow");
					billingHelper.flagStartAsync("launchPurchaseFlow");
					if ("inapp".equals("subs") && !billingHelper.subscriptionsSupported) {
						BillingResult failure = new BillingResult(-1009, "Subscriptions are not available.");
						billingHelper.flagEndAsync();
						if (this != null) {
							onPurchaseFinished(failure, (Purchase) null);
						}
					} else {
						try {
							new StringBuilder("Constructing buy intent for ").append(productSku).append(", item type: ")
									.append("inapp");
							// Billing API version 3, item type "inapp", with the SKU passed again
							// as developer payload.
							Bundle buyIntentBundle = billingHelper.billingService.getBuyIntent(3, billingHelper.context.getPackageName(), productSku, "inapp", productSku);
							int response = IabHelper.getResponseCodeFromBundle(buyIntentBundle);
							// 0 is the billing OK response; any other code is reported as a failed
							// purchase with that response.
							if (response != 0) {
								new StringBuilder("Unable to buy item, Error response: ").append(IabHelper.getResponseDesc(response));
								billingHelper.flagEndAsync();
								BillingResult failure = new BillingResult(response, "Unable to buy item");
								if (this != null) {
									onPurchaseFinished(failure, (Purchase) null);
								}
							} else {
								PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
								new StringBuilder("Launching buy intent for ").append(productSku)
										.append(". Request code: 10807");
								// The helper stores the request code, listener and item type
								// before the buy screen opens with the same code 10807.
								billingHelper.requestCode = 10807;
								billingHelper.purchaseListener = this;
								billingHelper.purchasingItemType = "inapp";
								// Zero flag mask, flag values and extra flags.
								startIntentSenderForResult(pendingIntent.getIntentSender(), 10807, new Intent(),
										Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
										Integer.valueOf(0).intValue());
							}
						} catch (IntentSender.SendIntentException e) {
							billingHelper.flagEndAsync();
							// Local failure codes -1004 and -1001 are not 7, so onPurchaseFinished
							// closes the activity without a dialog.
							BillingResult failure = new BillingResult(-1004, "Failed to send intent.");
							if (this != null) {
								onPurchaseFinished(failure, (Purchase) null);
							}
						} catch (RemoteException e) {
							billingHelper.flagEndAsync();
							BillingResult failure = new BillingResult(-1001,
									"Remote exception while starting purchase flow");
							if (this != null) {
								onPurchaseFinished(failure, (Purchase) null);
							}
						}
					}
				} catch (IabHelper.HelperException e) {}
			}
		}
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// Nothing happens once onDestroy has nulled the helper.
		if (billingHelper != null) {
			if (result.isFailure()) {
				// Response 7 (item already owned) is handled as a success. For example, -1004
				// gives false here and the activity just finishes.
				if (!handlePurchaseResult(result.response == 7)) {
					finish();
				}
			} else if (!purchase.developerPayload.equals(productSku)) {
				showErrorDialog(Base64Decoder.decode("RXJyb3IgcHVyY2hhc2luZy4gQXV0aGVudGljaXR5IHZlcmlmaWNhdGlvbiBmYWlsZWQu"));
			} else {
				// A success for a different SKU finishes quietly without notifying the service.
				if (!handlePurchaseResult(purchase.sku.equals(productSku))) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		productSku = getIntent().getStringExtra(AppKeys.extraProductId);
		// Without a product id there is nothing to buy, so the activity closes at once.
		if (productSku == null) {
			finish();
		} else {
			billingHelper = new IabHelper(this, PackageFlavor.isProPackage() ? AppKeys.proPublicKey : AppKeys.standardPublicKey);
			billingHelper.startSetup(new IabHelper.SetupListener() {
				@Override
				public final void onSetupFinished(BillingResult result) {
					if (!result.isSuccess()) {
						// A setup failure shows the helper's result text and closes on dismiss.
						showErrorDialog(result.toString());
					} else {
						if (billingHelper == null) {
							finish();
						} else {
							try {
								// Inventory results return to onQueryInventoryFinished.
								billingHelper.queryInventoryAsync(BillingActivity.this);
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
		if (billingHelper != null) {
			try {
				// dispose may throw HelperException; the helper is nulled anyway, so later
				// callbacks see null and stop.
				billingHelper.dispose();
			} catch (IabHelper.HelperException e) {}
			billingHelper = null;
		}
	}
}
