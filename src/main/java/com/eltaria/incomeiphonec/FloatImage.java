/*
 * Draws a slowly scrolling background that moves up and down over one tall image, switching to the
 * next of four images at each end and fading it in. init sizes an offscreen bitmap and loads the
 * first image. setAnimAble drives a redraw every 5 ms, and each onDraw calls consolDraw to move
 * the window and paint into the offscreen bitmap before that bitmap is shown. freeBitmap releases
 * both bitmaps.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class FloatImage extends View {
	
	Bitmap resultBitmap;
	BitmapFactory.Options opts = new BitmapFactory.Options();
	Canvas mCanvas;
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	static final Random random = new Random();
	Paint textPaint= new Paint();
	
	public FloatImage(Context context) {
		super(context);
	}
	
    public FloatImage(Context context, AttributeSet attrs){
    	super(context, attrs);
    }
	
	Rect bitRect;
	
	int top;
	int bitWidth, bitHeight;
	int scaleHeight;
	Rect viewRect;
	
	/**
	 * Must be called with the view size before decodeBitmap or any drawing, because both use
	 * viewRect and mCanvas.
	 */
	void init(int w, int h){
		viewRect = new Rect(0,0,w, h);
		opts.inTargetDensity = new TypedValue().density;
	    mCanvas = new Canvas();
	    resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(resultBitmap);
	    
	    // Random start in 0..3; decodeBitmap increments before loading, so the first image can be
	    // any of the four.
	    bitIndex = random.nextInt(4);
        decodeBitmap();
        
        textPaint.setTextSize(20);
        textPaint.setColor(Color.WHITE);
	    invalidate();
	}
	
	Bitmap bgBitmap;
	int bitIndex;
	/**
	 * Advances bitIndex in the cycle 0→1→2→3→0, loads that image and recycles the previous one.
	 * bitRect is a window with the view's aspect ratio: for a 480×800 view and a 480-wide image,
	 * scaleHeight = 800.
	 */
	void decodeBitmap(){
		bitIndex++;
		if(bitIndex == 4){
			bitIndex = 0;
		} 
		if(bgBitmap != null){
			bgBitmap.recycle();
		}
		try (InputStream in = getClass().getResourceAsStream("/res/drawable-hdpi/bg"+(bitIndex+1)+".jpg")) {
			bgBitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
		}
		
		bgBitmap = PreviewActivity.createMatchBitmap(bgBitmap, viewRect.width(), viewRect.height()*2);
		
		bitWidth = bgBitmap.getWidth();
		bitHeight = bgBitmap.getHeight();
		
		float scaleX = bitWidth*1.0f/viewRect.width();
		scaleHeight = (int)(viewRect.height()*scaleX);
		bitRect = new Rect(0, 0, bitWidth, scaleHeight);
	}
	
	boolean animAble;
	
	void setAnimAble(boolean able){
		animAble = able;
		if(animAble){
			handler.postDelayed(drawRunnable, 5);
	    }else{
	    	handler.removeCallbacks(drawRunnable);
	    }
	}
	
    private final Handler handler = new Handler();
    private final Runnable drawRunnable = new Runnable() {
        public void run() {
        	if(animAble){
	        	invalidate();
	        	handler.postDelayed(drawRunnable, 5);
        	}
        }
    };
	
	void freeBitmap(){
		if(bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if(resultBitmap != null){
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bgBitmap != null){
        	consolDraw();
            canvas.drawBitmap(resultBitmap, 0, 0, null);
        }else{
        	canvas.drawColor(Color.TRANSPARENT);
        }
    }
	
	boolean isUp =true;
	
	
	Paint paint = new Paint();
	int alpha = 255;
	
	/**
	 * Moves the window one pixel per frame, turning at the top and bottom and loading the next
	 * image at each turn. The offscreen canvas is never cleared, so a new image drawn at low alpha
	 * blends over the previous frame. Alpha rises by 2 per frame and jumps to 255 once past 150:
	 * 0, 2, … 150, then 255 on the 76th frame.
	 */
	void consolDraw(){
		if(isUp){
			top ++;
			if(top+scaleHeight>bitHeight){
				top = bitHeight-scaleHeight;
				isUp = false;
				decodeBitmap();
				alpha = 0;
			}
		}else{
			top -- ;
			if(top<0){
				top = 0;
				isUp = true;
				decodeBitmap();
				alpha = 0;
			}
		}
		bitRect.set(0, top, bitWidth, top+scaleHeight);
		
		if(alpha<255){
			alpha+=2;
			if(alpha>150){
				alpha = 255;
			}
			paint.setAlpha(alpha);
		}
		mCanvas.drawBitmap(bgBitmap, bitRect, viewRect, paint);
	}
	
}
