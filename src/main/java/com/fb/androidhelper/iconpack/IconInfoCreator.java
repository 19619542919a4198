package com.fb.androidhelper.iconpack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an icon's details from a parcel.
 */
public class IconInfoCreator implements Parcelable.Creator<IconPackHelper$IconInfo> {
    public IconPackHelper$IconInfo createFromParcel(Parcel in) {
        return new IconPackHelper$IconInfo(in);
    }

    public IconPackHelper$IconInfo[] newArray(int size) {
        return new IconPackHelper$IconInfo[size];
    }
}
