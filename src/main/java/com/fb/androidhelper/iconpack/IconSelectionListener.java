/*
 * Callback from the pack choice dialog: FragmentIconListener implements it and IconClickListener
 * calls it.
 */
package com.fb.androidhelper.iconpack;

/**
 * Told which Icon Pack the user chose in the icon picker.
 */
public interface IconSelectionListener {
    void onIconPackSelected(IconPackInfo iconPack);
}
