/*
 * Checks that the splash screen starts the SDK from a forgotten state, that a later init callback
 * gets code 64 at once, and that the splash then opens the game activity and finishes itself.
 */
package com.hg.i18n.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.i18n.core.ui.SplashScreenActivity;
import com.hg.i18n.example.GameActivity;

import org.junit.Test;

public class StartTest extends SdkTest {

	@Test
	public void splashStartsTheSdkAndThenTheGame() {
		forgetSdk();
		SplashScreenActivity splash = launch(SplashScreenActivity.class, null);

		assertEquals(string("hg_app_id"), SDKManager.getInstance().getAppId());
		Result init = new Result();
		UnionSDK.getInstance().init(splash, init);
		assertEquals(Integer.valueOf(64), init.code);
		next(GameActivity.class);
		assertTrue(splash.isFinishing());
	}
}
