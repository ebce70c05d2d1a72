/*
 * Feeds an expandable list in which each group is one DayStarPoints day and each child is a row of
 * up to maxcol thumbnails taken from that day's star points. getChildrenCount turns a day's point
 * count into a row count, and getChildView maps a row back to a slice of points, picks one file
 * per point and loads its image with Picasso. getGroupView shows the day's time string, sized with
 * spans unless SolraLixDragonApp.internationalVersion is set. The list passed to the constructor
 * is kept as it is, not copied, so later changes to it show up here.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.EateryContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.DayStarPoints;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpandableHomepageAdapter extends BaseExpandableListAdapter {
	/**
	 * Cells per child row. getChildrenCount, the start and end of each row's slice, and the number
	 * of cell views built per row all depend on this value.
	 */
	private int maxcol = 4;
	private Context context;
	/**
	 * The empty list set here is replaced by the constructor's argument.
	 */
	List<DayStarPoints> datas = new ArrayList<DayStarPoints>();

	public ExpandableHomepageAdapter(Context context, List<DayStarPoints> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Ceiling division of the point count by maxcol, e.g. 9 points gives 9 % 4 = 1, so 9 / 4 +
		// 1 = 3 rows; 8 points give 2 rows; an empty day gives 0 rows.
		return datas.get(groupPosition).getStarPoints().size() % maxcol == 0 ? datas.get(groupPosition).getStarPoints().size()
				/ maxcol : datas.get(groupPosition).getStarPoints().size()
				/ maxcol + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getStarPoints().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
					R.layout.user_home_groupitem, null);
			gh = new GroupHolder();
			gh.line = (TextView) convertView.findViewById(R.id.time_group_driverline);
			gh.timeLine = (TextView) convertView.findViewById(R.id.time_line);
			convertView.setTag(gh);
		} else {
			gh = (GroupHolder) convertView.getTag();
		}

		// The divider above the time label is hidden only on the first day, so nothing is drawn
		// above the topmost group.
		if (groupPosition == 0) {
			gh.line.setVisibility(View.GONE);
		}else {
			gh.line.setVisibility(View.VISIBLE);
		}
		
		if (SolraLixDragonApp.internationalVersion) {
			String timeStr=TimeUtil.getTimeStr(datas.get(groupPosition).getTime());
			gh.timeLine.setText(timeStr);
		}else {
			String timeStr=TimeUtil.getTimeStr(datas.get(groupPosition).getTime());
			
			// AbsoluteSizeSpan sizes are in pixels. A string shorter than 3 characters is all at
			// 40; a 6 or 7 character string has characters 0-1 and 3-4 at 50 and characters 2 and
			// 5 at 40.
			if (timeStr.length() < 3) {
				Spannable WordtoSpan = new SpannableString(timeStr);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				gh.timeLine.setText(WordtoSpan);
			} else if(timeStr.length() > 2 && timeStr.length() < 8){
				Spannable WordtoSpan = new SpannableString(timeStr);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				gh.timeLine.setText(WordtoSpan);
			}else {
				// For 8 or more characters, characters 0-3, 5-6 and 8-9 are set at 50 and
				// characters 4, 7 and 10 at 40, so the string must reach index 10.
				Spannable WordtoSpan = new SpannableString(timeStr);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(50), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				gh.timeLine.setText(WordtoSpan);
			}
		}
		return convertView;
	}



	/**
	 * Holds the container that owns the maxcol cell views of one row.
	 */
	class ChildListHolder {
		ViewGroup viewGroup;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		try {
			ChildListHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.home_photo_child, null);
				holder = new ChildListHolder();
				holder.viewGroup = (ViewGroup) convertView.findViewById(R.id.photo_group_view);

				// The cells are inflated only when a new row view is made; recycled rows reuse
				// them. Each cell is square, one maxcol-th of the screen width, with 11dp of outer
				// padding on the first and last cells and 7px between cells.
				for (int j = 0; j < maxcol; j++) {
					View v = inflater.inflate(R.layout.photo_item, null);
					holder.viewGroup.addView(v);
					// 去掉底部的评论数和赞数
					v.findViewById(R.id.like_count).setVisibility(View.GONE);
					v.findViewById(R.id.comment_count).setVisibility(View.GONE);

					android.view.ViewGroup.LayoutParams params = v
							.getLayoutParams();
					params.width = SolraLixDragonApp.screenwidth * 1
							/ maxcol;
					params.height = params.width;
					   if (j == 0) {
						   v.setPadding(Utils.dip2px(SolraLixDragonApp.app, 11), 0, 7, 5);					   
					   }
					   if (j != 0 && j != maxcol - 1) {
						   v.setPadding(7, 0, 7, 5);
					   }
					   if (j == maxcol - 1) {
						v.setPadding(7, 0, Utils.dip2px(SolraLixDragonApp.app, 11), 5);
					}
					v.setLayoutParams(params);
				}

				convertView.setTag(holder);
			} else {
				holder = (ChildListHolder) convertView.getTag();
			}

			DayStarPoints dayStarPoints = datas.get(groupPosition);
			ArrayList<XFile> row = new ArrayList<XFile>();
			// Row to slice, e.g. childPosition 2 gives start 8 and end 12; for a day with 10
			// points, end is clamped to 10, so the row shows points 8 and 9.
			int start = childPosition * maxcol, end = start + maxcol;

			if (end > dayStarPoints.getStarPoints().size())
				end = dayStarPoints.getStarPoints().size();
			row.clear();
			// Each point in the slice adds exactly one entry: its first photo, else its first
			// video, else its first music file, else an empty XFile. So row index j matches point
			// start + j.
			for (int i = start; i < end; i++) {
				if (dayStarPoints.getStarPoints().get(i).getPhotos().size() > 0) {
					row.add(dayStarPoints.getStarPoints().get(i).getPhotos()
							.get(0));
				} else {
					if (dayStarPoints.getStarPoints().get(i).getVideos().size() > 0) {
						row.add(dayStarPoints.getStarPoints().get(i)
								.getVideos().get(0));
					} else {
						if (dayStarPoints.getStarPoints().get(i).getMusics().size() > 0) {
							row.add(dayStarPoints.getStarPoints().get(i)
									.getMusics().get(0));
						} else {
							row.add(new XFile());
						}
					}
				}
			}

			// Every cell is hidden and its click listener removed first, because a recycled row
			// may still show a fuller row. Cells beyond the points of a short last row then stay
			// hidden.
			int childCount = holder.viewGroup.getChildCount();
			for (int j = 0; j < childCount && j < maxcol; j++) {
				View v = holder.viewGroup.getChildAt(j);
				ImageView iv = (ImageView) v.findViewById(R.id.img);
				iv.setVisibility(View.INVISIBLE);
				iv.setOnClickListener(null);
				v.setVisibility(View.INVISIBLE);
				v.findViewById(R.id.content_voice).setVisibility(View.GONE);
			}
			// Only as many cells are filled as the slice has entries.
			for (int j = 0; j < childCount && j < maxcol && j < row.size(); j++) {

				XFile picture = row.get(j);
				final int index = start + j;
				View v = holder.viewGroup.getChildAt(j);
				v.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) v.findViewById(R.id.img);
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundColor(0xffe6e6e6);
					// Shows the length of the point's first voice clip followed by an apostrophe
					// on the content_voice button.
					if (dayStarPoints.getStarPoints().get(index).getMtype() == 1300 && dayStarPoints.getStarPoints().get(index).getMyVoices().size() > 0) { //判断是否为语音
						v.findViewById(R.id.content_voice).setVisibility(View.VISIBLE);
						((Button)v.findViewById(R.id.content_voice)).setText(dayStarPoints.getStarPoints().get(index).getMyVoices().get(0).getTimes()+"'");
					}else {
						v.findViewById(R.id.content_voice).setVisibility(View.GONE);
					}
					
				   // The view's tag is set to the same 300-250 URL that Picasso loads into it.
				   if (picture.getMediaInfoHashMap() != null && picture.getMediaInfoHashMap().get("300-250")!= null) {
					imageView.setTag(picture.getPicUrl("300-250"));
					Picasso.with(SolraLixDragonApp.app)
							.load(picture.getPicUrl("300-250")).into(imageView);
					v.findViewById(R.id.video_icon).setVisibility(View.GONE);
				} 
				   else {
					   // A file with mType 200 is cast to MediaEntity and shown with the video
					   // icon; its thumbnail comes from the first media detail.
					   if (picture.getmType()==200) {
						   v.findViewById(R.id.video_icon).setVisibility(View.VISIBLE);
						   // This check guards both setTag and the Picasso load, which reads
						   // getMediaDetails().get(0).
						   if (((MediaEntity)picture).getMediaDetails()!=null&&((MediaEntity)picture).getMediaDetails().size()>0&&((MediaEntity)picture).getMediaDetails().get(0).getMediaInfoHashMap().get("300-250")!=null) {
							imageView.setTag(((MediaEntity)picture).getMediaDetails().get(0).getPicUrl("300-250"));
						Picasso.with(SolraLixDragonApp.app)
						.load(((MediaEntity)picture).getMediaDetails().get(0).getPicUrl("300-250")).into(imageView);
						} else {
							// Cancelling any pending Picasso load keeps an older request for this
							// recycled view from filling it after it has been cleared.
							Picasso.with(SolraLixDragonApp.app).cancelRequest(imageView);
							imageView.setImageBitmap(null);
						}
					}else {
						v.findViewById(R.id.video_icon).setVisibility(View.GONE);
						imageView.setImageBitmap(null);//占位用的
					}

				}
				   // The gif icon depends only on the file suffix, compared without regard to
				   // case.
				   if (picture.getSuffix().equalsIgnoreCase("gif")) {
					v.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.gif_icon).setVisibility(View.GONE);
				}
				// The listener keeps groupPosition and index, the point's position within the
				// whole day rather than within the row. It sends that point as a Serializable
				// under "slm" along with both positions.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, EateryContentActivity.class);
						intent.putExtra("slm",
								(Serializable) datas.get(groupPosition).getStarPoints().get(index));
						intent.putExtra("group_index", groupPosition);
						intent.putExtra("child_index", index);
						context.startActivity(intent);
					}
				});
			}
		} catch (OutOfMemoryError e) {
			// The error is only logged. convertView is returned as it stands, possibly only partly
			// filled.
			dLog.e("error", "OutOfMemoryError");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the time label and the divider line of a group view so that recycled group views skip
	 * findViewById.
	 */
	class GroupHolder {
		TextView timeLine,line;
	}
}
