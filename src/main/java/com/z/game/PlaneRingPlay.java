/*
 * Loops the shoot sound through a MediaPlayer. postPlay sends a PLAY message to a Handler bound to
 * the constructing thread's looper, and that handler calls playBg. playBg acts only while
 * PlaneActivity.ringOpen is set: it stops any current player, then builds, loads, prepares and
 * starts a new looping one. stopBg stops and releases it, guarded by mPlaying.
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

class PlaneRingPlay {
	private static final int PLAY = 1001;
	private MediaPlayer mMediaPlayer;
	Vibrator mVibrator;
	Context context;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY:
				playBg();
				break;
			}
		}
	};

	PlaneRingPlay(Context context) {
		this.context = context;
		mVibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	private boolean mPlaying = false;
	private void playBg() {
		// ringOpen is read when the message is handled, not when it was posted.
		if (PlaneActivity.ringOpen) {
			// Keeps a single looping player alive at a time.
			if (mPlaying)
				stopBg();
			// Play the file
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						// Returning true marks the error as handled. mPlaying stays true, and
						// stopBg's null check covers the dropped player.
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
			} catch (Exception e) {
				// Any setup failure releases and drops the player, and mPlaying may already be
				// true.
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	private void setDataSourceFromResource() throws IOException {
		// Reads the raw resource through a descriptor, with an offset and length into the package
		// file.
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.shoot);
		if (afd != null) {
			// The descriptor is closed once setDataSource has been given it, or has failed.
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
		mPlaying = true;
		// Loops until stopBg is called.
		mMediaPlayer.setLooping(true);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
	}
	public void postPlay() {
		// arg1 and arg2 are not read by handleMessage.
		mHandler.sendMessage(mHandler.obtainMessage(PLAY, 1, 0, null));
	}
	public void stopBg() {
		// Repeated calls are harmless, and because the player is released each time, the next play
		// always builds a fresh one.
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
