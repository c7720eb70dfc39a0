/*
 * Animates one heart image floating up the screen. It waits a random number of frames, then drifts
 * 30 degrees off vertical to the left or right. After every 100 drifting frames it grows to three
 * times its size and back while still moving, then takes a fresh direction. Once it leaves the top
 * it restarts from the bottom.
 */
package com.eltaria.incomeiphonec;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// 爱心
public class Heart extends Layer {
	
	float widthS, heightS;	// 初始的宽度、高度
	float step; // 移动步伐
	int degree;	// 当前移动的角度
	float sin, cos;	// 正弦、余弦的值
	
	int changeMode;	// 当前改变的模式（ 0 - 行走到中心角度 ， 1 - 放大到3倍 ， 2 - 缩小到1倍 ）
	int addCount;	// 记录移动某个角度的停留时间
	
	int stopCount;	// 停留数
	
	Bitmap sourceImage;	// 图片资源
	
	public Heart(int sWidth, int sHeight, float pixelDensity, Bitmap bitmap) {
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		density = pixelDensity;
		init(true);
	}
	
	void init(boolean firstInit) {
		float len = 35 * density;
		setSize(len, len);
		// widthS and heightS keep the base size that the three-times growth and the shrink back
		// are measured against.
		widthS = width;
		heightS = height;
		// The step is 1.0 to 2.4 times the density per frame; e.g. nextInt returning 5 with
		// density 2 gives 15*2/10 = 3.
		step = (random.nextInt(15) + 10) * density / 10f;
		// Needs screenWidth above the heart width, since nextInt takes only a positive bound; y =
		// screenHeight starts the heart just below the view.
		x = random.nextInt(screenWidth - (int)width);
		y = screenHeight;
		
		initDegree();
		
		// Only the first start is staggered; a recycled heart restarts at once.
		if(firstInit) stopCount = random.nextInt(200);
	}
	
	@Override
	public void pointDown(float x, float y) {
		
	}
	
	/**
	 * Passing changeXY false redraws in place without advancing the animation.
	 */
	public void draw(Canvas canvas, boolean changeXY) {
		if(changeXY) {
			if(stopCount > 0) stopCount--;
			if(stopCount > 0) return;
			
			if(changeMode == 0) {
				addCount++;
			}
			if(addCount > 100) {
				changeMode = 1;
				addCount = 0;
			} else {
				if(changeMode == 1) {
					// Growing by 2 while moving x and y back by 1 keeps the heart centred on the
					// same point.
					x -= 1;
					y -= 1;
					width += 2;
					height += 2;
					if(width > widthS * 3) {
						width = widthS * 3;
						height = heightS * 3;
						changeMode = 2;
					}
				} else if(changeMode == 2) {
					x += 1;
					y += 1;
					width -= 2;
					height -= 2;
					if(width < widthS) {
						width = widthS;
						height = heightS;
						initDegree();
						changeMode = 0;
					}
				}
				addDegree();
			}
			
			if(y < -height) init(false);
		}
		
		destRect.set(x, y, x + width , y + height);
		canvas.drawBitmap(sourceImage, null, destRect, null);
	}
	
	// 设置新的角度
	void initDegree() {
		boolean left = random.nextBoolean();
		// A heart near an edge is turned inward instead of taking a random side.
		if(x < width ) left = false;
		else if(x > screenWidth - width * 2) left = true;
		
		if(left) {
			degree = 330;	// 左上方
		} else {
			degree = 30;	// 右上方
		}
		// degree % 90 gives 30 for the right side and 60 for 330. With step 2, right moves x +1
		// and y -1.73 per frame. Left moves x -1 and y -1.73 through the last branch of addDegree.
		int tempDegree = degree % 90;
		sin = (float)(step * Math.sin(Math.PI * tempDegree / 180d));
		cos = (float)(step * Math.cos(Math.PI * tempDegree / 180d));
		
		addCount = 0;
	}
	
	void addDegree() {
		if(degree < 90) {
			x += sin;
			y -= cos;
		} else if(degree < 180) {
			x += cos;
			y += sin;
		} else if(degree < 270) {
			x -= sin;
			y += cos;
		} else {
			x -= cos;
			y -= sin;
		}
	}
	
}
