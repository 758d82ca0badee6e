// Stand-in for the Nokia sound API (com.nokia.mid.sound), written for this project:
// only the members the game calls. There is no sound device here: it plays nothing.
package com.nokia.mid.sound;

public class Sound {
    /**
     * Unlike the Nokia class, data and type are ignored.
     */
    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public void stop() {
    }
}
