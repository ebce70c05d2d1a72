/*
 * Publishes news posts through the publish screen and checks what the local test server stored.
 * Each test signs an account in by id and opens the screen, either from the settings screen or
 * directly with an existing post in the intent, which turns it into an edit. The helpers pick
 * gallery pictures, tick tags in the latest dialog and fill title and story before ok is pressed.
 * newest reads the result back from the store, and boardPost reads it through the app's own
 * request code.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.PublishNewsActivity;
import com.solralix.x63.R;
import com.solralix.x63.SettingActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishNewsTest {

	/**
	 * The server's live data; its JSONObjects are the records the server edits, so a test holding
	 * one sees later changes.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
		MediaHost.startApp();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Goes through the settings screen's publishnews entry, so whatever that entry checks or
	 * passes on is exercised too.
	 */
	private PublishNewsActivity openFromSettings(String uid) throws Exception {
		MediaHost.signIn(uid);
		SettingActivity settings = AppHost.launch(SettingActivity.class, new Intent(SolraLixDragonApp.app, SettingActivity.class));
		settings.findViewById(R.id.publishnews).performClick();
		return MediaHost.follow(PublishNewsActivity.class);
	}

	/**
	 * Rows are gallery positions in the order given to MediaHost.gallery; the picker's done
	 * button, then returnResult, hand the choice back to the publish screen.
	 */
	private void pickPictures(PublishNewsActivity publish, int... rows) throws Exception {
		publish.findViewById(R.id.addpic).performClick();
		PictureSelectActivity picker = MediaHost.follow(PictureSelectActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.picture_grid);
		for (int row : rows) {
			grid.performItemClick(null, row, row);
		}
		picker.findViewById(R.id.picture_done).performClick();
		MediaHost.returnResult(picker, publish);
	}

	private void chooseTags(int... rows) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView lv = dialog.getListView();
		// A dialog's list gets no children until it is measured and laid out, so it is sized to
		// 480 by at most 800 px before any row is clicked.
		lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
		lv.layout(0, 0, 480, 800);
		for (int row : rows) {
			// Each click toggles a row, so a row clicked twice ends unticked.
			lv.performItemClick(null, row, row);
		}
		// The tags only reach the publish screen through the positive button.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void type(PublishNewsActivity publish, String title, String story) {
		((EditText) publish.findViewById(R.id.title)).setText(title);
		((EditText) publish.findViewById(R.id.story)).setText(story);
	}

	private JSONObject newest(String list) {
		java.util.List<JSONObject> posts = store.list(list);
		// The store appends, so the last record of the list is the newest; an empty list gives
		// null.
		return posts.isEmpty() ? null : posts.get(posts.size() - 1);
	}

	@Test
	public void adminPublishesAPostWithTwoPicturesOnTwoTags() throws Exception {
		File a = MediaHost.picture("a.jpg", 64, 48, Color.RED);
		File b = MediaHost.picture("b.png", 32, 32, Color.BLUE);
		MediaHost.gallery(a, b);
		final PublishNewsActivity publish = openFromSettings("10001");
		pickPictures(publish, 0, 1);
		type(publish, "演唱会 加场", "第一行\n第二行");
		publish.findViewById(R.id.tag_sel).performClick();
		// The ticked set goes 0, then 0 and 2, then 0 after row 2 is clicked again, then 0 and 1;
		// rows 0 and 1 give the two tags asserted below, in row order.
		chooseTags(0, 2, 2, 1);
		final int before = store.list("posts").size();
		publish.findViewById(R.id.ok).performClick();
		// The screen finishing is the sign that the publish request has come back.
		assertTrue(MediaHost.waitFor(() -> publish.isFinishing()));
		assertEquals(before + 1, store.list("posts").size());
		JSONObject post = newest("posts");
		assertEquals("演唱会 加场", post.getString("title"));
		// The story's newline became line tags and a closing tag was appended, so "第一行\n第二行" is
		// stored as the string asserted.
		assertEquals("第一行</br><br>第二行</br></html>", post.getString("content"));
		assertEquals("[\"新闻\",\"音乐\"]", post.getJSONArray("tags").toString());
		assertEquals(2, post.getJSONArray("photos").length());
		String first = post.getJSONArray("photos").getString(0);
		// Equal byte counts show the first photo stored is picture a, uploaded at its full size.
		assertEquals(a.length(), store.fileBytes.get(first).length);
		assertEquals(SolraLixDragonApp.app.getString(R.string.publishok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFanMustGiveTitleAndTagAndHisPostWaitsForChecking() throws Exception {
		final PublishNewsActivity publish = openFromSettings("10002");
		// The checks run in a fixed order: an empty title is refused first, and only a titled post
		// is refused for its missing tag.
		type(publish, "", "内容");
		publish.findViewById(R.id.ok).performClick();
		assertEquals(SolraLixDragonApp.app.getString(R.string.publish_title), ShadowToast.getTextOfLatestToast());
		type(publish, "我的应援", "内容");
		publish.findViewById(R.id.ok).performClick();
		assertEquals(SolraLixDragonApp.app.getString(R.string.select_tag_hint), ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.tag_sel).performClick();
		chooseTags(0);
		publish.findViewById(R.id.ok).performClick();
		assertTrue(MediaHost.waitFor(() -> publish.isFinishing()));
		assertEquals(SolraLixDragonApp.app.getString(R.string.wait_checked), ShadowToast.getTextOfLatestToast());
		assertEquals("我的应援", newest("posts").getString("title"));
		// The post is stored yet is not the newest post the board returns for that tag, since it
		// still awaits checking.
		assertFalse("我的应援".equals(boardPost("新闻").getTitle()));
		// not on the board: in the review queue of an admin
		MediaHost.signIn("10001");
		// Handed to the fragment in the intent's "bundle" extra; StubActivity hosts the fragment
		// class named in "fragmentclass".
		android.os.Bundle title = new android.os.Bundle();
		title.putBoolean("title", true);
		com.solralix.x63.StubActivity queue = AppHost.launch(com.solralix.x63.StubActivity.class, new Intent(SolraLixDragonApp.app, com.solralix.x63.StubActivity.class)
				.putExtra("bundle", title).putExtra("fragmentclass", com.solralix.x63.fragments.VerifyFragment.class));
		// The pull-to-refresh widget wraps the ListView that holds the adapter.
		final ListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) queue.findViewById(R.id.timeline_listview)).getRefreshableView();
		// The first row after the headers must carry the fan's title.
		assertTrue(MediaHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
				&& "我的应援".equals(((android.widget.TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.timeline_item_title)).getText().toString())));
	}

	/**
	 * Asks the server the way the app does for one board post (size 1) with the given tag and
	 * returns the first one parsed; an empty answer makes get(0) throw.
	 */
	private StarPoint boardPost(String tag) throws Exception {
		java.util.HashMap<String, String> p = new java.util.HashMap<String, String>();
		p.put("appid", Constants.PID);
		p.put("tag", tag);
		p.put("spid", "0");
		p.put("size", "1");
		p.put("pmtfs", "300-250");
		return StarPoint.parseJSON(ServerStub.JSONRequest(ServerStub.buildURL(p, Constants.GETSPS), true, false)).get(0);
	}

	@Test
	public void anEditorChangesTitleAndTagThenPushesOnlyWhenTheEditIsTaken() throws Exception {
		MediaHost.signIn("10001");
		StarPoint sp = boardPost("新闻");
		// The server's own record for the same post, checked after the edit.
		JSONObject stored = store.find("posts", "id", sp.getId());
		// The photo count before the edit, so the edit can be shown to keep the photos.
		int photos = stored.getJSONArray("photos").length();
		// Passing the post as the "starpoint" extra opens the screen with its fields filled, as
		// the title check below shows.
		Intent edit = new Intent(SolraLixDragonApp.app, PublishNewsActivity.class).putExtra("starpoint", sp);
		final PublishNewsActivity publish = AppHost.launch(PublishNewsActivity.class, edit);
		assertEquals(sp.getTitle(), ((EditText) publish.findViewById(R.id.title)).getText().toString());
		((EditText) publish.findViewById(R.id.title)).setText("新专辑发行（更新）");
		publish.findViewById(R.id.tag_sel).performClick();
		chooseTags(1);
		((android.widget.CheckBox) publish.findViewById(R.id.push)).setChecked(true);
		// A token the server no longer accepts makes the first attempt fail with publish_fail, and
		// nothing is pushed.
		store.user("10001").put("token", "expired");
		publish.findViewById(R.id.ok).performClick();
		assertTrue(MediaHost.waitFor(() -> SolraLixDragonApp.app.getString(R.string.publish_fail).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, stored.optInt("pushed"));
		// With the app's own token restored, the same unchanged form is sent again and this time
		// goes through.
		store.user("10001").put("token", SolraLixDragonApp.token);
		publish.findViewById(R.id.ok).performClick();
		assertTrue(MediaHost.waitFor(() -> stored.optInt("pushed") == 1));
		assertEquals("新专辑发行（更新）", stored.getString("title"));
		assertEquals("[\"音乐\"]", stored.getJSONArray("tags").toString());
		assertEquals(photos, stored.getJSONArray("photos").length());
		// The screen reports success to its caller with result code 200.
		assertEquals(200, shadowOf(publish).getResultCode());
	}
}
