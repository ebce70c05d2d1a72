/*
 * Base activity that reports resume and pause to MobclickAgent and, on every resume, applies the
 * stored night mode by adding or removing a translucent overlay over its window. The overlay view
 * and window manager are fields shared by night(), day() and onDestroy(), and the overlay is
 * removed again on destroy.
 */
package com.solralix.x63.Analytics;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.solralix.local.NightModeSp;
import com.solralix.x63.http.Constants;
import com.umeng.analytics.MobclickAgent;

public class AnalyticBaseActivity extends Activity {

	private WindowManager mWindowManager;
	private TextView mNightView = null;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetOnResume();
		setMode();
	}

	public void resetOnResume(){
		// A dynamic key equal to "null" in any letter case skips the resume report entirely; an
		// empty or null key falls back to Constants.umengKey.
		if (!"null".equalsIgnoreCase(Constants.dynamicUmengKey)) {
			if (TextUtils.isEmpty(Constants.dynamicUmengKey)) {
				MobclickAgent.onResume(this,
						Constants.umengKey,
						AnalyticBaseFragmentActivity.getSubStrPname());
			} else {
				MobclickAgent.onResume(this,
						Constants.dynamicUmengKey,
						AnalyticBaseFragmentActivity.getSubStrPname());
			}
		}
	}
	
	public final void setMode(){
		if (NightModeSp.getNightMode()) {
			night();
		}else {
			day();
		}
	}

	public void night(){
		mWindowManager = getWindowManager();  
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
		WindowManager.LayoutParams.FILL_PARENT,   
		WindowManager.LayoutParams.FILL_PARENT,   
		WindowManager.LayoutParams.TYPE_APPLICATION,   
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,   
		PixelFormat.TRANSLUCENT);   
		lp.gravity = Gravity.BOTTOM;  
		lp.y = 10;   
		// The view is reused, so a second night() call tries to add the same view again; the
		// window manager rejects that and the catch swallows it.
		if(mNightView == null){
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x80000000);
		}
		try {
			mWindowManager.addView(mNightView,lp);
		} catch (Exception e) {}
	}

	public void day(){
			try {
				// mNightView is only non-null after night() has set mWindowManager, so this
				// removal never runs with a null manager.
				if(mNightView != null){
					mWindowManager.removeView(mNightView);
					mNightView = null;
				}
			} catch (Exception e) {	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(mNightView != null){
				mWindowManager.removeView(mNightView);
				mNightView = null;
			}
		} catch (Exception e) {	}
	}
}
