/*
 * Posts new-notice alerts to the status bar and opens the matching screen for each kind of notice.
 * pushNotifation reads the current user's remind settings from RemindSqlManager and builds a
 * notification whose custom layout shows the app name, the notice text and a relative time. A tap
 * on it starts QuitActivity with the notice attached. Each goto method starts SquareActivity
 * first, pushes its target screen on top so that backing out lands on SquareActivity, and then
 * clears every notification this app has shown. The static fields are rewritten on every
 * pushNotifation call.
 */
package com.solralix.x63.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.solralix.x63.ContentActivity;
import com.solralix.x63.GroupNotifyActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.Constants;

public class NotifyTool {

	private static RemindSqlManager sqlManager;
	/**
	 * Overwritten on each pushNotifation call rather than kept between calls; when the lookup
	 * returns null, the notification keeps DEFAULT_ALL.
	 */
	private static RemindEntity remindEntity = null;
	private static String userID = null;

	/**
	 * 推送Notifacation,点击notify 回跳到应用并进入 QuitActivity
	 * @param notice 通知对象
	 */
	public static void pushNotifation(Notice notice) {
		//先去获取本地配置信息

		userID = SolraLixDragonApp.user.getId();
		// The settings lookup needs the user id read just above plus Constants.PID, so
		// SolraLixDragonApp.user must already be set or reading its id throws.
		sqlManager = RemindSqlManager.getInstance(SolraLixDragonApp.app);

		remindEntity = sqlManager.selectRemindTable(userID, Constants.PID);


		// Legacy constructor taking the icon, the ticker text (here the app name) and the post
		// time in milliseconds.
		Notification notify = new Notification(
				R.drawable.icon, SolraLixDragonApp.app
				.getString(R.string.app_name), System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// Starts with default sound, vibration and lights; the remind settings below may narrow
		// this.
		notify.defaults = Notification.DEFAULT_ALL;
		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app
				.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		RemoteViews view = new RemoteViews(
				SolraLixDragonApp.app.getPackageName(), R.layout.news_notice);

		Intent i = new Intent();

		i.setClass(SolraLixDragonApp.app , QuitActivity.class);
		// The PendingIntent fires outside any Activity, so NEW_TASK is needed; CLEAR_TOP reuses an
		// existing QuitActivity by finishing whatever sits above it in the task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("fromnotify", true);
		// The notice goes into the intent as an extra, so Notice must be Serializable or
		// Parcelable for this call to compile.
		i.putExtra("notice", notice);
		// The request code is the current time cut to an int, so each post gets its own
		// PendingIntent; with flags 0 and a repeated code, Android would return the earlier
		// PendingIntent still holding its old notice extra.
		PendingIntent pi = PendingIntent.getActivity(SolraLixDragonApp.app, (int)System.currentTimeMillis(), i, 0);

		view.setTextViewText(R.id.title, SolraLixDragonApp.app.getString(R.string.app_name));

		view.setTextViewText(R.id.text, notice.getContent());
		// The time cell shows a relative string that TimeUtil builds from the notice time.
		view.setTextViewText(R.id.time, TimeUtil.getBeforeTimeStr(notice.getTime()));
		notify.contentView = view;
		notify.contentIntent = pi;

		notify.audioStreamType=Notification.STREAM_DEFAULT;
		// Sound on replaces defaults with DEFAULT_SOUND alone, which drops the vibration and
		// lights defaults; sound off clears only the sound bit, so DEFAULT_ALL becomes vibrate
		// plus lights.
		if (remindEntity != null) {
			//判断声音是开启还是关闭
			if (remindEntity.getSound() == 1) {
				notify.defaults = Notification.DEFAULT_SOUND;
			} else {
				notify.defaults &= ~Notification.DEFAULT_SOUND;
			}
			//判断是否开启震动
			if (remindEntity.getVibractor() == 1) {
				// Pattern in milliseconds: wait 1000, then vibrate for 2000.
				notify.vibrate = new long[]{1000, 2000};
			} else {
				// Clears the vibrate bit from whatever the sound branch left; with sound on and
				// vibration off, only DEFAULT_SOUND remains.
				notify.defaults &= ~Notification.DEFAULT_VIBRATE;
			}
		}
		// The id is notice.hashCode(), so a later notice with the same hash replaces the shown one
		// instead of adding another.
		nm.notify(notice.hashCode(), notify);

	}
	//跳转到站内信界面 wich=0
	public static void gotoMessage(Activity activity)
	{
		// Starting SquareActivity with CLEAR_TOP first finishes anything above an existing
		// instance in the task, leaving it as the screen beneath MessageActivity.
		Intent intent = new Intent(activity, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		Intent i = new Intent(activity, MessageActivity.class);
		// MessageActivity reads wich; gotoChat passes 1 and gotoTask passes 2 to the same screen.
		i.putExtra("wich", 0);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only the one that was
		// tapped.
		nm.cancelAll();
	}

	//跳转到魔盒界面
	public static void gotoGift(Activity activity)
	{

		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		Intent i = new Intent(SolraLixDragonApp.app, RecommendActivity.class);
		StringBuffer sb = new StringBuffer();
		// The query pairs are appended directly after Constants.MGIFTS with no separator added
		// before uid and no URL encoding of the values.
		sb.append(Constants.MGIFTS).append("uid=").append(SolraLixDragonApp.myuserid).append("&token=").append(SolraLixDragonApp.token).append("&appid=").append(Constants.PID);
		i.putExtra("url", sb.toString());
		// title carries the string resource id as an int, not the text itself.
		i.putExtra("title", R.string.gift_box);
		i.putExtra("updata", true);
		activity.startActivity(i);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//跳转到团组群通知界面
	public static void gotoTuanMemberNotify(Activity activity, Notice notice)
	{

		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		// Builds a three-deep stack of SquareActivity, MessageActivity with value 0, then
		// GroupNotifyActivity with the notice, so Back steps through each one.
		Intent i = new Intent(SolraLixDragonApp.app, MessageActivity.class);
		i.putExtra("wich", 0);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);

		Intent tuanIntent = new Intent(SolraLixDragonApp.app, GroupNotifyActivity.class);
		tuanIntent.putExtra("notice", notice);
		tuanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(tuanIntent);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//进入团组群界面
	public static void gotoTuanChat(Activity activity, Notice notice)
	{
		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent tuanIntent = new Intent(SolraLixDragonApp.app, TuanChatActivity.class);
		// getFtuan is called directly on notice.getTuanNotify(), so a notice without a tuan notify
		// throws here; only the ftuan value is passed on.
		tuanIntent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
		tuanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(tuanIntent);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//进入聊天界面
	public static void gotoChat(Activity activity)
	{
		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		Intent i = new Intent(SolraLixDragonApp.app, MessageActivity.class);
		i.putExtra("wich", 1);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//进入用户任务页面
	public static void gotoTask(Activity activity)
	{


		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		Intent i = new Intent(SolraLixDragonApp.app, MessageActivity.class);
		i.putExtra("wich", 2);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//进入用户主页
	public static void gotoUserHome(Activity activity, Notice notice)
	{
		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// StubActivity receives the fragment class to host and a bundle holding the notice user's
		// id under guid.
		Intent homeintent = new Intent(activity, StubActivity.class);
		Bundle homeBundle = new Bundle();
		homeBundle.putString("guid", notice.getUser().getId());
		homeintent.putExtra("bundle", homeBundle);
		homeintent.putExtra("fragmentclass",HomepageFragment.class);
		homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(homeintent);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//进入详情界面
	public static void gotoContent(Activity activity, StarPoint point)
	{
		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		Intent friendsIntent = new Intent(SolraLixDragonApp.app, ContentActivity.class);
		friendsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The StarPoint travels as the slm extra.
		friendsIntent.putExtra("slm", point);
		activity.startActivity(friendsIntent);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	//跳转到榜单界面
	public static void gotoBoard(Activity activity)
	{
		// Only SquareActivity is brought forward here; no further screen is pushed.
		Intent intent = new Intent(SolraLixDragonApp.app, SquareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		//取消通知栏的消息
		NotificationManager nm =  (NotificationManager) SolraLixDragonApp.app.getSystemService(SolraLixDragonApp.app.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

}
