/*
 * Shows a full-screen WebViewBase for the URL passed in the PARAM_URL extra, and serves as its
 * page loader and as the target for its quit and pay calls. A progress dialog covers loading until
 * progress passes 60. Back navigates the web history first; on a pay page with no history it asks
 * before leaving, and confirming the exit reports code 34 to PayManager's pay callback.
 */
package com.hg.i18n.core.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.iapi.IPageLoader;

public class WebViewActivity extends Activity implements JavaInterface.QuitInterface,
		IPageLoader, JavaInterface.WebPayInterface {

	public static final String PARAM_URL = "PARAM_URL";

	private WebViewBase webViewBase;

	private Dialog dialog;

	ProgressDialog progressDialog;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 实例化webView
		webViewBase = new WebViewBase(this);

		// 设置pageLoader
		webViewBase.setPageLoader(this);

		// 传入url加载网页
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		url = bundle.getString(PARAM_URL);
		webViewBase.loadUrl(url);

		setContentView(webViewBase);

		webViewBase.setQuitInterface(this);
		webViewBase.setWebPayInterface(this);

		progressDialog = new ProgressDialog(this, 0);
		progressDialog.setMessage("努力加载中...");
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		webViewBase.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.i(getClass().getSimpleName() + ", onBackPressed");

		// Only the first payUrlLength characters of the URL are compared, so any longer URL that
		// begins with the pay address counts as a pay page; a URL exactly equal to the address
		// does not, because the length check requires it to be strictly longer.
		int payUrlLength = "http://portal.example/index/pay".length();
		// 判断webView是否可回退
		if (webViewBase.canGoBack()) {
			webViewBase.goBack();
		} else {
			if (url != null && url.length() > payUrlLength) {
				String urlheader = url.substring(0, payUrlLength);
				if (urlheader
						.equals("http://portal.example/index/pay")) {
					Log.i(getClass().getSimpleName() + ", on pay webview, back press");
					showPayQuitDialog();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onQuit() {
		finish();
	}

	@Override
	public void back2Game() {
		Log.i("back2Game");
		finish();
	}

	@Override
	public void back2LastPage() {
		// WebView navigation must run on the UI thread, so the back step is posted there.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("back2LastPage");
				if (webViewBase.canGoBack()) {
					webViewBase.goBack();
				}
			}
		});
		
	}

	@Override
	public void onProgressChanged(int progress) {
		// Every update above 60 calls dismiss again; the dialog is never shown a second time.
		if (progress > 60) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageFinished() {
		Log.i("onPageFinished");
	}

	@Override
	public void invokePay(int type, String params) {
		Log.d("WebViewActivity, invokePay");
	}

	@Override
	public void showPayQuitDialog() {
		Log.i(getClass().getSimpleName() + ", pay quit dialog call");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is reused, but the layout is inflated again and the listeners are
				// rebound on every call.
				if (dialog == null) {
					dialog = new Dialog(WebViewActivity.this,
							android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
				}

				View view = LayoutInflater
						.from(WebViewActivity.this)
						.inflate(
								getResources()
										.getIdentifier("jh_dialog_pay_quit",
												"layout", getPackageName()),
								null);

				dialog.setContentView(view);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setCancelable(true);

				Button btnContinue = (Button) view
						.findViewById(getResources()
								.getIdentifier(
										"jh_dialog_pay_quit_btn_continue",
										"id", getPackageName()));

				Button btnQuit = (Button) view
						.findViewById(getResources()
								.getIdentifier(
										"jh_dialog_pay_quit_btn_close", "id",
										getPackageName()));
				btnContinue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				btnQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_LONG).show();

						// Clears the field so the next call builds a fresh dialog, then reports
						// code 34 with no data to the pay callback.
						finish();
						dialog.dismiss();
						dialog = null;

						PayManager.getInstance().getPayCallback().onFinished(
								34, null);
					}
				});
				dialog.show();
			}
		});
	}
}
