package com.solralix.x63.adapter;

import android.content.Context;
import android.database.Cursor;

import com.solralix.x63.emoji.MotionAdapter;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.XFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sticker grid of one downloaded pack page: MotionAdapter over the rows of a StickerProvider
 * cursor, in cursor order (so a grid position is also the cursor row). "original" becomes the
 * picture's 300-0 url and "thumbnails" its 300-350 url.
 */
public class MotionCursorAdapter extends MotionAdapter {

	public MotionCursorAdapter(Context context, Cursor cursor) {
		super(context, readItems(cursor));
	}

	private static ArrayList<MotionItem> readItems(Cursor cursor) {
		ArrayList<MotionItem> items = new ArrayList<MotionItem>();
		if (cursor == null) {
			return items;
		}
		int pos = cursor.getPosition();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			MotionItem item = new MotionItem();
			item.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
			item.setAdid(cursor.getString(cursor.getColumnIndexOrThrow("adid")));
			XFile file = new XFile();
			file.setMid(cursor.getString(cursor.getColumnIndexOrThrow("mid")));
			file.setSuffix(cursor.getString(cursor.getColumnIndexOrThrow("suffix")));
			HashMap<String, RPicture> map = new HashMap<String, RPicture>();
			RPicture original = new RPicture();
			original.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("original")));
			map.put("300-0", original);
			RPicture thumb = new RPicture();
			thumb.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnails")));
			map.put("300-350", thumb);
			file.setMediaInfoHashMap(map);
			item.setPicture(file);
			items.add(item);
		}
		cursor.moveToPosition(pos);
		return items;
	}
}
