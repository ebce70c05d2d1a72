/*
 * Sends a named event, optionally with a label, to MobclickAgent under the application context;
 * only the labelled form writes a debug log first.
 */
package com.solralix.x63.Analytics;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.utils.dLog;
import com.umeng.analytics.MobclickAgent;

public class Analytic {
	private static final String LOGTAG = "Analytic";

	public static void onAnalyticEvent(String ev) {
		MobclickAgent.onEvent(SolraLixDragonApp.app, ev);
	}

	public static void onAnalyticEvent(String ev, String label) {
		dLog.d(LOGTAG, "ev:"+ev+"\t label:"+label);
		MobclickAgent.onEvent(SolraLixDragonApp.app, ev, label);
	}
}
