/*
 * An explosion at a point that then turns into a gold pickup. Draw shows each explosion frame for
 * 5 animated draws; after the last frame it switches to the gold frames and moves goldRect in
 * direction des. After the gold frames have looped eight times it flags itself for removal.
 * PlaneBgView collects it when the player overlaps goldRect.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

public class PlaneEffect extends PlaneLayer{
	int step,bitIndex;
	List<Bitmap> effectList;
	List<Bitmap> goldList;
	Random random = new Random();
	int des,count;
	RectF goldRect = new RectF(0, 0, 0, 0); 
	float down;
	boolean bombed;
	
	public PlaneEffect(int screenW, int screenH, float dx, float dy,List<Bitmap> eList,List<Bitmap> gList) {
		this.screenWidth = screenW;
		this.screenHeight = screenH;
		effectList = eList;
		goldList = gList;
		
		// The explosion box is a fifth of the smaller screen side, with aspect kept, centred on
		// (dx, dy).
		int bitW = effectList.get(0).getWidth();
		int bitH = effectList.get(0).getHeight();
		width = screenWidth/5;
		float scaleX = bitW/width;
		height = bitH/scaleX;
		if(screenWidth>screenHeight){
			width = screenHeight/5;
			scaleX = bitW/width;
			height = bitH/scaleX;
		}
		x = dx-width/2;
		y = dy-height/2;
		destRect.set(x, y, x+width, y+height);
		
		// The gold box is a fifteenth of the smaller side and moves gw/10 per frame; for example,
		// gw 72 gives 7.2 px per frame.
		bitW = goldList.get(0).getWidth();
		bitH = goldList.get(0).getHeight();
		float gw = screenWidth/15;
		scaleX = bitW/gw;
		float gh = bitH/scaleX;
		if(screenWidth>screenHeight){
			gw = screenHeight/15;
			scaleX = bitW/gw;
			gh = bitH/scaleX;
		}
		float gx = dx-gw/2;
		float gy = dy-gh/2;
		goldRect.set(gx, gy, gx+gw, gy+gh);
		down = gw/10;
		
		// 0 falls straight down, 1 falls down-right, 2 falls down-left, and 3 stays in place.
		des = random.nextInt(4);
	}
	
	public void pointDown(float downX, float downY) {
	}
	
	@Override
	public void draw(Canvas canvas,boolean changeXY){
		if(!bombed){
			canvas.drawBitmap(effectList.get(bitIndex), null, destRect, null);
		}else{
			canvas.drawBitmap(goldList.get(bitIndex), null, goldRect, null);
		}
		if(changeXY){
			if(bombed){
				switch (des) {
				case 0:
					this.goldRect.offset(0, down);
					break;
				case 1:
					this.goldRect.offset(down/2, down);
					break;
				case 2:
					this.goldRect.offset(-down/2, down);
					break;
				case 3:
					break;
				}
			}
			// The frame advances on every fifth animated draw. bitIndex goes back to 0 when the
			// explosion phase ends, so the gold phase starts at its first frame. With the four
			// gold frames supplied, removal comes after 8 × 4 × 5 = 160 gold-phase draws.
			step++;
			if(step==5){
				step = 0;
				bitIndex++;
				if(!bombed){
					if(bitIndex==effectList.size()){					
						bitIndex = 0;
						bombed = true;
					}
				}else{
					if(bitIndex==goldList.size()){					
						bitIndex = 0;
						count++;
						if(count==8){
							this.removeAble = true;
						}
					}
				}
			}
		}
	}
}
