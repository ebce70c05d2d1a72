/*
 * The constructor builds the whole view tree in a fixed order: image block, title row, music row,
 * poster row and footer. The width argument sets the image width and the width of every row; a
 * positive height fixes the cell height, and otherwise the cell wraps its content. Callers fill
 * the cell through its setters and the getters that expose each child view; apart from the index,
 * the cell holds no data of its own. setImageSize sizes the picture itself, while
 * setImageFrameSize also adds the frame padding.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One timeline cell built in code: an image block (picture in a frame, video icon and play time),
 * the title or music line, the poster line and a footer with up count, comment count and reply
 * time. setLpDir puts the cell on the left or the right half of the time axis.
 */
public class CustomItemView extends LinearLayout {
	/**
	 * Position set and read by callers; nothing in this class uses it.
	 */
	private int index;
	/**
	 * Width of the image and of every row, fixed at construction.
	 */
	private final int width;
	private final FrameLayout imageLayout;
	private final FrameLayout imageFrame;
	private final ImageView imageView;
	private final ImageView videoIcon;
	private final TextView playTime;
	private final LinearLayout titleLayout;
	private final TextView titleView;
	private final LinearLayout musicInnerLayout;
	private final ImageView musicIcon;
	private final TextView musicTitle;
	private final LinearLayout userLayout;
	private final TextView nickName;
	private final TextView location;
	private final TextView replyCount;
	private final TextView commentCount;
	private final ImageView replyTimeIcon;
	private final TextView replyTime;

	public CustomItemView(Context context, int width, int height) {
		super(context);
		this.width = width;
		setOrientation(VERTICAL);
		// These are AbsListView layout params, meant for a cell placed in a list or grid; a height
		// of 0 or less means the cell wraps its content.
		setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
		// 4 dp of padding, for example 8 px at density 2, used for the frame, the cell and,
		// doubled, the footer gaps.
		int pad = dp(4);

		imageLayout = new FrameLayout(context);
		imageFrame = new FrameLayout(context);
		imageFrame.setPadding(pad, pad, pad, pad);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The picture starts at the cell width with wrapped height until setImageSize replaces
		// both.
		imageFrame.addView(imageView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageLayout.addView(imageFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		videoIcon = new ImageView(context);
		videoIcon.setImageResource(android.R.drawable.ic_media_play);
		// Later children of a FrameLayout draw on top, so the play icon sits centred over the
		// picture and the play time sits at its bottom right.
		imageLayout.addView(videoIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		playTime = new TextView(context);
		playTime.setTextColor(Color.WHITE);
		imageLayout.addView(playTime, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		addView(imageLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleLayout = new LinearLayout(context);
		titleView = text(context, Color.BLACK);
		// Titles longer than two lines end in an ellipsis.
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleLayout.addView(titleView);
		addView(titleLayout, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		musicInnerLayout = new LinearLayout(context);
		musicInnerLayout.setGravity(Gravity.CENTER_VERTICAL);
		musicIcon = new ImageView(context);
		musicIcon.setImageResource(android.R.drawable.ic_media_play);
		musicInnerLayout.addView(musicIcon);
		musicTitle = text(context, Color.BLACK);
		musicTitle.setSingleLine(true);
		musicTitle.setEllipsize(TextUtils.TruncateAt.END);
		musicInnerLayout.addView(musicTitle);
		addView(musicInnerLayout, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		userLayout = new LinearLayout(context);
		nickName = text(context, Color.DKGRAY);
		location = text(context, Color.GRAY);
		userLayout.addView(nickName);
		userLayout.addView(location);
		addView(userLayout, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		replyCount = text(context, Color.GRAY);
		commentCount = text(context, Color.GRAY);
		// Twice the padding separates the comment count and the clock icon from what comes before
		// them.
		commentCount.setPadding(pad * 2, 0, 0, 0);
		replyTimeIcon = new ImageView(context);
		replyTimeIcon.setImageResource(android.R.drawable.ic_menu_recent_history);
		replyTimeIcon.setPadding(pad * 2, 0, 0, 0);
		replyTime = text(context, Color.GRAY);
		footer.addView(replyCount);
		footer.addView(commentCount);
		// The clock icon is forced to a 16 dp square whatever the drawable's size.
		footer.addView(replyTimeIcon, new LayoutParams(dp(16), dp(16)));
		footer.addView(replyTime);
		addView(footer, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		setPadding(pad, pad, pad, pad);
	}

	/**
	 * The result is truncated, so 4 dp at density 1.5 gives 6 px.
	 */
	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	private static TextView text(Context context, int color) {
		TextView t = new TextView(context);
		t.setTextColor(color);
		return t;
	}

	/**
	 * 0 puts the cell on the left half, 1 on the right.
	 */
	public void setLpDir(int dir) {
		// On a vertical LinearLayout the gravity aligns children horizontally, so rows narrower
		// than the cell move to its right edge; any value other than 1 gives left.
		setGravity(dir == 1 ? Gravity.RIGHT : Gravity.LEFT);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void setReplyCount(String count) {
		replyCount.setText(count);
	}

	public void setReplyTime(String time) {
		replyTime.setText(time);
	}

	/**
	 * Assumes the image view still has the FrameLayout params set in the constructor; the new size
	 * replaces the initial width and wrapped height.
	 */
	public void setImageSize(int w, int h) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		imageView.setLayoutParams(lp);
	}

	/**
	 * The frame padding is added on top, so with 8 px padding a 200 x 150 image gives a 216 x 166
	 * frame.
	 */
	public void setImageFrameSize(int w, int h) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageFrame.getLayoutParams();
		lp.width = w + imageFrame.getPaddingLeft() + imageFrame.getPaddingRight();
		lp.height = h + imageFrame.getPaddingTop() + imageFrame.getPaddingBottom();
		imageFrame.setLayoutParams(lp);
	}

	public FrameLayout getImageFrame() {
		return imageFrame;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public FrameLayout getImagelayout() {
		return imageLayout;
	}

	public LinearLayout getTitleLayout() {
		return titleLayout;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public LinearLayout getMusicInnerLayout() {
		return musicInnerLayout;
	}

	public TextView getMusicTitle() {
		return musicTitle;
	}

	public ImageView getMusicIcon() {
		return musicIcon;
	}

	public LinearLayout getUserLayout() {
		return userLayout;
	}

	public TextView getNickName() {
		return nickName;
	}

	public TextView getLocation() {
		return location;
	}

	public ImageView getVideoIcon() {
		return videoIcon;
	}

	public TextView getPlayTime() {
		return playTime;
	}

	public TextView getReplyCount() {
		return replyCount;
	}

	public TextView getReplyTime() {
		return replyTime;
	}

	public ImageView getReplyTimeIcon() {
		return replyTimeIcon;
	}

	public TextView getCommentCount() {
		return commentCount;
	}
}
