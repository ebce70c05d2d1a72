/*
 * A RelativeLayout that sets its background each time it draws. It uses the color given to
 * setColor, or the SkinSp skin color when none is set. setWillNotDraw(false) in every constructor
 * is what makes onDraw run for this ViewGroup.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solralix.local.SkinSp;

/**
 * 顶部标题背景, 未设置颜色时使用皮肤颜色.
 */
public class TitleStyleView extends RelativeLayout {
	/**
	 * -1 marks "unset". Since -1 is also opaque white (0xFFFFFFFF), passing Color.WHITE to
	 * setColor falls back to the skin color.
	 */
	private int color = -1;
	
	public TitleStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public TitleStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public TitleStyleView(Context context) {
		super(context);
		setWillNotDraw(false);
	}
	
	/**
	 * Nothing is invalidated here; the new color appears on the next draw.
	 */
	public void setColor(int color){
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(color != -1){
			setBackgroundColor(color);
		}else{
			setBackgroundColor(Color.rgb(SkinSp.SKIN_RED, SkinSp.SKIN_GREEN, SkinSp.SKIN_BLUE));
		}
	}
	

}
