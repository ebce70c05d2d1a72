/*
 * Exposes one SQLite table of sticker images through a ContentProvider that matches a collection
 * URI and a numeric item URI. query, update and delete pass through where(), which turns an item
 * URI into an extra adid condition and rejects unknown URIs. query also strips two trailing paging
 * arguments and builds raw SQL with LIMIT and OFFSET. Writes notify observers on the URI they were
 * given, and query registers its cursor on that URI so those notices reach it.
 */
package com.solralix.x63.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.solralix.x63.db.StickerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The images of the downloaded sticker packs. A query whose selection arguments carry two more
 * values than the selection has placeholders reads those two as the page offset and size
 * (the sticker grid pages 8 at a time). On an item URI the appended id is the image's adid.
 */
public class StickerProvider extends ContentProvider {
	public static final String AUTHORITY = "com.solralix.x63.provider.StickerProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + StickerConfig.TABLE_NAME);
	private static final int STICKERS = 1;
	private static final int STICKER_ADID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, StickerConfig.TABLE_NAME, STICKERS);
		// # matches only a numeric segment, so a non-numeric tail falls to NO_MATCH and where()
		// throws.
		MATCHER.addURI(AUTHORITY, StickerConfig.TABLE_NAME + "/#", STICKER_ADID);
	}
	private DbHelper helper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1 with an empty onUpgrade, so raising the version would leave the
			// existing table as it is.
			super(context, "sticker.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StickerConfig.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, "
					+ "adid TEXT, mid TEXT, suffix TEXT, original TEXT, thumbnails TEXT, image BLOB, aid_version INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Adds "adid=<id>" to the selection for an item URI.
	 */
	private static String where(Uri uri, String selection, List<String> args) {
		switch (MATCHER.match(uri)) {
		case STICKERS:
			return selection;
		case STICKER_ADID:
			args.add(String.valueOf(ContentUris.parseId(uri)));
			// The adid is appended after the caller's arguments because its placeholder comes
			// last, and the parentheses keep an OR in the caller's selection from swallowing the
			// adid test. E.g. "aid=?" with ["5"] on .../12 becomes "(aid=?) AND adid=?" with
			// ["5","12"].
			return TextUtils.isEmpty(selection) ? "adid=?" : "(" + selection + ") AND adid=?";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static int placeholders(String selection) {
		int n = 0;
		if (selection != null) {
			for (int i = 0; i < selection.length(); i++) {
				if (selection.charAt(i) == '?') {
					n++;
				}
			}
		}
		return n;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String[] given = selectionArgs == null ? new String[0] : selectionArgs;
		int n = placeholders(selection);
		String offset = null, size = null;
		// E.g. selection "aid=?" with ["7","16","8"]: n is 1, so offset is "16" and size "8",
		// leaving ["7"]. Any other count passes every argument through as a binding.
		if (given.length == n + 2) {
			offset = given[n];
			size = given[n + 1];
			given = Arrays.copyOf(given, n);
		}
		args.addAll(Arrays.asList(given));
		String where = where(uri, selection, args);
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : TextUtils.join(",", projection));
		sql.append(" FROM ").append(StickerConfig.TABLE_NAME);
		if (!TextUtils.isEmpty(where)) {
			sql.append(" WHERE ").append(where);
		}
		// projection and sortOrder go into the SQL text as given; without a sort, rows come in _id
		// order.
		sql.append(" ORDER BY ").append(TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
		if (size != null) {
			sql.append(" LIMIT ? OFFSET ?");
			// Size is bound before offset to match LIMIT ? OFFSET ?, so the example ends with
			// ["7","8","16"].
			args.add(size);
			args.add(offset);
		}
		Cursor c = helper.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Any URI other than the item form, even an unmatched one, reports the directory type.
		return MATCHER.match(uri) == STICKER_ADID ? "vnd.android.cursor.item/vnd.solralix.sticker"
				: "vnd.android.cursor.dir/vnd.solralix.sticker";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not matched here, so any URI inserts into the table; a failed insert returns
		// null without notifying.
		long id = helper.getWritableDatabase().insert(StickerConfig.TABLE_NAME, null, values);
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		String where = where(uri, selection, args);
		// For a collection URI with no selection, where stays null and SQLiteDatabase deletes
		// every row.
		int count = helper.getWritableDatabase().delete(StickerConfig.TABLE_NAME, where, args.toArray(new String[args.size()]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		String where = where(uri, selection, args);
		int count = helper.getWritableDatabase().update(StickerConfig.TABLE_NAME, values, where,
				args.toArray(new String[args.size()]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
