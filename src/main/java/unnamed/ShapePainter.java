package unnamed;

import javax.microedition.lcdui.Graphics;

class ShapePainter {

    /**
     * Fills the rectangle with color at alpha (0..255) over what is already drawn.
     */
    static void fillTranslucent(final Graphics g, final int x, final int y, final int w, final int h, final int color,
            final int alpha) {
        int[] pixels = new int[w * h];
        int argb = alpha << 24 | color & 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }
}
