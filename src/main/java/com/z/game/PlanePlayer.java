/*
 * The player's plane. It starts centred, switches frames while animating, and follows a drag only
 * when the drag begins on it.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

public class PlanePlayer extends PlaneLayer{
	List<Bitmap> bitList;
	boolean changeIndex;
	int bitIndex;
	boolean moveAble;
	
	public PlanePlayer(int screenW, int screenH, List<Bitmap> list) {
		this.screenWidth = screenW;
		this.screenHeight = screenH;
		bitList = list;
		
		int bitW = bitList.get(0).getWidth();
		int bitH = bitList.get(0).getHeight();
		// Width is a tenth of the smaller screen side, with the aspect ratio kept.
		width = screenWidth/10;
		float scaleX = bitW/width;
		height = bitH/scaleX;
		if(screenWidth>screenHeight){
			width = screenHeight/10;
			scaleX = bitW/width;
			height = bitH/scaleX;
		}
		x = (screenW-width)/2;
		y = (screenH-height)/2;
	}

	@Override
	public void draw(Canvas canvas,boolean changeXY){
		// destRect is rebuilt from x and y here, so a move() only shows on screen and in collision
		// tests after the next draw.
		this.destRect.set(x, y, x+width, y+height);
		canvas.drawBitmap(bitList.get(bitIndex), null, destRect, null);
		if(changeXY){
			// The toggle makes the frame advance on every second animated draw.
			changeIndex = !changeIndex;
			if(changeIndex){
				bitIndex++;
				if(bitIndex == bitList.size()) bitIndex = 0;
			}
		}
	}

	public void pointDown(float downX, float downY){
		// Tests against the rect from the last draw; before the first draw it is empty, so no
		// touch arms a drag.
		if(destRect.contains(downX, downY)){
			moveAble = true;
		}else{
			moveAble = false;
		}
	}
	
	public void move(float moveX,float moveY){
		if(moveAble){
			// Keeps the finger at the plane's bottom centre.
			this.x = moveX-width/2;
			this.y = moveY-height;
		}
	}
}
