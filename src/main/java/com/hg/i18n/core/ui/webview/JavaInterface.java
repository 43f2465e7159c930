/*
 * WebViewBase registers one instance and fills its two listener slots through the package-private
 * setters. Each annotated method passes the page's call on to the matching listener, and does
 * nothing while that listener is unset.
 */
package com.hg.i18n.core.ui.webview;

import android.webkit.JavascriptInterface;

/**
 * The JavaScript bridge of the SDK's web pages (window.android): it forwards the page's calls to
 * the activity that shows the page.
 */
public class JavaInterface {

	public interface QuitInterface {
		void onQuit();

		void back2Game();

		void back2LastPage();
	}

	public interface WebPayInterface {
		void invokePay(int type, String params);

		void showPayQuitDialog();
	}

	private QuitInterface quitInterface;
	private WebPayInterface webPayInterface;

	void setQuitInterface(QuitInterface quitInterface) {
		this.quitInterface = quitInterface;
	}

	void setWebPayInterface(WebPayInterface webPayInterface) {
		this.webPayInterface = webPayInterface;
	}

	@JavascriptInterface
	public void onQuit() {
		if (quitInterface != null) quitInterface.onQuit();
	}

	@JavascriptInterface
	public void back2Game() {
		if (quitInterface != null) quitInterface.back2Game();
	}

	@JavascriptInterface
	public void back2LastPage() {
		if (quitInterface != null) quitInterface.back2LastPage();
	}

	@JavascriptInterface
	public void invokePay(int type, String params) {
		if (webPayInterface != null) webPayInterface.invokePay(type, params);
	}

	@JavascriptInterface
	public void showPayQuitDialog() {
		if (webPayInterface != null) webPayInterface.showPayQuitDialog();
	}
}
