/*
 * Checks that the share and app-invite calls open an alert showing the passed title, text, link
 * and picture. It also checks that the share dialog's buttons answer the callback: the positive
 * button is expected to give code 112 and the negative one 113.
 */
package com.hg.i18n.core.graph.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing a link and the app invite, through the Facebook stand-in's dialogs. */
public class FacebookShareTest extends SdkTest {

	/**
	 * The dialog's message is expected to be the description and the link joined by a newline; the
	 * picture URL is not part of it.
	 */
	private AlertDialog share(Result result) {
		UnionSDK.getInstance().facebookShareMessage(game, "Big win", "I won", "http://forum.example/win.png", "http://forum.example/win", result);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Big win", shadowOf(dialog).getTitle().toString());
		assertEquals("I won\nhttp://forum.example/win", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void shareAndCancelReachTheCallback() {
		Result shared = new Result();
		// performClick on a dialog button runs its listener; idle() then lets any posted callback
		// run before the code is read.
		share(shared).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Integer.valueOf(112), shared.code);

		Result cancelled = new Result();
		share(cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Integer.valueOf(113), cancelled.code);
	}

	@Test
	public void appInviteShowsTheLinkAndPicture() {
		UnionSDK.getInstance().facebookInvite(game, "http://forum.example/app", "http://forum.example/preview.png");
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("http://forum.example/app") && shown.contains("http://forum.example/preview.png"));
	}
}
