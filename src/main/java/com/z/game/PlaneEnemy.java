/*
 * An enemy that enters just above the top edge in a random column and falls straight down,
 * flagging itself for removal once it is fully below the screen.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class PlaneEnemy extends PlaneLayer{
	Bitmap plane;
	float step;
	Random random = new Random();
	int des;
	int hitCount;
	
	public PlaneEnemy(int screenW, int screenH, Bitmap bit){
		this.screenWidth = screenW;
		this.screenHeight = screenH;
		plane = bit;
		int bitW = plane.getWidth();
		int bitH = plane.getHeight();
		// Width is a sixth of the smaller screen side. step is height/15, so the enemy falls its
		// own height in 15 animated frames.
		width = screenWidth/6;
		float scaleX = bitW/width;
		height = bitH/scaleX;
		if(screenWidth>screenHeight){
			width = screenHeight/6;
			scaleX = bitW/width;
			height = bitH/scaleX;
		}
		x = random.nextInt(screenWidth-(int)width);
		y = -height;
		destRect.set(x, y, x+width, y+height);
		// des (0 to 2) is not used for this enemy's own movement; it becomes the direction of
		// every bullet the enemy fires. hitCount counts those bullets.
		des = random.nextInt(3);
		step = height/15;
	}
	
	public void pointDown(float downX, float downY) {
	}
	
	@Override
	public void draw(Canvas canvas,boolean changeXY) {
		canvas.drawBitmap(plane, null, destRect, null);

		if(changeXY){
			this.y+=step;
			this.destRect.offset(0, step);
			if(destRect.top>screenHeight){
				this.removeAble = true;
			}
		}
	}
}
