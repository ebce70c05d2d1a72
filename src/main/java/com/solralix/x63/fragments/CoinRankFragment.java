/*
 * Shows a paged ranking of users by coins spent in a pull-to-refresh list, plus a header about the
 * current user when the page belongs to them. The uid argument, compared with the global user's
 * id, decides whether the header and the top-up button appear. request starts a CoinRankAsyncTask
 * from a start offset; its callback ends the refresh animation, and update either replaces
 * itemUserInfos (first page or pull to refresh) or appends to it (scroll to bottom). The adapter
 * renders itemUserInfos, numbers each row by its position, and opens that user's homepage on a
 * tap.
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
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.CoinRankEntity;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.CoinRankAsyncTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class CoinRankFragment extends Fragment {
	
	private ListView coinRankList;
	/**
	 * Read by the adapter; it is refilled in place for a first page and grows when more pages
	 * load.
	 */
	private List<UserInfo> itemUserInfos = new ArrayList<UserInfo>();
	/**
	 * The latest rank task; the scroll listener checks its status so that a second load cannot
	 * start while one is still running.
	 */
	private CoinRankAsyncTask task;
	CoinRankEntity coinRankEntity;
	private CoinRankAdapter adapter;
	View header;
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView score;
	private TextView rank;
	private TextView rankLabel;
	private TextView nextScore;
	private PullToRefreshListView refreshView;
	private String uid;
	
	/**
	 * The bundle is stored as arguments because onCreate reads uid from getArguments(), which
	 * overwrites the value set here.
	 */
	public CoinRankFragment(Bundle bundle) {
		setArguments(bundle);
		uid = bundle.getString("uid");
	}

	/**
	 * onCreate reads "uid" from getArguments(), so a fragment built this way needs arguments with
	 * "uid" set before it is created.
	 */
	public CoinRankFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getString("uid");
		// The first page is requested from offset "0" with loadMore false, so update replaces the
		// list.
		request("0", false);
	}
	
	private void request(String start,boolean loadMore){
		task = new CoinRankAsyncTask(start, new CoinRankAsyncTask.CoinRankCallback() {
			@Override
			public void postCoinRank(CoinRankEntity entity,boolean loadMore) {
				// The refresh indicator is ended for every result, first page and load-more alike.
				refreshView.onRefreshComplete();
				update(entity,loadMore);
			}
		}, loadMore, getActivity());
		task.executeA(null,null);
	}
	
	private void update(CoinRankEntity entity,boolean loadMore){
		coinRankEntity = entity;
		// A first page replaces the list and refreshes the header; a later page is only appended
		// and leaves the header alone.
		if (!loadMore) {
			itemUserInfos.clear();
			itemUserInfos.addAll(entity.getUsers());
			// header exists only on the user's own page, so other users' pages skip updateHeader.
			if (header!=null) {
				updateHeader(entity);
			}
			adapter.notifyDataSetChanged();
		}else {
			itemUserInfos.addAll(entity.getUsers());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_rank_list, null);
		((TextView)view.findViewById(R.id.title)).setText("消费榜");
		TextView charge = (TextView) view.findViewById(R.id.get_more_score);

		// Only on the user's own page is the top-up button shown; uid must be non-null for this
		// comparison.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			charge.setVisibility(View.VISIBLE);
			charge.setText("充值");
			charge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", PaySelectFragment.class);
					startActivity(intent);
				}
			});
		}else {
			charge.setVisibility(View.GONE);
		}
		refreshView = (PullToRefreshListView) view.findViewById(R.id.friend_rank_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh reloads from offset 0 and replaces the whole list.
				request("0", false);
			}
		});
		
		coinRankList = refreshView.getRefreshableView();
		coinRankList.setHeaderDividersEnabled(false);
		
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			header = LayoutInflater.from(getActivity()).inflate(R.layout.friends_rank_header, null);
			initHeader(header);
			coinRankList.addHeaderView(header);
		}
		
		adapter = new CoinRankAdapter();
		coinRankList.setAdapter(adapter);
		coinRankList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped (state 0 is SCROLL_STATE_IDLE), the
				// last item, counted with any header, is visible, and no rank task is running.
				if (scrollState == 0 && view.getCount() - 1 == view.getLastVisiblePosition() && task.getStatus()!=AsyncTask.Status.RUNNING) {
					// Paging stays within 30 to 89 loaded entries, and the offset is the current
					// size: 30 rows request start "30", a first page shorter than 30 loads nothing
					// more, and no page loads once 90 are held.
					if (coinRankEntity!=null && itemUserInfos.size()>29 && itemUserInfos.size()<90) {
						request(String.valueOf(itemUserInfos.size()), true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		return view;
	}
	
	private void initHeader(View view) {
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		score = (TextView) view.findViewById(R.id.friend_score);
		rank = (TextView) view.findViewById(R.id.friend_rank);
		rankLabel = (TextView) view.findViewById(R.id.rank_label);
		rankLabel.setText(R.string.my_rich);
		nextScore = (TextView) view.findViewById(R.id.next_level_score);
		// The header shows consume_coin with $var replaced by 0 until the first load fills in the
		// real sum.
		nextScore.setText(getString(R.string.consume_coin).replace("$var", "0"));
		nextScore.setVisibility(View.VISIBLE);
	}
	
	private void updateHeader(CoinRankEntity entity) {
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).placeholder(R.drawable.default_user).into(userImage);
		if (SolraLixDragonApp.user.getVip()!=0) {
			vipIcon.setVisibility(View.VISIBLE);
		}else {
			vipIcon.setVisibility(View.GONE);
		}
		// The score is the global user's coin balance with the app_rice suffix, while rank and sum
		// come from the loaded entity.
		score.setText(SolraLixDragonApp.user.getXcoinRest()+getString(R.string.app_rice));
		rank.setText(entity.getRank()+getString(R.string.word_rank));
		nextScore.setText(getString(R.string.consume_coin).replace("$var", String.valueOf(entity.getSum())));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any refresh animation still running when the view is torn down.
		refreshView.onRefreshComplete();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class CoinRankAdapter extends BaseAdapter{
		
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
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.friend_rank_item, null);
				holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				holder.nick = (TextView) convertView.findViewById(R.id.user_name);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);
				holder.sum = (TextView) convertView.findViewById(R.id.user_score);
				holder.level = (TextView) convertView.findViewById(R.id.user_level);
				holder.userGender = (ImageView) convertView.findViewById(R.id.user_gender);
				holder.taskManIcon = (ImageView) convertView.findViewById(R.id.user_position);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			final UserInfo user = itemUserInfos.get(position);
			// Rows with a null or empty head image do not start an image load; they show the
			// default picture.
			if (user.getHeadimage()!=null&&!user.getHeadimage().equals("")) {
				// Picasso requires a transform that returns a new bitmap to recycle its source, so
				// the source is recycled once the rounded copy exists.
				Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage()).transform(new Transformation() {
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if (source!=null) {
							source.recycle();
						}
						return bmp;
					}
					
					@Override
					public String key() {
						return "";
					}
				}).placeholder(R.drawable.default_circle_user_img).into(holder.userImage);
			} else {
				// Cancelling matters for recycled rows: a load still pending for the row's
				// previous user would otherwise overwrite the default picture.
				Picasso.with(SolraLixDragonApp.app).cancelRequest(holder.userImage);
				holder.userImage.setImageResource(R.drawable.default_circle_user_img);
			}
			// Rank numbers come from the adapter position, which excludes the header, so position
			// 0 shows as "1." before the nickname.
			String name = (position+1)+"."+user.getNickname();
			WidgetUtils.setEmojiText(holder.nick, name);
			WidgetUtils.showUserGender(holder.userGender, user.getGender());
			WidgetUtils.setUserRcode(holder.taskManIcon, user.getRcode());
			WidgetUtils.setUserLevel(holder.level, user.getUser_level());
			holder.sum.setText(getString(R.string.consume_coin).replace("$var", String.valueOf(user.getSum())));
			// Both branches set the icon and the name colour, so a recycled row never keeps a
			// previous user's VIP styling.
			if (user.getVip()!=0) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nick.setTextColor(0xffff0000);
			}else {
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(0xff313131);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens that user's homepage with their id under "guid" in the bundle.
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("guid", user.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Caches one rank row's views and is stored as that row's tag.
	 */
	class Holder{
		ImageView userImage, userGender, taskManIcon;
		ImageView vipIcon;
		TextView nick;
		TextView sum;
		TextView level;
	}
	
}
