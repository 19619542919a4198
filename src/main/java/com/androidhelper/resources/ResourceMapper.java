package com.androidhelper.resources;

public class ResourceMapper {

	/**
	 * ItemInfo.iconResId holds the drawable's own id.
	 */
	public static int toResId(int id) {
		return id;
	}

}
