// Stand-in for the Nokia UI API's DeviceControl (not served): vibration and back-light
// belong to the phone, so these calls only note what the game asked for.
package com.nokia.mid.ui;

public class DeviceControl {

	private static int lightLevel = -1;

	public static void startVibra(int frequency, long duration) {
		System.out.println("DeviceControl: vibra " + duration + " ms");
	}

	public static void stopVibra() {
	}

	public static void setLights(int light, int level) {
		if (level != lightLevel) {
			lightLevel = level;
			System.out.println("DeviceControl: lights " + level);
		}
	}
}
