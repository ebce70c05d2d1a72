/*
 * Checks the notice badge of group 2001's owner, 10000. Two fans apply to join through the
 * GroupHost server. The owner then opens the message centre, and a single run of NewsService's
 * poll has to put key 139 into NotifyBroadcastReceiver.noticesMap and show a badge reading 2.
 * Clicking the message tab must hide the badge and drop that key again. GroupHost is started
 * before each test and stopped after it.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.solralix.service.NewsService;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.NotifyBroadcastReceiver;
import com.solralix.x63.R;

/** The message centre of 10000, the owner of group 2001: badges and replies. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	@Test
	public void newNoticesShowOnTheNoticeTabUntilItIsOpened() throws Exception {
		// Each fan signs in as himself and applies to group 2001, so the owner has two
		// applications pending; the badge text of 2 asserted at the end matches these two.
		for (String fan : new String[] { "10004", "10001" }) {
			GroupHost.signIn(fan);
			GroupHost.get("ftuan/apply.json?ftid=2001");
		}
		// The owner signs back in before the centre opens and the poll runs, so the poll fetches
		// 10000's notices rather than the last fan's.
		GroupHost.signIn("10000");
		NotifyBroadcastReceiver.noticesMap.clear();	// a fresh process holds none (statics outlive a test)
		// The centre is opened with "wich" set to 1, whereas the notice-list tests open it with 0.
		final MessageActivity centre = GroupHost.launch(MessageActivity.class, new Intent().putExtra("wich", 1));
		// the system reports the app's screen on top
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		// A single running task whose top activity is the centre, so any code that asks the
		// ActivityManager which screen is in front finds this one.
		top.topActivity = centre.getComponentName();
		org.robolectric.Shadows.shadowOf((android.app.ActivityManager) centre.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(top));
		final TextView badge = (TextView) centre.findViewById(R.id.message_new);
		// Before any poll the badge is hidden; this proves that the VISIBLE state waited for below
		// comes from the poll.
		assertEquals(View.GONE, badge.getVisibility());
		// the notices poll of the running app
		Robolectric.buildService(NewsService.class).create().startCommand(0, 1);
		// The teardown of the service sits in finally, so it runs even when one of the waits below
		// fails.
		try {
			// The poll must first record key 139 in the receiver's map, and only then is the badge
			// expected to turn visible.
			GroupHost.until(() -> NotifyBroadcastReceiver.noticesMap.containsKey(139));
			GroupHost.until(() -> badge.getVisibility() == View.VISIBLE);
		} finally {
			Robolectric.buildService(NewsService.class).destroy();
		}
		assertEquals("2", badge.getText().toString());
		// Opening the message tab counts as seeing the notices: the badge hides and key 139 is
		// removed from the map.
		centre.findViewById(R.id.message).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(NotifyBroadcastReceiver.noticesMap.containsKey(139));
	}
}
