/*
 * Static helpers over ToolsManager: reset stops the service and starts it again so it rereads its
 * settings, and isInstalled asks ToolsManager whether the package exists.
 */
package com.fb.looprtaskswitcher.utils;

import android.content.Context;

import com.fb.looprtaskswitcher.tools.ToolsManager;

public class LauncherUtils {

	/**
	 * Restart the service so that it reads the settings anew
	 */
	public static void reset(Context context) {
		ToolsManager.stopService(context);
		ToolsManager.refreshService(context);
	}

	/**
	 * Return true if the package is installed
	 */
	public static boolean isInstalled(String packageName, Context context) {
		return new ToolsManager(context).isPackageExists(packageName);
	}
	
}
