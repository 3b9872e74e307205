/*
 * Wraps a MediaPlayer that starts itself in onPrepared; a Timer ticks every 200 ms and, while
 * audio plays, pokes handleProgress, which moves the bar on that handler's thread. Completion runs
 * stop, zeroes the bar and notifies the caller.
 */
package com.solraren.ainuo.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Streams one voice from a URL, moving the bar while it plays, and sends message 1 to the given
 * handler when it has played to its end.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler backHandler;
	private Timer mTimer = new Timer();

	public Player(SeekBar skbProgress, Handler backHandler) {
		this.skbProgress = skbProgress;
		this.backHandler = backHandler;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// Instance field initializers run before this body, so handleProgress already exists when
		// the first tick fires.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer.isPlaying()) {
					handleProgress.sendEmptyMessage(0);
				}
			}
		}, 0, 200);
	}

	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Scales position to the bar, e.g. max 100 and position 30000 ms of 120000 ms give
				// 25.
				skbProgress.setProgress(skbProgress.getMax()
						* mediaPlayer.getCurrentPosition() / duration);
			}
		}
	};

	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare() blocks the calling thread until the stream is ready; errors here are only
			// printed.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// A cancelled Timer cannot be rescheduled, so progress updates end for this Player after
		// stop or completion.
		mTimer.cancel();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		skbProgress.setProgress(0);
		backHandler.sendEmptyMessage(1);
	}
}
