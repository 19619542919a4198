/*
 * The Parcelable.Creator for ItemInfo: it rebuilds one through ItemInfo's Parcel constructor and
 * allocates typed arrays.
 */
package com.fb.androidhelper.miscellaneous;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfoCreator implements Parcelable.Creator<ItemInfo> {

	public ItemInfo createFromParcel(Parcel in) {
		return new ItemInfo(in);
	}

	public ItemInfo[] newArray(int size) {
		return new ItemInfo[size];
	}

}
