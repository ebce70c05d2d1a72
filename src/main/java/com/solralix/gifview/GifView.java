/*
 * Plays a GIF file at a path. startDecodeAndShow hands the path to GifViewThreads, which calls
 * onDecoded back on the view's thread. onDecoded keeps the movie only if the path is still
 * current, then restarts it and asks for a new layout and a redraw. onDraw works out the frame
 * time from movieStart, fits the movie to the view, applies zoom and pan, and re-posts itself
 * every FRAME_DELAY ms while animated. Pause and resume shift movieStart by the paused span, so
 * playback continues from the frame where it stopped.
 */
package com.solralix.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.widget.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Plays a GIF file, decoded on the GifViewThreads, fitted to the view and panned and zoomed by a
 * ZoomState; the animation loops until paused or destroyed.
 */
public class GifView extends View implements Observer {
	/**
	 * Redraw interval in milliseconds: 40 ms gives about 25 redraws a second.
	 */
	private static final int FRAME_DELAY = 40;
	private String path;
	private String decodedPath;
	private Movie movie;
	private ZoomState state;
	/**
	 * Uptime at which frame time 0 is shown; 0 means not started yet, and the next onDraw sets it.
	 */
	private long movieStart;
	/**
	 * Uptime when pausing; while paused, onDraw draws the frame of this moment.
	 */
	private long pausedAt;
	private boolean paused;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifFile(String path) {
		this.path = path;
	}

	/**
	 * Decodes the file set last, unless it is already shown, and plays it from its start.
	 */
	public void startDecodeAndShow() {
		if (path == null) {
			return;
		}
		if (movie != null && path.equals(decodedPath)) {
			resumeAnimation();
			return;
		}
		GifViewThreads.getCurrent().decode(this, path);
	}

	void onDecoded(String path, Movie movie) {
		// A decode of an earlier path that finishes after setGifFile changed the path is dropped.
		if (!path.equals(this.path)) {
			return;
		}
		this.movie = movie;
		decodedPath = path;
		movieStart = 0;
		paused = false;
		// Needs a new layout because onMeasure sizes the view from the movie.
		requestLayout();
		invalidate();
	}

	public void resumeAnimation() {
		if (paused) {
			paused = false;
			if (movieStart != 0) {
				// Example: started at 1000, paused at 3000, resumed at 5000 gives movieStart 3000,
				// so 2000 ms have elapsed again. When movieStart is 0, nothing was drawn yet and
				// nothing needs shifting.
				movieStart += SystemClock.uptimeMillis() - pausedAt;
			}
			invalidate();
		}
	}

	public void pauseAnimation() {
		if (!paused) {
			paused = true;
			pausedAt = SystemClock.uptimeMillis();
		}
	}

	public void setZoomState(ZoomState zoomState) {
		if (state != null) {
			state.deleteObserver(this);
		}
		state = zoomState;
		// zoomState must not be null, since addObserver is called on it.
		state.addObserver(this);
		invalidate();
	}

	/**
	 * Stops the animation and lets go of the movie and the zoom state.
	 */
	public void destroy() {
		// Pausing stops the repost chain in onDraw.
		pauseAnimation();
		movie = null;
		path = null;
		decodedPath = null;
		if (state != null) {
			state.deleteObserver(this);
			state = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		// The time is frozen while paused, so each redraw shows the same frame.
		long now = paused ? pausedAt : SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// The modulo loops playback: duration 1000 and elapsed 2500 give frame time 500. A zero
		// duration (a still image) always shows time 0.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		float zoom = state == null ? 1f : state.getZoom();
		float panX = state == null ? 0.5f : state.getPanX();
		float panY = state == null ? 0.5f : state.getPanY();
		// Fit scale example: a 400x300 view and a 200x100 movie give min(2, 3) = 2, then times
		// zoom.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height()) * zoom;
		canvas.save();
		// Puts the pan point, given as a fraction of the movie size, at the view centre. With a
		// 400-wide view, scale 2 and panX 0.5: 200 - 0.5*200*2 = 0.
		canvas.translate(getWidth() / 2f - panX * movie.width() * scale, getHeight() / 2f - panY * movie.height() * scale);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Only an animated, running and visible movie keeps re-posting.
		if (duration > 0 && !paused && getVisibility() == VISIBLE) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
