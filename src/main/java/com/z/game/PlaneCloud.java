/*
 * A single cloud that drifts down over the scene. Once it falls past the bottom edge it is
 * re-rolled with a random bitmap, width and column and starts again just above the top.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

public class PlaneCloud {
	int screenWidth, screenHeight, index;
	RectF destRect = new RectF(0, 0, 0, 0);
	Random random = new Random();
	List<Bitmap> cloudArray;
	int step;
	
	public PlaneCloud(int screenW, int screenH,List<Bitmap> bitArray) {
		this.screenWidth = screenW;
		this.screenHeight = screenH;
		this.cloudArray = bitArray;
		step = 1;
		initPos();
	}
	
	/**
	 * Width is a half or a third of the smaller screen side, with the aspect ratio kept. For
	 * example, on a 1080 px wide portrait screen with value 3, width is 360, and a 720x300 bitmap
	 * gives scaleX 2 and height 150. It starts at a random x in the range [0, screenWidth -
	 * width), with its bottom at y 0.
	 */
	void initPos(){
		index = random.nextInt(cloudArray.size());
		int bitW = cloudArray.get(index).getWidth();
		int bitH = cloudArray.get(index).getHeight();
		int value = random.nextInt(2)+2;
		float width = screenWidth/value;
		float scaleX = bitW/width;
		float height = bitH/scaleX;
		if(screenWidth>screenHeight){
			width = screenHeight/value;
			scaleX = bitW/width;
			height = bitH/scaleX;
		}

		float x = random.nextInt(screenWidth-(int)width);
		destRect.set(x, -height, x+width, 0);
	}

	public void draw(Canvas canvas,boolean changeXY){
		canvas.drawBitmap(cloudArray.get(index), null, destRect, null);
		if(changeXY){
			// Falls step pixels per animated frame; setStep changes the speed.
			destRect.offset(0,step);
			if(destRect.top>screenHeight) initPos();
		}
	}
	void setStep(int value){
		step = value;
	}
}
