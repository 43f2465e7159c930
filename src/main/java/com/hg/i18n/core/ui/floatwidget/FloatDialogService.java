/*
 * Runs a draggable floating button in its own window above other apps, with a panel of shortcut
 * rows that opens and closes beneath it. onCreate gets the window manager and builds the window.
 * Touches on the button drag it, snap it to the left or right edge on release, and restart a
 * 4-second timer that collapses the panel and fades the button. The layout, panel and window
 * manager sit in static fields so the static show, hide and destroy methods can reach the current
 * window from outside the service. Tapping a row asks WebViewActivityManager to start its web view
 * with that row's action code.
 */
package com.hg.i18n.core.ui.floatwidget;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.res.UI;
import com.hg.i18n.core.ui.webview.WebViewActivityManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FloatDialogService extends Service implements View.OnClickListener{

	private static final String TAG = "UNIONSDK";

	/**
	 * Static, so hideDetailView, which is static, can reset it; the button's click listener reads
	 * it to toggle the panel.
	 */
	private static boolean isDetailShowed = false;

	private static LinearLayout detailView;

	private ImageButton mFloatView;

	private static WindowManager mWindowManager;

	private WindowManager.LayoutParams wmParams;

	private float mTouchX;

	private float mTouchY;

	private float x;

	private float y;

	private float mStartX;

	private float mStartY;

	/**
	 * A single shared handler, so the delayed hide runs on the thread that loaded this class.
	 */
	private static Handler autoHideFloatHandler = new Handler();

	private static LinearLayout mFloatLayout;

	private LinearLayout layoutAccount;

	private LinearLayout layoutGift;

	private LinearLayout layoutActivity;

	private LinearLayout layoutWebsite;

	/**
	 * True when no delayed hide is pending; autoHideFloatView uses it so at most one hide runnable
	 * is queued at a time.
	 */
	private boolean isAutoHideFinished = true;

	private static String userCenterUrl = "http://portal.example/index/index";

	private static String activityUrl = "http://forum.example/";

	private static String giftUrl = "http://forum.example/";

	private static String homePageUrl = "http://forum.example/";

	/**
	 * Once true, onCreate returns before building a window; this class never sets it back to
	 * false, so the service cannot show the button again in the same process.
	 */
	private static boolean isDestroy = false;

	@Override
	public void onCreate() {
		super.onCreate();

		// Skipping here also leaves mWindowManager and the views unset for this instance.
		if (isDestroy) {
			return;
		}

		mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);

		createFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatView() {
		// Field fields must all be set before addView, because the window is attached with these
		// params and later moves only change x and y.
		wmParams = new WindowManager.LayoutParams();
		Log.i("mWindowManager--->" + mWindowManager);
		wmParams.type = LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL; // 设置Window flag

		wmParams.gravity = Gravity.START | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶
		// 以屏幕左上角为原点，当前位置为(x,y)=(0,0)
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// 获取屏幕的宽度和高度
		Display display = mWindowManager.getDefaultDisplay(); 
	    final int screenWidth = display.getWidth();
	    final int screenHeight = display.getHeight();
	    Log.i("screenWidth: " + screenWidth + ", screenHeight: "
				+ screenHeight);

		LayoutInflater inflater = LayoutInflater.from(getApplication());

		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater
				.inflate(getResources().getIdentifier(
						"jh_float_widget", "layout", getPackageName()), null);
		mFloatLayout.setVisibility(View.VISIBLE);

		// 添加float布局
		mWindowManager.addView(mFloatLayout, wmParams);

		// 获取浮动窗口视图
		mFloatView = (ImageButton) mFloatLayout.findViewById(getResources()
				.getIdentifier("jh_widget_image_btn_float",
						"id", getPackageName()));

		// The panel starts GONE, so only the button takes up space until it is tapped.
		detailView = (LinearLayout) mFloatLayout.findViewById(getResources()
				.getIdentifier("jh_widget_content_layout", "id",
						getPackageName()));
		detailView.setVisibility(View.GONE);

		layoutAccount = (LinearLayout) detailView.findViewById(getResources()
				.getIdentifier(UI.id.jh_widget_content_layout_account,
						"id", getPackageName()));
		layoutGift = (LinearLayout) detailView.findViewById(getResources()
				.getIdentifier(UI.id.jh_widget_content_layout_gift,
						"id", getPackageName()));
		layoutActivity = (LinearLayout) detailView.findViewById(getResources()
				.getIdentifier(UI.id.jh_widget_content_layout_activity,
						"id", getPackageName()));
		layoutWebsite = (LinearLayout) detailView.findViewById(getResources()
				.getIdentifier(UI.id.jh_widget_content_layout_website,
						"id", getPackageName()));

		// All four rows share this service's onClick, which tells them apart by view id.
		layoutAccount.setOnClickListener(this);
		layoutActivity.setOnClickListener(this);
		layoutGift.setOnClickListener(this);
		layoutWebsite.setOnClickListener(this);

		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));

		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 全显
				setFloatViewNormal();

				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				Rect frame = new Rect();
				mFloatView.getWindowVisibleDisplayFrame(frame);
				// The top of the visible frame is the status bar height, subtracted from raw y so
				// y is measured in the window's own coordinate space.
				int statusBarHeight = frame.top;

				x = event.getRawX();
				y = event.getRawY() - statusBarHeight;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On press, remembers where inside the button the finger landed, so dragging
					// keeps that same point under the finger.
					mTouchX = event.getX();
					mTouchY = event.getY();
					mStartX = x;
					mStartY = y;
					break;

				case MotionEvent.ACTION_MOVE:
					updateViewPosition();
					break;

				case MotionEvent.ACTION_UP:
					// dx is where the window's left edge would be. For example, on a 1080-pixel
					// screen with raw x 700 and an offset of 20, dx is 680, which is more than
					// 540, so the button goes to the right side; at 500 it would go to x 0.
					float dx = x - mTouchX;
					if (dx <= (screenWidth / 2)) {
						x = mTouchX;
					} else {
						x = mTouchX + screenWidth;
					}
					updateViewPosition();
					// Clears the press offset so a stale offset is not used before the next
					// ACTION_DOWN.
					mTouchX = mTouchY = 0;

					if (x - mStartX < 5 && y - mStartY < 5) {
						onClick(v);
					}
					break;
				}

				// 隐藏
				autoHideFloatView();
				// Returning false lets the button handle the event as well, so its own click
				// listener still fires and toggles the panel.
				return false;
			}
		});

		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isDetailShowed) {
					showDetailView();
				} else {
					hideDetailView();
				}
			}
		});

		initDefaultSetting();
		initServerSetting();
	}

	private void setFloatViewNormal() {
		Log.i("setFloatViewNormal");
		// Restores the full-strength look; the delayed hide lowers the button to 140 out of 255.
		detailView.getBackground().setAlpha(220);
		mFloatView.getBackground().setAlpha(240);
	}

	private void autoHideFloatView() {
		Log.i("autoHideFloatView");
		// 4s后隐藏float展开
		if (isAutoHideFinished) {
			isAutoHideFinished = false;
			// Fires 4000 ms after the first touch since the last hide, not after the latest touch,
			// because later calls are skipped while one is pending.
			autoHideFloatHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideDetailView();
					mFloatView.getBackground().setAlpha(140);
					isAutoHideFinished = true;
				}
			}, 4000);
		}
	}

	/**
	 * 更新浮动窗口位置参数
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchX);
		// Offsets the finger position by the press offset so the window's top-left follows the
		// drag; for example, raw x 300 with a touch offset of 20 puts the window at x 280.
		wmParams.y = (int) (y - mTouchY);

		mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 刷新显示
	}

	/**
	 * Starts with only the account and website rows visible, then shows the button at full
	 * strength and starts the auto-hide timer.
	 */
	private void initDefaultSetting() {
		layoutAccount.setVisibility(View.VISIBLE);
		layoutWebsite.setVisibility(View.VISIBLE);

		layoutGift.setVisibility(View.GONE);
		layoutActivity.setVisibility(View.GONE);

		setFloatViewNormal();
		autoHideFloatView();
	}

	private void initServerSetting() {
		RequestParams params = new RequestParams();
		String appId;

		// The callback only logs the result; the app id below is read right after this call
		// returns, not inside the callback.
		SDKManager.getInstance().init(
				UnionSDK.getInstance().getInitContext(),
				new ICallback() {

					@Override
					public void onFinished(int retCode, JSONObject data) {
						Log.i(FloatDialogService.class.getSimpleName() + ", initServerSetting, retCode: " + retCode
								+ ", data: " + data);
					}
				});

		appId = SDKManager.getInstance().getAppId();
		params.put("hg_app_id", appId);

		Log.i("initServerSetting appId: " + appId);
	}

	/**
	 * Each flag shows its row or sets it to GONE, so hidden rows also give up their space in the
	 * panel.
	 */
	private void setDetailView(boolean isAccountEnable, boolean isGiftEnable,
			boolean isActivityEnable, boolean isHomePageEnable) {
		if (isAccountEnable) {
			layoutAccount.setVisibility(View.VISIBLE);
		} else {
			layoutAccount.setVisibility(View.GONE);
		}

		if (isGiftEnable) {
			layoutGift.setVisibility(View.VISIBLE);
		} else {
			layoutGift.setVisibility(View.GONE);
		}

		if (isActivityEnable) {
			layoutActivity.setVisibility(View.VISIBLE);
		} else {
			layoutActivity.setVisibility(View.GONE);
		}

		if (isHomePageEnable) {
			layoutWebsite.setVisibility(View.VISIBLE);
		} else {
			layoutWebsite.setVisibility(View.GONE);
		}
	}

	private void disableFloatView() {
		hideFloatView();
	}

	public void showDetailView() {
		Log.i("showDetailView");
		isDetailShowed = true;

		detailView.setVisibility(View.VISIBLE);
	}

	public void removeDetailView() {
		// Detaches the panel from the layout, while detailView still holds a reference to it.
		mFloatLayout.removeView(detailView);
	}

	public static void hideDetailView() {
		Log.i("FloatDialogService hideDetailView");
		// Null-guarded so static callers can use it before any window has been built.
		if (detailView != null) {
			detailView.setVisibility(View.INVISIBLE);
			detailView.setVisibility(View.GONE);
			isDetailShowed = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			isDestroy = true;
			// destroyFloatView removes the layout but leaves mFloatLayout set, so a second
			// removeView can throw; the catch logs it and lets the service finish.
			if (mFloatLayout != null) {
				mWindowManager.removeView(mFloatLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("FloatDialogService onDestroy");
		}
	}

	public static void hideFloatView() {
		// Hides the panel first, so the next showFloatView brings back only the button.
		if (mFloatLayout != null) {
			hideDetailView();
			mFloatLayout.setVisibility(View.GONE);
		}
	}

	public static void showFloatView() {
		// Only changes visibility; it cannot bring back a layout that destroyFloatView removed
		// from the window.
		if (mFloatLayout != null) {
			mFloatLayout.setVisibility(View.VISIBLE);
		}
	}

	public static void destroyFloatView() {
		isDestroy = true;
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		String url = null;
		// 48 is the value used when no row matches, and only a matched row's code causes the web
		// view to be started.
		int actionType = 48;
		if (id == layoutAccount.getId()) {
			Log.i("open user center");
			url = userCenterUrl;
			actionType = 65;
		} else if (id == layoutActivity.getId()) {
			url = activityUrl;
			actionType = 67;
		} else if (id == layoutGift.getId()) {
			url = giftUrl;
			actionType = 69;
		} else if (id == layoutWebsite.getId()) {
			url = homePageUrl;
			actionType = 68;
		}

		if (actionType != 48) {
			Log.i("float button call webview");
			WebViewActivityManager.getInstance().startWebViewActivity(this.getApplicationContext(),
					actionType, null, new ICallback() {
						
						@Override
						public void onFinished(int retCode, JSONObject data) {
						}
					});
		}
	}
}
