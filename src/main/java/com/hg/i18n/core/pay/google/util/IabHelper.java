/*
 * Talks to Play's in-app billing service through its binder. startSetup must succeed first: every
 * other call fetches the bound service and fails with BILLING_UNAVAILABLE when there is none. A
 * purchase runs in two halves, launchPurchaseFlow opening Play's screen and handleActivityResult
 * reading its answer, joined by the stored request code and listener. Inventory and consume calls
 * block on the binder, so their async forms each start a new thread and post the outcome to the
 * main looper. dispose unbinds and forgets any pending purchase.
 */
package com.hg.i18n.core.pay.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.hg.i18n.common.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3) through Play's billing service: setup binds the service,
 * then items are bought, listed and consumed. The async calls answer on the main thread.
 */
public class IabHelper {
	/**
	 * The local codes below are negative so they cannot clash with Play's own codes, which are
	 * zero or positive.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PLAY_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	/**
	 * Volatile because onServiceConnected sets it on the main thread, while the async queries and
	 * consumes read it on their own threads.
	 */
	private volatile IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Only one purchase flow is tracked. Launching another before the first answers replaces both
	 * the code and the listener.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d("IabHelper: " + msg);
		}
	}

	/** Binds Play's billing service; the listener hears whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(PLAY_PACKAGE);
		// Checked before binding, so a device without the service reports unavailable at once
		// instead of waiting for a connection that never comes.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			logDebug("no billing service on this device");
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// The result stays unavailable if the binder yields no interface, so the listener
				// still hears a result.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("setup response " + response);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, every call that needs the service fails through
				// requireService until setup runs again.
				service = null;
			}
		};
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that was never bound.
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Opens Play's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		// Stored first, so every failure below reaches the listener through finishPurchase, the
		// same way a result from Play does.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		try {
			Bundle buy = requireService().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = responseCode(buy);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				finishPurchase(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			logDebug("launching purchase of " + sku);
			// Play's answer arrives in the activity's onActivityResult with this request code, and
			// it must be passed to handleActivityResult to finish the flow.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IabException e) {
			finishPurchase(e.getResult(), null);
		} catch (RemoteException e) {
			finishPurchase(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
			finishPurchase(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** True when the result belongs to the purchase flow, which then tells its listener. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false once the flow has finished, since finishPurchase clears the listener,
		// so a repeated result is not reported twice.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		if (data == null) {
			finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				finishPurchase(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException | NullPointerException e) {
				finishPurchase(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// Example: RESULT_OK with RESPONSE_CODE 7 fails the first test and reports 7. Any
			// other result with code 0 reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE instead of a
			// false success.
			finishPurchase(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item."), null);
		}
		return true;
	}

	private void finishPurchase(IabResult result, Purchase purchase) {
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the call, so each flow reports once, and a listener that starts a new
		// purchase from its callback keeps its new listener.
		purchaseListener = null;
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/**
	 * The owned, unconsumed in-app items. Blocks: call it off the main thread. SKU details are not
	 * fetched whatever querySkuDetails says, as no caller reads them.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		String continuationToken = null;
		// Play returns owned items in pages, and the loop asks again with each continuation token
		// until none is given.
		do {
			Bundle owned;
			try {
				owned = requireService().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			} catch (RemoteException e) {
				throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
			}
			int response = responseCode(owned);
			// Any failed page throws, which drops the purchases gathered from earlier pages.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Purchase data and signatures are paired by index; a page with no data list adds
			// nothing.
			for (int i = 0; data != null && i < data.size(); i++) {
				try {
					inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				} catch (JSONException e) {
					throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && continuationToken.length() > 0);
		return inventory;
	}

	/**
	 * Starts a fresh thread for each call. On failure, the listener gets the exception's result
	 * with a null inventory.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(querySkuDetails, null);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * The listener gets the same purchase back with the outcome, on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					consume(purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	private void consume(Purchase purchase) throws IabException {
		String token = purchase.getToken();
		// Without a token there is nothing to consume, so the call fails before touching the
		// service.
		if (token == null || token.length() == 0) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku " + purchase.getSku());
		}
		int response;
		try {
			response = requireService().consumePurchase(API_VERSION, context.getPackageName(), token);
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
		}
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error consuming sku " + purchase.getSku());
		}
	}

	/** Unbinds the billing service. */
	public void dispose() {
		// Unbinds only when a bind succeeded. Clearing the listener makes a late purchase result
		// return false from handleActivityResult.
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		service = null;
		purchaseListener = null;
	}

	private IInAppBillingService requireService() throws IabException {
		// The field is read once into a local, so a disconnect between the check and the use
		// cannot hand back null.
		IInAppBillingService current = service;
		if (current == null) {
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
		}
		return current;
	}

	/** Play leaves RESPONSE_CODE out when it is OK, and sends it as an int or a long. */
	private static int responseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Example: a missing key or a null bundle gives 0 (OK), a Long 6 gives 6, and a value that
		// is not a number also counts as OK.
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
	}
}
