package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Texts, tables and images from the resources, and the saved data in flags.
 */
class ResourceLoader {
    static ResourceLoader instance = new ResourceLoader();

    /**
     * Saved data: 0 sound, 1 volume, 2 vibration, 3 controls, 4 difficulty, 5 a save exists, 6 level,
     * 7 maxLevel, 8..11 money, 12..15 loadout.
     */
    static byte[] flags = new byte[16];
    static boolean dirty = false;

    /**
     * The UTF-8 resource /name.
     */
    String loadText(final String name) {
        try {
            return readText(ResourceLoader.class.getResourceAsStream("/" + name));
        } catch (Exception e) {
            throw new RuntimeException("/" + name);
        }
    }

    /**
     * All of in as UTF-8 text; in is closed.
     */
    static String readText(final InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Rows separated by an empty line, one cell a line.
     */
    String[][] loadTable(final String name) {
        String[] lines = split(loadText(name), '\n');
        Vector rows = new Vector();
        Vector cells = new Vector();
        for (int i = 0; i <= lines.length; i++) {
            if (i == lines.length || lines[i].length() == 0) {
                if (cells.size() > 0) {
                    String[] row = new String[cells.size()];
                    cells.copyInto(row);
                    rows.addElement(row);
                    cells.removeAllElements();
                }
            } else {
                cells.addElement(lines[i]);
            }
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /**
     * Splits s at every separator; a carriage return before a line break is dropped.
     */
    static String[] split(final String s, final char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                int end = i > start && s.charAt(i - 1) == '\r' ? i - 1 : i;
                parts.addElement(s.substring(start, end));
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Words wrapped to width pixels; every line break of the text starts a new line. A word wider
     * than width stands alone on its line. (Every caller asks for the breaks to be kept.)
     */
    String[] wrapText(final String text, final TextRenderer font, final int width, final boolean keepBreaks) {
        Vector lines = new Vector();
        String[] paragraphs = split(text.trim(), '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(paragraphs[p], ' ');
            String line = words[0];
            for (int i = 1; i < words.length; i++) {
                if (font.width(line + " " + words[i]) > width) {
                    lines.addElement(line);
                    line = words[i];
                } else {
                    line = line + " " + words[i];
                }
            }
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The image /name.png. A missing image throws an unchecked exception.
     */
    static Image loadImage(final String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            throw new RuntimeException("/" + name + ".png");
        }
    }

    static Image loadBackground(final String name) throws Exception {
        return Image.createImage("/" + name + ".png");
    }

    /**
     * Draws text at x, y clipped to the rectangle, then restores the full-screen clip. The
     * highlighted row is marked by its caller, so the text is drawn the same either way.
     */
    static void drawClippedText(final Graphics g, final TextRenderer font, final String text, final int clipX,
            final int clipY, final int clipWidth, final int clipHeight, final boolean highlighted, final int x,
            final int y, final int anchor) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        font.draw(g, text, x, y, anchor);
        g.setClip(0, 0, MenuScreen.SCREEN_WIDTH, MenuScreen.SCREEN_HEIGHT);
    }

    /**
     * Writes flags to the record store when they changed.
     */
    static void save() {
        if (dirty) {
            writeRecord("flags", flags);
            dirty = false;
        }
    }

    /**
     * Reads flags back from the record store, if it holds them.
     */
    static void load() {
        byte[] saved = readRecord("flags");
        if (saved != null) {
            System.arraycopy(saved, 0, flags, 0, Math.min(saved.length, flags.length));
        }
    }

    /**
     * The first record of the record store name, or null when it holds none.
     */
    static byte[] readRecord(final String name) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
        return data;
    }

    /**
     * Makes data the first record of the record store name.
     */
    static void writeRecord(final String name, final byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
