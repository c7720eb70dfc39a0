/*
 * Tests of the incoming-call preview under its three call styles, which are set by preferences
 * that settings writes before each open. Each style's view uses the same ids for the caller texts.
 * The YES, NO, HIDE, BREAK and HF arrays give, by style index, the id that acts as that control.
 * Slides are simulated by a down, move and up touch on the style's handle, and the background
 * animation is checked through CallBgView's private layer list.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	/**
	 * Indexed by call style 0, 1 and 2. Styles 0 and 2 click a layout and style 1 clicks a button.
	 */
	static final int[] YES = { R.id.yes_layout, R.id.yes_btn, R.id.yes_layout };
	static final int[] NO = { R.id.no_layout, R.id.no_btn, R.id.no_layout };
	static final int[] HIDE = { R.id.hide_layout, R.id.hide_btn, R.id.hide_layout };
	static final int[] BREAK = { R.id.break_layout, R.id.break_btn, R.id.break_layout };
	static final int[] HF = { R.id.hf_layout, R.id.hf_btn, R.id.hf_layout };

	/**
	 * Stores all five values in one synchronous commit, so the activity built next sees the
	 * complete setting.
	 */
	static void settings(int callStyle, int answerMode, boolean yesHide, boolean animOpen, int animIndex) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("callStyle", callStyle).putInt("answerMode", answerMode).putBoolean("yesHide", yesHide)
				.putBoolean("animOpen", animOpen).putInt("animIndex", animIndex).commit();
	}

	static PreviewActivity open(Intent intent) {
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	/**
	 * Turns the animation on with index 0 and passes the contact name as an intent extra.
	 */
	static PreviewActivity open(int callStyle, int answerMode, boolean yesHide) {
		settings(callStyle, answerMode, yesHide, true, 0);
		return open(new Intent().putExtra("contactName", "老婆"));
	}

	static boolean shown(PreviewActivity a, int id) {
		return a.viewCall.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds a single event at y = 10 with no meta state. The event is recycled after dispatch
	 * because MotionEvent instances are pooled.
	 */
	static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the answer control of a style from its start by dx pixels and lets it go. */
	static void slideYes(PreviewActivity a, int style, float dx) {
		// Style 1 drags drag_btn and the other styles drag slide_yes_btn.
		View v = a.viewCall.findViewById(style == 1 ? R.id.drag_btn : R.id.slide_yes_btn);
		touch(v, MotionEvent.ACTION_DOWN, 5);
		touch(v, MotionEvent.ACTION_MOVE, 5 + dx);
		touch(v, MotionEvent.ACTION_UP, 5 + dx);
	}

	@Test
	public void eachStyleShowsTheRowOfItsAnswerModeAndTheCaller() {
		Class<?>[] views = { ViewIphone.class, ViewAndroid.class, ViewWin.class };
		for (int style = 0; style < 3; style++) {
			PreviewActivity a = open(style, 0, false);
			assertEquals(views[style], a.viewCall.getClass());
			assertTrue(shown(a, R.id.slider_yes_no_layout));
			assertFalse(shown(a, R.id.yes_no_layout));
			assertFalse(shown(a, R.id.hide_no_layout));
			assertEquals("~老婆~", ((TextView) a.viewCall.findViewById(R.id.call_contact_name)).getText().toString());
			assertEquals("移动 广东.广州", ((TextView) a.viewCall.findViewById(R.id.call_contact_location)).getText().toString());

			a = open(style, 1, false);
			assertTrue(shown(a, R.id.yes_no_layout));
			assertFalse(shown(a, R.id.slider_yes_no_layout));
			assertFalse(shown(a, R.id.hide_no_layout));
		}
		// Style 3 ends up as one of the three view classes, so any of them is accepted. Unlike
		// styles 0 to 2, the name has no tildes around it.
		settings(3, 0, false, true, 0);
		PreviewActivity a = open(new Intent().putExtra("contactName", "张三丰"));
		assertTrue(a.viewCall instanceof ViewIphone || a.viewCall instanceof ViewAndroid || a.viewCall instanceof ViewWin);
		assertEquals("张三丰", ((TextView) a.viewCall.findViewById(R.id.call_contact_name)).getText().toString());

		// the home tile's preview (loadDefault) picks a name of its own list
		a = open(new Intent().putExtra("loadDefault", true).putExtra("contactName", "张三丰"));
		// Names may carry tildes, so these are removed before checking membership in the list.
		String name = ((TextView) a.viewCall.findViewById(R.id.call_contact_name)).getText().toString();
		assertTrue(name, java.util.Arrays.asList(PreviewActivity.names).contains(name.replace("~", "")));
	}

	@Test
	public void timeTextOfEachStyle() {
		// Styles 0 and 1 show hours, " : " and minutes, followed by either " : " or three spaces
		// before the seconds. Style 2 splits minutes and seconds across two views, which are
		// joined here with a space, and its colon before the seconds is optional.
		String[] patterns = { "\\d{1,2} : \\d\\d( : |   )\\d\\d", "\\d{1,2} : \\d\\d( : |   )\\d\\d", "\\d{1,2}:\\d\\d :?\\d\\d" };
		for (int style = 0; style < 3; style++) {
			PreviewActivity a = open(style, 0, false);
			String time = style == 2
					? ((TextView) a.viewCall.findViewById(R.id.call_time_minute)).getText() + " "
							+ ((TextView) a.viewCall.findViewById(R.id.call_time_second)).getText()
					: ((TextView) a.viewCall.findViewById(R.id.call_time_view)).getText().toString();
			assertTrue(time, time.matches(patterns[style]));
		}
	}

	@Test
	public void slidingToTheEndAnswersAndAShortSlideSpringsBack() {
		for (int style = 0; style < 3; style++) {
			PreviewActivity a = open(style, 0, false);
			slideYes(a, style, 40);
			assertTrue(shown(a, R.id.slider_yes_no_layout));
			assertFalse(shown(a, R.id.hide_no_layout));
			View handle = a.viewCall.findViewById(style == 1 ? R.id.drag_btn : R.id.slide_yes_btn);
			// After a short slide the handle must be back at rest. For style 1 that is centred,
			// half of screen width minus handle width. For the other styles it is 0.
			int rest = style == 1 ? (a.getResources().getDisplayMetrics().widthPixels - handle.getLayoutParams().width) / 2 : 0;
			assertEquals(rest, ((android.widget.RelativeLayout.LayoutParams) handle.getLayoutParams()).leftMargin);

			// A 2000-pixel drag answers the call: the in-call row replaces the slider and the
			// activity keeps running. With yesHide on, answering finishes the activity instead.
			slideYes(a, style, 2000);
			assertTrue(shown(a, R.id.hide_no_layout));
			assertFalse(shown(a, R.id.slider_yes_no_layout));
			assertFalse(a.isFinishing());

			a = open(style, 0, true);
			slideYes(a, style, 2000);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void buttonsAnswerDeclineHangUpHideAndFlipHandsFree() {
		for (int style = 0; style < 3; style++) {
			PreviewActivity a = open(style, 1, false);
			a.viewCall.findViewById(YES[style]).performClick();
			assertTrue(shown(a, R.id.hide_no_layout));
			assertFalse(shown(a, R.id.yes_no_layout));

			View hf = a.viewCall.findViewById(HF[style]);
			// Hands-free is detected by the background's ConstantState changing on the first
			// click. The second click switches it back and must not finish the activity.
			Object off = hf.getBackground().getConstantState();
			hf.performClick();
			assertNotEquals(off, hf.getBackground().getConstantState());
			hf.performClick();
			assertFalse(a.isFinishing());

			// Hide and hang-up, pressed after answering, each finish the activity. Each case needs
			// a fresh activity because finishing ends the previous one.
			for (int[] ends : new int[][] { HIDE, BREAK }) {
				a = open(style, 1, false);
				a.viewCall.findViewById(YES[style]).performClick();
				a.viewCall.findViewById(ends[style]).performClick();
				assertTrue(a.isFinishing());
			}
			a = open(style, 1, false);
			a.viewCall.findViewById(NO[style]).performClick();
			assertTrue(a.isFinishing());

			a = open(style, 1, true);
			a.viewCall.findViewById(YES[style]).performClick();
			assertTrue(a.isFinishing());
		}
	}

	/**
	 * Reads the private layerList by reflection. The unchecked cast assumes that the list holds
	 * Layer elements.
	 */
	@SuppressWarnings("unchecked")
	static List<Layer> layers(CallBgView view) throws Exception {
		Field f = CallBgView.class.getDeclaredField("layerList");
		f.setAccessible(true);
		return (List<Layer>) f.get(view);
	}

	@Test
	public void animationSettingPicksTheLayers() throws Exception {
		// Animation indices 0, 1 and 2 give 15 Heart, 6 Quan and 400 Rain layers. The class of the
		// first layer identifies the kind.
		int[] counts = { 15, 6, 400 };
		Class<?>[] kinds = { Heart.class, Quan.class, Rain.class };
		for (int anim = 0; anim < 3; anim++) {
			settings(0, 0, false, true, anim);
			PreviewActivity a = open(new Intent());
			List<Layer> layers = layers(a.bgView);
			assertEquals(counts[anim], layers.size());
			assertEquals(kinds[anim], layers.get(0).getClass());
			assertTrue(a.bgView.animAble);
		}
		// With animOpen false, the background is not animating.
		settings(0, 0, false, false, 0);
		assertFalse(open(new Intent()).bgView.animAble);
	}
}
