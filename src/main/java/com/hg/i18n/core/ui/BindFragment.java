/*
 * Lets a guest player attach an email and password to their guest account. onCreateView inflates
 * the layout, finds the two text fields and two buttons by resource name, and makes the fragment
 * their click listener. A click on OK runs validateInput and, only if it passes, bindToHighGame.
 * bindToHighGame builds the guest login id from the device id, derives md5Password through
 * UserAction.generatePassword and sends the bind request while a progress dialog shows. On result
 * code 32 the account is stored, reported to the host callback and to AdManager, and the activity
 * closes; any other code shows a toast and leaves the form open for another try.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.SDKManager;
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

public class BindFragment extends BaseFragment implements Button.OnClickListener{
    
    private boolean isEmailSend = false;
    
    /**
     * Set in onCreateView; onClick compares the clicked view's id against these buttons' ids.
     */
    private static Button btnOk;
    
    private static Button btnBack;
    
    private static EditText etxUserName;
    
    private static EditText etxPassword;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resources are looked up by name at run time against packageName, so each layout and view
        // name must exist in the app's resources; getIdentifier returns 0 for a missing name.
        View view = inflater.inflate(getResources().getIdentifier(
                "hg_fragment_bind_account", "layout", packageName),
                container, false);
        
        // The bind form reuses the forget-password view ids: the tel field holds the email and the
        // new-password field holds the password.
        etxUserName = (EditText) view.findViewById(getResources()
                .getIdentifier(UI.id.jh_forgetpwd_edit_text_tel,
                        "id", packageName));
        etxPassword = (EditText) view.findViewById(getResources()
                .getIdentifier(UI.id.jh_forgetpwd_edit_text_new_password,
                        "id", packageName));

        btnOk = (Button) view.findViewById(getResources().getIdentifier(
                UI.id.jh_forgetpwd_btn_ok, "id", packageName));

        btnBack = (Button) view.findViewById(getResources()
                .getIdentifier(UI.id.jh_forgetpwd_btn_back,
                        "id", packageName));

        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The title and back button are set again each time the fragment resumes.
    	titleBar.setTitleText(getStringForName("hg_bind_titlebar_text"));
        titleBar.showBackButton();
    }

    /**
     * Returns true only when both trimmed fields are non-empty, the user name passes
     * Validator.validateEmail and the password passes Validator.validatePassword. Checks stop at
     * the first failure, so only one toast shows; an empty password with a malformed email shows
     * only the empty-field message.
     */
    private boolean validateInput() {
        String userName = etxUserName.getText().toString().trim();
        String password = etxPassword.getText().toString().trim();
        if ((userName == null || userName.isEmpty())
                || (password == null || password.isEmpty())) {
            this.showToast(getStringForName("hg_bind_email_or_pwd_empty"));
            return false;
        }
        if (!Validator.validateEmail(userName)) {
            this.showToast(getStringForName("hg_bind_email_format_error"));
            return false;
        }
        if (!Validator.validatePassword(password)) {
            this.showToast(getStringForName("hg_bind_password_error"));
            return false;
        }
        return true;
    }

    /**
	 * 
	 * @see android.widget.Button.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	    int id = v.getId();
		// A click on any view other than these two buttons does nothing.
		if(id == btnBack.getId()){
			backPress.onBackPress();
		}else if(id== btnOk.getId()){
			if(validateInput()){
				bindToHighGame();
			}
		}
	}

	private void bindToHighGame(){
	    // The fields are read and trimmed again the same way validateInput did, so the values sent
	    // are the ones that were checked.
	    final String userName = etxUserName.getText().toString().trim();
	    // The guest login id is the device id plus "@acmestudio", as LoginFragment creates it, so
	    // "abc123" becomes "abc123@acmestudio". Without a device id there is no guest id to bind, so no request is
	    // sent.
	    String loginId = SDKManager.getInstance().getDeviceId();
	    if (loginId == null || loginId.equals("")) {
            this.showToast(getStringForName("hg_login_get_imei_fail"));
            return;
        }
	    loginId += "@acmestudio";
        // The stored UserInfo below keeps this derived value, not the text the user typed.
        final String md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
	    
        // The dialog stays up until the callback runs, and onFinished dismisses it first for every
        // result code.
        showDialog();
        UserAction.getInstance().guestBindToHighgame(loginId, userName, md5Password, new ICallback() {
            
            @Override
            public void onFinished(int retCode, JSONObject data) {
                dismissDialog();
                Log.e("bind result:\n" + retCode);
                // 32 is the success code here. The stored account gets status 16 and flag 0, while
                // FacebookFragment stores flag 1; type and uid come from the response's content
                // object.
                if (retCode == 32) {
                    UserInfo userInfo = new UserInfo();
                    JSONObject content = data.optJSONObject("content");
                    userInfo.setUserName(userName);
                    userInfo.setPassword(md5Password);
                    userInfo.setStatus(16);
                    userInfo.setFlag(0);
                    userInfo.setType(content.optInt("type"));
                    userInfo.setUid(content.optString("user_id"));
                    UserManager.getInstance().storeUserInfo(activity, userInfo);
                    try {
                        // The host callback receives code 0 with user_name, uid and
                        // authorize_code, taken from the content fields user_id and authorizecode.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_name", userName);
                        jsonObject.put("uid", content.optString("user_id"));
                        jsonObject.put("authorize_code", content.optString("authorizecode"));
                        callback.onFinished(0, jsonObject);
                        // 绑定成功后，打点
                        Map userInfoMap = new HashMap();
                        userInfoMap.put("user_id", userInfo.getUid());
                        userInfoMap.put("type", content.optInt("type"));
                        Map adinfo = ADHelper.getAppInfo();
                        adinfo.put("user_data", userInfoMap);
                        adinfo.put("extra_data", ADHelper.getDeviceInfo());
                        AdManager.getInstance().onLogin(activity, adinfo);
                        // finish runs inside the try, after the callback and the AdManager report.
                        // If any step here throws, the activity stays open, but the account is
                        // already stored and saveUserHistory below still runs.
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoginFragment.saveUserHistory(activity, userName);
                } else if (data == null) {
                    showToast(getStringForName("hg_bind_fail"));
                } else if (data.optInt("code") == 1005) {
                    showToast(String.format(getStringForName("hg_bind_had_bind"), data.optString("account")));
                } else {
                    showToast(data.optString("msg"));
                }
                etxUserName.setFocusable(true);
            }
        });
	}
}
