/*
 * Runs a 60-second tapping round over a MouseBgView; pointListen, called with a hit count, adds it
 * to the score, updates the counter and calls play.postPlay. showWhatView switches between two
 * states: 0 for play, with the top bar shown and the one-second countdown and view animation
 * running, and any other value for the menu, with both stopped. The countdown opens the menu when
 * it reaches zero, and that menu records a new best score in default shared preferences. Sound and
 * vibration switches are static, loaded in onCreate with true as the default and saved on each
 * toggle together with the best score.
 */
package com.z.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaria.incomeiphonec.AppReceiver;
import com.eltaria.incomeiphonec.R;

public class MouseActivity extends Activity {
	MouseBgView bgView;
	RelativeLayout topLayout;
	TextView menuBtn,timeView,countView;
	/**
	 * Seconds left in the round; 0 marks a finished round for the menu and for onResume.
	 */
	int second=60;
	Handler handler = new Handler();
	gridViewOnClickListener clickListen;
	RelativeLayout menuView;
	TextView resumeBtn,restartBtn,exitBtn,scoreView,ringBtn,vibrateBtn;
	int exitCount,scoreCount;
	/**
	 * True until the menu has been shown once, so the first menu offers only a start button.
	 */
	boolean firstIn;
	static boolean ringOpen,vibrateOpen;
	MouseRingPlay play;

	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_mouse);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		gamescore2=prefs.getInt("gamescore2", 0);
		ringOpen=prefs.getBoolean("ringOpen", true);
		vibrateOpen=prefs.getBoolean("vibrateOpen", true);
		bgView=(MouseBgView) findViewById(R.id.myView);
		// The view is initialised with this activity before any state switch can start its
		// animation.
		bgView.init(this);
		topLayout=(RelativeLayout) findViewById(R.id.top_bar);
		menuBtn=(TextView) topLayout.findViewById(R.id.btn_menu);
		timeView=(TextView) topLayout.findViewById(R.id.time_view);
		countView=(TextView) topLayout.findViewById(R.id.count_view);
		menuView=(RelativeLayout) findViewById(R.id.menu_view);
		resumeBtn=(TextView) menuView.findViewById(R.id.btn_resume);
		restartBtn=(TextView) menuView.findViewById(R.id.btn_restart);
		exitBtn=(TextView) menuView.findViewById(R.id.btn_exit);
		scoreView=(TextView) menuView.findViewById(R.id.score_view);
		ringBtn=(TextView) menuView.findViewById(R.id.btn_ring);
		vibrateBtn=(TextView) menuView.findViewById(R.id.btn_vibrate);
		clickListen=new gridViewOnClickListener();
		menuBtn.setOnClickListener(clickListen);
		menuView.setOnClickListener(clickListen);
		resumeBtn.setOnClickListener(clickListen);
		restartBtn.setOnClickListener(clickListen);
		exitBtn.setOnClickListener(clickListen);
		ringBtn.setOnClickListener(clickListen);
		vibrateBtn.setOnClickListener(clickListen);
		// No menu is shown here; onResume, which follows onCreate, opens the first one.
		firstIn=true;
		play = new MouseRingPlay(this);
	}

	class gridViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_menu:
				showWhatView(1);
				break;
			case R.id.btn_resume:
				// restart is handed to the view's setAnimAble when play begins: false keeps the
				// sprites where they were, true resets them.
				restart=false;
				showWhatView(0);
				break;
			case R.id.btn_restart:
				// A new round clears score and time before play starts.
				scoreCount=0;
				countView.setText("成绩"+scoreCount);
				second=60;
				restart=true;
				showWhatView(0);
				break;
			case R.id.btn_ring:
				ringOpen=!ringOpen;
				saveSetData();
				updateSetView();
				break;
			case R.id.btn_vibrate:
				vibrateOpen=!vibrateOpen;
				saveSetData();
				updateSetView();
				break;
			case R.id.btn_exit:
				// Exit needs two taps, and exitCount goes back to 0 whenever the menu reopens.
				if (exitCount==0) {
					++exitCount;
					exitBtn.setText("再点一次");
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	void updateSetView(){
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
	
	void saveSetData(){
		SharedPreferences.Editor editor9=prefs.edit();
		editor9.putBoolean("ringOpen", ringOpen);
		editor9.putBoolean("vibrateOpen", vibrateOpen);
		// The stored best score is rewritten with its current value alongside the toggles.
		editor9.putInt("gamescore2", gamescore2);
		// commit writes synchronously on the calling thread.
		editor9.commit();
	}
	int gamescore2;
	SharedPreferences prefs;
	boolean restart;

	void pointListen(int count){
		scoreCount+=count;
		countView.setText("成绩"+scoreCount);
		play.postPlay();
	}

	void showToast(String string){
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
	}

	void showWhatView(int what){
		if (what==0) {
			// The label is refreshed first because the first tick only comes one second later.
			updateTimeView();
			startTimeHandle();
			topLayout.setVisibility(View.VISIBLE);
			menuView.setVisibility(View.GONE);
			bgView.setAnimAble(true,restart);
			menuView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dial_hide));
		} else {
			exitCount=0;
			exitBtn.setText("退出游戏");
			restartBtn.setText("重新开始");
			scoreView.setVisibility(View.GONE);
			resumeBtn.setVisibility(View.VISIBLE);
			updateSetView();
			
			// At time-up the result replaces the resume option; e.g. with best 12 and score 15,
			// best becomes 15 and is committed at once; the score is then cleared.
			if (second==0) {
				resumeBtn.setVisibility(View.GONE);
				String text="时间到！";
				if (scoreCount>gamescore2) {
					gamescore2=scoreCount;
					SharedPreferences.Editor editor9=prefs.edit();
					editor9.putInt("gamescore2", gamescore2);
					editor9.commit();
					text+="新纪录产生！\n";
				} else {
					text+="最高纪录："+gamescore2+"只，\n";
				}
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText(text+"本局打爆"+scoreCount+"只！");
				// second stays 0, so only restart, which sets it back to 60, starts another round.
				scoreCount=0;
			}
			// Checked after the time-up branch, so the first menu always shows the intro text and
			// a start button.
			if (firstIn) {
				firstIn=false;
				resumeBtn.setVisibility(View.GONE);
				restartBtn.setText("开始游戏");
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText("60秒挑战看你能打几只？");
			}
			topLayout.setVisibility(View.GONE);
			menuView.setVisibility(View.VISIBLE);
			stopTimeHandle();
			bgView.setAnimAble(false,false);
			menuView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dial_show));
		}
	}

	void updateTimeView(){
		// The last five seconds show in red; e.g. 6 is white, 5 is red.
		if (second<=5) {
			timeView.setTextColor(Color.RED);
		} else {
			timeView.setTextColor(Color.WHITE);
		}
		timeView.setText(second+"秒");
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// At zero no further tick is posted and the menu shows the result; otherwise the next
			// tick is queued one second later.
			--second;
			if (second == 0) {
				showWhatView(1);
			} else {
				updateTimeView();
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	void startTimeHandle() {
		// Queues one tick, and each tick posts the next, so calling this twice without
		// stopTimeHandle would run two chains.
		handler.postDelayed(runnable, 1000);
	}
	
	void stopTimeHandle() {
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen freezes animation and the clock without opening the menu; onResume
		// opens it if time remains.
		bgView.setAnimAble(false, false);
		stopTimeHandle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume opens the menu, so play never restarts without a tap. Once time is up the
		// menu already shows the round's result.
		if (second>0) showWhatView(1);
	}

	@Override
	protected void onDestroy() {
		// The view's bitmaps are freed before AppReceiver is notified with the application context
		// and before super.onDestroy.
		bgView.freeBitmap();
		AppReceiver.sendGetAdMessage(getApplicationContext());
		super.onDestroy();
	}
}
