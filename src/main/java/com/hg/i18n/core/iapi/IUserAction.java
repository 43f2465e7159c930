package com.hg.i18n.core.iapi;

public interface IUserAction {
	/** Registers an account; the callback gets 10 with the login data, or 11. */
	void signUp(String userName, String password, ICallback callback);

	void logout();
}
