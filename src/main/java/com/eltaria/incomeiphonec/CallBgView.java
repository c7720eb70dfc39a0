/*
 * Draws a background bitmap with a set of animated Layer objects on top. The animation kind comes
 * from the "animIndex" preference and selects Heart, Quan or Rain layers. init must run before
 * setBgBitmap and setAnimAble: it reads the preference and the screen size, loads the shared
 * bitmaps and rebuilds the layers. While animAble is true, a Handler loop invalidates the view
 * every 5 ms, and each onDraw asks every layer to draw itself.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CallBgView extends View {

	/**
	 * These are the layer counts per animation: 6 Quan layers, 400 Rain layers and 15 Heart
	 * layers. RAIN_BIT_COUNT is the number of rain bitmaps, rain_1 to rain_5.
	 */
	static final int QUAN_COUNT = 6;
	static final int RAIN_COUNT = 5 * 80;
	static final int RAIN_BIT_COUNT = 5;
	static final int HEART_COUNT = 15;

	/**
	 * The bitmaps are static, so every instance shares them and they load only on the first init.
	 */
	static Bitmap heart;
	static List<Bitmap> rainList = new ArrayList<Bitmap>();

	int screenWidth, screenHeight;
	float density;
	private List<Layer> layerList = new ArrayList<Layer>();

	/**
	 * -1 means the preference has not been read yet. Because later init calls keep the chosen
	 * index, a random pick stays fixed for the life of this view.
	 */
	int animIndex = -1;
	Bitmap bgBitmap;
	boolean animAble;
	private final Handler handler = new Handler();

	/**
	 * The runnable reposts itself after each redraw and stops only when setAnimAble(false) removes
	 * it.
	 */
	private final Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate(); // 重画
			handler.postDelayed(drawRunnable, 5);
		}
	};

	public CallBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CallBgView(Context context) {
		super(context);
	}

	void init() {
		if (animIndex == -1) {
			animIndex = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("animIndex", 0);
			// The last ANIM_NAMES entry means random. nextInt(length - 1) then picks one of the
			// others, so with 4 names the result is 0, 1 or 2.
			if (animIndex == SetAppActivity.ANIM_NAMES.length - 1) {
				Random r = new Random();
				animIndex = r.nextInt(SetAppActivity.ANIM_NAMES.length - 1);
			}
		}
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 25 * density pixels are taken off the height. At density 2.0 that removes 50 px.
		screenHeight = getResources().getDisplayMetrics().heightPixels - (int)(density * 25);

		if (rainList.size() == 0) {
			for (int i = 1; i <= RAIN_BIT_COUNT; i++) {
				try (InputStream in = getClass().getResourceAsStream("/res/drawable/rain_" + i + ".png")) {
					Bitmap b = BitmapFactory.decodeStream(in);
					rainList.add(b);
				} catch (IOException e) {
				}
			}
		}

		if (heart == null) {
			try (InputStream in = getClass().getResourceAsStream("/res/drawable/heart.png")) {
				heart = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
			}
		}

		// Clearing first makes logic() rebuild exactly the configured count on each init instead
		// of adding to old layers.
		layerList.clear();

		logic();

		textPaint.setColor(0xff00aaff);
		textPaint.setTextSize(20);
	}

	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	Paint textPaint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBitmap != null) {
			long stime = System.currentTimeMillis();

			canvas.drawBitmap(bgBitmap, 0, 0, null);
			// The filter is set after the background is drawn, so it affects the layer bitmaps
			// drawn next.
			canvas.setDrawFilter(paintFLag);
			drawDynamic(canvas);

			long etime = System.currentTimeMillis();

			boolean drawTest = false;
			if(drawTest)
				canvas.drawText((etime - stime) + "ms-" + layerList.size(), 10, 300, textPaint);
		} else {
			// Without a background nothing is drawn, not even the layers.
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	private void drawDynamic(Canvas canvas) {
		for (Layer layer : layerList) {
			layer.draw(canvas, animAble);
		}
	}

	void logic() {
		switch (animIndex) {
		case 0:
			while (layerList.size() < HEART_COUNT) {
				Layer layer = new Heart(screenWidth, screenHeight, density, heart);
				layerList.add(layer);
			}
			break;
		case 1:
			while (layerList.size() < QUAN_COUNT) {
				Layer layer = new Quan(screenWidth, screenHeight, density);
				layerList.add(layer);
			}
			break;
		case 2:
			Random random = new Random();
			// Each rain layer gets one of the five bitmaps chosen at random. An animIndex outside
			// 0 to 2 adds no layers.
			while (layerList.size() < RAIN_COUNT) {
				int index = random.nextInt(RAIN_BIT_COUNT);
				Layer layer = new Rain(screenWidth, screenHeight, density, rainList.get(index));

				layerList.add(layer);
			}
			break;
		}
	}

	/**
	 * A null bitmap also stops the redraw loop. A non-null one triggers a single redraw, and
	 * redrawing continues only if animAble is already set.
	 */
	void setBgBitmap(Bitmap bit) {
		this.bgBitmap = bit;

		if (bgBitmap != null) {
			invalidate();
		} else {
			setAnimAble(false);
		}
	}

	void setAnimAble(boolean able) {
		this.animAble = able;
		if (animAble)
			handler.postDelayed(drawRunnable, 5);
		else {
			handler.removeCallbacks(drawRunnable);
		}
	}
}
