/*
 * Shows a photo list as a grid in which each list row holds maxcol photo cells. getCount turns the
 * photo count into a row count, and getView builds a row's cells once, hides them all, then fills
 * and shows only the cells that have a photo at that position. Tapping a cell opens
 * PictureBrowseActivity with the whole photo list, the photo's index in it and the starPoint.
 * resetData swaps the list and redraws, while setpictures swaps it without redrawing.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private ArrayList<XFile> pictures = new ArrayList<XFile>(); // 照片列表来源
    /**
     * Sets both the columns per row and the number of cells inflated into each row view.
     */
    private int maxcol = 3;// 每行显示的列数,默认显示3列
    private Context fragment;
    private StarPoint starPoint;
    public void resetData(ArrayList<XFile> photos) {
		this.pictures = photos;
		notifyDataSetChanged();
	}
    public PhotoAdapter(Context fragment,ArrayList<XFile> pictures, int maxcol, StarPoint starPoint) {
        super();
        this.fragment = fragment;
        this.pictures = pictures;
        this.maxcol = maxcol;
        this.starPoint = starPoint;
    }

    public ArrayList<XFile> getpictures() {
        return this.pictures;
    }

    public void setpictures(ArrayList<XFile> pictures) {
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // A null or empty list still reports 3 rows. Those rows have an empty slice, so all their
        // cells stay invisible.
        if (pictures == null || pictures.size() <= 0) {
            return 3;
        } else {
            // Ceiling division: 7 photos with 3 columns gives (7 + 2) / 3 = 3 rows.
            return (pictures.size() + maxcol - 1) / maxcol;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null because each row's photos are computed from the position inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ChildListHolder {
        ViewGroup viewGroup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildListHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.fragment);
            convertView = inflater.inflate(R.layout.photo_child, null);

            holder = new ChildListHolder();
            holder.viewGroup = (ViewGroup) convertView;
            // Each new row view gets maxcol cells exactly once, and recycled rows keep the cells
            // they already have.
            for (int j = 0; j < maxcol; j++) {
                View v = inflater.inflate(R.layout.photo_item, null);
                holder.viewGroup.addView(v);

                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Example: with a 1080 px screen, 3 columns and 10dp equal to 30 px, the width is
                // 360 - 10 = 350 and the height is 350 * 85 / 96 = 309 in integer math.
                params.width = SolraLixDragonApp.screenwidth * 1 / maxcol - Utils.dip2px(SolraLixDragonApp.app, 10) / 3;
                params.height = (params.width * 85 / 96);
                // The first cell gets a 5dp left padding, the last a 5dp right padding, and the
                // middle cells 3 px on each side. With maxcol 1 the last-cell padding is applied
                // last and wins.
                if(j==0){
                	v.setPadding(Utils.dip2px(SolraLixDragonApp.app, 5), 9, 3, 0);
                }
               if(j!=0&&j!=maxcol-1){
            	   v.setPadding(3, 9, 3, 0);
               }
                
                if(j==maxcol-1){
                	v.setPadding(3, 9, Utils.dip2px(SolraLixDragonApp.app, 5), 0);
                }
                v.setLayoutParams(params);
            }
            convertView.setTag(holder);
        } else {
            holder = (ChildListHolder) convertView.getTag();
        }
        // The row takes the slice [start, end) of the photos. For example, position 2 with 3
        // columns and 7 photos gives start 6 and end min(9, 7) = 7, which is one photo.
        ArrayList<XFile> row = new ArrayList<XFile>();
        final int start = position * maxcol;
        int end = start + maxcol;
        int size = this.pictures == null ? 0 : this.pictures.size();
        if (end > size) {
            end = size;
        }
        row.clear();
        for (int i = start; i < end; i++) {
            row.add(this.pictures.get(i));
        }

        int childCount = holder.viewGroup.getChildCount();
        // Every cell is hidden and its click listener removed first, so a recycled row never shows
        // photos from a fuller row it displayed earlier.
        for (int j = 0; j < childCount && j < maxcol; j++) {
            View v = holder.viewGroup.getChildAt(j);
            ImageView iv = ((ImageView) v.findViewById(R.id.img));
            iv.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(null);
            v.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < childCount && i < maxcol && i < row.size(); i++) {
            final XFile picture = row.get(i);
            // The absolute index in pictures, which the browser opens at.
            final int index = start + i;

            View v = holder.viewGroup.getChildAt(i);
            v.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) v.findViewById(R.id.img);
            imageView.setVisibility(View.VISIBLE);
            // The image loads only when the media map has a "300-250" entry, and the tag records
            // the URL loaded.
            if(picture.getMediaInfoHashMap().get("300-250")!=null){
        		imageView.setTag(picture.getPicUrl("300-250"));
        		Picasso.with(SolraLixDragonApp.app)
        		.load(picture.getPicUrl("300-250"))
        		.into(imageView);
        	}
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	Intent intent = new Intent(PhotoAdapter.this.fragment, PictureBrowseActivity.class);

                	// The full list is passed rather than this row's slice, so the browser can
                	// page through every photo.
                	intent.putExtra("files", PhotoAdapter.this.pictures);
                	intent.putExtra("index", index);
                	intent.putExtra("showinteract", true);
                	intent.putExtra("like", true);
                	intent.putExtra("showlike", true);
                	intent.putExtra("starpoint", PhotoAdapter.this.starPoint);
                	PhotoAdapter.this.fragment.startActivity(intent);

                }
            });

            ((TextView) v.findViewById(R.id.like_count)).setText(String
                    .valueOf(picture.getLikeCount()));
            ((TextView) v.findViewById(R.id.comment_count)).setText(String
                    .valueOf(picture
                            .getCommentCount()));
            
            ((TextView) v.findViewById(R.id.like_count)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.comment_count)).setVisibility(View.GONE);

        }
        return convertView;
    }
}
