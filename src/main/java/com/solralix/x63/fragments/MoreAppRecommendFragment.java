/*
 * Lists recommended apps with a score for each, reusing FindModule.scoreApps when it holds items
 * and otherwise fetching them with GetAppsTask. Both sources are copied into the fragment's own
 * scoreApps list, which AppAdapter reads for its row count and content, so either path refreshes
 * the rows by refilling that list and notifying the adapter. A row with install value 0 gets a red
 * button that opens the app's web link or store page. Any other install value gets a grey label
 * with no action.
 */
package com.solralix.x63.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.FindModule;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.AppItem;
import com.solralix.x63.http.task.GetAppsTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreAppRecommendFragment extends Fragment {
	ListView appList;
	ArrayList<AppItem> scoreApps=new ArrayList<AppItem>();
	AppAdapter mAdapter;

	public MoreAppRecommendFragment(){
	}

	public MoreAppRecommendFragment(Bundle argument){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.app_recommend_fragment, null);
		appList=(ListView)view.findViewById(R.id.app_list);
		mAdapter=new AppAdapter();
		// Copies the items instead of keeping a reference, so later changes to
		// FindModule.scoreApps do not alter the rows until the view is rebuilt.
		if(FindModule.scoreApps!=null){
			scoreApps.clear();
			scoreApps.addAll(FindModule.scoreApps);
		}
		appList.setAdapter(mAdapter);
		// Fetches only when the shared cache is null or empty; a filled cache is shown without a
		// network call.
		if(FindModule.scoreApps==null||FindModule.scoreApps.size()==0){
			getApps();
		}
		return view;
	}
	GetAppsTask mTask = null;
	private void getApps(){
		mTask = new GetAppsTask(new GetAppsTask.GetAppsInfo() {
			@Override
			public void onpostAppsInfo(ArrayList<AppItem> appsList, int ret_code) {
				// Replaces every row with the fetched list, then redraws.
				scoreApps.clear();
				scoreApps.addAll(appsList);
				mAdapter.notifyDataSetChanged();
			}
		});
		mTask.executeA(null,null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class AppAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return scoreApps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AppItem; getView reads scoreApps
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder stored as the row's tag means findViewById runs only when a row is first
			// inflated.
			Holder holder = null;
			if(convertView==null){
				convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.app_reclist_item, null);
				holder = new Holder();
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.downloadApp = (TextView) convertView.findViewById(R.id.download_app);
				holder.appThumbs = (ImageView) convertView.findViewById(R.id.app_icon);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			final AppItem item=scoreApps.get(position);
			holder.appName.setText(item.getName());
			// Install 0 gets the download text plus score, a red background and a click handler.
			// Any other value takes the else branch with the had_got text.
			if(item.getInstall()==0){
				holder.downloadApp.setText(SolraLixDragonApp.app.getString(R.string.download_get)+item.getScore()+SolraLixDragonApp.app.getString(R.string.score));
				holder.downloadApp.setBackgroundColor(0xffff0000);
				holder.downloadApp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(item.isWeb()){
							Intent  intent = new Intent();        
				            intent.setAction("android.intent.action.VIEW");    
				            Uri content_url = Uri.parse(item.getDownloadUrl());   
				            intent.setData(content_url);  
				            startActivity(intent);
						}else{
							try{

								// Tries the market scheme first. If no activity handles it, the
								// Play Store web page is tried, and a toast is shown if that also
								// fails.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="+item.getPackageName())));
							}catch(ActivityNotFoundException ee){
								try{
									startActivity(new Intent(Intent.ACTION_VIEW, 
											Uri.parse("http://play.google.com/store/apps/details?id="+item.getPackageName())));
								}catch(Exception e){
									Toast.makeText(SolraLixDragonApp.app, R.string.not_referance_page, Toast.LENGTH_SHORT).show();
								}

							}
						}
					}
				});
			}else{
				holder.downloadApp.setBackgroundColor(0xff888888);
				holder.downloadApp.setText(SolraLixDragonApp.app.getString(R.string.had_got)+item.getScore()+SolraLixDragonApp.app.getString(R.string.score));
				// The listener must be cleared because a recycled row may still carry the handler
				// of a row with install 0.
				holder.downloadApp.setOnClickListener(null);
			}
			// Loads the 300-200 size picture and shows the loading placeholder until it arrives.
			Picasso.with(SolraLixDragonApp.app).load(item.getMediaEntity().getPicUrl("300-200")).placeholder(R.drawable.loadingimage).into(holder.appThumbs);

			return convertView;
		}

	}
	class Holder{
		ImageView appThumbs;
		TextView downloadApp;
		TextView appName;

	}
}
