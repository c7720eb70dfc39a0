/*
 * Base type for grid cells: subclasses draw into destRect, advance animation when changeXY is
 * true, and report whether a touch point hit them.
 */
package com.z.game;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class MouseLayer {
	int width;
	int height;

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	int screenHeight;
	int screenWidht;

	RectF destRect = new RectF(0, 0, 0, 0);

	float x;
	float y;

	boolean removeAble;

	public abstract void draw(Canvas canvas, boolean changeXY);

	public abstract boolean pointDown(float downX, float downY);
}
