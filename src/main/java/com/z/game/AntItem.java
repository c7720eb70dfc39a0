/*
 * One sprite that waits a random number of draws hidden, then enters from a random screen edge and
 * walks forward, drifting its heading one degree at a time, until it leaves the screen and starts
 * over. Its width is a quarter of the screen width, or of the height in landscape, keeping the
 * frame's aspect ratio, and each move covers height/26. Frames cycle through the shared list
 * except its last one; a tap switches the sprite to that last frame, held for 25 moving draws
 * before it respawns. Movement and frame counters advance only on draws where changeXY is true.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.List;

public class AntItem extends AntLayer {

	int bitIndex;
	float step;
	List<Bitmap> listBit;
	Matrix matrix = new Matrix();
	/**
	 * degreeStep counts moving draws until the next turn choice; whatDegree picks straight, one
	 * degree down or one degree up; degree is the heading, 0 pointing up and growing clockwise.
	 */
	int degreeStep,whatDegree,degree;
	int hideCount;
	boolean isPointed;
	int pointedIndex;
	boolean changeXY;

	public AntItem(int sWidth,int sHeight,float density,List<Bitmap> list) {
		screenWidth=sWidth;
		screenHeight=sHeight;
		listBit=list;
		int bitW = listBit.get(0).getWidth();
		int bitH = listBit.get(0).getHeight();
		width=screenWidth/4;
		// Frame pixels per sprite pixel; e.g. a 100×80 frame on a 1080 px wide portrait screen
		// gives width 270, ratio about 0.37 and height about 216.
		float ratio = bitW / width;
		height = bitH / ratio;

		if(screenWidth > screenHeight){
			width=screenHeight/4;
			ratio = bitW / width;
			height = bitH / ratio;
		}
		// Twenty-six moves cover one sprite height.
		step = height / 26;
		init();
	}

	void init(){
		bitIndex=0;
		isPointed=false;
		pointedIndex=25;
		// 0 to 19 draws of invisibility; 0 means the sprite shows on the next draw.
		hideCount= random.nextInt(20);
		// A hidden sprite has no hit area until it is drawn moving again.
		destRect.set(0, 0, 0, 0);
		initDegree();
	}

	@Override
	public void draw(Canvas canvas,boolean changeXY) {
		this.changeXY = changeXY;

		if (hideCount>0) {
			hideCount--;
		}

		if (hideCount<=0) {
			if (!isPointed) {
				// Each frame lasts three moving draws; e.g. bitIndex 7 shows frame 2.
				int index = bitIndex/3;
				if (index==listBit.size()-1) {
					bitIndex=0;
					index=0;
				}
				randomDegree();
				canvas.drawBitmap(listBit.get(index), matrix, null);

				if (changeXY) {
					// The hit box is the unrotated position box, updated only on moving draws, so
					// a paused sprite keeps its last box.
					destRect.set(x, y, x+width, y+height);
					++bitIndex;
					// Spawn points lie exactly on these limits, so the strict comparisons keep a
					// fresh spawn from counting as off-screen.
					if(x < -width || x > screenWidth || y < -height || y > screenHeight){
						init();
					}
				}
			} else {
				canvas.drawBitmap(listBit.get(listBit.size()-1), matrix, null);
				if (changeXY) {
					// The tapped sprite stays still on the last frame and counts down 25 moving
					// draws before respawning.
					--pointedIndex;
					if (pointedIndex<=0) {
						init();
					}
				}
			}
		}
	}

	void randomDegree(){
		// The turn choice only changes on moving draws, while the matrix is rebuilt on every draw.
		if (changeXY) {
			--degreeStep;
			if (degreeStep < 0) {
				degreeStep=0;
			}
			if (degreeStep == 0) {
				// nextInt(50) can return 0, which makes a new choice on the next moving draw.
				degreeStep = random.nextInt(50);
				whatDegree = random.nextInt(3);
			}
		}
		if (whatDegree==0) {
			addDegree(0);
		} else if (whatDegree==1) {
			addDegree(-1);
		} else {
			addDegree(1);
		}
	}

	void initDegree(){
		// The starting heading picks the entry edge: 0-89 enters from the left, 90-179 from the
		// top, 180-269 from the right and 270-359 from the bottom.
		degree = random.nextInt(360);
		if(degree<90){
			x=-width;
			y= random.nextInt(screenHeight);
		}else if(degree<180){
			x= random.nextInt(screenWidth-(int)width);
			y=-height;
		}else if(degree<270){
			x=screenWidth;
			y= random.nextInt(screenHeight);
		}else{
			x= random.nextInt(screenWidth-(int)width);
			y=screenHeight;
		}
	}

	void addDegree(int step){
		if (changeXY) {
			// abs keeps the heading non-negative when it steps below zero: (0 - 1) % 360 is -1,
			// which becomes 1.
			degree=Math.abs((degree+step)%360);
			// Each quadrant splits the step into sine and cosine parts; e.g. heading 120 leaves
			// 30, so x gains step·cos 30 and y gains step·sin 30.
			int tempDegree = degree%90;
			float s = (float)(this.step*Math.sin(tempDegree*Math.PI/180));
			float v = (float)(this.step*Math.cos(tempDegree*Math.PI/180));

			if(degree<90){
				x+= s;
				y-= v;
			}else if(degree<180){
				x+= v;
				y+= s;
			}else if(degree<270){
				x-= s;
				y+= v;
			}else{
				x-= v;
				y-= s;
			}
		}

		// Read in application order: the frame is scaled to width×height, rotated about (width/2,
		// width/2), then moved to (x, y).
		matrix.setTranslate(width / 2, width / 2);
		matrix.preRotate(degree);
		matrix.preTranslate(-width / 2, -width / 2);
		matrix.preScale(width/listBit.get(0).getWidth(), height/listBit.get(0).getHeight());
		matrix.postTranslate(x, y);
	}

	@Override
	public void pointDown(float downX, float downY) {
		// Clearing the box keeps further taps from hitting this sprite until it respawns and moves
		// again.
		if (!isPointed) {
			destRect.set(0, 0, 0, 0);
			isPointed=true;
		}
	}

}
