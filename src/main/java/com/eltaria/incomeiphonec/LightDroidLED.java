package com.eltaria.incomeiphonec;

import android.os.IBinder;

/**
 * Flashlight of Motorola phones, switched through the "hardware" system service. Throws when
 * the phone has no such service.
 */
public class LightDroidLED {

	/**
	 * Every step is a reflective call, so a missing class, method or service shows up as the
	 * thrown exception.
	 */
	public void enable(boolean on) throws Exception {
		Class<?> serviceManager = Class.forName("android.os.ServiceManager");
		Object binder = serviceManager.getMethod("getService", String.class).invoke(null, "hardware");
		Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
		Object service = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
		service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, on);
	}
}
