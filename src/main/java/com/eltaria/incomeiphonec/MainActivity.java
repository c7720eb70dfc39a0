/*
 * Shows a home screen with a clock, date, battery reading, six tiles that open other screens, and
 * a settings panel revealed by sliding the main layout right. onCreate sizes the tiles and the top
 * FloatImage from screen metrics and wires one shared click listener to every tile and setting
 * row. onResume and onPause pair the battery receiver, the minute-aligned clock updates and the
 * image animation. showSetView picks the slide direction in showWhatView, and layoutAniming makes
 * clicks and keys that would slide wait until the current slide ends.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity extends Activity 
{
    /**
     * Number of 50dp steps the main layout slides; 4 gives an offset of 200dp, e.g. 400 px at
     * density 2.
     */
    static final int IN_COUNT = 4;
    
    SharedPreferences prefs;
    /**
     * True while the settings panel is shown or opening; showWhatView reads it for the slide
     * direction and onResume for whether to restart the image animation.
     */
    boolean showSetView;

    private Handler mHandle = new Handler();
    
	/**
	 * Made visible when the slide right starts and hidden when the slide left starts; a click on
	 * it closes the panel.
	 */
	TextView mainTouchLayout;
	RelativeLayout mainLayout;
	TextView timeView;			//时间
    TextView powerView;			//电量
    TextView dateView;			//日期
    
    int screenWidth;
	int screenHeight;		
	float density;
	
	FloatImage floatImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
        setContentView(R.layout.first); 
        
        // Ends the process at once when the running package name differs from this one.
        if(!"com.eltaria.incomeiphonec".equals(this.getPackageName()))
        	Process.killProcess(Process.myPid());
        
        //获取屏幕的宽度和高度
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
         
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    	mainLayout = (RelativeLayout)this.findViewById(R.id.main_layout);	
    	mainTouchLayout = (TextView)mainLayout.findViewById(R.id.main_touch_layout);

    	ImageView setBtn = (ImageView)mainLayout.findViewById(R.id.set_btn);
    	
    	LinearLayout layout1 = (LinearLayout)mainLayout.findViewById(R.id.main_item1);
    	LinearLayout layout2 = (LinearLayout)mainLayout.findViewById(R.id.main_item2);
    	LinearLayout layout3 = (LinearLayout)mainLayout.findViewById(R.id.main_item3);
    	LinearLayout layout4 = (LinearLayout)mainLayout.findViewById(R.id.main_item4);
    	LinearLayout layout5 = (LinearLayout)mainLayout.findViewById(R.id.main_item5);
    	LinearLayout layout6 = (LinearLayout)mainLayout.findViewById(R.id.main_item6);
    	
    	timeView = (TextView)mainLayout.findViewById(R.id.main_time);    	
    	powerView = (TextView)mainLayout.findViewById(R.id.main_power);
    	dateView = (TextView)mainLayout.findViewById(R.id.main_date);
    	
    	// The setting rows and blur entry are looked up on the whole content view, not inside
    	// mainLayout.
    	LinearLayout setItem1 = (LinearLayout)this.findViewById(R.id.set_item1);
    	LinearLayout setItem2 = (LinearLayout)this.findViewById(R.id.set_item2);
    	LinearLayout setItem3 = (LinearLayout)this.findViewById(R.id.set_item3);
    	LinearLayout setItem4 = (LinearLayout)this.findViewById(R.id.set_item4);
    	LinearLayout setItem5 = (LinearLayout)this.findViewById(R.id.set_item5);
    	
    	LinearLayout setImageBlur = (LinearLayout)this.findViewById(R.id.set_image_blur);
    	
    	setImageBlur.setOnClickListener(clickListen);
    	mainLayout.setOnClickListener(clickListen);    	
    	setBtn.setOnClickListener(clickListen);    	
    	layout1.setOnClickListener(clickListen);    	
    	layout2.setOnClickListener(clickListen);    	
    	layout3.setOnClickListener(clickListen);    	
    	layout4.setOnClickListener(clickListen);    	
    	layout5.setOnClickListener(clickListen); 
    	layout6.setOnClickListener(clickListen); 
    	mainTouchLayout.setOnClickListener(clickListen); 
        
    	setItem1.setOnClickListener(clickListen);
    	setItem2.setOnClickListener(clickListen);
    	setItem3.setOnClickListener(clickListen);
    	setItem4.setOnClickListener(clickListen);
    	setItem5.setOnClickListener(clickListen);    	
    	
    	//初始化主布局的参数
    	initMainLayoutParams();

    	
        //计算每个gridView的大小
        int len = (int)((screenWidth * 1f - 40 * density) / 3f);
        // Three tiles per row share the width left after 40dp of spacing; e.g. width 1080 at
        // density 3 gives (1080 - 120) / 3 = 320 px a side.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
        		len, len);        
        layout1.setLayoutParams(itemParams);  
        layout2.setLayoutParams(itemParams);  
        layout3.setLayoutParams(itemParams);  
        layout4.setLayoutParams(itemParams);  
        layout5.setLayoutParams(itemParams);  
        layout6.setLayoutParams(itemParams);  

		//设置顶部显示图片的长宽
		float floatHeight = screenHeight - (73 * density + len * 2 + 40 * density);
		// The top image gets the height left after 73dp, two tile rows and 40dp, but never below
		// 100dp; e.g. height 1920, density 3, tiles of 320 give 1920 - (219 + 640 + 120) = 941 px.
		if(floatHeight < 100 * density)
			floatHeight = 100 * density;		
				
		floatImage = (FloatImage)findViewById(R.id.main_top_image);
		floatImage.init(screenWidth, (int)floatHeight);
		
        RelativeLayout floatView = (RelativeLayout)findViewById(R.id.float_view);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				screenWidth, (int)floatHeight);
		floatView.setLayoutParams(lps);    	
	}	

	/**
	 * Redraws time and date, then reposts itself every 60 s; since startTimeHandle times its first
	 * run to the next minute change, later runs land near each minute change.
	 */
	Runnable runable = new Runnable() 
	{  
		public void run() 
		{  
			updateTimeView();	
			updateDateView();

			mHandle.postDelayed(this, 60000); 
		} 
	}; 
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		
		// Undoes each step of onResume so no clock update, battery broadcast or image animation
		// runs while the activity is hidden.
		stopTimeHandle();

		unregisterReceiver(mBatInfoReceiver);
		
		floatImage.setAnimAble(false);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
				
		// The battery broadcast is sticky, so registering delivers the current state at once and
		// the power text fills in without waiting for a change.
		registerReceiver(mBatInfoReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));  
		
		updateTimeView();
		updateDateView();
		
		startTimeHandle();
		
		if(!showSetView)
			floatImage.setAnimAble(true);
	}
	
	/**
	 * Delays the first run until the current minute ends; at second 45 the delay is 1000 * 15 =
	 * 15000 ms.
	 */
	void startTimeHandle()
	{
		Calendar c = Calendar.getInstance();
		int seconds = c.get(Calendar.SECOND);			
		
		mHandle.postDelayed(runable, 1000 * (60 - seconds));	
	}
	
	void stopTimeHandle()
	{
		mHandle.removeCallbacks(runable); 
	}
	
	/**
	 * 24-hour time with the hour unpadded and the minute padded to two digits, e.g. 9:05 or 14:30.
	 */
	void updateTimeView()
	{	
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		String time = hour + ":";
		if(minute < 10)
			time += "0";
		time += minute;
		
		timeView.setText(time);		
	}
	
	void updateDateView()
	{
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1 below.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);		
		
		String weeks[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so w - 1 indexes the array, which starts at
		// Sunday.
		int w = c.get(Calendar.DAY_OF_WEEK);

		String date = (month + 1) + "月" + day + "日 " + weeks[w - 1];
		dateView.setText(date);
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() 
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent) 
	    {  
	        String action = intent.getAction();  
	        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) 
	        {  
	            // Level 0 and scale 100 are used when the extras are absent; plugged is 0 when
	            // running on battery.
	            int level = intent.getIntExtra("level", 0);  
	            int scale = intent.getIntExtra("scale", 100);  
	            int status = intent.getIntExtra("plugged", 0);  

	            onBatteryInfoReceiver(level, scale, status);  
	        }  
	    }
	};  
	
	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	
	void onBatteryInfoReceiver(int level, int scale, int status)
	{	
		// Integer percent rounded down; e.g. level 150 of scale 200 gives 75.
		int batteryPercent = level * 100 / scale;
		
		// Only AC and USB sources count as charging; any other plugged value shows the plain
		// level.
		if(status == BatteryManager.BATTERY_PLUGGED_AC
				|| status == BatteryManager.BATTERY_PLUGGED_USB)
			powerView.setText("充电: " + batteryPercent + "%");
		else
			powerView.setText("电量: " + batteryPercent + "%");
	}
	
	void saveSetData()
	{
		
	}
    
    void showToast(String msg)
    {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    
    class gridViewOnClickListener implements View.OnClickListener
    {
    	@Override
		public void onClick(View v) 
		{
    		switch(v.getId())
    		{
    		case R.id.set_btn:
    		{
    			// Ignored during a slide; otherwise the image stops before the layout slides
    			// right.
    			if(layoutAniming)
					return;
    			
        		floatImage.setAnimAble(false);
    			showSetView = true;
    			showWhatView();
    		}break;
    		
    		case R.id.main_item1:
    		{			
    			Intent intent = new Intent(getApplicationContext(), 
    					PreviewActivity.class); 
    			intent.putExtra("loadDefault", true);
				startActivity(intent);
    		}break;
    		
    		case R.id.main_item2:
    		{
    			startActivity(new Intent(getApplicationContext(), ContactActivity.class));
    		}break;
    		
    		case R.id.main_item3:
    		{
    			startActivity(new Intent(getApplicationContext(), NumberActivity.class));
    		}break;  
    		
    		case R.id.main_item4:
    		{
    			startActivity(new Intent(getApplicationContext(), QueryActivity.class));
    		}break; 
    		
    		case R.id.main_item5:
    		{
    			startActivity(new Intent(getApplicationContext(), GameActivity.class));
    		}break;  
    		
    		case R.id.main_item6:
    		{
    			startActivity(new Intent(getApplicationContext(), LightActivity.class));
    		}break;  
    		
    		case R.id.main_touch_layout:
    		{	
    			if(layoutAniming)
    				return;
    			
    			showSetView = false;
    			showWhatView();

    		}break;  
    		
    		case R.id.set_image_blur:
    		{
    			startActivity(new Intent(getApplicationContext(), ImageMainActivity.class));
    		}break;
    		
    		case R.id.set_item1:
    		{    			
    			if(layoutAniming)
					return;
    			
    			showSetView = false;
    			showWhatView();
    		}break;
    		
    		case R.id.set_item2:
    		{
    			startActivity(new Intent(getApplicationContext(), SetAppActivity.class));
    		}break;
    		
    		case R.id.set_item3:
    		{
    			startActivity(new Intent(getApplicationContext(), SetLightActivity.class));
    		}break;
    		
    		case R.id.set_item4:
    		{
    			startActivity(new Intent(getApplicationContext(), SelfActivity.class));
    		}break;
    		
    		case R.id.set_item5:
    		{
    			startActivity(new Intent(getApplicationContext(), NoteActivity.class));
    		}break;
    		
    		}
		}
    }
    
    /**
     * Starts the main layout closed: full screen width, no left margin, touch cover hidden; the
     * slide handlers cast its params back to the FrameLayout.LayoutParams set here.
     */
    void initMainLayoutParams()
    {
    	mainTouchLayout.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);	
		fp.gravity = Gravity.TOP | Gravity.LEFT;			
		fp.leftMargin = 0;
		mainLayout.setLayoutParams(fp);
    }
    
    void showWhatView()
    {
    	if(showSetView)
		{				
			rightMainLayoutAnim();
		}
		else
		{
			leftMainLayoutAnim();
		}
    }
    
    /**
     * True from a slide's start to its end.
     */
    boolean layoutAniming;
    
    void leftMainLayoutAnim()
    {
    	// Moves the layout 200dp left of where it stands, which from the open margin of 200dp
    	// brings it back to 0.
    	TranslateAnimation trans1 = new TranslateAnimation(
    			0, IN_COUNT * density * -50f, 0, 0);	
		trans1.setDuration(200);
		
		trans1.setAnimationListener(new Animation.AnimationListener() 
		{				
			@Override
			public void onAnimationStart(Animation animation) 
			{
				mainTouchLayout.setVisibility(View.GONE);
				
				layoutAniming = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The translate does not keep its end state, so after dropping the animation the
				// handler sets the left margin to where the slide stopped.
				mainLayout.setAnimation(null);
				
				FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
				fp.leftMargin = 0;
				mainLayout.setLayoutParams(fp);
				
				floatImage.setAnimAble(true);
				
				layoutAniming = false;		
			}
		});	
		
		mainLayout.startAnimation(trans1);
    }
    
    void rightMainLayoutAnim()
    {
    	TranslateAnimation trans1 = new TranslateAnimation(
    			0, IN_COUNT * density * 50f, 0, 0);	
		trans1.setDuration(200);
		
		trans1.setAnimationListener(new Animation.AnimationListener() 
		{				
			@Override
			public void onAnimationStart(Animation animation) 
			{
				mainTouchLayout.setVisibility(View.VISIBLE);
				
				layoutAniming = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				mainLayout.setAnimation(null);
				
				FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
				// The same offset as the animation, truncated to whole pixels, so the layout rests
				// where the slide ended.
				fp.leftMargin = (int)(IN_COUNT * density * 50f);						
				mainLayout.setLayoutParams(fp);
				
				layoutAniming = false;
			}
		});			
		
		mainLayout.startAnimation(trans1);
    }
	
	@Override
    protected void onDestroy()
    {	
		floatImage.freeBitmap();
		
		AppReceiver.sendGetAdMessage(getApplicationContext());
		
    	super.onDestroy();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// super is never called, so the activity's default key handling, back included, does not
		// run; back is handled here by closing the panel or finishing.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(layoutAniming)
				return true;
			
			switch(event.getKeyCode())
			{			
			case KeyEvent.KEYCODE_MENU:
			{
				// Menu toggles the panel; the image stops when opening and restarts when the
				// closing slide ends.
				showSetView = !showSetView;
				if(showSetView)
				{
					floatImage.setAnimAble(false);
				}	
				
				showWhatView();
			}break;	
			
			case KeyEvent.KEYCODE_BACK:
			{
				if(showSetView)
				{
					showSetView = false;
					showWhatView();
				}
				else
					finish();
			}break;		
			}	
			// Handled down events return false; other actions, and any event during a slide,
			// return true.
			return false;
		}
		return true;
	}
}
