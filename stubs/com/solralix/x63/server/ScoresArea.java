// Stand-in for the app's own server (stubs/server): the rest of the users area. The partner apps
// that give score once installed (the seed's "partnerApps"; a user's reported installs are kept in
// his array "installed"), today's score tasks, the gift senders of a square (the seed's
// "gifts" {sid, uid, xptype, count}), sharing the app or a post to the user's bound SNS accounts
// (kept in "shares") and the club's management page, whose links the app's web page handles itself.
package com.solralix.x63.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresArea {

	/** Daily tasks {type, score}: 160 login (the square opened today), 30 a post, 40 a voice post, 230 start MiLa. */
	static final int[][] DAILY = { { 160, 5 }, { 30, 10 }, { 40, 10 }, { 230, 20 } };

	static void register(Router r) {
		r.on("app/partnerapps.json", ScoresArea::partnerApps);		// Constants.GETSCOREAPPS
		r.on("app/scoreapps.json", ScoresArea::marketScores);		// Constants.GOTAPPSCORES
		r.on("score/offerwall.json", ScoresArea::offerWall);		// Constants.OFFERWALL_ADD
		r.on("score/installapps.json", ScoresArea::installApps);	// Constants.INSTALLAPPS
		r.on("score/dailytasks.json", ScoresArea::dailyTasks);		// Constants.GETDAILYTASKS
		r.on("gift/senders.json", ScoresArea::giftSenders);			// Constants.GETGIFTSENDERS
		r.on("gift/sendcount.json", ScoresArea::giftSenders);		// Constants.GETGIFTSENDCOUNT
		r.on("share/app.json", ScoresArea::shareApp);				// Constants.SHARE_APP
		r.on("share/sp.json", ScoresArea::shareApp);				// Constants.SHARE
		r.on("manage/index.html", ScoresArea::managePage);			// Constants.MANAGE_URL
	}

	/** uid, token: {apps[{id, name, score, install, packageName, web, downloadUrl, media}]}. */
	static Reply partnerApps(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONArray apps = new JSONArray();
		for (JSONObject p : req.store.list("partnerApps")) {
			if (!p.has("icon")) {
				p.put("icon", req.store.addFile(300, "png", "", null).getString("mid"));
			}
			JSONObject one = new JSONObject();
			for (String k : new String[] { "id", "name", "score", "packageName", "web" }) {
				one.put(k, p.opt(k));
			}
			one.put("downloadUrl", Views.url(req, p.optString("downloadUrl")));
			one.put("install", Store.contains(u.optJSONArray("installed"), p.getString("id")) ? 1 : 0);
			one.put("media", Views.atom(req, p.getString("icon"), "300-200"));
			apps.put(one);
		}
		return Reply.ok(new JSONObject().put("apps", apps));
	}

	/**
	 * uid, token: {markets} the score the user earned from the app markets' offers (marketScore,
	 * added to by the offer wall).
	 */
	static Reply marketScores(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		return Reply.ok(new JSONObject().put("markets", u.optInt("marketScore")));
	}

	/** uid, token, z (score), kid, loc: an offer wall's score, added to his score and market score: {score}. */
	static Reply offerWall(Request req) throws JSONException {
		JSONObject u = req.user();
		int z = req.getInt("z", 0);
		if (u == null || z <= 0) {
			return Reply.status(u == null ? 401 : 400);
		}
		u.put("score", u.optInt("score") + z);
		u.put("marketScore", u.optInt("marketScore") + z);
		return Reply.ok(new JSONObject().put("score", z));
	}

	/** uid, token, ids "a,b": the partner apps among ids count as installed; each gives its score once. */
	static Reply installApps(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		if (!u.has("installed")) {
			u.put("installed", new JSONArray());
		}
		int added = 0;
		for (String id : req.get("ids").split(",")) {
			JSONObject p = req.store.find("partnerApps", "id", id.trim());
			if (p != null && !Store.contains(u.getJSONArray("installed"), p.getString("id"))) {
				u.getJSONArray("installed").put(p.getString("id"));
				u.put("score", u.optInt("score") + p.getInt("score"));
				added += p.getInt("score");
			}
		}
		return Reply.ok(new JSONObject().put("score", added));
	}

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** uid, token: {types[{type, score, got}]} of today's tasks, got when done today. */
	static Reply dailyTasks(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		long today = today();
		boolean post = false, voice = false;
		for (JSONObject p : req.store.list("posts")) {
			if (u.getString("uid").equals(p.optString("uid")) && p.optLong("spDate") >= today) {
				JSONArray voices = p.optJSONArray("myVoices");
				if (voices != null && voices.length() > 0) {
					voice = true;
				} else {
					post = true;
				}
			}
		}
		boolean[] got = { u.optLong("loginTime") >= today, post, voice, u.optLong("milaStart") >= today };
		JSONArray types = new JSONArray();
		for (int i = 0; i < DAILY.length; i++) {
			types.put(new JSONObject().put("type", DAILY[i][0]).put("score", DAILY[i][1]).put("got", got[i] ? 1 : 0));
		}
		return Reply.ok(new JSONObject().put("types", types));
	}

	/**
	 * sid, start, size (gift/sendcount: and xptype, one gift kind): {total, users[user with
	 * numberValue]} of the users who sent gifts to the square, most sent first.
	 */
	static Reply giftSenders(Request req) throws JSONException {
		final Map<String, Integer> sent = new LinkedHashMap<String, Integer>();
		boolean oneKind = req.path.equals("gift/sendcount.json");
		for (JSONObject g : req.store.list("gifts")) {
			if (g.optString("sid").equals(req.get("sid")) && (!oneKind || g.optString("xptype").equals(req.get("xptype")))) {
				Integer n = sent.get(g.getString("uid"));
				sent.put(g.getString("uid"), (n == null ? 0 : n) + g.optInt("count"));
			}
		}
		List<String> uids = new ArrayList<String>(sent.keySet());
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return sent.get(b) - sent.get(a);
			}
		});
		int start = req.getInt("start", 0), size = req.getInt("size", 20);
		JSONArray users = new JSONArray();
		for (int i = start; i < uids.size() && i < start + size; i++) {
			JSONObject u = req.store.user(uids.get(i));
			if (u != null) {
				users.put(Views.user(req, u).put("numberValue", sent.get(uids.get(i))));
			}
		}
		return Reply.ok(new JSONObject().put("total", uids.size()).put("users", users));
	}

	/**
	 * uid, token, snsids (server SNS ids, each followed by ','), content, and mid ("0" none) for the
	 * app's invitation (share/app) or id, the post (share/sp): it goes to each named account. 400
	 * without an account or text; 403 for an account the user has not bound; 404 an unknown post.
	 */
	static Reply shareApp(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		String[] flags = { "hassina", "hasrenren", "hasqq", "hasqq", "", "hasqq" };
		JSONArray to = new JSONArray();
		for (String id : req.get("snsids").split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			int sns = Integer.parseInt(id.trim());
			if (sns < 0 || sns >= flags.length || me.optInt(flags[sns]) != 1) {
				return Reply.status(403);
			}
			to.put(sns);
		}
		if (to.length() == 0 || req.get("content").trim().length() == 0) {
			return Reply.status(400);
		}
		JSONObject share = new JSONObject();
		if (req.path.equals("share/sp.json")) {
			if (req.store.find("posts", "id", req.get("id")) == null) {
				return Reply.status(404);
			}
			share.put("spid", req.get("id"));
		}
		share.put("uid", me.getString("uid"));
		share.put("snsids", to);
		share.put("mid", req.get("mid"));
		share.put("content", req.get("content"));
		share.put("time", System.currentTimeMillis());
		req.store.list("shares").add(share);
		return Reply.ok(null);
	}

	/**
	 * uid, token, appid: the club's management page for its admins: the admins list, the task
	 * posts, a share of the star app and the homepages of its admins. Links of the flag
	 * host and the app's own scheme are handled by the app's web page.
	 */
	static Reply managePage(Request req) throws JSONException {
		JSONObject app = req.app();
		StringBuilder html = new StringBuilder("<html><head><title>管理</title></head><body><h3>管理中心</h3>");
		html.append("<p><a href=\"http://www.ixingji.com/common/flag.html?ft=23\">管理团队</a></p>");
		html.append("<p><a href=\"http://www.ixingji.com/common/flag.html?ft=26\">待审任务</a></p>");
		if (app != null) {
			html.append("<p><a href=\"ixingji://webshare?title=").append(app.getString("name"))
					.append("&content=").append(app.getString("name")).append("后援会&share_url=").append(req.base)
					.append("app/download.html?pid=").append(app.getString("pid")).append("\">分享</a></p>");
		}
		for (JSONObject u : req.store.list("users")) {
			int rcode = u.optInt("rcode");
			if ((rcode == 1999 || rcode == 1110 || rcode == 1100) && (app == null || Store.contains(u.optJSONArray("apps"), app.getString("pid")))) {
				html.append("<p><a href=\"").append(req.base).append("common/homepage.html?params=").append(u.getString("uid"))
						.append("\">").append(u.optString("nick")).append("</a></p>");
			}
		}
		html.append("</body></html>");
		return Reply.html(html.toString());
	}
}
