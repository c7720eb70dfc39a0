/*
 * Animates one raindrop sprite that falls, shrinks toward its centre and respawns at a random
 * spot, all driven by draw calls made with changeXY set; pointDown ignores touches.
 */
package com.eltaria.incomeiphonec;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Rain extends Layer
{
	int downCount;
	int hideCount;
	float stepY;
	float stopLen;
	float subLen;
	Bitmap sourceImage;
	public Rain(int sWidth, int sHeight, float density_,Bitmap bitmap)
	{
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		density = density_;
		init(true);
	}
	
	void init(boolean firstInit)
	{
		downCount = 100 + random.nextInt(100);
		int i = random.nextInt(5);
		if(i == 0)
		{
			// One drop in five gets this fixed speed; the rest get (6..41)*density/50, so with
			// density 2 steps run 0.24 to 1.64 against 4.8.
			stepY = 40.0f * 3 * density / 50;
		}
		else
		{
			stepY = (5 + random.nextInt(36) + 1) * density / 50;
		}
		float len = screenWidth / 40.0f;
		if(screenWidth > screenHeight)
		{
			len = screenHeight / 40.0f;
		}
		// Side is 10/30 to 29/30 of a fortieth of the shorter screen side.
		len = (10 + random.nextInt(20)) * len / 30;
		setSize(len, len);
		stopLen = width / 2.0f;
		subLen = len / downCount;
		// Needs screenWidth above width, or nextInt throws.
		x = random.nextInt(screenWidth - (int)width);
		y = random.nextInt(screenHeight);
		if(firstInit)
		{
			hideCount = random.nextInt(50);
		}
		else
		{
			// Only the first spawn waits through hideCount.
			y = random.nextInt(screenHeight * 3 / 4);
		}
	}
	
	@Override
	public void draw(Canvas canvas, boolean changeXY)
	{
		if(changeXY)
		{
			if(hideCount > 0)
			{
				hideCount--;
			}
			if(y > screenHeight)
			{
				init(false);
			}
			downCount--;
			if(downCount < 0)
			{
				init(false);
			}
			// downCount starts at 100 to 199, so early frames fall at stepY/1.5, then /1.3.
			if(downCount > 100)
			{
				y += (stepY / 1.5);
			}
			else if(downCount >80)
			{
				y += (stepY / 1.3);
			}
			else
			{
				y += stepY;
			}
			if(width > stopLen)
			{
				// The origin moves by subLen while the size loses twice that, so the centre stays
				// put until width reaches half its start.
				x += subLen;
				y += subLen;
				width -= subLen * 2;
				height -= subLen * 2;
			}
		}
		if(hideCount <= 0)
		{
			destRect.set(x, y, x + width, y + height);
			canvas.drawBitmap(sourceImage, null, destRect, null);
		}
	}

	@Override
	public void pointDown(float pointX, float pointY) {
	}
}
