package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;

/**
 * Base of the main-app (hub) screens. It keeps them in portrait and sets no content, so
 * subclasses may still request window features after super.onCreate.
 */
public class BaseMainActivity extends AnalyticBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that needs another orientation has to set it after calling super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
