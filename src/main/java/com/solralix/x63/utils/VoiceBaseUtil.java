/*
 * Records push-to-talk voice clips for a screen and passes broadcasts about playback, uploads and
 * microphone status to the owning screen through the CallBack interface. The screen calls
 * onCreateUse with onDestroyUse and onResumeUse with onPauseUse, in matching pairs, so each
 * receiver is registered before it is unregistered. A touch listener set by initCommentButton
 * starts recording into a file named from the press time and starts a CountDownHandler. Releasing
 * the button, or the handler reaching zero, stops recording and, when the clip qualifies, asks the
 * callback for a comment or a chat. mFileName is shared state that upLoadRecordFile and
 * onDestroyUse read later.
 */
package com.solralix.x63.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.FileUploadService;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.media.StreamingMediaPlayer;

import java.io.File;

public class VoiceBaseUtil {
	

	/**
	 * Kind passed to initCommentButton and CountDownHandler; TYPE_FEEDBACK matches none of the
	 * branches, so it records but never triggers a callback.
	 */
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_FEEDBACK = 2;
	public static final int TYPE_CHAT = 3;
	
	private Context mContext;
	
	/**
	 * Shared instance from StreamingMediaPlayer.getInstance(), used here for recording as well as
	 * playback.
	 */
	public StreamingMediaPlayer mSmp;
	public Handler mTimeHandler;
	
	public static final String VERTIFY_ACTION = "com.solralix.xingji.vertify.finish";
	
	public View mMicStatus;
	public ImageView mVu;
	public TextView mTimeLeft;
	/**
	 * Name of the current recording, relative to Utils.getBaseFilePath(), e.g.
	 * "1700000000000.3ga"; set to null when a recording is cancelled or too short.
	 */
	public String mFileName;
	
	public boolean isShowNew;
	/**
	 * When false, a recording that hits the time limit is stopped without triggering any callback.
	 */
	public boolean mAutoSend = true;
	
	private CallBack mCallBack;
	
	/**
	 * VU meter frames; micStatusReceiver picks one by the "vu" extra modulo 16, so a level of 18
	 * shows the third frame, m3.
	 */
	public int[] micvuids = new int[]{R.drawable.m1,R.drawable.m2,R.drawable.m3,
				  R.drawable.m4,R.drawable.m5,R.drawable.m6,
				  R.drawable.m7,R.drawable.m8,R.drawable.m9,
				  R.drawable.m10,R.drawable.m11,R.drawable.m12,
				  R.drawable.m13,R.drawable.m14,R.drawable.m15,R.drawable.m16};
	
	
	public VoiceBaseUtil(Context context,CallBack callBack){
		this.mContext = context;
		mSmp = StreamingMediaPlayer.getInstance();
		
		
		this.mCallBack = callBack;
		
	}
	
	/**
	 * Listens for the global "playstate" broadcasts for the lifetime of the screen, not just while it
	 * is resumed.
	 */
	public void onCreateUse() {
		mContext.registerReceiver(audioStateReceiver, new IntentFilter("playstate"));
	}
	

	/**
	 * Must be paired with onPauseUse, because unregistering a receiver that was never registered
	 * makes Context throw IllegalArgumentException.
	 */
	public void onResumeUse() {
		mContext.registerReceiver(sendAudioReceiver, new IntentFilter(FileUploadService.action));
		mContext.registerReceiver(micStatusReceiver, new IntentFilter("updatemicstatus"));
		
		
	}
	
	public void onPauseUse(){
		if(mMicStatus!=null)
			mMicStatus.setVisibility(View.GONE);
		mContext.unregisterReceiver(sendAudioReceiver);
		mContext.unregisterReceiver(micStatusReceiver);
	}
	
	/**
	 * deleteOnExit only schedules the file of the last recording for removal when the VM exits; it
	 * does not delete it now.
	 */
	public void onDestroyUse() {
		File f = new File(Utils.getBaseFilePath()
				+ "/" + mFileName);
		f.deleteOnExit();
		mContext.unregisterReceiver(audioStateReceiver);
	}

	

	private BroadcastReceiver audioStateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			mCallBack.callBackOnReceiveStateCast(intent);
		}
		
	};
	
	private BroadcastReceiver sendAudioReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			mCallBack.callBackOnReceiveSendCast(intent);
		}
		
	};
	
	
	private BroadcastReceiver micStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handler ticks send work=true; when "work" is absent it defaults to false, which
			// hides the panel and clears the countdown text.
			boolean work = intent.getBooleanExtra("work", false);
			if (work) {
				if (mMicStatus != null && mVu != null && mTimeLeft != null) {
					mMicStatus.setVisibility(View.VISIBLE);
					// "left" defaults to 99, so the text changes only for values 1 to 9;
					// CountDownHandler sends no "vu", so its ticks show the first frame.
					int left = intent.getIntExtra("left", 99);
					int vui = intent.getIntExtra("vu", 0);
					Log.d("audio", "value:" + vui);
					if (left < 10) {
						mTimeLeft.setText(String.valueOf(left));
					}
					mVu.setImageResource(micvuids[vui % micvuids.length]);
				}
			} else {
				if (mMicStatus != null && mTimeLeft != null) {
					mMicStatus.setVisibility(View.GONE);
					mTimeLeft.setText("");
				}
			}

		}
	};
	
	
	public void initCommentButton(View view,final int commentType){

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts a new file named by the press time in milliseconds and sends an
				// immediate first tick; touchLogin is called first and requires mContext to be an
				// Activity.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LoginHelper.touchLogin((Activity)mContext);
					mCommentTime = System.currentTimeMillis();
					mFileName = String.valueOf(mCommentTime) + ".3ga";
					mSmp.startRecording(Utils
							.getBaseFilePath() + "/" + mFileName);
					mTimeHandler = new CountDownHandler(commentType);
					mTimeHandler.sendMessage(new Message());

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mSmp.isRecording()) {
						mSmp.stopRecording();
						mTimeHandler.removeMessages(0);
						mFileName = null;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mSmp.isRecording()) {
						mSmp.stopRecording();
						mTimeHandler.removeMessages(0);
						// Only registered users (getHasRegist non-zero) reach the callbacks, and
						// mFileName is kept otherwise. A press of 2000 ms or less, e.g. 1.5 s,
						// shows a toast and clears mFileName.
						if(SolraLixDragonApp.user.getHasRegist()!=0){
							if (System.currentTimeMillis() - mCommentTime <=2000) {
								Toast.makeText(mContext,
										R.string.comment_long, Toast.LENGTH_SHORT)
										.show();
								mFileName = null;
							} else {
							if(commentType == TYPE_COMMENT){
								mCallBack.callBackGenNewComment(isShowNew);
							}else if(commentType == TYPE_CHAT){
								mCallBack.callBackGenNewChat();
							}
							}
							}
					}
				}

				// Returning false leaves the view's own touch handling in place.
				return false;
			}
		});

	}
	/**
	 * Press time in milliseconds, shared by both initCommentButton variants for the file name and
	 * the 2000 ms minimum.
	 */
	public long mCommentTime;
	/**
	 * Variant without a type that swaps the button's background and label while held.
	 * CountDownHandler() leaves mType at 0, so a timeout takes the comment branch whenever
	 * mAutoSend is true.
	 */
	public void initCommentButton(final TextView view) {

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.comment_btn_down);
					view.setText(SolraLixDragonApp.app.getString(R.string.stop_touch_com));
					mCommentTime = System.currentTimeMillis();

					mFileName = String.valueOf(mCommentTime) + ".3ga";
					mSmp.startRecording(Utils
							.getBaseFilePath() + "/" + mFileName);
					mTimeHandler = new CountDownHandler();
					mTimeHandler.sendMessage(new Message());

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setText(SolraLixDragonApp.app.getString(R.string.touch_com));
					view.setBackgroundResource(R.drawable.comment_btn);
					if (mSmp.isRecording()) {
						mSmp.stopRecording();
						mTimeHandler.removeMessages(0);
						if (System.currentTimeMillis() - mCommentTime <=2000) {
							Toast.makeText(mContext,
									R.string.comment_long, Toast.LENGTH_SHORT)
									.show();
						} else {
							// Recording length in whole seconds, e.g. 3500 ms gives 3.
							recordOver((int)((System.currentTimeMillis() - mCommentTime)/1000));
						}
					}else{
						recordOver((int)((System.currentTimeMillis() - mCommentTime)/1000));
					}
				}

				return false;
			}
		});

	}
	
	private void recordOver(int during) {
	}
	
	/**
	 * Hands the current recording to FileUploadService, so mFileName must be set and mContext must
	 * be an Activity. sendAudioReceiver listens for FileUploadService.action between onResumeUse
	 * and onPauseUse and passes those intents to callBackOnReceiveSendCast.
	 */
	public void upLoadRecordFile() {
		Intent intent = new Intent(mContext, FileUploadService.class);
		XFile file = new XFile();
		file.setFullPath(Utils.getBaseFilePath() + "/" + mFileName);
		intent.putExtra("file", file);
		file.setType(400);
		((Activity)mContext).startService(intent);
	}
	


	/**
	 * Sends VERTIFY_ACTION with the star id as "spid" and del as "flag"; mContext must be an
	 * Activity.
	 */
	public void sendVertifyBoardCast(boolean del,String starId){
		Intent intent = new Intent();
		intent.putExtra("spid", starId);
		intent.putExtra("flag", del);
		intent.setAction(VERTIFY_ACTION);
		((Activity)mContext).sendBroadcast(intent);
	}
	
	
	
	/**
	 * Counts down one recording. The first message arrives at once, then one every 1000 ms through
	 * sendEmptyMessageDelayed(0), and removeMessages(0) in the touch handlers cancels the chain.
	 */
	class CountDownHandler extends Handler {
		private int max = 60;
		// 0 for the untyped button, otherwise one of the TYPE_ constants.
		private int mType;

		CountDownHandler() {
		}

		CountDownHandler(int type) {
			mType = type;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Starting from 60, the first tick gives 59, so zero comes 59 further ticks later,
			// about 59 seconds after the press. Ticks with max from 9 to 1 broadcast the seconds
			// left.
			max--;

			if (max > 0 && max < 10) {
				Intent intent = new Intent("updatemicstatus");
				intent.putExtra("work", true);
				intent.putExtra("left", max);
				mContext.sendBroadcast(intent);
			} else if (max == 0) {
				mSmp.stopRecording();
				this.removeMessages(0);
				// Type 0 skips the registration check, while typed buttons require getHasRegist to
				// be non-zero. TYPE_FEEDBACK ends here with no callback.
				if(mAutoSend && (mType == 0 || SolraLixDragonApp.user.getHasRegist()!=0)){
					if(mType == TYPE_CHAT){
						mCallBack.callBackGenNewChat();
					}else if(mType == 0 || mType == TYPE_COMMENT){
						mCallBack.callBackGenNewComment(isShowNew);
					}
				}
				// Returning skips the reschedule below, which ends the countdown.
				return;
			}
			sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Implemented by the screen. Two methods act on the finished recording, and two receive the
	 * raw playstate and upload intents.
	 */
	public interface CallBack{
		public void callBackGenNewComment(boolean isShowNew);
		public void callBackGenNewChat();
		
		public void callBackOnReceiveStateCast(Intent intent);
		public void callBackOnReceiveSendCast(Intent intent);
	}
}
