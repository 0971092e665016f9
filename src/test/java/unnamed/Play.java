package unnamed;

import java.io.File;
import java.io.FileWriter;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the game in the emulator's headless device, as its start command does, and presses its
 * keys the way the emulator hands them on.
 */
class Play {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    // The last message the emulator showed, such as the link of a platform request.
    static String message = "";

    /**
     * Starts the MIDlet with the JAD's own lines and the extra ones given, and waits for the
     * sound prompt.
     */
    static void start(final String... jadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: NET_Lizard,,unnamed.NET_Lizard\nMIDlet-Name: NET_Lizard\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        Message.addListener(new MessageListener() {
            public void showMessage(final int level, final String title, final String text, final Throwable e) {
                message = text;
            }
        });
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "480",
                "unnamed.NET_Lizard", "--propertiesjad", jad.getPath()});
        await(() -> MenuScreen.game != null && MenuScreen.items != null);
    }

    /**
     * Presses and releases each key, waiting until the game loop has acted on it and drawn a frame.
     */
    static void press(final int... keys) throws Exception {
        for (int key : keys) {
            MenuScreen.game.keyPressed(key);
            while (GameState.keyNew) {
                Thread.sleep(5);
            }
            MenuScreen.game.keyReleased(key);
            Thread.sleep(120);
        }
    }

    static void type(final String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /**
     * Waits up to five seconds for the condition to hold, for work done off the test's thread.
     */
    static void await(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Answers the sound prompt with No, which leads to the main menu.
     */
    static void toMainMenu() throws Exception {
        press(FIRE);
    }

    /**
     * Moves the cursor to the entry reading text and selects it.
     */
    static void choose(final int text) throws Exception {
        for (int i = 0; i < 20 && !MenuScreen.items[MenuScreen.cursor].startsWith(GameState.texts[text]); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static boolean shows(final int text) {
        for (int i = 0; i < MenuScreen.itemCount; i++) {
            if (MenuScreen.items[i].equals(GameState.texts[text])) {
                return true;
            }
        }
        return false;
    }
}
