/*
 * Maps a tap on a dialog row to the Icon Pack at the same position and hands it to the selection
 * listener.
 */
package com.fb.androidhelper.iconpack;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Tells the listener which Icon Pack was tapped in the icon picker dialog.
 */
public class IconClickListener implements DialogInterface.OnClickListener {
    private IconSelectionListener listener;
    private ArrayList iconPacks;

    public IconClickListener(IconSelectionListener listener, ArrayList iconPacks) {
        this.listener = listener;
        this.iconPacks = iconPacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position, so iconPacks must hold the packs in the dialog's row order.
        listener.onIconPackSelected((IconPackInfo) iconPacks.get(which));
    }
}
