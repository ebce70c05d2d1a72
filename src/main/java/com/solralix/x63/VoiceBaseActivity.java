/*
 * Base activity for hold-to-record voice clips: pressing a button starts recording through the
 * shared StreamingMediaPlayer into a timestamp-named .3ga file, a CountDownHandler ticks every
 * second, and releasing stops recording and passes the clip to subclass hooks (genNewComment,
 * genNewChat, recordOver). The filename field ties the recording, upload and cleanup steps
 * together. The playstate receiver lives from onCreate to onDestroy, while the upload and
 * mic-status receivers live only between onResume and onPause. Subclasses must assign the view
 * fields before calling either initCommentButton.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.FileUploadService;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;

import java.io.File;

public abstract class VoiceBaseActivity extends AnalyticBaseFragmentActivity{


	public ImageButton comment;
	public View selectedView;
	public TextView showSelected;
	public Button publicPhotoButton;
	long commentTime;

	public EditText commentText;
	public StreamingMediaPlayer smp;
	public static int commentMid;
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_FEEDBACK = 2;
	public static final int TYPE_CHAT = 3;
	public TextView sendButton;
	public TextView newsContent;
	public ImageView vu;
	public TextView timeLeft;
	public Handler timeHandler;
	public View micStatus;
	public boolean isShowNew;
	public TextView commentUpcount;
	public View clearView;
	boolean commentVoice = false;
	/**
	 * Set on each press and cleared when a clip is discarded; upLoadRecordFile and onDestroy build
	 * their paths from whatever it holds at the time.
	 */
	protected String filename;
	/**
	 * Sixteen level frames for the vu image; micStatusReceiver picks one by wrapping the "vu"
	 * extra.
	 */
	public int[] micvuids = new int[]{R.drawable.m1,R.drawable.m2,R.drawable.m3,R.drawable.m4,
			R.drawable.m5,R.drawable.m6,R.drawable.m7,R.drawable.m8,R.drawable.m9,R.drawable.m10,
			R.drawable.m11,R.drawable.m12,R.drawable.m13,R.drawable.m14,R.drawable.m15,R.drawable.m16};
	// Ticks once per second; stops recording after 60 seconds and reports the last 9 seconds
	private class CountDownHandler extends Handler
	{
		/**
		 * Decremented before the checks, so broadcasts carry left values 9 down to 1 only.
		 */
		private int max = 60;
		private int type;
		CountDownHandler() {
		}
		/**
		 * The type picks which hook the automatic send calls; the no-arg constructor leaves it 0,
		 * so neither branch fires at zero.
		 */
		CountDownHandler(int type) {
			this.type = type;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			max--;
			if (max>0 && max<10) {
				Intent intent = new Intent("updatemicstatus");
				intent.putExtra("work", true);
				intent.putExtra("left", max);
				sendBroadcast(intent);
			}
			else if (max == 0) {
				smp.stopRecording();
				// Clearing pending ticks and returning without reposting ends the countdown for
				// this handler.
				this.removeMessages(0);
				// Reaching zero means the button is still held, so the ACTION_UP branch will find
				// smp not recording and skip its own send; the clip is sent here instead.
				if (autoSend && SolraLixDragonApp.user.getHasRegist() != 0) {
					if (type == TYPE_COMMENT) {
						genNewComment(isShowNew);
					}
					else if (type == TYPE_CHAT) {
						genNewChat();
					}
				}
				return;
			}
			// Reposts with what 0, which is what the touch handlers' removeMessages(0) cancels.
			sendEmptyMessageDelayed(0, 1000);

		}
	}

	public static final String VERTIFY_ACTION = "com.solralix.xingji.vertify.finish";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		smp = StreamingMediaPlayer.getInstance();
		// Paired with the unregister in onDestroy, so state broadcasts still arrive while paused.
		registerReceiver(audioStateReceiver, new IntentFilter("playstate"));
	}

	protected void onResume() {
		super.onResume();
		// Paired with onPause; these two receivers only run while the activity is in the
		// foreground.
		registerReceiver(sendAudioReceiver, new IntentFilter(FileUploadService.action));
		registerReceiver(micStatusReceiver, new IntentFilter("updatemicstatus"));
	};

	protected void onPause() {
		super.onPause();
		// The mic-status receiver stops listening below, so the overlay is hidden here or it could
		// stay visible after returning.
		if (micStatus!=null) {
			micStatus.setVisibility(View.GONE);
		}
		unregisterReceiver(sendAudioReceiver);
		unregisterReceiver(micStatusReceiver);
	};

	protected void onDestroy() {
		super.onDestroy();
		// deleteOnExit only marks the last clip for removal when the VM exits; nothing is deleted
		// now.
		File f = new File(Utils.getBaseFilePath()+"/"+filename);
		f.deleteOnExit();
		unregisterReceiver(audioStateReceiver);
		StreamingMediaPlayer.getInstance().stopPlaying();
	}

	public void initCommentButton(final int commentType){
		comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Each press starts a new clip and a fresh CountDownHandler, whose first tick runs
				// immediately, e.g. a press at 1234 ms records to "1234.3ga".
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					LoginHelper.touchLogin(VoiceBaseActivity.this);
					commentTime= System.currentTimeMillis();
					filename = String.valueOf(commentTime)+".3ga";
					smp.startRecording(Utils.getBaseFilePath()+"/"+filename);
					timeHandler = new CountDownHandler(commentType);
					timeHandler.sendMessage(new Message());
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL && smp.isRecording()){
					smp.stopRecording();
					timeHandler.removeMessages(0);
					filename = null;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP && smp.isRecording()){
					smp.stopRecording();
					timeHandler.removeMessages(0);
					if(SolraLixDragonApp.user.getHasRegist() != 0){
						// Clips of 2000 ms or less are rejected: releasing after 1.5 s shows the
						// toast, clears filename and calls no hook.
						if(System.currentTimeMillis() - commentTime <= 2000){
							Toast.makeText(VoiceBaseActivity.this, R.string.comment_long, Toast.LENGTH_SHORT).show();
							filename = null;
						}
						else {
							if (commentType == TYPE_COMMENT) {
								genNewComment(isShowNew);
							}
							else if (commentType == TYPE_CHAT) {
								genNewChat();
							}

						}
					}
				}
				// Returning false leaves the event for the button's own handling.
				return false;
			}
		});
	}




	/**
	 * Variant for publicPhotoButton that swaps its label and background while pressed and reports
	 * the length in whole seconds to recordOver.
	 */
	public void initCommentButton(){

		publicPhotoButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					publicPhotoButton.setBackgroundResource(R.drawable.comment_btn_down);
					publicPhotoButton.setText(getString(R.string.stop_touch_com));
					commentTime= System.currentTimeMillis();
					filename = String.valueOf(commentTime)+".3ga";
					smp.startRecording(Utils.getBaseFilePath()+"/"+filename);
					timeHandler = new CountDownHandler();
					timeHandler.sendMessage(new Message());
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					publicPhotoButton.setText(getString(R.string.touch_com));
					publicPhotoButton.setBackgroundResource(R.drawable.comment_btn);
					if (smp.isRecording()) {

						smp.stopRecording();
						timeHandler.removeMessages(0);
						if(System.currentTimeMillis() - commentTime <= 2000){
							Toast.makeText(VoiceBaseActivity.this, R.string.comment_long, Toast.LENGTH_SHORT).show();
						}
						else {
							// Integer division drops the fraction, e.g. 5700 ms gives 5.
							recordOver((int)((System.currentTimeMillis() - commentTime)/1000));
						}
					}
					else {
						recordOver((int)((System.currentTimeMillis() - commentTime)/1000));
					}
				}
				return false;
			}
		});
	}

	/**
	 * Empty by default; subclasses using the photo-button variant override it.
	 */
	protected void recordOver(int during){

	}

	/**
	 * Must run while filename still names the clip, since the path is built from it here.
	 */
	protected void upLoadRecordFile(){
		Intent intent = new Intent(this, FileUploadService.class);
		XFile file = new XFile();
		file.setFullPath(Utils.getBaseFilePath()+"/"+filename);
		intent.putExtra("file", file);
		file.setType(400);
		startService(intent);
	}

	/**
	 * Forwards FileUploadService broadcasts to the subclass.
	 */
	private BroadcastReceiver sendAudioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveSendCast(intent);
		}
	};

	public abstract void onReceiveSendCast(Intent intent);
	public abstract void genNewComment(boolean empty);
	public abstract  void genNewChat();

	private BroadcastReceiver audioStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveStateCast(intent);
		}
	};

	public abstract  void onReceiveStateCast(Intent intent);

	/**
	 * Broadcasts the star id as "spid" and the del flag as "flag" under VERTIFY_ACTION.
	 */
	public void sendVertifyBoardCast(boolean del, String starId){
		Intent intent = new Intent();
		intent.putExtra("spid", starId);
		intent.putExtra("flag", del);
		intent.setAction(VERTIFY_ACTION);
		sendBroadcast(intent);
	}


	/**
	 * Subclasses can set this false to stop the countdown from sending when it reaches zero.
	 */
	protected boolean autoSend = true;
	private BroadcastReceiver micStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean work = intent.getBooleanExtra("work", false);
			if (work) {
				if(micStatus!=null && vu!=null && timeLeft!=null){
					micStatus.setVisibility(View.VISIBLE);
					// The 99 default leaves the countdown text unchanged when "left" is absent;
					// the countdown never sends "vu", so it falls back to frame m1.
					int left = intent.getIntExtra("left",99);
					int vui = intent.getIntExtra("vu",0);
					Log.d("audio", "value:"+vui);
					if (left<10) {
						timeLeft.setText(String.valueOf(left));
					}
					// The modulo keeps any index inside the 16 frames, e.g. 20 maps to m5.
					vu.setImageResource(micvuids[vui%micvuids.length]);
				}
			}
			else {
				// A false or missing "work" extra hides the overlay and clears the countdown text.
				if (micStatus!=null && timeLeft!=null) {
					micStatus.setVisibility(View.GONE);
					timeLeft.setText("");
				}

			}

		}
	};


}
