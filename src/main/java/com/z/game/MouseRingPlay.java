/*
 * Plays a short hit sound from a raw resource and a 20 ms vibration, each gated by the static
 * ringOpen and vibrateOpen flags of MouseActivity. postPlay only posts a message, and playBg does
 * the work when the Handler handles it. Each play stops any earlier player and builds a new
 * MediaPlayer. stopBg releases the player only while mPlaying is set.
 */
package com.z.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.eltaria.incomeiphonec.R;

import java.io.IOException;

class MouseRingPlay {

	private final static int PLAY = 1001;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object, and playBg runs on that thread.
	 */
	private Handler mHandler = new Handler()// 播放音效
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY:// 铃声
				playBg();
				break;
			}
		}
	};

	Context context;
	Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	private boolean mPlaying = false;

	MouseRingPlay(Context context) {
		this.context = context;
		// 获取系统的Vibrator服务
		mVibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void playBg() {
		if (MouseActivity.ringOpen) {
			if (mPlaying) {
				stopBg();
			}
			mMediaPlayer = new MediaPlayer();
			// On a playback error the listener stops and releases the player itself, and returning
			// true marks the error as handled.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					mp.release();
					mMediaPlayer = null;
					return true;
				}
			});

			try {
				setDataSourceFromResource();
				startAlarm();
			} catch (Exception ex) {
				// On failure the player is released and dropped; mPlaying may remain true.
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		if (MouseActivity.vibrateOpen) {
			mVibrator.vibrate(20);
		}
	}

	private void setDataSourceFromResource() throws IOException {
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(
				R.raw.hit);
		if (afd != null) {
			// The descriptor is closed after setDataSource has taken its range or failed.
			try {
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
		}
	}

	private void startAlarm() throws IOException, IllegalArgumentException,
			IllegalStateException {
		// prepare is synchronous here, so start runs only once the data source set just before it
		// is ready.
		mPlaying = true;
		mMediaPlayer.setLooping(false);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
	}

	// 调用控制器播放铃声
	public void postPlay() {
		// Only what selects the action in handleMessage; the arg1 value is not read.
		mHandler.sendMessage(mHandler.obtainMessage(PLAY, 1, 0, null));
	}

	public void stopBg() {// 停止音频
		// While mPlaying is false this does nothing, even if a player object still exists.
		if (mPlaying) {
			mPlaying = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
}
