package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Play statistics, kept in the record store "stats": levels won and lost.
 */
class PlayerStats {
    static int won;
    static int lost;

    /**
     * Reads the statistics back; once any exist, Extras shows them.
     */
    static void load() {
        byte[] saved = ResourceLoader.readRecord("stats");
        if (saved != null) {
            won = saved[0] & 0xFF;
            lost = saved[1] & 0xFF;
        }
        GameState.extraEnabled = won + lost > 0;
    }

    /**
     * Levels finished.
     */
    static int count() {
        return won;
    }

    /**
     * Counts a level's end and saves the statistics.
     */
    static void add(final boolean win) {
        if (win) {
            won++;
        } else {
            lost++;
        }
        ResourceLoader.writeRecord("stats", new byte[] {(byte) won, (byte) lost});
        GameState.extraEnabled = true;
    }

    /**
     * Shows the statistics; dismissing them returns to the menu.
     */
    static void show() {
        Alert alert = new Alert(GameState.texts[77], GameState.texts[53] + " " + won + "\n" + GameState.texts[54] + " "
                + lost, null, null);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(NET_Lizard.midlet).setCurrent(alert, MenuScreen.game);
    }

    /**
     * The trial's end: back to the main menu, offering the full version.
     */
    static void finish() {
        MenuScreen.quitToMenu();
        GameState.showBuy();
    }
}
