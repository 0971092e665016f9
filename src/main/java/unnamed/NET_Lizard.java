/*
 * Entry point: the constructor stores the instance in midlet, which the rest of the game uses for
 * app properties, the display, vibration and platform requests.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NET_Lizard extends MIDlet {
    static NET_Lizard midlet;

    public NET_Lizard() {
        midlet = this;
    }

    /**
     * Creates the game canvas once, starts its loop and shows it.
     */
    protected void startApp() {
        if (MenuScreen.game == null) {
            MenuScreen.game = new GameState();
            new Thread(MenuScreen.game).start();
        }
        Display.getDisplay(this).setCurrent(MenuScreen.game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        // The loop sees this on its next pass, then stops the music, saves the flags and calls
        // notifyDestroyed itself.
        GameState.running = false;
    }
}
