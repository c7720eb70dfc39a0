/*
 * Runs a 60-second round of squashing ants drawn by AntBgView, with a top bar for time and score
 * and a menu overlay. showWhatView(0) hides the menu, starts the countdown and lets the view
 * animate. showWhatView(1) stops both and shows the menu, which also serves as the end screen and
 * compares the score with the stored best. A Handler runnable takes one off second each second and
 * opens the menu at zero. The ring and vibrate flags and the best score live in the default
 * SharedPreferences.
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

public class AntActivity extends Activity {
	AntBgView bgView;
	RelativeLayout topLayout;
	TextView menuBtn,timeView,countView;
	/**
	 * Seconds left in the round; zero marks a finished round, which showWhatView and onResume
	 * test.
	 */
	int second=60;
	Handler handler = new Handler();
	gridViewOnClickListener clickListen;
	RelativeLayout menuView;
	TextView resumeBtn,restartBtn,exitBtn,scoreView,ringBtn,vibrateBtn;
	int exitCount,scoreCount;
	boolean firstIn;
	/**
	 * Static, so the flags belong to the class rather than one activity instance and keep their
	 * values across instances.
	 */
	static boolean ringOpen,vibrateOpen;
	AntRingPlay play;

	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_ant);
		// Must run before any click can reach saveSetData, which writes through prefs.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		gamescore1=prefs.getInt("gamescore1", 0);
		ringOpen=prefs.getBoolean("ringOpen", true);
		vibrateOpen=prefs.getBoolean("vibrateOpen", true);
		bgView=(AntBgView) findViewById(R.id.myView);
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
		// Makes the first menu show the start text and a start button instead of resume.
		firstIn=true;
		play = new AntRingPlay(this);
	}

	class gridViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_menu:
				showWhatView(1);
				break;
			case R.id.btn_resume:
				// Resume keeps the score and the time left; restart=false is handed to
				// bgView.setAnimAble so the view continues rather than resets.
				restart=false;
				showWhatView(0);
				break;
			case R.id.btn_restart:
				// Restart zeroes the score and refills the clock to 60 before play resumes with
				// restart=true.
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
			// Exit takes two taps. The first only changes the label, and every menu opening sets
			// exitCount back to 0.
			case R.id.btn_exit:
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
		// The best score is written again so this commit also carries gamescore1.
		editor9.putInt("gamescore1", gamescore1);
		editor9.commit();
	}
	int gamescore1;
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
			
			// second reaches zero only through the runnable, so this is the end of a round. Resume
			// is hidden since no time is left. The score is zeroed after being shown, and second
			// stays 0 until restart sets it to 60.
			if (second==0) {
				resumeBtn.setVisibility(View.GONE);
				String text="时间到！";
				if (scoreCount>gamescore1) {
					gamescore1=scoreCount;
					SharedPreferences.Editor editor9=prefs.edit();
					editor9.putInt("gamescore1", gamescore1);
					editor9.commit();
					text+="新纪录产生！\n";
				} else {
					text+="最高纪录："+gamescore1+"只，\n";
				}
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText(text+"本局捏死"+scoreCount+"只！");
				scoreCount=0;
			}
			// Runs once, on the first menu after onCreate, which onResume opens because second
			// starts at 60.
			if (firstIn) {
				firstIn=false;
				resumeBtn.setVisibility(View.GONE);
				restartBtn.setText("开始游戏");
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText("60秒挑战看你能捏死几只蚂蚁？");
			}
			topLayout.setVisibility(View.GONE);
			menuView.setVisibility(View.VISIBLE);
			stopTimeHandle();
			bgView.setAnimAble(false,false);
			menuView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dial_show));
		}
	}

	void updateTimeView(){
		if (second<=5) {
			timeView.setTextColor(Color.RED);
		} else {
			timeView.setTextColor(Color.WHITE);
		}
		timeView.setText(second+"秒");
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// Example: going from 6 to 5 turns the time red in updateTimeView. Going from 1 to 0
			// opens the menu and does not repost, so the countdown stops there.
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
		handler.postDelayed(runnable, 1000);
	}
	
	void stopTimeHandle() {
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bgView.setAnimAble(false, false);
		stopTimeHandle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground with time left shows the menu, so play never resumes
		// without the user choosing to.
		if (second>0) showWhatView(1);
	}

	@Override
	protected void onDestroy() {
		bgView.freeBitmap();
		AppReceiver.sendGetAdMessage(getApplicationContext());
		super.onDestroy();
	}
}
