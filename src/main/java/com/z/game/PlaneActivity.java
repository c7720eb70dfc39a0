/*
 * Runs a plane game screen made of a PlaneBgView game area, a top bar showing lives and gold, a
 * clear button and an overlay menu. Lives start at 60 and gold at 20; addPlane, addGold and
 * playerDied update these counters. showWhatView switches between play (0) and the menu (any other
 * value) and starts or stops the view's animation. The menu shows a start prompt on first entry
 * and a game-over summary that compares the round score with the best score saved in shared
 * preferences under gamescore3. The sound and vibration switches are saved on each toggle.
 */
package com.z.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaria.incomeiphonec.AppReceiver;
import com.eltaria.incomeiphonec.R;

public class PlaneActivity extends Activity {

	TextView clearBtn;
	RelativeLayout topLayout;
	TextView menuBtn;
	TextView planeView;
	TextView goldView;
	RelativeLayout menuView;
	TextView resumeBtn;
	TextView restartBtn;
	TextView exitBtn;
	TextView scoreView;
	TextView ringBtn;
	TextView vibrateBtn;

	PlaneBgView bgView;
	gridViewOnClickListener clickListen;

	boolean restart;
	boolean firstIn;
	int exitCount;
	/**
	 * Static so other code can read them without an instance; onCreate loads them from
	 * preferences, defaulting to on.
	 */
	static boolean ringOpen;// 是否开启音效
	static boolean vibrateOpen;

	SharedPreferences prefs;
	/**
	 * Planes destroyed this round; compared with gamescore3 at game over and then reset to 0.
	 */
	int scoreCount;
	int gamescore3;

	int goldCount = 20;
	int planeCount = 60;
	boolean died;

	PlaneRingPlay play;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_plane);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 读取数据
		gamescore3 = prefs.getInt("gamescore3", 0);
		ringOpen = prefs.getBoolean("ringOpen", true);
		vibrateOpen = prefs.getBoolean("vibrateOpen", true);

		bgView = (PlaneBgView) findViewById(R.id.myView);
		bgView.init(PlaneActivity.this);

		clearBtn = (TextView) findViewById(R.id.btn_clear);
		topLayout = (RelativeLayout) findViewById(R.id.top_bar);
		menuBtn = (TextView) topLayout.findViewById(R.id.btn_menu);
		planeView = (TextView) topLayout.findViewById(R.id.plane_view);
		goldView = (TextView) topLayout.findViewById(R.id.gold_view);

		menuView = (RelativeLayout) findViewById(R.id.menu_view);
		resumeBtn = (TextView) menuView.findViewById(R.id.btn_resume);
		restartBtn = (TextView) menuView.findViewById(R.id.btn_restart);
		exitBtn = (TextView) menuView.findViewById(R.id.btn_exit);
		scoreView = (TextView) menuView.findViewById(R.id.score_view);
		ringBtn = (TextView) menuView.findViewById(R.id.btn_ring);
		vibrateBtn = (TextView) menuView.findViewById(R.id.btn_vibrate);

		clickListen = new gridViewOnClickListener();
		clearBtn.setOnClickListener(clickListen);
		menuBtn.setOnClickListener(clickListen);
		menuView.setOnClickListener(clickListen);
		resumeBtn.setOnClickListener(clickListen);
		restartBtn.setOnClickListener(clickListen);
		exitBtn.setOnClickListener(clickListen);
		ringBtn.setOnClickListener(clickListen);
		vibrateBtn.setOnClickListener(clickListen);

		firstIn = true;

		play = new PlaneRingPlay(PlaneActivity.this);
	}

	void updateSetView() {
		if (ringOpen) {
			ringBtn.setText("音效开启");
		} else {
			ringBtn.setText("音效关闭");
		}
		if (vibrateOpen) {
			vibrateBtn.setText("震动开启");
		} else {
			vibrateBtn.setText("震动关闭");
		}
	}

	// 保存设置数据
	void saveSetData() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ringOpen", ringOpen);
		editor.putBoolean("vibrateOpen", vibrateOpen);
		editor.putInt("gamescore3", gamescore3);
		editor.commit();
	}

	class gridViewOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_clear:
				// Clearing costs 10 gold; with less than 10 the tap does nothing.
				if (goldCount >= 10) {
					goldCount -= 10;
					updateGoldView();
					bgView.clearAll();
				}
				break;

			case R.id.btn_menu:
				showWhatView(1);
				break;

			case R.id.btn_resume:
				// restart becomes the reset flag of bgView.setAnimAble when showWhatView(0) runs,
				// so resume keeps the current round and restart asks for a reset.
				restart = false;
				showWhatView(0);
				break;

			case R.id.btn_restart:
				restart = true;
				initValue();
				showWhatView(0);
				break;

			case R.id.btn_ring:
				ringOpen = !ringOpen;

				// 保存数据
				saveSetData();
				updateSetView();
				break;
			case R.id.btn_vibrate:
				vibrateOpen = !vibrateOpen;

				// 保存数据
				saveSetData();
				updateSetView();
				break;

			case R.id.btn_exit:
				// Exit needs two taps while the menu is open; every menu showing resets the
				// counter and the label.
				if (exitCount == 0) {
					exitCount++;
					exitBtn.setText("再点一次");
				} else {
					finish();
				}
				break;
			}
		}
	}

	void addPlane(int count) {
		scoreCount += count;
	}

	void addGold(int count) {
		goldCount += count;
		updateGoldView();
	}

	/**
	 * Each death costs one life and a 20 ms buzz; when lives reach 0, a 500 ms vibration plays and
	 * the menu opens in game-over mode.
	 */
	void playerDied() {
		if (vibrateOpen) {
			play.mVibrator.vibrate(20);
		}

		planeCount--;
		updatePlaneView();

		if (planeCount == 0) {
			if (vibrateOpen) {
				play.mVibrator.vibrate(500);
			}

			died = true;
			showWhatView(1);
		}
	}

	void updateGoldView() {
		goldView.setText("金币" + goldCount);
	}

	void updatePlaneView() {
		planeView.setText("生命" + planeCount);
	}

	/**
	 * Restores the starting counters and refreshes the top bar; only the restart button calls it.
	 */
	void initValue() {
		scoreCount = 0;
		planeCount = 60;
		goldCount = 20;

		updatePlaneView();
		updateGoldView();
	}

	void showToast(String content) {
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 0 starts play with the hit sound and animation; any other value pauses and shows the menu.
	 */
	void showWhatView(int which) {
		if (which == 0) {
			play.postPlay();
			topLayout.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.VISIBLE);
			menuView.setVisibility(View.GONE);
			bgView.setAnimAble(true, restart);
			menuView.setAnimation(AnimationUtils.loadAnimation(PlaneActivity.this,
					R.anim.dial_hide));
		} else {
			play.stopBg();

			exitCount = 0;
			exitBtn.setText("退出游戏");
			restartBtn.setText("重新开始");
			scoreView.setVisibility(View.GONE);
			resumeBtn.setVisibility(View.VISIBLE);
			updateSetView();

			// 游戏结束
			if (died) {
				died = false;
				planeCount = 60;
				resumeBtn.setVisibility(View.GONE);
				String tips = "游戏结束！";
				if (scoreCount > gamescore3) {
					gamescore3 = scoreCount;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("gamescore3", gamescore3);
					editor.commit();

					tips += "新纪录产生！\n";
				} else {
					tips += "最高纪录：" + gamescore3 + "只，\n";
				}

				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText(tips + "本局打爆" + scoreCount + "只！");
				scoreCount = 0;
			}

			// Only the first menu after onCreate shows the start prompt, hides resume and labels
			// restart as the start button.
			if (firstIn) {
				firstIn = false;
				resumeBtn.setVisibility(View.GONE);
				restartBtn.setText("开始游戏");
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText("60滴血挑战看你能打几只？");
			}

			topLayout.setVisibility(View.GONE);
			clearBtn.setVisibility(View.GONE);
			menuView.setVisibility(View.VISIBLE);
			bgView.setAnimAble(false, false);
			menuView.setAnimation(AnimationUtils.loadAnimation(PlaneActivity.this,
					R.anim.dial_show));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bgView.setAnimAble(false, false);
		play.stopBg();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground opens the menu, so play stays paused until the user
		// resumes; on first launch firstIn turns this into the start menu.
		showWhatView(1);
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are freed before the activity is torn down.
		bgView.freeBitmap();
		
		AppReceiver.sendGetAdMessage(getApplicationContext());
		
		super.onDestroy();
	}
}
