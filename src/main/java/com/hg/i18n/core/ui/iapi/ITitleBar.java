/*
 * Title bar a screen drives; BaseFragment takes it from setTitleBar.
 */
package com.hg.i18n.core.ui.iapi;

public interface ITitleBar {
	void setTitleText(String text);

	void showBackButton();

	void hideBackButton();
}
