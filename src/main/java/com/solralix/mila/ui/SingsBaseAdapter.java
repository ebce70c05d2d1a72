package com.solralix.mila.ui;

import android.widget.BaseAdapter;

import com.solralix.snake.entity.SingModel;

import java.util.ArrayList;

/**
 * Base of the song rank lists: rows are the songs of the list it was given, which it keeps (not a
 * copy), so refilling that list and notifying shows the new rows.
 */
public abstract class SingsBaseAdapter extends BaseAdapter {
	private ArrayList<SingModel> sings;

	public SingsBaseAdapter(ArrayList<SingModel> sings) {
		this.sings = sings;
	}

	public ArrayList<SingModel> getSings() {
		return sings;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty one.
		return sings == null ? 0 : sings.size();
	}

	@Override
	public Object getItem(int position) {
		// Needs a non-null list. With a null list getCount is 0, so this is not called.
		return sings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when the list is refilled.
		return position;
	}
}
