/*
 * Shows a swipeable tour of layout pages in one of two orders, chosen by the "update" intent
 * extra: changelog first, or intro first. onCreate fills the layout list, and the pager adapter
 * creates one fragment per page; each fragment inflates the layout at its index from the list
 * passed in its arguments. A page-change listener toggles curPage, which onPrepareOptionsMenu
 * returns to show or hide the Done menu. In update mode the same listener also switches the action
 * bar title between changelog and intro. Choosing Done finishes the activity.
 */
package com.fb.looprtaskswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class Tour extends SherlockFragmentActivity {

    /**
     * Static; set from layouts.size() in onCreate and read by the adapter's getCount and by the
     * page listener.
     */
    private static int NUM_PAGES;
    /**
     * Threshold for update mode: Done appears from index 3 (the fourth page), and the intro title
     * appears from index 4.
     */
    private static int NUM_PAGES_UPDATE = 3;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ArrayList<Integer> layouts;
    private boolean update;
    /**
     * True while the Done menu should be visible. onPrepareOptionsMenu returns it, so while it is
     * false no menu is shown; it starts false, so the first page has none.
     */
    private boolean curPage;
    /**
     * Records which title update mode is showing, so setTitle runs only when the title actually
     * changes.
     */
    private boolean curTitle;
    private UnderlinePageIndicator titleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        // An absent extra defaults to true, which selects the changelog sequence and title.
        update = getIntent().getBooleanExtra("update", true);
        getSherlock().getActionBar().setTitle(
                getString(update ? R.string.pref_changelog : R.string.pref_intro));
        getSherlock().getActionBar().setIcon(
                getResources().getDrawable(R.drawable.ic_nobg));

        layouts = new ArrayList<Integer>();
        if (update) {
            layouts.add(R.layout.tour_changelog);
            layouts.add(R.layout.tour_recent_apps);
            layouts.add(R.layout.tour_pin_apps);
            layouts.add(R.layout.tour_kill_apps);
            layouts.add(R.layout.tour_back);
            layouts.add(R.layout.tour_features);
            layouts.add(R.layout.tour_moreapps);
            layouts.add(R.layout.tour_trigger);
        } else {
            layouts.add(R.layout.tour_welcome);
            layouts.add(R.layout.tour_features);
            layouts.add(R.layout.tour_moreapps);
            layouts.add(R.layout.tour_kill_apps);
            layouts.add(R.layout.tour_pin_apps);
            layouts.add(R.layout.tour_recent_apps);
            layouts.add(R.layout.tour_back);
            layouts.add(R.layout.tour_trigger);
        }

        // Both sequences hold eight layouts, so NUM_PAGES is 8 and the last index is 7.
        NUM_PAGES = layouts.size();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        titleIndicator = (UnderlinePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(mPager);

        titleIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        if (!update) {
                            // Intro mode shows Done only on the last page. Example: reaching index
                            // 7 sets curPage; moving back to 6 finds curPage true and clears it.
                            // invalidateOptionsMenu makes onPrepareOptionsMenu read the new value.
                            if (position == (NUM_PAGES - 1) && curPage == false) {
                                curPage = true;
                                invalidateOptionsMenu();
                            } else if (curPage == true) {
                                curPage = false;
                                invalidateOptionsMenu();
                            }
                        } else {
                            // Update mode example: moving from index 2 to 3 sets curPage and shows
                            // Done; moving from 3 back to 2 clears it.
                            if (position >= NUM_PAGES_UPDATE && curPage == false) {
                                curPage = true;
                                invalidateOptionsMenu();
                            } else if (position < NUM_PAGES_UPDATE && curPage == true) {
                                curPage = false;
                                invalidateOptionsMenu();
                            }
                            // This test uses a strict >, so index 3 shows Done but keeps the
                            // changelog title; index 4 switches the title to intro.
                            if (position > NUM_PAGES_UPDATE && curTitle == false) {
                                curTitle = true;
                                getSherlock().getActionBar().setTitle(
                                        getString(R.string.pref_intro));
                            } else if (position <= NUM_PAGES_UPDATE && curTitle == true) {
                                getSherlock().getActionBar().setTitle(
                                        getString(R.string.pref_changelog));
                                curTitle = false;
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.tour, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning curPage decides whether the inflated menu is displayed at all; nothing else
        // controls the Done item.
        return curPage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
        case R.id.action_done:
            // Finishes with no result set, whichever sequence was shown.
            finish();
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }
        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A simple pager adapter that represents number of child objects in
     * ViewPager.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position and the full layout list travel in the arguments rather than the
            // constructor, so FragmentStatePagerAdapter can recreate the fragment from saved
            // state.
            Fragment newFragment = new tutorialFragment();
            Bundle args = new Bundle();
            args.putInt(tutorialFragment.TUTORIAL_NUMBER, position);
            args.putIntegerArrayList(tutorialFragment.TUTORIAL_ARRAY, layouts);
            newFragment.setArguments(args);
            return newFragment;
        }

        @Override
        public int getCount() {
            // Always equal to the size of the layout list, so getItem positions run from 0 to
            // NUM_PAGES - 1.
            return NUM_PAGES;
        }
    }

    public static class tutorialFragment extends Fragment {
        public static final String TUTORIAL_NUMBER = "page_number";
        public static final String TUTORIAL_ARRAY = "page_array";

        Bitmap mImg = null;
        Context c;
        public ArrayList<Integer> layouts;
        View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            layouts = getArguments().getIntegerArrayList(TUTORIAL_ARRAY);
            int index = getArguments().getInt(TUTORIAL_NUMBER);
            // The index comes from the adapter position, which always lies within the list because
            // getCount returns its size.
            rootView = inflater.inflate(layouts.get(index), container, false);
            return rootView;
        }

        public void setPic(Bitmap pic, Context c) {
            this.c = c;
            mImg = pic;
        }
    }

}
