/*
 * Measures the system bar sizes once, in the constructor, and reports them as insets for the
 * window's top, right and bottom edges.
 */
package com.fb.androidhelper.systembar;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The space the translucent status and navigation bars take from an activity's window.
 */
public class WindowInsetsHelper {
	private Activity activity;
	private int statusBarHeight;
	private int navigationBarHeight;

	public WindowInsetsHelper(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
		this.activity = activity;
		// A bar that is not translucent keeps the default height of 0, so its insets are 0.
		if (translucentStatus)
			statusBarHeight = getSystemDimension("status_bar_height");
		if (translucentNavigation)
			navigationBarHeight = getSystemDimension("navigation_bar_height");
	}

	private int getSystemDimension(String name) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		// The id is looked up by name among the platform's own dimensions. An id of 0 means there
		// is no such dimension, which gives a height of 0.
		return id == 0 ? 0 : res.getDimensionPixelSize(id);
	}

	/**
	 * The status bar (IconPickerActivity has no action bar to add).
	 */
	public int getTopInset(boolean withActionBar) {
		return statusBarHeight;
	}

	// A phone's navigation bar is at the right in landscape, at the bottom otherwise.
	private boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getRightInset() {
		// Example: a 48px navigation bar gives right 48 and bottom 0 in landscape, and right 0 and
		// bottom 48 otherwise.
		return isLandscape() ? navigationBarHeight : 0;
	}

	public int getBottomInset() {
		return isLandscape() ? 0 : navigationBarHeight;
	}
}
