/*
 * setSeekBar wires each of the three bars in the same way. The ArcView preview is created only
 * after all three exist, because it and every later redraw read all three bars' progress.
 */
package com.fb.looprtaskswitcher.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;
import com.fb.looprtaskswitcher.views.ArcView;

/**
 * The arc's size, icon size and icon padding, in dp as ArcWindow reads them. Seek bars change a
 * preview of the arc; a value is saved when the finger leaves its bar, then the service is
 * refreshed.
 */
public class ArcLayoutFragment extends Fragment {

	/**
	 * Seek bars start at 0, so each value is its minimum plus the progress.
	 */
	private static int MIN_ARC = 150, MIN_ICON = 24, MIN_PADDING = 0;
	
	private ToolsManager tm;
	private ArcView arcPreview;
	private SeekBar seekArc, seekIcon, seekPadding;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_arc_layout, container, false);
		tm = new ToolsManager(getActivity());
		
		// Progress runs from 0 to the given max, so the values span min to min plus max: arc 150
		// to 450, icon 24 to 96 and padding 0 to 40 dp.
		seekArc = setSeekBar(v, R.id.seekArcSize, R.string.key_arc_size, MIN_ARC, 300);
		seekIcon = setSeekBar(v, R.id.seekIconSize, R.string.key_arc_icon_size, MIN_ICON, 72);
		seekPadding = setSeekBar(v, R.id.seekIconPadding, R.string.key_arc_icon_padding, MIN_PADDING, 40);
		
		// The preview takes padding, icon size and arc size in that order, each converted from dp.
		arcPreview = new ArcView(getActivity(), tm.calculateDpi(MIN_PADDING + seekPadding.getProgress()),
				tm.calculateDpi(MIN_ICON + seekIcon.getProgress()),
				tm.calculateDpi(MIN_ARC + seekArc.getProgress()), ArcView.LOCATION_LEFT);
		((FrameLayout) v.findViewById(R.id.frameArcPreview)).addView(arcPreview);
		arcPreview.setContent();
		
		return v;
	}
	
	private SeekBar setSeekBar(View v, int id, final int key, final int min, int max){
		
		SeekBar seek = (SeekBar) v.findViewById(id);
		seek.setMax(max);
		// Set before the listener, so the stored value neither redraws nor saves.
		seek.setProgress(tm.getInt(getString(key), false) - min);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving min plus progress undoes the subtraction above, so progress 50 on the arc
				// bar stores 200.
				tm.setInt(getString(key), min + seekBar.getProgress());
				ToolsManager.refreshService(getActivity());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				arcPreview.updateParams(tm.calculateDpi(MIN_PADDING + seekPadding.getProgress()),
						tm.calculateDpi(MIN_ICON + seekIcon.getProgress()),
						tm.calculateDpi(MIN_ARC + seekArc.getProgress()));
			}
		});
		
		return seek;
	}
}
