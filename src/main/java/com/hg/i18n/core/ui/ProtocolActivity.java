/*
 * Builds the agreement screen in code: a padded TextView inside a ScrollView, so long text
 * scrolls.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the user agreement (string hg_protocol_text).
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// 16 dp in pixels: at density 2.0 this is 32.
		int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// The id is found by name in the host app's package, so the app supplies the text itself.
		text.setText(getResources().getIdentifier("hg_protocol_text", "string", getPackageName()));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
