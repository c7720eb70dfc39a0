/*
 * Lists three games, each with its best score, a button to start it and a button to add a launcher
 * shortcut for it. Game index 0, 1, 2 maps to AntActivity, MouseActivity and PlaneActivity, to the
 * entries of gamenames and gameicons, and to the preference keys gamescore1 to gamescore3. Scores
 * are read again in onResume, so coming back from a game shows any newly stored record.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.z.game.AntActivity;
import com.z.game.MouseActivity;
import com.z.game.PlaneActivity;

public class GameActivity extends Activity{
	
	SharedPreferences prefs;
	int gamescore1, gamescore2, gamescore3;
	gridViewOnClickListener clickListen;
	
	TextView scoreText1;
	TextView scoreText2; 
	TextView scoreText3;
	
	TextView startBtn1;
	TextView startBtn2; 
	TextView startBtn3;
	
	TextView sendBtn1;
	TextView sendBtn2; 
	TextView sendBtn3;

	/**
	 * Indexed by the same game number as gameicons and as sendIconToDesk's what.
	 */
	static final String[] gamenames = {"捏蚂蚁","打地鼠","打飞机"};
	static final int[] gameicons = new int[]{R.drawable.game_icon1, R.drawable.game_icon2, R.drawable.game_icon3};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		
		scoreText1 = (TextView) findViewById(R.id.game_score1);
		scoreText2 = (TextView) findViewById(R.id.game_score2);
		scoreText3 = (TextView) findViewById(R.id.game_score3);
		
		startBtn1 = (TextView) findViewById(R.id.btn_start_game1);
		startBtn2 = (TextView) findViewById(R.id.btn_start_game2);
		startBtn3 = (TextView) findViewById(R.id.btn_start_game3);
		
		sendBtn1 = (TextView) findViewById(R.id.btn_send_desk1);
		sendBtn2 = (TextView) findViewById(R.id.btn_send_desk2);
		sendBtn3 = (TextView) findViewById(R.id.btn_send_desk3);
		
		clickListen = new gridViewOnClickListener();
		startBtn1.setOnClickListener(clickListen);
		startBtn2.setOnClickListener(clickListen);
		startBtn3.setOnClickListener(clickListen);
		sendBtn1.setOnClickListener(clickListen);
		sendBtn2.setOnClickListener(clickListen);
		sendBtn3.setOnClickListener(clickListen);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateScoreView();
	}
	
	/**
	 * A key that has not been stored yet reads as 0.
	 */
	void updateScoreView(){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		gamescore1 = prefs.getInt("gamescore1", 0);
		gamescore2 = prefs.getInt("gamescore2", 0);
		gamescore3 = prefs.getInt("gamescore3", 0);
		
		scoreText1.setText("最高纪录："+gamescore1);
		scoreText2.setText("最高纪录："+gamescore2);
		scoreText3.setText("最高纪录："+gamescore3);
	}
	
	/**
	 * Broadcasts the launcher's install-shortcut action with a name, an icon and a launch intent
	 * for game what. Callers here pass only 0, 1 or 2, the valid indexes of gamenames and
	 * gameicons. The duplicate extra asks the launcher not to add a second copy.
	 */
	void sendIconToDesk(int what){
		Intent intent = new Intent();
		switch(what){
			case 0:
				intent.setClass(GameActivity.this, AntActivity.class);
				break;
			case 1:
				intent.setClass(GameActivity.this, MouseActivity.class);
				break;
			case 2:
				intent.setClass(GameActivity.this, PlaneActivity.class);
				break;
			default:
				break;
		}
		
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gamenames[what]);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				GameActivity.this,
				gameicons[what]);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutintent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
				
	/**
	 * One listener serves all six buttons and tells them apart by view id. Start buttons open the
	 * game directly, and send buttons call sendIconToDesk with the zero-based game index.
	 */
	class gridViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_start_game1:
				startActivity(new Intent(getApplicationContext(), AntActivity.class));
				break;
			case R.id.btn_send_desk1:
				sendIconToDesk(0);
				break;
			case R.id.btn_start_game2:
				startActivity(new Intent(getApplicationContext(), MouseActivity.class));
				break;
			case R.id.btn_send_desk2:
				sendIconToDesk(1);
				break;
			case R.id.btn_start_game3:
				startActivity(new Intent(getApplicationContext(), PlaneActivity.class));
				break;
			case R.id.btn_send_desk3:
				sendIconToDesk(2);
				break;
			default:
				break;
			}
		}
	}
}
