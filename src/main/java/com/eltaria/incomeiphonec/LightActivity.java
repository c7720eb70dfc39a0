/*
 * Runs a light screen with three modes: a hardware torch, a full-brightness colored screen, and a
 * blue/red blinking police pattern. The torch is tried first through a writable sysfs LED file
 * (LightSysDevicesLED), then LightDroidLED on Motorola devices, then camera flash parameters on
 * the Camera opened in onStart. Only toggleLight changes lightOn; onResume calls it when the
 * "autoOpenFlash" preference is true or missing, and onPause switches the light off, releases the
 * camera, restores brightness saved in onCreate, stops the receiver and the blink loop, then
 * finishes. A battery broadcast receiver keeps the percent label current.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LightActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	TextView batteryView;
	TextView flashBtn;
	TextView screenBtn;
	TextView policeBtn;
	LinearLayout screenView;
	LinearLayout policeView;
	TextView screenBackBtn;
	TextView policeBackBtn;
	float currentLight;

	private boolean lightOn;
	private boolean motorolaWay = false;

	private Camera mCamera;
    /**
     * Registered in onCreate and unregistered in onPause; missing extras default to level 0 and
     * scale 100, and the "plugged" extra is passed on as the status.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action) ){  
               //表示电池的剩余量的绝对值  当前的电池电量 
               int level = intent.getIntExtra("level", 0);  
               //电池电量的最大值  
               int scale = intent.getIntExtra("scale", 100);  
               //获取电池的充电状态  
               int status = intent.getIntExtra("plugged", 0);  
               onBatteryInfoReceiver(level, scale, status);  
            }  
        }  
    };

    
    /**
     * Cycled by updateLightView; colorIndex starts at 0, so the first tap shows CYAN and WHITE
     * returns only after a wrap.
     */
    int[] colors = new int[]{Color.WHITE,Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.YELLOW};
    int colorIndex; //屏幕灯列表
    /**
     * Step counter of alertRunable, kept in 0..11 and never reset, so a restarted blink resumes
     * mid-cycle.
     */
    int alertIndex;
    boolean flashAble; //摄像头闪光灯是否可用
    /**
     * Opens only when no camera is held; a RuntimeException leaves mCamera null, and the camera
     * paths of turnLightOn and turnLightOff then return early.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
            }
        }
    }
    private void turnLightOn() {
    	if (LightSysDevicesLED.isSupported()) {
    		LightSysDevicesLED.ledOn();
    		return;
    	} else {
            String manufacturer = Build.MANUFACTURER;
            // Case-insensitive substring match; motorolaWay records success so turnLightOff takes
            // the same route, while an exception falls through to the camera path.
            if (manufacturer.toLowerCase().indexOf("motorola") > -1) {
            	try {
            		new LightDroidLED().enable(true);
            		motorolaWay = true;
            		return;
            	} catch (Exception e) {
            		
            	}
            }
    	}
        if (mCamera == null) {
            //无摄像头
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        // Torch mode is preferred; if neither mode is supported nothing changes, yet toggleLight
        // still marks the light as on.
        if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            } else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
                // Without a torch mode, FLASH_MODE_ON is set instead where the camera supports it.
                parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Checks the same routes in the same order as turnLightOn, so the route that lit the LED is
     * the one that switches it off.
     */
    private void turnLightOff() {
    	if (LightSysDevicesLED.isSupported()) {
    		LightSysDevicesLED.ledOff();
    		return;
    	} else if (motorolaWay) {
    		try {
        		new LightDroidLED().enable(false);
        		motorolaWay = true;
        	} catch (Exception e) {
        		
        	}
    		return;
    	}
        if (mCamera == null) {
            //无摄像头
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        if (!Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        }
    }
    private void disablePhoneSleep(){
		// 禁用操作系统屏幕休眠
    	getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Any exception, including one from a null mCamera, is caught and ignored.
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception ex) {

        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opening here makes the camera available before onResume runs its auto toggle.
		getCamera();
	}

	protected void onResume() {
		super.onResume();
		boolean autoOpenFlash = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoOpenFlash", true);
		if (autoOpenFlash) {
			toggleLight();
		}
	}
	
	protected void onPause() {
		super.onPause();
		// Going through toggleLight keeps lightOn and the button image in step before the camera
		// is released.
		if (lightOn) {
			toggleLight();
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		
		// Brightness is restored only when a full-screen mode was raised to maximum.
		if (screenView.getVisibility() == View.VISIBLE
				|| policeView.getVisibility() == View.VISIBLE) {
			//设置系统屏幕亮度
			setLightValue();
		}
		unregisterReceiver(mBatInfoReceiver);
		alertHandle.removeCallbacks(alertRunable);
		finish();
	}

	public void onDestroy() {
		AppReceiver.sendGetAdMessage(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.light);


		disablePhoneSleep();
		
		if (!getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			flashAble = false;
		} else {
			flashAble = true;
		}
		batteryView = (TextView)findViewById(R.id.text_light_battery);
		flashBtn = (TextView) findViewById(R.id.btn_flash_light);
		screenBtn = (TextView) findViewById(R.id.btn_screen_light);
		policeBtn = (TextView) findViewById(R.id.btn_police_light);
		screenView = (LinearLayout) findViewById(R.id.screen_light_view);
		policeView = (LinearLayout) findViewById(R.id.police_light_view);
		screenBackBtn = (TextView) screenView.findViewById(R.id.btn_back_screen_light);
		policeBackBtn = (TextView) policeView.findViewById(R.id.btn_back_police_light);
		flashBtn.setOnClickListener(this);
		screenBtn.setOnClickListener(this);
		policeBtn.setOnClickListener(this);
		screenView.setOnClickListener(this);
		policeView.setOnClickListener(this);
		screenBackBtn.setOnClickListener(this);
		policeBackBtn.setOnClickListener(this);
		// Saves the window brightness before any setMaxLight call so the back buttons and onPause
		// can put it back; the window default is BRIGHTNESS_OVERRIDE_NONE, which defers to the
		// system setting.
		getLightValue();
		// 注册广播接收  
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
    void onBatteryInfoReceiver(int level, int scale, int status) {  
        // Integer percent, truncated: level 45 of scale 50 gives 90, level 33 of scale 200 gives
        // 16.
        int batteryPercent = level * 100 / scale; 
        // Only AC and USB count as charging; other plugged values show the plain level text.
        if (status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB){
        	batteryView.setText("充电:"+batteryPercent+"%");
        } else {
        	batteryView.setText("电量:"+batteryPercent+"%");
        }
    }  
	/**
	 * When no flash feature exists the battery label shows a message instead, which the next
	 * battery broadcast overwrites.
	 */
	private void toggleLight() {
		if(!flashAble) {
			batteryView.setText("闪光灯无法使用");
			return;
		}
		if (lightOn) {
			turnLightOff();
			lightOn = false;
			updateFlashBtn();
		} else {
			turnLightOn();
			lightOn = true;
			updateFlashBtn();
		}
	}

	///改变闪光灯的显示状态
	void updateFlashBtn() {
		if (lightOn)
			flashBtn.setBackgroundResource(R.drawable.light_flash_btn_press);
		else
			flashBtn.setBackgroundResource(R.drawable.light_flash_btn_select);
	}

	///改变屏幕灯的显示状态
	void updateLightView() {
		// Wraps to 0 after the last entry: with six colors, index 5 goes to 0.
		colorIndex++;
		if (colorIndex == colors.length) {
			colorIndex = 0;
		}
		screenView.setBackgroundColor(colors[colorIndex]);
	}

	///改变系统屏幕亮度以最亮显示
	void setMaxLight() {
		LayoutParams lp = getWindow().getAttributes();  
    	// 1.0f overrides brightness to full for this window only, not the system setting.
    	lp.screenBrightness = 1.0f;  
    	getWindow().setAttributes(lp); 
	}

	///恢复系统屏幕亮度
	void setLightValue() {
		LayoutParams lp = getWindow().getAttributes();  
    	lp.screenBrightness = currentLight;  
    	getWindow().setAttributes(lp); 
	}

	void getLightValue() {
		LayoutParams lp = getWindow().getAttributes();  
		currentLight = lp.screenBrightness;  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flash_light:
			toggleLight();
			break;
		case R.id.btn_screen_light:
			// The torch is switched off before the screen modes take over.
			if (lightOn) {
				toggleLight();
			}
			setMaxLight(); //改变系统屏幕亮度以最亮显示
			screenView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_police_light:
			if (lightOn) {
				toggleLight();
			}
			setMaxLight(); //改变系统屏幕亮度以最亮显示
			policeView.setVisibility(View.VISIBLE);
			
			// Starts the blink loop after 50 ms; the runnable keeps reposting itself until its
			// callbacks are removed.
			alertHandle.postDelayed(alertRunable, 50);
			break;
		case R.id.screen_light_view:
			updateLightView(); //改变窗口颜色
			break;
		case R.id.btn_back_screen_light:
			setLightValue(); //恢复系统屏幕亮度
			screenView.setVisibility(View.GONE);
			break;
		case R.id.btn_back_police_light:
			setLightValue(); //恢复系统屏幕亮度
			policeView.setVisibility(View.GONE);
			// Removing pending callbacks is what stops the loop; the view hiding alone would not.
			alertHandle.removeCallbacks(alertRunable);
			break;
		default:
			break;
		}
	}

	private Handler alertHandle = new Handler();
	/**
	 * Even steps 0, 2, 4 show blue and 6, 8, 10 show red, odd steps show black; each lasts 50 ms
	 * except the 150 ms pause after steps 5 and 11, so one full cycle takes 10×50 + 2×150 = 800
	 * ms. The first run moves alertIndex from 0 to 1 and shows black.
	 */
	Runnable alertRunable = new Runnable() {
		@Override
		public void run() {
			// 给背景赋值
			alertIndex++;
			if (alertIndex == 12) {
				alertIndex = 0;
			}
			if (alertIndex == 0) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 1) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 2) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 3) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 4) {
				policeView.setBackgroundColor(Color.BLUE);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 5) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 150);
			} else if (alertIndex == 6) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 7) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 8) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 9) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 10) {
				policeView.setBackgroundColor(Color.RED);
				alertHandle.postDelayed(this, 50);
			} else if (alertIndex == 11) {
				policeView.setBackgroundColor(Color.BLACK);
				alertHandle.postDelayed(this, 150);
			}
			
		}
	};

}
