// Stand-in for the app's own server (stubs/server): everything the server holds, in memory. A fresh
// store is filled from seed.json beside this file: every top-level array of the seed becomes a named
// list of records ("apps", "users", "posts", "votes", "stickers", "prices" ...); an area that keeps
// more (comments, groups, letters ...) uses list(name) too, seeded or empty. Uploaded and seeded media
// are kept by mid in files; the bytes of uploads in fileBytes.
package com.solralix.x63.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public static final String SEED = "com/solralix/x63/server/seed.json";

	private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();
	/** Seed values that are not lists (levelScore ...). */
	public final JSONObject settings = new JSONObject();
	/** Media by mid: {mid, mtype, suffix, name, size, width, height, times, uid, likes[]}. */
	public final Map<String, JSONObject> files = new HashMap<String, JSONObject>();
	public final Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
	private long lastId = 100000;

	/** The store as seed.json describes it, read from the class path or from stubs/ under the working directory. */
	public static Store fromSeed() throws IOException, JSONException {
		InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
		if (in == null) {
			in = new FileInputStream(new File("stubs", SEED));
		}
		try {
			return new Store(new JSONObject(new String(Request.readAll(in), "UTF-8")));
		} finally {
			in.close();
		}
	}

	public Store(JSONObject seed) throws JSONException {
		long now = System.currentTimeMillis();
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray array = seed.optJSONArray(key);
			if (array == null) {
				settings.put(key, seed.get(key));
				continue;
			}
			List<JSONObject> list = list(key);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		}
		for (JSONObject u : list("users")) {
			lastId = Math.max(lastId, Long.parseLong(u.getString("uid")));
		}
		// Seeded stickers: a cover and items placeholder pictures each. Seeded posts: hoursAgo gives the date, older posts get lower ids; photos, videos and musics
		// give how many placeholder media each carries.
		List<JSONObject> posts = list("posts");
		java.util.Collections.sort(posts, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(b.optDouble("hoursAgo"), a.optDouble("hoursAgo"));
			}
		});
		for (JSONObject p : posts) {
			p.put("id", newId());
			p.put("spDate", now - (long) (p.optDouble("hoursAgo") * 3600000));
			p.put("photos", seedMedia(p.optInt("photos"), 300, "png", p.optString("uid")));
			p.put("videos", seedMedia(p.optInt("videos"), 200, "mp4", p.optString("uid")));
			p.put("musics", seedMedia(p.optInt("musics"), 400, "mp3", p.optString("uid")));
			p.remove("hoursAgo");
			if (p.has("daysAhead")) {	// a star trip: its day
				p.put("sdDate", now + p.getLong("daysAhead") * 86400000L);
			}
		}
		for (JSONObject s : list("stickers")) {
			s.put("cover", addFile(300, "png", s.optString("uid"), null).getString("mid"));
			s.put("items", seedMedia(s.optInt("items"), 300, "png", s.optString("uid")));
			s.put("modifyTime", now);
		}
		for (JSONObject v : list("votes")) {
			v.put("id", newId());
			v.put("updateTime", now);
			v.put("deadline", now + v.optLong("daysLeft") * 86400000L);
			v.put("mid", seedMedia(1, 300, "png", "").getString(0));
		}
	}

	private JSONArray seedMedia(int count, int mtype, String suffix, String uid) throws JSONException {
		JSONArray mids = new JSONArray();
		for (int i = 0; i < count; i++) {
			mids.put(addFile(mtype, suffix, uid, null).getString("mid"));
		}
		return mids;
	}

	public synchronized long newId() {
		return ++lastId;
	}

	/** The named list of records; created empty when neither the seed nor an area made it. */
	public synchronized List<JSONObject> list(String name) {
		List<JSONObject> list = lists.get(name);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			lists.put(name, list);
		}
		return list;
	}

	/** The first record of list whose key equals value (compared as text), or null. */
	public JSONObject find(String list, String key, String value) {
		for (JSONObject o : list(list)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public JSONObject user(String uid) {
		return find("users", "uid", uid);
	}

	/** The user uid when token is his, else null. */
	public JSONObject auth(String uid, String token) {
		JSONObject u = user(uid);
		return u != null && token.length() > 0 && token.equals(u.optString("token")) ? u : null;
	}

	public JSONObject app(String pid) {
		return find("apps", "pid", pid);
	}

	public JSONObject appBySid(String sid) {
		return sid.length() == 0 ? null : find("apps", "sid", sid);
	}

	/** A new user token. */
	public String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Stores a media record (bytes may be null: it is shown as the placeholder) and returns it. */
	public JSONObject addFile(int mtype, String suffix, String uid, byte[] bytes) throws JSONException {
		JSONObject f = new JSONObject();
		String mid = String.valueOf(newId());
		f.put("mid", mid);
		f.put("mtype", mtype);
		f.put("suffix", suffix);
		f.put("name", mid + "." + suffix);
		f.put("uid", uid);
		f.put("size", bytes == null ? Placeholder.png().length : bytes.length);
		int[] wh = Placeholder.size(bytes == null ? Placeholder.png() : bytes);
		f.put("width", wh == null ? 480 : wh[0]);
		f.put("height", wh == null ? 640 : wh[1]);
		f.put("times", mtype == 300 ? 0 : 60);
		f.put("likes", new JSONArray());
		files.put(mid, f);
		if (bytes != null) {
			fileBytes.put(mid, bytes);
		}
		return f;
	}

	/** The level a score reaches by the seed's levelScore table {level: lowest score}. */
	public int level(int score) {
		JSONObject table = settings.optJSONObject("levelScore");
		int level = 1;
		Iterator<String> keys = table.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			if (score >= table.optLong(k) && Integer.parseInt(k) > level) {
				level = Integer.parseInt(k);
			}
		}
		return level;
	}

	public static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The star app's fans: the seeded count and every user who follows the app. */
	public long fans(JSONObject app) throws JSONException {
		return app.optLong("fans") + countUsers("apps", app.getString("pid"));
	}

	/** How many users have value in their array key (e.g. the fans of a user: "follows" holding his uid). */
	public int countUsers(String key, String value) {
		int n = 0;
		for (JSONObject u : list("users")) {
			if (contains(u.optJSONArray(key), value)) {
				n++;
			}
		}
		return n;
	}
}
