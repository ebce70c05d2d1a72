/*
 * Opens a post from the square's video page and drives its video player: play, pause, seek and
 * play again. Views are laid out by hand where the test needs children, a media source is
 * registered for the post's video URL, and the player screen's surface callbacks are fired by
 * hand. The private MediaPlayer is then read through reflection so its state can be checked.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import com.solralix.media.PlayerActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.StarPoint;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void setUp() throws Exception {
		MediaHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void theVideoTabOpensAPostWhoseVideoPlaysPausesAndSeeks() throws Exception {
		Activity square = MediaHost.startApp();
		ViewPager pager = (ViewPager) square.findViewById(R.id.square_pager);
		// Page 3 of the pager is the one holding the video grid.
		pager.setCurrentItem(3);
		final GridView[] grid = new GridView[1];
		// Lays the pager out on each poll, since the grid's views only appear after layout.
		assertTrue(MediaHost.waitFor(() -> {
			MediaHost.layout(pager);
			return (grid[0] = DownloadTest.videoGrid(pager)) != null;
		}));
		// getChildAt(0) needs the grid laid out.
		MediaHost.layout(grid[0]);
		// The first item's duration shows 60 s as 01:00.
		assertEquals("01:00", ((TextView) grid[0].getChildAt(0).findViewById(R.id.video_item_during)).getText().toString());
		// Item 1 is the post the click at position 1 opens.
		StarPoint post = (StarPoint) grid[0].getAdapter().getItem(1);
		grid[0].performItemClick(null, 1, 1);
		ContentActivity content = MediaHost.follow(ContentActivity.class);
		// The post reaches the content screen as the "slm" extra.
		assertEquals(post.getTitle(), ((StarPoint) content.getIntent().getSerializableExtra("slm")).getTitle());

		// a tap on the video of the post's media strip
		String url = post.getVideos().get(0).getMediaDetails().get(0).getPicUrl("200-100");
		// If there is no picture URL for size 200-100, the one for 200-102 is used; the source is
		// registered under whichever one was found.
		if (url == null) {
			url = post.getVideos().get(0).getMediaDetails().get(0).getPicUrl("200-102");
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final View strip = content.header.findViewById(R.id.pic_pager_layout);
		// Lays the comment list out on each poll until the header's media strip has its first
		// child.
		assertTrue(MediaHost.waitFor(() -> {
			MediaHost.layout(content.findViewById(R.id.comment_list));
			return ((ViewGroup) strip).getChildCount() > 0;
		}));
		View first = ((ViewGroup) strip).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The centre of the first child, relative to the strip, so the tap lands on it.
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// a single tap is confirmed once no second tap follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		PlayerActivity player = MediaHost.follow(PlayerActivity.class);
		assertEquals(post.getTitle(), ((TextView) player.findViewById(R.id.c_title)).getText().toString());
		// The 60000 ms registered above shows as 1:00.
		assertEquals("1:00", ((TextView) player.findViewById(R.id.all_time)).getText().toString());

		SurfaceView surface = (SurfaceView) player.findViewById(R.id.playvideo);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// The shadow's fake holder reports no surface by itself, so surfaceCreated is called on
		// each registered callback.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The screen keeps its MediaPlayer in a private field, read here to check playback.
		Field f = PlayerActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		final MediaPlayer mp = (MediaPlayer) f.get(player);
		assertTrue(MediaHost.waitFor(() -> mp.isPlaying()));
		player.findViewById(R.id.pause).performClick();
		assertTrue(!mp.isPlaying());
		AppHost.settle(500);	// a while paused
		// While paused the play button is shown.
		assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());

		SeekBar seek = (SeekBar) player.findViewById(R.id.player_seekbar);
		seek.setProgress(30);
		// setProgress alone does not end a drag, so the bar's own listener is fetched and told the
		// drag ended.
		Field l = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
		l.setAccessible(true);
		((SeekBar.OnSeekBarChangeListener) l.get(seek)).onStopTrackingTouch(seek);
		// Progress 30 is taken as 30 s, a seek to 30000 ms.
		assertTrue(MediaHost.waitFor(() -> mp.getCurrentPosition() == 30000));
		// played again, the time goes on from there
		player.findViewById(R.id.play).performClick();
		// Progress above 30 shows playback went on from the seek point.
		assertTrue(MediaHost.waitFor(() -> seek.getProgress() > 30));
	}
}
