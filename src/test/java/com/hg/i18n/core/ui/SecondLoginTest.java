/*
 * Both tests store a guest account with stored before opening login, so the login container shows
 * the returning-guest layout with its bind section. The first test follows continue to a logged-in
 * result, and the second checks that change account swaps to the plain login form.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The screen a stored guest sees: continue, change account, or bind. */
public class SecondLoginTest extends AccountTest {

	@Test
	public void guestContinuesWithTheStoredAccount() {
		stored("dev-5@acmestudio", null, 2, 2);
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		assertEquals(View.VISIBLE, view(screen, "hg_second_login_bind_layout").getVisibility());

		click(screen, "hg_second_login_continue");
		await(result);
		assertEquals(Integer.valueOf(0), result.code);
		// Continuing leaves the server's type for the account at 2, so the guest is not converted.
		assertEquals(2, server.account("dev-5@acmestudio").type);
		assertEquals(server.account("dev-5@acmestudio").userId, result.data.optString("user_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeAccountOpensTheLoginScreen() {
		stored("dev-6@acmestudio", null, 2, 2);
		ActivityContainer screen = openLogin(new Result());
		click(screen, "hg_second_login_change_account");
		// The test rests on view finding the login form's button after the click.
		view(screen, "jh_login_btn_login");
	}
}
