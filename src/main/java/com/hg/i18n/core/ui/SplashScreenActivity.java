/*
 * Shows a splash animation built from numbered PNG assets, then launches the game activity named
 * in this activity's manifest meta-data and finishes. onCreate initializes the Facebook SDK and
 * UnionSDK, loads the frames and posts a delayed timeout sized to the total frame time. Depending
 * on a boolean string resource, it either asks a location service for the area by IP before
 * sending open-app and open-page events to AdManager, or sends the events straight away. The
 * lifecycle callbacks forward to AdManager and the Facebook app-events logger, and onDestroy sends
 * a close-page event.
 */
package com.hg.i18n.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Location;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	private ArrayList<Drawable> mListImages;
	private ArrayList<Integer> mListDurations;
	private String mMainActivity;

	/**
	 * Opens splash/splashscreen_0.png, _1.png and so on until an IOException ends the loop, giving
	 * each frame 2000 ms, and returns the total. For example, three files give 6000. Any other
	 * exception logs the error and returns 0, so onCreate takes the immediate timeout path.
	 */
	private int initFromAsset() {
		AssetManager mgr = this.getAssets();
		mListImages = new ArrayList<Drawable>();
		mListDurations = new ArrayList<Integer>();
		int frameDuration = 2000;
		int idx = 0;
		while (true) {
			try {
				InputStream is = mgr.open(String.format("splash/splashscreen_%d.png", idx));
				mListImages.add(Drawable.createFromStream(is, null));
				is.close();
				mListDurations.add(frameDuration);
				idx++;
			} catch (IOException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Fail to load splash screen: " + e.getMessage());
				return 0;
			}

		}
		return frameDuration * idx;
	}

	private void startRealMainAndKillSelf() {
		Intent unityIntent = new Intent();
		try {
			// Class.forName needs the fully qualified class name from the meta-data. An unknown
			// class becomes a RuntimeException, which stops the launch.
			unityIntent.setClass(this.getApplicationContext(), Class.forName(mMainActivity));
			startActivity(unityIntent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Fail to get the main activity of the game " + mMainActivity);
		}
		finish();
	}

	private void onTimeout() {
		Log.d("SplashScreenActivity on timeout");
		startRealMainAndKillSelf();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//init facebook sdk
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		//load splash frames
		int duration = initFromAsset();

		//get main activity
		ActivityInfo app;
		try {
			// GET_META_DATA is required for metaData to be filled in. Without it, the key below
			// would not be present.
			app = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (app.metaData != null) {
				mMainActivity = app.metaData.getString("prj.chameleon.intent.main");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SplashScreenActivity Fail to get activity");
			e.printStackTrace();
		}

		// A missing key and a failed lookup both end here, so the activity cannot continue without
		// the meta-data entry.
		if (mMainActivity == null) {
			throw new RuntimeException("Fail to get the main activity meta data");
		}

		// The init result is ignored, and the splash proceeds whatever UnionSDK reports.
		UnionSDK.getInstance().init(this, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {
			}
			
		});
		
		// duration is positive only when at least one frame loaded, so the size check below always
		// holds inside this branch.
		if (duration > 0) {
			Log.d("after setting the splash activity");
			if (mListImages.size() > 0) {
				AnimationDrawable amDrawable = new AnimationDrawable();
				amDrawable.setOneShot(true);
				for (int i = 0; i < mListImages.size(); i++) {
					int d = mListDurations.get(i);
					amDrawable.addFrame(mListImages.get(i), d);
				}
				if (amDrawable.getNumberOfFrames() > 0) {
					ImageView imgView = new ImageView(this);
					this.setContentView(imgView);
					imgView.setImageDrawable(amDrawable);
					imgView.getRootView().setBackgroundColor(this.getResources().getColor(android.R.color.white));
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onTimeout();
					}
				}, duration + 1);

			}
		} else {
			// With no frames, the main activity is started on the next pass of the message loop
			// rather than inside onCreate.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onTimeout();
				}
			}, 0);
		}

		// call area more
		boolean moreArea = Boolean.valueOf((getString(getResources().getIdentifier("hg_area_more", "string", getPackageName()))));
		if (moreArea) {
			getAreaByIp(SplashScreenActivity.this);
		}else{
			sendLog(SplashScreenActivity.this);
		}

	}

	/**
	 * Posts with no parameters and a 5000 ms timeout. Success and failure both end in sendLog, so
	 * the events are sent once either way. Only a 200 reply with a non-empty body updates the area
	 * in Location.
	 */
	public void getAreaByIp(final Activity activity) {
		AsyncHttpClient client = AsyncHttpClientInstance.getClient();
		client.setTimeout(5000);
		client.post(Location.getInstance().getLocationService() + "/userapi/api/getIP2Area", null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				sendLog(activity);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (statusCode == 200 && content != null && !content.equals("")) {
					Location.getInstance().setArea(content);
				}
				sendLog(activity);
			}
		});

	}

	/**
	 * page_name is put into the map only after onOpenApp has been called with it, and the same map
	 * then goes to openPage.
	 */
	public void sendLog(Activity activity) {
		Map<String, Object> data = ADHelper.getAppInfo();
		data.put("extra_data", ADHelper.getDeviceInfo());

		AdManager.getInstance().onOpenApp(activity, data);

		data.put("page_name", this.getClass().getSimpleName());
		AdManager.getInstance().openPage(activity, data);

	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.getInstance().onStart(this);
	}

	@Override
	public void onBackPressed() {
		// AdManager handles Back first, and the activity's default handling runs only when
		// AdManager's onBackPressed returns false.
		if (!AdManager.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		AdManager.getInstance().onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppEventsLogger.deactivateApp(this);
		AdManager.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {

		// Built the same way as the map in sendLog, including page_name, and sent before
		// super.onDestroy runs.
		Map<String, Object> data = ADHelper.getAppInfo();
		data.put("extra_data", ADHelper.getDeviceInfo());

		data.put("page_name", this.getClass().getSimpleName());
		AdManager.getInstance().closePage(this, data);

		super.onDestroy();
	}

}
