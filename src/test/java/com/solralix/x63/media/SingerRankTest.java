package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.mila.ui.MiLaForwardFragment;
import com.solralix.x63.AppHost;
import com.solralix.x63.StubActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SingerRankTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void theMiLaTabRanksSingersByWinsAndATapLeadsToTheDownloadPage() throws Exception {
		// the square's 米拉 tab (tagtype 21) shows MiLaForwardFragment; here it is shown on its own
		Intent intent = new Intent(SolraLixDragonApp.app, StubActivity.class).putExtra("fragmentclass", MiLaForwardFragment.class)
				.putExtra("bundle", new android.os.Bundle());
		Activity square = AppHost.launch(StubActivity.class, intent);
		assertTrue(MediaHost.waitFor(() -> "星光少女".equals(text(square, R.id.first_nick))));
		assertEquals("512", text(square, R.id.first_followcount));
		assertEquals("麦霸一号", text(square, R.id.second_nick));
		me.maxwin.view.XListView list = (me.maxwin.view.XListView) square.findViewById(R.id.game_singer_list);
		android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("童话", ((com.solralix.snake.entity.SingModel) rows.getItem(1)).getName());

		square.findViewById(R.id.first_image).performClick();
		Intent open = shadowOf(SolraLixDragonApp.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://m.app-download.example/m.html?apple=0", open.getDataString());
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}
}
