/*
 * Lists StarPoint posts one per row in a single-picture timeline layout, reusing row views through
 * SinglePicHolder. Each row shows the title and the poster's name and rounded avatar. The
 * thumbnail comes from the first video's first media detail, or else the first photo. It is scaled
 * to fit a square box without changing its aspect ratio and loaded by Picasso from a MiLaUtil URL.
 * Taps open ContentActivity, PictureBrowseActivity or the poster's homepage through StubActivity,
 * and the verify flag rides along to ContentActivity.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class VertifyAdapter extends BaseAdapter{

	/**
	 * Backing list indexed by getCount, getItem and getView; the constructor stores the caller's
	 * reference.
	 */
	private ArrayList<StarPoint> starPoints=new ArrayList<StarPoint>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Never used for rendering; only passed as the "verify" extra to ContentActivity.
	 */
	private boolean verify;
	
	public VertifyAdapter(ArrayList<StarPoint> starPoints,Context mContext,boolean verify) {
		this.starPoints=starPoints;
		this.mContext=mContext;
		mInflater=LayoutInflater.from(mContext);
		this.verify=verify;
	}
	
	@Override
	public int getCount() {
		return starPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return starPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SinglePicHolder singlePicHolder;
		if (convertView == null) {
			singlePicHolder = new SinglePicHolder();
			convertView = mInflater.inflate(
					R.layout.timeline_item_singlepic_style, null);
			singlePicHolder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
			singlePicHolder.flowerCount = (TextView) convertView
					.findViewById(R.id.flower_count);
			singlePicHolder.flowerUserCount = (TextView) convertView
					.findViewById(R.id.flower_user_count);
			singlePicHolder.recentUserFlowerCount = (TextView) convertView
					.findViewById(R.id.recent_flower_count);
			singlePicHolder.flowerUserCount = (TextView) convertView
					.findViewById(R.id.flower_user_count);
			singlePicHolder.titleView = (TextView) convertView
					.findViewById(R.id.timeline_item_title);
			singlePicHolder.imageView = (ImageView) convertView
					.findViewById(R.id.timeline_single_pic);
			singlePicHolder.videoIcon = (ImageView) convertView
					.findViewById(R.id.video_icon);
			singlePicHolder.picLayout = convertView
					.findViewById(R.id.pic_layout);
			singlePicHolder.supportLayout = convertView
					.findViewById(R.id.time_line_support_layout);
			singlePicHolder.recentUserHeadface=(ImageView)convertView.findViewById(R.id.recent_flower);
			singlePicHolder.topFlag=(ImageView)convertView.findViewById(R.id.top_flag);
			convertView.setTag(singlePicHolder);
		} else {
			singlePicHolder = (SinglePicHolder) convertView.getTag();
		}
		final StarPoint starPoint = starPoints.get(position);
		singlePicHolder.titleView.setText(starPoint.getTitle());
		singlePicHolder.commentCount.setText(String.valueOf(starPoint
				.getCommentCount()));
		singlePicHolder.flowerCount.setText(String.valueOf(starPoint
				.getUpCount()));
		// Square frame for the thumbnail, e.g. 1080/3.6 = 300 pixels per side on a 1080-pixel
		// screen.
		singlePicHolder.picLayout.getLayoutParams().width = (int) (SolraLixDragonApp.screenwidth / 3.6);
		singlePicHolder.picLayout.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth / 3.6);
		// The comment count is hidden here and the flower count further down, although both get
		// text first.
		singlePicHolder.commentCount.setVisibility(View.GONE);
		// The whole thumbnail step sits in this try, so a missing list, a null media map or a bad
		// mid leaves the image unset while the rest of the row is still filled.
		try {
			String mid="0";
			RPicture picture = null;
			// A showType of 1 marks a video post: its image opens ContentActivity like the row
			// does, while other posts open the photo browser at the first photo along with the
			// post id.
			if (starPoint.getShowType() == 1) {
				singlePicHolder.videoIcon.setVisibility(View.VISIBLE);
				singlePicHolder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ContentActivity.class);
						intent.putExtra("slm", starPoint);
						intent.putExtra("verify", verify);
						mContext.startActivity(intent);
					}
				});
			} else {
				singlePicHolder.videoIcon.setVisibility(View.GONE);
				singlePicHolder.imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										PictureBrowseActivity.class);
								intent.putExtra("files", starPoint.getPhotos());
								intent.putExtra("index", 0);
								intent.putExtra("spid", starPoint.getId());
								mContext.startActivity(intent);
							}
						});
			}
			// A video is preferred over photos when picking the thumbnail; with neither, picture
			// stays null and mid stays "0".
			if (starPoint.getVideos().size() > 0) {
				MediaEntity me = starPoint.getVideos().get(0);
				if (me != null) {
					List<XFile> vFiles = me.getMediaDetails();
					if (vFiles != null && vFiles.size() > 0) {
						picture = vFiles.get(0).getMediaInfoHashMap().get("300-150");
						mid=vFiles.get(0).getMid();
					}
				}
			} else if (starPoint.getPhotos().size() > 0) {
				picture = starPoint.getPhotos().get(0).getRPicture("300-150");
				mid=starPoint.getPhotos().get(0).getMid();
			}
			
			if (null != picture ) {
				int pHeight = picture.getHeight();
				int pWidth = picture.getWidth();
				// Target box is screenwidth/3.8 per side, e.g. 284 on a 1080-pixel screen.
				int vHeight = (int) (SolraLixDragonApp.screenwidth / 3.8);
				int vWidth = (int) (SolraLixDragonApp.screenwidth / 3.8);
				// The longer side is fitted to the box and the other side scaled to match: a
				// 600x900 picture gives postScale 900/284 ≈ 3.17 and width 600/3.17 ≈ 189, so it
				// shows at 189x284. A square picture fills the box.
				if (pHeight > pWidth) {
					float postScale = (pHeight * 1.0f) / vHeight;
					vWidth = (int) (pWidth / postScale);
				} else if (pHeight < pWidth) {
					float postScale = (pWidth * 1.0f) / vWidth;
					vHeight = (int) (pHeight / postScale);
				} else {
					vHeight = (int) (SolraLixDragonApp.screenwidth / 3.8);
					vWidth = (int) (SolraLixDragonApp.screenwidth / 3.8);
				}
				singlePicHolder.imageView.getLayoutParams().width = vWidth;
				singlePicHolder.imageView.getLayoutParams().height = vHeight;
		        // The URL is built by MiLaUtil from the media id and the computed width and
		        // height; Long.parseLong throws on a non-numeric mid, and the catch below absorbs
		        // it.
		        Picasso.with(SolraLixDragonApp.app)
		        .load(MiLaUtil.getPictureUrl(Long.parseLong(mid), vWidth, vHeight, 2, 80, "jpg"))
		                .into(singlePicHolder.imageView);
			} else {
				// With no thumbnail found, the image is filled with the theme colour instead.
				singlePicHolder.imageView.setImageResource(R.color.app_main_theme_color);
			}
		} catch (Exception e) {
		}
		singlePicHolder.flowerCount.setVisibility(View.GONE);
		singlePicHolder.supportLayout.setVisibility(View.VISIBLE);
		// The support line shows the poster's nickname followed by the "publish" string, and the
		// flower-user text is cleared.
		singlePicHolder.recentUserFlowerCount.setText(starPoint.getUser().getNickname()+" "+SolraLixDragonApp.app.getResources().getString(R.string.publish));
		singlePicHolder.flowerUserCount.setText("");
		Picasso.with(SolraLixDragonApp.app)
        .load(starPoint.getUser().getHeadimage())
        .transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Builds the rounded avatar from the downloaded bitmap, then recycles the source,
                // since only the rounded copy is returned.
                Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                if (source!=null) {
                    source.recycle();
                }
                return bmp;
            }

            @Override
            public String key() {
                return "circle"; // Must be unique
            }
        })
        .into(singlePicHolder.recentUserHeadface);
		
		singlePicHolder.recentUserHeadface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startHomepage(starPoint.getUser().getId());
			}
		});
		
		// spDate is read as epoch milliseconds, and a date still in the future shows the top flag.
		// This parse is outside the try, so a non-numeric spDate throws out of getView.
		long time=Long.parseLong(starPoint.getSpDate());
		
		if (time>System.currentTimeMillis()) {
			singlePicHolder.topFlag.setVisibility(View.VISIBLE);
		} else {
			singlePicHolder.topFlag.setVisibility(View.GONE);
		}
		
		// The row listener is set again on every bind so a recycled view opens the post it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		
				Intent intent = new Intent(mContext,
						ContentActivity.class);
				intent.putExtra("slm", starPoint);
				intent.putExtra("verify", verify);
				mContext.startActivity(intent);
			}
		});

		return  convertView ;
	}
	
	/**
	 * Opens the homepage fragment inside StubActivity, passing the user id as "guid" in a bundle
	 * and the fragment class as an extra.
	 */
	private void startHomepage(String uid){
		Intent intent1=new Intent(mContext, StubActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("guid", uid);
		intent1.putExtra("bundle", bundle);
		intent1.putExtra("fragmentclass", HomepageFragment.class);
		mContext.startActivity(intent1);
	}
	
	
	class SinglePicHolder{
		TextView commentCount;
		TextView flowerCount;
		TextView flowerUserCount;
		TextView recentUserFlowerCount;
		TextView titleView;
		ImageView imageView;
		ImageView recentUserHeadface;
		ImageView videoIcon;
		ImageView topFlag;
		View picLayout;
		View supportLayout;
	}

}
