/*
 * Full-screen overlay behind the arc that can show a no-recent-apps message. ArcWindow attaches it
 * with addToWindow, toggles it with showView and hideView, and detaches it with removeView. A
 * touch on it hides the overlay and its message but returns false, so the touch isn't consumed.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fb.looprtaskswitcher.R;

public class BackgroundView extends LinearLayout {
	

	private final Context mContext;
	private final WindowManager wm;

	/**
	 * Guards against a second add; cleared even when removal throws.
	 */
	private boolean mInWindow;
	public boolean mVisible = false;
	
	private ImageView imgBg;
	private LinearLayout layoutNoRecent;	
	
	public BackgroundView(Context context, WindowManager wReal) {
		super(context);
		mContext = context;
		wm = wReal;
	
		((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.background_layout, this, true);
		layoutNoRecent = (LinearLayout) findViewById(R.id.noRecentLayout);
		
		// Starts hidden with the message off and never takes focus.
		setTitleVisibity(View.GONE);	
		setIsVisible(GONE);
		setFocusable(false);
		setFocusableInTouchMode(false);	
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideView();
				return false;
			}
		});		
	}
	
	public void setTitleVisibity(int visibleInt) {
		layoutNoRecent.setVisibility(visibleInt);
	}		
	
	public void removeView() {	
		try {
			wm.removeView(this);
		} catch (Exception e) {
			Log.e("countdownViewException:", e.getMessage());
		} finally { mInWindow = false; }

	}
	
	public void addToWindow() {
		if (!mInWindow) {
			WindowManager.LayoutParams paramBar = new WindowManager.LayoutParams();
			// Not focusable and full screen, with the same type and gravity as the arc window.
			paramBar.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			paramBar.format = PixelFormat.RGBA_8888;
			paramBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			paramBar.gravity = Gravity.TOP | Gravity.LEFT;
			paramBar.height = WindowManager.LayoutParams.MATCH_PARENT;
			paramBar.width = WindowManager.LayoutParams.MATCH_PARENT;
			addToWindow(paramBar);
		}
	}
	
	/**
	 * mInWindow is set only once addView succeeds, so a failed add is tried again on the next call.
	 */
	private void addToWindow(WindowManager.LayoutParams paramBar) {
		try {
			wm.addView(this, paramBar);
			mInWindow = true;
		} catch (Exception e) {
		}		
	}
	
	private void setIsVisible(int visibleInt) {
		setVisibility(visibleInt);
		mVisible = visibleInt == View.VISIBLE;
	}
	
	public void showView() {
		setIsVisible(VISIBLE);
	}
	
	public void hideView() {
		setIsVisible(GONE);	
		// Also hides the message, so the next showView shows only the background until ArcWindow
		// sets the message again.
		setTitleVisibity(GONE);	
	}	
}
