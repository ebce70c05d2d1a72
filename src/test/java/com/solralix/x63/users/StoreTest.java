/*
 * Tests the sticker store, buying with coins and VIP renewal against the local server, where each
 * seed user's coin balance decides the path. packPage opens the store fragment directly once three
 * sticker packs are loaded, finds a pack's row by matching titles against the stored name for its
 * aid, and follows that row to the detail page; ok confirms whatever alert the last click raised.
 * One test buys and downloads a pack, one gets the recharge offer and then a server refusal when
 * the app's and the server's balances disagree, and one renews VIP from the left navigation.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.fragments.PaySelectFragment;
import com.solralix.x63.fragments.StickerStoreFragment;
import com.solralix.x63.server.Store;

/** The sticker store: a pack's page, buying it with coins and downloading it, and the refusals for too few coins. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The store as the square's emoji entry opens it, then the pack's row aid. */
	static Activity packPage(String aid) throws Exception {
		// All three packs must be loaded into the static list before the store is opened.
		assertTrue(UsersHost.waitFor(() -> Sticker.stickers.size() == 3));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("bundle", new Bundle());
		intent.putExtra("fragmentclass", StickerStoreFragment.class);
		Activity store = AppHost.launch(StubActivity.class, intent);
		ListView list = (ListView) store.findViewById(R.id.comment_list);
		// Rows are built through the adapter rather than read from the screen, so rows beyond the
		// visible area are matched too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = UsersHost.row(list, i);
			// The stored name for aid is looked up per row; the first row whose title equals it is
			// followed.
			if (UsersHost.text(row, R.id.sticker_title).equals(UsersHost.server.getStore().find("stickers", "aid", aid).getString("name"))) {
				return UsersHost.clickAndFollow(row);
			}
		}
		// With no matching title the caller gets null and fails on its first use of the page.
		return null;
	}

	static void ok() {
		// The latest dialog is cast to AlertDialog, so the caller must have just raised an alert
		// with a positive button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work before the caller's checks.
		UsersHost.idle();
	}

	@Test
	public void buyingAPackTakesItsPriceFromTheBalance() throws Exception {
		UsersHost.signInOnSquare("10000");
		final Activity pack = packPage("2");
		assertTrue(pack instanceof StickerDetailActivity);
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(pack, R.id.sticker_name).equals("萌宠表情")));
		// The price label is the amount followed by the coin unit string.
		assertEquals("100" + pack.getString(R.string.app_rice), UsersHost.text(pack, R.id.price));
		// Download stays hidden until the pack is owned.
		assertEquals(View.GONE, pack.findViewById(R.id.download).getVisibility());
		pack.findViewById(R.id.pay).performClick();
		ok();
		JSONObject me = UsersHost.server.getStore().user("10000");
		// 200 seed coins minus the price of 100 leaves 100 on the server.
		assertTrue(UsersHost.waitFor(() -> me.optInt("xcoinRest") == 100));
		assertTrue(Store.contains(me.getJSONArray("owned"), "2"));
		assertTrue(UsersHost.waitFor(() -> "购买成功!".equals(UsersHost.lastToast())));
		assertEquals(View.GONE, pack.findViewById(R.id.pay).getVisibility());
		// Once bought, pay hides and download shows.
		assertEquals(View.VISIBLE, pack.findViewById(R.id.download).getVisibility());
		// the app reloads the user: the new balance
		assertTrue(UsersHost.waitFor(() -> SolraLixDragonApp.user.getXcoinRest() == 100));
		// the bought pack downloads: its pictures are kept on the device
		pack.findViewById(R.id.download).performClick();
		// The download label switches to the downloaded text when the pack is kept.
		assertTrue(UsersHost.waitFor(() -> pack.getString(R.string.hasdownload).equals(UsersHost.text(pack, R.id.download))));
		android.database.Cursor kept = pack.getContentResolver().query(com.solralix.x63.provider.StickerProvider.CONTENT_URI, null, "aid=?", new String[] { "2" }, null);
		// Pack 2 keeps eight rows in the sticker provider under its aid.
		assertEquals(8, kept.getCount());
		kept.close();
	}

	@Test
	public void tooFewCoinsLeadToRechargeOrAServerRefusal() throws Exception {
		UsersHost.signInOnSquare("10004");
		final Activity pack = packPage("2");
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(pack, R.id.sticker_name).equals("萌宠表情")));
		// 0 coins: the app offers recharge instead of buying
		pack.findViewById(R.id.pay).performClick();
		ok();
		// After the purchase dialog is confirmed, a recharge offer follows; its positive button,
		// android.R.id.button1, leads to the pay choice.
		Activity pay = UsersHost.clickAndFollow(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
		assertEquals(PaySelectFragment.class, pay.getIntent().getSerializableExtra("fragmentclass"));
		// the balance the app holds says 200, the server holds 50: the server refuses
		SolraLixDragonApp.user.setXcoinRest(200);
		JSONObject me = UsersHost.server.getStore().user("10004");
		me.put("xcoinRest", 50);
		pack.findViewById(R.id.pay).performClick();
		ok();
		assertTrue(UsersHost.waitFor(() -> "购买失败!".equals(UsersHost.lastToast())));
		// Balance and ownership are unchanged on the server, and pay stays visible for another
		// try.
		assertEquals(50, me.getInt("xcoinRest"));
		assertFalse(me.has("owned"));
		assertEquals(View.VISIBLE, pack.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void aVipRenewsVipWithCoinsFromTheLeftNavi() throws Exception {
		com.solralix.x63.SquareActivity square = UsersHost.signInOnSquare("10003");
		final Activity vip = UsersHost.clickAndFollow(square.findViewById(R.id.leftnavi_title_memberframe));
		final ListView prices = (ListView) vip.findViewById(R.id.buy_store_list);
		// Three rows: a header at row 0 and two prices.
		assertTrue(UsersHost.waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getCount() == 3)); // the header and two prices
		View row = UsersHost.row(prices, 1);
		assertEquals("150米", UsersHost.text(row, R.id.buy_vip_price));
		// The price label itself takes the click that starts the renewal.
		row.findViewById(R.id.buy_vip_price).performClick();
		ok();
		JSONObject me = UsersHost.server.getStore().user("10003");
		// 150 coins remain on the server after paying the 150 price.
		assertTrue(UsersHost.waitFor(() -> me.optInt("xcoinRest") == 150));
		// The new end date must lie more than 29 days ahead, 29 × 86,400,000 ms past now.
		assertTrue(me.getLong("vipEndDate") > System.currentTimeMillis() + 29 * 86400000L);
		assertTrue(UsersHost.waitFor(() -> "会员续费成功。".equals(UsersHost.lastToast())));
		// the price list reloads with the balance the server now holds
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(vip, R.id.my_rest).contains("150")));
	}
}
