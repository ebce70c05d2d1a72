// Stand-in for the app's own server (stubs/server): what the start asks for. Device registration
// (RegTask), the splash and the star's fan count (GetSplashTask), the square of a star app (tabs,
// store prices, title images: SquareActivity.GetSquareTask), the main-app keys and level table, the
// user-info sync, the location report, the update check and the sticker catalogue
// (DownloadMotionThread). Paths are those of the Constants fields named beside them.
package com.solralix.x63.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartArea {

	static void register(Router r) {
		r.on("user/createimsi.json", StartArea::createImsi);	// Constants.CREATEIMSI
		r.on("app/splash.json", StartArea::splash);				// Constants.GETSPLASH
		r.on("app/starinfo.json", StartArea::starInfo);			// Constants.GETSTARINFO
		r.on("app/square.json", StartArea::square);				// Constants.GETSQUARE
		r.on("app/mainapp.json", StartArea::mainApp);			// Constants.GETMAINAPP_SQUARE
		r.on("user/info.json", StartArea::userInfo);			// Constants.USERINFO
		r.on("user/updatelocation.json", StartArea::location);	// Constants.UPDATELOCATION
		r.on("app/updateinfo.json", StartArea::updateInfo);		// Constants.UPDATEINFO
		r.on("aimoji/list.json", StartArea::stickerPacks);		// Constants.GETEMOJIPCK
	}

	/**
	 * imsi, mac, model, name, pid, imagetype: the device's anonymous user, made on its first call
	 * (the same device gets its anonymous user back, e.g. after a logout). Reply: uid, token and the
	 * user's login and profile keys.
	 */
	static Reply createImsi(Request req) throws JSONException {
		String imsi = req.get("imsi");
		if (imsi.length() == 0) {
			return Reply.status(400);
		}
		JSONObject u = null;
		for (JSONObject one : req.store.list("users")) {
			if (imsi.equals(one.optString("imsi")) && one.optInt("hasregist") == 0) {
				u = one;
			}
		}
		if (u == null) {
			u = new JSONObject();
			String uid = String.valueOf(req.store.newId());
			u.put("uid", uid);
			u.put("token", req.store.newToken());
			u.put("imsi", imsi);
			u.put("nick", "游客" + uid);
			u.put("hasregist", 0);
			u.put("score", 0);
			u.put("xcoinRest", 0);
			u.put("follows", new JSONArray());
			u.put("apps", new JSONArray());
			u.put("createTime", System.currentTimeMillis());
			req.store.list("users").add(u);
		}
		u.put("mac", req.get("mac"));
		u.put("model", req.get("model"));
		JSONObject json = Views.user(req, u, true);
		json.put("uid", u.getString("uid"));
		json.put("token", u.getString("token"));
		return Reply.ok(json);
	}

	/** name, pid: the star app's product token and language, and its splash picture (init). */
	static Reply splash(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		if (!app.has("token")) {
			app.put("token", req.store.newToken());
		}
		JSONObject init = new JSONObject();
		init.put("rn", "10");
		init.put("ru", Views.url(req, app.optString("splash", "images/splash.jpg")));
		init.put("rv", app.optInt("splashVersion"));
		JSONObject json = new JSONObject();
		json.put("token", app.getString("token"));
		json.put("language", app.optInt("language"));
		json.put("init", init);
		return Reply.ok(json);
	}

	/** pid, sid, token: the star's fan count, the seeded fans and every user who follows the app. */
	static Reply starInfo(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		JSONObject json = new JSONObject();
		json.put("fansCount", req.store.fans(app));
		return Reply.ok(json);
	}

	/**
	 * uid, token, appid: the star's name, the square's tabs, the store prices, the title and circle
	 * images and the star app's QR code; the user's login of the day (loginTime).
	 */
	static Reply square(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		if (req.user() != null) {
			req.user().put("loginTime", System.currentTimeMillis());
		}
		JSONArray tabs = new JSONArray();
		JSONArray own = app.optJSONArray("tabs");
		List<JSONObject> seeded = req.store.list("tabs");
		int count = own != null ? own.length() : seeded.size();
		for (int i = 0; i < count; i++) {
			JSONObject t = own != null ? own.getJSONObject(i) : seeded.get(i);
			JSONObject tab = new JSONObject();
			tab.put("name", t.getString("name"));
			tab.put("showName", t.optString("showName", t.getString("name")));
			tab.put("tagtype", t.getInt("tagtype"));
			tab.put("url", Views.url(req, t.optString("url")));
			tabs.put(tab);
		}
		JSONArray prices = new JSONArray();
		for (JSONObject p : req.store.list("prices")) {
			// as StorePrice reads it: type (the xptype), price and vPrice
			prices.put(new JSONObject().put("type", p.getInt("xptype")).put("price", p.getInt("price")).put("vPrice", p.getInt("vprice")));
		}
		String pid = app.getString("pid");
		JSONObject json = new JSONObject();
		json.put("name", app.getString("name"));
		json.put("tabs", tabs);
		json.put("prices", prices);
		json.put("titleImage", Views.url(req, app.optString("titleImage", "images/title_" + pid + ".png")));
		json.put("circleImage", Views.url(req, app.optString("circleImage", "images/circle_" + pid + ".png")));
		json.put("qrcode", Views.url(req, "images/qrcode_" + pid + ".png"));
		return Reply.ok(json);
	}

	/**
	 * uid, token, appid: the outside-service keys the seed gives the star app (Sina's sign-in is the
	 * oauth/* pages), the star's QQ group, QR code and square id, and the level table {level: lowest score}.
	 */
	static Reply mainApp(Request req) throws JSONException {
		JSONObject app = req.app();
		if (app == null) {
			return Reply.status(404);
		}
		JSONObject json = new JSONObject();
		for (String k : new String[] { "sinakey", "sinasecSecret", "weixinkey", "thirdAurl", "twKey", "twSecret", "fbKey", "qqkey" }) {
			json.put(k, app.optString(k));
		}
		json.put("qq", app.optString("qq"));
		json.put("qrcode", Views.url(req, "images/qrcode_" + app.getString("pid") + ".png"));
		json.put("sid", app.optString("sid"));
		json.put("dicts", new JSONObject().put("levelScore", req.store.settings.getJSONObject("levelScore")));
		return Reply.ok(json);
	}

	/** uid, token, guid: the profile of guid (with his coins when he asks himself). */
	static Reply userInfo(Request req) throws JSONException {
		String guid = req.get("guid");
		JSONObject u = req.store.user(guid.length() > 0 ? guid : req.get("uid"));
		if (u == null) {
			return Reply.status(404);
		}
		return Reply.ok(UsersArea.profile(req, u, Views.user(req, u)));
	}

	/** uid, token, location "lat,lng,alt": kept on the user; 400 without latitude and longitude (",,0.0"). */
	static Reply location(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String[] at = req.get("location").split(",");
		if (at.length < 2 || at[0].trim().length() == 0 || at[1].trim().length() == 0) {
			return Reply.status(400);
		}
		u.put("location", req.get("location"));
		return Reply.ok(null);
	}

	/**
	 * version: the update stored for that version {version, desc, mid: its uploaded file} (status 2,
	 * updateurl where the file downloads, updatedesc, updateverison), else status 1, nothing newer.
	 */
	static Reply updateInfo(Request req) throws JSONException {
		JSONObject updates = req.store.settings.optJSONObject("updates");
		JSONObject update = updates == null ? null : updates.optJSONObject(req.get("version"));
		JSONObject json = new JSONObject();
		json.put("status", update == null ? 1 : 2);
		json.put("updateurl", update == null ? "" : Views.url(req, "f/" + update.optString("mid") + "/0.apk"));
		json.put("updatedesc", update == null ? "" : update.optString("desc"));
		json.put("updateverison", update == null ? "" : update.optString("version"));
		return Reply.ok(json);
	}

	/**
	 * uid, token, cmtfs: the sticker packs, VIP packs in vipAimojis and the others in aimojiminis;
	 * available when free, bought by the user, or a VIP pack for a VIP user.
	 */
	static Reply stickerPacks(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONArray vip = new JSONArray();
		JSONArray plain = new JSONArray();
		for (JSONObject s : req.store.list("stickers")) {
			(s.optInt("vip") == 1 ? vip : plain).put(stickerPack(req, s, u, req.get("cmtfs")));
		}
		JSONObject json = new JSONObject();
		json.put("vipAimojis", vip);
		json.put("aimojiminis", plain);
		return Reply.ok(json);
	}

	/** One pack as Sticker.fillOne reads it (without its items). */
	public static JSONObject stickerPack(Request req, JSONObject s, JSONObject u, String formats) throws JSONException {
		String aid = s.getString("aid");
		boolean available = s.optInt("free") == 1
				|| u != null && (Store.contains(u.optJSONArray("owned"), aid) || s.optInt("vip") == 1 && u.optInt("vip") == 1);
		JSONObject json = new JSONObject();
		json.put("aid", aid);
		json.put("name", s.getString("name"));
		json.put("free", s.optInt("free"));
		json.put("available", available ? 1 : 0);
		json.put("price", s.optInt("price"));
		json.put("descrp", s.optString("descrp"));
		JSONObject cover = new JSONObject();
		cover.put("aid", aid);
		cover.put("adid", s.getString("cover"));
		cover.put("mediaDetail", Views.atom(req, s.getString("cover"), formats));
		json.put("cover", cover);
		JSONObject author = req.store.user(s.optString("uid"));
		json.put("author", author == null ? new JSONObject() : Views.user(req, author));
		json.put("createTime", s.optString("createTime"));
		json.put("modifyTime", s.optLong("modifyTime"));
		return json;
	}
}
