/*
 * Binds admin notices to task_item rows. Each row shows the poster's rounded avatar, an optional
 * picture, the nickname rendered through ParseMsgUtil, the title and a relative time. getView
 * reuses rows through a Holder kept as the view tag, and it sets the click listeners again on
 * every bind so each one reads the notice at that row's current position. Tapping the avatar opens
 * the poster's homepage, and tapping the row opens the notice's content screen.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.EateryContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.AdminNotice;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.task.AdminInspectTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.TimeUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TaskNoticeAdapter extends BaseAdapter{

	private List<AdminNotice> adminNotices = new ArrayList<AdminNotice>();
	private Context mContext;
	private AdminInspectTask task;
	
	/**
	 * Keeps the caller's list itself in place of the empty default, so clearTaskData and addData
	 * change that same list.
	 */
	public TaskNoticeAdapter(List<AdminNotice> adminNotices,Context mContext){
		this.adminNotices = adminNotices;
		this.mContext = mContext;
	}
	
	public int getCount() {
		return adminNotices.size();
	}

	public Object getItem(int position) {
		return adminNotices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Neither this method nor addData calls notifyDataSetChanged, so the caller must call it for
	 * the list view to redraw.
	 */
	public void clearTaskData(){
		adminNotices.clear();
	}

	public void addData(List<AdminNotice> list){
		adminNotices.addAll(list);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_item, null);
			holder = new Holder();
			holder.headFace = (ImageView) convertView.findViewById(R.id.headface);
			holder.image = (ImageView) convertView.findViewById(R.id.p_image);
			holder.nick = (TextView) convertView.findViewById(R.id.nick_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.reComment = convertView.findViewById(R.id.re_comment);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The avatar goes through a transformation that makes a rounded-corner copy and recycles
		// the source bitmap, with a default circle image showing until the load finishes.
		Picasso.with(SolraLixDragonApp.app).load(adminNotices.get(position).getUser().getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
			@Override
			public String key() {return "";}
			@Override
			public Bitmap transform(Bitmap arg0) {
				Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
				if (arg0 != null) {arg0.recycle();}
				return bmp;
			}
		}).into(holder.headFace);
		// The picture loads only when the file has a "300-150" rendition. A missing file or
		// missing size clears the image view.
		if(adminNotices.get(position).getFile() != null &&
				adminNotices.get(position).getFile().getMediaInfoHashMap().get("300-150") != null){
			Picasso.with(SolraLixDragonApp.app).load(adminNotices.get(position).getFile().getPicUrl("300-150")).into(holder.image);
		}else{
			// Cancelling matters on a recycled row, because a picture load started for the row's
			// earlier notice could finish later and put the wrong picture back.
			Picasso.with(SolraLixDragonApp.app).cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
		}
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(adminNotices.get(position).getUser().getNickname(), mContext);
		holder.nick.setText(html, TextView.BufferType.SPANNABLE);
		holder.content.setText(adminNotices.get(position).getTitle());
		holder.date.setText(TimeUtil.getBeforeTimeStr(adminNotices.get(position).getTime()));
		holder.reComment.setVisibility(View.GONE);
		holder.headFace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens StubActivity hosting HomepageFragment for the poster, with the user id
				// passed as "guid" inside a nested bundle; CLEAR_TOP closes any activities above
				// an existing instance instead of stacking a new one.
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", adminNotices.get(position).getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content screen receives a StarPoint built only from the notice id, as a
				// string, and its user; the same id is repeated as "spid", along with the row
				// position and a task_item flag.
				Intent intent = new Intent(mContext,EateryContentActivity.class);
				StarPoint sp = new StarPoint();
				sp.setId(String.valueOf(adminNotices.get(position).getTheId()));
				sp.setUser(adminNotices.get(position).getUser());
				intent.putExtra("slm", sp);
				intent.putExtra("task_item", true);
				intent.putExtra("spid",String.valueOf(adminNotices.get(position).getTheId()));
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Cancels the task with interruption only while it is running, then drops the reference; a
	 * pending, finished or absent task is left as it is.
	 */
	public void stopTask(){
		if (task != null&&task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}
	
	/**
	 * Child views of one row, kept as the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder{
		ImageView headFace,image;
		TextView nick,content,date;
		View reComment;
	}
}
