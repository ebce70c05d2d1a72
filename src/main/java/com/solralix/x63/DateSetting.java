/*
 * Lets the user pick a date and a 24-hour time, both starting at the current moment, and returns
 * the choice to the calling activity. onCreate seeds both pickers from one Calendar read; the OK
 * handler packs the picked values into int extras and finishes with result code 20, while Cancel
 * finishes with no result set.
 */
package com.solralix.x63;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSetting extends Activity{
	DatePicker datePicker;
	TimePicker timePicker;
	Button ok;
	Button cancel;
	Calendar c = null;  
	/**
	 * Static, so these values are shared by every instance; they are only used to seed the pickers
	 * in onCreate.
	 */
	static int year;  
	static int month;  
	static int day;
	static int hour;
	static int minute;
	int mYear;
	int mMonth;
	int mDay;
	int mHour;
	int mMinute;
	int second;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_setting);
        c = Calendar.getInstance();  
        year = c.get(Calendar.YEAR);  
        // Calendar.MONTH is zero-based, January being 0, which matches what DatePicker.init
        // expects.
        month = c.get(Calendar.MONTH);  
        day = c.get(Calendar.DAY_OF_MONTH);  
        hour = c.get(Calendar.HOUR_OF_DAY);  
        minute = c.get(Calendar.MINUTE);  
        datePicker = (DatePicker)findViewById(R.id.date);
        timePicker = (TimePicker)findViewById(R.id.time);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				
			}
		});
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        ok = (Button) findViewById(R.id.dbtok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mYear = datePicker.getYear();  
		        mDay = datePicker.getDayOfMonth();
		        // Adds one so the extra is 1-based: picking March gives getMonth() 2 and mMonth 3,
		        // while mDay, mHour and mMinute are passed as read.
		        mMonth = datePicker.getMonth() + 1;
		        mHour = timePicker.getCurrentHour();
		        mMinute = timePicker.getCurrentMinute();
		        Intent intent = new Intent();
		        intent.putExtra("mYear", mYear);
		        intent.putExtra("mDay", mDay);
		        intent.putExtra("mMonth", mMonth);
		        intent.putExtra("mHour", mHour);
		        intent.putExtra("mMinute", mMinute);
		        // The caller must check for result code 20 and read the five extras by these keys.
		        DateSetting.this.setResult(20,intent);
		        DateSetting.this.finish();
			}
		});
		cancel = (Button) findViewById(R.id.dbtcal);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no setResult call, the caller receives the default RESULT_CANCELED and no
				// extras.
				DateSetting.this.finish();
			}
		});
    }

}
