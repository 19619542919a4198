/*
 * Hosts a ViewPager whose FragmentPagerAdapter forwards every request to the three abstract
 * methods, so a subclass defines its pages only by position.
 */
package com.fb.androidhelper.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fb.looprtaskswitcher.R;

/**
 * A pager of picker pages, one tab each: the subclass names the tabs and makes their pages.
 */
public abstract class TabbedPickerActivity extends FragmentActivity {

	public abstract Fragment createFragment(int position);

	public abstract String getPageTitle(int position);

	public abstract int getCount();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter asks createFragment only for a position whose fragment the
		// FragmentManager does not already hold, so a page's fragment may not be created again.
		// getCount bounds the positions it is given.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return createFragment(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TabbedPickerActivity.this.getPageTitle(position);
			}

			@Override
			public int getCount() {
				return TabbedPickerActivity.this.getCount();
			}
		});
	}

}
