package com.solralix.widget;

import java.util.Observable;

/**
 * Pan (centre of the shown part, as fractions of the image) and zoom of an ImageZoomView or
 * GifView; observers redraw when notified.
 */
public class ZoomState extends Observable {
	private float mPanX;
	private float mPanY;
	private float mZoom;

	/**
	 * Centred on the image, at zoom 1.
	 */
	public ZoomState() {
		this(0.5f, 0.5f, 1f);
	}

	public ZoomState(float panX, float panY, float zoom) {
		mPanX = panX;
		mPanY = panY;
		mZoom = zoom;
	}

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * The setters only mark the state changed; observers hear of it only when the caller runs
	 * notifyObservers.
	 */
	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	/**
	 * Zoom on the x axis for a view of the given aspect against the content's aspect.
	 */
	public float getZoomX(float aspectQuotient) {
		// aspectQuotient is the view's aspect over the content's: zoom 2 with quotient 0.5 gives
		// zoomX 1, and getZoomY gives 2.
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ZoomState)) {
			return false;
		}
		ZoomState s = (ZoomState) o;
		return s.mPanX == mPanX && s.mPanY == mPanY && s.mZoom == mZoom;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(mPanX) * 31 * 31 + Float.floatToIntBits(mPanY) * 31 + Float.floatToIntBits(mZoom);
	}
}
