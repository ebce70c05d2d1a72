// Stand-in for the XListView library (not served by any registry here): a list with a pull-down header
// that asks for a refresh and a footer that asks for the next page.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class XListView extends PLA_AbsListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = true;
	private boolean refreshing, loading;
	private float downY = -1;
	/** How far the header is pulled down now (its height shows only after the next layout). */
	private int pulledHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setText("下拉刷新");
		header.setPadding(0, 0, 0, 0);
		header.setHeight(0);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setText("查看更多");
		footer.setPadding(0, threshold / 4, 0, threshold / 4);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		header.setHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void startLoadMore() {
		if (!pullLoad || loading || listener == null) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getRawY();
			}
			float pulled = (ev.getRawY() - downY) / 2;
			if (pullRefresh && !refreshing && atTop() && pulled > 0) {
				pulledHeight = (int) pulled;
				header.setHeight(pulledHeight);
				header.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (pulledHeight > 0) {
				// a pull: the list's own touch handling ends without a tap on the row where it began
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (pullRefresh && !refreshing && pulledHeight > threshold) {
					refreshing = true;
					header.setText("正在刷新...");
					header.setHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (!refreshing) {
					header.setHeight(0);
				}
				pulledHeight = 0;
			} else if (getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** The list shows its beginning: the pull header (0 high, so not laid out as a row) or the row after it at the top edge. */
	private boolean atTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= getPaddingTop();
	}
}
