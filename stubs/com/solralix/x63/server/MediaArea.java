// Stand-in for the app's own server (stubs/server): publishing, albums, media likes and downloads,
// the singer rank. A news post (PublishNewsActivity) goes live on the board of its first tag when
// its author may publish at once (rcode 1999 or right 102), else it waits for review (status 0); a photo
// post (PublishTask/PubFantangCallable) goes on the board "饭堂" and earns score. Albums are a list
// of mids on the user (album, albumVersion); bought media are kept in the user's "downloads"
// (a media bought once is not charged again, nor is a request repeated with the same rkey).
package com.solralix.x63.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaArea {

	/** Score a photo post earns. */
	static final int PUBLISH_SCORE = 5;

	static void register(Router r) {
		r.on("publish/news.json", MediaArea::news);			// Constants.PUBLISHNEWS
		r.on("publish/adminnews.json", MediaArea::news);	// Constants.ADMIN_PUBLISHNEWS
		r.on("publish/updatesp.json", MediaArea::update);	// Constants.UPDATESP
		r.on("sp/push.json", MediaArea::push);				// Constants.PUSH_NEWS
		r.on("publish/photo.json", MediaArea::photo);		// Constants.PUBLISH
		r.on("album/info.json", MediaArea::albumInfo);		// Constants.GETALBUMSINFO
		r.on("album/add.json", MediaArea::albumAdd);		// Constants.ADD_ALBUMIMAGE
		r.on("album/del.json", MediaArea::albumDel);		// Constants.DEL_ALBUMIMAGE
		r.on("mila/singerrank.json", MediaArea::singers);	// Constants.MILA_SINGER_RANK
		r.on("pay/media.json", MediaArea::buyMedia);		// Constants.DOWNLOAD_MEDIA
		r.on("pay/downloads.json", MediaArea::downloads);	// Constants.GETDOWNLOADLIST
	}

	static boolean mayPublish(JSONObject u) {
		return u.optInt("rcode") == 1999 || Store.contains(u.optJSONArray("fcodes"), "102");
	}

	static JSONArray split(String list) {
		JSONArray out = new JSONArray();
		for (String s : list.split(",")) {
			if (s.trim().length() > 0) {
				out.put(s.trim());
			}
		}
		return out;
	}

	static JSONArray refs(String urls) throws JSONException {
		JSONArray out = new JSONArray();
		for (String s : urls.split(",")) {
			if (s.trim().length() > 0) {
				out.put(new JSONObject().put("source", s.trim()));
			}
		}
		return out;
	}

	/** The stored mids of the list that are known media. */
	static JSONArray mids(Request req, String list) {
		JSONArray out = new JSONArray();
		JSONArray all = split(list);
		for (int i = 0; i < all.length(); i++) {
			if (req.store.files.containsKey(all.optString(i))) {
				out.put(all.optString(i));
			}
		}
		return out;
	}

	/**
	 * uid, token, appid, title, story, time, type, pmids, murls, vurls, tags, [magic, push]: a new
	 * post; admin publishing needs right 102 or 103.
	 */
	static Reply news(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		if (req.path.startsWith("publish/admin") && !Store.contains(u.optJSONArray("fcodes"), "102")
				&& !Store.contains(u.optJSONArray("fcodes"), "103")) {
			return Reply.status(403);
		}
		JSONArray tags = split(req.get("tags"));
		if (req.get("title").length() == 0 || tags.length() == 0) {
			return Reply.status(400);
		}
		JSONObject p = new JSONObject();
		p.put("id", req.store.newId());
		p.put("appid", req.app() == null ? "" : req.app().getString("pid"));
		p.put("uid", u.getString("uid"));
		fill(req, p, tags);
		p.put("magic", req.getInt("magic", 0));
		p.put("push", req.getInt("push", 0));
		p.put("videos", new JSONArray());
		p.put("musics", new JSONArray());
		p.put("myVoices", new JSONArray());
		if (!mayPublish(u)) {
			p.put("status", 0);
		}
		req.store.list("posts").add(p);
		return Reply.ok(new JSONObject().put("id", p.getLong("id")));
	}

	private static void fill(Request req, JSONObject p, JSONArray tags) throws JSONException {
		p.put("tag", tags.getString(0));
		p.put("tags", tags);
		p.put("title", req.get("title"));
		p.put("content", req.get("story"));
		long time = req.get("time").matches("\\d+") ? Long.parseLong(req.get("time")) : 0;
		p.put("spDate", time > 0 ? time : System.currentTimeMillis());
		p.put("photos", mids(req, req.get("pmids")));
		p.put("refVideos", refs(req.get("vurls")));
		p.put("refMusics", refs(req.get("murls")));
	}

	static JSONObject post(Request req) {
		return req.store.find("posts", "id", req.get("spid"));
	}

	/** uid, token, spid, title, story, tags, time, vurls, murls, pmids, [mvmids]: the author or an editor (right 0/102) changes a post. */
	static Reply update(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONObject p = post(req);
		if (p == null) {
			return Reply.status(404);
		}
		if (!p.optString("uid").equals(u.getString("uid")) && !Store.contains(u.optJSONArray("fcodes"), "0")
				&& !Store.contains(u.optJSONArray("fcodes"), "102")) {
			return Reply.status(403);
		}
		JSONArray tags = split(req.get("tags"));
		if (req.get("title").length() == 0 || tags.length() == 0) {
			return Reply.status(400);
		}
		fill(req, p, tags);
		return Reply.ok(null);
	}

	/** uid, token, spid, sid: an admin (right 102/103) pushes a post to the star's fans. */
	static Reply push(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		if (!Store.contains(u.optJSONArray("fcodes"), "102") && !Store.contains(u.optJSONArray("fcodes"), "103")) {
			return Reply.status(403);
		}
		JSONObject p = post(req);
		if (p == null) {
			return Reply.status(404);
		}
		p.put("pushed", p.optInt("pushed") + 1);
		return Reply.ok(null);
	}

	/** uid, token, sid, mids (photo), mymids (voice), title: a photo post on the board 饭堂: {id, score}. */
	static Reply photo(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONArray photos = mids(req, req.get("mids"));
		if (photos.length() == 0 || req.get("title").length() == 0) {
			return Reply.status(400);
		}
		JSONObject p = new JSONObject();
		p.put("id", req.store.newId());
		JSONObject app = req.app();
		p.put("appid", app == null ? "" : app.getString("pid"));
		p.put("uid", u.getString("uid"));
		p.put("tag", "饭堂");
		p.put("tags", new JSONArray().put("饭堂"));
		p.put("title", req.get("title"));
		p.put("content", "");
		p.put("spDate", System.currentTimeMillis());
		p.put("photos", photos);
		p.put("videos", new JSONArray());
		p.put("musics", new JSONArray());
		p.put("myVoices", mids(req, req.get("mymids")));
		req.store.list("posts").add(p);
		u.put("score", u.optInt("score") + PUBLISH_SCORE);
		return Reply.ok(new JSONObject().put("id", p.getLong("id")).put("score", PUBLISH_SCORE));
	}

	/** The user's album: {length, version}; the profile carries the same as albumLength/albumVersion. */
	static JSONObject album(JSONObject u) throws JSONException {
		JSONArray album = u.optJSONArray("album");
		if (album == null) {
			album = new JSONArray();
			u.put("album", album);
		}
		u.put("albumLength", album.length());
		u.put("albumVersion", u.optInt("albumVersion"));
		return new JSONObject().put("length", album.length()).put("version", u.optInt("albumVersion"));
	}

	/** The mid of picture index of the user's album, or null. */
	public static String albumMid(Store store, String uid, int index) {
		JSONObject u = store.user(uid);
		JSONArray album = u == null ? null : u.optJSONArray("album");
		return album == null || index < 0 || index >= album.length() ? null : album.optString(index);
	}

	/** guid: {length, version} of the user's album. */
	static Reply albumInfo(Request req) throws JSONException {
		JSONObject u = req.store.user(req.get("guid").length() > 0 ? req.get("guid") : req.get("uid"));
		return u == null ? Reply.status(404) : Reply.ok(album(u));
	}

	/** uid, token, mids: the uploaded pictures go to the end of the own album, a new version: {length, version, index[{index, mid}]}. */
	static Reply albumAdd(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONArray mids = mids(req, req.get("mids"));
		if (mids.length() == 0) {
			return Reply.status(400);
		}
		album(u);
		JSONArray album = u.getJSONArray("album");
		JSONArray index = new JSONArray();
		for (int i = 0; i < mids.length(); i++) {
			album.put(mids.getString(i));
			index.put(new JSONObject().put("index", album.length() - 1).put("mid", Long.parseLong(mids.getString(i))));
		}
		u.put("albumVersion", u.optInt("albumVersion") + 1);
		return Reply.ok(album(u).put("index", index));
	}

	/** uid, token, index, version: deletes one picture of the own album as shown at that version: {length, version}. */
	static Reply albumDel(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONObject now = album(u);
		int index = req.getInt("index", -1);
		if (req.getInt("version", -1) != now.getInt("version")) {
			return Reply.status(409);
		}
		if (index < 0 || index >= now.getInt("length")) {
			return Reply.status(404);
		}
		u.getJSONArray("album").remove(index);
		u.put("albumVersion", u.optInt("albumVersion") + 1);
		return Reply.ok(album(u));
	}

	/** cid: {sings[sing]} of the category, most wins first. */
	static Reply singers(Request req) throws JSONException {
		List<JSONObject> sings = new ArrayList<JSONObject>();
		for (JSONObject s : req.store.list("sings")) {
			if (s.optString("cid").equals(req.get("cid"))) {
				sings.add(s);
			}
		}
		Collections.sort(sings, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("winCount") - a.optInt("winCount");
			}
		});
		return Reply.ok(new JSONObject().put("sings", new JSONArray(sings)));
	}

	/**
	 * uid, token, appid, xptype, mid, spid, rkey: buys the download of a post's media with coins, at
	 * the VIP price for a VIP: {xpurchase{id, xptype, price, createTime}}; 403 when the coins do not
	 * reach.
	 */
	static Reply buyMedia(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONObject price = req.store.find("prices", "xptype", req.get("xptype"));
		String mid = req.get("mid");
		if (price == null || !req.store.files.containsKey(mid)) {
			return Reply.status(404);
		}
		JSONArray bought = u.optJSONArray("downloads");
		if (bought == null) {
			bought = new JSONArray();
			u.put("downloads", bought);
		}
		for (int i = 0; i < bought.length(); i++) {
			JSONObject one = bought.getJSONObject(i);
			if (one.getString("mid").equals(mid) || one.optString("rkey").equals(req.get("rkey"))) {
				return Reply.ok(new JSONObject().put("xpurchase", one));
			}
		}
		int cost = u.optInt("vip") == 1 ? price.getInt("vprice") : price.getInt("price");
		if (u.optInt("xcoinRest") < cost) {
			return Reply.status(403);
		}
		u.put("xcoinRest", u.optInt("xcoinRest") - cost);
		JSONObject one = new JSONObject();
		one.put("id", req.store.newId());
		one.put("xptype", price.getInt("xptype"));
		one.put("price", cost);
		one.put("createTime", System.currentTimeMillis());
		one.put("mid", mid);
		one.put("spid", req.get("spid"));
		one.put("rkey", req.get("rkey"));
		bought.put(one);
		return Reply.ok(new JSONObject().put("xpurchase", one));
	}

	/** uid, token, start, size, mtfs: {medias[atom with xpType, createTime]} the user bought, newest first. */
	static Reply downloads(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONArray bought = u.optJSONArray("downloads");
		JSONArray medias = new JSONArray();
		int start = req.getInt("start", 0), size = req.getInt("size", 20);
		for (int i = bought == null ? -1 : bought.length() - 1 - start; i >= 0 && medias.length() < size; i--) {
			JSONObject one = bought.getJSONObject(i);
			JSONObject atom = Views.atom(req, one.getString("mid"), req.get("mtfs"));
			atom.put("xpType", one.getInt("xptype"));
			atom.put("createTime", one.getLong("createTime"));
			medias.put(atom);
		}
		return Reply.ok(new JSONObject().put("medias", medias));
	}
}
