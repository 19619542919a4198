/*
 * The Parcelable.Creator that IconInfo.CREATOR holds: it rebuilds an icon through IconInfo's
 * Parcel constructor and allocates typed arrays on request.
 */
package com.fb.androidhelper.iconpack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an icon's details from a parcel.
 */
public class IconInfoCreator implements Parcelable.Creator<IconInfo> {
    public IconInfo createFromParcel(Parcel in) {
        return new IconInfo(in);
    }

    public IconInfo[] newArray(int size) {
        return new IconInfo[size];
    }
}
