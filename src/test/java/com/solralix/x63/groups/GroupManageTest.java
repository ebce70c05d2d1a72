/*
 * Robolectric tests of creating a group, renaming group 2001 and removing one of its members, each
 * checked against the records GroupHost's store holds under "ftuans". Around every test, setUp
 * starts GroupHost for uid 10000 and tearDown stops it. fill drives the create screen, and
 * openSettings goes from group 2001's chat to its settings page. GroupMembersTest reuses
 * openSettings, and the name check here reuses GroupMediaTest.picture. A test acts on a screen,
 * waits with GroupHost.until for that screen to finish or for a list to fill, then reads back the
 * store or the toast.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.CreateGroupActivity;
import com.solralix.x63.DelGroupMemActivity;
import com.solralix.x63.GroupInfoActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.server.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

	/**
	 * Tests run as uid 10000, the owner of group 2001, unless they sign in as someone else.
	 */
	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Launches the create screen with extra "action" 0, types the name and intro, and taps
	 * group_ok. It returns at once without waiting, so each caller picks its own wait: finishing
	 * for a reply, or a settle for a toast on a refused name.
	 */
	static CreateGroupActivity fill(String name, String intro) {
		CreateGroupActivity create = GroupHost.launch(CreateGroupActivity.class, new Intent().putExtra("action", 0));
		((EditText) create.findViewById(R.id.group_name)).setText(name);
		((EditText) create.findViewById(R.id.group_intr)).setText(intro);
		create.findViewById(R.id.group_ok).performClick();
		return create;
	}

	@Test
	public void aFanCreatesAGroup() throws Exception {
		// Signs in as 10002 so the creator is not 10000, who is refused a second group in
		// anOwnerCannotCreateASecondGroup.
		GroupHost.signIn("10002");
		final CreateGroupActivity create = fill("小星星的团", "喜欢星际的都来");
		// The request completes asynchronously, and the screen finishing is the sign that the
		// reply came, so the store is read only after it.
		GroupHost.until(() -> create.isFinishing());
		JSONObject g = GroupHost.store().find("ftuans", "name", "小星星的团");
		assertEquals("10002", g.getString("creator"));
		assertEquals("喜欢星际的都来", g.getString("descrp"));
		assertTrue(Store.contains(g.getJSONArray("members"), "10002"));
		assertEquals(create.getString(R.string.success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGroupNeedsAName() throws Exception {
		// A name of two spaces counts as no name, so the hint toast shows and the screen stays
		// open.
		CreateGroupActivity create = fill("  ", "简介");
		AppHost.settle(300);
		assertEquals(create.getString(R.string.group_name_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// The group count is still 3, the number the store held before, so nothing was written.
		assertEquals(3, GroupHost.store().list("ftuans").size());
		// while the face is being picked, a picked-file broadcast from another app is not taken
		create.findViewById(R.id.addbackground).performClick();
		com.solralix.x63.entity.XFile picked = new com.solralix.x63.entity.XFile();
		picked.setFullPath(GroupMediaTest.picture("face.jpg").getPath());
		// Sent from another app with no permission; the face control must stay visible, which
		// shows the screen ignored the broadcast.
		AppHost.otherApp().sendOrderedBroadcast(new Intent(com.solralix.x63.UploadImageActivity.CHAT_IMAGE_ACTION).putExtra("file", picked), null);
		AppHost.settle(300);
		assertEquals(android.view.View.VISIBLE, create.findViewById(R.id.addbackground).getVisibility());
	}

	@Test
	public void anOwnerCannotCreateASecondGroup() throws Exception {
		// Still runs as 10000. The screen finishes as it would on success, so only the failed
		// toast and the missing record tell the two cases apart.
		final CreateGroupActivity create = fill("第二个团", "简介");
		GroupHost.until(() -> create.isFinishing());
		assertEquals(create.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		assertNull(GroupHost.store().find("ftuans", "name", "第二个团"));
	}

	/** The owner's settings page of group 2001, from its chat. */
	static GroupInfoActivity openSettings(TuanChatActivity chat) throws Exception {
		chat.findViewById(R.id.setting).performClick();
		final GroupInfoActivity info = (GroupInfoActivity) AppHost.follow(5000);
		// The member count text containing "3" means the member load has arrived; group 2001 has
		// the owner and two members.
		GroupHost.until(() -> ((TextView) info.findViewById(R.id.total_members_count)).getText().toString().contains("3"));
		return info;
	}

	@Test
	public void theOwnerRenamesTheGroupFromItsChat() throws Exception {
		final TuanChatActivity chat = GroupChatTest.open("2001");
		GroupInfoActivity info = openSettings(chat);
		assertEquals("星际后援会", ((TextView) info.findViewById(R.id.group_name)).getText().toString());
		((EditText) info.findViewById(R.id.group_name)).setText("星际应援团");
		info.findViewById(R.id.group_ok).performClick();
		GroupHost.until(() -> info.isFinishing());
		assertEquals("星际应援团", GroupHost.store().find("ftuans", "id", "2001").getString("name"));
		// Result code 999 is what the chat gets back; the chat then shows the new title without
		// being reopened, and it stays open.
		assertEquals(999, shadowOf(info).getResultCode());
		assertEquals("星际应援团", ((TextView) chat.findViewById(R.id.content_title)).getText().toString());
		assertFalse(chat.isFinishing());
	}

	/** The member removal page, opened by its intent, shows the group's members and how many are chosen. */
	@Test
	public void theRemovalPageOpensWithNoneChosen() throws Exception {
		// The removal fragment is hosted in StubActivity: "fragmentclass" names GroupDelFragment
		// and "bundle" carries the group's ftid.
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("ftid", "2001");
		Activity page = GroupHost.launch(StubActivity.class, new Intent().putExtra("bundle", bundle)
				.putExtra("fragmentclass", com.solralix.x63.fragments.GroupDelFragment.class));
		assertEquals("已选择0人", ((TextView) page.findViewById(R.id.selected_num)).getText().toString());
		final android.widget.GridView grid = ((com.solralix.widget.pulltorefresh.library.PullToRefreshGridView) page.findViewById(R.id.member_add_grid)).getRefreshableView();
		// The grid fills asynchronously after the count text shows 0, so it is polled until it
		// holds group 2001's 3 members.
		GroupHost.until(() -> grid.getAdapter().getCount() == 3);
	}

	@Test
	public void theOwnerRemovesAMember() throws Exception {
		GroupInfoActivity info = openSettings(GroupChatTest.open("2001"));
		info.findViewById(R.id.group_member_layout).performClick();
		final Activity stub = AppHost.follow(5000);
		assertTrue(stub instanceof StubActivity);
		final ListView members = (ListView) stub.findViewById(R.id.vistor_list);
		GroupHost.until(() -> members.getAdapter().getCount() == 5);	// 2 headers, the owner, 2 members
		stub.findViewById(R.id.groupmember_image).performClick();
		// Item 2 of the owner's menu; GroupMembersTest shows that items 0 and 1 are the two sorts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);	// 删除成员
		final DelGroupMemActivity del = (DelGroupMemActivity) AppHost.follow(5000);
		ListView rows = (ListView) del.findViewById(R.id.member_list);

		// Rows are read from position 3 on. Each is built fresh with a null convertView, and only
		// the row whose nickname matches is clicked, which marks it for removal.
		for (int i = 3; i < rows.getAdapter().getCount(); i++) {
			android.view.View v = rows.getAdapter().getView(i, null, rows);
			if ("追星少女".equals(((TextView) v.findViewById(R.id.nickname)).getText().toString())) {
				v.performClick();
			}
		}
		del.findViewById(R.id.select_ok).performClick();
		GroupHost.until(() -> del.isFinishing());
		JSONArray left = GroupHost.store().find("ftuans", "id", "2001").getJSONArray("members");
		// Comparing the JSON text checks both which members are left and their order: the owner,
		// then 10002.
		assertEquals("[\"10000\",\"10002\"]", left.toString());
	}
}
