package com.solralix.x63.http.task;

import android.graphics.Bitmap;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps a star app's icon for its desktop shortcut: downloads the icon URL into the app folder
 * under the hashCode of the URL, where SolraLixDragonApp.getIconFromFile reads it back.
 */
public class IconTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		// With no URL or no SD card, nothing is downloaded and the result is false.
		if (url == null || url.length() == 0 || !Utils.checkSDCard()) {
			return false;
		}
		Bitmap bitmap = Utils.getURLBitmap(url, SolraLixDragonApp.app);
		if (bitmap == null) {
			return false;
		}
		// The file name is url.hashCode() in decimal and may be negative. The same URL always maps
		// to the same file, so a new download overwrites it.
		File file = new File(Utils.getBaseFilePath(), Integer.toString(url.hashCode()));
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
