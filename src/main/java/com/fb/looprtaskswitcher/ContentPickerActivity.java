/*
 * Two-tab picker whose tab count and titles come from tabTitles. Position 0 shows a PickerFragment
 * for apps, and every other position shows an ActionFragment.
 */
package com.fb.looprtaskswitcher;

import android.support.v4.app.Fragment;

import com.fb.androidhelper.picker.PickerFragment;
import com.fb.androidhelper.picker.TabbedPickerActivity;
import com.fb.looprtaskswitcher.fragments.ActionFragment;

public class ContentPickerActivity extends TabbedPickerActivity {
	
	/**
	 * Order must match createFragment: index 0 is the apps tab and index 1 the action tab.
	 */
	int[] tabTitles={R.string.add_apps,R.string.add_action};
	
	@Override
	public Fragment createFragment(int position) {
		if(position==0) return new PickerFragment();
		return new ActionFragment();
	}

	@Override
	public String getPageTitle(int position) {
		return getString(tabTitles[position]);
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

}
