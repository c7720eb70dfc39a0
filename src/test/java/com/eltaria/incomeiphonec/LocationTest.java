/*
 * Tests of number location lookup, the keypad query screen, the common-numbers list and the
 * own-table editor. LocationTool.createQuery answers from the app's data, but the file at
 * SelfActivity.LOCATION_FILENAME holds user rows, written as segment, space, location and CRLF,
 * and these win over that data. The file is deleted before each test, so the only own rows are
 * those from writeTable or from the SelfActivity dialogs. The editor tests drive AlertDialogs
 * through ShadowAlertDialog and check toasts and the file contents.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Same path the activity writes, so the tests can seed and inspect the table directly.
	 */
	File table = new File(SelfActivity.LOCATION_FILENAME);

	@Before
	public void clearOwnTable() {
		table.delete();
	}

	/**
	 * Parent directories are created first because FileOutputStream fails when they are missing.
	 * getBytes() uses the platform default charset.
	 */
	void writeTable(String text) throws Exception {
		table.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(table)) {
			out.write(text.getBytes());
		}
	}

	/**
	 * The third argument true adds the carrier in front. With isCalling false, area-code numbers
	 * also carry the code, so 02087654321 gives "020 广州" instead of "广州".
	 */
	static String location(String number, boolean isCalling) {
		return LocationTool.createQuery(RuntimeEnvironment.getApplication()).getLocation(number, isCalling, true);
	}

	@Test
	public void mobileNumbersWithOrWithoutCountryCode() {
		// A bare number, a number with +86 and a number with 86 all resolve to the same segment
		// answer.
		assertEquals("移动 广东.广州", location("13802201234", true));
		assertEquals("移动 广东.广州", location("+8613802201234", true));
		assertEquals("移动 广东.广州", location("8613802201234", true));
		assertEquals("联通 山东.济南", location("13000001234", true));
		assertEquals("移动 北京", location("13910001234", true));
		// The same lookup with the carrier flag false returns the region alone.
		assertEquals("广东.广州", LocationTool.createQuery(RuntimeEnvironment.getApplication()).getLocation("13802201234", true, false));
		// A segment with a known carrier but no region gives the carrier and an unknown-location
		// text. A few full numbers have fixed names that replace the segment answer.
		assertEquals("移动 未知归属地", location("13812345678", true));
		assertEquals("中国移动充值", location("13800138000", true));
		// a seven-digit segment in the query form
		assertEquals("移动 广东.广州", location("1380220", false));
	}

	@Test
	public void areaCodesAndSpecialNumbers() {
		assertEquals("广州", location("02087654321", true));
		assertEquals("020 广州", location("02087654321", false));
		assertEquals("0755 深圳", location("075512345678", false));
		// A too-short area number and a two-digit number both return an empty string, not null.
		assertEquals("", location("0201234", true));
		assertEquals("中国移动", location("10086", true));
		assertEquals("", location("12", true));
	}

	@Test
	public void ownTableOverridesTheAssets() throws Exception {
		writeTable("1390000 江苏.南京\r\n1380220 我的广州\r\n");
		// The own row beats the region from the app's data and comes back without a carrier, even
		// though the carrier flag is true.
		assertEquals("我的广州", location("13802201234", true));
		assertEquals("江苏.南京", location("+8613900001234", true));
	}

	@Test
	public void queryScreenKeysDeleteAndQuery() {
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
		// The keys spell 13802209. Delete removes the last digit, which leaves the seven-digit
		// segment 1380220 for the query.
		int[] keys = { R.id.one, R.id.three, R.id.eight, R.id.zero, R.id.two, R.id.two, R.id.zero, R.id.nine };
		for (int key : keys)
			a.findViewById(key).performClick();
		TextView number = a.findViewById(R.id.number_text);
		assertEquals("13802209", number.getText().toString());
		a.findViewById(R.id.delete).performClick();
		assertEquals("1380220", number.getText().toString());
		a.findViewById(R.id.query).performClick();
		assertEquals("移动 广东.广州", ((TextView) a.findViewById(R.id.result_text)).getText().toString());
	}

	@Test
	public void commonNumbersTabsAndDialing() {
		NumberActivity a = Robolectric.buildActivity(NumberActivity.class).setup().get();
		ListView list = a.findViewById(R.id.number_list);
		int[] tabs = { R.id.number_item1, R.id.number_item2, R.id.number_item3, R.id.number_item4, R.id.number_item5, R.id.number_item6 };
		String[] first = { "报警", "中国移动", "工商银行", "EMS", "消费者投诉", "中国人保" };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			// Each tab replaces the list contents. populateItems makes the ListView create its
			// child views, so getChildAt(0) is not null.
			shadowOf(list).populateItems();
			assertEquals(first[i], ((TextView) list.getChildAt(0).findViewById(R.id.number_title)).getText().toString());
		}
		a.findViewById(R.id.number_item2).performClick();
		shadowOf(list).populateItems();
		// The first row of the second tab must start ACTION_DIAL with tel:10086, which opens the
		// dialer without placing the call.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	SelfActivity self;

	/**
	 * Fills the two fields of the latest dialog and presses its positive button. The looper is
	 * idled so that work the click posts to the main thread runs before the test checks the
	 * result.
	 */
	void enter(String number, String location) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_number)).setText(number);
		((EditText) dialog.findViewById(R.id.input_location)).setText(location);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void add(String number, String location) {
		self.findViewById(R.id.btn_add).performClick();
		enter(number, location);
	}

	/**
	 * Clicking a row opens its item menu. In the tests below, item 0 opens the input dialog to
	 * edit the row and item 1 asks to delete it.
	 */
	void menu(int row, int item) {
		ListView list = self.findViewById(R.id.location_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	String tableText() throws Exception {
		return new String(Files.readAllBytes(table.toPath()));
	}

	@Test
	public void ownTableAddsEditsAndDeletesRows() throws Exception {
		self = Robolectric.buildActivity(SelfActivity.class).setup().get();
		add("1380220", "我的广州");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		add("1390000", "江苏.南京");
		// Rows are stored in insertion order, each as segment, one space, location and CRLF.
		assertEquals("1380220 我的广州\r\n1390000 江苏.南京\r\n", tableText());
		ListView list = self.findViewById(R.id.location_list);
		shadowOf(list).populateItems();
		// The list shows the segment and the location separated by two spaces, unlike the single
		// space in the file.
		assertEquals("1390000  江苏.南京", ((TextView) list.getChildAt(1).findViewById(R.id.location_text)).getText().toString());

		// Rejected inputs: a segment that does not start with 1, a six-digit segment and a blank
		// location.
		for (String[] bad : new String[][] { { "2380220", "某地" }, { "138022", "某地" }, { "1380221", " " } }) {
			add(bad[0], bad[1]);
			assertEquals("请看提示，正确输入", ShadowToast.getTextOfLatestToast());
		}
		// A segment already in the table is refused even with a different location, so dataList
		// stays at two rows.
		add("1390000", "别处");
		assertEquals("该号码段自定义归属地已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, self.dataList.size());

		// Editing row 0 rewrites that row in place and keeps the order of the file.
		menu(0, 0);
		enter("1380221", "改后");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1380221 改后\r\n1390000 江苏.南京\r\n", tableText());

		// Item 1 opens a confirmation dialog, and its positive button performs the delete.
		menu(0, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1390000 江苏.南京\r\n", tableText());
	}

	@Test
	public void theHundredthRowIsTheLast() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Seeds 99 rows, 1300000 to 1300098. One added row then reaches 100, and the next add
		// click shows a message mentioning 100 instead of the input dialog, leaving dataList at
		// 100.
		for (int i = 0; i < 99; i++)
			rows.append(1300000 + i).append(" 某地\r\n");
		writeTable(rows.toString());
		self = Robolectric.buildActivity(SelfActivity.class).setup().get();
		add("1399999", "第一百");
		assertEquals(100, self.dataList.size());
		self.findViewById(R.id.btn_add).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("100"));
		assertEquals(100, self.dataList.size());
	}
}
