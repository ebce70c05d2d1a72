/*
 * Holds one user's reminder settings: on/off flags stored as ints, a start and finish time kept as
 * text, and a list of enabled reminder-type codes. The int constants name the seven type codes,
 * and the String constants give a table name and a key name for each stored field. getInstance
 * builds a record with default values, with every type selected.
 */
package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用于保存提醒消息
 * **/
public class RemindEntity implements Serializable{
	
	private static final long serialVersionUID = -3931213094822732871L;
	/**
	 * Each getInstance call replaces this field with a new object, so it only ever holds the
	 * record built most recently. No earlier record is reused.
	 */
	private static RemindEntity remindEntity;
	
	//全部新消息
	public static final int  NEWS_ALL = 0;
	//私信
	public static final int  PRIVATE_LETTRE = 1;
	//关注
	public static final int ATTENTION = 2;
	//评论
	public static final int COMMENT = 3;
	//新贴
	public static final int NEWS = 4;
	//群聊
	public static final int GROUP_CHAT = 5;
	//系统
	public static final int SYSTEM =6;
	
	/**
	 * These key names are not final, so any code can reassign them at runtime.
	 */
	public static String DATABASE_TABLE = "remind_table";
	public static String USERID = "UserID";
	public static String APPID = "AppID";
	public static String NEWS_CHECK = "news_check";
	public static String SOUND = "sound";
	public static String VIBRACTOR = "vibractor";
	public static String START_TIME = "starttime";
	public static String FINISH_TIME = "finishtime";
	public static String REMIND_TYPE = "remind_type";
	public static String REMINDALLDAY = "remind_allday";
	
	private String UserID;
	private String AppId;
	private int news_check;
	private int remindAllDay;
	private int sound;
	private int vibractor;
	private String starttime;
	private String finishtime;
	/**
	 * Type codes are stored as decimal strings ("0" to "6"), not as the int constants. The list
	 * starts non-null.
	 */
	private ArrayList<String> remind_type = new ArrayList<String>();
	
	

	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public int getNews_check() {
		return news_check;
	}
	public void setRemindAllDay(int remindAllDay){
		this.remindAllDay = remindAllDay;
	}
	public int getRemindAllDay(){
		return this.remindAllDay;
	}
	public void setNews_check(int news_check){
		this.news_check = news_check;
	}
	public int getSound() {
		return sound;
	}
	public void setSound(int sound) {
		this.sound = sound;
	}
	public int getVibractor() {
		return vibractor;
	}
	public void setVibractor(int vibractor) {
		this.vibractor = vibractor;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
	public ArrayList<String> getRemind_type() {
		return remind_type;
	}
	/**
	 * Appends to the existing list rather than replacing it, so calling this twice keeps the old
	 * entries and can repeat codes. The caller's list is copied in, not kept. A null argument
	 * makes addAll throw NullPointerException.
	 */
	public void setRemind_type(ArrayList<String> remind_type) {
		this.remind_type.addAll(remind_type);
	}
	@Override
	public String toString() {
		return "RemindEntity [UserID=" + UserID + ", AppID=" + AppId + ", news_check=" + news_check
				+ ", sound=" + sound + ", vibractor=" + vibractor + ", starttime=" + starttime
				+ ", finishtime=" + finishtime + ", remindAllDay=" + remindAllDay + ", remind_type=" + remind_type + "]";
	}
	public String getAPPID() {
		return AppId;
	}
	public void setAPPID(String aPPID) {
		AppId = aPPID;
	}
	
	/**
	 * Returns a new record with news_check, sound, vibractor and remindAllDay all set to 1, a
	 * window of "8:00" to "23:00", and all type codes selected.
	 */
	public static RemindEntity getInstance(String userID,String appid){
	
	    remindEntity = new RemindEntity();
		remindEntity.setUserID(userID);
		remindEntity.setAPPID(appid);
		remindEntity.setNews_check(1);
		remindEntity.setSound(1);
		remindEntity.setVibractor(1);
		remindEntity.setRemindAllDay(1);
		remindEntity.setStarttime("8:00");
		remindEntity.setFinishtime("23:00");
		
		//初始的时候全选
		ArrayList<String>  remindtypes = new ArrayList<String>();
		// The bound is inclusive (i <= 6), which gives seven entries "0" through "6", one for each
		// constant from NEWS_ALL to SYSTEM.
		for(int i=0;i<=6;i++){
			
			remindtypes.add(i+"");
			
		}
		
		remindEntity.setRemind_type(remindtypes);
		
		return remindEntity;
	}

}
