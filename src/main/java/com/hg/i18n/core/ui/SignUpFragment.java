/*
 * Registers a new account from an email and password typed by the user, then treats the user as
 * logged in. Text watchers copy both fields into instance fields as the user types. The OK button
 * or the keyboard's done action validates the form, passes the password through
 * UserAction.generatePassword and sends the sign-up request. A reply code of 10 stores the new
 * UserInfo, reports success to the fragment's callback, adds the name to the login history, sends
 * register and login events to AdManager and finishes the activity. Any other reply only shows a
 * toast and leaves the form open.
 */
package com.hg.i18n.core.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.res.UI;
import com.hg.i18n.core.util.Validator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	/**
	 * userName is set only by afterTextChanged, so signUp sends whatever the name field held at
	 * its last edit.
	 */
	private String userName;
	private String password;
	/**
	 * Holds the generatePassword result. This is the value sent to the server and saved in
	 * UserInfo, not the typed text.
	 */
	private String md5Password;

	private boolean isAgreeProtocol = true;
	private static boolean isTextChange = false;

	private static EditText etxUserName;
	private static EditText etxPassword;
	private static CheckBox cbxPassword;

	private static Button btnOk;
	private static Button btnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResources().getIdentifier("jh_fragment_sign_up", "layout", activity.getPackageName()), container, false);
		etxUserName = (EditText) view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_edit_text_user_name, "id", packageName));
		etxPassword = (EditText) view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_edit_text_password, "id", packageName));
		cbxPassword = (CheckBox) view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_checkbox_password, "id", packageName));
		btnOk = (Button) view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_btn_quick_sign_up, "id", packageName));
		btnBack = (Button) view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_btn_back, "id", packageName));

		etxUserName.addTextChangedListener(this);
		etxPassword.addTextChangedListener(this);
		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// Checked shows the password as plain text and unchecked masks it. The state is read from
		// cbxPassword itself, which matches isChecked here.
		cbxPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbxPassword.isChecked()) {
					etxPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					etxPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});
		// The password field shows plain text before the check box is ever toggled.
		etxPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Done runs the same validate-then-sign-up step as the OK button. Returning false
				// leaves the system's default handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Log.i("actionDone click");
					if (validateInput()) {
						signUp();
					}
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		titleBar.showBackButton();
		titleBar.setTitleText(getStringForName("jh_login_btn_click_sign_up"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnBack.getId()) {
			backPress.onBackPress();
		} else if (id == btnOk.getId()) {
			if (validateInput()) {
				signUp();
			}
		}
	}

	/**
	 * Checks in order that the name is not blank, the password is not blank,
	 * Validator.validatePassword accepts the password and Validator.validateEmail accepts the
	 * name. Only the first failed check shows its toast. For example, name "a" with an empty
	 * password shows the empty-password toast, not the email one. The locals read here hide the
	 * instance fields of the same names.
	 */
	private boolean validateInput() {
		Log.i("validateInput");
		boolean res = false;
		String userName = etxUserName.getText().toString();
		String password = etxPassword.getText().toString();
		if (userName != null && !userName.trim().isEmpty()) {
			if (password != null && !password.trim().isEmpty()) {
				if (!Validator.validatePassword(password)) {
					showToast(getStringForName("hg_registe_password_lenght_limit"));
				} else if (Validator.validateEmail(userName)) {
					res = true;
				} else {
					showToast(getStringForName("hg_registe_no_email"));
				}

			} else {
				showToast(getStringForName("hg_registe_password_empty"));
			}
		} else {
			showToast(getStringForName("hg_registe_username_empty"));
		}
		return res;
	}

	private void signUp() {
		// The typed password is trimmed before generatePassword, and the instance field is
		// overwritten with the trimmed text.
		password = etxPassword.getText().toString().trim();
		md5Password = UserAction.getInstance().generatePassword(password);

		Log.d("user_name: " + userName);
		disableViewClick(btnOk);
		final ProgressDialog dialog = ProgressDialog.show(activity, null, getStringForName("hg_progress_dialog_text"), true, false);
		// The request uses the userName field kept up to date by the text watcher, together with
		// the generated password.
		UserAction.getInstance().signUp(userName, md5Password, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i("sign up onFinished, retCode: " + retCode + ", json: " + data);
				enableViewClick(btnOk);
				dialog.dismiss();
				if (retCode == 10) { // 注册成功
					UserInfo info = UserInfo.jsonToUserInfo(data);
					// Whatever jsonToUserInfo set as the password is replaced with the generated
					// value that was sent to the server.
					info.setPassword(md5Password);
					info.setFlag(0);
					info.setStatus(16);
					info.setType(data.optInt("type"));
					info.setUid(data.optString("user_id"));
					UserManager.getInstance().storeUserInfo(activity, info);
					// The caller receives 0 on success even though the server answered 10.
					callback.onFinished(0, data);
					// Adds the new name to the history kept through LoginFragment.
					LoginFragment.saveUserHistory(activity, userName);
					Map<String, Object> userMap = new HashMap<String, Object>();
					userMap.put("user_id", info.getUid());
					userMap.put("type", info.getType());

					Map<String, Object> appinfo = ADHelper.getAppInfo();
					appinfo.put("user_data", userMap);
					appinfo.put("extra_data", ADHelper.getDeviceInfo());
					// The same map goes to the register event and then to the login event, in that
					// order.
					AdManager.getInstance().onRegister(activity, appinfo);
					AdManager.getInstance().onLogin(activity, appinfo);
					activity.finish();
				} else if (data == null) {
					showToast(getStringForName("hg_registe_fail"));
				} else {
					showToast(data.optString("msg"));
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isAgreeProtocol = isChecked;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An edit to either field rereads both, so userName and password always reflect the
		// current form.
		isTextChange = true;
		userName = etxUserName.getText().toString();
		password = etxPassword.getText().toString();
	}

}
