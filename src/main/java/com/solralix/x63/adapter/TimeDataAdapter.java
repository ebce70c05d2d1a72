/*
 * Binds ViewData entries to CustomItemView rows of a timeline whose rows sit on the left or right.
 * getView sizes and styles the picture area by item type, loads the image, fills in the title,
 * counts and reply time, and shows the video or music extras only for those types, then sets the
 * font sizes. All of this runs inside one catch-all, so a row that fails part way is still
 * returned with only some of its fields updated. resetData swaps in a whole new data set and
 * refreshes the list.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.solralix.widget.CustomItemView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.ViewData;
import com.solralix.x63.utils.FontSizeUtil;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

public class TimeDataAdapter extends BaseAdapter {

	public static final int LEFT_DIRECTION = 0;

	public static final int RIGHT_DIRECTION = 1;

	/**
	 * The app's own ArrayList entity type rather than java.util, and it also supplies the height
	 * returned by getTotalHeight.
	 */
	private ArrayList<ViewData> mDatas;

	private Context mContext;

	/**
	 * When set to 4 through setTagType, it hides the reply time on every row.
	 */
	private int tagType = 0;

	public TimeDataAdapter(Context mContext,ArrayList<ViewData> mDatas,int direction){
		this.mDatas = mDatas;
		this.mContext = mContext;
	}

	public void setTagType(int type) {
		this.tagType = type;
	}

	public int getTotalHeight(){
		return mDatas.getHeight();
	}

	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CustomItemView itemView;

		if (convertView == null) {
			// New rows are built in code from bOptions1's width with -1 as the second size, while
			// recycled rows are cast back.
			itemView = new CustomItemView(mContext, SolraLixDragonApp.bOptions1.getWidth(), -1);
		}else {
			itemView = (CustomItemView)convertView;
		}

		try {

			ViewData viewData = mDatas.get(position);
			int direction = viewData.getLeftOrRight();
			// The row's side comes from each item's own left-or-right value.
			itemView.setLpDir(direction);
			// item types: 400 music, 300/1300 image, 200 video
			if (mDatas.get(position).getmType() == 400) {
				// Each image type takes its frame and picture size from a different preset:
				// bOptions2 for 400, bOptions1 for 300 and 1300, and bOptions3 for 200.
				itemView.getImageFrame().setBackgroundResource(R.drawable.right_img_style_2);
				itemView.setImageSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
				itemView.setImageFrameSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
			}else if (mDatas.get(position).getmType() == 300||mDatas.get(position).getmType() == 1300) {
				itemView.getImageFrame().setBackgroundResource(R.drawable.pic_item_bg);
				itemView.getImageView().setBackgroundResource(R.drawable.loadingimage);
				itemView.setImageSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
				itemView.setImageFrameSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
			}else if (mDatas.get(position).getmType() == 200) {
				itemView.getImageFrame().setBackgroundResource(R.drawable.left_img_style_3);
				itemView.getImageView().setBackgroundResource(R.drawable.loadingimage);
				itemView.setImageSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
				itemView.setImageFrameSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
			}

			// Any other type hides the picture area entirely.
			if (viewData.getmType() == 400 ||
					viewData.getmType() == 300|| viewData.getmType() == 200 || viewData.getmType() == 1300) {
				itemView.getImagelayout().setVisibility(View.VISIBLE);
			}else {
				itemView.getImagelayout().setVisibility(View.GONE);
			}

			// An empty URL skips the load, and any error from the load call is ignored so the rest
			// of the row still binds.
			try {
				if (!TextUtils.isEmpty(mDatas.get(position).getImgUrl())) {
					Picasso.with(SolraLixDragonApp.app).load(mDatas.get(position).getImgUrl()).placeholder(R.drawable.loadingimage).into(itemView.getImageView());
				}
			} catch (Exception e) {}

			itemView.setIndex(mDatas.get(position).getId());
			itemView.setTitleText(mDatas.get(position).getTitle());
			itemView.setReplyCount(WidgetUtils.getTenThouandsCountStr(viewData.getUpCount()));
			itemView.setReplyTime(String.valueOf(mDatas.get(position).getReplyTime()));
			itemView.getCommentCount().setText(String.valueOf(mDatas.get(position).getCommentCount()));
			// The reply time and its icon are hidden when the item's reply time is zero or the tag
			// type is 4.
			if (mDatas.get(position).getReplyTime() == 0 || tagType == 4) {
				itemView.getReplyTime().setVisibility(View.GONE);
				itemView.getReplyTimeIcon().setVisibility(View.GONE);
			}else {
				itemView.getReplyTime().setVisibility(View.VISIBLE);
				itemView.getReplyTimeIcon().setVisibility(View.VISIBLE);
			}
			// Location is hidden on every row, and so is the user layout further down.
			itemView.getLocation().setVisibility(View.GONE);
			if (mDatas.get(position).getmType() == 200) {
				itemView.getVideoIcon().setVisibility(View.VISIBLE);
				itemView.getPlayTime().setVisibility(View.VISIBLE);
				// Play time is a count of seconds formatted by getShowTime, and the margin is 20
				// scaled by the app's fit scale.
				itemView.getPlayTime().setText(getShowTime(mDatas.get(position).getPlayTime()));
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) itemView.getPlayTime().getLayoutParams();
				if (direction == 1) {
					flp.rightMargin = (int)(20f*SolraLixDragonApp.auto_fit_scale);
				}else {
					flp.rightMargin = (int)(20f*SolraLixDragonApp.auto_fit_scale);
				}
				itemView.getPlayTime().setLayoutParams(flp);
			}else {
				itemView.getVideoIcon().setVisibility(View.GONE);
				itemView.getPlayTime().setVisibility(View.GONE);
			}
			if (mDatas.get(position).getmType() == 400) {
				// Music items replace the normal title block with the music layout, which shows
				// the same title.
				itemView.getTitleLayout().setVisibility(View.GONE);
				itemView.getMusicInnerLayout().setVisibility(View.VISIBLE);
				itemView.getMusicTitle().setVisibility(View.VISIBLE);
				itemView.getMusicIcon().setVisibility(View.VISIBLE);
				itemView.getMusicTitle().setText(mDatas.get(position).getTitle());
			}else {
				itemView.getTitleLayout().setVisibility(View.VISIBLE);
				itemView.getMusicTitle().setVisibility(View.GONE);
				itemView.getMusicIcon().setVisibility(View.GONE);
				itemView.getMusicInnerLayout().setVisibility(View.GONE);
			}
			itemView.getUserLayout().setVisibility(View.GONE);
			// Font sizes are applied again on every bind: 18 for titles and names, and 13 for
			// counts and reply time.
			FontSizeUtil.setTimeLineFontSize(itemView.getTitleView(),18);
			FontSizeUtil.setTimeLineFontSize(itemView.getNickName(),18);
			FontSizeUtil.setTimeLineFontSize(itemView.getMusicTitle(),18);
			FontSizeUtil.setFontSize(itemView.getLocation());
			FontSizeUtil.setFontSize(itemView.getPlayTime());
			FontSizeUtil.setTimeLineFontSize(itemView.getReplyCount(),13);
			FontSizeUtil.setTimeLineFontSize(itemView.getCommentCount(),13);
			FontSizeUtil.setTimeLineFontSize(itemView.getReplyTime(),13);
			

		} catch (Throwable e){}

		return itemView;
	}

	/**
	 * Replaces the list reference rather than copying its entries, then redraws the list.
	 */
	public void resetData(ArrayList<ViewData> newData) {
		this.mDatas = newData;
		super.notifyDataSetChanged();
	}
	
	
	/**
	 * Splits seconds into hours, minutes and seconds, each followed by the same separator; zero
	 * hours or zero minutes are left out, but seconds always appear. For 3725 the parts are 5
	 * seconds, 62%60=2 minutes and 1 hour, giving 1, 2 and 5. For 65 the parts are 1 and 5. An
	 * input of exactly 0 takes its own branch with a fixed suffix.
	 */
	private String getShowTime(int time) {

		StringBuilder result = new StringBuilder("");

		if (time == 0) {
			result.append("0\u79d2");
		}else {
			int hour=0,sec=0,min=0;
			sec = time%60;
			min = time/60%60;
			hour = time/60/60;
			if (hour > 0) {
				result.append(hour).append("\u2018");
			}
			if (min > 0) {
				result.append(min).append("\u2018");
			}
			result.append(sec).append("\u2018");
		}

		return result.toString();
	}
}
