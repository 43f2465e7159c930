/*
 * Stand-in for Google Play's in-app billing service interface (the AIDL of billing API 3). No
 * Play Store runs on this machine, so nothing answers it and setup reports billing unavailable.
 * Stub.asInterface serves binders in this process only (no Parcel marshalling).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** RESPONSE_CODE and BUY_INTENT, a PendingIntent of the purchase screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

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
