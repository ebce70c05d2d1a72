/*
 * Shows a pull-to-refresh grid of StarPoint entries for one WebTab, two columns wide. Each cell
 * shows a thumbnail and title, plus a play icon and duration for video entries. Loading goes
 * through request, which starts a GetPagesTask named after the tab with a cursor, a reload flag, a
 * page size of 20 and a local flag. Results arrive through the inherited datas list, and updateUI
 * redraws the grid. A pull reloads from cursor "0" with local false and notifies the host by local
 * broadcast; scrolling near the end appends the next page keyed by the last entry's id.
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
import com.solralix.x63.ContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListFragment extends SquareBaseFragment implements AbsListView.OnScrollListener,android.widget.AdapterView.OnItemClickListener{
	
	public static final String TAG = "VideoListFragment";
	
	private PullToRefreshGridView refreshableGridView;
	private GridView videoGrid;
	
	private WebTab webTab;
	private String spid="0";

	private int onActivityIndex = -1;
	
	public static VideoListFragment newInstance(Bundle arg){
		VideoListFragment videoFragment = new VideoListFragment();
		videoFragment.setArguments(arg);
		// The tab and index are set on the instance as well as in the arguments; only the tab is
		// saved and restored across recreation.
		videoFragment.webTab = (WebTab) arg.getSerializable("webtab");
		videoFragment.onActivityIndex = arg.getInt("index");
		return videoFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both branches start a local reload of the first page; saved state only supplies the tab
		// that newInstance set before the recreation.
		if(savedInstanceState != null){
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			request(spid, true, 20, true);
		}else{
			request(spid, true, 20, true);
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(outState!=null){
			outState.putSerializable("webtab", webTab);
		}
	}

	private void request(String spid,boolean reload,int size,boolean local){
		// Without a tab no task starts, so task keeps its previous value.
		if(webTab != null){
			task = new GetPagesTask(webTab.getName(), spid, reload, size,local);
			task.executeA(null, null);	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_list_fragment, null);
		refreshableGridView = (PullToRefreshGridView)view.findViewById(R.id.video_grid);
		refreshableGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(spid, true, 20, false);
				Intent intent = new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}
		});
		
		videoGrid = refreshableGridView.getRefreshableView();
		// Columns are half the screen wide with 6 pixels between them, giving two per row.
		videoGrid.setColumnWidth(SolraLixDragonApp.screenwidth/2);
		videoGrid.setHorizontalSpacing(6);
		videoGrid.setAdapter(new VideoListAdapter());
		videoGrid.setOnItemClickListener(this);
		videoGrid.setOnScrollListener(this);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((VideoListAdapter) videoGrid.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),ContentActivity.class);
		// The grid has no header rows, so the click position indexes datas directly. The entry
		// goes to ContentActivity as the "slm" extra.
		intent.putExtra("slm", datas.get(position));
		startActivity(intent);
	}

	@Override
	public void updateUI(boolean reload,boolean local) {
		// Only non-local loads (a pull or paging) end the refresh animation; local loads from
		// onCreate and refresh leave it alone.
		if(refreshableGridView!=null&&!local){
			refreshableGridView.onRefreshComplete();
		}
		if (videoGrid != null) {
			((VideoListAdapter) videoGrid.getAdapter()).notifyDataSetChanged();
		}
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, not only when scrolling stops.
		int pos = view.getLastVisiblePosition();
		int total =  view.getCount();
		int first = view.getFirstVisiblePosition();
		// A page is requested once the last visible cell is within the last 7 and the grid holds
		// more than 13 cells. For example, with 20 cells the threshold is 13, so seeing cell 13 or
		// later triggers the next page.
		int needLoadCount = total-7;
		if(first>1&&pos>=needLoadCount&&needLoadCount>6) {
			if(task.getStatus()!=AsyncTask.Status.RUNNING){
				task = new GetPagesTask(webTab.getName(), datas.get(datas.size() - 1).getId(), false, 20, false);
				task.executeA(null, null);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(refreshableGridView != null){
			refreshableGridView.onRefreshComplete();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running task is handed the activity through setAct, cancelled and then released.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}
		
	}

	@Override
	public void refresh() {
		Log.i(TAG,"tag:"+webTab.getTagtype());
		// Reloads the first page with local true, which leaves the pull-to-refresh animation
		// unchanged.
		request(spid, true, 20, true);
	}

	class VideoListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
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
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.video_list_item, null);
				holder = new Holder();
				holder.duringTime = (TextView) convertView.findViewById(R.id.video_item_during);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
				holder.videoInfo = (TextView) convertView.findViewById(R.id.video_item_info);
				holder.videoThumbs = (ImageView) convertView.findViewById(R.id.video_item_img);
				holder.videoItemParent = convertView.findViewById(R.id.video_item_layout);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// Cells are square: half the screen minus 10dp on each side.
			int size = SolraLixDragonApp.screenwidth/2 - Utils.dip2px(SolraLixDragonApp.app,10f);
			holder.videoItemParent.getLayoutParams().width = size;
			holder.videoItemParent.getLayoutParams().height =  size;
			
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) holder.videoThumbs.getLayoutParams();
			if (fl != null) {
				fl.width = SolraLixDragonApp.screenwidth/2 - Utils.dip2px(SolraLixDragonApp.app,10f);
				// The thumbnail keeps the cell width at a 3:2 ratio, dividing first. A width of
				// 530 gives 176 × 2 = 352.
				fl.height = (fl.width / 3) * 2;
				holder.videoThumbs.setLayoutParams(fl);
			}
			StarPoint starpoint = datas.get(position);
			holder.videoInfo.setText(starpoint.getTitle());
			// Entries with videos show the icon, the duration and the first media detail's 300-250
			// picture. Other entries show their first photo, or a cleared image so a recycled cell
			// loses its old picture.
			if (starpoint.getVideos().size() > 0) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.duringTime.setVisibility(View.VISIBLE);
				MediaEntity me = starpoint.getVideos().get(0);
				if (me != null) {
					holder.duringTime.setText(getShowTime(me.getTimes()));
					List<XFile> vFiles = me.getMediaDetails();
					if (vFiles != null && vFiles.size() > 0) {
						String url = vFiles.get(0).getPicUrl("300-250");
						Picasso.with(SolraLixDragonApp.app).load(url).into(holder.videoThumbs);
					}
				}
			} else {
				if (starpoint.getPhotos().size() > 0) {
					Picasso.with(SolraLixDragonApp.app).load(starpoint.getPhotos().get(0).getPicUrl("300-250")).into(holder.videoThumbs);
				} else {
					holder.videoThumbs.setImageBitmap(null);
				}
				holder.videoIcon.setVisibility(View.GONE);
				holder.duringTime.setVisibility(View.GONE);
			}	
			return convertView;
		}

		private String getShowTime(int time) {
			// Hours appear only when non-zero, and minutes always take two digits. For example,
			// 3725 gives "01:02:05", 3605 gives "01:00:05", 65 gives "01:05" and 5 gives "00:05".
			StringBuilder result = new StringBuilder("");
			if (time == 0) {
				result.append("00:00");
			} else{
				// minutes within the current hour
				int min = time / 60 % 60;
				int hour = time / 60 / 60;
				int sec = time % 60;
				if (hour > 0) {
					if (hour < 10) {
						result.append("0");
					}
					result.append(hour).append(":");
				}
				if (min > 0) {
					if (min < 10) {
						result.append("0");
					}
					result.append(min).append(":");
				}
				if (min <= 0) {
					result.append("00:");
				}
				if (sec < 10) {
					result.append("0");
				}
				result.append(sec).append("");
			}
			return result.toString();
		}

	}
	
	
	/**
	 * Caches a cell's child views in the view's tag, so recycled cells skip findViewById.
	 */
	class Holder{
		private View videoItemParent;
		private TextView duringTime;
		private ImageView videoIcon;
		private TextView videoInfo;
		private ImageView videoThumbs;
	}

}
