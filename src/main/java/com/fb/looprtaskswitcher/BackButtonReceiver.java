/*
 * Forwards every broadcast it receives to the service's performBack, whatever the Intent holds.
 * Its only constructor takes the service, so it is registered from code.
 */
package com.fb.looprtaskswitcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BackButtonService.ACTION_SEND_BACK and has the service press back.
 */
public class BackButtonReceiver extends BroadcastReceiver {
	private BackButtonService mService;

	public BackButtonReceiver(BackButtonService service) {
		mService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mService.performBack();
	}
}
