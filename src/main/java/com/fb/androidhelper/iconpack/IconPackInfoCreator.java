package com.fb.androidhelper.iconpack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Icon Pack's details from a parcel.
 */
public class IconPackInfoCreator implements Parcelable.Creator<IconPackHelper$IconPackInfo> {
    public IconPackHelper$IconPackInfo createFromParcel(Parcel in) {
        return new IconPackHelper$IconPackInfo(in);
    }

    public IconPackHelper$IconPackInfo[] newArray(int size) {
        return new IconPackHelper$IconPackInfo[size];
    }
}
