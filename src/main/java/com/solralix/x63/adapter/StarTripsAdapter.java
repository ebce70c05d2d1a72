/*
 * Feeds an expandable list of trip points. Each group is a map, and the children are the point
 * list in that map's first entry. Every group header is the same static layout. Each child row
 * gets a relative or absolute date label (shown only on a group's first child), a tagged title on
 * a background chosen by trip type, a support line that depends on the international flag, and a
 * divider that is indented except on the last child. When mainApp is false, tapping a child opens
 * the detail screen with that point.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StarTripContentActivity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarTripsAdapter extends BaseExpandableListAdapter {

    /**
     * Each group's map is read only through the first entry its iterator returns. If a map holds
     * several entries, which list is used depends on HashMap order. An empty map throws
     * NoSuchElementException in getChildrenCount.
     */
    private List<HashMap<Integer, List<StarPoint>>> starTrips;
    private Context mContext;
    /**
     * When true, child rows get no click listener, so tapping them opens nothing.
     */
    private boolean mainApp;

    public StarTripsAdapter(Context context, boolean mainApp) {
        starTrips = new ArrayList<HashMap<Integer, List<StarPoint>>>();

        mContext = context;

        this.mainApp = mainApp;
    }

    public List<HashMap<Integer, List<StarPoint>>> getStarTrips() {
        return starTrips;
    }

    public void setStarTrips(List<HashMap<Integer, List<StarPoint>>> starTrips) {
        // Only swaps the reference; the list redraws once the caller calls notifyDataSetChanged.
        this.starTrips = starTrips;
    }

    @Override
    public int getGroupCount() {
        return starTrips.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        HashMap<Integer, List<StarPoint>> itemMap = starTrips.get(groupPosition);
        // Takes the same first entry that getChildView reads, so the two agree on the child count
        // for each group.
        Map.Entry<Integer, List<StarPoint>> entry = itemMap.entrySet().iterator().next();

        return entry.getValue().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return starTrips.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return starTrips.get(groupPosition).entrySet().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they match only as long as the group order stays fixed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // The header carries no per-group data, so a recycled header is returned as is.
        if (null == convertView) {
            convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
                    R.layout.star_trip_group_item, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // View-holder pattern: lookups by id run only when a row is first inflated, and a recycled
        // row reuses the holder stored in its tag.
        Holder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
                    R.layout.star_trip_child_item, null);
            holder = new Holder();
            holder.dayView = (TextView) convertView.findViewById(R.id.date_day);
            holder.monthView = (TextView) convertView.findViewById(R.id.date_year_month);
            holder.titleView = (TextView) convertView.findViewById(R.id.star_trips_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.star_trip_recent);
            holder.countView = (TextView) convertView.findViewById(R.id.star_trips_count);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        }

        else {
            holder = (Holder) convertView.getTag();
        }
        // Every binding step sits inside this block. If any step throws (empty list, index out of
        // range, missing sender), the row keeps its earlier content and only the date visibility
        // below is applied.
        try {
            HashMap<Integer, List<StarPoint>> map = starTrips.get(groupPosition);
            Map.Entry<Integer, List<StarPoint>> entry = map.entrySet().iterator().next();
            List<StarPoint> sps = entry.getValue();
            int size = sps.size();
            final StarPoint point = sps.get(childPosition);

            // Compares the day, month and year fields of now and of the point's date to choose the
            // label.
            long currentDate = System.currentTimeMillis();
            int cDay = TimeUtil.getIntDay(currentDate);
            int cMonth = TimeUtil.getIntMonth(currentDate);
            int cYear = TimeUtil.getIntYear(currentDate);
            int iDay = TimeUtil.getIntDay(point.getSdDate());
            int iMonth = TimeUtil.getIntMonth(point.getSdDate());
            int iYear = TimeUtil.getIntYear(point.getSdDate());
            // Only same-month dates can get relative labels. With today the 10th, the 11th shows
            // the tomorrow label and "MM-dd", the 12th shows the day-after label, and the 13th
            // shows "dd" and "yyyy-MM". With today the 31st, a point on the 1st of next month
            // fails the month test and gets the absolute form.
            if(iYear == cYear && iMonth == cMonth) {
                if ( cDay == iDay) {
                    holder.dayView.setText(R.string.trip_today);
                    holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
                }
                else if(iDay == cDay + 1) {
                    holder.dayView.setText(R.string.trip_tomorrow);
                    holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
                }
                else if(iDay == cDay + 2) {
                    holder.dayView.setText(R.string.trip_after_today);
                    holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
                }
                else {
                    holder.dayView.setText(TimeUtil.getTime(point.getSdDate(), "dd"));
                    holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "yyyy-MM"));
                }
            }
            else {
                holder.dayView.setText(TimeUtil.getTime(point.getSdDate(), "dd"));
                holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "yyyy-MM"));
            }

            // Type 0 asks getIconRes for the colored bar background rather than the icon.
            holder.titleView.setBackgroundResource(getIconRes(point.getStarTripType(), 0));
            holder.titleView.setText("【" + point.getStarTripTag() + "】" + point.getTitle());
            String last = "";
            // International builds show the up count and the first of the last supporters. Other
            // builds show the gift count, the last sender and the gift name.
            if(SolraLixDragonApp.internationalVersion){
                if (point.getUpCount() < 1) {
                    holder.nameView.setText(R.string.need_support);
                    holder.countView.setVisibility(View.GONE);
                } else {
                    // Reads element 0 of the last supporters, so an up count of 1 or more with an
                    // empty list throws and is caught by the block above.
                    last = "●" + point.getLastSupportUsers().get(0).getNickname() + " " + SolraLixDragonApp.app.getString(R.string.support) + " "
                            + point.getLastSupportCount();
                    holder.nameView.setText(last);
                    holder.countView.setVisibility(View.GONE);
                }
            }else{
                if( point.getReceiveGiftCount() < 1 ) {
                    holder.nameView.setText(R.string.need_support);
                    holder.countView.setVisibility(View.GONE);
                }
                else  {
                    holder.nameView.setText("●"+point.getLastSender().getNickname() +SolraLixDragonApp.app.getString(R.string.send_gift)+ point.getLastGifts().getName());
                    holder.countView.setText(point.getReceiveGiftCount() + SolraLixDragonApp.app.getString(R.string.people_support));
                    holder.countView.setVisibility(View.VISIBLE);
                }
            }
            // Every child except the last gets an indented divider: 70dp converted to pixels on
            // the left and 8 raw pixels on the right. The last child's divider is full width. For
            // example, with three children, rows 0 and 1 are indented and row 2 spans the width.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.bottomLine.getLayoutParams();
            if(childPosition != size - 1) {
                lp.leftMargin = Utils.dip2px(SolraLixDragonApp.app, 70);
                lp.rightMargin = 8;
                holder.bottomLine.setLayoutParams(lp);
            }
            else {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                holder.bottomLine.setLayoutParams(lp);
            }
            // mainApp is fixed per adapter, so either every child row gets this listener or none
            // does.
            if(!mainApp) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, StarTripContentActivity.class);
                        intent.putExtra("slm", point);
                        mContext.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){

        }


        // The date labels show only on a group's first child. INVISIBLE, not GONE, keeps their
        // space so titles stay aligned beneath them.
        if(0 == childPosition) {
            holder.dayView.setVisibility(View.VISIBLE);
            holder.monthView.setVisibility(View.VISIBLE);
        }
        else {
            holder.dayView.setVisibility(View.INVISIBLE);
            holder.monthView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's subviews in its tag so recycling skips the id lookups.
     */
    class Holder {
        TextView dayView;
        TextView monthView;
        TextView titleView;
        TextView nameView;
        TextView countView;
        View bottomLine;
    }

    /**
     * Maps trip type to a color group: 1 is pink, 2 to 4 blue, 5 to 9 yellow, and anything else
     * the other set. Type 0 returns the bar drawable and any other type returns the icon. For
     * example, fgType 6 with type 1 gives active_2_icon.
     */
    public static int getIconRes(int fgType, int type) {
        switch (fgType) {
            case 1:
                if(0 == type) {
                    return R.drawable.active_bar_pink;
                }
                return R.drawable.active_3_icon;
            case 2:
            case 3:
            case 4:
                if(0 == type) {
                    return R.drawable.active_bar_blue;
                }
                return R.drawable.active_1_icon;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if(0 == type) {
                    return R.drawable.active_bar_yellow;
                }
                return R.drawable.active_2_icon;
            default:
                if(0 == type) {
                    return R.drawable.active_bar_other;
                }
                return R.drawable.active_4_icon;
        }
    }
}
