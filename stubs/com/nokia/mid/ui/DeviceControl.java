// Stand-in for the Nokia UI API of the phone (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

/** Backlight and vibration of the device; the emulated phone has neither, so the calls do nothing. */
public class DeviceControl {

	public static void setLights(int light, int level) {
	}

	public static void startVibra(int frequency, long duration) {
	}
}
