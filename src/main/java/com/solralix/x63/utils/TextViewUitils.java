/*
 * Styles TextViews. It turns on fake bold through the view's paint, or replaces the text with the
 * span that ParseMsgUtil.convetToHtml builds from the string using the application context.
 */
package com.solralix.x63.utils;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.emoji.ParseMsgUtil;

public class TextViewUitils {
	
	/**
	 * 设置字体加粗
	 * @param textView
	 */
	public static void setBoldText(TextView textView){
		textView.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * 验证str是否是emoji表情 是的话设置为emoji图标显示 否者设置正常文本
	 * @param textView
	 * @param str
	 */
	public static void setEmojiFormat(TextView textView,String str){
        SpannableStringBuilder span=  ParseMsgUtil.convetToHtml(str, SolraLixDragonApp.app);
		textView.setText(span);
	}
	
}
