/*
 * One entry of a pack's app filter: the component it covers and the drawable that draws it. It is
 * parcelable so icons can travel between screens.
 */
package com.fb.androidhelper.iconpack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Contains the component and drawable name of each icon in the icon pack.
 */
public class IconInfo implements Parcelable {
    public String component;
    public String drawable;

    IconInfo() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them.
     */
    IconInfo(Parcel in) {
        component = in.readString();
        drawable = in.readString();
    }

    /*
     * Tests if an icon is in the icon pack.
     */
    public static boolean containsDrawable(ArrayList icons, String drawableName) {
        // Linear scan by drawable name, and an empty list gives false. IconPackInfo uses it to
        // keep one item per drawable.
        int itemCount = icons.size();
        for (int n = 0; n < itemCount; n++) {
            if (((IconInfo) icons.get(n)).drawable.equals(drawableName))
                return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write the component and drawable name to the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(component);
        out.writeString(drawable);
    }

    public static final Parcelable.Creator CREATOR = new IconInfoCreator();
}
