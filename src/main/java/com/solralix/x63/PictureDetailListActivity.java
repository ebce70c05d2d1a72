/*
 * Shows the photos of one star point, passed under "slm", as a list below a header with its title,
 * HTML content and author. A PhotoListTask requests the star point from the server twice. The
 * first response is published as progress, the second is returned, and each non-null one replaces
 * pictures, the star point's own photo list and the adapter data. A receiver registered in
 * onCreate and unregistered in onDestroy sets like counts on matching pictures in place, and
 * onResume redraws the list to show them.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.local.UpdateVersionSp;
import com.solralix.x63.adapter.PhotoAdapter;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.FontSizeUtil;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PictureDetailListActivity extends BaseContentActivity {
	ListView photoView;
	PhotoAdapter photoAdapter;
	
	ImageView back;
	ImageView authorImage;
	TextView authName;
	
	TextView photoTitleDeatil,photoContent;


	PhotoListTask photoListTask;

	/**
	 * Replaced wholesale by each task update; likeReceiver searches whichever list is current.
	 */
	private List<XFile> pictures = new ArrayList<XFile>();
	private StarPoint photos  = new StarPoint();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photo_list);
		// starPoint is inherited, and the header, publisher link and request all read it, so the
		// extra must be present.
		starPoint = (StarPoint) getIntent().getSerializableExtra("slm");
		String title = getIntent().getStringExtra("title");
		TextView titleView = (TextView)findViewById(R.id.photo_title);
		if(TextUtils.isEmpty(title)){
			titleView.setText(R.string.photos);
		}else{
			titleView.setText(title);
		}
		photoView = (ListView)findViewById(R.id.photolist);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		View top = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_header_layout, null);
		photoTitleDeatil = (TextView)top.findViewById(R.id.title_detail);
		photoContent = (TextView)top.findViewById(R.id.photo_content);
		photoContent.setLinksClickable(true);
		photoView.addHeaderView(top);
		authName = (TextView)top.findViewById(R.id.author_name);
		authorImage = (ImageView)top.findViewById(R.id.author_image);
		WidgetUtils.setEmojiText(authName, starPoint.getUser().getNickname());
		Picasso.with(SolraLixDragonApp.app).load(starPoint.getUser().getHeadimage())
		.placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
			
			@Override
			public Bitmap transform(Bitmap arg0) {
				Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
				if(arg0 != null){
					arg0.recycle();
				}
				return bmp;
			}
			
			@Override
			public String key() {
				return "";
			}
		}).into(authorImage);
		top.findViewById(R.id.publisher_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the publisher's home page through StubActivity: the user id goes under
				// "guid" inside a bundle, next to the fragment class to host.
				Intent intentUser = new Intent(PictureDetailListActivity.this, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", starPoint.getUser().getId());
				intentUser.putExtra("bundle", bundle);
				intentUser.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intentUser);
			}
		});
		photoAdapter = new PhotoAdapter(this, (ArrayList<XFile>) pictures, 3,starPoint);
		// With a null context, onPreExecute builds no waiting dialog, so loading shows no prompt.
		photoListTask = new PhotoListTask(0l,21, "300-550,300-150", null);
		photoView.setAdapter(photoAdapter);
		photoListTask.executeA(null,null);
		FontSizeUtil.setFontSize(photoTitleDeatil, 20, 25);
		FontSizeUtil.setFontSize(photoContent);
		registerReceiver(likeReceiver, new IntentFilter("photo_like_success_string"));
		
		final ImageView more = (ImageView)findViewById(R.id.more);
		// The highlighted icon stays until the first-open flag clears; after login, a tap opens
		// the menu and switches to the normal icon.
		if (UpdateVersionSp.isFirstOpenDetailMoreMenu()) {
			more.setImageResource(R.drawable.news_detail_first);
		}else {
			more.setImageResource(R.drawable.news_detail_normal);
		}
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoginHelper.login(PictureDetailListActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showMoreItem(more, 1);
						more.setImageResource(R.drawable.news_detail_normal);
					}
				});
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws so like counts changed in place by likeReceiver appear.
		photoAdapter.notifyDataSetChanged();		
	}

	/**
	 * Progress and result share a type, so the early response and the final one both go through
	 * updateUI.
	 */
	public class PhotoListTask extends AsyncTask<Void, StarPoint, StarPoint>{
		private Context context;
		private Dialog waiting;
		public PhotoListTask(long lastid,int count,String types,Context context,boolean showPrompt) {
			this.context = context;
		}

		public PhotoListTask(long lastid,int count,String types,Context context) {
			this.context = context;
		}

		@Override
		protected StarPoint doInBackground(Void... arg0) {
			return getStarPoint();
		}
		@Override
		protected void onPostExecute(StarPoint result) {
			super.onPostExecute(result);
			if(waiting!=null&&waiting.isShowing()){
				waiting.dismiss();
			}
			updateUI(result);
		}
		/**
		 * Null leaves the current data. The star point's photo list is cleared and refilled with
		 * the new pictures so it matches the adapter. The title is hidden when null or empty, the
		 * content when null or only whitespace.
		 */
		private void updateUI(StarPoint result) {
			if(result != null){
				photos = result;
				starPoint.getPhotos().clear();
				pictures = photos.getPhotos();
				starPoint.getPhotos().addAll(pictures);
				photoAdapter.resetData((ArrayList<XFile>) pictures);
				if(result.getTitle()==null||result.getTitle().equals("")){
					photoTitleDeatil.setVisibility(View.GONE);
				}
				if(result.getContent()==null||result.getContent().trim().equals("")){
					photoContent.setVisibility(View.GONE);
				}
				photoTitleDeatil.setText(result.getTitle());
				photoContent.setText(Html.fromHtml(result.getContent()));
			}
		}

		@Override
		protected void onProgressUpdate(StarPoint... values) {
			super.onProgressUpdate(values);
			if(values!=null&&values.length>0){
				updateUI(values[0]);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(context!=null){
				waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
				waiting.show();
			}
		}
		/**
		 * Sends two requests to one URL. A status-200 reply to the three-argument call is parsed
		 * and published at once. The reply to the two-argument call is returned, or null if it
		 * fails or its status is not 200.
		 */
		StarPoint getStarPoint() {
			StarPoint starPoint = null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.GETSPD;

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// Qualified because the local starPoint shadows the field.
			paras.put("spid", PictureDetailListActivity.this.starPoint.getId());
			paras.put("pmtfs", "300-250,300-150,300-0");

			url = ServerStub.buildURL(paras, url);
			JSONObject localJson = ServerStub.JSONRequest(url, false, true);
			if (localJson != null && localJson.optInt("status") == 200) {
				localJson = localJson.optJSONObject("attachment");
				StarPoint localPoint = new StarPoint();
				localPoint.fillThis(localJson);
				publishProgress(localPoint);
			}
			JSONObject json = ServerStub.JSONRequest(url, false);
			if (json != null && json.optInt("status") == 200) {				
				json = json.optJSONObject("attachment");
				starPoint = new StarPoint();
				starPoint.fillThis(json);
			}
			return starPoint;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(likeReceiver);
		System.gc();
	}
	
	private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Matches each picture's mid case-insensitively and stops at the first hit. A missing
			// id becomes the text "null" through String.valueOf, and a missing count becomes 0.
			String id = arg1.getStringExtra("mid");
			int collectCount = arg1.getIntExtra("collectCount", 0);
			for (XFile f : pictures) {
				if (f.getMid().equalsIgnoreCase(String.valueOf(id))) {
					f.setLikeCount(collectCount);
					break;
				}
			}
		}
	};

}
