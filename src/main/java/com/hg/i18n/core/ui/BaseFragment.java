package com.hg.i18n.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.ITitleBar;
import com.hg.i18n.core.util.ScreenUtil;

/**
 * The SDK's screens. A container sets the callback, extra and title bar of the next screen with
 * the static setters just before it switches; the screen takes them when it attaches. The dialog
 * and toast helpers may be called from any thread.
 */
public class BaseFragment extends Fragment {
	private static ICallback nextCallback;
	private static Bundle extra;
	private static ITitleBar nextTitleBar;

	protected Activity activity;
	protected String packageName;
	protected ICallback callback;
	protected IFragmentChange fragmentChange;
	protected IBackPress backPress;
	protected ITitleBar titleBar;
	protected ScreenUtil su = ScreenUtil.getInstance();

	private ProgressDialog progressDialog;

	public static void setCallback(ICallback callback) {
		nextCallback = callback;
	}

	public static void setExtra(Bundle bundle) {
		extra = bundle;
	}

	public static void setTitleBar(ITitleBar titleBar) {
		nextTitleBar = titleBar;
	}

	/** The extra of the last switch; empty when it had none. */
	public static Bundle getExtra() {
		if (extra == null) {
			extra = new Bundle();
		}
		return extra;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		progressDialog = null;
		packageName = activity.getPackageName();
		callback = nextCallback;
		titleBar = nextTitleBar;
		if (activity instanceof IFragmentChange) {
			fragmentChange = (IFragmentChange) activity;
		}
		if (activity instanceof IBackPress) {
			backPress = (IBackPress) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setScreenLand();
		} else {
			setScreenPort();
		}
	}

	/** Sizes the views for a landscape screen; runs once the view exists. */
	protected void setScreenLand() {
	}

	/** Sizes the views for an upright screen; runs once the view exists. */
	protected void setScreenPort() {
	}

	public void showDialog() {
		showDialog(getStringForName("hg_progress_dialog_text"));
	}

	/** Shows the progress dialog with this message, or changes the message of the one showing. */
	public void showDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(message);
				if (!progressDialog.isShowing() && !activity.isFinishing()) {
					progressDialog.show();
				}
			}
		});
	}

	public void dismissDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void showToast(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public String getStringForName(String name) {
		return activity.getString(getResourceId(name, "string"));
	}

	public int getResourceId(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	public void disableViewClick(View view) {
		view.setClickable(false);
	}

	public void enableViewClick(View view) {
		view.setClickable(true);
	}
}
