/*
 * Carries out picture actions for a screen and reports results through PictureActionUIInterface.
 * Deleting runs DeleteImageTask and hands the refreshed album data to deleteAction. Liking runs
 * DoactionTask, which posts a like or unlike and hands the server's collect count to likeAction.
 * setSplash requires an image at least 400 wide and at least 1.2 times as tall as it is wide
 * before it starts SplashTask. setScreenWall binds a wallpaper preview overlay from a given view,
 * scales the bitmap into it and fills a grid with up to 16 launcher apps; setWallImage and
 * setImageScale then use the view fields it bound.
 */
package com.solralix.x63.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.data.AlbumsData;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.DeleteImageTask;
import com.solralix.x63.http.task.GetAlbumsInfoTask;
import com.solralix.x63.http.task.SplashTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PictureActionUtil {

	/**
	 * Context for the delete task and the report dialog; toasts and system services use the
	 * application context instead.
	 */
	Activity mContext;
	PictureActionUIInterface pictureUiCallBack;
	SplashTask.SetSplashTask setSplashTask;
	DeleteImageTask deleteTask;
	GridView wrapperGrid;
	FrameLayout wallpaperContainer;
	Button cancle,setWrapper;
	ImageView wallpaperImage;

	public PictureActionUtil(Activity acti,PictureActionUIInterface uiCallBack){
		this.mContext = acti;
		this.pictureUiCallBack = uiCallBack;
	}

	public void delete(int gid,int position){
		// Kept in deleteTask so that showDown can cancel it while it is still running.
		deleteTask = new DeleteImageTask(mContext, gid, position, new GetAlbumsInfoTask.GetAlbumsInfoResult() {

			@Override
			public void onAlbumsInfoResult(AlbumsData albumsInfo) {
				pictureUiCallBack.deleteAction(albumsInfo);
			}
		});
		deleteTask.executeA(null,null);
	}


	public void like(XFile xFile,boolean isliked, String spid){
		new DoactionTask(xFile,isliked, spid).executeA(null,null);
	}

	public void setSplash(XFile mFile){
		// Only the 300-0 rendition is checked; when the file lacks it, nothing happens and no
		// toast is shown.
		RPicture rp = mFile.getRPicture("300-0");
		if(rp!=null){
			// Float division, so a 480x640 rendition gives 1.333 and passes, while 400x400 gives
			// 1.0 and fails with set_fail; a zero width raises no exception and the width test
			// rejects it.
			Float ratio = Float.valueOf(Float.valueOf(rp.getHeight()))/Float.valueOf(rp.getWidth());
			if (rp.getWidth()>= 400 && !(ratio<1.2)){
				setSplashTask = new SplashTask.SetSplashTask(new SplashTask.setSplashCallBack() {

					@Override
					public void onResult(boolean result) {

						if(result){
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_wallpaper_success), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
						}
					}
				},mFile.getMid(),mFile.getMid());
				setSplashTask.execute(null,null);
			}else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
			} 
		}
	}

	public void setSplash(String path,int width,int height){
		// Casting to float keeps the fraction: 1000x1300 gives 1.3 and passes, whereas integer
		// division would give 1 and fail.
		if (width>= 400 && !((float)height/(float)width<1.2)){
			setSplashTask = new SplashTask.SetSplashTask(new SplashTask.setSplashCallBack() {
				
				@Override
				public void onResult(boolean result) {

					if(result){
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_wallpaper_success), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
					}
				}
			},path,path);
			setSplashTask.execute(null, null);
		}else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives action results: likeAction comes from DoactionTask.onPostExecute, and deleteAction
	 * comes from the album result handed to DeleteImageTask.
	 */
	public static interface PictureActionUIInterface{
		public void likeAction(int num,boolean isliked);
		public void deleteAction(AlbumsData mAlData);
	}

	/**
	 * Handles one like toggle: the request it sends depends on isliked as passed in, and the flag
	 * flips only after the server answers with a count.
	 */
	public class DoactionTask extends AsyncTask<Void, Void, Integer>{

		private XFile file;
		private boolean isliked;
		private String spid;
		public DoactionTask(XFile xfile,boolean isliked, String spid){
			this.file = xfile;
			this.isliked = isliked;
			this.spid = spid;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1 marks a missing response or a missing attachment; any other value, including 0,
			// counts as success.
			if(result.intValue()!=-1){
				Analytic.onAnalyticEvent("Image_like"); 
				if(isliked){
					isliked = false;
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.cancel_fav_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Only an unlike sends this local broadcast; a like does not.
					intent.setAction("com.solralix.update.action");
					LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				}else {
					isliked = true;
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.fav_success), Toast.LENGTH_SHORT).show();
				}
				// This ordinary (non-local) broadcast carries the count stored on the file, not
				// the count the server just returned.
				Intent likeIntent = new Intent("photo_like_success_string");
				likeIntent.putExtra("mid", file.getMid());
				likeIntent.putExtra("collectCount", file.getLikeCount());
				SolraLixDragonApp.app.sendBroadcast(likeIntent);

				// The callback gets the server's count and the new liked state.
				pictureUiCallBack.likeAction(result.intValue(), isliked);
			}else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
			}
			
		}
		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String postU;
			if(isliked){
				postU = Constants.UNLIKE;
			}else {
				postU = Constants.LIKEACT;
			}

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("mid", file.getMid()+"");
			paras.put("appid", Constants.PID);
			// spid is sent only when it is non-null and non-empty.
			if(spid!=null&&!spid.equals("")){
				paras.put("spid", spid);
			}
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub
					.buildURL(paras, postU), false);
			if(jsonObject!=null){
				jsonObject = jsonObject.optJSONObject("attachment");
			}
			// optInt gives 0 when collectCount is absent, so an attachment without that key still
			// reads as success.
			return  jsonObject!=null?jsonObject.optInt("collectCount"):-1;
		}
		
	}
	
	/**
	 * Cancels only a running delete task; like and splash tasks keep running.
	 */
	public void showDown(){
		if(deleteTask != null){
			deleteTask.cancel(true);
			deleteTask = null;
		}
	}

	public void report(String mid,int spid){
		DialogMag.showSingleChioceDlg(mid, spid, mContext, false);
	}

	public void save(String url){
		Utils.saveImageToLocalDir(SolraLixDragonApp.app, url.toString(), "jpg");
	}

	public void setScreenWall(View view,final Bitmap bmp){
		// A null bitmap stops here with a load-fail toast, before any views are bound.
		if (bmp == null){
			Toast.makeText(SolraLixDragonApp.app, R.string.loadfail, Toast.LENGTH_SHORT).show();
			return;
		}	
		wrapperGrid = (GridView)view. findViewById(R.id.wrapper_icon_view);
		wallpaperContainer = (FrameLayout)view.findViewById(R.id.wallpaper_container);
		cancle = (Button)view. findViewById(R.id.cancle_wrapper);
		setWrapper = (Button) view.findViewById(R.id.set_wrapper);
		wallpaperImage = (ImageView) view.findViewById(R.id.wallpaper_img);
		// Both listeners capture this bitmap, so each setScreenWall call rebinds them to its own
		// image.
		setWrapper.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				setWallImage(bmp);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(wallpaperContainer.getVisibility()==View.VISIBLE){
					wallpaperContainer.setVisibility(View.GONE);
				}				
			}
		});
		Analytic.onAnalyticEvent("Image_Screen_Preview"); 
		wallpaperContainer.setVisibility(View.VISIBLE);											
		// Any failure while scaling, Errors included, is only printed, so the overlay still opens
		// with the app grid.
		try {
			setImageScale(bmp);
		} catch (Throwable e) {
			e.printStackTrace();
		}									
		loadApps();
		// The adapter is created once and reused; it reads mApps, which loadApps has just filled.
		if(appAdapter==null){
			appAdapter = new AppIconAdapter();
		}
		wrapperGrid.setAdapter(appAdapter);
	}
	
	private void setWallImage(Bitmap bmp){
		WallpaperManager wpm = WallpaperManager.getInstance(SolraLixDragonApp.app);
		try {
			wpm.setBitmap(bmp);
			// The overlay is hidden only when setBitmap returns without throwing.
			wallpaperContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getResources().getString(R.string.set_wallpaper_success), Toast.LENGTH_SHORT).show();
	}
	
	
	private void setImageScale(Bitmap bmp){
		
		if (bmp != null){						
			final float scale;
			// The scale fits the bitmap height to the screen height, enlarged 1.3 times for
			// portrait images: with a 1920 screen, 1080x1440 gives 1.333 x 1.3 = 1.733, and
			// 1920x1080 gives 1.778.
			if (bmp.getHeight() > bmp.getWidth()){
				scale = (float)SolraLixDragonApp.screenheight/bmp.getHeight() * (float)1.3;
			}else{
				scale = (float)SolraLixDragonApp.screenheight/bmp.getHeight();
			}		
			wallpaperImage.setImageBitmap(bmp);
			Matrix martix = new Matrix();
			martix.postScale(scale, scale);
			// The matrix takes effect only when the ImageView's scale type is MATRIX.
			wallpaperImage.setImageMatrix(martix);
			wallpaperImage.invalidate();
		}
	}

	List<ResolveInfo> mApps;
	private void loadApps(){
		// Loaded once and then cached; the query runs again only when the list is null or empty.
		if (mApps == null || mApps.size() == 0){
			mApps = new ArrayList<ResolveInfo>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = SolraLixDragonApp.app.getPackageManager().queryIntentActivities(mainIntent, 0);
			int temp = 0;
			// Keeps at most the first 16 apps, in the order the package manager returns them: 40
			// apps give 16, and 5 give 5.
			if (apps.size() >= 16){
				temp = 16;
			}else{
				temp = apps.size();
			}
			for(int i = 0; i < temp; i ++){
				mApps.add(apps.get(i));
			}
		}
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class Holder {
		ImageView appIcon;
		TextView appName;
	}

	AppIconAdapter appAdapter;
	class AppIconAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null){
				// Inflated without a parent; a recycled row reuses the Holder stored in its tag.
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.wrapper_icon, null);
				holder = new Holder();
				holder.appIcon = (ImageView)convertView.findViewById(R.id.app_icon_img);
				holder.appName = (TextView)convertView.findViewById(R.id.app_name_txt);

				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}

			// Icon and label are loaded through the package manager on every bind.
			holder.appIcon.setImageDrawable(mApps.get(position).loadIcon(SolraLixDragonApp.app.getPackageManager()));
			holder.appName.setText(mApps.get(position).loadLabel(SolraLixDragonApp.app.getPackageManager()));

			return convertView;
		}

	}

}
