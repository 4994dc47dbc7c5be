/*
 * Plays one audio source, given as the "music" extra, in a started service. Before each
 * startService call, the caller sets the static MediaUtils.current_state, and onStart reads it to
 * choose play, pause, resume or seek. While audio runs, a Timer sends duration and position to
 * AudioPlayActivity.handler every 500 ms. A "pause" broadcast receiver is registered in onCreate
 * and removed in onDestroy. A "start" broadcast is sent once playback begins, and a "stop"
 * broadcast is sent on destroy.
 */
package com.selnolin.hongchengjiaoyu.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.selnolin.domain.ConstantsValue;
import com.selnolin.hongchengjiaoyu.utils.MediaUtils;
import com.selnolin.hongchengjiaoyu.views.AudioPlayActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MediaService extends Service {

	private MediaPlayer mediaplayer;
	private Timer timer;
	private String musics;
	/**
	 * The service itself, stored in onCreate.
	 */
	Context context;
	private WpsBroadCastReceiver myreceiver;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		registerMessageReceiver();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A restart by the system after the service was killed brings no intent: nothing to play.
		if (intent == null) {
			return;
		}
		musics = intent.getStringExtra("music");
		switch (MediaUtils.current_state) {

		case ConstantsValue.state_play:
			play();
			break;
		case ConstantsValue.state_pause:
			pause();
			break;
		case ConstantsValue.state_continuePlay:
			continuePlay();
			break;
		case ConstantsValue.state_drag:
			// The seek target is in milliseconds, as seekTo expects. A missing extra means 0, the
			// start of the track.
			int dragedprogress = intent.getIntExtra("dragedprogress", 0);
			dragPlay(dragedprogress);
			break;
		}
	}
	private void dragPlay(int dragedprogress) {
		if (mediaplayer != null) {
			mediaplayer.seekTo(dragedprogress);
			// Puts the state back to what it was before the drag, so a later onStart does not
			// treat it as a seek again.
			MediaUtils.current_state = MediaUtils.last_state;
		}
	}
	private void continuePlay() {
		if (mediaplayer != null) {
			mediaplayer.start();
		}
		// The timer was cancelled by pause, so a new one is needed for progress to go on.
		getProgressByTimer();
	}
	private void pause() {
		if (mediaplayer != null && mediaplayer.isPlaying()) {
			mediaplayer.pause();
		}
		// Stopping the timer during a pause stops progress messages until continuePlay or play
		// makes a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private void play() {
		try {
			// The player before, playing or paused, is let go before a new one is made.
			if (mediaplayer != null && mediaplayer.isPlaying()) {
				mediaplayer.stop();
			}
			if (mediaplayer != null) {
				mediaplayer.release();
			}
			mediaplayer = new MediaPlayer();
			mediaplayer.setDataSource(musics);
			// Preparation is asynchronous, so playback can start only in onPrepared and not right
			// after this call.
			mediaplayer.prepareAsync();
			mediaplayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaplayer.start();
							Intent intent = new Intent();
							intent.setAction("com.hongpengjiaoyu.music.start");
							sendBroadcast(intent);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts the progress timer at once, even though preparation may still be running.
		getProgressByTimer();
	}

	private void getProgressByTimer() {
		timer = new Timer();
		// The first run comes 500 ms after scheduling, and then every 500 ms. Each run reads the
		// player from a timer thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				int duration = mediaplayer.getDuration();
				int currentPosition = mediaplayer.getCurrentPosition();
				if (currentPosition <= duration) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("duration", duration);
					data.putInt("currentPosition", currentPosition);
					msg.setData(data);
					msg.what = ConstantsValue.msg_update_progress;
					// AudioPlayActivity.handler is a static field, so progress reaches whatever
					// handler is stored there.
					AudioPlayActivity.handler.sendMessage(msg);
				}
			}
		}, 500, 500);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is removed first, so a late pause broadcast cannot reach a player that is
		// being released.
		unregisterReceiver(myreceiver);
		Intent intent = new Intent();
		intent.setAction("com.hongpengjiaoyu.music.stop");
		sendBroadcast(intent);
		if (mediaplayer != null) {
			mediaplayer.stop();
			mediaplayer.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void registerMessageReceiver() {
		myreceiver = new WpsBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		// Gives this dynamic receiver the highest priority among the receivers for an ordered
		// pause broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.hongpengjiaoyu.music.pause");
		registerReceiver(myreceiver, filter);
	}

	class WpsBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.hongpengjiaoyu.music.pause".equals(action)) {
				pause();
			}
		}
	}
}
