/*
 * Entry facade the game calls into. A one-time `init` sets the log level from the debug flag, then
 * initializes `SDKManager` and screen metrics. Most lifecycle hooks only log; `onActivityResult`
 * passes results on to `FacebookUtil`. Payments check for an `access_token` before handing off to
 * `PayManager`. UI actions go through `ActivityContainer`, with login guarded against opening
 * twice. Role, login, level-up and quit events each build a map from `ADHelper` app info, optional
 * role data and device info, then send it to `AdManager`. The floating widget is tracked in static
 * fields so it can be started and stopped across activities.
 */
package com.hg.i18n.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.graph.facebook.FacebookActivityContainer;
import com.hg.i18n.core.graph.facebook.FacebookUtil;
import com.hg.i18n.core.iapi.IAppStatus;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.ActivityContainer;
import com.hg.i18n.core.util.RunLogUtil;
import com.hg.i18n.core.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UnionSDK implements IAppStatus {
	private String TAG = "UnionSDK";
	/**
	 * Eagerly built. The constructor turns logging off, so nothing logs until `init` reads the
	 * debug flag.
	 */
	private static final UnionSDK instance = new UnionSDK();

	/**
	 * Application context of the first activity passed to `init`; while it is non-null, further
	 * `init` calls are ignored.
	 */
	private static Context initContext;

	/**
	 * Guards `onShowFloatWidget` against starting the service again until `destroyFloatWidget`
	 * resets it.
	 */
	private static boolean isFloatWidgetShowed = false;
	/**
	 * The activity and intent are kept so `destroyFloatWidget` can stop the same service later.
	 */
	private static Activity floatContext;
	private static Intent floatIntent;

	private UnionSDK()
	{
		Log.disableLog();
	}

	public static UnionSDK getInstance()
	{
		return instance;
	}

	/**
	 * On the first call the callback is answered by `SDKManager.init` (with 64). On later calls it
	 * is answered here with the same 64.
	 */
	public void init(final Activity activity, ICallback callback){
		if(initContext == null){
			Log.d("UnionSDK init");
			initContext = activity.getApplicationContext();

			// Logging is switched before `SDKManager.init` runs, so that call's startup logs
			// follow the debug setting.
			if(SDKManager.isDebugEnable(activity.getApplicationContext())){
				Log.enableLog();
			}else{
				Log.disableLog();
			}

			SDKManager.getInstance().init(activity.getApplicationContext(), callback);

			// Receives the activity itself, not the application context used above.
			ScreenUtil.init(activity);
		}else{
			Log.d("UnionSDK init， 忽略重复初始化");
			if(callback != null){
				callback.onFinished(64, null);
			}
		}
	}

	public Context getInitContext(){
		return initContext;
	}

	@Override
	public void onPause(Activity context) {
		Log.d("UnionSDK onPause");
	}

	@Override
	public void onResume(Activity context) {
		Log.d("UnionSDK onResume");

	}

	@Override
	public void onDestroy(Activity context) {
		Log.d("UnionSDK onDestroy");
	}

	@Override
	public void onStop(Activity context) {
		Log.d("UnionSDK onStop");
	}

	/**
	 * The host activity must forward its `onActivityResult` here; this is the only way the shown
	 * code delivers results to `FacebookUtil`.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d("UnionSDK onActivityResult");
		FacebookUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The `access_token` value is cast to String, so a non-String value throws
	 * `ClassCastException`. When the token is missing or empty, only a toast appears and the
	 * callback is never called.
	 */
	public void onPay(Activity activity, TreeMap<String, Object> userInfo, TreeMap<String, Object> payParam, ICallback callback){
		Log.d("UnionSDK onPay");
		if(userInfo.get("access_token") ==null || ((String)userInfo.get("access_token")).equals("")){
			// The message string is looked up by resource name at run time. If the app lacks it,
			// `getIdentifier` returns 0 and `getString` throws `Resources.NotFoundException`.
			Toast toast = Toast.makeText(activity, activity.getString(activity.getResources().getIdentifier("hg_pay_no_have_token", "string", activity.getPackageName())), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			// Regular pay goes to `PayManager` with action 38 and the caller's callback.
			PayManager.getInstance().invokePay(activity, 38, userInfo, payParam, callback);
		}
	}

	public void onWebPay(Activity activity, TreeMap<String, Object> userInfo, TreeMap<String, Object> payParam){
		if(userInfo.get("access_token") ==null || ((String)userInfo.get("access_token")).equals("")){
			Toast toast = Toast.makeText(activity, activity.getString(activity.getResources().getIdentifier("hg_pay_no_have_token", "string", activity.getPackageName())), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else {
			// Web pay uses action 39 and passes no callback, so its result is not reported through
			// this method.
			PayManager.getInstance().invokePay(activity, 39, userInfo, payParam, null);
		}
	}


	/**
	 * facebook 邀请好友
	 */
	public void onFacebookInvite(Activity activity, String playerId, String serverId){
		// The player and server IDs travel under the Bundle keys "roleid" and "serverid".
		Bundle b=new Bundle();
		b.putString("roleid", playerId);
		b.putString("serverid", serverId);
		FacebookActivityContainer.invokeAction(activity, b);
	}


	public void onShowFloatWidget(Activity activity){
		Log.i("onShowFloatWidget");
		// This runs only while the flag is false. The activity is swapped in first, then
		// `destroyFloatWidget` stops any service left from an earlier intent before a new intent
		// starts it again.
		if(!isFloatWidgetShowed){
			//每次显示都回收旧的原浮动按钮
			floatContext = activity;
			destroyFloatWidget();
			floatIntent = new Intent();
			// The service is named by a class-name string, so renaming or moving that class means
			// updating this string too.
			floatIntent.setClassName(activity.getPackageName(), "com.hg.i18n.core.ui.floatwidget.FloatDialogService");
			floatContext.startService(floatIntent);

			isFloatWidgetShowed = true;
		}
	}

	/**
	 * The flag is reset first, so the next `onShowFloatWidget` goes ahead even when there is
	 * nothing to stop.
	 */
	public void destroyFloatWidget(){
		isFloatWidgetShowed = false;
		if(floatContext != null && floatIntent != null)
			floatContext.stopService(floatIntent);
	}

	public void invokeAction(Activity activity, int action, Bundle params, ICallback callback){
		// Action 33 is the only one gated. After a launch the flag is set true, and while it stays
		// true, further 33 requests are dropped without calling the callback.
		if(action == 33){
			Log.d("invoke Login");
			if(!ActivityContainer.isLoginUIShowed()){
				Log.d("invoke Login, show ui");
				ActivityContainer.invokeAction(activity, action, params, callback);
				ActivityContainer.setLoginUIStatus(true);
			}else{
				Log.d("invoke Login, not show ui");
			}
		}else{
			ActivityContainer.invokeAction(activity, action, params, callback);
		}
	}


	public void loginOut(Activity activity){
		Log.e("login out");
		// Clears every stored preference, but the in-memory `UserInfo` held by `UserManager` is
		// left as it was.
		UserManager.getInstance().clearUserInfo(activity);

	}

	public void sendPlayerInfo(Activity activity, TreeMap<String, Object> playerParam){

	}

	/**
	 * Every exception is caught and printed, so the caller never learns whether the event reached
	 * `AdManager`.
	 */
	public void onCreateRole(String userID, String playerID, String playerName, String serverID){
		Log.e("into create role");
		try {
			Map<String, Object> roleData = new HashMap<String, Object>();
			roleData.put("user_id", userID);
			roleData.put("role_id", playerID);
			roleData.put("role_name", playerName);
			roleData.put("server_id", serverID);

			Map<String, Object> adParam = ADHelper.getAppInfo();
			adParam.put("user_data", roleData);
			adParam.put("extra_data", ADHelper.getDeviceInfo());

			AdManager.getInstance().createRole(adParam);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onLoginGame(Context context, String userID, String playerID, String playerName, String serverID, String playerLevel){
		Log.e("into login game");
		try {
			Map<String, Object> roleData = new HashMap<String, Object>();
			roleData.put("user_id", userID);
			roleData.put("role_id", playerID);
			roleData.put("role_name", playerName);
			roleData.put("server_id", serverID);
			// Login and level-up add `user_level`; role creation has no level field.
			roleData.put("user_level", playerLevel);

			Map<String, Object> adParam = ADHelper.getAppInfo();
			adParam.put("user_data", roleData);
			adParam.put("extra_data", ADHelper.getDeviceInfo());

			AdManager.getInstance().onLoginGame(adParam);

			//上传运行日志信息
			RunLogUtil.init(context, adParam);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onLevelUp(String userID, String playerID, String playerName, String playerLevel, String serverID){
		Log.e("into leve up");
		try {
			Map<String, Object> roleData = new HashMap<String, Object>();
			roleData.put("user_id", userID);
			roleData.put("role_id", playerID);
			roleData.put("role_name", playerName);
			roleData.put("server_id", serverID);
			roleData.put("user_level", playerLevel);

			Map<String, Object> adParam = ADHelper.getAppInfo();
			adParam.put("user_data", roleData);
			adParam.put("extra_data", ADHelper.getDeviceInfo());

			AdManager.getInstance().onLevelUp(adParam);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onCloseGame(){
		Log.e("queit game");
		try {
			Map<String, Object> adParam = ADHelper.getAppInfo();
			adParam.put("extra_data", ADHelper.getDeviceInfo());
			// The quit event carries no `user_data`. If `onQuitGame` throws, the next line is
			// skipped and the run-log alarm stays set.
			AdManager.getInstance().onQuitGame(adParam);

			RunLogUtil.getInstance().cancelAlarm();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void facebookShareMessage(Activity activity, String shareTitle, String shareContent, String shareImageUrl, String shareUrl, ICallback callback){
		Log.e("into facebook share message");
		FacebookUtil.shareMessage(activity, shareTitle, shareContent, shareImageUrl, shareUrl, callback);
	}

	public void facebookInvite(Activity activity, String appLinkUrl, String previewImageUrl){
		Log.e("into facebook invite");
		FacebookUtil.invite(activity, appLinkUrl, previewImageUrl);
	}
}
