package jp.selmelor.library.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds it, checks that billing
 * is supported, reads the owned items and turns the purchase screen's result into a Purchase. The
 * caller starts the purchase screen itself with billingService.getBuyIntent and sets requestCode,
 * purchaseListener and purchasingItemType before it does.
 */
public class IabHelper {

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	/**
	 * Hears the end of a purchase flow, delivered by handleActivityResult.
	 */
	public interface BroadcastListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	/**
	 * An operation was asked for in a state that does not allow it: the helper is disposed, not set
	 * up, or another asynchronous operation is running.
	 */
	public static class HelperException extends Exception {

		public HelperException(String message) {
			super(message);
		}
	}

	// Response codes of the billing service
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_SERVICE_UNAVAILABLE = 2;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ITEM_UNAVAILABLE = 4;
	static final int RESPONSE_DEVELOPER_ERROR = 5;
	static final int RESPONSE_ERROR = 6;
	static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	// Codes of this helper and its callers
	static final int HELPER_REMOTE_EXCEPTION = -1001;
	static final int HELPER_BAD_RESPONSE = -1002;
	static final int HELPER_SEND_INTENT_FAILED = -1004;
	static final int HELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	public Context context;
	public IInAppBillingService billingService;
	public boolean subscriptionsSupported;
	/** The request code of the running purchase screen; -1 until the caller launches one. */
	public int requestCode = -1;
	public BroadcastListener purchaseListener;
	public String purchasingItemType;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ServiceConnection serviceConnection;
	private boolean setupDone;
	private boolean disposed;
	/** The running asynchronous operation, or null. */
	private String asyncOperation;

	/**
	 * @param key the app's public key for billing; this helper verifies no signatures with it (the
	 *            caller checks each purchase's developer payload)
	 */
	public IabHelper(Context context, String key) {
		// The application context outlives any one activity, so the service binding is not tied to
		// one; the key is not stored.
		this.context = context.getApplicationContext();
	}

	/**
	 * Binds the billing service and checks that it supports in-app items; the listener hears the
	 * result on the main thread.
	 */
	public void startSetup(final SetupListener listener) {
		ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// onServiceConnected runs on the main thread, so the listener below hears the
				// result there.
				billingService = IInAppBillingService.Stub.asInterface(service);
				BillingResult result;
				if (billingService == null) {
					result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable.");
				} else {
					try {
						String packageName = context.getPackageName();
						int response = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
						if (response != RESPONSE_OK) {
							result = new BillingResult(response, "In-app billing is not supported.");
						} else {
							// Missing subscription support does not fail setup; setupDone is set
							// only once in-app items are supported.
							subscriptionsSupported = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESPONSE_OK;
							setupDone = true;
							result = new BillingResult(RESPONSE_OK, "Setup successful.");
						}
					} catch (RemoteException e) {
						result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
					}
				}
				// Reached on every branch, so the listener always hears exactly one result.
				listener.onSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// The connection is kept only when binding succeeds, so dispose unbinds only what was
		// bound.
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = connection;
		} else {
			// Here the listener runs at once, on the caller's thread.
			listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Takes the purchase screen's result when requestCode is the running purchase's, ends that
	 * operation and tells purchaseListener. Returns false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests are left to the caller.
		if (requestCode != this.requestCode) {
			return false;
		}
		// The operation is ended before the listener runs, so the listener may start another one.
		flagEndAsync();

		BillingResult result;
		Purchase purchase = null;
		// A canceled screen wins over any data it returned.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(RESPONSE_USER_CANCELED, "Purchase canceled.");
		} else if (data == null) {
			result = new BillingResult(HELPER_BAD_RESPONSE, "No data in the purchase result.");
		} else {
			// Missing extras give RESPONSE_ERROR (6).
			int response = getResponseCodeFromBundle(data.getExtras());
			if (response != RESPONSE_OK) {
				result = new BillingResult(response, "Problem purchasing item.");
			} else {
				try {
					purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
					result = new BillingResult(RESPONSE_OK, "Purchase successful.");
				} catch (JSONException e) {
					result = new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		// purchaseListener must be set; purchase is null unless the result is a success.
		purchaseListener.onPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Reads the owned in-app items on a worker thread; the listener hears the result on the main
	 * thread.
	 */
	public void queryInventoryAsync(final InventoryListener listener) throws HelperException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("queryInventory");

		// Copied on the calling thread, so a later dispose, which nulls billingService, does not
		// touch the running query.
		final IInAppBillingService service = billingService;
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				BillingResult result;
				try {
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					int response = getResponseCodeFromBundle(owned);
					if (response != RESPONSE_OK) {
						result = new BillingResult(response, "Error reading owned items.");
					} else {
						ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (String data : purchaseData) {
							Purchase purchase = new Purchase(data);
							// A second purchase with the same SKU replaces the first.
							inventory.purchaseMap.put(purchase.sku, purchase);
						}
						result = new BillingResult(RESPONSE_OK, "Owned items read.");
					}
				} catch (RemoteException e) {
					result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while reading owned items.");
				} catch (JSONException e) {
					result = new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}

				final BillingResult finalResult = result;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Cleared on the main thread just before the listener, so the listener may
						// start another operation.
						flagEndAsync();
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Unbinds the billing service; the helper can't be used afterwards.
	 */
	public void dispose() throws HelperException {
		// A second dispose throws.
		checkNotDisposed();
		disposed = true;
		setupDone = false;
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		billingService = null;
	}

	public void checkNotDisposed() throws HelperException {
		if (disposed) {
			throw new HelperException("The billing helper is disposed.");
		}
	}

	public void checkSetupDone(String operation) throws HelperException {
		if (!setupDone) {
			throw new HelperException("The billing helper is not set up: can't run " + operation + ".");
		}
	}

	/**
	 * One asynchronous operation at a time; the fields are not synchronized, so start and end
	 * happen on the main thread.
	 */
	public void flagStartAsync(String operation) throws HelperException {
		if (asyncOperation != null) {
			throw new HelperException("Can't start " + operation + " while " + asyncOperation + " is running.");
		}
		asyncOperation = operation;
	}

	public void flagEndAsync() {
		asyncOperation = null;
	}

	/**
	 * The RESPONSE_CODE in a bundle of the billing service; RESPONSE_ERROR when it holds none.
	 */
	public static int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Any Number is accepted, so both Integer and Long codes are read.
		return code instanceof Number ? ((Number) code).intValue() : RESPONSE_ERROR;
	}

	public static String getResponseDesc(int code) {
		// For example, 7 gives "7: item already owned".
		switch (code) {
		case RESPONSE_OK:
			return code + ": OK";
		case RESPONSE_USER_CANCELED:
			return code + ": user canceled";
		case RESPONSE_SERVICE_UNAVAILABLE:
			return code + ": service unavailable";
		case RESPONSE_BILLING_UNAVAILABLE:
			return code + ": billing unavailable";
		case RESPONSE_ITEM_UNAVAILABLE:
			return code + ": item unavailable";
		case RESPONSE_DEVELOPER_ERROR:
			return code + ": developer error";
		case RESPONSE_ERROR:
			return code + ": error";
		case RESPONSE_ITEM_ALREADY_OWNED:
			return code + ": item already owned";
		case RESPONSE_ITEM_NOT_OWNED:
			return code + ": item not owned";
		case HELPER_REMOTE_EXCEPTION:
			return code + ": remote exception";
		case HELPER_BAD_RESPONSE:
			return code + ": bad response";
		case HELPER_SEND_INTENT_FAILED:
			return code + ": send intent failed";
		case HELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
			return code + ": subscriptions not available";
		default:
			return code + ": unknown";
		}
	}
}
