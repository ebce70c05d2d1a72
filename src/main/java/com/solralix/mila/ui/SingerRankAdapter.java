/*
 * Adapts a list of UserModel entries into rows that show a square head image and a "rank.nick"
 * label. The adapter keeps a reference to the list passed in, not a copy, and getCount and getItem
 * read it directly. Tapping any row calls MiLaUtil.startMiLaActivity with the stored activity.
 */
package com.solralix.mila.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.entity.UserModel;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SingerRankAdapter extends BaseAdapter {

	/**
	 * The empty initial list is always replaced by the constructor argument.
	 */
	private ArrayList<UserModel> mSongsRankList = new ArrayList<UserModel>();

	private Activity activity;

	public SingerRankAdapter(ArrayList<UserModel> mSongsRankList,
			Activity activity) {
		this.mSongsRankList = mSongsRankList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mSongsRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongsRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
					R.layout.singer_rank_item, null);
			holder = new Holder();
			holder.singerHeadface = (ImageView) convertView
					.findViewById(R.id.singer_headface);
			holder.singerName = (TextView) convertView
					.findViewById(R.id.singer_name);
			// The size is set only when a row is inflated, and recycled rows keep it. For a screen
			// width of 1080, the image becomes 1080/3-2 = 358 pixels square.
			holder.singerHeadface.getLayoutParams().width = SolraLixDragonApp.screenwidth / 3 - 2;
			holder.singerHeadface.getLayoutParams().height = SolraLixDragonApp.screenwidth / 3 - 2;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserModel user = mSongsRankList.get(position);
		// The integer addition happens before the string concatenation, so position 0 gives "4."
		// followed by the nick.
		holder.singerName.setText(position + 4 + "." + user.getNick());
		// The head image loads at 300x300, type 2, quality 80. The same drawable is used for
		// placeholder and error.
		Picasso.with(SolraLixDragonApp.app)
				.load(MiLaUtil.getPictureUrl(user.getHeadface(), 300, 300, 2,
						80, "jpg")).placeholder(R.drawable.loadingimage)
				.error(R.drawable.loadingimage).into(holder.singerHeadface);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MiLaUtil.startMiLaActivity(activity, Constants.MILA_PACKAGENAME, "http://m.app-download.example/m.html?apple=0");

			}
		});
		return convertView;
	}

	class Holder {

		ImageView singerHeadface;

		TextView singerName;

	}
}
