/*
 * Checks the main menu's right soft key: FIRE on the prompt it opens returns to the menu, and DOWN
 * then FIRE stops the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    @Test
    public void backOnTheMainMenuAsksThenYesClosesTheGame() throws Exception {
        Play.start();
        Play.toMainMenu();
        Play.press(Play.SOFT_RIGHT);
        assertEquals(8, MenuScreen.screenState);
        Play.press(Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        Play.press(Play.SOFT_RIGHT, Play.DOWN, Play.FIRE);
        assertFalse(GameState.running);
    }
}
