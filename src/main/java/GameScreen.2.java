import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen {
    private boolean hasSave;
    private int dialogStep;
    private int currentTrack;
    private MenuItem[] menuItems;
    private int pending_screen;
    public boolean pendingMenuScreen;
    public byte lineHeight;
    private byte spaceWidth;
    public byte rowHeight;
    private Image logo;
    private Image backgroundImage;
    private Image headerImage;
    private Image icon;
    private Image barTile;
    private FlagLoader flagCache;
    public int[] colors = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int animTick;
    private int loadStep;
    public int padding;
    private Image backgroundImage2;
    public int barHeight;
    private boolean actionPending;
    public int headerGap;
    private int headerHeight;
    private Image pmIconImage;
    private Image pdImage;
    public int[] menuIds;
    private int menuCursor;
    private Panel messageBox;
    private Panel secondPanel;
    private GameState transition;
    private MIDlet midletInstance;
    private int gameMode2;
    private int gameMode;
    private int contentTop;
    private boolean compactMode;
    private String achievementText;
    private int scrollMax;
    public String[] levelNames;
    public short[][] levelData;
    public String[] rivalNames;
    public short[][] rivalData;
    public int selectedLevel;
    private int unlockedLevels;
    /**
     * Packed into setting 45, one bit per trophy.
     */
    private boolean[] trophies = new boolean[4];
    /**
     * Packed into setting 12, one bit per achievement.
     */
    public boolean[] achievements = new boolean[11];
    public short[] personalBests = new short[21];
    private int achievementIndex;
    public boolean achievementUnlocked;
    private String achievementIcon;
    public boolean hasCommonRank;
    private int lastClearedIndex;
    public int[] levelScores;
    public short[] levelIds;
    private short[] levelDates;
    private boolean[] levelFlags;
    private boolean highScore;
    private int gameStage;
    public String[] playerNames;
    public int[] playerScores;
    public int[] playerBests;
    public int[] playerFlags;
    public int playerCount;
    private int currentPlayer;
    public int[] bonusScores;
    public int[] highlights = new int[3];
    /**
     * Row 49 holds the player's jumps, and the other rows are rival indexes. Each jump is in
     * tenths, and -1 marks an unused slot.
     */
    public int[][] jumpResults = new int[50][6];
    public int[] ranking = new int[3];
    public int[] duelRanking = new int[2];
    private int jumpNumber;
    private boolean initialized;
    public int[] medals = {0, 0, 0, 0, 0};
    public String playerName;
    public int playerFlag;
    private boolean clearNext;
    private char[] textArray;
    private int cursorPos;
    private int currentChar;
    private int[] scrollY = {0, 0, 0};
    /**
     * Identity lookup: index i gives i, for 0 to 20.
     */
    public final static int[] table = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    public int cursor;
    public String[][] tableRows;
    private boolean[][] tableFlags;
    public boolean[] rowSelected;
    /**
     * Entry 0 is the locale used for the purchase link and can be replaced at screen 2.
     */
    private static String[] locales = {
        "en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL"
    };
    protected boolean isDemo;
    public int returnScreen;
    public AchievementStore achievementStore;
    public boolean achievementsDirty;
    private int[] shuffleOrder;
    public boolean hintShown;
    public int currentIndex;
    public Image buttonImageOn;
    public Image buttonImageOff;
    private int highlightTimer = -1;
    private int lastMenuItem;

    /**
     * Tears down the current screen's images and loads what the new screen needs. screenReady is
     * false until the end. Some branches call setScreen again: screen 12 goes to 11, and screen 5
     * goes to 8 when no background is cached. When that inner call returns, this call keeps
     * running with screen already changed, so the checks after the branch chain see the new screen
     * number.
     */
    public final void setScreen(int newScreen) {
        screenReady = false;
        screen = newScreen;
        logo = null;
        icon = null;
        barTile = null;
        if (flagCache != null) {
            flagCache.release();
            flagCache = null;
        }
        // Only the game screen drops the backgrounds; the other screens reuse them across
        // switches.
        if (screen == 11) {
            backgroundImage = null;
            backgroundImage2 = null;
        }
        headerImage = null;
        resetInput();

        // Collects twice with a short pause in between, so the released images can be freed before
        // new ones load. An interrupted sleep is ignored.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (Exception exception) {}
        System.gc();

        // Screens 10 and 11 keep animTick running across the switch.
        if (screen != 10 && screen != 11) {
            animTick = 0;
        }

        loadStep = 0;
        setTexts(-1, -1, -1, false);

        // The requested screen is remembered and screen 7 is shown first
        if (pendingMenuScreen) {
            // Marks the one-shot request as consumed, so the next call goes on to the remembered
            // screen normally.
            backgroundImage2 = loadImage("PM");
            pendingMenuScreen = false;
            pending_screen = newScreen;
            screen = 7;
            setTexts(-1, -1, 8, true);
            screenReady = true;
            return;
        }

        hintShown = false;

        // Screens 33 and 79 place their content directly under the gap, ignoring the header
        // height.
        contentTop = headerHeight + headerGap;
        if (screen == 33 || screen == 79) {
            contentTop = headerGap;
        }

        achievementsDirty = false;

        // Because of screen > 30, every high-numbered screen also resets the highlights and drops
        // the table here.
        if (screen == 3 || screen == 6 || screen == 8 || screen == 9
                || screen == 13 || screen == 14 || screen > 30) {
            lastMenuItem = -1;
            highlightTimer = -1;
            achievementUnlocked = false;
            for (int i = 0; i < highlights.length; i++) {
                highlights[i] = -1;
            }

            tableRows = null;
            tableFlags = null;

            // Screen 8 always reloads the background, and screen 3 never loads one.
            if ((backgroundImage == null || screen == 8) && screen != 3) {
                backgroundImage = loadImage("BG");
            }
            if (backgroundImage2 == null) {
                backgroundImage2 = loadImage("PM");
            }

            buttonImageOn = loadImage("MENUB");
            System.gc();
        }

        if (screen > 2 && headerImage == null) {
            headerImage = loadImage("BGL");
        }

        if (screen >= 8) {
            if (getSetting(60) == 0) {
                playerName = getString(125);
                int j;
                // Only the first 10 characters go into textArray, and the rest of the 10 slots is
                // padded with spaces. playerName keeps the full string. textArray must already
                // exist, which happens when screen 4 is shown.
                for (j = 0; j < playerName.length(); j++) {
                    if (j < 0 || j >= 10) {
                    } else {
                        textArray[j] = playerName.charAt(j);
                    }
                }
                for (; j < 10; j++) {
                    if (j < 0 || j >= 10) {
                    } else {
                        textArray[j] = ' ';
                    }
                }
            } else {
                playerName = "";
                // A saved name is stored one char per setting, 50 to 59. Zero chars are skipped
                // when playerName is rebuilt, but they stay in textArray.
                for (int k = 0; k < 10; k++) {
                    if (k < 0 || k >= 10) {
                    } else {
                        textArray[k] = (char) getSetting(k + 50);
                        if ('\0' != textArray[k]) {
                            playerName = playerName + "" + textArray[k];
                        }
                    }
                }
            }
        }

        if (screen != 10) {
            achievementUnlocked = false;
        }

        if (screen == 11) {
            loadStep = 0;

            if (transition == null) {
                transition = new GameState(this);
            }
            medals[0] = getSetting(40);
            medals[1] = getSetting(41);
            medals[2] = getSetting(42);

            // The level background is released before the flag strip and tip text are loaded for
            // the game.
            backgroundImage = null;
            System.gc();

            if (backgroundImage2 == null) {
                backgroundImage2 = loadImage("PM");
            }
            headerImage = loadImage("BGL");

            String flagsName = "FLAGSS";
            flagCache = new FlagLoader(this);
            flagCache.load(flagsName, loadImage(flagsName, flagsName));

            // Picks one of seven tip strings, 178 to 184. Modes 7 and 8 always show tips 0 and 1
            // instead.
            int tipIndex = random(567 + selectedLevel) % 7;

            if (gameMode2 == 7) {
                tipIndex = 0;
            }
            if (gameMode2 == 8) {
                tipIndex = 1;
            }

            String tip = getString(tipIndex + 178);
            wrapText(tip, width - (padding << 1) - padding, 16, -1);

            messageBox.setText(tip, padding + (padding >> 1), contentTop, width - (padding << 1) - padding,
                    height - barHeight - contentTop, 16, -1, 1, 0);

            if (gameMode2 == 1) {
                // (random(123) & 7) > 4 is true for 5, 6 and 7, which is three of eight low-bit
                // patterns.
                transition.setup(gameMode2, 200, 224, 1, (random(123) & 7) > 4,
                        -1, 930, 220);
            } else if (gameMode2 != 4 && gameMode2 != 9 && gameMode2 != 10) {
                transition.setup(gameMode2, levelData[selectedLevel][0], levelData[selectedLevel][1],
                        levelData[selectedLevel][2], (random(123) & 7) > 4, cursor - 1,
                        levelData[selectedLevel][4], levelData[selectedLevel][5]);
            } else {
                transition.setup(gameMode2, levelData[selectedLevel][0], levelData[selectedLevel][1],
                        levelData[selectedLevel][2], highScore, cursor - 1,
                        levelData[selectedLevel][4], levelData[selectedLevel][5]);
            }
        } else if (screen == 12) {
            setScreen(11);
        } else if (screen == 4) {
            pdImage = loadImage("PD");
            icon = loadImage("MACH");
            icon = loadImage("MTRO1");
            textArray = new char[10];
            playerName = "";
            cursorPos = 0;
            currentChar = 0;
            messageBox = new Panel(this);
            backgroundImage = loadImage("BGP");
        } else if (screen == 1) {
            logo = loadImage("LC2M");
            if (logo == null) {
                loadFonts();
            }
        } else if (screen == 2) {
            actionPending = false;
            animTick = 0;

            messageBox = new Panel(this);
            secondPanel = new Panel(this);

            // Resource "C" must hold at least ten ints, read in order into colors 0 to 9.
            DataReader colorReader = openResource("C");
            colors[0] = colorReader.readInt();
            colors[1] = colorReader.readInt();
            colors[2] = colorReader.readInt();
            colors[3] = colorReader.readInt();
            colors[4] = colorReader.readInt();
            colors[5] = colorReader.readInt();
            colors[6] = colorReader.readInt();
            colors[7] = colorReader.readInt();
            colors[8] = colorReader.readInt();
            colors[9] = colorReader.readInt();

            String s_locale;
            // Falls back to "en-US" when no purchase URL is set for the first locale. locales is
            // static, so the change lasts for every later lookup, including the one made by screen
            // 71.
            if ((s_locale = midletInstance.getAppProperty("C2M-URL-" + locales[0])) == null
                    || s_locale.length() == 0) {
                locales[0] = "en-US";
            }
            // Sixteen slots cover the longest list built here, which is the 11 achievements.
            menuIds = new int[16];
            loadFonts();
            loadStrings(true);
            barHeight = 26;
            padding = 7;
            headerGap = 20;

            pmIconImage = loadImage("PMI");
            headerImage = loadImage("BGL");

            if (headerImage != null) {
                headerHeight = headerImage.getHeight();
            } else {
                // Without a header image, the header is sized from the row height.
                headerHeight = rowHeight + 4;
            }
            contentTop = headerHeight + headerGap;
            logo = loadImage("L1");
        } else if (screen == 33) {
            scrollY[0] = 0;
            scrollY[1] = 0;
            scrollY[2] = 0;

            // Takes the width of the second wrapped line of string 66, so that string must wrap to
            // at least two lines.
            scrollMax = textWidth(wrapText(getString(66), width, 16, -1)[1], -1, false);

            cursorPos = 0;
            clearNext = true;

            String flagsName = "FLAGS";
            flagCache = new FlagLoader(this);
            flagCache.load(flagsName, loadImage(flagsName, flagsName));

            playerName = getString(125);
            for (int k = 0; k < textArray.length; k++) {
                textArray[k] = ' ';
            }
            for (int k = 0; k < playerName.length(); k++) {
                if (k < 0 || k >= 10) {
                } else {
                    textArray[k] = playerName.charAt(k);
                }
            }

            setTexts(3, 5, -1, false);
        } else if (screen == 6) {
            // Zero in setting 3 means it was never set, so it is stored as 1. startTrack plays
            // only while dialogStep is 1.
            if (getSetting(3) == 0) {
                dialogStep = 1;
                setSetting(3, dialogStep);
            } else {
                dialogStep = getSetting(3);
            }
            messageBox.setText(getString(1), padding >> 1, contentTop, width - padding,
                    height - barHeight - contentTop, 0, -1, 1, 0);
            setTexts(0, 2, -1, true);
        } else if (screen == 5) {
            messageBox = new Panel(this);
            // When no background is cached, screen 8 is set up first, and this call then continues
            // with screen already 8.
            if (backgroundImage == null) {
                setScreen(8);
            }
            startTrack(0);
        } else if (screen == 8) {
            achievementIndex = -1;
            startTrack(0);
            if (getSetting(60) == 0) {
                playerFlag = 8;
            }

            // 2 + 1 + 3 gives six entries, or seven with the purchase item. This must match the
            // labels filled below.
            int itemCount = 2;
            itemCount++;
            itemCount += 3;
            boolean hasB = hasPurchaseUrl();
            if (hasB) {
                itemCount++;
            }
            String as1[] = new String[itemCount];
            int l1 = 0;
            as1[l1] = getString(22);
            menuIds[l1++] = 60;
            as1[l1] = getString(27);
            menuIds[l1++] = 54;
            as1[l1] = getString(28);
            menuIds[l1++] = 50;
            as1[l1] = getString(9);
            menuIds[l1++] = 9;
            as1[l1] = getString(15);
            menuIds[l1++] = 14;

            if (hasB) {
                as1[l1] = buildLabel();
                menuIds[l1++] = 71;
            }
            as1[l1] = getString(4);
            menuIds[l1] = 22;

            messageBox.setText(getString(32), 0, 0, width, height, 16, -1, 1, 0);

            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as1,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, -1, -1, false);
        } else if (screen == 9) {
            // Five entries, plus one when not in demo mode. This must match the labels filled
            // below.
            int i = 0;
            i++;
            i++;
            i++;
            i++;
            if (!isDemo) {
                i++;
            }
            i++;
            String as[] = new String[i];

            int i2 = 0;
            as[i2] = getString(240);
            menuIds[i2++] = 40;
            as[i2] = getString(173);
            menuIds[i2++] = 72;
            as[i2] = getString(219);
            menuIds[i2++] = 73;

            if (!hasSave) {
                as[i2] = getString(10) + ": " + getString(14);
            } else {
                as[i2] = getString(11);
            }
            menuIds[i2++] = 6;
            if (!isDemo) {
                as[i2] = getString(106);
                menuIds[i2++] = 31;
            }
            as[i2] = getString(128);
            menuIds[i2] = 80;

            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 40) {
            int j = 0;
            String as2[];

            as2 = new String[3];
            as2[j] = getString(231);
            menuIds[j++] = 0;
            as2[j] = getString(232);
            menuIds[j++] = 1;
            as2[j] = getString(233);
            menuIds[j++] = 2;

            // The highlighted choice starts at the value stored in setting 4. Setting 4 is also
            // read by the achievement checks on screen 64.
            currentIndex = getSetting(4);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2),
                    as2, 3, -1, 0, 4, 2, currentIndex, buttonImageOn, buttonImageOff, false, 1,
                    true);
            setTexts(3, 5, -1, false);
        } else if (screen == 13) {
            // MIDlet-Name, MIDlet-Version and MIDlet-Vendor must be present in the descriptor,
            // otherwise toUpperCase throws. "\\N" in source is a backslash followed by N, which
            // serves as the line break token in all panel text here.
            String s = midletInstance.getAppProperty("MIDlet-Name").toUpperCase()
                    + "\\N"
                    + getString(111) + " "
                    + midletInstance.getAppProperty("MIDlet-Version").toUpperCase()
                    + "\\N"
                    + "\\N";
            String[] wrapped = wrapText(getString(29), width, 16, -1);

            boolean hasWrapped = false;
            // the about text is broken at '@' when a line does not fit
            for (int i3 = 0; i3 < wrapped.length; i3++) {
                // The wrap runs against the full width, but each line is checked against the width
                // minus both paddings.
                if (textWidth(wrapped[i3], -1, false) > width - (padding << 1)) {
                    hasWrapped = true;
                }
            }

            if (hasWrapped) {
                String aboutText = getString(29);
                for (int k = 0; k < aboutText.length(); k++) {
                    if (aboutText.charAt(k) == '@') {
                        s += "@\\N";
                    } else {
                        s += aboutText.charAt(k);
                    }
                }
            } else {
                s += getString(29);
            }
            // "<V>" in the about text is replaced by the upper-cased vendor name.
            String text = replaceBetween(s, "<V>",
                    midletInstance.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
            setTexts(-1, 5, -1, false);
            messageBox.setText(text, padding, contentTop + (rowHeight >> 2), width - (padding << 1),
                    height - barHeight - contentTop - (rowHeight >> 1), 16, -1, 1, 0);
        } else if (screen == 14) {
            int i = 0;

            String[] arg = new String[6];

            arg[i] = getString(18);
            menuIds[i] = 36;
            i++;
            arg[i] = getString(34);
            menuIds[i] = 37;
            i++;
            arg[i] = getString(169);
            menuIds[i] = 39;
            i++;
            arg[i] = getString(159);
            menuIds[i] = 38;
            i++;
            arg[i] = getString(23);
            menuIds[i] = 57;
            i++;
            arg[i] = getString(16);
            menuIds[i] = 13;
            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), arg,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen >= 36 && screen <= 39) {
            setTexts(-1, 5, -1, false);
            String helpText = buildHelpText(screen);
            messageBox.setText(helpText, padding, contentTop + (rowHeight >> 2), width - (padding << 1),
                    height - barHeight - contentTop - (rowHeight >> 1), 16, -1, 1, 0);
        } else if (screen == 15) {
            setTexts(-1, 5, -1, false);
            messageBox.setText(getString(18), width / 10, contentTop + barHeight, width - width / 5,
                    height - contentTop - (barHeight << 1), 16, -1, 1, 0);
        } else if (screen == 70) {
            String s1a;
            // String 156 must contain '*' before '#', or substring throws. For "A*B#C" the result
            // is "AB" when a purchase link exists and "AC" otherwise.
            int starIndex = (s1a = getString(156)).indexOf('*');
            int hashIndex = s1a.indexOf('#');
            boolean hasUrl = hasPurchaseUrl();

            // keeps the part between '*' and '#' when a purchase link exists, else the part after '#'
            String s = s1a.substring(0, starIndex)
                    + s1a.substring((hasUrl ? starIndex : hashIndex) + 1, hasUrl ? hashIndex : s1a.length());

            messageBox.setText(s, padding, contentTop, width - (padding << 1),
                    height - barHeight - contentTop, 16, -1, 1, 0);

            // The left key, string 158, is offered only when a purchase link exists. The right
            // label depends on whether screen 8 is the return target.
            setTexts(hasUrl ? 158 : -1, returnScreen == 8 ? 5 : 4, -1, false);
            stopTrack();
        } else if (screen == 69) {
            stopTrack();
            logo = loadImage("LC2M");

            // The logo must have loaded, because its height places the text.
            messageBox.setText("c 2011 EXAMPLE STUDIO, INC\\NWWW.STUDIO.EXAMPLE",
                    1, logo.getHeight() + 1, width - 2,
                    height - logo.getHeight() - barHeight - 2, 20, -1, 1, 0);

            actionPending = false;
            // The purchase entry appears only outside demo mode and only when a purchase link
            // exists.
            if (!isDemo && hasPurchaseUrl()) {
                setTexts(-1, 4, -1, false);
                String as7[];
                (as7 = new String[1])[0] = buildLabel();
                configureSimple(4 - textWidth("< ", -1, false),
                        height - barHeight + ((barHeight - lineHeight) >> 1),
                        width - 20 - textWidth(getString(4), -1, false) + textWidth("< ", -1, false),
                        lineHeight, as7, 0, -1, 8, 12, 0, menuCursor, 0, null, null,
                        false, 0);
            }
        } else if (screen == 71) {
            stopTrack();
            try {
                // Opens the link for locales[0]. The app quits whether or not the request throws.
                midletInstance.platformRequest(midletInstance.getAppProperty("C2M-URL-" + locales[0]));
                quit();
            } catch (Throwable t) {
                quit();
            }
        } else if (screen == 54) {
            startTrack(0);
            int k2 = 0;
            String as3[];
            (as3 = new String[6])[k2] = getString(70);
            menuIds[k2++] = 61;
            as3[k2] = getString(206);
            menuIds[k2++] = 83;
            as3[k2] = getString(204);
            menuIds[k2++] = 85;
            as3[k2] = getString(205);
            menuIds[k2++] = 87;
            as3[k2] = getString(130);
            menuIds[k2++] = 78;
            as3[k2] = getString(172);
            menuIds[k2++] = 35;
            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as3,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 55) {
            startTrack(0);
            int k2 = 0;
            String as4[];
            (as4 = new String[3])[k2] = getString(27);
            menuIds[k2++] = 11;
            as4[k2] = getString(171);
            menuIds[k2++] = 65;
            as4[k2] = getString(20);
            menuIds[k2++] = 59;
            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as4,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 50) {
            int k2 = 0;
            String as5[];
            (as5 = new String[3])[k2] = getString(24);
            menuIds[k2++] = 51;
            as5[k2] = getString(25);
            menuIds[k2++] = 52;
            as5[k2] = getString(26);
            menuIds[k2++] = 53;
            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as5,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 65) {
            String s5 = "FLAGS";
            flagCache = new FlagLoader(this);
            flagCache.load(s5, loadImage(s5, s5));
            int rowCount = 0;

            if (screen == 65 && gameMode == 4) {
                rowCount = levelIds.length;
                cursor = getSetting(69);
            } else if (gameMode == 9) {
                rowCount = levelIds.length;
                cursor = getSetting(189);
            }
            tableRows = new String[3][rowCount];

            short levelId = 0;
            short date = 0;
            // rowCount is non-zero only in modes 4 and 9, so any other mode gets an empty table.
            for (int k5 = 0; k5 < tableRows[0].length; k5++) {
                tableRows[0][k5] = "" + (k5 + 1);

                if (screen == 65 && gameMode == 4) {
                    levelId = levelIds[k5];
                    date = levelDates[k5];
                } else if (gameMode == 9) {
                    levelId = levelIds[k5];
                    date = levelDates[k5];
                }
                // levelId must be a valid index into both levelNames and levelData.
                short level = levelId;

                tableRows[1][k5] = levelNames[level];

                // Names longer than 14 characters keep their first 14 and get a trailing "."; a
                // 20-character name becomes 15 characters.
                if (tableRows[1][k5].length() > 14) {
                    String fullName = tableRows[1][k5];
                    tableRows[1][k5] = "";
                    for (int l5 = 0; l5 < 14; l5++) {
                        tableRows[1][k5] += fullName.charAt(l5);
                    }
                    tableRows[1][k5] += ".";
                }

                // The two-digit parts of date are split by / 100 and % 100, so 1503 is shown as
                // "15.3.". The suffix after them is chosen by whether date % 100 is below 5.
                tableRows[1][k5] = tableRows[1][k5]
                        + "\\N"
                        + (date / 100) + "."
                        + (date % 100) + "."
                        + ((date % 100 < 5) ? "2012" : "2011");

                // table is the identity for 0 to 20, so this prints levelData[level][3] and throws
                // for values outside that range.
                tableRows[2][k5] = "" + table[levelData[level][3]];
            }

            reset2();
            setTexts(3, 5, -1, false);
        } else if (screen == 64) {
            startTrack(0);
            String s3 = "FLAGSS";
            flagCache = new FlagLoader(this);
            flagCache.load(s3, loadImage(s3, s3));

            for (int k = 0; k < levelScores.length; k++) {
                setSetting(k + 70, levelScores[k]);
            }

            setSetting(46, hasCommonRank ? 1 : 0);

            // Setting 69 must be at least 1 here, because the level just played is read at index
            // setting 69 minus 1.
            short lastLevel = levelIds[getSetting(69) - 1];
            // The bit is added only when it is absent, so += acts like a bitwise OR. Level id 3
            // adds 8. Level ids must stay below 32 for the int mask to hold them.
            if ((unlockedLevels & 1 << lastLevel) == 0) {
                unlockedLevels += 1 << lastLevel;
            }

            setSetting(47, unlockedLevels);

            int previousCleared = lastClearedIndex;

            buildRows();

            // Compares lastClearedIndex before and after buildRows. A popup appears only when it
            // moves to 0 or away from 0.
            if (previousCleared > 0 && lastClearedIndex == 0) {
                showPopup(getString(196), getString(197), null);
                compactMode = true;
            }
            if (previousCleared == 0 && lastClearedIndex > 0) {
                String name = tableRows[1][0];
                String s8 = replaceBetween(name + "-", "+", "-", true);
                String s9 = replaceBetween(replaceBetween(getString(199), "<N>", s8, false), "<P>",
                        tableRows[2][0], false);
                showPopup(getString(198), s9, null);
                compactMode = true;
            }

            achievementUnlocked = false;
            achievementText = "";
            String achievementHeader = "\\N\\N" + getString(211) + " ";

            // Both achievements need cursor 0 and the last saved position equal to the level
            // count. They differ only by the value in setting 4, 0 or 2.
            if (cursor == 0) {
                if (!achievements[0] && getSetting(4) == 0 && getSetting(69) == levelIds.length) {
                    achievementText = achievementText + "\\N" + getString(71);
                    achievementUnlocked = true;
                    achievements[0] = true;
                    achievementIcon = "ACH_01";
                }
                if (!achievements[1] && getSetting(4) == 2 && getSetting(69) == levelIds.length) {
                    achievementText = achievementText + "\\N" + getString(73);
                    achievementUnlocked = true;
                    achievements[1] = true;
                    achievementIcon = "ACH_02";
                }
            }
            if (achievementUnlocked) {
                int i7 = 0;
                // Packs the 11 achievement flags into setting 12 as bits 0 to 10. For example,
                // flags 0 and 4 set give 1 + 16 = 17.
                for (int l8 = 0; l8 < achievements.length; l8++) {
                    i7 += (achievements[l8]) ? (1 << l8) : 0;
                }
                setSetting(12, i7);
                saveSettings();
            }

            reset2();
            saveSettings();

            setTexts(3, -1, -1, false);
        } else if (screen == 81) {
            startTrack(0);
            String s3 = "FLAGSS";
            flagCache = new FlagLoader(this);
            flagCache.load(s3, loadImage(s3, s3));

            for (int k = 0; k < bonusScores.length; k++) {
                setSetting(k + 190, bonusScores[k]);
            }
            short lastLevel = levelIds[getSetting(189) - 1];
            if ((unlockedLevels & 1 << lastLevel) == 0) {
                unlockedLevels += 1 << lastLevel;
            }
            setSetting(47, unlockedLevels);

            saveSettings();

            buildRows();

            reset2();

            setTexts(3, -1, -1, false);
        } else if (screen == 78) {
            int k2 = 0;
            String as6[];
            (as6 = new String[2])[k2] = getString(22);
            menuIds[k2++] = 60;
            as6[k2] = getString(70);
            menuIds[k2++] = 61;
            findIndex(menuCursor);
            configure(padding, contentTop + (lineHeight >> 2), width - (padding << 1),
                    height - (contentTop + (lineHeight >> 2)) - barHeight - (rowHeight >> 2), as6,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else {
            if (screen == 80) {
                // Writes the starting values for the saved progress settings (132 to 140, 189, 190
                // onward and 245 to 248). It then shows screen 9 and returns, so the rest of this
                // method never runs for screen 80.
                for (int i = 0; i < 4; i++) {
                    setSetting(i + 132, 0);
                    setSetting(i + 136, 1);
                    setSetting(i + 245, 70);
                }
                setSetting(140, 0);
                setSetting(189, 0);
                for (int i = 0; i < bonusScores.length; i++) {
                    setSetting(i + 190, 0);
                }
                saveSettings();
                setScreen(9);
                return;
            }
            if (screen == 67) {
                scrollY[0] = 0;
                compactMode = false;
                String s5 = "FLAGSS";
                flagCache = new FlagLoader(this);
                flagCache.load(s5, loadImage(s5, s5));
                icon = loadImage("MTRO1");
                // -10 is set before buildRows. If cursor is still negative afterwards, the player
                // has no placing and gameStage stays 0.
                cursor = -10;
                buildRows();
                reset2();
                if (cursor > -1) {
                    gameStage = cursor + 1;
                } else {
                    gameStage = 0;
                }
                int finalScore;
                // Only the last entry of levelScores is compared with setting 250.
                if ((finalScore = levelScores[levelScores.length - 1]) > getSetting(250)) {
                    setSetting(250, finalScore);
                }
                if (gameStage == 1) {
                    trophies[0] = true;
                    achievementStore.update();
                    achievementsDirty = true;
                }
                int trophyMask = 0;
                // The four trophies are packed into setting 45 as bits 0 to 3. For example,
                // trophies 0 and 2 give 5.
                for (int k = 0; k < trophies.length; k++) {
                    trophyMask += trophies[k] ? 1 << k : 0;
                }
                setSetting(45, trophyMask);

                // After the result is recorded, the progress of the finished mode is wiped so the
                // next run starts over. Mode 9 uses settings 189 and 190 onward; the other modes
                // use 69 and 70 onward.
                if (gameMode == 9) {
                    for (int j5 = 0; j5 < bonusScores.length; j5++) {
                        setSetting(j5 + 190, 0);
                        bonusScores[j5] = 0;
                    }
                    setSetting(189, 0);
                } else {
                    for (int j5 = 0; j5 < levelScores.length; j5++) {
                        setSetting(j5 + 70, 0);
                        levelScores[j5] = 0;
                    }
                    setSetting(69, 0);
                }

                saveSettings();
                setTexts(3, -1, -1, false);
            } else if (screen == 86 || screen == 84 || screen == 89) {
                String s5 = "FLAGSS";
                flagCache = new FlagLoader(this);
                flagCache.load(s5, loadImage(s5, s5));
                scrollY[0] = 0;
                compactMode = false;
                cursor = -1;
                gameStage = 0;
                achievementUnlocked = false;
                String achievementLines = "";
                String achievementHeader = "\\N\\N" + getString(211) + " ";

                if (screen == 86 || screen == 89) {
                    icon = loadImage("MTRO3");
                    if (screen == 89) {
                        icon = loadImage("MTRO4");
                    }
                    int rowCount = 0;
                    // Counts the used ranking slots. The rows below read ranking[0..rowCount-1],
                    // so slots holding -1 must come after all used ones.
                    for (int j5 = 0; j5 < ranking.length; j5++) {
                        if (ranking[j5] > -1) {
                            rowCount++;
                        }
                    }

                    tableRows = new String[3][rowCount];

                    for (int j5 = 0; j5 < tableRows[0].length; j5++) {
                        tableRows[0][j5] = "" + (j5 + 1);
                        // Index 49 marks the player. Its jumps are read from jumpResults[49], and
                        // rival jumps are read from the rival's own index.
                        if (ranking[j5] == 49) {
                            lastClearedIndex = j5;
                            // table maps each index 0 to 20 to itself, so playerFlag must be in
                            // that range or the lookup throws.
                            int flag = table[playerFlag];
                            tableRows[1][j5] = flag + "\\N" + playerName;

                            cursor = j5;

                            if (j5 == 0 && screen == 86) {
                                trophies[2] = true;
                                achievementStore.update();
                                achievementsDirty = true;

                                if (!achievements[4]) {
                                    achievementLines = achievementLines + "\\N" + getString(79);
                                    achievementUnlocked = true;
                                    achievements[4] = true;
                                    achievementIcon = "ACH_05";
                                }
                            }

                            if (j5 == 0 && screen == 89) {
                                trophies[3] = true;
                                achievementStore.update();
                                achievementsDirty = true;
                            }

                            int total = 0;
                            String jumps = "";
                            for (int l8 = 0; l8 < jumpResults[49].length; l8++) {
                                int jump;
                                if ((jump = jumpResults[49][l8]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            // Jump lengths are kept in tenths, so a total of 1234 is shown as
                            // "123.4". Each jump follows on the next marker-separated line.
                            tableRows[2][j5] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][j5] = tableRows[2][j5] + "\\N" + jumps;

                            // Rounds tenths to the nearest whole number, half up: 1234 gives 123
                            // and 1235 gives 124. Only the rounded value is compared with the
                            // stored best in setting 252 or 253.
                            int rounded = total / 10 + ((total % 10 >= 5) ? 1 : 0);

                            if (screen == 86 && rounded > getSetting(252)) {
                                setSetting(252, rounded);
                            }
                            if (screen == 89 && rounded > getSetting(253)) {
                                setSetting(253, rounded);
                            }
                        } else if (ranking[j5] > -1) {
                            int flag = table[rivalData[ranking[j5]][1]];
                            tableRows[1][j5] = flag + "\\N" + rivalNames[ranking[j5]];

                            int total = 0;
                            String jumps = "";
                            for (int l8 = 0; l8 < jumpResults[ranking[j5]].length; l8++) {
                                int jump;
                                if ((jump = jumpResults[ranking[j5]][l8]) > 0) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][j5] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][j5] = tableRows[2][j5] + "\\N" + jumps;
                        }
                    }
                }

                if (screen == 84) {
                    icon = loadImage("MTRO2");

                    tableRows = new String[3][2];
                    for (int j3 = 0; j3 < tableRows[0].length; j3++) {
                        tableRows[0][j3] = "" + (j3 + 1);

                        // A duel always has exactly two rows. Any entry other than 49 must be a
                        // valid rival index.
                        if (duelRanking[j3] == 49) {
                            lastClearedIndex = j3;
                            int flag = table[playerFlag];
                            tableRows[1][j3] = flag + "\\N" + playerName;

                            cursor = j3;

                            if (j3 == 0) {
                                trophies[1] = true;
                                achievementStore.update();
                                achievementsDirty = true;
                                if (!achievements[5]) {
                                    achievementLines = achievementLines + "\\N" + getString(81);
                                    achievementUnlocked = true;
                                    achievements[5] = true;
                                    achievementIcon = "ACH_06";
                                }
                            }
                            int total = 0;
                            String jumps = "";
                            for (int l8 = 0; l8 < jumpResults[49].length; l8++) {
                                int jump;
                                if ((jump = jumpResults[49][l8]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][j3] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][j3] = tableRows[2][j3] + "\\N" + jumps;

                            int rounded;
                            // Same tenths rounding as the ranking screens, but the duel best goes
                            // to setting 251.
                            if ((rounded = total / 10 + ((total % 10 >= 5) ? 1 : 0)) > getSetting(251)) {
                                setSetting(251, rounded);
                            }
                        } else {
                            int flag = table[rivalData[duelRanking[j3]][1]];
                            tableRows[1][j3] = flag + "\\N" + rivalNames[duelRanking[j3]];

                            int total = 0;
                            String jumps = "";
                            for (int l8 = 0; l8 < jumpResults[duelRanking[j3]].length; l8++) {
                                int jump;
                                if ((jump = jumpResults[duelRanking[j3]][l8]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][j3] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][j3] = tableRows[2][j3] + "\\N" + jumps;
                        }
                    }
                }

                // gameStage is the player's 1-based place, or 0 when the player has no row.
                if (cursor > -1) {
                    gameStage = cursor + 1;
                }

                reset2();

                int k8 = 0;
                for (int k = 0; k < trophies.length; k++) {
                    k8 += (trophies[k]) ? (1 << k) : 0;
                }
                setSetting(45, k8);

                if (achievementUnlocked) {
                    int i7 = 0;
                    for (int l8 = 0; l8 < achievements.length; l8++) {
                        i7 += (achievements[l8]) ? (1 << l8) : 0;
                    }
                    setSetting(12, i7);
                }

                saveSettings();

                setTexts(3, -1, -1, false);
            } else if (screen == 88) {
                cursor = 0;
                String s5 = "FLAGSS";
                flagCache = new FlagLoader(this);
                flagCache.load(s5, loadImage(s5, s5));
                // Every rival starts unselected.
                rowSelected = new boolean[rivalNames.length];
                for (int i = 0; i < rowSelected.length; i++) {
                    rowSelected[i] = false;
                }
                tableRows = new String[3][rivalNames.length];
                for (int i = 0; i < tableRows[0].length; i++) {
                    int rival = i;
                    tableRows[0][i] = "" + (i + 1);
                    tableRows[1][i] = "";
                    // "+" separates the flag number from the rival name in each row.
                    tableRows[1][i] = table[rivalData[rival][1]] + "+";
                    tableRows[1][i] = tableRows[1][i] + rivalNames[rival];
                    tableRows[2][i] = getHelpLine(rivalData[rival][1], true);
                }
                reset2();
                setTexts(-1, 5, -1, false);
            } else if (screen == 35) {
                // The jump image variant follows setting 61, which counts from 0, so the image
                // number is that value plus 1.
                icon = loadImage("MJUM1", "MJUM" + (getSetting(61) + 1));
                barTile = loadImage("MJS");
                String s5 = "FLAGS";
                flagCache = new FlagLoader(this);
                flagCache.load(s5, loadImage(s5, s5));
                initialized = true;
                jumpNumber = 1;
                scrollY[0] = -1;
                medals[0] = getSetting(40);
                medals[1] = getSetting(41);
                medals[2] = getSetting(42);
                setTexts(-1, 5, -1, false);
            } else if (screen == 79) {
                scrollMax = textWidth(wrapText(getString(66), width, 16, -1)[1], -1, false);
                scrollY[0] = 0;
                scrollY[1] = 0;
                scrollY[2] = 0;
                cursorPos = 0;
                clearNext = true;
                String s4 = "FLAGS";
                flagCache = new FlagLoader(this);
                flagCache.load(s4, loadImage(s4, s4));
                // Player 0 starts a new session with room for four entries and two players.
                if (currentPlayer == 0) {
                    playerNames = new String[4];
                    playerFlags = new int[4];
                    playerBests = new int[4];
                    playerScores = new int[4];
                    playerNames = new String[4];
                    playerCount = 2;
                }
                if (currentPlayer > 0) {
                    cursorPos = 0;
                    if (currentPlayer > 1) {
                        // Players after the first get the default name plus their number until
                        // they have a name. Player 1 keeps the current playerName.
                        if (playerNames[currentPlayer - 1] == null) {
                            playerName = getString(125) + "" + currentPlayer;
                        } else {
                            playerName = playerNames[currentPlayer - 1];
                        }
                    }
                    for (int k = 0; k < textArray.length; k++) {
                        textArray[k] = ' ';
                    }
                    for (int k = 0; k < playerName.length(); k++) {
                        if (k < 0 || k >= 10) {
                        } else {
                            textArray[k] = playerName.charAt(k);
                        }
                    }
                }
                setTexts(3, 5, -1, false);
            }
        }

        if (screen != 58 && screen != 66 && screen != 53) {
            if (screen == 52 || screen == 51) {
                int top = contentTop + (rowHeight >> 1);
                String description = "";
                String titles[];
                if (screen == 52) {
                    icon = loadImage("ACH_01");

                    if (achievementIndex == -1) {
                        // Fills one menuIds slot per achievement. The 11 entries fit within the 16
                        // slots allocated at screen 2.
                        titles = new String[achievements.length];
                        for (int i3 = 0; i3 < titles.length; i3++) {
                            // Achievement title strings start at 71 and descriptions at 72, with a
                            // stride of 2. Achievement 3 uses strings 77 and 78. The unlock code
                            // elsewhere follows the same numbering: 71, 73, 79, 81.
                            titles[i3] = getString(71 + (i3 << 1));
                            menuIds[i3] = 52;
                        }
                        description = getString(72);
                    } else {
                        titles = new String[1];
                        titles[0] = getString(71 + (achievementIndex << 1));
                        description = getString(72 + (achievementIndex << 1));
                    }
                } else {
                    icon = loadImage("MTRO1");
                    int k4 = 0;
                    titles = new String[4];
                    titles[k4] = getString(113);
                    menuIds[k4++] = 52;
                    titles[k4] = getString(115);
                    menuIds[k4++] = 52;
                    titles[k4] = getString(117);
                    menuIds[k4++] = 52;
                    titles[k4] = getString(119);
                    menuIds[k4++] = 52;
                }

                if (icon != null) {
                    // With an icon, the list is pushed below half its height plus half a row.
                    top = (top + (icon.getHeight() >> 1)) + (rowHeight >> 1);
                }
                // Screens under 160 pixels high move the list and text up by half a row.
                if (height < 160) {
                    top -= rowHeight >> 1;
                }
                configureSimple(padding >> 1, top, width - padding, rowHeight, titles, 3, -1,
                        0, 0, 1, 0, 0, null, null, true, 0);

                int textTop = top + (rowHeight << 1);
                if (height < 160) {
                    textTop -= rowHeight >> 1;
                }

                String lines[];
                if (screen == 52) {
                    lines = wrapText(getString(90), width - (padding << 1), 16, -1);
                } else {
                    lines = wrapText(description, width - (padding << 1), 16, -1);
                }

                int textHeight = lines.length * (lineHeight + 5);
                // scrollMax is the vertical space left after the text. Half of it is added above
                // the text and the panel is shortened by the same amount, which centres the text.
                // A leftover of 20 moves the text down 10. Overflow beyond 4 pixels is treated as
                // 0, so the text then starts at textTop.
                scrollMax = height - barHeight - (rowHeight >> 1) - textTop - textHeight;

                if (scrollMax < -4) {
                    scrollMax = 0;
                }
                messageBox.setText(description, padding, textTop + (scrollMax >> 1), width - (padding << 1),
                        height - barHeight - (textTop + (scrollMax >> 1)) - (scrollMax >> 1), 16, -1, 1, 0);

                setTexts(-1, 5, -1, false);
            }
        } else {
            compactMode = false;

            icon = loadImage("MLOCK");
            hintShown = false;

            String s1 = "FLAGS";
            flagCache = new FlagLoader(this);
            flagCache.load(s1, loadImage(s1, s1));

            // level names are indented by spaces so the flag fits in front of them
            int spaceCount = 2 + flagCache.getWidth(0) / spaceWidth;
            String indent = "";
            for (int k2 = 0; k2 < spaceCount; k2++) {
                indent += " ";
            }

            int top = contentTop + (rowHeight >> 1);
            if (screen != 58 && screen != 53) {
                if (screen == 66) {
                    // For mode 4 the level comes from the saved position in setting 69, and so
                    // does highScore. Screen 11 later passes highScore to transition.setup for
                    // modes 4, 9 and 10.
                    if (screen == 66 && gameMode == 4) {
                        currentIndex = levelIds[getSetting(69)];
                        highScore = levelFlags[getSetting(69)];
                    }

                    selectedLevel = currentIndex;

                    String title[] = new String[1];
                    title[0] = indent + levelNames[currentIndex];

                    configureSimple(padding >> 1, top, width - padding, rowHeight,
                            title, 3, -1, 0, 0, 1, 0, 0, null,
                            null, true, 0);
                }
            } else {
                currentIndex = 0;
                selectedLevel = currentIndex;
                findIndex(menuCursor);

                String titles[] = new String[levelNames.length];
                for (int i5 = 0; i5 < levelNames.length; i5++) {
                    titles[i5] = indent + levelNames[i5];
                }
                configureSimple(padding >> 1, top, width - padding, rowHeight,
                        titles, 3, -1, 0, 0, 1, 0, 0, null,
                        null, true, 0);
            }
            int textTop = top + (rowHeight << 1);

            String s5;

            if (screen == 53) {
                s5 = "" + "" + getString(58) + " " + levelData[0][1] + "M" + "\\N";
                // personalBests hold half units, and -1 means no record. 25 is shown as "12.5M"
                // and 24 as "12.0M".
                s5 = s5 + "" + getString(133) + ((personalBests[0] == -1)
                        ? " " : " " + (personalBests[0] >> 1) + (((personalBests[0] & 1) == 1) ? ".5" : ".0") + "M");
                s5 = s5 + "\\N ";
                setTexts(-1, 5, -1, false);
            } else {
                // The record string is wrapped at width 500 only to split it into fields. It needs
                // at least three, and the first must parse as an int or parseInt throws.
                String[] record = wrapText(getString(36 + selectedLevel), 500, 16, -1);
                s5 = "" + getString(57) + " " + levelData[selectedLevel][0] + "M" + "\\N";
                s5 += getString(60) + " " + levelData[selectedLevel][5] + "M" + "\\N";
                s5 += getString(58) + " " + levelData[selectedLevel][1] + "M" + "\\N";
                s5 += "\\N";
                int best;
                // A best of -1 means no record. Other values are in hundredths, so 1234 is shown
                // as "12.34M".
                if ((best = Integer.parseInt(record[0])) != -1) {
                    s5 += getString(63) + " " + (best / 100) + "." + (best % 100) + "M" + "\\N";
                } else {
                    s5 += getString(63) + " - " + "\\N";
                }
                s5 += getString(64) + " " + record[1] + "\\N";
                s5 += getString(65) + " " + record[2] + "\\N";
                // A locked level on screen 58 gets no left key.
                if ((unlockedLevels & 1 << selectedLevel) > 0 || screen != 58) {
                    setTexts(3, 5, -1, false);
                } else {
                    setTexts(-1, 5, -1, false);
                }
            }

            String lines[] = wrapText(s5, width - (padding << 1), 16, -1);
            int textHeight = lines.length * (lineHeight + 5);
            scrollMax = height - barHeight - (rowHeight >> 1) - textTop - textHeight;

            // Same centring rule as the achievement screens: a leftover below -4 is treated as no
            // leftover.
            if (scrollMax < -4) {
                scrollMax = 0;
            }

            messageBox.setText(s5, padding, textTop + (scrollMax >> 1), width - (padding << 1),
                    height - barHeight - (textTop + (scrollMax >> 1)) - (scrollMax >> 1), 16, -1, 1, 0);
        }

        if (screen == 72) {
            System.gc();

            String s1 = "FLAGSS";
            flagCache = new FlagLoader(this);
            flagCache.load(s1, loadImage(s1, s1));

            currentIndex = 0;
            cursor = 0;
            String sorted[] = sortStrings(rivalNames);

            tableRows = new String[3][rivalNames.length];

            for (int k2 = 0; k2 < tableRows[0].length; k2++) {
                // shuffleOrder must hold an entry for each rival.
                int rival = shuffleOrder[k2];

                tableRows[0][k2] = "" + (k2 + 1);
                tableRows[1][k2] = "";

                tableRows[1][k2] = table[rivalData[rival][1]] + "+";
                tableRows[1][k2] = tableRows[1][k2] + sorted[k2];

                tableRows[2][k2] = getHelpLine(rivalData[rival][1], true);
            }

            reset2();

            setTexts(3, 5, -1, false);
        } else if (screen == 22) {
            quit();
        }
        // Set last, so it becomes true only after all of the new screen's resources are in place.
        screenReady = true;
    }

    /**
     * currentTrack of -1 means nothing is playing.
     */
    private void stopTrack() {
        if (currentTrack != -1) {
            menuItems[currentTrack].stop();
            currentTrack = -1;
        }
    }

    /**
     * Asking for the track that is already playing does nothing. Passing -1 only stops playback.
     */
    public final void startTrack(int i) {
        if (i == currentTrack && i != -1) return;
        stopTrack();

        // A track starts only when none is running, dialogStep is 1 and hasSave is set. Tracks 0
        // and 3 get play argument -1, all others 1.
        if (currentTrack == -1 && dialogStep == 1 && i != -1 && hasSave) {
            menuItems[i].play(i != 0 && i != 3 ? 1 : -1);
            currentTrack = i;
        }
    }

    /**
     * && binds tighter than ||, so this is true for screen 10, or for screen 11 once loadStep
     * reaches 10. Otherwise back restarts track 0.
     */
    public final void onBack() {
        resetInput();
        if (screen == 11 && loadStep >= 10 || screen == 10) {
            stopTrack();
            showMainMenu();
            return;
        }
        startTrack(0);
    }

    /**
     * Music stops on every select, even when the screen does not change.
     */
    public final void onSelect() {
        resetInput();
        stopTrack();

        if (screen == 11 && loadStep >= 10 || screen == 10) {
            showMainMenu();
        }
    }
}
