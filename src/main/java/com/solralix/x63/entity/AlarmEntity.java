/*
 * Describes one alarm as a Serializable record: uid, action string, title, date, delay, repeat
 * type, switch and event values, a date detail text, and a ring name and path. String key
 * constants, one per field plus a table name, sit beside the fields, and int constants list the
 * repeat kinds. getDefalutAlarmEntity builds a filled-in default that callers can then change
 * through the setters.
 */
package com.solralix.x63.entity;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.utils.TimeUtil;

import java.io.Serializable;

public class AlarmEntity implements Serializable {
	/**
	 * Plain key strings, one per field plus ALARM_TABLE_NAME; nothing in this class reads them.
	 */
	public static final String AlARM_KEY_UID="alarm_uid";
	public static final String ALARM_KEY_TYPE="alarm_type";
	public static final String ALARM_KEY_ACTION = "alarm_action";
	public static final String ALARM_KEY_TITLE = "alarm_title";
	public static final String ALARM_KEY_DATE = "alarm_date";
	public static final String ALARM_KEY_DATE_DETAIL = "alarm_date_detail";
	public static final String ALARM_KEY_DELAY_TIME = "alarm_delay_time";
	public static final String ALARM_KEY_SWITCHER = "alarm_switcher";
	public static final String ALARM_KEY_EVENT_TYPE = "alarm_event_type";
	public static final String ALARM_KEY_RING_NAME = "alarm_ring_name";
	public static final String ALARM_KEY_RING_PATH = "alarm_ring_path";
	public static final String ALARM_TABLE_NAME = "alarm_table";
	private static final long serialVersionUID = 8307619066915426181L;
	private String uid;
	private String alarmAction;
	private String title;
	private long date;
	private long delay;
	private int alarmType;
	private int switcher;
	private int eventType;
	private String dateDetail;
	private String ringName;
	private String ringPath;
	
	/**
	 * Repeat kinds for alarmType, numbered 0 to 6; the default alarm uses ALARM_EVERY_DAY.
	 */
	public static final int ALARM_NOT_REPEAT = 0;
	public static final int ALARM_EVERY_DAY = 1;
	public static final int ALARM_WORK_DAY = 2;
	public static final int ALARM_REST_DAY = 3;
	public static final int ALARM_EVERY_WEEK = 4;
	public static final int ALARM_EVERY_MONTH = 5;
	public static final int ALARM_EVERY_YEAR = 6;
	
	
	public String getRingName() {
		return ringName;
	}
	public void setRingName(String ringName) {
		this.ringName = ringName;
	}
	public String getRingPath() {
		return ringPath;
	}
	public void setRingPath(String ringPath) {
		this.ringPath = ringPath;
	}
	public String getDateDetail() {
		return dateDetail;
	}
	public void setDateDetail(String dateDetail) {
		this.dateDetail = dateDetail;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAlarmAction() {
		return alarmAction;
	}
	public void setAlarmAction(String alarmAction) {
		this.alarmAction = alarmAction;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public int getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
	public int getSwitcher() {
		return switcher;
	}
	public void setSwitcher(int switcher) {
		this.switcher = switcher;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	
	/**
	 * Each call builds a new entity; its action string is "action_" plus the current time in
	 * milliseconds, so it differs between calls only when they fall in different milliseconds.
	 */
	public static AlarmEntity getDefalutAlarmEntity(){
		
		AlarmEntity alarm=new AlarmEntity();
		alarm.setAlarmAction("action_"+System.currentTimeMillis());
		
		// TimeUtil derives the date from the current time and the time of day "08:00:00".
		alarm.setDate(TimeUtil.getAlarmDefalutTime(System.currentTimeMillis(), "08:00:00"));
		
		alarm.setAlarmType(AlarmEntity.ALARM_EVERY_DAY);
		
		alarm.setDelay(0);
		
		alarm.setEventType(10);
		
		alarm.setSwitcher(0);
		
		// Reads a string resource through SolraLixDragonApp.app, so the app object must exist
		// before this is called.
		alarm.setTitle(SolraLixDragonApp.app.getString(R.string.alarm));

		alarm.setDateDetail("");
		
		// The ring defaults to the name "Default" with an empty path, and the date detail is empty
		// too.
		alarm.setRingName("Default");
		
		alarm.setRingPath("");


		return alarm;
	}
}
