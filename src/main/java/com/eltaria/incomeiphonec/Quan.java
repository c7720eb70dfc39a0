/*
 * Draws one green ring on a Layer canvas that, after a random start delay, widens around its
 * center and fades. Each refreshing draw grows the ring by step and lowers its alpha. Once alpha
 * drops below zero, init(false) moves it to a new random spot at full alpha.
 */
package com.eltaria.incomeiphonec;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Quan extends Layer{
	Paint paint = new Paint();
	int alpha ;
	int hideCount ;
	float step ;	
	int stepAlpha ;
	
	public  Quan(int screenWidth,int screenHeight,float mDensity){
		this.screenWidth = screenWidth ;
		this.screenHeight = screenHeight ;
		this.density = mDensity ;
		init(true) ;
	}

	void init(boolean first) {
		this.alpha = 220 ;
		// stepAlpha is 2 or 3, so alpha 220 falls below zero after 111 or 74 refreshes; step is
		// 0.6 to 1.4 density units per refresh; size starts at 5 to 9.
		this.stepAlpha = random.nextInt(2)+2 ;
		this.step = ((random.nextInt(5)+3)/5f)*density ;
		float wh = (random.nextInt(5)+5)*density ;
		this.setSize(wh, wh) ;
		this.y = random.nextInt(screenHeight) ;
		this.x = random.nextInt(screenWidth);
		this.paint.setARGB(alpha, 100, 255, 0) ;
		this.paint.setAntiAlias(true) ;
		this.paint.setStyle(Paint.Style.STROKE) ;
		this.paint.setStrokeJoin(Paint.Join.ROUND) ;
		this.paint.setStrokeCap(Paint.Cap.ROUND) ;
		// Only the first init delays the ring, spreading out when rings appear; later resets keep
		// hideCount at 0, so the ring reappears at once.
		if(first) {
			this.hideCount = random.nextInt(100) ;
		}
	}

	@Override
	public void draw(Canvas canvas,boolean refresh) {
		if(refresh) {
			if(this.hideCount > 0) this.hideCount-- ;
			if(this.hideCount > 0) return ;
			this.alpha -= this.stepAlpha ;
			if(this.alpha < 0) {
				this.alpha = 0 ;
				this.init(false) ;
			}
			// Moving the corner back by step while the size grows by 2*step keeps the ring
			// centered.
			this.x -= this.step ;
			this.y -= this.step ;
			this.width += 2*this.step ;
			this.height += 2*this.step ;
			this.paint.setARGB(this.alpha, 50, 255, 0) ;
			this.paint.setStrokeWidth(width/10) ;
		}
		if(this.hideCount <= 0) {
			this.destRect.set(x, y, x+width, y+height) ;
			canvas.drawArc(this.destRect, 0, 360, false, this.paint) ;
		}
	}
	
	@Override
	public void pointDown(float x,float y) {
		
	}
	
}
