/*
 * Tests the forgot-password screen that opens from the wrong-password dialog. A known email gets a
 * reset mail and a success toast, then the login screen returns. A blank or malformed email is
 * refused at once with its own toast. An unknown email gets the service's message, and no reset
 * mail is recorded for it.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** The forgot-password screen, as the wrong-password dialog opens it. */
public class ForgotPasswordTest extends AccountTest {

	/**
	 * A login with the wrong password raises the alert, and its positive button opens the
	 * forgot-password screen.
	 */
	private ActivityContainer forgotScreen(String email) {
		ActivityContainer screen = openLogin(new Result());
		logIn(screen, email, "not-the-password");
		awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return screen;
	}

	@Test
	public void knownEmailGetsAResetMail() {
		String email = registered("jo@example.com", "secret1");
		ActivityContainer screen = forgotScreen(email);
		click(screen, "hg_forget_password_send_button");
		await(() -> server.resetMails().contains(email));
		await(() -> string("hg_forget_password_send_email_success", email).equals(toast()));
		// After the mail is sent, the login button is back on screen.
		view(screen, "jh_login_btn_login");
	}

	@Test
	public void badOrUnknownEmailIsRefused() {
		ActivityContainer screen = forgotScreen(registered("kim@example.com", "secret1"));
		// A single space counts as empty.
		type(screen, "hg_forget_password_user_name", " ");
		click(screen, "hg_forget_password_send_button");
		assertEquals(string("hg_forget_password_account_empty"), toast());
		// A name with no @ part fails the format check before anything is sent, so the toast can
		// be checked without waiting.
		type(screen, "hg_forget_password_user_name", "kim");
		click(screen, "hg_forget_password_send_button");
		assertEquals(string("hg_forget_password_email_format_error"), toast());

		type(screen, "hg_forget_password_user_name", "lee@example.com");
		click(screen, "hg_forget_password_send_button");
		// An email with the right format reaches the service, so its refusal is awaited.
		await(() -> "No account uses lee@example.com.".equals(toast()));
		assertTrue(server.resetMails().isEmpty() || !server.resetMails().contains("lee@example.com"));
	}
}
