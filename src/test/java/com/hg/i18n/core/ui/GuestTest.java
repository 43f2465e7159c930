/*
 * Tests guest login and binding a guest to an email. Each guest login on a device gets the same
 * account, named after the device id, and stores its flag. Without a device id, the player is told
 * and may try again. Binding turns the guest account into an email account with the same user id.
 * Empty fields, a malformed email, a refused password and an email already in use are each
 * rejected with their own toast.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Guest login, and binding the guest to an email. */
public class GuestTest extends AccountTest {

	/**
	 * Logs in as guest and returns the user id from the result; the screen must finish with code
	 * 0.
	 */
	private String guestLogin() {
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		agree(screen, true);
		click(screen, "jh_login_text_view_guest");
		await(result);
		assertEquals(Integer.valueOf(0), result.code);
		assertTrue(screen.isFinishing());
		return result.data.optString("user_id");
	}

	@Test
	public void deviceHasOneGuestAccount() {
		String first = guestLogin();
		UnionSDK.getInstance().loginOut(game);
		String second = guestLogin();

		assertEquals(first, second);
		// The guest account's name is the device id plus a fixed suffix, and it holds the user id
		// both logins returned.
		StubServer.Account guest = server.account(SDKManager.getInstance().getDeviceId() + "@acmestudio");
		assertEquals(first, guest.userId);
		assertEquals(2, guest.type);
		assertEquals(2, UserManager.getInstance().getStoredUserInfo(app).getInt("flag"));
	}

	@Test
	public void guestWithoutADeviceIdIsToldAndMayTryAgain() {
		// With the static deviceInfo cleared, no device id is found, so no dialog stays showing
		// and the guest button remains clickable.
		ReflectionHelpers.setStaticField(SDKManager.class, "deviceInfo", null);
		ActivityContainer screen = openLogin(new Result());
		agree(screen, true);
		click(screen, "jh_login_text_view_guest");
		assertEquals(string("hg_login_get_imei_fail"), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(view(screen, "jh_login_text_view_guest").isClickable());
	}

	/**
	 * After a guest login, a second openLogin shows the second login screen, where the bind button
	 * opens the bind form.
	 */
	private ActivityContainer bindScreen() {
		guestLogin();
		ActivityContainer screen = openLogin(new Result());
		click(screen, "hg_second_login_bind_highgame_button");
		return screen;
	}

	@Test
	public void guestBindsAnEmail() {
		String guestId = guestLogin();
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		click(screen, "hg_second_login_bind_highgame_button");
		type(screen, "jh_forgetpwd_edit_text_tel", "frank@example.com");
		type(screen, "jh_forgetpwd_edit_text_new_password", "secret1");
		click(screen, "jh_forgetpwd_btn_ok");
		await(result);

		assertEquals(Integer.valueOf(0), result.code);
		assertEquals("frank@example.com", result.data.optString("user_name"));
		// The bound account keeps the guest's user id as uid and becomes type 1, the same type an
		// email login returns.
		assertEquals(guestId, result.data.optString("uid"));
		assertTrue(result.data.optString("authorize_code").length() > 0);
		StubServer.Account account = server.account("frank@example.com");
		assertEquals(guestId, account.userId);
		assertEquals(1, account.type);
		assertEquals("frank@example.com", UserManager.getInstance().getStoredUserInfo(app).getString("user_name"));
	}

	@Test
	public void bindRefusesBadInputAndATakenEmail() {
		String taken = registered("gina@example.com", "secret1");
		ActivityContainer screen = bindScreen();
		// Checks run in order: empty fields, email format, password, and only then the service,
		// which names the taken email.
		click(screen, "jh_forgetpwd_btn_ok");
		assertEquals(string("hg_bind_email_or_pwd_empty"), toast());

		type(screen, "jh_forgetpwd_edit_text_tel", "gina");
		type(screen, "jh_forgetpwd_edit_text_new_password", "secret1");
		click(screen, "jh_forgetpwd_btn_ok");
		assertEquals(string("hg_bind_email_format_error"), toast());

		type(screen, "jh_forgetpwd_edit_text_tel", taken);
		// "12345" is refused with hg_bind_password_error, while "secret1" passes on to the
		// service.
		type(screen, "jh_forgetpwd_edit_text_new_password", "12345");
		click(screen, "jh_forgetpwd_btn_ok");
		assertEquals(string("hg_bind_password_error"), toast());

		type(screen, "jh_forgetpwd_edit_text_new_password", "secret1");
		click(screen, "jh_forgetpwd_btn_ok");
		await(() -> string("hg_bind_had_bind", taken).equals(toast()));
	}
}
