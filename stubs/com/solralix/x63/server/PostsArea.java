// Stand-in for the app's own server (stubs/server): a post and what users do with it. The post's
// detail (read marks it read), up/down, comments (hot and latest, add, upvote, delete, report), the
// flower price list, buying flowers with the coins the user holds (403 when short) and the givers;
// the rights actions of the more menu (best, push, delete, pass, remove, title); the daily sign-in
// of a star app and of every followed star, and its page; following a star app; the task posts waiting for an
// admin's review and the review; a picture set as the star's splash.
package com.solralix.x63.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsArea {

	/** Score a daily sign-in adds. */
	static final int SIGN_SCORE = 5;
	/** Score the first comment of a day earns its writer. */
	static final int COMMENT_SCORE = 2;

	static void register(Router r) {
		r.on("sp/detail.json", PostsArea::detail);			// Constants.GETSPD
		r.on("sp/readed.json", PostsArea::read);			// Constants.NEWSREADED
		r.on("sp/doaction.json", PostsArea::doAction);		// Constants.DOACTION
		r.on("sp/freaders.json", PostsArea::freaders);		// Constants.GETFREADERS
		r.on("sp/addgood.json", PostsArea::addGood);		// Constants.ADDGOOD
		r.on("sp/pass.json", PostsArea::pass);				// Constants.PASSSPS
		r.on("sp/del.json", PostsArea::delete);				// Constants.DELSPS
		r.on("sp/remove.json", PostsArea::remove);			// Constants.REMOVEPOINT
		r.on("publish/updatetitle.json", PostsArea::title);	// Constants.UPDATETITLE
		r.on("comment/list.json", PostsArea::comments);		// Constants.GETHOTCOMMENT
		r.on("comment/add.json", PostsArea::addComment);	// Constants.ADDCOMMENT
		r.on("comment/up.json", PostsArea::upComment);		// Constants.UPCOMMENT
		r.on("comment/del.json", PostsArea::delComment);	// Constants.DELCOMMENT
		r.on("comment/taskmandel.json", PostsArea::delComment);	// Constants.TASKMAN_DELCOMMENT
		r.on("report/add.json", PostsArea::report);			// Constants.REPORT
		r.on("pay/flowerprices.json", PostsArea::flowerPrices);	// Constants.GETFLOWERLIST
		r.on("pay/flower.json", PostsArea::buyFlower);		// Constants.BUY_FLOWER
		r.on("sign/sign.json", PostsArea::sign);			// Constants.SIGN
		r.on("sign/list.json", PostsArea::signList);		// Constants.SIGN_URL
		r.on("sign/index.html", PostsArea::signPage);		// Constants.SIGN_WEB_URL
		r.on("app/followedapps.json", PostsArea::followedApps);	// Constants.GETFOLLOWEDAPPS
		r.on("app/follow.json", PostsArea::follow);			// Constants.ATTENTION
		r.on("photo/like.json", PostsArea::like);			// Constants.LIKEACT
		r.on("photo/unlike.json", PostsArea::like);			// Constants.UNLIKE
		r.on("user/mycollect.json", PostsArea::collects);	// Constants.MYCOLLECT
		r.on("app/channels.json", PostsArea::channels);		// Constants.GETADLIST
		r.on("user/othercollect.json", PostsArea::collects);	// Constants.OTHER_COLLECT
		r.on("splash/set.json", PostsArea::setSplash);		// Constants.SET_SPLASH
	}

	static JSONObject post(Request req, String key) {
		return req.store.find("posts", "id", req.get(key));
	}

	static boolean can(JSONObject user, int right) {
		return Store.contains(user.optJSONArray("fcodes"), String.valueOf(right))
				|| Store.contains(user.optJSONArray("fcodes"), "0");
	}

	/** spid and the media formats: the post; 404 for one that is gone. */
	static Reply detail(Request req) throws JSONException {
		JSONObject p = post(req, "spid");
		return p == null ? Reply.status(404) : Reply.ok(Views.post(req, p));
	}

	/** uid, token, spid: marks the post read by the user and counts a view. */
	static Reply read(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "spid");
		if (me == null || p == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		if (!Store.contains(p.optJSONArray("readers"), me.getString("uid"))) {
			if (!p.has("readers")) {
				p.put("readers", new JSONArray());
			}
			p.getJSONArray("readers").put(me.getString("uid"));
			p.put("viewCount", p.optInt("viewCount") + 1);
		}
		return Reply.ok(null);
	}

	/**
	 * uid, token, spid, type (2/7 up, 3/8 down), count: one up raises upCount and adds the user to
	 * the supporters; one down per user raises downCount. offset tells that an earlier down of the
	 * user was taken back by his up.
	 */
	static Reply doAction(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "spid");
		if (me == null || p == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		int type = req.getInt("type", 0);
		String uid = me.getString("uid");
		JSONObject json = new JSONObject();
		if (type == 2 || type == 7) {
			p.put("upCount", p.optInt("upCount") + 1);
			addOnce(p, "supporters", uid);
			boolean offset = remove(p.optJSONArray("downers"), uid);
			if (offset) {
				p.put("downCount", Math.max(0, p.optInt("downCount") - 1));
			}
			json.put("offset", offset);
		} else if (type == 3 || type == 8) {
			if (Store.contains(p.optJSONArray("downers"), uid)) {
				return Reply.status(201);
			}
			addOnce(p, "downers", uid);
			p.put("downCount", p.optInt("downCount") + 1);
			json.put("offset", false);
		} else {
			return Reply.status(400);
		}
		return Reply.ok(json);
	}

	static void addOnce(JSONObject o, String key, String value) throws JSONException {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		if (!Store.contains(o.getJSONArray(key), value)) {
			o.getJSONArray(key).put(value);
		}
	}

	static boolean remove(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				array.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * spid, start, size (0 all), type: {freaderCount, users[user + flowerCount]}: those who gave
	 * flowers, most flowers first, then the supporters and readers.
	 */
	static Reply freaders(Request req) throws JSONException {
		JSONObject p = post(req, "spid");
		if (p == null) {
			return Reply.status(404);
		}
		final JSONObject flowers = p.optJSONObject("flowers") == null ? new JSONObject() : p.optJSONObject("flowers");
		List<String> uids = new ArrayList<String>();
		Iterator<String> keys = flowers.keys();
		while (keys.hasNext()) {
			uids.add(keys.next());
		}
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return flowers.optInt(b) - flowers.optInt(a);
			}
		});
		for (String key : new String[] { "supporters", "readers" }) {
			JSONArray more = p.optJSONArray(key);
			for (int i = 0; more != null && i < more.length(); i++) {
				if (!uids.contains(more.getString(i))) {
					uids.add(more.getString(i));
				}
			}
		}
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 20);
		JSONArray users = new JSONArray();
		for (int i = start; i < uids.size() && (size <= 0 || users.length() < size); i++) {
			JSONObject u = req.store.user(uids.get(i));
			if (u != null) {
				JSONObject one = Views.user(req, u);
				one.put("flowerCount", flowers.optInt(uids.get(i)));
				users.put(one);
			}
		}
		JSONObject json = new JSONObject();
		json.put("freaderCount", uids.size());
		json.put("users", users);
		return Reply.ok(json);
	}

	/** Whether the signed-in user has the right; the reply for one who has not. */
	static Reply refuse(JSONObject me, int right) {
		if (me == null) {
			return Reply.status(401);
		}
		return can(me, right) ? null : Reply.status(403);
	}

	/** uid, token, spid, top (1 also on top), reason: marks the post best (right 111). */
	static Reply addGood(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "spid");
		Reply no = refuse(me, 111);
		if (no != null || p == null) {
			return no != null ? no : Reply.status(404);
		}
		p.put("best", 1);
		p.put("top", req.getInt("top", 0));
		p.put("bestReason", req.get("reason"));
		return Reply.ok(null);
	}

	/** uid, token, spids: approves the posts (right 101). */
	static Reply pass(Request req) throws JSONException {
		JSONObject me = req.user();
		Reply no = refuse(me, 101);
		if (no != null) {
			return no;
		}
		for (String id : req.get("spids").split(",")) {
			JSONObject p = req.store.find("posts", "id", id);
			if (p != null) {
				p.put("status", 1);
			}
		}
		return Reply.ok(null);
	}

	/** uid, token, spids: deletes the posts (right 200, or the author) with their comments' notices. */
	static Reply delete(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		for (String id : req.get("spids").split(",")) {
			JSONObject p = req.store.find("posts", "id", id);
			if (p == null) {
				continue;
			}
			if (!can(me, 200) && !me.getString("uid").equals(p.optString("uid"))) {
				return Reply.status(403);
			}
			drop(req, p);
		}
		return Reply.ok(null);
	}

	/** uid, token, spids: the author takes his posts away, with their comments' notices. */
	static Reply remove(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		for (String id : req.get("spids").split(",")) {
			JSONObject p = req.store.find("posts", "id", id);
			if (p != null && (me.getString("uid").equals(p.optString("uid")) || can(me, 200))) {
				drop(req, p);
			}
		}
		return Reply.ok(null);
	}

	/** The post goes, and with it the notices about its comments. */
	private static void drop(Request req, JSONObject p) {
		req.store.list("posts").remove(p);
		req.store.list("notices").removeIf(n -> {
			JSONObject c = req.store.find("comments", "cid", n.optString("cid"));
			return c != null && c.optString("spid").equals(p.optString("id"));
		});
	}

	/** uid, token, spid, title (form body): the new title (right 104). */
	static Reply title(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "spid");
		Reply no = refuse(me, 104);
		if (no != null || p == null) {
			return no != null ? no : Reply.status(404);
		}
		String title = req.get("title").replace('\uff05', '%');
		if (title.trim().length() == 0) {
			return Reply.status(400);
		}
		p.put("title", title);
		return Reply.ok(null);
	}

	static JSONObject comment(Request req, JSONObject c) throws JSONException {
		JSONObject json = new JSONObject();
		for (String k : new String[] { "cid", "content", "ctype", "type", "time", "upCount" }) {
			json.put(k, c.opt(k));
		}
		json.put("mid", c.optString("spid"));
		JSONObject u = req.store.user(c.optString("uid"));
		if (u != null) {
			json.put("user", Views.user(req, u));
		}
		JSONObject to = req.store.user(c.optString("toUid"));
		if (to != null) {
			json.put("toUser", Views.user(req, to));
		}
		if (c.optInt("ctype") == 11000) {
			JSONObject item = new JSONObject();
			item.put("adid", c.optString("content"));
			json.put("item", item);
		}
		if (c.optInt("ctype") == 400 && req.store.files.get(c.optString("content")) != null) {
			json.put("voice", Views.media(req, c.optString("content"), req.get("mtfs")));
		}
		return json;
	}

	/**
	 * id (the post), start, size: {hots[], list[], total}: the latest comments newest first and,
	 * on the first page, the comments with at least 3 ups as the hot ones.
	 */
	static Reply comments(Request req) throws JSONException {
		String id = req.get("id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : req.store.list("comments")) {
			if (id.equals(c.optString("spid"))) {
				list.add(0, c);
			}
		}
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 20);
		JSONArray latest = new JSONArray();
		JSONArray hots = new JSONArray();
		for (int i = start; i < list.size() && latest.length() < size; i++) {
			latest.put(comment(req, list.get(i)));
		}
		for (int i = 0; start == 0 && i < list.size(); i++) {
			if (list.get(i).optInt("upCount") >= 3) {
				hots.put(comment(req, list.get(i)));
			}
		}
		JSONObject json = new JSONObject();
		json.put("hots", hots);
		json.put("list", latest);
		json.put("total", list.size());
		return Reply.ok(json);
	}

	/**
	 * uid, token, id (post), type, ctype (0 text, 11000 sticker, 400 voice mid), content, pids (the
	 * comments replied to): [comment with the score it earned (COMMENT_SCORE for his first of the day, else 0)]; an empty comment is refused (400). The post's author, or the commenter replied to, gets a notice (type 11, cid).
	 */
	static Reply addComment(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "id");
		if (me == null || p == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		String content = req.get("content").trim();
		if (content.length() == 0) {
			return Reply.status(400);
		}
		JSONObject c = new JSONObject();
		c.put("cid", String.valueOf(req.store.newId()));
		c.put("spid", p.getString("id"));
		c.put("uid", me.getString("uid"));
		c.put("content", content);
		c.put("ctype", req.getInt("ctype", 0));
		c.put("type", req.getInt("type", 2));
		c.put("time", System.currentTimeMillis());
		c.put("upCount", 0);
		c.put("ups", new JSONArray());
		JSONObject to = req.store.find("comments", "cid", req.get("pids").split(",")[0]);
		if (to != null) {
			c.put("toUid", to.getString("uid"));
		}
		req.store.list("comments").add(c);
		p.put("commentCount", p.optInt("commentCount") + 1);
		// the post's author, or the commenter replied to, gets a comment notice (type 11)
		String notified = c.optString("toUid", p.optString("uid"));
		if (!notified.equals(me.getString("uid"))) {
			GroupsArea.notice(req, notified, 11, me.getString("uid"), content, 0, 0).put("cid", c.getString("cid"));
		}
		int score = today().equals(me.optString("commentDay")) ? 0 : COMMENT_SCORE;
		me.put("commentDay", today());
		me.put("score", me.optInt("score") + score);
		JSONObject json = comment(req, c);
		json.put("score", score);
		return Reply.ok(new JSONArray().put(json));
	}

	/** uid, token, cid: one up per user (201 for a second one). */
	static Reply upComment(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject c = req.store.find("comments", "cid", req.get("cid"));
		if (me == null || c == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		if (Store.contains(c.optJSONArray("ups"), me.getString("uid"))) {
			return Reply.status(201);
		}
		c.getJSONArray("ups").put(me.getString("uid"));
		c.put("upCount", c.optInt("upCount") + 1);
		return Reply.ok(null);
	}

	/** uid, token, cid or cids: the author, or a user with right 111, deletes comments; the notices about them go too. */
	static Reply delComment(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		String ids = req.get("cid").length() > 0 ? req.get("cid") : req.get("cids");
		for (String cid : ids.split(",")) {
			JSONObject c = req.store.find("comments", "cid", cid);
			if (c == null) {
				return Reply.status(404);
			}
			if (!me.getString("uid").equals(c.optString("uid")) && !can(me, 111)) {
				return Reply.status(403);
			}
			req.store.list("comments").remove(c);
			req.store.list("notices").removeIf(n -> cid.equals(n.optString("cid")));
			JSONObject p = req.store.find("posts", "id", c.optString("spid"));
			if (p != null) {
				p.put("commentCount", Math.max(0, p.optInt("commentCount") - 1));
			}
		}
		return Reply.ok(null);
	}

	/** uid, token, id, type, rid: 200 reported, 201 already reported by the user. */
	static Reply report(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		for (JSONObject r : req.store.list("reports")) {
			if (r.optString("uid").equals(me.getString("uid")) && r.optString("id").equals(req.get("id"))
					&& r.optString("type").equals(req.get("type"))) {
				return Reply.status(201);
			}
		}
		JSONObject r = new JSONObject();
		r.put("uid", me.getString("uid"));
		r.put("id", req.get("id"));
		r.put("type", req.get("type"));
		r.put("rid", req.get("rid"));
		req.store.list("reports").add(r);
		return Reply.ok(null);
	}

	/** The flowers a flower price buys: its flowerCount, else one per 10 coins. */
	static int flowerCount(JSONObject price) {
		return price.optInt("flowerCount", Math.max(1, price.optInt("price") / 10));
	}

	/** {flowers[{xptype, price, flowerCount}]}: the store prices of the flower types (4xx). */
	static Reply flowerPrices(Request req) throws JSONException {
		JSONArray flowers = new JSONArray();
		for (JSONObject price : req.store.list("prices")) {
			if (price.optInt("xptype") / 100 == 4) {
				JSONObject one = new JSONObject();
				one.put("xptype", price.getInt("xptype"));
				one.put("price", price.getInt("price"));
				one.put("flowerCount", flowerCount(price));
				flowers.put(one);
			}
		}
		JSONObject json = new JSONObject();
		json.put("flowers", flowers);
		return Reply.ok(json);
	}

	/**
	 * uid, token, xptype, spid, rkey: buys the flowers with coins the user holds (403 when short);
	 * the post's upCount rises by their count and one down is taken off per flower.
	 * {xpurchase{id, xptype, price, createTime}, delEgg}.
	 */
	static Reply buyFlower(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject p = post(req, "spid");
		JSONObject price = req.store.find("prices", "xptype", req.get("xptype"));
		if (me == null || p == null || price == null || price.optInt("xptype") / 100 != 4) {
			return Reply.status(me == null ? 401 : 404);
		}
		int cost = price.getInt("price");
		if (me.optInt("xcoinRest") < cost) {
			return Reply.status(403);
		}
		int count = flowerCount(price);
		me.put("xcoinRest", me.optInt("xcoinRest") - cost);
		p.put("upCount", p.optInt("upCount") + count);
		if (!p.has("flowers")) {
			p.put("flowers", new JSONObject());
		}
		JSONObject flowers = p.getJSONObject("flowers");
		flowers.put(me.getString("uid"), flowers.optInt(me.getString("uid")) + count);
		int delEgg = Math.min(count, p.optInt("downCount"));
		p.put("downCount", p.optInt("downCount") - delEgg);
		JSONObject xp = new JSONObject();
		xp.put("id", String.valueOf(req.store.newId()));
		xp.put("xptype", price.getInt("xptype"));
		xp.put("price", cost);
		xp.put("createTime", System.currentTimeMillis());
		JSONObject json = new JSONObject();
		json.put("xpurchase", xp);
		json.put("delEgg", delEgg);
		return Reply.ok(json);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The user's sign record for a star app: {last, days}, made empty when missing. */
	static JSONObject signOf(JSONObject user, String pid) throws JSONException {
		if (!user.has("signs")) {
			user.put("signs", new JSONObject());
		}
		JSONObject signs = user.getJSONObject("signs");
		if (!signs.has(pid)) {
			signs.put(pid, new JSONObject());
		}
		return signs.getJSONObject(pid);
	}

	/** Today's rank of the user among the signers of the app, 0 when he has not signed today. */
	static int signRank(Request req, JSONObject user, String pid) throws JSONException {
		JSONObject signs = user.optJSONObject("signs");
		JSONObject mine = signs == null || signs.optJSONObject(pid) == null ? new JSONObject() : signs.optJSONObject(pid);
		if (!today().equals(mine.optString("last"))) {
			return 0;
		}
		int rank = 1;
		for (JSONObject u : req.store.list("users")) {
			JSONObject theirs = u.optJSONObject("signs");
			JSONObject s = theirs == null ? null : theirs.optJSONObject(pid);
			if (u != user && s != null && today().equals(s.optString("last")) && s.optLong("at") < mine.optLong("at")) {
				rank++;
			}
		}
		return rank;
	}

	/** The keys of the user's sign state in the app (loved, loveDayCount, loveRank) put on json. */
	static void putSign(Request req, JSONObject user, String pid, JSONObject json) throws JSONException {
		JSONObject signs = user.optJSONObject("signs");
		JSONObject s = signs == null || signs.optJSONObject(pid) == null ? new JSONObject() : signs.optJSONObject(pid);
		boolean signed = today().equals(s.optString("last"));
		json.put("loved", signed);
		json.put("loveDayCount", s.optInt("days"));
		json.put("loveRank", signRank(req, user, pid));
	}

	/**
	 * uid, token, appid, [mainy]: signs the user in to the star app for today: days in a row, today's
	 * rank, and SIGN_SCORE added to his score. 201 (with the same keys) when he already signed today;
	 * but a sign made on the sign page (mainy) answers the star board's first sign that day with 200
	 * and no score, so the board takes it as its own.
	 */
	static Reply sign(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject app = req.app();
		if (me == null || app == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		String pid = app.getString("pid");
		JSONObject s = signOf(me, pid);
		JSONObject json = new JSONObject();
		if (today().equals(s.optString("last"))) {
			putSign(req, me, pid, json);
			json.put("score", 0);
			if (s.has("page") && req.get("mainy").length() == 0) {
				s.remove("page");
				return Reply.ok(json);
			}
			return Reply.json(201, json);
		}
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		s.put("days", yesterday.equals(s.optString("last")) ? s.optInt("days") + 1 : 1);
		s.put("last", today());
		s.put("at", System.nanoTime());
		if (req.get("mainy").length() > 0) {
			s.put("page", 1);
		}
		me.put("score", me.optInt("score") + SIGN_SCORE);
		putSign(req, me, pid, json);
		json.put("score", SIGN_SCORE);
		return Reply.ok(json);
	}

	/** appid, uid, token: the page of the board's sign button once signed: the user's days in a row and today's rank. */
	static Reply signPage(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject app = req.app();
		if (me == null || app == null) {
			return Reply.text(me == null ? 401 : 404, "text/html; charset=utf-8", "<html><body>请先登录</body></html>");
		}
		JSONObject json = new JSONObject();
		putSign(req, me, app.getString("pid"), json);
		return Reply.html("<html><head><title>签到</title></head><body><h3>" + app.getString("name") + "签到</h3><p>"
				+ me.optString("nick") + " 已连续签到" + json.getInt("loveDayCount") + "天</p><p>"
				+ (json.getBoolean("loved") ? "今日第" + json.getInt("loveRank") + "位签到" : "今天还没有签到") + "</p></body></html>");
	}

	/** uid, token: {apps[{appId, appName, appIcon, level, loved, loveDayCount}]} of the followed star apps. */
	static Reply signList(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		JSONArray apps = new JSONArray();
		JSONArray pids = me.optJSONArray("apps");
		for (int i = 0; pids != null && i < pids.length(); i++) {
			JSONObject app = req.store.app(pids.getString(i));
			if (app == null) {
				continue;
			}
			JSONObject s = signOf(me, app.getString("pid"));
			JSONObject one = new JSONObject();
			one.put("appId", app.getInt("pid"));
			one.put("appName", app.getString("name"));
			one.put("appIcon", Views.url(req, "images/icon_" + app.getString("pid") + ".png"));
			one.put("level", req.store.level(me.optInt("score")));
			one.put("loved", today().equals(s.optString("last")) ? 1 : 0);
			one.put("loveDayCount", s.optInt("days"));
			apps.put(one);
		}
		JSONObject json = new JSONObject();
		json.put("apps", apps);
		return Reply.ok(json);
	}

	/** uid, token, guid: {apps[{appId, name, url, member}]}: the star apps guid follows. */
	static Reply followedApps(Request req) throws JSONException {
		JSONObject u = req.store.user(req.get("guid").length() > 0 ? req.get("guid") : req.get("uid"));
		if (u == null) {
			return Reply.status(404);
		}
		JSONArray apps = new JSONArray();
		JSONArray pids = u.optJSONArray("apps");
		for (int i = 0; pids != null && i < pids.length(); i++) {
			JSONObject app = req.store.app(pids.getString(i));
			if (app != null) {
				apps.put(followedApp(req, app));
			}
		}
		JSONObject json = new JSONObject();
		json.put("apps", apps);
		return Reply.ok(json);
	}

	/** One followed star app (MyGroup): appId, name, url (its picture), member. */
	static JSONObject followedApp(Request req, JSONObject app) throws JSONException {
		JSONObject one = new JSONObject();
		one.put("appId", app.getInt("pid"));
		one.put("name", app.getString("name"));
		one.put("url", Views.url(req, "images/icon_" + app.getString("pid") + ".png"));
		one.put("member", req.store.fans(app));
		return one;
	}

	/** uid, token, fappid: the user follows the star app; the app as his followed list shows it. */
	static Reply follow(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject app = req.store.app(req.get("fappid"));
		if (me == null || app == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		if (!me.has("apps")) {
			me.put("apps", new JSONArray());
		}
		if (!Store.contains(me.getJSONArray("apps"), app.getString("pid"))) {
			me.getJSONArray("apps").put(app.getString("pid"));
		}
		return Reply.ok(followedApp(req, app));
	}

	/** uid, token, mid (photo/like or photo/unlike): {collectCount} of the picture after it. */
	static Reply like(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject f = req.store.files.get(req.get("mid"));
		if (me == null || f == null) {
			return Reply.status(me == null ? 401 : 404);
		}
		if (req.path.endsWith("unlike.json")) {
			remove(f.getJSONArray("likes"), me.getString("uid"));
		} else {
			addOnce(f, "likes", me.getString("uid"));
		}
		JSONObject json = new JSONObject();
		json.put("collectCount", f.getJSONArray("likes").length());
		return Reply.ok(json);
	}

	/**
	 * uid+token (own) or touid (another's), start and size in days: {total, days[{time, slms[post]}]}:
	 * the posts of which the user likes a picture, newest first, grouped by the day they were posted.
	 */
	static Reply collects(Request req) throws JSONException {
		JSONObject u = req.path.startsWith("user/my") ? req.user() : req.store.user(req.get("touid"));
		if (u == null) {
			return Reply.status(req.path.startsWith("user/my") ? 401 : 404);
		}
		List<JSONObject> posts = liked(req, u.getString("uid"));
		Collections.sort(posts, SquareArea.newestFirst());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<JSONObject> days = new ArrayList<JSONObject>();
		for (JSONObject p : posts) {
			JSONObject last = days.isEmpty() ? null : days.get(days.size() - 1);
			if (last == null || !day.format(new Date(last.getLong("time"))).equals(day.format(new Date(p.getLong("spDate"))))) {
				last = new JSONObject().put("time", p.getLong("spDate")).put("slms", new JSONArray());
				days.add(last);
			}
			last.getJSONArray("slms").put(Views.post(req, p));
		}
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 7);
		JSONArray out = new JSONArray();
		for (int i = start; i < days.size() && i < start + size; i++) {
			out.put(days.get(i));
		}
		JSONObject json = new JSONObject();
		json.put("total", posts.size());
		json.put("days", out);
		return Reply.ok(json);
	}

	/** The posts of which uid likes a picture (his likes, as the homepage counts them). */
	static List<JSONObject> liked(Request req, String uid) {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : req.store.list("posts")) {
			JSONArray photos = p.optJSONArray("photos");
			for (int i = 0; photos != null && i < photos.length(); i++) {
				JSONObject f = req.store.files.get(photos.optString(i));
				if (f != null && Store.contains(f.optJSONArray("likes"), uid)) {
					posts.add(p);
					break;
				}
			}
		}
		return posts;
	}

	/** sid: {backpic (the first picture of the star's newest post with one), channels[{type, name, intro, url, params, icon}]}: the Discover page's channels (seed "channels"). */
	static Reply channels(Request req) throws JSONException {
		JSONArray channels = new JSONArray();
		for (JSONObject c : req.store.list("channels")) {
			JSONObject one = new JSONObject(c.toString());
			one.put("url", Views.url(req, c.optString("url")));
			channels.put(one);
		}
		JSONObject json = new JSONObject();
		JSONObject app = req.app(), newest = null;
		for (JSONObject p : req.store.list("posts")) {
			JSONArray photos = p.optJSONArray("photos");
			if (app != null && app.getString("pid").equals(p.optString("appid")) && p.optInt("status", 1) != 0 && photos != null
					&& photos.length() > 0 && (newest == null || p.getLong("id") > newest.getLong("id"))) {
				newest = p;
			}
		}
		json.put("backpic", newest == null ? 0 : newest.getJSONArray("photos").getLong(0));
		json.put("channels", channels);
		return Reply.ok(json);
	}

	/** uid, token, mid, url: the picture mid becomes the star's splash (right 300). */
	static Reply setSplash(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject f = req.store.files.get(req.get("mid"));
		Reply no = refuse(me, 300);
		if (no != null || f == null) {
			return no != null ? no : Reply.status(404);
		}
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		// the splash another user set and keeps (splash/lock) stays; a set one comes with a new version
		JSONObject by = req.store.user(app.optString("splashBy"));
		if (by != null && by != me && by.optInt("splashLock") == 1) {
			return Reply.status(403);
		}
		app.put("splashBy", me.getString("uid"));
		app.put("splash", "f/" + f.getString("mid") + "/0." + f.getString("suffix"));
		app.put("splashVersion", app.optInt("splashVersion") + 1);
		return Reply.ok(null);
	}
}
