/*
 * Tests run in name order and share the game's static state and record stores, so each starts
 * where the one before stopped; running one alone or renaming one changes what it sees. Together
 * they walk a campaign from the first shop through saving, losing, level select, deleting the
 * save, the last level and exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign played from the start, one step after another.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
        Play.toMainMenu();
    }

    @Test
    public void a_newGameBuysInTheShopAndPlaysLevelOne() throws Exception {
        // The fresh main menu lacks item 3; test e chooses it once progress has been saved.
        assertFalse(Play.shows(3));
        Play.choose(2);
        assertEquals(31, MenuScreen.screenState);
        assertEquals(4, MenuScreen.itemCount);
        Play.press(Play.FIRE);
        assertEquals(29, MenuScreen.screenState);
        // startMoney is 1300; buying the first item at prices[0] = 300 leaves 1000.
        assertEquals(1300, GameState.money);
        Play.press(Play.FIRE);
        assertEquals(1000, GameState.money);
        // shownMoney catches up with money over several frames, so the test waits for it.
        Play.await(() -> GameState.shownMoney == GameState.money);
        assertEquals(1000, GameState.shownMoney);
        Play.press(Play.DOWN);
        assertEquals(1, MenuScreen.wheelIndex);
        Play.press(Play.LEFT, Play.FIRE);
        assertFalse(GameState.paused);
        assertEquals(1, GameState.level);
        assertEquals(1, LevelStandIn.loaded);
        assertEquals(1, GameState.loadout[1]);
        // Starting the level saved progress, and flags[5] marks that a save exists.
        assertEquals(1, ResourceLoader.flags[5]);
    }

    @Test
    public void b_theShopBuysSellsAndSwapsOnlyWhatMoneyCovers() {
        // Worked prices: item 7 costs 2000 and 1000 cannot cover it; item 3 costs 600, leaving
        // 400.
        GameState.money = 1000;
        GameState.slots[2] = -1;
        MenuScreen.wheelIndex = 7;
        MenuScreen.toggleWheelItem();
        assertEquals(-1, GameState.slots[2]);
        assertEquals(1000, GameState.money);
        MenuScreen.wheelIndex = 3;
        MenuScreen.toggleWheelItem();
        assertEquals(3, GameState.slots[2]);
        assertEquals(400, GameState.money);
        // Swapping checks money plus the refund of the slot's item: 400 + 600 = 1000 is still
        // below 2000, so nothing changes.
        MenuScreen.wheelIndex = 7;
        MenuScreen.toggleWheelItem();
        assertEquals(3, GameState.slots[2]);
        assertEquals(400, GameState.money);
        // Swapping to item 4 at 900: 400 + 600 - 900 = 100.
        MenuScreen.wheelIndex = 4;
        MenuScreen.toggleWheelItem();
        assertEquals(4, GameState.slots[2]);
        assertEquals(100, GameState.money);
        // Toggling the same item again sells it: 100 + 900 = 1000, and the slot empties.
        MenuScreen.toggleWheelItem();
        assertEquals(-1, GameState.slots[2]);
        assertEquals(1000, GameState.money);
    }

    @Test
    public void c_thePauseMenuResumesAndLoadsTheLastSave() throws Exception {
        // The pause key opens screen 2 and pauses the loop.
        Play.press(Play.SOFT_RIGHT);
        assertEquals(2, MenuScreen.screenState);
        assertTrue(GameState.paused);
        Play.press(Play.FIRE);
        assertFalse(GameState.paused);
        Play.press(Play.SOFT_RIGHT);
        // Loading the save must restore the 1000 stored in flags 8..11, whatever money holds now.
        GameState.money = 5;
        Play.choose(24);
        assertFalse(GameState.paused);
        assertEquals(1000, GameState.money);
    }

    @Test
    public void d_winningPaysSavesAndOpensTheNextShop() throws Exception {
        Play.press('5');
        assertEquals(13, MenuScreen.screenState);
        assertEquals(1, GameState.endReason);
        Play.press(Play.FIRE);
        assertEquals(30, MenuScreen.screenState);
        // Winning adds 1000 and saves the next level into flags 6 and 7, level and maxLevel.
        assertEquals(2000, GameState.money);
        assertEquals(2, GameState.level);
        assertEquals(2, ResourceLoader.flags[6]);
        assertEquals(2, ResourceLoader.flags[7]);
        Play.press(Play.LEFT, Play.FIRE);
        assertEquals(2, LevelStandIn.loaded);
    }

    @Test
    public void e_mainMenuFromPauseAsksThenContinueReturnsToTheSavedLevel() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.choose(25);
        assertEquals(6, MenuScreen.screenState);
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        assertTrue(GameState.paused);
        Play.choose(3);
        assertEquals(30, MenuScreen.screenState);
        Play.press(Play.LEFT, Play.FIRE);
        assertFalse(GameState.paused);
        assertEquals(2, LevelStandIn.loaded);
    }

    @Test
    public void f_losingReturnsToTheMainMenu() throws Exception {
        Play.press('0');
        // Losing ends the level with reason 17, and continuing leads to the main menu instead of a
        // shop.
        assertEquals(17, GameState.endReason);
        Play.press(Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        assertTrue(GameState.paused);
    }

    @Test
    public void g_selectLevelListsTheUnlockedLevels() throws Exception {
        Play.choose(6);
        assertEquals(4, MenuScreen.screenState);
        // With maxLevel 2 the list offers levels 1 and 2 plus one more entry.
        assertEquals(3, MenuScreen.itemCount);
        Play.press(Play.FIRE);
        assertEquals(31, MenuScreen.screenState);
        Play.press(Play.SOFT_RIGHT);
        Play.choose(6);
        Play.press(Play.DOWN, Play.FIRE);
        assertFalse(GameState.paused);
        assertEquals(2, LevelStandIn.loaded);
        Play.press('0', Play.FIRE);
    }

    @Test
    public void h_settingsAndProgressSurviveARestart() throws Exception {
        GameState.vibration = true;
        GameState.difficulty = 2;
        GameState.saveSettings();
        byte level = GameState.level;
        int money = GameState.money;
        // Clearing flags in memory and calling load proves the values came back from the record
        // store, with money rebuilt from four big-endian bytes.
        ResourceLoader.flags = new byte[16];
        GameState.vibration = false;
        GameState.difficulty = 0;
        GameState.level = 0;
        GameState.money = 0;
        ResourceLoader.load();
        GameState.readSettings();
        GameState.readProgress();
        assertTrue(GameState.vibration);
        assertEquals(2, GameState.difficulty);
        assertEquals(level, GameState.level);
        assertEquals(money, GameState.money);
        assertEquals(2, GameState.maxLevel);
    }

    @Test
    public void i_deleteSavedDataClearsIt() throws Exception {
        Play.choose(7);
        Play.choose(42);
        assertEquals(70, MenuScreen.screenState);
        Play.press(Play.DOWN, Play.FIRE);
        // The save marker is cleared in memory, and reloading from the store shows level 0 there
        // too.
        assertEquals(0, ResourceLoader.flags[5]);
        ResourceLoader.load();
        assertEquals(0, ResourceLoader.flags[6]);
        Play.press(Play.SOFT_RIGHT);
        Play.choose(7);
        assertFalse(Play.shows(42));
        Play.press(Play.SOFT_RIGHT);
    }

    @Test
    public void j_winningTheLastLevelShowsAboutWithAllLevels() throws Exception {
        Play.choose(9);
        Play.type("#2225");
        Play.choose(6);
        // After the code typed on screen 9, the select list reaches level 13: twelve DOWN presses
        // from level 1.
        for (int i = 0; i < 12; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals(13, LevelStandIn.loaded);
        Play.press('5', Play.FIRE);
        assertEquals(15, MenuScreen.screenState);
        // Winning the last level raises maxLevel to levelCount (14) and resets level to 0.
        assertEquals(GameState.levelCount, GameState.maxLevel);
        assertEquals(0, GameState.level);
    }

    @Test
    public void z_exitFromPauseAsksThenCloses() throws Exception {
        Play.press(Play.FIRE);
        Play.choose(2);
        Play.press(Play.FIRE, Play.LEFT, Play.FIRE, Play.SOFT_RIGHT);
        Play.choose(10);
        assertEquals(7, MenuScreen.screenState);
        // Confirming on screen 7 clears running, which ends the game loop.
        Play.press(Play.DOWN, Play.FIRE);
        assertFalse(GameState.running);
    }
}
