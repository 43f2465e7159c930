/*
 * Each test opens a WebViewActivity through WebViewActivityManager with action 68, then reads its
 * private webViewBase field and the android bridge registered on it. The tests feed it what
 * Robolectric's shadows allow: progress changes, history entries, bridge calls made through
 * onBridgeThread followed by idle, and back presses. The pay test first starts a pay flow with
 * onPay and clears the activities that started, so next sees only the page opened afterwards.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ui.webview.JavaInterface;
import com.hg.i18n.core.ui.webview.WebViewActivity;
import com.hg.i18n.core.ui.webview.WebViewActivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

/** The web page activity: its page, its progress dialog, its bridge and the back key. */
public class WebPageTest extends SdkTest {

	private WebViewActivity open(String url) {
		// A null URL falls back to the forum address, as the first test shows.
		WebViewActivityManager.getInstance().startWebViewActivity(game, 68, url, null);
		return next(WebViewActivity.class);
	}

	private static WebView page(WebViewActivity activity) {
		return ReflectionHelpers.getField(activity, "webViewBase");
	}

	private static JavaInterface bridge(WebViewActivity activity) {
		return (JavaInterface) shadowOf(page(activity)).getJavascriptInterface("android");
	}

	@Test
	public void pageLoadsAndItsDialogClosesPastSixtyPercent() {
		WebViewActivity activity = open(null);
		WebView page = page(activity);
		assertEquals("http://forum.example/", shadowOf(page).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		// 50 percent leaves the loading dialog up and 61 closes it, so the closing threshold must
		// lie in that range.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
		assertTrue(loading.isShowing());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 61);
		assertFalse(loading.isShowing());
	}

	@Test
	public void bridgeAndBackKeyNavigate() throws Exception {
		WebViewActivity activity = open("http://forum.example/a");
		for (String visited : new String[] {"http://forum.example/a", "http://forum.example/b", "http://forum.example/c"}) {
			// The shadow's history then holds a, b, c, so the bridge's back steps from c to b, and
			// the back key from b to a.
			shadowOf(page(activity)).pushEntryToHistory(visited);
		}
		onBridgeThread(() -> { bridge(activity).back2LastPage(); return null; });
		idle();
		assertEquals("http://forum.example/b", page(activity).getUrl());
		// While history remains, back navigates within the page instead of finishing the activity.
		activity.onBackPressed();
		assertEquals("http://forum.example/a", page(activity).getUrl());
		assertFalse(activity.isFinishing());
		onBridgeThread(() -> { bridge(activity).back2Game(); return null; });
		idle();
		assertTrue(activity.isFinishing());

		WebViewActivity other = open("http://forum.example/d");
		// A second activity is opened because the first is already finishing; onQuit is expected
		// to close its page just as back2Game did.
		onBridgeThread(() -> { bridge(other).onQuit(); return null; });
		idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void backOnAPayPageAsksAndTellsThePayCallback() {
		TreeMap<String, Object> user = new TreeMap<>();
		user.put("access_token", server.signUp("wv@example.com", "x"));
		Result pay = new Result();
		UnionSDK.getInstance().onPay(game, user, new TreeMap<>(), pay);
		// onPay starts activities of its own; clearing them keeps open's next from returning one
		// of them.
		shadowOf(app).clearNextStartedActivities();

		// The address contains /index/pay, the case in which this test expects back to ask before
		// closing.
		WebViewActivity activity = open("http://portal.example/index/pay?order=1");
		activity.onBackPressed();
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(app.getResources().getIdentifier("jh_dialog_pay_quit_btn_close", "id", app.getPackageName())).performClick();
		// 34 is the code the pay Result gets when the page is left through this dialog's close
		// button.
		assertEquals(Integer.valueOf(34), pay.code);
		assertTrue(activity.isFinishing());
	}
}
