/*
 * Stand-in for the in-app billing helper's Purchase (Google Play's billing service is not rebuilt
 * here): an item bought, state 0 (purchased).
 */
package com.fb.looprtaskswitcher.util;

public class Purchase {

	private String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return 0;
	}
}
