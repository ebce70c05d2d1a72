/*
 * Downloads a URL with HttpURLConnection on the background thread. It streams the body into a
 * sibling .tmp file and renames that onto the cache path only when the copy finished without a
 * cancel, so a file at the cache path lets later runs return at once. Percentages go through
 * publishProgress to onProgressUpdate, which writes them into the views only when viewAlive was
 * set. onPostExecute then hands the outcome to the listener.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.utils.OfflineUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture (execute(url, null)) into its cache file OfflineUtil.makeCacheBitmapPath(url),
 * showing the percentage in the given views while it runs. The listener then gets no Movie and no
 * Bitmap (callers read the cached file), downloaded true, and the suffix it was given or, without
 * one, the cache path.
 */
public class loadBmpFromNetTask extends AsyncTask<String, Integer, String> {

	private boolean viewAlive;
	private ProgressBar progressBar;
	private TextView progressText;
	private Context context;
	private String suffix;
	private FromNetListener listener;

	public loadBmpFromNetTask(boolean viewAlive, ProgressBar progressBar, TextView progressText, Activity activity, String suffix, FromNetListener listener) {
		this.viewAlive = viewAlive;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.context = activity;
		this.suffix = suffix;
		this.listener = listener;
	}

	/**
	 * With this constructor viewAlive stays false and suffix null, so no progress is drawn and the
	 * listener gets the cache path, or null when the download failed.
	 */
	public loadBmpFromNetTask(Context context, FromNetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		if (url == null) {
			return null;
		}
		String path = OfflineUtil.makeCacheBitmapPath(url);
		File file = new File(path);
		if (file.exists()) {
			return path;
		}
		File tmp = new File(path + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getContentLength is -1 when the server sends no length, and then no progress is
			// published at all.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int read;
			int total = 0;
			while ((read = in.read(buffer)) != -1) {
				if (isCancelled()) {
					break;
				}
				out.write(buffer, 0, read);
				total += read;
				if (length > 0) {
					// E.g. 51200 of 204800 bytes gives 25; multiplying before dividing keeps
					// integer division from flooring every step to 0.
					publishProgress(total * 100 / length);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// After a cancel or a failed rename, the method falls through to delete the partial
			// .tmp and return null.
			if (!isCancelled() && tmp.renameTo(file)) {
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tmp.delete();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (viewAlive) {
			if (progressBar != null) {
				progressBar.setProgress(values[0]);
			}
			if (progressText != null) {
				progressText.setText(values[0] + "%");
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.fromNet(null, null, true, suffix != null ? suffix : result);
		}
	}

	public interface FromNetListener {
		public void fromNet(Movie movie, Bitmap bitmap, boolean downloaded, String suffix);
	}
}
