/*
 * Plays a short sound and a 20 ms vibration for a hit, each gated by the static ringOpen and
 * vibrateOpen flags of AntActivity. postPlay only queues a message; the handler, bound to the
 * thread that created this object, then runs playBg, which builds a fresh MediaPlayer each time
 * and first stops the previous one if it is still marked playing.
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

class AntRingPlay {
	private static final int PLAY = 1001;
	Context context;
	Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY:
				playBg();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set as soon as startAlarm runs and cleared by stopBg; playBg checks it to stop the previous
	 * player.
	 */
	private boolean mPlaying = false;

	AntRingPlay(Context context) {
		this.context = context;
		mVibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void playBg() {
		if(AntActivity.ringOpen){
			if (mPlaying) {
				stopBg();
			}
			mMediaPlayer = new MediaPlayer();
			// On a playback error the player releases itself and the field is cleared, so stopBg
			// then skips it.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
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
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		// Vibration runs whether the sound played, failed or was switched off.
		if(AntActivity.vibrateOpen){
			mVibrator.vibrate(20);
		}
	}

	private void setDataSourceFromResource() throws IOException {
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.die);
		if (afd != null) {
			try {
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				// The descriptor is closed once setDataSource has been handed it.
				afd.close();
			}
		}
	}

	private void startAlarm() throws IOException,
			IllegalArgumentException, IllegalStateException {
		mPlaying = true;
		mMediaPlayer.setLooping(false);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
	}

	public void postPlay() {
		// Only what selects the action; arg1 is not read.
		mHandler.sendMessage(mHandler.obtainMessage(PLAY,
				1, 0, null));
	}

	public void stopBg() {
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
