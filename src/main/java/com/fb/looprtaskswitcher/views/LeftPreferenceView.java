/*
 * A preference view that inflates left_preference_view, is always enabled, and ignores preference
 * changes.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fb.androidhelper.preferences.CustomLayoutPreferenceView;
import com.fb.looprtaskswitcher.R;

public class LeftPreferenceView extends CustomLayoutPreferenceView {

	/**
	 * Code-only constructor that passes null attributes to the superclass.
	 */
	public LeftPreferenceView(Context context) {
		super(context, null);
	}

	public LeftPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.left_preference_view;
	}

	@Override
	public boolean isPreferenceEnabled() {
		return true;
	}

	@Override
	public void onPreferenceChanged() {
	}

}
