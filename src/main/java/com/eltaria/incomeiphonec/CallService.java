/*
 * Shows a CallView as a system-alert window. Each start reads the static number, isIncome and
 * onConnect fields. When onConnect is set, the existing view switches to its talking style;
 * otherwise a new view is added for a number longer than 3 characters. removeView runs before each
 * add, so at most one overlay exists, and onDestroy removes it and frees its bitmaps.
 */
package com.eltaria.incomeiphonec;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

public class CallService extends Service {

	static String number = "";
	static boolean isIncome, onConnect;
	CallView mView;
	WindowManager.LayoutParams wmParams;
	WindowManager localWindowManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		localWindowManager = (WindowManager) this.getSystemService("window");

		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		if (onConnect) {
			onConnectListen();
		} else {
			// The default number "" never passes this check, so no overlay appears until a number
			// is set.
			if (number.length() > 3) {
				addView(number, isIncome);
			}
		}
	}

	public void addView(String number, boolean isIncome) {
		removeView();
		mView = new CallView(this, number, isIncome);
		localWindowManager.addView(mView, wmParams);
	}

	public void removeView() {
		if (mView != null) {
			localWindowManager.removeView(mView);
			// freeBitmap also stops the view's one-second timer and its background animation.
			mView.freeBitmap();
			mView = null;
		}
	}

	public void onConnectListen() {
		if (mView != null)
			mView.setTalkingBtnStyle();
	}

	@Override
	public void onDestroy() {
		removeView();
		super.onDestroy();
	}
}
