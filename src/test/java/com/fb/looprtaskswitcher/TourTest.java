/*
 * Robolectric tests of Tour, which runs as an intro tour or as an update tour that starts on the
 * changelog. start() builds either kind, page() moves it through its UnderlinePageIndicator, and
 * shownPage() and title() read what the screen shows. The tests check on which pages the done
 * action appears, how the action bar title changes, and that two open tours keep separate pages.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

	/** The tour as Settings' intro starts it (the update tour), or the intro tour. */
	private static Tour start(boolean update) {
		Intent intent = new Intent(Device.context(), Tour.class);
		// Only false is ever put. The update tour is what a missing extra gives, so true sends no
		// extra at all.
		if (!update)
			intent.putExtra("update", false);
		return Robolectric.buildActivity(Tour.class, intent).setup().get();
	}

	/** Moves the tour to that page through its indicator, then lets the screen settle. */
	private static void page(Tour tour, int position) {
		((UnderlinePageIndicator) tour.findViewById(R.id.titles)).setCurrentItem(position);
		// The indicator hands the move to the pager, which scrolls on the main looper. Running the
		// looper for a second lets the page arrive before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The heading of the page in view. */
	static String shownPage(Activity activity) {
		// The pager's children are not held in page order, so every child is checked.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager lays page i out at left = i × width. With a width of 320 and item 2, the
			// page in view is the child whose left edge is 640.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				// The walk takes the first child at each level down to a leaf, which must be a
				// TextView. Any other leaf throws ClassCastException.
				while (page instanceof ViewGroup)
					page = ((ViewGroup) page).getChildAt(0);
				return ((TextView) page).getText().toString();
			}
		}
		// Null comes back when no child sits at that offset, for example while a scroll has not
		// finished.
		return null;
	}

	private static String title(Tour tour) {
		return tour.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void introTourShowsDoneOnItsLastPageAndDoneClosesIt() {
		Tour tour = start(false);
		assertEquals(tour.getString(R.string.pref_intro), title(tour));
		assertEquals(tour.getString(R.string.tour_welcome_title), shownPage(tour));
		// The done action is looked up as a view, so it counts as shown only while the action bar
		// holds a view for it.
		assertNull(tour.findViewById(R.id.action_done));
		// In the intro tour, index 7 is the trigger page, where done appears, and index 6 is the
		// back page, where it goes away again.
		page(tour, 7);
		assertEquals(tour.getString(R.string.tour_trigger_title), shownPage(tour));
		assertNotNull(tour.findViewById(R.id.action_done));
		page(tour, 6);
		assertEquals(tour.getString(R.string.tour_back_title), shownPage(tour));
		assertNull(tour.findViewById(R.id.action_done));
		page(tour, 7);
		tour.findViewById(R.id.action_done).performClick();
		assertTrue(tour.isFinishing());
	}

	@Test
	public void updateTourShowsDonePastTheChangelogPages() {
		Tour tour = start(true);
		assertEquals(tour.getString(R.string.pref_changelog), title(tour));
		assertEquals(tour.getString(R.string.tour_changelog_title), shownPage(tour));
		page(tour, 2);
		assertEquals(tour.getString(R.string.tour_pin_apps_title), shownPage(tour));
		assertNull(tour.findViewById(R.id.action_done));
		// Done first appears at index 3, one page past the pin-apps page. It stays on index 4,
		// where the title has already switched to the intro.
		page(tour, 3);
		assertNotNull(tour.findViewById(R.id.action_done));
		page(tour, 4);
		assertEquals(tour.getString(R.string.tour_back_title), shownPage(tour));
		assertEquals(tour.getString(R.string.pref_intro), title(tour));
		assertNotNull(tour.findViewById(R.id.action_done));
		page(tour, 1);
		assertEquals(tour.getString(R.string.pref_changelog), title(tour));
		assertNull(tour.findViewById(R.id.action_done));
	}

	@Test
	public void eachTourKeepsItsOwnPagesWhileAnotherIsOpen() {
		Tour update = start(true);
		// An intro tour opened over the update tour must leave the update tour's page list alone.
		// Page 2 would show another heading if the two tours shared their pages.
		start(false);
		page(update, 2);
		assertEquals(update.getString(R.string.tour_pin_apps_title), shownPage(update));
	}
}
