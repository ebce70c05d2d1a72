/*
 * setFilePath decodes the file into a Movie once per path, and onMeasure asks for the movie's own
 * size. onDraw picks the frame from the time since the first draw, then scales it evenly and
 * centres it. A redraw every 100 ms keeps an animated GIF moving while the view is visible.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF sticker from a local file (comments and chat), scaled to fit the view and looped.
 */
public class GIFView extends View {
	private Movie mMovie;
	private long mStart;
	private String mPath;

	public GIFView(Context context) {
		super(context);
	}

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFilePath(String path) {
		// The same path with a decoded movie skips decoding; if the earlier decode failed, the
		// same path is decoded again.
		if (path != null && path.equals(mPath) && mMovie != null) {
			return;
		}
		mPath = path;
		mMovie = path == null ? null : Movie.decodeFile(path);
		// Zero makes the next draw take its own time as the start, so playback begins at the first
		// frame.
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// With a duration of 1000 ms and 2500 ms elapsed the movie shows time 500; a duration of 0
		// always shows time 0, and no redraw is scheduled.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
		// The smaller ratio keeps the aspect: a 100 x 100 movie in a 200 x 100 view gets scale 1
		// and is shifted 50 px right.
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0 && getVisibility() == VISIBLE) {
			postInvalidateDelayed(100);
		}
	}
}
