// Stand-in for the Nokia UI API of the phone (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

/** Backlight and vibration of the device; the emulated phone has neither, so only the levels are kept. */
public class DeviceControl {

	private static int[] lightLevels = new int[8];

	public static void setLights(int light, int level) {
		lightLevels[light] = level;
	}

	public static void startVibra(int frequency, long duration) {
	}
}
