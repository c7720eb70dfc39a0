/*
 * Robolectric tests for the call overlay. An outgoing-call or phone-state broadcast should make
 * the app start CallService, whose mView shows the contact name, the location and the row of
 * controls for the call's state. Helpers write the preferences, send a broadcast, drain the main
 * looper, then run the recorded start themselves as the phone would. setUp puts one contact, 张三
 * with 13800138000, into the contacts provider before each test.
 */
package com.eltaria.incomeiphonec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.contacts.PhoneContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

	Application app;
	/**
	 * One controller serves all starts in a test, so later start commands reach the same service
	 * instance, as repeated startService calls would.
	 */
	ServiceController<CallService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneContactsProvider.class, PhoneContactsProvider.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put("display_name", "张三");
		row.put("sort_key", "zhang san");
		row.put("data1", "13800138000");
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), row);
	}

	/**
	 * callStyle is always 0 here. Going by the tests, answerMode 0 gives the slider row and 1 the
	 * buttons row, showOpen turns the overlay on, and yesHide closes it once a call is answered.
	 */
	void prefs(boolean showOpen, boolean yesHide, int answerMode) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showOpen", showOpen)
				.putBoolean("yesHide", yesHide).putInt("answerMode", answerMode).putInt("callStyle", 0).commit();
	}

	void outgoing(String number) {
		app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
				.putExtra("android.intent.extra.PHONE_NUMBER", number));
		// Idling runs the receivers queued on the main looper, so any service start is recorded
		// before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void phoneState(int state, String number) {
		// Sets the state TelephonyManager reports before the broadcast goes out, so both tell the
		// same call state.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state);
		Intent intent = new Intent("android.intent.action.PHONE_STATE");
		if (number != null)
			intent.putExtra("incoming_number", number);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the receiver asked for, as the phone would; null when none was asked for. */
	CallService runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null)
			return null;
		// Fails the test if the receiver started some other service.
		assertEquals(CallService.class.getName(), started.getComponent().getClassName());
		if (service == null)
			service = Robolectric.buildService(CallService.class, started).create();
		// Flags 0 and start id 1; the service is returned so the test can read its fields.
		return service.startCommand(0, 1).get();
	}

	boolean stopAsked() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		return stopped != null && stopped.getComponent().getClassName().equals(CallService.class.getName());
	}

	static String text(CallService s, int id) {
		return ((TextView) s.mView.findViewById(id)).getText().toString();
	}

	static boolean shown(CallService s, int id) {
		return s.mView.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void outgoingCallShowsContactLocationAndInCallRow() {
		prefs(true, false, 0);
		// The spaces and dashes must go, giving +8613800138000. That still matches the stored
		// 13800138000, so the contact's name appears wrapped in tildes.
		outgoing("+86 138-0013-8000");
		CallService s = runStartedService();
		assertNotNull(s.mView.getParent());
		assertEquals("+8613800138000", CallService.number);
		assertEquals("~张三~", text(s, R.id.call_contact_name));
		assertEquals("移动 北京", text(s, R.id.call_contact_location));
		assertTrue(shown(s, R.id.hide_no_layout));
		assertFalse(shown(s, R.id.slider_yes_no_layout));

		// A number with no contact shows the number itself as the name.
		outgoing("13911112222");
		s = runStartedService();
		assertEquals("13911112222", text(s, R.id.call_contact_name));
	}

	@Test
	public void incomingCallRowsFollowThePhoneState() {
		prefs(true, false, 0);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		CallService s = runStartedService();
		assertTrue(shown(s, R.id.slider_yes_no_layout));
		assertFalse(shown(s, R.id.hide_no_layout));

		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		runStartedService();
		assertTrue(shown(s, R.id.hide_no_layout));
		assertFalse(shown(s, R.id.slider_yes_no_layout));

		// Going idle asks for the service to stop, and destroying it must clear mView.
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(stopAsked());
		service.destroy();
		assertNull(s.mView);

		// buttons mode, and yesHide closes the window once the call is answered
		service = null;
		prefs(true, true, 1);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		s = runStartedService();
		assertTrue(shown(s, R.id.yes_no_layout));
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		runStartedService();
		assertTrue(stopAsked());
	}

	@Test
	public void hiddenShortOrSwitchedOffCallsShowNoNumber() {
		prefs(true, false, 1);
		// Ringing with no number shows the unknown-number and unknown-location texts.
		phoneState(TelephonyManager.CALL_STATE_RINGING, null);
		CallService s = runStartedService();
		assertEquals("未知号码", text(s, R.id.call_contact_name));
		assertEquals("未知归属地", text(s, R.id.call_contact_location));

		// A number as short as "10" starts nothing, whether incoming or outgoing.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "10");
		assertNull(shadowOf(app).getNextStartedService());
		outgoing("10");
		assertNull(shadowOf(app).getNextStartedService());

		// With showOpen false no event of any kind starts the service.
		prefs(false, false, 1);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		outgoing("13800138000");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void answerSendsTheHeadsetHookAndRejectStopsTheService() {
		prefs(true, false, 1);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		CallService s = runStartedService();
		// Answering must broadcast a HEADSETHOOK key down and then up, in that order, and switch
		// to the in-call row.
		s.mView.findViewById(R.id.yes_layout).performClick();
		List<Integer> keys = new ArrayList<Integer>();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("android.intent.action.MEDIA_BUTTON".equals(sent.getAction())) {
				KeyEvent key = sent.getParcelableExtra("android.intent.extra.KEY_EVENT");
				assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
				keys.add(key.getAction());
			}
		assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), keys);
		assertTrue(shown(s, R.id.hide_no_layout));

		// Both break_layout during a call and no_layout while ringing ask for the service to stop.
		s.mView.findViewById(R.id.break_layout).performClick();
		assertTrue(stopAsked());

		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		s = runStartedService();
		s.mView.findViewById(R.id.no_layout).performClick();
		assertTrue(stopAsked());
	}

	@Test
	public void handsFreeTurnsTheSpeakerOnAndRestoresTheVolume() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The volume is set to 2 first, so the test can tell it was restored to that value rather
		// than left at some default.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		prefs(true, false, 1);
		outgoing("13800138000");
		CallService s = runStartedService();
		View hf = s.mView.findViewById(R.id.hf_layout);
		hf.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		hf.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}
}
