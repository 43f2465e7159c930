/*
 * Checks that SDK calls reach the service's data-log endpoint. It covers role creation and
 * level-up events, the repeating online log while a role plays, the open and install logs at
 * start-up, and a log with a bad sign being refused. Each test drives the SDK on the main looper
 * and polls the server's recorded logs through awaitLog, because the posts finish off the main
 * thread.
 */
package com.hg.i18n.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.ad.library.util.Constants;
import com.hg.i18n.core.ui.SplashScreenActivity;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.RunLogUtil;
import com.hg.i18n.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The data logs: game events, the online log while playing, and the start-up logs. */
public class GameEventsTest extends SdkTest {

	/**
	 * Polls until a log of this type whose data text contains the marker has arrived. Distinct
	 * role ids in each test let the marker pick out one event.
	 */
	private StubServer.DataLog awaitLog(String type, String text) {
		await(() -> server.dataLogs(type).stream().anyMatch(log -> log.data.toString().contains(text)));
		// Filtering again is needed because await only reports that a match exists; get() runs
		// after that condition already held.
		return server.dataLogs(type).stream().filter(log -> log.data.toString().contains(text)).findFirst().get();
	}

	@Test
	public void roleEventsAreLoggedWithRoleAndDeviceData() throws Exception {
		UnionSDK.getInstance().onCreateRole("u1", "role-x1", "Hero", "s9");
		// The created-role log carries the role name under user_data, the app id from resources at
		// top level, and the same device id SDKManager reports under extra_data.
		JSONObject created = awaitLog("create_role", "role-x1").data;
		assertEquals("Hero", created.getJSONObject("user_data").getString("role_name"));
		assertEquals(string("hg_app_id"), created.getString("hg_app_id"));
		assertEquals(SDKManager.getInstance().getDeviceId(), created.getJSONObject("extra_data").getString("device_id"));

		UnionSDK.getInstance().onLevelUp("u1", "role-x2", "Hero", "12", "s9");
		assertEquals("12", awaitLog("levelup", "role-x2").data.getJSONObject("user_data").getString("user_level"));
	}

	@Test
	public void playingSendsAnOnlineLogEachIntervalUntilTheGameCloses() {
		UnionSDK.getInstance().onLoginGame(app, "u2", "role-x3", "Hero", "s9", "3");
		awaitLog("enter_server", "role-x3");
		// Advancing the main looper's clock by one interval fires the timer-driven online log
		// without real waiting; a second advance must give exactly a second log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RunLogUtil.INTERVAL));
		awaitLog("online", "role-x3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RunLogUtil.INTERVAL));
		await(() -> server.dataLogs("online").stream().filter(log -> log.data.toString().contains("role-x3")).count() == 2);

		// After onCloseGame, three more intervals pass and the count must still be two, so closing
		// stops the repeating log.
		UnionSDK.getInstance().onCloseGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * RunLogUtil.INTERVAL));
		assertEquals(2, server.dataLogs("online").stream().filter(log -> log.data.toString().contains("role-x3")).count());
	}

	@Test
	public void startUpLogsOpenAndInstall() throws Exception {
		// The count before launch is the baseline, so only an open_app log added by the splash
		// passes.
		int opened = server.dataLogs("open_app").size();
		SplashScreenActivity splash = launch(SplashScreenActivity.class, null);
		await(() -> server.dataLogs("open_app").size() > opened);

		AdManager.getInstance().onInstall(app, "utm_source=forum");
		assertEquals(app.getPackageName(), awaitLog("install_app", "utm_source=forum").data.getString("package_name"));

		// Setting a known area first makes the later wait prove that getAreaByIp replaced it with
		// the service's answer, "gb".
		Location.getInstance().setArea("tw");
		splash.getAreaByIp(splash);
		await(() -> "gb".equals(Location.getInstance().getArea()));
	}

	@Test
	public void logWithABadSignIsRefused() throws Exception {
		int kept = server.dataLogs("levelup").size();
		// The test expects the sign "00" to be rejected with code 10040 and the levelup count
		// taken before to be unchanged.
		String answer = post(Constants.DATA_COUNT, "type=levelup&time=1&sign=00&data=%7B%7D");
		assertEquals(10040, new JSONObject(answer).getInt("code"));
		assertEquals(kept, server.dataLogs("levelup").size());
	}
}
