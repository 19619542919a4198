/*
 * A square tile holding an app icon centred on a ring image, with scale animations for three
 * interactions. setBgState highlights the tile by showing the ring with a pop-in and zooming the
 * icon to 1.2 times, and reverses both when the highlight is removed. animateTap plays a
 * dip-and-regrow pulse on the icon, and setState shows or hides the whole tile with the same
 * pop-in. curBgState remembers the highlight, so repeated calls with the same value do nothing.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fb.looprtaskswitcher.R;

/**
 * Icon item with a background ring
 */
public class ArcItem extends FrameLayout {

    private View view;

    private ImageView mIcon;
    private ImageView mIconBG;

    private Context mContext;

    private int mSize;
    private int mMargin;

    /**
     * Enlarged icon scale; because animIn and animOut use fillAfter, the icon stays at this size
     * while the tile is highlighted.
     */
    private float zoomScale = 1.2f;
    private int mDuration = 200;
    private int mDurationBg = 100;
    ScaleAnimation animIn;
    ScaleAnimation animOut;
    AnimationSet anims;
    ScaleAnimation animInBg;


    private boolean curBgState = false;

    public ArcItem(Context context, int size, int margin) {
        super(context);

        mContext = context;

        this.mSize = size;
        this.mMargin = margin;

        animIn = new ScaleAnimation(
                1.0f, zoomScale,
                1.0f, zoomScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animIn.setDuration(mDuration);
        animIn.setFillAfter(true);

        animOut = new ScaleAnimation(
                zoomScale, 1.0f,
                zoomScale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animOut.setDuration(mDuration);
        animOut.setFillAfter(true);

        ScaleAnimation animIns = new ScaleAnimation(
                1.0f, zoomScale,
                1.0f, zoomScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animIns.setDuration(mDurationBg);
        animIns.setStartOffset(mDurationBg);


        // Tap pulse, composed by the set: animOuts shrinks the icon from 1.2 to 1.0 over the first
        // 100 ms, then animIns, held back by its 100 ms offset, grows it from 1.0 to 1.2, so the
        // icon ends at the zoomed size.
        ScaleAnimation animOuts = new ScaleAnimation(
                zoomScale, 1.0f,
                zoomScale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animOuts.setDuration(mDurationBg);

        anims = new AnimationSet(false);
        anims.addAnimation(animIns);
        anims.addAnimation(animOuts);
        anims.setFillAfter(true);

        // Pop-in from half size to full over 100 ms, shared by the ring highlight and setState.
        animInBg = new ScaleAnimation(
                0.5f, 1.0f,
                0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animInBg.setDuration(mDurationBg);


        initView();
    }

    private void initView()
    {
        //Get the view
        view = inflate(getContext(), R.layout.arc_item, null);

        //Set main layout with size
        FrameLayout.LayoutParams arc_item_params = new FrameLayout.LayoutParams(
                mSize+mMargin,
                mSize+mMargin
        );
        arc_item_params.gravity = Gravity.CENTER;
        view.setLayoutParams(arc_item_params);

        //Set icon with size
        FrameLayout.LayoutParams item_params = new FrameLayout.LayoutParams(
                mSize,
                mSize
        );
        item_params.gravity = Gravity.CENTER;
        mIcon = (ImageView) view.findViewById(R.id.item_icon);
        mIcon.setLayoutParams(item_params);
        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);


        //Set background with size
        FrameLayout.LayoutParams bg_params = new FrameLayout.LayoutParams(
                mSize+mMargin,
                mSize+mMargin
        );
        bg_params.gravity = Gravity.CENTER;
        mIconBG = (ImageView) view.findViewById(R.id.item_bg);
        mIconBG.setImageDrawable(mContext.getResources().getDrawable(R.drawable.portal_ring));
        mIconBG.setLayoutParams(bg_params);
        // The ring starts hidden, matching the initial curBgState of false.
        mIconBG.setVisibility(INVISIBLE);
        mIconBG.setScaleType(ImageView.ScaleType.FIT_XY);

        //Add view
        addView(view);
    }

    /**
     * Set icon from drawable
     * @param icon
     */
    public void setDrawable(Drawable icon)
    {
        mIcon.setImageDrawable(icon);
        invalidate();
        requestLayout();
    }
    /**
     * Set background of view
     * @param icon
     */
    public void setDrawableBg(Drawable icon)
    {
        mIconBG.setImageDrawable(icon);
        invalidate();
        requestLayout();
    }

    public void setBgState(boolean show){

        // Only a change of state animates, so repeated highlight calls do not restart the zoom.
        if(show != curBgState){
            // On hide the ring vanishes at once with no animation while the icon shrinks back.
            mIconBG.setVisibility((show)?VISIBLE:INVISIBLE);
            if(show) {
                mIconBG.startAnimation(animInBg);
                mIcon.startAnimation(animIn);
            }else{
                mIcon.startAnimation(animOut);
            }
            mIcon.invalidate();
            mIconBG.invalidate();
            curBgState = show;
        }
    }

    /**
     * set item visible/hidden
     * @param show
     */
    public void setState(boolean show)
    {
        // INVISIBLE rather than GONE keeps the tile's space in the layout; every call with true
        // replays the pop-in.
        setVisibility((show) ? View.VISIBLE : View.INVISIBLE);

        if(show) startAnimation(animInBg);
    }

    public void animateTap(){
        mIcon.startAnimation(anims);
    }

}
