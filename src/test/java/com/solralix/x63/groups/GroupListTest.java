/*
 * Tests the list of user 10003's groups, hosted by StubActivity with NewGroupListFragment and an
 * empty bundle. Two rows are expected, ordered by latest message: the joined group "星际后援会" first
 * and the user's own group second. Clicking the first row must open TuanChatActivity for that
 * group, which then loads its two history messages.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.fragments.NewGroupListFragment;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10003");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	@Test
	public void myGroupsListTheLatestTalkFirstAndARowOpensItsChat() throws Exception {
		// The fragment class and its argument bundle are passed as extras for StubActivity to
		// host.
		StubActivity stub = GroupHost.launch(StubActivity.class, new Intent().putExtra("bundle", new Bundle())
				.putExtra("fragmentclass", NewGroupListFragment.class));
		final ListView list = (ListView) stub.findViewById(R.id.group_list);
		GroupHost.until(() -> list.getAdapter().getCount() == 2);
		android.view.View joined = list.getAdapter().getView(0, null, list);	// its last message is newer than the own group
		android.view.View own = list.getAdapter().getView(1, null, list);
		assertEquals("星际小分队", ((TextView) own.findViewById(R.id.newgroup_listitem_title)).getText().toString());
		assertEquals("星际后援会", ((TextView) joined.findViewById(R.id.newgroup_listitem_title)).getText().toString());
		// The click on a row built by getView starts the chat, and AppHost.follow returns that
		// chat. Its title must name the same group as the row.
		joined.performClick();
		final TuanChatActivity chat = (TuanChatActivity) AppHost.follow(5000);
		assertEquals("星际后援会", ((TextView) chat.findViewById(R.id.content_title)).getText().toString());
		GroupHost.until(() -> GroupChatTest.adapter(chat).getCount() == 2);
	}
}
