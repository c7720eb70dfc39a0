/*
 * Shows the flashlight settings screen: one row opens the flashlight activity, one toggles the
 * saved autoOpenFlash flag, and one broadcasts a launcher request for a home-screen shortcut to
 * the flashlight. The flag is read in onCreate, and every toggle saves it through one editor and
 * redraws its checkbox.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetLightActivity extends Activity{
	SharedPreferences prefs;
	/**
	 * Created once in onCreate and reused by every saveSetData call, so saving requires onCreate
	 * to have run.
	 */
	SharedPreferences.Editor editor;
	//开启来电闪光灯：true打开,false关闭
	boolean autoOpenFlash;
	
	gridViewOnClickListener clickListen=new gridViewOnClickListener();
	class gridViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.set_item1:
				//启动手电筒
				Intent intent = new Intent(getApplicationContext(),LightActivity.class);
				startActivity(intent);
				break;
			case R.id.set_item2:
				//开启来电闪光灯
				autoOpenFlash=!autoOpenFlash;
				saveSetData();
				updateContentView2();
				break;
			case R.id.set_item3:
				//手机桌面新建快捷方式（启动手电筒）
				sendIconToDesk();
				break;
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_light);
        
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		editor=prefs.edit();
		
		// True until first saved.
		autoOpenFlash=prefs.getBoolean("autoOpenFlash",true);
		
        ((TextView)findViewById(R.id.top_text)).setText("手电筒设置");
        ImageView backBtn=(ImageView)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        LinearLayout setItem1=(LinearLayout)findViewById(R.id.set_item1);
        LinearLayout setItem2=(LinearLayout)findViewById(R.id.set_item2);
        LinearLayout setItem3=(LinearLayout)findViewById(R.id.set_item3);
        
        setItem1.setOnClickListener(clickListen);
        setItem2.setOnClickListener(clickListen);
        setItem3.setOnClickListener(clickListen);
        
        // Only the second row has a state indicator to redraw.
        content2=(ImageView)setItem2.findViewById(R.id.set_content);
        
        updateContentView2();
    }
    ImageView content2;
    
    void saveSetData(){
    	editor.putBoolean("autoOpenFlash",autoOpenFlash);
    	// commit writes synchronously, so the flag is stored before the checkbox is redrawn.
    	editor.commit();
    }
    void updateContentView2(){
    	if(autoOpenFlash){
    		content2.setBackgroundResource(R.drawable.checkbox_checked);
    	}else{
    		content2.setBackgroundResource(R.drawable.checkbox_uncheck);
    	}
    }
    
    void sendIconToDesk()
    {
		// The shortcut's target: an explicit intent for LightActivity in this app.
		Intent intent = new Intent(this, LightActivity.class);
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建，也就是说，在桌面上只能出现一次。
		shortcutintent.putExtra("duplicate", false);

		// 快捷方式名称
		String shortcutName = "手电筒";
		shortcutintent
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.light_icon);// 快捷方式图标
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 设置快捷方式启动程序
		// This inner intent is what the shortcut launches: the flashlight screen.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// sendBroadcast returns no result, so this screen shows nothing about whether a shortcut
		// was added.
		sendBroadcast(shortcutintent);
    }
}
