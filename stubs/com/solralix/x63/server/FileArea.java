// Stand-in for the app's own server (stubs/server): files. Uploads (UploadFileThread: a multipart
// field "file") are kept in memory by a new mid; every media URL of this server (f/<mid>/<format>,
// and the MiLaUtil forms c/<mid>_..., m/<mid>/..., am/<pid>/<uid>/<version>/<index>/... for the
// pictures of a user's album) serves the uploaded bytes, and the
// placeholder picture for seeded media, avatars, title pictures and the splash (images/...). A Range
// request (the download manager resuming) gets its part with 206.
package com.solralix.x63.server;

import org.json.JSONException;
import org.json.JSONObject;

public class FileArea {

	static void register(Router r) {
		r.on("upload/file.json", FileArea::upload);	// Constants.UPLOADFILE
		r.prefix("f/", FileArea::media);
		r.prefix("c/", FileArea::media);			// MiLaUtil.BASE_PICTURE_URL
		r.prefix("m/", FileArea::media);			// MiLaUtil.ORIG_IMAGE_BASE_URL
		r.prefix("am/", FileArea::media);			// MiLaUtil.MUSIC_IMAGE_BASE_URL
		r.prefix("images/", FileArea::media);
	}

	/** uid, token, type (300 photo, 200 video, 400 audio), suffix, file: {mid, url}. */
	static Reply upload(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		Object[] file = req.files.get("file");
		if (file == null) {
			return Reply.status(400);
		}
		String suffix = req.get("suffix");
		String name = (String) file[0];
		if (suffix.length() == 0 && name.lastIndexOf('.') >= 0) {
			suffix = name.substring(name.lastIndexOf('.') + 1);
		}
		JSONObject f = req.store.addFile(req.getInt("type", 300), suffix, u.getString("uid"), (byte[]) file[1]);
		JSONObject json = new JSONObject();
		json.put("mid", f.getString("mid"));
		json.put("url", req.base + "f/" + f.getString("mid") + "/0." + suffix);
		return Reply.ok(json);
	}

	/** The bytes of the mid the path starts with (a picture format of a video or sound is the placeholder). */
	static Reply media(Request req) {
		String rest = req.path.substring(req.path.indexOf('/') + 1);
		int n = 0;
		while (n < rest.length() && Character.isDigit(rest.charAt(n))) {
			n++;
		}
		String mid = rest.substring(0, n);
		if (req.path.startsWith("am/")) {
			// am/<pid>/<uid>/<version>/<index>/<size>/<q>.jpg: a picture of the user's album
			String[] p = rest.split("/");
			mid = p.length > 3 ? MediaArea.albumMid(req.store, p[1], Integer.parseInt(p[3])) : null;
		}
		JSONObject f = req.store.files.get(mid);
		byte[] bytes = req.path.startsWith("images/") || mid == null ? null : req.store.fileBytes.get(mid);
		if (bytes == null || rest.startsWith(mid + "/300-") && f.optInt("mtype") != 300) {
			return part(req, Reply.bytes("image/png", Placeholder.png()));
		}
		return part(req, Reply.bytes(type(f.optString("suffix")), bytes));
	}

	/** A "Range: bytes=a-[b]" request gets those bytes (b past the end stops at the end) with 206. */
	static Reply part(Request req, Reply whole) {
		if (req.range == null || !req.range.matches("bytes=\\d+-\\d*")) {
			return whole;
		}
		String[] ab = req.range.substring(6).split("-", -1);
		int len = whole.bytes.length;
		int a = Integer.parseInt(ab[0]);
		int b = ab[1].length() == 0 ? len - 1 : (int) Math.min(len - 1, Long.parseLong(ab[1]));
		if (a >= len || a > b) {
			Reply none = new Reply(416, whole.type, new byte[0]);
			none.contentRange = "bytes */" + len;
			return none;
		}
		Reply r = new Reply(206, whole.type, java.util.Arrays.copyOfRange(whole.bytes, a, b + 1));
		r.contentRange = "bytes " + a + "-" + b + "/" + len;
		return r;
	}

	static String type(String suffix) {
		suffix = suffix.toLowerCase();
		if (suffix.equals("png") || suffix.equals("gif")) {
			return "image/" + suffix;
		} else if (suffix.equals("jpg") || suffix.equals("jpeg")) {
			return "image/jpeg";
		} else if (suffix.equals("mp4")) {
			return "video/mp4";
		} else if (suffix.equals("mp3")) {
			return "audio/mpeg";
		} else if (suffix.equals("3ga") || suffix.equals("amr")) {
			return "audio/3gpp";
		}
		return "application/octet-stream";
	}
}
