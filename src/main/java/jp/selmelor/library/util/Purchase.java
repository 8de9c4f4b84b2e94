package jp.selmelor.library.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data (JSON) that the billing service returns.
 */
public class Purchase {

	public final String sku;

	/** The payload given with the buy request; empty when the data holds none. */
	public final String developerPayload;

	public Purchase(String purchaseData) throws JSONException {
		// A string that is not a JSON object, or lacks productId, throws JSONException.
		JSONObject data = new JSONObject(purchaseData);
		sku = data.getString("productId");
		developerPayload = data.optString("developerPayload");
	}
}
