// Stand-in for the Nokia UI API (com.nokia.mid.ui), written for this project:
// only the members the game calls, implemented on plain MIDP 2.0.
package com.nokia.mid.ui;

/** Pixel drawing on top of a MIDP Graphics; obtain one from DirectUtils.getDirectGraphics. */
public interface DirectGraphics {
    /** 16-bit pixels, 4 bits each of alpha, red, green, blue (alpha in the top nibble). */
    int TYPE_USHORT_4444_ARGB = 4444;

    /**
     * Draws width x height pixels taken from pixels[offset + row * scanlength + col] at (x, y).
     * Only format TYPE_USHORT_4444_ARGB and manipulation 0 are supported; with transparency
     * false every pixel is drawn opaque.
     */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format);
}
