/*
 * Tests the invite screen of group 2001. setUp makes seeded users 10001 and 10004 follow 10000 and
 * ends signed in as 10000, so the owner's invite grid lists exactly these two fans. openInvite
 * goes from the chat to its settings to the "+" button and waits for both fans. tap clicks the
 * cell with a given nickname, and add_ok sends the choice. Results are read from the group's
 * "invites" array in the store and from the invitee's notices.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.AppHost;
import com.solralix.x63.GroupMemberActivity;
import com.solralix.x63.R;
import com.solralix.x63.adapter.GroupMemberAdapter;
import com.solralix.x63.server.Store;

/** The owner of group 2001 invites his fans 10001 and 10004, who are not in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

	@Before
	public void setUp() throws Exception {
		// Starting as 10001 makes the first follow come from 10001. signIn then switches the
		// session for 10004's follow.
		GroupHost.start("10001");
		GroupHost.get("user/follow.json?guid=10000");
		GroupHost.signIn("10004");
		GroupHost.get("user/follow.json?guid=10000");
		GroupHost.signIn("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Unwraps the grid's adapter the same way GroupChatTest.adapter does for lists.
	 */
	static GroupMemberAdapter fans(GroupMemberActivity invite) {
		GridView grid = ((PullToRefreshGridView) invite.findViewById(R.id.member_add_grid)).getRefreshableView();
		android.widget.ListAdapter a = grid.getAdapter();
		return (GroupMemberAdapter) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** The invite screen from the group's settings ("+" beside the member strip). */
	static GroupMemberActivity openInvite() throws Exception {
		// The invite screen is reached through the chat's settings. Waiting for two fans confirms
		// that both follows reached the grid.
		GroupManageTest.openSettings(GroupChatTest.open("2001")).findViewById(R.id.group_add).performClick();
		final GroupMemberActivity invite = (GroupMemberActivity) AppHost.follow(5000);
		GroupHost.until(() -> fans(invite).getCount() == 2);
		return invite;
	}

	/**
	 * Builds each cell with getView instead of looking for laid-out children, and clicks every
	 * cell whose nickname equals nick. When no nickname matches, nothing is clicked.
	 */
	static void tap(GroupMemberActivity invite, String nick) {
		GridView grid = ((PullToRefreshGridView) invite.findViewById(R.id.member_add_grid)).getRefreshableView();
		for (int i = 0; i < fans(invite).getCount(); i++) {
			android.view.View cell = fans(invite).getView(i, null, grid);
			if (nick.equals(((TextView) cell.findViewById(R.id.member_nick)).getText().toString())) {
				cell.performClick();
			}
		}
	}

	@Test
	public void theOwnerInvitesAFanWhoGetsANotice() throws Exception {
		final GroupMemberActivity invite = openInvite();
		assertEquals("10001", fans(invite).getInfos().get(0).getId());
		tap(invite, "夜空");
		invite.findViewById(R.id.add_ok).performClick();
		// After the invite the grid reloads with only the fan who was not invited, so it drops to
		// one row.
		GroupHost.until(() -> fans(invite).getCount() == 1);
		assertEquals(invite.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Store.contains(GroupHost.store().find("ftuans", "id", "2001").getJSONArray("invites"), "10004"));
		assertFalse(Store.contains(GroupHost.store().find("ftuans", "id", "2001").getJSONArray("invites"), "10001"));
		// the grid starts again from the first fan not yet invited
		assertEquals("10001", fans(invite).getInfos().get(0).getId());
		// Signed in as the invitee, the newest notice must carry a tuanNotify of type 2.
		GroupHost.signIn("10004");
		assertEquals(2, GroupHost.get("message/notices.json?id=0&size=20").getJSONObject("attachment").getJSONArray("notices")
				.getJSONObject(0).getJSONObject("tuanNotify").getInt("type"));
	}

	@Test
	public void nobodyChosenIsRefusedOnTheScreen() throws Exception {
		GroupMemberActivity invite = openInvite();
		// With nobody chosen, the click is refused on the screen and the group gets no invites
		// array at all.
		invite.findViewById(R.id.add_ok).performClick();
		AppHost.settle(200);
		assertEquals(invite.getString(R.string.at_least_selected_one), ShadowToast.getTextOfLatestToast());
		assertEquals(null, GroupHost.store().find("ftuans", "id", "2001").optJSONArray("invites"));
	}

}
