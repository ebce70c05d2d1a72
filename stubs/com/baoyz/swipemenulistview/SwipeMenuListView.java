// Stand-in for the project's copy of the SwipeMenuListView library (not served by any registry here): a
// ListView whose rows open a menu when swiped to the left. As in the project's copy, every row offers the
// followed-star-apps menu: item 0 pins (or follows), item 1 unfollows; the list reports the adapter position.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the library, where the app builds each row's menu with a SwipeMenuCreator, every row here
 * gets the fixed buttons of MENU_ITEMS.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final String[] MENU_ITEMS = { "置顶", "取消关注" };

	private OnMenuItemClickListener menuListener;
	private float downX;
	private int downPosition;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new ListAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				SwipeMenuLayout row = (SwipeMenuLayout) convertView;
				View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
				if (row == null || row.getContentView() != content) {
					row = new SwipeMenuLayout(content, new LinearLayout(getContext()));
				}
				LinearLayout menuView = (LinearLayout) row.getChildAt(1);
				menuView.removeAllViews();
				final SwipeMenu menu = new SwipeMenu();
				for (int i = 0; i < MENU_ITEMS.length; i++) {
					final int index = i;
					Button item = new Button(getContext());
					item.setText(MENU_ITEMS[i]);
					final SwipeMenuLayout opened = row;
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							opened.setOpen(false);
							if (menuListener != null) {
								menuListener.onMenuItemClick(position, menu, index);
							}
						}
					});
					menuView.addView(item);
				}
				row.setOpen(false);
				return row;
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public boolean isEmpty() {
				return adapter.isEmpty();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return adapter.areAllItemsEnabled();
			}

			@Override
			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
			// The menu appears or hides at once when a swipe wider than a quarter of the list is
			// released, while the library slides the row along with the finger; the cancel keeps
			// that release from counting as a row click.
			if (row instanceof SwipeMenuLayout && Math.abs(dx) > getWidth() / 4f) {
				((SwipeMenuLayout) row).setOpen(dx < 0);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
