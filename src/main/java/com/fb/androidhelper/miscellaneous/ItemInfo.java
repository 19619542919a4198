/*
 * Holds one launchable item (its type, title, component names and icon resource) and moves it
 * across a Parcel in a fixed field order. loadIcon first asks the overridable loadCustomIcon hook.
 * If that gives null, it picks an icon by type: default and activity items look up their installed
 * component through PackageManager, and resource items load the drawable by id. Any exception is
 * logged and yields a null icon.
 */
package com.fb.androidhelper.miscellaneous;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;

public class ItemInfo implements Parcelable{

	public static int TYPE_DEFAULT=0;
	public static int TYPE_SHORTCUT=1;
	public static int TYPE_ACTIVITY=2;
	public static int TYPE_RESOURCE=3;
	public int type;
	public String label;
	public String title;
	public String packageName,className;//used for Activities
	public int iconResId;//used for Resources
	
	public ItemInfo() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: type, title, packageName,
	 * className, iconResId. Reordering either side shifts every later field, and label is not
	 * carried across.
	 */
	public ItemInfo(Parcel in) {
		type=in.readInt();
		title=in.readString();
		packageName=in.readString();
		className=in.readString();
		iconResId=in.readInt();
	}
	
	/**
	 * Returns null for an uninstalled package, an unknown type, a component with no matching
	 * activity, or any exception raised while loading.
	 */
	public Drawable loadIcon(Context context){
		MiscUtils ut=new MiscUtils(context);
		Drawable icon = loadCustomIcon(context);
		if(icon==null)
		try {
			if(type == TYPE_DEFAULT || type==TYPE_ACTIVITY){
				if(ut.isPackageInstalled(packageName)){
					PackageManager pm=context.getPackageManager();
					Intent intent=new Intent();
					intent.setClassName(packageName,className);
					List<ResolveInfo> rs = pm.queryIntentActivities(intent, 0);
    			    // The loop does not break, so if several resolved activities have a name equal
    			    // to className, the last one's icon wins.
    			    for(int i=0,size=rs.size();i<size;i++){
    			    ResolveInfo ri = rs.get(i);
						if(ri.activityInfo.name.equals(className)){
    					icon = ri.loadIcon(pm);
    			    }
				}
			}
		}else if(type == TYPE_RESOURCE){
				icon = context.getResources().getDrawable(iconResId);
			}
		}catch(Exception e){ Log.e("AppInfoLoadIcon",e.getMessage()+"");icon=null;}
		return icon;
	}
	
	/**
	 * Hook for subclasses; any non-null result here bypasses the type-based lookup in loadIcon.
	 */
	protected Drawable loadCustomIcon(Context context) {
		return null;
	}
	
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator();
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(packageName);
		dest.writeString(className);
		dest.writeInt(iconResId);
	}
    
}
