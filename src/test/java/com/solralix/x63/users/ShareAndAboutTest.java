/*
 * Tests the invitation and post-share screens against the local server's shares list, setting the
 * seed user's Sina binding through the hassina flag before sign-in. The invitation screen is
 * launched directly with snsid 0: one test sends it, another unchooses Sina first and expects a
 * warning dialog and no share. A third launches the post share screen for a bound and an unbound
 * account, expects one recorded share, then checks that the WeChat entry activity finishes at
 * once. The last opens About from the square, then its QR code screen.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.solralix.x63.AboutActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.ShareActivity;
import com.solralix.x63.ShareAppActivity;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.TwoDimensionCodeActivity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.wxapi.WXEntryActivity;

/** Inviting friends to the app, or sharing a post, through one's SNS accounts; the about page and the app's QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndAboutTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The invitation screen with Sina chosen, for a user whose Sina account is bound. */
	static Activity invite() throws Exception {
		// Set on the store record before sign-in, so the profile the app loads shows Sina as
		// bound.
		UsersHost.server.getStore().user("10000").put("hassina", 1);
		UsersHost.signInOnSquare("10000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAppActivity.class);
		// snsid 0 preselects Sina, the account bound above.
		intent.putExtra("snsid", 0);
		return AppHost.launch(ShareAppActivity.class, intent);
	}

	@Test
	public void theInvitationGoesToTheChosenAccount() throws Exception {
		final Activity share = invite();
		assertTrue(UsersHost.text(share, R.id.content).contains("我的ID是10000"));
		share.findViewById(R.id.share).performClick();
		// Waits for the success toast because sending completes asynchronously; the screen
		// finishes after it.
		assertTrue(UsersHost.waitFor(() -> "分享成功".equals(UsersHost.lastToast())));
		assertTrue(share.isFinishing());
		JSONObject sent = UsersHost.server.getStore().list("shares").get(0);
		// The share records the chosen account ids, here only 0.
		assertEquals("[0]", sent.getJSONArray("snsids").toString());
		assertTrue(sent.getString("content").contains("我的ID是10000"));
	}

	@Test
	public void withNoAccountChosenNothingIsShared() throws Exception {
		Activity share = invite();
		// Sina was the only preselected account, so this leaves none chosen.
		share.findViewById(R.id.sina).performClick(); // unchoose Sina
		share.findViewById(R.id.share).performClick();
		// Runs the main looper so the warning dialog is showing before it is read.
		UsersHost.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(share.getString(R.string.sharenull), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		// Settles so a request, had one been sent, would reach the store before the emptiness
		// check.
		AppHost.settle(300);
		assertTrue(UsersHost.server.getStore().list("shares").isEmpty());
		assertFalse(share.isFinishing());
	}

	@Test
	public void aPostGoesToABoundAccountOnlyAndTheWeChatAnswerClosesItsPage() throws Exception {
		UsersHost.server.getStore().user("10000").put("hassina", 1);
		UsersHost.signInOnSquare("10000");
		// The share screen is given a StarPoint built from the stored post's id and title.
		JSONObject post = UsersHost.server.getStore().find("posts", "title", "机场街拍");
		StarPoint point = new StarPoint();
		point.setId(post.getString("id"));
		point.setTitle(post.getString("title"));
		// Each pass launches a fresh share screen for one snsid, and each must finish whether or
		// not it sent.
		for (int snsid : new int[] { 0, 1 }) { // Sina is bound, Renren is not
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
			intent.putExtra("starpoint", point);
			intent.putExtra("snsid", snsid);
			final Activity share = AppHost.launch(ShareActivity.class, intent);
			assertTrue(UsersHost.text(share, R.id.share_text).startsWith("机场街拍 "));
			share.findViewById(R.id.share_send).performClick();
			assertTrue(UsersHost.waitFor(() -> share.isFinishing()));
		}
		// The last toast comes from the unbound Renren pass.
		assertEquals("分享失败", UsersHost.lastToast());
		// Only the Sina pass recorded a share, and its spid is the post's id.
		assertEquals(1, UsersHost.server.getStore().list("shares").size());
		assertEquals(post.getString("id"), UsersHost.server.getStore().list("shares").get(0).getString("spid"));
		// WeChat hands its answer back to the app: not delivered, and its page closes
		Activity wx = AppHost.launch(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
		assertTrue(wx.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndTheStarsQrCode() throws Exception {
		SquareActivity square = UsersHost.signInOnSquare("10000");
		Activity about = UsersHost.clickAndFollow(square.findViewById(R.id.square_mine_about));
		assertTrue(about instanceof AboutActivity);
		assertTrue(UsersHost.text(about, R.id.about_version).startsWith(about.getString(R.string.app_name)));
		Activity qr = UsersHost.clickAndFollow(about.findViewById(R.id.about_qrcode));
		assertTrue(qr instanceof TwoDimensionCodeActivity);
		// The image view's tag holds the QR image URL the screen set, on the local test server.
		assertEquals("http://127.0.0.1:8090/images/qrcode_63.png", ((ImageView) qr.findViewById(R.id.qrcode)).getTag());
		// The QQ label is the group text followed directly by the number text.
		assertEquals(qr.getString(R.string.custom_Qqun) + qr.getString(R.string.custom_QQ), UsersHost.text(qr, R.id.qq_num));
	}
}
