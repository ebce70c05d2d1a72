package com.solralix.x63.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.entity.StarPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A board's timeline: posts are VertifyAdapter rows; the two placeholder rows the board inserts
 * get an invitation instead. Show type 4 invites to follow the star (button → handler message 6,
 * close → 3), show type 5 to apply as admin (button → 7, close → 4).
 */
public class TimeLineAdapter extends VertifyAdapter {
	private static final int TYPE_POST = 0;
	private static final int TYPE_FOLLOW = 1;
	private static final int TYPE_APPLY = 2;

	private List<StarPoint> datas;
	private Context context;
	private Handler handler;

	/**
	 * @param datas the board's list itself (an ArrayList), which the board refills and notifies
	 * @param verify passed to ContentActivity ("verify") when a post opens
	 */
	public TimeLineAdapter(List<StarPoint> datas, Context context, boolean verify, Handler handler) {
		// The cast requires the board to pass a java.util.ArrayList; any other List type throws
		// ClassCastException here.
		super((ArrayList<StarPoint>) datas, context, verify);
		this.datas = datas;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getViewTypeCount() {
		// Three types keep recycled post rows and invitation rows apart, so each kind only gets
		// back a view of its own layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int showType = datas.get(position).getShowType();
		// Any show type other than 4 or 5 is drawn as a post.
		return showType == 4 ? TYPE_FOLLOW : showType == 5 ? TYPE_APPLY : TYPE_POST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_POST) {
			return super.getView(position, convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.timeline_recommend_item, null);
		}
		// No holder here: the views are looked up again on every bind.
		TextView text = (TextView) convertView.findViewById(R.id.recommend_text);
		TextView action = (TextView) convertView.findViewById(R.id.recommend_action);
		View close = convertView.findViewById(R.id.recommend_close);
		final boolean follow = type == TYPE_FOLLOW;
		text.setText(follow ? "关注TA，第一时间看到TA的最新动态" : "申请成为管理员，和大家一起管理这里");
		action.setText(follow ? "关注" : "申请");
		// Listeners are set on every bind, replacing those of the row this view showed before;
		// follow fixes which messages are sent.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(follow ? 6 : 7);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(follow ? 3 : 4);
			}
		});
		return convertView;
	}
}
