/*
 * Stand-in for the ad SDK's entry class. The real SDK is not to be had here; this one only keeps
 * what the app hands it, and reaches no network.
 */
package com.fj;

import android.content.Context;

public class Pd {
	public static Context context;
	public static String appId, appKey;
	public static int icon;

	public static void set(Context c, String id, String key) {
		context = c;
		appId = id;
		appKey = key;
	}

	public static void setIcon(int resId) {
		icon = resId;
	}
}
