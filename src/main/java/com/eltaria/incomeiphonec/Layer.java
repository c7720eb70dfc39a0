/*
 * Abstract base for drawable items that hold a position, a size, screen metrics and a shared
 * Random. Subclasses react to touches in pointDown and paint in draw.
 */
package com.eltaria.incomeiphonec;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Random;

public abstract class Layer
{
	static final Random random = new Random();
	int screenWidth;
	int screenHeight;
	float density;
	float x,y;
	float width,height;
	RectF destRect = new RectF(0,0,0,0);
	boolean removeAble;

	void setPosition(float ex,float ey)
	{
		x = ex;
		y = ey;
	}
	
	void setSize(float ew,float eh)
	{
		width = ew;
		height = eh;
	}
	
	public abstract void pointDown(float etx, float ety);
	public abstract void draw(Canvas canvas,boolean timeCome);
}
