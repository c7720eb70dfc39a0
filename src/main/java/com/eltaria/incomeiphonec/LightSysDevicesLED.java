/*
 * Switches a flashlight LED by writing text to a sysfs brightness file found at one of two paths.
 * isSupported should run first: when only the second path exists it switches the shared static
 * PATH, which write then uses.
 */
package com.eltaria.incomeiphonec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LightSysDevicesLED{
	private static final String PATH1 = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
	private static final String PATH2 = "/sys/class/leds/flashlight/brightness";
	private static String PATH = PATH1;
	/**
	 * 是否可用
	 */
	public static boolean isSupported() {
		File file = new File(PATH);
		File file2 = new File(PATH2);
		if (!file.exists() && file2.exists()) {
			file = file2;
			PATH = PATH2;
		}
		return !file.exists() ? false : file.canWrite();
	}

	/**
	 * 开灯
	 */
	public static boolean ledOn() {
		return write("128\n");
	}

	/**
	 * 关灯
	 */
	public static boolean ledOff() {
		return write("0\n");
	}

	/**
	 * Returns false on any IOException while opening or writing; the finally block closes the
	 * writer again, also on failure.
	 */
	private static boolean write(String value) {
		File file = new File(PATH);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(value);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			return false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

}
