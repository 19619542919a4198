/*
 * Accessibility service used only to press the global Back action. onCreate registers a
 * BackButtonReceiver for ACTION_SEND_BACK and gives it this service, and performBack issues the
 * system Back. The static running flag is true from creation or start until destruction, so other
 * code can check whether the service is alive. The service subscribes to all event types but
 * ignores every event.
 */
package com.fb.looprtaskswitcher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

public class BackButtonService extends AccessibilityService {
    
	public static boolean running=false;
    public static String ACTION_SEND_BACK="com.fb.looprtaskswitcher.SEND_BACK";
    private BackButtonReceiver receiver;
    
    final void performBack(){
    	performGlobalAction(GLOBAL_ACTION_BACK);
    }

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        receiver=new BackButtonReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SEND_BACK);
        registerReceiver(receiver,intentFilter);
        running=true;
    }
    
	@Override
    public void onDestroy() {
        super.onDestroy();
        running=false;
        // Pairs with the registerReceiver call in onCreate; the receiver is registered for exactly
        // the service's lifetime.
        unregisterReceiver(receiver);
    }

	@Override
	public void onInterrupt() {}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
         running=true;
         return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onServiceConnected() {
        // Replaces the service configuration: all event types with a 100 ms notification timeout,
        // though onAccessibilityEvent does nothing with them.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }

}
