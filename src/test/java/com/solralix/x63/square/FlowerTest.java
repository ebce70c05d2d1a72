/*
 * Tests buying flowers for the newest news post with the coins stored as xcoinRest on the user.
 * The price list is opened from the post screen, the first price is chosen and the confirm dialog
 * accepted. The three tests cover a buyer with enough coins, one with none who is sent to the
 * recharge page, and a balance cut below the price after the screen has loaded. Each checks both
 * the screen and the store's user and post objects.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.fragments.PaySelectFragment;

/** Flowers for a post: the price list, buying with the coins one holds, too few coins. */
@RunWith(RobolectricTestRunner.class)
public class FlowerTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** Opens the flower list of the first news post and taps its first price (30 coins, 3 flowers). */
	static void tapFirstPrice(final ContentActivity screen) throws Exception {
		screen.findViewById(R.id.bottom_gift).performClick();
		final ListView prices = (ListView) screen.findViewById(R.id.flower_list);
		// The list must hold its three prices before the first row's price text is checked and a
		// fresh view of that row is clicked.
		assertTrue(Square.until(() -> prices.getAdapter() != null && prices.getAdapter().getCount() == 3));
		assertEquals("30米", ((TextView) prices.getAdapter().getView(0, null, prices).findViewById(R.id.flower_price)).getText().toString());
		prices.getAdapter().getView(0, null, prices).performClick();
	}

	/**
	 * Accepts the dialog shown last by clicking its positive button.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so that whatever the click posted has happened before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void flowersBoughtWithCoinsRaiseTheCountAndLowerTheBalance() throws Exception {
		final ContentActivity screen = PostTest.openFirstNews("10000");
		final JSONObject post = PostTest.newestNews();
		tapFirstPrice(screen);
		confirm();
		final TextView up = Square.find(screen, R.id.up_star);
		// The post's upCount, seeded at 36, rises by the 3 flowers to 39, and the balance drops by
		// the 30-coin price to 170.
		assertTrue(Square.until(() -> "39".equals(up.getText().toString())));
		assertEquals(170, Square.server.getStore().user("10000").getInt("xcoinRest"));
		assertEquals(39, post.getInt("upCount"));
		// flowers maps each giver's uid to his flower count.
		assertEquals(3, post.getJSONObject("flowers").getInt("10000"));
		// the givers strip lists the giver with his flowers
		final LinearLayout givers = Square.find(screen, R.id.vistor_list);
		assertTrue(Square.until(() -> givers.getChildCount() > 0
				&& "3".equals(((TextView) givers.getChildAt(0).findViewById(R.id.flower_count)).getText().toString())));
	}

	@Test
	public void tooFewCoinsOfferTheRechargePageAndBuyNothing() throws Exception {
		// User 10004 holds 0 coins, below the price, so the client asks about recharging instead
		// of buying.
		final ContentActivity screen = PostTest.openFirstNews("10004");
		tapFirstPrice(screen);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("余额不足,确定要去充值吗?", shadowOf(prompt).getMessage().toString());
		// Cleared so that the next started activity read below is the recharge page.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		confirm();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The recharge page is a host activity whose fragmentclass extra names PaySelectFragment.
		assertEquals(PaySelectFragment.class, next.getSerializableExtra("fragmentclass"));
		assertEquals(0, Square.server.getStore().user("10004").getInt("xcoinRest"));
		assertEquals(36, PostTest.newestNews().getInt("upCount"));
	}

	@Test
	public void theServerRefusesWhenTheCoinsWereSpentMeanwhile() throws Exception {
		final ContentActivity screen = PostTest.openFirstNews("10000");
		// The balance is set to 20, below the 30 price, only after the screen has opened, so the
		// refusal has to come from the server's check.
		Square.server.getStore().user("10000").put("xcoinRest", 20);
		tapFirstPrice(screen);
		confirm();
		// The refusal toast appears, while the balance and the post's count stay as they were.
		assertTrue(Square.until(() -> "余额不足!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(20, Square.server.getStore().user("10000").getInt("xcoinRest"));
		assertEquals(36, PostTest.newestNews().getInt("upCount"));
	}
}
