/*
 * Drives the level list, the stored-level menu, the statistics alert and the level store through
 * key presses and direct calls to LevelData's command handler. The tests run in name order and
 * share the game's static state. b ends the level that a started, e counts the wins that d made,
 * and g reads the store that f filled. Each test leaves the main menu showing for the next one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Browsing the game's levels, the player's own levels and the statistics, played from the start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Play.start appends this line to the JAD and returns at the sound prompt, which
        // toMainMenu answers.
        Play.start("Game-Server: http://localhost:1/");
        Play.toMainMenu();
    }

    static Display display() {
        return Display.getDisplay(NET_Lizard.midlet);
    }

    /**
     * Browses the levels and picks level l, as the list's select does.
     */
    static void browse(final int l) throws Exception {
        Play.choose(73);
        Play.await(() -> display().getCurrent() instanceof List);
        List list = (List) display().getCurrent();
        // Row i of the list is level i + 1, so levelCount - 1 rows cover levels 1 to levelCount -
        // 1, and browse(5) selects index 4.
        assertEquals(GameState.levelCount - 1, list.size());
        list.setSelectedIndex(l - 1, true);
        // A new LevelData receives the select as the list's listener would, and the game then puts
        // its canvas back, which is what the next await waits for.
        new LevelData().commandAction(List.SELECT_COMMAND, list);
        Play.await(() -> display().getCurrent() == MenuScreen.game);
        Thread.sleep(100);
    }

    @Test
    public void a_browsingOpensTheShopOfThePickedLevel() throws Exception {
        browse(5);
        assertSame(MenuScreen.game, display().getCurrent());
        assertEquals(29, MenuScreen.screenState);
        assertEquals(8000, GameState.money);
        assertTrue(GameState.customLevel);
        // LEFT then FIRE starts the picked level, which unpauses the game and loads level 5.
        Play.press(Play.LEFT, Play.FIRE);
        assertFalse(GameState.paused);
        assertEquals(5, LevelStandIn.loaded);
    }

    @Test
    public void b_quittingStoresNothingBeforeTwoLevelsAreWon() throws Exception {
        // '0' is the MIDP KEY_NUM0 code, which LevelStandIn.key turns into a loss (reason 17).
        // FIRE then returns to the main menu, where nothing has been stored: levelIds stays null
        // and no row reads texts[74].
        Play.press('0', Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        assertNull(LevelData.levelIds);
        assertFalse(Play.shows(74));
    }

    @Test
    public void c_leavingTheListReturnsToTheMenuWhereItWas() throws Exception {
        Play.choose(73);
        // The cursor is read after choose has selected the entry and compared after
        // LevelData.back, so leaving the list must not move it.
        int cursor = MenuScreen.cursor;
        Play.await(() -> display().getCurrent() instanceof List);
        new LevelData().commandAction(LevelData.back, display().getCurrent());
        Play.await(() -> display().getCurrent() == MenuScreen.game);
        assertSame(MenuScreen.game, display().getCurrent());
        assertEquals(1, MenuScreen.screenState);
        assertEquals(cursor, MenuScreen.cursor);
    }

    @Test
    public void d_quittingAfterTwoWinsStoresTheLevelInMyLevels() throws Exception {
        Play.choose(2);
        // '5' is KEY_NUM5, which ends a non-network level as won (reason 1); this sequence wins
        // two levels in a row.
        Play.press(Play.FIRE, Play.LEFT, Play.FIRE, '5', Play.FIRE, Play.LEFT, Play.FIRE, '5', Play.FIRE);
        assertEquals(2, PlayerStats.count());
        Play.press(Play.SOFT_RIGHT);
        browse(5);
        // Browsed level 5 is played again and then quit through texts[25] with DOWN, FIRE, which
        // stores it, so levelIds holds just 5 and the first menu row reads texts[74].
        Play.press(Play.LEFT, Play.FIRE, Play.SOFT_RIGHT);
        Play.choose(25);
        Play.press(Play.DOWN, Play.FIRE);
        assertArrayEquals(new int[] {5}, LevelData.levelIds);
        assertEquals(GameState.texts[74], MenuScreen.items[0]);

        Play.press(Play.UP);
        Play.choose(74);
        // The stored levels are listed by title, followed by a texts[23] row.
        assertEquals(51, MenuScreen.screenState);
        assertEquals(GameState.levelTitle(5), MenuScreen.items[0]);
        assertEquals(GameState.texts[23], MenuScreen.items[1]);
        Play.press(Play.FIRE);
        assertEquals(29, MenuScreen.screenState);
        Play.press(Play.LEFT, Play.FIRE);
        assertEquals(5, LevelStandIn.loaded);
        // This third win, on stored level 5, is counted in e's statistics.
        Play.press('5', Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void e_extrasShowsTheStatisticsThenTheMenu() throws Exception {
        Play.choose(77);
        Play.await(() -> display().getCurrent() instanceof Alert);
        Alert alert = (Alert) display().getCurrent();
        // texts[53] is the line LevelStandIn.end uses for a won level; 3 is d's two wins in a row
        // plus its win on stored level 5.
        assertTrue(alert.getString().startsWith(GameState.texts[53] + " 3\n"));
        // The alert is dismissed by putting the game canvas back directly.
        display().setCurrent(MenuScreen.game);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void f_theStoreKeepsOneEntryALevelAcrossReloads() {
        LevelData.store(5, 0, 0, (byte) 0);
        LevelData.store(7, 0, 0, (byte) 0);
        // Storing level 5 again keeps a single entry for it, so the ids stay {5, 7} in
        // first-stored order.
        LevelData.store(5, 5, 0, (byte) 1);
        assertArrayEquals(new int[] {5, 7}, LevelData.loadIds());
        assertArrayEquals(new String[] {GameState.levelTitle(5), GameState.levelTitle(7)}, LevelData.loadNames());
    }

    @Test
    public void g_theNetworkLevelRowCountsTheStoredLevels() throws Exception {
        // levelIds is loaded from the store f filled, so the level row below sees the stored
        // levels.
        LevelData.levelIds = LevelData.loadIds();
        Play.choose(50);
        Play.choose(51);
        assertEquals(62, MenuScreen.screenState);
        // Starting at level 1, levelCount - 1 RIGHT presses reach levelCount. One more RIGHT goes
        // to levelCount + 1 and the next wraps to 1, and LEFT from 1 wraps back to levelCount + 1.
        Play.press(Play.DOWN, Play.DOWN);
        for (int i = 1; i < GameState.levelCount; i++) {
            Play.press(Play.RIGHT);
        }
        assertEquals(GameState.levelCount, GameState.selectedLevel);
        Play.press(Play.RIGHT, Play.RIGHT);
        assertEquals(1, GameState.selectedLevel);
        Play.press(Play.LEFT);
        assertEquals(GameState.levelCount + 1, GameState.selectedLevel);
    }
}
