/*
 * Handles a broadcast by setting adFree and passing IDS and MMS to Pd. sendGetAdMessage schedules
 * an alarm through AppTools only while adFree is set and then clears the flag, so it schedules at
 * most once between broadcasts.
 */
package com.eltaria.incomeiphonec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fj.Pd;

import java.util.Calendar;

public class AppReceiver extends BroadcastReceiver {
	final static String IDS = "YOUR_APP_ID";
	final static String MMS = "YOUR_APP_KEY";
	public static boolean adFree = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		initAd(context);
	}

	public static void sendGetAdMessage(final Context context) {
		if (adFree) {
			adFree = false;
			// 10 * 60 = 600 is passed to AppTools.calculateAlarm, and the resulting Calendar time
			// in milliseconds becomes the alarm time.
			Calendar cal = AppTools.calculateAlarm(10 * 60);
			long t = cal.getTimeInMillis();

			AppTools.enableAlert(context, t);
		}
	}

	void initAd(final Context context) {
		adFree = true;
		Pd.set(context, IDS, MMS);
		Pd.setIcon(R.drawable.a);
	}
}
