/*
 * A FrameLayout that watches every touch passing through it and can take the gesture from its
 * children once a horizontal fling is recognized. dispatchTouchEvent first feeds each event to a
 * GestureDetector and stores whether it was consumed. It then reports down/up/move to an optional
 * onGesture listener before passing the event on. onInterceptTouchEvent returns that stored flag,
 * so the flag must be set before super.dispatchTouchEvent runs the intercept check.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solralix.x63.SolraLixDragonApp;

public class MyContainer extends FrameLayout {
	
	/**
	 * onFlipLeft and onFlipRight come from fling detection; onUp and onScroll come from the raw
	 * events in dispatchTouchEvent.
	 */
	public static interface onGesture{
		public void onFlipLeft();
		public void onFlipRight();
		public void onUp();
		public void onScroll(float distance);
	}
	
	private onGesture doGestureListener;
	

	public onGesture getDoGestureListener() {
		return doGestureListener;
	}


	public void setDoGestureListener(onGesture doGestureListener) {
		this.doGestureListener = doGestureListener;
	}


	private GestureDetector mGesture;

	private boolean intercept;
	
	private float lastx;
	private float lasty;
	
	protected GestureDetector.OnGestureListener onGestureListener

    = new GestureDetector.SimpleOnGestureListener() {

        @Override

        public boolean onDown(MotionEvent e) {

            return super.onDown(e);

        }

 

        @Override

        public boolean onScroll(MotionEvent e1, MotionEvent e2,

                float distanceX, float distanceY) {

        	return super.onScroll(e1, e2, distanceX, distanceY);

        }

 

        @Override

        public boolean onFling(MotionEvent e1, MotionEvent e2,

                float velocityX, float velocityY) {

        	boolean consumed=false;
        	// Flings that start in the top fifth of the screen are ignored. With screenwidth 1080,
        	// a rightward fling from x=100 to x=400 fires onFlipLeft. The same fling from x=200
        	// does not, since 200 is beyond 135. A leftward fling longer than 200 px fires
        	// onFlipRight from any start point.
        	if (!(e1.getY() < SolraLixDragonApp.screenheight/5)) {
        		if (e2.getX()-e1.getX()>200&&e1.getX()<SolraLixDragonApp.screenwidth/8) {
        			System.out.println("fling gesture");
        			if (doGestureListener!=null) {
						doGestureListener.onFlipLeft();
					}
        			consumed=true;
				}else if (e1.getX()-e2.getX()>200) {
					if (doGestureListener!=null) {
						doGestureListener.onFlipRight();
					}
					consumed=true;
				}
			}
            // A true result here makes GestureDetector.onTouchEvent return true, which becomes the
            // intercept flag.
            return consumed;

        }



		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

    };
	
	
	public MyContainer(Context context) {
		super(context);
		mGesture = new GestureDetector(context, onGestureListener);
	}
	
	public MyContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	public MyContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		intercept=mGesture.onTouchEvent(ev);
		System.out.println("dispatch:"+intercept);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only x is recorded, so onScroll reports horizontal distance from the down point
			// rather than from the last move. A down at 50 followed by moves at 80 and 120 reports
			// 30, then 70.
			lastx=ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (doGestureListener!=null) {
				doGestureListener.onUp();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (doGestureListener!=null) {
				doGestureListener.onScroll(ev.getX()-lastx);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The superclass result is discarded; only the fling flag decides interception.
		super.onInterceptTouchEvent(ev);
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
}
