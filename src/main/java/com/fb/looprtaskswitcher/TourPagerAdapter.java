/*
 * Reads TourActivity's pages list on every call: getCount is its size, and getItem casts the entry
 * at a position to a Fragment.
 */
package com.fb.looprtaskswitcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Serves the pages of TourActivity.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {
	
	private TourActivity activity;

	public TourPagerAdapter(TourActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Asked only while that position's fragment is not yet attached, so later changes to the
		// entry do not show.
		return (Fragment) activity.pages.get(position);
	}

	@Override
	public int getCount() {
		return activity.pages.size();
	}
	
}
