/*
 * Holds one MediaPlayer and one MediaRecorder behind a lazily created singleton, with two
 * self-repeating tasks on a main-looper handler that send the progress and microphone broadcasts.
 * Each new playback first stops and releases the current one, and each player listener checks that
 * its player is still the current field, so callbacks from a replaced player do nothing.
 * stopPlaying and stopRecording are the only places that clear the fields and remove the repeating
 * tasks. The preparing flag marks the gap between prepareAsync and onPrepared, when the player
 * must not be started or asked its position.
 */
package com.solralix.x63.utils.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.utils.dLog;

import java.io.File;

/**
 * The one voice player and recorder of the app. Playback (a URL or a local path) reports its
 * state as the global broadcast "playstate" (state 1 start, 2 stop, 3 pause, with the caller's
 * viewid) and, when asked, its position every second as "updateprogress" ("progress" in ms).
 * While recording, "updatemicstatus" carries work=true and the input level vu (0-15); stopping
 * sends work=false.
 */
public class StreamingMediaPlayer {
	private static final String TAG = "StreamingMediaPlayer";
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int PAUSE = 3;
	private static StreamingMediaPlayer instance;
	/**
	 * Bound to the main looper, so both tasks and their broadcasts run on the main thread,
	 * whichever thread started playback or recording.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	private boolean preparing;
	private int viewid;
	private MediaRecorder recorder;
	private boolean recording;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && !preparing) {
				Intent intent = new Intent("updateprogress");
				intent.putExtra("progress", mediaPlayer.getCurrentPosition());
				SolraLixDragonApp.app.sendBroadcast(intent);
			}
			// Reposts on every run, paused or not, so a paused voice keeps reporting its frozen
			// position until stopPlaying removes the task.
			handler.postDelayed(this, 1000);
		}
	};

	private final Runnable micTask = new Runnable() {
		@Override
		public void run() {
			if (recorder != null && recording) {
				Intent intent = new Intent("updatemicstatus");
				intent.putExtra("work", true);
				// getMaxAmplitude ranges 0 to 32767, so half scale gives 16384 * 16 / 32768 = 8,
				// and full scale gives 32767 * 16 / 32768 = 15 after integer division; the min
				// keeps the result at 15 or below.
				intent.putExtra("vu", Math.min(15, recorder.getMaxAmplitude() * 16 / 32768));
				SolraLixDragonApp.app.sendBroadcast(intent);
				// Reposts only while recording, so the chain ends by itself once the flag or the
				// recorder is cleared.
				handler.postDelayed(this, 200);
			}
		}
	};

	private StreamingMediaPlayer() {
	}

	public static synchronized StreamingMediaPlayer getInstance() {
		if (instance == null) {
			instance = new StreamingMediaPlayer();
		}
		return instance;
	}

	private void sendState(int state, int id) {
		Intent intent = new Intent("playstate");
		intent.putExtra("state", state);
		intent.putExtra("viewid", id);
		SolraLixDragonApp.app.sendBroadcast(intent);
	}

	/**
	 * Stops what plays and starts the given voice once it is prepared.
	 */
	public void startPlaying(String url, final boolean updateProgress, final int viewid) {
		// Runs before viewid is replaced, so the STOP broadcast for the previous voice still
		// carries that voice's viewid.
		stopPlaying();
		this.viewid = viewid;
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		preparing = true;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A player replaced while it was preparing must not start, or two voices would
				// play at once.
				if (mp != mediaPlayer) {
					return;
				}
				preparing = false;
				mp.start();
				sendState(START, viewid);
				if (updateProgress) {
					handler.post(progressTask);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == mediaPlayer) {
					stopPlaying();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dLog.e(TAG, "play error " + what + "/" + extra);
				if (mp == mediaPlayer) {
					stopPlaying();
				}
				// Returning true marks the error as handled, so the completion listener is not
				// also called for it.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			dLog.e(TAG, "cannot play " + url, e);
			// Releases the new player and sends STOP with the new viewid, so the caller's view
			// leaves its loading state.
			stopPlaying();
		}
	}

	/**
	 * Ends playback, if any, and reports state 2.
	 */
	public void stopPlaying() {
		// Removed even when no player exists, so a leftover progress task cannot keep
		// broadcasting.
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			// Cleared before stop and release, so any listener fired meanwhile sees a player that
			// is no longer current.
			mediaPlayer = null;
			preparing = false;
			try {
				// stop throws IllegalStateException on a player still preparing; it is swallowed
				// so release and the STOP broadcast still happen.
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			sendState(STOP, viewid);
		}
	}

	public void pausePlaying(int viewid) {
		// Pauses and reports only a player that is actually playing; otherwise nothing is sent.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			this.viewid = viewid;
			sendState(PAUSE, viewid);
		}
	}

	public void resumePlaying(int viewid) {
		// Needs a prepared player; during preparation onPrepared starts it instead.
		if (mediaPlayer != null && !preparing) {
			mediaPlayer.start();
			this.viewid = viewid;
			sendState(START, viewid);
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && !preparing && mediaPlayer.isPlaying();
	}

	public boolean isPreparing() {
		return mediaPlayer != null && preparing;
	}

	/**
	 * Records the microphone as AMR into the file.
	 */
	public void startRecording(String path) {
		stopRecording();
		new File(path).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			recording = true;
			handler.post(micTask);
		} catch (Exception e) {
			dLog.e(TAG, "cannot record " + path, e);
			// On any setup failure the recorder is released and dropped, and recording stays
			// false, so micTask is never posted.
			recorder.release();
			recorder = null;
		}
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(micTask);
		try {
			// stop throws a RuntimeException when no audio was captured yet; catching it lets
			// release and the work=false broadcast still run.
			recorder.stop();
		} catch (RuntimeException e) {
			dLog.e(TAG, "recording too short", e);
		}
		recorder.release();
		recorder = null;
		recording = false;
		Intent intent = new Intent("updatemicstatus");
		intent.putExtra("work", false);
		SolraLixDragonApp.app.sendBroadcast(intent);
	}

	public boolean isRecording() {
		return recording;
	}
}
