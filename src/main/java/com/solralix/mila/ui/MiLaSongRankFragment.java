/*
 * Shows a ranked song list that MiLaSongsRankTask fetches. The first three entries fill a header
 * with sized images, nicknames and win counts, and the entries after them fill an XListView
 * through Top100Adapter. onCreateView builds the list and the header and then calls request.
 * Pull-to-refresh calls request again, and the task's callback clears mTop100List, refills the
 * header and notifies the adapter. Taps on the header images and on the list rows call
 * MiLaUtil.startMiLaActivity. onDestroy cancels the pending task.
 */
package com.solralix.mila.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.entity.SingModel;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.MiLaSongsRankTask;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MiLaSongRankFragment extends Fragment {

	public static final String TAG = "GameTop100Fragment";
	View mHeaderView;
	ImageView top1, top2, top3;
	View chg1View, chg2View, chg3View;
	TextView top1Nick, top2Nick, top3Nick;
	TextView top1FlowerCount, top2FlowerCount, top3FlowerCount;
	private XListView mListView;
	private Top100Adapter mAdapter;
	/**
	 * Holds only the entries ranked fourth and below, because the header shows the first three.
	 * Each result clears it and refills it in place.
	 */
	private ArrayList<SingModel> mTop100List = new ArrayList<SingModel>();

	/**
	 * Holds the most recent task so onDestroy can cancel it. Each request overwrites it, so only
	 * the latest task is reachable.
	 */
	MiLaSongsRankTask mTask;
	
	public static MiLaSongRankFragment newInstance() {
		MiLaSongRankFragment fragment = new MiLaSongRankFragment();
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_singer_ranklist, null);
		mListView = (XListView) view.findViewById(R.id.game_singer_list);
		// Only pull-to-refresh is enabled. Load-more is off, so the empty onLoadMore is never
		// needed.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// A refresh runs the whole ranking request again. The callback stops the refresh
				// indicator when the result arrives.
				request(false);

			}

			@Override
			public void onLoadMore() {

			}
		});

		// The header must be inflated before initHeader runs, because initHeader looks up every
		// header widget inside mHeaderView.
		mHeaderView = inflater
				.inflate(R.layout.game_top100_header, null);
		initHeader();
		// The header is added before setAdapter, which is the order ListView requires on older
		// platform versions.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new Top100Adapter(mTop100List, inflater);
		mListView.setAdapter(mAdapter);
		// The first load starts as soon as the view is created. Until the callback fires, the list
		// and header show only their layout defaults.
		request(false);
		return view;
	}

	private void initHeader() {
		top1 = (ImageView) mHeaderView.findViewById(R.id.first_image);
		top2 = (ImageView) mHeaderView.findViewById(R.id.second_image);
		top3 = (ImageView) mHeaderView.findViewById(R.id.third_image);

		top1Nick = (TextView) mHeaderView.findViewById(R.id.first_nick);
		top2Nick = (TextView) mHeaderView.findViewById(R.id.second_nick);
		top3Nick = (TextView) mHeaderView.findViewById(R.id.third_nick);

		top1FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.first_followcount);
		top2FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.second_followcount);
		top3FlowerCount = (TextView) mHeaderView
				.findViewById(R.id.third_followcount);

		chg1View = mHeaderView.findViewById(R.id.change_1_layout);
		chg2View = mHeaderView.findViewById(R.id.change_2_layout);
		chg3View = mHeaderView.findViewById(R.id.change_3_layout);

		// The sizes use integer math, with each multiply done before its divide. For a screen
		// width of 1080, top1Size is 2*1080/5-5 = 427, top2Size is 427*3/4-5 = 315 and top3Size is
		// 427*2/3-5 = 279. That leaves a totalMargin of 1080-1021 = 59.
		int top1Size = 2 * SolraLixDragonApp.screenwidth / 5 - 5;
		int top2Size = top1Size * 3 / 4 - 5;
		int top3Size = top1Size * 2 / 3 - 5;
		int totalMargin = SolraLixDragonApp.screenwidth
				- (top1Size + top2Size + top3Size);
		top1.getLayoutParams().width = top1Size;
		top1.getLayoutParams().height = top1Size;

		top2.getLayoutParams().width = top2Size;
		top2.getLayoutParams().height = top2Size;

		top3.getLayoutParams().width = top3Size;
		top3.getLayoutParams().height = top3Size;

		View top1Layout = mHeaderView.findViewById(R.id.top1_layout);
		View top2Layout = mHeaderView.findViewById(R.id.top2_layout);
		View top3Layout = mHeaderView.findViewById(R.id.top3_layout);

		// The outer edges get a quarter of the margin, and each inner gap gets an eighth from both
		// neighbours, so all four gaps are about equal. With 59, the paddings come to 14/7, 7/7
		// and 7/14, which uses 56 pixels and leaves 3 to rounding. The padding treats top2 as the
		// left edge and top3 as the right edge.
		top2Layout.setPadding(totalMargin / 4, 0, totalMargin / 8, 0);
		top1Layout.setPadding(totalMargin / 8, 0, totalMargin / 8, 0);
		top3Layout.setPadding(totalMargin / 8, 0, totalMargin / 4, 0);
	}

	/**
	 * The loadMore argument does not change the request. Every call fetches the full ranking and
	 * replaces the whole display.
	 */
	private void request(boolean loadMore) {
		mTask = new MiLaSongsRankTask(Constants.cid,
				Constants.MILA_SINGER_RANK, new MiLaSongsRankTask.SongsResultListener() {

					@Override
					public void onPostSingerResultListener(
							ArrayList<SingModel> sings) {
						// Both indicators are stopped, so the callback can serve the first load
						// and a refresh alike.
						mListView.stopLoadMore();
						mListView.stopRefresh();
						// The list is cleared before refilling so that a refresh does not append a
						// second copy of the ranking.
						mTop100List.clear();
						fillHeader(sings);
						// the first three are shown in the header, the rest in the list
						if (sings.size() > 3)
							mTop100List.addAll(sings.subList(3, sings.size()));
						mAdapter.notifyDataSetChanged();
					}
				});
		mTask.executeA(null, null);
	}

	/**
	 * Fills at most three header slots, in rank order. If fewer than three results arrive, the
	 * slots past the list size are not touched and keep what they showed before.
	 */
	private void fillHeader(List<SingModel> sings) {
		for (int i = 0; i < sings.size() && i < 3; i++) {
			SingModel sing = sings.get(i);
			switch (i) {
			case 0:
				// The header picture is requested at 200x200 with type 2 and quality 70. The same
				// drawable serves as placeholder and error image.
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(sings.get(i).getHmid(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top1);
				WidgetUtils.setEmojiText(top1Nick, sings.get(0).getSinger()
						.getNick());
				top1FlowerCount.setText("" + sings.get(i).getWinCount());
				// A new listener is set on every result and replaces the old one. All three slots
				// open the same target whatever the entry.
				top1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.app-download.example/m.html?apple=0");
						
					}});
				// Shows or hides this slot's last-change thumbnail, based on the entry's
				// getLastChgSing.
				setChgViews(sing, R.id.change_1_headface, chg1View);
				break;
			case 1:
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(sings.get(i).getHmid(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top2);
				WidgetUtils.setEmojiText(top2Nick, sings.get(i).getSinger()
						.getNick());
				top2FlowerCount.setText("" + sings.get(i).getWinCount());
				top2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.app-download.example/m.html?apple=0");
						
					}});
				setChgViews(sing, R.id.change_2_headface, chg2View);
				break;
			case 2:
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(sings.get(i).getHmid(),
								200, 200, 2, 70, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.error(R.drawable.loadingimage).into(top3);
				WidgetUtils.setEmojiText(top3Nick, sings.get(i).getSinger()
						.getNick());
				top3FlowerCount.setText("" + sings.get(i).getWinCount());
				top3.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.app-download.example/m.html?apple=0");
					}});
				setChgViews(sing, R.id.change_3_headface, chg3View);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Cancels only the task currently held in mTask. Tasks that earlier requests created are not
	 * reached here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTask!=null)
			mTask.cancel(true);
	}

	/**
	 * viewId names the ImageView inside chgView that receives the thumbnail. A null getLastChgSing
	 * hides the whole chgView. Otherwise the thumbnail loads at 100x100, quality 80, with a
	 * placeholder but no error drawable.
	 */
	private void setChgViews(SingModel sing, int viewId, View chgView) {
		if (sing.getLastChgSing() == null) {
			chgView.setVisibility(View.GONE);
		} else {
			chgView.setVisibility(View.VISIBLE);
			Picasso.with(SolraLixDragonApp.app)
					.load(MiLaUtil.getPictureUrl(sing.getLastChgSing().getHmid(),
							100, 100, 2, 80, "jpg"))
					.placeholder(R.drawable.loadingimage)
					.into((ImageView) chgView.findViewById(viewId));
		}
	}

	/**
	 * Binds the rows for the entries after the top three, reading them through
	 * SingsBaseAdapter.getSings on the list passed to the constructor.
	 */
	class Top100Adapter extends SingsBaseAdapter {

		private LayoutInflater mLayoutInflater;

		public Top100Adapter(ArrayList<SingModel> simgs,
				LayoutInflater layoutInflater) {
			super(simgs);
			mLayoutInflater = layoutInflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row keeps its Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.game_top100_item,
						null);
				holder = new Holder();
				holder.rankView = (TextView) convertView
						.findViewById(R.id.rank_num);
				holder.nickView = (TextView) convertView.findViewById(R.id.nick);
				holder.songNameView = (TextView) convertView
						.findViewById(R.id.song_name);
				holder.voteCountView = (TextView) convertView
						.findViewById(R.id.like_count);
				holder.headface = (ImageView) convertView
						.findViewById(R.id.headface);
				holder.changeHeaface = (ImageView) convertView
						.findViewById(R.id.change_headface);
				holder.arrawView = (ImageView) convertView
						.findViewById(R.id.arraw_icon);
				holder.changeLayout = convertView
						.findViewById(R.id.change_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			SingModel singModel = getSings().get(position);
			Picasso.with(SolraLixDragonApp.app)
					.load(MiLaUtil.getPictureUrl(singModel.getHmid(), 100, 100, 2,
							80, "jpg")).placeholder(R.drawable.loadingimage)
					.into(holder.headface);

			// list entries start after the top three in the header
			holder.rankView.setText(String.valueOf(position + 4));
			WidgetUtils.setEmojiText(holder.nickView, singModel.getSinger()
					.getNick());
			holder.nickView.setText(singModel.getSinger().getNick());

			holder.songNameView.setText(singModel.getName());
			holder.voteCountView.setText(String.valueOf(singModel.getWinCount()));
			// Both branches set both visibilities because rows are recycled. A row that showed a
			// change thumbnail must hide it again when it is rebound to an entry without one.
			if (singModel.getLastChgSing() == null) {
				holder.arrawView.setVisibility(View.VISIBLE);
				holder.changeLayout.setVisibility(View.GONE);
			} else {
				holder.arrawView.setVisibility(View.GONE);
				holder.changeLayout.setVisibility(View.VISIBLE);
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(singModel.getLastChgSing()
								.getHmid(), 100, 100, 2, 80, "jpg"))
						.placeholder(R.drawable.loadingimage)
						.into(holder.changeHeaface);
			}
			// A fresh listener is attached on each bind. Every row opens the same target
			// regardless of position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.app-download.example/m.html?apple=0");
				}

			});
			return convertView;
		}
	}

	/**
	 * Caches the row's widget lookups and is stored as the row view's tag.
	 */
	class Holder {
		TextView rankView;
		TextView nickView;
		ImageView headface;
		ImageView changeHeaface;
		TextView songNameView;
		TextView voteCountView;
		ImageView arrawView;
		View changeLayout;

	}
}
