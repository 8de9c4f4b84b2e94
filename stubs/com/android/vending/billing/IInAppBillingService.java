// Stand-in for the Play Store's in-app billing (API version 3) AIDL interface, written as Java with
// only the calls that IabHelper and BillingActivity make. The service behind it runs in this
// process (InAppBillingStandInService), so asInterface hands on the local object.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** Answers a response code: 0 when the item type is supported for this API version. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Answers RESPONSE_CODE and, when that is 0, the purchase screen as the PendingIntent BUY_INTENT. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Answers RESPONSE_CODE and the owned items' purchase data (JSON) as INAPP_PURCHASE_DATA_LIST. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service's interface behind the binder; null for a binder from another process, which
		 * this stand-in does not talk to.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
