/*
 * Runs as a foreground service that lays invisible touch strips over the left, right and bottom
 * screen edges, each as a system alert window, and pairs each strip with an ArcWindow switcher.
 * Touches on a strip are forwarded to its ArcWindow. Each start command rebuilds strips and
 * switchers from settings read through ToolsManager, and addMainHandler must run before
 * addSwitcher because it computes the pixel positions the switchers reuse. When the keyboard-block
 * setting is on and root is available, a background thread polls keyboard state through one shared
 * su shell and posts removal or re-adding of all overlays to the main thread. A broadcast receiver
 * re-lays the overlays after configuration changes and hides open switchers when the screen turns
 * off.
 */
package com.fb.looprtaskswitcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fb.looprtaskswitcher.tools.KeyEventExecutor;
import com.fb.looprtaskswitcher.tools.ToolsManager;
import com.fb.looprtaskswitcher.views.ArcView;
import com.fb.looprtaskswitcher.views.ArcWindow;

import eu.chainfire.libsuperuser.Shell;

import java.io.DataOutputStream;
import java.io.IOException;

public class MainService extends Service {
	private ToolsManager tm;
	private Context mContext = null;
	private WindowManager wm = null;
	/**
	 * True while the strips and switchers have been removed because the keyboard is up. It is
	 * written only by runnables posted to the main thread, and it is read by the polling thread
	 * and the device receiver.
	 */
	private boolean tLooprPaused = false;
	
	/* Handler */
	private int lefty, righty, my;
	/**
	 * Thickness in pixels of the left and right strips, used exactly as stored in settings, with
	 * no scaling.
	 */
	private int sensivityl, sensivityr;
	private View view_main_handler_left, view_main_handler_right;
	private View view_main_handler_bottom;
	private Display display;
	/**
	 * These ids serve as view ids, so the touch listener can tell the strips apart. The left and
	 * right ids are also passed to ArcWindow as its location, while the bottom switcher gets
	 * ArcView.LOCATION_BOTTOM instead.
	 */
	private static final int mLeftHandler = 1;
	private static final int mRightHandler = 2;
	private static final int mBottomHandler = 3;
	/**
	 * The same id is used in both branches of onForeground, so there is one foreground
	 * notification.
	 */
	private static final int mNotiId = 345;
	private static final boolean mDebug = false;
	
	/* Switcher */
	private ArcWindow arc_window_left, arc_window_right, arc_window_bottom;
	/**
	 * bottomx is the pixel x offset of the bottom strip, set in addBottom and reused by
	 * addSwitcher to place the bottom arc.
	 */
	private int bottomx, sensivityb;
	/**
	 * This is non-null only while the keyboard-block polling thread has been started and not yet
	 * stopped.
	 */
	private runningAppThread mCurAppThread;
	private boolean mKeyboardBlock;
	/**
	 * suAvailable is set by suTask. suProcess and suOutputStream are one long-lived root shell
	 * shared by every poll.
	 */
	private boolean suAvailable;
	private Process suProcess;
	private DataOutputStream suOutputStream;
	
	/* keyHandler */
	public static KeyEventExecutor myEventHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound. It only runs as a started service.
		return null;
	}

	@Override
	public void onDestroy() {
		// Each teardown step is wrapped or null-checked so one failure does not skip the rest.
		// Setting the thread to DONE ends its loop at the next check, and interrupt wakes it out
		// of sleep at once.
		super.onDestroy();
		serviceCleaner();
		try{unregisterReceiver(mDeviceReceiver);}catch(Exception e){}
		try{suProcess.destroy();}catch(Exception e){}
		if (mCurAppThread != null) {
			mCurAppThread.setState(runningAppThread.DONE);
			mCurAppThread.interrupt();
			mCurAppThread=null;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		tm = new ToolsManager(mContext);
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// The service goes to the foreground before the receiver and key executor are set up.
		onForeground();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mDeviceReceiver, intentFilter);
		
		if (myEventHandler == null) myEventHandler = new KeyEventExecutor(mContext);
	}
	
	@SuppressWarnings("deprecation")
	private void onForeground() {
		int	mIdResource = R.drawable.icon_notification;
		int apiLevel=android.os.Build.VERSION.SDK_INT;
		Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pIntent = PendingIntent.getActivity( getApplicationContext(), 0, mIntent, 0);
		
		
		if(apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){ //API level 18 and above
		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	        .setContentTitle(getString(R.string.app_name))
	        .setContentText(getString(R.string.notification_desc))
	        .setSmallIcon(mIdResource)
	        .setContentIntent(pIntent)
	        .setOngoing(true)
	        .setWhen(0)
	        .setPriority(Notification.PRIORITY_MIN);
	        startForeground(mNotiId, mBuilder.getNotification());
        }else{
        	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	        .setContentTitle(getString(R.string.app_name))
	        .setContentText(getString(R.string.notification_desc))
	        .setSmallIcon(tm.getBool("noti_enabled")?R.drawable.icon_notification:0)
	        .setContentIntent(pIntent)
	        .setOngoing(true)
	        .setWhen(0)
	        .setPriority(Notification.PRIORITY_MIN);
	        startForeground(mNotiId, mBuilder.getNotification());
        }
	}
	
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {	
		serviceStarter();
		return START_STICKY;
	}
	

	/**
	 * The root check runs asynchronously, so suAvailable may still be false when the polling
	 * thread starts. The thread re-checks it on every loop. The strips must be added before the
	 * switcher because getParamsLeft, getParamsRight and addBottom compute lefty, righty and
	 * bottomx. The thread starts only if the setting is on and none is running. It is stopped by
	 * interrupt when the setting is off.
	 */
	private void serviceStarter() {
		if (!suAvailable){
			suTask sutask = new suTask();
			sutask.execute(0);
		}
		addMainHandler();
		addSwitcher();
		mKeyboardBlock = tm.getBool(getString(R.string.key_keyboard_block));
		if (mKeyboardBlock && mCurAppThread == null){	
			mCurAppThread = new runningAppThread(new Handler());
			mCurAppThread.start(); 
		} else {
			if(!mKeyboardBlock && mCurAppThread!=null){		
			mCurAppThread.interrupt();
			mCurAppThread = null;
			}
		}
	}
	
	/**
	 * This removes the switchers first, then the strips.
	 */
	private void serviceCleaner() {
		removeSwitcher();
		removeMainHandler();
	}
	
	/**
	 * Each removal has its own try, so a strip that was never added or is null does not stop the
	 * others from being removed.
	 */
	public void removeMainHandler() {
		try{((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view_main_handler_left);}catch(Exception e){}
		try{((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view_main_handler_right);}catch(Exception e){}
		try{((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view_main_handler_bottom);}catch(Exception e){}
	}
	/**
	 * Existing strips are removed first, so repeated calls (restarts, configuration changes,
	 * keyboard resume) do not stack duplicate windows. Each enabled edge gets a transparent
	 * bar_handler view whose thickness comes from its sensitivity setting.
	 */
	public void addMainHandler() {
		sensivityl = tm.getInt(getString(R.string.key_trigger_sensitivtyL), false);
		sensivityr = tm.getInt(getString(R.string.key_trigger_sensitivtyR), false);
		removeMainHandler();
		ImageView imgHandler;
		if (tm.getBool(getString(R.string.key_trigger_left))) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view_main_handler_left = inflater.inflate(R.layout.bar_handler, null);
			view_main_handler_left.setOnTouchListener(touch);
			view_main_handler_left.setId(mLeftHandler);
			imgHandler = (ImageView)view_main_handler_left.findViewById(R.id.imgHandler);
			imgHandler.setBackgroundColor(Color.TRANSPARENT);
			imgHandler.getLayoutParams().width = sensivityl;
			wm.addView(view_main_handler_left, getParamsLeft());
		}
		if (tm.getBool(getString(R.string.key_trigger_right))) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view_main_handler_right = inflater.inflate(R.layout.bar_handler, null);
			view_main_handler_right.setOnTouchListener(touch);
			view_main_handler_right.setId(mRightHandler);
			imgHandler = (ImageView)view_main_handler_right.findViewById(R.id.imgHandler);
			imgHandler.setBackgroundColor(Color.TRANSPARENT);
			imgHandler.getLayoutParams().width = sensivityr;
			wm.addView(view_main_handler_right, getParamsRight());
			
		}
		if (tm.getBool(getString(R.string.key_trigger_bottom))) {
			addBottom();
		}
	}
	/**
	 * Settings hold percentages of the display height, and multiplying before dividing keeps the
	 * integer precision. Example: ly 30, height 1920 and a status bar of 50 give 30*1920/100+50 =
	 * 626, and lsize 20 gives 384. NOT_FOCUSABLE leaves keyboard focus with the app below,
	 * NOT_TOUCH_MODAL lets touches outside the strip pass through, and LAYOUT_IN_SCREEN measures y
	 * from the screen top. This also stores lefty as a side effect.
	 */
	private WindowManager.LayoutParams getParamsLeft() {
		int dHeight = display.getHeight(); // deprecated
		lefty = tm.getInt(getString(R.string.key_trigger_ly), false);
		int size = tm.getInt( getString(R.string.key_trigger_lsize), false);
		lefty = lefty * dHeight / 100 + tm.getStatusbarHeight();
		size = size * dHeight / 100;

		WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		myParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		myParams.format = PixelFormat.TRANSLUCENT;
		myParams.width = LayoutParams.WRAP_CONTENT;
		myParams.height = size;
		myParams.y = lefty;
		myParams.x = 0;
		myParams.gravity = Gravity.LEFT | Gravity.TOP;
		return myParams;
	}
	/**
	 * This mirrors getParamsLeft. RIGHT gravity makes x=0 the right edge, and righty is stored for
	 * addSwitcher.
	 */
	private WindowManager.LayoutParams getParamsRight() {
		int dHeight = display.getHeight(); // deprecated
		righty = tm.getInt(getString(R.string.key_trigger_ry), false);
		int size = tm.getInt( getString(R.string.key_trigger_rsize), false);
		righty = righty * dHeight / 100 + tm.getStatusbarHeight();
		size = size * dHeight / 100;

		WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		myParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		myParams.format = PixelFormat.TRANSLUCENT;
		myParams.width = LayoutParams.WRAP_CONTENT;
		myParams.height = size;
		myParams.y = righty;
		myParams.x = 0;
		myParams.gravity = Gravity.RIGHT | Gravity.TOP;
		return myParams;
	}
	/**
	 * Position and length are percentages of the display width. Example: bx 25 and bsize 50 on a
	 * width of 1080 give x=270 and a 540 px strip. The window wraps its content, so the image's
	 * width (length) and height (sensitivity) fix its size, and BOTTOM gravity with y=0 pins it to
	 * the bottom edge.
	 */
	private void addBottom() {
		sensivityb=tm.getInt(getString(R.string.key_trigger_sensitivtyB), false);
		bottomx=tm.getInt(getString(R.string.key_trigger_bx), false);
		int dWidth=display.getWidth();
		int size = tm.getInt(getString(R.string.key_trigger_bsize), false);
		bottomx=bottomx*dWidth/100;
		size=size*dWidth/100;
		
        WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        myParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        myParams.format = PixelFormat.TRANSLUCENT;
        myParams.width = LayoutParams.WRAP_CONTENT;
        myParams.height = LayoutParams.WRAP_CONTENT;        
        myParams.y = 0;
        myParams.x = bottomx;
        myParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view_main_handler_bottom = inflater.inflate(R.layout.bar_handler, null);
		view_main_handler_bottom.setOnTouchListener(touch);
		view_main_handler_bottom.setId(mBottomHandler);
		ImageView imgHandler = (ImageView)view_main_handler_bottom.findViewById(R.id.imgHandler);
		imgHandler.setBackgroundColor(Color.TRANSPARENT);
		imgHandler.getLayoutParams().height = sensivityb;
		imgHandler.getLayoutParams().width = size;

        wm.addView(view_main_handler_bottom, myParams);
    }
	/**
	 * Like removeMainHandler, each removal is isolated, so a null or never-shown arc does not
	 * block the others.
	 */
	public void removeSwitcher(){
		try{arc_window_left.removeView();}catch(Exception e){}
		try{arc_window_right.removeView();}catch(Exception e){}
		try{arc_window_bottom.removeView();}catch(Exception e){}
	}
	/**
	 * This relies on the lefty, righty and bottomx values computed by addMainHandler in the same
	 * pass. A pin change in one arc makes every other existing arc, with a different location,
	 * refresh its pinned apps. Each arc is added and then hidden immediately, so it appears only
	 * through strip touches.
	 */
	private void addSwitcher() {
		removeSwitcher();
		ArcWindow.arcUpdateListener updateListener = new ArcWindow.arcUpdateListener() {
			@Override
			public void onPinChanged(int location) {
				if (arc_window_left != null && arc_window_left.location != location) arc_window_left.refreshPinnedApps();
				if (arc_window_right != null && arc_window_right.location != location) arc_window_right.refreshPinnedApps();
				if (arc_window_bottom != null && arc_window_bottom.location != location) arc_window_bottom.refreshPinnedApps();
			}
		};
		if (tm.getBool(getString(R.string.key_trigger_left))) {
			arc_window_left = new ArcWindow(mContext, wm, mLeftHandler,display, updateListener);
			arc_window_left.addToWindow(lefty, 0);
			arc_window_left.hideView();
		} 
		if (tm.getBool(getString(R.string.key_trigger_right))) {
			arc_window_right = new ArcWindow(mContext, wm, mRightHandler,display, updateListener);
			arc_window_right.addToWindow(righty, arc_window_right.arcSize);
			arc_window_right.hideView();
		} 
		if (tm.getBool(getString(R.string.key_trigger_bottom))) {
			arc_window_bottom = new ArcWindow(mContext, wm, ArcView.LOCATION_BOTTOM,display, updateListener);
			arc_window_bottom.addToWindow(arc_window_bottom.arcSize, bottomx);
			arc_window_bottom.hideView();
		}
	}
	
	/* handling of touch input */
	View.OnTouchListener touch = new View.OnTouchListener() {
		// The strip's id picks its arc, and the event goes to both the arc's dispatchTouchEvent
		// and its own touch listener. Returning true consumes ACTION_DOWN, so the strip keeps
		// receiving the rest of the gesture. A null event returns false.
		public boolean onTouch(View mview, MotionEvent event) {
			if (event == null)
				return false;
			switch (mview.getId()) {
				case mLeftHandler:
					arc_window_left.dispatchTouchEvent(event);
					arc_window_left.touch.onTouch(arc_window_left, event);
					break;
				case mRightHandler:
					arc_window_right.dispatchTouchEvent(event);
					arc_window_right.touch.onTouch(arc_window_right, event);
					break;
				case mBottomHandler:
					arc_window_bottom.dispatchTouchEvent(event);
					arc_window_bottom.touch.onTouch(arc_window_bottom, event);
					break;
			}
			return true;
		}
	};
	
	/*-----------------------------------------------------------------------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	/*------------------------------------------Running App Thread-----------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	
	private class runningAppThread extends Thread {
		static final int DONE = 0;
		static final int RUNNING = 1;
		Handler mHandler;
		int mState;
		/**
		 * Tracks the last keyboard state read. The two branches below just set it equal to
		 * isKeyboardActive.
		 */
		boolean tPauseKeyboard=false;

		runningAppThread(Handler h) {
			mHandler = h;
			mState = RUNNING;
		}

		public void setState(int state) {
			mState = state;
		}

		/**
		 * Every 2.5 s the loop reads keyboard state through the shared su shell, but only when
		 * root is available and blocking is enabled; otherwise tPauseKeyboard stays false. On a
		 * change between keyboard state and tLooprPaused, it waits 500 ms and then posts the
		 * removal or re-adding through mHandler. mHandler was created on the main thread, so
		 * window views are changed there. The loop ends when mState leaves RUNNING or when an
		 * interrupt lands during sleep. Any other exception also ends the thread.
		 */
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				for(;mState==RUNNING;) {
					if (suAvailable && mKeyboardBlock) {
						boolean isKeyboardActive = ToolsManager.inputState(suProcess,	suOutputStream);
						if (isKeyboardActive==false && tPauseKeyboard==true){
							tPauseKeyboard=false;
						}else if (isKeyboardActive==true && tPauseKeyboard==false){
							tPauseKeyboard=true;
						}
					}
					if (tPauseKeyboard==true && tLooprPaused==false){
						Thread.sleep(500);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								tLooprPaused = true;
								removeSwitcher();
								removeMainHandler();
							}
						  });
					}else if (tLooprPaused==true && tPauseKeyboard==false){
						Thread.sleep(500);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								tLooprPaused = false;
								addMainHandler();						
								addSwitcher();
							}
						  });
					}				
					Thread.sleep(2500);
				}
			} catch(InterruptedException e){
			} catch (NullPointerException e) {
			
			} catch (Exception e) {
				Log.e("RunningAppError" , e.getMessage());
			}
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------Device receiver------------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	/*-----------------------------------------------------------------------------------------------------------------*/
	
	private BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent myIntent) {

			// A configuration change such as rotation changes the display size, so positions are
			// recomputed. The strips and the switcher are re-added only when they are not paused for
			// the keyboard; the resume re-adds them.
			if (myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (tLooprPaused==false) {
					addMainHandler();	
					addSwitcher();
				}
			} else if (myIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen-off hides whichever arcs are currently visible. Screen-on takes no
				// action.
				if(arc_window_left != null){
					if(arc_window_left.mVisible){
						arc_window_left.hideView();
					}
				}
				if(arc_window_right != null){
					if(arc_window_right.mVisible){
						arc_window_right.hideView();
					}
				}
				if(arc_window_bottom != null){
					if(arc_window_bottom.mVisible){
						arc_window_bottom.hideView();
					}
				}
			} else if (myIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			}
		}
	};
	/**
	 * Finds out once whether root is available and opens the shared su shell used by the polling
	 * thread. suAvailable is set from the worker thread.
	 */
	private class suTask extends AsyncTask<Object, Void, String> {

        public suTask() {
        }
        protected String doInBackground(Object... input) {
			// Shell.SU.available runs su and waits for it, which is why this runs in
			// doInBackground and not on the main thread.
			suAvailable = Shell.SU.available();
			if (suAvailable){
				try {					
					// A single su process is kept open, and its input stream is reused on every
					// poll. If exec fails, suProcess stays null and root counts as unavailable.
					suProcess = Runtime.getRuntime().exec("su");
					suOutputStream = new DataOutputStream(suProcess.getOutputStream());
				} catch (IOException e) {suAvailable = false;}
			}
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
       
        }
    }
}
