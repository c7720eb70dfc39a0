/*
 * Animates one grid cell through a frame-stepped pop-up on the shared sprite list, moving one step
 * per draw call made with changeXY true. Frames 0 to 5 form the rise and fall, and frames 6 and up
 * are a hit sequence that pointDown starts.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

public class MouseItem extends MouseLayer {
	int inCount;
	int bitIndex;
	boolean hited;
	int stopCount;
	boolean backIn;
	List<Bitmap> bitList;
	Random random = new Random();

	public MouseItem(List<Bitmap> list, RectF rect) {
		bitList = list;
		destRect = rect;

		init();
	}

	/**
	 * On a random half of calls this sets a hidden wait of 10 to 29 steps; otherwise inCount keeps
	 * its value, 0 after a countdown, so rising starts at once.
	 */
	void init() {
		hited = false;
		bitIndex = 0;
		stopCount = 0;
		backIn = false;

		boolean out = random.nextBoolean();
		if (!out) {
			inCount = 10 + random.nextInt(20);
		}
	}

	@Override
	public void draw(Canvas canvas, boolean changeXY) {
		if (hited) {
			canvas.drawBitmap(bitList.get(bitIndex), null, destRect, null);

			if (changeXY) {
				// Hit frames run from 6 to the last, then jump to 5 and step down; with ten frames
				// the order is 6, 7, 8, 9, 5, 4, 3, 2, 1, then 0 and init.
				if (bitIndex >= 6) {
					bitIndex++;
				}

				if (bitIndex == bitList.size()) {
					bitIndex = 5;
				} else if (bitIndex < 6) {
					bitIndex--;
					if (bitIndex == 0) {
						hited = false;
						init();
					}
				}
			}

		} else {
			canvas.drawBitmap(bitList.get(bitIndex), null, destRect, null);

			if (changeXY) {
				if (inCount > 0) {
					inCount--;
					if (inCount == 0) {
						init();
					}
				} else {

					// At frame 5 the step that arrives sets stopCount to 10 and ten more steps
					// count it down, so the frame holds for eleven draws before falling.
					if (bitIndex == 5) {
						if (stopCount == 0) {
							stopCount = 10;
						} else if (stopCount > 0) {
							stopCount--;
						}
					} else {
						stopCount = 0;
					}

					if (stopCount == 0) {
						if (bitIndex < 5) {
							if (!backIn) {
								bitIndex++;
								if (bitIndex == 5) {
									backIn = true;
								}
							} else {
								bitIndex--;
								if (bitIndex == 0) {
									backIn = false;
									init();
								}
							}
						} else {
							bitIndex--;
							if (bitIndex == 0) {
								backIn = false;
								init();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean pointDown(float downX, float downY) {
		boolean realyDown = false;
		if (destRect.contains(downX, downY) && !hited && bitIndex > 0) {
			realyDown = true;
			hited = true;
			bitIndex = 6;
		}
		return realyDown;
	}
}
