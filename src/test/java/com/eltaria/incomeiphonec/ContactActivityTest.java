/*
 * Robolectric tests for ContactActivity's grid of contacts and its per-contact head pictures.
 * setUp puts six rows in the contacts provider, two of them the same 李四 row. It empties TUYA_PATH,
 * clears the image cache, saves one head picture for 王五, then opens the activity. The tests cover
 * the order and merging of rows, jumps from the letter bar, and the item menu for setting,
 * previewing and deleting a head. A contact without a picture file must show the shared bgSmall
 * bitmap.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.contacts.PhoneContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	ContactActivity a;
	GridView grid;

	static void addContact(String name, String sortKey) {
		ContentValues row = new ContentValues();
		row.put("display_name", name);
		row.put("sort_key", sortKey);
		row.put("data1", "13800138001");
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/data/phones"), row);
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PhoneContactsProvider.class, PhoneContactsProvider.AUTHORITY);
		// The grid must show 5 entries for these 6 rows, so the duplicate 李四 is merged. The "110"
		// sort key puts its contact first.
		String[][] people = { { "张三", "zhang san" }, { "李四", "li si" }, { "李四", "li si" }, { "王五", "wang wu" },
				{ "110报警", "110" }, { "Lucy", "Lucy" } };
		for (String[] p : people)
			addContact(p[0], p[1]);
		new File(TuyaImageManager.TUYA_PATH).mkdirs();
		for (File f : new File(TuyaImageManager.TUYA_PATH).listFiles())
			f.delete();
		TuyaImageManager.clearCache();
		// The picture is named after the contact, so only 王五 has its own head.
		saveImage(new File(TuyaImageManager.TUYA_PATH + "王五"));
		open();
	}

	void open() {
		a = Robolectric.buildActivity(ContactActivity.class).setup().visible().get();
		grid = a.findViewById(R.id.list_view);
		// Idling lets the contacts query finish and fill the grid before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void saveImage(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	String name(int position) {
		return ((ContactActivity.ContactItem) grid.getAdapter().getItem(position)).name;
	}

	Bitmap head(int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((BitmapDrawable) cell.findViewById(R.id.contact_item_image).getBackground()).getBitmap();
	}

	@Test
	public void gridListsContactsInSortKeyOrderWithTheirHeads() {
		assertEquals(5, grid.getAdapter().getCount());
		// Sorted by sort key without regard to case: "li si" comes before "Lucy" because i comes
		// before u, which a case-sensitive order would reverse.
		String[] names = { "110报警", "李四", "Lucy", "王五", "张三" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], name(i));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("110报警", ((TextView) cell.findViewById(R.id.contact_item_name)).getText().toString());
		assertSame(a.bgSmall, head(0));
		assertNotSame(a.bgSmall, head(3));

		// a finished query's cursor is closed once its rows are in the grid
		MatrixCursor rows = new MatrixCursor(new String[] { "display_name", "sort_key" });
		rows.addRow(new Object[] { "赵六", "zhao liu" });
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(a, "asyncQuery"), "onQueryComplete",
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null), ClassParameter.from(Cursor.class, rows));
		assertEquals("赵六", name(0));
		assertTrue(rows.isClosed());
	}

	void touchLetter(String letter) {
		View bar = a.findViewById(R.id.letter_view);
		// Aims at the middle of the letter's row with the same slicing ContactLetterView uses:
		// (index + 0.5) * height / 27.
		float y = (java.util.Arrays.asList(ContactLetterView.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / ContactLetterView.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void letterBarJumpsToTheFirstContactOfALetter() {
		// Twelve "amy" contacts sort after "110" and before the rest, pushing 王五 to position 15,
		// so the jump has to scroll the grid.
		for (int i = 10; i < 22; i++)
			addContact("Amy" + i, "amy " + i);
		open();
		View overlay = a.findViewById(R.id.overlay_view);
		TextView letter = a.findViewById(R.id.letter_text);
		touchLetter("W");
		assertEquals("W", letter.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王五", name(15));
		assertTrue(grid.getFirstVisiblePosition() > 0);
		assertTrue(grid.getFirstVisiblePosition() <= 15 && 15 <= grid.getLastVisiblePosition());

		// "#" must bring the grid back to the top.
		touchLetter("#");
		assertEquals("#", letter.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getFirstVisiblePosition());

		// After two seconds the letter overlay must be hidden. Touching B, under which no contact
		// sorts, must leave it hidden.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, overlay.getVisibility());
		touchLetter("B");
		assertEquals(View.GONE, overlay.getVisibility());
	}

	void menu(int position, int item) {
		// The item click opens the menu dialog; item 0 sets a head, 1 previews it and 2 deletes
		// it.
		grid.performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void setHeadCropsAndRenamesOrFails() throws Exception {
		// Position 4 is 张三, who has no head yet.
		menu(4, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri output = pick.getParcelableExtra("output");
		assertEquals(new File(TuyaImageManager.TUYA_PATH + "temp").getPath(), output.getPath());

		// Writing a picture where the crop output points lets the result succeed, after which a
		// file named 张三 must exist and the cell must show it.
		saveImage(new File(output.getPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(TuyaImageManager.TUYA_PATH + "张三").exists());
		assertNotSame(a.bgSmall, head(4));

		// Position 2 is Lucy. No picture is written to the output this time, so the result must
		// fail, show the note view and keep the default head.
		menu(2, 0);
		pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bg_add_note_view).getVisibility());
		assertSame(a.bgSmall, head(2));
	}

	@Test
	public void previewAndDeleteHead() {
		menu(3, 1);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("王五", preview.getStringExtra("contactName"));

		// The head must stay until the positive button is clicked. After idling, a toast confirms
		// the deletion and the default head is back.
		menu(3, 2);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(confirm);
		assertNotSame(a.bgSmall, head(3));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertSame(a.bgSmall, head(3));
	}
}
