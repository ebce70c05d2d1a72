/*
 * Tests a group owner buying more member places with coins. setUp signs in as 10000 and loads the
 * store prices into the app's price map before any screen opens. Each test sets a balance on the
 * store's user record and reaches the extend menu through GroupJoinTest.openFromHotList. It then
 * picks the full-price entry and checks the toast, the stored balance and the group's maxMember.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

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
import com.solralix.x63.GroupDataActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.PaySelectFragment;

/** The owner of group 2001 buys places for it with coins (store price 300: 500, VIP 400). */
@RunWith(RobolectricTestRunner.class)
public class GroupExtendTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
		GroupHost.prices();
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Returns the store's live record for 10000. Tests put balances into it directly and read it
	 * back after the server has acted.
	 */
	static JSONObject owner() {
		return GroupHost.store().user("10000");
	}

	static int maxMember() throws Exception {
		return GroupHost.store().find("ftuans", "id", "2001").getInt("maxMember");
	}

	/** The owner's group page from the hot list, its extend menu, the full-price entry. */
	static GroupDataActivity chooseFullPrice() throws Exception {
		GroupDataActivity data = GroupJoinTest.openFromHotList("星际后援会");
		data.findViewById(R.id.extend_group).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The text of item 1 is checked before it is clicked, so a reordered menu fails here
		// instead of picking another entry.
		assertTrue(menu.getAdapter().getItem(1).toString().startsWith("饭团增容,500米"));
		shadowOf(menu).performItemClick(1);
		return data;
	}

	@Test
	public void theOwnerPaysCoinsForMorePlaces() throws Exception {
		// The balance is raised before signIn, so the profile fetched from user/info.json carries
		// 800.
		owner().put("xcoinRest", 800);
		GroupHost.signIn("10000");
		chooseFullPrice();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要扩容饭团吗,将会花费您500米!", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GroupHost.until(() -> "饭团扩容成功!".equals(ShadowToast.getTextOfLatestToast()));
		// 800 - 500 leaves 300 coins, and the group goes from 50 to 100 places.
		assertEquals(300, owner().getInt("xcoinRest"));
		assertEquals(100, maxMember());
	}

	@Test
	public void tooFewCoinsOpenTheRechargeChoiceInstead() throws Exception {
		chooseFullPrice();	// he holds 200
		assertEquals("余额不足!", ShadowToast.getTextOfLatestToast());
		// 200 is below the 500 price, so the recharge choice opens as StubActivity hosting
		// PaySelectFragment. The store keeps 200 coins and 50 places.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PaySelectFragment.class, next.getSerializableExtra("fragmentclass"));
		assertEquals(200, owner().getInt("xcoinRest"));
		assertEquals(50, maxMember());
	}

	@Test
	public void theServerRefusesWhenTheBalanceShownIsStale() throws Exception {
		owner().put("xcoinRest", 800);
		GroupHost.signIn("10000");
		// The app's profile holds 800 from sign-in while the store now holds 450. The app
		// therefore lets the purchase through, and the server refuses it because 450 is below 500.
		owner().put("xcoinRest", 450);	// spent elsewhere since
		chooseFullPrice();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GroupHost.until(() -> "余额不足!".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was charged and the place count stays at 50.
		assertEquals(450, owner().getInt("xcoinRest"));
		assertEquals(50, maxMember());
	}

	@Test
	public void aVipPaysTheMemberPrice() throws Exception {
		// Exactly 400 coins are given, so ending at 0 proves that the VIP price of 400 was
		// charged, not 500.
		GroupHost.store().user("10003").put("xcoinRest", 400);
		GroupHost.signIn("10003");	// VIP, owner of 2003
		GroupDataActivity data = GroupJoinTest.openFromHotList("星际小分队");
		data.findViewById(R.id.extend_group).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The VIP sees three entries. Index 1 is again the entry that is bought.
		assertEquals(3, menu.getAdapter().getCount());
		shadowOf(menu).performItemClick(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要扩容饭团吗,将会花费您400米!", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GroupHost.until(() -> "饭团扩容成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, GroupHost.store().user("10003").getInt("xcoinRest"));
		assertEquals(100, GroupHost.store().find("ftuans", "id", "2003").getInt("maxMember"));
	}
}
