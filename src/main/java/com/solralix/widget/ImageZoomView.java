/*
 * onDraw turns the ZoomState into a source rectangle of the bitmap and draws it over the whole
 * view. The pan gives the bitmap point, as a fraction of its size, that sits at the view centre.
 * Where that rectangle runs past the bitmap, the source and target are trimmed together.
 * mAspectQuotient, the bitmap aspect divided by the view aspect, is recomputed on setImage and on
 * each layout, and the state uses it to derive separate x and y zoom.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap fitted to the view, panned and zoomed by a ZoomState; redraws whenever the state
 * notifies.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private float mAspectQuotient;
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		calculateAspectQuotient();
		invalidate();
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		// The old state is dropped as an observer so its changes no longer redraw this view.
		mState.addObserver(this);
		invalidate();
	}

	private void calculateAspectQuotient() {
		// Until the view has a height the quotient keeps its old value, initially 0, and onDraw
		// draws nothing.
		if (mBitmap != null && getHeight() > 0 && mBitmap.getHeight() > 0) {
			// For example, an 800 x 600 bitmap in a 400 x 600 view gives 1.333 / 0.667 = 2.
			mAspectQuotient = (((float) mBitmap.getWidth()) / mBitmap.getHeight())
					/ (((float) getWidth()) / getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null || mAspectQuotient == 0) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		float panX = mState.getPanX();
		float panY = mState.getPanY();
		// Converts the state's zoom into screen pixels per bitmap pixel along each axis.
		float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;

		// The source spans viewWidth / zoomX bitmap pixels centred on panX * bitmapWidth: with an
		// 800 px wide bitmap, panX 0.5, a 400 px view and zoomX 1, it runs from 200 to 600.
		mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
		mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
		mRectDst.left = 0;
		mRectDst.top = 0;
		mRectDst.right = viewWidth;
		mRectDst.bottom = viewHeight;

		// Keep the source inside the bitmap and shrink the target where the image ends.
		if (mRectSrc.left < 0) {
			// Bitmap pixels missing on the left become screen pixels through zoomX, so a source
			// left of -50 at zoomX 2 starts the target at 100.
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapWidth) {
			mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
			mRectSrc.right = bitmapWidth;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
			mRectSrc.bottom = bitmapHeight;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Layout can change the view size, so the quotient is refreshed; an image set before the
		// first layout only gets a usable quotient here.
		calculateAspectQuotient();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Each change of the observed ZoomState leads to a redraw with the new pan and zoom.
		invalidate();
	}
}
