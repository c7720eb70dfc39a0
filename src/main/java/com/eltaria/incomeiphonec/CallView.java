/*
 * Builds the full-screen call overlay. It inflates the preview layout, resolves the caller's
 * contact name and location, and loads a background into CallBgView. It then adds one of three
 * ViewCall subclasses chosen by the "callStyle" preference. Button events from that view come back
 * through CallReplyListener to answer, end, hide or toggle the speaker. A one-second handler
 * refreshes the time and rebuilds the layout when the screen width changes. The owner must call
 * freeBitmap when removing the view so the timer and animation stop.
 */
package com.eltaria.incomeiphonec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

class CallView extends FrameLayout {

	/**
	 * getTelephony sets this field by reflection. It stays null if the lookup fails.
	 */
	private ITelephony iTelephony;
	/**
	 * This default label stays for hidden numbers.
	 */
	String contactName = "未知号码";
	Context mContext;
	boolean isIncome;
	float density;
	int screenWidth, screenHeight;
	ViewCall viewCall;

	/**
	 * The current voice-call volume is saved in currVolume before the speaker is turned on at
	 * maximum volume. CloseSpeaker restores that saved value, so it relies on OpenSpeaker having
	 * run first.
	 */
	void OpenSpeaker() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		}
	}

	int currVolume;

	void CloseSpeaker() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean off = audioManager.isSpeakerphoneOn();
		if (off) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
		}
	}

	/**
	 * If answerRingingCall throws, including a NullPointerException when iTelephony is null, the
	 * method returns without switching to the talking style.
	 */
	void yesCall() {
		// below 2.3 (API 9) the telephony service can answer directly; otherwise simulate a headset button
		if (Build.VERSION.SDK_INT < 9) {
			getTelephony();
			try {
				iTelephony.answerRingingCall();
			} catch (Exception e) {
				return;
			}
		} else {
			answerIncome();
		}

		setTalkingBtnStyle();
	}

	/**
	 * Failures are swallowed and the service is stopped either way. Its onDestroy then removes
	 * this overlay.
	 */
	void endCall() {
		getTelephony();
		try {
			iTelephony.endCall();
		} catch (Exception | NoSuchMethodError e) {
		}

		mContext.stopService(new Intent(mContext, CallService.class));
	}

	private void answerIncome() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Without a wired headset, a headset plug-in is broadcast first so that the media-button
		// events are treated as headset input. The unplug at the end undoes it. The headset hook
		// key is sent as a down event and then an up event.
		boolean headsetOn = audioManager.isWiredHeadsetOn();
		if (!headsetOn) {
			try {
				Intent plugIn = new Intent("android.intent.action.HEADSET_PLUG");
				plugIn.putExtra("state", 1);
				plugIn.putExtra("microphone", 0);
				plugIn.putExtra("name", "");
				mContext.sendOrderedBroadcast(plugIn, null);
				Intent down = new Intent("android.intent.action.MEDIA_BUTTON");
				down.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				mContext.sendOrderedBroadcast(down, null);
				Intent up = new Intent("android.intent.action.MEDIA_BUTTON");
				up.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				mContext.sendOrderedBroadcast(up, null);
				Intent plugOut = new Intent("android.intent.action.HEADSET_PLUG");
				plugOut.putExtra("state", 0);
				plugOut.putExtra("microphone", 0);
				plugOut.putExtra("name", "");
				mContext.sendOrderedBroadcast(plugOut, null);

			} catch (Exception e) {
				// If any broadcast throws, only a key-up event is sent as a fallback.
				Intent up = new Intent("android.intent.action.MEDIA_BUTTON");
				up.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				mContext.sendOrderedBroadcast(up, null);

			}
		} else {
			// With a real headset plugged in, only the down and up key pair is needed.
			Intent down = new Intent("android.intent.action.MEDIA_BUTTON");
			down.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(down, null);
			Intent up = new Intent("android.intent.action.MEDIA_BUTTON");
			up.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			mContext.sendOrderedBroadcast(up, null);

		}

	}

	public void getTelephony() {
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		// If the method lookup fails, getITelephonyMethod stays null and iTelephony is left unset.
		Method getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null); // 获取声明的方法
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// Catching NullPointerException covers the case where the method lookup above failed
			// and getITelephonyMethod is null.
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telMgr, (Object[]) null); // 获取实例

		} catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	public CallView(Context context, String number, boolean isIncome) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.preview, this);
		mContext = context;
		this.isIncome = isIncome;

		opts.inTargetDensity = new TypedValue().density;
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The height uses the same 25 * density reduction as CallBgView, so both size the
		// background the same way.
		screenHeight = getResources().getDisplayMetrics().heightPixels - (int)(density * 25);

		String location = "未知归属地";
		// A hidden number (unknow_number) gets no contact or location lookup, and the default
		// labels stay.
		if (!number.equals(OutCallReceiver.unknow_number)) {
			contactName = getContactName(number);
			String loc = LocationTool.createQuery(mContext).getLocation(number, true, true);
			// An empty lookup result keeps the default location label.
			if (loc.length() > 0)
				location = loc;
		}

		// prefs must be set before setBg runs, because setBg reads "headIndex" from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		yesHide = prefs.getBoolean("yesHide", false);
		int answerMode = prefs.getInt("answerMode", 0);
		int callStyle = prefs.getInt("callStyle", 0);

		setBg();
		// The last STYLE_NAMES entry means random, picked among the other styles the same way as
		// the animation index.
		if (callStyle == SetAppActivity.STYLE_NAMES.length - 1) {
			// 随机选择一个风格
			Random r = new Random();
			callStyle = r.nextInt(SetAppActivity.STYLE_NAMES.length - 1);
		}

		switch (callStyle) {
		case 0:
			viewCall = new ViewIphone(mContext, isIncome, answerMode);
			break;
		case 1:
			viewCall = new ViewAndroid(mContext, isIncome, answerMode);
			break;
		case 2:
			viewCall = new ViewWin(mContext, isIncome, answerMode);
			break;
		}

		addView(viewCall, new RelativeLayout.LayoutParams(-1, -1));
		viewCall.updateInfoView(contactName, location);
		// The listener is attached after construction, so buttons in viewCall route to yesCall,
		// endCall, stopping the service or the speaker toggles.
		viewCall.replyListen = new CallReplyListener();

		// The time is shown at once and then refreshed each second by the runnable.
		viewCall.updateTimeView();
		startTimeHandle();
	}

	Bitmap bgBitmap;
	BitmapFactory.Options opts = new BitmapFactory.Options();
	CallBgView bgView;

	/**
	 * The timer stops first so the runnable cannot call setBg again. Clearing bgView's bitmap also
	 * stops its redraw loop.
	 */
	void freeBitmap() {
		stopTimeHandle();
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
			bgView.setBgBitmap(null);
		}
	}

	/**
	 * The background is chosen in this order: a file named after the contact under TUYA_PATH,
	 * then, when headIndex is 4, the DEFAULT_HEAD file, then the bundled bg(i+1).jpg. headIndex 2
	 * gives bg3.jpg, and headIndex 4 with no file falls back to bg1.jpg.
	 */
	void setBg() {
		// The old bitmap is recycled first because setBg runs again whenever the screen width
		// changes.
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		String path = TuyaImageManager.TUYA_PATH + contactName;
		File f = new File(path);
		if (f.exists()) {
			bgBitmap = BitmapFactory.decodeFile(path, opts);
		}

		if (bgBitmap == null) {
			int i = prefs.getInt("headIndex", 0);
			if (i == 4) {
				File file = new File(TuyaImageManager.TUYA_PATH + "DEFAULT_HEAD");
				if (file.exists()) {
					bgBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
				}
			}
			if (bgBitmap == null) {
				if (i == 4)
					i = 0;
				try (InputStream in = getClass().getResourceAsStream("/res/drawable-hdpi/bg" + (i + 1) + ".jpg")) {
					bgBitmap = BitmapFactory.decodeStream(in, null, opts);
				} catch (IOException e) {
				}
			}
		}

		// The chosen bitmap is passed with the current screen width and height and replaced by the
		// result.
		bgBitmap = PreviewActivity.createMatchBitmap(bgBitmap, screenWidth, screenHeight);

		if (bgView == null) {
			bgView = (CallBgView) findViewById(R.id.call_bg_view);
		}
		// init runs before setBgBitmap so the layers are rebuilt for the current screen size.
		bgView.init();
		bgView.setBgBitmap(bgBitmap);

		boolean animOpen = prefs.getBoolean("animOpen", true);
		bgView.setAnimAble(animOpen);
	}

	boolean yesHide;
	SharedPreferences prefs;

	/**
	 * Both yesCall and CallService.onConnectListen call this, and the hided flag makes only the
	 * first call act. With "yesHide" set the whole overlay closes; otherwise the buttons switch to
	 * the talking style.
	 */
	public void setTalkingBtnStyle() {
		if (!hided) {
			hided = true;
			// 隐藏窗口
			if (yesHide)
				mContext.stopService(new Intent(mContext, CallService.class));
			else {
				viewCall.setTalkingBtnStyle();
			}
		}
	}

	boolean hided;

	class CallReplyListener implements ICallReplyListener {

		@Override
		public void onYesReply() {
			yesCall();
		}

		@Override
		public void onNoReply() {
			endCall();
		}

		@Override
		public void onHideReply() {
			mContext.stopService(new Intent(mContext, CallService.class));
		}

		@Override
		public void onHfReply(boolean b) {
			if (b)
				OpenSpeaker();
			else
				CloseSpeaker();
		}
	}

	void startTimeHandle() {
		mHandle.postDelayed(runable, 1000);
	}

	void stopTimeHandle() {
		mHandle.removeCallbacks(runable);
	}

	private Handler mHandle = new Handler();

	Runnable runable = new Runnable() {
		@Override
		public void run() {
			// A width different from the stored one means the screen dimensions changed. The
			// stored size is then updated, the slide layout reset and the background reloaded at
			// the new size.
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			if (width != screenWidth) {
				screenWidth = width;
				screenHeight = height - (int)(density * 25);

				viewCall.initSlideLayout();
				setBg();
			}
			viewCall.updateTimeView();
			// The runnable reposts itself, so it repeats every second until stopTimeHandle removes
			// it.
			startTimeHandle();

		}
	};

	/**
	 * The name is looked up first by an exact NUMBER match. If that finds nothing, the PhoneLookup
	 * filter URI is queried. If neither query yields a name, the number itself is returned as the
	 * label.
	 */
	public String getContactName(String phoneNumber) {
		String contactName = "";
		ContentResolver cr = mContext.getContentResolver();
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { phoneNumber }, null);
		if (pCur.getCount() <= 0) {
			pCur.close();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber);
			pCur = cr.query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
			if (pCur.getCount() > 0) {
				pCur.moveToPosition(0);
				contactName = pCur.getString(0);
			}
		} else {
			pCur.moveToPosition(0);
			contactName = pCur.getString(0);
		}
		pCur.close();
		if (contactName.length() == 0)
			contactName = phoneNumber;
		return contactName;
	}
}
