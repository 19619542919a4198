/*
 * Adds a sort order, a button type, a priority and an icon-pack spec to ItemInfo, carries them
 * through a Parcel, and resolves the item's custom icon. loadCustomIcon tries the icon pack first.
 * If that gives nothing, it uses a built-in drawable for launcher-type items or the icon of the
 * matching installed activity; otherwise it returns null.
 */
package com.fb.looprtaskswitcher.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fb.androidhelper.iconpack.IconPackHelper;
import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.androidhelper.miscellaneous.MiscUtils;
import com.fb.looprtaskswitcher.R;

import java.util.ArrayList;
import java.util.List;

public class LooprItemInfo extends ItemInfo implements Parcelable{

	public int sortOrder;
	public int buttonType;
	public int priority;
	public String iconPackSpec;
	
	/**
	 * This is the type value that marks a launcher button. It is static and mutable, so every
	 * instance shares it.
	 */
	public static int launcherType = 4;
	
	public LooprItemInfo() {
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them; super(in) consumes the
	 * ItemInfo part first.
	 */
	public LooprItemInfo(Parcel in) {
		super(in);
		sortOrder = in.readInt();
		buttonType = in.readInt();
		priority = in.readInt();
		iconPackSpec = in.readString();
	}

	/**
	 * Returns true if the packageName is already in the list.
	 */
	public static boolean containsPackage(ArrayList<LooprItemInfo> listInfo, String packageName) {
		// Compares exact package names; an empty list returns false.
		for(LooprItemInfo i : listInfo) {
			if(i.packageName.equals(packageName)) return true;
		}
		return false;
	}

	@Override
	protected Drawable loadCustomIcon(Context context) {
		Drawable d = null;
		
		// Icon pack
		if (iconPackSpec != ""){
			try{
				PackageManager pm = context.getPackageManager();
				// The first part names the icon pack's package and the second the drawable, e.g.
				// "pack;icon" looks up "icon" in pack's resources. Any exception, such as a spec
				// with no second part, leaves d null.
				String[] iconPackSpecS = iconPackSpec.split(";");
				Resources res = pm.getResourcesForApplication(iconPackSpecS[0]);
				d = IconPackHelper.getDrawableByName(iconPackSpecS[0], iconPackSpecS[1], res);
			}catch(Exception e){
				// Missing or invalid icon pack: fall back to the default icon
			}
		}
		
		if (type == launcherType && d == null){
			int drawableId = R.drawable.ic_launcher;
			// Types 2 and 3 pick the home and back icons, 4 and 5 both pick recent-apps, and any
			// other value keeps ic_launcher.
			switch (buttonType) {
				case 2: drawableId =  R.drawable.ic_home_nav; break;
				case 3: drawableId =  R.drawable.ic_back_nav; break;
				case 4: drawableId =  R.drawable.ic_recent_apps_nav; break;
				case 5: drawableId =  R.drawable.ic_recent_apps_nav; break;
			}
			d = context.getResources().getDrawable(drawableId);
			
		} else if((type == TYPE_DEFAULT || type == TYPE_ACTIVITY) && d == null) {
			if(MiscUtils.isPackageInstalled(packageName, context)) {
				PackageManager pm = context.getPackageManager();
				Intent i = new Intent();
				i.setClassName(packageName, className);
	
				List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
				// With no break, the last activity matching className supplies the icon.
				for(int p = 0, len = list.size(); p < len; p++) {
					ResolveInfo ri = list.get(p);
					if(ri.activityInfo.name.equals(className)) {
						d = ri.loadIcon(pm);
					}
				}
			}
		}
		
		return d;
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public LooprItemInfo createFromParcel(Parcel in) {
			return new LooprItemInfo(in);
		}

		public LooprItemInfo[] newArray(int size) {
			return new LooprItemInfo[size];
		}
    };
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Superclass data goes first, matching the order the Parcel constructor reads.
		super.writeToParcel(out, flags);
		out.writeInt(sortOrder);
		out.writeInt(buttonType);
		out.writeInt(priority);
		out.writeString(iconPackSpec);
	}
	
}
