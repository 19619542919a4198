/*
 * Stand-in for the in-app billing helper's SkuDetails (Google Play's billing service is not
 * rebuilt here): an item's details. The stand-in's inventory holds none, so no price is known.
 */
package com.fb.looprtaskswitcher.util;

public class SkuDetails {

	public String getPrice() {
		return null;
	}
}
