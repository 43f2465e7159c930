/*
 * Each login test clicks a button that puts a FacebookFragment in the main frame. signInOnPage
 * then plays the page's part: it checks the URL the fragment loads, and posts the fragment's form
 * plus an account id to the test server's /done address. It then reports that address as the
 * started page, pulls the onCallback call out of the returned script, and invokes the bridge with
 * its arguments. Outcomes are read from the Result, the server's account records and UserManager's
 * stored info. The last test sends a call after a page from another host started, and expects
 * nothing to happen.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.webkit.WebView;

import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facebook and Google login on the service's web page, and binding a guest to Facebook. The page's
 * script is what Robolectric cannot run: the test reads the page and calls the bridge as it would.
 */
public class WebLoginTest extends AccountTest {
	/**
	 * Group 1 captures the numeric code and group 2 the quoted JSON string literal; for
	 * oauth.onCallback(0, "{\"a\":1}"); group 1 is 0 and group 2 keeps its quotes and escapes.
	 */
	private static final Pattern CALLBACK = Pattern.compile("oauth\\.onCallback\\((\\d+), (\".*\")\\);");

	private FacebookFragment webScreen(ActivityContainer screen, String button) {
		click(screen, button);
		Fragment fragment = screen.getFragmentManager().findFragmentById(
				app.getResources().getIdentifier("jh_container_layout_main_frame", "id", app.getPackageName()));
		return (FacebookFragment) fragment;
	}

	/** Loads the page the screen posted, signs in there with the id, and hands the bridge its answer. */
	private void signInOnPage(ActivityContainer screen, FacebookFragment fragment, String pageUrl, String accountId) throws Exception {
		// url and postData are read from private fields by name, so renaming them in
		// FacebookFragment breaks these tests.
		String url = ReflectionHelpers.getField(fragment, "url");
		assertTrue(url, url.endsWith(pageUrl));
		String form = ReflectionHelpers.getField(fragment, "postData");
		String done = post(url + "/done", form + "&facebook_id=" + accountId);
		WebView web = view(screen, "hg_fragment_webview");
		// Reporting the /done address as the started page puts the fragment on the service's host;
		// callFromAnotherHostIsIgnored shows that a start on another host makes the bridge ignore
		// calls.
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "/done", null);
		Matcher call = CALLBACK.matcher(done);
		assertTrue(done, call.find());
		// Wrapping the literal as a JSON value lets JSONObject undo its escapes, giving the plain
		// string the page's script would pass.
		String answer = new JSONObject("{\"s\":" + call.group(2) + "}").getString("s");
		FacebookFragment bridge = (FacebookFragment) shadowOf(web).getJavascriptInterface("oauth");
		// The bridge is called through onBridgeThread, as the page's script would reach it, and
		// idle then lets the main looper run what the fragment posted.
		onBridgeThread(() -> { bridge.onCallback(Integer.parseInt(call.group(1)), answer); return null; });
		idle();
	}

	@Test
	public void facebookPageLogsInAnOpenAccount() throws Exception {
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		signInOnPage(screen, webScreen(screen, "jh_login_btn_facebook_login"), "/Userapi/fb", "fb-77");

		assertEquals(Integer.valueOf(0), result.code);
		assertEquals(server.account("fb-77").userId, result.data.optString("user_id"));
		// Only the presence of an authorize code is checked, not its value.
		assertTrue(result.data.optString("authorize_code").length() > 0);
		Bundle stored = UserManager.getInstance().getStoredUserInfo(app);
		assertEquals("fb-77", stored.getString("user_name"));
		assertEquals(1, stored.getInt("flag"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googlePageLogsInToo() throws Exception {
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		// Google's path is lowercase /userapi/gg, while Facebook's is /Userapi/fb; endsWith is
		// case-sensitive, so each path must match exactly.
		signInOnPage(screen, webScreen(screen, "jh_login_btn_google_login"), "/userapi/gg", "gg-12");
		assertEquals(server.account("gg-12").userId, result.data.optString("user_id"));
	}

	@Test
	public void guestBindsFacebook() throws Exception {
		stored("dev+9@acmestudio", null, 2, 2);
		Result guest = new Result();
		// Logging the guest in first gives a user id to compare against after the bind.
		UserAction.getInstance().openLogin("dev+9@acmestudio", 2, guest);
		await(guest);
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		FacebookFragment fragment = webScreen(screen, "hg_second_login_bind_fb_button");
		// The openid is the URL-encoded guest name: + becomes %2B and @ becomes %40.
		assertTrue(ReflectionHelpers.<String>getField(fragment, "postData").startsWith("openid=dev%2B9%40acmestudio&"));
		signInOnPage(screen, fragment, "/Userapi/fb/bind", "fb-88");

		// Binding keeps the guest's user id rather than creating a new one, and the server records
		// fb-88 with type 3.
		assertEquals(guest.data.optString("user_id"), result.data.optString("user_id"));
		assertEquals(3, server.account("fb-88").type);
	}

	@Test
	public void failedPageShowsItsMessageAndStays() throws Exception {
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		// An empty account id makes the server answer with a failure callback, whose message is
		// shown as a toast.
		signInOnPage(screen, webScreen(screen, "jh_login_btn_facebook_login"), "/Userapi/fb", "");
		assertEquals("No account id.", toast());
		assertNull(result.code);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void callFromAnotherHostIsIgnored() throws Exception {
		Result result = new Result();
		ActivityContainer screen = openLogin(result);
		webScreen(screen, "jh_login_btn_facebook_login");
		WebView web = view(screen, "hg_fragment_webview");
		// The page start names a host other than the service's, so the following bridge call,
		// though its content looks valid, must leave no result and nothing stored.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/x", null);
		FacebookFragment bridge = (FacebookFragment) shadowOf(web).getJavascriptInterface("oauth");
		onBridgeThread(() -> { bridge.onCallback(0, "{\"content\":\"t\",\"facebook_id\":\"x\"}"); return null; });
		idle();
		assertNull(result.code);
		assertNull(UserManager.getInstance().getStoredUserInfo(app));
	}
}
