/*
 * Stand-in for the in-app billing helper (IabHelper) over Google Play's billing service, which is
 * not rebuilt here. It answers unpaid: setup succeeds, the inventory holds no purchase and no
 * price, and a purchase flow ends in a failure (billing unavailable), so no key is ever set.
 * Only a test's own call to setOwnedForTest makes it answer that an item is owned.
 */
package com.fb.looprtaskswitcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static String ownedSku;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * For tests only (nothing in the program calls it): from now on the given item counts as
	 * owned, in the inventory and in a purchase flow; null makes it unpaid again.
	 */
	public static void setOwnedForTest(String sku) {
		ownedSku = sku;
	}

	/**
	 * The key is ignored here, while the real helper keeps it to check purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * The listener is called at once, before startSetup returns, unlike the real helper, which
	 * answers once Google Play's billing service connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(ownedSku));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (sku.equals(ownedSku)) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// no purchase screen is ever started, so no result is waited for
		return false;
	}

	public void dispose() {
	}
}
