/*
 * Draws a time axis as rows of points, with each row's height taken from one integer in the list;
 * on tablets it also scales each row's marker image by the app's fit scale.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;

import java.util.List;

public class TimeAxisAdapter extends BaseAdapter{

	private List<Integer> pointDatas;
	private Context mContext;
	private int pointwidth;
	
	public TimeAxisAdapter(Context context,List<Integer> yearData){
		pointDatas = yearData;
		mContext = context;
	}
	
	public int getCount() {
		return pointDatas == null? 0 : pointDatas.size();
	}
	
	public Object getItem(int position) {
		return pointDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout pointLayout;
		if (convertView == null) {
			pointLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.time_point, null);
		}else {
			pointLayout = (LinearLayout)convertView;
		}
		ImageView iv = (ImageView)pointLayout.findViewById(R.id.point_par);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		// Each value is a pixel height for the row's point_par image, and that image's parent must
		// be a FrameLayout for this cast to work.
		flp.height = pointDatas.get(position);
		iv.setLayoutParams(flp);
		if (SolraLixDragonApp.ispad) {
			ImageView ivp = (ImageView)pointLayout.findViewById(R.id.img_item);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)ivp.getLayoutParams();
			// The original size is cached because a recycled row already carries the scaled size:
			// with 40 and a scale of 1.5 the marker becomes 60, and reading that value back would
			// give 90 on the next bind.
			if (pointwidth == 0) {
				pointwidth = fl.height;
			}
			fl.height = (int)(pointwidth*SolraLixDragonApp.auto_fit_scale);
			fl.width = (int)(pointwidth*SolraLixDragonApp.auto_fit_scale);
			ivp.setLayoutParams(fl);
		}
		return pointLayout;
	}
}
