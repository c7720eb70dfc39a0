/*
 * Draws a background image stretched over the whole screen with a 3x3 grid of MouseItem cells on
 * top, each animated from frames of one sprite strip. init must run before drawing. It reads the
 * display metrics, decodes the background, cuts the strip into ten equal frames that all nine
 * cells share, and lays out the grid. While animation is on, a Handler loop invalidates the view
 * every 100 ms. Each touch-down is passed to every cell, and the number of hits goes to the
 * activity through pointListen.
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
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MouseBgView extends View {

	Bitmap bgBitmap;
	MouseActivity mActivity;
	/**
	 * Ten frames cut from the sprite strip, shared by every cell; freeBitmap recycles them and
	 * empties the list.
	 */
	List<Bitmap> bitArray = new ArrayList<Bitmap>();
	private List<MouseLayer> mouseList = new ArrayList<MouseLayer>();
	Rect mainRect;
	int screenWidth;
	int screenHeight;
	float density;
	/**
	 * Set on the canvas in onDraw so that scaled bitmaps are drawn filtered and anti-aliased.
	 */
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	boolean animAble;// 动画开关
	private final Handler handler = new Handler();// 绘制循环
	/**
	 * Each run redraws and then reposts itself 100 ms later, so the loop continues until stopDraw
	 * removes it; because every draw with animAble on moves each cell one step, this also paces
	 * the cell animation at about ten steps a second.
	 */
	private final Runnable drawRunnable = new Runnable() {
		public void run() {// 不断重绘保证流畅动画
			invalidate();
			handler.postDelayed(this, 100);
		}
	};

	public MouseBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MouseBgView(Context context) {
		super(context);
	}

	private void drawDynamic(Canvas canvas) {
		for (MouseLayer item : mouseList) {
			item.draw(canvas, animAble);
		}
	}

	void init(MouseActivity activity) {
		mActivity = activity;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density; // 屏幕密度
		screenWidth = dm.widthPixels;// 屏幕宽
		screenHeight = dm.heightPixels;// 屏幕高
		mainRect = new Rect(0, 0, screenWidth, screenHeight);
		Bitmap itemsBit = null;
		try (InputStream bg = getClass().getResourceAsStream("/res/raw/mouse_bg.jpg");
				InputStream items = getClass().getResourceAsStream("/res/raw/mouses.png")) {
			bgBitmap = BitmapFactory.decodeStream(bg);
			itemsBit = BitmapFactory.decodeStream(items);
		} catch (IOException e) {
		}
		int num = 10;
		int w = itemsBit.getWidth();
		int h = itemsBit.getHeight();
		// Frame width uses integer division: a 1000-pixel strip gives ten 100-pixel frames, and
		// any leftover columns at the right edge are never used.
		int wi = w / num;
		for (int i = 0; i < num; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit, i * wi, 0, wi, h);
			bitArray.add(item);
		}
		itemsBit.recycle();

		// 布局
		int space = (int) (30 * density);
		int len = screenWidth - space * 2;
		if (screenWidth > screenHeight) {
			len = screenHeight - space * 2;
		}
		int item = len / 3;

		// Centres the grid; with the example above, yTop = (1920 - 900) / 2 = 510 and xLeft =
		// (1080 - 900) / 2 = 90.
		int yTop = (screenHeight - len) / 2;
		int xLeft = (screenWidth - len) / 2;

		// Cell i sits in column i % 3 and row i / 3, so cells fill left to right, then top to
		// bottom.
		for (int i = 0; i < 9; i++) {
			int x = i % 3;
			int y = i / 3;

			int left = (x * item) + xLeft;
			int top = (y * item) + yTop;
			int right = left + item;
			int bottom = top + item;

			RectF rect = new RectF(left, top, right, bottom);
			MouseLayer layer = new MouseItem(bitArray, rect);
			mouseList.add(layer);
		}
	}

	/**
	 * After this, onDraw paints only transparent because bgBitmap is null, and setAnimAble with
	 * reset true reinitializes every cell and stops the loop.
	 */
	void freeBitmap() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		for (Bitmap item : bitArray) {
			item.recycle();
		}

		bitArray.clear();

		setAnimAble(false, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBitmap != null) {
			canvas.setDrawFilter(paintFLag);
			canvas.drawBitmap(bgBitmap, null, mainRect, null);
			drawDynamic(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled; returning true for every event keeps the rest of the
		// gesture coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int count = 0;
			// Raw screen coordinates are compared with cell rects that were laid out in screen
			// pixels from the display metrics.
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			for (MouseLayer item : mouseList) {
				boolean realyDown = item.pointDown(x, y);
				if (realyDown) {
					count++;
				}
			}

			// The activity is told only when at least one cell reported a hit.
			if (count > 0 && mActivity != null) {
				mActivity.pointListen(count);
			}
			break;
		}
		return true;
	}

	/**
	 * The cast holds because init adds only MouseItem instances to mouseList.
	 */
	void setAnimAble(boolean able, boolean reset) {
		if (reset) {
			for (MouseLayer item : mouseList) {
				((MouseItem) item).init();
			}
		}

		animAble = able;
		if (animAble) {
			startDraw();
		} else {
			stopDraw();
		}
	}

	void startDraw() {
		// Removing any pending run first keeps a second loop from starting when startDraw is
		// called again.
		stopDraw();
		handler.postDelayed(drawRunnable, 5);
	}

	void stopDraw() {
		handler.removeCallbacks(drawRunnable);
	}
}
