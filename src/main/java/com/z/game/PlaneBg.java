/*
 * Scrolls a background image down without end by drawing it into two screen-sized rects stacked
 * one above the other and moving both down by step pixels on each draw with changeXY true.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class PlaneBg {

	RectF topRect = new RectF(0, 0, 0, 0);
	RectF botRect = new RectF(0, 0, 0, 0);
	int screenHeight;
	int screenWidth;
	Bitmap bg;
	int step;

	public PlaneBg(int screenW, int screenH, Bitmap bit) {
		screenWidth = screenW;
		screenHeight = screenH;
		bg = bit;
		topRect.set(0, -screenHeight, screenWidth, 0);
		botRect.set(0, 0, screenWidth, screenHeight);

		step = 2;
	}

	public void draw(Canvas canvas, boolean changeXY) {
		canvas.drawBitmap(bg, null, topRect, null);
		canvas.drawBitmap(bg, null, botRect, null);

		if (changeXY) {
			topRect.offset(0, step);
			botRect.offset(0, step);

			// Once the upper copy passes the top edge, both rects snap back; with step 2 and a
			// height of 1920 the reset comes on the 961st step, when top reaches 2.
			if (topRect.top > 0) {
				topRect.set(0, -screenHeight, screenWidth, 0);
				botRect.set(0, 0, screenWidth, screenHeight);
			}
		}
	}

	void setStep(int value) {
		step = value;
	}
}
