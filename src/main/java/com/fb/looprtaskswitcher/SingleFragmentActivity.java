/*
 * Host activity that shows one fragment chosen by the EXTRA_ACTION string in its launch extras: a
 * bubble editor, an arc layout screen or a store screen. Missing extras or an unknown action
 * finish the activity at once. Entry and exit use matching slide transitions, and the action-bar
 * home button runs the same exit as Back. onStart and onStop report the activity's visibility to
 * the analytics tracker.
 */
package com.fb.looprtaskswitcher;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fb.looprtaskswitcher.fragments.ArcLayoutFragment;
import com.fb.looprtaskswitcher.fragments.BubbleFragment;
import com.fb.looprtaskswitcher.fragments.StoreFragment;
import com.google.analytics.tracking.android.EasyTracker;

public class SingleFragmentActivity extends SherlockFragmentActivity{
	
	public static String EXTRA_ACTION="ACTION";
	public static String ACTION_BUBBLE="bubble";
	public static String ACTION_ARC_LAYOUT="arclayout";
	public static String ACTION_STORE="storefrag";
	private Context appContext;
	public boolean started=false;

	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.activity_slide_right,R.anim.activity_slide_right_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    overridePendingTransition(R.anim.activity_slide_left,R.anim.activity_slide_left_out);
	    setContentView(R.layout.activity_main);
	    appContext=this.getApplicationContext();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Bundle args = getIntent().getExtras();
		// No extras means no action to choose, so the activity closes before touching them.
		if(args==null){
			finish();
			return;
		}
		if(args.getString(EXTRA_ACTION).equals(ACTION_BUBBLE)){
			// On recreation the fragment manager restores the fragment it already had, so adding
			// one again would stack a duplicate.
			if (savedInstanceState == null) {
			    Bundle bargs = new Bundle();
			    // Passes the caller's bubble_id on to the fragment; a missing value reads as 0.
			    bargs.putInt("bubble_id",args.getInt("bubble_id"));
			    BubbleFragment bubbleFragment=new BubbleFragment();
			    bubbleFragment.setArguments(bargs);
			    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, bubbleFragment).commit();
			}
		}else if(args.getString(EXTRA_ACTION).equals(ACTION_ARC_LAYOUT)){
			if (savedInstanceState == null) {
				ArcLayoutFragment arcfrag=new ArcLayoutFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, arcfrag).commit();
			}
			getSupportActionBar().setTitle(R.string.pref_arc_size);
			// A transparent drawable blanks out the action-bar icon while keeping the up arrow.
			getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}else if(args.getString(EXTRA_ACTION).equals(ACTION_STORE)){
			if (savedInstanceState == null) {
				StoreFragment storefrag=new StoreFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, storefrag).commit();
			}
			getSupportActionBar().setTitle(R.string.menu_store);
			getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; routing it to onBackPressed gives the same finish
		// and slide-right animation as the Back key.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking for this activity; it is matched by activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	
}
