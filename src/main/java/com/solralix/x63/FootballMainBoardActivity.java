/*
 * Shows a list of apps as a single horizontal row of cover images, each one fifth of the screen
 * wide, and switches to an app by its pid when its cover is tapped. The list in apps is filled by
 * readLocalAppList from a bundled JSON file, and update runs when that list is ready. When there
 * are more than five apps, update moves the last one off the row and binds it to the World Cup
 * image instead. The grid is then resized so that every app gets its own column.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.entity.AppInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class FootballMainBoardActivity extends InternationalMainBoardActivity{
	
	

	ImageView worldCupImage;
	GridView gridView;
	FootballPlayerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		setContentView(R.layout.footerball_mainboard);
		
		worldCupImage = (ImageView) findViewById(R.id.fifa_world_cup);
		gridView = (GridView) findViewById(R.id.gridview);
		// The adapter reads the shared apps list directly, so it shows whatever update leaves
		// there.
		adapter = new FootballPlayerAdapter();
		gridView.setAdapter(adapter);
		
		readLocalAppList("football_star_app_list.json");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
			
		});
	}
	
	
	private void updateViewWidth(){
		// Column width is computed first by integer division; for example, a screen width of 1080
		// gives 216 per column, and 7 apps give a grid 1512 wide, so the width equals the sum of
		// the columns and the row scrolls sideways; the -1 height is MATCH_PARENT.
		int allWidth = SolraLixDragonApp.screenwidth/5 * apps.size();
		int itemWidth = SolraLixDragonApp.screenwidth/5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,-1);
		gridView.setLayoutParams(params);
		gridView.setHorizontalSpacing(0);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(itemWidth);
		gridView.setNumColumns(apps.size());
	}
	
	@Override
	public void update() {
		// Each call with more than five apps removes one more item. With 6 apps the sixth goes to
		// the World Cup image and 5 remain, filling exactly one screen width.
		if(apps.size()>5){
			final AppInfo appInfo = apps.get(apps.size()-1);
			apps.remove(apps.size()-1);
			worldCupImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SolraLixDragonApp.switchApp(FootballMainBoardActivity.this, appInfo.getPid());
				}
			});
		}
		
		updateViewWidth();
		adapter.notifyDataSetChanged();
	}
	
	void loadImage(ImageView image,String name){
		// Reads a bundled asset by name; an IOException is swallowed, so the ImageView keeps
		// whatever it showed before.
		AssetManager asm = SolraLixDragonApp.app.getAssets();
		Drawable d;
		try {
			d = Drawable.createFromStream(asm.open(name), null);
			image.setImageDrawable(d);
		} catch (IOException e) {
		}
	}
	class FootballPlayerAdapter extends BaseAdapter{

		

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

		
	
		
		/**
		 * Reuses the view through Holder, then resizes the image to one fifth of the screen width
		 * and the full screen height on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				holder= new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.football_item, null);
				holder.multiItemPic = (ImageView) convertView
						.findViewById(R.id.timeline_multi_pic_item);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final AppInfo appInfo = apps.get(position);
			holder.multiItemPic.getLayoutParams().width = SolraLixDragonApp.screenwidth/5;
			holder.multiItemPic.getLayoutParams().height = SolraLixDragonApp.screenheight;
			
			// A non-empty cover name means a local asset; otherwise the cover is fetched through
			// Picasso from a URL that MiLaUtil builds for this size.
			if (!TextUtils.isEmpty(appInfo.getAppCoverName())) {
				loadImage(holder.multiItemPic, appInfo.getAppCoverName());
			} else {
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(appInfo.getAppCover(),
								SolraLixDragonApp.screenwidth / 5,SolraLixDragonApp.screenheight, 2, 80,
								"jpg")).into(holder.multiItemPic);
			}
			// The listener is replaced on each bind, so a recycled view always opens the app at
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SolraLixDragonApp.switchApp(FootballMainBoardActivity.this, appInfo.getPid());
				}
			});
			return convertView;
		}

		class Holder{
			ImageView multiItemPic;
		}
		
	}
}
