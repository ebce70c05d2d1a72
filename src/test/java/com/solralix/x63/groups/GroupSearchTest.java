/*
 * Tests group and person search as user 10004. openSearch hosts GroupListFragment in StubActivity
 * with the "title" argument set to true, clicks its search button and follows to
 * GroupSearchActivity, while MainSearchActivity is launched directly. search types into
 * search_edit and fires the send action. list finds a result ListView in whichever fragment's view
 * holds the id, because the results live on separate pages. Results are checked by count and by
 * row titles or nicknames.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.GroupDataActivity;
import com.solralix.x63.GroupInfoActivity;
import com.solralix.x63.GroupSearchActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.GroupListFragment;

/** Searching groups and people from the group home's search button. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10004");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	static GroupSearchActivity openSearch() throws Exception {
		Bundle title = new Bundle();
		title.putBoolean("title", true);
		StubActivity home = GroupHost.launch(StubActivity.class, new Intent().putExtra("bundle", title)
				.putExtra("fragmentclass", GroupListFragment.class));
		home.findViewById(R.id.search_group).performClick();
		GroupSearchActivity search = (GroupSearchActivity) AppHost.follow(5000);
		layout();
		return search;
	}

	/** Lets the pager lay out its pages. */
	static void layout() {
		// Advancing the main looper 200 ms runs delayed posts as well as immediate ones.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	/** Types the words and presses the keyboard's send key. */
	static void search(GroupSearchActivity search, String words) {
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		// Focus and text are set before the editor action fires, as they would be when typing on a
		// keyboard.
		edit.requestFocus();
		edit.setText(words);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/**
	 * Scans every fragment the activity manages, skipping null entries and fragments without a
	 * view. If several fragments hold the id, the last one wins, and null is returned when none
	 * does.
	 */
	static ListView list(GroupSearchActivity search, int id) {
		ListView found = null;
		for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getView().findViewById(id) != null) {
				found = (ListView) f.getView().findViewById(id);
			}
		}
		return found;
	}

	@Test
	public void findsGroupsByNameAndOpensOne() throws Exception {
		GroupSearchActivity search = openSearch();
		// The spaces around the word are deliberate: two groups must still match despite them.
		search(search, " 星际 ");
		final ListView groups = list(search, R.id.group_list);
		GroupHost.until(() -> groups.getAdapter().getCount() == 2);
		// Index 1 is the second match. Clicking it leads through GroupInfoActivity to
		// GroupDataActivity, just as from the hot list.
		android.view.View row = groups.getAdapter().getView(1, null, groups);
		assertEquals("星际小分队", ((TextView) row.findViewById(R.id.newgroup_listitem_title)).getText().toString());
		row.performClick();
		assertTrue(AppHost.follow(5000) instanceof GroupInfoActivity);
		assertTrue(AppHost.follow(5000) instanceof GroupDataActivity);
	}

	@Test
	public void theHubSearchFindsGroupsOfEveryStar() throws Exception {
		// Assigning the result to a GroupSearchActivity variable compiles only because
		// MainSearchActivity is a subtype of it. This screen shows main_title.
		GroupSearchActivity search = GroupHost.launch(com.solralix.x63.MainSearchActivity.class, new Intent());
		layout();
		assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.main_title).getVisibility());
		search(search, "饭团");
		final ListView groups = list(search, R.id.group_list);
		GroupHost.until(() -> groups.getAdapter().getCount() == 1);
		assertEquals("夜空饭团", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.newgroup_listitem_title)).getText().toString());
	}

	@Test
	public void findsPeopleOnTheOtherPage() throws Exception {
		GroupSearchActivity search = openSearch();
		// The person page is chosen and laid out before searching, so the query goes to the user
		// list. Its footer row is left out of the count of three.
		search.findViewById(R.id.search_person).performClick();
		layout();
		search(search, "星");
		final ListView people = list(search, R.id.user_list);
		GroupHost.until(() -> people.getAdapter().getCount() - people.getFooterViewsCount() == 3);
		assertEquals("星际官方", GroupMembersTest.row(people, 0, R.id.nickname));
		assertEquals("小星星", GroupMembersTest.row(people, 1, R.id.nickname));
		assertEquals("追星少女", GroupMembersTest.row(people, 2, R.id.nickname));
	}

	@Test
	public void anEmptySearchIsNotSentAndNoMatchSaysSo() throws Exception {
		GroupSearchActivity search = openSearch();
		// A query of only spaces is refused with the empty_msg toast. A query with no match shows
		// the tip text and leaves the group list empty.
		search(search, "   ");
		assertEquals(search.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		search(search, "不存在的团");
		final TextView tip = (TextView) search.findViewById(R.id.search_tip);
		GroupHost.until(() -> "没有找到相关饭团".equals(tip.getText().toString()));
		assertEquals(0, list(search, R.id.group_list).getAdapter().getCount());
	}
}
