/*
 * Shows the visitors of the user given by "guid" in a list with a footer status row, using a
 * single request. newInstance keeps guid in a field, and onCreate starts one GetVisitorsTask whose
 * callback passes the result to showData. onCreateView builds the list with a footer showing a
 * loading message and a VisitorListAdapter over the visitors list. showData either removes the
 * footer and appends the users or switches the footer text to a no-recent-visitors message. Both
 * scroll callbacks are empty, so no further pages are requested.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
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
import com.solralix.x63.entity.Visitors;
import com.solralix.x63.http.task.GetVisitorsTask;

import java.util.ArrayList;
import java.util.List;

public class VistorFragment extends UserListFragment{

	String guid;
	private ListView vistorList;

	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	private Visitors visitorEntry;
	View footerView;

	
	public static VistorFragment newInstance(Bundle extras) {
		VistorFragment fragment = new VistorFragment();
		// guid names the user both for the request and for the adapter.
		fragment.guid = extras.getString("guid");
		return fragment;
	}

	GetVisitorsTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		task = new GetVisitorsTask(guid, String.valueOf(visitors.size()),false,getActivity(), new GetVisitorsTask.VisitorsCallback() {
			
			@Override
			public void getVisitors(Visitors visitors) {
				showData(visitors);
			}
		});
		task.executeA(null,null);

	}
	
	private void showData(Visitors visitors){
		this.visitorEntry = visitors;
		// A null response or a visit count of zero leaves the list empty and turns the loading
		// footer into the no-visitors message.
		if (visitorEntry!= null&&visitorEntry.getVisicount()!=0) {
			// The footer is dropped once real rows arrive; the users are appended without clearing
			// because only one request is made.
			vistorList.removeFooterView(footerView);
			this.visitors.addAll(visitorEntry.getUsers());
			adapter.notifyDataSetChanged();
		}else {
			((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.no_recent_visitors));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		vistorList = (ListView) view.findViewById(R.id.vistor_list);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Footer clicks are ignored, and since there are no headers the position indexes
				// visitors directly.
				if (view != footerView) {
				Intent intent=new Intent(getActivity(), StubActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("guid", visitors.get(position).getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intent);
				}
			}
		});
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// The footer shows loading text until showData either removes it or replaces the text.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.loading_visitors));
		vistorList.addFooterView(footerView);
		adapter = new VisitorListAdapter(visitors, getActivity(),guid);
		vistorList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
