/*
 * Sets a TextView's text size, choosing a phone or pad value from the app-wide
 * SolraLixDragonApp.ispad flag.
 */
package com.solralix.x63.utils;

import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;

public class FontSizeUtil {
	public static final int defaultSize=13;
	public static final int defaultTitleSize=20;
	
	public static final int defaultPadSize=20;
	public static final int defalutPadTitleSize=25;
	
	public static final int timeLineFontSize=12;
	public static final int timeLinePadFontSize=18;
	
	
	
	public static void setFontSize(TextView textView){
		// The one-argument form uses 13 on phones and 20, the title size, on pads.
		setFontSize(textView,defaultSize,defaultTitleSize);
	}
	
	public static void setFontSize(TextView textView,int defaultSize,int padDefaultSize){
		if(SolraLixDragonApp.ispad){
			textView.setTextSize(padDefaultSize);
		}else {
			textView.setTextSize(defaultSize);
		}
	}
	
	public static void setTimeLineFontSize(TextView textView,int padFontSize){
		// On phones the view keeps whatever size it already has.
		if(SolraLixDragonApp.ispad){
			textView.setTextSize(padFontSize);
		}
	}

}
