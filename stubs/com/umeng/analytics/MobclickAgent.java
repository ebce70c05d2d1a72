// Stand-in for Umeng analytics (an outside analytics service): events are counted on the device only and
// nothing leaves it.
package com.umeng.analytics;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class MobclickAgent {
	private static final Map<String, Integer> events = new HashMap<String, Integer>();

	public static synchronized void onEvent(Context context, String event) {
		Integer n = events.get(event);
		events.put(event, n == null ? 1 : n + 1);
	}

	public static void onEvent(Context context, String event, String label) {
		onEvent(context, event + ":" + label);
	}

	public static synchronized int eventCount(String event) {
		Integer n = events.get(event);
		return n == null ? 0 : n;
	}

	public static void onResume(Context context, String appKey, String channel) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
