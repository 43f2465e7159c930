package com.hg.i18n.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.iapi.ICallback;

import org.json.JSONObject;

/**
 * The host game's main activity, which the splash's meta-data names: it starts the SDK and opens
 * the login screen, printing each callback.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("The game");
		setContentView(text);

		UnionSDK.getInstance().init(this, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				System.out.println("game: init callback " + resultCode + " " + data);
			}
		});
		UnionSDK.getInstance().invokeAction(this, 33, null, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				System.out.println("game: login callback " + resultCode + " " + data);
			}
		});
	}
}
