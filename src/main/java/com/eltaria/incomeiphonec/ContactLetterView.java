/*
 * Draws a vertical bar of the 27 entries in LETTERS and turns touches on it into letter choices.
 * Each entry gets an equal slice of the view's height. onTouchEvent maps the touch's y to a slice
 * index, keeps it in choose, tells the listener about each newly entered letter and redraws.
 * onDraw paints the chosen entry red and the rest dark gray.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter bar: "#" and A to Z. Touching or dragging over a letter tells the listener.
 */
public class ContactLetterView extends View {

	static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	OnTouchingLetterChangedListener listener;
	int choose = -1;
	Paint paint = new Paint();

	public ContactLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactLetterView(Context context) {
		super(context);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: at 540 px tall each of the 27 rows is 20 px, the text is 16 px, and its
		// baseline sits 4 px above the row's bottom edge.
		float itemHeight = getHeight() * 1f / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(itemHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same slicing as onDraw, so a touch hits the drawn letter: y=250 on a 540 px bar
		// gives 250/540*27 = 12.5, cast down to 12, which is "L". A y below the bar gives 27 or
		// more, which the range check drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the row changes, so dragging within one row reports its
			// letter once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
				invalidate();
			}
			break;
		// Up, cancel and any other action clear the choice so no letter stays red.
		default:
			choose = -1;
			invalidate();
			break;
		}
		// Returning true claims the gesture, so the view keeps getting the move events that follow
		// a down.
		return true;
	}
}
