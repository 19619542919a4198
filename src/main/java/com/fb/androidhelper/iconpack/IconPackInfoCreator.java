/*
 * The Parcelable.Creator behind IconPackInfo.CREATOR: it rebuilds a pack through its Parcel
 * constructor, so the lists come back empty, and it allocates typed arrays.
 */
package com.fb.androidhelper.iconpack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Icon Pack's details from a parcel.
 */
public class IconPackInfoCreator implements Parcelable.Creator<IconPackInfo> {
    public IconPackInfo createFromParcel(Parcel in) {
        return new IconPackInfo(in);
    }

    public IconPackInfo[] newArray(int size) {
        return new IconPackInfo[size];
    }
}
