/*
 * Tests of the two settings screens and the note screen. It covers on/off rows that flip a boolean
 * preference and their checkbox drawable, and choice dialogs that store an index and show its
 * name. It also covers the head picker grid and rows that start other screens or broadcast a
 * shortcut. prefs reads the same default preferences the activities write, so values can be
 * checked right after a click. Each row holds an inner set_content view that carries either the
 * checkbox background or the chosen name.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Returns the resource the row's set_content background was created from, which tells
	 * checkbox_checked from checkbox_uncheck.
	 */
	static int checkbox(Activity a, int row) {
		return shadowOf(a.findViewById(row).findViewById(R.id.set_content).getBackground()).getCreatedFromResId();
	}

	static String content(Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.set_content)).getText().toString();
	}

	@Test
	public void onOffRowsFlipSaveAndShowTheirCheckbox() {
		SetAppActivity a = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		int[] rows = { R.id.set_item1, R.id.set_item4, R.id.set_item5 };
		String[] keys = { "showOpen", "yesHide", "animOpen" };
		// Values used when nothing is stored: showOpen on, yesHide off, animOpen on.
		boolean[] defaults = { true, false, true };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(defaults[i] ? R.drawable.checkbox_checked : R.drawable.checkbox_uncheck, checkbox(a, rows[i]));
			a.findViewById(rows[i]).performClick();
			assertEquals(!defaults[i], prefs.getBoolean(keys[i], defaults[i]));
			assertEquals(defaults[i] ? R.drawable.checkbox_uncheck : R.drawable.checkbox_checked, checkbox(a, rows[i]));
		}
		// A new activity must show the flipped state, which proves the clicks were saved and not
		// only drawn.
		SetAppActivity again = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		for (int i = 0; i < rows.length; i++)
			assertEquals(defaults[i] ? R.drawable.checkbox_uncheck : R.drawable.checkbox_checked, checkbox(again, rows[i]));

		// The second row of the light settings controls autoOpenFlash, which is on by default.
		SetLightActivity light = Robolectric.buildActivity(SetLightActivity.class).setup().get();
		assertEquals(R.drawable.checkbox_checked, checkbox(light, R.id.set_item2));
		light.findViewById(R.id.set_item2).performClick();
		assertFalse(prefs.getBoolean("autoOpenFlash", true));
		assertEquals(R.drawable.checkbox_uncheck, checkbox(light, R.id.set_item2));
	}

	@Test
	public void choiceDialogsStoreAndShowTheChoice() {
		SetAppActivity a = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		assertEquals("质感", content(a, R.id.set_item2));
		int[] rows = { R.id.set_item2, R.id.set_item3, R.id.set_item6 };
		String[] keys = { "callStyle", "answerMode", "animIndex" };
		String[] names = { "随机", "按钮", "雪花" };
		// Picks item 3 for call style, 1 for answer mode and 2 for animation. Each dialog stores
		// the item index and the row then shows its name.
		int[] picks = { 3, 1, 2 };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(picks[i]);
			assertEquals(picks[i], prefs.getInt(keys[i], 0));
			assertEquals(names[i], content(a, rows[i]));
		}
	}

	/**
	 * Opening the head row hides that row and shows the grid. The looper is idled so pending
	 * layout runs before grid children are read.
	 */
	GridView heads(SetAppActivity a) {
		a.findViewById(R.id.set_item7).performClick();
		GridView grid = a.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.set_item7).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	static String headName(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.contact_item_name)).getText().toString();
	}

	@Test
	public void headsPickTheDefaultOrAskForACustomOne() throws Exception {
		// Removes any saved custom head, so the last tile starts without a custom picture.
		new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD").delete();
		SetAppActivity a = Robolectric.buildActivity(SetAppActivity.class).setup().visible().get();
		GridView grid = heads(a);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("默认头像", headName(grid, 0));
		// Choosing tile 2 stores headIndex 2 and moves the default label onto it, while tile 0
		// shows its own name again.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getInt("headIndex", 0));
		assertEquals("默认头像", headName(grid, 2));
		assertEquals("内置1", headName(grid, 0));

		// The last tile opens a dialog. Item 1, using the custom head, is refused while none
		// exists and leaves headIndex at 2.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("请先自定义", ShadowToast.getTextOfLatestToast());
		assertEquals(2, prefs.getInt("headIndex", 0));

		grid.performItemClick(grid.getChildAt(4), 4, 4);
		// Item 0 asks for an image with ACTION_GET_CONTENT, started for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Writes a 40x60 JPEG to the temp path under TUYA_PATH before delivering RESULT_OK.
		// Success saves DEFAULT_HEAD and selects tile 4.
		new File(TuyaImageManager.TUYA_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(TuyaImageManager.TUYA_PATH + "temp")) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD").exists());
		assertEquals(4, prefs.getInt("headIndex", 0));
	}

	@Test
	public void previewShortcutAndNoteRows() {
		SetAppActivity a = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		// The preview row starts PreviewActivity with loadDefault set, which makes the preview
		// pick a name from its own list.
		a.findViewById(R.id.set_item9).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("loadDefault", false));

		SetLightActivity light = Robolectric.buildActivity(SetLightActivity.class).setup().get();
		light.findViewById(R.id.set_item1).performClick();
		assertEquals(LightActivity.class.getName(), shadowOf(light).getNextStartedActivity().getComponent().getClassName());
		// The shortcut row broadcasts the launcher's install-shortcut intent, named "手电筒", whose
		// target opens LightActivity. get(0) relies on this being the first broadcast in the test.
		light.findViewById(R.id.set_item3).performClick();
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("手电筒", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LightActivity.class.getName(), opens.getComponent().getClassName());

		NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
		// The back button of the note screen finishes it.
		note.findViewById(R.id.btn_back).performClick();
		assertTrue(note.isFinishing());
	}
}
