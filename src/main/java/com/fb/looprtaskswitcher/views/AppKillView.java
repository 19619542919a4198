/*
 * Full-screen overlay that flashes an app icon: the icon pops in, then spins and shrinks away, and
 * the overlay hides itself once the animation has run. A caller attaches it with addToWindow, then
 * calls showAnimation with the icon. A delayed hider runnable and any touch on the overlay both
 * lead to hideView. setIsVisible keeps the public mVisible flag matching the real visibility, so
 * show and hide calls that would change nothing are skipped. removeView detaches the overlay and
 * clears mInWindow so addToWindow can attach it again.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;

public class AppKillView extends LinearLayout {

    private final Context mContext;
    private final WindowManager wm;

    /**
     * True between a successful addToWindow and the next removeView; it keeps the view from being
     * added to the window manager twice.
     */
    private boolean mInWindow;
    /**
     * Mirrors whether the view is VISIBLE; it is written only through setIsVisible.
     */
    public boolean mVisible = false;
    private FrameLayout mContentLayout;

    private ImageView appIcon;
    private ImageView appBg;

    private AnimationSet animo;
    private WindowManager.LayoutParams paramBar;

    private final ToolsManager tm;

    /**
     * Total length in ms of the icon animation, and also the delay before the hider runs, so the
     * view goes away as the spin ends.
     */
    int duration;

    public AppKillView(Context context, WindowManager mgr) {
        super(context);
        mContext = context;
        wm = mgr;

        tm = new ToolsManager(mContext);
        duration = 400;
        int offset = 100;

        // Timeline with duration 400 and offset 100: from 0 to 100 ms the icon grows from 80% to
        // full size, then from 100 to 400 ms it shrinks to zero while turning one full circle, all
        // pivoting on its centre.
        ScaleAnimation animIn = new ScaleAnimation(
                0.8f, 1.0f,
                0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animIn.setDuration(100);

        ScaleAnimation animOut = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animOut.setDuration(duration-offset);
        animOut.setStartOffset(offset);

        RotateAnimation rAnim = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setDuration(duration-offset);
        rAnim.setStartOffset(offset);
        animo = new AnimationSet(false);
        animo.addAnimation(animIn);
        animo.addAnimation(animOut);
        animo.addAnimation(rAnim);

        final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.killapp_layout, this, true);
        // Starts GONE, so mVisible begins false and the first show call goes through.
        setIsVisible(View.GONE);
        setFocusable(false);
        setFocusableInTouchMode(false);

        mContentLayout = (FrameLayout) findViewById(R.id.layoutContent);
        appIcon = (ImageView) findViewById(R.id.imgIcon);
        appBg = (ImageView) findViewById(R.id.imgBg);

        // set onTouchListener to hide view when touched
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideView();
                // Returning false leaves the touch unconsumed; the view still hides on any touch
                // event it receives.
                return false;
            }
        });
    }

    public void removeView() {
        try {
            // Throws if the view is not attached; the exception is logged and mInWindow is cleared
            // either way.
            wm.removeView(this);
        } catch (Exception e) {
            Log.e("countdownViewException:", e.getMessage());
        } finally{
            mInWindow = false;
        }
    }

    public void addToWindow() {
        if (!mInWindow) {

            paramBar = new WindowManager.LayoutParams();
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // NOT_FOCUSABLE keeps key input with the app underneath; NOT_TOUCH_MODAL sends touches
            // outside this window on to the windows behind it.
            flags = flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            paramBar.flags = flags;

            paramBar.format = PixelFormat.RGBA_8888;
            paramBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            paramBar.gravity = Gravity.LEFT;
            paramBar.height  = WindowManager.LayoutParams.MATCH_PARENT;
            paramBar.width  = WindowManager.LayoutParams.MATCH_PARENT;

            // add view to window manager
            wm.addView(this, paramBar);

            mInWindow = true;
        }
    }

    public void showAnimation(Drawable icon){
        // Calls while the icon is already showing are ignored, so a new icon cannot restart a
        // running animation.
        if (!mVisible) {
            appIcon.setImageDrawable(icon);

            setIsVisible(View.VISIBLE);

            mContentLayout.clearAnimation();
            mContentLayout.startAnimation(animo);

            // A hide still pending from an earlier showing is dropped first.
            removeCallbacks(hider);
            postDelayed(hider, duration);
        }
    }

    private final Runnable hider = new Runnable() {
        public void run() {
            hideView();
        }
    };

    private void setIsVisible(int visible) {
        setVisibility(visible);
        mVisible = visible == View.VISIBLE;
    }

    /**
     * Plays the same animation as showAnimation, but no hide is scheduled; the view stays until it
     * is touched or hideView is called.
     */
    public void showView() {
        if (!mVisible) {
            setIsVisible(View.VISIBLE);

            mContentLayout.clearAnimation();
            mContentLayout.startAnimation(animo);

        }
    }

    public void hideView() {
        if (mVisible) {
            setIsVisible(View.GONE);
        }
    }

    /**
     * location is a Gravity value that places the content block inside the full-screen overlay;
     * margins are 10 dp on the left, status bar height plus 5 dp on top, and 5 dp on the right and
     * bottom, all converted through tm.
     */
    public void setLocation(int location) {
        int margin = tm.calculateDpi(5);

        LayoutParams positionParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        positionParams.gravity = location;
        positionParams.setMargins(tm.calculateDpi(10), tm.getStatusbarHeight()+margin, margin, margin);
        mContentLayout.setLayoutParams(positionParams);
    }
}
