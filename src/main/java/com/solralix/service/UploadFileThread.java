/*
 * call picks a local path and type from the item, posts the file through upload, and takes the mid
 * from a JSON reply whose status is 200. When a UI is given, the status and result are posted to
 * it through the main looper. The network work blocks the thread that invokes call. The status
 * handed to the UI is -1 when no file was found or the request failed, and otherwise the server's
 * status field, which may be other than 200 with an empty mid.
 */
package com.solralix.service;

import android.os.Handler;
import android.os.Looper;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.Utils;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Uploads one local file (an XFile, or the picture or voice of a chat letter) as a multipart POST
 * to Constants.UPLOADFILE and returns an XFile carrying the server mid; the mid stays empty when
 * the upload fails. The UI, when given, is told on the main thread.
 */
public class UploadFileThread implements Callable<XFile> {

	/** Something that can be uploaded: an XFile, or a UserLetters holding one letter. */
	public interface Uploadable {
	}

	/**
	 * The status argument follows the rules of call: -1 for a missing file or failed request, else
	 * the server status.
	 */
	public interface UploadUI {
		public void onUploadedUIUpdate(int status, Uploadable f, XFile result);
	}

	private Uploadable item;
	private UploadUI ui;

	public UploadFileThread(Uploadable item, UploadUI ui) {
		this.item = item;
		this.ui = ui;
	}

	@Override
	public XFile call() throws Exception {
		final XFile result = new XFile();
		String path = null;
		// 300 is the fallback type, also used when an XFile carries type 0.
		int type = 300;
		if (item instanceof XFile) {
			XFile f = (XFile) item;
			path = f.getFullPath();
			type = f.getType() == 0 ? 300 : f.getType();
			result.setFullPath(path);
			result.setType(type);
		} else if (item instanceof UserLetters) {
			// Only the first letter is uploaded: type 300 takes the photo's picture path, any
			// other type takes the first media detail's path.
			Letter letter = ((UserLetters) item).getLetters().get(0);
			type = letter.getCtype();
			if (type == 300) {
				path = letter.getPhotoFile().getPicUrl("300-550");
			} else {
				path = letter.getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300");
			}
			result.setFullPath(path);
			result.setType(type);
		}
		int status = -1;
		if (path != null && new File(path).exists()) {
			// For "/x/photo.jpg" the suffix is "jpg"; a path with no dot gives "".
			String suffix = path.lastIndexOf(".") > 0 ? path.substring(path.lastIndexOf(".") + 1) : "";
			result.setSuffix(suffix);
			JSONObject json = upload(path, type, suffix);
			if (json != null) {
				status = json.optInt("status");
				JSONObject attachment = json.optJSONObject("attachment");
				if (status == 200 && attachment != null) {
					result.setMid(attachment.optString("mid"));
				}
			}
		}
		// The callback runs on the main thread so the UI can touch views; status is copied into a
		// final local for the anonymous Runnable.
		if (ui != null) {
			final int s = status;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ui.onUploadedUIUpdate(s, item, result);
				}
			});
		}
		return result;
	}

	/**
	 * Sends uid, token, type and suffix as URL parameters and the file bytes as a single multipart
	 * part named "file". Returns the parsed reply, or null when the HTTP code is not 200 or any
	 * step throws.
	 */
	static JSONObject upload(String path, int type, String suffix) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("type", String.valueOf(type));
		paras.put("suffix", suffix);
		// The time in the boundary makes it unlikely to appear inside the file bytes.
		String boundary = "----solralix" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ServerStub.buildURL(paras, Constants.UPLOADFILE)).openConnection();
			conn.setDoOutput(true);
			// 20 s to connect and 60 s per read, so a stalled upload fails instead of blocking
			// forever.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(path).getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing boundary ends with "--", which marks the end of the multipart body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			return new JSONObject(new String(Utils.read(is), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
