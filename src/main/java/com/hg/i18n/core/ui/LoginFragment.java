/*
 * Drives the account login screen: it binds the layout's views, checks the protocol box and the
 * typed credentials, and sends either a name-and-password login or a device-based guest login
 * through UserAction. Each successful path stores a UserInfo through UserManager, passes the
 * server reply to the login callback, reports the login to AdManager and finishes the host
 * activity, while failures show a toast or a password-reset dialog. Focus listeners and text
 * watchers share flags that decide whether typed input must pass the Validator checks. A
 * comma-separated list of recent user names in SharedPreferences feeds the name box's drop-down
 * and the prefill on resume.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Views and most login state live in static fields, so every instance of this fragment shares them
 * and the latest onCreateView decides which views they point at.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String PASSWORD_PLACE_HOLDER = "@@@@@@";

    private static AutoCompleteTextView etxUserName;
    private static EditText etxPassword;
    private static CheckBox cbxKeepProtocol;
    private static TextView txvTextProtocol;
    private static TextView txvGuestLogin;
    private static TextView txvRegist;
    private static Button btnLogin;
    private static Button btnFacebookLogin;
    private static Button btnGoogleLogin;
    private static CheckBox seePwd;
    private static ImageView btnMore ;
    /**
     * userName and md5Password are filled by login() and read again in its callback to build the
     * stored UserInfo.
     */
    private String userName;
    private String md5Password;
    /**
     * When passwordStored is non-blank and no field was edited, login() sends it as-is instead of
     * hashing the typed password.
     */
    private String userNameStored;
    private String passwordStored;
    /**
     * Becomes true once either field's text changes while that field has focus; validateInput then
     * runs the full format checks and login() hashes the typed password.
     */
    private static boolean isEditTextModified = false;
    private static int flag = 0;// 用户登录类型
    private static int status = 18;// 用户状态
    private static boolean isAutoLogin = false;// 是否为自动登录流程
    /**
     * Counts half-turns of the more-accounts arrow; it is kept at 0 or 1 between clicks, with 1
     * meaning the drop-down was opened.
     */
    private int rotaCount = 0;
    /**
     * Bundle key under which the forget-password screen receives the user name.
     */
    private static final String USER_NAME = "user_name";
    /**
     * Cap on remembered user names; saveUserHistory drops the oldest one once the list holds this
     * many.
     */
    private static final int MAX_USERS = 10;
    /**
     * SharedPreferences file name for the user name history.
     */
    private static String USER_NAME_HISTORY = "user_name_history";
    /**
     * Key holding the history as one string, newest first, with each name followed by a comma, for
     * example "amy,bob,".
     */
    private static String USER_NAME_FIELD = "user_name_field"; 
    /**
     * Flags the login UI as showing in ActivityContainer as soon as the fragment joins its
     * activity, before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ActivityContainer.setLoginUIStatus(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("onCreateView, " + getClass().getSimpleName());
        Log.i("savedInstanceState: " + savedInstanceState);
        // The login callback comes from ActivityContainer and is invoked on each successful normal
        // or guest login.
        callback = ActivityContainer.getLoginCallback();
        // Layout and view ids are looked up by name at run time against packageName, so these
        // names must match resources packaged with the host app.
        View rootView = inflater.inflate(getResources().getIdentifier("jh_fragment_login", "layout", packageName),
                container, false);
        etxUserName=((AutoCompleteTextView) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_edit_text_user_name, "id", packageName)));

        etxPassword = (EditText) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_edit_text_password, "id", packageName));
        cbxKeepProtocol = (CheckBox) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_checkbok_confirm_protocol, "id", packageName));
        txvTextProtocol = (TextView) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_text_view_protocol, "id", packageName));
        txvGuestLogin = (TextView) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_text_view_guest, "id", packageName));
        txvRegist = (TextView) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_text_view_regist, "id", packageName));
        btnLogin = (Button) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_btn_login, "id", packageName));
        btnFacebookLogin = (Button) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_login_btn_facebook_login, "id", packageName));
        
        btnGoogleLogin=(Button)rootView.findViewById(getResourceId("jh_login_btn_google_login", "id"));
        
        seePwd=(CheckBox)rootView.findViewById(getResources()
                .getIdentifier("hg_login_checkbox_password", "id", packageName));
        btnMore = (ImageView) rootView.findViewById(getResources()
                .getIdentifier("hg_login_more_account_button", "id", packageName));
        
        // Listeners must be attached after every findViewById above, since initListener
        // dereferences each of these views.
        initListener();
        //监听Password输入框，如果按下完成键模拟login事件
        etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Done on the keyboard runs the same protocol and input checks as the login
                // button; returning false lets the IME's default handling go on.
                if(actionId==EditorInfo.IME_ACTION_DONE)
                {
                    Log.i("actionDone click");
                    if (validateProtocol() && validateInput()) {
                        login();   
                    }
                }
                return false;
            }
        });
        //监听用户名输入框，如果按下下一项键将密码输入框设为可获取焦点
        etxUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_NEXT){
                    etxPassword.setFocusable(true);
                }
                // Returning false keeps the keyboard's default move to the next field.
                return false;
            }
        });
        
        // Reset last so a new view starts unmodified; the flag is static and may still be true
        // from an earlier instance.
        isEditTextModified=false;
        return rootView;
    }
    
    /**
     * Prefills the most recent remembered user name and moves focus to the password box; with no
     * history the name box gets focus instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        titleBar.hideBackButton();
        titleBar.setTitleText(getStringForName("hg_login_titlebar_tex"));
        
        String defaultName= getFirstHistoryUser(activity);
        // With no saved history getFirstHistoryUser returns an empty string, which this check
        // treats as no user.
        if(defaultName!=null&&!defaultName.equals("")){
        	etxUserName.setText(defaultName);
        	etxPassword.requestFocus();
        }else{
        	etxUserName.requestFocus();
        }
    }

    private void setAutoLoginInfo(Bundle bundle) {
        if (bundle != null) {
            userNameStored = bundle.getString("user_name");
            passwordStored = bundle.getString("password");
            status = bundle.getInt("status", 17);
            etxUserName.append(userNameStored);
            flag = bundle.getInt("flag", 0);
            if (status != 16) {
                Log.i("setAutoLoginInfo, status is not login ");
                etxPassword.getText().clear();
                isAutoLogin = false;
            } else {
                isAutoLogin = true;
                etxPassword.append(PASSWORD_PLACE_HOLDER);
            }
        } else {
            isAutoLogin = false;
        }
    }
 
    /**
     * One shared onClick handles all eight clickable views; the watchers and focus listeners below
     * cooperate through isUserNameFocus and isPasswordFocus.
     */
    private void initListener() {
        cbxKeepProtocol.setOnClickListener(this);
        txvTextProtocol.setOnClickListener(this);
        txvGuestLogin.setOnClickListener(this);
        txvRegist.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGoogleLogin.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        
        etxUserName.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                //对用户名做变更检测，只对有焦点的对象进行
                if (isUserNameFocus) {
                    isEditTextModified=true;
                }
                Log.i("isUserNameFocus: "+isUserNameFocus);
            }
            
        });
        
        etxPassword.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                //对Password做变更检测
                if (isPasswordFocus) {
                    isEditTextModified=true;
                }
            }
        });
        etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus state is recorded here and read by the password watcher, so text set while
                // the field is unfocused does not count as an edit.
                isPasswordFocus=hasFocus;
                Log.i("isPasswordFocus: "+isPasswordFocus);
            }
        });
        etxUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isUserNameFocus=hasFocus;
                Log.i("isUserNameFocus: "+isUserNameFocus);
            }
        });
        seePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if(seePwd.isChecked()==true)
                {
                    etxPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else
                {
                    etxPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        //设置帐号下拉搜索框
        initUserHistory(activity,etxUserName);
    }
    
    /**
     * Written by the focus listeners and read by the text watchers in initListener.
     */
    boolean isUserNameFocus=false;
    boolean isPasswordFocus=false;
    @Override
    public void onClick(View v) {
        // Views are told apart by comparing ids, so each clickable view in the layout needs a
        // distinct id.
        int id = v.getId();
        if (id == txvTextProtocol.getId()) {
            Log.d("text protocol click");
            Intent intent = new Intent(activity, ProtocolActivity.class);
            activity.startActivity(intent);
        } else if (id == btnLogin.getId()) {
            Log.d("btnLogin click");
            if(validateProtocol()&&validateInput())
            {
                login();  
            }
            
        } else if (id == txvGuestLogin.getId()) {
            Log.d("txvGuestLogin click");
            if(validateProtocol())
            {
                guestLogin();
            }
            
        } else if (id == btnFacebookLogin.getId()) {
            // Facebook and Google both open the Facebook web screen; the bundle keys tell them apart.
            Bundle b = new Bundle();
            b.putBoolean("is_bind", false);
            fragmentChange.onFragmentChange(FragmentID.FACEBOOK_WEB_FRAGMENT, b);
        } else if (id == btnGoogleLogin.getId()){
            Bundle bond=new Bundle();
            bond.putBoolean("google_login", true);
            fragmentChange.onFragmentChange(FragmentID.FACEBOOK_WEB_FRAGMENT, bond);
        }
        
        // A separate if rather than another else branch; every click, including register, still
        // reaches updateButtonAnimation, which acts only for btnMore.
        if (id == txvRegist.getId()) {
            fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
        }
        
        updateButtonAnimation(id);
    }
    private void updateButtonAnimation(int id) {
        if(id == btnMore.getId()){
            // Rotates 180 degrees from the current angle around the view centre. Example: rotaCount 0
            // animates 0→180, becomes 1 and opens the list. The next click animates 180→360,
            // becomes 2, wraps to 0 and closes it.
            Animation animation = new RotateAnimation(rotaCount*180,++rotaCount*180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            //实例化线形插值器
            LinearInterpolator lir = new LinearInterpolator();
            //设定线形插值器
            animation.setInterpolator(lir);
            animation.setDuration(500);
            // setFillAfter keeps the arrow at its end angle, which is why the next rotation can
            // start from rotaCount*180.
            animation.setFillAfter(true);
            // Wraps after both angles were computed, so a rotation always starts at 0 or 180.
            rotaCount %=2;
            btnMore.startAnimation(animation);
            if(rotaCount == 0)
                etxUserName.dismissDropDown();
            else
                etxUserName.showDropDown();
        }
        
    }
    /**
     * Passes only while the protocol box is checked; otherwise it shows a toast and returns false,
     * which blocks both the normal and the guest login.
     */
    private boolean validateProtocol() {
        boolean res =false;
        if(cbxKeepProtocol.isChecked())
        {
            res=true;
        }else{
            showToast(getStringForName("hg_login_protocol_limit"));
        }
        return res;
    }
    /**
     * A blank name or password always fails with a toast. Validator format checks run only after a
     * focused edit, and untouched prefilled text passes once it is non-empty. Example: a name
     * prefilled from history plus a password typed into the focused box sets isEditTextModified,
     * so both Validator checks apply.
     */
    private boolean validateInput() {
        boolean res = false;
        Log.i("validateInput");
        Log.i("isAutoLogin: "+String.valueOf(isAutoLogin));
        Log.i("isEditTextModified: "+String.valueOf(isEditTextModified));
        Log.i("isAutoLogin && !isEditTextModified: "+String.valueOf(isAutoLogin && !isEditTextModified));
        String userName = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();
        if (userName == null || userName.trim().isEmpty()) {
            showToast(getStringForName("hg_login_username_empty"));
        } else if (password == null || password.trim().isEmpty()) {
            showToast(getStringForName("hg_login_password_empty"));
        } else if (isEditTextModified) {// 如果自动登陆中修改过用户名或密码，则需要验证
            if (!Validator.validateUserName(userName)) {
                showToast(getStringForName("hg_login_username_formart_error"));
            } else if (!Validator.validatePassword(password)) {
                showToast(getStringForName("hg_login_password_lenght_limit"));
            } else {
                res = true;
            }
        } else {// do not validate password when autoLogin
            res = true;
        }
        return res;
    }
    /**
     * Logs in with the device id plus a fixed suffix as the account key through
     * UserAction.openLogin with type 2; the progress dialog and the disabled guest link stay until
     * the callback or the device id check ends the wait.
     */
    private void guestLogin() {
        final Dialog dialog = ProgressDialog.show(activity, null, getStringForName("hg_progress_dialog_text"), true, false);
        disableViewClick(txvGuestLogin);
        String id = SDKManager.getInstance().getDeviceId();
        // An empty or "unknown" device id cannot form a guest account, so the dialog is closed and
        // a toast is shown without sending any request.
        if (!id.equals("") && !id.equals("unknown")) {
            id = id + "@acmestudio";
            UserAction.getInstance().openLogin(id, 2, new ICallback() {

                @Override
                public void onFinished(int retCode, final JSONObject data) {
                    dialog.dismiss();
                    enableViewClick(txvGuestLogin);
                    if (retCode == 0) {
                        Log.i("get guest login user name, password success");
                        // The stored UserInfo is parsed from the server reply, then set to flag 2
                        // and status 16, with type and uid taken from the same reply.
                        UserInfo userInfo = UserInfo.jsonToUserInfo(data);
                        userInfo.setFlag(2);
                        userInfo.setStatus(16);
                        userInfo.setType(data.optInt("type"));
                        userInfo.setUid(data.optString("user_id"));
                        UserManager.getInstance().storeUserInfo(activity, userInfo);
                        callback.onFinished(0, data);
                        Map<String, Object> user_data = new HashMap<String, Object>();
                        user_data.put("user_id", userInfo.getUid());
                        user_data.put("type", data.optInt("type"));
                        // The ad report merges the map from ADHelper.getAppInfo with the user id
                        // and type under user_data and the device info under extra_data.
                        Map adData = ADHelper.getAppInfo();
                        adData.put("user_data", user_data);
                        adData.put("extra_data", ADHelper.getDeviceInfo());
                        AdManager.getInstance().onLogin(activity, adData);
                        activity.finish();
                    } else {
                        loginFail(data);
                    }
                }
            });
        } else {
            dialog.dismiss();
            enableViewClick(txvGuestLogin);
            showToast(getStringForName("hg_login_get_imei_fail"));
        }
    }
    /**
     * Reads the trimmed name, chooses the password to send, disables the login button and shows a
     * blocking progress dialog until UserAction.login answers.
     */
    private void login() {
        userName = etxUserName.getText().toString().trim();
        // A blank stored value or any focused edit makes the trimmed typed text go through
        // generatePassword; otherwise passwordStored is sent unchanged.
        if(passwordStored == null || passwordStored.isEmpty() ||passwordStored.trim().isEmpty() || isEditTextModified){
            md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
        }else{
            md5Password = passwordStored;
        }
        disableViewClick(btnLogin);
        final Dialog dialog = ProgressDialog.show(activity, null, getStringForName("hg_progress_dialog_text"), true, false);
        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            @Override
            public void onFinished(final int retCode, final JSONObject data) {
                // Both outcomes re-enable the button and close the dialog first, so a failure
                // leaves the form usable.
                enableViewClick(btnLogin);
                dialog.dismiss();
                if (retCode == 0) {
                    Log.d("login success");
                    // Unlike the guest path, this UserInfo is built from the form values with flag
                    // 0 and status 16, and only type and uid come from the reply.
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);		
                    info.setPassword(md5Password);
                    info.setStatus(16);
                    info.setFlag(0);
                    info.setType(data.optInt("type"));
                    info.setUid(data.optString("user_id"));
                    storeUserInfo(info);
                    // Saving the name moves it to the head of the history, so the next onResume
                    // prefills it.
                    saveUserHistory(activity,userName);
                    callback.onFinished(retCode, data);
                    Map<String, Object> user_data = new HashMap<String, Object>();
                    user_data.put("user_id", info.getUid());
                    user_data.put("type", data.optInt("type"));
                    Map adData = ADHelper.getAppInfo();
                    adData.put("user_data", user_data);
                    adData.put("extra_data", ADHelper.getDeviceInfo());
                    AdManager.getInstance().onLogin(activity, adData);
                    activity.finish();
                } else {
                    loginFail(data);
                }
            }
        });
    }
 
    private void clearPassword() {
        Log.i("clear password");
        UserManager.getInstance().clearPassword(activity);
    }

    private void storeUserInfo(UserInfo info) {
        Log.i("save user info");
        UserManager.getInstance().storeUserInfo(activity, info);
    }
    
    /**
     * A null reply shows a generic error toast, code 10020 opens the reset dialog, and any other
     * reply shows the server's msg text.
     */
    private void loginFail(JSONObject data) {
        Log.d("login fail");
        if (data == null) {
            showToast(getStringForName("hg_login_error"));
        } else {
            if(10020 == data.optInt("code")){
                showForgetDialog();
            }else{
                showToast(data.optString("msg"));
            }
           
        }
    }
    /**
     * Keeps the history newest first and free of duplicates. Matching wraps names in commas, so
     * "amy" does not match inside "bobamy,". A name already present is cut out and reinserted at
     * the head: with "bob,amy," and "amy", the match index in ",bob,amy," is 4, which is also
     * where "amy" starts in the unprefixed string, so deleting 4 to 8 leaves "bob," and the insert
     * gives "amy,bob,".
     */
    public static void saveUserHistory(Activity activity,String userName) {

        SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY, Activity.MODE_PRIVATE);

        String longhistory = sp.getString(USER_NAME_FIELD, "");

        String[] hisArrays = longhistory.split(",");
        // 用前置逗号匹配完整的记录，避免匹配到其他用户名的尾部
        if (!("," + longhistory).contains("," + userName + ",")) {
            StringBuilder sb = null;
            // split drops the trailing empty string, so the length is the name count. At the cap
            // the last entry is cut: for "a,b,c," the trailing comma is ignored, the last comma
            // before it sits at 3, and substring(0, 4) keeps "a,b,".
            if (hisArrays.length >= MAX_USERS) {

                //如果记录超出最大个数，删除尾部最老的记录
                sb = new StringBuilder(longhistory.substring(0, longhistory.substring(0, longhistory.length() - 1).lastIndexOf(",") + 1));

            } else {
                sb = new StringBuilder(longhistory);
            }
            // 头部添加新记录
            sb.insert(0, userName + ",");
            // commit writes synchronously, so the new order is stored before the login callback
            // runs.
            sp.edit().putString(USER_NAME_FIELD, sb.toString()).commit();
        } else {
            //如果已经存在,则将此数据放到头部
            StringBuilder sb = new StringBuilder(longhistory);
            int index = ("," + longhistory).indexOf("," + userName + ",");
            sb.delete(index, index + userName.length()+1);
            sb.insert(0, userName + ",");
            sp.edit().putString(USER_NAME_FIELD, sb.toString()).commit();
        }

    }
    /**
     * Feeds the split history to the name box as drop-down suggestions; a threshold of 1 starts
     * filtering after one typed character. The array is read once per call, so names saved later
     * appear only after the next onCreateView.
     */
    public static void initUserHistory(Activity activity,AutoCompleteTextView etxUserName) {

        SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY, Activity.MODE_PRIVATE);

        String longhistory = sp.getString(USER_NAME_FIELD, "");
        String[] hisArrays = longhistory.split(",");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, hisArrays);
        etxUserName.setAdapter(adapter);
        etxUserName.setThreshold(1);//Set the threshold config value to start search
    }
    /**
     * Returns the newest saved name; splitting an empty history yields one empty string, so the
     * result is "" rather than null.
     */
    public static String getFirstHistoryUser(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(USER_NAME_HISTORY, Activity.MODE_PRIVATE);
        String longhistory = sp.getString(USER_NAME_FIELD, "");
        String[] hisArrays = longhistory.split(",");
        if (hisArrays != null && hisArrays.length >= 1) {
            return   hisArrays[0];
        }else{
        	return null;
        }

    }
    /**
     * Shown after a login failure with code 10020; both choices clear the password box, and the
     * positive one also opens the forget-password screen.
     */
    private void showForgetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getStringForName("hg_login_update_title"))
                .setMessage(getStringForName("hg_login_update_text"))
                .setPositiveButton(getStringForName("hg_login_update_password"),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                Bundle ext = new Bundle();
                                // The trimmed user name goes to the forget-password screen as USER_NAME.
                                ext.putCharSequence(USER_NAME, etxUserName.getText().toString().trim());
                                fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, ext);
                                etxPassword.setText("");
                            }
                        }).setNegativeButton(getStringForName("hg_login_update_again"), new android.content.DialogInterface.OnClickListener() {
                    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                etxPassword.setText("");
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
