/*
 * Tests the login-name history: saved names are newest first, limited to ten, and stored once each
 * as a comma-ended string in shared preferences.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login name history of the drop-down: newest first, ten at most, no duplicates. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void historyKeepsTheTenNewestNamesOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Eleven saves drop user0, "user" then pushes out user1, and saving user5 again moves it
		// to the front with no duplicate, leaving ten names.
		for (int i = 0; i < 11; i++) {
			LoginFragment.saveUserHistory(activity, "user" + i);
		}
		LoginFragment.saveUserHistory(activity, "user");
		LoginFragment.saveUserHistory(activity, "user5");
		String history = activity.getSharedPreferences("user_name_history", Context.MODE_PRIVATE).getString("user_name_field", "");
		assertEquals("user5,user,user10,user9,user8,user7,user6,user4,user3,user2,", history);
		assertEquals("user5", LoginFragment.getFirstHistoryUser(activity));
	}
}
