/*
 * Builds a tab-like cell in code, made of three views. A centered, single-line black title sits in
 * the middle. A skin-colored StyleButtonView bar is pinned to the bottom center. A small white
 * badge TextView is placed to the right of the title and pulled left over its edge. The badge
 * starts invisible, and callers reach all three through the getters to change text and visibility.
 * An index and a RefreshInterface are stored for callers, but this class never reads or calls
 * them.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.fragments.RefreshInterface;
import com.solralix.x63.utils.Utils;

public class ListenerLayout extends RelativeLayout{
	
	public StyleButtonView getBottomLine() {
		return bottomLine;
	}

	private TextView titleText;

	private int indexId;

	private TextView newsText;
	
	private RefreshInterface ri;
	
	private StyleButtonView bottomLine;
	
	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	
	public ListenerLayout(Context context){
		super(context);
		
		titleText = new TextView(context);
		titleText.setTextColor(Color.BLACK);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine(true);
		// The badge's RIGHT_OF rule refers to this id, so the two must change together.
		titleText.setId(987654);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(titleText, lp);
		
		bottomLine = new StyleButtonView(context);
		// TextView.setHeight and setWidth take raw pixels, so the bar is 5 by 100 px whatever the
		// screen density.
		bottomLine.setHeight(5);
		bottomLine.setWidth(100);
		LayoutParams focusLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		focusLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		focusLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(bottomLine, focusLayoutParams);
		
		
		LayoutParams fl = new LayoutParams(
				Utils.dip2px(SolraLixDragonApp.app, 16),
				Utils.dip2px(SolraLixDragonApp.app, 16));
		fl.addRule(RelativeLayout.RIGHT_OF, 987654);

		 newsText = new TextView(context);
		newsText.setTextSize(10);
		newsText.setGravity(Gravity.CENTER);
		// The margins are raw pixels while the size is converted from dip. The negative left
		// margin makes the badge overlap the title's right edge by 15 px.
		fl.topMargin = 8;
		fl.width = Utils.dip2px(SolraLixDragonApp.app, 16);
		fl.height = fl.width;
		fl.rightMargin = 8;
		fl.leftMargin = -15;
		newsText.setTextColor(Color.WHITE);
		newsText.setVisibility(View.INVISIBLE);
		this.addView(newsText, fl);
	}
	

	public TextView getTitleText() {
		return titleText;
	}
	/**
	 * This only swaps the stored reference: the view added in the constructor stays in the layout,
	 * and the new one is not added.
	 */
	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}
	
	public TextView getNewsText() {
		return newsText;
	}

	public void setNewsText(TextView newsText) {
		this.newsText = newsText;
	}

	public RefreshInterface getRi() {
		return ri;
	}


	public void setRi(RefreshInterface ri) {
		this.ri = ri;
	}
}
