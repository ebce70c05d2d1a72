/*
 * A single-line TextView drawn on a rounded-rectangle background whose fill is the current skin
 * color from SkinSp. The background is a ShapeDrawable holding a private Shape. The shape and
 * onDraw both set one shared RectF, mRect, to a width and height, and the shape paints it with 2dp
 * corners. setWillNotDraw(false) keeps onDraw running.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solralix.local.SkinSp;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;

public class StyleButtonView extends TextView {
    
	private RectF mRect;
	
	private ShapeDrawable mShapeDrawable;
	
	private static final String TAG = "lxy";
    
	public StyleButtonView(Context context) {
        super(context);
        // Allows onDraw to run, which keeps mRect at the view's size.
        setWillNotDraw(false);
        drawDefaultBGColor();
        setSingleLine(true);
        dLog.d(TAG, "__________________ PatchView_New().1 _____________________");
    }

    public StyleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        drawDefaultBGColor();
        setSingleLine(true);
        dLog.d(TAG, "__________________ PatchView_New().2 _____________________");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mRect is created lazily by whichever draw runs first; right minus left equals the view's
        // width.
        if(mRect == null){
            mRect = new RectF();
        }
        
        mRect.right = getRight() - getLeft();
        mRect.bottom = getBottom() - getTop();
        dLog.d(TAG, "mRect = " + mRect);
    }

    private void drawDefaultBGColor() {
        if(mShapeDrawable == null){
        	mShapeDrawable = new ShapeDrawable();
        }
        // A fresh MyShape is set each call, but the ShapeDrawable itself is reused.
        mShapeDrawable.setShape(new MyShape());
        setBackgroundDrawable(mShapeDrawable);
    }
    
    private class MyShape extends Shape{
        @Override
        public void draw(Canvas canvas, Paint paint) {
        	// The skin color is read at every draw, so a skin change appears after the next
        	// invalidate without rebuilding the background.
        	paint.setColor(Color.rgb(SkinSp.SKIN_RED, SkinSp.SKIN_GREEN, SkinSp.SKIN_BLUE));
            dLog.d(TAG, "__________________ draw() _____________________ mRect = " + mRect);
            // The background may draw before onDraw has sized mRect, so the shape sizes it
            // from its own bounds.
            if(mRect == null){
                mRect = new RectF();
            }
            mRect.right = getWidth();
            mRect.bottom = getHeight();
            canvas.drawRoundRect(mRect, Utils.dp2px(2), Utils.dp2px(2), paint);
        }
    }
}
