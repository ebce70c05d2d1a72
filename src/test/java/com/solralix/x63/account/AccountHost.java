package com.solralix.x63.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solralix.x63.AppHost;
import com.solralix.x63.FirstActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.taldador.activity.AuthorizationAct;
import com.taldador.activity.QQAuthActivity;
import com.taldador.activity.QQLogedActivity;

/** Host help for the account tests: the device user, activity results, the server's sign-in page. */
final class AccountHost {

	/** The device's anonymous user, registered afresh as after the signed-in account has gone. */
	static void registerAgain() throws Exception {
		SolraLixDragonApp.myuserid = "";
		// myuserid is emptied first, so freshUser waits for the id of this new registration and
		// not the old one.
		new SolraLixDragonApp.RegTask().execute(SolraLixDragonApp.imsi, null);
		freshUser();
	}

	/** The device user the app registered with this server when it started. */
	static void freshUser() throws Exception {
		// Any non-empty id counts. Unlike waitUntil, this throws instead of returning false.
		if (!AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SolraLixDragonApp.myuserid.length() > 0;
			}
		}, 15000)) {
			throw new AssertionError("no device user");
		}
	}

	/** The next activity the app starts, with its controller (to hand it results, pause and resume it). */
	static ActivityController<? extends Activity> next(long millis) throws Exception {
		final Intent[] next = new Intent[1];
		if (!AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Like AppHost.follow, but it keeps the controller and throws when nothing starts.
				// These activities are not added to AppHost's list, so destroyAll does not destroy
				// them.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		}, millis)) {
			throw new AssertionError("no activity started");
		}
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next[0]).setup();
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	static void returnResult(Activity child, Activity parent) {
		// The child's own intent identifies the parent's request, so the result reaches the
		// matching onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static boolean waitFor(Callable<Boolean> c) throws Exception {
		return AppHost.waitUntil(c, 15000);
	}

	/**
	 * The QQ path runs FirstActivity, then QQLogedActivity, then QQAuthActivity. Results are
	 * handed back innermost first, and the method returns the signed-in user's id.
	 */
	static String qqSignIn() throws Exception {
		Activity first = AppHost.launch(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		first.findViewById(R.id.tenxun).performClick();
		ActivityController<? extends Activity> loged = AccountHost.next(5000);
		assertTrue(loged.get() instanceof QQLogedActivity);
		ActivityController<? extends Activity> qq = AccountHost.next(5000);
		assertTrue(qq.get() instanceof QQAuthActivity);
		// Paused while the auth screen is in front, and resumed after its result arrives, as the
		// system orders it.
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
	static void signInOnPage(AuthorizationAct auth, String name) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.authorizationView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertNotNull(page);
		String form = http(page, null);
		// Each pattern expects name before value, both in double quotes.
		Matcher key = Pattern.compile("name=\"oauth_consumer_key\" value=\"([^\"]*)\"").matcher(form);
		Matcher cb = Pattern.compile("name=\"oauth_callback\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(key.find() && cb.find());
		// Posts to the page's path without its query, so the page URL must contain '?'.
		String posted = http(page.substring(0, page.indexOf('?')), "oauth_consumer_key=" + enc(key.group(1)) + "&oauth_callback="
				+ enc(cb.group(1)) + "&name=" + enc(name));
		// Takes the URL after "url=" up to the next double quote.
		Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(posted);
		assertTrue(next.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Only onPageStarted is called, with the next URL; nothing is loaded into the WebView.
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

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * A null form sends a GET, otherwise a UTF-8 urlencoded POST. An error status makes
	 * getInputStream throw.
	 */
	static String http(String url, String form) throws Exception {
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
