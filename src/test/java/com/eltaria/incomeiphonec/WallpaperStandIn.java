package com.eltaria.incomeiphonec;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's wallpaper service, registered for every run in robolectric.properties:
 * Robolectric 4.18.1's own shadow of WallpaperManager names a class that SDK 35 lacks, so
 * WallpaperManager cannot load under it. It keeps the bitmap it is given and the width suggested.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {
	/**
	 * Static, so every WallpaperManager in a run writes to these same two fields.
	 */
	static Bitmap wallpaper;
	static int width;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
		wallpaper = bitmap;
		// Always returns 1; crop, allowBackup and which are ignored.
		return 1;
	}

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		width = minimumWidth;
	}
}
