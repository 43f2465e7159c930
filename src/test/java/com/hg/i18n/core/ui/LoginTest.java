/*
 * Tests the email login screen. A registered email logs in, is stored and put first in the
 * history, and an enter_plat data log with its user id reaches the service. An unticked agreement
 * box blocks both the button and the keyboard's done action. Empty name and password are each
 * refused. A wrong password offers the forgot-password screen with the email filled in. An unknown
 * name shows the service's message, and the login answer still arrives after garbage collections.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hg.i18n.core.account.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountTest {

	@Test
	public void registeredEmailLogsInAndIsRemembered() {
		String email = registered("ann@example.com", "secret1");
		Result result = new Result();
		ActivityContainer screen = openLogin(result);

		logIn(screen, email, "secret1");
		await(result);

		assertEquals(Integer.valueOf(0), result.code);
		String userId = result.data.optString("user_id");
		assertEquals(server.account(email).userId, userId);
		// Type 1 is what an email login returns.
		assertEquals(1, result.data.optInt("type"));
		assertEquals(email, UserManager.getInstance().getStoredUserInfo(app).getString("user_name"));
		assertEquals(email, LoginFragment.getFirstHistoryUser(screen));
		// The enter_plat log is sent on its own schedule, so it is awaited rather than asserted at
		// once.
		await(() -> server.dataLogs("enter_plat").stream().anyMatch(log -> log.data.toString().contains(userId)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginRefusesWhatItCannotSend() {
		ActivityContainer screen = openLogin(new Result());
		// With the box unticked, both the button and the done action on the password field give
		// the protocol toast.
		agree(screen, false);
		click(screen, "jh_login_btn_login");
		assertEquals(string("hg_login_protocol_limit"), toast());
		// Clearing the toast shows that the next protocol toast comes from the done action alone.
		ShadowToast.reset();
		type(screen, "jh_login_edit_text_user_name", "bob@example.com");
		type(screen, "jh_login_edit_text_password", "secret1");
		((EditText) view(screen, "jh_login_edit_text_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(string("hg_login_protocol_limit"), toast());

		agree(screen, true);
		// With both fields empty, the name is checked before the password.
		type(screen, "jh_login_edit_text_user_name", "");
		type(screen, "jh_login_edit_text_password", "");
		click(screen, "jh_login_btn_login");
		assertEquals(string("hg_login_username_empty"), toast());

		type(screen, "jh_login_edit_text_user_name", "bob@example.com");
		click(screen, "jh_login_btn_login");
		assertEquals(string("hg_login_password_empty"), toast());
	}

	@Test
	public void wrongPasswordOffersTheForgotPasswordScreen() {
		String email = registered("cleo@example.com", "secret1");
		ActivityContainer screen = openLogin(new Result());
		logIn(screen, email, "wrong-one");
		// Accepting the wrong-password alert carries the typed email into the forgot-password
		// field.
		awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		EditText forgotEmail = view(screen, "hg_forget_password_user_name");
		assertEquals(email, forgotEmail.getText().toString());
	}

	@Test
	public void unknownNameShowsTheServiceMessage() {
		ActivityContainer screen = openLogin(new Result());
		logIn(screen, "nobody@example.com", "secret1");
		await(() -> toast() != null);
		assertEquals("The account nobody@example.com does not exist.", toast());
	}

	@Test
	public void loginAnswerOutlivesAGarbageCollection() throws InterruptedException {
		String email = registered("dan@example.com", "secret1");
		Result result = new Result();
		logIn(openLogin(result), email, "secret1");
		// The answer waits on the main looper meanwhile, where loopj holds its handler weakly.
		for (int i = 0; i < 20; i++) {
			// Twenty short sleeps, each followed by a collection, give the collector chances to
			// reclaim the pending handler before the answer is delivered.
			Thread.sleep(10);
			System.gc();
		}
		await(result);
		assertEquals(Integer.valueOf(0), result.code);
	}
}
