/*
 * The tests call the util classes directly under Robolectric, with no SDK set up, and pin exact
 * outputs. They check which emails, passwords and user names pass, the query text built from a
 * parameter map, MD5 hex digests, and how ScreenUtil scales sizes and places margins on each side.
 */
package com.hg.i18n.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The rules the account and pay calls rest on: input checks, the signed text, md5, screen sizes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void inputRules() {
		assertTrue(Validator.validateEmail("ann.lee+game@mail.example.com"));
		// A domain with no dot after the @ fails.
		assertFalse(Validator.validateEmail("ann@example"));
		assertFalse(Validator.validateEmail("ann example@mail.com"));
		assertTrue(Validator.validatePassword("123456"));
		assertTrue(Validator.validatePassword("12345678901234567890"));
		// Passwords of 6 to 20 characters pass; 5 and 21 fail, and a space fails even within that
		// range.
		assertFalse(Validator.validatePassword("12345"));
		assertFalse(Validator.validatePassword("123456789012345678901"));
		assertFalse(Validator.validatePassword("abc 123"));
		assertTrue(Validator.validateUserName("player_01"));
		assertTrue(Validator.validateUserName("ann@example.com"));
		// "abc" fails, while a nine-character name with an underscore and a full email both pass.
		assertFalse(Validator.validateUserName("abc"));
	}

	@Test
	public void signedTextIsSortedAndEncoded() {
		Map<String, Object> params = new HashMap<>();
		params.put("time", 17);
		params.put("extra_data", "{\"a\":\"b c\"}");
		params.put("area", null);
		// Keys come out sorted, and a null value gives an empty value. Encoding is form style: a
		// space becomes +, and braces, quotes and the colon become percent escapes.
		assertEquals("area=&extra_data=%7B%22a%22%3A%22b+c%22%7D&time=17", HttpParam.map2HttpURL(params));
		// These are the well-known MD5 digests of the empty string and of "abc", as 32 lowercase
		// hex characters.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Cryptography.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.md5("abc"));
	}

	@Test
	public void screenSizesScaleAndMarginsGoToTheirSide() {
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		View view = new View(RuntimeEnvironment.getApplication());
		parent.addView(view);
		ScreenUtil su = ScreenUtil.getInstance();
		// The last argument picks the side: 1 top, 2 left, 3 right, 4 bottom. Each call sets only
		// its own side, so all four values survive to the assertions.
		su.setViewMargin(view, 10, 1);
		su.setViewMargin(view, 20, 2);
		su.setViewMargin(view, 30, 3);
		su.setViewMargin(view, 40, 4);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Expected values go through getRateSize rather than raw numbers, so the test holds
		// whatever scale the emulated screen gives.
		assertEquals(su.getRateSize(10), lp.topMargin);
		assertEquals(su.getRateSize(20), lp.leftMargin);
		assertEquals(su.getRateSize(30), lp.rightMargin);
		assertEquals(su.getRateSize(40), lp.bottomMargin);
		su.setViewSize(view, 100, 50);
		assertEquals(su.getRateSize(100), view.getLayoutParams().width);
		assertEquals(su.getRateSize(50), view.getLayoutParams().height);
	}
}
