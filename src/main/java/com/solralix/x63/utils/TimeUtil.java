/*
 * Turns millisecond timestamps and Dates into display strings and back: relative "n minutes ago"
 * labels, year/month/day pieces, today checks, weekday names, zodiac signs, alarm trigger times
 * and zero-padded month and day lists for pickers. Nearly every helper builds a new
 * SimpleDateFormat in the default locale and time zone. Several cut pieces out of the "yyyy/MM/dd"
 * text from timeStamp2Date or the "yyyy-MM-dd" text from getTime. Localised words come from
 * SolraLixDragonApp.app resources, and SolraLixDragonApp.internationalVersion chooses English or
 * Chinese literals. No state is kept between calls, and each method reads the clock itself.
 */
package com.solralix.x63.utils;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.ArrayList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Splits a millisecond duration into zero-padded minutes and seconds; e.g. 75500 ms → 75 s →
	 * "01:15". Leftover milliseconds are dropped, and minutes are not capped at 59, so 3725000 ms
	 * gives "62:05".
	 */
	public static  String MilliSecondToString(int milliSecond){
		int second=milliSecond/1000;
		int minutes=second/60;
		int seconds=second%60;
		String min="";
		String sec="";
		if(minutes<10){
			min+="0";
		}
		if(seconds<10){
			sec+="0";
		}
		min+=minutes;
		sec+=seconds;
		return min+":"+sec;
	}
	
	/**
	 *
	 * @param time
	 * @return 2天前,1小时前
	 */
	public static String getBeforeTimeStr(Date time){
		Date currentTime = new Date();
		// Elapsed whole seconds; a time in the future gives a negative value and lands in the
		// final branch.
		long detSec =(currentTime.getTime()-time.getTime())/1000;
		int month = 60*60*24*30;
		int day =60*60*24;
		int hour =60*60;
		int min =60;
		String result = null;
		// Buckets are tested largest first with strict comparisons; e.g. detSec 7200 is not over a
		// day but is over an hour, giving 2 plus the hour_before string, while exactly 60 falls
		// through to the final branch.
		if(detSec>month){
			// A "month" here is a fixed 30 days; anything older is shown as a long date in the
			// Chinese locale.
			DateFormat df  =     DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINESE);  
			result= df.format(time);
		}else if(detSec>day){
			result = (int)(detSec/day)+SolraLixDragonApp.app.getString(R.string.day_before);
		}else if(detSec>hour){
			result = (int)(detSec/hour)+SolraLixDragonApp.app.getString(R.string.hour_before);
		}else if(detSec>min){
			result = (int)(detSec/min)+SolraLixDragonApp.app.getString(R.string.minute_before);
		}else{
			// Anything up to one minute, future times included, is reported as 1 minute.
			result = 1+SolraLixDragonApp.app.getString(R.string.minute_before);
		}
		return result;
	}
	
	/**
	 *
	 * @param time
	 * @return 两位的日, 如 12
	 */
	public static String getDay(long time){
		String d = timeStamp2Date(time+"");
		// timeStamp2Date yields "yyyy/MM/dd", so the two characters after the last slash are the
		// day; e.g. "2020/03/07" gives "07".
		return d.substring(d.lastIndexOf('/') + 1, d.lastIndexOf('/') + 3);
	}
	
	public static String getMonth(long time){
		String d = timeStamp2Date(time+"");
		// The first slash comes before the month; "2020/03/07" gives "03".
		return d.substring(d.indexOf('/') + 1, d.indexOf('/') + 3);
	}
	
	public static String getYear(long time){
		String d = timeStamp2Date(time+"");
		if(d==null||d.equals("")){
			return "1970";
		}
		// The first four characters are the year for four-digit years.
		return d.substring(0, 4);
	}
	public static int getIntDay(long time){
		int day = 0;
		// Any failure while formatting or parsing leaves the result at 0.
		try {
			String d = timeStamp2Date(time+"");
			day = Integer.parseInt(d.substring(d.lastIndexOf('/') + 1, d.lastIndexOf('/') + 3));
		} catch (Exception e) {
		}
		return day;
	}
	
	public static int getIntMonth(long time){
		int month = 0;
		try {
			String d = timeStamp2Date(time+"");
			month = Integer.parseInt(d.substring(d.indexOf('/') + 1, d.indexOf('/') + 3));
		} catch (Exception e) {
		}
		return month;
	}
	public static int getIntYear(long time){
		int year = 0;
		try {
			String d = timeStamp2Date(time+"");
			if(d==null||d.equals("")){
				return 0;
			}
			year = Integer.parseInt(d.substring(0, 4));
		} catch (Exception e) {
		}
		return year;
	}
	
	/**
	 * Same bucketing as the Date overload, but it takes epoch milliseconds, puts a space between
	 * the count and the unit, and past 30 days returns the "yyyy/MM/dd" form.
	 */
	public static String getBeforeTimeStr(long time){
		Date currentTime = new Date();
		long detSec =(currentTime.getTime()-time)/1000;
		int month = 60*60*24*30;
		int day =60*60*24;
		int hour =60*60;
		int min =60;
		String result = null;
		if(detSec>month){
			result = timeStamp2Date(String.valueOf(time));
		}else if(detSec>day){
			result = (int)(detSec/day)+" "+SolraLixDragonApp.app.getString(R.string.day_before);
		}else if(detSec>hour){
			result = (int)(detSec/hour)+" "+SolraLixDragonApp.app.getString(R.string.hour_before);
		}else if(detSec>min){
			result = (int)(detSec/min)+" "+SolraLixDragonApp.app.getString(R.string.minute_before);
		}else{
			result = 1+" "+SolraLixDragonApp.app.getString(R.string.minute_before);
		}
		return result;
	}
	public static String timeStamp2Date(String time) {
		// The string must be a decimal count of epoch milliseconds; any other text throws
		// NumberFormatException.
		Long timestamp = Long.parseLong(time);
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));
		return date;
	}
	
	public static String time2Date(String time){
		Long timestamp = Long.parseLong(time);
		// Two-digit year; e.g. "20-03-07 14:05".
		String date = new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date(timestamp));
		return date;
	}
	
	public static String time2DateFormat(String time){
		Long timestamp = Long.parseLong(time);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp));
		return date;
	}
	/**
	 * 获取当前的日期
	 * @return
	 */
	public static String getNowTime()
	{
		// The default pattern joins date and time with an underscore.
		return getNowTime("yyyy-MM-dd_HH:mm:ss");
	}
	/**
	 * 获取当前的日期
	 * @param format format = "yyyy年MM月dd日  HH:mm" 格式的日期
	 * @return
	 */
	public static String getNowTime(String format)
	{
		Date date = new Date();
		SimpleDateFormat f=new SimpleDateFormat(format);
		String today=f.format(date);
		return today;
	}
	
	public static String getTime(Date date,String format){
		
		SimpleDateFormat f=new SimpleDateFormat(format);
		String dateStr=f.format(date);
		return dateStr;
	}
	
	public static String getTime(long date,String format){
		// Zero stands for the current moment.
		if(date==0){
			date = System.currentTimeMillis();
		}
		SimpleDateFormat f=new SimpleDateFormat(format);
		String dateStr=f.format(date);
		return dateStr;
	}
	
	public static String getDate(int day){
		Calendar c=Calendar.getInstance();
		// day may be negative, and Calendar carries over month and year borders; e.g. -1 on 1
		// March gives the last day of February.
		c.add(Calendar.DAY_OF_MONTH, day);
		return getTime(c.getTime(), "yyyy-MM-dd");
	}
	
	public static String getDownloadPicName()
	{
		Date date = new Date();
		// The result has no colons or spaces, e.g. "2020-03-07_14-05-09".
		SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String today=f.format(date);
		return today;
	}
	
	
	public static void main(String[] args) {
		
		
		Calendar c=Calendar.getInstance();
		
		c.set(2012, 2, 12, 1, 1, 1);
		
	}
	
	
	public static String getTimeStr(long dateline){
		String data;
		
		// "Today" is decided by calendar date in the default time zone, not by a 24-hour window.
		if (isToday(dateline)) {
			if(SolraLixDragonApp.internationalVersion){
				data = "Today";
			}
			else{
				data = "今天";
			}
		} else {
			data = TimeUtil.getHtmlDate(dateline);
		}
		
		return data;
	}

	
	
	/**
	 * 通过时间戳判断是不是今天
	 * @return
	 */
	public static boolean isToday(long timeStamp){
		// Both sides are formatted as "yyyy-MM-dd" and compared as text, so a time just before
		// midnight yesterday is not today.
		String today = TimeUtil.getNowTime("yyyy-MM-dd");
		String date = TimeUtil.getTime(new Date(timeStamp), "yyyy-MM-dd");
		return today.equals(date);
	}
	
	public static String getHtmlDate(long timeStamp)
	{
		String today = TimeUtil.getNowTime("yyyy-MM-dd");
		String date = TimeUtil.getTime(new Date(timeStamp), "yyyy-MM-dd");
		// The international version returns "yyyy-MM-dd" as is; otherwise fixed offsets cut year,
		// month and day, e.g. "2019-03-07" seen in 2020 becomes "2019年03月07日" and in 2019 becomes
		// "03月07日".
		if (!SolraLixDragonApp.internationalVersion) {
			String todayYear = today.substring(0, 4);
			String dateYear = date.substring(0, 4);
			boolean isThisYear = todayYear.equals(dateYear);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			if (isThisYear) {
				date = month + "月" + day + "日";
			}
			else
			{
				date = dateYear + "年" + month+ "月"+ day + "日";
			}
		}
		return date;
	}
	
	/**
	 * 根据日期获得星期
	 * @param date
	 * @return
	 */
	public static String getWeekday(Date date){  
		Date dat = date != null ? date : new Date();//没有日期时使用系统当前时间 
        Calendar cal = Calendar.getInstance();  
        cal.setTime(dat);  
          
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one and turning 0 into
        // 7 gives Monday=1 through Sunday=7.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w <= 0)  
            w = 7;  
        
        String[] weekarray;
        String s = "";
        // The switch reads weekarray[w-1], so the alarm_week array needs at least seven entries,
        // Monday first.
        weekarray = SolraLixDragonApp.app.getResources().getStringArray(R.array.alarm_week);
        switch (w) {
		case 1:
			s = weekarray[0];
			break;
		case 2:
			s = weekarray[1];
			break;
		case 3:
			s = weekarray[2];
			break;
		case 4:
			s = weekarray[3];
			break;
		case 5:
			s = weekarray[4];
			break;
		case 6:
			s = weekarray[5];
			break;
		case 7:
			s = weekarray[6];
			break;
		default:
			s = weekarray[0];
			break;
		}
        
        
        return  s;  
    }  
	
	public static int getIntWeekDay(long time){
		
        Date dat=new Date(time);//由时间戳创建Date对象 
        Calendar cal = Calendar.getInstance();  
        cal.setTime(dat);  
          
        // Same Monday=1 … Sunday=7 mapping as getWeekday, returned as a number.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w <= 0)  
            w = 7;  
        
        return  w;  
    }  
	
	public static String getVisitorTime(long timeStamp){
		String today = TimeUtil.getNowTime("yyyyMMdd HH:mm");
		String date = TimeUtil.getTime(new Date(timeStamp), "yyyyMMdd HH:mm");
		// The first eight characters are yyyyMMdd; on the same day the date and the space are
		// dropped, e.g. "20200307 14:05" becomes "14:05".
		String todayString = today.substring(0, 8);
		String dateString = date.substring(0, 8);
		if (todayString.equals(dateString)) {
			date = date.substring(9);
		}
		return date;
	}
	
	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		// A parse failure throws ParseException to the caller; 0 is returned only when no Date
		// comes back.
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		date = formatter.parse(strTime);
		return date;
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}
	
	/**
	 * 从时间获得星座
	 * @param time
	 * @return
	 */
	public static String getConstellation(long time) {
		
		String astro = "";
		
		// A timestamp of zero or less gives Capricorn in the active language.
		if (time <= 0) {
			if (SolraLixDragonApp.internationalVersion) {
				return "Capricorn";
			}
			else {
				return "魔羯";
				}
		}
		
		
		// getMonth and getDay return two-digit strings, which are parsed to the ints getAstro
		// expects.
		astro = getAstro(Integer.parseInt(getMonth(time)), Integer.parseInt(getDay(time)));
		// Each Chinese sign name is swapped for its English name only when internationalVersion is
		// set; otherwise the Chinese name is kept.
		if(astro.equals("魔羯")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Capricorn";
			}
			else {
				astro = "魔羯";
			}
		}
		else if(astro.equals("水瓶")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Aquarius";
			}
			else {
				astro = "水瓶";
			}
		}
		else if(astro.equals("双鱼")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Pisces";
			}
			else {
			}
		}
		else if(astro.equals("金牛")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Taurus";
			}
			else {
			}
		}
		else if(astro.equals("白羊")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Aries";
			}
			else {
			}
		}
		else if(astro.equals("双子")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Gemini";
			}
			else {
			}
		}
		else if(astro.equals("巨蟹")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Cancer";
			}
			else {
			}
		}
		else if(astro.equals("狮子")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Leo";
			}
			else {
			}
		}
		else if(astro.equals("处女")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Virgo";
			}
			else {
			}
		}
		else if(astro.equals("天秤")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Libra";
			}
			else {
			}
		}
		else if(astro.equals("天蝎")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Scorpio";
			}
			else {
			}
		}
		else if(astro.equals("射手")){
			if (SolraLixDragonApp.internationalVersion) {
				astro = "Sagittarius";
			}
			else {
			}
		}
		return astro;
	}
	

	/**
	 * 根据时间获得星座
	 * 
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getAstro(Integer month, Integer day) {
		// Thirteen two-character sign names that start and end with Capricorn, so late December
		// can index past the twelfth sign.
		String s = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		Integer[] arr = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
		// Offset is month*2, less 2 when the day is before that month's cutoff in arr. January 10
		// gives 0, "魔羯"; January 25 gives 2, "水瓶"; December 25 gives 24, the trailing "魔羯". A
		// month outside 1–12 throws.
		Integer num = (month) * 2 - (day < arr[(month) - 1] ? 2 : 0);
		return s.substring(num, num + 2);
	}
	
	/**
	 * 获得已设置时间的闹钟的时间
	 * @param time
	 * @param timeClock
	 * @return
	 */
	public static long getAlarmDefalutTime(long time, String timeClock){
		// The first 11 characters keep "yyyy-MM-dd " with its trailing space, and timeClock is
		// appended, so it must match "HH:mm:ss".
		String timeStr = getTime(time, "yyyy-MM-dd HH:mm:ss" );
		timeStr = timeStr.substring(0, 11) + timeClock;
		try {
			time = stringToLong(timeStr, "yyyy-MM-dd HH:mm:ss");
			long currentTime = System.currentTimeMillis();
			// If that clock time has already passed, the alarm moves to the same time tomorrow,
			// 86,400,000 ms later.
			if (currentTime > time) {
				time += (24*3600*1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 *
	 * @param year
	 * @param month
	 * @return 返回该月中的天数
	 */
	public static List<String> getDaysOfMonth(int year,int month){
		List<String> days = new ArrayList<String>();
		if (month == 2) {
			int len ;
			// Gregorian leap rule: 2024 and 2000 give 29 days, 1900 gives 28.
			if ((year%4==0 && year%100!=0) || year%400==0) {
				len = 29;
			}else {
				len = 28;
			}
			for(int i=0;i<len;i++){
				if (i+1<10) {
					days.add("0"+(i+1));
				}else {
					days.add(""+(i+1));
				}

			}
		}else {
			int len;
			// Every month other than 2, 4, 6, 9 and 11 gets 31 days, including out-of-range values
			// such as 0 or 13.
			if (month==4 || month==6 || month==9 || month == 11) {
				len = 30;
			}else {
				len = 31;
			}
			for(int i=0;i<len;i++){
				if (i+1<10) {
					days.add("0"+(i+1));
				}else {
					days.add(""+(i+1));
				}

			}
		}
		return days;
	}
	
	/**
	 * 
	 * @param year
	 * @param month
	 * @return 返回该月份的天数组成的数组
	 */
	public static String[] getDaysOfMonthStringArray(int year,int month){
		// Same day counts and "01"-style padding as getDaysOfMonth, returned as an array.
		String[] days;
		if (month == 2) {
			int len ;
			if ((year%4==0 && year%100!=0) || year%400==0) {
				len = 29;
			}else {
				len = 28;
			}
			days = new String[len];
			for(int i=0;i<len;i++){
				if (i+1<10) {
					days[i] = "0"+(i+1);
				}else {
					days[i] = ""+(i+1);
				}

			}
		}else {
			int len;
			if (month==4 || month==6 || month==9 || month == 11) {
				len = 30;
			}else {
				len = 31;
			}
			days = new String[len];
			for(int i=0;i<len;i++){
				if (i+1<10) {
					days[i] = "0"+(i+1);
				}else {
					days[i] = ""+(i+1);
				}

			}
		}
		return days;
	}
	
	/**
	 * 
	 * @return 返回12个月份的数组
	 */
	public static String[] getMonthStringArray(){
		// Fills "01" to "12".
		String[] months = new String[12];
		for(int i=1;i<13;i++){
			if (i<10) {
				months[i-1]="0"+i;
			}else {
				months[i-1] = ""+i;
			}

		}
		return months;
	}
	public static String getWeekday(long dateImillis){
		String date = getTime(dateImillis, "yyyy-MM-dd");
		// Formatting to "yyyy-MM-dd" and parsing back drops the time of day; "E" then gives the
		// short weekday name in the default locale.
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdw=new SimpleDateFormat("E");
		Date d=null;
		try {
			d=sd.parse(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return sdw.format(d);
	}
}
