/*
 * Shows a chosen image covering the view, lets the user pan it with a finger and zoom it between
 * 1x and 2x, and can switch to a blurred rendering of that same framing. init must run first to
 * size the offscreen bitmaps, twice the screen width in big mode. setBitmap then loads and fits
 * the image, and setBlurMode copies the current framing into baseBitmap. A BlurThread blurs it
 * through a native call, one at a time, and posts back so the view redraws and reports the blur
 * value to the activity.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kasumbi.blurfree.NativeInterface;

import java.io.InputStream;

public class ImageBlurBgView extends View {

	// 最大的模糊值
	static final int MAX_BLUR = 100;
	// 背景的颜色
	static final int BG_COLOR = 0xFFFF6600;
	/**
	 * Static, so every instance shares the density set by the most recent init.
	 */
	static float density;
	
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	Rect mainRect = new Rect(0, 0, 0, 0);	// 屏幕尺寸
	int screenWidth;
	int screenHeight;
	
	Bitmap baseBitmap;		// 原图
	Bitmap blurBitmap;		// 模糊图
	Canvas baseCanvas = new Canvas(), blurCanvas = new Canvas();
	
	ImageMainActivity mActivity;	// 调用Activity
	
	Bitmap bgBitmap;	// 当前背景
	float bgWidth;
	float bgHeight;		// 背景素材的宽、高
	float bgLeft, bgTop;	// 缩放后，相对于屏幕左上角的坐标
	float scaleWidth, scaleHeight;	// 背景素材在原始比例上缩放后的宽度、高度
	float scaleValue;				// 背景图在初始显示比例上的倍数
	
	int blurValue;	// 0 ~ MAX_BLUR
	float blurLeft;	// 模糊图的位置
	boolean blurMode;	// 是否正在显示模糊界面
	boolean bigImageMode;	// 是否为大图控制模式
	int cutImageWidth;
	
	float downX, downY;	// 手指按下的坐标
	
	/**
	 * Created on the thread that builds the view, so drawRunable runs there rather than on the
	 * blur thread.
	 */
	private Handler drawHandle = new Handler();
    Runnable drawRunable = new Runnable() {
        @Override
        public void run() {
        	ImageBlurBgView.this.invalidate();
        	if(mActivity != null) mActivity.blurConsoleBack(blurValue);
        }
    };
    
	public ImageBlurBgView(Context context) {
		super(context);
	}

	public ImageBlurBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Screen rectangle the image was last drawn into; onDraw updates it and setBlurMode reuses it
	 * to rebuild the same framing.
	 */
	RectF cutRect = new RectF(0, 0, 0, 0);

	void init(ImageMainActivity activity, boolean bigMode) {
		mActivity = activity;
		bigImageMode = bigMode;
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		mainRect.set(0, 0, screenWidth, screenHeight);
		
		// Calling init again releases the old offscreen bitmaps before allocating new ones at the
		// current screen size.
		if(baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if(blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		
		if(bigMode) {
			cutImageWidth = screenWidth * 2;
			baseBitmap = Bitmap.createBitmap(cutImageWidth, screenHeight, Bitmap.Config.ARGB_8888);
			blurBitmap = Bitmap.createBitmap(cutImageWidth, screenHeight, Bitmap.Config.ARGB_8888);
		} else {
			cutImageWidth = screenWidth;
			baseBitmap = Bitmap.createBitmap(cutImageWidth, screenHeight, Bitmap.Config.ARGB_8888);
			blurBitmap = Bitmap.createBitmap(cutImageWidth, screenHeight, Bitmap.Config.ARGB_8888);
		}
		
		baseCanvas.setDrawFilter(paintFLag);
		baseCanvas.setBitmap(baseBitmap);
		blurCanvas.setBitmap(blurBitmap);
	}
	
	// 回收Bitmap资源
	void freeBitmap() {
		if(blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if(baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if(bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}
	
	void setBitmap(InputStream is) {
		Bitmap temp = BitmapFactory.decodeStream(is);
		
		// A failed decode leaves the current image and all position state unchanged.
		if(temp != null) {
			if(bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
			bgBitmap = temp;
			if(mActivity != null) {
				mActivity.showWhatView(1);
			}
			
			scaleValue = 1f;
			blurMode = false;
			int w = bgBitmap.getWidth();
			int h = bgBitmap.getHeight();
			// Cover fit: divide by the smaller ratio. E.g. a 2000x1000 image with cut 1080 and
			// screen 1920 gives scaleX 1.85 and scaleY 0.52, so the image becomes 3840x1920,
			// filling the height and overflowing the width.
			float scaleX = w * 1f / cutImageWidth;
			float scaleY = h * 1f / screenHeight;
			
			if(scaleX > scaleY) {
				bgWidth = w / scaleY;
				bgHeight = screenHeight;
			} else {
				bgWidth = cutImageWidth;
				bgHeight = h / scaleX;
			}
			// Reset to the top-left corner; scaleReply then derives scaleWidth and scaleHeight
			// from the new fit.
			bgLeft = 0;
			bgTop = 0;
			scaleReply();
		}
	}
	
	void setBlurMode() {
		blurMode = true;
		// Each entry into blur mode starts from blur 20 and an unshifted position.
		blurValue = 20;
		blurLeft = 0;
		
		baseCanvas.drawColor(BG_COLOR);
		baseCanvas.drawBitmap(bgBitmap, null, cutRect, null);
		
		// Seeding blurBitmap with the sharp copy means a redraw before the blur completes shows
		// this image rather than older pixels.
		blurCanvas.drawBitmap(baseBitmap, 0, 0, null);
		
		if(bThread == null || bThread.blured) {
			bThread = new BlurThread();
			bThread.start();
		}
	}
	
	BlurThread bThread;
	
	public class BlurThread extends Thread {
		boolean blured;
		
		@Override
		public void run() {
			try {
				// Reads baseBitmap and writes blurBitmap using blurValue as it is when the call
				// starts; blured is set only after the call returns.
				NativeInterface.nativeApplyFastBlur(baseBitmap, blurBitmap, cutImageWidth, screenHeight, blurValue);
				blured = true;
				drawHandle.postDelayed(drawRunable, 1);
			}catch (Exception e) {
			}
		}
	}
	
	// 增加点模糊值
	boolean addBlurValue(int value) {
		// Only one blur runs at a time; while one is running, the call returns false and changes
		// nothing.
		if(bThread == null || bThread.blured) {
			// Positive values raise the blur toward MAX_BLUR and others lower it toward 1. E.g. 95
			// + 10 clamps to 100 and starts a blur, while at 100 any raise returns false.
			if(value > 0) {
				if(blurValue < MAX_BLUR) {
					blurValue += value;
					if(blurValue > MAX_BLUR) blurValue = MAX_BLUR;
					bThread = new BlurThread();
					bThread.start();
				} else return false;
			} else {
				if(blurValue > 1) {
					blurValue += value;
					if(blurValue < 1) blurValue = 1;
					bThread = new BlurThread();
					bThread.start();
				} else return false;
			}
		} else return false;
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	downX = event.getX();
	        	downY = event.getY();
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	        	// Moves are applied as deltas from the previous event, so each slide pans by the
	        	// distance moved since then.
	        	float x = event.getX() - downX;
	        	float y = event.getY() - downY;
	        	downX = event.getX();
	        	downY = event.getY();
	        	if(blurMode) {
	        		blurLeft += x;
	        		// In big mode blurBitmap is two screen widths wide, so shifting left by up to
	        		// one screen width reveals its right half; onDraw ignores blurLeft otherwise.
	        		if(blurLeft < -screenWidth) blurLeft = -screenWidth;
	        		else if(blurLeft > 0) blurLeft = 0;
	        	} else {
	        		bgLeft += x;
	        		
        			// These bounds keep the image covering the view: bgLeft stays between
        			// -(scaleWidth - cutImageWidth) and 0, and bgTop likewise.
        			float xLen = scaleWidth - cutImageWidth;
	        		if(bgLeft < -xLen) bgLeft = -xLen;
	        		else if(bgLeft > 0) bgLeft = 0;
	        		
	        		bgTop += y;
	        		float yLen = scaleHeight - screenHeight;	// 符合屏幕上下边界的距离
	        		if(bgTop < -yLen) bgTop = -yLen;
	        		else if(bgTop > 0) bgTop = 0;
	        	}
	        	this.invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	            break;
		}
		return true;
	}
	
	float addScaleBg(float scale) {
		scaleValue += scale;
		// Clamping to 1..2 means the image never shrinks below its cover fit.
		if(scaleValue > 2) scaleValue = 2;
		else if(scaleValue < 1) scaleValue = 1;
		scaleReply();
		this.invalidate();
		return scaleValue;
	}
	
	// 缩放条目拉动后，对当前图片背景根据涉及比例进行刷新
	void scaleReply() {
		scaleWidth = bgWidth * scaleValue;
		scaleHeight = bgHeight * scaleValue;
		// After zooming out, this pulls the offset back so the right and bottom edges of the image
		// stay outside the view. E.g. width 1500, cut 1080 and bgLeft -600 give bgLeft -420.
		if(-bgLeft + cutImageWidth > scaleWidth) bgLeft = -(scaleWidth - cutImageWidth);
		if(-bgTop + screenHeight > scaleHeight) bgTop = -(scaleHeight - screenHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(blurMode) {
			if(bigImageMode) {
				// Only big mode shifts by blurLeft, matching its double-width blur bitmap.
				canvas.drawBitmap(blurBitmap, blurLeft, 0, null);
			} else {
				canvas.drawBitmap(blurBitmap, 0, 0, null);
			}
		} else {
			canvas.drawColor(BG_COLOR);
			canvas.setDrawFilter(paintFLag);
			cutRect.set(bgLeft, bgTop, bgLeft + scaleWidth, bgTop + scaleHeight);
			canvas.drawBitmap(bgBitmap, null, cutRect, null);
		}
	}

}
