/*
 * Base for a drawable, tappable sprite holding its size, position, screen size and a hit rectangle
 * that starts empty, with one Random shared by all subclasses.
 */
package com.z.game;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Random;

public abstract class AntLayer {
	static final Random random = new Random();
	RectF destRect;
	float width,height;
	float x,y;
	int screenWidth,screenHeight;

	public AntLayer(){
		destRect = new RectF(0, 0, 0, 0);
	}

	public void setSize(float width,float height){
		this.width=width;
		this.height=height;
	}

	public abstract void draw(Canvas canvas,boolean changeXY);
	public abstract void pointDown(float downX,float downY);
}
