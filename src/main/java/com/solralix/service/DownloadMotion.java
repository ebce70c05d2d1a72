/*
 * Fetches the detail of one sticker pack, identified by aid, on a background task. For each item
 * it downloads the "300-350" image and inserts one StickerProvider row tagged with this instance's
 * aid_version. download() only adds rows, while updateMotion() first deletes the pack's existing
 * rows. Both show a shared progress dialog before the request, dismiss it afterwards, and report
 * through MotionCallback.onDownload or onUpdate. Success means only that the response held an
 * "attachment" object; items whose images fail to load are skipped without changing the result.
 */
package com.solralix.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.text.TextUtils;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.provider.StickerProvider;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMotion {
	private Activity act;
	private String aid,appId;
	private long aid_version;
	/**
	 * Built lazily by whichever task runs first, then reused by later download or update calls on
	 * this instance.
	 */
	private Dialog progressDialog;
	private MotionCallback callback;
	
	public DownloadMotion(Activity act, String aid, String appId, long version, MotionCallback callback){
		this.aid = aid;
		this.appId = appId;
		this.act = act;
		this.callback = callback;
		this.aid_version = version;
	}
	
	public void download(){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				if(progressDialog == null)
					progressDialog = DialogMag.buildDialog2(act, act.getString(R.string.prompt), act.getString(R.string.downloading), false);

				// The dialog is shown only while the activity is not finishing.
				if(act != null && !act.isFinishing())
					progressDialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {

			
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.GETEMOJIPCKDETAIL;
				
				
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("aid", String.valueOf(aid));
				// Requests three image sizes; downloadAndSaveImage2Db stores the "300-0" and
				// "300-350" URLs and the bytes of the "300-350" image.
				paras.put("mtfs", "300-0,300-350,300-150");

				if(!TextUtils.isEmpty(appId))
				{
					// With a non-empty appId, buildAppIdURL folds the parameters into the URL.
					url = ServerStub.buildAppIdURL(paras, url, appId);
				}

				JSONObject jsonObject = ServerStub.JSONRequest(url,true, true);

				// The assignment replaces the response with its "attachment" object. A missing or
				// empty "aimojidetails" array still returns true.
				if(jsonObject != null &&(jsonObject = jsonObject.optJSONObject("attachment")) != null)
				{
					JSONArray jsonArray = jsonObject.optJSONArray("aimojidetails");
					if(jsonArray != null)
					{
						int len = jsonArray.length();
						for(int i=0; i<len; i++)
						{
							JSONObject oneObject = jsonArray.optJSONObject(i);
							MotionItem item = new MotionItem();
							item.fillOne(oneObject);
							// Items are downloaded and inserted one after another on the
							// background thread, so the dialog stays up until the last image is
							// done.
							DownloadMotion.this.downloadAndSaveImage2Db(item);
						}
					}
					return true;	
				}else
					return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// Dismissing is skipped while the activity is finishing; the callback still runs
				// in every case.
				if(progressDialog != null && progressDialog.isShowing() && !act.isFinishing())
					progressDialog.dismiss();
				callback.onDownload(result);
			
			}
		}.executeA(null, null);	
	}
	
	public void updateMotion(){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if(progressDialog == null)
					progressDialog = DialogMag.buildDialog2(act, act.getString(R.string.prompt), act.getString(R.string.downloading), false);

				if(act != null && !act.isFinishing())
					progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.GETEMOJIPCKDETAIL;

				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("aid", String.valueOf(aid));
				paras.put("mtfs", "300-0,300-350,300-150");

				if(!TextUtils.isEmpty(appId))
				{
					url = ServerStub.buildAppIdURL(paras, url, appId);
				}

				JSONObject jsonObject = ServerStub.JSONRequest(url,true, true);

				if(jsonObject != null &&(jsonObject = jsonObject.optJSONObject("attachment")) != null)
				{
					// The pack's stored rows are replaced only once the server has answered, so a
					// failed request keeps them.
					SolraLixDragonApp.app.getContentResolver().delete(StickerProvider.CONTENT_URI, "aid=?", new String[]{aid});
					JSONArray jsonArray = jsonObject.optJSONArray("aimojidetails");
					if(jsonArray != null)
					{
						int len = jsonArray.length();
						for(int i=0; i<len; i++)
						{
							JSONObject oneObject = jsonArray.optJSONObject(i);
							MotionItem item = new MotionItem();
							item.fillOne(oneObject);
							DownloadMotion.this.downloadAndSaveImage2Db(item);
						}
					}
					return true;	
				}else
					return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if(progressDialog != null && progressDialog.isShowing() && !act.isFinishing())
					progressDialog.dismiss();
				callback.onUpdate(result);
			}
		}.executeA(null, null);
	}

	/**
	 * When getFromServer returns null, the item is skipped and no row is written. The "original"
	 * and "thumbnails" columns hold the "300-0" and "300-350" URLs, and "image" holds the bytes
	 * read.
	 */
	private void downloadAndSaveImage2Db(MotionItem item) {
		InputStream inputstream = ServerStub.getFromServer(item.getPicture().getPicUrl("300-350"));
		if(inputstream != null)
		{
			byte []b = Utils.read(inputstream);
			ContentValues values = new ContentValues();
			values.put("aid", item.getAid());
			values.put("adid", item.getAdid());
			values.put("mid", item.getPicture().getMid());
			values.put("suffix", item.getPicture().getSuffix());
			values.put("original", item.getPicture().getPicUrl("300-0"));
			values.put("thumbnails", item.getPicture().getPicUrl("300-350"));
			values.put("image", b);

			// Every row from one instance carries the version passed to the constructor.
			values.put("aid_version", aid_version);

			SolraLixDragonApp.app.getContentResolver().insert(
					StickerProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Exactly one of the two methods is called per task: onDownload after download() and onUpdate
	 * after updateMotion().
	 */
	public interface MotionCallback {
		void onDownload(boolean isSuccess);
		void onUpdate(boolean isSuccess);
	}


}
