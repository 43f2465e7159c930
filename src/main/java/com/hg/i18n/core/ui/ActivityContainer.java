/*
 * Dialog-style activity that hosts the account screens (login, sign-up, password reset, second
 * login, bind, Facebook web login and quit) as fragments in one frame. Callers start it through
 * invokeAction, which stores the caller's callback in a static field chosen by action type and
 * passes the type as the "TYPE" extra; onCreate reads that extra and either replays a stored login
 * or shows a fragment. Fragment instances, callbacks and the isLoginUIShowed flag are static, so
 * they outlive each activity instance. onFragmentChange gives each fragment class the current
 * callback, extras and this activity as title bar before replacing the frame, and back handling
 * finishes the activity from the login, quit and second-login screens.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.account.UserAction;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.IShowFloatWidget;
import com.hg.i18n.core.ui.iapi.ITitleBar;
import com.hg.i18n.core.ui.res.UI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityContainer extends BaseActivity implements IFragmentChange,IBackPress,IShowFloatWidget
,View.OnClickListener, ITitleBar {
	private static final String ACTION_PARAMS = "ACTION_PARAMS";
	private static FragmentManager fragmentManager;
	private static FragmentTransaction fragmentTransaction;
	private static BindFragment bindFragment;
	private static SecondLoginFragment secondLoginFragment;
	private static FacebookFragment facebookFragment;
	private static SignUpFragment signUpFragment;
	private static Fragment loginFragment;
	private static ForgetPwdFragment forgetFragment;
	private static QuitFragment quitFragment;
	private static ICallback loginCallback;
	private static ICallback forgetPwdCallback;
	private static ICallback quitCallback;
	private static ICallback destroyCallback;
	/**
	 * Set once onCreate handles type 33, cleared on back and in onDestroy; while it is true,
	 * invokeAction with type 33 neither stores a callback nor starts another container.
	 */
	private static boolean isLoginUIShowed = false;

	private ImageView backImage;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and views are resolved by name in the app's own package at runtime.
		setContentView(getResources().getIdentifier(
				"jh_activity_container", "layout", getPackageName()));

		getWindow().setGravity(Gravity.CENTER);
		
		backImage  = (ImageView) findViewById(getResources().getIdentifier(
				"hg_title_bar_back_image", "id", getPackageName()));
		titleText  = (TextView) findViewById(getResources().getIdentifier(
				"hg_title_bar_text_view", "id", getPackageName()));
		
		
		backImage.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// A missing extra gives the default 48, which matches no case, so no fragment is
			// shown.
			int type = bundle.getInt("TYPE", 48);

			switch (type) {
			// Without stored user info the login form opens; with it, the stored login is replayed
			// behind a progress dialog.
			case 33:
			
				final Bundle extra = getLoginExtra();
				if (extra == null) {
					onFragmentChange(FragmentID.LOGIN_FRAGMENT, extra);
					

				} else {
					// Flag 0 logs in with the stored name and password; any other flag goes to
					// second login when the stored type is 2, otherwise to openLogin.
					final int flag = extra.getInt("flag", 0);
				
					// Indeterminate and not cancelable, so the user waits until one of the
					// callbacks below dismisses it.
					final ProgressDialog dialog = ProgressDialog.show(this,
							null, getStringByStr("hg_progress_dialog_text"),
							true, false);
					if (0 == flag) {

						final String userNameStored = extra
								.getString("user_name");
						final String passwordStored = extra
								.getString("password");
						
						UserAction.getInstance().login(userNameStored,
								passwordStored, 
								
								new ICallback() {

									@Override
									public void onFinished(int retCode,
											JSONObject data) {
										dialog.dismiss();
										// On success the stored name and password plus the
										// server's type and user_id are saved, the caller is
										// notified, the login is reported to AdManager with app,
										// user and device info, and the activity closes.
										if (0 == retCode) {
											Log.d("login success");
											UserInfo info = new UserInfo();
											info.setUserName(userNameStored);
											info.setPassword(passwordStored);
											info.setStatus(16);
											info.setFlag(0);
											info.setType(data.optInt("type"));
											info.setUid(data.optString("user_id"));
											
											UserManager.getInstance()
													.storeUserInfo(
															ActivityContainer.this,
															info);
											loginCallback.onFinished(0, data);

											
											Map user = new HashMap();
											user.put("user_id", data.optString("user_id"));
											user.put("type", data.optInt("type"));
											
											
											Map adInfo = ADHelper.getAppInfo();
											adInfo.put("user_data", user);
											adInfo.put("extra_data",ADHelper.getDeviceInfo());
											AdManager.getInstance().onLogin(ActivityContainer.this, adInfo);
											
											finish();
										}
										else{
											// Any non-zero code shows the error and falls back to
											// the login form.
											loginFail(data);
										}
									}
								});
					} else {
						// No request is made on this branch, so the dialog is dismissed before
						// switching.
						if (extra.getInt("type", 1) == 2) {
							dialog.dismiss();
							onFragmentChange(FragmentID.SECOND_LOGIN_FRAGMENT, extra);
						} else {

							final String userNameStored = extra
									.getString("user_name");
							Log.d("userName = " + userNameStored);

							UserAction.getInstance().openLogin(userNameStored, flag,
									new ICallback() {

										@Override
										public void onFinished(int retCode,
												JSONObject data) {
											dialog.dismiss();
										
											if (0 == retCode) {
												
												Log.i("open login success");
												// The user info comes from the server response; only
												// the flag is taken from the stored bundle.
												UserInfo userInfo = UserInfo
														.jsonToUserInfo(data);
												userInfo.setFlag(flag);
												userInfo.setStatus(16);
												userInfo.setType(data.optInt("type"));
												UserManager.getInstance().storeUserInfo(ActivityContainer.this, userInfo);
											
												loginCallback.onFinished(0, data);
												
												
												Map user = new HashMap();
												user.put("user_id", data.optString("user_id"));
												user.put("type", data.optInt("type"));
												
												
												Map adInfo = ADHelper.getAppInfo();
												adInfo.put("user_data", user);
												adInfo.put("extra_data", ADHelper.getDeviceInfo());
												

												AdManager.getInstance().onLogin(ActivityContainer.this, adInfo);
												
												finish();
											}
											else{
												loginFail(data);
											}
										
										}
									});
						}
					}
				}

				// Set right after the stored-login request starts, without waiting for its
				// callback, so a second type-33 request is ignored during the login.
				isLoginUIShowed = true;

				break;
			// Opens the quit screen with no extras; quitCallback was stored by invokeAction.
			case 35:
				onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
				break;

			default:
				break;
			}
		}

	}
	/**
	 * A null response shows the generic login error; otherwise the server's "msg" is shown as is,
	 * even when empty. Either way the login form opens with no extras.
	 */
	private void loginFail(JSONObject data){
		Log.d("login fail");
		
		if(data == null){
			Toast.makeText(this, getStringByStr("hg_login_error"), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, data.optString("msg"), Toast.LENGTH_LONG).show();
		}
		
		onFragmentChange(FragmentID.LOGIN_FRAGMENT, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Facebook app-event activation follows resume and stop, so it is active only while this
		// activity is in the foreground.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bundle getLoginExtra() {
		return UserManager.getInstance().getStoredUserInfo(this);
	}

	/**
	 * Example: type 33 while isLoginUIShowed is true returns at once, leaving the old callback in
	 * place; when false, it stores the callback and starts. Type 34 always replaces loginCallback,
	 * 35 sets quitCallback and 36 destroyCallback; other types start with no callback change.
	 */
	public static void invokeAction(Activity context, int actionType,
			Bundle params, ICallback callback) {

		switch (actionType) {
		case 33:
			if (!isLoginUIShowed) {
				loginCallback = callback;
				break;
			}
			return;
		case 34:
			loginCallback = callback;
			break;
		case 35:
			quitCallback = callback;
			break;
		case 36:
			destroyCallback = callback;
		    break;
		default:
			break;
		}
		
		
		Intent intent = new Intent();
		intent.setClass(context, ActivityContainer.class);
		intent.putExtra("TYPE", actionType);
		// params travel under ACTION_PARAMS; onCreate reads only "TYPE".
		intent.putExtra(ACTION_PARAMS, params);

		context.startActivity(intent);
	}

	/**
	 * A new transaction is begun on each call; the static setters run before replace, so a reused
	 * fragment instance picks up the latest callback and extras. Every case adds the change to the
	 * back stack so system back returns to the previous screen.
	 */
	@Override
	public void onFragmentChange(int toFragment, Bundle extra) {

		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		switch (toFragment) {
		case FragmentID.LOGIN_FRAGMENT:
			Log.d("change to LoginFragment");
			if (null == loginFragment) {
				loginFragment = new LoginFragment();
			}
			LoginFragment.setCallback(loginCallback);
			LoginFragment.setExtra(extra);
			LoginFragment.setTitleBar(this);
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), loginFragment);
			fragmentTransaction.addToBackStack(null);
			// A stored login can be refused after the player left the app and the state was saved.
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case FragmentID.SIGN_UP_FRAGMENT:
			Log.d("change to SignUpFragment");
			
			// Sign-up sets the title and back button here directly; the other screens receive this
			// activity as ITitleBar and set them themselves.
			titleText.setText(getStringByStr("hg_sign_up_titlebar_text"));
			backImage.setVisibility(View.VISIBLE);
			
			SignUpFragment.setCallback(loginCallback);
			SignUpFragment.setExtra(extra);
			SignUpFragment.setTitleBar(this);
			
			if (null == signUpFragment) {
				signUpFragment = new SignUpFragment();
			}
			
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), signUpFragment);
			fragmentTransaction.addToBackStack("sign_up");
			fragmentTransaction.commit();
			break;

		case FragmentID.FORGET_PWD_FRAGMENT:
			Log.d("change to ForgetPwdFragment");
			ForgetPwdFragment.setExtra(extra);
			ForgetPwdFragment.setCallback(forgetPwdCallback);
			ForgetPwdFragment.setTitleBar(this);
			
			if (null == forgetFragment) {
				forgetFragment = new ForgetPwdFragment();
			}
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), forgetFragment);
			fragmentTransaction.addToBackStack("forget");
			fragmentTransaction.commit();
			break;
		case FragmentID.QUIT_FRAGMENT:
			Log.d("change to QuitFragment");
			QuitFragment.setCallback(quitCallback);
			// Unlike the other screens, a new QuitFragment is created on every switch.
			quitFragment = new QuitFragment();
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), quitFragment);
			fragmentTransaction.addToBackStack("quit");
			fragmentTransaction.commit();
			break;
		
		
		case FragmentID.SECOND_LOGIN_FRAGMENT:
			Log.d(" change to second login fragment");
		
			SecondLoginFragment.setCallback(loginCallback);
			SecondLoginFragment.setExtra(extra);
			
			if (null == secondLoginFragment) {
				secondLoginFragment = new SecondLoginFragment();
			}
			
			SecondLoginFragment.setTitleBar(this);
			
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), secondLoginFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
			
		case FragmentID.BIND_ACCOUNT_FRAGMENT:
			Log.d("chage to bind fragment!");
			if(bindFragment == null){
				bindFragment = new BindFragment();
			}
			
			BindFragment.setCallback(loginCallback);
			BindFragment.setExtra(extra);
			BindFragment.setTitleBar(this);
			
			
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), bindFragment);
			fragmentTransaction.addToBackStack("bind");
			fragmentTransaction.commit();
			break;

			
		case FragmentID.FACEBOOK_WEB_FRAGMENT:
			Log.d(" change to facebook web login fragment");
			
			if(facebookFragment == null){
				facebookFragment = new FacebookFragment();
			}
			FacebookFragment.setCallback(loginCallback);
			FacebookFragment.setExtra(extra);
			FacebookFragment.setTitleBar(this);
			fragmentTransaction.replace(getResources().getIdentifier(
					UI.id.jh_container_layout_main_frame, "id",
					getPackageName()), facebookFragment);
			fragmentTransaction.addToBackStack("facebook");
			fragmentTransaction.commit();
			break;
			
			
		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Bounds come from the decor view's size; a touch exactly at x 0 or y 0 also counts as
		// outside. Example: width 600 and a touch at x 650 is consumed.
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();

		int x = (int) event.getX();
		int y = (int) event.getY();

		// touches outside the window are consumed so the dialog-style activity stays open
		if (x > 0 && y > 0 && x < w && y < h) {
			return super.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key down is returned as unhandled and is not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Login, quit and second login are first screens, so back from any of them closes the
		// activity; deeper screens pop the back stack.
		isLoginUIShowed = false;
		
		if ((loginFragment != null && loginFragment.isVisible())
				|| (quitFragment != null && quitFragment.isVisible())
				|| (secondLoginFragment != null && secondLoginFragment.isVisible())) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets a later type-33 invokeAction start the container again.
		isLoginUIShowed = false;
	}

	@Override
	public void onBackPress() {
		isLoginUIShowed = false;
		onBackPressed();
	}

	public static ICallback getLoginCallback() {
		return loginCallback;
	}

	@Override
	public void onShowFloatWidget() {
		UnionSDK.getInstance().onShowFloatWidget(this);
	}

	public static boolean isLoginUIShowed() {
		return isLoginUIShowed;
	}

	/**
	 * Lets outside code reset the flag that invokeAction checks for type 33.
	 */
	public static void setLoginUIStatus(boolean isShowed) {
		isLoginUIShowed = isShowed;
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so other views are ignored.
		if( v == backImage){
			onBackPressed();
		}
		
	}
	
	protected String getStringByStr(String idStr){
		
		// A name missing from the package resolves to id 0, and getString then throws
		// Resources.NotFoundException.
		return getString(getResources().getIdentifier(idStr, "string", getPackageName()));
	}

	@Override
	public void setTitleText(String text) {
		// Does nothing when the title view was not found in onCreate.
		if(titleText != null){
			titleText.setText(text);
		}
		
	}

	@Override
	public void showBackButton() {
		// Does nothing when the back image was not found in onCreate.
		if(backImage != null){
			backImage.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void hideBackButton() {
		if(backImage != null){
			backImage.setVisibility(View.GONE);
		}
		
	}
	
}
