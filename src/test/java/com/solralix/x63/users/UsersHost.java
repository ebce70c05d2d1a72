package com.solralix.x63.users;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solralix.local.UserInfoSp;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.server.FanServer;

/** Test help for the users area: a signed-in seed user on the square, and small waits. */
final class UsersHost {

	/**
	 * Set anew by each start(), so every test talks to its own server.
	 */
	static FanServer server;

	static FanServer start() throws Exception {
		server = AppHost.startServer();
		return server;
	}

	/** Signs the seed user uid in as the app's login does (uid, token, the login and profile keys, kept as the device's account), then opens the square. */
	static SquareActivity signInOnSquare(String uid) throws Exception {
		// the app registers the device's anonymous user when it starts; the sign-in follows it
		AppHost.waitUntil(() -> SolraLixDragonApp.myuserid.length() > 0, 10000);
		JSONObject u = server.getStore().user(uid);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		SolraLixDragonApp.user = new ShowUserInfo();
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", uid);
		paras.put("token", SolraLixDragonApp.token);
		// guid equals uid: the profile asked for is one's own.
		paras.put("guid", uid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.USERINFO), true, false).getJSONObject("attachment");
		// The profile sits under "attachment".
		json.put("uid", uid); // the login reply carries uid and token beside the profile
		// The login keys are filled in first, then the profile.
		AdminInfo.fromLoginJson(SolraLixDragonApp.user, json);
		SolraLixDragonApp.user.fillThis(json);
		// Kept as the device's account, so activities launched afterwards read this user.
		UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
		final SquareActivity square = AppHost.launch(SquareActivity.class, new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class));
		// Waits until the store prices are loaded, so store and VIP pages opened later have them.
		AppHost.waitUntil(() -> SolraLixDragonApp.storePriceMap.size() > 0, 10000);
		return square;
	}

	/** Signs uid in on the square and opens the homepage of guid (his own from the left navi). */
	static Activity homepage(String uid, String guid) throws Exception {
		SquareActivity square = signInOnSquare(uid);
		final Activity home;
		// The own homepage opens from the left navi image; another user's opens as
		// HomepageFragment in StubActivity with guid in its bundle.
		if (uid.equals(guid)) {
			home = clickAndFollow(square.findViewById(R.id.leftnavi_title_image));
		} else {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.solralix.x63.StubActivity.class);
			android.os.Bundle bundle = new android.os.Bundle();
			bundle.putString("guid", guid);
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragmentclass", com.solralix.x63.fragments.HomepageFragment.class);
			home = AppHost.launch(com.solralix.x63.StubActivity.class, intent);
		}
		// Returns only once the page shows guid's id, that is, once it has loaded.
		org.junit.Assert.assertTrue(waitFor(() -> text(home, R.id.user_id).equals(guid)));
		return home;
	}

	/** Clicks the view and follows the activity it starts. */
	static Activity clickAndFollow(View view) throws Exception {
		Intent old;
		// Intents started earlier are drained and printed, so the follow below returns the
		// activity this click started.
		while ((old = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started before the click: " + old);
		}
		view.performClick();
		return AppHost.follow(5000);
	}

	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return AppHost.waitUntil(condition, 10000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view the list's adapter makes for a row, as the list would show it. */
	static View row(android.widget.AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a fresh row on every call; the row is never
		// attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** The page at url, read as the web view would (the test host's web view shows no page). */
	static String fetch(String url) throws Exception {
		// Reads the address directly, since the test host's web view loads no page.
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** The first link of the page whose address contains part, as the page gives it. */
	static String link(String html, String part) {
		// Matches href="..." or url=..." up to the next quote; part is quoted so characters like
		// dots match literally. Null when nothing matches; "&amp;" is turned back into "&".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(href=\"|url=)([^\"]*" + java.util.regex.Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		return m.find() ? m.group(2).replace("&amp;", "&") : null;
	}

	/** What the web view's page does when the user follows url: the app's web client decides first. */
	static boolean open(android.webkit.WebView web, String url) {
		// Returns whether the app's client took the address.
		boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// Runs what the client posted to the main looper before returning.
		idle();
		return taken;
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
