package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * The player's own levels: the ids (level numbers) of the levels kept in the record store
 * "levels", one record each, in the order they were stored.
 */
class LevelData implements CommandListener {
    static int[] levelIds;
    static int selectedId;
    static int slot;
    static boolean editing;
    static List list;
    static Command back;

    /**
     * The stored ids, or null when none are stored.
     */
    static int[] loadIds() {
        try {
            RecordStore store = RecordStore.openRecordStore("levels", true);
            int count = store.getNumRecords();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = store.getRecord(i + 1)[0];
            }
            store.closeRecordStore();
            return count == 0 ? null : ids;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    static String[] loadNames() {
        int[] ids = loadIds();
        if (ids == null) {
            return null;
        }
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = GameState.levelTitle(ids[i]);
        }
        return names;
    }

    /**
     * Keeps level id with flag. Entries are found by id, which also finds the entry a level was
     * picked from (selectedId at slot): a level stored again keeps its one entry and takes flag.
     */
    static void store(final int id, final int selectedId, final int slot, final byte flag) {
        byte[] entry = {(byte) id, flag};
        try {
            RecordStore store = RecordStore.openRecordStore("levels", true);
            int at = 0;
            for (int i = 1; i <= store.getNumRecords(); i++) {
                if (store.getRecord(i)[0] == id) {
                    at = i;
                }
            }
            if (at == 0) {
                store.addRecord(entry, 0, entry.length);
            } else {
                store.setRecord(at, entry, 0, entry.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * The custom level being played.
     */
    static int currentId() {
        return GameState.customLevelId;
    }

    /**
     * A list of the game's levels by title; picking one opens its shop, Back returns to the menu.
     */
    static void browse() {
        list = new List(GameState.texts[73], List.IMPLICIT);
        for (int l = 1; l < GameState.levelCount; l++) {
            list.append(GameState.levelTitle(l), null);
        }
        back = new Command(GameState.texts[23], Command.BACK, 1);
        list.addCommand(back);
        list.setCommandListener(new LevelData());
        Display.getDisplay(NET_Lizard.midlet).setCurrent(list);
    }

    public void commandAction(final Command c, final Displayable d) {
        if (c != back) {
            MenuScreen.editLevel(list.getSelectedIndex() + 1);
        }
        Display.getDisplay(NET_Lizard.midlet).setCurrent(MenuScreen.game);
    }
}
