/*
 * Lists launchable activities and returns the tapped one to the calling activity. loadItems builds
 * the rows once, when onActivityCreated sets the adapter. Subclasses such as ActionFragment
 * override it to list other items, while the row view and the result stay shared.
 */
package com.fb.androidhelper.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.classes.LooprItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps, icon and label. A tap finishes the activity with the app as "mitem",
 * the item AppLauncherActivity reads.
 */
public class PickerFragment extends ListFragment {

	protected List<LooprItemInfo> loadItems() {
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<LooprItemInfo> items = new ArrayList<LooprItemInfo>();
		// There is one item per launcher activity, in the package manager's order, so an app with
		// two launcher activities appears twice.
		for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
			LooprItemInfo item = new LooprItemInfo();
			item.type = ItemInfo.TYPE_DEFAULT;
			item.packageName = ri.activityInfo.packageName;
			item.className = ri.activityInfo.name;
			item.title = ri.loadLabel(pm).toString();
			items.add(item);
		}
		return items;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs once the activity exists, since loadItems and the row views both need
		// getActivity().
		setListAdapter(new ArrayAdapter<LooprItemInfo>(getActivity(), R.layout.picker_row, loadItems()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) convertView = getActivity().getLayoutInflater().inflate(R.layout.picker_row, parent, false);
				// The item is read on each bind, and its icon is loaded again every time a row is
				// shown, recycled rows included.
				LooprItemInfo item = getItem(position);
				((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable(item.loadIcon(getActivity()));
				((TextView) convertView.findViewById(R.id.txtTitle)).setText(item.title);
				return convertView;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra("mitem", (LooprItemInfo) l.getItemAtPosition(position));
		// The result is set before finish(), so the caller receives it with RESULT_OK.
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

}
