package com.fb.androidhelper.systembar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The space the translucent status and navigation bars take from an activity's window.
 */
public class WindowInsetsHelper {
	private Activity activity;
	private int statusBarHeight;
	private int navigationBarHeight;

	public WindowInsetsHelper(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
		this.activity = activity;
		if (translucentStatus)
			statusBarHeight = getSystemDimension("status_bar_height");
		if (translucentNavigation)
			navigationBarHeight = getSystemDimension("navigation_bar_height");
	}

	private int getSystemDimension(String name) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id == 0 ? 0 : res.getDimensionPixelSize(id);
	}

	/**
	 * The status bar, and the action bar below it if asked.
	 */
	public int getTopInset(boolean withActionBar) {
		int inset = statusBarHeight;
		TypedValue value = new TypedValue();
		if (withActionBar && activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
			inset += TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
		return inset;
	}

	// A phone's navigation bar is at the right in landscape, at the bottom otherwise.
	private boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getRightInset() {
		return isLandscape() ? navigationBarHeight : 0;
	}

	public int getBottomInset() {
		return isLandscape() ? 0 : navigationBarHeight;
	}
}
