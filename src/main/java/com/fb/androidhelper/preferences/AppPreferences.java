/*
 * Reads boolean preferences through a ToolsManager built once from the given context. getBoolean
 * passes the key unchanged to getBool.
 */
package com.fb.androidhelper.preferences;

import android.content.Context;

import com.fb.looprtaskswitcher.tools.ToolsManager;

/**
 * The default preferences, each defaulting to the bool resource of its key's name.
 */
public class AppPreferences {

	private ToolsManager tm;

	public AppPreferences(Context context) {
		tm = new ToolsManager(context);
	}

	public boolean getBoolean(String key) {
		return tm.getBool(key);
	}

}
