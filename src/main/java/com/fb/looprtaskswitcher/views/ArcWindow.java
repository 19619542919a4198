/*
 * Hosts the arc switcher as a full-screen system overlay that reacts to touch and drives the
 * ArcView it contains. A touch down loads the arc's content and schedules showRunnable after the
 * trigger delay; that runnable clamps the arc into the display, places it with setLocation and
 * shows it with the background overlay. Moves go to the arc, and an up or cancel hides everything.
 * Selections and taps come back through mListener, which shows app info, live previews, launches,
 * kills and pin changes. addToWindow must run before the touch flow, since it loads the offsets
 * and trigger delay, and removeView detaches every overlay.
 */
package com.fb.looprtaskswitcher.views;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.IconManager;
import com.fb.looprtaskswitcher.tools.KeyEventExecutor;
import com.fb.looprtaskswitcher.tools.PreviewHelper;
import com.fb.looprtaskswitcher.tools.RecentApps;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import java.util.List;

public class ArcWindow extends FrameLayout {
	/**
	 * Receives this window's location one second after an app is pinned or unpinned by a tap.
	 */
	public interface arcUpdateListener {
		public void onPinChanged(int loc);
	}
		
	private final Context mContext;
	private final WindowManager wm;
	private arcUpdateListener updateListener;
	private final ToolsManager tm;

	/**
	 * Mirrors whether this view's visibility is VISIBLE; it stays in step only because every
	 * change goes through setIsVisible.
	 */
	public boolean mVisible = false;
	/**
	 * True while this view is attached to the window manager; addToWindow checks it to avoid a
	 * second add, and removeView clears it even when removal throws.
	 */
	private boolean mInWindow;

	private Display display;

	private BackgroundView mBackground;
	private AppinfoView mAppInfo;
	private AppKillView mAppKill;
	private ArcView arc_layout;

	public int location;

	/**
	 * Saved by addToWindow and added to touch coordinates in showRunnable and setLocation.
	 */
	private int offsetY;
	private int offsetX;

	/**
	 * Milliseconds from touch down to showing the arc, parsed from a string preference in
	 * addToWindow; a non-numeric value makes Integer.valueOf throw.
	 */
	private int triggerdelay;
	/**
	 * Last touch position in this view's coordinates, written on every touch event and read by
	 * showRunnable.
	 */
	private int mX;
	private int mY;
	/**
	 * True while no gesture is open; the accepted down sets it false and an up or cancel sets it
	 * back.
	 */
	private boolean upAction = true;

	/**
	 * Pixel sizes converted from dp preferences; they size the arc and also pad the clamping in
	 * showRunnable.
	 */
	public int childSize;
	public int childSizePadding;
	public int arcSize;

	private WindowManager.LayoutParams paramBar;

    private boolean pAppInfo;
    private boolean pAppKill;
    private boolean pLivePreview;
    private String transAnim;
    private int pColorVal;
    private boolean pQuickBack;
    private boolean mHalo;

	/**
	 * Top activity recorded by savePreviewState; the live preview returns to it when the finger
	 * leaves an app item.
	 */
	private String previewPackage,previewActivity;
	/**
	 * Shared by every ArcWindow; the first constructor creates it and later ones reuse it.
	 */
	public static KeyEventExecutor myEventHandler;

	public ArcWindow(Context context, WindowManager wReal, int loc,
			Display displ, arcUpdateListener mUpdateListener) {
		super(context);
		mContext = context;
		wm = wReal;
		tm = new ToolsManager(mContext);
		display = displ;
		updateListener  = mUpdateListener;

		// Starts hidden and non-focusable; its own touch listener drives the whole gesture.
		setIsVisible(View.GONE);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnTouchListener(touch);

		// Preferences are read once here, so later changes reach only a new ArcWindow; each size
		// is stored in dp and converted by calculateDpi.
		pAppInfo = tm.getBool(mContext.getString(R.string.key_app_info));
		pAppKill = tm.getBool(mContext.getString(R.string.key_app_kill));
		pLivePreview = tm.getBool(mContext.getString(R.string.key_livepreview));
		transAnim = tm.getString(mContext.getString(R.string.key_transition));
		pColorVal = tm.getInt(mContext.getString(R.string.key_color_value), Color.WHITE);
		pQuickBack = tm.getBool(mContext.getString(R.string.key_quick_back));
		mHalo = tm.getBool(mContext.getString(R.string.key_halo_float));
		childSizePadding = tm.calculateDpi(tm.getInt(mContext.getString(R.string.key_arc_icon_padding), false));
		childSize = tm.calculateDpi(tm.getInt(mContext.getString(R.string.key_arc_icon_size), false));
		arcSize = tm.calculateDpi(tm.getInt(mContext.getString(R.string.key_arc_size), false));
		
		
		location = loc;

		if (myEventHandler==null)
			myEventHandler = new KeyEventExecutor(mContext);
		
		
		// The helper overlays share the window manager but are attached only in addToWindow.
		mBackground = new BackgroundView(mContext, wReal);
		mAppInfo = new AppinfoView(mContext, wReal,pColorVal);
		mAppKill = new AppKillView(mContext, wReal);

		arc_layout = new ArcView(context,childSizePadding,childSize,arcSize, loc);
		arc_layout.setListener(mListener);
		addView(arc_layout);
	}

	/**
	 * Arc callbacks; each position indexes the page's parallel lists items_id, items_package,
	 * items_activity, items_title and items_version.
	 */
	private ArcView.arcActions mListener = new ArcView.arcActions() {
		public void OnSelectionChanged(int position, int radiusIndex,
				boolean outside, boolean recenter, boolean center, ArcPage page) {
			// A position of zero or more means an item is under the finger; page and index are
			// stored for runappinfo, and a pending info update is dropped before a new one is
			// posted so only the latest selection is shown.
			if (position>-1){
				arc_page = page;
				findex = position;
				
				removeCallbacks(runappinfo);
				post(runappinfo);
				
				// With live preview on, an app or pinned-app item is brought forward; any other
				// item returns to the app saved at touch down.
				if (pLivePreview){
					int inID = -1;
					if (position>-1)
						inID = arc_page.items_id.get(position);
					
					if(inID == RecentApps.ITEM_APP_ID || inID == RecentApps.ITEM_PINNED_APP_ID){
						previewApp(arc_page.items_package.get(position),
								arc_page.items_activity.get(position));
					}else{
						previewApp(previewPackage, previewActivity);	
					}
				}
			}else{
				// No item selected: inside the arc the info panel hides and the preview reverts to
				// the saved app; outside the arc nothing changes.
				if (!outside) {
					mAppInfo.hideView();
					if (pLivePreview)
						previewApp(previewPackage, previewActivity);
				}
			}
		}

		// App items act only when live preview is off: radiusIndex -1 opens the app, or a floating
		// window when mHalo is set; otherwise options picks kill, floating window, pin or unpin.
		public void OnTap(int position, int radiusIndex, int options, ArcPage page) {
			if (position>=0){
				int itemID = page.items_id.get(position);
				if ((itemID == RecentApps.ITEM_APP_ID || itemID == RecentApps.ITEM_PINNED_APP_ID)
						&& !pLivePreview) {
					if (radiusIndex == -1) {
						if (!mHalo){
							openApp(page.items_package.get(position),
									page.items_activity.get(position), false);
						}else{
							openHalo(page.items_package.get(position),
									page.items_activity.get(position));	 
						}
					} else if (options == ArcView.OPTIONS_DELETE) {
						//kill app
						tm.killApp(page.items_package
								.get(position));
						// The app is killed first, then the kill animation plays with its icon if
						// that preference is on.
						animateKill(page.items_package
								.get(position), page.items_activity
								.get(position));
					} else if (options == ArcView.OPTIONS_HALO && !pLivePreview) {
						//preview
						openHalo(page.items_package.get(position), page.items_activity.get(position));						
					} else if (options == ArcView.OPTIONS_PIN && itemID == RecentApps.ITEM_APP_ID) {
						//pin app
						showToast(page.items_title.get(position) + " " + mContext.getString(R.string.pinned));
						// The pin is stored at once; the owner is told one second later with this
						// window's location.
						arc_layout.recent_apps.pinApp(page.items_package
								.get(position), page.items_activity
								.get(position), true);
						
						postDelayed(new Runnable() {
							@Override
							public void run() {
								updateListener.onPinChanged(location);
							}						
						}, 1000);
						
					} else if (options == ArcView.OPTIONS_PIN && itemID == RecentApps.ITEM_PINNED_APP_ID) {
						//unpin app
						showToast(page.items_title.get(position) + " " + mContext.getString(R.string.unpinned));
						// Same as pinning, with false to remove the pin.
						arc_layout.recent_apps.pinApp(page.items_package
								.get(position), page.items_activity
								.get(position), false);	
						
						postDelayed(new Runnable() {
							@Override
							public void run() {
								updateListener.onPinChanged(location);
							}						
						}, 1000);				
					}
				} else{
					// Reached for non-app items, or for app items while live preview is on: back
					// sends a back key, home opens the home screen, other ids do nothing.
					if (itemID == RecentApps.ITEM_BACK_ID) {					
						myEventHandler.sendKeys(KeyEvent.KEYCODE_BACK);
					} else if (itemID == RecentApps.ITEM_HOME_ID) {
						openHome();
					}
				}
			}
		}

		// With quick back on, a back tap sends a back key and vibrates, and one second later
		// records the new top activity as the preview return target.
		public void onTapBack() {
			if (pQuickBack) {
				myEventHandler.sendKeys(KeyEvent.KEYCODE_BACK);
				tm.vibration();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						savePreviewState();
					}
				}, 1000);
			}
		}
	};

	/**
	 * Selection shared with runappinfo; both are set before the runnable is posted.
	 */
	private ArcPage arc_page;
	private int findex;
	Runnable runappinfo = new Runnable() {
		@Override
		public void run() {
			setAppInfo(arc_page.items_id.get(findex),
					arc_page.items_package.get(findex),
					arc_page.items_activity.get(findex),
					arc_page.items_title.get(findex),
					arc_page.items_version.get(findex));		 			
		}
	};

	private void setAppInfo(int itemID, String mpackage,
			String mactivity, String mTitle, String mVersion) {
		// Nothing happens with the info preference off. An id of zero or more shows the icon-pack
		// icon with title and version; below zero, ITEM_EMPTY_ID hides the panel, home, back and
		// nav show a label, and any other id shows an empty title.
		if (itemID>=0 && pAppInfo) {
			IconManager im = new IconManager(mContext);
			im.loadIconPacks();
			im.setPackage(mpackage);
			im.setActivity(mactivity);		
			mAppInfo.setValues(mTitle,
					mContext.getString(R.string.app_version) + " "
							+ mVersion, im.getFromIconPack());
			mAppInfo.showView();
		} else if (pAppInfo) {
			if (itemID == RecentApps.ITEM_EMPTY_ID) {
				mAppInfo.hideView();
			} else {
				String title = "";				
				switch (itemID) {
					case RecentApps.ITEM_HOME_ID:
						title = mContext.getString(R.string.home);
						break;
					case RecentApps.ITEM_BACK_ID:
						title = mContext.getString(R.string.back);
						break;
					case RecentApps.ITEM_NAV_ID:
						title = mContext.getString(R.string.next);
						break;
				}
				mAppInfo.setValues(title);
				mAppInfo.showView();
			}
		}
	}

	private void animateKill(String mpackage,
			String mactivity) {
		// Runs only when the kill preference is on, using the icon-pack icon for the package and
		// activity.
		if (pAppKill){
			IconManager im = new IconManager(mContext);
			im.loadIconPacks();
			im.setPackage(mpackage);
			im.setActivity(mactivity);
			mAppKill.showAnimation(im.getFromIconPack());				
		}
	}

	public void setContent() {
		arc_layout.setContent();
	}
	
	/**
	 * Returns a 100 dp square copy of the empty drawable with a 90 dp circle, 4 dp stroke in the
	 * chosen color, drawn at its centre; the copy is mutable so the canvas can draw on it.
	 */
	private Bitmap loadCircle(){
		int size = tm.calculateDpi(100);
		int circle = tm.calculateDpi(90);
		int stroke = tm.calculateDpi(4);
		
		Bitmap bg = ToolsManager.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.empty));
		bg = Bitmap.createScaledBitmap(bg.copy(Bitmap.Config.ARGB_8888, true), size, size, true);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);	
		paint.setColor(pColorVal);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
	
		Canvas comboImageIconBg = new Canvas(bg);
		comboImageIconBg.drawCircle(size / 2, size / 2,
				circle / 2, paint);

		return bg;
	}
		
	/**
	 * Each overlay is removed in its own try so one failure doesn't stop the rest; info and kill
	 * are removed only when their preferences are on, as in addToWindow.
	 */
	public void removeView() {	
		try {
			wm.removeView(this);
		} catch (Exception e) {
			Log.e("ArcWindowException:", e.getMessage());
		} finally { mInWindow = false; }
		
		try {
			if (pAppInfo)
				mAppInfo.removeView();
		} catch (Exception e) {
			Log.e("ArcWindowException:", e.getMessage());
		}
		
		try {
			mBackground.removeView();
		} catch (Exception e) {
			Log.e("ArcWindowException:", e.getMessage());
		}
		
		try {
			if (pAppKill)
				mAppKill.removeView();
		} catch (Exception e) {
			Log.e("ArcWindowException:", e.getMessage());
		}
		
		
	}

	/**
	 * Offsets and trigger delay are refreshed on every call, but the overlays are attached only
	 * when not already in the window.
	 */
	public void addToWindow(int offsety, int offsetx) {

		offsetY = offsety;
		offsetX = offsetx;
		triggerdelay = Integer.valueOf(tm
				.getString(mContext.getString(R.string.key_trigger_delay)));
	
		if (!mInWindow) {
			paramBar = new WindowManager.LayoutParams();
			// Not-touch-modal lets touches outside the window pass to other windows, not-focusable
			// leaves key input with the app underneath, and match-parent covers the screen.
			paramBar.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			
			paramBar.format = PixelFormat.RGBA_8888;
			paramBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			paramBar.gravity = Gravity.TOP | Gravity.LEFT;
			paramBar.height = WindowManager.LayoutParams.MATCH_PARENT;
			paramBar.width = WindowManager.LayoutParams.MATCH_PARENT;
				
			// Added before this window, so with the same window type the background sits beneath
			// the arc.
			mBackground.addToWindow();
			wm.addView(this, paramBar);
			if (pAppInfo)
				mAppInfo.addToWindow();
			if (pAppKill)
				mAppKill.addToWindow();
			mInWindow = true;
		} 
	}
	
	/**
	 * Location 1 sits at x 0, location 2 at the right edge and location 4 at the bottom.
	 */
	public void setLocation(int y, int x) {
		// For side locations the arc's offset follows offsetY minus the new y, and the info panel
		// goes to the opposite side; at the bottom the x offset follows instead and half of
		// bgMargin is added vertically.
		switch (location) {
		case ArcView.LOCATION_LEFT:
			arc_layout.setOffset(offsetY - y, offsetX);

			mAppInfo.setLocation(Gravity.RIGHT);
			break;
		case ArcView.LOCATION_RIGHT:
			arc_layout.setOffset(offsetY - y, offsetX);		
			
			mAppInfo.setLocation(Gravity.LEFT);
			break;
		case ArcView.LOCATION_BOTTOM:
			arc_layout.setOffset(offsetY + arc_layout.bgMargin / 2, offsetX
					- x);
			
			mAppInfo.setLocation(Gravity.RIGHT);
			break;
		}
		
		// From Honeycomb the arc moves with setX/setY; older versions place it by top-left margins
		// on an arcSize square.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			arc_layout.setX(x);
			arc_layout.setY(y);
		} else {
			LayoutParams params = new LayoutParams(arcSize,arcSize);
			params.setMargins(x, y, 0, 0);
			params.gravity = Gravity.TOP;
			arc_layout.setLayoutParams(params);
			arc_layout.requestLayout();
		}
	}

	/**
	 * The only place visibility changes, keeping mVisible in step.
	 */
	private void setIsVisible(int visibleInt) {
		setVisibility(visibleInt);
		mVisible = visibleInt == View.VISIBLE;
	}

	public void showView() {
		if (!mVisible) {	
			mBackground.showView();
			setIsVisible(VISIBLE);
			// The no-recent message shows only when the arc list is empty.
			mBackground.setTitleVisibity(!arc_layout.emptyList ? View.GONE : View.VISIBLE);
		}	
	}

	public void hideView() {
		if (mVisible) {
			setIsVisible(GONE);
			mBackground.hideView();
			mAppInfo.hideView();
			// Clearing the list makes the next touch down reload content through setContent.
			arc_layout.clearList();
		}
	}

	public OnTouchListener touch = new OnTouchListener() {
		public boolean onTouch(View mview, MotionEvent event) {
			// Every event updates mX and mY and is consumed; only a null event returns false.
			if (event != null) {
				mY = (int) event.getY();
				mX = (int) event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// An ACTION_DOWN is only handled when no gesture is open (upAction), so one
					// gesture never restarts the arc.
					if (upAction) {
						upAction = false;
						setContent();
						// The arc appears only if the finger stays down for triggerdelay; an
						// earlier up removes the pending showRunnable.
						postDelayed(showRunnable, triggerdelay);
						arc_layout.mTouchListener.onTouch(mview, event);
						
						if (pLivePreview){
							// Records the app on top at touch down so the preview can return to
							// it.
							savePreviewState();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					arc_layout.mTouchListener.onTouch(mview, event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The arc sees the up before the pending show is cancelled and the window
					// hidden.
					arc_layout.mTouchListener.onTouch(mview, event);
					upAction = true;
					removeCallbacks(showRunnable);
					hideView();
					break;
				}
				
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Acts only while the gesture is still down and the arc is hidden. Side locations center the
	 * arc near the finger, nudged down by a third of childSize, then clamp it to the display.
	 * Example: offsetY 0, mY 500, childSize 90, arcSize 600 gives 0+500+30-300 = 230; on an 800 px
	 * display 230+600+45 exceeds 800, so y becomes 800-600-45 = 155.
	 */
	Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			if (!upAction && !mVisible){
				switch (location) {
				case 1:
                    int valyl;
					valyl = offsetY + mY + (childSize / 3) - (arcSize / 2);

					if (valyl + arcSize + (childSize / 2) > display.getHeight())
                        valyl = display.getHeight() - arcSize - (childSize / 2);
					if (valyl < 0)
						valyl = 0;
					
					setLocation(valyl, 0);
					showView();
					break;
				case 2:
					int valyr;
					valyr = offsetY + mY + (childSize / 3) - (arcSize / 2);

					if (valyr + arcSize + (childSize / 2) > display.getHeight())
						valyr = display.getHeight() - arcSize - (childSize / 2);
					if (valyr < 0)
						valyr = 0;
									
					// Puts the arc's left edge arcSize plus half a childSize in from the right
					// side of the display.
					setLocation(valyr, display.getWidth() - arcSize - (childSize / 2));

					showView();
					break;
				case 4:
					int valxb;
					// Centres on the finger horizontally, clamps to the width the same way, and
					// fixes y so the arc plus half a childSize ends at the bottom.
					valxb = offsetX + mX - (arcSize / 2);

					if (valxb + arcSize + (childSize / 2) > display.getWidth())
						valxb = display.getWidth() - arcSize - (childSize / 2);
					if (valxb < 0)
						valxb = 0;

					setLocation(display.getHeight() - arcSize - (childSize / 2), valxb);

					showView();
					break;
				}
			}
		}
	};

	/**
	 * Asks PreviewHelper to go home with the chosen transition, with empty app fields and preview
	 * off; NEW_TASK lets the start come from a non-activity context.
	 */
	private void openHome()
	{
		boolean pAnimate = true;
		boolean pPreview = false;
		Bundle args = new Bundle();
		args.putString("apackage", "");
		args.putString("aactivity", "");
		args.putBoolean("animate", pAnimate);
		args.putString("animation", transAnim);
		args.putString("action", "home");
		args.putBoolean("preview", pPreview);
		
		Intent intent = new Intent(mContext, PreviewHelper.class);
		intent.putExtras(args);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);	
	}
	
	/**
	 * Same extras as openHome with action "app" and the target, passing the preview flag through
	 * to PreviewHelper.
	 */
	private void openApp(final String mpackage,
			final String mactivity, boolean pPreview) {
		boolean pAnimate = true;
		
		Bundle args = new Bundle();
		args.putString("apackage", mpackage);
		args.putString("aactivity", mactivity);
		args.putBoolean("animate", pAnimate);
		args.putString("animation", transAnim);
		args.putString("action", "app");
		args.putBoolean("preview", pPreview);
		
		Intent intent = new Intent(mContext, PreviewHelper.class);
		intent.putExtras(args);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);	
	}	
	
	/**
	 * Uses the package's launch intent when it names the same class as the explicit launcher
	 * intent, otherwise the explicit one. On SecurityException it falls back to the launch intent,
	 * except for the package installer; other failures are logged.
	 */
	private void openHalo(final String mpackage,
			final String mactivity) {
		int sdkVersion = Build.VERSION.SDK_INT;
		final Intent mLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mpackage);
		// A package with no launcher entry has no launch intent; the explicit intent below serves.
		if (mLaunchIntent != null) {
			mLaunchIntent.addFlags(8192);
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}
        try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(8192);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			intent.setComponent(new ComponentName(mpackage, mactivity));
			boolean checkIntext = mLaunchIntent != null && ((mLaunchIntent.getComponent().getClassName()).equals(intent.getComponent().getClassName()));
			mContext.startActivity(checkIntext ? mLaunchIntent : intent);
        } catch (SecurityException e) {
				if (!mpackage.equals("com.android.packageinstaller") && mLaunchIntent != null) {
					mContext.startActivity(mLaunchIntent);
				}
		}catch (Exception e) {
			Log.e("action/package",e.getMessage());
		}			
		
	}
	
	/**
	 * Does nothing when the target is already on top. Otherwise, with mHalo on, any app other than
	 * the saved return target opens in a floating window; the return target, or every app when
	 * mHalo is off, goes through openApp with preview set.
	 */
	private void previewApp(final String tpackage,
			final String tactivity) {

		boolean mHome = previewPackage.equals(tpackage) && previewActivity.equals(tactivity);
		if (!checkCurrent(tpackage,tactivity)){
			if (mHalo && !mHome){
				openHalo(tpackage, tactivity);
			}else{
				openApp(tpackage,tactivity, true);		
			}
		}	
	}	
	
	/**
	 * Reads the top activity of the first getRunningTasks entry; get(0) throws if the list is
	 * empty.
	 */
	private void savePreviewState() {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		previewPackage  = recentTasks.get(0).topActivity.getPackageName();
		previewActivity = recentTasks.get(0).topActivity.getClassName();
	}
	
	/**
	 * Reads the top activity the same way as savePreviewState and compares both package and class.
	 */
	private boolean checkCurrent(String tpackage,String tactivity) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		String checkPackage  = recentTasks.get(0).topActivity.getPackageName();
		String checkActivity = recentTasks.get(0).topActivity.getClassName();
		return (checkPackage.equals(tpackage) && checkActivity.equals(tactivity));
	}	
	
	public void refreshPinnedApps(){
		arc_layout.recent_apps.refreshPinnedApps();
	}
	
	/**
	 * Posts the toast through a Handler on the calling thread's looper.
	 */
	private void showToast(String msg){
		// pop toast
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});	
	}
     
}
