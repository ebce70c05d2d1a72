// Stand-in for the app's own server (stubs/server): the pages of the square's tabs. A board page
// (SquareBaseFragment.GetPagesTask: news, time axis, photo and video tabs) pages through the stored
// posts of the tab newest first (star trips by their day), after the post id spid; the vote tab lists
// the star's votes ranked by votes; the fans tab ranks the star's fans by score; the web tab's page
// lists the star's newest posts; the picture-PK ranking ranks the photo-PK tab's pictures of a day by
// their likes.
package com.solralix.x63.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareArea {

	static void register(Router r) {
		r.on("sp/list.json", SquareArea::posts);		// Constants.GETSPS
		r.on("vote/rank.json", SquareArea::votes);		// Constants.GETVOTES
		r.on("rank/fans.json", SquareArea::fansTop);	// Constants.GETFANSTOP
		r.on("photo/pk.json", SquareArea::photoPk);		// Constants.PICTUREPK
		r.prefix("web/", SquareArea::webPage);			// the web tab's page (its tab's url)
	}

	/**
	 * appid, tag, spid ("0" the first page), size, [ftagid], the media formats pmtfs/vmtfs/mmtfs and
	 * psize: {total, slms[post]} of the tab's posts older than spid.
	 */
	static Reply posts(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		String pid = app.getString("pid");
		String tag = req.get("tag");
		int ftagid = req.getInt("ftagid", 0);
		List<JSONObject> board = new ArrayList<JSONObject>();
		for (JSONObject p : req.store.list("posts")) {
			if (pid.equals(p.optString("appid")) && tag.equals(p.optString("tag"))
					&& (ftagid == 0 || p.optInt("ftagId") == ftagid) && p.optInt("status", 1) != 0) {
				board.add(p);
			}
		}
		return page(req, board);
	}

	/**
	 * The page of the posts newest first after the post id spid ("0" the first page): {total, slms}.
	 * Star trips (sdDate) come by their day, soonest first, after the trip spid.
	 */
	static Reply page(Request req, List<JSONObject> board) throws JSONException {
		boolean trips = board.size() > 0 && board.get(0).has("sdDate");
		Collections.sort(board, trips ? new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("sdDate"), b.optLong("sdDate"));
			}
		} : newestFirst());
		long cursor = req.getInt("spid", 0);
		int size = req.getInt("size", 20);
		JSONArray slms = new JSONArray();
		for (int i = trips ? board.indexOf(req.store.find("posts", "id", req.get("spid"))) + 1 : 0; i < board.size(); i++) {
			JSONObject p = board.get(i);
			if (slms.length() < size && (trips || cursor == 0 || p.getLong("id") < cursor)) {
				slms.put(Views.post(req, p));
			}
		}
		JSONObject json = new JSONObject();
		json.put("total", board.size());
		json.put("slms", slms);
		return Reply.ok(json);
	}

	/** web/<pid>/index.html: the star's page, its name and its ten newest posts. */
	static Reply webPage(Request req) throws JSONException {
		String[] parts = req.path.split("/");
		JSONObject app = parts.length == 3 && parts[2].equals("index.html") ? req.store.app(parts[1]) : null;
		if (app == null) {
			return Reply.text(404, "text/html; charset=utf-8", "<html><body>没有这个页面</body></html>");
		}
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : req.store.list("posts")) {
			if (app.getString("pid").equals(p.optString("appid")) && p.optInt("status", 1) != 0) {
				posts.add(p);
			}
		}
		Collections.sort(posts, newestFirst());
		StringBuilder html = new StringBuilder("<html><head><title>" + app.getString("name") + "</title></head><body><h3>"
				+ app.getString("name") + "</h3>");
		for (int i = 0; i < posts.size() && i < 10; i++) {
			html.append("<p>").append(posts.get(i).optString("title")).append("</p>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	public static Comparator<JSONObject> newestFirst() {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("id"), a.optLong("id"));
			}
		};
	}

	/**
	 * sid/appid, pmtfs, start, size: {list[vote], total, sname} of the star's votes, most voted
	 * first; a vote past its deadline has status 10 (closed). With vid: the candidates of that vote.
	 */
	static Reply votes(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		List<JSONObject> votes = new ArrayList<JSONObject>();
		JSONObject one = req.get("vid").length() == 0 ? null : req.store.find("votes", "id", req.get("vid"));
		for (JSONObject v : req.store.list("votes")) {
			if (one == null && app.getString("pid").equals(v.optString("appid"))) {
				votes.add(v);
			}
		}
		JSONArray candidates = one == null ? null : one.optJSONArray("candidates");
		for (int i = 0; candidates != null && i < candidates.length(); i++) {
			// one vote (vid): its candidates, ranked the same way, each with the vote's dates, picture and page
			JSONObject c = new JSONObject(one.toString()).put("name", candidates.getJSONObject(i).getString("name"));
			votes.add(c.put("voteCount", candidates.getJSONObject(i).optInt("voteCount")).put("voteUrl", one.optString("voteUrl") + "?c=" + i));
		}
		Collections.sort(votes, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("voteCount") - a.optInt("voteCount");
			}
		});
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 8);
		JSONArray list = new JSONArray();
		for (int i = start; i < votes.size() && i < start + size; i++) {
			JSONObject v = votes.get(i);
			JSONObject json = new JSONObject();
			json.put("id", v.getLong("id"));
			json.put("name", v.getString("name"));
			json.put("updateTime", v.getLong("updateTime"));
			json.put("deadline", v.getLong("deadline"));
			json.put("picDetail", Views.atom(req, v.getString("mid"), req.get("pmtfs")));
			json.put("status", v.getLong("deadline") < System.currentTimeMillis() ? 10 : 0);
			json.put("rank", i + 1);
			json.put("voteCount", v.optInt("voteCount"));
			json.put("voteUrl", Views.url(req, v.optString("voteUrl")));
			list.put(json);
		}
		JSONObject json = new JSONObject();
		json.put("list", list);
		json.put("total", votes.size());
		json.put("sname", one == null ? app.getString("name") : one.getString("name"));
		return Reply.ok(json);
	}

	/**
	 * uid, token, sid/appid, start, size: {users[user with score], myRank} of the users who follow
	 * the star app, highest score first; myRank is 0 for a user who is not among them.
	 */
	static Reply fansTop(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject u : req.store.list("users")) {
			if (Store.contains(u.optJSONArray("apps"), app.getString("pid"))) {
				fans.add(u);
			}
		}
		Collections.sort(fans, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("score") - a.optInt("score");
			}
		});
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 30);
		JSONArray users = new JSONArray();
		for (int i = start; i < fans.size() && i < start + size; i++) {
			users.put(Views.user(req, fans.get(i)));
		}
		JSONObject json = new JSONObject();
		json.put("users", users);
		json.put("myRank", fans.indexOf(req.user()) + 1);
		return Reply.ok(json);
	}

	/**
	 * appid, rbacstart (days back), rbacsize (days), psize, pmtfs: [{barches[{pkers[picture + winNum]}]}]:
	 * per day, the pictures posted that day in the star's photo-PK tabs (tagtype 16), most liked first.
	 */
	static Reply photoPk(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		List<String> tags = new ArrayList<String>();
		for (JSONObject t : req.store.list("tabs")) {
			if (t.optInt("tagtype") == 16) {
				tags.add(t.getString("name"));
			}
		}
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
		JSONArray barches = new JSONArray();
		int start = req.getInt("rbacstart", 0);
		for (int d = start; d < start + req.getInt("rbacsize", 1); d++) {
			String date = day.format(new java.util.Date(System.currentTimeMillis() - d * 86400000L));
			final List<JSONObject> pictures = new ArrayList<JSONObject>();
			for (JSONObject p : req.store.list("posts")) {
				JSONArray photos = p.optJSONArray("photos");
				if (app.getString("pid").equals(p.optString("appid")) && tags.contains(p.optString("tag"))
						&& date.equals(day.format(new java.util.Date(p.getLong("spDate"))))) {
					for (int i = 0; photos != null && i < photos.length(); i++) {
						pictures.add(req.store.files.get(photos.getString(i)));
					}
				}
			}
			Collections.sort(pictures, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optJSONArray("likes").length() - a.optJSONArray("likes").length();
				}
			});
			JSONArray pkers = new JSONArray();
			for (int i = 0; i < pictures.size() && i < req.getInt("psize", 9); i++) {
				JSONObject one = Views.atom(req, pictures.get(i).getString("mid"), req.get("pmtfs"));
				one.put("winNum", pictures.get(i).getJSONArray("likes").length());
				pkers.put(one);
			}
			barches.put(new JSONObject().put("pkers", pkers));
		}
		return Reply.ok(new JSONArray().put(new JSONObject().put("barches", barches)));
	}
}
