/*
 * Checks recharge from the homepage as far as the payment pages reach. paySelect opens the choice
 * page and reads its HTML from the server, and payPage hands a link from that HTML to the app's
 * web client, follows the activity it starts, then opens the payment page's payhost.example link
 * to end it. Both tests expect the failure toast, a finished payment page and a balance still at
 * 200; they differ in whether the choice page also closes and whether an order is recorded.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.x63.AlipayRechareActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.fragments.PaySelectFragment;

/**
 * Recharging coins from one's homepage: the recharge choice page, then a payment page. Billing is not
 * reachable here: the pages end unpaid and the balance stays.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The recharge choice that the own homepage's recharge button opens, and its page. */
	static Activity paySelect(String uid, String[] html) throws Exception {
		Activity home = UsersHost.homepage(uid, uid);
		Activity pay = UsersHost.clickAndFollow(home.findViewById(R.id.charge_btn));
		// The recharge button opens a generic host activity; only its fragment class extra
		// identifies it as the pay choice.
		assertEquals(PaySelectFragment.class, pay.getIntent().getSerializableExtra("fragmentclass"));
		String url = shadowOf((WebView) pay.findViewById(R.id.my_webview)).getLastLoadedUrl();
		// The URL itself is the assertion message, so a failure shows what the web view loaded.
		assertTrue(url, url.contains("uid=" + uid + "&token="));
		html[0] = UsersHost.fetch(url);
		return pay;
	}

	/** The payment page the choice's link opens, followed to where it ends. */
	static AlipayRechareActivity payPage(Activity pay, String link, int mode) throws Exception {
		// The app's web client must take the link, returning true, and start the payment activity
		// instead of letting the web view load it.
		assertTrue(UsersHost.open((WebView) pay.findViewById(R.id.my_webview), link));
		AlipayRechareActivity page = (AlipayRechareActivity) AppHost.follow(5000);
		// pay_mode records which payment route the choice picked; it must equal the constant the
		// test passes for that link.
		assertEquals(mode, page.getIntent().getIntExtra("pay_mode", 0));
		WebView web = (WebView) page.findViewById(R.id.my_webview);
		String end = UsersHost.link(UsersHost.fetch(shadowOf(web).getLastLoadedUrl()), "payhost.example");
		UsersHost.open(web, end);
		return page;
	}

	@Test
	public void aWebPaymentEndsUnpaidAndTheBalanceStays() throws Exception {
		String[] html = new String[1];
		Activity pay = paySelect("10000", html);
		AlipayRechareActivity page = payPage(pay, UsersHost.link(html[0], "ixpay/alipay.html"), PaySelectFragment.WEB_PAY);
		assertEquals("充值失败!", UsersHost.lastToast());
		assertTrue(page.isFinishing());
		JSONObject me = UsersHost.server.getStore().user("10000");
		// The seed balance of 200 coins is unchanged.
		assertEquals(200, me.getInt("xcoinRest"));
		assertFalse(pay.isFinishing()); // the choice stays open for another try
	}

	@Test
	public void theAlipayClientOrderIsNotPaidAndTheChoiceCloses() throws Exception {
		String[] html = new String[1];
		Activity pay = paySelect("10000", html);
		AlipayRechareActivity page = payPage(pay, UsersHost.link(html[0], "ixpay/alipayclient.html"), PaySelectFragment.ALIPAY_CLIENT_PAY);
		assertEquals("充值失败!", UsersHost.lastToast());
		assertTrue(page.isFinishing());
		// With the client route, the choice page closes along with the payment page.
		assertTrue(pay.isFinishing());
		// Exactly one order was created on the server, and it is marked unpaid.
		assertEquals(1, UsersHost.server.getStore().list("orders").size());
		assertFalse(UsersHost.server.getStore().list("orders").get(0).getBoolean("paid"));
		assertEquals(200, UsersHost.server.getStore().user("10000").getInt("xcoinRest"));
	}
}
