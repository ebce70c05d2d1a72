// Stand-in for the app's own server (stubs/server): accounts. The web sign-in pages that stand in for the
// outside network's (the oauth/* pages of taldador's ConfigUtil that AuthorizationAct opens), binding a
// network sign-in to the device's user (SNSView.BindSNSTask), and the switch to another star app
// (SolraLixDragonApp.backSwitch), feedback from the settings and the lock of the own splash. Paths are those of the Constants/ConfigUtil fields named beside them.
package com.solralix.x63.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountArea {

	static void register(Router r) {
		r.on("oauth/authorize", AccountArea::authorize);			// ConfigUtil.authorizeUrl
		r.on("oauth/callback", AccountArea::callback);				// ConfigUtil.callBackUrl
		r.on("oauth/access_token", AccountArea::accessToken);		// ConfigUtil.accessTokenUrl
		r.on("user/bindsns.json", AccountArea::bindSns);			// Constants.BINDSNS
		r.on("app/switch.json", AccountArea::switchApp);			// Constants.APP_SWITCH_URL
		r.on("app/myapps.json", AccountArea::myApps);				// Constants.GETMYFTUANLIST
		r.on("feedback/add.json", AccountArea::feedback);			// Constants.FEEDBACK
		r.on("splash/lock.json", AccountArea::lockSplash);			// Constants.LOCK_SPLASH
		r.on("imessage/active.json", AccountArea::noticeOpened);	// QuitActivity, a tapped notification
	}

	/**
	 * oauth_consumer_key, oauth_callback: the sign-in page (a form asking the account name). Sent
	 * back with name: a request token and its verifier are made for that name, and the page goes on to
	 * oauth_callback?oauth_token=..&oauth_verifier=.. (a refresh, as the outside page redirects).
	 * An empty name gets the form again with a notice.
	 */
	static Reply authorize(Request req) throws JSONException {
		String callback = req.get("oauth_callback");
		String name = req.get("name").trim();
		if (!req.params.containsKey("name") || name.length() == 0) {
			return Reply.html("<html><body>" + (req.params.containsKey("name") ? "<p>请输入账号</p>" : "")
					+ "<form method=\"post\" action=\"authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_consumer_key\" value=\"" + req.get("oauth_consumer_key") + "\"/>"
					+ "<input type=\"hidden\" name=\"oauth_callback\" value=\"" + callback + "\"/>"
					+ "账号 <input name=\"name\"/> <input type=\"submit\" value=\"登录并授权\"/></form></body></html>");
		}
		JSONObject grant = new JSONObject();
		grant.put("requestToken", req.store.newToken());
		grant.put("verifier", req.store.newToken());
		grant.put("identity", "oauth:" + name);
		req.store.list("oauthGrants").add(grant);
		String next = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + grant.getString("requestToken")
				+ "&oauth_verifier=" + grant.getString("verifier");
		return Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"/></head><body>"
				+ "<a href=\"" + next + "\">继续</a></body></html>");
	}

	static Reply callback(Request req) {
		return Reply.html("<html><body>授权完成</body></html>");
	}

	/**
	 * oauth_verifier (signed OAuth 1.0 request): oauth_token=..&oauth_token_secret=.. for the grant of
	 * that verifier, once; an unknown or used verifier gets 401.
	 */
	static Reply accessToken(Request req) throws JSONException {
		JSONObject grant = req.store.find("oauthGrants", "verifier", req.get("oauth_verifier"));
		if (grant == null || req.get("oauth_verifier").length() == 0 || grant.has("accessToken")) {
			return Reply.text(401, "text/plain; charset=utf-8", "error=invalid_verifier");
		}
		grant.put("accessToken", req.store.newToken());
		grant.put("secret", req.store.newToken());
		return Reply.text(200, "text/plain; charset=utf-8",
				"oauth_token=" + grant.getString("accessToken") + "&oauth_token_secret=" + grant.getString("secret"));
	}

	/**
	 * uid, token, sns, accesstoken, expires, tokensecret, imsi, pid: binds the network account the
	 * token stands for. Sina/Renren (0, 1) tokens must come from the sign-in pages above; the other
	 * networks' sign-ins are local test identities named by the token itself. An account already bound
	 * to that identity is signed in (its uid and token come back); else the identity is bound to the
	 * device's user, who then counts as registered. Reply: uid, token and the user's login keys.
	 */
	static Reply bindSns(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		int sns = req.getInt("sns", -1);
		String token = req.get("accesstoken");
		String identity;
		if (sns == 0 || sns == 1) {
			JSONObject grant = req.store.find("oauthGrants", "accessToken", token);
			if (token.length() == 0 || grant == null) {
				return Reply.status(403);
			}
			identity = grant.getString("identity");
		} else if (sns == 2 || sns == 5 || sns == 7 || sns == 8) {
			if (token.length() == 0) {
				return Reply.status(403);
			}
			identity = "local:" + token;
		} else {
			return Reply.status(400);
		}
		String key = "sns" + (sns == 5 ? 2 : sns);
		JSONObject bound = null;
		for (JSONObject u : req.store.list("users")) {
			if (identity.equals(u.optString(key))) {
				bound = u;
			}
		}
		JSONObject u = bound;
		if (u == null) {
			u = me;
			u.put(key, identity);
			u.put("hasregist", 1);
		}
		String[] flags = { "hassina", "hasrenren", "hasqq", "hasqq", "", "", "", "hasface", "hastwitter" };
		if (flags[sns].length() > 0) {
			u.put(flags[sns], 1);
		}
		JSONObject json = Views.user(req, u, true);
		json.put("uid", u.getString("uid"));
		json.put("token", u.getString("token"));
		return Reply.ok(json);
	}

	/**
	 * uid, token, appid, toappid, type: the user goes over to the star app toappid (it joins the apps he
	 * follows, which count among the star's fans). 404 for an unknown app.
	 */
	static Reply switchApp(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		JSONObject to = req.store.app(req.get("toappid"));
		if (to == null) {
			return Reply.status(404);
		}
		if (!Store.contains(me.optJSONArray("apps"), to.getString("pid"))) {
			me.getJSONArray("apps").put(to.getString("pid"));
		}
		return Reply.ok(null);
	}

	/**
	 * uid, token: the hub's list (GetFtuanListTask). mygroups: the star apps the user follows, with the
	 * title and date of their newest post; hots: the others. The hub app (133) is no star and is left out.
	 */
	static Reply myApps(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		JSONArray mine = new JSONArray();
		JSONArray hots = new JSONArray();
		for (JSONObject app : req.store.list("apps")) {
			String pid = app.getString("pid");
			if (pid.equals("133")) {
				continue;
			}
			long fans = req.store.fans(app);
			String icon = Views.url(req, "images/icon_" + pid + ".png");
			JSONObject one = new JSONObject();
			one.put("name", app.getString("name"));
			if (Store.contains(me.optJSONArray("apps"), pid)) {
				JSONObject newest = null;
				for (JSONObject p : req.store.list("posts")) {
					if (p.optString("appid").equals(pid) && (newest == null || p.optLong("spDate") > newest.optLong("spDate"))) {
						newest = p;
					}
				}
				one.put("appId", Integer.parseInt(pid));
				one.put("url", icon);
				one.put("member", fans);
				one.put("news", newest == null ? "" : newest.optString("title"));
				one.put("spDate", newest == null ? 0 : newest.optLong("spDate"));
				mine.put(one);
			} else {
				one.put("id", Integer.parseInt(pid));
				one.put("headface", icon);
				one.put("followCount", fans);
				hots.put(one);
			}
		}
		return Reply.ok(new JSONObject().put("mygroups", mine).put("hots", hots));
	}

	/** uid, token, title, content, contact, mids, extra: kept in "feedbacks"; 400 without content. */
	static Reply feedback(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		if (req.get("content").trim().length() == 0) {
			return Reply.status(400);
		}
		JSONObject f = new JSONObject();
		f.put("id", req.store.newId());
		f.put("uid", me.getString("uid"));
		for (String k : new String[] { "title", "content", "contact", "mids", "extra" }) {
			f.put(k, req.get(k));
		}
		f.put("time", System.currentTimeMillis());
		req.store.list("feedbacks").add(f);
		return Reply.ok(null);
	}

	/** uid, token, lock 1/0: keeps (or frees) the user's own splash picture; only with right 310 (403 else). */
	static Reply lockSplash(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		if (!Store.contains(me.optJSONArray("fcodes"), "310")) {
			return Reply.status(403);
		}
		me.put("splashLock", req.getInt("lock", 0));
		return Reply.ok(null);
	}

	/** uid, token, id: the user opened his notice from its notification; it becomes read (readStatus 10). 404 for another's. */
	static Reply noticeOpened(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		JSONObject n = req.store.find("notices", "id", req.get("id"));
		if (n == null || !n.optString("to").equals(me.getString("uid"))) {
			return Reply.status(404);
		}
		n.put("readStatus", 10);
		return Reply.ok(null);
	}
}
