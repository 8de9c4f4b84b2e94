/*
 * Abstract base for the app's billing services, combining the base service with the purchase
 * callback and IAB broadcast listener roles.
 */
package jp.selmelor.library.service;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.base.service.BaseService;
import jp.selmelor.library.a.BillingState;
import jp.selmelor.library.util.IabHelper;

public abstract class BillingService extends BaseService implements BillingState.PurchaseCallback, IabHelper.BroadcastListener {

	/**
	 * Starts empty; subclasses fill it with the product IDs they accept.
	 */
	protected Set<String> skus = new HashSet<String>();
}
