package com.fb.androidhelper.iconpack;

import java.util.Comparator;

/**
 * Orders the icons of an Icon Pack by their drawable name.
 */
public class IconInfoComparator implements Comparator<IconPackHelper$IconInfo> {

    public IconInfoComparator(IconPackHelper$IconPackInfo iconPack) {
    }

    @Override
    public int compare(IconPackHelper$IconInfo a, IconPackHelper$IconInfo b) {
        return a.drawable.compareTo(b.drawable);
    }
}
