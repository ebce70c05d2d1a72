/*
 * Lays stickers out as a list of rows holding up to maxcol cells each, so the row count is a
 * ceiling division of the item count. Each row view builds its maxcol cell children once, sized
 * from the screen width, and is then recycled. Binding slices the pictures for that row, hides
 * every cell, then shows and fills only as many cells as the slice has. Each shown cell gets its
 * image through Picasso and a gif badge based on the suffix.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.MotionItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
    private ArrayList<MotionItem> pictures;
    private int maxcol;
    private Context fragment;

    public StickerAdapter(ArrayList<MotionItem> pictures, int maxcol, Context fragment) {
        this.pictures = new ArrayList<MotionItem>();
        // Keeps the caller's list reference instead of the empty list made just above, so pictures
        // may be null.
        this.pictures = pictures;
        // Used as a divisor in getCount and getView, so it must be above zero.
        this.maxcol = maxcol;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        if (pictures != null && (pictures.size()) > 0) {
            // Ceiling division: 10 pictures with maxcol 4 gives (10+3)/4 = 3 rows.
            return (pictures.size()+maxcol-1) / maxcol;
        } else {
            // A null or empty list still reports 4 rows. Each of those rows binds an empty slice,
            // so all of its cells stay hidden.
            return 4;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object, so the position stands in for both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildListHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment);
            convertView = inflater.inflate(R.layout.photo_child, null);
            holder = new ChildListHolder();
            holder.viewGroup = (ViewGroup) convertView;
            // Cells are created only when a row is first inflated; recycled rows reuse them.
            for (int j = 0; j < maxcol; j++) {
                View v = inflater
                        .inflate(R.layout.sticker_photo_item, null);
                holder.viewGroup.addView(v);
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // With a 1080 screen width and maxcol 4, the width is 1080/4 - 10 = 260 and the
                // height is 260*85/90 = 245 after integer division.
                params.width = SolraLixDragonApp.screenwidth*1 / maxcol -10;
                params.height = params.width*85/90;
                // Outer cells get 7 on their outside edge and 3 inside. If maxcol is 1, both the
                // first and the last rule apply, and the later one leaves padding (3, 9, 7, 0).
                if(j==0) v.setPadding(7, 9, 3, 0);
                if(j!=0 && j!=maxcol-1) v.setPadding(3, 9, 3, 0);
                if(j==maxcol-1) v.setPadding(3, 9, 7, 0);
                v.setLayoutParams(params);
            }

            convertView.setTag(holder);
        } else {
            holder = (ChildListHolder) convertView.getTag();
        }


        ArrayList<MotionItem> row = new ArrayList<MotionItem>();
        // Row 2 with maxcol 4 and 10 pictures gives start 8 and end 12, clamped to 10, so the row
        // holds 2 stickers.
        int start = position * maxcol;
        int end = (start + maxcol);
        if (pictures == null) {
            end = start;
        } else if (end > pictures.size()) {
            end = pictures.size();
        }
        row.clear();
        for(int i = start;i<end;i++){
            row.add(pictures.get(i));
        }

        // Hiding every cell first stops a recycled row from showing stale stickers in cells beyond
        // this row's slice. It also clears old click listeners.
        int childCount = holder.viewGroup.getChildCount();
        for (int j = 0; j < childCount && j<maxcol; j++) {
            View v = holder.viewGroup.getChildAt(j);
            ImageView iv = (ImageView) v.findViewById(R.id.img);
            iv.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(null);
            v.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < childCount && i<maxcol && i<row.size(); i++) {
            final MotionItem p = row.get(i);

            View v = holder.viewGroup.getChildAt(i);
            v.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) v.findViewById(R.id.img);
            iv.setVisibility(View.VISIBLE);

            // Only loads when a URL exists for that size; otherwise the recycled image is
            // cleared.
            if (p.getPicture().getPicUrl("300-550") != null) {
                // Only loads when a URL exists for that size; otherwise the pending request is
                // cancelled and the recycled image is cleared.
                Picasso.with(SolraLixDragonApp.app).load(p.getPicture().getPicUrl("300-550")).into(iv);
            } else {
                Picasso.with(SolraLixDragonApp.app).cancelRequest(iv);
                iv.setImageDrawable(null);
            }
            // The suffix must equal "gif" exactly, case included, for the badge to show.
            if(p.getPicture().getSuffix().equals("gif")){
                v.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.gif_icon).setVisibility(View.GONE);
            }

        }
        // Sets the row background to opaque white on every bind.
        convertView.setBackgroundColor(0xffffffff);

        return convertView;
    }

    class ChildListHolder {
        ViewGroup viewGroup;
    }
}
