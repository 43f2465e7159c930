package com.hg.i18n.core.iapi;

import android.app.Activity;
import android.content.Intent;

/**
 * Life-cycle events that the game forwards from its own activity.
 */
public interface IAppStatus {
	void onPause(Activity context);

	void onResume(Activity context);

	void onDestroy(Activity context);

	void onStop(Activity context);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
