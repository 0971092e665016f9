/*
 * Stand-in for the game's level: its 3D world and renderer are not rebuilt. It draws the level's
 * title on a blank scene (level 0, the menu backdrop, stays blank); FIRE (5) wins the level, 0
 * loses it. A network match is not won with FIRE (5): it ends when timeLimit seconds run out, or
 * with 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class LevelStandIn {
    static int loaded;

    static void load(final int id) {
        loaded = id;
    }

    static void key(final int keyCode, final int action) {
        if (!GameState.networkGame && (action == GameState.FIRE || keyCode == GameState.KEY_NUM5)) {
            end(1);
        } else if (keyCode == GameState.KEY_NUM0) {
            end(17);
        }
    }

    static void update() {
        if (GameState.networkGame && secondsLeft() <= 0) {
            end(20);
        }
    }

    static int secondsLeft() {
        return GameState.timeLimit - (int) ((System.currentTimeMillis() - GameState.lastTime) / 1000);
    }

    /**
     * Ends the level with reason; select (or back) then runs MenuScreen.finishLevel.
     */
    static void end(final int reason) {
        GameState.endReason = reason;
        PlayerStats.add(reason == 1);
        GameState.messageLines = new String[] {"|" + GameState.levelTitle(loaded),
                "|" + GameState.texts[reason == 1 ? 53 : reason == 20 ? 69 : 54]};
        GameState.setState(13);
    }

    static void paint(final Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, MenuScreen.SCREEN_WIDTH, MenuScreen.SCREEN_HEIGHT);
        // Level 0 is the menu backdrop.
        if (loaded == 0) {
            return;
        }
        TextRenderer font = MenuScreen.font;
        String title = GameState.levelTitle(loaded);
        font.draw(g, title, MenuScreen.SCREEN_WIDTH - font.width(title) >> 1, 240 - font.height(), 20);
        if (GameState.networkGame) {
            String time = GameState.texts[69] + " " + Math.max(0, secondsLeft());
            font.draw(g, time, MenuScreen.SCREEN_WIDTH - font.width(time) >> 1, 240 + font.height(), 20);
        }
    }
}
