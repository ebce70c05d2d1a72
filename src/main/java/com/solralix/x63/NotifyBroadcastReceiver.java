/*
 * Receives a broadcast carrying a serialized list of Notice objects and decides, per notice,
 * whether to raise a system notification or, when the app is in the foreground, only announce it
 * in-app. Before dispatch, every type-58 notice is removed except the last one, which is moved to
 * the end. In the background path, an unregistered user gets every notice pushed; a registered
 * user's stored remind settings (the master switch, the time window and per-type flags) can
 * suppress pushes. Each dispatched notice is appended to the shared static noticesMap by type, and
 * any type-134 entry triggers a user-info refresh.
 */
package com.solralix.x63;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.UserInfoTask;
import com.solralix.x63.utils.NotifyTool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 接受通知广播
 * 
 */
public class NotifyBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.solralix.action.notify";
	/**
	 * Static and shared across every broadcast. Lists only grow here and nothing in this class
	 * clears them, so the type-134 check later sees notices from earlier broadcasts too.
	 */
	public static HashMap<Integer, ArrayList<Notice>> noticesMap = new HashMap<Integer, ArrayList<Notice>>();

	private RemindSqlManager sqlManager;
	/**
	 * Assigned in onReceive before isWhichPushNotif and getTimeBad run; both dereference it and so
	 * depend on that ordering.
	 */
	private RemindEntity remindEntity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Object extra;
		// If reading the extra throws, the whole broadcast is dropped.
		try {
			extra = intent.getSerializableExtra("notices");
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		if (!(extra instanceof ArrayList)) {
			return;
		}
		ArrayList<Notice> notices = new ArrayList<Notice>();
		// Elements that are not Notice instances are skipped silently.
		for (Object item : (ArrayList<?>) extra) {
			if (item instanceof Notice) {
				notices.add((Notice) item);
			}
		}

		// 处理type=58：移除所有type=58的通知，只把最后一条放到末尾
		Notice notice58 = null;
		// Example: types [58a, 11, 58b] become [11, 58b]; only the last type-58 notice survives,
		// placed at the end.
		for (Iterator iterator = notices.iterator(); iterator.hasNext();) {
			Notice notice = (Notice) iterator.next();
			if (notice.getType() == 58) {
				notice58 = notice;
				iterator.remove();
			}
		}
		if (notice58 != null)
			notices.add(notice58);

		if (!isTopActivity(SolraLixDragonApp.app)) {
			if (SolraLixDragonApp.user.getHasRegist() == 0) {// 设备未登录应用（第一次打开通知相册直接显示推送消息）
				for (Notice notice : notices) {

					NotifyTool.pushNotifation(notice);
					if (noticesMap.containsKey(notice.getType())) {
						noticesMap.get(notice.getType()).add(notice);
					} else {
						noticesMap.put(notice.getType(), new ArrayList<Notice>());
						noticesMap.get(notice.getType()).add(notice);
					}

				}

			} else {
				sqlManager = RemindSqlManager.getInstance(context);
				remindEntity = sqlManager.selectRemindTable(SolraLixDragonApp.user.getId(), Constants.PID);
				// An empty user ID on the returned entity means no settings are stored for this
				// user.
				if (TextUtils.isEmpty(remindEntity.getUserID())) {// 没有该用户的提醒设置，直接推送全部通知
					for (Notice notice : notices) {

						NotifyTool.pushNotifation(notice);
						if (noticesMap.containsKey(notice.getType())) {
							noticesMap.get(notice.getType()).add(notice);
						} else {
							noticesMap.put(notice.getType(), new ArrayList<Notice>());
							noticesMap.get(notice.getType()).add(notice);
						}

					}

					return;

				}
				// If getTimeBad throws a ParseException, it is caught and execution falls through
				// to the per-type filter loop, so the time window is then not applied.
				try {
					if (remindEntity.getNews_check() != 1)
						return;
					if (!getTimeBad())
						return;
				} catch (Exception e) {

					e.printStackTrace();
				}

				for (Notice notice : notices) {
					if (!isWhichPushNotif(notice.getType())) {
						continue;
					}
					NotifyTool.pushNotifation(notice);
					if (noticesMap.containsKey(notice.getType())) {
						noticesMap.get(notice.getType()).add(notice);
					} else {
						noticesMap.put(notice.getType(), new ArrayList<Notice>());
						noticesMap.get(notice.getType()).add(notice);
					}

				}
			}

		} else {

			for (Notice notice : notices) {
				if (noticesMap.containsKey(notice.getType())) {
					noticesMap.get(notice.getType()).add(notice);
				} else {
					noticesMap.put(notice.getType(), new ArrayList<Notice>());
					noticesMap.get(notice.getType()).add(notice);
				}
				// One "new_string" broadcast is sent per notice, not one per batch.
				Intent intent2=new Intent("new_string");
				context.sendBroadcast(intent2);
				
			}

			// A single local broadcast follows the loop, regardless of how many notices arrived.
			Intent intent2 = new Intent("com.solralix.x63.updatebubble.action");
			intent2.putExtra("update_key", 102);
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent2);
		}

		// 更新用户邀请码
		if (noticesMap.containsKey(134)) {
              new UserInfoTask(0, new UserInfoTask.UserCallBack() {
				
				@Override
				public void getUser(ShowUserInfo info) {
					SolraLixDragonApp.user.setRcode(info.getRcode());
					
				}
			},false).executeA(new String[]{null, null});
		}

	}

	/**
	 * @return true-position the top
	 */
	public static boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the top task. Its package is matched by prefix against this app's package
		// name.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {

			if (tasksInfo.get(0).topActivity.getPackageName().startsWith(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a notice type to a digit that must appear in the remind_type string. Because contains
	 * is a substring test, remind_type "1,3" allows types 122 and 11. Unlisted types need digit 6.
	 */
	public boolean isWhichPushNotif(int notifytype) {
		boolean isPush = false;
		switch (notifytype) {
		case 77:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(2));
			break;
		case 122:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(1));
			break;
		case 11:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(3));
			break;
		case 58:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(4));
			break;
		case 138:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(5));
			break;

		default:
			isPush = remindEntity.getRemind_type().contains(Integer.toString(6));
			break;
		}
		return isPush;
	}

	/**
	 * Returns true for all-day reminding; otherwise it tests whether the current hour and minute
	 * lie within the start and finish times, with both ends inclusive.
	 */
	public boolean getTimeBad() throws ParseException {
		if (remindEntity.getRemindAllDay() == 1) {// 选择全天提醒直接返回true
			return true;
		} else {// 全天提醒没选中则走下面方法
			String startTime = remindEntity.getStarttime().toString();
			String finishTime = remindEntity.getFinishtime().toString();

			DateFormat df = new SimpleDateFormat("HH:mm");
			Date time1 = df.parse(startTime);
			Date time2 = df.parse(finishTime);

			Calendar ca = Calendar.getInstance();

			int hour = ca.get(Calendar.HOUR_OF_DAY);
			int miniute = ca.get(Calendar.MINUTE);

			// Builds an unpadded string such as "9:5", which parses to 09:05 on the same base date
			// as the other two times, so only time of day is compared.
			Date time3 = df.parse(hour + ":" + miniute);

			// A finish time before the start time means the window crosses midnight. With
			// 22:00–06:00, 23:30 is not before 22:00, so the result is true; 12:00 fails both
			// tests and gives false.
			if (time2.before(time1))
				return !time3.before(time1) || !time3.after(time2);
			if (time3.before(time1))
				return false;
			if (time3.after(time2))
				return false;
		}

		return true;

	}
}
