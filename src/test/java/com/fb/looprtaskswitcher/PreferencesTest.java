/*
 * Exercises the preference screens: opening each from the main screen, toggling entries, answering
 * the colour and halo dialogs, the icon pack list, the arc size screen and the premium lock. Each
 * test reads the default SharedPreferences and watches the shadow application's queues of started
 * and stopped services. serviceStarted drains that queue, so each call sees only the starts since
 * the previous call. open clears the starts left by MainActivity before the screen is built. click
 * and press idle the main looper so posted work and dialog callbacks have run before the next
 * check.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fb.looprtaskswitcher.views.ArcView;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * JUnit builds a new instance per test, so these fields are read afresh from each test's
	 * Robolectric application.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen a user opens from the main screen's entry of that key. */
	Preferences open(String entry) {
		MainActivity main = main();
		// Clicking the entry makes MainActivity start the Preferences screen; the intent it
		// started is then used to build that screen.
		main.findPreference(entry).performClick(main.getPreferenceScreen());
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Drops the service start MainActivity makes at launch, so later serviceStarted calls see
		// only starts caused by the screen under test.
		app.clearStartedServices();
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	static void click(Preferences p, String key) {
		p.findPreference(key).performClick(p.getPreferenceScreen());
		// Runs whatever the click posted to the main looper, such as showing a dialog, before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	static void press(int button) {
		// Acts on the most recently shown dialog, so it must follow the click that opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	boolean serviceStarted() {
		boolean started = false;
		// Drains every queued start, not just the first, and reports whether any was MainService;
		// a second call right after returns false unless something started the service again.
		for (Intent i; (i = app.getNextStartedService()) != null;)
			started |= i.getComponent().getClassName().equals(MainService.class.getName());
		return started;
	}

	@Test
	public void mainScreenOpensEachScreenSettingsAndStoreAndStartsTheService() {
		MainActivity main = main();
		// Building MainActivity alone is expected to have started the service.
		assertTrue(serviceStarted());
		String[][] screens = { { "main_general", "General" }, { "main_personalization", "Personalization" },
				{ "main_trigger", "Triggers" } };
		int[] xml = { R.xml.general_preferences, R.xml.personalization_preferences, R.xml.trigger_preferences };
		for (int i = 0; i < 3; i++) {
			main.findPreference(screens[i][0]).performClick(main.getPreferenceScreen());
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
			// The extras carry the preference xml and title that tell the generic Preferences
			// activity which screen to inflate.
			assertEquals(xml[i], intent.getIntExtra("xml", -1));
			assertEquals(screens[i][1], intent.getStringExtra("title"));
			Preferences p = Robolectric.buildActivity(Preferences.class, intent).setup().get();
			assertFalse(p.isFinishing());
			// A non-empty list shows the xml was inflated rather than the activity closing or
			// showing nothing.
			assertTrue(((ListView) p.findViewById(android.R.id.list)).getCount() > 0);
		}
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.action_shop);
		assertEquals(Store.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changingAnEntryStopsStartsOrRefreshesTheServiceWithTheNotificationAndHaloDialogs() {
		Preferences p = open("main_general");
		click(p, "service");
		// The first click turns the service entry off, which is expected to stop MainService; the
		// second turns it back on and starts it.
		assertEquals(MainService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		click(p, "service");
		assertTrue(serviceStarted());

		// turning the notification off asks, and restarts the service at once; Cancel keeps it on
		click(p, "noti_enabled");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Stop and start both happen on the click itself, before the dialog is answered.
		assertNotNull(app.getNextStoppedService());
		assertTrue(serviceStarted());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("noti_enabled", false));
		// Cancel restores the checkbox and is expected to start the service again, which a fresh
		// start in the drained queue shows.
		assertTrue(serviceStarted());

		// the halo asks first: Cancel turns it off again, OK keeps it and refreshes
		click(p, "halo_float");
		// No start is queued yet: the halo change waits for the dialog answer.
		assertFalse(serviceStarted());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("halo_float", true));
		assertTrue(serviceStarted());
		click(p, "quick_halo");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("quick_halo", false));
		assertTrue(serviceStarted());

		// quick back follows the back button
		click(p, "show_back_button");
		// Toggling show_back_button off is expected to disable quick_back.
		assertFalse(p.findPreference("quick_back").isEnabled());
		assertTrue(serviceStarted());
		click(p, "haptic");
		assertTrue(serviceStarted());
	}

	@Test
	public void colourDialogOkStoresTheColourAndCancelKeepsIt() {
		Preferences p = open("main_personalization");
		click(p, "color");
		ColorPicker picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.picker);
		picker.setColor(0xFF00AA00);
		// Compares against the colour the picker reports rather than the literal set above.
		int chosen = picker.getColor();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(chosen, prefs.getInt("color_value", 0));
		assertTrue(serviceStarted());

		click(p, "color");
		picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.picker);
		// Reopening shows the stored colour, so the dialog starts from the saved value.
		assertEquals(chosen, picker.getColor());
		picker.setColor(0xFFAA0000);
		press(AlertDialog.BUTTON_NEGATIVE);
		// Cancel leaves the first chosen colour in place even though the picker was moved.
		assertEquals(chosen, prefs.getInt("color_value", 0));
	}

	@Test
	public void iconPackDialogListsTheInstalledPacksAndStoresTheChoice() throws Exception {
		// a pack has an xml appfilter and config_iconpack; the other theme has no config_iconpack
		Device.installIconPack("com.example.pack", "Pack Icons", "xml_pack");
		Device.installIconPack("com.example.theme", "Plain Theme", "theme");
		// The icon pack entry is disabled without the premium flag, so the flag is set before the
		// screen is opened.
		prefs.edit().putBoolean("iabversion", true).commit();
		Preferences p = open("main_personalization");
		click(p, "iconpack_pick");
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, list.getCount());
		// The list is "None" followed only by the real pack; the theme without config_iconpack is
		// left out, giving two rows.
		assertEquals("None", list.getItemAtPosition(0));
		assertEquals("Pack Icons", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		// The item click handler runs through the looper, so it is idled before reading the stored
		// package and title.
		ShadowLooper.idleMainLooper();
		assertEquals("com.example.pack", prefs.getString("iconpack_package", null));
		assertEquals("Pack Icons", prefs.getString("iconpack_title", null));
		assertEquals("Pack Icons", p.findPreference("iconpack_pick").getSummary());
		assertTrue(serviceStarted());
	}

	@Test
	public void arcConfigSavesTheThreeSizes() {
		Preferences p = open("main_general");
		click(p, "arc_config");
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(ArcConfig.class.getName(), intent.getComponent().getClassName());
		ArcConfig arc = Robolectric.buildActivity(ArcConfig.class, intent).setup().get();
		int[] seeks = { R.id.seekArcSize, R.id.seekIconSize, R.id.seekIconPadding };
		// minimum plus progress, in dp
		for (int i = 0; i < 3; i++) {
			SeekBar seek = (SeekBar) arc.findViewById(seeks[i]);
			seek.setProgress(new int[] { 50, 40, 20 }[i]);
			// Values are saved when tracking stops, so the listener's onStopTrackingTouch is
			// called directly after setting progress.
			shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		}
		// With progress 50, 40 and 20 giving 200, 64 and 20 dp, the minimums are 150, 24 and 0 dp.
		assertEquals(200, prefs.getInt("arc_size", 0));
		assertEquals(64, prefs.getInt("arc_icon_size", 0));
		assertEquals(20, prefs.getInt("arc_icon_padding", 0));
		assertTrue(serviceStarted());
		// the preview took the new size: its square is the arc plus the 30 dp ring margin
		ArcView preview = (ArcView) ((FrameLayout) arc.findViewById(R.id.frameArcPreview)).getChildAt(0);
		// 200 dp arc plus the 30 dp margin gives 230.
		assertEquals(230, preview.getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void premiumEntriesAreDisabledUntilPurchased() {
		Preferences general = open("main_general");
		Preferences looks = open("main_personalization");
		assertFalse(general.findPreference("livepreview").isEnabled());
		assertFalse(looks.findPreference("iconpack_pick").isEnabled());
		assertFalse(looks.findPreference("open_effect").isEnabled());
		// transition stays enabled without premium, unlike open_effect on the same screen.
		assertTrue(looks.findPreference("transition").isEnabled());

		// The flag is read when the screens are created, so both screens are opened again after
		// setting it.
		prefs.edit().putBoolean("iabversion", true).commit();
		general = open("main_general");
		looks = open("main_personalization");
		assertTrue(general.findPreference("livepreview").isEnabled());
		assertTrue(looks.findPreference("iconpack_pick").isEnabled());
		assertTrue(looks.findPreference("open_effect").isEnabled());
	}
}
