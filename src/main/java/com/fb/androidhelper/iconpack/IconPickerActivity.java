/*
 * Full-screen activity that shows every icon of one icon pack in a grid, under a custom title bar
 * showing the pack's name, icon count and icon. The pack arrives as a parcelable in the launching
 * intent and is loaded before any view reads its items. Clicks in the grid go to an
 * IconItemClickListener, and the activity finishes as soon as it is paused.
 */
package com.fb.androidhelper.iconpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fb.androidhelper.R;
import com.fb.androidhelper.systembar.WindowInsetsHelper;
import com.fb.androidhelper.miscellaneous.MiscUtils;

public class IconPickerActivity extends Activity {
    /**
     * Intent key under which the launching intent must carry the IconPackInfo; onCreate
     * dereferences it without a null check.
     */
    public static String EXTRA_PACKAGE = "icon_package";
    IconPackInfo iconPackInfo;
    public static String EXTRA_TITLE = "icon_title";
    public static String EXTRA_NEW_ICON = "new_icon";

    private GridView gridView;
    private IconGridAdapter adapter;
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window the activity creates.
        setTheme(R.style.IconPickerTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent system bars let content draw behind them, which is why the grid padding
            // below adds the system insets.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pick_icon_activity);

        appContext = getApplicationContext();

        // Load the icon pack passed in the intent.
        Intent i = getIntent();
        iconPackInfo = i.getParcelableExtra(EXTRA_PACKAGE);
        // Runs before any view code, since the summary text and the grid adapter both read the
        // pack's items.
        iconPackInfo.load(appContext);

        ((TextView) findViewById(R.id.txtIconPickerTitle)).setText(iconPackInfo.name);

        ((TextView) findViewById(R.id.txtIconPickerSummary)).setText(
                iconPackInfo.items.size() + " " + getString(R.string.icons_available));
        ((ImageView) findViewById(R.id.imgIcon)).setImageDrawable(iconPackInfo.icon);

        /*
         * Set up the grid view
		 */
        gridView = (GridView) findViewById(R.id.gridView1);
        // Without clipping, the grid scrolls through the padding area and shows behind the title
        // bar and system bars.
        gridView.setClipToPadding(false);

        /*
         * Set up the adapter of all the icons.
		 */
        adapter = new IconGridAdapter(this, R.layout.pick_icon_row, iconPackInfo);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new IconItemClickListener(this));

        int titleBarHeight, horizontalPadding, bottomPadding, actionBarVerticalPadding;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper(this,
                    true, true);

            // The title bar grows by the status bar inset; with a 24 px inset at 2x density it is
            // 24 + 120 = 144 px, and the grid's top padding becomes 16 + 144 = 160 px.
            titleBarHeight = windowInsetsHelper.getTopInset(false) + MiscUtils.dpToPx(60, appContext);
            horizontalPadding = MiscUtils.dpToPx(16, appContext);
            actionBarVerticalPadding = MiscUtils.dpToPx(8, appContext);

            // The right and bottom insets keep the last column and row clear of a translucent
            // navigation bar.
            gridView.setPadding(horizontalPadding,
                    actionBarVerticalPadding + titleBarHeight,
                    horizontalPadding + windowInsetsHelper.getRightInset(),
                    windowInsetsHelper.getBottomInset());

            findViewById(R.id.layoutTitle).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
        } else {
            titleBarHeight = MiscUtils.dpToPx(60, appContext);
            horizontalPadding = MiscUtils.dpToPx(16, appContext);
            actionBarVerticalPadding = MiscUtils.dpToPx(8, appContext);
            // Below KitKat the bars are opaque, so no inset is added and the title keeps its fixed
            // 60 dp height.
            bottomPadding = 0;

            gridView.setPadding(horizontalPadding,
                    actionBarVerticalPadding + titleBarHeight,
                    horizontalPadding,
                    bottomPadding);

            findViewById(R.id.layoutTitle).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means the picker never survives being left; returning to it requires
        // starting it again.
        finish();
    }
}
