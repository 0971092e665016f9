package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas, its loop and its state. paused shows the menu; otherwise a level is playing
 * (LevelStandIn stands in for it). Keys are recorded by the event thread and handled on the loop.
 */
class GameState extends Canvas implements Runnable {
    // Level 0 is the menu backdrop, levels 1..13 are played.
    static final int levelCount = 14;
    static final int maxDifficulty = 2;

    static String[] texts;
    static TextRenderer smallFont;
    static String[][] helpPages;
    static Image background;
    static String url;
    static Session session;

    static boolean running = true;
    static boolean paused = true;
    static boolean trialVersion;
    static boolean demoPlaying;
    static boolean extraEnabled;
    static boolean soundOn;
    static boolean vibration;
    static boolean altControls;
    static boolean hints;
    static int difficulty;
    static int track = 77;
    static Player player;

    // Codes typed on the About screen (15).
    static boolean codeEntry = true;
    static boolean canCancelCode = true;
    static String enteredCode = "";
    static boolean cheatLevels;
    static boolean cheatMoney;
    static boolean debugMode;
    static boolean testMode;

    static byte level;
    static byte maxLevel;
    static byte gameMode;
    static boolean autoContinue;
    static boolean customLevel;
    static boolean singleLevel;
    static int customLevelId;
    static int startMoney = 1300;
    static int money;
    static int shownMoney;
    // The shop's 9 items; slot groups 1..3 hold a wheel index or -1.
    static int[] prices = {300, 500, 800, 600, 900, 1200, 1500, 2000, 700};
    static byte[] slots = {0, -1, -1, -1};
    static byte[] loadout = {-1, -1, -1, -1};
    static int[] defaults = {100, 0, 0, 0};
    static int[] inventory = new int[4];
    static int activeItem;
    static byte activeSlot;
    static byte lastItem;
    static int bonus;
    static int round;
    static int endReason;
    static String[] messageLines;
    static long lastTime;

    // Network match.
    static boolean networkGame;
    static int timeLimit = 60;
    static int selectedLevel = 1;
    static int playerScore;
    static int opponentScore;
    static int[] ranking;
    static int[] playerScores;
    static int[] playerColors;

    static int textScroll;
    static int textTimer;

    // Keys: the last pressed key, whether it is held, and whether the loop has seen it yet.
    static int keyDelay;
    static int key;
    static boolean keyHeld;
    static boolean keyNew;

    GameState() {
        setFullScreenMode(true);
        texts = ResourceLoader.split(ResourceLoader.instance.loadText("tx"), '\n');
        MenuScreen.font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
        smallFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
        MenuScreen.itemSpacing = MenuScreen.font.height();
        MenuScreen.loadWheelText();
        MenuScreen.loadImages();

        url = NET_Lizard.midlet.getAppProperty("Game-Link");
        trialVersion = NET_Lizard.midlet.getAppProperty("Game-Trial") != null;
        String server = NET_Lizard.midlet.getAppProperty("Game-Server");
        if (server != null) {
            session = new Session(server);
        }

        ResourceLoader.load();
        readSettings();
        readProgress();
        LevelData.levelIds = LevelData.loadIds();
        PlayerStats.load();
    }

    public void run() {
        loadLevel(false);
        while (running) {
            long start = System.currentTimeMillis();
            handleKeys();
            if (paused) {
                MenuScreen.refresh();
            } else {
                LevelStandIn.update();
            }
            repaint();
            serviceRepaints();
            pause(Math.max(1, 50 - (System.currentTimeMillis() - start)));
        }
        stopMusic();
        ResourceLoader.save();
        NET_Lizard.midlet.notifyDestroyed();
    }

    /**
     * The level's frame, then the menu over it while paused; some menus keep the frame visible.
     */
    protected void paint(final Graphics g) {
        LevelStandIn.paint(g);
        if (paused || MenuScreen.overlayMode) {
            MenuScreen.paint(g);
        }
    }

    protected void keyPressed(final int keyCode) {
        key = keyCode;
        keyHeld = true;
        keyNew = true;
    }

    protected void keyReleased(final int keyCode) {
        keyHeld = false;
        keyDelay = 0;
    }

    /**
     * UP and DOWN repeat while held (MenuScreen.keyRepeat paces them); every other key acts once.
     */
    void handleKeys() {
        if (!keyNew && !keyHeld) {
            return;
        }
        boolean first = keyNew;
        int k = key;
        int action = getGameAction(k);
        if (first && !paused) {
            if (k == -7) {
                setState(2);
            } else {
                LevelStandIn.key(k, action);
            }
        } else if (paused) {
            if (first && MenuScreen.screenState == 15 && codeEntry
                    && (k >= KEY_NUM0 && k <= KEY_NUM9 || k == KEY_STAR || k == KEY_POUND)) {
                enteredCode = enteredCode + (char) k;
            }
            if (action == UP) {
                MenuScreen.moveUp();
            } else if (action == DOWN) {
                MenuScreen.moveDown();
            } else if (first && action == LEFT) {
                MenuScreen.moveLeft();
            } else if (first && action == RIGHT) {
                MenuScreen.moveRight();
            } else if (first && (action == FIRE || k == KEY_NUM5 || k == -6)) {
                MenuScreen.select();
            } else if (first && k == -7) {
                MenuScreen.back();
            }
        }
        keyNew = false;
    }

    /**
     * Shows menu screen s over the paused game.
     */
    static void setState(final int s) {
        MenuScreen.screenState = (byte) s;
        paused = true;
    }

    static void startMusic() {
        stopMusic();
        if (!soundOn) {
            return;
        }
        try {
            player = Manager.createPlayer(GameState.class.getResourceAsStream("/" + track + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
            Volume.apply();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    static void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    static void vibrate() {
        Display.getDisplay(NET_Lizard.midlet).vibrate(300);
    }

    /**
     * Offers the full version through the game's web link.
     */
    static void showBuy() {
        try {
            NET_Lizard.midlet.platformRequest(url);
        } catch (Exception e) {
            MenuScreen.screenState = 85;
        }
    }

    static void saveSettings() {
        byte[] f = ResourceLoader.flags;
        f[0] = (byte) (soundOn ? 1 : 0);
        f[1] = (byte) Volume.volume;
        f[2] = (byte) (vibration ? 1 : 0);
        f[3] = (byte) (altControls ? 1 : 0);
        f[4] = (byte) difficulty;
        ResourceLoader.dirty = true;
        ResourceLoader.save();
    }

    static void readSettings() {
        byte[] f = ResourceLoader.flags;
        soundOn = f[0] == 1;
        Volume.volume = f[1];
        vibration = f[2] == 1;
        altControls = f[3] == 1;
        difficulty = f[4];
    }

    /**
     * Saves the campaign at savedLevel; flags[5] marks that a save exists.
     */
    static void saveProgress(final byte savedLevel) {
        byte[] f = ResourceLoader.flags;
        f[5] = 1;
        f[6] = savedLevel;
        f[7] = maxLevel;
        for (int i = 0; i < 4; i++) {
            f[8 + i] = (byte) (money >> 24 - 8 * i);
            f[12 + i] = loadout[i];
        }
        ResourceLoader.dirty = true;
        ResourceLoader.save();
    }

    static void readProgress() {
        byte[] f = ResourceLoader.flags;
        if (f[5] != 1) {
            return;
        }
        level = f[6];
        maxLevel = f[7];
        money = 0;
        for (int i = 0; i < 4; i++) {
            money = money << 8 | f[8 + i] & 0xFF;
            loadout[i] = f[12 + i];
        }
        shownMoney = money;
    }

    /**
     * Reloads the last save and restarts its level.
     */
    static void restoreGame() {
        readProgress();
        prepareLevel(level);
        loadLevel(true);
    }

    static void prepareLevel(final byte l) {
        level = l;
        resetLevel();
        resetPlayer();
    }

    static void resetLevel() {
        bonus = 0;
        round = 1;
        playerScore = 0;
        opponentScore = 0;
        endReason = 0;
    }

    static void resetPlayer() {
        System.arraycopy(defaults, 0, inventory, 0, defaults.length);
    }

    /**
     * Loads the current level (customLevelId for a custom one) while progress runs 0..100; the
     * loading overlay is repainted when it is shown. start plays it; otherwise the menu backdrop
     * (level 0) stands behind the menu.
     */
    static void loadLevel(final boolean start) {
        for (int p = 0; p <= 100; p += 5) {
            MenuScreen.progress = (byte) p;
            if (p == 15) {
                LevelStandIn.load(!start ? 0 : customLevel || singleLevel ? customLevelId : level);
            }
            if (MenuScreen.overlayMode) {
                MenuScreen.game.repaint();
                MenuScreen.game.serviceRepaints();
                pause(p == 15 ? 1000 : 20);
            }
        }
        lastTime = System.currentTimeMillis();
        paused = !start;
    }

    static void pause(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The title of level l (1..13), as the loading screen shows it.
     */
    static String levelTitle(final int l) {
        if (l == 12) {
            return texts[27];
        }
        if (l == 13) {
            return texts[28];
        }
        return texts[l <= 10 ? 30 + l : 49 + l];
    }

    /**
     * Hosts a match with selectedLevel and timeLimit on the server and starts it.
     */
    static void connect() {
        int id = selectedLevel < levelCount ? selectedLevel : LevelData.levelIds[selectedLevel - levelCount];
        session.send("host?level=" + id + "&time=" + timeLimit, true);
        if (session.reply == null) {
            MenuScreen.screenState = 63;
            return;
        }
        startMatch(id, timeLimit);
    }

    /**
     * Asks the server for a hosted match; screen 63 shows the reply's first line.
     */
    static void startRequest() {
        session.send("find", false);
    }

    /**
     * Joins the match the last reply described: lines 1..3 are its id, level and time.
     */
    static void processReply() {
        String[] match = session.lines;
        session.send("join?id=" + match[1], true);
        if (session.reply != null) {
            startMatch(Integer.parseInt(match[2]), Integer.parseInt(match[3]));
        }
    }

    /**
     * Plays level id for time seconds against the server; the reply that led here is used up.
     */
    static void startMatch(final int id, final int time) {
        session.reply = null;
        session.active = true;
        networkGame = true;
        timeLimit = time;
        customLevel = false;
        singleLevel = false;
        prepareLevel((byte) id);
        MenuScreen.overlayMode = true;
        MenuScreen.progress = 0;
        loadLevel(true);
        MenuScreen.overlayMode = false;
        MenuScreen.screenState = 2;
    }

    static void sendScore() {
        session.send("score?points=" + playerScore, false);
    }

    static void cancelUpload() {
        session.close();
        session.reply = null;
        MenuScreen.screenState = 1;
    }
}
