/*
 * Stand-in for the Facebook SDK's AppInviteDialog (social service, not rebuilt here): a plain
 * dialog shows the app link and the preview picture's address; no invite is sent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	/** The stand-in can always show its dialog. */
	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		new AlertDialog.Builder(activity)
				.setTitle("App invite")
				.setMessage(content.getApplinkUrl() + "\n" + content.getPreviewImageUrl())
				.setPositiveButton("OK", null)
				.show();
	}
}
