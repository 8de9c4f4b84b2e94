/*
 * Handles Amazon in-app purchasing callbacks using the SKUs held in a shared BillingState. A
 * single purchase result becomes a user toast and, if successful, a fulfillment report. A
 * purchase-updates result reports fulfillment for every non-canceled receipt. Both methods read
 * state.sku and state.skus, so those must be set before the purchasing service delivers responses.
 */
package jp.selmelor.library.a;

import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import jp.selmelor.base.data.BaseApp;
import jp.selmelor.res.AppResources.StringRes;

public final class PurchaseListener implements PurchasingListener {

	private final BillingState state;

	public PurchaseListener(BillingState state) {
		this.state = state;
	}

	@Override
	public final void onProductDataResponse(ProductDataResponse response) {
	}

	@Override
	public final void onPurchaseResponse(PurchaseResponse response) {
		// True only for a successful, non-canceled receipt or an item the user already owns;
		// FAILED, INVALID_SKU, NOT_SUPPORTED and canceled receipts keep the canceled toast.
		boolean exit = (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL && !response.getReceipt().isCanceled()) 
				|| response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED;

		int message = StringRes.toast_purchase_canceled;

		if (exit) {

			switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				if (!response.getReceipt().isCanceled()) {
					message = StringRes.toast_purchase_completed;
					
					// The receipt counts as FULFILLED only when its SKU equals the one this state
					// requested. For example, requesting "pro" and receiving a "pro" receipt
					// fulfills it; any other SKU is reported UNAVAILABLE.
					PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), state.sku.equals(response.getReceipt().getSku()) ? FulfillmentResult.FULFILLED : FulfillmentResult.UNAVAILABLE);
				}
				break;
			case ALREADY_PURCHASED:
				message = StringRes.toast_already_purchased;
				break;
			default:
				break;
			}
		}
		
		// Uses the application instance rather than state.context, so the toast does not depend on
		// the context the state was built with.
		Toast.makeText(BaseApp.getInstance(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			for (Receipt receipt : response.getReceipts()) {
				
				if (!receipt.isCanceled()) {
				
					// Checks membership in the whole accepted set rather than the single requested
					// SKU, because restored receipts may cover any product.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), state.skus.contains(receipt.getSku()) ? FulfillmentResult.FULFILLED : FulfillmentResult.UNAVAILABLE);
				}
				
			}
		}
		
		response.getRequestStatus();
	}

	@Override
	public final void onUserDataResponse(UserDataResponse response) {
	}
}
