/*
 * Shows a ranked list of users fetched page by page through FansTopTask. When the uid argument is
 * the signed-in user's id, a header also shows that user's own score, rank and progress to the
 * next level. A first page is requested in onCreate and again on pull-to-refresh, both with offset
 * "0", and it replaces the list. Stopping the scroll at the last row requests the next page, using
 * the current row count as offset, and appends it. Each response passes through update, which
 * keeps the latest FansEntity, refills itemUserInfos for the adapter and refreshes the header.
 * Tapping a row opens that user's HomepageFragment inside StubActivity.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.MoreScoreActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.FansEntity;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FansTopTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FriendRankFragment extends Fragment{


	private PullToRefreshListView refreshView;
	private ListView friendRankList;
	private FriendRankAdapter adapter;
	
	/**
	 * Backing list for FriendRankAdapter. A first-page response replaces it and a load-more
	 * response appends to it. Its size is both the next page offset and the value checked against
	 * the 90-row cap.
	 */
	private List<UserInfo> itemUserInfos = new ArrayList<UserInfo>();
	
	/**
	 * Most recent request; the scroll listener checks its status so only one load-more runs at a
	 * time.
	 */
	private FansTopTask task;
	
	private String uid;
	
//	"我"的页面特有的头部字段
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView score;
	private TextView rank;
	private TextView nextScore;
	
	
	/**
	 * Last response received; it stays null until the first page arrives, which keeps load-more
	 * from starting before then.
	 */
	FansEntity fansEntity;

	/**
	 * Needed when the system recreates the fragment; uid then comes from the saved arguments in
	 * onCreate.
	 */
	public FriendRankFragment() {
	}

	/**
	 * The bundle, which must hold "uid", becomes the arguments, so a fragment the system rebuilds
	 * through the no-argument constructor reads the same uid in onCreate.
	 */
	public FriendRankFragment(Bundle bundle) {
		setArguments(bundle);
		uid = bundle.getString("uid");
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments covers both constructors, since the bundle constructor stores
		// its bundle there too.
		uid = getArguments().getString("uid");
		// Offset "0" with loadMore false asks for the first page, which replaces any rows already
		// held.
		request("0",false);
	}
	
	private void request(final String start,final boolean loadMore){
		task = new FansTopTask(start,new FansTopTask.FansCallback() {

			@Override
			public void postFans(FansEntity fansEntity,boolean loadMore) {
				// The loadMore flag comes back from the task, so update chooses between replacing
				// and appending from it.
				update(fansEntity,loadMore);
				// Stops the pull-to-refresh indicator whether the response answers a refresh, the
				// initial load or a load-more.
				refreshView.onRefreshComplete();
			}

		}, loadMore, getActivity());
		task.executeA(null,null);
	}

	private void update(FansEntity entity,boolean loadMore){
		fansEntity = entity;
		if(!loadMore){
			// A first-page response clears before adding, so a refresh does not duplicate rows.
			itemUserInfos.clear();
			itemUserInfos.addAll(entity.getUsers());
			// header exists only on the signed-in user's own ranking, so other users' lists skip
			// the header update.
			if(header != null){
				updateHeader(entity);
			}
			adapter.notifyDataSetChanged();
		}else{
			// Load-more only appends; the header keeps the values from the last first-page
			// response.
			itemUserInfos.addAll(entity.getUsers());
			adapter.notifyDataSetChanged();
		}
	}
	
	View header;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_rank_list, null);
		// The international build hides the entry for getting more points.
		if(SolraLixDragonApp.internationalVersion){
			view.findViewById(R.id.get_more_score).setVisibility(View.GONE);
		}
		view.findViewById(R.id.get_more_score).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MoreScoreActivity is opened from the callback passed to LoginHelper.login rather
				// than directly.
				LoginHelper.login(getActivity(),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),MoreScoreActivity.class);
						startActivity(intent);
					}
				});
			}
		});
		refreshView = (PullToRefreshListView) view.findViewById(R.id.friend_rank_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request("0",false);
			}

		});
		friendRankList = refreshView.getRefreshableView();
		friendRankList.setHeaderDividersEnabled(false);
		// The own-score header is added only when this list belongs to the signed-in user, and
		// before setAdapter so the ListView includes it.
		if(uid.equals(SolraLixDragonApp.user.getId())){
			header = LayoutInflater.from(getActivity()).inflate(R.layout.friends_rank_header, null);
			initHeader(header);
			friendRankList.addHeaderView(header);
		}
		adapter = new FriendRankAdapter();
		friendRankList.setAdapter(adapter);
		friendRankList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// getCount includes the header row, so this is true when the last row of the
					// list is on screen.
					if(view.getCount() - 1 == view.getLastVisiblePosition()){
						// Loads more only when no request is running, a first page has arrived and
						// fewer than 90 rows are held. For example, with 40 rows the next call
						// asks for offset "40" and appends.
						if(task.getStatus() != AsyncTask.Status.RUNNING && fansEntity != null && itemUserInfos.size() < 90){
							request(String.valueOf(itemUserInfos.size()), true);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}
	
	private void initHeader(View view){
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		score = (TextView) view.findViewById(R.id.friend_score);
		rank = (TextView) view.findViewById(R.id.friend_rank);
		nextScore = (TextView) view.findViewById(R.id.next_level_score);
	}
	
	private void updateHeader(FansEntity entity){
		// The header takes picture, VIP mark, score and level from the app-wide user; only the
		// rank comes from the response.
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).placeholder(R.drawable.default_user).into(userImage);
		if(SolraLixDragonApp.user.getVip()!=0){
			vipIcon.setVisibility(View.VISIBLE);
		}else{
			vipIcon.setVisibility(View.GONE);
		}
		score.setText(SolraLixDragonApp.user.getScore()+" "+SolraLixDragonApp.app.getString(R.string.score));
		int level = SolraLixDragonApp.user.getUser_level();
		if (SolraLixDragonApp.internationalVersion) {
			rank.setText(String.valueOf(entity.getMyRank()));
			// Level 15 or above is shown as the top level. Below that, the gap is the next level's
			// threshold minus the current score. For example, level 14 with a threshold of 5000
			// for level 15 and 4200 points gives "Need800 points to upgrade". With no map or no
			// entry the text is left unchanged.
			if (level >= 15) {
				nextScore.setText("Highest Level");
			} else if (SolraLixDragonApp.levelScoreMap != null && SolraLixDragonApp.levelScoreMap.get(level+1) != null) {
				long nextscore = SolraLixDragonApp.levelScoreMap.get(level+1);
				nextScore.setText("Need"+(nextscore - SolraLixDragonApp.user.getScore()) + " points to upgrade");
			}
		} else {
			// The other build shows the same rank and level gap as Chinese text.
			rank.setText("第"+entity.getMyRank()+"名");
			if (level >= 15){
				nextScore.setText("您已经是最高级别");
			}else if(SolraLixDragonApp.levelScoreMap != null && SolraLixDragonApp.levelScoreMap.get(level+1)!=null){
				long nextscore = SolraLixDragonApp.levelScoreMap.get(level+1);
				nextScore.setText("距离下一个等级还差"+(nextscore - SolraLixDragonApp.user.getScore()) + "积分");
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends any refresh animation still running as the list view goes away.
		refreshView.onRefreshComplete();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rows come straight from itemUserInfos; the position passed here is the data index, not the
	 * ListView position that includes the header.
	 */
	class FriendRankAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemUserInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return itemUserInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder holder;
			// Lookups run once per inflated row; the holder is kept as the view's tag and reused
			// when the row is recycled.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.friend_rank_item, null);
				holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				holder.nick = (TextView) convertView.findViewById(R.id.user_name);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);
				holder.score = (TextView) convertView.findViewById(R.id.user_score);
				holder.level = (TextView) convertView.findViewById(R.id.user_level);
				holder.userGender = (ImageView) convertView.findViewById(R.id.user_gender);
				holder.taskManIcon = (ImageView) convertView.findViewById(R.id.user_position);
				convertView.setTag(holder);

			}else{

				holder = (Holder) convertView.getTag();
			}

			final UserInfo user = itemUserInfos.get(position);
			// The picture is only loaded when the URL is non-empty; otherwise the row shows the
			// default picture.
			if(user.getHeadimage() != null && !user.getHeadimage().equals("")){
				Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage()).placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {
					
					@Override
					public String key() {
						return "";
					}
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						// The source is recycled once the rounded copy exists, leaving only the
						// returned bitmap in use.
						if(source != null){
							source.recycle();
						}
						return bmp;
					}
				}).into(holder.userImage);
			} else {
				// Cancels any load still pending for a recycled row so an earlier user's picture
				// cannot replace the default.
				Picasso.with(SolraLixDragonApp.app).cancelRequest(holder.userImage);
				holder.userImage.setImageResource(R.drawable.default_circle_user_img);
			}

			
			// The rank number comes from the list position, so the first row reads "1." followed
			// by the nickname.
			String name = (position+1)+"."+user.getNickname();
			WidgetUtils.setEmojiText(holder.nick,name);
			WidgetUtils.showUserGender(holder.userGender, user.getGender());
			WidgetUtils.setUserLevel(holder.level, user.getUser_level());
			WidgetUtils.setUserRcode(holder.taskManIcon, user.getRcode());
			holder.score.setText(String.valueOf(user.getScore())+" "+SolraLixDragonApp.app.getString(R.string.score));
			// Both branches set visibility and colour because rows are reused; VIP names are
			// opaque red, others dark grey.
			if(user.getVip()!=0){
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nick.setTextColor(0xffff0000);
			}else{	
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(0xff313131);
			}
			// A new listener on each bind ties the click to this row's current user, passed to
			// HomepageFragment as "guid" inside the "bundle" extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
						
					Bundle bundle = new Bundle();
					bundle.putString("guid", user.getId());
					intent.putExtra("bundle",bundle);
					intent.putExtra("fragmentclass",HomepageFragment.class);
					
					
					startActivity(intent);
				}
			});

			return convertView;
		}	

	}

	class Holder{
		ImageView userImage;
		TextView nick;
		ImageView vipIcon;
		TextView score;
		TextView level;
		ImageView userGender;
		ImageView taskManIcon;
	}

	
}
