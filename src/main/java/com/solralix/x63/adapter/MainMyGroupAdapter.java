package com.solralix.x63.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuHolder;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.AppItem;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.fragments.MainMyGroupFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * A single list with four row kinds: a header at 0, my groups at 1..myGroupNum (list index
 * position-1), a hot-group title at myGroupNum+1, then hot groups (list index position-2). mList
 * must hold MyGroup entries first, then AppItem entries.
 */
public class MainMyGroupAdapter extends BaseAdapter{
	private Context mContext;
	private List<Object> mList=new ArrayList<Object>();
	/**
	 * myGroupNum and topNum are never set here, so both stay 0; getView uses
	 * MainMyGroupFragment.myGroupNum instead.
	 */
	private int myGroupNum;
	private int topNum;
	public MainMyGroupAdapter(Context mContext,List<Object> mList) {
		super();
		this.mContext = mContext;
		this.mList=mList;
	}

	@Override
	public int getCount() {
		// With topNum at 0 a non-empty list always takes the last branch: size plus a header row
		// and a title row, e.g. 3 groups + 2 hot groups gives 7 rows.
		if (mList==null||mList.size()==0) {
			return 0;
		}
		if(mList.size()<=topNum){
			return 1+mList.size();
		}
		return 2+mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the header and has no item; getItem compares with the field myGroupNum rather
		// than the fragment's value.
		if (position ==0 ) {
			return null;
		}else if(position<myGroupNum){
			return mList.get(position-1);
		}
		else{
			return mList.get(position-2);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuHolder holdView;
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.ftangmain_group, null);
			holdView=new SwipeMenuHolder();
			holdView.myIce=(ImageView) convertView.findViewById(R.id.ftang_mygroup_image);
			holdView.myTitle=(TextView) convertView.findViewById(R.id.ftang_mygroup_title);
			holdView.myIsVip=(ImageView) convertView.findViewById(R.id.ftang_mygroup_vip);
			holdView.myNews=(TextView) convertView.findViewById(R.id.ftang_mygroup_news);
			holdView.myUnreadCount=(TextView) convertView.findViewById(R.id.ftang_mygroup_unreadcount);
			holdView.myLevel=(TextView) convertView.findViewById(R.id.ftang_mygroup_level);
			holdView.myUnderLineMar=(TextView) convertView.findViewById(R.id.ftang_mygroup_underline_mar);
			holdView.myUnderLineMax=(TextView) convertView.findViewById(R.id.ftang_mygroup_underline_max);
			holdView.hotIce=(ImageView) convertView.findViewById(R.id.ftang_hotgroup_image);
			holdView.hotTitle=(TextView) convertView.findViewById(R.id.ftang_hotgroup_title);
			holdView.hotFans=(TextView) convertView.findViewById(R.id.ftang_hotgroup_fans);
			holdView.myGroup=convertView.findViewById(R.id.ftangmain_group_mygroup);
			holdView.hotGroup=convertView.findViewById(R.id.ftangmain_group_hotgroup);
			holdView.mTitle=convertView.findViewById(R.id.ftang_title);
			holdView.firstTitleView=convertView.findViewById(R.id.ftangeditor);
			holdView.hotGroupTitle=convertView.findViewById(R.id.ftang_hotgroup);
			holdView.haveGroup=(TextView) convertView.findViewById(R.id.ftangeditor_havegroup);
			convertView.setTag(holdView);
		}
		else {
			holdView=(SwipeMenuHolder) convertView.getTag();
		}
		// The header shows the editor title when the user has groups; otherwise it shows the
		// no-group text.
		if(position==0){
			if(MainMyGroupFragment.myGroupNum!=0){
				holdView.hotGroup.setVisibility(View.GONE);
				holdView.myGroup.setVisibility(View.GONE);
				holdView.mTitle.setVisibility(View.VISIBLE);
				holdView.firstTitleView.setVisibility(View.VISIBLE);
				holdView.hotGroupTitle.setVisibility(View.GONE);
				holdView.haveGroup.setVisibility(View.GONE);
				return convertView;
			}else{
				holdView.hotGroup.setVisibility(View.GONE);
				holdView.myGroup.setVisibility(View.GONE);
				holdView.mTitle.setVisibility(View.VISIBLE);
				holdView.firstTitleView.setVisibility(View.GONE);
				holdView.hotGroupTitle.setVisibility(View.GONE);
				holdView.haveGroup.setVisibility(View.VISIBLE);
				return convertView;
			}
		}else if(position<=MainMyGroupFragment.myGroupNum){
			final MyGroup myGroup=(MyGroup) mList.get(position-1);
			holdView.hotGroup.setVisibility(View.GONE);
			holdView.myGroup.setVisibility(View.VISIBLE);
			holdView.mTitle.setVisibility(View.GONE);
			holdView.firstTitleView.setVisibility(View.GONE);
			holdView.hotGroupTitle.setVisibility(View.GONE);
			holdView.haveGroup.setVisibility(View.GONE);
			// Pinned groups get the top-group background; the color is set on every bind because
			// rows are recycled.
			if(myGroup.isTop()){
				holdView.getMyGroup().setBackgroundColor(mContext.getResources().getColor(R.color.topgroup));
			}else{
				holdView.getMyGroup().setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			Picasso.with(mContext).load(myGroup.getUrl()).transform(new Transformation() {

				// The empty key is the cache key for the transformed bitmap.
				@Override
				public String key() {
					return "";
				}
				@Override
				public Bitmap transform(Bitmap source) {
					// The source is recycled after the rounded copy is made, so the copy must be a
					// new bitmap and not the source itself.
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if (source != null) {
						source.recycle();
					}
					return bitmap;
				}
			}).placeholder(R.drawable.default_circle_user_img).into(holdView.getMyIce());
			holdView.getMyLevel().setText("Lv"+myGroup.getLevel());
			holdView.getMyTitle().setText(myGroup.getName());
			holdView.getMyNews().setText(myGroup.getNews());
			if(myGroup.getUnReadCount()>0){
				holdView.getMyUnreadCount().setVisibility(View.VISIBLE);
				holdView.getMyUnreadCount().setText(Integer.toString(myGroup.getUnReadCount()));
			}else{
				holdView.getMyUnreadCount().setVisibility(View.GONE);
			}
			if(myGroup.isVip()){
				holdView.getMyIsVip().setVisibility(View.VISIBLE);
			}else{
				holdView.getMyIsVip().setVisibility(View.GONE);
			}
			// The last of my groups gets the full-width underline so that section ends with a full
			// line.
			if(position==MainMyGroupFragment.myGroupNum){
				holdView.getMyUnderLineMar().setVisibility(View.GONE);
				holdView.getMyUnderLineMax().setVisibility(View.VISIBLE);
			}else{
				holdView.getMyUnderLineMar().setVisibility(View.VISIBLE);
				holdView.getMyUnderLineMax().setVisibility(View.GONE);
			}
			return convertView;
		}else if(position==MainMyGroupFragment.myGroupNum+1){
			// When the list holds only my groups, the title row shows nothing; when hot groups
			// follow, it shows the hot-group title.
			if (mList.size()==MainMyGroupFragment.myGroupNum) {
				holdView.hotGroup.setVisibility(View.GONE);
				holdView.myGroup.setVisibility(View.GONE);
				holdView.mTitle.setVisibility(View.GONE);
				holdView.firstTitleView.setVisibility(View.GONE);
				holdView.hotGroupTitle.setVisibility(View.GONE);
				holdView.haveGroup.setVisibility(View.GONE);
			}else{
				holdView.hotGroup.setVisibility(View.GONE);
				holdView.myGroup.setVisibility(View.GONE);
				holdView.mTitle.setVisibility(View.VISIBLE);
				holdView.firstTitleView.setVisibility(View.GONE);
				holdView.hotGroupTitle.setVisibility(View.VISIBLE);
				holdView.haveGroup.setVisibility(View.GONE);
			}
			return convertView;
		}else{
			AppItem appItem=(AppItem) mList.get(position-2);
			holdView.hotGroup.setVisibility(View.VISIBLE);
			holdView.myGroup.setVisibility(View.GONE);
			holdView.mTitle.setVisibility(View.GONE);
			holdView.firstTitleView.setVisibility(View.GONE);
			holdView.hotGroupTitle.setVisibility(View.GONE);
			holdView.haveGroup.setVisibility(View.GONE);
			Picasso.with(mContext).load(appItem.getHeadface()).into(holdView.getHotIce());
			// The fans string has its ":$var" placeholder replaced with the follow count.
			holdView.getHotFans().setText(SolraLixDragonApp.app.getString(R.string.fans_num).replace(":$var", ":"+appItem.getFollowCount()));
			holdView.getHotTitle().setText(appItem.getName());
			// position size+1 is the last row: size items plus the two extra rows, minus one.
			if(position==mList.size()+1){//如果是最后一个，底线为白色
				// 0xffffff has alpha 0, so this is fully transparent, not opaque white.
				holdView.getHotGroup().setBackgroundColor(0xffffff);
			}else{
				holdView.getHotGroup().setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.having_line_color));
			}
			return convertView;
		}

	}
}
