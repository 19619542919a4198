/*
 * Holds one page of menu items as parallel lists, where the same index in every list describes one
 * item, and resolves an item's icon from its id. getIcon maps the navigation ids to bundled
 * drawables, and app or pinned-app ids to an icon looked up by package and activity through
 * IconManager.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.IconManager;
import com.fb.looprtaskswitcher.tools.RecentApps;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import java.util.ArrayList;

/**
 * Data to build a page of the arcmenu
 */
public class ArcPage {

    public ArrayList<Integer> items_id;
    public ArrayList<String> items_title;
    public ArrayList<String> items_package;
    public ArrayList<String> items_activity;
    public ArrayList<String> items_version;
    public int index;

    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to them show
     * through.
     */
    public ArcPage(ArrayList<Integer> item_id, ArrayList<String> item_title, ArrayList<String> item_package, ArrayList<String> item_activity, ArrayList<String> item_vers)
    {
        this.items_id  = item_id;
        this.items_title = item_title;
        this.items_package = item_package;
        this.items_activity = item_activity;
        this.items_version = item_vers;
    }

    public ArcPage()
    {
        items_id = new ArrayList<>();
        items_title = new ArrayList<>();
        items_package = new ArrayList<>();
        items_activity = new ArrayList<>();
        items_version = new ArrayList<>();
    }

    public Drawable getIcon(ToolsManager tm, Context ctx, int pIndex){
        Drawable btn_img;

        // pIndex must be valid for items_id, otherwise ArrayList.get throws; for app items the
        // package and activity lists also need entries at the same index.
        final int mId = items_id.get(pIndex);
        if(mId==RecentApps.ITEM_NAV_ID){
            // Plus button
            btn_img = ctx.getResources().getDrawable(R.drawable.nav_plus);
        }else if(mId==RecentApps.ITEM_BACK_ID){
            // Back button
            btn_img = ctx.getResources().getDrawable(R.drawable.nav_back);
        }else if(mId==RecentApps.ITEM_HOME_ID){
            // Home button
            btn_img = ctx.getResources().getDrawable(R.drawable.nav_home);
        }else if(mId==RecentApps.ITEM_APP_ID||mId==RecentApps.ITEM_PINNED_APP_ID){
            // A new IconManager is built and its icon packs loaded on every app-icon call.
            IconManager im_items = new IconManager(ctx);
            im_items.loadIconPacks();
            im_items.setPackage(items_package.get(pIndex));
            im_items.setActivity(items_activity.get(pIndex));

            btn_img =  im_items.getFromIconPack();
        }else{
            // Any other id gets no icon.
            btn_img = null;
        }
        return btn_img;
    }

}
