// Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid: in-app
// billing is supported, nothing is owned, and every purchase screen ends as cancelled by the user.
// Only a test's own recordPurchase call makes an item owned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandInService extends Service {

	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

	/** Purchase data (JSON) by SKU of the owned items. */
	private static final Map<String, String> purchases = new LinkedHashMap<String, String>();

	/** Makes the item owned, as if it had been bought with this developer payload. */
	public static synchronized void recordPurchase(String sku, String developerPayload) {
		purchases.put(sku, "{\"productId\":" + JSONObject.quote(sku) + ",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}");
	}

	/** Forgets every recorded purchase. */
	public static synchronized void clearPurchases() {
		purchases.clear();
	}

	private static synchronized boolean isOwned(String sku) {
		return purchases.containsKey(sku);
	}

	private static synchronized ArrayList<String> getPurchaseData() {
		return new ArrayList<String>(purchases.values());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle answer = new Bundle();
				if (isOwned(sku)) {
					answer.putInt("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
				} else {
					answer.putInt("RESPONSE_CODE", RESPONSE_OK);
					Intent screen = new Intent(InAppBillingStandInService.this, BuyActivity.class);
					answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandInService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
				}
				return answer;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESPONSE_OK);
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", getPurchaseData());
				return answer;
			}
		};
	}

	/**
	 * The purchase screen: the user cancels it.
	 */
	public static class BuyActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
			finish();
		}
	}
}
