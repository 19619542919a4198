/*
 * Stateless static wrappers that pass dp conversion and drawable-to-bitmap conversion straight to
 * ToolsManager.
 */
package com.fb.androidhelper.miscellaneous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fb.looprtaskswitcher.tools.ToolsManager;

public class BitmapUtils {

	public static int dpToPx(int dp, Context context) {
		return ToolsManager.calculateDpi(dp, context);
	}

	public static Bitmap toBitmap(Drawable drawable) {
		return ToolsManager.drawableToBitmap(drawable);
	}
}
