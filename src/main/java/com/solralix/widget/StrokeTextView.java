/*
 * Draws the text twice on each onDraw: first as a white stroke, then filled in the view's own
 * colour over it, which leaves a white outline around the glyphs.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with a white outline under its text.
 */
public class StrokeTextView extends TextView {
	private boolean mDrawingStroke;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setTextColor in onDraw asks for a redraw. Skipping invalidate while both colour swaps run
	 * keeps drawing from scheduling another draw.
	 */
	@Override
	public void invalidate() {
		if (!mDrawingStroke) {
			super.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		int color = getCurrentTextColor();
		mDrawingStroke = true;
		paint.setStyle(Paint.Style.STROKE);
		// The 3 dp stroke is set on the view's own paint, so style and width go back to FILL and 0
		// before the second pass.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		setTextColor(Color.WHITE);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		setTextColor(color);
		mDrawingStroke = false;
		super.onDraw(canvas);
	}
}
