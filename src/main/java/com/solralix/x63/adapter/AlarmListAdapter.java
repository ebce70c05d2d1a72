/*
 * Expandable list of alarms grouped by day, where each group is a one-entry map from a
 * "yyyy-MM-dd" key to that day's alarms. Group rows label the day relative to today. Child rows
 * show the time, title, type icon and an on/off switch; the switch writes the new state to AppDB,
 * schedules or cancels the alarm through AlarmUtils, then redraws. Tapping a child opens
 * AlarmAddActivity with the alarm, the mainApp flag and editor set to true.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.AlarmAddActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;
import com.solralix.x63.utils.AlarmUtils;
import com.solralix.x63.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseExpandableListAdapter{
	/**
	 * Starts empty, so the counts are zero before setGroupAlarms. Every map must hold at least one
	 * entry, since the views and child counts read only the first entry and an empty map throws on
	 * next().
	 */
	private List<HashMap<String, List<AlarmEntity>>> groupAlarms = new ArrayList<HashMap<String,List<AlarmEntity>>>();
	private Context mContext;
	public AlarmListAdapter(Context context){
		super();
		mContext = context;
	}
	/**
	 * 是否为进入首页面
	 */
	private boolean mainApp;

	public boolean isMainApp() {
		return mainApp;
	}
	
	public void setMainApp(boolean mainApp) {
		this.mainApp = mainApp;
	}



	public List<HashMap<String, List<AlarmEntity>>> getGroupAlarms() {
		return groupAlarms;
	}
	/**
	 * Stores the list by reference without refreshing the view; a null list makes getGroupCount
	 * throw.
	 */
	public void setGroupAlarms(List<HashMap<String, List<AlarmEntity>>> groupAlarms) {
		this.groupAlarms = groupAlarms;
	}

	@Override
	public int getGroupCount() {
		return groupAlarms.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Takes the size of the first entry's list; a map with several entries counts only
		// whichever entry iterates first.
		return groupAlarms.get(groupPosition).entrySet().iterator().next().getValue().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupAlarms.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupAlarms.get(groupPosition).entrySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_list_group_item, null);
			gHolder = new GroupHolder();
			gHolder.groupTitle = (TextView) convertView.findViewById(R.id.alarm_group_title);
			gHolder.alarmDate = (TextView) convertView.findViewById(R.id.alarm_date);
			convertView.setTag(gHolder);
		}else{
			gHolder = (GroupHolder) convertView.getTag();
		}
		// Only the first group hides its title view; every later group shows it.
		if(groupPosition==0){
			gHolder.groupTitle.setVisibility(View.GONE);
		}else{
			gHolder.groupTitle.setVisibility(View.VISIBLE);
		}
		long cDate = System.currentTimeMillis();
		int cDay = TimeUtil.getIntDay(cDate);
		int cMonth = TimeUtil.getIntMonth(cDate);
		int cYear = TimeUtil.getIntYear(cDate);
		// group key is a "yyyy-MM-dd" date string
		String dateStr = groupAlarms.get(groupPosition).keySet().iterator().next();
		// For a key ending "-03-09", substring(5, 7) gives "03" and substring(8) gives "09",
		// parsed as month 3 and day 9; a key not in this exact format throws.
		int iDay = Integer.parseInt(dateStr.substring(8));
		int iMonth = Integer.parseInt(dateStr.substring(5, 7));
		int iYear = Integer.parseInt(dateStr.substring(0, 4));

		// Day words apply only when the year and month match today's. If today is day 14, day 14
		// reads today, 15 tomorrow, 16 after tomorrow, and any other day of the month its bare
		// number. Other months show year-month-day without zero padding, such as 3 for month "03".
		if(iYear==cYear&&iMonth==cMonth){
			if(cDay == iDay){
				gHolder.alarmDate.setText(R.string.today);
			}else if(iDay == cDay+1){
				gHolder.alarmDate.setText(R.string.tomorrow);
			}else if(iDay == cDay+2){
				gHolder.alarmDate.setText(R.string.after_tomorrow);
			}else{
				gHolder.alarmDate.setText(String.valueOf(iDay));
			}
		}else{
			gHolder.alarmDate.setText(iYear+"-"+iMonth+"-"+iDay);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_list_child_item, null);
			holder = new Holder();
			holder.titleView = (TextView) convertView.findViewById(R.id.alarm_title);
			holder.alarmIconRes = (ImageView) convertView.findViewById(R.id.alarm_type_image);
			holder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
			holder.alarmSwitcher = (TextView) convertView.findViewById(R.id.alarm_switcher);
			holder.lastLine = convertView.findViewById(R.id.last_line);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, List<AlarmEntity>> map = groupAlarms.get(groupPosition);
		Map.Entry<String, List<AlarmEntity>> listEntry = map.entrySet().iterator().next();
		// The alarm is the same object held in the group list, so the switch click below changes
		// what the next redraw shows.
		final AlarmEntity alarm = listEntry.getValue().get(childPosition);
		holder.timeView.setText(TimeUtil.getTime(alarm.getDate(), "HH:mm"));
		holder.titleView.setText(alarm.getTitle());

		if(alarm.getSwitcher()!=0){
			holder.alarmSwitcher.setText(R.string.had_open);
			holder.alarmSwitcher.setBackgroundResource(R.drawable.alarm_preview_bg);
		}else{
			holder.alarmSwitcher.setText(R.string.had_close);
			holder.alarmSwitcher.setBackgroundResource(R.drawable.alarm_save_bg);
		}

		holder.alarmIconRes.setImageResource(getIconRes(alarm.getEventType()));

		// Listeners are set on every bind, so a recycled row always acts on the alarm it currently
		// shows.
		holder.alarmSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nonzero means on. Turning off saves 0 and cancels by the alarm's action; turning
				// on saves 1 and schedules the whole entity. notifyDataSetChanged then rebinds the
				// switch text and background.
				if(alarm.getSwitcher()!=0){
					alarm.setSwitcher(0);
					AppDB.getInstance().updateAlarmByAction(alarm, alarm.getAlarmAction());
					AlarmUtils.cancleAlarm(SolraLixDragonApp.app, alarm.getAlarmAction());
					notifyDataSetChanged();
				}else{
					alarm.setSwitcher(1);
					AppDB.getInstance().updateAlarmByAction(alarm, alarm.getAlarmAction());
					AlarmUtils.setAlarm(SolraLixDragonApp.app, alarm);
					notifyDataSetChanged();
				}
			}
		});


		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AlarmAddActivity.class);
				intent.putExtra("alarm_entity", alarm);
				intent.putExtra("main_app", mainApp);
				intent.putExtra("editor", true);
				mContext.startActivity(intent);
			}
		});

		// The bottom line shows only on the last child of the last group.
		if(groupPosition ==groupAlarms.size()-1&&childPosition ==listEntry.getValue().size()-1){
			holder.lastLine.setVisibility(View.VISIBLE);
		}else{
			holder.lastLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Holder{
		TextView titleView,timeView,alarmSwitcher;
		ImageView alarmIconRes;
		View lastLine;
	}

	class GroupHolder{
		TextView groupTitle;
		TextView alarmDate;
	}

	/**
	 * Icon by event type: 1 uses type1, 2 to 4 type5, 5 to 9 type2, 10 type3, and anything else,
	 * including 0 and negatives, type4.
	 */
	public static int getIconRes(int fgType){
		switch (fgType) {
		case 1:
			return R.drawable.alarm_type1;
		case 2:
		case 3:
		case 4:
			return R.drawable.alarm_type5;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			return R.drawable.alarm_type2;
		case 10:
			return R.drawable.alarm_type3;
		default:
			return R.drawable.alarm_type4;
		}
	}

}
