package com.eltaria.incomeiphonec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Alarm helpers for the ad alarm: the broadcast of the alarm reaches AppReceiver.
 */
public class AppTools {

	/**
	 * Returns the time that many seconds from now.
	 */
	static Calendar calculateAlarm(int seconds) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, seconds);
		return c;
	}

	/**
	 * Schedules one wake-up broadcast to AppReceiver at the given wall-clock time in milliseconds.
	 * FLAG_CANCEL_CURRENT replaces the pending intent, so an earlier alarm set here does not fire.
	 */
	static void enableAlert(Context context, long time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AppReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}
}
