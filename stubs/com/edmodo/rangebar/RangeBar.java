/*
 * A RangeBar view with only the members the app calls: it draws its ticks and two thumbs, and a
 * drag snaps the nearer thumb to a tick and reports the change to the listener. Its colours are
 * fixed.
 */
package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stands for com.edmodo:rangebar's RangeBar, whose served 1.0.0 lacks setMinTickCount, getLeftX,
 * getRightX and setThumbs. Only the members TriggerEditView calls: a horizontal bar of ticks with
 * two thumbs that a finger drags from tick to tick, kept at least the minimum apart, joined by a
 * line of the given weight. The listener hears of each index change a drag makes.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private int tickCount = 2;
	private int leftIndex = 0, rightIndex = 1;
	private float lineWeight = 4;
	// the least gap between the thumbs, in pixels
	private int minDistance = 0;
	private boolean dragLeft;
	private OnRangeBarChangeListener listener;

	/**
	 * Layout XML attributes are passed to View only. The library's RangeBar reads its tick count
	 * and colours from them.
	 */
	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setConnectingLineWeight(float weight) {
		lineWeight = weight;
		invalidate();
	}

	/**
	 * The thumbs are kept at least this many pixels apart, in whole ticks.
	 */
	public void setMinTickCount(int distance) {
		minDistance = distance;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener l) {
		listener = l;
	}

	/**
	 * Thumbs set before the tick count keep their indices, within the count.
	 */
	public void setThumbs(int left, int right) {
		leftIndex = left;
		rightIndex = right;
		invalidate();
	}

	public void setTickCount(int count) {
		tickCount = count;
		leftIndex = Math.min(leftIndex, count - 1);
		rightIndex = Math.min(rightIndex, count - 1);
		invalidate();
	}

	public int getLeftX() {
		return (int) tickX(leftIndex);
	}

	public int getRightX() {
		return (int) tickX(rightIndex);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	private float tickSpace() {
		return (getWidth() - 2 * thumbRadius) / (tickCount - 1);
	}

	private float tickX(int index) {
		return thumbRadius + index * tickSpace();
	}

	/**
	 * The thumb nearer the finger's DOWN follows it to the nearest tick, stopping the minimum
	 * short of the other thumb.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragLeft = Math.abs(x - tickX(leftIndex)) <= Math.abs(x - tickX(rightIndex));
				break;
			case MotionEvent.ACTION_MOVE:
				int index = Math.round((x - thumbRadius) / tickSpace());
				int gap = (int) Math.ceil(minDistance / tickSpace());
				int left = leftIndex, right = rightIndex;
				if (dragLeft)
					left = Math.max(0, Math.min(index, rightIndex - gap));
				else
					right = Math.min(tickCount - 1, Math.max(index, leftIndex + gap));
				if (left != leftIndex || right != rightIndex) {
					leftIndex = left;
					rightIndex = right;
					invalidate();
					if (listener != null)
						listener.onIndexChangeListener(this, leftIndex, rightIndex);
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(0xFFB0B0B0);
		paint.setStrokeWidth(2);
		canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);
		for (int i = 0; i < tickCount; i++)
			canvas.drawLine(tickX(i), y - thumbRadius / 2, tickX(i), y + thumbRadius / 2, paint);
		paint.setColor(isEnabled() ? 0xFF0099CC : 0xFF909090);
		paint.setStrokeWidth(lineWeight);
		canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
		canvas.drawCircle(tickX(leftIndex), y, thumbRadius, paint);
		canvas.drawCircle(tickX(rightIndex), y, thumbRadius, paint);
	}
}
