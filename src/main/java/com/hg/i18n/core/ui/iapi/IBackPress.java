/*
 * Back-press hook; BaseFragment takes it from an activity implementing it.
 */
package com.hg.i18n.core.ui.iapi;

public interface IBackPress {
	void onBackPress();
}
