package com.solralix.x63.transction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.solralix.x63.ApplyActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.AttentionTask;
import com.solralix.x63.http.task.FollowsAppListTask;

import org.json.JSONObject;

/**
 * Decides which recommendation row a board shows and acts on it, talking to the board through its
 * handler: 1 shows the "follow this star" row and 3 removes it, 2 shows the "apply to be hall
 * master" row and 4 removes it.
 */
public class NewsRecommend {

	private Handler handler;

	public NewsRecommend(Handler handler) {
		this.handler = handler;
	}

	/**
	 * A user who does not follow the current star app gets the follow row; a follower who is not yet
	 * a master, editor or admin gets the apply row.
	 */
	public void request() {
		// The work runs on a new thread, and its results reach the board only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean followed = false;
				for (MyGroup group : FollowsAppListTask.getFollowedApps(SolraLixDragonApp.myuserid)) {
					// The app id is compared as text with Constants.PID.
					if (String.valueOf(group.getAppId()).equals(Constants.PID)) {
						followed = true;
						break;
					}
				}
				// A follower with any of these three rcode values gets no row at all.
				int rcode = SolraLixDragonApp.user.getRcode();
				if (!followed) {
					handler.sendEmptyMessage(1);
				} else if (rcode != 1999 && rcode != 1110 && rcode != 1100) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Follows the star app pid; on success the follow row goes away.
	 */
	public void follow(final int pid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = AttentionTask.request(0, pid);
				if (json != null && json.optInt("status") == 200) {
					handler.sendEmptyMessage(3);
				} else {
					// The toast is posted to the handler's thread instead of being shown from the
					// worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Opens the hall master application and takes the apply row away.
	 */
	public void startApplyPage(Activity activity) {
		activity.startActivity(new Intent(activity, ApplyActivity.class));
		// The row goes away at once, whether or not an application is then sent.
		handler.sendEmptyMessage(4);
	}
}
