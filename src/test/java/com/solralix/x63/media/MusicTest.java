/*
 * Plays a music post's song against the local test server, moving the main looper's clock between
 * taps on the play control so the time label and seek bar can be checked at known song positions.
 * The post is reached from the square's second tab and the first real row of its list. setUp
 * starts the server before each test and tearDown stops it.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.server.Store;
import com.solralix.x63.utils.media.StreamingMediaPlayer;

/** A music post's song, played from the post's page: play, progress, pause, resume and its end. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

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
	public void theMusicPostsSongPlaysShowsItsProgressPausesAndResumes() throws Exception {
		Activity square = MediaHost.startApp();
		((android.view.ViewGroup) square.findViewById(R.id.square_tabs)).getChildAt(1).performClick();
		// A one-slot array, because the lambda may only capture effectively final locals yet must
		// hand the found list back to the test.
		final ListView[] board = new ListView[1];
		// Passes only once the list has more rows than its headers and footers, which means at
		// least one real post has arrived.
		assertTrue(MediaHost.waitFor(() -> (board[0] = (ListView) square.findViewById(R.id.list)) != null && board[0].getAdapter() != null
				&& board[0].getAdapter().getCount() > board[0].getHeaderViewsCount() + board[0].getFooterViewsCount()));
		// Header rows come first in the adapter, so the first post sits at index
		// getHeaderViewsCount().
		int first = board[0].getHeaderViewsCount();
		board[0].performItemClick(board[0].getAdapter().getView(first, null, board[0]), first, 0);
		final ContentActivity post = MediaHost.follow(ContentActivity.class);
		final TextView name = (TextView) post.header.findViewById(R.id.music_title);
		assertTrue(MediaHost.waitFor(() -> name.getText().length() > 0));
		// The first entry of the post's musics array is a file id, and its record in store.files
		// holds the song name the header must show.
		JSONObject song = store.files.get(store.find("posts", "title", "新歌《星光》").getJSONArray("musics").getString(0));
		assertEquals(song.getString("name"), name.getText().toString());
		assertEquals(View.VISIBLE, post.header.findViewById(R.id.music_layout).getVisibility());
		final TextView time = (TextView) post.header.findViewById(R.id.duration);
		assertEquals("0:00/1:00", time.getText().toString());

		// the phone's player: the song the server serves lasts a minute
		String url = "http://127.0.0.1:8090/f/" + song.getString("mid") + "/400-100.mp3";
		// The URL must match the one the app hands the player, or the shadow has no media for it;
		// MediaInfo(60000, 0) gives a 60000 ms song with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final StreamingMediaPlayer player = StreamingMediaPlayer.getInstance();
		View ctrl = post.header.findViewById(R.id.ctrl);
		ctrl.performClick();
		assertTrue(MediaHost.waitFor(() -> player.isPlaying()));
		// After 3.1 s of song time the label reads 0:03 and the bar reads 3, so both count whole
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("0:03/1:00", time.getText().toString());
		assertEquals(3, ((ProgressBar) post.header.findViewById(R.id.player_seekbar)).getProgress());

		ctrl.performClick();
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("0:03/1:00", time.getText().toString());
		ctrl.performClick();
		assertTrue(player.isPlaying());
		// Resumed from 3.1 s, two more seconds reach 5.1 s, shown as 0:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("0:05/1:00", time.getText().toString());
		// at the song's end the control is back at its start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
		// The 5.1 s played plus the 56 s above pass the 60 s end, so playback has stopped and the
		// label is back at 0:00.
		assertFalse(player.isPlaying());
		assertEquals("0:00/1:00", time.getText().toString());
	}
}
