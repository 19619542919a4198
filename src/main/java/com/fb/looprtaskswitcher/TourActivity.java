/*
 * Onboarding pager built from one TourPageFragment per layout id in pageLayouts. Each fragment
 * gets its layout id under the "viewid" argument. onCreate fills pages in array order, then
 * attaches a TourPagerAdapter and a TourPageTransformer to the ViewPager. closeMe and
 * startAccessibility take a View, so they can be called from views in the page layouts. Leaving
 * the tour slides out to the right, and onDestroy calls LauncherUtils.reset.
 */
package com.fb.looprtaskswitcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fb.looprtaskswitcher.utils.LauncherUtils;
import com.fb.looprtaskswitcher.classes.TourPageTransformer;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class TourActivity extends SherlockFragmentActivity {
	
	ArrayList pages=new ArrayList<TourPageFragment>();
	/**
	 * Array order is the page order shown to the user, from the welcome page to the end page.
	 */
	private int[] pageLayouts=new int[]{R.layout.tour_welcome,R.layout.tour_double_tap,R.layout.tour_back_button,
			R.layout.tour_show_more,R.layout.tour_arc,R.layout.tour_end};
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
    AlphaAnimation fadeAnimation;
    int swipeDelay=500;
    int fadeDuration=700;
    
    public void closeMe(View v){
    	onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
    	finish();
		overridePendingTransition(R.anim.activity_slide_right,R.anim.activity_slide_right_out);
    }
    
    private TourPageFragment createPageFragment(int pageLayout){
    	Bundle bundle = new Bundle();
        bundle.putInt("viewid", pageLayout);
        TourPageFragment fragment = new TourPageFragment();
        fragment.setArguments(bundle);
        return fragment;
   }
    
    /**
     * Opens the system accessibility settings and shows a toast with the back_to_return string.
     */
    public void startAccessibility(View v){
    	Intent i=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
    	startActivity(i);
    	Toast.makeText(getBaseContext(), getString(R.string.back_to_return), Toast.LENGTH_SHORT).show();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_tour);
	    fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(fadeDuration);
	    
        // Fills pages before the adapter is built below, which receives this activity.
        for(int i=0;i<pageLayouts.length;i++){
        	pages.add(createPageFragment(pageLayouts[i]));
        }
        
	    pager = (ViewPager) findViewById(R.id.pager);
	    pagerAdapter= new TourPagerAdapter(this, getSupportFragmentManager());
	    pager.setAdapter(pagerAdapter);
	    pager.setPageTransformer(true,new TourPageTransformer());
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
    	// Runs every time the tour is destroyed, whether it was closed through Back, closeMe or by
    	// the system.
    	LauncherUtils.reset(this.getBaseContext());
	}
	
}
