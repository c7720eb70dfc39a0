/*
 * Robolectric tests for ImageMainActivity, the blur-wallpaper screen. pickPicture opens it from
 * MainActivity's settings panel and picks a 200×300 picture, black on the left half and white on
 * the right. The tests check the crop scale, the blur steps, setting and saving the wallpaper,
 * going back, and the about page and launcher shortcut. Blurring and saving run on the app's
 * worker threads, so the tests poll with await.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageMainActivityTest {

	ImageMainActivity a;

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the app's worker threads and runs what they hand to the main thread. */
	static void await(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of a 10 ms sleep plus 10 ms of main-looper time, about 5 seconds,
		// before asserting the condition.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the screen from the home screen's panel and picks a picture, left half black and right half white. */
	void pickPicture() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.set_btn).performClick();
		home.findViewById(R.id.set_image_blur).performClick();
		// Builds the activity from the intent MainActivity started, so it opens just as it would
		// from the panel.
		a = Robolectric.buildActivity(ImageMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
		click(R.id.btn_image_start);
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_choose_mode_view).getVisibility());
		click(R.id.btn_image_small_start);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		Canvas left = new Canvas(picture);
		// The clip confines the black to the left 100 columns, leaving a sharp black-white edge at
		// x=100.
		left.clipRect(0, 0, 100, 300);
		left.drawColor(Color.BLACK);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cropViewScalesBetweenOneAndTwo() throws Exception {
		pickPicture();
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_console_view).getVisibility());
		assertEquals("裁剪选区", text(R.id.image_top_text));
		// Starts at 1 and moves 0.01 per tap: five adds give 1.05, one sub 1.04, ten more subs
		// stop at 1.00, and 120 adds stop at 2.00.
		assertEquals("1S", text(R.id.image_scale_value));
		for (int i = 0; i < 5; i++)
			click(R.id.btn_image_scale_add);
		assertEquals("1.05S", text(R.id.image_scale_value));
		click(R.id.btn_image_scale_sub);
		assertEquals("1.04S", text(R.id.image_scale_value));
		for (int i = 0; i < 10; i++)
			click(R.id.btn_image_scale_sub);
		assertEquals("1.00S", text(R.id.image_scale_value));
		for (int i = 0; i < 120; i++)
			click(R.id.btn_image_scale_add);
		assertEquals("2.00S", text(R.id.image_scale_value));
	}

	int edgePixel() {
		// Reads the middle column of the blurred bitmap, which lies on the black-white edge, so
		// any real blur leaves a gray there.
		return a.bgView.blurBitmap.getPixel(a.bgView.blurBitmap.getWidth() / 2, 100);
	}

	void blurTo(int id, String shown) throws Exception {
		click(id);
		// Waits until the value reads as expected and the confirm button shows its 确定 label again.
		await(() -> text(R.id.image_blur_value).equals(shown) && text(R.id.btn_image_confirm).equals("确定"));
	}

	@Test
	public void blurStepsWithinItsBoundsAndReallyBlurs() throws Exception {
		pickPicture();
		// Draws bgView once into an offscreen bitmap before the crop is confirmed.
		a.bgView.draw(new Canvas(Bitmap.createBitmap(a.bgView.getWidth(), a.bgView.getHeight(), Bitmap.Config.ARGB_8888)));
		click(R.id.btn_image_confirm);
		assertEquals("设置壁纸", text(R.id.image_top_text));
		// The first confirm moves to the wallpaper stage, which must start at a blur of 20.
		await(() -> text(R.id.image_blur_value).equals("20B"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_blur_bar).getVisibility());
		int at20 = edgePixel();
		assertNotEquals(Color.BLACK, at20);
		assertNotEquals(Color.WHITE, at20);

		blurTo(R.id.btn_image_add_5, "25B");
		blurTo(R.id.btn_image_add_1, "26B");
		// A larger blur must change the edge pixel.
		assertNotEquals(at20, edgePixel());
		blurTo(R.id.btn_image_sub_5, "21B");
		blurTo(R.id.btn_image_sub_1, "20B");
		// Five below 5 lands on 1, not 0, so the blur never goes under 1.
		for (int i = 0; i < 4; i++)
			blurTo(R.id.btn_image_sub_5, new String[] { "15B", "10B", "5B", "1B" }[i]);
		// At 1, minus one does nothing: no work is started and the value stays 1B.
		click(R.id.btn_image_sub_1);
		assertFalse(a.backDoing);
		assertEquals("1B", text(R.id.image_blur_value));
	}

	@Test
	public void confirmSetsTheWallpaperSaveWritesAFileAndBackReturns() throws Exception {
		pickPicture();
		click(R.id.btn_image_confirm);
		await(() -> text(R.id.image_blur_value).equals("20B"));

		click(R.id.btn_image_confirm);
		await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The wallpaper set must match the blurred bitmap, with the screen's width.
		assertTrue(WallpaperStandIn.wallpaper.sameAs(a.bgView.blurBitmap));
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, WallpaperStandIn.width);

		click(R.id.btn_save_image);
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		String[] saved = new File(ImageMainActivity.IMAGE_PATH).list();
		// Saving must write a PNG file into IMAGE_PATH.
		assertTrue(saved.length > 0 && saved[0].endsWith(".png"));

		click(R.id.btn_back_image);
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_main_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.image_console_view).getVisibility());
	}

	@Test
	public void aboutAndShortcut() {
		// Built without picking a picture, since the about page and shortcut don't need one.
		a = Robolectric.buildActivity(ImageMainActivity.class).setup().get();
		click(R.id.btn_image_about);
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_about_view).getVisibility());
		click(R.id.btn_back_image_about);
		assertEquals(View.GONE, a.findViewById(R.id.image_about_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_main_view).getVisibility());

		click(R.id.btn_image_send);
		// The shortcut request must be the first broadcast the app sent.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("模糊壁纸", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ImageMainActivity.class.getName(), opens.getComponent().getClassName());
	}
}
