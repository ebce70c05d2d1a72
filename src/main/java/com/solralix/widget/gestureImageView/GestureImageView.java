/*
 * Moves and scales the image through one Matrix set as its image matrix. One finger drags it by
 * the change since the last touch point. Two fingers scale it about their midpoint by the ratio of
 * their current spacing to the previous one. mScale tracks the total scale so the min/max clamp
 * applies to it, and the last point and gap fields carry state from one event to the next.
 */
package com.solralix.widget.gestureImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView the user drags with one finger and pinch-scales with two, within the min and max
 * scale (the overlay picture of the photo composer).
 */
public class GestureImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mMinScale = 0.75f;
	private float mMaxScale = 5f;
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private float mLastGap;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public void setMinScale(float min) {
		mMinScale = min;
	}

	public void setMaxScale(float max) {
		mMaxScale = max;
	}

	private static float gap(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mLastGap = gap(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continue dragging with the finger that stays down.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(keep);
			mLastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float g = gap(event);
				if (mLastGap > 0 && g > 0) {
					// From scale 1, a gap growing from 100 to 150 gives target 1.5 and factor 1.5.
					// At scale 4.5 the same pinch clamps to 5, so the factor is 5 / 4.5.
					float target = Math.max(mMinScale, Math.min(mMaxScale, mScale * g / mLastGap));
					float f = target / mScale;
					mScale = target;
					mMatrix.postScale(f, f, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				mLastGap = g;
			} else {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			setImageMatrix(mMatrix);
			break;
		}
		return true;
	}
}
