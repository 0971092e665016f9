/*
 * Runs the game's menu system: each screen is a numeric screenState, and its entries are built,
 * laid out, painted every frame and changed by the key handlers. refresh notices a change of
 * screenState and calls buildMenu. buildMenu clears the shared lists, calls one builder, then
 * unpacks the entries into the parallel arrays items, itemAction and itemType. A builder either
 * packs entries into menuData through addItem or, in listMode, fills items with wrapped text.
 * select, back and the move methods read cursor and those arrays, then assign screenState so the
 * next refresh rebuilds. Shop screens 29 and 30 use a spinning item wheel that buys and sells
 * through the money, price and slot fields of GameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen {
    /**
     * The canvas is fixed at 320 by 480, and every position below is computed from these two
     * values or from literal offsets inside them, such as the bars at y 30 and 450.
     */
    static final int SCREEN_WIDTH = 320;
    static final int SCREEN_HEIGHT = 480;

    static TextRenderer font;
    /**
     * Indexes GameState.helpPages in drawHelpPage and drawRanking; togglePause also tests it
     * against 2 and 3 when the level is 13.
     */
    static byte selectedGroup;
    /**
     * Index of the highlighted entry in items, itemAction and itemType; on shop screens 29 and 30
     * it instead picks one of three bottom buttons, 0 to 2.
     */
    static short cursor;
    static String menuData;
    /**
     * Number of entries on the shop wheel; wheelIndex wraps modulo this value, and loadImages
     * loads this many wheel frames.
     */
    static byte wheelCount = 9;
    /**
     * Counts 3, 2, 1, 0 in drawShop; the icon of the selected item's group is skipped on the frame
     * where it is 0, so it disappears one frame in three.
     */
    static byte blinkTimer = 0;
    /**
     * Set to 16 by select and back whenever they move between screens.
     */
    static int transitionTimer = 0;
    /**
     * Per-row slide level from 0 to 8: it rises by one per frame while the row holds the cursor
     * and falls by one otherwise, which moves the label in drawMenuItems.
     */
    static byte[] itemHighlight;
    /**
     * Wheel animation counter set to +16 or -16 by a move and stepped one unit toward 0 per
     * drawShop frame; its sign gives the spin direction, and new moves wait until it is 0.
     */
    static byte spinOffset = 0;
    /**
     * True for text screens, where items holds wrapped lines with no actions; fillItems then
     * leaves the arrays alone, paint uses drawTextList, and select simply returns to screen 1.
     */
    static boolean listMode = false;
    static byte[] itemAction;
    static boolean exitRequested = false;
    /**
     * Toggled together with GameState.paused by togglePause and set with it by finishLevel and
     * quitToMenu.
     */
    static boolean pendingReturn;
    static GameState game;
    static short rowHeight;
    static short itemHeight;
    /**
     * Position of the screen the user came from, recorded by buildMenu for some screens and by
     * select action 42, and restored the next time screen 1 is built.
     */
    static int returnCursor;
    static int returnOffset;
    /**
     * Cursor and offset saved by select just before it leaves a screen; buildMenu restores them
     * when back() leads to the rebuild.
     */
    static short savedCursor = 0;
    static int savedOffset = 0;
    /**
     * While true, paint shows only drawLoading; it brackets the blocking loadLevel and restoreGame
     * calls.
     */
    static boolean overlayMode = false;
    static Image[] icons;
    /**
     * Index into GameState.texts for the title bar; a negative value leaves the bar empty.
     */
    static int titleId = 0;
    static int visibleRows;
    static short centerY;
    static short listHeight;
    static int itemCount;
    /**
     * Starts at -1, which no screenState equals, so the first refresh always builds a screen.
     */
    static byte lastState = -1;
    static byte screenState = 0;
    /**
     * Direction of the last screen change: 1 after select, -1 after back; buildMenu uses it to
     * choose between the saved position and the top.
     */
    static byte exitFlag = 0;
    static String[] items;
    static int previousState = -1;
    /**
     * Amount by which drawShop moves GameState.shownMoney toward GameState.money each frame: one
     * eighth of the last change, so the counter settles in about eight frames.
     */
    static short scrollStep;
    /**
     * One row of strings per wheel item, row 0 being the name shown when no wheel images exist;
     * drawShop shows the table's last row instead when the item is unaffordable.
     */
    static String[][] itemTexts;
    static int scrollOffset = 0;
    static short topOffset;
    static short bottomOffset;
    static int frameCount = 4;
    static short startY;
    /**
     * Loading bar percentage for drawLoading; 101 and 102 are special values outside the 0 to 100
     * bar.
     */
    static byte progress;
    /**
     * Vertical step between lines in drawHelpPage.
     */
    static int itemSpacing;
    /**
     * togglePause only acts on the network help screen while this is 0.
     */
    static byte replyState;
    /**
     * Per-entry type: nonzero values add a value to the label and are changed in place by select,
     * moveLeft and moveRight; negative values are the sound prompt, and values from 100 mark level
     * entries.
     */
    static byte[] itemType;
    static byte wheelIndex = 0;
    static byte rowPadding = 0;
    /**
     * Null when any wheel frame failed to load, in which case drawShop writes the item name
     * instead of drawing a frame.
     */
    static Image[] wheelImages;

    public MenuScreen() {
    }

    static void storeLevels() {
        // The current level record is stored only when PlayerStats.count() is at least 2; the id
        // list is reloaded in every case, so buildMainMenu's custom-level entry and the level list
        // match storage afterwards.
        int count = PlayerStats.count();
        LevelData.currentId();
        if (count >= 2) {
            LevelData.store(LevelData.currentId(), LevelData.selectedId, LevelData.slot, (byte) 0);
        }

        LevelData.levelIds = LevelData.loadIds();
    }

    // Each menu entry is packed into menuData as three chars: text id, action, type.
    static void addItem(final int textId, final int action, final int type) {
        // Each value is cast to char, and fillItems narrows action and type back to byte, so
        // negative types survive: type -1 becomes char 0xFFFF and returns as byte -1.
        menuData = menuData + (char) textId;
        menuData = menuData + (char) action;
        menuData = menuData + (char) type;
        itemCount++;
    }

    static void buildResultMenu() {
        // A single entry with action 10, so selecting it runs quitToMenu.
        addItem(1, 10, 0);
    }

    static void buildLevelList() {
        // Builds its arrays directly instead of going through menuData: one row per stored level
        // name plus a final row with text 23. With 3 names, itemCount is 4, rows 0 to 2 are the
        // names and row 3 is text 23. buildMenu skips fillItems for this screen so the arrays
        // survive.
        String[] levelNames = LevelData.loadNames();
        if (levelNames != null) {
            itemCount = levelNames.length + 1;
        } else {
            itemCount = 1;
        }

        // layoutList needs only itemCount, so it can run before items exists; it clamps
        // visibleRows to the count set just above.
        layoutList();
        String[] texts = GameState.texts;
        items = new String[itemCount];
        // Actions and types stay 0, so the final row reaches select's action 0 and returns to
        // screen 1, while earlier rows are handled by the level-list branch in select.
        itemAction = new byte[itemCount];
        itemType = new byte[itemCount];
        if (levelNames != null) {
            for (int i = 0; i < levelNames.length; i++) {
                items[i] = levelNames[i];
            }
        }
        if (levelNames != null) {
            items[levelNames.length] = texts[23];
        } else {
            items[0] = texts[23];
        }
    }

    static void toggleWheelItem() {
        // Buys or sells the wheel item at wheelIndex. Items 0 to 2 belong to slot group 1, items 3
        // to 7 to group 2 and item 8 to group 3, and each group slot holds one item index or -1.
        // Each price change sets scrollStep so the shown money counts to the new value.
        int selectedActionGroup;
        if (wheelIndex >= 0 && wheelIndex <= 2) {
            selectedActionGroup = 1;
        } else {
            selectedActionGroup = 2;
        }
        if (wheelIndex == 8) {
            selectedActionGroup = 3;
        }

        // Selecting the item the group already holds sells it: the price is refunded and the slot
        // is emptied. With money 900 and shownMoney 600, scrollStep is (900 - 600) >> 3 = 37,
        // because the subtraction binds before the shift.
        if (wheelIndex == GameState.slots[selectedActionGroup]) {
            GameState.money += GameState.prices[wheelIndex];
            scrollStep = (short) Math.abs(GameState.money - GameState.shownMoney >> 3);
            GameState.slots[selectedActionGroup] = -1;
        } else if (GameState.slots[selectedActionGroup] != -1) {
            // The loop only serves to reach a pass whose group equals the selected one; its body
            // then works on that same group, so the trade-in always applies to the selected
            // group's slot.
            for (int i = 0; i < 9; i++) {
                int compareActionGroup;
                if (i >= 0 && i <= 1) {
                    compareActionGroup = 1;
                } else {
                    compareActionGroup = 2;
                }
                if (i == 7 || i == 8) {
                    compareActionGroup = 3;
                }
                if (compareActionGroup == selectedActionGroup
                        && GameState.slots[compareActionGroup] != -1) {

                    // sell the item held in this group, then buy the selected one if affordable
                    GameState.money += GameState.prices[GameState.slots[compareActionGroup]];

                    // Example: money 500, the held item is worth 300 and the new one 700. After
                    // the refund money is 800 and the new item is affordable, so money becomes
                    // 100, scrollStep is |(100 - 800) >> 3| = |-88| = 88, and the counter runs
                    // from 500 down to 100.
                    if (GameState.money >= GameState.prices[wheelIndex]) {
                        GameState.slots[compareActionGroup] = -1;
                        GameState.slots[selectedActionGroup] = wheelIndex;
                        scrollStep = (short) GameState.money;
                        GameState.money -= GameState.prices[wheelIndex];
                        scrollStep = (short) (GameState.money - scrollStep);
                        scrollStep = (short) Math.abs(scrollStep >> 3);
                        return;
                    }
                    // When the new item is still unaffordable, the refund is taken back and the
                    // held item stays, leaving money unchanged.
                    GameState.money -= GameState.prices[GameState.slots[compareActionGroup]];
                    return;
                }
            }
        } else {
            // On an empty group the purchase happens only if the price fits, with the same
            // scrollStep computation as the trade-in.
            if (GameState.prices[wheelIndex] > GameState.money) {
                return;
            }

            scrollStep = (short) GameState.money;
            GameState.money -= GameState.prices[wheelIndex];
            scrollStep = (short) (GameState.money - scrollStep);
            scrollStep = (short) Math.abs(scrollStep >> 3);
            GameState.slots[selectedActionGroup] = wheelIndex;
        }
    }

    static void buildMenu(final byte targetIndex) {
        // Read before anything changes, because select stored the leaving screen's cursor in
        // savedCursor; it serves both the restore for back and the bounds check below.
        short oldCursor = savedCursor;

        // Every builder appends to menuData and itemCount, so both must start empty; listMode is
        // cleared so only the text builders switch it on.
        items = null;
        itemAction = null;
        itemCount = 0;
        menuData = "";
        listMode = false;

        if (targetIndex == 1) {
            // Screen 1 reopens at the position recorded when it was left. The cursor passes
            // through a byte cast, so only values 0 to 127 survive unchanged.
            scrollOffset = returnOffset;
            cursor = (short) (byte) returnCursor;
        }

        // Cleared so only the screens below that record a position can hand one back to screen 1.
        // They copy scrollOffset and cursor before the reset further down, so what they record is
        // still the position on the screen the user came from.
        returnOffset = 0;
        returnCursor = 0;

        switch (targetIndex) {
            case 0:
                buildSoundPrompt();
                break;
            case 1:
                buildMainMenu();
                break;
            case 2:
                buildPauseMenu();
                break;
            case 3:
                buildOptionsMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 4:
                buildLevelMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 5:
                buildModeMenu();
                break;
            case 6:
                buildQuitConfirm();
                break;
            case 7:
                buildRestartConfirm();
                break;
            case 8:
                buildNewGameConfirm();
                break;
            case 9:
                buildRetryMenu();
                break;
            case 10:
                // Sets the exit flag and returns at once, leaving the lists empty and skipping the
                // cursor handling below.
                requestExit();
                return;
            case 12:
                buildPlainMenu();
                break;
            case 13:
                buildMessageMenu();
                break;
            case 14:
                buildHelpText();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 15:
                buildAboutText();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 16:
                buildInfoMenu();
                break;
            case 17:
                buildChoiceMenu();
                break;
            case 18:
                buildGridMenu();
                break;
            case 19:
                buildRecordsMenu();
                break;
            case 20:
                buildUploadMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 24:
                buildResultMenu();
                break;
            case 29:
            case 30:
                buildShopMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 31:
                buildModeMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 32:
                buildScheduleMenu();
                break;
            case 34:
                buildBackMenu();
                break;
            case 40:
                buildSettingsMenu();
                break;
            case 41:
                buildInputMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 51:
                buildLevelList();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 61:
                buildNetworkMenu();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 62:
                buildScheduleMenu();
                break;
            case 63:
                buildChallengeMenu();
                break;
            case 70:
                buildDeleteMenu();
                break;
            case 71:
                buildBackMenu();
                break;
            case 80:
                buildExtrasMenu();
                break;
            case 85:
                buildErrorText();
                break;
            default:
                // An id with no case prints itself and then throws ArithmeticException from the
                // integer division by zero, so every screenState that reaches refresh needs a case
                // above.
                System.out.println(targetIndex);
                int crash = screenState / 0;
                break;
        }

        // exitFlag is -1 after back() (1 when back opens the exit question) and 1 after select().
        // Going back restores the cursor and the offset that select saved on this screen; going
        // forward starts at the top.
        if (targetIndex != 1) {
            // Going back restores the position select saved, and going forward starts at the top;
            // screen 1 is excluded because it took returnCursor earlier.
            if (exitFlag < 0) {
                cursor = oldCursor;
                scrollOffset = savedOffset;
            } else {
                cursor = 0;
                scrollOffset = 0;
            }
        }

        // Screen 51 receives its arrays from buildLevelList and leaves menuData empty, so
        // unpacking would read past the end of menuData; screens 50 and 51 are both excluded from
        // it.
        if (targetIndex != 50 && targetIndex != 51) {
            fillItems();
        }

        // Falls back to the top when the old cursor no longer fits the new list or the window
        // would run past its end; with itemCount 4, visibleRows 4 and scrollOffset 1, the window
        // ends at 5, past the 4 entries, so both reset.
        if (targetIndex != 1 && (oldCursor >= itemCount || scrollOffset + visibleRows > itemCount)) {
            cursor = 0;
            scrollOffset = 0;
        }

        // Shop screens always open on the middle button, cursor 1, the one that buys or sells.
        if (targetIndex == 31 || targetIndex == 29 || targetIndex == 30) {
            cursor = 1;
            scrollOffset = 0;
        }
    }

    static final void refresh() {
        // A rebuild happens only when screenState differs from the last built one, so handlers
        // switch screens just by assigning screenState, and assigning the current value never
        // rebuilds.
        if (lastState != screenState) {
            lastState = screenState;
            buildMenu(screenState);
        }
    }

    private static void buildLevelMenu() {
        // Every level entry gets action 9 and type 100 + i; select uses the cursor for the level
        // number and startLevel checks the type. In the cheat list, entries 0 to 9 use texts 31 to
        // 40, entry 10 uses 31 + 10 + 19 = 60, and entries 11 and 12 use texts 27 and 28.
        if (GameState.cheatLevels) {
            for (int i = 0; i < 13; ++i) {
                if (i < 10) {
                    addItem(31 + i, 9, 100 + i);
                } else if (i == 11) {
                    addItem(27, 9, 100 + i);
                } else if (i == 12) {
                    addItem(28, 9, 100 + i);
                } else {
                    addItem(31 + i + 19, 9, 100 + i);
                }
            }
        } else {
            // Without the cheat flag, only levels up to GameState.maxLevel are listed, capped at
            // 10; a maxLevel of 3 gives types 100 to 102 with texts 31 to 33.
            byte levels = GameState.maxLevel;
            if (levels > 10) {
                levels = 10;
            }

            for (int i = 0; i < levels; ++i) {
                if (i < 10) {
                    addItem(31 + i, 9, 100 + i);
                } else {
                    addItem(31 + i + 10, 9, 100 + i);
                }
            }
        }

        // A closing entry with action 0, which returns to screen 1.
        addItem(23, 0, 0);
    }

    static void fillItems() {
        // Layout runs first because it clamps visibleRows to the itemCount the builder has just
        // set.
        prepareLayout();
        if (!listMode) {
            int length = itemCount * 3;
            int index = 0;
            String[] texts = GameState.texts;
            items = new String[itemCount];
            itemAction = new byte[itemCount];
            itemType = new byte[itemCount];

            // i walks menuData three chars at a time while index counts entries; a triple (16, 0,
            // 1) gives items[0] = texts[16], action 0 and type 1.
            for (int i = 0; i < length; i += 3) {
                items[index] = texts[menuData.charAt(i)];
                itemAction[index] = (byte) menuData.charAt(i + 1);
                itemType[index] = (byte) menuData.charAt(i + 2);
                ++index;
            }
        }
    }

    static void layoutList() {
        // rowPadding becomes the widest of four texts plus 6 pixels.
        rowPadding = (byte) font.width(GameState.texts[5]);
        rowPadding = (byte) Math.max(font.width(GameState.texts[14]), rowPadding);
        rowPadding = (byte) Math.max(font.width(GameState.texts[27]), rowPadding);
        rowPadding = (byte) Math.max(font.width(GameState.texts[28]), rowPadding);
        rowPadding += 6;
        int padding = 30;
        centerY = 240;
        listHeight = 352;
        // The subtraction binds before each shift. With a font 20 px high: rowHeight 50,
        // itemHeight 35, topOffset (50 - 20) >> 1 = 15, bottomOffset (50 - 35) >> 1 = 7,
        // visibleRows 352 / 50 = 7, and startY 240 - (7 * 50 >> 1) = 65, which centers the rows on
        // y 240.
        rowHeight = (short) (font.height() + padding);
        itemHeight = (short) (font.height() + (padding >> 1));
        topOffset = (short) (rowHeight - font.height() >> 1);
        bottomOffset = (short) (rowHeight - itemHeight >> 1);
        visibleRows = listHeight / rowHeight;
        if (visibleRows > itemCount) {
            visibleRows = itemCount;
        }

        startY = (short) (centerY - (visibleRows * rowHeight >> 1));
    }

    static void layoutText() {
        // Text lines are packed tighter than menu rows. With a 20 px font: rowHeight 24, topOffset
        // 2, visibleRows 386 / 24 = 16 (or fewer lines), and startY 240 - (16 * 24 >> 1) = 48.
        centerY = 240;
        listHeight = 386;

        byte padding = 4;

        rowHeight = (short) (font.height() + padding);
        topOffset = (short) (rowHeight - font.height() >> 1);
        visibleRows = listHeight / rowHeight;
        if (visibleRows > itemCount) {
            visibleRows = itemCount;
        }

        startY = (short) (centerY - (visibleRows * rowHeight >> 1));
    }

    static void afterLoad() {
    }

    static void buildBackMenu() {
        // A single entry whose action 2 opens screen 3.
        addItem(48, 2, 0);
    }

    static void paint(final Graphics screen) {
        // The screen-24 score box is drawn over the existing canvas without clearing it.
        if (screenState == 24) {
            drawScore(screen);
            return;
        }

        // The canvas is cleared to black except in a network game and on screens 2, 6, 7 and 13,
        // which draw over whatever is already there; the check comes before the overlay test, so
        // the loading view also starts from black.
        if (!GameState.networkGame && screenState != 13
                && (screenState != 2 && screenState != 6 && screenState != 7 && screenState != 13)) {
            screen.setColor(0);
            screen.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        if (overlayMode) {
            drawLoading(screen);
            return;
        }

        if (screenState == 13) {
            // The message panel is one line taller than the text and centered; with 3 lines of 20
            // px, panelHeight is 80, panelTop is (480 - 80) >> 1 = 200, and the lines start at
            // 210, 230 and 250.
            int lineHeight = font.height();
            int panelHeight = GameState.messageLines.length * lineHeight + lineHeight;
            int panelTop = SCREEN_HEIGHT - panelHeight >> 1;

            screen.setColor(0x6200);
            screen.fillRect(0, SCREEN_HEIGHT - panelHeight >> 1, SCREEN_WIDTH, panelHeight);

            screen.setColor(0xFFFFFF);
            screen.fillRect(0, panelTop, SCREEN_WIDTH, 1);
            screen.fillRect(0, panelTop + panelHeight, SCREEN_WIDTH, 1);

            for (int i = 0; i < GameState.messageLines.length; i++) {
                String line = GameState.messageLines[i];
                int x;

                // a leading '|' centers the line
                if (line.length() != 0 && line.charAt(0) == '|') {
                    x = SCREEN_WIDTH - font.width(line) >> 1;
                    line = line.substring(1);
                } else {
                    x = 13;
                }

                font.draw(screen, line, x, panelTop + (lineHeight >> 1) + lineHeight * i, 20);
            }
            return;
        }

        if (screenState == 80) {
            drawLevelInfo(screen);
            // drawLevelInfo may leave a clip behind, so the full clip is restored before the title
            // is drawn.
            screen.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            drawTitle(screen, true);
            return;
        }

        if (screenState == 10) {
            drawHelpPage(screen);
            return;
        }

        if (screenState == 22) {
            drawUpload(screen);
            return;
        }

        // All screens except the shops share this path: background image when present, a black
        // bottom bar from y 450, then either menu rows or a text list.
        if (screenState != 29 && screenState != 30) {
            if (!GameState.networkGame && GameState.background != null) {
                screen.drawImage(GameState.background, 0, 0, 20);
            }

            screen.setColor(0);
            screen.fillRect(0, 450, SCREEN_WIDTH, 30);

            if (!listMode) {
                drawMenuItems(screen);
            } else {
                drawTextList(screen);
            }

            if (screenState == 40) {
                return;
            }

            if (screenState == 41) {
                return;
            }
            return;
        }

        drawShop(screen);
    }

    static void drawHighlight(Graphics screen, int y) {
        screen.setColor(0xBED392);
        // Only even offsets are drawn, so a row 50 px high gets 25 lines, leaving the background
        // visible in between.
        for (int i = 0; i < rowHeight; i++) {
            int dither = i & 1; // dither out every other line
            if (dither == 0) {
                screen.drawLine(0, y, SCREEN_WIDTH, y);
            }
            y++;
        }
    }

    static void drawScore(Graphics screen) {
        // Text 54 is chosen when the opponent leads and text 53 otherwise, ties included, followed
        // by both scores.
        String score = GameState.texts[GameState.opponentScore > GameState.playerScore ? 54 : 53] + "  "
                + GameState.playerScore + ":" + GameState.opponentScore;
        // The box is two font heights tall and centered vertically, and the text sits in its
        // middle.
        int windowHeight = font.height() << 1;
        int windowY = SCREEN_HEIGHT - windowHeight >> 1;
        screen.setColor(0);
        screen.fillRect(0, windowY, SCREEN_WIDTH, windowHeight);
        screen.setColor(0xFFFFFF);
        screen.fillRect(0, windowY, SCREEN_WIDTH, 1);
        screen.fillRect(0, windowY + windowHeight, SCREEN_WIDTH, 1);

        font.draw(screen, score, SCREEN_WIDTH - font.width(score) >> 1, SCREEN_HEIGHT - font.height() >> 1, 20);
    }

    static void drawTextList(Graphics screen) {
        screen.setColor(0);
        ShapePainter.fillTranslucent(screen, 0, 30, SCREEN_WIDTH, 420, 0, 200);

        for (int i = scrollOffset; i < visibleRows + scrollOffset; i++) {
            // A leading '|' centers the line: the marker is skipped by drawing from index 1, while
            // the x position still uses the width of the full string.
            if (items[i].length() > 0 && items[i].charAt(0) == '|') {
                font.drawSubstring(screen, items[i], 1, items[i].length() - 1, SCREEN_WIDTH - font.width(items[i]) >> 1,
                        startY + (i - scrollOffset) * rowHeight + topOffset, 20);
            } else {
                font.draw(screen, items[i], 13, startY + (i - scrollOffset) * rowHeight + topOffset, 20);
            }
        }

        // The thumb is proportional to the visible share; with 40 lines, 16 visible and rows 24 px
        // high, the area is 384, the thumb 16 * 384 / 40 = 153, and scrollOffset 12 places it at
        // startY + 12 * 231 / 24 = startY + 115.
        int scrollAreaHeight = visibleRows * rowHeight;
        int indicatorWidth = 6;
        // (13 - 6) >> 1 gives 3, so the 6 px bar sits at x 311, leaving a 3 px margin on the
        // right.
        int indicatorRightPadding = 13 - indicatorWidth >> 1;
        int indicatorTopOffset = -1;
        int totalSteps = itemCount - visibleRows;
        int thumbHeight = visibleRows * scrollAreaHeight / itemCount;

        // With nothing to scroll, totalSteps is 0, so the division is skipped and no bar or thumb
        // is drawn.
        if (totalSteps != 0) {
            indicatorTopOffset = startY + scrollOffset * (scrollAreaHeight - thumbHeight) / totalSteps;
        }

        int indicatorLeft = SCREEN_WIDTH - indicatorRightPadding - indicatorWidth;
        screen.setColor(0x8BA160);
        if (totalSteps != 0) {
            screen.fillRect(indicatorLeft, startY, indicatorWidth, SCREEN_HEIGHT - startY * 2);
        }

        screen.setColor(0xE9F6FF);
        if (totalSteps != 0) {
            screen.fillRect(indicatorLeft, indicatorTopOffset, indicatorWidth, thumbHeight);
        }

        final int color = 0x98B9D0;
        screen.setColor(color);
        // The same tab outline that drawMenuItems uses for each row is drawn once at y =
        // topOffset; drawTitle is called without filling at the end, so the title text lands on
        // it.
        screen.fillRect(0, topOffset, SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + 13, itemHeight);

        screen.setColor(0);
        screen.fillRect(26, 1 + topOffset, SCREEN_WIDTH - (SCREEN_WIDTH >> 2) - 13, itemHeight - 2);

        int shape_y = itemHeight + topOffset;
        int shape_x = SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + 13;
        screen.setColor(color);
        screen.drawLine(shape_x, shape_y - 1, shape_x + (itemHeight >> 1), shape_y - (itemHeight >> 1) - 1);
        screen.drawRect(shape_x, topOffset, itemHeight >> 1, itemHeight >> 1);
        screen.setColor(0);
        screen.fillRect(shape_x, 1 + topOffset, itemHeight >> 1, (itemHeight >> 1) - 2);
        drawCorner(screen, shape_x, shape_y - (itemHeight >> 1) - 1, (itemHeight >> 1) + 1);

        screen.setColor(color);
        screen.fillRect(0, 30, SCREEN_WIDTH, 1);
        screen.fillRect(0, 450, SCREEN_WIDTH, 1);

        font.draw(screen, GameState.texts[23], SCREEN_WIDTH - font.width(GameState.texts[23]) - 1,
                SCREEN_HEIGHT - (30 + font.height() >> 1), 20);

        drawTitle(screen, false);
    }

    static void drawUpload(Graphics objGRAPHICS) {
        // The title is drawn first because it fills the top bar black.
        drawTitle(objGRAPHICS, true);
        int textId;
        // The message depends on the session: text 63 while it is busy, 64 when it is done with no
        // reply, and 65 together with the reply's first line once one has arrived.
        if (GameState.session.busy) {
            textId = 63;
        } else if (GameState.session.reply == null) {
            textId = 64;
        } else {
            textId = 65;
        }

        objGRAPHICS.setColor(0xBE3A);
        objGRAPHICS.fillRect(0, 30, SCREEN_WIDTH, 1);
        objGRAPHICS.fillRect(0, 450, SCREEN_WIDTH, 1);
        if (textId == 65) {
            font.draw(objGRAPHICS, GameState.session.lines[0], SCREEN_WIDTH - font.width(GameState.session.lines[0]) >> 1,
                    SCREEN_HEIGHT - font.height() >> 1, 20);
            font.draw(objGRAPHICS, GameState.texts[textId], 0, SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
        } else {
            font.draw(objGRAPHICS, GameState.texts[textId], SCREEN_WIDTH - font.width(GameState.texts[textId]) >> 1,
                    SCREEN_HEIGHT - font.height() >> 1, 20);
            if (textId == 64) {
                font.draw(objGRAPHICS, GameState.texts[66], 0, SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
            }
        }

        font.draw(objGRAPHICS, GameState.texts[23], SCREEN_WIDTH - font.width(GameState.texts[23]),
                SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
    }

    static final void drawHelpPage(Graphics objGRAPHICS) {
        if (GameState.networkGame) {
            drawRanking(objGRAPHICS);
            return;
        }
        // When the page is taller than 120 px, only (480 >> 2) / spacing lines are shown, with a
        // scroll bar. With a 24 px spacing that is 5 lines in a 120 px window at y 180; for an
        // 8-line page the offset is clamped to at most 3, the thumb is 5 * 120 / 8 = 75, and it
        // moves (120 - 75) / 3 = 15 px per line.
        String s[] = GameState.helpPages[selectedGroup];
        int selector_margin = 2;
        int border_width = 1;
        int length = s.length;
        int line_spacing = itemSpacing;
        int h = length * line_spacing;
        int y = SCREEN_HEIGHT - h >> 1;
        // The frame is three quarters of the screen wide, 240 px, and starts at x 40.
        int width = (SCREEN_WIDTH >> 1) + (SCREEN_WIDTH >> 2);
        int x = SCREEN_WIDTH - width >> 1;
        int sb_h = 0;
        int sb_y = 0;
        boolean scroll_bar = false;
        if (h > 120) {
            scroll_bar = true;
            length = (SCREEN_HEIGHT >> 2) / line_spacing;
            h = length * line_spacing;
            y = SCREEN_HEIGHT - h >> 1;
            // moveDown increases scrollOffset on this screen without any upper limit, so this
            // clamp is what keeps the window inside the page.
            if (scrollOffset + length >= s.length) {
                scrollOffset = s.length - length;
            }

            sb_h = length * h / s.length;
            sb_y = y + scrollOffset * (h - sb_h) / (s.length - length);
        }

        int x_offset = 0;
        if (scroll_bar) {
            x_offset += 10;
        }

        int frameColor = 0xBED392;
        objGRAPHICS.setColor(frameColor);
        objGRAPHICS.drawRect(x - selector_margin - border_width, y - selector_margin - border_width, width
                + (selector_margin + border_width << 1), h + (selector_margin + border_width << 1) + 2);
        objGRAPHICS.setColor(0);
        objGRAPHICS.fillRect(x - selector_margin, y - selector_margin, width + (selector_margin << 1) + 1, h
                + (selector_margin << 1) + 2 + 1);
        if (scroll_bar) {
            objGRAPHICS.setColor(frameColor);
            objGRAPHICS.fillRect(x + width + (x_offset >> 1) - 1 + 1, y
                    - selector_margin - border_width, 8, h
                    + (selector_margin + border_width << 1) + 2 + 1);
        }

        // Without a scroll bar, sb_h stays 0 and this fill draws nothing.
        objGRAPHICS.setColor(0);
        objGRAPHICS.fillRect(x + width + (x_offset >> 1) + 1, sb_y, 6, sb_h);
        if (scroll_bar) {
            for (int i = scrollOffset; i < length + scrollOffset; i++) {
                font.draw(objGRAPHICS, s[i], SCREEN_WIDTH
                        - font.width(s[i]) >> 1, y, 20);
                y += line_spacing;
            }

        } else {
            for (int i = 0; i < length; i++) {
                font.draw(objGRAPHICS, s[i], SCREEN_WIDTH - font.width(s[i])
                        >> 1, y, 20);
                y += line_spacing;
            }

        }
    }

    static void drawMenuItems(Graphics objGRAPHICS) {
        drawTitle(objGRAPHICS, true);

        if (screenState == 63) {
            drawChallenge(objGRAPHICS);
            return;
        }

        for (int i = scrollOffset; i < visibleRows + scrollOffset; i++) {
            String action_name = items[i];

            // items with a type show their current setting after the label
            if (itemType[i] != 0) {
                switch (itemType[i]) {
                    case 1:
                        action_name = action_name + " "
                                + ((Volume.volume != 0 && GameState.soundOn) ? Volume.volume
                                + "%" : GameState.texts[12]);
                        break;
                    case 2:
                        action_name = action_name + " "
                                + (GameState.vibration ? GameState.texts[11]
                                : GameState.texts[12]);
                        break;
                    case 3:
                        action_name = action_name + " "
                                + (!GameState.altControls ? GameState.texts[45]
                                : GameState.texts[46]);
                        break;
                    case 4:
                        action_name = action_name + " " + GameState.difficulty;
                        break;
                    case 16:
                        action_name = action_name + " " + GameState.timeLimit;
                        break;
                    case 17: {
                        // Levels from GameState.levelCount upward refer to stored custom levels,
                        // so the stored id is shown; with levelCount 13, selected level 14 shows
                        // LevelData.levelIds[1].
                        int level = GameState.selectedLevel;
                        if (level >= GameState.levelCount) {
                            level = LevelData.levelIds[level - GameState.levelCount];
                        }

                        action_name = action_name + " " + level;
                        break;
                    }
                    default:
                        break;
                }

                if (screenState == 26) {
                    action_name = action_name + " " + (itemType[i] - 20);
                }
            }

            int middle = 0;
            // The selected row's panel extends 13 px further right, and its slide level climbs to
            // 8 over eight frames.
            if (i == cursor) {
                middle = 13;
                drawHighlight(objGRAPHICS, startY + (cursor - scrollOffset) * rowHeight);
                if (itemHighlight[i] < 8) {
                    itemHighlight[i]++;
                }
            } else if (itemHighlight[i] > 0) {
                itemHighlight[i]--;
            }

            int margin = 13;
            final int color = 0x98B9D0;
            objGRAPHICS.setColor(color);

            // Panel geometry: a colored bar 240 px wide (plus the offset for the selected row), a
            // black inner fill inset 13 px, and a slanted tip at x 240 drawn with drawCorner.
            int shape_panel_y = startY + (i - scrollOffset) * rowHeight + bottomOffset;
            objGRAPHICS.fillRect(0, shape_panel_y, SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + middle, itemHeight);

            objGRAPHICS.setColor(0);
            objGRAPHICS.fillRect(13 + middle, shape_panel_y + 1, SCREEN_WIDTH - (SCREEN_WIDTH >> 2) - 13, itemHeight - 2);

            int shape_y = shape_panel_y + itemHeight;
            int shape_x = SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + middle;
            objGRAPHICS.setColor(color);
            objGRAPHICS.drawLine(shape_x, shape_y - 1, shape_x + (itemHeight >> 1), shape_y - (itemHeight >> 1) - 1);
            objGRAPHICS.drawRect(shape_x, shape_panel_y, itemHeight >> 1, itemHeight >> 1);

            objGRAPHICS.fillRect(0, 30, SCREEN_WIDTH, 1);
            objGRAPHICS.fillRect(0, 450, SCREEN_WIDTH, 1);

            objGRAPHICS.setColor(0);
            objGRAPHICS.fillRect(shape_x, shape_panel_y + 1, itemHeight >> 1, (itemHeight >> 1) - 2);

            drawCorner(objGRAPHICS, shape_x, shape_y - (itemHeight >> 1) - 1, (itemHeight >> 1) + 1);

            // the label slides from the left edge towards the center while highlighted
            int text_x = 26 + (((SCREEN_WIDTH - font.width(action_name) >> 1) - 26) * itemHighlight[i] >> 3);
            int max_text_x = SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + margin;
            if (text_x > max_text_x - font.width(action_name) - 3) {
                text_x = max_text_x - font.width(action_name) - 3;
            }

            if (text_x < 26) {
                text_x = 26;
            }

            // The label is clipped from text_x to x 253, the panel's right edge, and the selected
            // flag is passed for the cursor row.
            ResourceLoader.drawClippedText(objGRAPHICS, font, action_name, text_x, 0,
                    SCREEN_WIDTH - (SCREEN_WIDTH >> 2) + margin - text_x, SCREEN_HEIGHT, i == cursor, text_x,
                    startY + (i - scrollOffset) * rowHeight + topOffset, 20);
        }

        // The right soft key shows text 23, except text 10 on screen 1 and text 3 on screen 2.
        int textId = 23;
        if (screenState == 1) {
            textId = 10;
        }

        if (screenState == 2) {
            textId = 3;
        }

        font.draw(objGRAPHICS, GameState.texts[textId], SCREEN_WIDTH - font.width(GameState.texts[textId]) - 1,
                SCREEN_HEIGHT - (30 + font.height() >> 1), 20);

        // Triangles centered at x 155 to 165 mark more rows: one above startY when scrolled down,
        // one below 480 - startY when rows remain beyond the window.
        int arrow_size = 10;
        int center_x = 160 - (arrow_size >> 1);
        if (scrollOffset > 0) {
            objGRAPHICS.fillTriangle(center_x, startY, center_x + arrow_size, startY, center_x + (arrow_size >> 1),
                    startY - arrow_size);
        }

        if (visibleRows + scrollOffset < itemCount) {
            objGRAPHICS.fillTriangle(center_x, SCREEN_HEIGHT - startY, center_x + arrow_size, SCREEN_HEIGHT
                    - startY, center_x + (arrow_size >> 1), SCREEN_HEIGHT - startY + arrow_size);
        }
    }

    static final void drawRanking(Graphics objGRAPHICS) {
        // A 240 by 240 box centered at (40, 120) with a header strip above it that holds the
        // page's first line.
        int i_select_w = 240;
        int i_select_h = 240;

        objGRAPHICS.setColor(0x485633);
        objGRAPHICS.fillRect(SCREEN_WIDTH - i_select_w >> 1, SCREEN_HEIGHT - i_select_h >> 1, i_select_w, i_select_h);
        objGRAPHICS.setColor(0xBED392);
        objGRAPHICS.drawRect(SCREEN_WIDTH - i_select_w >> 1, SCREEN_HEIGHT - i_select_h >> 1, i_select_w, i_select_h);

        int i_hbox = font.height();
        objGRAPHICS.setColor(0x212A15);
        objGRAPHICS.fillRect(SCREEN_WIDTH - i_select_w >> 1, (SCREEN_HEIGHT - i_select_h >> 1) - i_hbox - 5,
                i_select_w, i_hbox + 10);
        objGRAPHICS.setColor(0xBED392);
        objGRAPHICS.drawRect(SCREEN_WIDTH - i_select_w >> 1, (SCREEN_HEIGHT - i_select_h >> 1) - i_hbox - 5,
                i_select_w, i_hbox + 10);

        String s[] = GameState.helpPages[selectedGroup];
        font.draw(objGRAPHICS, s[0], SCREEN_WIDTH - font.width(s[0]) >> 1,
                (SCREEN_HEIGHT - i_select_h >> 1) - (i_hbox >> 2) - (i_hbox + 10 >> 1), 20);

        // Four rows, from k = 3 down to 0, each with a color swatch, a score and the label (4 - k)
        // plus text 71, so k = 3 is listed first as 1. Rows are drawn only while the session is
        // inactive or busy.
        int y = SCREEN_HEIGHT - i_hbox * 4 >> 1;
        int w = font.width("000");
        for (int k = 3; k >= 0; k--) {
            int player = GameState.ranking[k];
            if (!GameState.session.active || GameState.session.busy) {
                objGRAPHICS.setColor(GameState.playerColors[player]);
                String number = "" + GameState.playerScores[k];
                objGRAPHICS.fillRect(SCREEN_WIDTH - w * 3, y, w, i_hbox);
                font.draw(objGRAPHICS, number, SCREEN_WIDTH - (w + font.width(number) >> 1) - w * 2, y, 20);
                font.draw(objGRAPHICS, (4 - k) + GameState.texts[71], w * 2, y, 20);
                y += i_hbox;
            }
        }
    }

    static void drawTitle(Graphics objGRAPHICS, final boolean do_fill) {
        if (do_fill) {
            objGRAPHICS.setColor(0);
            objGRAPHICS.fillRect(0, 0, SCREEN_WIDTH, 30);
        }

        // A negative titleId (the pause menu uses -1) leaves the title bar empty.
        if (titleId < 0) {
            return;
        }

        String screen_text;

        // Screen 27 shows text 57 with titleId - 20, and screen 25 shows text 56 with titleId
        // itself; every other screen shows texts[titleId].
        if (screenState == 27) {
            screen_text = GameState.texts[57] + " " + (titleId - 20);
        } else if (screenState == 25) {
            screen_text = GameState.texts[56] + " " + titleId;
        } else {
            screen_text = GameState.texts[titleId];
        }

        font.draw(objGRAPHICS, screen_text, SCREEN_WIDTH - font.width(screen_text) >> 1,
                30 - font.height() >> 1, 20);
    }

    static void drawLevelInfo(Graphics screen) {
        screen.setColor(0xBE3A);

        screen.fillRect(0, 30, SCREEN_WIDTH, 1);
        screen.fillRect(0, 450, SCREEN_WIDTH, 1);

        // Text 72 is wrapped to 293 px, the selected level number is appended to its last line,
        // and the block is centered vertically.
        final String[] text = ResourceLoader.instance.wrapText(GameState.texts[72], font, SCREEN_WIDTH - 27, true);
        int lineHeight = font.height();

        final int text_index = text.length - 1;
        text[text_index] = text[text_index] + " " + GameState.selectedLevel;

        int top = SCREEN_HEIGHT - text.length * lineHeight >> 1;
        for (int i = 0; i < text.length; i++) {
            font.draw(screen, text[i], SCREEN_WIDTH - font.width(text[i]) >> 1, top + i * lineHeight, 20);
        }

        font.draw(screen, GameState.texts[23], SCREEN_WIDTH - font.width(GameState.texts[23]) - 1,
                SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
    }

    static void drawDescription(Graphics graphics, String wheelTexts[], final int x, final int y, final int width, final int height) {
        // The box is green when the current item is affordable and red otherwise, with a 2 px
        // margin around the text area.
        if (GameState.money >= GameState.prices[wheelIndex]) {
            graphics.setColor(0x485633);
            graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
            graphics.setColor(0xBED392);
            graphics.drawRect(x - 2, y - 2, width + 4, height + 4);
        } else {
            graphics.setColor(0x720101);
            graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
            graphics.setColor(0xD10202);
            graphics.drawRect(x - 2, y - 2, width + 4, height + 4);
        }

        int lineHeight = font.height() + 2;

        // Each line starts 10 px in and is clipped to the box's right edge, with lines spaced one
        // font height plus 2 px.
        for (int i = 0; i < wheelTexts.length; i++) {
            int right = x + width;
            int text_x = x + 10;
            int clip_w = right - text_x;
            ResourceLoader.drawClippedText(graphics, font, wheelTexts[i], text_x, 0, clip_w, SCREEN_HEIGHT, false,
                    text_x, y + lineHeight * i, 20);
        }
    }

    static void drawShop(Graphics g) {
        int bandTop;
        int direction;
        int frame_h;
        // frame_h is the height of a wheel frame, or a fixed 183 px when no frames are loaded.
        if (wheelImages != null) {
            // bandTop is the top of the wheel band, just below the icon row. Without wheel images
            // the band is 183 px and the item name is drawn instead.
            bandTop = (icons[0].getHeight() >> 1) + 1;
            direction = 0;
            frame_h = wheelImages[0].getHeight();
        } else {
            direction = 0;
            bandTop = (icons[0].getHeight() >> 1) + 1;
            frame_h = 183;
        }

        if (wheelImages != null) {
            // next_frame holds the item scrolling out while a spin runs and the selected item once
            // spinOffset is 0. After moveDown, spinOffset is 16: it is decremented to 15 before
            // drawing, so with frame_h 160 the new item sits at +150 and the old one at -10, and
            // as spinOffset reaches 0 they end at 0 and -160.
            int next_frame;
            if (spinOffset == 0) {
                next_frame = wheelIndex;
            } else {
                if (spinOffset > 0) {
                    direction = 1;
                    next_frame = wheelIndex - 1;
                    if (next_frame < 0) {
                        next_frame += wheelCount;
                    }
                } else {
                    direction = -1;
                    next_frame = (wheelIndex + 1) % wheelCount;
                }

                byte current = wheelIndex;
                spinOffset -= direction;
                // The clip keeps both moving frames inside the band; it is reset after the wheel
                // is drawn.
                g.setClip(0, bandTop, wheelImages[0].getWidth(), frame_h);
                g.drawImage(wheelImages[current], SCREEN_WIDTH - wheelImages[current].getWidth() >> 1,
                        bandTop + (direction * frame_h * Math.abs(spinOffset) >> 4), 20);
            }

            g.drawImage(wheelImages[next_frame], SCREEN_WIDTH - wheelImages[next_frame].getWidth() >> 1,
                    bandTop + (direction * -frame_h * (16 - Math.abs(spinOffset)) >> 4), 20);
        } else {
            // With no wheel images, spinOffset still counts down to 0, so the move handlers keep
            // waiting for a spin to finish.
            int step;
            if (spinOffset > 0) {
                step = 1;
            } else {
                step = -1;
            }

            if (spinOffset != 0) {
                spinOffset -= step;
            }

            final String itemName = itemTexts[wheelIndex][0];
            font.draw(g, itemName, SCREEN_WIDTH - font.width(itemName) >> 1,
                    bandTop + (frame_h - font.height() >> 1), 20);
        }

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int group;

        if (wheelIndex >= 0 && wheelIndex <= 2) {
            group = 1;
        } else {
            group = 2;
        }

        if (wheelIndex == 8) {
            group = 3;
        }

        if (GameState.slots[group] == wheelIndex) {
            g.setColor(0xBED392);
        } else {
            g.setColor(0xFF0000);
        }

        // The band edges are green when the current item is affordable and red otherwise.
        if (GameState.money >= GameState.prices[wheelIndex]) {
            g.setColor(0xCDF18C);
        } else {
            g.setColor(0xD60000);
        }

        g.fillRect(0, bandTop, SCREEN_WIDTH, 1);
        g.fillRect(0, bandTop + frame_h, SCREEN_WIDTH, 1);

        // Icon cells sit one pixel over half the sheet's width apart, and the three groups are
        // drawn left to right.
        int sprite_w = (icons[0].getWidth() >> 1) + 1;
        // Computes (bandTop - cell height) >> 1, which centers one icon cell in the band above the
        // wheel. For example, icons 90 px high give bandTop 46, a cell of 30 and sprite_y 8.
        int sprite_y = bandTop - icons[0].getHeight() / 3 >> 1;

        // the icon of the selected item's group blinks
        if (group != 1 || blinkTimer > 0) {
            // Group g uses sheet cell 2(g - 1) when its slot is empty and the next cell when it
            // holds an item.
            drawIcon(g, 0 + (GameState.slots[1] == -1 ? 0 : 1), 0, sprite_y);
        }

        if (group != 2 || blinkTimer > 0) {
            drawIcon(g, 2 + (GameState.slots[2] == -1 ? 0 : 1), sprite_w, sprite_y);
        }

        if (group != 3 || blinkTimer > 0) {
            drawIcon(g, 4 + (GameState.slots[3] == -1 ? 0 : 1), sprite_w * 2, sprite_y);
        }

        if (blinkTimer <= 0) {
            blinkTimer = 3;
        }

        blinkTimer--;

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // The current item's price is drawn at the left of the band.
        String price = "$ " + GameState.prices[wheelIndex];
        font.draw(g, price, 5, bandTop + 7, 20);

        int bottom = bandTop + frame_h;
        int lineHeight = font.height() + 2;
        int free_space = SCREEN_HEIGHT - bottom - lineHeight;
        int text_height = itemTexts[wheelIndex].length * lineHeight;

        // The last itemTexts row replaces the item text while money is short.
        drawDescription(g,
                GameState.money >= GameState.prices[wheelIndex]
                        ? itemTexts[wheelIndex] : itemTexts[itemTexts.length - 1],
                10, bottom + (free_space - text_height >> 1), 300, text_height);

        // the displayed money counts towards the real amount
        if (GameState.shownMoney > GameState.money) {
            GameState.shownMoney -= scrollStep;
            // The clamp keeps the last step from overshooting: shown 130, money 100 and step 37
            // would give 93, so it lands on 100.
            if (GameState.shownMoney < GameState.money) {
                GameState.shownMoney = GameState.money;
            }
        }

        if (GameState.shownMoney < GameState.money) {
            GameState.shownMoney += scrollStep;
            if (GameState.shownMoney > GameState.money) {
                GameState.shownMoney = GameState.money;
            }
        }

        price = "$ " + GameState.shownMoney;
        // bottom - frame_h equals bandTop, so the counter is right-aligned and centered in the
        // icon row above the band.
        font.draw(g, price, SCREEN_WIDTH - font.width(price) - 1, bottom - frame_h - font.height() >> 1, 20);

        // The middle button reads text 68 when the group already holds this item, since select
        // would sell it, and text 4 otherwise.
        int buttonTextId = GameState.slots[group] == wheelIndex ? 68 : 4;

        font.draw(g, GameState.texts[65], 2, SCREEN_HEIGHT - font.height(), 20);
        font.draw(g, GameState.texts[buttonTextId], (SCREEN_WIDTH - font.width(GameState.texts[buttonTextId]) >> 1) + 2,
                SCREEN_HEIGHT - font.height(), 20);
        font.draw(g, GameState.texts[23], SCREEN_WIDTH - font.width(GameState.texts[23]) + 2,
                SCREEN_HEIGHT - font.height(), 20);

        g.setColor(0xBED392);
        // A frame marks the button under the cursor: 0 on the left, 1 in the middle, 2 on the
        // right, matching select's shop branch.
        if (cursor == 0) {
            g.drawRect(0, SCREEN_HEIGHT - font.height() - 2, font.width(GameState.texts[65]) + 2, font.height() + 2);
        }

        if (cursor == 1) {
            g.drawRect(SCREEN_WIDTH - font.width(GameState.texts[buttonTextId]) >> 1, SCREEN_HEIGHT - font.height() - 2,
                    font.width(GameState.texts[buttonTextId]) + 2, font.height() + 2);
        }

        if (cursor == 2) {
            g.drawRect(SCREEN_WIDTH - font.width(GameState.texts[23]), SCREEN_HEIGHT - font.height() - 2,
                    font.width(GameState.texts[23]) + 2, font.height() + 2);
        }
    }

    static void drawCorner(Graphics graphics, final int x, int y, int height) {
        // Draws a right triangle with rows that shrink by one pixel; height 9 gives widths 8 down
        // to 0 on nine rows starting at y.
        for (int i = height - 1; i >= 0; i--) {
            graphics.fillRect(x, y++, i, 1);
        }
    }

    static void drawIcon(Graphics graphics, final int i, final int x, final int y) {
        // icons[0] is a sheet of 2 columns by 3 rows. Cell i sits at column i % 2 and row i / 2,
        // and the image is shifted so the clip shows just that cell; in a 60 by 90 sheet, cell 3
        // is drawn at (x - 30, y - 30).
        int item_w = icons[0].getWidth() >> 1;
        int item_h = icons[0].getHeight() / 3;

        graphics.setClip(x, y, item_w, item_h);
        graphics.drawImage(icons[0], x - item_w * (i % 2), y - item_h * (i / 2), 20);
    }

    static void buildRestartConfirm() {
        // The first entry's action 3 opens screen 2, and the second's action 11 clears
        // GameState.running.
        titleId = 47;
        addItem(0, 3, 0);
        addItem(1, 11, 0);
    }

    static void buildNewGameConfirm() {
        // The first entry's action 0 returns to screen 1 and clears the custom and single-level
        // flags; the second's action 11 clears GameState.running.
        titleId = 47;
        addItem(0, 0, 0);
        addItem(1, 11, 0);
    }

    static void drawChallenge(Graphics g) {
        int th = font.height() + font.height();
        int ty = SCREEN_HEIGHT - th >> 1;

        g.setColor(0);
        g.fillRect(0, ty, SCREEN_WIDTH, th);
        g.setColor(0xFFFFFF);
        g.fillRect(0, ty, SCREEN_WIDTH, 1);
        g.fillRect(0, ty + th, SCREEN_WIDTH, 1);
        // Text 63 shows while the session thread runs, texts 64 and 66 when it has ended without a
        // reply, and the reply's first line with text 75 once a reply exists.
        if (GameState.session.thread.isAlive()) {
            font.draw(g, GameState.texts[63], SCREEN_WIDTH - font.width(GameState.texts[63]) >> 1,
                    SCREEN_HEIGHT - font.height() >> 1, 20);
        } else if (GameState.session.reply == null) {
            font.draw(g, GameState.texts[64], SCREEN_WIDTH - font.width(GameState.texts[64]) >> 1,
                    SCREEN_HEIGHT - font.height() >> 1, 20);
            font.draw(g, GameState.texts[66], 1, SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
        } else {
            font.draw(g, GameState.session.lines[0], SCREEN_WIDTH - font.width(GameState.session.lines[0]) >> 1,
                    SCREEN_HEIGHT - font.height() >> 1, 20);
            font.draw(g, GameState.texts[75], 1, SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
        }

        font.draw(g, GameState.texts[23], SCREEN_WIDTH - font.width(GameState.texts[23]) - 1,
                SCREEN_HEIGHT - (30 + font.height() >> 1), 20);
    }

    static void select() {
        // Marks a forward move so buildMenu opens the next screen at its top.
        exitFlag = 1;
        if (screenState == 13) {
            finishLevel();
            return;
        }

        // On a level list, any row except the last picks a stored level. The ids are reloaded so
        // the cursor indexes the current storage, and a bounds check guards a shorter list before
        // openShop moves to screen 29.
        if ((screenState == 50 || screenState == 51) && cursor != itemCount - 1) {
            LevelData.levelIds = LevelData.loadIds();
            if (LevelData.levelIds != null && LevelData.levelIds.length > cursor) {
                LevelData.selectedId = LevelData.levelIds[cursor];
                openShop(LevelData.levelIds[cursor]);
            }
            return;
        }

        if (screenState == 29 || screenState == 30) {
            // Starting copies each slot into loadout as slot + 1, so an empty slot (-1) becomes 0.
            // startLevel receives the negated gameMode, so any gameMode of 0 or more yields a mode
            // of 0 or less, which makes it save settings. With autoContinue set, this runs
            // whatever the cursor, and the checks for buttons 1 and 2 still follow.
            if (cursor == 0 || GameState.autoContinue) {
                for (int i = 1; i < GameState.slots.length; i++) {
                    GameState.loadout[i] = (byte) (GameState.slots[i] + 1);
                }
                GameState.saveProgress(GameState.level);
                startLevel((byte) -GameState.gameMode);
            }
            if (cursor == 1) {
                toggleWheelItem();
            }
            if (cursor == 2) {
                screenState = 1;
                GameState.track = 77;
            }
            return;
        }

        if (screenState == 22) {
            GameState.cancelUpload();
            return;
        }

        if (screenState == 19) {
            return;
        }

        if (listMode) {
            // secret codes typed on the About screen toggle hidden options
            if (GameState.codeEntry && screenState == 15
                    && (GameState.enteredCode != null && GameState.enteredCode.length() >= 5
                    && GameState.enteredCode.charAt(0) == '#')) {
                if (GameState.enteredCode.charAt(1) == '2' && GameState.enteredCode.charAt(2) == '2'
                        && GameState.enteredCode.charAt(3) == '2' && GameState.enteredCode.charAt(4) == '5') {
                    GameState.cheatLevels = !GameState.cheatLevels;
                    GameState.enteredCode = "";
                } else if (GameState.enteredCode.charAt(1) == '7' && GameState.enteredCode.charAt(2) == '7'
                        && GameState.enteredCode.charAt(3) == '7' && GameState.enteredCode.charAt(4) == '5') {
                    GameState.debugMode = !GameState.debugMode;
                    GameState.enteredCode = "";
                } else if (GameState.enteredCode.charAt(1) == '8' && GameState.enteredCode.charAt(2) == '8'
                        && GameState.enteredCode.charAt(3) == '8' && GameState.enteredCode.charAt(4) == '5') {
                    // Also switches startMoney between 40000 and 1300, the amount a new game from
                    // the mode menu starts with.
                    GameState.cheatMoney = !GameState.cheatMoney;
                    if (GameState.cheatMoney) {
                        GameState.startMoney = 40000;
                    } else {
                        GameState.startMoney = 1300;
                    }
                    GameState.enteredCode = "";
                } else if (GameState.enteredCode.charAt(1) == '1' && GameState.enteredCode.charAt(2) == '1'
                        && GameState.enteredCode.charAt(3) == '1' && GameState.enteredCode.charAt(4) == '5') {
                    GameState.testMode = !GameState.testMode;
                    GameState.enteredCode = "";
                }
            }
            screenState = 1;
            return;
        }

        if (screenState == 10) {
            togglePause();
            return;
        }

        // Adjustable entries change their value and return without leaving the screen. Entries
        // with action 10 skip this, and the sound prompt's types -3 to -1 apply their setting and
        // then fall through to the entry's action; for the prompt that action is 0, which opens
        // screen 1.
        if (itemType[cursor] != 0 && itemAction[cursor] != 10) {
            switch (itemType[cursor]) {
                case -3:
                    GameState.running = false;
                    break;
                case -2:
                    GameState.soundOn = true;
                    Volume.volume = 60;
                    GameState.startMusic();
                    break;
                case -1:
                    GameState.soundOn = false;
                    Volume.volume = 0;
                    break;
                // Delegating to moveRight raises the volume by 10, and from 100 it wraps to 0 and
                // turns sound off.
                case 1:
                    moveRight();
                    return;
                case 2:
                    GameState.vibration = !GameState.vibration;
                    if (GameState.vibration) {
                        GameState.vibrate();
                    }
                    return;
                case 3:
                    GameState.altControls = !GameState.altControls;
                    return;
                case 4:
                    GameState.difficulty++;
                    if (GameState.difficulty > GameState.maxDifficulty) {
                        GameState.difficulty = 0;
                    }
                    return;
                case 8:
                    GameState.hints = !GameState.hints;
                    return;
                case 10:
                    return;
                case 14:
                    return;
                case 15:
                    return;
                case 16:
                    GameState.timeLimit += 5;
                    if (GameState.timeLimit > 120) {
                        GameState.timeLimit = 5;
                    }
                    return;
                case 17: {
                    // Wraps past the built-in plus stored levels back to 1; with levelCount 13 and
                    // 2 stored levels the limit is 15, so 14 goes to 15, which wraps to 1.
                    int levelLimit = GameState.levelCount + (LevelData.levelIds == null ? 0 : LevelData.levelIds.length);
                    GameState.selectedLevel++;
                    if (GameState.selectedLevel >= levelLimit) {
                        GameState.selectedLevel = 1;
                    }
                    return;
                }
                default:
                    break;
            }
        }

        // Saved so back() can restore this position when the user returns here.
        savedCursor = cursor;
        savedOffset = scrollOffset;
        byte action = itemAction[cursor];
        previousState = screenState;
        transitionTimer = 16;

        switch (action) {
            case 0:
                screenState = 1;
                GameState.customLevel = false;
                GameState.singleLevel = false;
                break;
            case 1:
                screenState = 5;
                break;
            case 2:
                screenState = 3;
                break;
            case 3:
                screenState = 2;
                break;
            case 4:
                screenState = 14;
                break;
            case 5:
                screenState = 15;
                GameState.enteredCode = "";
                break;
            case 6:
                togglePause();
                break;
            case 7:
                screenState = 4;
                break;
            case 9:
                // In the trial version only the first entry is playable; the others open the buy
                // prompt instead.
                if (GameState.trialVersion && cursor > 0) {
                    GameState.showBuy();
                    break;
                }
                GameState.networkGame = false;
                // Entry 0 opens mode menu 31. Every other entry n plays level n + 1, loading it
                // directly and choosing the active item from the current slots.
                if (cursor == 0) {
                    screenState = 31;
                    break;
                }
                GameState.level = (byte) (cursor + 1);
                if (!GameState.cheatLevels) {
                    GameState.prepareLevel(GameState.level);
                }
                GameState.loadLevel(true);
                GameState.resetPlayer();
                selectActiveItem();
                break;
            case 10:
                quitToMenu();
                break;
            case 11:
                GameState.running = false;
                break;
            case 12:
                screenState = 6;
                break;
            case 13:
                screenState = 7;
                break;
            case 14:
                screenState = 8;
                break;
            case 16:
                screenState = 16;
                // Resets every stored flag to 0 and saves right away, so the reset outlives the
                // session.
                for (int i = 0; i < ResourceLoader.flags.length; i++) {
                    ResourceLoader.flags[i] = 0;
                }
                ResourceLoader.dirty = true;
                ResourceLoader.save();
                break;
            case 17:
                // Raising overlayMode and zeroing progress makes paint show the loading bar during
                // the blocking call; afterwards play resumes on screen 2 unpaused.
                overlayMode = true;
                progress = 0;
                GameState.restoreGame();
                overlayMode = false;
                screenState = 2;
                GameState.paused = false;
                pendingReturn = false;
                break;
            case 18:
                GameState.gameMode = 1;
                overlayMode = true;
                progress = 0;
                GameState.loadLevel(true);
                overlayMode = false;
                screenState = 2;
                GameState.paused = false;
                pendingReturn = false;
                break;
            case 19:
                screenState = 19;
                break;
            case 20:
                pendingReturn = false;
                GameState.level = -1;
                break;
            case 21:
                screenState = 20;
                break;
            case 22:
                // Slot 0 and slot 1 are set to item 0, the other slots emptied, and the first
                // inventory entry reset, before connecting.
                GameState.slots[0] = 0;
                for (int i = 1; i < GameState.slots.length; i++) {
                    GameState.slots[i] = -1;
                }
                GameState.slots[1] = 0;
                GameState.inventory[0] = GameState.defaults[0];
                GameState.connect();
                break;
            case 23:
                screenState = 22;
                GameState.sendScore();
                break;
            case 24:
                screenState = 26;
                break;
            case 25:
                screenState = 27;
                break;
            case 27:
                screenState = 25;
                break;
            case 30:
                screenState = 28;
                break;
            case 32:
                GameState.track = 35;
                screenState = 30;
                GameState.prepareLevel(GameState.level);
                // Opens shop 30 for the current level with all group slots emptied.
                for (int i = 1; i < GameState.slots.length; i++) {
                    GameState.slots[i] = -1;
                }
                break;
            case 33:
                screenState = 31;
                break;
            case 34:
            case 35:
            case 36:
                GameState.track = 35;
                // The action picks an entry of the mode menu, whose first three entries carry
                // types 11 to 13, so actions 34 to 36 give gameMode 0 to 2; action 35 reads
                // itemType[1] = 12 and sets gameMode 1. The rest resets money, level and slots for
                // a new game in shop 29.
                GameState.gameMode = (byte) (itemType[action - 34] - 11);
                screenState = 29;
                GameState.shownMoney = GameState.startMoney;
                GameState.money = GameState.startMoney;
                GameState.activeSlot = 0;
                wheelIndex = 0;
                GameState.level = 1;
                GameState.slots[0] = 0;
                for (int i = 1; i < GameState.slots.length; i++) {
                    GameState.slots[i] = -1;
                }
                break;
            case 37:
                screenState = 32;
                break;
            case 42:
                LevelData.browse();
                returnOffset = scrollOffset;
                returnCursor = cursor;
                break;
            case 50:
                screenState = 50;
                GameState.customLevel = true;
                break;
            case 51:
                screenState = 51;
                GameState.singleLevel = true;
                break;
            case 61:
                screenState = 61;
                break;
            case 62:
                GameState.selectedLevel = 1;
                screenState = 62;
                break;
            case 63:
                screenState = 63;
                // A running request is left alone, a finished reply is processed, and only
                // otherwise is a new request started.
                if (GameState.session.busy && GameState.session.thread.isAlive()) {
                    break;
                }
                if (GameState.session.reply != null) {
                    GameState.processReply();
                    break;
                }
                GameState.startRequest();
                break;
            case 64:
                GameState.connect();
                break;
            case 70:
                screenState = 70;
                break;
            case 71:
                screenState = 71;
                for (int i = 0; i < ResourceLoader.flags.length; i++) {
                    ResourceLoader.flags[i] = 0;
                }
                ResourceLoader.dirty = true;
                ResourceLoader.save();
                break;
            case 75:
                GameState.showBuy();
                break;
            case 80:
                PlayerStats.show();
                break;
            case 81:
                try {
                    // Opening GameState.url ends the game loop when it succeeds; any exception
                    // shows screen 85, which prints the address inside wrapped text.
                    NET_Lizard.midlet.platformRequest(GameState.url);
                    GameState.running = false;
                } catch (Exception e) {
                    screenState = 85;
                }
                break;
            default:
                break;
        }
    }

    static final void togglePause() {
        // On the network help screen, a pause toggle calls GameState.setState(1), and only while
        // replyState is 0.
        if (GameState.networkGame && screenState == 10) {
            if (replyState == 0) {
                GameState.setState(1);
            }

            return;
        }

        // Level 13 has special endings: group 3 calls GameState.setState(15), and group 2 resets
        // the group and toggles the pause like a normal resume.
        if (GameState.level == 13 && selectedGroup == 3) {
            GameState.setState(15);
            return;
        }

        if (GameState.level == 13 && selectedGroup == 2) {
            screenState = 2;
            selectedGroup = 0;
            GameState.paused = !GameState.paused;
            pendingReturn = !pendingReturn;
            return;
        }

        // paused and pendingReturn always flip together; leaving help screen 10 also returns to
        // screen 2.
        if (screenState == 2) {
            GameState.paused = !GameState.paused;
            pendingReturn = !pendingReturn;
        }

        if (screenState == 10) {
            GameState.paused = !GameState.paused;
            pendingReturn = !pendingReturn;
            screenState = 2;
        }
    }

    static void editLevel(final int level_index) {
        // openShop sets screenState to 29 afterwards, so the shop is what refresh builds next, and
        // the custom-level flag is raised only after the shop is set up.
        screenState = 50;
        LevelData.editing = false;

        openShop(level_index);
        GameState.customLevel = true;
    }

    static void buildQuitConfirm() {
        // The first entry's action 3 returns to screen 2, and the second's action 10 runs
        // quitToMenu.
        titleId = 47;
        addItem(0, 3, 0);
        addItem(1, 10, 0);
    }

    static void back() {
        // -1 tells buildMenu to restore the saved cursor instead of starting at the top.
        exitFlag = -1;
        previousState = screenState;
        // screenState is recorded and transitionTimer set to 16 before the switch, as in select.
        transitionTimer = 16;

        switch (screenState) {
            case 1:
                screenState = 8;
                // The exit question has no saved position, so it opens at its top like a new screen.
                exitFlag = 1;
                break;
            case 6:
            case 7:
                screenState = 2;
                break;
            case 13:
                finishLevel();
                break;
            case 15:
                // The About screen can be left only while GameState.canCancelCode is set; leaving
                // clears any partly typed code.
                if (GameState.canCancelCode) {
                    screenState = 1;
                    GameState.enteredCode = "";
                }
                break;
            case 24:
                quitToMenu();
                break;
            case 41:
                screenState = 1;
                break;
            case 63:
                // The challenge screen closes the session and drops its reply before returning to
                // network menu 61.
                GameState.session.close();
                GameState.session.reply = null;
                screenState = 61;
                break;
            default:
                // Every screen without a case returns to screen 1 and sets GameState.track to 77.
                screenState = 1;
                GameState.track = 77;
                break;
        }
    }

    static final void prepareLayout() {
        // Allocated once with 20 slots and then reused, so slide levels carry over between
        // screens.
        if (itemHighlight == null) {
            itemHighlight = new byte[20];
        }

        if (!listMode) {
            layoutList();
        } else {
            // Text screens reset GameState.textScroll and GameState.textTimer each time they are
            // built.
            GameState.textScroll = 0;
            GameState.textTimer = 0;
            layoutText();
        }
    }

    static void loadWheelText() {
        // Loads the per-item table that drawShop indexes by wheelIndex.
        itemTexts = ResourceLoader.instance.loadTable("wp");
    }

    static void loadImages() {
        // A failed frame sets wheelImages to null; later iterations then throw on the null array
        // inside the same try and are caught, so the array stays null and drawShop uses text.
        wheelImages = new Image[wheelCount];
        for (int i = 0; i < wheelCount; i++) {
            try {
                wheelImages[i] = ResourceLoader.loadImage("wm" + i);
            } catch (Exception e) {
                wheelImages = null;
            }
        }

        icons = new Image[2];
        icons[0] = ResourceLoader.loadImage("m0");
    }

    static void drawLoading(Graphics objGRAPHICS) {
        // At 101 only the bottom bar is cleared, and nothing else of the loading view is drawn.
        if (progress == 101) {
            objGRAPHICS.setColor(0);
            objGRAPHICS.fillRect(0, 450, SCREEN_WIDTH, 30);
            return;
        }

        objGRAPHICS.setColor(0xBED392);

        objGRAPHICS.fillRect(0, 30, SCREEN_WIDTH, 1);
        objGRAPHICS.fillRect(0, 450, SCREEN_WIDTH, 1);

        if (progress == 15) {
            String hintRows[][] = ResourceLoader.instance.loadTable("hh");
            final byte level = GameState.level;
            // Picks a hint row by level range: 1 to 4 row 0, 5 to 7 row 1, 8 to 10 row 2, anything
            // else row 3. It is shown only while progress is exactly 15.
            String hint = hintRows[level >= 1 && level <= 4 ? 0 : level >= 5 && level <= 7 ? 1 : level >= 8 && level <= 10 ? 2 : 3][0];

            final String hintLines[] = ResourceLoader.instance.wrapText(hint, GameState.smallFont, SCREEN_WIDTH, true);
            for (int i = 0; i < hintLines.length; i++) {
                font.draw(objGRAPHICS, hintLines[i], SCREEN_WIDTH - font.width(hintLines[i]) >> 1,
                        30 + i * font.height() + 1, 20);
            }
        }

        // The bar is 240 px wide, starts at x 40 and sits at y 464, the middle of the bottom
        // strip.
        int w = SCREEN_WIDTH - (SCREEN_WIDTH >> 2);
        int barHeight = 1;
        int x = SCREEN_WIDTH - w >> 1;
        int y = 450 + (30 - barHeight >> 1);
        objGRAPHICS.setColor(0xBED392);
        objGRAPHICS.fillRect(x, y, w, barHeight);

        if (progress <= 100) {
            objGRAPHICS.setColor(0xBED392);
            objGRAPHICS.fillRect(x, y - 2, w * progress / 100, barHeight + 4);
            // At 100 the full bar is drawn and the value set to 102; the next frame draws no fill
            // and sets it back to 100, so a finished bar blinks every other frame.
            if (progress == 100) {
                progress = 102;
            }
        } else if (progress == 102) {
            progress = 100;
        }

        if (GameState.level != 0) {
            // Levels up to 10 use texts 31 to 40, and higher ones use 49 + level, so level 11 gets
            // text 60; levels 12 and 13 use texts 27 and 28, as in the level menu.
            String title = GameState.texts[GameState.level <= 10 ? 30 + GameState.level : 49 + GameState.level];

            if (GameState.level == 12) {
                title = GameState.texts[27];
            }

            if (GameState.level == 13) {
                title = GameState.texts[28];
            }

            int titleY = 30 - font.height() >> 1;
            objGRAPHICS.setColor(0);
            objGRAPHICS.fillRect(0, titleY - 2, SCREEN_WIDTH, font.height() + 4);
            objGRAPHICS.setColor(0xBED392);
            objGRAPHICS.fillRect(0, titleY - 2, SCREEN_WIDTH, 1);
            objGRAPHICS.fillRect(0, titleY + font.height() + 2, SCREEN_WIDTH, 1);

            font.draw(objGRAPHICS, title, SCREEN_WIDTH - font.width(title) >> 1, titleY, 20);
        }
    }

    static void openShop(final int levelId) {
        // A custom level always starts in shop 29 with 8000 money, gameMode 1, the wheel at item 0
        // and every group slot emptied.
        GameState.customLevelId = levelId;
        GameState.gameMode = 1;
        GameState.shownMoney = 8000;
        GameState.money = 8000;

        screenState = 29;
        GameState.track = 35;
        GameState.activeSlot = 0;
        wheelIndex = 0;
        GameState.slots[0] = 0;
        for (int i = 1; i < GameState.slots.length; i++) {
            GameState.slots[i] = -1;
        }
    }

    static void requestExit() {
        exitRequested = true;
    }

    static void buildGridMenu() {
    }

    static void buildAboutText() {
        // Loads the text, wraps it to 293 px lines and shows it as a scrollable text screen; this
        // is screen 15, where select checks typed codes.
        titleId = 9;
        items = wrapResource("ab");
        itemCount = items.length;

        listMode = true;
    }

    static void buildChoiceMenu() {
        addItem(58, 101, 0);
        addItem(59, 102, 0);
        addItem(60, 103, 0);
    }

    static void buildPlainMenu() {
    }

    static void buildChallengeMenu() {
        addItem(23, 63, 0);
    }

    static void buildPauseMenu() {
        // Entries: action 6 resumes; action 17 restores a game, offered offline only for
        // non-custom levels and online only with an active session; types 1, 2 and 4 adjust
        // settings in place; actions 12 and 13 open confirm screens 6 and 7.
        titleId = -1;

        addItem(3, 6, 0);
        if (!GameState.networkGame) {
            if (!GameState.customLevel) {
                addItem(24, 17, 0);
            }
        } else if (GameState.session.active) {
            addItem(24, 17, 0);
        }
        addItem(16, 0, 1);
        addItem(17, 0, 2);
        addItem(41, 0, 4);
        addItem(25, 12, 0);
        addItem(10, 13, 0);
    }

    static void buildModeMenu() {
        // The three mode entries must stay first and in this order, because select's actions 34 to
        // 36 read their types by position.
        titleId = 22;
        addItem(19, 34, 11);
        addItem(20, 35, 12);
        addItem(21, 36, 13);
        addItem(23, 0, 0);
    }

    static void buildHelpText() {
        titleId = 8;
        items = wrapResource("he");
        itemCount = items.length;

        listMode = true;
    }

    static void buildMainMenu() {
        titleId = 5;
        // Optional entries appear only when their condition holds, so the cursor index of each
        // later entry depends on which ones are present, which is why positions are restored
        // rather than fixed.
        if (GameState.trialVersion) {
            addItem(60, 75, 0);
        }

        if (LevelData.levelIds != null) {
            addItem(74, 51, 0);
        }

        addItem(2, 33, 0);
        if (GameState.maxLevel > 0) {
            addItem(3, 32, 0);
        }

        if (GameState.extraEnabled) {
            addItem(77, 80, 0);
        }

        if (GameState.url != null) {
            addItem(76, 81, 0);
        }

        addItem(73, 42, 0);
        if (GameState.session != null) {
            addItem(50, 61, 0);
        }

        if (GameState.maxLevel > 0 || GameState.cheatLevels) {
            addItem(6, 7, 0);
        }

        addItem(7, 2, 0);
        addItem(8, 4, 0);
        addItem(9, 5, 0);
        addItem(10, 14, 0);
    }

    static void buildMessageMenu() {
    }

    static void buildNetworkMenu() {
        addItem(51, 62, 0);
        addItem(52, 63, 0);
        addItem(23, 0, 0);
    }

    static void buildUploadMenu() {
        addItem(51, 37, 0);
        addItem(52, 23, 0);
        addItem(23, 0, 0);
    }

    static void buildExtrasMenu() {
        addItem(23, 0, 0);
    }

    static void buildOptionsMenu() {
        // The adjustable entries use types 1, 3, 2 and 4; the entry with action 70 appears only
        // when ResourceLoader.flags[5] is 1.
        titleId = 7;
        addItem(16, 0, 1);
        addItem(44, 0, 3);
        addItem(17, 0, 2);
        addItem(41, 0, 4);
        if (ResourceLoader.flags[5] == 1) {
            addItem(42, 70, 0);
        }

        addItem(23, 0, 0);
    }

    static void buildInfoMenu() {
        titleId = 48;
        addItem(23, 2, 0);
    }

    static void buildRecordsMenu() {
        titleId = 28;
    }

    static void buildScheduleMenu() {
        // Action 64 connects; types 16 and 17 adjust the time limit and level in place; the last
        // entry's action 61 returns to the network menu.
        addItem(75, 64, 0);
        addItem(69, 0, 16);
        addItem(70, 0, 17);
        addItem(23, 61, 0);
    }

    static void buildShopMenu() {
        addItem(0, 2, 0);
        addItem(1, 16, 0);
    }

    // Key repeat: first press passes, then a short pause before repeating.
    static final boolean keyRepeat() {
        // The first call with keyDelay at 0 or less passes and sets 13. The next three calls fail
        // while it counts 12, 11, 10. From then on every call passes while it stays at 10, and
        // only a keyDelay of 0 or less restarts the sequence.
        if (GameState.keyDelay <= 0) {
            GameState.keyDelay = 13;
        } else {
            if (GameState.keyDelay != 10) {
                GameState.keyDelay--;
                return false;
            }

            GameState.keyDelay = 10;
            if (GameState.keyDelay != 10) {
                GameState.keyDelay--;
                return false;
            }
        }

        return true;
    }

    static final void moveDown() {
        if (!keyRepeat()) {
            return;
        }

        if (screenState != 29 && screenState != 30) {
            // Screen 18 is a grid six cells wide with cells 0 to 29; a move down that would pass
            // 29 is undone.
            if (screenState == 18) {
                cursor += 6;
                if (cursor > 29) {
                    cursor -= 6;
                }

                return;
            }

            if (screenState == 10) {
                scrollOffset++;
                return;
            }

            // The cursor wraps from the last entry to the top, and the window scrolls one row when
            // the cursor passes its bottom.
            if (!listMode) {
                cursor++;
                if (cursor >= itemCount) {
                    cursor = 0;
                    scrollOffset = 0;
                }

                if (cursor >= visibleRows + scrollOffset) {
                    scrollOffset++;
                }

            } else if (visibleRows < itemCount && visibleRows
                    + scrollOffset < itemCount) {

                scrollOffset++;
            }
            return;
        }

        // On the shop, a new spin starts only when the last one has finished; the wheel advances
        // at once and the animation catches up.
        if (spinOffset == 0) {
            spinOffset = 16;
            wheelIndex++;
            wheelIndex %= wheelCount;
        }
    }

    static final void moveLeft() {
        // This handler does not use keyRepeat, so each call acts.
        if (screenState != 29 && screenState != 30) {
            if (screenState == 18) {
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }

                return;
            }

            if (itemType != null && itemType.length != 0) {
                if (itemType[cursor] == 1) {
                    // Lowering the volume by 10 turns sound off when it reaches 0, and pressing
                    // left at 0 jumps to 100 with sound on.
                    if (Volume.volume != 0) {
                        Volume.volume -= 10;
                        if (Volume.volume == 0) {
                            GameState.soundOn = false;
                            GameState.stopMusic();
                        }

                        Volume.apply();
                    } else {
                        GameState.soundOn = true;
                        GameState.startMusic();
                        Volume.volume = 100;
                        Volume.apply();
                    }
                }

                if (itemType[cursor] == 2) {
                    GameState.vibration = !GameState.vibration;
                }

                if (itemType[cursor] == 3) {
                    GameState.altControls = !GameState.altControls;
                }

                if (itemType[cursor] == 4) {
                    GameState.difficulty--;
                    if (GameState.difficulty < 0) {
                        GameState.difficulty = GameState.maxDifficulty;
                    }
                }

                if (itemType[cursor] == 16) {
                    GameState.timeLimit -= 5;
                    if (GameState.timeLimit <= 0) {
                        GameState.timeLimit = 120;
                    }
                }

                if (itemType[cursor] == 17) {
                    GameState.selectedLevel--;
                    if (GameState.selectedLevel < 1) {
                        GameState.selectedLevel = GameState.levelCount + (LevelData.levelIds == null ? -1 : LevelData.levelIds.length - 1);
                    }
                }
            }
            return;
        }

        // On the shop the three buttons wrap, 0 to 2.
        cursor--;
        if (cursor < 0) {
            cursor = 2;
        }
    }

    static final void moveRight() {
        if (screenState != 29 && screenState != 30) {
            if (screenState == 18) {
                cursor++;
                if (cursor > 29) {
                    cursor = 29;
                }

                return;
            }

            if (itemType != null && itemType.length != 0) {
                if (itemType[cursor] == 1) {
                    // Raising the volume from 0 to 10 turns sound on, and pressing right at 100
                    // wraps to 0 with music stopped.
                    if (Volume.volume != 100) {
                        Volume.volume += 10;
                        if (Volume.volume == 10) {
                            GameState.soundOn = true;
                            GameState.startMusic();
                        }

                        Volume.apply();
                    } else {
                        GameState.soundOn = false;
                        Volume.volume = 0;
                        Volume.apply();
                        GameState.stopMusic();
                    }
                }

                if (itemType[cursor] == 2) {
                    GameState.vibration = !GameState.vibration;
                }

                if (itemType[cursor] == 3) {
                    GameState.altControls = !GameState.altControls;
                }

                if (itemType[cursor] == 4) {
                    GameState.difficulty++;
                    if (GameState.difficulty > GameState.maxDifficulty) {
                        GameState.difficulty = 0;
                    }
                }

                if (itemType[cursor] == 16) {
                    GameState.timeLimit += 5;
                    if (GameState.timeLimit > 120) {
                        GameState.timeLimit = 5;
                    }
                }

                if (itemType[cursor] == 17) {
                    final int levelLimit = GameState.levelCount + (LevelData.levelIds == null
                            ? 0 : LevelData.levelIds.length);

                    GameState.selectedLevel++;
                    if (GameState.selectedLevel >= levelLimit) {
                        GameState.selectedLevel = 1;
                    }
                }
            }
            return;
        }

        cursor++;
        if (cursor > 2) {
            cursor = 0;
        }
    }

    static final void moveUp() {
        if (!keyRepeat()) {
            return;
        }

        if (screenState != 29 && screenState != 30) {
            if (screenState == 18) {
                cursor -= 6;
                if (cursor < 0) {
                    cursor += 6;
                }

                return;
            }

            if (screenState == 10) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }

                return;
            }

            // Wrapping from the top shows the last page: with 10 entries and 7 visible rows, the
            // cursor goes to 9 and scrollOffset to 3.
            if (!listMode) {
                cursor--;
                if (cursor < 0) {
                    cursor = (short) (itemCount - 1);
                    scrollOffset = itemCount - visibleRows;
                }

                if (cursor < scrollOffset) {
                    scrollOffset--;
                }

            } else if (scrollOffset > 0) {
                scrollOffset--;
            }
            return;
        }

        // Spins the other way; wheelIndex is kept non-negative by adding wheelCount instead of
        // using modulo, which could yield a negative byte.
        if (spinOffset == 0) {
            spinOffset = -16;
            wheelIndex--;
            if (wheelIndex < 0) {
                wheelIndex += wheelCount;
            }
        }
    }

    static void finishLevel() {
        // Routes play by GameState.endReason. Reasons 1 and 13 advance the game. Reasons 2 to 12,
        // 16 and 18 resume screen 2. Reason 14 restores a saved game. Reasons 17 and 20 return to
        // the main menu.
        switch (GameState.endReason) {
            case 1:
            case 13:
                // The trial version stops after any level; a single-level game goes back to the
                // main menu instead of advancing.
                if (GameState.trialVersion && GameState.level >= 1) {
                    GameState.demoPlaying = false;
                    PlayerStats.finish();
                    return;
                }

                if (GameState.singleLevel) {
                    GameState.loadLevel(false);
                    GameState.startMusic();
                    screenState = 1;
                    GameState.level = 0;
                    GameState.maxLevel = (byte) GameState.levelCount;
                    GameState.paused = true;
                    pendingReturn = true;
                    return;
                }

                // Advancing adds bonus plus 1000 money, jumps the shown money straight to it,
                // raises maxLevel when needed and saves progress before loading.
                GameState.level++;
                GameState.money += GameState.bonus + 1000;
                GameState.shownMoney = GameState.money;

                if (GameState.maxLevel < GameState.level) {
                    GameState.maxLevel = GameState.level;
                }

                GameState.saveProgress(GameState.level);

                // Before the last level, shop 30 opens with slots and loadout emptied; after it,
                // the game returns to screen 15 with maxLevel set to every level.
                if (GameState.level < GameState.levelCount) {
                    GameState.loadLevel(false);
                    for (int i = 1; i < GameState.slots.length; i++) {
                        GameState.slots[i] = -1;
                    }

                    for (int i = 0; i < GameState.loadout.length; i++) {
                        GameState.loadout[i] = -1;
                    }

                    screenState = 30;
                    GameState.round = 1;
                    GameState.track = 35;
                } else {
                    GameState.loadLevel(false);
                    GameState.startMusic();
                    screenState = 15;
                    GameState.level = 0;
                    GameState.maxLevel = (byte) GameState.levelCount;
                    GameState.paused = true;
                    pendingReturn = true;
                }

                GameState.saveSettings();
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
                pendingReturn = false;
                GameState.paused = false;
                screenState = 2;
                break;

            case 14:
                overlayMode = true;
                progress = 0;
                GameState.restoreGame();
                overlayMode = false;
                GameState.paused = false;
                pendingReturn = false;
                break;

            case 17:
            case 20:
                // Mirrors quitToMenu: pause, store custom levels, load behind the loading view,
                // open screen 1, restart the music and reload the background.
                pendingReturn = true;
                GameState.paused = true;
                overlayMode = true;
                progress = 0;

                if (GameState.customLevel) {
                    storeLevels();
                }

                GameState.loadLevel(false);
                screenState = 1;
                overlayMode = false;
                GameState.stopMusic();
                GameState.startMusic();
                GameState.lastTime = 0L;
                try {
                    GameState.background = ResourceLoader.loadBackground("or");
                    break;
                } catch (Exception e) {
                    break;
                }

            case 18:
                GameState.paused = false;
                pendingReturn = false;
                screenState = 2;
                break;

            default:
                break;
        }
    }

    static void buildInputMenu() {
        titleId = 73;
        // A text screen holding one empty line.
        items = new String[1];
        items[0] = "";
        itemCount = items.length;

        listMode = true;
    }

    static void buildSettingsMenu() {
        titleId = 13;
        addItem(23, 0, 0);
    }

    static void quitToMenu() {
        // pendingReturn and paused are set both before and after the load, so the state during and
        // after loading is the same.
        pendingReturn = true;
        GameState.paused = true;

        if (GameState.customLevel) {
            storeLevels();
        }

        GameState.customLevel = false;
        GameState.singleLevel = false;
        // A network game closes its session and drops both reply and request.
        if (GameState.networkGame) {
            GameState.session.close();
            GameState.session.reply = null;
            GameState.session.request = null;
        }

        overlayMode = true;
        progress = 0;
        GameState.loadLevel(false);

        screenState = 1;
        overlayMode = false;
        pendingReturn = true;
        GameState.paused = true;
        GameState.networkGame = false;
        GameState.stopMusic();
        GameState.startMusic();

        try {
            GameState.background = ResourceLoader.loadBackground("or");
        } catch (Exception e) {
        }
    }

    static void buildRetryMenu() {
        // The first entry's action 2 opens screen 3, and the second's action 16 resets all stored
        // flags.
        titleId = 43;
        addItem(0, 2, 0);
        addItem(1, 16, 0);
    }

    static void buildErrorText() {
        // Same wrapping as the other text screens, with GameState.url appended to the text.
        items = wrapResourceWithUrl("tt");
        itemCount = items.length;

        listMode = true;
    }

    static void startLevel(final byte mode) {
        GameState.networkGame = false;
        GameState.track = 77;

        int pickedLevel = 1;
        GameState.activeItem = 0;
        // Entries of type 100 and above, except 120, choose level cursor + 1; otherwise
        // pickedLevel stays 1.
        if (itemType[cursor] >= 100 && itemType[cursor] != 120) {
            pickedLevel = cursor + 1;
            GameState.resetLevel();
            GameState.level = (byte) pickedLevel;
        }

        if (mode <= 0) {
            GameState.saveSettings();
        }

        // With both the level and the money cheat active, loadout entries 1 and 2 are filled
        // before loading.
        if (GameState.cheatLevels && GameState.cheatMoney) {
            GameState.loadout[1] = 2;
            GameState.loadout[2] = 5;
        }

        // From new-game shop 29, the level is pickedLevel, which is 1 unless a level entry was
        // picked. Shop 30 keeps the current level.
        if (screenState == 29) {
            GameState.level = (byte) pickedLevel;
        }

        // The blocking load runs with the loading view up, and the empty afterLoad hook runs
        // before it is lowered.
        overlayMode = true;
        progress = 0;
        GameState.loadLevel(true);
        afterLoad();
        overlayMode = false;

        selectActiveItem();
    }

    static void buildSoundPrompt() {
        // The two types are read by select: -1 turns sound off and -2 turns it on at volume 60,
        // and both then fall through to action 0.
        titleId = 15;
        addItem(0, 0, -1);
        addItem(1, 0, -2);
    }

    static void buildDeleteMenu() {
        // The first entry's action 2 opens screen 3, and the second's action 71 clears the stored
        // flags.
        addItem(0, 2, 0);
        addItem(1, 71, 0);
    }

    static void selectActiveItem() {
        // Scans from the second-to-last slot down and takes the first one whose value is not 0.
        // With slots {0, 3, 5, 7}, the scan starts at index 2 and picks item 5 in slot 2. lastItem
        // records wheelIndex, or 0 when slot 0 is picked.
        for (int slot = GameState.slots.length - 2; slot >= 0; slot--) {
            if (GameState.slots[slot] == 0) {
                continue;
            }

            GameState.activeItem = GameState.slots[slot];
            GameState.activeSlot = (byte) slot;
            GameState.lastItem = wheelIndex;
            if (GameState.activeSlot == 0) {
                GameState.lastItem = 0;
            }

            break;
        }
    }

    private static final String[] wrapResource(final String res_string) {
        // Loads the named text and wraps it to lines of 293 px, which leaves room for the scroll
        // bar on the right.
        final String s = ResourceLoader.instance.loadText(res_string);
        return ResourceLoader.instance.wrapText(s, font, SCREEN_WIDTH - 27, true);
    }

    static final String[] wrapResourceWithUrl(final String res_string) {
        final String s = ResourceLoader.instance.loadText(res_string);
        // The address is joined with a space before wrapping, so it can break across lines like
        // the rest.
        final String text = s + " " + GameState.url;
        return ResourceLoader.instance.wrapText(text, font, SCREEN_WIDTH - 27, true);
    }
}
