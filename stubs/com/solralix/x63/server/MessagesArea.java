// Stand-in for the app's own server (stubs/server): admin work around the message centre. The hall
// masters of a star app (its admins, editors and masters, as app/admins.json lists them); the task
// notices: the app's posts waiting for review (status 0) or marked as tasks, listed for reviewers (right 110,
// AdminInfo.RIGHT_APPRAISE) and admins, and inspected by them with a level (a waiting post then has status 10
// passed, -10 refused; a rating needs a note, an inspected post answers 201); the review queue.
package com.solralix.x63.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesArea {

	static void register(Router r) {
		r.on("user/masters.json", UsersArea::admins);				// Constants.GETMASTERS
		r.on("task/notices.json", MessagesArea::taskNotices);		// Constants.GETADMINNOTICES
		r.on("task/inspect.json", MessagesArea::inspect);			// Constants.ADMIN_INSPECT
		r.on("sp/verifylist.json", MessagesArea::verifyList);		// Constants.GETMSPS
	}

	static boolean reviewer(JSONObject u) {
		return u != null && Store.contains(u.optJSONArray("fcodes"), "110");
	}

	/** A post for the task notices: waiting for review, or marked as a task, and not yet inspected. */
	static boolean task(JSONObject p) {
		return !p.has("inspect") && (p.optInt("status", 10) == 0 || p.optInt("task") == 1);
	}

	/** Reviewers (right 110) and the star's admins (rcode 1999, 1110, 1100) get the task notices. */
	static boolean taskMan(JSONObject u) {
		int rcode = u == null ? 0 : u.optInt("rcode");
		return reviewer(u) || rcode == 1999 || rcode == 1110 || rcode == 1100;
	}

	/** uid, token (right 110), time ("0" newest; else older than that), size: {notices[{theId, title, time, user, file}]}. */
	static Reply taskNotices(Request req) throws JSONException {
		JSONObject u = req.user();
		if (!taskMan(u)) {
			return Reply.status(403);
		}
		JSONObject app = req.app();
		List<JSONObject> pending = new ArrayList<JSONObject>();
		for (JSONObject p : req.store.list("posts")) {
			if (task(p) && (app == null || app.getString("pid").equals(p.optString("appid")))) {
				pending.add(p);
			}
		}
		Collections.sort(pending, SquareArea.newestFirst());
		long before = Long.parseLong(req.get("time").length() == 0 ? "0" : req.get("time"));
		JSONArray notices = new JSONArray();
		for (JSONObject p : pending) {
			if (notices.length() < req.getInt("size", 20) && (before == 0 || p.optLong("spDate") < before)) {
				JSONObject n = new JSONObject();
				n.put("theId", p.getLong("id"));
				n.put("title", p.optString("title"));
				n.put("time", p.optLong("spDate"));
				JSONObject from = req.store.user(p.optString("uid"));
				n.put("user", from == null ? new JSONObject() : Views.user(req, from));
				JSONArray photos = p.optJSONArray("photos");
				if (photos != null && photos.length() > 0) {
					n.put("file", Views.atom(req, photos.getString(0), req.get("pmtfs")));
				}
				notices.put(n);
			}
		}
		return Reply.ok(new JSONObject().put("notices", notices));
	}

	/** uid, token (right 0 or 101), appid, spid ("0" newest; else older than that post), size: {total, slms[post]} waiting for review. */
	static Reply verifyList(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null || !Store.contains(u.optJSONArray("fcodes"), "101") && !Store.contains(u.optJSONArray("fcodes"), "0")) {
			return Reply.status(403);
		}
		JSONObject app = req.app();
		List<JSONObject> pending = new ArrayList<JSONObject>();
		for (JSONObject p : req.store.list("posts")) {
			if (p.optInt("status", 10) == 0 && (app == null || app.getString("pid").equals(p.optString("appid")))) {
				pending.add(p);
			}
		}
		Collections.sort(pending, SquareArea.newestFirst());
		long cursor = req.getInt("spid", 0);
		JSONArray slms = new JSONArray();
		for (JSONObject p : pending) {
			if (slms.length() < req.getInt("size", 30) && (cursor == 0 || p.getLong("id") < cursor)) {
				slms.put(Views.post(req, p));
			}
		}
		return Reply.ok(new JSONObject().put("total", pending.size()).put("slms", slms));
	}

	/** uid, token (right 110), spid (a post waiting), level ("0" refuses, "1"-"3" pass), content. 404 nothing waiting. */
	static Reply inspect(Request req) throws JSONException {
		JSONObject u = req.user();
		if (!taskMan(u)) {
			return Reply.status(403);
		}
		JSONObject p = req.store.find("posts", "id", req.get("spid"));
		if (p == null) {
			return Reply.status(404);
		}
		if (p.has("inspect")) {
			return Reply.status(201);
		}
		int level = req.getInt("level", 0);
		if (level < 0 || level > 3 || (level > 0 && req.get("content").trim().length() == 0)) {
			return Reply.status(400);
		}
		if (p.optInt("status", 10) == 0) {
			p.put("status", level > 0 ? 10 : -10);
		}
		p.put("inspect", new JSONObject().put("level", level).put("note", req.get("content").trim()).put("uid", u.getString("uid")));
		return Reply.ok(null);
	}
}
