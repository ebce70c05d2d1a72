/*
 * Rebuilds the static Sticker.stickers list from the sticker pack list endpoint when run as a
 * Callable. Entries are collected into a temporary list and copied into the shared list only at
 * the end. VIP packs, marked vip=1, are added only outside the international version, and regular
 * packs only when free or outside the international version. The shared list is cleared at the
 * start, so while the request runs, and after a failed one, readers see an empty list.
 */
package com.solralix.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.provider.StickerProvider;
import com.solralix.x63.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMotionThread implements Callable<Void> {
	private String appId;
	
	public DownloadMotionThread() {}
	
	public DownloadMotionThread(String appId){
		this.appId = appId;
	}
	
	@Override
	public Void call() throws Exception {
		// Cleared before the network request, so callers never see the previous list mixed with
		// new entries.
		Sticker.stickers.clear();
		getAdidList();
		ArrayList<Sticker> tempList = new ArrayList<Sticker>();
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.GETEMOJIPCK;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("cmtfs", "300-0,300-350");
		if(!TextUtils.isEmpty(appId))
		{
		url = ServerStub.buildAppIdURL(paras, url,appId);
		}else{
			// Without an appId, buildURL attaches the same parameters instead.
			url = ServerStub.buildURL(paras, url);
		}
		JSONObject json = ServerStub.JSONRequest(url, true, true);
		// org.json getJSONObject throws, rather than returning null, when "attachment" is missing.
		// call() then ends with that exception and the list stays empty from the clear above.
		if(json != null && (json = json.getJSONObject("attachment")) != null)
		{
			// 非国际版加载vip贴纸
			if(!SolraLixDragonApp.internationalVersion) {
				JSONArray vipJsonArray = json.optJSONArray("vipAimojis");
				// VIP entries are added first, so they come before the regular packs in the final
				// list.
				if (vipJsonArray != null && vipJsonArray.length() > 0) {
					for (int i = 0; i < vipJsonArray.length(); i++) {
						JSONObject oneObject = vipJsonArray.optJSONObject(i);
						if (oneObject != null) {
							Sticker st = new Sticker();
							st.fillOne(oneObject);
							st.setVip(1);
							tempList.add(st);
						}
					}
				}
			}
			JSONArray jsonArray = json.optJSONArray("aimojiminis");
			if(jsonArray != null){
				int len = jsonArray.length();
				for(int i=0; i<len; i++)
				{
					JSONObject oneObject = jsonArray.optJSONObject(i);
					if(oneObject != null){
						Sticker st = new Sticker();
						st.fillOne(oneObject);
						// An international build with free == 0 drops the pack; outside the
						// international version every non-null entry is kept.
						if(st.getFree() != 0 || !SolraLixDragonApp.internationalVersion){
							tempList.add(st);
						}
					}
				}
			}
		}
		// The shared list is replaced in one clear-and-add step from the fully built temporary
		// list.
		Sticker.stickers.clear();
		Sticker.stickers.addAll(tempList);
		return null;
	}
	
	/**
	 * Returns the raw server response for one pack, or whatever JSONRequest returns on failure,
	 * using the same parameters as DownloadMotion.
	 */
	private JSONObject getPackDetail(String aid){
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.GETEMOJIPCKDETAIL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("aid", String.valueOf(aid));
		paras.put("mtfs", "300-0,300-350,300-150");
		if(!TextUtils.isEmpty(appId))
		{
			url = ServerStub.buildAppIdURL(paras, url,appId);
		}else{
			url = ServerStub.buildURL(paras, url);
		}
		JSONObject json = ServerStub.JSONRequest(url, true, true);
		return json;
	}

	private void deleteImageFromDbByAdid(String adid) {
		// Long.parseLong throws NumberFormatException for an adid that is not numeric.
		Uri uri = ContentUris.withAppendedId(StickerProvider.CONTENT_URI, Long.parseLong(adid));
		SolraLixDragonApp.app.getContentResolver().delete(uri, "adid=?", new String[]{adid});
	}
	
	/**
	 * Rows written here carry no aid_version column, unlike those written by DownloadMotion.
	 */
	private void downloadAndSaveImage2Db(MotionItem item) {
		InputStream inputstream = ServerStub.getFromServer(item.getPicture().getPicUrl("300-350"));
		byte []b = Utils.read(inputstream);
		ContentValues values = new ContentValues();
		values.put("aid", item.getAid());
		values.put("adid", item.getAdid());
		values.put("mid", item.getPicture().getMid());
		values.put("suffix", item.getPicture().getSuffix());
		values.put("original", item.getPicture().getPicUrl("300-0"));
		values.put("thumbnails", item.getPicture().getPicUrl("300-350"));
		values.put("image", b);
		SolraLixDragonApp.app.getContentResolver().insert(StickerProvider.CONTENT_URI, values);
	}
	
	private ArrayList<String> getAdidList(){
		// Queries the provider URI with id 101 appended and reads only the "adid" column.
		Uri uri = ContentUris.withAppendedId(StickerProvider.CONTENT_URI, 101L);
		Cursor c = SolraLixDragonApp.app.getContentResolver().query(uri, new String[]{"adid"}, null, null, null);
		ArrayList<String> list = new ArrayList<String>();
		// Returns an empty list when the cursor is null or has no rows; the cursor is always
		// closed once obtained.
		if(c != null){
			if(c.getCount()>0){
				while(c.moveToNext()){
					list.add(c.getString(c.getColumnIndexOrThrow("adid")));
				}
			}
			c.close();
		}
		return list;
	}

}
