/*
 * Builds a list in which each row shows a time label above a grid of image resources. When a row
 * is recycled, the grid's existing inner ImageAdapter gets the row's resource array through
 * setData instead of a new adapter. The constructor calls testData, which adds ten rows stamped
 * with the current time, each holding a 1000-entry resource array.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Rows of the outer list; in this code only testData adds to it.
     */
    List<ItemData> items = new ArrayList<ItemData>();

    public HomeAdapter(Context context) {
        mContext = context;
        // The rows are added during construction, so getCount already reports 10 before the
        // adapter is attached.
        testData();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.imageContainer = (GridView) convertView.findViewById(R.id.image_container);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.timeView.setText(items.get(position).time);
        // Only a newly inflated row lacks a grid adapter; a recycled row reuses its adapter, which
        // avoids building one on every bind.
        if(holder.imageContainer.getAdapter() == null) {
            holder.imageContainer.setAdapter(new ImageAdapter(items.get(position).resId));
        } else {
            ((ImageAdapter)holder.imageContainer.getAdapter()).setData(items.get(position).resId);
        }

        return convertView;
    }

    class Holder {
        TextView timeView;
        GridView imageContainer;
    }


    public void testData() {
        for(int i=0; i<10; i++) {
            ItemData item = new ItemData();
            item.time = TimeUtil.getNowTime();
            item.resId = new int[1000];
            for(int j=0; j<item.resId.length; j++) {
                //TODO 加资源
            }

            items.add(item);
        }
    }

    class ImageAdapter extends BaseAdapter {
        /**
         * Replaced by setData, so the grid always shows the array of the row that was bound most
         * recently.
         */
        int[] resId;
        public ImageAdapter(int[] resId) {
            this.resId = resId;
        }
        @Override
        public int getCount() {
            // Each grid has one cell per array entry, which is 1000 cells for the rows from
            // testData.
            return resId.length;
        }

        @Override
        public Object getItem(int position) {
            return resId[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when none is recycled; the ImageView is looked up again on
            // every call because no holder is kept.
            if(convertView==null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_image_item, null);
            }

            ImageView iv = (ImageView) convertView.findViewById(R.id.home_item_image);
            iv.setImageResource(resId[position]);

            return convertView;
        }

        /**
         * Swapping the array and then notifying makes the grid rebind its cells with the new row's
         * resources.
         */
        public void setData(int[] res) {
            this.resId = res;
            notifyDataSetChanged();
        }
    }


    class ItemData {
        /**
         * Text from TimeUtil.getNowTime, taken when the row was created.
         */
        String time;

        //图片资源
        int[] resId;
    }
}
