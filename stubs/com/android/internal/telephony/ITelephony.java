/*
 * Stand-in for the phone's hidden telephony interface, with only the two calls the app makes, so
 * that CallView compiles. At run time the host's own class of this name is used.
 */
package com.android.internal.telephony;

/**
 * Only two methods here; the platform interface declares many more.
 */
public interface ITelephony {
	boolean endCall();

	void answerRingingCall();
}
