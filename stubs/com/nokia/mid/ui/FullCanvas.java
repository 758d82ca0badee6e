// Stand-in for the Nokia UI API (com.nokia.mid.ui), written for this project:
// only the members the game calls, implemented on plain MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A canvas that covers the whole screen (MIDP 2.0 full-screen mode). */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
