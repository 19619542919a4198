/*
 * Opens the Settings activity before each test and checks what its entries do: the intro starts
 * Tour, the licences dialog names each library, and rate and more apps start ACTION_VIEW market
 * intents. Entries are found through the list adapter by preference key, not by position.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Settings settings;

	@Before
	public void open() {
		// A fresh Settings activity per test keeps started intents and dialogs from leaking
		// between tests.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Taps the entry with that key in the settings list. */
	private void tap(int key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches each adapter item's preference key against the string resource of that key,
			// so entry order does not matter.
			if (settings.getString(key).equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// No row view is passed; the preference list reacts to the position alone.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + settings.getString(key));
	}

	@Test
	public void introOpensTheTour() {
		tap(R.string.key_settings_intro);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(Tour.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void licencesShowTheLibrariesInADialog() {
		tap(R.string.key_settings_licences);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		for (String library : new String[] { "ActionBarSherlock", "HoloColorPicker", "ViewPagerIndicator" }) {
			ArrayList<View> found = new ArrayList<View>();
			// Searches the dialog's whole window for visible text containing the library name.
			dialog.getWindow().getDecorView().findViewsWithText(found, library, View.FIND_VIEWS_WITH_TEXT);
			// Exactly one match per library, with the name as the failure message.
			assertEquals(library, 1, found.size());
		}
	}

	@Test
	public void rateAndMoreAppsOpenTheStore() {
		tap(R.string.key_settings_rate);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.fb.looprtaskswitcher", rate.getDataString());
		tap(R.string.key_settings_morapps);
		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=exampledevapps&c=apps", more.getDataString());
		// Opening the store links is not expected to close Settings.
		assertFalse(settings.isFinishing());
	}
}
