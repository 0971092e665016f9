package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * Play statistics, kept in the record store "stats": levels won and lost.
 */
class PlayerStats {
    static int won = -1;
    static int lost;

    /**
     * Levels finished.
     */
    static int count() {
        if (won < 0) {
            won = 0;
            try {
                RecordStore store = RecordStore.openRecordStore("stats", true);
                if (store.getNumRecords() > 0) {
                    byte[] saved = store.getRecord(1);
                    won = saved[0] & 0xFF;
                    lost = saved[1] & 0xFF;
                }
                store.closeRecordStore();
            } catch (Exception e) {
                UnDemo.out.println(e);
            }
        }
        return won;
    }

    /**
     * Counts a level's end and saves the statistics; once any exist, Extras shows them.
     */
    static void add(final boolean win) {
        count();
        if (win) {
            won++;
        } else {
            lost++;
        }
        byte[] saved = {(byte) won, (byte) lost};
        try {
            RecordStore store = RecordStore.openRecordStore("stats", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(saved, 0, saved.length);
            } else {
                store.setRecord(1, saved, 0, saved.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            UnDemo.out.println(e);
        }
        GameState.extraEnabled = true;
    }

    /**
     * Shows the statistics; dismissing them returns to the menu.
     */
    static void show() {
        count();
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
