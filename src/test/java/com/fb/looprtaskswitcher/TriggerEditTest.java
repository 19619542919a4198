/*
 * Robolectric tests of the TriggerEditView overlay. open() reaches it as a user does: from the
 * main trigger entry, to Preferences, to its edit entry, then by finding it among the window
 * manager's views. drag() and later() send touches and move the clock. The tests check that edits
 * are written to the default preferences once, after a 500 ms debounce, that Back saves and
 * closes, that the handles stop at the screen's edges, and what Reset stores.
 */
package com.fb.looprtaskswitcher;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fb.looprtaskswitcher.views.TriggerEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The trigger edit overlay on the default 320 x 470 px screen (1 px a dp): the left strip at 141..282. */
@RunWith(RobolectricTestRunner.class)
public class TriggerEditTest {

	/**
	 * These are the same default preferences the overlay writes, so the tests read its saves
	 * straight from them.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
	WindowManager wm = (WindowManager) Device.context().getSystemService(Context.WINDOW_SERVICE);
	TriggerEditView overlay;

	List<View> windows() {
		// The shadow lists the views added to the window manager and not yet removed. open() finds
		// the overlay here, and the Back check confirms it has gone.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Opens the overlay from the trigger screen's edit entry, as a user does. */
	void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findPreference("main_trigger").performClick(main.getPreferenceScreen());
		Intent intent = shadowOf(main).getNextStartedActivity();
		Preferences p = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		p.findPreference("trigger_edit").performClick(p.getPreferenceScreen());
		// The click's posted work runs before the window list is read.
		ShadowLooper.idleMainLooper();
		// If several overlays were added, the last one wins. If none was added, overlay stays null
		// and the next line throws NullPointerException.
		for (View v : windows())
			if (v instanceof TriggerEditView)
				overlay = (TriggerEditView) v;
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	void drag(int id, float fromX, float fromY, float toX, float toY) {
		View v = overlay.findViewById(id);
		// An obtained event has no offset, so getX and getRawX give the same number and the given
		// positions serve as both view and screen coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	static void later(long ms) {
		// The clock moves by ms and everything that falls due runs. later(499) followed by
		// later(1) therefore puts the save exactly at its edge.
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	int topMargin(int id) {
		// The cast fails if the view's parent does not give it LinearLayout.LayoutParams.
		return ((LinearLayout.LayoutParams) overlay.findViewById(id).getLayoutParams()).topMargin;
	}

	@Test
	public void togglesSeekBarsDragsAndRangeBarSaveOnceAfterTheDebounceAndBackSavesAndCloses() {
		open();
		overlay.findViewById(R.id.butRTrig).performClick();
		overlay.findViewById(R.id.butBTrig).performClick();
		SeekBar seek = (SeekBar) overlay.findViewById(R.id.seekSensitivityL);
		// stored thickness 20: the bar starts at 20 and one step more is 21
		seek.setProgress(seek.getProgress() + 1);
		// setProgress alone never calls onStopTrackingTouch, so the test calls it the way a finger
		// lifting would.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// The left strip's top moves from 141 to 100, which later gives trigger_ly = 100 × 100 /
		// 470 = 21.
		drag(R.id.imgLTop, 10, 141, 10, 100);
		// The range bar is moved 300 ms after the first edit. Nothing is saved by 799 ms, and the
		// save lands at 800 ms, so each edit restarts the 500 ms wait and one save follows the
		// last edit.
		later(300);
		// the range bar's 100 ticks span 12..308 px; its left thumb moves to tick 29, x 98
		drag(R.id.rangebar, 12, 50, 100, 50);

		later(499);
		assertFalse(prefs.contains("trigger_ly"));
		later(1);
		assertTrue(prefs.getBoolean("trigger_right", false));
		assertTrue(prefs.getBoolean("trigger_bottom", false));
		assertEquals(21, prefs.getInt("trigger_sensitivity_l", 0));
		assertEquals(100 * 100 / 470, prefs.getInt("trigger_ly", 0));
		// (282 − 100) × 100 / 470 = 18200 / 470, which truncates to 38 by integer division.
		assertEquals((282 - 100) * 100 / 470, prefs.getInt("trigger_lsize", 0));
		// 98 × 100 / 320 = 30 and (308 − 98) × 100 / 320 = 65, both truncated.
		assertEquals(98 * 100 / 320, prefs.getInt("trigger_bx", 0));
		assertEquals((308 - 98) * 100 / 320, prefs.getInt("trigger_bsize", 0));
		assertEquals(29, prefs.getInt("b_thumb_left_index", 0));

		// a thickness moved but not let go is saved by Back, which closes the overlay
		seek = (SeekBar) overlay.findViewById(R.id.seekSensitivityR);
		seek.setProgress(50);
		// true shows the overlay consumed Back rather than passing it on.
		assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		later(500);
		assertFalse(windows().contains(overlay));
		assertEquals(60, prefs.getInt("trigger_sensitivity_r", 0));
	}

	@Test
	public void handlesStopAtTheScreensEdgesAndResetPutsBothStripsBack() {
		open();
		// past the top: the top stays at 0 and is stored as 0
		drag(R.id.imgLTop, 10, 141, 10, -40);
		assertEquals(141, topMargin(R.id.imgLTop));
		// 500 ms lets the debounced save run before trigger_ly is read. The default of −1 shows
		// that a 0 was really stored.
		later(500);
		assertEquals(0, prefs.getInt("trigger_ly", -1));

		// past the bottom: the bottom handle stops 60 dp above the screen's edge
		View bottom = overlay.findViewById(R.id.imgLBot);
		bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 252, 0));
		// A move to 460 lies past the 470 − 60 = 410 limit and leaves the margin at its last
		// value, 252.
		bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 460, 0));
		assertEquals(252, topMargin(R.id.imgLBot));
		// A move to exactly 410 is allowed.
		bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 410, 0));
		assertEquals(410, topMargin(R.id.imgLBot));
		assertEquals(0, topMargin(R.id.imgLTrigger));
		assertEquals(440, overlay.findViewById(R.id.imgLTrigger).getLayoutParams().height);

		// Reset: both strips 150 dp tall, the left 150 dp down, the right 100 dp
		overlay.findViewById(R.id.butReset).performClick();
		later(500);
		// 150 × 100 / 470 = 31 and 100 × 100 / 470 = 21.
		assertEquals(150 * 100 / 470, prefs.getInt("trigger_ly", 0));
		assertEquals(100 * 100 / 470, prefs.getInt("trigger_ry", 0));
		assertEquals(150 * 100 / 470, prefs.getInt("trigger_lsize", 0));
		assertEquals(150 * 100 / 470, prefs.getInt("trigger_rsize", 0));
	}
}
