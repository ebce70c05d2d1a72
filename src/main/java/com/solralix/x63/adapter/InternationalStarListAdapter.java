/*
 * Shows a list of AppInfo entries as cover images the full screen width wide and a quarter of the
 * screen height high. A non-empty getAppCoverName is decoded from the app's bundled assets.
 * Otherwise Picasso loads a URL that MiLaUtil.getPictureUrl builds from getAppCover for that same
 * size. Inflation and asset access go through the application object held in
 * SolraLixDragonApp.app.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.AppInfo;
import com.solralix.x63.entity.ArrayList;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

/**
 * 推荐星球列表适配器
 *
 */
public class InternationalStarListAdapter extends BaseAdapter {

	private List<AppInfo> apps = new ArrayList<AppInfo>();

	public InternationalStarListAdapter(List<AppInfo> apps, Context mContext) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// The tag holds the ImageView directly instead of a holder object, since it is the
			// only view that changes per row.
			convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.internal_star_list_item, null);
			imageView=(ImageView) convertView.findViewById(R.id.staritem_image);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// The size is set on every bind: for example, a 1080 by 1920 screen gives 1080 by 480
		// covers.
		imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth;
		imageView.getLayoutParams().height = SolraLixDragonApp.screenheight / 4;
		// A cover name takes precedence over the cover id, so an entry with both is drawn from
		// assets.
		if (!TextUtils.isEmpty(apps.get(position).getAppCoverName())) {
			loadImage(imageView, apps.get(position).getAppCoverName());
		} else {
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(apps.get(position).getAppCover(), SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight/4, 2, 80, "jpg")).into(imageView);
		}
		return convertView;
	}
	
	/**
	 * Opens and decodes the asset on the calling thread at each bind; an IOException, for example
	 * from a missing asset, leaves the image the recycled view showed before.
	 */
	void loadImage(ImageView image, String name){
		AssetManager assetManager = SolraLixDragonApp.app.getAssets();
		try {
			Drawable drawable = Drawable.createFromStream(assetManager.open(name), null);
			image.setImageDrawable(drawable);
		} catch (IOException e) {

		}
	}
}
