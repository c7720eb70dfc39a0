/*
 * An enemy bullet that moves each animated frame in direction des: 0 straight down, 1 down-right,
 * 2 down-left. It flags itself once it leaves the bottom or either side.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class PlaneHit extends PlaneLayer{
	Bitmap hit;
	float step;
	Random random = new Random();
	int des;
	public PlaneHit(int screenW, int screenH, float px, float py,Bitmap bit,int direction){
		this.screenWidth = screenW;
		this.screenHeight = screenH;
		hit = bit;
		int bitW = hit.getWidth();
		int bitH = hit.getHeight();
		// Width is a twenty-fifth of the smaller screen side. step is a quarter of the height, and
		// the sideways drift is a third of the fall.
		width = screenWidth/25;
		float scaleX = bitW/width;
		height = bitH/scaleX;
		if(screenWidth>screenHeight){
			width = screenHeight/25;
			scaleX = bitW/width;
			height = bitH/scaleX;
		}
		x = px-width/2;
		y = py-height/2;
		destRect.set(x, y, x+width, y+height);
		des = direction;
		step = height/4;
	}
	
	@Override
	public void draw(Canvas canvas,boolean changeXY) {
		canvas.drawBitmap(hit, null, destRect, null);
		
		if(changeXY){
			switch (des) {
			case 0:
				// Only destRect moves; x and y keep their starting values.
				this.destRect.offset(0, step);
				break;
			case 1:
				this.destRect.offset(step/3, step);
				break;
			case 2:
				this.destRect.offset(-step/3, step);
				break;
			}
			
			if(destRect.top>screenHeight || destRect.left<-width || destRect.left>screenWidth){
				this.removeAble = true;
			}
		}
	}

}
