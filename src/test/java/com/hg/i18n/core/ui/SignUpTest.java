/*
 * signUpScreen opens login and taps the register link; signUp types the name and password, then
 * taps quick sign-up. Together they drive the form the way a person would against the test server.
 * One test checks that a new email becomes the logged-in, stored and first-history user, and that
 * an enter_plat data log carries its id. The other walks through the validation messages in the
 * order the form reports them.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.i18n.core.account.UserManager;

import org.junit.Test;

public class SignUpTest extends AccountTest {

	private ActivityContainer signUpScreen(Result result) {
		ActivityContainer screen = openLogin(result);
		click(screen, "jh_login_text_view_regist");
		return screen;
	}

	private void signUp(ActivityContainer screen, String name, String password) {
		type(screen, "jh_sign_up_edit_text_user_name", name);
		type(screen, "jh_sign_up_edit_text_password", password);
		click(screen, "jh_sign_up_btn_quick_sign_up");
	}

	@Test
	public void newEmailSignsUpAndLogsIn() {
		Result result = new Result();
		ActivityContainer screen = signUpScreen(result);
		signUp(screen, "hana@example.com", "secret1");
		await(result);

		assertEquals(Integer.valueOf(0), result.code);
		String userId = server.account("hana@example.com").userId;
		assertEquals(userId, result.data.optString("user_id"));
		assertEquals("hana@example.com", UserManager.getInstance().getStoredUserInfo(app).getString("user_name"));
		assertEquals("hana@example.com", LoginFragment.getFirstHistoryUser(screen));
		// The data log may arrive after the result, so await polls the condition instead of
		// asserting it once.
		await(() -> server.dataLogs("enter_plat").stream().anyMatch(log -> log.data.toString().contains(userId)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signUpRefusesBadInputAndATakenEmail() {
		String taken = registered("ivan@example.com", "secret1");
		ActivityContainer screen = signUpScreen(new Result());
		signUp(screen, "", "secret1");
		assertEquals(string("hg_registe_username_empty"), toast());
		signUp(screen, "ivan", "");
		assertEquals(string("hg_registe_password_empty"), toast());
		signUp(screen, "ivan", "secret1");
		// "ivan" is not an email, so it fails even though both fields are filled.
		assertEquals(string("hg_registe_no_email"), toast());
		signUp(screen, taken, "12345");
		// A five-character password fails the length rule, which RulesTest shows needs at least
		// six, so this toast comes before the taken email is ever reported.
		assertEquals(string("hg_registe_password_lenght_limit"), toast());

		signUp(screen, taken, "secret1");
		// The taken message arrives only with the server's reply, so the test waits for that
		// toast.
		await(() -> ("The account " + taken + " is already taken.").equals(toast()));
	}
}
