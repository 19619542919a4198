/*
 * Single-tab picker: getCount is 1, and every position gets a new BubbleStyleFragment titled with
 * the bubble style string.
 */
package com.fb.looprtaskswitcher;

import android.support.v4.app.Fragment;

import com.fb.androidhelper.picker.TabbedPickerActivity;
import com.fb.looprtaskswitcher.fragments.BubbleStyleFragment;

public class BubbleStylePickerActivity extends TabbedPickerActivity {
	
	@Override
	public Fragment createFragment(int position) {
		return new BubbleStyleFragment();
	}

	@Override
	public String getPageTitle(int position) {
		return getString(R.string.bubble_style);
	}

	@Override
	public int getCount() {
		return 1;
	}

}
