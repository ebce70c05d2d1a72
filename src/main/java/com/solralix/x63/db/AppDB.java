package com.solralix.x63.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.TopGroupData;
import com.solralix.x63.entity.AlarmEntity;
import com.solralix.x63.entity.ShowUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local tables: signed-in accounts, star apps a user has switched to, unread fan and
 * visitor counts, alarms and the groups a user pinned to the top.
 */
public class AppDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "appdb.db";
	/**
	 * With version 1 and an empty onUpgrade, installed tables stay exactly as onCreate made them.
	 * A schema change needs a higher version and upgrade steps.
	 */
	private static final int DB_VERSION = 1;
	private static final String ACCOUNT_TABLE = "account_table";
	private static final String SWITCH_TABLE = "switch_table";
	private static final String UNREAD_TABLE = "unread_table";
	private static final String TOP_GROUP_TABLE = "top_group_table";
	private static AppDB instance;

	private AppDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Built on the application object so it outlives any activity. Synchronized so only one helper
	 * is ever made.
	 */
	public static synchronized AppDB getInstance() {
		if (instance == null) {
			instance = new AppDB(SolraLixDragonApp.app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uid is the key, so saving the same account again replaces its row.
		db.execSQL("CREATE TABLE " + ACCOUNT_TABLE + " (uid TEXT PRIMARY KEY, token TEXT, login_status INTEGER, active INTEGER, nick TEXT, headface TEXT)");
		// No key. Each (appid, uid) pair is kept single only by insertSwitchRecord's check.
		db.execSQL("CREATE TABLE " + SWITCH_TABLE + " (appid TEXT, uid TEXT)");
		// No key. One row per (uid, type) is kept by checUnReadByUidAndType, which inserts only
		// when none is found.
		db.execSQL("CREATE TABLE " + UNREAD_TABLE + " (uid TEXT, type INTEGER, total INTEGER, unread INTEGER)");
		// The autoincrement _id gives the pin order. Nothing stops the same (appid, uid) from
		// being stored twice.
		db.execSQL("CREATE TABLE " + TOP_GROUP_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid INTEGER, uid TEXT)");
		// The action is the key: one stored alarm per action.
		db.execSQL("CREATE TABLE " + AlarmEntity.ALARM_TABLE_NAME + " ("
				+ AlarmEntity.ALARM_KEY_ACTION + " TEXT PRIMARY KEY, "
				+ AlarmEntity.AlARM_KEY_UID + " TEXT, "
				+ AlarmEntity.ALARM_KEY_TYPE + " INTEGER, "
				+ AlarmEntity.ALARM_KEY_TITLE + " TEXT, "
				+ AlarmEntity.ALARM_KEY_DATE + " INTEGER, "
				+ AlarmEntity.ALARM_KEY_DATE_DETAIL + " TEXT, "
				+ AlarmEntity.ALARM_KEY_DELAY_TIME + " INTEGER, "
				+ AlarmEntity.ALARM_KEY_SWITCHER + " INTEGER, "
				+ AlarmEntity.ALARM_KEY_EVENT_TYPE + " INTEGER, "
				+ AlarmEntity.ALARM_KEY_RING_NAME + " TEXT, "
				+ AlarmEntity.ALARM_KEY_RING_PATH + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the signed-in account (login status = its hasRegist) as the active one; the other
	 * stored accounts become inactive.
	 */
	public synchronized void saveAccount(ShowUserInfo user, String token) {
		SQLiteDatabase db = getWritableDatabase();
		// Every account is marked inactive first, so after the replace only this one is active. If
		// the replace fails, none is.
		ContentValues inactive = new ContentValues();
		inactive.put("active", 0);
		db.update(ACCOUNT_TABLE, inactive, null, null);
		ContentValues values = new ContentValues();
		values.put("uid", user.getId());
		values.put("token", token);
		values.put("login_status", user.getHasRegist());
		values.put("active", 1);
		values.put("nick", user.getNickname());
		values.put("headface", user.getHeadimage());
		// The replace deletes any row with this uid and inserts a new one, so every column is
		// written afresh.
		db.replace(ACCOUNT_TABLE, null, values);
	}

	/**
	 * The stored accounts with this login status, (uid, nick, headface, active); their
	 * tokens through getAccountToken.
	 */
	public List<ShowUserInfo> getAccounts(int loginStatus) {
		List<ShowUserInfo> list = new java.util.ArrayList<ShowUserInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT uid, nick, headface, active FROM " + ACCOUNT_TABLE
				+ " WHERE login_status=?", new String[] { String.valueOf(loginStatus) });
		// An empty list when no account has this status.
		while (c.moveToNext()) {
			ShowUserInfo u = new ShowUserInfo();
			u.setId(c.getString(0));
			u.setNickname(c.getString(1));
			u.setHeadimage(c.getString(2));
			u.setActive(c.getInt(3));
			list.add(u);
		}
		c.close();
		return list;
	}

	/** The token stored with the account uid, or null. */
	public String getAccountToken(String uid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT token FROM " + ACCOUNT_TABLE + " WHERE uid=?", new String[] { uid });
		String token = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return token;
	}

	/**
	 * True when some account with this login status is stored.
	 */
	public boolean checkLoginStatusUser(int loginStatus) {
		Cursor c = getReadableDatabase().rawQuery("SELECT uid FROM " + ACCOUNT_TABLE + " WHERE login_status=?",
				new String[] { String.valueOf(loginStatus) });
		// Only whether a row exists matters; the uids are not read.
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	public boolean findSwitchRecord(String appid, String uid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT appid FROM " + SWITCH_TABLE + " WHERE appid=? AND uid=?",
				new String[] { appid, uid });
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	public void insertSwitchRecord(String appid, String uid) {
		// An existing pair is left as is.
		if (findSwitchRecord(appid, uid)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("appid", appid);
		values.put("uid", uid);
		getWritableDatabase().insert(SWITCH_TABLE, null, values);
	}

	/**
	 * Compares the server's total (fans: type 1, visitors: type 2) with the last one seen, adds
	 * the growth to the unread count and tells whether anything is unread. The first total seen
	 * for a user only sets the base.
	 */
	public synchronized boolean checUnReadByUidAndType(String uid, int type, int count) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { uid, String.valueOf(type) };
		Cursor c = db.rawQuery("SELECT total, unread FROM " + UNREAD_TABLE + " WHERE uid=? AND type=?", args);
		ContentValues values = new ContentValues();
		int unread = 0;
		// Example: stored total 10 with 2 unread and a new count of 13 gives 5 unread and total
		// 13. A new count of 8 keeps 2 unread and lowers the base to 8, so later growth counts
		// from 8.
		if (c.moveToFirst()) {
			int total = c.getInt(0);
			unread = c.getInt(1);
			if (count > total) {
				unread += count - total;
			}
			values.put("total", count);
			values.put("unread", unread);
			db.update(UNREAD_TABLE, values, "uid=? AND type=?", args);
		} else {
			values.put("uid", uid);
			values.put("type", type);
			values.put("total", count);
			values.put("unread", 0);
			db.insert(UNREAD_TABLE, null, values);
		}
		c.close();
		return unread > 0;
	}

	public int getUnReadCountByUidAndType(String uid, int type) {
		Cursor c = getReadableDatabase().rawQuery("SELECT unread FROM " + UNREAD_TABLE + " WHERE uid=? AND type=?",
				new String[] { uid, String.valueOf(type) });
		// 0 when the user and type were never checked.
		int unread = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return unread;
	}

	/**
	 * The total is kept, so only growth after this call counts as unread again. Without a row
	 * nothing is written.
	 */
	public void clearUnreadCountByUidAndType(String uid, int type) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		getWritableDatabase().update(UNREAD_TABLE, values, "uid=? AND type=?", new String[] { uid, String.valueOf(type) });
	}

	public List<AlarmEntity> getAlarms() {
		List<AlarmEntity> alarms = new ArrayList<AlarmEntity>();
		// Sorted by date ascending.
		Cursor c = getReadableDatabase().query(AlarmEntity.ALARM_TABLE_NAME, null, null, null, null, null,
				AlarmEntity.ALARM_KEY_DATE);
		while (c.moveToNext()) {
			AlarmEntity alarm = new AlarmEntity();
			alarm.setAlarmAction(c.getString(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_ACTION)));
			alarm.setUid(c.getString(c.getColumnIndexOrThrow(AlarmEntity.AlARM_KEY_UID)));
			alarm.setAlarmType(c.getInt(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_TYPE)));
			alarm.setTitle(c.getString(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_TITLE)));
			alarm.setDate(c.getLong(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_DATE)));
			alarm.setDateDetail(c.getString(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_DATE_DETAIL)));
			alarm.setDelay(c.getLong(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_DELAY_TIME)));
			alarm.setSwitcher(c.getInt(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_SWITCHER)));
			alarm.setEventType(c.getInt(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_EVENT_TYPE)));
			alarm.setRingName(c.getString(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_RING_NAME)));
			alarm.setRingPath(c.getString(c.getColumnIndexOrThrow(AlarmEntity.ALARM_KEY_RING_PATH)));
			alarms.add(alarm);
		}
		c.close();
		return alarms;
	}

	/**
	 * Writes the alarm under the given action, adding the row when none is stored yet.
	 */
	public void updateAlarmByAction(AlarmEntity alarm, String action) {
		ContentValues values = new ContentValues();
		values.put(AlarmEntity.ALARM_KEY_ACTION, action);
		values.put(AlarmEntity.AlARM_KEY_UID, alarm.getUid());
		values.put(AlarmEntity.ALARM_KEY_TYPE, alarm.getAlarmType());
		values.put(AlarmEntity.ALARM_KEY_TITLE, alarm.getTitle());
		values.put(AlarmEntity.ALARM_KEY_DATE, alarm.getDate());
		values.put(AlarmEntity.ALARM_KEY_DATE_DETAIL, alarm.getDateDetail());
		values.put(AlarmEntity.ALARM_KEY_DELAY_TIME, alarm.getDelay());
		values.put(AlarmEntity.ALARM_KEY_SWITCHER, alarm.getSwitcher());
		values.put(AlarmEntity.ALARM_KEY_EVENT_TYPE, alarm.getEventType());
		values.put(AlarmEntity.ALARM_KEY_RING_NAME, alarm.getRingName());
		values.put(AlarmEntity.ALARM_KEY_RING_PATH, alarm.getRingPath());
		SQLiteDatabase db = getWritableDatabase();
		// Zero updated rows means no alarm is stored under this action. The row always takes the
		// action parameter as its key.
		if (db.update(AlarmEntity.ALARM_TABLE_NAME, values, AlarmEntity.ALARM_KEY_ACTION + "=?", new String[] { action }) == 0) {
			db.insert(AlarmEntity.ALARM_TABLE_NAME, null, values);
		}
	}

	/**
	 * True when at least one row was removed; duplicate pins all go.
	 */
	public boolean deleteTopGroup(int appId, String uid) {
		return getWritableDatabase().delete(TOP_GROUP_TABLE, "appid=? AND uid=?",
				new String[] { String.valueOf(appId), uid }) > 0;
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long insertTopGroup(int appId, String uid) {
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("uid", uid);
		return getWritableDatabase().insert(TOP_GROUP_TABLE, null, values);
	}

	/**
	 * The user's pinned groups in the order they were pinned.
	 */
	public List<TopGroupData> getTopGroupByUid(String uid) {
		List<TopGroupData> list = new ArrayList<TopGroupData>();
		// Sorted by _id, which is the pin order.
		Cursor c = getReadableDatabase().rawQuery("SELECT appid FROM " + TOP_GROUP_TABLE + " WHERE uid=? ORDER BY _id",
				new String[] { uid });
		while (c.moveToNext()) {
			TopGroupData data = new TopGroupData();
			data.setAppId(c.getInt(0));
			list.add(data);
		}
		c.close();
		return list;
	}
}
