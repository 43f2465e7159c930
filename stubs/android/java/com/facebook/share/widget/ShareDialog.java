/*
 * Stand-in for the Facebook SDK's ShareDialog (social service, not rebuilt here): a plain dialog
 * shows the title, text and link; the person's choice, share or cancel, goes to the callback
 * registered on this dialog. Nothing is posted anywhere.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		new AlertDialog.Builder(activity)
				.setTitle(content.getContentTitle())
				.setMessage(content.getContentDescription() + "\n" + content.getContentUrl())
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) callback.onSuccess(new Sharer.Result());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) callback.onCancel();
					}
				})
				.show();
	}
}
