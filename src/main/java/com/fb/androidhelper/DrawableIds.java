package com.fb.androidhelper;

import com.fb.looprtaskswitcher.R;

/**
 * The app's drawables the helpers use.
 */
public class DrawableIds {
	public static final int empty = R.drawable.empty;
	public static final int ic_launcher = R.drawable.ic_launcher;
}
