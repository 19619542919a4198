package com.fb.androidhelper;

import com.fb.looprtaskswitcher.R;

/**
 * The app's styles the helpers use.
 */
public class StyleIds {
	public static final int IconPickerTheme = R.style.IconPickerTheme;
}
