/*
 * Opens the arc layout page. The action is put into its launch Intent before super.onCreate runs,
 * so it is already there at that point.
 */
package com.fb.looprtaskswitcher;

import android.os.Bundle;

/**
 * The arc size screen that Preferences opens: SingleFragmentActivity's arc layout page.
 */
public class ArcConfig extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(EXTRA_ACTION, ACTION_ARC_LAYOUT);
		super.onCreate(savedInstanceState);
	}
}
