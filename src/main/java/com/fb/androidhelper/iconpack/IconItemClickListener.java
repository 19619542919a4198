/*
 * Handles a tap in the icon grid by finishing the picker with RESULT_OK and the chosen icon.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped icon as "package;drawable" and closes the icon picker.
 */
public class IconItemClickListener implements AdapterView.OnItemClickListener {
    private IconPickerActivity activity;

    public IconItemClickListener(IconPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconInfo icon = (IconInfo) parent.getItemAtPosition(position);
        Intent data = new Intent();
        // Example: pack "pkg.icons" and drawable "ic_phone" give "pkg.icons;ic_phone", so both
        // parts travel in one string extra.
        data.putExtra(IconPickerActivity.EXTRA_NEW_ICON, activity.iconPackInfo.packageName + ";" + icon.drawable);
        // The result must be set before finish() for the caller to receive it.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
