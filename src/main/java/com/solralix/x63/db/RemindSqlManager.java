/*
 * Stores per-user, per-app notification settings in remind.db, one row for each (user id, app id)
 * pair. initUser inserts default values the first time a pair is seen, selectRemindTable loads a
 * row into a RemindEntity, and updateRemindTable overwrites chosen columns from a map. The remind
 * types list is joined with commas on write and split on read, so both directions share that
 * format. The helper is a singleton built on the application context.
 */
package com.solralix.x63.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solralix.x63.entity.RemindEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification settings of each user and star app (remind_table). The remind types are kept
 * as one comma-separated column.
 */
public class RemindSqlManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "remind.db";
	private static final int DB_VERSION = 1;
	/**
	 * Created on the first getInstance and then shared for the life of the process.
	 */
	private static RemindSqlManager instance;

	private RemindSqlManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized RemindSqlManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the long-lived helper does not hold on to an
			// Activity.
			instance = new RemindSqlManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key on (user id, app id); only initUser's check before inserting keeps
		// it to one row per pair.
		db.execSQL("CREATE TABLE " + RemindEntity.DATABASE_TABLE + " ("
				+ RemindEntity.USERID + " TEXT, "
				+ RemindEntity.APPID + " TEXT, "
				+ RemindEntity.NEWS_CHECK + " INTEGER, "
				+ RemindEntity.SOUND + " INTEGER, "
				+ RemindEntity.VIBRACTOR + " INTEGER, "
				+ RemindEntity.START_TIME + " TEXT, "
				+ RemindEntity.FINISH_TIME + " TEXT, "
				+ RemindEntity.REMIND_TYPE + " TEXT, "
				+ RemindEntity.REMINDALLDAY + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the default settings for this user and app unless a row exists already.
	 */
	public synchronized void initUser(String uid, String appid) {
		// Only whether a row exists matters here, so a single column is selected.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + RemindEntity.USERID + " FROM " + RemindEntity.DATABASE_TABLE
				+ " WHERE " + RemindEntity.USERID + "=? AND " + RemindEntity.APPID + "=?", new String[] { uid, appid });
		boolean has = c.getCount() > 0;
		c.close();
		if (has) {
			return;
		}
		// The values written are whatever RemindEntity.getInstance holds for this pair.
		RemindEntity entity = RemindEntity.getInstance(uid, appid);
		ContentValues values = new ContentValues();
		values.put(RemindEntity.USERID, uid);
		values.put(RemindEntity.APPID, appid);
		values.put(RemindEntity.NEWS_CHECK, entity.getNews_check());
		values.put(RemindEntity.SOUND, entity.getSound());
		values.put(RemindEntity.VIBRACTOR, entity.getVibractor());
		values.put(RemindEntity.START_TIME, entity.getStarttime());
		values.put(RemindEntity.FINISH_TIME, entity.getFinishtime());
		// TextUtils.join uses each element's toString, so ["1","3"] is stored as "1,3" and an
		// empty list as "".
		values.put(RemindEntity.REMIND_TYPE, TextUtils.join(",", entity.getRemind_type()));
		values.put(RemindEntity.REMINDALLDAY, entity.getRemindAllDay());
		getWritableDatabase().insert(RemindEntity.DATABASE_TABLE, null, values);
	}

	/**
	 * The stored settings; an empty entity (no user id) when none are stored.
	 */
	public RemindEntity selectRemindTable(String uid, String appid) {
		RemindEntity entity = new RemindEntity();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + RemindEntity.DATABASE_TABLE + " WHERE "
				+ RemindEntity.USERID + "=? AND " + RemindEntity.APPID + "=?", new String[] { uid, appid });
		// Only the first matching row is read.
		if (c.moveToFirst()) {
			entity.setUserID(c.getString(c.getColumnIndexOrThrow(RemindEntity.USERID)));
			entity.setAPPID(c.getString(c.getColumnIndexOrThrow(RemindEntity.APPID)));
			entity.setNews_check(c.getInt(c.getColumnIndexOrThrow(RemindEntity.NEWS_CHECK)));
			entity.setSound(c.getInt(c.getColumnIndexOrThrow(RemindEntity.SOUND)));
			entity.setVibractor(c.getInt(c.getColumnIndexOrThrow(RemindEntity.VIBRACTOR)));
			entity.setStarttime(c.getString(c.getColumnIndexOrThrow(RemindEntity.START_TIME)));
			entity.setFinishtime(c.getString(c.getColumnIndexOrThrow(RemindEntity.FINISH_TIME)));
			entity.setRemindAllDay(c.getInt(c.getColumnIndexOrThrow(RemindEntity.REMINDALLDAY)));
			String types = c.getString(c.getColumnIndexOrThrow(RemindEntity.REMIND_TYPE));
			// A null or empty column leaves the entity's own remind types untouched. "1,3" splits
			// into ["1","3"], and the result is copied into an ArrayList because Arrays.asList is
			// fixed-size.
			if (!TextUtils.isEmpty(types)) {
				entity.setRemind_type(new ArrayList<String>(Arrays.asList(types.split(","))));
			}
		}
		c.close();
		return entity;
	}

	/**
	 * Writes the given columns (keys are the RemindEntity column names); a list value is stored
	 * comma-separated.
	 */
	public void updateRemindTable(HashMap<String, Object> map, String uid, String appid) {
		ContentValues values = new ContentValues();
		// Keys are used as column names as given, so an unknown key makes the update fail with an
		// SQLite "no such column" error.
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			// Lists are written in the same comma format that selectRemindTable splits.
			if (v instanceof List) {
				values.put(e.getKey(), TextUtils.join(",", (List<?>) v));
			} else if (v instanceof Integer) {
				// Integers are stored as numbers. Any other value is stored as its text, so Long 5
				// becomes "5", which the INTEGER columns convert back to 5, and a null value
				// clears the column.
				values.put(e.getKey(), (Integer) v);
			} else {
				values.put(e.getKey(), v == null ? null : String.valueOf(v));
			}
		}
		// If no row exists for the pair, nothing is written, so initUser has to have run for it
		// first.
		getWritableDatabase().update(RemindEntity.DATABASE_TABLE, values, RemindEntity.USERID + "=? AND "
				+ RemindEntity.APPID + "=?", new String[] { uid, appid });
	}
}
