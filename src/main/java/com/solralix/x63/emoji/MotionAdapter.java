/*
 * Adapts a list of MotionItem to an AdapterView cell by cell. Each cell shows the item's "300-350"
 * picture via Picasso, a gif badge when the file suffix is gif, and a pressed state while touched.
 * A custom touch listener turns a short tap into the parent's performItemClick. destory releases
 * the popup and GifView fields if they are set.
 */
package com.solralix.x63.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solralix.gifview.GifView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MotionAdapter extends BaseAdapter{
    private List<MotionItem> items=new ArrayList<MotionItem>();
    private  PopupWindow popupWindow ;  
    private GifView gifView=null;

    private Context context;

    /**
     * The list is kept by reference, so outside changes to it show up after the adapter is
     * notified.
     */
    public MotionAdapter( Context context, List<MotionItem> items) {
        super();
        this.context = context;
        this.items=items;
    }

    @Override
    public int getCount() {
        int all=items.size();
        return all;
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    /**
     * Item ids are the positions themselves, so the same position gives the same id across
     * refreshes.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup viewGroup) {
        final View finalConvertView = convertView;
        final Holder holder;
        // New cells cache their three image views in a Holder stored as the tag, and recycled
        // cells reuse them without new lookups.
        if(convertView == null){
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.motion,null);
            holder = new Holder();
            holder.motionView =  (ImageView)convertView.findViewById(R.id.img);
            holder.motionGif = (ImageView) convertView.findViewById(R.id.motion_gif);
            holder.motionDown=(ImageView) convertView.findViewById(R.id.img_down);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        MotionItem item = items.get(pos);
        // A null url is used when no 300-350 size exists, so Picasso shows its placeholder rather
        // than getting an empty path.
        String url =null;
        if(item.getPicture().getPicUrl("300-350")!=null)
            url =item.getPicture().getPicUrl("300-350");

        // The suffix test ignores case, so "GIF" and "gif" both show the badge.
        if(item.getPicture().getSuffix().equalsIgnoreCase("gif")){
            holder.motionGif.setVisibility(View.VISIBLE);
        }else{
            holder.motionGif.setVisibility(View.GONE);
        }

        Picasso.with(SolraLixDragonApp.app).load(url).into(holder.motionView);

        final Holder holder1=holder;
        convertView.setOnTouchListener(new View.OnTouchListener() {
            private long time;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down time is kept in this listener's own field, so each cell measures its
                // own press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    time = System.currentTimeMillis();
                    holder1.motionDown.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holder1.motionDown.setPressed(false);
                    // Only a press of more than 50 ms and at most 1000 ms counts as a tap. For
                    // example, 300 ms fires the item click, while 40 ms or 1500 ms do not. The
                    // cast means the parent must be an AdapterView.
                    if (System.currentTimeMillis() - time <= 1000 && System.currentTimeMillis() - time>50) {
                        ((AdapterView<BaseAdapter>) viewGroup).performItemClick(finalConvertView, pos, getItemId(pos));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    holder1.motionDown.setPressed(false);
                }
                // only the down event is consumed
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });

        return convertView;
    }


    /**
     * Per-cell cache of the image views, kept in the cell's tag.
     */
    class Holder{
        ImageView motionView;
        ImageView motionDown;
        ImageView motionGif;
    }
    /**
     * Dismisses the popup and destroys the GifView when they are non-null.
     */
    public void destory(){
        if(popupWindow!=null) {
            popupWindow.dismiss() ;
        }
        if(gifView!=null){
            gifView.destroy();
        }
    }
   
}
