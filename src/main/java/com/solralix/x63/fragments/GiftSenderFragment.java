/*
 * Lists the users who sent gifts for sid, paging through one of two tasks: TheGiftSendCountTask
 * when xpType is positive, GetSenderTask otherwise. Both report a total and a batch of users, and
 * showData replaces or appends the batch in visitors, which the VisitorListAdapter renders. The
 * first page is requested in onCreate. Later pages start when the list rests with its last row
 * visible while fewer than total users are held. A footer row shows a loading hint until data
 * arrives, or an empty message when none does.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.GetSenderTask;
import com.solralix.x63.http.task.TheGiftSendCountTask;

import java.util.ArrayList;
import java.util.List;

public class GiftSenderFragment extends UserListFragment {

	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	/**
	 * Count reported with each response; paging stops once visitors reaches it, and no paging
	 * starts before the first response sets it.
	 */
	private int total;
	
	View footerView;
	String sid;
	int xpType;

	GetSenderTask getSendersTask;
	TheGiftSendCountTask theGiftSendTask;
	/**
	 * sid and xpType are set as plain fields, not arguments; xpType above zero switches to the
	 * send-count task and the adapter's count display.
	 */
	public static GiftSenderFragment newInstance(String sid,int xptype) {
		GiftSenderFragment fragment = new GiftSenderFragment();
		fragment.sid = sid;
		fragment.xpType = xptype;
		return fragment;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request(0, false);
	}

	private void request(final int start, final boolean add) {
		if(xpType > 0){
			// Only a load-more is skipped while the previous task of the same kind still runs; a
			// first-page request always starts a new task.
			if (add) {
				if(theGiftSendTask != null && theGiftSendTask.getStatus() == AsyncTask.Status.RUNNING)
					return;
			}
			theGiftSendTask = new TheGiftSendCountTask(start, sid,xpType, new GetSenderTask.GetSenderListener() {
				
				@Override
				public void onPostsenders(int total, List<UserInfo> users) {
					GiftSenderFragment.this.total =  total;
					// add is captured from the request, so each response knows whether to append.
					showData(users, add);
				}
				
				@Override
				public void onError() {
				}
			});
			theGiftSendTask.executeA(null,null);
		}else{
			if (add) {
				if(getSendersTask != null && getSendersTask.getStatus() == AsyncTask.Status.RUNNING)
					return;
			}
			getSendersTask = new GetSenderTask(start, sid, new GetSenderTask.GetSenderListener() {
				
				@Override
				public void onPostsenders(int total, List<UserInfo> users) {
					GiftSenderFragment.this.total =  total;
					showData(users, add);
				}
				
				@Override
				public void onError() {
				}
			});
			getSendersTask.executeA(null,null);
		}
	}

	private void showData(List<UserInfo> list, boolean add) {
		// A first page replaces the list; later pages are appended.
		if (!add) {
			visitors.clear();
		}
		visitors.addAll(list);
		adapter.notifyDataSetChanged();
		// Once any user is shown the footer row is removed; with none it stays, and its tip
		// changes from the loading text to the empty message.
		if(visitors.size()>0){
			vistorList.removeFooterView(footerView);
		}else{
			((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText("还没有人应援哦!");
		}
	}

	private ListView vistorList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		vistorList = (ListView) view.findViewById(R.id.vistor_list);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The footer is itself a list row, so clicks on it are ignored; with no header,
				// other positions index visitors directly.
				if(itemView != footerView){
					Intent intent = new Intent(getActivity(),StubActivity.class);
						
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle",bundle);
					intent.putExtra("fragmentclass",HomepageFragment.class);
					
					
					startActivity(intent);
				}
			}
		});
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle and touch scrolling both count and only a fling is ignored. For example,
				// with 20 of 45 held, the next request starts at offset 20.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (view.getCount() - 1 == view.getLastVisiblePosition()) {
						if (visitors.size() < total)
							request(visitors.size(), true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText("正在加载...");
		// Added before setAdapter so the loading hint shows while the first page is fetched.
		vistorList.addFooterView(footerView);
		adapter = new VisitorListAdapter(visitors, getActivity(),SolraLixDragonApp.user.getId());
		adapter.setGiftSenderList(true);
		if(xpType > 0)
			adapter.setGiftSendCount(true);
		vistorList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
