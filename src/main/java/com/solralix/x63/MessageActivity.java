/*
 * Hosts three fragment tabs (notices, private letters and admin tasks) and keeps their unread
 * badges current. onCreate adds or reuses each fragment under the tag "tab"+i, hides them all and
 * then shows the tab from "wich". showTab also removes the notices that tab covers from
 * NotifyBroadcastReceiver.noticesMap. setupBubble counts from that map and from
 * PrivateLetterFragment.letterMap, and runs on resume and on each local update broadcast. The
 * overrides fill in the comment-bar hooks of BaseCommentActivity using msgAdapter and the
 * MessageFragment in tab 0.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.MessageFragment;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.fragments.TaskFragment;

/**
 * Message centre: notices (MessageFragment, whose comment bar and list this activity drives as a
 * BaseCommentActivity), private letters and, for users with right 110, admin tasks. The extra
 * "wich" picks the first tab: 0 notices, 1 letters, 2 tasks.
 */
public class MessageActivity extends BaseCommentActivity {

	/**
	 * The notice types that belong to tab 0; they are summed for its badge and removed when it is
	 * shown.
	 */
	private static final int[] MESSAGE_TYPES = { 11, 77, 139, 146 };
	/** The tabs' backgrounds as SquareMessageFragment draws them, shown and not shown. */
	private static final int[] TAB_ON = { R.drawable.notify_tab_on, R.drawable.message_tab_m_on, R.drawable.task_tab_on };
	/**
	 * Indexed the same way as tabs and tabFragments, so each entry of TAB_ON and TAB_OFF belongs
	 * to the tab at that index.
	 */
	private static final int[] TAB_OFF = { R.drawable.notify_tab, R.drawable.message_tab_m, R.drawable.task_tab };
	/**
	 * Tab 0 must stay a MessageFragment, because initClean casts it.
	 */
	private Fragment[] tabFragments;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.message_list_fragment);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (!SolraLixDragonApp.user.getRights().contains(110)) {
			findViewById(R.id.task_tab_layout).setVisibility(View.GONE);
		}
		tabs = new TextView[] { (TextView) findViewById(R.id.message), (TextView) findViewById(R.id.letter),
				(TextView) findViewById(R.id.admin_task) };
		// New instances are always made, but when the activity is recreated the fragments the
		// manager restores under the same tag replace them, so no second copy is added.
		tabFragments = new Fragment[] { MessageFragment.newInstance(), PrivateLetterFragment.newInstance(new Bundle()),
				TaskFragment.newInstance() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabFragments.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				tabFragments[i] = restored;
			} else {
				ft.add(R.id.container_fragment, tabFragments[i], "tab" + i);
			}
			// Every fragment starts hidden; showTab then shows exactly one.
			ft.hide(tabFragments[i]);
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		ft.commitAllowingStateLoss();
		// "wich" defaults to 0. Any value other than 0 or 1 falls into showTab's last branch,
		// which clears the task notices.
		showTab(getIntent().getIntExtra("wich", 0));
		// Registered on the application's local broadcast manager and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(bubbleReceiver,
				new IntentFilter("com.solralix.x63.updatebubble.action"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are recounted on every resume, so they reflect noticesMap as changed by other
		// screens.
		setupBubble();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(bubbleReceiver);
	}

	private BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setupBubble();
		}
	};

	/**
	 * The tab badges, as SquareMessageFragment counts them: notices of types 11, 77, 139 and 146;
	 * tasks (135); letters (122 and the new letters of PrivateLetterFragment.letterMap, 99 or more
	 * shown as "N").
	 */
	private void setupBubble() {
		// With 2 notices of type 11 and 3 of type 146 the notices badge shows 5.
		int count = 0;
		for (int type : MESSAGE_TYPES) {
			count += size(type);
		}
		badge(R.id.message_new, count, String.valueOf(count));
		badge(R.id.task_new, size(135), String.valueOf(size(135)));
		count = size(122);
		// The letter badge adds the size of every list in letterMap to the count of type 122.
		for (String key : PrivateLetterFragment.letterMap.keySet()) {
			count += PrivateLetterFragment.letterMap.get(key).size();
		}
		badge(R.id.chat_new, count, count < 99 ? String.valueOf(count) : "N");
	}

	/**
	 * A type that is not in the map counts as 0.
	 */
	private static int size(int type) {
		java.util.ArrayList<?> list = NotifyBroadcastReceiver.noticesMap.get(type);
		return list == null ? 0 : list.size();
	}

	private void badge(int id, int count, String text) {
		TextView badge = (TextView) findViewById(id);
		badge.setText(text);
		// Text is set even for 0, but the badge is shown only when the count is positive.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Shows one tab and clears the notices it covers and its badge. */
	private void showTab(int wich) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabFragments.length; i++) {
			if (i == wich) {
				ft.show(tabFragments[i]);
			} else {
				ft.hide(tabFragments[i]);
			}
			tabs[i].setTextColor(i == wich ? Color.BLACK : Color.WHITE);
			tabs[i].setBackgroundResource(i == wich ? TAB_ON[i] : TAB_OFF[i]);
		}
		ft.commitAllowingStateLoss();
		// Tab 0 clears all four notice types; tab 1 clears only type 122, so letterMap is
		// untouched and the letter badge can return on the next recount.
		if (wich == 0) {
			for (int type : MESSAGE_TYPES) {
				NotifyBroadcastReceiver.noticesMap.remove(type);
			}
			findViewById(R.id.message_new).setVisibility(View.GONE);
		} else if (wich == 1) {
			NotifyBroadcastReceiver.noticesMap.remove(122);
			findViewById(R.id.chat_new).setVisibility(View.GONE);
		} else {
			NotifyBroadcastReceiver.noticesMap.remove(135);
			findViewById(R.id.task_new).setVisibility(View.GONE);
		}
	}

	/** A recorded voice reply is uploaded: post it as a 400 comment to the selected comments. */
	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only a broadcast whose state is 10 posts a comment; a missing state defaults to 3 and is
		// ignored.
		if (intent.getIntExtra("state", 3) == 10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			// The comment type and mid come from the base class; the target ids are the selected
			// comments joined with commas, and the file's mid is what gets attached.
			new AddCommentTask(this, commentType, commentMid, "", getSelectedIds().toString(), 400,
					String.valueOf(file.getMid())).executeA(new String[] { null, null });
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing state also counts as 2, which resets every comment's played flag.
		if (intent.getIntExtra("state", 2) == 2 && msgAdapter != null) {
			for (Comment comment : msgAdapter.getComments()) {
				comment.setIsplayed(false);
			}
			msgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public StringBuffer getSelectedIds() {
		// Cids are joined with commas and the trailing one is removed, so cids 5 and 8 give "5,8",
		// and no selection gives an empty buffer.
		StringBuffer sb = new StringBuffer();
		for (Comment com : msgAdapter.getSelected()) {
			sb.append(com.getCid());
			sb.append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}

	@Override
	public void initClean() {
		// Clearing unticks every comment, hides the comment bar and the selected view, then
		// redraws the list.
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Comment com : msgAdapter.getComments()) {
					if (com != null) {
						com.setSelected(false);
					}
				}
				// Relies on tab 0 being the MessageFragment created or restored in onCreate.
				MessageFragment messageFragment = (MessageFragment) tabFragments[0];
				if (messageFragment.commentLayout != null) {
					messageFragment.commentLayout.setVisibility(View.GONE);
				}
				selectedView.setVisibility(View.GONE);
				msgAdapter.notifyDataSetChanged();
			}
		});
	}
}
