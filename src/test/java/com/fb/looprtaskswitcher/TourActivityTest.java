/*
 * Robolectric tests of TourActivity. start() gives each test an activity already taken through
 * setup(), page() moves its ViewPager, and tap() clicks the one view on the pager that shows a
 * given string. The tests check the page order, the accessibility settings button and its toast,
 * the close button, and that MainService is stopped and started again.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

	private ActivityController<TourActivity> controller;
	private TourActivity tour;

	@Before
	public void start() {
		// setup() drives create, start, resume and visible, so the pager is laid out before any
		// test reads it.
		controller = Robolectric.buildActivity(TourActivity.class, new Intent(Device.context(), TourActivity.class)).setup();
		tour = controller.get();
	}

	private void page(int position) {
		((ViewPager) tour.findViewById(R.id.pager)).setCurrentItem(position);
		// setCurrentItem scrolls smoothly once the pager has been laid out, so the main looper
		// must run for a second of simulated time before the page in view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the button with that text on the page in view. */
	private void tap(int text) {
		ArrayList<View> found = new ArrayList<View>();
		tour.findViewById(R.id.pager).findViewsWithText(found, tour.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// The search covers every page the pager holds, including the neighbours kept beside the
		// one in view, so a text shown twice fails here instead of clicking the wrong view.
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	@Test
	public void pagesShowInTheirOrder() {
		int[] titles = { R.string.tour_welcome_title, R.string.tour_double_tap_title, R.string.tour_back_button_title,
				R.string.tour_show_more_title, R.string.tour_arc_title, R.string.tour_end_title };
		// The adapter count must match the list, so a page added or dropped fails before the walk
		// starts.
		assertEquals(titles.length, ((ViewPager) tour.findViewById(R.id.pager)).getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			page(i);
			assertEquals(tour.getString(titles[i]), TourTest.shownPage(tour));
		}
	}

	@Test
	public void accessibilityButtonOpensItsSettingsWithAHint() {
		page(2);
		tap(R.string.tour_back_button_open);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(tour).getNextStartedActivity().getAction());
		assertEquals(tour.getString(R.string.back_to_return), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeButtonEndsTheTour() {
		page(5);
		tap(R.string.tour_end_close);
		assertTrue(tour.isFinishing());
	}

	@Test
	public void theServiceStartsAgainWhenTheTourEnds() {
		// Each of the two calls below takes the earliest intent recorded since the test began. A
		// stop and a start made anywhere in the activity's life therefore pass, not only ones made
		// on destroy.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(tour.getApplication()).getNextStoppedService();
		Intent started = shadowOf(tour.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
	}
}
