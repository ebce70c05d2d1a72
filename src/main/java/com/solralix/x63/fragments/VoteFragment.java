/*
 * Shows a vote ranking as a paged ListView whose header is a ViewPager carousel of pictures taken
 * from the first five ranked entries. VoteGetTask fetches one page in the background and hands it
 * to an onGetModelsListener on the UI thread: getModelsListener replaces the list, while
 * getMoreListener appends to it. While fromLocal is true, a task first publishes an earlier
 * response as progress and then delivers the network response, so the listener can run twice for
 * one task. The fields fromLocal and sName are written on the task's background thread and read by
 * the fragment.
 */
package com.solralix.x63.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.GiftActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.adapter.MediaFlipFragmentAdapter;
import com.solralix.x63.adapter.VoteAdpter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarVoteRankModel;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DataCarryer;
import com.solralix.x63.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteFragment extends Fragment implements AbsListView.OnScrollListener, RefreshInterface{
	
	ListView voteView;
	/**
	 * Backing list for the adapter and the carousel, and its getTotal() caps paging in
	 * onScrollStateChanged. getModelsListener swaps in a new list object, so
	 * DataCarryer.voteRankModels is reassigned along with it.
	 */
	ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
	
	VoteGetTask task;
	
	ViewPager pager;
	MediaFlipFragmentAdapter adapter;
	ImageView backPic;
	ImageView forwardPic;
	View headView;
	TextView starName;
	/**
	 * Five page-indicator dots. Dot i is highlighted when the pager shows page i, and the first
	 * files.size() dots are made visible when data arrives, matching the carousel's cap of five
	 * pictures.
	 */
	ImageView[] points;
	VoteAdpter voteAdpter;
	/**
	 * Header caption built in doInBackground from the vote_star string, with $var replaced by the
	 * response's sname. The listeners show it after each load.
	 */
	String sName;
	
	/**
	 * Starts true so that the first task publishes the earlier response before the network one.
	 * The first status-200 earlier response sets it false, so later tasks, including refresh and
	 * paging, go straight to the network.
	 */
	boolean fromLocal = true;
	
	private WebTab webTab;
	/**
	 * Passes bundle as the arguments and reads its "webtab" entry. The bundle must be non-null,
	 * because getSerializable is called on it directly.
	 */
	public static VoteFragment newInstance(Bundle bundle) {
		VoteFragment f = new VoteFragment();
		f.setArguments(bundle);
		f.webTab = (WebTab) bundle.getSerializable("webtab");
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_layout, null);
		headView = inflater.inflate(R.layout.listview_head, null);
		backPic = (ImageView) headView.findViewById(R.id.pic_back);
		forwardPic = (ImageView) headView.findViewById(R.id.pic_forward);
		pager = (ViewPager) headView.findViewById(R.id.vPager);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager
				.getLayoutParams();
		// Keeps the carousel at a 16:7 shape relative to the screen width. Integer division runs
		// first, e.g. 1080 / 16 = 67, and 67 * 7 = 469 pixels.
		params.height = SolraLixDragonApp.screenwidth / 16 * 7;
		pager.setLayoutParams(params);
		starName = (TextView) headView.findViewById(R.id.star_name);
		points = new ImageView[] {
				(ImageView) headView.findViewById(R.id.point_a),
				(ImageView) headView.findViewById(R.id.point_b),
				(ImageView) headView.findViewById(R.id.point_c),
				(ImageView) headView.findViewById(R.id.point_d),
				(ImageView) headView.findViewById(R.id.point_e), };
		adapter = new MediaFlipFragmentAdapter(getFragmentManager(), getActivity(), 1, "");
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				// Highlights the dot whose index equals the current item and whitens all the
				// others.
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem()) {
						points[i].setImageResource(R.drawable.point_r);
					} else {
						points[i].setImageResource(R.drawable.point_w);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		backPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After stepping back there is always a page ahead, so forward stays visible. The
				// arrows and dots are recomputed from the item the pager reports after the move.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				if (pager.getCurrentItem() == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem()) {
						points[i].setImageResource(R.drawable.point_r);
					} else {
						points[i].setImageResource(R.drawable.point_w);
					}
				}
			}
		});

		forwardPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the back handler. Only reaching the last adapter page hides the
				// forward arrow.
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				if (pager.getCurrentItem() == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem()) {
						points[i].setImageResource(R.drawable.point_r);
					} else {
						points[i].setImageResource(R.drawable.point_w);
					}
				}
			}
		});

		voteView = (ListView) view.findViewById(R.id.vote_list);
		// The header takes list position 0, so list positions are one ahead of indices into
		// models, and getCount() includes it.
		voteView.addHeaderView(headView);
		voteAdpter = new VoteAdpter(getActivity());
		voteView.setAdapter(voteAdpter);
		voteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position 0 is the list header
				if (position > 0 && models.get(position - 1).getStatus() != 10) {
					Intent intent = new Intent(getActivity(), GiftActivity.class);
					intent.putExtra("url", models.get(position - 1).getVoteUrl());
					getActivity().startActivity(intent);
				}
			}
		});
		voteView.setOnScrollListener(this);
		
		// Initial load: the first page of 8 from offset 0, which replaces the list through
		// getModelsListener.
		task = new VoteGetTask(getActivity(), 0, 8, getModelsListener);
		task.executeA(null, null);

		
		return view;
	}

	/**
	 * Replaces the list with a fresh page on the initial load and on refresh, stores it in
	 * DataCarryer and rebuilds the carousel. It runs for both the earlier and the network
	 * responses, so the UI is drawn twice when both succeed. A null result shows the get_data_fail
	 * toast instead.
	 */
	onGetModelsListener getModelsListener = new onGetModelsListener() {

		@Override
		public void onGetModels(ArrayList<StarVoteRankModel> result, boolean fromLocal) {
			if (result != null) {
				VoteFragment.this.models = result;
				DataCarryer.voteRankModels = result;
				voteAdpter.setModels(models);
				voteAdpter.notifyDataSetChanged();
				
				ArrayList<XFile> files = new ArrayList<XFile>();
				// Takes at most the first five entries, e.g. 8 results give indices 0 to 4.
				// Entries without picDetail are skipped, so files may hold fewer than five and the
				// dots line up with files, not entries.
				for (int i = 0; i < (result.size() <= 5 ? result.size() : 5); i++) {
					XFile model = result.get(i).getPicDetail();
					if (model == null) {
						continue;
					}
					model.setmType(300);
					files.add(model);
				}
				adapter.getFiles().clear();
				adapter.getFiles().addAll(files);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < files.size(); i++) {
					points[i].setVisibility(View.VISIBLE);
				}
				// Zero or one picture needs no arrows. With more pictures the carousel starts on
				// page 0, so only forward is shown.
				switch (files.size()) {
				case 0:
				case 1:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.GONE);
					break;
				default:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.VISIBLE);
					break;
				}
				// Resets to the first page only once the pager has child views.
				if (pager.getChildCount() > 0) {
					pager.setCurrentItem(0);
				}
				// Marks dot 0 as current, matching the reset to page 0.
				points[0].setImageResource(R.drawable.point_r);
				starName.setText(sName);
				
			} else {
				Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.get_data_fail), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Appends a further page to models, then rebuilds the carousel from the whole list, so the
	 * carousel still shows the first five entries rather than the new page.
	 */
	onGetModelsListener getMoreListener = new onGetModelsListener() {

		@Override
		public void onGetModels(ArrayList<StarVoteRankModel> result, boolean fromLocal) {
			if (result != null) {
				models.addAll(result);
				DataCarryer.voteRankModels = models;
				voteAdpter.setModels(models);
				voteAdpter.notifyDataSetChanged();
				
				ArrayList<XFile> files = new ArrayList<XFile>();
				for (int i = 0; i < (models.size() <= 5 ? models.size() : 5); i++) {
					XFile model = models.get(i).getPicDetail();
					if (model == null) {
						continue;
					}
					model.setmType(300);
					files.add(model);
				}
				adapter.getFiles().clear();
				adapter.getFiles().addAll(files);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < files.size(); i++) {
					points[i].setVisibility(View.VISIBLE);
				}
				switch (files.size()) {
				case 0:
				case 1:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.GONE);
					break;
				default:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.VISIBLE);
					break;
				}
				if (pager.getChildCount() > 0) {
					pager.setCurrentItem(0);
				}
				points[0].setImageResource(R.drawable.point_r);
				starName.setText(sName);
				
			} else {
				Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.get_data_fail), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Callback invoked on the UI thread by VoteGetTask. fromLocal is true for models delivered
	 * through progress and false for the final result.
	 */
	interface onGetModelsListener {
		public void onGetModels(ArrayList<StarVoteRankModel> result, boolean fromLocal);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a load that is still running when the fragment is destroyed.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Loads one page of size entries beginning at start. Each result goes to listener, which
	 * decides whether to replace or append.
	 */
	public class VoteGetTask extends com.solralix.x63.http.AsyncTask<Void, ArrayList<StarVoteRankModel>, ArrayList<StarVoteRankModel>> {
		
		Dialog dialog;
		Context context;
		ArrayList<StarVoteRankModel> rankModels;
		int start;
		int size;
		onGetModelsListener listener;
		
		public VoteGetTask(Context context, int start, int size, onGetModelsListener listener) {
			this.context = context;
			this.start = start;
			this.size = size;
			this.listener = listener;
		}
		
		@Override
		protected ArrayList<StarVoteRankModel> doInBackground(Void... arrays) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.GETVOTES;
			paras.put("sid", Constants.SID);
			paras.put("pmtfs", "300-150,300-250");
			paras.put("start", start + "");
			paras.put("size", size + "");
			url = ServerStub.buildURL(paras, url);
			
			//获取db数据
			if (fromLocal) {
				JSONObject tempJson = ServerStub.JSONRequest(url , false, true);
				if (tempJson != null) {
					if (tempJson.optInt("status") == 200) {
						tempJson = tempJson.optJSONObject("attachment");
						JSONArray array = tempJson.optJSONArray("list");
						rankModels = StarVoteRankModel.getModels(array);
						rankModels.setTotal(tempJson.optInt("total"));
						// Each status-200 response overwrites sName, so the network response's
						// sname wins when both arrive.
						sName = SolraLixDragonApp.app.getString(R.string.vote_star).replace("$var", tempJson.optString("sname"));
						// Hands these models to onProgressUpdate on the UI thread before the
						// network request starts.
						publishProgress(rankModels);
						fromLocal = false;
					}
				}
			}
			
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			if (json != null) {
				if (json.optInt("status") == 200) {
					json = json.optJSONObject("attachment");
					JSONArray array = json.optJSONArray("list");
					rankModels = StarVoteRankModel.getModels(array);
					rankModels.setTotal(json.optInt("total"));
					sName = SolraLixDragonApp.app.getString(R.string.vote_star).replace("$var", json.optString("sname"));
				}
			}
			return rankModels;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<StarVoteRankModel> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Passes false as fromLocal so the listener can tell the final result from the earlier
			// one.
			listener.onGetModels(result, false);
		}

		@Override
		protected void onProgressUpdate(
				ArrayList<StarVoteRankModel>... values) {
			super.onProgressUpdate(values);
			// A non-empty values array carries early models. An empty one instead opens the
			// waiting dialog, which onPostExecute dismisses.
			if (values != null && values.length > 0) {
				listener.onGetModels(values[0], true);
			} else {
				dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
				dialog.show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void refresh() {
		// Reloads from offset 0 with the replacing listener.
		task = new VoteGetTask(getActivity(), 0, 8, getModelsListener);
		task.executeA(null, null);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pages in when scrolling stops with the last row visible. getCount() includes the header,
		// so count - 1 is the last entry. For example, with 8 loaded of a total of 20, it loads
		// from start 8, then from start 16, and stops once 20 are loaded. The running check keeps
		// it to one page request at a time.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (models.size() < models.getTotal() && task.getStatus() != AsyncTask.Status.RUNNING) {
				task = new VoteGetTask(getActivity(), models.size(), 8, getMoreListener);
				task.executeA(null, null);
			}
		}
	}
}
