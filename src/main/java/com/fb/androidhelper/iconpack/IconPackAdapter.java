/*
 * Adapter for the Icon Pack choice dialog that shows each pack's name with its icon at the row's
 * left.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the icon picker dialog: each Icon Pack's icon and name.
 */
public class IconPackAdapter extends ArrayAdapter {

    public IconPackAdapter(Activity activity, ArrayList iconPacks) {
        super(activity, android.R.layout.select_dialog_item, android.R.id.text1, iconPacks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds or recycles the row and fills text1 from toString(). That text is then
        // replaced by the pack's name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        IconPackInfo iconPack = (IconPackInfo) getItem(position);
        row.setText(iconPack.name);
        row.setCompoundDrawablesWithIntrinsicBounds(iconPack.icon, null, null, null);
        return row;
    }
}
