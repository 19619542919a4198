/*
 * Covers the activity that hosts one fragment chosen by the EXTRA_ACTION extra: the store, arc
 * layout and bubble pages. It also covers finishing when the action is missing or unknown. The
 * store test uses IabHelper's owned-for-test hook, cleared after each test so purchases fail by
 * default. The bubble test runs MainService through a ServiceController and looks for its strips
 * among the views added to the shadow WindowManager, matching them by view id.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.looprtaskswitcher.fragments.ArcLayoutFragment;
import com.fb.looprtaskswitcher.fragments.BubbleFragment;
import com.fb.looprtaskswitcher.fragments.StoreFragment;
import com.fb.looprtaskswitcher.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest {

	@After
	public void unpaid() {
		// Clears the owned product so a later test does not start out already paid.
		IabHelper.setOwnedForTest(null);
	}

	private static SingleFragmentActivity open(Intent intent) {
		return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
	}

	private static Intent page(String action) {
		return new Intent(Device.context(), SingleFragmentActivity.class).putExtra(SingleFragmentActivity.EXTRA_ACTION, action);
	}

	private static Fragment shown(SingleFragmentActivity activity) {
		// The page fragment is placed in content_frame, so this returns null when none was
		// attached.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void showsEachPage() {
		SingleFragmentActivity store = open(page(SingleFragmentActivity.ACTION_STORE));
		assertTrue(shown(store) instanceof StoreFragment);
		assertEquals(store.getString(R.string.store_premium_off), ((TextView) store.findViewById(R.id.txtPremium)).getText().toString());
		assertEquals(store.getString(R.string.buy), ((TextView) store.findViewById(R.id.butPurchase)).getText().toString());

		assertTrue(shown(open(page(SingleFragmentActivity.ACTION_ARC_LAYOUT))) instanceof ArcLayoutFragment);

		// The bubble page reads which bubble to edit from the "bubble_id" extra.
		SingleFragmentActivity bubble = open(page(SingleFragmentActivity.ACTION_BUBBLE).putExtra("bubble_id", 3));
		assertTrue(shown(bubble) instanceof BubbleFragment);
		CheckBox check = (CheckBox) bubble.findViewById(R.id.checkTrigger);
		assertEquals(bubble.getString(R.string.bubble_bottom), check.getText().toString());
		assertFalse(check.isChecked());
		assertEquals(20 - 10, ((SeekBar) bubble.findViewById(R.id.seekSensitivity)).getProgress());
	}

	@Test
	public void finishesWithNoExtrasOrAnUnknownAction() {
		assertTrue(open(new Intent(Device.context(), SingleFragmentActivity.class)).isFinishing());
		SingleFragmentActivity unknown = open(page("unknown"));
		assertTrue(unknown.isFinishing());
		// An unknown action finishes without attaching any fragment.
		assertNull(shown(unknown));
	}

	@Test
	public void storePageBuysOnlyWhatIsOwned() {
		SingleFragmentActivity store = open(page(SingleFragmentActivity.ACTION_STORE));
		Context c = store;
		View buy = store.findViewById(R.id.butPurchase);
		buy.performClick();
		// With nothing owned, the purchase ends in an error dialog and the premium flag stays
		// false.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.key_iabversion), false));

		// Once the product is reported owned, the same button sets the flag and hides itself.
		IabHelper.setOwnedForTest("loopr_premium");
		buy.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.key_iabversion), false));
		assertEquals(c.getString(R.string.store_premium_on), ((TextView) store.findViewById(R.id.txtPremium)).getText().toString());
		assertEquals(View.GONE, buy.getVisibility());
	}

	private static View strip(int id) {
		WindowManager wm = (WindowManager) Device.context().getSystemService(Context.WINDOW_SERVICE);
		// Looks through every view added to the window manager and returns the first whose id
		// matches, or null if none does.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.getId() == id) return v;
		return null;
	}

	@Test
	public void bubblePageChangesItsTriggerAndTheServiceShowsIt() {
		// The service is created and started before the page changes, so the strip with id 2 is
		// absent at first.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		assertNull(strip(2));

		SingleFragmentActivity bubble = open(page(SingleFragmentActivity.ACTION_BUBBLE).putExtra("bubble_id", 2));
		bubble.findViewById(R.id.checkTrigger).performClick();
		SeekBar seek = (SeekBar) bubble.findViewById(R.id.seekSensitivity);
		seek.setProgress(40);
		// Settings are saved when tracking stops, so the listener is called directly after setting
		// progress.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// Saving is expected to ask for MainService to start again.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());

		// Delivering that second start to the running service makes it add the strip for bubble 2
		// next to the existing strip 1.
		service.startCommand(0, 2);
		View right = strip(2);
		assertTrue(right != null);
		assertEquals(50, right.findViewById(R.id.imgHandler).getLayoutParams().width);
		assertTrue(strip(1) != null);
	}
}
