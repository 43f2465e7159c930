package com.hg.i18n.core.ui.iapi;

import android.os.Bundle;

/**
 * Switches the container to the fragment with the given id (see FragmentID), handing it extra.
 */
public interface IFragmentChange {
	void onFragmentChange(int toFragment, Bundle extra);
}
