/*
 * Lets the user create a new alarm or edit an existing one, then saves it and sets it to go off.
 * onCreate reads the alarm being edited, or makes a fresh one with a unique action string, and
 * fills the pickers from its stored time or from the current time. The save handler builds a
 * whole-minute time from the pickers and writes the title, time, formatted time and repeat
 * position into that same entity. It then updates the database by the entity's action and sets the
 * alarm before closing the screen.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ArrayAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;
import com.solralix.x63.utils.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Adds an alarm, or edits the one given as "alarm_entity" ("editor"=true): its title, date and
 * time and repeat kind. Saving stores it under its action and arms it.
 */
public class AlarmAddActivity extends AnalyticBaseActivity {

	/**
	 * The spinner position picked from this array is what gets stored as the alarm type, and
	 * editing selects the same position again, so reordering or inserting entries changes what
	 * saved alarms mean.
	 */
	private static final String[] REPEATS = { "不重复", "每天", "工作日", "休息日", "每周", "每月", "每年" };
	/**
	 * The entity being edited or created; it persists across the save click, so an edit keeps its
	 * original uid and action.
	 */
	private AlarmEntity alarm;
	private EditText title;
	private DatePicker date;
	private TimePicker time;
	private Spinner repeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_alarmevent_fragment);
		title = (EditText) findViewById(R.id.alarm_title);
		date = (DatePicker) findViewById(R.id.alarm_date);
		time = (TimePicker) findViewById(R.id.alarm_time);
		repeat = (Spinner) findViewById(R.id.alarm_repeat);
		repeat.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, REPEATS));
		time.setIs24HourView(true);

		Calendar c = Calendar.getInstance();
		// The entity is read only when "editor" is true; otherwise, or if that extra holds
		// nothing, alarm stays null and the next branch builds a new one.
		if (getIntent().getBooleanExtra("editor", false)) {
			alarm = (AlarmEntity) getIntent().getSerializableExtra("alarm_entity");
		}
		if (alarm == null) {
			alarm = new AlarmEntity();
			alarm.setUid(SolraLixDragonApp.myuserid);
			// The current millis make each new action distinct, and this action is the key that
			// updateAlarmByAction uses on save.
			alarm.setAlarmAction("com.solralix.alarm." + System.currentTimeMillis());
		} else {
			c.setTimeInMillis(alarm.getDate());
			title.setText(alarm.getTitle());
			repeat.setSelection(alarm.getAlarmType());
		}
		// Calendar and DatePicker both count months from zero, so the values pass straight
		// through; a new alarm starts at the current date and time.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only title stops the save with a toast, and nothing is
				// stored or set.
				if (TextUtils.isEmpty(title.getText().toString().trim())) {
					Toast.makeText(AlarmAddActivity.this, "请输入提醒内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Calendar when = Calendar.getInstance();
				// Seconds and (next line) milliseconds are zeroed, so 08:30 picked is stored as
				// exactly 08:30:00.000.
				when.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
				when.set(Calendar.MILLISECOND, 0);
				alarm.setTitle(title.getText().toString().trim());
				alarm.setDate(when.getTimeInMillis());
				alarm.setDateDetail(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when.getTime()));
				alarm.setAlarmType(repeat.getSelectedItemPosition());
				// Saving always sets switcher to 1, whatever value an edited alarm had before.
				alarm.setSwitcher(1);
				AppDB.getInstance().updateAlarmByAction(alarm, alarm.getAlarmAction());
				// The alarm is set through the application context because this activity finishes
				// on the next line.
				AlarmUtils.setAlarm(SolraLixDragonApp.app, alarm);
				finish();
			}
		});
	}
}
