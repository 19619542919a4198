/*
 * Inflates the layout whose resource id arrives as the "viewid" int argument. The arguments must
 * be set, and a missing "viewid" reads as 0, which is no valid layout.
 */
package com.fb.looprtaskswitcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of TourActivity: the layout named by its "viewid" argument.
 */
public class TourPageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt("viewid"), container, false);
	}
	
}
