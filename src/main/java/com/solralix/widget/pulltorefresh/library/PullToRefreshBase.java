/*
 * Hides the header above the top edge with a negative top padding equal to its measured height,
 * and shows it by scrolling the whole layout to a negative y. onInterceptTouchEvent claims a
 * downward drag that starts while isReadyForPull holds. onTouchEvent then follows the finger at
 * half speed, switches between the pull and release labels, and on release either enters
 * REFRESHING and calls the listener or scrolls back. While REFRESHING every touch is consumed
 * until onRefreshComplete resets the header.
 */
package com.solralix.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a loading header above a refreshable view. Pulling the view down from
 * its top reveals the header; releasing it past the header's height starts a refresh and calls the
 * OnRefreshListener, and onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Finger travel is divided by this, so the header moves half as far as the finger.
	 */
	static final float FRICTION = 2.0f;
	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	private static final String PULL_LABEL = "下拉刷新";
	private static final String RELEASE_LABEL = "松开立即刷新";
	private static final String REFRESHING_LABEL = "正在刷新...";

	T mRefreshableView;
	private final LinearLayout mHeaderLayout;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mInitialMotionY;
	private float mLastMotionY;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;
	private int mState = PULL_TO_REFRESH;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mHeaderLayout.setPadding(pad, pad, pad, pad);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setText(PULL_LABEL);
		mHeaderText.setPadding(pad, 0, 0, 0);
		mHeaderLayout.addView(mHeaderText);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// The view is built from this layout's own attrs, so its id is cleared to keep it from
		// sharing this layout's id.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The header is measured once here with unspecified specs. Its height sets both the hidden
		// offset and the release threshold.
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	/**
	 * The view that is pulled: a ListView, GridView, ExpandableListView…
	 */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends the refresh (or a pull) and hides the header.
	 */
	public final void onRefreshComplete() {
		// Does nothing in the PULL_TO_REFRESH state. In RELEASE_TO_REFRESH or REFRESHING it resets
		// the label, the spinner and the scroll.
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	public void setLoadingViewBackgroundColor(int color) {
		mHeaderLayout.setBackgroundColor(color);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very top, so a pull down reveals the header.
	 */
	protected abstract boolean isReadyForPull();

	private void resetHeader() {
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		mHeaderText.setText(PULL_LABEL);
		mHeaderProgress.setVisibility(View.GONE);
		scrollTo(0, 0);
	}

	private void setRefreshingInternal() {
		mState = REFRESHING;
		mHeaderText.setText(REFRESHING_LABEL);
		mHeaderProgress.setVisibility(View.VISIBLE);
		scrollTo(0, -mHeaderHeight);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh all touches are taken, so the list cannot be scrolled or tapped until
		// onRefreshComplete.
		if (mState == REFRESHING) {
			return true;
		}
		final int action = event.getAction();
		// An up or cancel seen here is left to the child; it only clears the drag flag.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY();
				final float dy = y - mLastMotionY;
				final float xDiff = Math.abs(event.getX() - mLastMotionX);
				// dy is measured from the down point, since mLastMotionY only moves once a drag is
				// claimed. With a slop of 16, dy 20 and xDiff 5 claim the drag; dy 20 and xDiff 30
				// do not.
				if (dy > mTouchSlop && dy > xDiff) {
					mLastMotionY = y;
					mIsBeingDragged = true;
				}
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				// The offset is the finger's travel below the start point, halved and never
				// positive. Starting at y 100 and moving to 260 gives round(-160 / 2) = -80,
				// showing 80 px of header. Moving above the start gives 0.
				int scroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				scrollTo(0, scroll);
				// With a 60 px header, a scroll of -80 gives RELEASE_TO_REFRESH and -50 gives
				// PULL_TO_REFRESH. The label is only set when the state changes.
				int state = Math.abs(scroll) > mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (state != mState) {
					mState = state;
					mHeaderText.setText(state == RELEASE_TO_REFRESH ? RELEASE_LABEL : PULL_LABEL);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Releasing past the threshold holds the header at full height and starts the
				// refresh. A shorter pull scrolls back at once.
				if (mState == RELEASE_TO_REFRESH) {
					setRefreshingInternal();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
				return true;
			}
			break;
		}
		return false;
	}
}
