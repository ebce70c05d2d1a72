// Stand-in for the app's own server (stubs/server): what a handler answers. Replies of the API are
// {"status":200,"attachment":...}; a failure carries its own status (401 not signed in, 404 unknown).
package com.solralix.x63.server;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

	final int code;
	final String type;
	final byte[] bytes;
	/** Extra response headers (Content-Range of a part), or null. */
	String contentRange;

	Reply(int code, String type, byte[] bytes) {
		this.code = code;
		this.type = type;
		this.bytes = bytes;
	}

	/** {"status":200,"attachment":attachment}; a null attachment is left out. */
	public static Reply ok(Object attachment) {
		return json(200, attachment);
	}

	/** {"status":status} without attachment. */
	public static Reply status(int status) {
		return json(status, null);
	}

	public static Reply json(int status, Object attachment) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			if (attachment != null) {
				json.put("attachment", attachment);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return text(200, "application/json; charset=utf-8", json.toString());
	}

	public static Reply html(String html) {
		return text(200, "text/html; charset=utf-8", html);
	}

	public static Reply text(int code, String type, String text) {
		try {
			return new Reply(code, type, text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Reply bytes(String type, byte[] bytes) {
		return new Reply(200, type, bytes);
	}
}
