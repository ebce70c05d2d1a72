/*
 * Shows a fixed palette of colours in a grid for choosing the skin. Tapping a cell saves that
 * colour's red, green and blue through SkinSp and redraws the grid. Each cell marks itself as
 * selected when its channels equal SkinSp's current skin values. The back button finishes the
 * hosting activity.
 */
package com.solralix.x63.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.solralix.local.SkinSp;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;

/**
 * Picks the skin colour of the current star app (title bars and buttons) from a fixed palette;
 * the chosen colour is kept per app by SkinSp.
 */
public class SkinFragment extends Fragment {
	/**
	 * Ten colours, in grid order. A cell's position indexes this array and also serves as its item
	 * id.
	 */
	private static final int[] COLORS = { Color.rgb(255, 96, 139), Color.rgb(231, 76, 60), Color.rgb(230, 126, 34),
			Color.rgb(241, 196, 15), Color.rgb(46, 204, 113), Color.rgb(26, 188, 156), Color.rgb(52, 152, 219),
			Color.rgb(155, 89, 182), Color.rgb(52, 73, 94), Color.rgb(0, 0, 0) };

	private BaseAdapter adapter;

	public SkinFragment() {
	}

	/**
	 * Arguments go through setArguments so they survive re-creation, which the platform performs
	 * through the empty constructor above.
	 */
	public SkinFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.skin, null);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		GridView grid = (GridView) view.findViewById(R.id.skin_grid);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return COLORS.length;
			}

			@Override
			public Object getItem(int position) {
				return COLORS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Cells are recycled, so the colour and the selected marker are set on every
					// bind, not only when a cell is first inflated.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.skin_item, null);
				}
				int color = COLORS[position];
				convertView.findViewById(R.id.skin_color).setBackgroundColor(color);
				// The colour is compared channel by channel with SkinSp's stored skin values. The
				// last entry, black, matches only when all three are 0.
				boolean current = Color.red(color) == SkinSp.SKIN_RED && Color.green(color) == SkinSp.SKIN_GREEN
						&& Color.blue(color) == SkinSp.SKIN_BLUE;
				convertView.findViewById(R.id.skin_selected).setVisibility(current ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int color = COLORS[position];
				SkinSp.setSkinColor(Color.red(color), Color.green(color), Color.blue(color));
				// Redraws every cell so each one re-runs the comparison with SkinSp's values,
				// which moves the marker.
				adapter.notifyDataSetChanged();
				// Shows a short confirmation through the application context.
				Toast.makeText(SolraLixDragonApp.app, "皮肤已更换", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}
}
