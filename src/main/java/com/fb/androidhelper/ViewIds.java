package com.fb.androidhelper;

import com.fb.looprtaskswitcher.R;

/**
 * The ids of the views the helpers look up.
 */
public class ViewIds {
	public static final int txtIconPickerTitle = R.id.txtIconPickerTitle;
	public static final int txtIconPickerSummary = R.id.txtIconPickerSummary;
	public static final int imgIcon = R.id.imgIcon;
	public static final int gridView1 = R.id.gridView1;
	public static final int layoutTitle = R.id.layoutTitle;
}
