/*
 * Shows a returning-user screen for the account held by UserManager and lets the user continue
 * with it, switch to the full login screen or, for stored type 2, open one of two binding screens.
 * onResume loads the stored bundle into static fields. Continue then picks a password login when
 * flag is 0 and an open login with the stored name otherwise. On success both paths store a
 * UserInfo with status 16, pass the server data to the fragment's callback, send a login event
 * with app, user and device data to AdManager and finish the host activity. On failure they show a
 * toast and return to the login fragment.
 */
package com.hg.i18n.core.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.res.UI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecondLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled from the stored account bundle in setAutoLoginInfo. Because these fields are static,
	 * they keep the previous values whenever the stored info is null.
	 */
	private static String userNameStored = null;
	private static String passwordStored = null;
	/**
	 * Chooses the path in onClick: 0 uses name and password, and any other value uses openLogin,
	 * which also passes it to the server call and the saved UserInfo.
	 */
	private static int flag = 0;
	/**
	 * Account type from the stored bundle, defaulting to 1 when the key is absent. Only 2 shows
	 * the binding buttons, and the field stays 0 until a non-null bundle arrives.
	 */
	private static int type;

	private static TextView tvUserName;
	private static LinearLayout layoutChangeAccount;
	private static Button btnContinue;
	private static LinearLayout bindLayout;
	private static Button bindFb;
	private static Button bindHighgame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at run time with getIdentifier, which returns 0
		// for a name the package lacks.
		View view = inflater.inflate(getResources().getIdentifier("hg_fragment_second_login", "layout", packageName), container, false);
		tvUserName = (TextView) view.findViewById(getResources().getIdentifier(UI.id.hg_second_login_user_name, "id", packageName));
		layoutChangeAccount = (LinearLayout) view.findViewById(getResources().getIdentifier(UI.id.hg_second_login_change_account, "id", packageName));
		btnContinue = (Button) view.findViewById(getResources().getIdentifier(UI.id.hg_second_login_continue, "id", packageName));
		bindLayout = (LinearLayout) view.findViewById(getResources().getIdentifier("hg_second_login_bind_layout", "id", packageName));
		layoutChangeAccount.setOnClickListener(this);
		btnContinue.setOnClickListener(this);

		bindFb = (Button) view.findViewById(getResources().getIdentifier("hg_second_login_bind_fb_button", "id", packageName));
		bindHighgame = (Button) view.findViewById(getResources().getIdentifier("hg_second_login_bind_highgame_button", "id", packageName));
		bindFb.setOnClickListener(this);
		bindHighgame.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored info is reloaded on every resume, so the name shown and the fields used by
		// Continue match the latest stored account.
		setAutoLoginInfo(UserManager.getInstance().getStoredUserInfo(activity));
		tvUserName.setText(userNameStored);
		// For example, a stored type of 2 shows the binding buttons, while type 1 or a missing
		// type hides them.
		if (type == 2) {
			bindLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			bindLayout.setVisibility(LinearLayout.GONE);
		}
		titleBar.hideBackButton();
		titleBar.setTitleText(getStringForName("hg_second_login_title_text"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == layoutChangeAccount.getId()) {
			fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, getExtra());
		} else if (v.getId() == btnContinue.getId()) {
			// With a stored flag of 0, Continue sends the stored name and password. With flag 3,
			// it sends only the name together with 3.
			if (flag == 0) {
				login();
			} else {
				openLogin();
			}
		} else if (v.getId() == bindFb.getId()) {
			// The Facebook web screen gets a fresh bundle holding only is_bind set to true,
			// instead of getExtra().
			Bundle b = new Bundle();
			b.putBoolean("is_bind", true);
			fragmentChange.onFragmentChange(FragmentID.FACEBOOK_WEB_FRAGMENT, b);

		} else if (v.getId() == bindHighgame.getId()) {
			fragmentChange.onFragmentChange(FragmentID.BIND_ACCOUNT_FRAGMENT, getExtra());
		}
	}

	/**
	 * Logs in without a password, using the stored name and flag. The button is disabled and a
	 * non-cancelable progress dialog stays up until the callback runs.
	 */
	private void openLogin() {
		disableViewClick(btnContinue);
		final ProgressDialog dialog = ProgressDialog.show(activity, null, getStringForName("hg_progress_dialog_text"), true, false);

		Log.d("userName = " + userNameStored);
		UserAction.getInstance().openLogin(userNameStored, flag, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				dialog.dismiss();
				enableViewClick(btnContinue);
				if (retCode == 0) {
					Log.i("open login success");
					// The UserInfo starts from the response JSON. Flag, status, type and uid are
					// then overwritten from local state and the response fields.
					UserInfo userInfo = UserInfo.jsonToUserInfo(data);
					userInfo.setFlag(flag);
					userInfo.setStatus(16);
					userInfo.setType(data.optInt("type"));
					userInfo.setUid(data.optString("user_id"));

					UserManager.getInstance().storeUserInfo(activity, userInfo);
					// The caller's callback is told of success with the raw server data before the
					// ad event is sent and the activity finishes.
					callback.onFinished(0, data);
					Map<String, Object> user = new HashMap<String, Object>();
					user.put("user_id", userInfo.getUid());
					user.put("type", data.optInt("type"));
					Map<String, Object> adInfo = ADHelper.getAppInfo();
					adInfo.put("user_data", user);
					adInfo.put("extra_data", ADHelper.getDeviceInfo());
					AdManager.getInstance().onLogin(activity, adInfo);
					activity.finish();
				} else {
					loginFail(data);
				}
			}
		});
	}

	/**
	 * Password login. Unlike openLogin, the saved UserInfo is built from the stored name and
	 * password rather than from the response, and its flag is forced to 0.
	 */
	private void login() {
		disableViewClick(btnContinue);
		final ProgressDialog dialog = ProgressDialog.show(activity, null, getStringForName("hg_progress_dialog_text"), true, false);
		UserAction.getInstance().login(userNameStored, passwordStored, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				enableViewClick(btnContinue);
				dialog.dismiss();
				if (retCode == 0) {
					Log.d("login success");
					UserInfo info = new UserInfo();
					info.setUserName(userNameStored);
					info.setPassword(passwordStored);
					info.setStatus(16);
					info.setFlag(0);
					info.setType(data.optInt("type"));
					info.setUid(data.optString("user_id"));
					UserManager.getInstance().storeUserInfo(activity, info);
					callback.onFinished(0, data);
					Map<String, Object> user = new HashMap<String, Object>();
					user.put("user_id", info.getUid());
					user.put("type", data.optInt("type"));
					Map<String, Object> adInfo = ADHelper.getAppInfo();
					adInfo.put("user_data", user);
					adInfo.put("extra_data", ADHelper.getDeviceInfo());
					AdManager.getInstance().onLogin(activity, adInfo);
					activity.finish();
				} else {
					loginFail(data);
				}
			}
		});
	}

	/**
	 * Shows the server's msg field when a response exists and the generic error text when it is
	 * null. In both cases it returns to the full login screen with no extras.
	 */
	private void loginFail(JSONObject data) {
		Log.d("login fail");
		if (data == null) {
			showToast(getStringForName("hg_login_error"));
		} else {
			showToast(data.optString("msg"));
		}
		fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
	}

	/**
	 * A null bundle leaves all four static fields untouched. Missing keys give null strings, flag
	 * 0 and type 1. For example, a bundle holding only user_name yields flag 0, so Continue takes
	 * the password path with a null password.
	 */
	private void setAutoLoginInfo(Bundle extra) {
		if (extra != null) {
			userNameStored = extra.getString("user_name");
			passwordStored = extra.getString("password");
			flag = extra.getInt("flag", 0);
			type = extra.getInt("type", 1);
		}
	}
}
