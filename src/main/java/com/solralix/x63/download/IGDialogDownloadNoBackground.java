/*
 * Shows the update prompt for the Version passed in the intent. Tapping the first button disables
 * it, shows the progress bar and starts DownloadApkTask with the version's url. The task streams
 * the package into the download media directory, reporting percent progress to the bar. On success
 * it opens the file with the system package installer and closes the prompt; on failure it shows a
 * toast and restores the button. onDestroy cancels a running task.
 */
package com.solralix.x63.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Version;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The new-version prompt (extra "version"): shows the update notes; "立即更新" downloads the
 * package with a progress bar and then hands it to the installer, "以后再说" closes.
 */
public class IGDialogDownloadNoBackground extends Activity {
	private Version version;
	private ProgressBar progress;
	private Button ok;
	private DownloadApkTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ig_dialog_download);
		// The "version" extra is required, because the next line dereferences it.
		version = (Version) getIntent().getSerializableExtra("version");
		((TextView) findViewById(R.id.update_title)).setText("发现新版本 " + version.getVer());
		((TextView) findViewById(R.id.update_desc)).setText(version.getDesc());
		progress = (ProgressBar) findViewById(R.id.update_progress);
		ok = (Button) findViewById(R.id.update_ok);
		ok.setText("立即更新");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so that repeated taps cannot start a second download; it is re-enabled
				// only on failure.
				ok.setEnabled(false);
				progress.setVisibility(View.VISIBLE);
				// A new task is created for each tap and kept so that onDestroy can cancel it.
				task = new DownloadApkTask();
				task.executeA(version.getUrl());
			}
		});
		Button cancel = (Button) findViewById(R.id.update_cancel);
		cancel.setText("以后再说");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// The read loop checks isCancelled after each chunk, so a cancelled download stops
			// after at most one more read and returns null.
			task.cancel(true);
		}
	}

	class DownloadApkTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// When the server sends no length this is -1, so no progress is published and the
				// bar does not move.
				int length = conn.getContentLength();
				File dir = new File(Utils.getDownloadMediaPath());
				dir.mkdirs();
				// The file name is always the same, so each download overwrites the previous
				// package.
				File file = new File(dir, SolraLixDragonApp.app.getPackageName() + ".apk");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				long done = 0;
				try {
					while ((n = in.read(buf)) != -1 && !isCancelled()) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// done is a long, so done * 100 cannot overflow; for example,
							// 4,194,304 of 8,388,608 bytes gives 50.
							publishProgress((int) (done * 100 / length));
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				return isCancelled() ? null : file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			// Restores the button and hides the bar so that the user can try again.
			if (file == null) {
				Toast.makeText(SolraLixDragonApp.app, "下载失败", Toast.LENGTH_SHORT).show();
				ok.setEnabled(true);
				progress.setVisibility(View.GONE);
				return;
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The package archive MIME type routes the file to the system installer.
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			finish();
		}
	}
}
