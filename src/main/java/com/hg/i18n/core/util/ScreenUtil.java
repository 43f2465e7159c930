/*
 * One shared rate, set by init from the activity's display, turns design-pixel sizes into screen
 * pixels. Every setter scales through getRateSize and writes the layout params back to the view.
 * Until init runs, the rate is 1 and sizes pass through unchanged.
 */
package com.hg.i18n.core.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales the sizes of the SDK's screens, which are given for a 1280 x 720 design (720 x 1280
 * upright), to this screen: every size is multiplied by one rate.
 */
public class ScreenUtil {
	private static final int DESIGN_LONG = 1280;
	private static final int DESIGN_SHORT = 720;

	private static final ScreenUtil instance = new ScreenUtil();

	private float rate = 1f;

	private ScreenUtil() {
	}

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The longer side is matched to 1280 whichever way the screen is held; a square screen
		// counts as upright.
		float designWidth = width > height ? DESIGN_LONG : DESIGN_SHORT;
		float designHeight = width > height ? DESIGN_SHORT : DESIGN_LONG;
		// Taking the smaller ratio keeps the whole design on screen. Example: 2400 x 1080 gives
		// 2400/1280 = 1.875 and 1080/720 = 1.5, so the rate is 1.5.
		instance.rate = Math.min(width / designWidth, height / designHeight);
	}

	public static ScreenUtil getInstance() {
		return instance;
	}

	public int getRateSize(int size) {
		// Rounds to the nearest whole pixel: 15 at rate 1.5 is 22.5, giving 23.
		return Math.round(size * rate);
	}

	public void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = layoutParams(view);
		lp.width = getRateSize(width);
		lp.height = getRateSize(height);
		view.setLayoutParams(lp);
	}

	public void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams lp = layoutParams(view);
		lp.width = getRateSize(width);
		view.setLayoutParams(lp);
	}

	public void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams lp = layoutParams(view);
		lp.height = getRateSize(height);
		view.setLayoutParams(lp);
	}

	public void setTextSize(TextView view, int size) {
		// The size is set in raw pixels, so the user's font scale does not apply on top of the
		// rate.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRateSize(size));
	}

	/** Scales value and sets it as one margin: side 1 top, 2 left, 3 right, 4 bottom. */
	public void setViewMargin(View view, int value, int side) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		int margin = getRateSize(value);
		// Any side outside 1 to 4 changes no margin, but the params are still set back on the
		// view.
		switch (side) {
		case 1:
			lp.topMargin = margin;
			break;
		case 2:
			lp.leftMargin = margin;
			break;
		case 3:
			lp.rightMargin = margin;
			break;
		case 4:
			lp.bottomMargin = margin;
			break;
		}
		view.setLayoutParams(lp);
	}

	/** Sets all four margins as given (already scaled). */
	public void setViewMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams lp = marginParams(view);
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	private static ViewGroup.LayoutParams layoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet in a layout may have no params, so wrap_content ones are made and the
		// setters still work.
		return lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static ViewGroup.MarginLayoutParams marginParams(View view) {
		ViewGroup.LayoutParams lp = layoutParams(view);
		// Params without margins are copied into new margin params, keeping width and height, and
		// these then replace the view's own.
		return lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(lp);
	}
}
