package com.solralix.x63.adapter;

import android.app.Activity;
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
import com.solralix.x63.entity.SignData;
import com.squareup.picasso.Picasso;

/**
 * The apps (stars) the user can sign in to: icon, name, love level, and whether today's sign-in
 * is done with the run of days. Shows the caller's list itself.
 */
public class SignAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept, not copied, so the caller's later changes show once the adapter
	 * is notified.
	 */
	private ArrayList<SignData> datas;
	private Activity activity;

	public SignAdapter(ArrayList<SignData> datas, Activity activity) {
		this.datas = datas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout parameters in sign_item are not
			// applied.
			convertView = LayoutInflater.from(activity).inflate(R.layout.sign_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.sign_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.sign_item_name);
			holder.level = (TextView) convertView.findViewById(R.id.sign_item_level);
			holder.status = (TextView) convertView.findViewById(R.id.sign_item_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SignData data = datas.get(position);
		holder.name.setText(data.getAppName());
		holder.level.setText("LV" + data.getLevel());
		// Only a loved value of 1 counts as signed in today, and only then is the run of days
		// shown.
		if (data.getLoved() == 1) {
			holder.status.setText("已签到 " + data.getDayCount() + "天");
		} else {
			holder.status.setText("未签到");
		}
		// A null or empty icon url gets the placeholder directly, so a recycled row does not keep
		// the previous star's icon.
		if (!TextUtils.isEmpty(data.getAppIcon())) {
			Picasso.with(SolraLixDragonApp.app).load(data.getAppIcon()).placeholder(R.drawable.loadingimage).into(holder.icon);
		} else {
			holder.icon.setImageResource(R.drawable.loadingimage);
		}
		return convertView;
	}

	static class Holder {
		ImageView icon;
		TextView name;
		TextView level;
		TextView status;
	}
}
