/*
 * Shows one tab's timeline as a pull-to-refresh list under a header that holds a title image, a
 * round avatar, a fan count and a sign-in panel. onCreate starts a GetPagesTask for the first
 * page, pull-to-refresh starts another from "0", and scrolling near the end requests the page
 * after the last row's id. When a network load finishes, updateUI redraws the list and may post
 * message 5 to the handler, which runs the recommendation flow and adds or removes placeholder
 * rows. Two receivers, registered in onCreate and unregistered in onDestroy, keep the fan count
 * and sign-in panel in step with global app state.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.adapter.TimeLineAdapter;
import com.solralix.x63.data.Sign;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.SignTask;
import com.solralix.x63.transction.NewsRecommend;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;

public class BoardFragment extends SquareBaseFragment{

	/**
	 * Action string for refreshing local data; it is not registered or sent here.
	 */
	public static final String UPDATE_LOCAL_ACTION="com.solralix.updatelocal.data";	
	public static String TAG=BoardFragment.class.getSimpleName();
	/**
	 * Sent through LocalBroadcastManager after a successful sign-in, so every registered
	 * instance's signReceiver redraws its sign-in panel.
	 */
	public static final String SIGN_ACTION="com.solralix.x63.signaction";

	int lastfirstVisibleItem = 0;
	int currfirstVisibleItem = 0;
	int lastAction = -1;

	ViewGroup header;
	private View headerView;
	private TimeLineAdapter adapter;
	private PullToRefreshListView reflashListView;
	private ListView listView;
	private WebTab webTab;
	private String circleImageUrl;
	private String titleImageUrl;
	private ImageView titleBgImage;
	private ImageView titleCircleImage;
	private TextView fansNum;
	private View sign;
	private TextView signTxt;
	private TextView signRank;
	private TextView signStatus;
	private int onActivityIndex;


	/**
	 * Copies the arguments straight into fields as well as setArguments; a system-recreated
	 * instance gets none of these fields, which is why onCreate falls back to the saved state.
	 */
	public static BoardFragment newInstance(Bundle args) {
		BoardFragment f = new BoardFragment();
		f.setArguments(args);
		f.webTab = (WebTab) args.getSerializable("webtab");
		f.circleImageUrl = args.getString("circleImageUrl");
		f.titleImageUrl = args.getString("titleImageUrl");
		f.onActivityIndex= args.getInt("index");
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the fields are empty, so a fresh newInstance call keeps its own
		// values; webTab must be non-null after this, since the next step dereferences it.
		if (savedInstanceState!=null&&webTab==null) {
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			circleImageUrl = savedInstanceState.getString("circleImageUrl");
			titleImageUrl = savedInstanceState.getString("titleImageUrl");

		}

		// Starts the first page load as soon as the fragment is created, before any view exists;
		// results reach the screen later through updateUI.
		task = new GetPagesTask(webTab.getName(), "0", true,20,true);
		task.executeA(new Void[] { null, null });
		
		// The fan-count receiver is global, while the sign receiver is app-local; both are removed
		// in onDestroy.
		getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(signReceiver, new IntentFilter(SIGN_ACTION));
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState!=null) {
			outState.putSerializable("webtab", webTab);
			outState.putString("circleImageUrl", circleImageUrl);
			outState.putString("titleImageUrl", titleImageUrl);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		dLog.i("test_during", "BoardFragment.onCreateView:"+System.currentTimeMillis());
		View view = inflater.inflate(R.layout.board_frag, null);
		reflashListView = (PullToRefreshListView) view.findViewById(R.id.timeline_listview);
		listView = reflashListView.getRefreshableView();
		headerView = inflater.inflate(R.layout.time_line_header, null);

		listView.setHeaderDividersEnabled(true);
		// The header scrolls with the list, so the list's position indexes include it.
		listView.addHeaderView(headerView);



		titleBgImage = (ImageView) headerView.findViewById(R.id.star_title_image);
		titleCircleImage = (ImageView) headerView.findViewById(R.id.center_img);
		fansNum = (TextView) headerView.findViewById(R.id.fans_num);
		sign = headerView.findViewById(R.id.go_sign);
		signTxt = (TextView) headerView.findViewById(R.id.sign_text);
		signStatus = (TextView) headerView.findViewById(R.id.sign_status);
		signRank = (TextView) headerView.findViewById(R.id.sign_num);

		// Login runs first; its callback then branches on whether the user has already signed in
		// today.
		sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					// An already signed-in user is sent to a web page instead of signing again;
					// the URL carries app id, user id, token and package name as query parameters.
					if (SolraLixDragonApp.user.isLoved()) {
						Intent intent=new Intent(getActivity(),RecommendActivity.class);
						intent.putExtra("url", Constants.SIGN_WEB_URL+"?appid="+Constants.PID+"&uid="+SolraLixDragonApp.user.getId()+"&token="+SolraLixDragonApp.token+"&pname="+Constants.PACKAGENAME);
						intent.putExtra("title", SolraLixDragonApp.app.getString(R.string.re_signin));
						startActivity(intent);
					}else {
						// The result comes back asynchronously through signResult below.
						mTask = new SignTask(getActivity(),signResult);
						mTask.executeA(new Void[]{null,null});
					}
					}
				});
			}
		});

		setSign();

		titleCircleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), UserListAcitvity.class);
				it.putExtra("from", "app_admins");
				startActivity(it);
				getActivity().overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_left);
				
				System.gc();
			}
		});
		// The fans_num string holds a ":$var" token: a count of 0 drops it entirely, while 12
		// turns it into ":12".
		if (SolraLixDragonApp.fansNum<1) {
			fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ""));
		}else {
			fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ":"+SolraLixDragonApp.fansNum));
		}

		// Images load only when a URL was supplied; the avatar shows default_user until its
		// download finishes.
		if (!TextUtils.isEmpty(circleImageUrl))
			Picasso.with(SolraLixDragonApp.app)
			.load(circleImageUrl)
			.placeholder(R.drawable.default_user)
			.into(titleCircleImage);
		if (!TextUtils.isEmpty(titleImageUrl))
			Picasso.with(SolraLixDragonApp.app)
			.load(titleImageUrl)
			.into(titleBgImage);


		initListViewStyle();
		dLog.i("test_during", "BoardFragment.onCreateView over:"+System.currentTimeMillis());
		return view;
	}
	
	SignTask mTask;
	/**
	 * Only status 200 counts as success; any other status leaves user state and the header
	 * untouched.
	 */
	SignTask.SignResult signResult=new SignTask.SignResult() {
		@Override
		public void signResult(Sign sign) {
			if (sign.getSignStatus()==200) {
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				setSign();
				// The broadcast also reaches this fragment's own signReceiver, so setSign runs
				// twice here, which is harmless because it only sets text.
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent(SIGN_ACTION));
			}
		}
	};
	
	/**
	 * The adapter shares the datas list and the handler, so rows it inserts or removes through
	 * messages show up on the next notifyDataSetChanged.
	 */
	private void initListViewStyle() {
		adapter = new TimeLineAdapter(datas, getActivity(), false,hander);

		reflashListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				dLog.i(TAG,"tag:"+webTab.getTagtype());
				// "0" restarts from the top; the paging call below passes the last row's id in the
				// same position.
				task = new GetPagesTask(webTab.getName(), "0", true);
				task.executeA(new Void[]{null, null});
				// Tells other listeners which tab (the "index" argument) was refreshed so its top
				// bubble can be cleared.
				Intent intent=new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int pos = listView.getLastVisiblePosition();
				int total = listView.getCount();
				int first = listView.getFirstVisiblePosition();
				// load the next page once the list is scrolled near its end
				int needLoadCount = total - 7;
				// With getCount 30, needLoadCount is 23, so a state change with the last visible
				// position at 23 or more and the first above 1 loads more; a count of 13 or less
				// never pages, and the RUNNING check stops overlapping loads.
				if (first > 1 && pos >= needLoadCount
						&& needLoadCount > 6
						&& task.getStatus() != AsyncTask.Status.RUNNING) {
					// Requires a non-empty datas list, since it reads the last row's id.
					task = new GetPagesTask(webTab.getName(),
							datas.get(datas.size() - 1).getId(), false, 20, false);
					task.executeA(new Void[] { null, null });
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				currfirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends any pending pull indicator so it doesn't outlive the view.
		if (reflashListView != null)
			reflashListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		// Mirrors the registrations in onCreate: the global receiver with the activity, the sign
		// receiver with the local manager.
		getActivity().unregisterReceiver(fansNumReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(signReceiver);
		// Only a still-running page load is cancelled; finished tasks are left as they are.
		if (task!=null&&task.getStatus()== AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task=null;
		}
	}

	/**
	 * Uses the same ":$var" rule as onCreateView, reading the count from app-wide state rather
	 * than from the intent.
	 */
	private BroadcastReceiver fansNumReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SolraLixDragonApp.fansNum<1) {
				fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ""));
			}else {
				fansNum.setText(getActivity().getString(R.string.fans_num).replace(":$var", ":"+SolraLixDragonApp.fansNum));
			}
		}
	};

	private BroadcastReceiver signReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setSign();
		}
	};
	/**
	 * Fills the panel from the global user: signed-in users get the "had signed" label, others the
	 * "sign in" label, and both show the day count.
	 */
	private void setSign(){
		if(SolraLixDragonApp.user.isLoved()){
			signTxt.setText(R.string.had_signin);
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)
					+ SolraLixDragonApp.user.getLoveRank());

			// A rank of 0 or above 999 shows the thousand-rank hint instead of a number; for
			// example, 57 shows the rank symbol followed by 57, while 1000 shows the hint.
			if (SolraLixDragonApp.user.getLoveRank() == 0
					|| SolraLixDragonApp.user.getLoveRank() > 999) {

				signRank.setText(SolraLixDragonApp.app
						.getString(R.string.signin_rank_symbol)
						+ SolraLixDragonApp.app
						.getString(R.string.thounand_rank_hint));
			} else {
				signRank.setText(SolraLixDragonApp.app
						.getString(R.string.signin_rank_symbol)
						+ SolraLixDragonApp.user.getLoveRank());
			}
		}else {
			signTxt.setText(R.string.signin);
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));

			// Same rule for users who have not signed in, except any rank below 1 also falls to
			// the hint.
			if (SolraLixDragonApp.user.getLoveRank() < 1
					|| SolraLixDragonApp.user.getLoveRank() > 999) {

				signRank.setText(SolraLixDragonApp.app
						.getString(R.string.signin_rank_symbol)
						+ SolraLixDragonApp.app
						.getString(R.string.thounand_rank_hint));
			} else {
				signRank.setText(SolraLixDragonApp.app
						.getString(R.string.signin_rank_symbol)
						+ SolraLixDragonApp.user.getLoveRank());
			}
		}
	}

	/**
	 * local appears to mark data that came from a local source rather than the network: local
	 * updates only redraw the list, while network updates also close the pull indicator.
	 */
	@Override
	public void updateUI(boolean reload, boolean local) {
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
			if (!local&&reload&&SolraLixDragonApp.user.getHasRegist()!= 0) {

				
				// Removing any queued 5 before sending keeps repeated reloads from stacking
				// several recommendation requests.
				hander.removeMessages(5);
				hander.sendEmptyMessage(5);
			}
		}
		if (reflashListView != null&&!local)
		{
			reflashListView.onRefreshComplete();
			
		}

	}

	// Inserts or removes the placeholder rows (show types 4 and 5) and drives the recommendation flow
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Type-4 placeholder goes at index 1, just below the first row, or at 0 when the list
			// is empty.
			case 1:
				StarPoint sp = new StarPoint();
				sp.setShowType(4);
				if (datas.size() != 0)
					datas.add(1, sp);
				else 
					datas.add(sp);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			// Replaces a type-4 placeholder with a type-5 one in the same slot; if the slot
			// doesn't hold type 4, the new row is inserted without removing anything.
			case 2:
				StarPoint sp1 = new StarPoint();
				sp1.setShowType(5);
				if (datas.size() > 1) {
					StarPoint tmp = datas.get(1);
					if (tmp.getShowType() == 4)
						datas.remove(1);

					datas.add(1, sp1);
				} else {
					// An empty list just gets the row; with one row, a type-4 row is swapped out,
					// otherwise the new row is appended after it.
					if(datas.size() == 0){
						datas.add(sp1);
					}else {
					StarPoint tmp = datas.get(0);
					if (tmp.getShowType() == 4)
						datas.remove(0);
					datas.add(sp1);
					}

				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			// Removes the type-4 placeholder only if it sits at index 1, or at 0 for a one-row
			// list.
			case 3:
				if (datas.size() > 1) {
					StarPoint tmp = datas.get(1);
					if (tmp.getShowType() == 4)
						datas.remove(1);
				} else if (datas.size() != 0) {
					StarPoint tmp = datas.get(0);
					if (tmp.getShowType() == 4)
						datas.remove(0);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			// Same as case 3 but for the type-5 placeholder.
			case 4:
				if (datas.size() > 1) {
					StarPoint tmp = datas.get(1);
					if (tmp.getShowType() == 5)
						datas.remove(1);
				} else if (datas.size() != 0) {
					StarPoint tmp = datas.get(0);
					if (tmp.getShowType() == 5)
						datas.remove(0);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			// Creates NewsRecommend lazily with this handler, so its replies come back as further
			// messages; cases 6 and 7 rely on this having run first.
			case 5:

				if(newsRecommend==null)newsRecommend=new NewsRecommend(this);
				newsRecommend.request();
				
				break;
			// Parses Constants.PID as an int; a non-numeric PID would throw here.
			case 6:
				newsRecommend.follow(Integer.parseInt(Constants.PID));
				break;
			case 7:
			{
				newsRecommend.startApplyPage(getActivity());

			}
			break;
			default:
				break;
			}
		};
	};
	NewsRecommend newsRecommend;

	
	/**
	 * Same restart from "0" as pull-to-refresh, but without the top-bubble broadcast.
	 */
	@Override
	public void refresh() {
		dLog.i(TAG,"tag:"+webTab.getTagtype());
		task = new GetPagesTask(webTab.getName(), "0", true);
		task.executeA(new Void[]{null, null});
	}

}
