/*
 * Adapter over an Icon Pack's items list that shows each icon as an ImageView. The pack's
 * Resources are looked up once in the constructor and reused for every row, where
 * IconPackHelper.getDrawableByName loads each drawable by its name.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * The grid of an Icon Pack's icons, each drawn from the pack's resources by its name.
 */
public class IconGridAdapter extends ArrayAdapter {
    private Activity activity;
    private int layoutId;
    private IconPackInfo iconPack;
    private Resources resources;

    public IconGridAdapter(Activity activity, int layoutId, IconPackInfo iconPack) {
        super(activity, layoutId, iconPack.items);
        this.activity = activity;
        this.layoutId = layoutId;
        this.iconPack = iconPack;
        try {
            // If the pack is not installed, the exception is only logged and resources stays null.
            resources = activity.getPackageManager().getResourcesForApplication(iconPack.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and the layout's root must be an ImageView for either cast to
        // hold.
        ImageView icon = (ImageView) convertView;
        if (icon == null)
            icon = (ImageView) activity.getLayoutInflater().inflate(layoutId, parent, false);

        IconInfo info = (IconInfo) getItem(position);
        icon.setImageDrawable(IconPackHelper.getDrawableByName(iconPack.packageName, info.drawable, resources));
        return icon;
    }
}
