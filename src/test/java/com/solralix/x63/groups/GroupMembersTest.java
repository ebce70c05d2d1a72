/*
 * Robolectric tests of group 2001's member list screen, reached from its settings page, and of the
 * menu that sorts it by joining or by last speech. setUp first makes 10002 send a message so that
 * the last speaker differs from the joining order, then signs in as the owner 10000. openMembers
 * opens the screen and waits for its five rows, row reads one text of one row, and sort picks an
 * item from the sort menu. The owner test checks both orders and that a rebuilt screen lists the
 * same members. The member test checks that a plain member's menu has only three items.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.UserListAcitvity;

/** The member list of group 2001 (owner 10000; 10002 joined before 10003) and its sort menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10002");
		// Sent over the server's send endpoint while still signed in as 10002, so 10002 becomes
		// the latest speaker.
		GroupHost.get("ftuan/send.json?ftid=2001&ctype=0&content=hi");	// 10002 spoke last
		GroupHost.signIn("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/** The members screen from the group's settings page, once the list came. */
	static ListView openMembers() throws Exception {
		// Chat, then settings, then members; the member screen is the one that tap started.
		GroupManageTest.openSettings(GroupChatTest.open("2001")).findViewById(R.id.group_member_layout).performClick();
		Activity screen = AppHost.follow(5000);
		final ListView members = (ListView) screen.findViewById(R.id.vistor_list);
		// Five rows: two headers, the owner and two members.
		GroupHost.until(() -> members.getAdapter().getCount() == 5);
		return members;
	}

	/**
	 * Builds a fresh row view for the position and reads the TextView with the given id, so it
	 * reflects the adapter's current order, not what is drawn.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Opens the groupmember_image menu and clicks an item: 0 sorts by joining, 1 by last speech.
	 */
	static void sort(ListView members, int which) throws Exception {
		((Activity) members.getContext()).findViewById(R.id.groupmember_image).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		shadowOf(menu).performItemClick(which);
	}

	@Test
	public void theOwnerSortsByLastSpeechThenByJoining() throws Exception {
		final ListView members = openMembers();
		assertEquals("测试用户", row(members, 1, R.id.nickname));
		assertEquals("追星少女", row(members, 3, R.id.nickname));	// joined last
		sort(members, 1);	// 按发言时间排序
		GroupHost.until(() -> row(members, 3, R.id.nickname).equals("小星星"));
		// Sorted by speech, the line under the name shows a date and time in the form yyyy-MM-dd
		// HH:mm:ss.
		assertTrue(row(members, 3, R.id.underName).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		sort(members, 0);	// 按入团时间排序
		GroupHost.until(() -> row(members, 3, R.id.nickname).equals("追星少女"));
		// rebuilt after a rotation, the screen lists the same group's members
		final ListView again = (ListView) AppHost.rebuilt((Activity) members.getContext()).findViewById(R.id.vistor_list);
		GroupHost.until(() -> again.getAdapter().getCount() == 5);
	}

	@Test
	public void aMemberSeesTheListAndSortsButCannotRemove() throws Exception {
		// Switches to 10003, a plain member, after setUp, so the list is opened without owner
		// rights.
		GroupHost.signIn("10003");
		final ListView members = openMembers();
		assertTrue(members.getContext() instanceof UserListAcitvity);
		((Activity) members.getContext()).findViewById(R.id.groupmember_image).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Three items, where the owner's menu also holds the 删除成员 item at index 2 (see
		// GroupManageTest).
		assertEquals(3, menu.getAdapter().getCount());	// two sorts and 取消
		shadowOf(menu).performItemClick(1);
		GroupHost.until(() -> row(members, 3, R.id.nickname).equals("小星星"));
	}
}
