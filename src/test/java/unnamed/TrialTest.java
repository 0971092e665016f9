/*
 * Checks that, with Game-Trial set, the main menu's first entry, a level picked from the texts[6]
 * menu and the end of a played level each make the emulator show the Game-Link address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialTest {

    @Test
    public void theTrialOffersTheFullVersionInsteadOfMoreLevels() throws Exception {
        Play.start("Game-Trial: 1", "Game-Link: http://localhost/buy");
        Play.toMainMenu();
        assertEquals(GameState.texts[60], MenuScreen.items[0]);
        Play.press(Play.FIRE);
        Play.await(() -> Play.message.endsWith("/buy"));
        assertTrue(Play.message.endsWith("/buy"));

        // message is cleared so that each await waits for a new request, not the earlier one.
        Play.message = "";
        Play.choose(9);
        // The #2225 code turns cheatLevels on, which the texts[6] menu below needs.
        Play.type("#2225");
        Play.choose(6);
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(4, MenuScreen.screenState);
        assertTrue(GameState.paused);
        Play.await(() -> Play.message.endsWith("/buy"));
        assertTrue(Play.message.endsWith("/buy"));

        Play.message = "";
        Play.press(Play.UP, Play.FIRE, Play.FIRE, Play.LEFT, Play.FIRE);
        assertFalse(GameState.paused);
        Play.press('5', Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        assertTrue(GameState.paused);
        Play.await(() -> Play.message.endsWith("/buy"));
        assertTrue(Play.message.endsWith("/buy"));
    }
}
