/*
 * Asks the server to send a password-reset email to an address the user enters. onCreateView finds
 * the field and send button by resource name and prefills the field with the user_name extra. A
 * click on the send button checks that the text is non-empty and passes Validator.validateEmail,
 * then calls UserAction.forgetPwd while a progress dialog shows. Code 49 confirms with a toast
 * naming the address, switches back to the login fragment and reports the event to AdManager;
 * other codes show a failure toast.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Validator;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdFragment extends BaseFragment implements Button.OnClickListener{
    
    private static EditText emailAccount;
    
    private static Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                getResources().getIdentifier(
                		"hg_fragment_forget_password", "layout",
                        packageName), container, false);
        emailAccount = (EditText) view.findViewById(getResources().getIdentifier(
        		"hg_forget_password_user_name",
                        "id", packageName));
        btnSend = (Button) view.findViewById(getResources().getIdentifier(
        		"hg_forget_password_send_button", "id",
                        packageName));
        btnSend.setOnClickListener(this);
        
        // 通过bundle传递过来的用户名
        emailAccount.setText(getExtra().getString("user_name"));
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	titleBar.showBackButton();
    	titleBar.setTitleText(getStringForName("hg_forget_password_titlebar_text"));
    }
    
    @Override
    public void onClick(View v) {
        // Only the send button is registered, but the id is still checked before acting.
        if (v.getId() == btnSend.getId()) {
            sendForgetPwdEmail();
        }
    }
    private void sendForgetPwdEmail(){
        // The text is trimmed before the empty check, so an entry of only spaces is rejected as
        // empty and never reaches the format check.
        if (emailAccount.getText() == null || emailAccount.getText().toString().trim().equals("")) {
            this.showToast(this.getStringForName("hg_forget_password_account_empty"));
            return;
        }
        final String email = emailAccount.getText().toString().trim();
        if (!Validator.validateEmail(email)) {
            this.showToast(this.getStringForName("hg_forget_password_email_format_error"));
            return;
        }
        showDialog();
        UserAction.getInstance().forgetPwd(email, new ICallback() {
            
            @Override
            public void onFinished(int code, JSONObject json) {
                // The dialog shown before the request is dismissed first, whatever the result.
                dismissDialog();
                if (code == 49) {
                    showToast(String.format(getStringForName("hg_forget_password_send_email_success"), email));
                    // The view switches to LOGIN_FRAGMENT with no arguments before the AdManager
                    // report is sent.
                    fragmentChange.onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
                    // 发送忘记密码打点接口
                    Map adinfo = ADHelper.getAppInfo();
                    adinfo.put("extra_data", ADHelper.getDeviceInfo());
                    adinfo.put("email", email);
                    AdManager.getInstance().onSendForgetPwdEmail(adinfo);
                } else if (json == null) {
                    showToast(getStringForName("hg_forget_password_send_email_fail"));
                } else {
                    showToast(json.optString("msg"));
                }
            }
        });
    }
}
