/*
 * Sends a back press for the arc: a broadcast that BackButtonService turns into the global back
 * action while its static running flag is set, or otherwise a root key event through ToolsManager.
 */
package com.fb.looprtaskswitcher.tools;

import android.content.Context;
import android.content.Intent;

import com.fb.looprtaskswitcher.BackButtonService;

/**
 * Sends a key for the arc: through the accessibility service while it runs, otherwise through
 * root. Only the back key is ever sent.
 */
public class KeyEventExecutor {
	private Context mContext;

	public KeyEventExecutor(Context mContext) {
		this.mContext = mContext;
	}

	public void sendKeys(int keyCode) {
		if (BackButtonService.running) {
			mContext.sendBroadcast(new Intent(BackButtonService.ACTION_SEND_BACK));
		} else {
			ToolsManager.sendBackKey(null, null);
		}
	}
}
