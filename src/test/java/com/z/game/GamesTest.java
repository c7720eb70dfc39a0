/*
 * These tests run the game hub and its three games under Robolectric, with no real waiting or
 * screen. Clicks go through performClick, and taps are down/up pairs dispatched straight to the
 * game view. Timers run only when idle advances the main looper. Game objects move only when
 * frames draws the view onto an offscreen canvas. The tests share state through the default
 * SharedPreferences: best scores under gamescore1 to gamescore3, plus ringOpen and vibrateOpen.
 * Each game test clicks btn_restart before it plays, because the round starts only then.
 */
package com.z.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltaria.incomeiphonec.GameActivity;
import com.eltaria.incomeiphonec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/**
	 * Runs every main-looper task that falls due within the given time, so countdowns and spawn
	 * timers fire as if that much time had passed.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws the view as the screen would, frame by frame; the games move in their draws. */
	static void frames(View v, int count) {
		// Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out
		// with a size; the tests that draw build their activity with visible().
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++)
			v.draw(canvas);
	}

	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down and up share one time and position, so the view gets a tap with no movement
		// between them.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void hubShowsBestScoresStartsGamesAndSendsShortcuts() {
		// The seeded bests rise by 22 (12, 34, 56), so the loop can expect 12 + 22 * i; for i = 2
		// that is 56.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("gamescore1", 12).putInt("gamescore2", 34).putInt("gamescore3", 56).commit();
		GameActivity hub = Robolectric.buildActivity(GameActivity.class).setup().get();
		int[] scores = { R.id.game_score1, R.id.game_score2, R.id.game_score3 };
		int[] starts = { R.id.btn_start_game1, R.id.btn_start_game2, R.id.btn_start_game3 };
		int[] sends = { R.id.btn_send_desk1, R.id.btn_send_desk2, R.id.btn_send_desk3 };
		int[] icons = { R.drawable.game_icon1, R.drawable.game_icon2, R.drawable.game_icon3 };
		String[] names = { "捏蚂蚁", "打地鼠", "打飞机" };
		Class<?>[] games = { AntActivity.class, MouseActivity.class, PlaneActivity.class };
		for (int i = 0; i < 3; i++) {
			assertEquals("最高纪录：" + (12 + 22 * i), text(hub, scores[i]));
			hub.findViewById(starts[i]).performClick();
			assertEquals(games[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
			hub.findViewById(sends[i]).performClick();
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// The broadcast list keeps growing across iterations, so only its last entry belongs
			// to the button just clicked.
			Intent shortcut = sent.get(sent.size() - 1);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
			assertEquals(names[i], shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			assertEquals(hub.getResources().getResourceName(icons[i]), icon.resourceName);
			Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(games[i].getName(), opens.getComponent().getClassName());
		}
	}

	/** The start menu, the start, and the menu's sound, vibration and two-tap exit, shared by the games. */
	static void menuFlow(Activity a, String startNote) {
		View menu = a.findViewById(R.id.menu_view);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_resume).getVisibility());
		assertEquals("开始游戏", text(a, R.id.btn_restart));
		assertEquals(startNote, text(a, R.id.score_view));

		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// Both values are read first, with the same defaults the app's prefs use, so the check
		// holds whatever an earlier test stored; one click must flip both the label and the pref.
		boolean ring = prefs.getBoolean("ringOpen", true), vibrate = prefs.getBoolean("vibrateOpen", true);
		a.findViewById(R.id.btn_ring).performClick();
		a.findViewById(R.id.btn_vibrate).performClick();
		assertEquals(ring ? "音效关闭" : "音效开启", text(a, R.id.btn_ring));
		assertEquals(vibrate ? "震动关闭" : "震动开启", text(a, R.id.btn_vibrate));
		assertEquals(!ring, prefs.getBoolean("ringOpen", true));
		assertEquals(!vibrate, prefs.getBoolean("vibrateOpen", true));

		// A single exit tap only arms the exit and relabels the button; it takes the two taps
		// further down to finish the activity.
		a.findViewById(R.id.btn_exit).performClick();
		assertEquals("再点一次", text(a, R.id.btn_exit));
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btn_restart).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_bar).getVisibility());

		// Opening the menu during a round shows btn_resume, which stays hidden on the first start
		// menu.
		a.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_resume).getVisibility());
		a.findViewById(R.id.btn_exit).performClick();
		a.findViewById(R.id.btn_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachGameOpensOnItsStartMenu() {
		menuFlow(Robolectric.buildActivity(AntActivity.class).setup().get(), "60秒挑战看你能捏死几只蚂蚁？");
		menuFlow(Robolectric.buildActivity(MouseActivity.class).setup().get(), "60秒挑战看你能打几只？");
		menuFlow(Robolectric.buildActivity(PlaneActivity.class).setup().get(), "60滴血挑战看你能打几只？");
	}

	@Test
	public void antTapScoresOnceAndTheRoundEndsWithANewBest() {
		ActivityController<AntActivity> game = Robolectric.buildActivity(AntActivity.class).setup().visible();
		AntActivity a = game.get();
		a.findViewById(R.id.btn_restart).performClick();
		assertEquals("60秒", text(a, R.id.time_view));
		List<AntLayer> ants = ReflectionHelpers.getField(a.bgView, "antsList");
		AntLayer target = null;
		// Draws up to 500 frames until some ant has a size and a centre at positive coordinates,
		// that is, one that has been drawn on screen.
		for (int i = 0; i < 500 && target == null; i++) {
			frames(a.bgView, 1);
			for (AntLayer ant : ants)
				if (ant.destRect.width() > 0 && ant.destRect.centerX() > 0 && ant.destRect.centerY() > 0)
					target = ant;
		}
		float x = target.destRect.centerX(), y = target.destRect.centerY();
		// Counts every ant whose rect holds the tap point, because one tap scores each ant under
		// it; the target holds its own centre, so the count is at least 1.
		int under = 0;
		for (AntLayer ant : ants)
			if (ant.destRect.contains(x, y))
				under++;
		tap(a.bgView, x, y);
		assertEquals("成绩" + under, text(a, R.id.count_view));
		// A second tap on the same spot leaves the score unchanged, so an ant that has been
		// pinched cannot score again.
		tap(a.bgView, x, y);
		assertEquals("成绩" + under, text(a, R.id.count_view));

		idle(1000);
		assertEquals("59秒", text(a, R.id.time_view));
		// 65 seconds is past the 60-second round; no gamescore1 was seeded, so this round's count
		// becomes the new best.
		idle(65000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_resume).getVisibility());
		assertEquals("时间到！新纪录产生！\n本局捏死" + under + "只！", text(a, R.id.score_view));
		assertEquals(under, PreferenceManager.getDefaultSharedPreferences(a).getInt("gamescore1", 0));

		// a draw that comes after the bitmaps are freed paints nothing
		game.pause().stop().destroy();
		// Drawing after destroy must not throw, even though the game's bitmaps are gone by then.
		frames(a.bgView, 1);
	}

	@Test
	public void risenMoleScoresOnceAndTheRoundEnds() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("gamescore2", 5).commit();
		ActivityController<MouseActivity> game = Robolectric.buildActivity(MouseActivity.class).setup().visible();
		MouseActivity a = game.get();
		a.findViewById(R.id.btn_restart).performClick();
		List<MouseLayer> moles = ReflectionHelpers.getField(a.bgView, "mouseList");
		MouseItem risen = null, hidden = null;
		for (int i = 0; i < 500 && (risen == null || hidden == null); i++) {
			frames(a.bgView, 1);
			// Both are reset on every frame, so the risen mole and the hidden one come from the
			// same frame.
			risen = hidden = null;
			for (MouseLayer mole : moles)
				if (((MouseItem) mole).bitIndex > 0)
					risen = (MouseItem) mole;
				else
					hidden = (MouseItem) mole;
		}
		// A hidden mole scores nothing, a risen one scores once, and tapping it again adds
		// nothing.
		tap(a.bgView, hidden.destRect.centerX(), hidden.destRect.centerY());
		assertEquals("成绩0", text(a, R.id.count_view));
		tap(a.bgView, risen.destRect.centerX(), risen.destRect.centerY());
		assertEquals("成绩1", text(a, R.id.count_view));
		tap(a.bgView, risen.destRect.centerX(), risen.destRect.centerY());
		assertEquals("成绩1", text(a, R.id.count_view));

		idle(65000);
		// The seeded best of 5 beats this round's 1, so the text shows the old best and the pref
		// stays 5; the text must also survive a pause and resume.
		assertEquals("时间到！最高纪录：5只，\n本局打爆1只！", text(a, R.id.score_view));
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(a).getInt("gamescore2", 0));
		game.pause().resume();
		assertEquals("时间到！最高纪录：5只，\n本局打爆1只！", text(a, R.id.score_view));
	}

	@Test
	public void planesShootCollectGoldClearAndLoseLives() {
		PlaneActivity a = Robolectric.buildActivity(PlaneActivity.class).setup().visible().get();
		a.findViewById(R.id.btn_restart).performClick();
		PlaneBgView view = a.bgView;
		List<PlaneLayer> effects = ReflectionHelpers.getField(view, "effectList");
		// Steps the game 5 ms and one frame at a time, up to 5000 times, until a shot-down enemy
		// leaves an effect; the first effect is then taken as the gold to collect.
		for (int i = 0; i < 5000 && effects.isEmpty(); i++) {
			idle(5);
			frames(view, 1);
		}
		assertTrue(a.scoreCount > 0);
		PlaneEffect gold = (PlaneEffect) effects.get(0);

		float px = view.player.destRect.centerX(), py = view.player.destRect.centerY();
		long now = SystemClock.uptimeMillis();
		// The down lands on the plane's centre, so the moves that follow drag the plane toward the
		// gold.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		// the plane is drawn where the finger took it, and the next move meets the gold there
		for (int i = 0; i < 2; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, gold.goldRect.centerX(), gold.goldRect.centerY() + 1, 0));
			frames(view, 1);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, gold.goldRect.centerX(), gold.goldRect.centerY() + 1, 0));
		assertEquals(view.player.width, view.player.destRect.width(), 0.01f);
		assertTrue(a.goldCount > 20);
		assertEquals("金币" + a.goldCount, text(a, R.id.gold_view));

		// With 19 gold, one clear costs 10 and leaves 9; the second click, with 9 left, changes
		// nothing.
		a.goldCount = 19;
		a.findViewById(R.id.btn_clear).performClick();
		assertEquals("金币9", text(a, R.id.gold_view));
		a.findViewById(R.id.btn_clear).performClick();
		assertEquals("金币9", text(a, R.id.gold_view));

		List<PlaneLayer> bullets = ReflectionHelpers.getField(view, "hitList");
		// One frame is drawn before the bullets are cleared, so the new bullet is the only one
		// that can hit during the 5 ms idle, costing exactly one life.
		frames(view, 1);
		bullets.clear();
		int lives = a.planeCount;
		bullets.add(new PlaneHit(view.screenWidth, view.screenHeight, view.player.destRect.centerX(),
				view.player.destRect.centerY(), view.bullet2, 0));
		idle(5);
		assertEquals("生命" + (lives - 1), text(a, R.id.plane_view));
		// After the hit, lives - 2 more deaths leave one life and the menu stays hidden; the last
		// death ends the game and shows the menu.
		for (int i = 0; i < lives - 2; i++)
			a.playerDied();
		assertEquals(View.GONE, a.findViewById(R.id.menu_view).getVisibility());
		a.playerDied();
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_view).getVisibility());
		assertTrue(text(a, R.id.score_view).startsWith("游戏结束！新纪录产生！"));
	}
}
