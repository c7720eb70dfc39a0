/*
 * Lets the user pick a gallery image, adjust it in bgView (first crop and scale, then blur), and
 * either set the result as the wallpaper or save it as a PNG. showWhatView switches between five
 * screens, coded in whatView, and the click listener and back key decide what to do from that
 * code. Long work runs on a DeskThread, which reports back through DeskHandler on the UI thread.
 * The shared backDoing flag blocks clicks and keys until either DeskHandler or blurConsoleBack
 * clears it. bgView.init must run with the chosen mode before setBitmap hands it the image.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class ImageMainActivity extends Activity
{
	int screenWidth;
	int screenHeight;
	
	ScrollView mainView;
	LinearLayout chooseModeView;
	
	ScrollView aboutView;
	
	RelativeLayout consoleView;
	
	/**
	 * Set by whichever start button was tapped; it is passed to bgView.init and makes the
	 * wallpaper request twice the screen width.
	 */
	boolean bigImageMode;
	
	ImageBlurBgView bgView;
	
	TextView topText;
	
	TextView saveBtn;
	TextView confirmBtn;
	
	LinearLayout scaleBar;
	TextView scaleValueText;
	
	LinearLayout blurBar;
    TextView blurValueText;
    
	/**
	 * Computed once when the class loads; the trailing slash lets a file name be appended
	 * directly.
	 */
	static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/BLUR_IMAGE/";
	
	/**
	 * 0 main, 1 crop/scale console, 2 blur/wallpaper console, 3 choose mode, 4 about; the confirm
	 * button and back key branch on it.
	 */
	int whatView;
	
	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	
    DeskThread dThread;
	DeskHandler dHandler = new DeskHandler();
	
	Bitmap bgBitmap;
	/**
	 * True while a DeskThread runs or bgView is blurring; while set, all clicks and key events are
	 * swallowed.
	 */
	boolean backDoing;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
 	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_main);
		
		RelativeLayout mainBg = (RelativeLayout)findViewById(R.id.image_bg);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		TypedValue value = new TypedValue();
		opts.inTargetDensity = value.density;
		
		// The background JPEG is read as a classpath resource; an IOException is ignored, so
		// bgBitmap keeps whatever decoding produced.
		try (InputStream in = ImageMainActivity.this.getClass().getResourceAsStream("/res/drawable-hdpi/image_bg.jpg")) {
			bgBitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
		}
		
		mainBg.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		
		TextView startBtn = (TextView)findViewById(R.id.btn_image_start);
		TextView aboutBtn = (TextView)findViewById(R.id.btn_image_about);
		TextView sendBtn = (TextView)findViewById(R.id.btn_image_send);
		
		startBtn.setOnClickListener(clickListen);
		aboutBtn.setOnClickListener(clickListen);
		sendBtn.setOnClickListener(clickListen);
		
		mainView = (ScrollView)findViewById(R.id.image_main_view);
		
		chooseModeView = (LinearLayout)findViewById(R.id.image_choose_mode_view);
		chooseModeView.setOnClickListener(clickListen);
		
		TextView bigBtn = (TextView)findViewById(R.id.btn_image_big_start);
		bigBtn.setOnClickListener(clickListen);
		TextView smallBtn = (TextView)findViewById(R.id.btn_image_small_start);
		smallBtn.setOnClickListener(clickListen);
		
		aboutView = (ScrollView)findViewById(R.id.image_about_view);
		aboutView.setOnClickListener(clickListen);
		TextView backAboutBtn = (TextView)findViewById(R.id.btn_back_image_about);
		backAboutBtn.setOnClickListener(clickListen);
		
		consoleView = (RelativeLayout)findViewById(R.id.image_console_view);
		
		scaleBar = (LinearLayout)findViewById(R.id.image_scale_bar);
		scaleValueText = (TextView)findViewById(R.id.image_scale_value);
		
		blurBar = (LinearLayout)findViewById(R.id.image_blur_bar);
		topText = (TextView)findViewById(R.id.image_top_text);
		blurValueText = (TextView)findViewById(R.id.image_blur_value);
		confirmBtn = (TextView)findViewById(R.id.btn_image_confirm);
		saveBtn = (TextView)findViewById(R.id.btn_save_image);
		TextView backBtn = (TextView)findViewById(R.id.btn_back_image);
		TextView add1Btn = (TextView)findViewById(R.id.btn_image_add_1);
		TextView add5Btn = (TextView)findViewById(R.id.btn_image_add_5);
		TextView sub1Btn = (TextView)findViewById(R.id.btn_image_sub_1);
		TextView sub5Btn = (TextView)findViewById(R.id.btn_image_sub_5);
		TextView scaleAddBtn = (TextView)findViewById(R.id.btn_image_scale_add);
		TextView scaleSubBtn = (TextView)findViewById(R.id.btn_image_scale_sub);
		
		confirmBtn.setOnClickListener(clickListen);
		saveBtn.setOnClickListener(clickListen);
		backBtn.setOnClickListener(clickListen);
		add1Btn.setOnClickListener(clickListen);
		add5Btn.setOnClickListener(clickListen);
		sub1Btn.setOnClickListener(clickListen);
		sub5Btn.setOnClickListener(clickListen);
		scaleAddBtn.setOnClickListener(clickListen);
		scaleSubBtn.setOnClickListener(clickListen);
		
		bgView = (ImageBlurBgView)findViewById(R.id.blur_bg);
		
		showWhatView(0);
		
		// Screen size in pixels, later used by DeskThread to suggest wallpaper dimensions.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
 	}
	
	/**
	 * Each code changes only the views it lists; codes 1 and 2 show the console but leave the
	 * other screens' visibility as it was.
	 */
	void showWhatView(int which)
	{
		whatView = which;
		if(whatView == 0)
		{
			mainView.setVisibility(View.VISIBLE);
			aboutView.setVisibility(View.GONE);
			chooseModeView.setVisibility(View.GONE);
			consoleView.setVisibility(View.GONE);
		}
		else if(whatView == 1)	//调整图片尺寸 
		{
			consoleView.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.GONE);
			blurBar.setVisibility(View.GONE);
			scaleBar.setVisibility(View.VISIBLE);
			topText.setText("裁剪选区");
			scaleValueText.setText("1S");
		}
		else if(whatView == 2)	//设置壁纸 
		{
			consoleView.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);
			blurBar.setVisibility(View.VISIBLE);
			scaleBar.setVisibility(View.GONE);
			topText.setText("设置壁纸");
			// Entering blur mode starts blur work in bgView, so input stays locked until
			// blurConsoleBack runs.
			bgView.setBlurMode();
			backDoing = true;
			confirmBtn.setText("...");
		}
		else if(whatView == 3)
		{
			mainView.setVisibility(View.GONE);
			chooseModeView.setVisibility(View.VISIBLE);
		}
		else
		{
			mainView.setVisibility(View.GONE);
			aboutView.setVisibility(View.VISIBLE);
		}
	}
	
	void startBackDo(int which)
	{
		// A new worker starts when none has run yet or no task is in progress; backDoing is the
		// only guard, set here before the worker starts so a second tap is dropped.
		if(dThread == null || !backDoing)
		{
			backDoing = true;
			dThread = new DeskThread(which);
			dThread.start();
			confirmBtn.setText("...");
		}
	}
	
	/**
	 * Runs when a blur pass ends: shows the value with a B suffix, restores the confirm text and
	 * unlocks input.
	 */
	void blurConsoleBack(int value)
	{
		blurValueText.setText(value+"B");
		confirmBtn.setText("确定");
		backDoing = false;
	}
	
	void blurConsole(int value)
	{
		// addBlurValue reports whether a new blur pass started; on false the flag stays clear and
		// the button text is unchanged.
		backDoing = bgView.addBlurValue(value);
		if(backDoing)
		{
			confirmBtn.setText("...");
		}
	}
	
	void saveImageToFile() throws Exception
	{
		File path = new File(IMAGE_PATH);
	    if(!path.exists()) 
	    {
	        path.mkdirs();
	    } 
	    
	    Calendar calendar = Calendar.getInstance();
	    int year = calendar.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, hence the +1.
	    int month = calendar.get(Calendar.MONTH) + 1;
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    int minute = calendar.get(Calendar.MINUTE);
	    int second = calendar.get(Calendar.SECOND);
	    
	    // Fields are not zero-padded, so hour 9, minute 5, second 7 end as "_9_5_7.png". Two saves
	    // in the same second get the same name, and the second overwrites the first.
	    String filename = year + "_"+month+"_"+day+"_"+hour+"_"+minute+"_"+second+".png";
	    try (FileOutputStream fOut = new FileOutputStream(new File(IMAGE_PATH+filename))) {
	    	// PNG is lossless, so the quality argument of 100 has no effect on the output.
	    	bgView.blurBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    	fOut.flush();
	    }
	    
	    Uri uri = Uri.parse("file://"+IMAGE_PATH+filename); 
	    // Asks the media scanner to index the new file so it shows up in galleries.
	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , uri));
	}
	
    void showToast(String text)
	{
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * addScaleBg returns the new scale, which is shown with two decimals: 1.05 gives mulValue 105,
     * then "1." + "0" + "5" + "S" = "1.05S", and 1.2 gives "1.20S".
     */
    void scaleConsole(float value)
    {
    	int mulValue = Math.round(bgView.addScaleBg(value)*100);
    	
		String numValue = (mulValue/100) + ".";
		if(mulValue%100 < 10)
			numValue += "0";
		numValue += (mulValue%100)+"S";
		
		scaleValueText.setText(numValue);
    }
    
    void chooseImage()
    {
        Intent intent = new Intent();  
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1; onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }
    
    @Override
	// 为startActivityForResult方法准备的回调 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing. The stream is closed only if init and setBitmap return
		// normally.
		if (resultCode == RESULT_OK)	//选择图片成功 
		{ 
			try 
			{
				Uri uri = data.getData();	//获取图片的路径 
				InputStream input = getContentResolver().openInputStream(uri);
				bgView.init(ImageMainActivity.this, bigImageMode);
				bgView.setBitmap(input);
				input.close();
			} 
			catch (IOException e) 
			{
			}
		}
    }
    
    /**
     * Broadcasts the launcher's install-shortcut action; duplicate is false, and tapping the icon
     * reopens this activity.
     */
    void sendIconToDesk()
	{
		Intent intent = new Intent(ImageMainActivity.this, ImageMainActivity.class);	//点击图标后要启动的Activity 
		
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("duplicate", false);	//是否可以重复创建 
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "模糊壁纸");		//快捷方式的名称
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_b);		//快捷方式的图标 
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutintent);
	}
    
    /**
     * Never calls super. Every event is reported handled (true) except key-down events while idle,
     * which return false. While backDoing is set, even back is swallowed, so the user cannot leave
     * during work.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
    	boolean returnBool = true;
    	if(event.getAction() == KeyEvent.ACTION_DOWN && !backDoing)
		{
    		switch(event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				if(whatView == 0)
				{
					finish();
				}
				else
				{
					// From any other screen, back returns to the main screen and reports the key
					// as handled.
					showWhatView(0);
					return true;
				}
				break;
			default: 
				break;
			}
    		returnBool = false;
		}
    	return returnBool;
	}
    
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Sends the ad message, then frees bgView's bitmap and recycles the background bitmap,
		// nulling it so it is not used after recycling.
		AppReceiver.sendGetAdMessage(this);
		bgView.freeBitmap();
		if(bgBitmap != null)
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}
	
	class gridViewOnClickListener implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			// One guard for every button, so nothing can be tapped during a blur pass or a save or
			// wallpaper task.
			if(backDoing)
				return;
			switch(v.getId())
			{
			case R.id.btn_image_start:
				showWhatView(3);
				break;
			case R.id.btn_image_small_start:
				bigImageMode = false;
				chooseImage();
				break;
			case R.id.btn_image_big_start:
				bigImageMode = true;
				chooseImage();
				break;
			case R.id.btn_image_about:
				showWhatView(4);
				break;
			case R.id.btn_back_image_about:
				showWhatView(0);
				break;
			case R.id.btn_image_send:
				sendIconToDesk();
				break;
			case R.id.btn_image_confirm:
				// In the scale console, confirm moves on to the blur console. In the blur console
				// it starts the wallpaper task (0).
				if(whatView == 1)
				{
					showWhatView(2);
				}
				else
				{
					startBackDo(0);
				}
				break;
			case R.id.btn_image_add_1:
				blurConsole(1);
				break;
			case R.id.btn_image_add_5:
				blurConsole(5);
				break;
			case R.id.btn_image_sub_1:
				blurConsole(-1);
				break;
			case R.id.btn_image_sub_5:
				blurConsole(-5);
				break;
			case R.id.btn_back_image:
				showWhatView(0);
				break;
			case R.id.btn_save_image:
				// Task 1 saves the blurred bitmap to IMAGE_PATH.
				startBackDo(1);
				break;
			case R.id.btn_image_scale_add:
				// Each tap changes the scale by 0.01, which shows as one step in the two-decimal
				// display.
				scaleConsole(0.01f);
				break;
			case R.id.btn_image_scale_sub:
				scaleConsole(-0.01f);
				break;
			}
		}
	}
	
	/**
	 * Runs one task off the UI thread: 0 sets the wallpaper, anything else saves to file. It
	 * reports once to dHandler with what set to the task and arg1 set to 0 for success or 1 for
	 * failure.
	 */
	public class DeskThread extends Thread
	{
		int doWhat;
		public DeskThread(int which)
		{
			doWhat = which;
		}
		
		@Override
		public void run() 
		{
			// Sets the flag again so input stays blocked for the whole run.
			backDoing = true;
			Message msg = new Message();
			msg.what = doWhat;
			if(doWhat == 0)
			{
				try
				{
					WallpaperManager wm = WallpaperManager.getInstance(ImageMainActivity.this);
			        if(bigImageMode)
			        {
			        	// In big-image mode it requests a wallpaper twice the screen width, e.g.
			        	// 720x1280 becomes 1440x1280.
			        	wm.suggestDesiredDimensions(screenWidth*2, screenHeight);
			        }
			        else
			        {
						wm.suggestDesiredDimensions(screenWidth, screenHeight);
			        }
					wm.setBitmap(bgView.blurBitmap);
					msg.arg1 = 0;
					dHandler.sendMessage(msg);
				}
				catch(Exception e) 
				{
					msg.arg1 = 1;
					dHandler.sendMessage(msg);
				}
			}
			else
			{
				try
				{
					saveImageToFile(); 
					msg.arg1 = 0;
					dHandler.sendMessage(msg);
				}
				catch(Exception e) 
				{
					msg.arg1 = 1;
					dHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * there and it can touch views. It clears backDoing, restores the confirm text and shows a
	 * success or failure toast for the task.
	 */
	private final class DeskHandler extends Handler 
	{
		@Override
		public void handleMessage(Message message) 
		{
			backDoing = false;
			confirmBtn.setText("确定");
			if(message.what == 0)
			{
				if(message.arg1 == 0)
					showToast("设置成功");
				else
					showToast("设置失败");
			}
			else
			{
				if(message.arg1 == 0)
					showToast("保存成功");
				else
					showToast("保存失败");
			}
		}
	}
}
