/*
 * Shows picture sets from the inherited datas list in a pull-to-refresh grid whose columns are
 * each half the screen wide. Each load runs through the inherited task as a GetPagesTask, started
 * when the view is created, on a pull, on refresh() and when scrolling nears the grid's end.
 * updateUI is where a finished load ends the pull indicator and redraws the grid. Tapping a cell
 * opens PictureDetailListActivity for that item. webTab must come from newInstance or saved state
 * before the view is built, because every load reads its name.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.PictureDetailListActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PicFragment extends SquareBaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

	/**
	 * Page anchor for first-page loads; later pages anchor on the id of the last loaded item
	 * instead.
	 */
	private String spid = "0";
	public static final String TAG = "PicFragment";
	private WebTab webTab;
	private GridView picGrid;
	PullToRefreshGridView refrshableView;
	/**
	 * Sent with the refresh broadcast; stays -1 until newInstance reads "index", which yields 0 if
	 * the bundle lacks that key.
	 */
	private int onActivityIndex = -1;
	public PicFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null)
		{
			// A recreated fragment is built through the empty constructor, so webTab would be lost
			// without this; onCreateView reads it back.
			outState.putSerializable("webtab", webTab);
		}
	}
	
	public static PicFragment newInstance(Bundle bundle)
	{
		PicFragment f = new PicFragment();
		f.setArguments(bundle);
		// The fields are filled straight from the bundle, besides being kept as arguments.
		f.webTab = (WebTab) bundle.getSerializable("webtab");
		f.onActivityIndex = bundle.getInt("index");
		return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_frag, null);
		refrshableView = (PullToRefreshGridView) view.findViewById(R.id.pic_grid);
		refrshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Same request as the first load except the last flag, which is false here.
				task = new GetPagesTask(webTab.getName(), spid, true, 20, false);
				task.executeA(null, null);
				
				// Tells local listeners to clear the top bubble at this fragment's index.
				Intent intent = new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
						sendBroadcast(intent);
			}
		});
		picGrid = refrshableView.getRefreshableView();
		picGrid.setColumnWidth(SolraLixDragonApp.screenwidth / 2);
		picGrid.setHorizontalSpacing(4);
		picGrid.setAdapter(new PicAdapter());
		picGrid.setOnItemClickListener(this);
		picGrid.setOnScrollListener(this);
		
		// After recreation, loading happens only if webTab was restored.
		if(savedInstanceState != null)
		{
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			if(webTab != null)
			{
				task = new GetPagesTask(webTab.getName(), spid, true, 20, true);
				task.executeA(null, null);
			}
		}else{
			task = new GetPagesTask(webTab.getName(), spid, true, 20, true);
			task.executeA(null, null);
		}
		return view;
	}
	
	
	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseAdapter)picGrid.getAdapter()).notifyDataSetChanged();
	}

	

	class PicAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be shown before any load.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pic_item, null);
			}
			
			View picLayoutView = convertView.findViewById(R.id.pic_item_layout);
			// Cell side is half the screen minus 10dp; with a 1080 px screen and 10dp as 30 px
			// this is 540 - 30 = 510 px.
			int size = SolraLixDragonApp.screenwidth / 2 - Utils.dip2px(SolraLixDragonApp.app, 10);
			picLayoutView.getLayoutParams().width = size;
			picLayoutView.getLayoutParams().height = size;
			
			ImageView iv = (ImageView) convertView.findViewById(R.id.pic_item_img);
			
			TextView titleView = (TextView) convertView.findViewById(R.id.pic_item_info);
			TextView countView = (TextView) convertView.findViewById(R.id.img_count);
			ImageView gifIcon  = (ImageView) convertView.findViewById(R.id.pic_gif);
			
			FrameLayout.LayoutParams fl = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
			if(fl != null)
			{
				fl.width = SolraLixDragonApp.screenwidth / 2 - Utils.dip2px(SolraLixDragonApp.app, 10);
				// Integer division runs first, so 510 gives 510/3*2 = 340, and 511 also gives 340.
				fl.height = fl.width/3*2;
				iv.setLayoutParams(fl);
			}
			titleView.setText(datas.get(position).getTitle());
			
			
			countView.setText(String.valueOf(datas.get(position).getCount())+"P");
			
			// Only the first photo sets the gif badge and thumbnail; with no photos both keep what
			// the recycled view showed.
			List<XFile> xfiles = datas.get(position).getPhotos();
			if(xfiles.size()>0) {
				XFile file = xfiles.get(0);
				if(file.getSuffix().equalsIgnoreCase("gif"))
					gifIcon.setVisibility(View.VISIBLE);
				else 
					gifIcon.setVisibility(View.GONE);
				
				// An exception from Picasso is caught and dropped, leaving the image unchanged.
				try{
					Picasso.with(SolraLixDragonApp.app).load(xfiles.get(0).
							getPicUrl("300-250")).into(iv);
				}catch(Exception e) {
					
				}
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PictureDetailListActivity.class);
		// The whole item goes under "slm"; a title is added only when webTab is known.
		intent.putExtra("slm", datas.get(position));
		if(webTab != null)
			intent.putExtra("title", webTab.getShowName());
		startActivity(intent);
	}

	@Override
	public void updateUI(boolean reload , boolean local) {
		// The pull indicator is ended only for loads that are not local; the grid redraws either
		// way.
		if(refrshableView != null && !local)
			refrshableView.onRefreshComplete();
		if(picGrid != null)
			((PicAdapter)picGrid.getAdapter()).notifyDataSetChanged();
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(refrshableView != null)
			refrshableView.onRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 30 items needLoadCount is 23, so a load starts once the last visible index reaches
		// 23; needLoadCount > 6 means this needs at least 14 items, and no new load starts while
		// one runs.
		int pos = picGrid.getLastVisiblePosition();
		int total = picGrid.getCount();
		int needLoadCount = total - 7;
		// load the next page once the grid is scrolled near its end
		if(pos >= needLoadCount && needLoadCount > 6
				&& task.getStatus() != AsyncTask.Status.RUNNING
				&& datas.size() > 0){
			task = new GetPagesTask(webTab.getName(), datas.get(datas.size()-1).getId(),
					false);
			task.executeA(null, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}
	}
	
	@Override
	public void refresh() {
		Log.i(TAG, "tag:"+webTab.getTagtype());
		task = new GetPagesTask(webTab.getName(), spid, true, 20, true);
		task.execute(null, null);
	}
	
}
