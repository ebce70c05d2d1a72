/*
 * Plays one video from a URL in a full-screen activity with on-screen controls. onCreate reads the
 * VideoFile and URL from the intent, wires the buttons and seek bar, and registers for surface
 * callbacks. When the surface exists, surfaceCreated builds the MediaPlayer, which prepares
 * asynchronously, starts itself and then starts a polling thread. That thread reads the position
 * every 200 ms and posts it to msgHandler, which updates the time label and seek bar on the UI
 * thread. Leaving the foreground stops playback and finishes the activity, and onDestroy releases
 * the player, which ends the polling thread.
 */
package com.solralix.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.dLog;

/**
 * Implements SurfaceHolder.Callback so the player is created only once the drawing surface exists,
 * because MediaPlayer needs a surface to render video.
 */
public class PlayerActivity extends AnalyticBaseActivity implements
		SurfaceHolder.Callback {

	SurfaceHolder surfaceHolder;
	protected SurfaceView surfaceView;
	protected TextView currentTime;
	protected TextView totalTime;
	protected TextView title;
	protected int targetprogress;
	protected SeekBar seekBar;
	boolean seekable = false;
	protected Button mFullscreen, mSmallSize;
	private Button mPause, mPlay;

	String url;
	VideoFile video;
	/**
	 * Takes 90% of the screen size using integer division. For example, a width of 1080 gives 1080
	 * - 108 = 972.
	 */
	private int mwidth = SolraLixDragonApp.screenwidth
			- (SolraLixDragonApp.screenwidth / 10);
	private int mheight = SolraLixDragonApp.screenheight
			- (SolraLixDragonApp.screenheight / 10);
	
	/**
	 * fadeInOutHandler drives the bottom control panel and fadeInOutHandlerHead drives the header,
	 * so each can be cancelled on its own.
	 */
	FadeInOutHandler fadeInOutHandler,fadeInOutHandlerHead;

	private ViewGroup playlayout;
	
	private RelativeLayout playHead;

	/**
	 * Acquires a new bright-screen wake lock on every resume, and onPause releases it.
	 * ON_AFTER_RELEASE keeps the screen lit briefly after release.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 对当前Activity操作的对象放进PowerManager.WakeLock 中
		powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
		// 取得 WakeLock 实例 PowerManager.SCREEN_BRIGHT_WAKE_LOCK 会保持屏幕高亮
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE,
				"My Lock");
		// 点亮屏幕
		mWakeLock.acquire();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.video_play);

		// The "video" extra must be present, because its duration and name are read below without
		// a null check.
		video = (VideoFile) getIntent().getSerializableExtra("video");
		url = getIntent().getStringExtra("url");
		playHead=(RelativeLayout) findViewById(R.id.play_head);
		playlayout = (ViewGroup) findViewById(R.id.playlayout);
		fadeInOutHandler = new FadeInOutHandler(playlayout);
		fadeInOutHandlerHead = new FadeInOutHandler(playHead);
		surfaceView = (SurfaceView) findViewById(R.id.playvideo);
		// 初始化Surface
		openSurfaceView();

		surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap toggles both panels together. Showing them starts the 10 s auto-hide
				// timers, and hiding them cancels any pending SHOW or HIDE so a stale timer cannot
				// act later.
				if (playlayout.getVisibility() == View.GONE) {
					playlayout.setVisibility(View.VISIBLE);
					playHead.setVisibility(View.VISIBLE);
					fadeInOutHandler.sendEmptyMessage(FadeInOutHandler.SHOW);
					fadeInOutHandlerHead.sendEmptyMessage(FadeInOutHandler.SHOW);
				} else {
					playlayout.setVisibility(View.GONE);
					playHead.setVisibility(View.GONE);
					fadeInOutHandler.sendEmptyMessage(FadeInOutHandler.NONE);
					fadeInOutHandlerHead.sendEmptyMessage(FadeInOutHandler.NONE);
				}

			}
		});

		mPlay = (Button) findViewById(R.id.play);

		mPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlay.setVisibility(View.GONE);
				mPause.setVisibility(View.VISIBLE);
				player.start();
			}
		});

		mPause = (Button) findViewById(R.id.pause);

		mPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPause.setVisibility(View.GONE);
				mPlay.setVisibility(View.VISIBLE);
				player.pause();
			}
		});

		mFullscreen = (Button) findViewById(R.id.full);
		mFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSmallSize.setVisibility(View.VISIBLE);
				mFullscreen.setVisibility(View.GONE);
			}
		});

		mSmallSize = (Button) findViewById(R.id.small);
		mSmallSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFullscreen.setVisibility(View.VISIBLE);
				mSmallSize.setVisibility(View.GONE);
			}
		});

		currentTime = (TextView) findViewById(R.id.c_time);

		totalTime = (TextView) findViewById(R.id.all_time);
		// Parses the formatted duration into a number for the seek bar maximum, while the label
		// keeps the original formatted text.
		int totaltime = Constants.fromFormatedTime(video.getFormatedDuration());
		totalTime.setText(video.getFormatedDuration());

		Button backBtn = (Button) findViewById(R.id.play_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				player.stop();
				finish();
			}
		});

		title = (TextView) findViewById(R.id.c_title);
		String titleName = video.getName();
		title.setText(titleName);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		// The polling thread sets progress in whole seconds, so this maximum is read on the same
		// seconds scale.
		seekBar.setMax(totaltime);
		seekable = true;
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Progress is in seconds and seekTo takes milliseconds. Releasing the thumb at 75
				// seeks to 75000.
				player.seekTo(bar.getProgress() * 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Cancels only the bottom panel's timers so it stays visible while dragging. The
				// header still follows its own timer.
				fadeInOutHandler.sendEmptyMessage(FadeInOutHandler.NONE);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

			}
		});
		seekBar.setEnabled(true);
	}

	// Fits the surface to the video's aspect ratio within the screen bounds (width and height swapped)
	private void setVideoSize(int mVideoWidth, int mVideoHeight) {

		// The box is the 90% screen size with width and height swapped, for landscape. With a
		// 1000x2000 screen, mwidth=900 and mheight=1800, so the box is 1800x900.
		int wWidth = mheight;
		int wHeight = mwidth;
		int width = wWidth;
		int height = wHeight;
		// A zero or negative video size leaves the full box. Otherwise the cross-multiplication
		// picks the limiting side. For a 1280x720 video, 1280*900=1152000 is less than
		// 1800*720=1296000, so width becomes 900*1280/720=1600 and height stays 900.
		if (mVideoWidth <= 0 || mVideoHeight <= 0) {

		} else if (mVideoWidth * height > wWidth * mVideoHeight) {
			height = wWidth * mVideoHeight / mVideoWidth;
		} else if (mVideoWidth * height < wWidth * mVideoHeight) {
			width = wHeight * mVideoWidth / mVideoHeight;
		}

		surfaceView.getLayoutParams().height = height;
		surfaceView.getLayoutParams().width = width;
	}

	private MediaPlayer player;

	private void initMediaplayer() {
		try {
			// Any exception during setup is only logged, which can leave player non-null but
			// unprepared.
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.setDisplay(surfaceHolder);
			// With looping on, playback restarts at the end instead of stopping.
			player.setLooping(true);
			// Preparation runs in the background and ends in the OnPreparedListener below.
			player.prepareAsync();
			player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {
					setVideoSize(width, height);
				}
			});
			player.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					dLog.e("mediaplayer", "error code:" + what
							+ " error extra:" + extra);
					Toast.makeText(SolraLixDragonApp.app, "播放视频失败",
							Toast.LENGTH_SHORT).show();
					// Returning false means the error is not marked handled, so MediaPlayer goes
					// on to call the completion listener.
					return false;
				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			player.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts as soon as preparation ends, and only after that does the
					// progress thread begin. The thread's loop skips updates while isPlaying() is
					// false.
					player.start();
					startPlay();
				}
			});

		} catch (Exception e) {
			dLog.e("mediaplayer", "", e);
		}
	}

	PowerManager powerManager = null;
	PowerManager.WakeLock mWakeLock = null;

	/**
	 * A Thread can be started only once, so startPlay must run at most once for each activity
	 * instance.
	 */
	Thread playThread = new Thread() {
		public void run() {
			// The loop keeps running while the player is paused, so the position updates again
			// when play is pressed. It ends once the player is released.
			while (player != null) {
				try {
					Thread.sleep(200);
					if (!player.isPlaying()) {
						continue;
					}
					Message msg = new Message();
					// Converts milliseconds to whole seconds, so 75400 becomes 75 for both the
					// label and the seek bar.
					msg.arg1 = player.getCurrentPosition() / 1000;
					msg.what = 1;
					msgHandler.sendMessage(msg);
				} catch (IllegalStateException e) {
					// Calling isPlaying on a released player throws IllegalStateException, which
					// ends the thread when it races with onDestroy.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	private void startPlay() {
		playThread.start();
	}

	/**
	 * Runs on the main thread, so the polling thread's messages can safely touch views. Case 1
	 * carries the position in seconds, -1 shows a failure dialog titled with the prompt string,
	 * and 3 closes the activity.
	 */
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				int time = msg.arg1;
				currentTime.setText(DateUtils.formatElapsedTime(time));
				seekBar.setProgress(time);
				break;
			}

			case -1: {
				String str = getString(R.string.play_fail);
				DialogMag.buildOKButtonDialog(PlayerActivity.this,
						getString(R.string.prompt), str);
			}
				break;

			case 3: {
				finish();
			}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		// Stopping and finishing here means the activity never survives leaving the foreground.
		// onDestroy then releases the player.
		player.stop();
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		holder.setKeepScreenOn(true);
		// The surface can be created again after being destroyed, so the player is built only the
		// first time and is simply re-attached to each new holder.
		if (player == null) {
			initMediaplayer();
		}
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void openSurfaceView() {

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces were required for video playback on older Android versions and are
		// ignored on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting player to null also makes the polling loop's condition false, so the thread
		// exits.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Drives a view's visibility with delayed messages. SHOW displays the view and queues HIDE for
	 * 10 s later, and NONE cancels anything pending.
	 */
	protected class FadeInOutHandler extends Handler {

		public static final int SHOW = 0;
		public static final int HIDE = 8;
		/**
		 * Integer.MAX_VALUE keeps NONE distinct from SHOW (0) and HIDE (8).
		 */
		public static final int NONE = Integer.MAX_VALUE;
		private View view;

		public FadeInOutHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SHOW:
				view.setVisibility(View.VISIBLE);
				// Each SHOW queues another HIDE without removing earlier ones, so an older pending
				// HIDE can still hide the view sooner.
				sendEmptyMessageDelayed(HIDE, 10000);
				break;
			case HIDE:
				view.setVisibility(View.GONE);
				break;
			// Falls through into default, which only breaks, so NONE cancels the timers without
			// changing visibility.
			case NONE:
				removeMessages(SHOW);
				removeMessages(HIDE);
			default:
				break;
			}
		}
	}

}
