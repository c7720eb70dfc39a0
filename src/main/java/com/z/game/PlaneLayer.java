/*
 * The base for the sprites: position, size and screen bounds, the destRect they draw into and test
 * collisions against, and the removeAble flag their owner culls on.
 */
package com.z.game;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class PlaneLayer {
	float x,y,width,height;
	int screenWidth, screenHeight;
	RectF destRect = new RectF(0, 0, 0, 0);
	boolean removeAble;
	
	public void setSize(float width,float height){
		this.width = width;
		this.height = height;
	}
	
	public abstract void draw(Canvas canvas, boolean changeXY);
}
