package com.solralix.x63.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarVoteRankModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The vote boards: picture, name, votes so far and closing date; status 10 is a closed board.
 */
public class VoteAdpter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so the list shows no rows before setModels. setModels keeps the given list
	 * itself and does not notify.
	 */
	private ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
	/**
	 * SimpleDateFormat is not thread-safe. It is used only from getView, with the default time
	 * zone and locale.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public VoteAdpter(Context context) {
		this.context = context;
	}

	public void setModels(ArrayList<StarVoteRankModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vote_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.vote_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.vote_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.vote_item_count);
			holder.deadline = (TextView) convertView.findViewById(R.id.vote_item_deadline);
			holder.status = (TextView) convertView.findViewById(R.id.vote_item_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StarVoteRankModel model = models.get(position);
		holder.name.setText(model.getName());
		holder.count.setText(model.getVoteCount() + "票");
		// The deadline is a millisecond time kept as a string. A null, unparseable or non-positive
		// value leaves the deadline text empty.
		long deadline = 0;
		try {
			deadline = Long.parseLong(model.getDeadline());
		} catch (NumberFormatException e) {
		}
		holder.deadline.setText(deadline > 0 ? "截止:" + format.format(new Date(deadline)) : "");
		// Any status other than 10 shows as still open for voting.
		holder.status.setText(model.getStatus() == 10 ? "已结束" : "投票中");
		// Uses the picture in its "300-150" format. No picture detail or an empty url shows the
		// placeholder.
		String url = model.getPicDetail() == null ? null : model.getPicDetail().getPicUrl("300-150");
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(SolraLixDragonApp.app).load(url).placeholder(R.drawable.loadingimage).into(holder.image);
		} else {
			holder.image.setImageResource(R.drawable.loadingimage);
		}
		return convertView;
	}

	static class Holder {
		ImageView image;
		TextView name;
		TextView count;
		TextView deadline;
		TextView status;
	}
}
