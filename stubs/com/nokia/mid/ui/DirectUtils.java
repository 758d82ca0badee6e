// Stand-in for the Nokia UI API (com.nokia.mid.ui), written for this project:
// only the members the game calls, implemented on plain MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                               int x, int y, int width, int height, int manipulation, int format) {
            if (format != TYPE_USHORT_4444_ARGB) {
                throw new IllegalArgumentException("unsupported format " + format);
            }
            if (manipulation != 0) {
                throw new IllegalArgumentException("unsupported manipulation " + manipulation);
            }
            if (width <= 0 || height <= 0) {
                return;
            }
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                int src = offset + row * scanlength;
                int dst = row * width;
                for (int col = 0; col < width; col++) {
                    int p = pixels[src + col];
                    int a = transparency ? (p >> 12) & 0xf : 0xf;
                    rgb[dst + col] = (a * 17) << 24 | ((p >> 8) & 0xf) * 17 << 16
                            | ((p >> 4) & 0xf) * 17 << 8 | (p & 0xf) * 17;
                }
            }
            // Not g.drawRGB: MicroEmulator 2.0.4's drawRGB ignores translation and clip, throws
            // when the area leaves the target, and copies alpha instead of blending. Drawing an
            // RGB image is the same MIDP 2.0 operation and is done right there.
            g.drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
