/*
 * Lists the four opening styles under their translated labels; a tap saves the matching effect
 * constant under key_transition, refreshes the service and closes the host activity with
 * RESULT_OK.
 */
package com.fb.looprtaskswitcher.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;

/**
 * The styles for opening an app, stored as key_transition, which PreviewHelper reads.
 */
public class BubbleStyleFragment extends ListFragment {

	/**
	 * Parallel to labels: row i shows labels[i] and stores effects[i], so both arrays must keep
	 * the same length and order.
	 */
	private String[] effects = { ToolsManager.EFFECT_FADE, ToolsManager.EFFECT_SLIDE_UP, ToolsManager.EFFECT_SLIDE_NONE, ToolsManager.EFFECT_ZOOMFADE };
	private int[] labels = { R.string.style_fade, R.string.style_slide_up, R.string.style_none, R.string.style_zoomfade };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] titles = new String[labels.length];
		// The labels are resolved here rather than in a field initialiser because getString needs
		// the fragment to be attached.
		for (int i = 0; i < labels.length; i++) titles[i] = getString(labels[i]);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		new ToolsManager(getActivity()).setString(getString(R.string.key_transition), effects[position]);
		ToolsManager.refreshService(getActivity());
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

}
