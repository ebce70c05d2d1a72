/*
 * Lets the user choose which kinds of push reminders to receive and saves the choice for that
 * user. onCreate builds one checkbox per entry of TYPE_NAMES, ticking it when the passed
 * RemindEntity's type list holds that index as a string. Ticking or unticking the first box sets
 * all the others to the same state. Save collects the ticked indices and writes them through
 * RemindSqlManager for the user and Constants.PID.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.http.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Kinds of push reminders: "0" all, or any of "1" private letters, "2" new fans, "3" comments,
 * "4" news, "5" group chat, "6" system; saved as the remind_type list of the user (extra
 * "UserID", an int here).
 */
public class ClassifiedInfoActivity extends AnalyticBaseActivity {

	/**
	 * The index of each name is the type code that is saved, and index 0 is the "all" box that
	 * drives the others.
	 */
	private static final String[] TYPE_NAMES = { "全部提醒", "私信", "关注", "评论", "新闻", "饭团聊天", "系统消息" };
	/**
	 * Runs parallel to TYPE_NAMES, so box i stands for type code i.
	 */
	private CheckBox[] boxes = new CheckBox[TYPE_NAMES.length];
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.classified_info);
		RemindEntity remind = (RemindEntity) getIntent().getSerializableExtra(RemindSettingActivity.typeKey);
		// The id comes in as an int (0 when absent) and is kept as a String for updateRemindTable.
		userId = String.valueOf(getIntent().getIntExtra(RemindSettingActivity.userID, 0));
		LinearLayout types = (LinearLayout) findViewById(R.id.remind_types);
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			boxes[i] = new CheckBox(this);
			boxes[i].setText(TYPE_NAMES[i]);
			// The saved list holds indices as strings, so an entry "3" ticks the fourth box.
			boxes[i].setChecked(remind.getRemind_type().contains(String.valueOf(i)));
			types.addView(boxes[i]);
		}
		boxes[RemindEntity.NEWS_ALL].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starts at 1 to skip the "all" box itself. Ticking single boxes never changes the
				// "all" box.
				for (int i = 1; i < boxes.length; i++) {
					boxes[i].setChecked(isChecked);
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.remind_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every ticked index is saved, 0 included, so saving with all boxes ticked gives
				// "0" through "6".
				ArrayList<String> checked = new ArrayList<String>();
				for (int i = 0; i < boxes.length; i++) {
					if (boxes[i].isChecked()) {
						checked.add(String.valueOf(i));
					}
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(RemindEntity.REMIND_TYPE, checked);
				// The map carries only the REMIND_TYPE entry, keyed by this user and
				// Constants.PID.
				RemindSqlManager.getInstance(SolraLixDragonApp.app).updateRemindTable(map, userId, Constants.PID);
				finish();
			}
		});
	}
}
