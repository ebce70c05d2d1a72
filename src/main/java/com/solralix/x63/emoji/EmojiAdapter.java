/*
 * Fills a grid of emoji cells from a list of code strings, loading each cell's picture from a
 * drawable whose resource name is built from the code.
 */
package com.solralix.x63.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.x63.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter{

	private List<String> allemos = new ArrayList<String>();
	private Context context;
	
	EmojiAdapter(Context context,List<String> emos){
		this.context = context;
		allemos = emos;
	}
	
	
	@Override
	public int getCount() {
		int all = allemos.size();
		return all;
	}

	@Override
	public Object getItem(int pos) {
		return allemos.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup viewGroup) {
		// A recycled cell is reused when one is given; a new cell is inflated only when the view
		// is null.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.emoji, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.img);
		String code = allemos.get(pos);
		// Code 12 looks up the drawable emoji_12 in the app package; getIdentifier returns 0 when
		// no such drawable exists.
		int resId = context.getResources().getIdentifier("emoji_" + code, "drawable", "com.solralix.x63");
		iv.setImageResource(resId);
		return v;
	}
}
