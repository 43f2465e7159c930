package com.hg.i18n.core.ui.iapi;

public interface IPageLoader {
	/** Loading progress of the page, 0 to 100. */
	void onProgressChanged(int progress);

	void onPageFinished();
}
