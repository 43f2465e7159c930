package com.hg.i18n.core.pay;

import android.app.Activity;

import com.hg.i18n.core.iapi.ICallback;

import java.util.TreeMap;

/**
 * Calls to the pay service. Result codes: channels 51/52, order 38/39, Google pay 32/33, and 37
 * for a Google repay whose order was already credited.
 */
public interface IPayAction {
	void getPayChannels(TreeMap<String, Object> userParams, ICallback callback);

	void getOrderNo(TreeMap<String, Object> userParams, TreeMap<String, Object> payParams, String method, ICallback callback);

	void onGooglePlaySuccess(Activity activity, String sDKOrderId, TreeMap<String, Object> userParams,
			TreeMap<String, Object> orderParams, TreeMap<String, Object> googleParams, ICallback callback);

	void googlePlayRepay(String sDKOrderId, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams,
			TreeMap<String, Object> googleParams, ICallback callback);
}
