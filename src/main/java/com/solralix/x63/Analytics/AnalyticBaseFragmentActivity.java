/*
 * Fragment-activity counterpart of the plain analytics base activity: it reports resume and pause
 * to MobclickAgent and applies night mode on each resume through a shared overlay view. Its static
 * getSubStrPname() also supplies the channel name that both base activities pass with every resume
 * report.
 */
package com.solralix.x63.Analytics;

import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.solralix.local.NightModeSp;
import com.solralix.x63.http.Constants;
import com.umeng.analytics.MobclickAgent;

public class AnalyticBaseFragmentActivity extends FragmentActivity {

	private WindowManager mWindowManager;
	private TextView mNightView = null;

	@Override
	protected void onPause() {
		super.onPause();
		resetAnalyticsonPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetAnalyticsOnResume();
		setMode();
	}

	public void resetAnalyticsOnResume() {
		// A key equal to "null", ignoring case, sends no resume report while pause is still
		// reported; an empty or null key uses Constants.umengKey.
		if (!"null".equalsIgnoreCase(Constants.dynamicUmengKey)) {
			if (TextUtils.isEmpty(Constants.dynamicUmengKey)) {
				MobclickAgent
						.onResume(this, Constants.umengKey, getSubStrPname());
			} else {
				MobclickAgent.onResume(this, Constants.dynamicUmengKey,
						getSubStrPname());
			}
		}
	}

	public void resetAnalyticsonPause() {
		MobclickAgent.onPause(this);
	}

	/**
	 * Channel name is the package name after the first underscore, e.g. "com.a_x63" gives "x63".
	 * With no underscore indexOf is -1, so the whole name is returned. A null package name gives
	 * "solralix".
	 */
	public static String getSubStrPname() {
		String umengstr = Constants.PACKAGENAME;
		if (umengstr != null) {
			umengstr = umengstr.substring(umengstr.indexOf("_") + 1);
		} else {
			umengstr = "solralix";
		}
		return umengstr;
	}

	/**
	 * Final, so subclasses can change night() and day() but not the choice between them.
	 */
	public final void setMode() {
		if (NightModeSp.getNightMode()) {
			night();
		} else {
			day();
		}
	}

	public void night() {
		mWindowManager = getWindowManager();
		// The full-size overlay is unfocusable and untouchable, so it dims the window while
		// touches pass through to the activity; the 0x80000000 background is half-transparent
		// black.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.BOTTOM;
		lp.y = 10;
		if (mNightView == null) {
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x80000000);
		}
		try {
			// If the overlay is already attached, addView throws and the exception is dropped, so
			// repeated resumes in night mode still leave a single overlay.
			mWindowManager.addView(mNightView, lp);
		} catch (Exception e) {}
	}

	public void day() {
		try {
			if (mNightView != null) {
				mWindowManager.removeView(mNightView);
				mNightView = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same removal as day(), run on destroy so the overlay is detached from the window manager
		// before the activity goes away.
		try {
			if (mNightView != null) {
				mWindowManager.removeView(mNightView);
				mNightView = null;
			}
		} catch (Exception e) {
		}
	}
}
