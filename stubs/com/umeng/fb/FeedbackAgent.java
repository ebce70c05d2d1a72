// Stand-in for Umeng's feedback agent (an outside feedback service): it opens the app's own feedback
// screen, which keeps the conversation on the device and with the app's server.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/**
	 * Fetches no replies, unlike Umeng's.
	 */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClassName(context, "com.solralix.x63.FeedbackActivity");
		context.startActivity(intent);
	}
}
