package com.hg.i18n.core.iapi;

import org.json.JSONObject;

/**
 * Single-method result callback taking a result code plus a JSON payload.
 */
public interface ICallback {
	/**
	 * callback接口
	 * @param resultCode 结果码
	 * @param data 结果数据
	 */
	public void onFinished(int resultCode, JSONObject data);
}
