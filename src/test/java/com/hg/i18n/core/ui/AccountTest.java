package com.hg.i18n.core.ui;

import android.widget.CheckBox;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;

/**
 * The account screens as a game opens them: UnionSDK.invokeAction(activity, 33, ...).
 */
public abstract class AccountTest extends SdkTest {

	protected ActivityContainer openLogin(Result result) {
		UnionSDK.getInstance().invokeAction(game, 33, null, result);
		return next(ActivityContainer.class);
	}

	/** Registers an email account on the service with the password as the SDK sends it. */
	protected String registered(String email, String password) {
		server.signUp(email, UserAction.getInstance().generatePassword(password));
		return email;
	}

	/** Stores an account as a finished login leaves it. */
	protected void stored(String name, String password, int flag, int type) {
		UserInfo info = new UserInfo();
		info.setUserName(name);
		info.setPassword(password == null ? null : UserAction.getInstance().generatePassword(password));
		info.setFlag(flag);
		info.setType(type);
		info.setStatus(16);
		UserManager.getInstance().storeUserInfo(app, info);
	}

	/** The agreement box keeps its state while the login screen is reused, so tests set it. */
	protected void agree(ActivityContainer screen, boolean ticked) {
		((CheckBox) view(screen, "jh_login_checkbok_confirm_protocol")).setChecked(ticked);
	}

	protected void logIn(ActivityContainer screen, String name, String password) {
		agree(screen, true);
		type(screen, "jh_login_edit_text_user_name", name);
		type(screen, "jh_login_edit_text_password", password);
		click(screen, "jh_login_btn_login");
	}
}
