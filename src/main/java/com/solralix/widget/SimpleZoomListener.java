/*
 * A touch listener that turns one-finger drags into pan offsets and two-finger pinches into zoom
 * changes on an externally supplied ZoomState, then notifies that state's observers. Pan is
 * expressed as a fraction of the view size and zoom as a multiplier. setZoomState must be called
 * before gestures have any effect. Returning true keeps this listener receiving every event of the
 * gesture.
 */
package com.solralix.widget;

import android.view.MotionEvent;
import android.view.View;

import com.solralix.x63.fragments.MediaFragment;

public class SimpleZoomListener implements View.OnTouchListener {

    /**
     * Reference for an unzoomed, centered image: panning is skipped while mState equals this, as
     * judged by ZoomState.equals.
     */
    private ZoomState state = new ZoomState(0.5f, 0.5f, 1f);
    private float mX;
    private float mY;
    private float mGap;

    private MediaFragment.ShowInteractListener listener;
    
    public SimpleZoomListener(MediaFragment.ShowInteractListener listener){
    	this.listener=listener;
    }
    
    private ZoomState mState;

    public void setZoomState(ZoomState state) {
        mState = state;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event){
        int action = event.getAction();
        
        int pointCount = event.getPointerCount();
        
        if (pointCount == 1){
            float x = event.getX();
            float y = event.getY();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    mX = x;
                    mY = y;
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    if (mState != null && !mState.equals(state)) {
                        // Deltas are fractions of the view size: a 100 px drag on a 500 px wide
                        // view shifts pan by 0.2. They are subtracted so the content follows the
                        // finger.
                        float dx = (x - mX) / v.getWidth();
                        float dy = (y - mY) / v.getHeight();
                        mState.setPanX(mState.getPanX() - dx);
                        mState.setPanY(mState.getPanY() - dy);
                        mState.notifyObservers();
                        mX = x;
                        mY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                	// mX only advances while panning, so when unzoomed it stays at the down point.
                	// Any release less than 30 px left of it, including every rightward one,
                	// counts as a tap.
                	if (mX - x<30&&listener!=null) {
						listener.onShowInteract();
					}
                	break;
            }
        }
        if(pointCount == 2){
        	try{
        		//表现为钳状
        		int pid1 = event.getPointerId(0);
        		int pid2 = event.getPointerId(1);
        		float x1 = event.getX(pid1);
        		float y1 = event.getY(pid1);
        		float x2 = event.getX(pid2);
        		float y2 = event.getY(pid2);
        		float gap = getGap(x1, x2, y1, y2);
        		
        		switch (action){
        		case MotionEvent.ACTION_POINTER_DOWN:
            	case MotionEvent.ACTION_POINTER_2_DOWN:
            		mGap = gap;
            		break;
            	case MotionEvent.ACTION_MOVE:
            		// Each move is relative to the previous gap. From 100 to 150, dGap is 0.5 and
            		// zoom is multiplied by 5^0.5 ≈ 2.24. From 100 to 50, dGap is -0.5 and zoom
            		// shrinks by ≈ 0.45.
            		float dGap = (gap - mGap )/ mGap;
            		//dgap ∈ [-1,+∞]
            		//dgap<0为捏，zoom变小，图片缩小
            		//dgap>0为拉，zoom变大，图片放大
            		mState.setZoom(mState.getZoom() * (float) Math.pow(5,dGap));
            		mState.notifyObservers();
            		mGap = gap;
            		break;
        		}
            	
        	}catch(Exception e){
        		
        	}
        }
      
        return true;
    }
    
    
    /**
     * Euclidean distance between the two pointers.
     */
    private float getGap(float x1,float x2,float y1,float y2){
    	return (float) Math.pow((Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)),0.5);
    }

}
