/*
 * Helpers that delegate to ToolsManager. An instance only keeps a Context, so that
 * isPackageInstalled can be called without passing one.
 */
package com.fb.androidhelper.miscellaneous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fb.looprtaskswitcher.tools.ToolsManager;

public class MiscUtils {

	private Context context;

	public MiscUtils(Context context) {
		this.context = context;
	}

	public boolean isPackageInstalled(String packageName) {
		return isPackageInstalled(packageName, context);
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		// Builds a new ToolsManager on every call, from the given context.
		return new ToolsManager(context).isPackageExists(packageName);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return ToolsManager.drawableToBitmap(drawable);
	}

	public static int dpToPx(int dp, Context context) {
		return ToolsManager.calculateDpi(dp, context);
	}

}
