package com.hg.i18n.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The SDK's screen activities: no window title, as each screen draws its own title bar.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
