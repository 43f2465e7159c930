/*
 * Stand-in for the Tapjoy ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
