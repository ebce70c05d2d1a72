/*
 * Keeps one SQLite database with two tables: a queue of media downloads and a map from server
 * resource name to the version stored on the device. Download rows are added one at a time, read
 * back by status in insertion order, and counted or deleted by url. Resource versions are read
 * with a fallback default and written by upsert. The helper is a process-wide singleton built on
 * the application object; releaseInstance closes it, and the next getDBOInstance builds a new one.
 * addDownload fetches a resource on its own thread into the cache directory and then passes it to
 * ResHandler.copyCache2Res.
 */
package com.solralix.x63.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.download.DownloadItem;
import com.solralix.x63.entity.AsyncRes;
import com.solralix.x63.utils.ResHandler;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;
import com.solralix.x63.http.ServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The download queue table and the versions of the server resources (splash images) kept under
 * the res directory.
 */
public class DbOperator extends SQLiteOpenHelper {
	private static final String TAG = "DbOperator";
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;
	private static final String DOWNLOAD_TABLE = "download_table";
	private static final String RES_TABLE = "res_table";
	/**
	 * The shared helper: null until the first getDBOInstance and again after releaseInstance.
	 */
	private static DbOperator instance;

	private DbOperator(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two threads making the first call at once still end up sharing one
	 * helper.
	 */
	public static synchronized DbOperator getDBOInstance() {
		if (instance == null) {
			instance = new DbOperator(SolraLixDragonApp.app);
		}
		return instance;
	}

	/**
	 * Closes the open database; the next getDBOInstance then creates a fresh helper instead of
	 * handing back the closed one.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when download.db is first created. url is not unique, so the same url can be
		// queued twice; selectCountDownloadItemByUrl lets a caller check before inserting.
		db.execSQL("CREATE TABLE " + DOWNLOAD_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, mid TEXT, name TEXT, "
				+ "path TEXT, length INTEGER, price INTEGER, suffix TEXT, time INTEGER, type INTEGER, thumbs TEXT, "
				+ "downloadStatus INTEGER)");
		// name is the primary key, so each resource has at most one version row, which
		// updateResVersion relies on.
		db.execSQL("CREATE TABLE " + RES_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * _id is left to AUTOINCREMENT, so the insert order becomes the queue order that
	 * getdownloadItem sorts by.
	 */
	public void insertDownloadItem(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("url", item.getUrl());
		values.put("mid", item.getMid());
		values.put("name", item.getName());
		values.put("path", item.getPath());
		values.put("length", item.getLength());
		values.put("price", item.getPrice());
		values.put("suffix", item.getSuffix());
		values.put("time", item.getTime());
		values.put("type", item.getType());
		values.put("thumbs", item.getThumbs());
		values.put("downloadStatus", item.getDownloadStatus());
		getWritableDatabase().insert(DOWNLOAD_TABLE, null, values);
	}

	public void deleteDownloadItemByUrl(String url) {
		// Removes every row with this url, including duplicates.
		getWritableDatabase().delete(DOWNLOAD_TABLE, "url=?", new String[] { url });
	}

	public void deleteAllDownloadItem() {
		getWritableDatabase().delete(DOWNLOAD_TABLE, null, null);
	}

	public int selectCountDownloadItemByUrl(String url) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DOWNLOAD_TABLE + " WHERE url=?",
				new String[] { url });
		// COUNT(*) always yields one row, so the 0 fallback only guards an empty cursor; two rows
		// with the same url give 2.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * The queued items with the given download status, oldest first.
	 */
	public List<DownloadItem> getdownloadItem(int status) {
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		// The status is bound as text, and the column's INTEGER affinity makes "2" compare equal
		// to a stored 2.
		Cursor c = getReadableDatabase().query(DOWNLOAD_TABLE, null, "downloadStatus=?",
				new String[] { String.valueOf(status) }, null, null, "_id");
		while (c.moveToNext()) {
			DownloadItem item = new DownloadItem();
			// Columns are looked up by name, so getColumnIndexOrThrow throws if a column named
			// here is missing from the table.
			item.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
			item.setMid(c.getString(c.getColumnIndexOrThrow("mid")));
			item.setName(c.getString(c.getColumnIndexOrThrow("name")));
			item.setPath(c.getString(c.getColumnIndexOrThrow("path")));
			// length and time are read as long, so sizes above the int range are kept; price and
			// type are read as int.
			item.setLength(c.getLong(c.getColumnIndexOrThrow("length")));
			item.setPrice(c.getInt(c.getColumnIndexOrThrow("price")));
			item.setSuffix(c.getString(c.getColumnIndexOrThrow("suffix")));
			item.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
			item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
			item.setThumbs(c.getString(c.getColumnIndexOrThrow("thumbs")));
			item.setDownloadStatus(c.getInt(c.getColumnIndexOrThrow("downloadStatus")));
			items.add(item);
		}
		c.close();
		return items;
	}

	/**
	 * The stored version of a resource, or ResHandler.DEFAULT_VER when it was never fetched.
	 */
	public int getResVersion(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT version FROM " + RES_TABLE + " WHERE name=?",
				new String[] { name });
		// With name as the primary key there is at most one row, and when there is none the
		// default version is returned.
		int version = c.moveToFirst() ? c.getInt(0) : ResHandler.DEFAULT_VER;
		c.close();
		return version;
	}

	public void updateResVersion(String name, int version) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("version", version);
		// replace is INSERT OR REPLACE on the name key: calling it with ("splash", 3) and then
		// ("splash", 5) leaves a single row, and getResVersion returns 5.
		getWritableDatabase().replace(RES_TABLE, null, values);
	}

	/**
	 * Fetches a newer version of a resource on a background thread into the cache directory; when
	 * the file is complete it is copied under the res directory, which stores the new version.
	 */
	public void addDownload(final String name, final AsyncRes res) {
		// Returns straight away; the caller is never told whether the fetch worked, and any result
		// shows up only through the copied files.
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream is = ServerStub.getFromServer(res.getUrl());
				// A null stream means the fetch failed, so the method logs and stops before
				// anything is written to the cache.
				if (is == null) {
					dLog.d(TAG, "res download failed: " + name);
					return;
				}
				File dir = new File(Utils.getCachePath());
				// Both the cache and res directories are created before the copy; mkdirs on an
				// existing directory only returns false.
				dir.mkdirs();
				new File(Utils.getResPath()).mkdirs();
				// FileOutputStream overwrites an earlier cache file with the same name.
				File file = new File(dir, res.getCacheFilename());
				try {
					FileOutputStream fos = new FileOutputStream(file);
					Utils.copy(is, fos);
					fos.close();
					is.close();
				} catch (IOException e) {
					// The partial file is removed so that a truncated download is never copied
					// under res.
					file.delete();
					dLog.e(TAG, "res download failed: " + name, e);
					return;
				}
				// Reached only after the whole stream has been written and both streams are
				// closed.
				ResHandler.copyCache2Res(res);
			}
		}).start();
	}
}
