package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solralix.x63.AppHost;
import com.solralix.x63.FirstActivity;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.SettingActivitys;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.UserInfoActivity;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.server.FanServer;
import com.taldador.activity.AuthorizationAct;

/** Signing in with a network account: the server binds it, the device user counts as registered. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private FanServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * A screen's action that needs an account opens the sign-in screen (LoginHelper); Sina signs in
	 * through the server's sign-in page, and the action then goes on.
	 */
	@Test
	public void sinaSignInThroughTheSignInPageRegistersTheUserAndGoesOn() throws Exception {
		String anonymous = SolraLixDragonApp.myuserid;
		Activity settings = AppHost.launch(SettingActivitys.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivitys.class));
		final boolean[] wentOn = new boolean[1];
		LoginHelper.login(settings, v -> wentOn[0] = true);
		assertFalse(wentOn[0]);
		ActivityController<? extends Activity> first = AccountHost.next(5000);
		assertTrue(first.get() instanceof FirstActivity);
		first.get().findViewById(R.id.sina).performClick();
		ActivityController<? extends Activity> auth = AccountHost.next(5000);
		assertTrue(auth.get() instanceof AuthorizationAct);

		AccountHost.signInOnPage((AuthorizationAct) auth.get(), "星空下的猫");
		assertTrue(AccountHost.waitFor(AccountHost.finished(auth.get())));
		AccountHost.returnResult(auth.get(), first.get());
		assertTrue(first.get().isFinishing());
		assertTrue(wentOn[0]);

		assertEquals(1, SolraLixDragonApp.user.getHasRegist());
		assertTrue(SolraLixDragonApp.user.isHasSina());
		assertEquals(anonymous, SolraLixDragonApp.myuserid);
		JSONObject stored = server.getStore().user(anonymous);
		assertEquals(1, stored.getInt("hasregist"));
		assertTrue(AppDB.getInstance().checkLoginStatusUser(1));
	}

	/**
	 * QQ through the TAuthView stand-in; a second device signing in with the same QQ gets the same
	 * account. The sign-in's position report without a position leaves the profile's city line empty.
	 */
	@Test
	public void qqSignInBindsAndSignsInTheSameAccountAgain() throws Exception {
		String firstUid = AccountHost.qqSignIn();
		assertEquals(1, SolraLixDragonApp.user.getHasRegist());
		assertTrue(SolraLixDragonApp.user.isHasQQ());

		AccountHost.registerAgain();
		assertTrue(!firstUid.equals(SolraLixDragonApp.myuserid));
		assertEquals(firstUid, AccountHost.qqSignIn());
		assertEquals(server.getStore().user(firstUid).getString("token"), SolraLixDragonApp.token);
		Activity info = AppHost.launch(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
		TextView id = (TextView) info.findViewById(R.id.id);
		assertTrue(AccountHost.waitFor(() -> firstUid.equals(id.getText().toString())));
		assertEquals("", ((TextView) info.findViewById(R.id.city)).getText().toString());
	}

	/** A sign-in broadcast that another app sends to the open QQ screen binds nothing. */
	@Test
	public void aSignInBroadcastFromAnotherAppIsNotTaken() throws Exception {
		Activity first = AppHost.launch(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		first.findViewById(R.id.tenxun).performClick();
		ActivityController<? extends Activity> loged = AccountHost.next(5000);
		AccountHost.next(5000);
		loged.pause();
		AppHost.otherApp().sendBroadcast(new Intent("login").putExtra("access_token", "foreign").putExtra("expires_in", "3600"));
		AppHost.settle(100);
		loged.resume();
		AppHost.settle(1000);
		for (JSONObject u : server.getStore().list("users")) {
			assertFalse(u.toString().contains("local:foreign"));
		}
	}

	/** A verifier the sign-in page never gave is refused: the screen says so and the user stays anonymous. */
	@Test
	public void aForgedVerifierIsRefused() throws Exception {
		Activity first = AppHost.launch(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		first.findViewById(R.id.sina).performClick();
		ActivityController<? extends Activity> auth = AccountHost.next(5000);
		WebView web = (WebView) auth.get().findViewById(R.id.authorizationView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, com.taldador.utils.ConfigUtil.callBackUrl + "?oauth_token=x&oauth_verifier=forged", null);
		AppHost.settle(1500);
		assertEquals(0, SolraLixDragonApp.user.getHasRegist());
		assertTrue(!auth.get().isFinishing());
		assertEquals(0, server.getStore().user(SolraLixDragonApp.myuserid).getInt("hasregist"));
	}

}
