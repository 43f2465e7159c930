/*
 * Drives the invite screen the way its WebView would. runPage posts a form to the service, finds
 * the script's bridge call in the returned HTML with CALL, and invokes the matching
 * FacebookInviteWebFragment callback on a separate thread before running the main looper.
 * inviteScreen opens the screen through UnionSDK and loads the friend page. invite loads the send
 * page with the state held in BaseFragment's extras and a JSON list of the chosen ids. The tests
 * then read the friend and gift grids through their adapters, click buttons, and compare toasts
 * and server invite counts.
 */
package com.hg.i18n.core.graph.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ui.BaseFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Facebook friend invite: the service's friend page (its script is called as it would call the
 * facebook bridge), the invite screen, sending invites and claiming gift tiers.
 */
public class FacebookInviteTest extends SdkTest {
	/**
	 * Captures the method name, an integer code and a single-quoted argument. For example,
	 * "facebook.onFriendsCallback(0, 'abc')" gives the groups "onFriendsCallback", "0" and "abc".
	 * An argument containing a quote would not match.
	 */
	private static final Pattern CALL = Pattern.compile("facebook\\.(\\w+)\\((\\d+), '([^']*)'\\)");

	/** Loads a service page as the web screen would and hands its script's call to the bridge. */
	private void runPage(FacebookActivityContainer screen, String path, String form) throws Exception {
		String url = string("hg_location_service") + path;
		String html = post(url, form);
		WebView web = view(screen, "hg_fragment_webview");
		// Calls the client's onPageStarted first, in the order a real load produces, before the
		// script's call arrives.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Matcher call = CALL.matcher(html);
		// The HTML is the failure message, so a page without a bridge call shows what came back.
		assertTrue(html, call.find());
		FacebookInviteWebFragment bridge = (FacebookInviteWebFragment) shadowOf(web).getJavascriptInterface("facebook");
		// The bridge runs off the main thread, as in a WebView, so whatever it posts to the main
		// looper runs only at the idle() that follows.
		onBridgeThread(() -> {
			// Only two callbacks are dispatched; any other name that CALL captures goes to
			// onSendInviteCallback.
			if (call.group(1).equals("onFriendsCallback")) {
				bridge.onFriendsCallback(Integer.parseInt(call.group(2)), call.group(3));
			} else {
				bridge.onSendInviteCallback(Integer.parseInt(call.group(2)), call.group(3));
			}
			return null;
		});
		idle();
	}

	private FacebookActivityContainer inviteScreen(String role) throws Exception {
		UnionSDK.getInstance().onFacebookInvite(game, role, "s1");
		FacebookActivityContainer screen = next(FacebookActivityContainer.class);
		runPage(screen, "/userapi/fbfriend/index", "roleid=" + role + "&serverid=s1");
		// Waiting for the gift-tier grid's adapter marks the friend page as handled.
		await(() -> ((GridView) view(screen, "hg_fb_invite_number_list")).getAdapter() != null);
		return screen;
	}

	private void invite(FacebookActivityContainer screen, String role, String... friendIds) throws Exception {
		JSONArray chosen = new JSONArray();
		for (String id : friendIds) chosen.put(new org.json.JSONObject().put("id", id).put("name", id));
		// The send page needs the state the screen stored when friends were sent; an old state is
		// refused, as expiredInvitePageGoesBackToTheList shows.
		String state = BaseFragment.getExtra().getString("state");
		runPage(screen, "/userapi/fbfriend/sendMsg", "roleid=" + role + "&serverid=s1&state=" + state
				+ "&data=" + URLEncoder.encode(chosen.toString(), "UTF-8"));
	}

	/**
	 * Builds the row through the adapter with no recycled view, so a row can be inspected without
	 * layout.
	 */
	private View row(FacebookActivityContainer screen, String grid, int position) {
		GridView view = view(screen, grid);
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void inviteScreenShowsFriendsAndSendsTheChosenOnes() throws Exception {
		FacebookActivityContainer screen = inviteScreen("role-a");
		GridView friends = view(screen, "hg_fb_invite_friend_gridview");
		assertEquals(3, friends.getAdapter().getCount());
		View ann = row(screen, "hg_fb_invite_friend_gridview", 0);
		assertEquals("Ann", ((TextView) ann.findViewById(app.getResources().getIdentifier("hg_fb_invite_friend_name", "id", app.getPackageName()))).getText().toString());
		ImageView picture = ann.findViewById(app.getResources().getIdentifier("hg_fb_invite_friend_icon", "id", app.getPackageName()));
		await(() -> picture.getDrawable() != null);
		assertEquals(3, ((GridView) view(screen, "hg_fb_invite_number_list")).getAdapter().getCount());

		click(screen, "hg_fb_invite_friend_send_invite_button");
		assertEquals(string("hg_fb_invite_text_has_no_select_friend"), toast());
		// Two clicks are expected to leave every friend chosen. The button then shows the
		// check-all-no label, and the third row's box is checked.
		click(screen, "hg_fb_invite_friend_check_all_button");
		click(screen, "hg_fb_invite_friend_check_all_button");
		assertEquals(string("hg_fb_invite_text_check_all_no"), ((Button) view(screen, "hg_fb_invite_friend_check_all_button")).getText().toString());
		CheckBox box = row(screen, "hg_fb_invite_friend_gridview", 2).findViewById(app.getResources().getIdentifier("hg_fb_invite_friend_checkbox", "id", app.getPackageName()));
		assertTrue(box.isChecked());

		click(screen, "hg_fb_invite_friend_send_invite_button");
		// Sending stores invite type 2 and the three chosen friends in BaseFragment's extras;
		// invite then posts those three ids to the service.
		assertEquals(2, BaseFragment.getExtra().getInt("invite_type"));
		assertEquals(3, BaseFragment.getExtra().getParcelableArrayList("data").size());
		invite(screen, "role-a", "1001", "1002", "1003");
		assertEquals(string("hg_fb_invite_text_invite_success"), toast());
		// The server counts three invites for this role and server, and reloading the friend page
		// must make the count button show 3.
		assertEquals(3, server.inviteCount("role-a", "s1"));
		runPage(screen, "/userapi/fbfriend/index", "roleid=role-a&serverid=s1");
		await(() -> ((Button) view(screen, "hg_fb_invite_invite_number")).getText().toString().contains("3"));
	}

	@Test
	public void giftTiersNeedTheirInvites() throws Exception {
		FacebookActivityContainer screen = inviteScreen("role-b");
		// This new role has no invites, so claiming the third tier shows the not-enough toast.
		View silver = row(screen, "hg_fb_invite_number_list", 2);
		int send = app.getResources().getIdentifier("hg_fb_invite_gift_send_button", "id", app.getPackageName());
		silver.findViewById(send).performClick();
		idle();
		assertEquals(string("hg_fb_invite_text_not_have_number"), toast());

		// The first tier is refused with the like hint until the like button is clicked. Then the
		// claim succeeds, and the rebuilt row shows a disabled button with the sent label.
		row(screen, "hg_fb_invite_number_list", 0).findViewById(send).performClick();
		idle();
		assertEquals(string("hg_fb_invite_like_gift_hint"), toast());
		click(screen, "hg_fb_invite_like");
		row(screen, "hg_fb_invite_number_list", 0).findViewById(send).performClick();
		await(() -> string("hg_fb_invite_text_send_gift_success").equals(toast()));
		Button claimed = row(screen, "hg_fb_invite_number_list", 0).findViewById(send);
		assertFalse(claimed.isEnabled());
		assertEquals(string("hg_fb_invite_text_sended_gift"), claimed.getText().toString());

		// Tapping the second tier's icon shows the tier's description from the service in an
		// alert.
		row(screen, "hg_fb_invite_number_list", 1).findViewById(app.getResources().getIdentifier("hg_fb_invite_gift_icon", "id", app.getPackageName())).performClick();
		idle();
		AlertDialog desc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("100 gems for 1 invited friend", shadowOf(desc).getMessage().toString());
	}

	@Test
	public void expiredFacebookLoginReloadsTheFriendsAndAFailureClosesTheInvite() throws Exception {
		// No page HTML is loaded here; the bridge is called directly with fixed codes.
		UnionSDK.getInstance().onFacebookInvite(game, "role-c", "s1");
		FacebookActivityContainer screen = next(FacebookActivityContainer.class);
		WebView web = view(screen, "hg_fragment_webview");
		shadowOf(web).getWebViewClient().onPageStarted(web, string("hg_location_service") + "/userapi/fbfriend/index", null);
		FacebookInviteWebFragment bridge = (FacebookInviteWebFragment) shadowOf(web).getJavascriptInterface("facebook");
		// Code 10017 is expected to reload quietly, with no toast and the screen left open.
		// Another code, here 1, must show the friend-fail toast and finish the screen.
		onBridgeThread(() -> { bridge.onFriendsCallback(10017, "%7B%7D"); return null; });
		idle();
		assertNull(toast());
		assertFalse(screen.isFinishing());
		onBridgeThread(() -> { bridge.onFriendsCallback(1, "%7B%7D"); return null; });
		idle();
		assertEquals(string("hg_fb_invite_text_friend_fail"), toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void countIsShownAnewWhenThePlayerComesBackFromTheLikePage() throws Exception {
		FacebookActivityContainer screen = inviteScreen("role-e");
		Button count = view(screen, "hg_fb_invite_invite_number");
		// Invites are posted straight to the service, not through the screen, so the count can
		// change on screen only after the player returns.
		String page = string("hg_location_service") + "/userapi/fbfriend/sendMsg";
		String form = "roleid=role-e&serverid=s1&state=" + BaseFragment.getExtra().getString("state") + "&data=";
		post(page, form + URLEncoder.encode("[{\"id\":\"1001\"}]", "UTF-8"));
		// Like, leave and come back is what must refresh the count. The expected text is the count
		// label with its 0 replaced: 1 after the first invite, then 3 after two more.
		click(screen, "hg_fb_invite_like");
		leave(screen);
		comeBack(screen);
		await(() -> string("hg_fb_invite_invite_number").replace("0", "1").equals(count.getText().toString()));
		post(page, form + URLEncoder.encode("[{\"id\":\"1002\"},{\"id\":\"1003\"}]", "UTF-8"));
		click(screen, "hg_fb_invite_like");
		leave(screen);
		comeBack(screen);
		await(() -> string("hg_fb_invite_invite_number").replace("0", "3").equals(count.getText().toString()));
	}

	@Test
	public void expiredInvitePageGoesBackToTheList() throws Exception {
		FacebookActivityContainer screen = inviteScreen("role-d");
		GridView friends = view(screen, "hg_fb_invite_friend_gridview");
		// Choosing the first friend and sending leads to the send page, which is then posted with
		// the state "old" and an empty list.
		friends.performItemClick(null, 0, 0);
		click(screen, "hg_fb_invite_friend_send_invite_button");
		runPage(screen, "/userapi/fbfriend/sendMsg", "roleid=role-d&serverid=s1&state=old&data=%5B%5D");
		// The refusal shows the expiry message, the friend grid keeps its adapter, and no invite
		// is counted.
		assertEquals("The invite page expired.", toast());
		assertNotNull(((GridView) view(screen, "hg_fb_invite_friend_gridview")).getAdapter());
		assertEquals(0, server.inviteCount("role-d", "s1"));
	}
}
