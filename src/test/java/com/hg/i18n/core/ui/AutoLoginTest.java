/*
 * Tests the login that runs when an account is already stored, before the player types anything. A
 * stored email account or open-id account logs in on its own, returning code 0 and the service's
 * user id. A stored guest sees the second login screen with its name. A refused stored login shows
 * the service's message and the login screen, also when the app is away. loginOut forgets the
 * account, so the login screen shows and no result arrives.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hg.i18n.core.UnionSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The next login of a player whose account is stored. */
public class AutoLoginTest extends AccountTest {

	/**
	 * The stored password is derived from the same secret the account was registered with, so the
	 * service accepts the stored login.
	 */
	@Test
	public void storedNameAccountLogsStraightIn() {
		stored(registered("dan@example.com", "secret1"), "secret1", 0, 1);
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		// The result arrives with no input on the screen.
		await(result);
		assertEquals(Integer.valueOf(0), result.code);
		assertEquals(server.account("dan@example.com").userId, result.data.optString("user_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void storedOpenAccountLogsInByItsOpenId() {
		// No account is registered first; the service's account for the open id is looked up after
		// the login.
		stored("fb-4711", null, 1, 3);
		Result result = new Result();
		openLogin(result);
		await(result);
		assertEquals(Integer.valueOf(0), result.code);
		assertEquals(server.account("fb-4711").userId, result.data.optString("user_id"));
	}

	@Test
	public void storedGuestSeesTheSecondLoginScreen() {
		stored("device-1@acmestudio", null, 2, 2);
		ActivityContainer screen = openLogin(new Result());
		assertEquals("device-1@acmestudio", ((TextView) view(screen, "hg_second_login_user_name")).getText().toString());
	}

	@Test
	public void refusedStoredLoginShowsTheLoginScreen() {
		// The account is stored but never registered, so the service refuses it and names it in
		// its message.
		stored("gone@example.com", "secret1", 0, 1);
		ActivityContainer screen = openLogin(new Result());
		await(() -> toast() != null);
		assertEquals("The account gone@example.com does not exist.", toast());
		// Looking up the login button is the check that the login screen is showing.
		view(screen, "jh_login_btn_login");

		// Refused while the player is in another app: the login screen is there on return.
		screen.finish();
		idle();
		ShadowToast.reset();
		UnionSDK.getInstance().invokeAction(game, 33, null, new Result());
		idle();
		ActivityContainer away = openedAndLeft(ActivityContainer.class);
		// No toast is shown at once; the refusal toast arrives later and is awaited before the
		// player comes back to the login screen.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		await(() -> toast() != null);
		comeBack(away);
		view(away, "jh_login_btn_login");
	}

	@Test
	public void logoutForgetsTheAccount() {
		stored(registered("eve@example.com", "secret1"), "secret1", 0, 1);
		// loginOut runs before openLogin, so no stored account is found, the login screen shows
		// and the result code stays null.
		UnionSDK.getInstance().loginOut(game);
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		view(screen, "jh_login_btn_login");
		assertEquals(null, result.code);
	}
}
