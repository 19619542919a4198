package com.fb.androidhelper;

import com.fb.looprtaskswitcher.R;

/**
 * The app's strings the helpers use.
 */
public class StringIds {
	public static final int iconpack = R.string.iconpack;
	public static final int cancel = R.string.cancel;
	public static final int icons_available = R.string.icons_available;
}
