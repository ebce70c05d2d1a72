/*
 * Static helpers that fill Android views from user and count data: emoji text, gender and role
 * icons, level and VIP badges, page-indicator dots and shortened counts. The VIP map is filled
 * once in the static block and read only by setVipLevel; the other methods keep no state and work
 * on the view they are given. Drawables, emoji parsing and new dot views use the application
 * object SolraLixDragonApp.app, so it must be set before these methods run.
 */
package com.solralix.x63.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.ParseMsgUtil;

import java.math.BigDecimal;
import java.util.HashMap;

public class WidgetUtils {
	
	/**
	 * Maps VIP levels 1 through 9 to badge drawables; setVipLevel treats any other level as having
	 * no badge.
	 */
	static HashMap<Integer, Integer> vipLevelMap = new HashMap<Integer, Integer>();
	
	static {
		vipLevelMap.put(1, R.drawable.vip_1);
		vipLevelMap.put(2, R.drawable.vip_2);
		vipLevelMap.put(3, R.drawable.vip_3);
		vipLevelMap.put(4, R.drawable.vip_4);
		vipLevelMap.put(5, R.drawable.vip_5);
		vipLevelMap.put(6, R.drawable.vip_6);
		vipLevelMap.put(7, R.drawable.vip_7);
		vipLevelMap.put(8, R.drawable.vip_8);
		vipLevelMap.put(9, R.drawable.vip_9);
	}

	/**
	 * Null or blank text returns early, so the view keeps its previous text; otherwise the text is
	 * converted to emoji spans and set as spannable.
	 */
	public static void setEmojiText(TextView textView, String origianlText) {
		if (origianlText == null || origianlText.trim().length() == 0) {
			return;
		}
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(origianlText, SolraLixDragonApp.app);
		textView.setText(html, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Gender 1 or 2 puts the male or female icon to the right of the text, 0 clears all compound
	 * drawables, and any other value leaves the view unchanged.
	 */
	public static void setUserGenderIcon(TextView textView, int gender) {		
		if(gender == 0) {
			textView.setCompoundDrawables(null, null, null, null);
		}
		if(gender == 1) {
			Drawable boyIconDrawable = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.male_icon);
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// minimum width and height.
			boyIconDrawable.setBounds(0, 0, boyIconDrawable.getMinimumWidth(), boyIconDrawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, boyIconDrawable, null);
		}
		if(gender == 2) {
			Drawable girlIconDrawable = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.female_icon);
			girlIconDrawable.setBounds(0, 0, girlIconDrawable.getMinimumWidth(), girlIconDrawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, girlIconDrawable, null);
		}
	}
	
	/**
	 * Only 1 and 2 change the image; any other value keeps the previous one.
	 */
	public static void showUserGender(ImageView imageView, int gender) {
		if(gender == 1) {
			imageView.setImageResource(R.drawable.male_icon);
		}
		if(gender == 2) {
			imageView.setImageResource(R.drawable.female_icon);
		}
	}
	
	/**
	 * Codes 1100, 1110 and 1999 show the master, editor and admin icons; any other code hides the
	 * view with GONE so it takes no space.
	 */
	public static void setUserRcode(ImageView imageview,int rcode){
		switch (rcode) {
		case 1100:
			imageview.setImageResource(R.drawable.user_master_icon);
			imageview.setVisibility(View.VISIBLE);
			break;
		case 1110:
			imageview.setImageResource(R.drawable.user_editor_icon);
			imageview.setVisibility(View.VISIBLE);
			break;	
		case 1999:
			imageview.setImageResource(R.drawable.user_admin_icon);
			imageview.setVisibility(View.VISIBLE);
			break;	
		default:
			imageview.setVisibility(View.GONE);
			break;
		}
		
		
	}
	
	
	/**
	 * Gives the same result as setUserRcode for every code, using if tests instead of a switch.
	 */
	public static void setHUserRcode(ImageView v, int rcode) {
		if(rcode != 1999 && rcode != 1100 && rcode != 1110) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			if(rcode == 1999) {
				v.setImageResource(R.drawable.user_admin_icon);
			} else if(rcode == 1110) {
				v.setImageResource(R.drawable.user_editor_icon);
			} else {
				v.setImageResource(R.drawable.user_master_icon);
			}
		}
	}
	
	public static void setUserLevel(TextView levelView, int uLevel) {
		// Prefixes the number with LV, e.g. 5 becomes LV5.
		levelView.setText("LV"+String.valueOf(uLevel));
	}
	
	public static void setVipRedFont(TextView view, int isRedFont){
		// Only the value 1 gives red; every other value gives black.
		if(isRedFont==1){
			view.setTextColor(Color.RED);
		}else {
			view.setTextColor(Color.BLACK);
		}
	}
	
	public static void setVipLevel(ImageView view,int levelInt){
		Integer resId = vipLevelMap.get(levelInt);
		// A level outside 1 to 9, e.g. 0, clears the image so an older badge is not left showing.
		if (resId == null) {
			view.setImageDrawable(null);
			return;
		}
		view.setImageResource(resId);
	}
	
	/**
	 * Rebuilds the indicator with one dot per page, the first gray as selected and the rest white;
	 * a count of zero or less leaves the layout empty, and a null layout is ignored.
	 */
	public static void setPointLayout(ViewGroup layout, int pointsCount){
		if(layout != null){
			layout.removeAllViews();
			for(int i =0; i<pointsCount;i++){
				ImageView imageview = new ImageView(SolraLixDragonApp.app);
				if(i==0){
					imageview.setImageResource(R.drawable.gray_point);
				}else {
					imageview.setImageResource(R.drawable.white_point);
				}
				layout.addView(imageview);
			}
		}
		
	}
	/**
	 * Marks the child at index selected gray and all others white; an out-of-range index leaves
	 * every dot white. Every child must be an ImageView or the cast fails.
	 */
	public static void upDatePointLayout(ViewGroup layout,int selected){
		View v = null;
		if(layout!=null){
			for(int i=0;i<layout.getChildCount();i++){
				v=layout.getChildAt(i);
				if(selected == i){
					((ImageView)v).setImageResource(R.drawable.gray_point);					
				}else {
					((ImageView)v).setImageResource(R.drawable.white_point);
				}
			}
		}
	}
	
	/**
	 * With the international flag, counts above 999 are divided by 1000 and suffixed K, e.g. 1250
	 * gives 1.25, rounded half up to 1.3K; otherwise counts above 9999 are divided by 10000 with
	 * the 万 suffix, e.g. 12345 gives 1.2万. Smaller counts, negative ones included, come back as
	 * plain digits.
	 */
	public static String getTenThouandsCountStr(int count){
		 String zanCountStr=null; 
		 if(SolraLixDragonApp.internationalVersion){
			 if(count>999){
					double wan=count/(double)1000;
				    BigDecimal  bdouble=new BigDecimal(wan);
				    double f1=bdouble.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue(); 
					zanCountStr=f1+"K";
				}else {
					zanCountStr=String.valueOf(count);
				}
		}else {
			if(count>9999){
				double wan=count/(double)10000;
			    // The rounded value is appended as a double, which always prints a decimal, so
			    // 10000 gives 1.0万.
			    BigDecimal  bdouble=new BigDecimal(wan);
			    double f1=bdouble.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue(); 
				zanCountStr=f1+"万";
			}else {
				zanCountStr=String.valueOf(count);
			}
		}
		 
		return zanCountStr;
	}
	
}
