/*
 * Checks how PurchaseListener answers a purchase-updates response: it sends a fulfilment for each
 * receipt that is not cancelled. The result is FULFILLED when the receipt's SKU is one of the
 * BillingState's SKUs and UNAVAILABLE otherwise. The SDK runs in its sandbox, so each notification
 * shows up as a started service carrying a JSON input, which nextFulfilment reads back in order.
 */
package jp.selmelor.library.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemProperties;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

// The SDK jar's classes carry no stack map frames, which a JVM refuses; instrumenting them adds the frames.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amazon")
public class PurchaseListenerTest {

	/**
	 * Builds an entitled receipt bought now; a non-null cancelDate marks it cancelled.
	 */
	private static Receipt receipt(String id, String sku, Date cancelDate) {
		return new ReceiptBuilder().setReceiptId(id).setSku(sku).setProductType(ProductType.ENTITLED)
				.setPurchaseDate(new Date()).setCancelDate(cancelDate).build();
	}

	/** The SDK's sandbox hands each fulfilment to the App Tester as a started service; its JSON input. */
	private static JSONObject nextFulfilment(Application app) throws Exception {
		// Takes the oldest started service and parses its purchaseFulfilledInput extra. It returns
		// null once no further notification was sent.
		Intent sent = shadowOf(app).getNextStartedService();
		return sent == null ? null : new JSONObject(sent.getStringExtra("purchaseFulfilledInput"));
	}

	@Test
	public void purchaseUpdatesFulfilOnlyTheActivityProducts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sandbox mode (debug build and debug.amazon.sandboxmode=debug) makes the SDK's calls observable
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		SystemProperties.set("debug.amazon.sandboxmode", "debug");
		BillingState state = new BillingState(app);
		// Only "pro" counts as a product of the activity.
		state.skus = Collections.singleton("pro");
		PurchaseListener listener = new PurchaseListener(state);
		PurchasingService.registerListener(app, listener);

		// Three receipts: r1 is a live "pro", r2 a live "other" and r3 a cancelled "pro".
		listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
				.setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
				.setReceipts(Arrays.asList(receipt("r1", "pro", null), receipt("r2", "other", null), receipt("r3", "pro", new Date())))
				.build());

		JSONObject first = nextFulfilment(app);
		assertEquals("r1", first.getString("receiptId"));
		assertEquals("FULFILLED", first.getString("fulfillmentResult"));
		JSONObject second = nextFulfilment(app);
		assertEquals("r2", second.getString("receiptId"));
		assertEquals("UNAVAILABLE", second.getString("fulfillmentResult"));
		// r3 gets no notification because it is cancelled, so exactly two services were started.
		assertNull(nextFulfilment(app));
	}
}
