// Stand-in for the Nokia UI API of the phone (com.nokia.mid.sound), which no registry serves.
package com.nokia.mid.sound;

/** A sound on the device speaker. This one is silent, but keeps its state as the device does. */
public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	/** A loop count of 0 repeats until stop; the silent stand-in plays until stop either way. */
	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}

	public void setGain(int gain) {
	}
}
