/*
 * Stand-in for the in-app billing helper's Inventory (Google Play's billing service is not rebuilt
 * here): it holds no price, and no purchase unless a test marked the item owned.
 */
package com.fb.looprtaskswitcher.util;

public class Inventory {

	private String mOwnedSku;

	Inventory(String ownedSku) {
		mOwnedSku = ownedSku;
	}

	public Purchase getPurchase(String sku) {
		return sku.equals(mOwnedSku) ? new Purchase(sku) : null;
	}

	public boolean hasDetails(String sku) {
		return false;
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
