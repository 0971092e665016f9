/*
 * Lets the menus measure and draw text in one call per string; the game canvas builds a bold and a
 * plain white instance and measures menu row spacing with height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with its own colour: every draw sets both on the graphics.
 */
class TextRenderer {
    Font font;
    int color;

    TextRenderer(final Font font, final int color) {
        this.font = font;
        this.color = color;
    }

    int width(final String s) {
        return font.stringWidth(s);
    }

    int height() {
        return font.getHeight();
    }

    /**
     * Font and colour stay set on g afterwards, so later plain draws on g inherit them.
     */
    void draw(final Graphics g, final String s, final int x, final int y, final int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * offset and length select a run of s; Graphics throws if they reach outside it.
     */
    void drawSubstring(final Graphics g, final String s, final int offset, final int length, final int x, final int y,
            final int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawSubstring(s, offset, length, x, y, anchor);
    }
}
