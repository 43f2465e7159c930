package com.hg.i18n.core.util;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens. A user name is an email, or 4 to 20 letters, digits, "_" or
 * "."; a password is 6 to 20 characters without spaces.
 */
public class Validator {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_.]{4,20}$");
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

	public static boolean validateUserName(String userName) {
		return userName != null && (USER_NAME.matcher(userName).matches() || validateEmail(userName));
	}

	public static boolean validatePassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
