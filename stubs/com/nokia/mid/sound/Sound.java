// Stand-in for the Nokia tone player com.nokia.mid.sound.Sound (not served): the phone's
// own sound device, so it plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void play(int loops) {
	}

	public void stop() {
	}
}
