/*
 * Tests of the home screen: clock and date texts, the battery line, the sliding settings panel,
 * navigation from tiles and panel rows, and the alarm set on leaving. start builds a fresh visible
 * MainActivity for each test and keeps the controller for later lifecycle calls. The panel test
 * advances the main looper through slide so the animation finishes before the layout params are
 * read.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fj.Pd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		return controller.get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the expected text: the hour in 24-hour form without padding, a two-digit minute, the
	 * month, the day and the weekday name. MONTH counts from 0 and DAY_OF_WEEK counts from 1
	 * starting on Sunday, hence the +1 and the -1. Hour 9 and minute 5 give 9:05.
	 */
	static String clock(Calendar c) {
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		return String.format("%d:%02d %d月%d日 %s", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), weeks[c.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	@Test
	public void showsTwentyFourHourClockWithPaddedMinuteAndDate() {
		// Times are taken both before and after start, so the check still passes if a minute
		// boundary is crossed during setup.
		String before = clock(Calendar.getInstance());
		MainActivity a = start();
		String shown = text(a, R.id.main_time) + " " + text(a, R.id.main_date);
		String after = clock(Calendar.getInstance());
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	@Test
	public void batteryBroadcastShowsPercentAndCharging() {
		MainActivity a = start();
		// Level 37 on a scale of 50 must show 74 percent, so the level is scaled rather than shown
		// raw.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50);
		a.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("电量: 74%", text(a, R.id.main_power));

		// USB power shows the charging prefix, but a wireless plugged value is shown as not
		// charging.
		a.sendBroadcast(battery.putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充电: 74%", text(a, R.id.main_power));

		a.sendBroadcast(battery.putExtra("plugged", BatteryManager.BATTERY_PLUGGED_WIRELESS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("电量: 74%", text(a, R.id.main_power));
	}

	int leftMargin(MainActivity a) {
		return ((FrameLayout.LayoutParams) a.findViewById(R.id.main_layout).getLayoutParams()).leftMargin;
	}

	void slide() {
		// Assumes that 500 ms of clock time covers the whole slide animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void setButtonSlidesPanelOpenAndItsRowOrBackClosesIt() {
		MainActivity a = start();
		// The open offset is 200 dp converted to pixels, truncated by the int cast.
		int open = (int) (200 * a.getResources().getDisplayMetrics().density);

		// The set button, the first panel row, the menu key and the back key move the panel open,
		// closed, open and closed in turn.
		a.findViewById(R.id.set_btn).performClick();
		slide();
		assertEquals(open, leftMargin(a));
		a.findViewById(R.id.set_item1).performClick();
		slide();
		assertEquals(0, leftMargin(a));

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		slide();
		assertEquals(open, leftMargin(a));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		slide();
		assertEquals(0, leftMargin(a));
		assertFalse(a.isFinishing());

		// With the panel closed, back finishes the activity instead of sliding.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void tilesAndPanelRowsStartTheirScreens() {
		MainActivity a = start();
		// Six tiles and five panel ids are paired by index with the screen each must start.
		// getNextStartedActivity takes each intent off the queue, so every loop step sees only its
		// own intent.
		int[] ids = { R.id.main_item1, R.id.main_item2, R.id.main_item3, R.id.main_item4, R.id.main_item5,
				R.id.main_item6, R.id.set_item2, R.id.set_item3, R.id.set_item4, R.id.set_item5, R.id.set_image_blur };
		Class<?>[] screens = { PreviewActivity.class, ContactActivity.class, NumberActivity.class,
				QueryActivity.class, GameActivity.class, LightActivity.class, SetAppActivity.class,
				SetLightActivity.class, SelfActivity.class, NoteActivity.class, ImageMainActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void leavingSetsTheAdAlarmOnceAndItsBroadcastHandsTheIdsToPd() {
		// Sets the static starting values that the final assertions compare against.
		AppReceiver.adFree = true;
		Pd.appId = null;
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		start();
		// Going through the whole teardown must leave exactly one alarm about ten minutes ahead.
		// The delta allows two seconds for the time the test takes.
		controller.pause().stop().destroy();

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(now + 600 * 1000, alarm.triggerAtTime, 2000);
		AppReceiver.sendGetAdMessage(app);
		assertNull(alarms.getNextScheduledAlarm());

		// Delivers the alarm's saved intent as a broadcast. The receiver must then copy
		// AppReceiver's constants and drawable a into Pd's static fields and leave adFree true.
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppReceiver.IDS, Pd.appId);
		assertEquals(AppReceiver.MMS, Pd.appKey);
		assertEquals(R.drawable.a, Pd.icon);
		assertTrue(AppReceiver.adFree);
	}
}
