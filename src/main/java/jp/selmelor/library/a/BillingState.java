/*
 * Mutable holder that billing code reads purchase state from: requested SKU, accepted SKUs,
 * context and callback.
 */
package jp.selmelor.library.a;

import android.content.Context;

import java.util.Set;

public final class BillingState {
	
	public final Context context;
	public Set<String> skus;
	public PurchaseCallback listener;

	/**
	 * Package-private, so only this package's code such as PurchaseListener can read it; it is
	 * compared with a successful receipt's SKU.
	 */
	String sku;
	
	public interface PurchaseCallback {
	}

	public BillingState(Context context) {
		this.context = context;
	}
}
