/*
 * Sorts a pack's icons by drawable name with String.compareTo, so the order is case-sensitive:
 * "Zoom" sorts before "alarm".
 */
package com.fb.androidhelper.iconpack;

import java.util.Comparator;

/**
 * Orders the icons of an Icon Pack by their drawable name.
 */
public class IconInfoComparator implements Comparator<IconInfo> {

    public IconInfoComparator(IconPackInfo iconPack) {
    }

    @Override
    public int compare(IconInfo a, IconInfo b) {
        return a.drawable.compareTo(b.drawable);
    }
}
