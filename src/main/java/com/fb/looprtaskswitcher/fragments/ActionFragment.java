/*
 * Reuses PickerFragment's list and click result but replaces its items with three fixed entries of
 * the launcher type.
 */
package com.fb.looprtaskswitcher.fragments;

import com.fb.androidhelper.picker.PickerFragment;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.classes.LooprItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's actions: home, back and recent apps (buttonType 2, 3 and 4), picked as the
 * apps are.
 */
public class ActionFragment extends PickerFragment {

	private int[] buttonTypes = { 2, 3, 4 };
	private int[] titles = { R.string.home, R.string.back, R.string.action_recent_apps };

	@Override
	protected List<LooprItemInfo> loadItems() {
		List<LooprItemInfo> items = new ArrayList<LooprItemInfo>();
		// buttonTypes and titles are parallel arrays in which entry i pairs a button type with its
		// title, so both must keep the same length and order.
		for (int i = 0; i < buttonTypes.length; i++) {
			LooprItemInfo item = new LooprItemInfo();
			item.type = LooprItemInfo.launcherType;
			item.buttonType = buttonTypes[i];
			item.title = getString(titles[i]);
			items.add(item);
		}
		return items;
	}

}
