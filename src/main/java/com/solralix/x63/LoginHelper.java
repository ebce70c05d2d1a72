/*
 * Gates an action on the user's login state, read from SolraLixDragonApp.user and AppDB. When the
 * needed registration or SNS binding already exists, the login methods run the supplied listener
 * at once with a null view. Otherwise they start FirstActivity, AccountNumManage or an SNS login,
 * and keep the listener in the static field l (sometimes also errl), replacing whatever an earlier
 * call left there. All state is static, so only the most recent pending callback is kept.
 */
package com.solralix.x63;

import android.app.Activity;
import android.content.Intent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import com.solralix.widget.SNSView;
import com.solralix.x63.db.AppDB;

public class LoginHelper {
	
	/**
	 * Returns true only when getHasRegist() is nonzero; otherwise it opens FirstActivity and
	 * returns false.
	 */
	public static boolean touchLogin(Activity activity) {
		boolean result = false;
		if(SolraLixDragonApp.user.getHasRegist() !=0){
			result = true;
		}else{
			Intent intent = new Intent(activity,FirstActivity.class);
			activity.startActivity(intent);
		}

		return result;
	}
	
	/**
	 * Written only by the boolean overload of login; the other paths leave the previous value in
	 * place.
	 */
	public static boolean isDownMotion;

	public static OnClickListener l;
	public static OnClickListener errl;
	public static OnTouchListener t;
	
	
	public static void loginMain(Activity activity, OnClickListener l){
		if(SolraLixDragonApp.user.getHasRegist() == 0){
			// A false result from checkLoginStatusUser(1) leads to FirstActivity; a true one leads
			// to AccountNumManage instead.
			if (!AppDB.getInstance().checkLoginStatusUser(1)) {
				Intent intent = new Intent(activity,FirstActivity.class);
				intent.putExtra("main_app", true);
				activity.startActivity(intent);
			}else{
				Intent intent = new Intent(activity,AccountNumManage.class);
				intent.putExtra("main_app", true);
				// CLEAR_TOP brings an existing AccountNumManage in the task to the front and
				// finishes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
			LoginHelper.l = l;
		}else{
			l.onClick(null);
		}	
	}



	public static void login(Activity activity,OnClickListener l, boolean isDownMotion){
		if(SolraLixDragonApp.user.getHasRegist() == 0){
			if (!AppDB.getInstance().checkLoginStatusUser(1)) {
				Intent intent = new Intent(activity,FirstActivity.class);
				activity.startActivity(intent);
			}else{
				Intent intent = new Intent(activity,AccountNumManage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
			LoginHelper.l = l;
			LoginHelper.isDownMotion = isDownMotion;
		}else{
			l.onClick(null);
		}	
	}

	public static void login(Activity activity,OnClickListener l){
		// A null argument cannot be a boolean, so this resolves to the two-listener overload,
		// which sets errl to null.
		login(activity, l, null);
	}

	public static void loginOne(Activity activity, int sns, OnClickListener l, OnClickListener errorl){
		// Codes 2 and 5 both check the QQ binding, 0 checks Sina and 1 checks Renren; any other
		// code, such as 3, matches no clause and runs l right away.
		if((!SolraLixDragonApp.user.isHasQQ() && sns == 2) || (!SolraLixDragonApp.user.isHasSina() && sns== 0) ||(!SolraLixDragonApp.user.isHasRenren() && sns == 1) || (!SolraLixDragonApp.user.isHasQQ() && sns == 5)){
			Intent intent = new Intent(activity,FirstActivity.class);
			intent.putExtra("onesns", sns);
			activity.startActivity(intent);
			errl = errorl;
			LoginHelper.l = l;
		}else{
			l.onClick(null);
		}
	}

	public static void login(Activity activity, int sns, OnClickListener l){
		if((!SolraLixDragonApp.user.isHasQQ() && sns == 2) || (!SolraLixDragonApp.user.isHasSina() && sns== 0) ||(!SolraLixDragonApp.user.isHasRenren() && sns == 1) || (!SolraLixDragonApp.user.isHasQQ() && sns == 5)){
			// bind is cleared before SNSView.SNSLogin starts, and the listener is stored for this
			// login.
			SolraLixDragonApp.bind = false;
			LoginHelper.l = l;
			SNSView.SNSLogin(sns, activity, true);
		}else{
			l.onClick(null);
		}
	}


	public static void login(Activity activity,OnClickListener l,OnClickListener err){
		if(SolraLixDragonApp.user.getHasRegist() == 0){
			if (!AppDB.getInstance().checkLoginStatusUser(1)) {
				Intent intent = new Intent(activity,FirstActivity.class);
				activity.startActivity(intent);
			}else{
				Intent intent = new Intent(activity,AccountNumManage.class);
				activity.startActivity(intent);
			}
			errl = err;
			LoginHelper.l = l;
		}else{
			l.onClick(null);
		}	
	}


	/**
	 * Always opens FirstActivity, whatever the login state, and passes toMain as the main_app
	 * extra.
	 */
	public static void addAccount(Activity act, boolean toMain, OnClickListener l){
		Intent intent = new Intent(act,FirstActivity.class);
		intent.putExtra("main_app", toMain);
		act.startActivity(intent);
		LoginHelper.l = l;
	}
	

	
}
