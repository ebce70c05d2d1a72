// Stand-in for the app's own server (stubs/server): the JSON the app's entities parse, built from the
// stored records: a user (UserInfo/ShowUserInfo/AdminInfo keys), a media atom (XFile.fillAtom) with one
// rendition per requested "T-S" format, a media entity (MediaEntity.fillOne) and a post
// (StarPoint.fillThis). Media URLs point at this server: f/<mid>/<format>.<suffix>.
package com.solralix.x63.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Views {

	/** Keys of a user record that never leave the server, and those only the user himself sees. */
	private static final String[] SECRET = { "token", "imsi", "mac", "model", "follows", "apps", "owned" };
	private static final String[] OWN = { "xcoinRest", "xcoinSum", "mobile", "email", "vipEndDate" };

	/** A stored path ("images/face.png", "f/12/300-150.png") as a URL of this server; URLs stay. */
	public static String url(Request req, String path) {
		return path.length() == 0 || path.startsWith("http") ? path : req.base + path;
	}

	public static JSONObject user(Request req, JSONObject u) throws JSONException {
		JSONObject me = req.user();
		return user(req, u, me != null && me == u);
	}

	/** A user as others see him, or with self as he sees himself (coins, mobile ...). */
	public static JSONObject user(Request req, JSONObject u, boolean self) throws JSONException {
		JSONObject me = req.user();
		JSONObject json = new JSONObject(u.toString());
		for (String k : SECRET) {
			json.remove(k);
		}
		if (!self) {
			for (String k : OWN) {
				json.remove(k);
			}
		}
		String uid = u.getString("uid");
		json.put("id", uid);
		json.put("headface", url(req, u.optString("headface", "images/face_" + uid + ".png")));
		json.put("backpic", url(req, u.optString("backpic", "images/back_" + uid + ".png")));
		json.put("level", req.store.level(u.optInt("score")));
		json.put("fans", req.store.countUsers("follows", uid));
		JSONArray follows = u.optJSONArray("follows");
		json.put("follow", String.valueOf(follows == null ? 0 : follows.length()));
		json.put("collectCount", PostsArea.liked(req, uid).size());
		int groups = 0;
		for (JSONObject g : req.store.list("ftuans")) {
			groups += GroupsArea.isMember(g, uid) ? 1 : 0;
		}
		json.put("ftuanCount", groups);
		if (me != null && !self) {
			boolean followed = Store.contains(me.optJSONArray("follows"), uid);
			boolean followsMe = Store.contains(follows, me.getString("uid"));
			json.put("hasfollowed", followed);
			json.put("followed", followed ? 1 : 0);
			json.put("followedMe", followsMe ? 1 : 0);
			json.put("followeachother", followed && followsMe);
			json.put("eachOther", followed && followsMe ? 1 : 0);
		}
		// login keys (AdminInfo.fromLoginJson) beside the profile keys (ShowUserInfo.fillThis)
		JSONArray codes = u.optJSONArray("fcodes");
		json.put("fcodes", codes == null ? new JSONArray() : codes);
		json.put("fcode", codes == null ? new JSONArray() : codes);
		json.put("hasregist", u.optInt("hasregist"));
		json.remove("signs");
		if (req.app() != null) {
			PostsArea.putSign(req, u, req.app().getString("pid"), json);
		}
		return json;
	}

	/** One media atom: its stored fields and mediaInfo {format: {url, width, height, size}} for formats "T-S,T-S". */
	public static JSONObject atom(Request req, String mid, String formats) throws JSONException {
		JSONObject f = req.store.files.get(mid);
		JSONObject json = new JSONObject();
		if (f == null) {
			return json;
		}
		json.put("mid", mid);
		json.put("id", mid);
		for (String k : new String[] { "name", "suffix", "mtype", "size", "width", "height", "times" }) {
			json.put(k, f.get(k));
		}
		JSONArray likes = f.optJSONArray("likes");
		json.put("likeCount", likes.length());
		json.put("like", Store.contains(likes, req.get("uid")));
		json.put("commentCount", f.optInt("commentCount"));
		JSONObject infos = new JSONObject();
		for (String fmt : formats.split(",")) {
			fmt = fmt.trim();
			if (fmt.length() == 0) {
				continue;
			}
			int dash = fmt.indexOf('-');
			int type = Integer.parseInt(fmt.substring(0, dash));
			int side = Integer.parseInt(fmt.substring(dash + 1));
			boolean picture = type == 300 && f.getInt("mtype") != 300;
			int w = f.getInt("width"), h = f.getInt("height");
			JSONObject info = new JSONObject();
			info.put("url", req.base + "f/" + mid + "/" + fmt + "." + (picture ? "png" : f.getString("suffix")));
			info.put("width", side == 0 || type != 300 ? w : side);
			info.put("height", side == 0 || type != 300 ? h : side * h / Math.max(w, 1));
			info.put("size", f.getLong("size"));
			infos.put(fmt, info);
		}
		json.put("mediaInfo", infos);
		return json;
	}

	/** A video or music: the atom itself with mediaDetails [atom]. */
	public static JSONObject media(Request req, String mid, String formats) throws JSONException {
		JSONObject json = atom(req, mid, formats);
		json.put("mediaDetails", new JSONArray().put(atom(req, mid, formats)));
		return json;
	}

	/**
	 * One post as StarPoint.fillThis reads it; media formats from the request's pmtfs, vmtfs and mmtfs,
	 * at most psize photos (all when absent).
	 */
	public static JSONObject post(Request req, JSONObject p) throws JSONException {
		JSONObject json = new JSONObject(p.toString());
		String uid = req.get("uid");
		json.put("read", Store.contains(p.optJSONArray("readers"), uid) ? 1 : 0);
		json.remove("readers");
		JSONArray photos = p.optJSONArray("photos");
		int psize = req.getInt("psize", Integer.MAX_VALUE);
		JSONArray out = new JSONArray();
		for (int i = 0; photos != null && i < photos.length() && i < psize; i++) {
			out.put(atom(req, photos.getString(i), req.get("pmtfs")));
		}
		json.put("photos", out);
		json.put("count", photos == null ? 0 : photos.length());
		json.put("videos", medias(req, p.optJSONArray("videos"), req.get("vmtfs")));
		json.put("musics", medias(req, p.optJSONArray("musics"), req.get("mmtfs")));
		json.put("myVoices", medias(req, p.optJSONArray("myVoices"), req.get("mmtfs")));
		JSONObject author = req.store.user(p.optString("uid"));
		if (author != null) {
			json.put("user", user(req, author));
		}
		JSONObject app = req.store.app(p.optString("appid"));
		json.put("sid", app == null ? 0 : app.optInt("sid"));
		return json;
	}

	private static JSONArray medias(Request req, JSONArray mids, String formats) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; mids != null && i < mids.length(); i++) {
			out.put(media(req, mids.getString(i), formats));
		}
		return out;
	}
}
