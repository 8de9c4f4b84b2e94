/*
 * Abstract vertical service that adds purchase and billing-broadcast callbacks and a set of SKU
 * strings for subclasses.
 */
package jp.selmelor.slide.service;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.library.a.BillingState;
import jp.selmelor.library.util.IabHelper;

public abstract class SlideVerticalBillingService extends SlideVerticalService implements
		BillingState.PurchaseCallback,
		IabHelper.BroadcastListener {

	protected Set<String> skus = new HashSet<String>();
}
