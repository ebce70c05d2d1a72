// Stand-in for the app's own server (stubs/server): users and scores. A profile with its visitors
// (reading another user's profile records a visit), profile changes (the first avatar, profile
// and background change each earn their score task once), a user's posts by day, following,
// an admin's forbid, user lists (follows, fans, visitors, friends to give a pack, nearby users, the
// app's admins, sign-in streaks), the coin spending rank and the score tasks. Visits are kept in the
// list "visits" {uid, vid, time}; a user's earned score tasks in his array "got".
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

public class UsersArea {

	/** Score tasks {type, score}: 160 login, 170 avatar, 180 profile, 190 background, 200 photos, 210 MiLa. */
	static final int[][] TASKS = { { 160, 10 }, { 170, 20 }, { 180, 20 }, { 190, 20 }, { 200, 30 }, { 210, 200 } };

	static void register(Router r) {
		r.on("user/modify.json", UsersArea::modify);		// Constants.MODIFY_USERINFO
		r.on("user/homedays.json", UsersArea::homeDays);	// Constants.GETHOMEDAYS
		r.on("user/follow.json", UsersArea::follow);		// Constants.FOLLOW
		r.on("user/unfollow.json", UsersArea::follow);		// Constants.UNFOLLOW
		r.on("user/forbid.json", UsersArea::forbid);		// Constants.FORBID_USER
		r.on("user/unforbid.json", UsersArea::forbid);		// Constants.UNFORBID_USER
		r.on("user/visitors.json", UsersArea::visitors);	// Constants.GETVISITORS
		r.on("user/follows.json", UsersArea::follows);		// Constants.GETFOLLOWS
		r.on("user/giftusers.json", UsersArea::giftUsers);	// Constants.GETGIFTUSERLIST
		r.on("user/arounders.json", UsersArea::arounders);	// Constants.GETAROUNDERS
		r.on("app/admins.json", UsersArea::admins);			// Constants.GETAPPADMINS
		r.on("sign/rank.json", UsersArea::signRank);		// Constants.SIGN_RANK
		r.on("rank/richers.json", UsersArea::richers);		// Constants.GETRICHERSLIST
		r.on("score/got.json", UsersArea::gotScores);		// Constants.GOTSCORES
	}

	/**
	 * The profile keys of u that come from other records: his recent visitors (up to 3), his visit
	 * counts and his coin rank. A signed-in reader of another's profile is recorded as a visitor.
	 */
	public static JSONObject profile(Request req, JSONObject u, JSONObject json) throws JSONException {
		JSONObject me = req.user();
		String uid = u.getString("uid");
		long now = System.currentTimeMillis();
		List<JSONObject> visits = req.store.list("visits");
		if (me != null && me != u) {
			JSONObject old = null;
			for (JSONObject v : visits) {
				if (v.getString("uid").equals(uid) && v.getString("vid").equals(me.getString("uid"))) {
					old = v;
				}
			}
			if (old == null) {
				old = new JSONObject().put("uid", uid).put("vid", me.getString("uid"));
				visits.add(old);
			}
			old.put("time", now);
		}
		List<JSONObject> mine = visitsOf(req, uid);
		JSONArray recent = new JSONArray();
		for (int i = 0; i < mine.size() && i < 3; i++) {
			recent.put(visitor(req, mine.get(i)));
		}
		json.put("visitors", recent);
		json.put("visicount", mine.size());
		json.put("todayVisicount", today(mine));
		int rank = richRank(req, u);
		json.put("xcoinRank", rank);
		return json;
	}

	/** The visits of uid's homepage, newest first. */
	private static List<JSONObject> visitsOf(Request req, String uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject v : req.store.list("visits")) {
			if (v.optString("uid").equals(uid)) {
				mine.add(v);
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		return mine;
	}

	private static int today(List<JSONObject> visits) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		int n = 0;
		for (JSONObject v : visits) {
			if (v.optLong("time") >= c.getTimeInMillis()) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject visitor(Request req, JSONObject visit) throws JSONException {
		JSONObject json = Views.user(req, req.store.user(visit.getString("vid")));
		json.put("visitime", visit.getLong("time"));
		return json;
	}

	/**
	 * uid, token, one field (nick, sign, headface or backpic: the last two take a mid list, the
	 * first picture is used) and type (0 nick, 1 sign, -1 picture). Reply: the changed profile.
	 */
	static Reply modify(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		int task = 0;
		if (req.params.containsKey("nick")) {
			String nick = req.get("nick").trim();
			if (nick.length() == 0 || nick.length() > 8) {
				return Reply.status(400);
			}
			u.put("nick", nick);
			task = 180;
		} else if (req.params.containsKey("sign")) {
			if (req.get("sign").trim().length() > 20) {
				return Reply.status(400);
			}
			u.put("sign", req.get("sign").trim());
			task = 180;
		} else {
			for (String k : new String[] { "headface", "backpic" }) {
				if (req.params.containsKey(k)) {
					String mid = req.get(k).split(",")[0];
					if (!req.store.files.containsKey(mid)) {
						return Reply.status(400);
					}
					u.put(k, "f/" + mid + "/300-0.png");
					task = k.equals("headface") ? 170 : 190;
				}
			}
			if (task == 0) {
				return Reply.status(400);
			}
		}
		earn(u, task);
		return Reply.ok(profile(req, u, Views.user(req, u, true)));
	}

	/** Adds the score of the task to u the first time he does it. */
	static void earn(JSONObject u, int type) throws JSONException {
		JSONArray got = u.optJSONArray("got");
		if (got == null) {
			got = new JSONArray();
			u.put("got", got);
		}
		if (Store.contains(got, String.valueOf(type))) {
			return;
		}
		for (int[] t : TASKS) {
			if (t[0] == type) {
				got.put(String.valueOf(type));
				u.put("score", u.optInt("score") + t[1]);
			}
		}
	}

	/** uid, token: {types[{type, score, got}]}; login counts as done once signed in. */
	static Reply gotScores(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		earn(u, 160);
		JSONArray types = new JSONArray();
		for (int[] t : TASKS) {
			boolean got = Store.contains(u.optJSONArray("got"), String.valueOf(t[0]));
			types.put(new JSONObject().put("type", t[0]).put("score", t[1]).put("got", got ? 1 : 0));
		}
		return Reply.ok(new JSONObject().put("types", types));
	}

	/**
	 * guid, start (days already held), size, pmtfs: {total days, days[{time, slms[post]}]} of guid's
	 * posts, newest day first.
	 */
	static Reply homeDays(Request req) throws JSONException {
		String guid = req.get("guid");
		Map<Long, List<JSONObject>> days = new LinkedHashMap<Long, List<JSONObject>>();
		List<JSONObject> posts = new ArrayList<JSONObject>(req.store.list("posts"));
		Collections.sort(posts, SquareArea.newestFirst());
		for (JSONObject p : posts) {
			if (!guid.equals(p.optString("uid"))) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(p.getLong("spDate"));
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (!days.containsKey(c.getTimeInMillis())) {
				days.put(c.getTimeInMillis(), new ArrayList<JSONObject>());
			}
			days.get(c.getTimeInMillis()).add(p);
		}
		int start = req.getInt("start", 0), size = req.getInt("size", 10), i = 0;
		JSONArray out = new JSONArray();
		for (Map.Entry<Long, List<JSONObject>> e : days.entrySet()) {
			if (i >= start && i < start + size) {
				JSONArray slms = new JSONArray();
				for (JSONObject p : e.getValue()) {
					slms.put(Views.post(req, p));
				}
				out.put(new JSONObject().put("time", e.getKey()).put("slms", slms));
			}
			i++;
		}
		return Reply.ok(new JSONObject().put("total", days.size()).put("days", out));
	}

	/** uid, token, guid: follows (user/follow) or unfollows guid; {followed, followedMe, eachOther}. */
	static Reply follow(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject other = req.store.user(req.get("guid"));
		if (me == null) {
			return Reply.status(401);
		}
		if (other == null || other == me) {
			return Reply.status(404);
		}
		String guid = other.getString("uid");
		JSONArray follows = me.optJSONArray("follows");
		JSONArray kept = new JSONArray();
		for (int i = 0; follows != null && i < follows.length(); i++) {
			if (!follows.getString(i).equals(guid)) {
				kept.put(follows.getString(i));
			}
		}
		boolean follow = req.path.equals("user/follow.json");
		if (follow) {
			kept.put(guid);
		}
		me.put("follows", kept);
		boolean followsMe = Store.contains(other.optJSONArray("follows"), me.getString("uid"));
		JSONObject json = new JSONObject();
		json.put("followed", follow ? 1 : 0);
		json.put("followedMe", followsMe ? 1 : 0);
		json.put("eachOther", follow && followsMe ? 1 : 0);
		return Reply.ok(json);
	}

	/** uid, token (an admin, rcode 1999), guid, days (0 for ever): forbids guid, or lifts it (unforbid). */
	static Reply forbid(Request req) throws JSONException {
		JSONObject me = req.user();
		JSONObject other = req.store.user(req.get("guid"));
		if (me == null || me.optInt("rcode") != 1999) {
			return Reply.status(403);
		}
		if (other == null) {
			return Reply.status(404);
		}
		boolean forbid = req.path.equals("user/forbid.json");
		other.put("disabled", forbid);
		int days = req.getInt("days", 0);
		other.put("disabledUntil", forbid && days > 0 ? System.currentTimeMillis() + days * 86400000L : 0);
		return Reply.ok(null);
	}

	/** uid, token, guid, start, size: {visicount, todayvisicount, users[user with visitime]}, newest first. */
	static Reply visitors(Request req) throws JSONException {
		List<JSONObject> mine = visitsOf(req, req.get("guid"));
		int start = req.getInt("start", 0), size = req.getInt("size", 20);
		JSONArray users = new JSONArray();
		for (int i = start; i < mine.size() && i < start + size; i++) {
			users.put(visitor(req, mine.get(i)));
		}
		JSONObject json = new JSONObject();
		json.put("visicount", mine.size());
		json.put("todayvisicount", today(mine));
		json.put("users", users);
		return Reply.ok(json);
	}

	/** One page {users[]} of the list from start. */
	static Reply page(Request req, List<JSONObject> list) throws JSONException {
		int start = req.getInt("start", 0), size = req.getInt("size", 20);
		JSONArray users = new JSONArray();
		for (int i = start; i < list.size() && i < start + size; i++) {
			users.put(Views.user(req, list.get(i)));
		}
		return Reply.ok(new JSONObject().put("users", users).put("total", list.size()));
	}

	/** uid, token, guid, type (0 whom guid follows, 1 guid's fans), start, size: {users[]}. */
	static Reply follows(Request req) throws JSONException {
		JSONObject u = req.store.user(req.get("guid"));
		if (u == null) {
			return Reply.status(404);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (req.getInt("type", 0) == 0) {
			JSONArray follows = u.optJSONArray("follows");
			for (int i = 0; follows != null && i < follows.length(); i++) {
				JSONObject f = req.store.user(follows.getString(i));
				if (f != null) {
					list.add(f);
				}
			}
		} else {
			for (JSONObject f : req.store.list("users")) {
				if (Store.contains(f.optJSONArray("follows"), u.getString("uid"))) {
					list.add(f);
				}
			}
		}
		return page(req, list);
	}

	/** uid, token, nick, start, size: {users[]} whom the user follows with nick in their nickname (a pack's receivers). */
	static Reply giftUsers(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray follows = me.optJSONArray("follows");
		for (int i = 0; follows != null && i < follows.length(); i++) {
			JSONObject f = req.store.user(follows.getString(i));
			if (f != null && f.optString("nick").contains(req.get("nick"))) {
				list.add(f);
			}
		}
		return page(req, list);
	}

	/**
	 * uid, token, start, size: {users[]} of the other users who reported a position (StartArea.location),
	 * nearest to the user's own first; none for a user who reported none.
	 */
	static Reply arounders(Request req) throws JSONException {
		JSONObject me = req.user();
		if (me == null) {
			return Reply.status(401);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : req.store.list("users")) {
			if (u != me && u.has("location") && me.has("location")) {
				list.add(u);
			}
		}
		Collections.sort(list, Comparator.comparingDouble(u -> distance(me, u)));
		return page(req, list);
	}

	/** The angle between the positions "lat,lng,alt" of two users, seen from the centre of the earth. */
	private static double distance(JSONObject a, JSONObject b) {
		String[] p = a.optString("location").split(","), q = b.optString("location").split(",");
		double lat1 = Math.toRadians(Double.parseDouble(p[0])), lat2 = Math.toRadians(Double.parseDouble(q[0]));
		double lng = Math.toRadians(Double.parseDouble(q[1]) - Double.parseDouble(p[1]));
		return Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng)));
	}

	/** appid, start, size: {users[]} of the star app's admins, editors and masters (rcode 1999, 1110, 1100). */
	static Reply admins(Request req) throws JSONException {
		JSONObject app = req.app();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : req.store.list("users")) {
			int rcode = u.optInt("rcode");
			if ((rcode == 1999 || rcode == 1110 || rcode == 1100)
					&& (app == null || Store.contains(u.optJSONArray("apps"), app.getString("pid")))) {
				list.add(u);
			}
		}
		return page(req, list);
	}

	/** appid, start, size: {users[]} of the users with a sign-in streak in the star app (PostsArea.sign), longest first. */
	static Reply signRank(Request req) throws JSONException {
		JSONObject app = req.app();
		final String pid = app == null ? "" : app.getString("pid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : req.store.list("users")) {
			if (streak(u, pid) > 0) {
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return streak(b, pid) - streak(a, pid);
			}
		});
		return page(req, list);
	}

	/** The days in a row the user signed in to the star app. */
	static int streak(JSONObject u, String pid) {
		JSONObject signs = u.optJSONObject("signs");
		return signs == null || signs.optJSONObject(pid) == null ? 0 : signs.optJSONObject(pid).optInt("days");
	}

	/** The users who spent coins (xcoinSum), most first. */
	private static List<JSONObject> richers(Store store) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : store.list("users")) {
			if (u.optInt("xcoinSum") > 0) {
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("xcoinSum") - a.optInt("xcoinSum");
			}
		});
		return list;
	}

	/** The place of u in the spending rank, 0 when he spent nothing. */
	static int richRank(Request req, JSONObject u) {
		return richers(req.store).indexOf(u) + 1;
	}

	/** uid, token, start, size: {users[user with sum], rank, sum} of the spending rank; rank and sum are the reader's. */
	static Reply richers(Request req) throws JSONException {
		List<JSONObject> list = richers(req.store);
		int start = req.getInt("start", 0), size = req.getInt("size", 30);
		JSONArray users = new JSONArray();
		for (int i = start; i < list.size() && i < start + size; i++) {
			users.put(Views.user(req, list.get(i)).put("sum", list.get(i).optInt("xcoinSum")));
		}
		JSONObject me = req.user();
		JSONObject json = new JSONObject();
		json.put("users", users);
		json.put("rank", me == null ? 0 : list.indexOf(me) + 1);
		json.put("sum", me == null ? 0 : me.optInt("xcoinSum"));
		return Reply.ok(json);
	}
}
