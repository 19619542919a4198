/*
 * Drives the Store activity: its buy button, a purchase that fails, a purchase of an owned product
 * and the no-network state. IabHelper's owned-for-test hook decides whether a purchase succeeds
 * and is cleared after each test. Premium is read from the iabversion key in default
 * SharedPreferences. The owned case then opens the personalization Preferences screen to check
 * that the stored flag unlocks its entries.
 */
package com.fb.looprtaskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.fb.looprtaskswitcher.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void unpaid() {
		// Clears the owned product so purchases fail by default in the next test.
		IabHelper.setOwnedForTest(null);
	}

	private Store open() {
		return Robolectric.buildActivity(Store.class).setup().get();
	}

	private static boolean premium(Context c) {
		// Premium defaults to false when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.key_iabversion), false);
	}

	@Test
	public void opensAndShowsBuy() {
		Store store = open();
		Button buy = (Button) store.findViewById(R.id.butPurchase);
		assertEquals(store.getString(R.string.buy), buy.getText().toString());
		assertTrue(buy.isEnabled() && buy.getVisibility() == View.VISIBLE);
		// The store screen also lists the demo icon pack entry.
		assertTrue(store.findPreference(store.getString(R.string.key_demo_iconpack)) != null);
	}

	@Test
	public void purchaseEndsUnpaidWithTheError() {
		Store store = open();
		store.findViewById(R.id.butPurchase).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The full message is given as the failure text so an unexpected error is visible.
		assertTrue(message, message.startsWith("Error: Error purchasing"));
		assertFalse(premium(store));
		// A failed purchase keeps the store open.
		assertFalse(store.isFinishing());
	}

	@Test
	public void ownedPurchaseSetsPremiumAndPreferencesEnablesItsEntries() {
		Store store = open();
		// Must be set before the click, since the purchase reads it when it completes.
		IabHelper.setOwnedForTest(Store.SKU_PREMIUM);
		store.findViewById(R.id.butPurchase).performClick();
		assertTrue(premium(store));
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		// The result carries "updateui" so the caller can refresh after the purchase.
		assertTrue(shadowOf(store).getResultIntent().getBooleanExtra("updateui", false));

		Intent intent = new Intent(store, Preferences.class).putExtra("xml", R.xml.personalization_preferences);
		Preferences prefs = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// A Preferences screen built after the purchase reads the stored flag and enables the
		// premium entries.
		assertTrue(prefs.findPreference(prefs.getString(R.string.key_iconpack)).isEnabled());
		assertTrue(prefs.findPreference(prefs.getString(R.string.key_open_effect)).isEnabled());
	}

	@Test
	public void withoutNetworkSaysSoAndDisablesBuying() {
		Context c = Device.context();
		// Clearing the active network before the store is built makes the store show the toast and
		// disable buying as it opens.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Store store = open();
		assertEquals(c.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertFalse(store.findViewById(R.id.butPurchase).isEnabled());
	}
}
