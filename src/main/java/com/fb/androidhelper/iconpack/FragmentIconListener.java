/*
 * Starts the icon picker for a chosen Icon Pack through the fragment, so the picked icon comes
 * back to that fragment's onActivityResult. The pack travels in the Intent as a Parcelable.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens the icons of the chosen Icon Pack, the result going to the fragment.
 */
public class FragmentIconListener implements IconSelectionListener {
    private Activity activity;
    private Fragment fragment;

    public FragmentIconListener(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onIconPackSelected(IconPackInfo iconPack) {
        // The activity serves only as the Intent's context.
        Intent intent = new Intent(activity, IconPickerActivity.class);
        intent.putExtra(IconPickerActivity.EXTRA_PACKAGE, iconPack);
        fragment.startActivityForResult(intent, IconPackHelper.DEFAULT_CODE);
    }
}
