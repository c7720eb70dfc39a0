/*
 * Full-screen view that draws a background image and ten animated sprites cut from one strip
 * image, and turns taps into a hit count for the owning activity. init must run before drawing or
 * touches: it reads the display size, decodes both images, slices the strip into five equal frames
 * and builds sprite layers that share that frame list. While animation is on, a handler runnable
 * invalidates the view about every 5 ms, and each onDraw asks every layer to draw and, when
 * animAble is true, to move. setAnimAble toggles that loop and can reset the layers; freeBitmap
 * stops it and recycles all bitmaps.
 */
package com.z.game;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AntBgView extends View {
	Bitmap bgBitmap;
	AntActivity mActivity;
	float density;
	int screenWidth,screenHeight;
	Rect mainRect;
	BitmapFactory.Options opts;
	/**
	 * Frame bitmaps shared by every AntItem; recycled and cleared only in freeBitmap.
	 */
	List<Bitmap> bitArray = new ArrayList<Bitmap>();
	private List<AntLayer> antsList = new ArrayList<AntLayer>();
	/**
	 * When false, layers are drawn in place without moving or advancing frames, though their hide
	 * countdowns still tick on each draw.
	 */
	boolean animAble;
	/**
	 * Turns on anti-aliasing and bitmap filtering for the rotated and scaled sprite draws.
	 */
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private final Handler handler = new Handler();
	/**
	 * Reposts itself, so once started it keeps invalidating about every 5 ms until stopDraw
	 * removes it.
	 */
	private final Runnable drawRunnable = new Runnable() {
		public void run() {
			invalidate();
			handler.postDelayed(drawRunnable, 5);
		}
	};

	public AntBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AntBgView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Before init or after freeBitmap there is no background, so the view is left transparent
		// and no sprites are drawn.
		if (bgBitmap!=null) {
			canvas.drawBitmap(bgBitmap, null, mainRect, null);

			// Set after the background is drawn, so the filter applies to the sprite draws that
			// follow.
			canvas.setDrawFilter(paintFLag);

			drawDynamic(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	private void drawDynamic(Canvas canvas) {

		for (AntLayer item : antsList) {
			item.draw(canvas, animAble);
		}

	}

	void init(AntActivity activity) {
		mActivity = activity;
		DisplayMetrics display = getResources().getDisplayMetrics();
		density=display.density;
		screenWidth=display.widthPixels;
		screenHeight=display.heightPixels;
		mainRect = new Rect(0,0,screenWidth,screenHeight);
		opts=new BitmapFactory.Options();  
		// A fresh TypedValue has density 0, so the target density is left at 0.
		opts.inTargetDensity=new TypedValue().density;  
		Bitmap itemsBit=null;
		// Both images are read as classpath resources through the class, and both streams close
		// when the block ends.
		try (InputStream bg=getClass().getResourceAsStream("/res/raw/ant_bg.jpg");
				InputStream items=getClass().getResourceAsStream("/res/raw/ants.png")) {
			bgBitmap=BitmapFactory.decodeStream(bg,null,opts);
			itemsBit=BitmapFactory.decodeStream(items,null,opts);
		} catch (IOException e) {
		}
		int w = itemsBit.getWidth();
		int h = itemsBit.getHeight();
		// The strip holds five frames side by side; e.g. a 500×100 strip gives five 100×100
		// frames, and any remainder of w/5 is dropped.
		int itemw = w/5;
		for (int i = 0; i < 5; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit, i*itemw, 0, itemw, h);
			bitArray.add(item);
		}
		// The full strip is no longer needed once the five frames are cut from it.
		itemsBit.recycle();

		for (int i = 0; i < 10; i++) {
			// All ten layers share the same frame list and screen size.
			AntLayer layer = new AntItem(screenWidth, screenHeight, density, bitArray);
			antsList.add(layer);
		}
		// Requests a single redraw; the repeating loop only starts in startDraw.
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			int pointCount = 0;
			// Raw coordinates are used because the sprite rectangles are laid out on the full
			// display size read in init.
			float x=event.getRawX();
			float y=event.getRawY();
			// One tap can hit several overlapping sprites, and each one hit adds one.
			for(AntLayer item : antsList){
				if(item.destRect.contains(x,y)){
					item.pointDown(x, y);
					pointCount++;
				}
			}

			// The activity is told only when something was hit, with the number hit.
			if (pointCount>0 && mActivity != null) {
				mActivity.pointListen(pointCount);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	void setAnimAble(boolean able,boolean reset) {
		// Reset puts every sprite back into its hidden start state before the loop restarts or
		// stops.
		if (reset) {
			for (AntLayer item : antsList) {
				((AntItem)item).init();
			}
		}
		animAble=able;

		if (animAble) {
			startDraw();
		} else {
			stopDraw();
		}
	}

	void startDraw() {
		// Removing first keeps at most one runnable queued, so repeated calls do not speed up the
		// loop.
		stopDraw();
		handler.postDelayed(drawRunnable, 5);
	}

	void stopDraw() {
		handler.removeCallbacks(drawRunnable);
	}

	void freeBitmap() {
		// Stops the redraw loop and resets the sprites before their bitmaps are freed.
		setAnimAble(false, true);

		// Frames are freed only together with the background, so a second call does nothing more.
		if(bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;

			for (Bitmap bit : bitArray) {
				bit.recycle();
			}
			bitArray.clear();
		}
	}
}
