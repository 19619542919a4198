package com.fb.androidhelper;

import com.fb.looprtaskswitcher.R;

/**
 * The app's layouts the helpers use.
 */
public class LayoutIds {
	public static final int pick_icon_activity = R.layout.pick_icon_activity;
	public static final int pick_icon_row = R.layout.pick_icon_row;
}
