/*
 * Robolectric tests of LightActivity: the torch that follows the autoOpenFlash preference and the
 * flash button, the battery text line, and the screen-light and police-light overlays. Before each
 * test, phoneWithFlash fakes a back camera that supports torch mode. open then stores the
 * preference before building the activity, because the activity already acts on it during setup.
 * The tests reach the camera the activity holds by reflection through its mCamera field.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

	ActivityController<LightActivity> controller;

	/**
	 * Runs before each test. It reports the flash feature as present, registers camera 0 as
	 * back-facing and stores off and torch as its supported flash modes. It then releases the
	 * camera, leaving it free for the activity to open.
	 */
	@Before
	public void phoneWithFlash() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		camera.release();
	}

	/**
	 * commit() writes synchronously, so the value is stored before buildActivity runs. The
	 * controller is kept so a test can drive later lifecycle steps such as pause.
	 */
	LightActivity open(boolean autoOpenFlash) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autoOpenFlash", autoOpenFlash).commit();
		controller = Robolectric.buildActivity(LightActivity.class).setup();
		return controller.get();
	}

	/**
	 * Throws NullPointerException when the activity holds no camera, for example after pause has
	 * set mCamera to null.
	 */
	static String flashMode(LightActivity a) {
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		return camera.getParameters().getFlashMode();
	}

	/**
	 * Returns the drawable resource the button background was inflated from. This is how the tests
	 * tell the pressed look (torch on) from the selected look (torch off).
	 */
	static int flashLook(LightActivity a) {
		return shadowOf(a.findViewById(R.id.btn_flash_light).getBackground()).getCreatedFromResId();
	}

	@Test
	public void torchFollowsTheSettingAndTheButtonAndGoesOffOnPause() {
		LightActivity a = open(true);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(a));
		assertEquals(R.drawable.light_flash_btn_press, flashLook(a));
		a.findViewById(R.id.btn_flash_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(a));
		assertEquals(R.drawable.light_flash_btn_select, flashLook(a));
		a.findViewById(R.id.btn_flash_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(a));

		// The camera reference is read before pause because pause clears mCamera, as the
		// assertNull below checks.
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		// Pausing must turn the torch off, release the camera, drop the field and finish the
		// activity.
		controller.pause();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ReflectionHelpers.getField(a, "mCamera"));
		assertTrue(a.isFinishing());

		// A fresh activity with the preference off shows the selected look and leaves the torch
		// off.
		a = open(false);
		assertEquals(R.drawable.light_flash_btn_select, flashLook(a));
		assertTrue(!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode(a)));
	}

	@Test
	public void withoutAFlashTheBatteryLineSaysSo() {
		// Overrides the feature set in phoneWithFlash, so the activity sees no flash even though
		// camera 0 is still registered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		LightActivity a = open(true);
		assertEquals("闪光灯无法使用", ((TextView) a.findViewById(R.id.text_light_battery)).getText().toString());
	}

	@Test
	public void batteryLine() {
		LightActivity a = open(false);
		// Level 57 on a scale of 100 must read as 57 percent. sendBroadcast only queues the
		// intent, so the main looper is idled to deliver it before the text is read.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100);
		a.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		TextView line = a.findViewById(R.id.text_light_battery);
		assertEquals("电量:57%", line.getText().toString());
		// The same Intent is reused, so level and scale stay the same. Adding plugged = 1 switches
		// the prefix to the charging wording.
		a.sendBroadcast(battery.putExtra("plugged", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充电:57%", line.getText().toString());
	}

	static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void screenLightAndPoliceLight() {
		LightActivity a = open(true);
		// Saves the window brightness so the test can check that closing the screen light restores
		// it.
		float before = a.getWindow().getAttributes().screenBrightness;
		View screen = a.findViewById(R.id.screen_light_view);
		// Opening the screen light shows the overlay, raises the brightness to 1.0 and turns the
		// torch off.
		a.findViewById(R.id.btn_screen_light).performClick();
		assertEquals(View.VISIBLE, screen.getVisibility());
		assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(a));
		// Each tap on the overlay moves it to the next colour. The first two taps give cyan and
		// then green (ARGB values).
		screen.performClick();
		assertEquals(0xFF00FFFF, color(screen));
		screen.performClick();
		assertEquals(0xFF00FF00, color(screen));
		a.findViewById(R.id.btn_back_screen_light).performClick();
		assertEquals(View.GONE, screen.getVisibility());
		assertEquals(before, a.getWindow().getAttributes().screenBrightness, 0);

		View police = a.findViewById(R.id.police_light_view);
		a.findViewById(R.id.btn_police_light).performClick();
		assertEquals(View.VISIBLE, police.getVisibility());
		// Expected colours as the clock advances: black, blue, black, blue, black, red. The waits
		// add up from the click, so the colours are checked at 50, 100, 150, 200, 250 and 400 ms.
		int[] expected = { 0xFF000000, 0xFF0000FF, 0xFF000000, 0xFF0000FF, 0xFF000000, 0xFFFF0000 };
		int[] waits = { 50, 50, 50, 50, 50, 150 };
		for (int i = 0; i < expected.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waits[i]));
			assertEquals(expected[i], color(police));
		}
		a.findViewById(R.id.btn_back_police_light).performClick();
		assertEquals(View.GONE, police.getVisibility());
		// A further second of clock time after closing leaves the colour at red, which shows that
		// the cycle stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0xFFFF0000, color(police));
	}
}
