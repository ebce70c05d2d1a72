/*
 * Lets the group owner tick members and remove them from the group in one request. The adapter
 * holds the member list and each UserInfo's selected flag. Each tick change reaches this activity
 * as a DEL_MEMBER_SELECTED broadcast, which recounts the ticks for the button label. The button
 * starts RemoveMemberTask with the list and, on success, broadcasts to the group screens and
 * closes.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.DelGroupMemAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FanTuanMemberTask;

import java.util.ArrayList;

/**
 * The owner removes members of a group ("ftuan"): the members ("list", shown sorted as "moder",
 * 0 join time / 1 last speak) are ticked and removed together; the group screens are told by the
 * broadcasts CreateGroupActivity.DEL_MEMBER and "hasdelmember".
 */
public class DelGroupMemActivity extends AnalyticBaseActivity {

	private DelGroupMemAdapter adapter;
	private TextView selectedText;
	private Ftuan ftuan;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.delgroupmemactivity);
		ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
		// Cast without a check. A missing list is replaced by an empty one below, so the adapter
		// and countSelected never see null.
		ArrayList<UserInfo> list = (ArrayList<UserInfo>) getIntent().getSerializableExtra("list");
		adapter = new DelGroupMemAdapter(this, getIntent().getIntExtra("moder", 0));
		adapter.setInfos(list == null ? new ArrayList<UserInfo>() : list);
		((ListView) findViewById(R.id.member_list)).setAdapter(adapter);
		selectedText = (TextView) findViewById(R.id.select_ok);
		// Sets the label's starting count before any tick arrives, for example 0 when nothing
		// comes in pre-selected.
		updateSelected();
		// The adapter sends this broadcast when a tick changes. The receiver is registered until
		// onDestroy unregisters it.
		registerReceiver(selectReceiver, new IntentFilter(DelGroupMemAdapter.DEL_MEMBER_SELECTED));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked the click does nothing, and no request is sent.
				if (countSelected() == 0) {
					return;
				}
				// The button stays disabled while the task runs, so a second tap cannot send the
				// removal twice. Both outcomes enable it again.
				v.setEnabled(false);
				// The whole member list is passed; its selected flags are the same ones
				// countSelected counts.
				new FanTuanMemberTask.RemoveMemberTask(DelGroupMemActivity.this, String.valueOf(ftuan.getId()),
						adapter.getInfos(), new FanTuanMemberTask.onRemoveMemberListener() {
							@Override
							public void onRemoveMember(boolean success) {
								selectedText.setEnabled(true);
								if (success) {
									Toast.makeText(SolraLixDragonApp.app, "已移除", Toast.LENGTH_SHORT).show();
									// Two broadcasts go out, one for the group page and one for
									// the member list.
									sendBroadcast(new Intent(CreateGroupActivity.DEL_MEMBER));
									sendBroadcast(new Intent(GroupMemberActivity.HASDELMEMBER));
									finish();
								} else {
									Toast.makeText(SolraLixDragonApp.app, R.string.delete_fail, Toast.LENGTH_SHORT).show();
								}
							}
						}).execute(new Void[] {});
			}
		});
	}

	/**
	 * Scans every member on each call. With 3 of 10 members ticked it returns 3.
	 */
	private int countSelected() {
		int n = 0;
		for (UserInfo info : adapter.getInfos()) {
			if (info.isSelected()) {
				n++;
			}
		}
		return n;
	}

	private void updateSelected() {
		// With 3 ticked the label reads "删除(3)".
		selectedText.setText("删除(" + countSelected() + ")");
	}

	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateSelected();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectReceiver);
	}
}
