package com.hg.i18n.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hg.i18n.ad.library.AdManager;

import java.util.Map;

/**
 * While the player is in the game, sends an "online" data log once every interval.
 */
public class RunLogUtil {
	/** Five minutes between two online logs. */
	public static final long INTERVAL = 5 * 60 * 1000L;

	private static final RunLogUtil insten = new RunLogUtil();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable onlineLog;

	private RunLogUtil() {
	}

	public static RunLogUtil getInstance() {
		return insten;
	}

	/** Starts the online log with this role's data, replacing an earlier one. */
	public static void init(Context context, final Map data) {
		insten.cancelAlarm();
		insten.onlineLog = new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().onLine(data);
				insten.handler.postDelayed(this, INTERVAL);
			}
		};
		insten.handler.postDelayed(insten.onlineLog, INTERVAL);
	}

	public void cancelAlarm() {
		if (onlineLog != null) {
			handler.removeCallbacks(onlineLog);
			onlineLog = null;
		}
	}
}
