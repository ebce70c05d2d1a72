package com.solralix.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Pull-to-refresh over a list or grid: ready to pull when the first row shows at its top (or the
 * list is empty).
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPull() {
		Adapter adapter = mRefreshableView.getAdapter();
		// An empty list, or one not laid out yet, counts as being at its top.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			View first = mRefreshableView.getChildAt(0);
			// The first row must sit at or below the top padding; a partly scrolled-off first row
			// has its top above it.
			return first.getTop() >= mRefreshableView.getPaddingTop();
		}
		return false;
	}
}
