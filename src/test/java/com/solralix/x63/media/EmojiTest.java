/*
 * Robolectric tests of the emoji and sticker panel on a post's comment screen, served by
 * MediaHost's server. setUp registers a local receiver for the motion-send action that adds each
 * MotionItem it carries to sent, so a test can tell whether a sticker went out and which one.
 * openPanel opens a video post, shows the panel and waits for the sticker sync. downloaded puts a
 * pack's stickers into StickerProvider, page finds the pager's laid-out grid, and buy purchases a
 * pack on its StickerDetailActivity. The tests cover emoji in comment text, free and VIP packs, a
 * bought paid pack, a failed update and buying again a pack still on the phone.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.provider.StickerProvider;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

	/**
	 * Filled on the main thread by the receiver from setUp; JUnit makes a new instance for every
	 * test, so the list starts empty each time.
	 */
	private final List<MotionItem> sent = new ArrayList<MotionItem>();
	/**
	 * Set by openPanel; page and pack read it, so they need openPanel to have run first.
	 */
	private ContentActivity content;

	@Before
	public void setUp() throws Exception {
		MediaHost.startServer();
		// Registered on the app's LocalBroadcastManager, so it only hears sends made inside the
		// app.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				sent.add((MotionItem) i.getSerializableExtra("motionitem"));
			}
		}, new IntentFilter("com.solralix.action.motion.send"));
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** A page of the panel's pager, laid out: the grid of the id given (0: the page is the grid). */
	private GridView page(int id) {
		ViewPager vp = (ViewPager) content.findViewById(R.id.emoji_pager);
		MediaHost.layout(content.getWindow().getDecorView());
		MediaHost.layout(vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View child = vp.getChildAt(i);
			// a fragment's page view sits in the support library's frame
			View g = id != 0 ? child.findViewById(id) : child instanceof GridView ? child : ((ViewGroup) child).getChildAt(0);
			if (g instanceof GridView && ((GridView) g).getAdapter() != null) {
				MediaHost.layout(g);
				return (GridView) g;
			}
		}
		return null;
	}

	/** The pack's stickers as a finished pack download leaves them in the sticker store (at the server's version). */
	private void downloaded(String aid) throws Exception {
		// The rows take the server pack's modifyTime as aid_version, so the stored pack matches
		// the server and no update is offered.
		long version = MediaHost.server.getStore().find("stickers", "aid", aid).getLong("modifyTime");
		for (int i = 0; i < 3; i++) {
			ContentValues v = new ContentValues();
			v.put("aid", aid);
			// adid is the aid, then "0", then the index: for aid "1" and i = 1 it is "101", which
			// aDownloadedFreePack checks.
			v.put("adid", aid + "0" + i);
			v.put("mid", "9" + i);
			v.put("suffix", "png");
			v.put("original", "http://127.0.0.1:8090/f/9" + i + "/300-0.png");
			v.put("thumbnails", "http://127.0.0.1:8090/f/9" + i + "/300-350.png");
			v.put("image", com.solralix.x63.server.Placeholder.png());
			v.put("aid_version", version);
			SolraLixDragonApp.app.getContentResolver().insert(StickerProvider.CONTENT_URI, v);
		}
	}

	/** The pack's icon in the panel's chooser (its id is the pack's aid). */
	private View pack(int aid) {
		return content.findViewById(R.id.motion_chooser).findViewById(aid);
	}

	private void openPanel(String uid) throws Exception {
		// Opens the post as the given uid with argument 0, then toggles the switcher, which must
		// show input_container.
		content = MediaHost.openVideoPost(uid, 0);
		content.findViewById(R.id.emoji_switcher).performClick();
		assertEquals(View.VISIBLE, content.findViewById(R.id.input_container).getVisibility());
		// the panel's sticker sync (queued behind any other) has run
		final java.util.concurrent.ThreadPoolExecutor sync = (java.util.concurrent.ThreadPoolExecutor) SolraLixDragonApp.app.executorService;
		// Done means no task is active, none is queued, and Sticker.stickers holds 3 entries;
		// checking the queue covers a sync still waiting behind another task.
		assertTrue(MediaHost.waitFor(() -> sync.getActiveCount() == 0 && sync.getQueue().isEmpty() && Sticker.stickers.size() == 3));
	}

	@Test
	public void anEmojiGoesIntoTheCommentAndTheDeleteKeyTakesItOut() throws Exception {
		openPanel("10002");
		final GridView[] grid = new GridView[1];
		// The grid is assigned inside the condition so the loop that follows can use it.
		assertTrue(MediaHost.waitFor(() -> (grid[0] = page(R.id.emoji_gridview)) != null));
		for (int i = 0; i < grid[0].getChildCount(); i++) {
			assertNotNull(((ImageView) grid[0].getChildAt(i).findViewById(R.id.img)).getDrawable());
		}
		// Items are emoji codes, and each click appends the code wrapped in [e] and [/e], so two
		// clicks give two tags in click order.
		String code = (String) grid[0].getAdapter().getItem(0);
		grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
		grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
		EditText text = (EditText) content.findViewById(R.id.comment_text);
		String second = (String) grid[0].getAdapter().getItem(1);
		assertEquals("[e]" + code + "[/e][e]" + second + "[/e]", text.getText().toString());
		// The grid's last item is "9999", the delete key; one click removes the whole last tag,
		// not one character.
		int del = grid[0].getAdapter().getCount() - 1;
		assertEquals("9999", grid[0].getAdapter().getItem(del));
		grid[0].performItemClick(grid[0].getChildAt(del), del, del);
		assertEquals("[e]" + code + "[/e]", text.getText().toString());
		// sent, the comment shows the emoji as its picture
		content.findViewById(R.id.send).performClick();
		// Group 1 of the comment adapter holds the newest comments; the new one arrives after the
		// send completes.
		assertTrue(MediaHost.waitFor(() -> content.eCommentAdapter.getDatas().get(1).getComments().size() == 1));
		View row = content.eCommentAdapter.getChildView(1, 0, false, null, (ViewGroup) content.findViewById(R.id.comment_list));
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.content_text)).getText();
		// Exactly one ImageSpan means the single [e] tag left in the text is shown as a picture.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void aDownloadedFreePackSendsItsStickerAndAVipPackAsksANonVipToJoin() throws Exception {
		openPanel("10002");
		ViewGroup chooser = (ViewGroup) content.findViewById(R.id.motion_chooser);
		// Packs 1 and 3 are stored after the panel is already open.
		downloaded("1");
		downloaded("3");
		content.findViewById(R.id.emoji_switcher).performClick();
		pack(1).performClick();
		final GridView[] grid = new GridView[1];
		assertTrue(MediaHost.waitFor(() -> (grid[0] = page(0)) != null));
		// Position 1 of pack 1 is the row with adid "101", as written by downloaded.
		grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
		// The send goes out over the local broadcast, so the test waits until the receiver has
		// collected it.
		assertTrue(MediaHost.waitFor(() -> sent.size() == 1));
		assertEquals("1", sent.get(0).getAid());
		assertEquals("101", sent.get(0).getAdid());

		pack(3).performClick();
		// The grid found by page can still be pack 1's until the pager switches, so the wait also
		// requires pack 3's items.
		assertTrue(MediaHost.waitFor(() -> (grid[0] = page(0)) != null
				&& ((MotionItem) grid[0].getAdapter().getItem(0)).getAid().equals("3")));
		grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
		AppHost.settle(100);
		// Pack 3 is a VIP pack, so for uid 10002 the click sends nothing and instead starts
		// StickerDetailActivity with vip_sticker set.
		assertEquals(1, sent.size());
		Intent join = shadowOf(content).getNextStartedActivity();
		assertEquals(StickerDetailActivity.class.getName(), join.getComponent().getClassName());
		assertTrue(join.getBooleanExtra("vip_sticker", false));
		// the pack's page offers a non-VIP no download
		final StickerDetailActivity vip = AppHost.launch(StickerDetailActivity.class, join);
		ListView list = (ListView) vip.findViewById(R.id.sticker_list);
		final View header = list.getAdapter().getView(0, null, list);
		// The header fills in once the pack details load; only then is the hidden download control
		// meaningful.
		assertTrue(MediaHost.waitFor(() -> ((TextView) header.findViewById(R.id.sticker_name)).length() > 0));
		assertEquals(View.GONE, header.findViewById(R.id.download).getVisibility());
		assertTrue(chooser.getChildCount() >= 3);
	}

	/** Buys the pack on its page (the price confirmed); the page's download control once shown. */
	private static TextView buy(StickerDetailActivity pack) throws Exception {
		// The header is the list's position 0. The pack's name is awaited before pay is checked
		// and clicked, and the price dialog is confirmed with its positive button.
		ListView list = (ListView) pack.findViewById(R.id.sticker_list);
		final View header = list.getAdapter().getView(0, null, list);
		assertTrue(MediaHost.waitFor(() -> "萌宠表情".equals(((TextView) header.findViewById(R.id.sticker_name)).getText().toString())));
		assertEquals(View.VISIBLE, header.findViewById(R.id.pay).getVisibility());
		header.findViewById(R.id.pay).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView download = (TextView) header.findViewById(R.id.download);
		// The download control shows only after the purchase reply, so it is polled.
		assertTrue(MediaHost.waitFor(() -> download.getVisibility() == View.VISIBLE));
		return download;
	}

	@Test
	public void aPaidPackBoughtAndDownloadedOnItsPageShowsInThePanelAndSendsItsSticker() throws Exception {
		openPanel("10000");
		pack(2).performClick();
		content.findViewById(R.id.download_sticker_btn).performClick();
		StickerDetailActivity pack = MediaHost.follow(StickerDetailActivity.class);
		final TextView download = buy(pack);
		// The purchase has been charged on the server: the balance held there for 10000 is 100.
		assertEquals(100, MediaHost.server.getStore().user("10000").getInt("xcoinRest"));
		download.performClick();
		// The label turning to hasdownload marks the download as finished.
		assertTrue(MediaHost.waitFor(() -> pack.getString(R.string.hasdownload).equals(download.getText().toString())));
		pack.finish();

		// back in the panel the pack shows its stickers (stored at the server's version: no update asked)
		content.findViewById(R.id.emoji_switcher).performClick();
		pack(2).performClick();
		// The download tip stays hidden because the stored version equals the server's.
		assertEquals(View.GONE, content.findViewById(R.id.download_tip_layout).getVisibility());
		final GridView[] grid = new GridView[1];
		assertTrue(MediaHost.waitFor(() -> (grid[0] = page(0)) != null
				&& ((MotionItem) grid[0].getAdapter().getItem(0)).getAid().equals("2")));
		// Pack 2 shows 8 items in the grid.
		assertEquals(8, grid[0].getAdapter().getCount());
		grid[0].performItemClick(grid[0].getChildAt(2), 2, 2);
		assertTrue(MediaHost.waitFor(() -> sent.size() == 1));
		// The sticker at position 2 is item 2 of the server's pack, so the sent adid matches it.
		assertEquals(MediaHost.server.getStore().find("stickers", "aid", "2").getJSONArray("items").getString(2), sent.get(0).getAdid());
	}

	/** The update of a kept free pack, asked for while the server cannot be reached, keeps the pack's stickers. */
	@Test
	public void aFailedUpdateKeepsThePacksStickers() throws Exception {
		MediaHost.startApp();
		MediaHost.signIn("10002");
		downloaded("1");
		// One more than the server's modifyTime, so the page treats the stored copy as old and
		// offers an update.
		long newer = MediaHost.server.getStore().find("stickers", "aid", "1").getLong("modifyTime") + 1;
		StickerDetailActivity pack = AppHost.launch(StickerDetailActivity.class, new Intent(SolraLixDragonApp.app, StickerDetailActivity.class)
				.putExtra("aid", "1").putExtra("aid_version", newer));
		ListView list = (ListView) pack.findViewById(R.id.sticker_list);
		final TextView download = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.download);
		assertTrue(MediaHost.waitFor(() -> pack.getString(R.string.update_word).equals(download.getText().toString())));
		// The server is stopped only after the update label shows, so the page loaded while the
		// server was up and only the update itself fails.
		AppHost.stopServer();
		download.performClick();
		assertTrue(MediaHost.waitFor(() -> pack.getString(R.string.download_fail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		android.database.Cursor kept = SolraLixDragonApp.app.getContentResolver().query(StickerProvider.CONTENT_URI, null, "aid=?", new String[] { "1" }, null);
		// All 3 rows of pack 1 are still there after the failure.
		assertEquals(3, kept.getCount());
		kept.close();
	}

	@Test
	public void aStickerOfAKeptPackNoLongerOwnedLeadsToItsPageWhereBuyingItAgainNeedsNoNewDownload() throws Exception {
		openPanel("10000");
		// the pack's pictures are still on the phone from an earlier purchase the user no longer holds
		downloaded("2");
		pack(2).performClick();
		final GridView[] grid = new GridView[1];
		assertTrue(MediaHost.waitFor(() -> (grid[0] = page(0)) != null));
		// Tapping a sticker of a pack not owned opens the pack's page rather than sending, so sent
		// stays empty.
		grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
		StickerDetailActivity pack = MediaHost.follow(StickerDetailActivity.class);
		assertTrue(sent.isEmpty());
		TextView download = buy(pack);
		// Once the purchase goes through, the label already reads hasdownload because the stickers
		// are on the phone, and no download is needed.
		assertEquals(pack.getString(R.string.hasdownload), download.getText().toString());
	}
}
