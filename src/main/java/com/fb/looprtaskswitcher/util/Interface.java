package com.fb.looprtaskswitcher.util;

import android.view.MotionEvent;

/**
 * Implemented by a touch-driven view: offsets from the start point come in, selection and swipe
 * state go out.
 */
public interface Interface {

	/**
	 * setCoordinates
	 *
	 * @param x : x location deviation from start position
	 * @param y : y location deviation from start position
	 * @param event : motionevent of this event call
	 */
    void setCoordinates(final int x,final int y,MotionEvent event);

	/**
	 * getSelectedItem
	 *
	 * @return index int of item that has been selected
	 */
    int getSelectedItem();

	/**
	 * isSwipeMode
	 *
	 * @return whether swipe mode is active
	 */
    boolean isSwipeMode();
}
