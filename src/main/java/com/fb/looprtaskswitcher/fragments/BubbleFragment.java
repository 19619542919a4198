/*
 * The "bubble_id" argument, less one, indexes three parallel arrays of titles and preference keys,
 * so only ids 1 to 3 are valid. Both keys are resolved once into fields that the listeners then
 * use. The check box saves on every change, while the seek bar saves only on release and has no
 * preview.
 */
package com.fb.looprtaskswitcher.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;

/**
 * One trigger, by "bubble_id" as MainService numbers them (1 left, 2 right, 3 bottom): its on/off
 * and its sensitivity, saved, then the service refreshed.
 */
public class BubbleFragment extends Fragment {

	private static final int[] TITLES = { R.string.bubble_left, R.string.bubble_right, R.string.bubble_bottom };
	private static final int[] KEYS_ON = { R.string.key_trigger_left, R.string.key_trigger_right, R.string.key_trigger_bottom };
	private static final int[] KEYS_SENSITIVITY = { R.string.key_trigger_sensitivtyL, R.string.key_trigger_sensitivtyR, R.string.key_trigger_sensitivtyB };
	// as in TriggerEditView: seek bar progress 0..90 gives a sensitivity of 10..100
	private static final int MIN_SENSIVITY = 10;

	private ToolsManager tm;
	private String keyOn, keySensitivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bubble, container, false);
		// Example: bubble_id 2 gives index 1, which selects the right trigger's title and keys.
		int index = getArguments().getInt("bubble_id") - 1;
		tm = new ToolsManager(getActivity());
		keyOn = getString(KEYS_ON[index]);
		keySensitivity = getString(KEYS_SENSITIVITY[index]);

		CheckBox checkTrigger = (CheckBox) view.findViewById(R.id.checkTrigger);
		checkTrigger.setText(TITLES[index]);
		// This is set before the listener is attached, so showing the stored state neither saves
		// nor refreshes.
		checkTrigger.setChecked(tm.getBool(keyOn));
		checkTrigger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tm.setBool(keyOn, isChecked);
				ToolsManager.refreshService(getActivity());
			}
		});

		SeekBar seekSensitivity = (SeekBar) view.findViewById(R.id.seekSensitivity);
		seekSensitivity.setMax(90);
		// Example: a stored sensitivity of 50 gives progress 40, and on release 10 plus 40 stores
		// 50 again.
		seekSensitivity.setProgress(tm.getInt(keySensitivity, false) - MIN_SENSIVITY);
		seekSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tm.setInt(keySensitivity, MIN_SENSIVITY + seekBar.getProgress());
				// Each release refreshes the service, even when the value did not change.
				ToolsManager.refreshService(getActivity());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		return view;
	}
}
