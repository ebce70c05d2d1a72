/*
 * Plays one audio file at a time through a single MediaPlayer and reports each change of state by
 * broadcast. Clients bind, take the service from MyBinder.getService, and then call startPlaying,
 * pausePlaying, resumePlaying or stopPlaying. Each state broadcast carries PLAYSTATE_ACTION with a
 * "state" of START, STOP or PAUSE and the caller's "viewid", so a screen can tell which of its
 * views the event concerns. When progress is requested, a timer task also broadcasts the player
 * position every second. The mediaPlayer and mTimer fields are shared by all these calls, and
 * startPlaying always releases any earlier player first.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BindMusicService extends Service {
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder{
		public BindMusicService getService(){
			return BindMusicService.this;
		}
	}
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int PAUSE = 3; 
	public static final String PLAYSTATE_ACTION = "playstate";
	public static final String UPDATEPROGRESS_ACTION = "updateprogress";
	public static final String UPDATEMICSTATUS = "updatemicstatus";
	/**
	 * Replaced with a new Timer on every progress-enabled start, because a Timer cannot schedule
	 * again once it has been cancelled.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		Toast.makeText(this,"show media player", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this,"stop media player", Toast.LENGTH_SHORT).show();
		// The timer is cancelled first so that ProgressTask stops reading the player before it is
		// released.
		mTimer.cancel();
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
	private MediaPlayer mediaPlayer;
	
	/**
	 * Returns true whenever a player exists, so a paused player also counts.
	 */
	public boolean isPlaying(){
		if(mediaPlayer != null){
			return true;
		}
		return false;
	}
	
	public void startPlaying(String mFileName,boolean isUpdateProgress,final int viewid) {
		// Silently releases any earlier player and its timer, so no STOP broadcast is sent for the
		// previous view.
		stopPlaying();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On natural end the player is released, and STOP is broadcast with the viewid
					// captured when playback started.
					stopPlaying();
					Intent intent = new Intent(PLAYSTATE_ACTION);
					intent.putExtra("state",STOP);
					intent.putExtra("viewid",viewid);
					SolraLixDragonApp.app.sendBroadcast(intent);
				}
			});
			mediaPlayer.setDataSource(mFileName);
			mediaPlayer.prepare();
			mediaPlayer.start();
		if(isUpdateProgress){
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so the old
			// timer is discarded and a new one is built.
			mTimer.cancel();
			mTimer =  new Timer();
			mTimerTask = new ProgressTask();
			// Delay 0 and period 1000 ms give a first progress broadcast at once and then one
			// every second.
			mTimer.schedule(mTimerTask, 0, 1000);
			
		}
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", START);
			intent.putExtra("viewid",viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		
		} catch (IOException e) {
			// If setDataSource or prepare fails, START is never sent, and this releases the player
			// and broadcasts STOP so the view can reset.
			stopPlaying(viewid);
		}

	}
	
	/**
	 * Same release as stopPlaying() plus a STOP broadcast; with no player it does nothing and
	 * sends nothing.
	 */
	public void stopPlaying(int viewid){
		if(mediaPlayer != null){
			mTimer.cancel();
			mTimer.purge();
			mediaPlayer.release();
			mediaPlayer = null;
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", STOP);
			intent.putExtra("viewid",viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}
	
	public void stopPlaying(){
		if(mediaPlayer != null){
			mTimer.cancel();
			mTimer.purge();
			mediaPlayer.release();
			mediaPlayer = null;
			Log.d("player","stop");
		}
	}
	
	public void pausePlaying(int viewid) {
		// Pauses only a player that is actually running, so a second pause sends no further PAUSE
		// broadcast.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", PAUSE);
			intent.putExtra("viewid",viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}
	public void resumePlaying(int viewid)
	{
		// Starts any existing player and broadcasts START, whether or not it was paused.
		if(mediaPlayer != null){
		mediaPlayer.start();
		Intent intent = new Intent(PLAYSTATE_ACTION);
		intent.putExtra("state", START);
		intent.putExtra("viewid",viewid);
		SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}
	
	
	
	private class ProgressTask extends TimerTask{

		@Override
		public void run() {
			// Runs on the timer thread; the null check covers a stop that clears the player
			// between ticks. The position is in milliseconds.
			if(mediaPlayer != null){
				int progress = mediaPlayer.getCurrentPosition();
				Intent intent = new Intent(UPDATEPROGRESS_ACTION);
				intent.putExtra("progress", progress);
				SolraLixDragonApp.app.sendBroadcast(intent);
			}
		}
	}
}
