package com.solralix.x63.groups;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.server.Store;

/** The host's part for the group tests: a signed-in seeded user, a group as the server shows it. */
final class GroupHost {

	static FanServer server;

	static Store store() {
		return server.getStore();
	}

	/** Starts the server and signs in as the seeded user uid, as the app holds a signed-in account. */
	static void start(String uid) throws Exception {
		// Read before the server starts, so it reflects whether the app had registered before this
		// test.
		boolean registering = SolraLixDragonApp.myuserid == null || SolraLixDragonApp.myuserid.length() == 0;
		server = AppHost.startServer();
		if (registering) {
			// the app's first start registers the device's anonymous user (RegTask): let it finish first
			AppHost.waitUntil(() -> SolraLixDragonApp.myuserid.length() > 0, 8000);
		}
		signIn(uid);
	}

	static void signIn(String uid) throws Exception {
		JSONObject u = store().user(uid);
		// The id and token are set first, because get appends them to every request.
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		ShowUserInfo user = new ShowUserInfo();
		// the profile (level, VIP, balance) and what the sign-in reply holds (rights, rcode)
		user.fillThis(get("user/info.json?guid=" + uid).getJSONObject("attachment"));
		AdminInfo.fromLoginJson(user, u);
		// Marks the profile as a registered account rather than the anonymous one.
		user.setHasRegist(1);
		SolraLixDragonApp.user = user;
	}

	/** The store prices, as the square loads them when it starts. */
	static void prices() throws Exception {
		org.json.JSONArray prices = get("app/square.json?appid=" + com.solralix.x63.http.Constants.PID).getJSONObject("attachment").getJSONArray("prices");
		for (int i = 0; i < prices.length(); i++) {
			com.solralix.x63.entity.StorePrice price = new com.solralix.x63.entity.StorePrice();
			price.fillThis(prices.getJSONObject(i));
			SolraLixDragonApp.storePriceMap.put(price.getType(), price);
		}
	}

	/** The group ftid as the app gets it from the server's group search. */
	static Ftuan ftuan(String ftid) throws Exception {
		JSONObject g = store().find("ftuans", "id", ftid);
		Ftuan f = new Ftuan();
		f.fillThis(get("ftuan/search.json?name=" + java.net.URLEncoder.encode(g.getString("name"), "UTF-8"))
				.getJSONObject("attachment").getJSONArray("list").getJSONObject(0));
		return f;
	}

	/** A GET on the server as the signed-in user. */
	static JSONObject get(String pathAndQuery) throws Exception {
		// The signed-in uid and token are joined with "&" after an existing query, else with "?".
		// Example: "a.json?x=1" becomes "a.json?x=1&uid=…&token=…".
		String url = "http://127.0.0.1:" + FanServer.PORT + "/" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
				+ "uid=" + SolraLixDragonApp.myuserid + "&token=" + SolraLixDragonApp.token;
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	/** Starts the activity as the system would; stop() closes it again. */
	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return AppHost.launch(cls, intent);
	}

	/** Closes the activities the test opened and stops the server. */
	static void stop() throws Exception {
		AppHost.stopServer();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Waits at most 10 s and fails the test on timeout.
		if (!AppHost.waitUntil(condition, 10000)) {
			throw new AssertionError("timed out");
		}
	}
}
