/*
 * Tests joining a group: applying from the hot list, the refusals for a full group and for an
 * existing member, and the answers that the owner and an invitee give on the notice screen.
 * openFromHotList is reused by GroupExtendTest. It waits for the hot list's three rows, clicks the
 * row with the given title, and follows GroupInfoActivity on to GroupDataActivity. openNotice
 * opens the message centre's notices and clicks the first one. Checks read the applies, invites
 * and members arrays of the store's group records, plus raw server statuses fetched through
 * GroupHost.get.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.GroupDataActivity;
import com.solralix.x63.GroupInfoActivity;
import com.solralix.x63.GroupNotifyActivity;
import com.solralix.x63.HotGroupListActivity;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.R;
import com.solralix.x63.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	static JSONObject group(String ftid) {
		return GroupHost.store().find("ftuans", "id", ftid);
	}

	/** A group's page as a non-member reaches it: the hot list, a row, the group info. */
	static GroupDataActivity openFromHotList(String name) throws Exception {
		HotGroupListActivity hot = GroupHost.launch(HotGroupListActivity.class, new Intent());
		final ListView list = (ListView) hot.findViewById(R.id.hot_list);
		// Rows are built with getView and clicked by their title, so every row carrying that title
		// is clicked.
		GroupHost.until(() -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.newgroup_listitem_title)).getText().toString().equals(name)) {
				row.performClick();
			}
		}
		// The row opens GroupInfoActivity, which in turn opens GroupDataActivity. The two
		// activities are followed in that order, and the first is checked by its type.
		Activity info = AppHost.follow(5000);
		assertTrue(info instanceof GroupInfoActivity);
		return (GroupDataActivity) AppHost.follow(5000);
	}

	@Test
	public void aFanAppliesToAGroupFromTheHotList() throws Exception {
		GroupDataActivity data = openFromHotList("星际小分队");
		assertEquals("星际小分队", ((TextView) data.findViewById(R.id.group_name)).getText().toString());
		data.findViewById(R.id.group_add_apply).performClick();
		// A successful apply closes the page, so isFinishing is the signal to wait for. The
		// request is then stored under applies, and the first notice goes to 10003.
		GroupHost.until(() -> data.isFinishing());
		assertEquals(data.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Store.contains(group("2003").getJSONArray("applies"), "10000"));
		assertEquals("10003", GroupHost.store().list("notices").get(0).getString("to"));
	}

	@Test
	public void aFullGroupIsRefusedBeforeAsking() throws Exception {
		GroupDataActivity data = openFromHotList("夜空饭团");
		data.findViewById(R.id.group_add_apply).performClick();
		AppHost.settle(300);
		assertEquals(data.getString(R.string.group_member_full), ShadowToast.getTextOfLatestToast());
		// The full group 2002 is refused on the screen, and no applies array appears in its
		// record.
		assertEquals(null, group("2002").optJSONArray("applies"));
	}

	@Test
	public void aMemberAskingAgainIsSentToTheChat() throws Exception {
		GroupHost.signIn("10002");
		// 10002 already belongs to 2001. The page is launched directly with the search result, and
		// apply leads to the chat with the has_add toast.
		GroupDataActivity data = GroupHost.launch(GroupDataActivity.class, new Intent().putExtra("ftuan", GroupHost.ftuan("2001")));
		data.findViewById(R.id.group_add_apply).performClick();
		Activity chat = AppHost.follow(5000);
		assertEquals("TuanChatActivity", chat.getClass().getSimpleName());
		assertEquals(data.getString(R.string.has_add), ShadowToast.getTextOfLatestToast());
	}

	/** The owner's notices in the message centre: the row of the request opens its answer screen. */
	static GroupNotifyActivity openNotice() throws Exception {
		// The "wich" extra 0 selects the notices. The wait needs at least one row besides header
		// and footer views, and the first row of the wrapped adapter is then built and clicked.
		MessageActivity centre = GroupHost.launch(MessageActivity.class, new Intent().putExtra("wich", 0));
		final ListView list = ((PullToRefreshListView) centre.findViewById(R.id.message_listview)).getRefreshableView();
		GroupHost.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		android.widget.ListAdapter a = list.getAdapter();
		a = a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
		a.getView(0, null, list).performClick();
		return (GroupNotifyActivity) AppHost.follow(5000);
	}

	@Test
	public void theOwnerPassesAJoinRequest() throws Exception {
		// 10000 applies to 2003 through the API, and owner 10003 then answers from the notice
		// screen.
		GroupHost.get("ftuan/apply.json?ftid=2003");
		GroupHost.signIn("10003");
		GroupNotifyActivity answer = openNotice();
		assertEquals("测试用户", ((TextView) answer.findViewById(R.id.title)).getText().toString());
		answer.findViewById(R.id.ok).performClick();
		// Passing moves 10000 from applies into members.
		GroupHost.until(() -> Store.contains(group("2003").getJSONArray("members"), "10000"));
		assertFalse(Store.contains(group("2003").getJSONArray("applies"), "10000"));
	}

	@Test
	public void anInvitedFanDenies() throws Exception {
		GroupHost.signIn("10003");
		// Status 200 confirms that the invite was stored before 10000 opens the notice.
		assertEquals(200, GroupHost.get("ftuan/invite.json?ftid=2003&uids=10000").getInt("status"));
		GroupHost.signIn("10000");
		GroupNotifyActivity answer = openNotice();
		answer.findViewById(R.id.deny).performClick();
		GroupHost.until(() -> !Store.contains(group("2003").getJSONArray("invites"), "10000"));
		assertFalse(Store.contains(group("2003").getJSONArray("members"), "10000"));
		// After the denial, accepting the same invite through the API is refused with status 402.
		assertEquals(402, GroupHost.get("ftuan/acceptinvited.json?ftid=2003").getInt("status"));
	}
}
