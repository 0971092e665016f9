/*
 * Drives the main menu, options, help and about screens by key presses, checking MenuScreen and
 * GameState fields after each step, and calls ResourceLoader.wrapText directly. The tests run in
 * name order on one game started once. Each test ends on the main menu for the next one; a answers
 * the sound prompt itself, and z runs last because it stops the game. The Game-Link line gives the
 * address that z expects Play.message to end with.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus that need no level, played from the start: each test begins on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start("Game-Link: http://localhost/more");
    }

    @Test
    public void a_soundPromptYesPlaysTheMenuTuneThenShowsTheMainMenu() throws Exception {
        assertEquals(0, MenuScreen.screenState);
        assertEquals(GameState.texts[15], GameState.texts[MenuScreen.titleId]);
        // FIRE alone answers No (see Play.toMainMenu), so DOWN first moves to Yes; Yes turns sound
        // on at volume 60 and creates the player.
        Play.press(Play.DOWN, Play.FIRE);
        assertTrue(GameState.soundOn);
        assertEquals(60, Volume.volume);
        assertTrue(GameState.player != null);
        assertEquals(1, MenuScreen.screenState);
        assertEquals(GameState.texts[2], MenuScreen.items[0]);
        assertEquals(GameState.texts[10], MenuScreen.items[MenuScreen.itemCount - 1]);
        assertTrue(Play.shows(76));
    }

    @Test
    public void b_upAndDownWrapAndScroll() throws Exception {
        // UP from row 0 wraps to the last row and scrolls it to the bottom of the window, so
        // scrollOffset = itemCount - visibleRows. DOWN from the last row wraps to row 0 and resets
        // the scroll.
        Play.press(Play.UP);
        assertEquals(MenuScreen.itemCount - 1, MenuScreen.cursor);
        assertEquals(MenuScreen.itemCount - MenuScreen.visibleRows, MenuScreen.scrollOffset);
        Play.press(Play.DOWN);
        assertEquals(0, MenuScreen.cursor);
        assertEquals(0, MenuScreen.scrollOffset);
    }

    @Test
    public void c_aHeldKeyRepeatsAfterAShortPause() throws Exception {
        // keyPressed is called directly because Play.press releases at once, so here the key stays
        // held. After 100 ms only the first step has happened; by 350 ms repeats have moved the
        // cursor at least once more.
        MenuScreen.game.keyPressed(Play.DOWN);
        Thread.sleep(100);
        assertEquals(1, MenuScreen.cursor);
        Thread.sleep(250);
        MenuScreen.game.keyReleased(Play.DOWN);
        assertTrue(MenuScreen.cursor >= 2);
    }

    @Test
    public void d_optionsChangeInPlace() throws Exception {
        Play.choose(7);
        assertEquals(3, MenuScreen.screenState);
        // Volume steps by 10 with RIGHT and FIRE alike: 60 → 70, then three FIREs reach 100. Past
        // 100 it wraps to 0 with sound off, and LEFT from 0 wraps to 100 with sound back on.
        Play.press(Play.RIGHT);
        assertEquals(70, Volume.volume);
        Play.press(Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals(100, Volume.volume);
        Play.press(Play.RIGHT);
        assertEquals(0, Volume.volume);
        assertFalse(GameState.soundOn);
        Play.press(Play.RIGHT);
        assertTrue(GameState.soundOn);
        assertEquals(10, Volume.volume);
        Play.press(Play.LEFT);
        assertFalse(GameState.soundOn);
        Play.press(Play.LEFT);
        assertEquals(100, Volume.volume);
        assertTrue(GameState.soundOn);

        Play.press(Play.DOWN, Play.FIRE);
        assertTrue(GameState.altControls);
        Play.press(Play.DOWN, Play.FIRE);
        assertTrue(GameState.vibration);
        // LEFT from difficulty 0 wraps to maxDifficulty, and FIRE from maxDifficulty wraps back to
        // 0.
        Play.press(Play.DOWN, Play.LEFT);
        assertEquals(GameState.maxDifficulty, GameState.difficulty);
        Play.press(Play.FIRE);
        assertEquals(0, GameState.difficulty);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void e_helpScrollsAndSelectReturns() throws Exception {
        Play.choose(8);
        assertEquals(14, MenuScreen.screenState);
        assertTrue(MenuScreen.listMode);
        assertEquals("|How to play", MenuScreen.items[0]);
        int hidden = MenuScreen.itemCount - MenuScreen.visibleRows;
        assertTrue(hidden > 0);
        // In list mode DOWN scrolls the text instead of moving a cursor. hidden + 1 presses leave
        // scrollOffset at hidden, so scrolling stops at the last full window.
        for (int i = 0; i <= hidden; i++) {
            Play.press(Play.DOWN);
        }
        assertEquals(hidden, MenuScreen.scrollOffset);
        Play.press(Play.UP);
        assertEquals(hidden - 1, MenuScreen.scrollOffset);
        Play.press(Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void f_codesOnAboutToggleTheirFlags() throws Exception {
        Play.choose(9);
        assertEquals(15, MenuScreen.screenState);
        // type passes each char as its key code, which matches the MIDP codes for '#' and the
        // digits; entering a code on this screen returns to the main menu.
        Play.type("#2225");
        assertTrue(GameState.cheatLevels);
        assertEquals(1, MenuScreen.screenState);
        Play.choose(6);
        // With cheatLevels on, the menu opened from texts[6] has 14 rows, and row 12 reads
        // texts[28].
        assertEquals(14, MenuScreen.itemCount);
        assertEquals(GameState.texts[28], MenuScreen.items[12]);
        Play.press(Play.SOFT_RIGHT);

        Play.choose(9);
        // Entering the same code twice toggles startMoney, first to 40000 and then back to 1300.
        Play.type("#8885");
        assertEquals(40000, GameState.startMoney);
        Play.choose(9);
        Play.type("#8885");
        assertEquals(1300, GameState.startMoney);
        Play.choose(9);
        Play.type("#7775");
        assertTrue(GameState.debugMode);
        Play.choose(9);
        Play.type("#1115");
        assertTrue(GameState.testMode);
    }

    @Test
    public void g_anotherCodeChangesNothing() throws Exception {
        Play.choose(9);
        // With an unknown code, cheatLevels keeps its value from f and cheatMoney stays off, but
        // the code is still recorded in enteredCode.
        Play.type("#2235");
        assertTrue(GameState.cheatLevels);
        assertFalse(GameState.cheatMoney);
        assertEquals("#2235", GameState.enteredCode);
        Play.choose(9);
        // Without the leading '#', 2225 leaves cheatLevels as it was.
        Play.type("2225");
        assertTrue(GameState.cheatLevels);
    }

    @Test
    public void h_textIsWrappedToTheWidthKeepingItsLineBreaks() {
        TextRenderer font = MenuScreen.font;
        // The width fits exactly "aa bb", so "cc" moves to the next line. Each line break in the
        // text forces a break, so the empty line between them is kept as an empty string.
        String[] lines = ResourceLoader.instance.wrapText("aa bb cc\n\ndd", font, font.width("aa bb"), true);
        assertArrayEquals(new String[] {"aa bb", "cc", "", "dd"}, lines);
        // A word wider than the width is kept whole on its own line rather than split.
        assertArrayEquals(new String[] {"wordwiderthanwidth"},
                ResourceLoader.instance.wrapText("wordwiderthanwidth", font, 1, true));
    }

    @Test
    public void z_moreGamesOpensTheLinkAndEndsTheGame() throws Exception {
        // Choosing texts[76] stops the game, and the emulator reports the Game-Link address from
        // another thread, which is why the check waits.
        Play.choose(76);
        assertFalse(GameState.running);
        Play.await(() -> Play.message.endsWith("http://localhost/more"));
        assertTrue(Play.message.endsWith("http://localhost/more"));
    }
}
