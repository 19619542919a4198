/*
 * Drives the content picker and the bubble style picker through their tabbed lists and checks what
 * each returns or stores. A picked row is found by its title on the pager page whose fragment tag
 * follows the FragmentPagerAdapter naming, then clicked. That click is expected to finish the
 * activity with RESULT_OK. The content picker must return the chosen item as a parcelable extra.
 * The style picker must instead write the effect into ToolsManager and start MainService.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fb.looprtaskswitcher.classes.LooprItemInfo;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

	/** Taps the row of the page that shows the title and returns that row. */
	private static View tap(FragmentActivity activity, int page, String title) {
		// Pager fragments are found by the tag FragmentPagerAdapter gives them, built from the
		// pager id and the page index, so the page number here is the tab position.
		ListView list = ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Asks the adapter for a fresh row view rather than reading the list's children, so
			// the search works whether or not the rows have been laid out.
			View row = list.getAdapter().getView(i, null, list);
			// Handles both row shapes: a row that is itself the TextView, or a layout holding
			// txtTitle.
			TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.txtTitle);
			if (title.equals(text.getText().toString())) {
				// The row, position and id are all passed so the list's item click listener fires
				// as it would from a real tap.
				list.performItemClick(row, i, i);
				return row;
			}
		}
		// Fails the test instead of returning null when no row carries that title.
		throw new AssertionError(title + " is not listed");
	}

	/**
	 * Checks that the activity ended with RESULT_OK and returns the item it put under the "mitem"
	 * extra.
	 */
	private static LooprItemInfo picked(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getParcelableExtra("mitem");
	}

	@Test
	public void contentPickerShowsBothTabsAndReturnsAPickedAppOrAction() {
		Device.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ContentPickerActivity apps = Robolectric.buildActivity(ContentPickerActivity.class).setup().get();
		ViewPager pager = (ViewPager) apps.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Apps", pager.getAdapter().getPageTitle(0));
		assertEquals("Actions", pager.getAdapter().getPageTitle(1));

		View row = tap(apps, 0, "Mail");
		// The app row must have loaded an icon from the installed package.
		assertTrue(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable() != null);
		LooprItemInfo app = picked(apps);
		assertEquals(LooprItemInfo.TYPE_DEFAULT, app.type);
		assertEquals("com.example.mail", app.packageName);
		assertEquals("com.example.mail.Inbox", app.className);
		assertEquals("Mail", app.title);

		// A second activity is built because the first one already finished after the app was
		// picked.
		ContentPickerActivity actions = Robolectric.buildActivity(ContentPickerActivity.class).setup().get();
		row = tap(actions, 1, "Home");
		assertEquals(R.drawable.ic_home_nav, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
		LooprItemInfo home = picked(actions);
		assertEquals(LooprItemInfo.launcherType, home.type);
		// The Home action on the second tab is returned as a launcherType item with buttonType 2.
		assertEquals(2, home.buttonType);
	}

	@Test
	public void bubbleStylePickerStoresThePickedStyle() {
		BubbleStylePickerActivity activity = Robolectric.buildActivity(BubbleStylePickerActivity.class).setup().get();
		assertEquals("Opening style", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0));

		tap(activity, 0, "Slide up");
		ToolsManager tm = new ToolsManager(activity);
		assertEquals(ToolsManager.EFFECT_SLIDE_UP, tm.getString(activity.getString(R.string.key_transition)));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Choosing a style is expected to start MainService so the new effect takes hold.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(new ComponentName(activity, MainService.class), service.getComponent());
	}
}
