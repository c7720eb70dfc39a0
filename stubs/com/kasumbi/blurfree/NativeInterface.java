/*
 * Stand-in for the native blur library, written in Java: a box blur, run three times (close to a
 * gaussian), horizontally then vertically.
 */
package com.kasumbi.blurfree;

import android.graphics.Bitmap;

public class NativeInterface {

	/**
	 * Writes src blurred by radius into dst; both are at least width x height.
	 */
	public static void nativeApplyFastBlur(Bitmap src, Bitmap dst, int width, int height, int radius) {
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, width, height, radius, 1, width);
			boxBlur(temp, pixels, height, width, radius, width, 1);
		}
		dst.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Blurs each of the lines of in along one direction: a line has len pixels step apart, and
	 * the lines start lineStep apart.
	 */
	static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, len) * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
				int p = in[start + clamp(i + radius + 1, len) * step];
				int q = in[start + clamp(i - radius, len) * step];
				a += (p >>> 24) - (q >>> 24);
				r += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
				g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
				b += (p & 0xff) - (q & 0xff);
			}
		}
	}

	static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
