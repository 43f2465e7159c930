/*
 * Wraps the Facebook SDK in static helpers: shareMessage initializes the SDK if needed, stores a
 * fresh CallbackManager in a static field and shows a link ShareDialog whose outcome reaches the
 * ICallback as code 112, 113 or 114. Those codes arrive only if the game forwards its activity
 * results through onActivityResult. invite shows an app invite dialog when the SDK allows it and
 * reports nothing back.
 */
package com.hg.i18n.core.graph.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.iapi.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

	/** The last share's callback manager, which gets the activity results the game hands on. */
	private static CallbackManager callbackManager;

	private FacebookUtil() {
	}

	/** Called from UnionSDK.onActivityResult, which the game calls from its activity's onActivityResult. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the first share the manager is null, so results are dropped.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void shareMessage(Activity act, String title, String message, String iconUrl,
			String url, final ICallback callback) {
		// The SDK is initialized lazily with the application context, so the Activity is not held
		// by it.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(act.getApplicationContext());
		}
		
		// Each share replaces the stored manager, so only the most recent share's callback can
		// fire.
		callbackManager = CallbackManager.Factory.create();
				
		ShareDialog shareDialog = new ShareDialog(act);

		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            	
            	Log.e("success");
            	callback.onFinished(112, null);
            }

            @Override
            public void onCancel() {
            	Log.e("cancel");
            	callback.onFinished(113, null);
            }

            @Override
            public void onError(FacebookException error) {
    			Log.e("error:" + error.getLocalizedMessage());
    			// The payload is {"msg": message}; with org.json a null message leaves the object
    			// empty, and if put throws, the callback gets a null payload.
    			JSONObject jsonObject = new JSONObject();
    			try {
    				jsonObject.put("msg", error.getMessage());
    				callback.onFinished(114, jsonObject);
    			} catch (JSONException e) {
    				e.printStackTrace();
    				callback.onFinished(114, null);
    			}
            }
        });
		
        ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(title)
				.setContentDescription(message)
				.setContentUrl(Uri.parse(url))
				.setImageUrl(Uri.parse(iconUrl))
				.build();

		shareDialog.show(content);
	}
	
	public static void invite(Activity act, String appLinkUrl, String previewImageUrl) {
		// When canShow is false, nothing is shown and the caller is not told.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl)
					.build();
			AppInviteDialog.show(act, content);
		}
	}
}
