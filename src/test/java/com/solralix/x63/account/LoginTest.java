package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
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
import com.solralix.x63.R;
import com.solralix.x63.SettingActivitys;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.server.FanServer;
import com.taldador.activity.AuthorizationAct;
import com.taldador.activity.QQAuthActivity;
import com.taldador.activity.QQLogedActivity;

/** Signing in with a network account: the server binds it, the device user counts as registered. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private FanServer server;

	@Before
	public void setUp() throws Exception {
		server = AccountHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	/** The settings' account row opens the sign-in screen; Sina signs in through the server's sign-in page. */
	@Test
	public void sinaSignInThroughTheSignInPageRegistersTheUser() throws Exception {
		String anonymous = SolraLixDragonApp.myuserid;
		Activity settings = AppHost.launch(SettingActivitys.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivitys.class));
		settings.findViewById(R.id.logout).performClick();
		ActivityController<? extends Activity> first = AccountHost.next(5000);
		assertTrue(first.get() instanceof FirstActivity);
		first.get().findViewById(R.id.sina).performClick();
		ActivityController<? extends Activity> auth = AccountHost.next(5000);
		assertTrue(auth.get() instanceof AuthorizationAct);

		signInOnPage((AuthorizationAct) auth.get(), "星空下的猫");
		assertTrue(AccountHost.waitFor(finished(auth.get())));
		AccountHost.returnResult(auth.get(), first.get());
		assertTrue(first.get().isFinishing());

		assertEquals(1, SolraLixDragonApp.user.getHasRegist());
		assertTrue(SolraLixDragonApp.user.isHasSina());
		assertEquals(anonymous, SolraLixDragonApp.myuserid);
		JSONObject stored = server.getStore().user(anonymous);
		assertEquals(1, stored.getInt("hasregist"));
		assertTrue(AppDB.getInstance().checkLoginStatusUser(1));
	}

	/** QQ through the TAuthView stand-in; a second device signing in with the same QQ gets the same account. */
	@Test
	public void qqSignInBindsAndSignsInTheSameAccountAgain() throws Exception {
		String firstUid = qqSignIn();
		assertEquals(1, SolraLixDragonApp.user.getHasRegist());
		assertTrue(SolraLixDragonApp.user.isHasQQ());

		AccountHost.freshUser();
		assertTrue(!firstUid.equals(SolraLixDragonApp.myuserid));
		assertEquals(firstUid, qqSignIn());
		assertEquals(server.getStore().user(firstUid).getString("token"), SolraLixDragonApp.token);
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

	private String qqSignIn() throws Exception {
		Activity first = AppHost.launch(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		first.findViewById(R.id.tenxun).performClick();
		ActivityController<? extends Activity> loged = AccountHost.next(5000);
		assertTrue(loged.get() instanceof QQLogedActivity);
		ActivityController<? extends Activity> qq = AccountHost.next(5000);
		assertTrue(qq.get() instanceof QQAuthActivity);
		loged.pause();
		// the stand-in's only button: sign in as the local test identity
		((android.view.ViewGroup) qq.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(AccountHost.waitFor(finished(qq.get())));
		AccountHost.returnResult(qq.get(), loged.get());
		loged.resume();
		assertTrue(AccountHost.waitFor(finished(loged.get())));
		AccountHost.returnResult(loged.get(), first);
		assertTrue(first.isFinishing());
		return SolraLixDragonApp.myuserid;
	}

	/** What the WebView does with the server's sign-in page: shows it, the user fills in the form, it follows the page on. */
	private static void signInOnPage(AuthorizationAct auth, String name) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.authorizationView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertNotNull(page);
		String form = http(page, null);
		Matcher key = Pattern.compile("name=\"oauth_consumer_key\" value=\"([^\"]*)\"").matcher(form);
		Matcher cb = Pattern.compile("name=\"oauth_callback\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(key.find() && cb.find());
		String posted = http(page.substring(0, page.indexOf('?')), "oauth_consumer_key=" + enc(key.group(1)) + "&oauth_callback="
				+ enc(cb.group(1)) + "&name=" + enc(name));
		Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(posted);
		assertTrue(next.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, next.group(1), null);
	}

	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
