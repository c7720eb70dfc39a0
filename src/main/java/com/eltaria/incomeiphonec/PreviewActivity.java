/*
 * Previews the fake incoming-call screen using the user's saved settings. onCreate first builds
 * the background bitmap through setBg, which also binds bgView. It then picks one of three call
 * views by style, possibly at random, fills in a contact name and routes button replies to
 * CallReplyListener. While the activity is resumed, a self-reposting Runnable refreshes the clock
 * view every second and the background animation runs. bgBitmap is owned here: it is recycled when
 * replaced and freed in onDestroy.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class PreviewActivity extends Activity{
	SharedPreferences prefs ;
	ViewCall viewCall ;
	CallBgView bgView ;
	boolean yesHide ;
	boolean animOpen ;
	static final String[] names = new String [] {"老婆","小屁孩","宝贝","小妹","小白","妈妈","爸爸","美女","师姐"} ;
	LinearLayout yesnoLayout ;
	LinearLayout hidenoLayout ;
	LinearLayout slideLayout ;
	Bitmap bgBitmap ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.preview) ;
		prefs = PreferenceManager.getDefaultSharedPreferences(this) ;
		yesHide = prefs.getBoolean("yesHide", false) ;
		animOpen = prefs.getBoolean("animOpen", true) ;
		int answerMode = prefs.getInt("answerMode", 0) ;
		int callStyle = prefs.getInt("callStyle", 0) ;
		// setBg must run before onResume and onPause, which both use the bgView it assigns.
		this.setBg() ;
		Random ran=new Random();
		// The last style index means random: nextInt(length-1) picks any index except that last
		// one.
		if(callStyle == SetAppActivity.STYLE_NAMES.length-1){
			callStyle =  ran.nextInt(SetAppActivity.STYLE_NAMES.length-1) ;
		}
		switch (callStyle) {
		case 0:
			this.viewCall = new ViewIphone(this,true, answerMode) ;	
			break;
		case 1:
			this.viewCall = new ViewAndroid(this,true, answerMode) ;	
			break;
		case 2:
			this.viewCall = new ViewWin(this,true, answerMode) ;	
			break;
		}
		this.addContentView(this.viewCall,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT)) ;
		// A random name is the fallback, replaced by a non-empty "contactName" extra unless
		// "loadDefault" is set.
		String contactName = names[ran.nextInt(names.length)] ;
		boolean loadDefault = this.getIntent().getBooleanExtra("loadDefault", false) ;

		if(!loadDefault){
			String extraName = this.getIntent().getStringExtra("contactName") ;
			if(extraName != null && extraName.length()>0){
				contactName = extraName ;
			}
		}

		this.viewCall.updateInfoView(contactName, "移动 广东.广州")  ;
		this.viewCall.replyListen = new CallReplyListener() ;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.stopTimeHandle() ;
		this.bgView.setAnimAble(false) ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.viewCall.initSlideLayout() ;
		this.viewCall.updateTimeView() ;
		this.startTimeHandle() ;
		if(this.animOpen){
			this.bgView.setAnimAble(true) ;
		}
	}
	
	private Handler mHandle = new Handler() ; 
	
	/**
	 * Each run reposts itself after 1000 ms, so the clock keeps updating until stopTimeHandle
	 * removes it in onPause.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			PreviewActivity.this.viewCall.updateTimeView() ;
			PreviewActivity.this.startTimeHandle() ;
		}
	} ;
	
	void startTimeHandle() {
		this.mHandle.postDelayed(this.runable, 1000) ;
	}
	
	void stopTimeHandle() {
		this.mHandle.removeCallbacks(this.runable) ;
	}

	/*处理呼入UI层事件*/
	class CallReplyListener implements ICallReplyListener{
		/**
		 * With yesHide set, answering closes the preview; otherwise the buttons switch to the
		 * talking style and the screen stays.
		 */
		public void onYesReply() {
			if(PreviewActivity.this.yesHide){
				PreviewActivity.this.finish() ;
			}else{
				PreviewActivity.this.viewCall.setTalkingBtnStyle() ;
			}
		}
		public void onNoReply() {
			PreviewActivity.this.finish() ;
		}
		
		@Override
		public void onHfReply(boolean hf) {			
		}
		@Override
		public void onHideReply() {
			PreviewActivity.this.finish() ;			
		}
	}
	
	void freeBitmap(){
		if(this.bgBitmap != null) {
			this.bgBitmap.recycle() ;
			this.bgBitmap = null ;
			// bgView is cleared too, so it is not left holding the recycled bitmap.
			this.bgView.setBgBitmap(null) ;
		}
	}
	
	/**
	 * Tries, in order: a file named after the contact under TUYA_PATH; then, when headIndex is 4,
	 * the DEFAULT_HEAD file; then a bundled bg(headIndex+1).jpg, with 4 mapped to bg1.jpg.
	 * headIndex 2 loads "/res/drawable-hdpi/bg3.jpg".
	 */
	void setBg(){
		if(this.bgBitmap != null) {
			this.bgBitmap.recycle() ;
			this.bgBitmap = null ;
		}
		
		final BitmapFactory.Options opts =  new BitmapFactory.Options() ;
		TypedValue typedValue = new TypedValue() ;
		opts.inTargetDensity = typedValue.density ;
		
		 boolean loadDefault = this.getIntent().getBooleanExtra("loadDefault", false);
		
		 if(!loadDefault){
			  String filename = this.getIntent().getStringExtra("contactName") ;
			  if(filename != null && filename.length()>0){
				String bgPath = TuyaImageManager.TUYA_PATH+filename ;
				File file = new File(bgPath) ;
				if(file.exists()) {
					this.bgBitmap = BitmapFactory.decodeFile(bgPath,opts);	
				} 
			  }
			  // A missing file or a failed decode leaves bgBitmap null, which falls through to the
			  // default images.
			  if(this.bgBitmap==null){
				  loadDefault = true ;
			  }
		}

		if(loadDefault){
			int headIndex = this.prefs.getInt("headIndex", 0) ;
			if(headIndex == 4){
				File file = new File(TuyaImageManager.TUYA_PATH+"DEFAULT_HEAD") ;
				if(file.exists()) {
					this.bgBitmap = BitmapFactory.decodeFile(file.getPath(),opts);	
				}
			}
			if(this.bgBitmap == null){
				if(headIndex==4){
					headIndex =0;
				}
				// try-with-resources closes the stream; an IOException from closing is ignored.
				try (InputStream in = this.getClass().getResourceAsStream("/res/drawable-hdpi/bg"+(headIndex+1)+".jpg")) {
					this.bgBitmap = BitmapFactory.decodeStream(in,null,opts);
				} catch (IOException e) {
				}
			}
		}

		float screenDensity = this.getResources().getDisplayMetrics().density;
		int screenW = this.getResources().getDisplayMetrics().widthPixels ;
		// 25 dp is taken off the display height, e.g. (int)(25*1.5) = 37 px at density 1.5.
		int screenH = this.getResources().getDisplayMetrics().heightPixels - (int)(25*screenDensity) ;
		this.bgBitmap = createMatchBitmap(this.bgBitmap,screenW,screenH) ;
		this.bgView =  (CallBgView)this.findViewById(R.id.call_bg_view)  ;
		this.bgView.init() ;
		this.bgView.setBgBitmap(this.bgBitmap) ;
		this.bgView.setAnimAble(this.animOpen) ;
	}
	
    /**
     * Center-crops the source to the target aspect ratio, then scales it to exactly width by
     * height. Take an 800x600 source (aspect 1.333) and a 480x800 target (aspect 0.6). Then dw =
     * 800*0.45 = 360 and bitLeft = 220. Both scale factors come to 1.333, giving 480x800. The
     * source is recycled, so callers must not use it afterwards.
     */
    public static Bitmap createMatchBitmap(Bitmap srcBit,int width,int height){
    	int bw = srcBit.getWidth() ;
    	int bh = srcBit.getHeight() ;
    	float srcAspect = (bw*1.0F) / (bh*1.0F) ;
        float destAspect = (width*1.0F) / (height*1.0F) ;
        int dw = bw ;
        int dh = bh ;
        int bitLeft=0 , bitTop = 0;
        if(srcAspect > destAspect){
        	dw = (int)(bw*(destAspect/srcAspect)) ;
        	bitLeft = (bw-dw)/2 ;
        }else {	
        	dh = (int)(bh*(srcAspect/destAspect)) ;
        	bitTop = (bh-dh)/2 ;
		}
        Matrix m = new Matrix() ;
        m.setScale((width*1.0F)/(dw*1.0F),(height*1.0F)/(dh*1.0F)) ;
        Bitmap bb = Bitmap.createBitmap(srcBit, bitLeft, bitTop, dw, dh,m,true) ;
        // createBitmap may return the source itself, so it is recycled only when a new bitmap was
        // made.
        if(srcBit != bb) srcBit.recycle() ;
        return bb ;
    }

    @Override
	protected void onDestroy() {
    	// The listener is dropped before the bitmap is freed, so no reply callback reaches this
    	// finishing activity.
    	this.viewCall.replyListen = null ;
    	this.freeBitmap() ;
		super.onDestroy();
	}
}
