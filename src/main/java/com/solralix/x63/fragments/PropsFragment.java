/*
 * Shows a grid of props with single selection and reports every selection change to the handler
 * passed to newInstance. Tapping a cell highlights it and sends its position in msg.arg1. Tapping
 * the highlighted cell again, or receiving CLEAR_STATUS_ACTION as a local broadcast, removes the
 * highlight and sends -1. currentPos holds the selected index and selectedView the cell view
 * showing it, and getView keeps the two in step as cells are recycled.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.Props;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PropsFragment extends Fragment{
	
	/**
	 * Local broadcast that clears the selection; registered in onCreateView and unregistered in
	 * onDestroyView.
	 */
	public static final String CLEAR_STATUS_ACTION = "com.solralix.props.clear.action";
	List<Props> props = new ArrayList<Props>();
	Handler mHander;
	GridView gridView;
	View selectedView;
	
	/**
	 * Sets the list and handler directly on fields rather than through arguments, so they exist
	 * only on instances built here.
	 */
	public static PropsFragment newInstance(List<Props>props,Handler mHander){
		PropsFragment propsFragment = new PropsFragment();
		propsFragment.props = props;
		propsFragment.mHander = mHander;
		return propsFragment;
	}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.props_gridview, null);
		gridView = (GridView) view.findViewById(R.id.props_gridview);
		gridView.setAdapter(new GridViewAdapter());
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(clearStatusReceiver, new IntentFilter(CLEAR_STATUS_ACTION));
		return view;
	}
	
	BroadcastReceiver clearStatusReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			clearSelected();
		}
	};
	
	/**
	 * Does nothing when nothing is selected, so the handler receives -1 only on an actual change.
	 */
	private void clearSelected(){
		if (currentPos != -1) {
			// selectedView can be null while currentPos is set, when the selected cell has
			// scrolled off and been recycled; the position is still cleared.
			if (selectedView!=null) {
				selectedView.findViewById(R.id.seleted_props_icon).setVisibility(View.GONE);
				selectedView.setBackgroundColor(Color.WHITE);
			}
			currentPos = -1;
			selectedView = null;
			Message msg = new Message(); 
			msg.arg1 = -1;
			mHander.sendMessage(msg);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(clearStatusReceiver);
	}
	
	/**
	 * Index of the selected prop, or -1 for none.
	 */
	int currentPos = -1;
	class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return props.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Props; callers needing the item read props
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.props_item, null);
				holder.selectedView = convertView.findViewById(R.id.props_selected_layout);
				holder.propsName = (TextView) convertView.findViewById(R.id.props_name);
				holder.propsPrice = (TextView) convertView.findViewById(R.id.props_price);
				holder.propsThumbs = (ImageView) convertView.findViewById(R.id.props_thumbs);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.seleted_props_icon);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
				final Props prop = props.get(position);
				holder.propsName.setText(prop.getName());
				holder.propsPrice.setText(prop.getPrice()+"米");
				// Square thumbnail one fifth of the screen width, for example 216 px on a 1080 px
				// wide screen.
				holder.propsThumbs.getLayoutParams().width = SolraLixDragonApp.screenwidth/5;
				holder.propsThumbs.getLayoutParams().height = SolraLixDragonApp.screenwidth/5;
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(prop.getIcon())).placeholder(R.drawable.loading_motion).into(holder.propsThumbs);
				// Recycled cells are repainted from currentPos. If this view was the selected cell
				// but now shows another position, selectedView is dropped so later taps don't
				// unhighlight the wrong cell.
				if (position == currentPos) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
					holder.selectedView.setBackgroundColor(0xffeeeeee);
					selectedView = holder.selectedView;
				} else {
					holder.selectedIcon.setVisibility(View.GONE);
					holder.selectedView.setBackgroundColor(Color.WHITE);
					if (selectedView == holder.selectedView) {
						selectedView = null;
					}
				}
				// A new listener is set on each bind so it captures the current position.
				holder.selectedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (selectedView!=null) {
							// Tapping the highlighted cell toggles it off; clearSelected already
							// sends -1, hence the early return.
							if (selectedView == v) {
								clearSelected();
								return;
							}else {
								selectedView.findViewById(R.id.seleted_props_icon).setVisibility(View.GONE);
								selectedView.setBackgroundColor(Color.WHITE);
								selectedView = v;
								selectedView.findViewById(R.id.seleted_props_icon).setVisibility(View.VISIBLE);
								selectedView.setBackgroundColor(0xffeeeeee);
								currentPos = position;
							}
						}else {
								selectedView = v;
								selectedView.findViewById(R.id.seleted_props_icon).setVisibility(View.VISIBLE);
								selectedView.setBackgroundColor(0xffeeeeee);
								currentPos = position;
						}
						// Reached for every new selection, including a move from one cell to
						// another.
						Message msg = new Message(); 
						msg.arg1 = position;
						mHander.sendMessage(msg);
					}
				});
			return convertView;
		}
		
	}
	
	class Holder{
		TextView propsName;
		TextView propsPrice;
		ImageView propsThumbs;
		ImageView selectedIcon;
		View selectedView;
	}
	
	/**
	 * A callback with one no-argument onSend method; nothing in this class calls it.
	 */
	public interface sendGiftListener{
		public void onSend();
	}
}
