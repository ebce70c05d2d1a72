/*
 * Lets the user title a captured photo, optionally record and replay a voice comment, and hand the
 * photo to a bound upload service. On a publish click, a background thread composes the bitmap
 * when compose is set, resizes non-GIF images, and submits a PubFantangCallable holding the photo,
 * filename and title to the service, while the activity finishes at once. A receiver for the
 * all-uploaded broadcast then runs PublishTask, which posts the returned media ids and the title
 * to the server, shows the result, updates the user's score and may start a share. The service is
 * bound and the receiver registered in onCreate, and both are released in onDestroy.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.PubFantangCallable;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.ShareTask;
import com.solralix.x63.service.UploadDeamonService;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishPhotoActivity extends PicTakeActivity implements OnClickListener{

	/**
	 * Action sent by sendPublishBrocast after the server accepts a publish.
	 */
	public static final String PUBLISH_ACTION="com.solralix.xingji.publish.over";
	
	private EditText title;
	private Dialog waiting;
	private Button publish, backToShot, cancle, record, contentVoice;

	private RelativeLayout commentLayout, photoTitleLayout;

	private Button sendButton;
	/**
	 * Null until onServiceConnected and again after a disconnect; the click threads check it, so a
	 * click before the connection arrives submits nothing.
	 */
	private UploadDeamonService uploadDeamonService;
	/**
	 * Set true as soon as bindService is called, before the connection arrives, so doUnbindService
	 * unbinds exactly once.
	 */
	private boolean mIsBound;
	private StreamingMediaPlayer audioStreamer;
	private AsyncTask<Void, Void, Integer> task;
	
	void doBindService() {
		bindService(new Intent(this, UploadDeamonService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			uploadDeamonService = ((UploadDeamonService.LocalBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			uploadDeamonService = null;
		}
	};

	// Publishes the uploaded files once all uploads are done
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first file's mid becomes mids and the second, if present, becomes mymids; for
			// example two files give mids=first, mymids=second, while one file leaves mymids
			// empty.
			ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			if (fs != null && fs.size() > 0) {
				String mids = fs.get(0).getMid();
				String mymids = "";
				if (fs.size() > 1) {
					mymids = fs.get(1).getMid();
				}
				// The title is read from the EditText when the broadcast arrives; the two null
				// arguments are ignored because PublishTask works from its fields.
				new PublishTask(String.valueOf(Constants.SID), title.getText().toString(),
						mids, mymids).executeA(new String[] { null, null });
			}
			// Keeps lower-priority receivers from getting the broadcast; this only takes effect on
			// ordered broadcasts, where the priority of 2 set in onCreate decides who sees it
			// first.
			abortBroadcast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.publish_photo);
		

		initViews();
		initComposeLayout();
		autoSend = false;
		IntentFilter intentFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		intentFilter.setPriority(2);
		// Requiring the app's broadcast permission limits delivery to senders that hold it.
		registerReceiver(uploadReceiver, intentFilter, SolraLixDragonApp.BROADCAST_PERMISSION, null);
		doBindService();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
		doUnbindService();
	}

	
	private void initViews() {

		publicPhotoButton = (Button) findViewById(R.id.comment);
		initCommentButton();
		shoot = (ImageView) findViewById(R.id.photo);
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		title = (EditText) findViewById(R.id.title);
		backToShot = (Button) findViewById(R.id.back_photo);
		sendButton = (Button) findViewById(R.id.nocomment);
		sendButton.setOnClickListener(this);
		backToShot.setOnClickListener(this);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		photoTitleLayout = (RelativeLayout) findViewById(R.id.photo_title_layout);
		cancle = (Button) findViewById(R.id.cancle_publish);
		record = (Button) findViewById(R.id.record);
		publish = (Button) findViewById(R.id.publish);
		contentVoice = (Button) findViewById(R.id.content_voice);
		cancle.setOnClickListener(this);
		record.setOnClickListener(this);
		publish.setOnClickListener(this);
		contentVoice.setOnClickListener(this);
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		// A missing extra defaults to -3 and is handled like a send failure: the waiting dialog is
		// closed and a no-network toast is shown.
		int state = intent.getIntExtra("state", -3);
		if (state == -3) {
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		int state = intent.getIntExtra("state", 2),
				viewid = intent.getIntExtra("viewid", R.id.content_voice);
		// State 1 is ignored; only state 2 for the voice button resets its background.
		if (viewid == R.id.content_voice && state != 1) {
			// 停止播放语音, 恢复状态
			if (state == 2) {
				contentVoice.setBackgroundResource(R.drawable.play_comment);
			}
		}
	}

	@Override
	public void recordOver(int during) {
		// Slides the comment layout one screen width to the left over 500 ms while the title
		// layout slides in from the right. Visibility changes are tied to the incoming animation's
		// start and end so both panels show during the slide.
		Animation animGo = new TranslateAnimation(
				Animation.ABSOLUTE,
				0,
				Animation.ABSOLUTE,
				-SolraLixDragonApp.screenwidth,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animGo.setDuration(500);
		commentLayout.startAnimation(animGo);

		Animation animCome = new TranslateAnimation(
				Animation.ABSOLUTE,
				SolraLixDragonApp.screenwidth,
				Animation.ABSOLUTE,
				0,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animCome.setDuration(500);
		photoTitleLayout.startAnimation(animCome);
		animCome.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				photoTitleLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				commentLayout.setVisibility(View.GONE);
			}
		});
		
		// Shows the recorded length followed by a quote mark, for example 12 becomes 12".
		contentVoice.setText(during + "\"");
	}

	/**
	 * Reverses recordOver: the comment layout slides back in from the left and the title layout
	 * slides out to the right, then is hidden.
	 */
	private void showRecord() {
		Animation animGo = new TranslateAnimation(
				Animation.ABSOLUTE,
				-SolraLixDragonApp.screenwidth,
				Animation.ABSOLUTE,
				0,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animGo.setDuration(500);
		commentLayout.startAnimation(animGo);

		Animation animCome = new TranslateAnimation(
				Animation.ABSOLUTE,
				0,
				Animation.ABSOLUTE,
				SolraLixDragonApp.screenwidth,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animCome.setDuration(500);
		photoTitleLayout.startAnimation(animCome);
		
		animCome.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				commentLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				photoTitleLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.publish:
			// A title is required; without one only a photo_title toast appears and nothing is
			// submitted.
			if(title.getText()!=null && title.getText().length()>0){
				
				
			// Composing and resizing run off the UI thread. finish() is called without waiting for
			// them, so the thread still reads xFile, filename and title after the activity closes.
			new Thread(new Runnable() {
				@Override
				public void run() {

					if(compose){
						makeComposeBitmap();
					}
					System.out.println("xFile.suffix:" +
							xFile.getSuffix());
					// GIFs are detected by the path ending and are passed on without resizing.
					if(!xFile.getFullPath().endsWith(".gif")){
						System.out.println("not jpg");
						UploadImageActivity.resizePic(xFile);
					}
					System.out.println("fantang start");
					PubFantangCallable one=new PubFantangCallable(xFile, filename, title.getText().toString());
					if(uploadDeamonService!=null){
						System.out.println("fantang start 99");
						uploadDeamonService.submitOne(one);
					}
				}
			}).start();
			finish();
			}else{
				
				Toast.makeText(this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
				
			}
			break;

		case R.id.back_photo:
			finish();
			break;
		// Repeats the publish flow, and then calls playRecord whether or not the title check
		// passed.
		case R.id.nocomment:

			if(title.getText()!=null && title.getText().length()>0){
				
				

			new Thread(new Runnable() {
				@Override
				public void run() {

					if(compose){
						makeComposeBitmap();
					}
					
					System.out.println("xFile.suffix:" +
							xFile.getSuffix());
					if(!xFile.getFullPath().endsWith(".gif")){
						System.out.println("not gif");
						UploadImageActivity.resizePic(xFile);
					}
					
					System.out.println("fantang start");
					PubFantangCallable one=new PubFantangCallable(xFile, filename, title.getText().toString());
					if(uploadDeamonService!=null){
						uploadDeamonService.submitOne(one);
					}
					
				}
			}).start();
			finish();
			}else{
				Toast.makeText(this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
				
			}
			playRecord();
			break;
		case R.id.cancle_publish:
			finish();
			break;
		case R.id.record:
			showRecord();
			break;
		case R.id.content_voice:
			playRecord();
			break;
		}

	}

	/**
	 * Toggles the shared player. A stop restores the play_comment icon; a start plays filename
	 * under the base path, tagged with the content_voice id that onReceiveStateCast matches when
	 * playback ends.
	 */
	private void playRecord() {
		if (audioStreamer == null) {
			audioStreamer = StreamingMediaPlayer.getInstance();
		}
		if (audioStreamer.isPlaying()) {
			audioStreamer.stopPlaying();
			contentVoice.setBackgroundResource(R.drawable.play_comment);
		} else {
			audioStreamer.startPlaying(Utils.getBaseFilePath() + "/" + filename,
					false, R.id.content_voice);
			contentVoice.setBackgroundResource(R.drawable.playing_com);
		}
	}

	/**
	 * Posts the uploaded media ids with the title and returns {id, score}, where id is -1 on
	 * failure.
	 */
	public class PublishTask extends
			com.solralix.x63.http.AsyncTask<String, String, Integer[]> {
		private String sid;
		private String title;
		private String mids,mymids;

		private PublishTask(String sid, String title, String mids, String mymids) {
			this.mids = mids;
			this.sid = sid;
			this.title = title;
			this.mymids = mymids;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer[] s) {
			super.onPostExecute(s);
			if (waiting != null) {
				waiting.dismiss();
			}
			// A result of -1 means the request failed or the status was not 200.
			if (s[0] != -1) {
				Toast.makeText(SolraLixDragonApp.app,
						R.string.publishok, Toast.LENGTH_LONG).show();
				sendPublishBrocast();

				// A share task starts only when the user's isHasSina flag is set and PID is "32".
				// Otherwise the activity finishes here.
				if (SolraLixDragonApp.user.isHasSina()
						&& Constants.PID
								.equalsIgnoreCase("32")) {
					task = new ShareTask(PublishPhotoActivity.this, s[0]
							+ "", "1", title + "@"
							+ SolraLixDragonApp.STARSINANAME + " ",
							58).execute(
							new Void[] { null, null });
				} else {
					finish();
				}
				
				// The awarded score is added to the cached user score, and "$var" in the message
				// is replaced by it; for example 5 points put 5 into the toast.
				if(s[1]>0){
					int score=SolraLixDragonApp.user.getScore();
					SolraLixDragonApp.user.setScore(score+s[1]);
					
					String str=SolraLixDragonApp.app.getString(R.string.publishscore);
					
					String sstr=str.replace("$var", String.valueOf((s[1])));
					Toast.makeText(SolraLixDragonApp.app,
							sstr, Toast.LENGTH_LONG).show();
				}
				
			} else {
				Toast.makeText(SolraLixDragonApp.app,
						R.string.publisherr, Toast.LENGTH_LONG).show();
			}
			// This broadcast is sent after both success and failure.
			Intent intent = new Intent("com.solralix.intent.publishok");
			SolraLixDragonApp.app.sendBroadcast(intent);
		}

		@Override
		protected Integer[] doInBackground(String... arg0) {
			// The varargs are ignored; the request uses the values captured in the constructor.
			return publish(sid, title, mids);
		}

		private Integer[] publish(String sid, String title, String mid) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.PUBLISH;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid", String.valueOf(sid));
			paras.put("mids", String.valueOf(mids));
			paras.put("mymids", String.valueOf(mymids));

			// Identity and media ids go in the query string. The map is then cleared and reused so
			// that only the title goes in the POST body.
			url = url + "?" + ServerStub.buildParams(paras);
			paras.clear();
			paras.put("title", title);
			JSONObject json = ServerStub.postJSON(url,
					ServerStub.buildParams(paras));
			int fantangId = -1;
			int score=0;
			// The id and score are read from "attachment" only on status 200. Any other response,
			// or a null one, returns {-1, 0}.
			if (json != null) {
				if (json.optInt("status") == 200) {
					json=json.optJSONObject("attachment");
					fantangId = json.optInt("id");
					score=json.optInt("score");
				}
			}
			return new Integer[]{fantangId,score};
		}
	}

	private void sendPublishBrocast(){
		Intent intent=new Intent();
		intent.setAction(PUBLISH_ACTION);
		sendBroadcast(intent);
		
	}
}
