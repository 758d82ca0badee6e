// Stand-in for the Nokia sound API (com.nokia.mid.sound), written for this project:
// only the members the game calls. It keeps the player's state but makes no sound.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private int loops;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new NullPointerException();
        }
    }

    public void play(int loops) {
        this.loops = loops;
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }

    /** Loop count of the last play call (0 = forever, as on the device). */
    public int getLoops() {
        return loops;
    }
}
