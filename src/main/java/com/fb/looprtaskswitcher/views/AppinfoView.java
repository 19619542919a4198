/*
 * Full-screen overlay that shows a block of app details in one of two forms: title, version text
 * and icon, or a single title line. setValues picks the form by toggling which child views are
 * visible, then fills them. showView fades the block in, and a touch anywhere or a call to
 * hideView hides it. The overlay is attached and detached through addToWindow and removeView, with
 * mInWindow preventing a second attach, and setIsVisible keeps mVisible matching the view's
 * visibility.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;

public class AppinfoView extends LinearLayout {

    private final Context mContext;
    private final WindowManager wm;
    private boolean mInWindow;
    public boolean mVisible = false;
    private Animation animo;
    private LinearLayout mContentLayout;
    private TextView appTitle;
    private TextView appVersion;
    private ImageView appIcon;
    private TextView titleOnly;
    private WindowManager.LayoutParams paramBar;
    private final ToolsManager tm;

    /**
     * pColorVal is applied as the text colour of all three text views.
     */
    public AppinfoView(Context context, WindowManager mgr, int pColorVal) {
        super(context);
        mContext = context;
        wm = mgr;

        tm = new ToolsManager(mContext);

        // The fade_in resource is loaded, then its duration is forced to 100 ms whatever the
        // resource says.
        animo = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animo.setDuration(100);

        final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.appinfo_layout, this, true);
        // Starts GONE with mVisible false, so the first showView plays the fade.
        setIsVisible(View.GONE);
        setFocusable(false);
        setFocusableInTouchMode(false);


        mContentLayout = (LinearLayout) findViewById(R.id.layoutAppTitle);
        appTitle = (TextView) findViewById(R.id.txtTitle);
        appTitle.setTextColor(pColorVal);

        appVersion = (TextView) findViewById(R.id.txtInfo);
        appVersion.setTextColor(pColorVal);

        appIcon = (ImageView) findViewById(R.id.imgIcon);

        titleOnly = (TextView) findViewById(R.id.txtTitleOnly);
        titleOnly.setTextColor(pColorVal);

        // Any touch event reaching the overlay hides it; returning false leaves the event
        // unconsumed.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideView();
                return false;
            }
        });

        animaout = new AlphaAnimation(1.0f, 0.0f);
        animaout.setDuration(60);
        animaout.setFillAfter(true);

        animain = new AlphaAnimation(0.0f, 1.0f);
        animain.setFillAfter(true);
        animain.setDuration(60);
    }

    public void removeView() {
        try {
            // Fails if the view is not attached; the error is logged and mInWindow still resets,
            // so a later addToWindow attaches the view again.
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
            // With these flags key input stays with the app beneath, and touches outside this
            // window pass to the windows behind it.
            flags = flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            paramBar.flags = flags;

            paramBar.format = PixelFormat.RGBA_8888;
            paramBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            // The window is anchored at the top-left with y 0; with MATCH_PARENT in both
            // directions it covers the screen.
            paramBar.gravity = Gravity.LEFT | Gravity.TOP;
            paramBar.height  = WindowManager.LayoutParams.MATCH_PARENT;
            paramBar.width  = WindowManager.LayoutParams.MATCH_PARENT;
            paramBar.y = 0;

            // add view to window manager
            wm.addView(this, paramBar);

            mInWindow = true;
        }
    }

    /**
     * Switches to the full form: titleOnly is hidden and title, version and icon are shown, each
     * changed only if it is not already in the wanted state, then all three are filled.
     */
    public void setValues(String pTitle, String pVersion, Drawable pIcon){

        if(titleOnly.getVisibility()==View.VISIBLE){
            titleOnly.setVisibility(View.GONE);
        }
        if(appTitle.getVisibility()==View.GONE) {
            appTitle.setVisibility(View.VISIBLE);
        }
        if(appVersion.getVisibility()==View.GONE) {
            appVersion.setVisibility(View.VISIBLE);
        }
        if(appIcon.getVisibility()==View.GONE) {
            appIcon.setVisibility(View.VISIBLE);
        }


        appTitle.setText(pTitle);
        appVersion.setText(pVersion);
        appIcon.setImageDrawable(pIcon);
    }

    /**
     * Switches to the title-only form, the mirror of the three-argument setValues, so whichever
     * overload was called last decides which form shows.
     */
    public void setValues(String pTitle){

        if(titleOnly.getVisibility()==View.GONE){
            titleOnly.setVisibility(View.VISIBLE);
        }
        if(appTitle.getVisibility()==View.VISIBLE) {
            appTitle.setVisibility(View.GONE);
        }
        if(appVersion.getVisibility()==View.VISIBLE) {
            appVersion.setVisibility(View.GONE);
        }
        if(appIcon.getVisibility()==View.VISIBLE) {
            appIcon.setVisibility(View.GONE);
        }

        titleOnly.setText(pTitle);
    }

    private void setIsVisible(int visible) {
        setVisibility(visible);
        mVisible = visible == View.VISIBLE;
    }

    /**
     * No hide is scheduled here; the block stays until it is touched or hideView runs. Calls while
     * the block is visible do nothing and do not replay the fade.
     */
    public void showView() {
        if (!mVisible) {
            setIsVisible(View.VISIBLE);

            mContentLayout.clearAnimation();
            mContentLayout.startAnimation(animo);

        }
    }
    AlphaAnimation animaout;
    AlphaAnimation animain;
    public void hideView() {
        if (mVisible) {
            setIsVisible(View.GONE);
        }
    }

    /**
     * Places the detail block inside the overlay by a Gravity value, 10 dp from the left, status
     * bar height plus 5 dp from the top, and 5 dp from the right and bottom.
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
