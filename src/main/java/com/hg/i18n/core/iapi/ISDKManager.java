package com.hg.i18n.core.iapi;

import android.content.Context;

/**
 * The SDK's entry for start-up: reads the settings and the device facts, then answers 64.
 */
public interface ISDKManager {
	void init(Context context, ICallback callback);
}
