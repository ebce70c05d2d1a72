/*
 * Edits the daily time window for reminders: an all-day checkbox plus 24-hour start and finish
 * pickers, prefilled from the RemindEntity in the intent. Checking all-day disables both pickers.
 * Saving writes the flag and both times into the remind table for the user and Constants.PID, then
 * closes the screen. Back closes the screen without saving.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.http.Constants;

import java.util.HashMap;

/**
 * Time frame of push reminders: all day, or from a start to a finish time ("H:mm"), saved to the
 * remind table of the user given by the extra "UserID".
 */
public class RemindTimeActivity extends AnalyticBaseActivity {

	private CheckBox allDay;
	/**
	 * Both pickers are read on save even when all-day is checked, so the stored times keep
	 * whatever the pickers show.
	 */
	private TimePicker start, finish;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.time_frame);
		RemindEntity remind = (RemindEntity) getIntent().getSerializableExtra(RemindSettingActivity.timeKey);
		userId = getIntent().getStringExtra(RemindSettingActivity.userID);
		allDay = (CheckBox) findViewById(R.id.remind_allday);
		start = (TimePicker) findViewById(R.id.remind_start);
		finish = (TimePicker) findViewById(R.id.remind_finish);
		start.setIs24HourView(true);
		finish.setIs24HourView(true);
		// Times arrive as "H:mm" strings; setTime leaves a picker at its default when the string
		// is null or has no colon.
		setTime(start, remind.getStarttime());
		setTime(finish, remind.getFinishtime());
		allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				start.setEnabled(!isChecked);
				finish.setEnabled(!isChecked);
			}
		});
		// Set after the listener is attached, so a stored flag of 1 checks the box and disables
		// both pickers through that listener.
		allDay.setChecked(remind.getRemindAllDay() == 1);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.remind_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Stored as 1 or 0, matching the == 1 test used when the screen loads.
				map.put(RemindEntity.REMINDALLDAY, allDay.isChecked() ? 1 : 0);
				// The hour is unpadded and the minute padded to two digits: 9 h 5 min gives
				// "9:05", the same form setTime parses.
				map.put(RemindEntity.START_TIME, start.getCurrentHour() + ":" + String.format("%02d", start.getCurrentMinute()));
				map.put(RemindEntity.FINISH_TIME, finish.getCurrentHour() + ":" + String.format("%02d", finish.getCurrentMinute()));
				// Saved under the user id from the intent and Constants.PID; the screen closes
				// right after.
				RemindSqlManager.getInstance(SolraLixDragonApp.app).updateRemindTable(map, userId, Constants.PID);
				finish();
			}
		});
	}

	/** "8:00" → 8 h 0 min. */
	private void setTime(TimePicker picker, String time) {
		if (time == null || !time.contains(":")) {
			return;
		}
		// Only the first two pieces are used, so "8:30:00" sets 8 h 30 min; trim allows spaces
		// around the numbers, and a non-numeric piece throws NumberFormatException.
		String[] hm = time.split(":");
		picker.setCurrentHour(Integer.parseInt(hm[0].trim()));
		picker.setCurrentMinute(Integer.parseInt(hm[1].trim()));
	}
}
