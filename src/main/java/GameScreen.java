import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen {

    private boolean soundOn;
    private int soundSetting;
    private int currentTrack;
    private MidiPlayer[] tracks;
    private int pendingScreen;
    public boolean menuPending;
    private Image fontImage;
    private Image boldFontImage;
    private byte[] charWidths;
    private short[] charX;
    private byte glyphCellWidth;
    private short[] altCharX;
    private byte altGlyphCellWidth;
    private byte spaceWidth;
    /** Line height of the small font. */
    public byte lineSpacing;
    private short[] charY;
    private Image altFontImage;
    private Image altBoldFontImage;
    private byte[] altCharWidths;
    private short[] altCharY;
    private byte altSpaceWidth;
    /** Line height of the large font. */
    public byte padding;
    private String[] strings;
    private DataReader stringReader;
    private Image logo;
    private Image backgroundImage;
    private Image headerImage;
    private Image icon;
    private Image barTile;
    /** Draws flags and icons. */
    private FlagLoader flagLoader;
    public int[] colors = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** Counter for blinking markers. */
    public int animTick;
    private int loadStep;
    /** Margin taken off the table width. */
    public int sideMargin;
    private Image barBackground;
    public int barHeight;
    private String leftText;
    private String rightText;
    private String centerText;
    private boolean softkeysVisible;
    public int itemHeight;
    private int headerHeight;
    private int[] indicatorOffsets = {0, 0};
    private Image pmIconImage;
    private Image dotImage;
    public int[] menuIds;
    private int menuCursor;
    private int bannerHeight;
    private Panel messageBox;
    private Panel altTextPanel;
    private int screenOnAccept;
    private int screenOnCancel;
    private boolean alwaysShowSoftkeys;

    private RaceView animation;
    private String message;
    private String blankName;
    private int raceMode;

    private int gameMode;

    private int contentTop;
    private boolean compactMode;
    private String bottomMessage;
    private int spareSpace;
    /** Level names (they also size the mode 3 column). */
    public String[] levelNames;
    public short[][] levelData;
    /** Rival names (they also size the mode 1 and 4 columns). */
    public String[] rivalNames;
    public short[][] rivalStats;
    public int selectedLevel;

    private int unlockedMask;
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
    public boolean hasBonus;
    private int playerRow;

    public int[] worldCupPoints;
    public short[] levelIds;
    private short[] eventDates;
    private boolean[] levelSelectedByName;
    private boolean highScore;
    private int finalPlace;

    public String[] playerNames;
    public int[] playerSuits;
    public int[] playerFlags;
    public int[] playerForms;
    public int playerCount;
    private int entryIndex;
    private int screenAfterEntry;
    public int[] multiplayerPoints;
    /** Rows highlighted besides the cursor row. */
    public int[] highlightedRows = new int[3];
    /**
     * Row 49 holds the player's jumps, and the other rows are rival indexes. Each jump is in
     * tenths, and -1 marks an unused slot.
     */
    public int[][] jumpResults = new int[50][6];
    public int[] ranking = new int[3];
    public int[] duelRanking = new int[2];
    private int animStep;
    private boolean initialized;
    public int[] jumperStats = {0, 0, 0, 0, 0};
    public String playerName;
    public int playerFlag;
    private boolean clearNext;
    private char[] nameChars;
    private int cursorPos;
    private int currentChar;
    private int[] menuState = {0, 0, 0};
    private static char[] charTable = {
            '.', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', '\u00c2', '\u00c7', '\u00cc',
            '\u00c9', 'e', '\u00cb', '\u00ce', 'i', '\u00d4', '\u00b3', 'u', '\u00d9', '\u00c4', '\u00d6', '\u00df',
            '\u00c1', '\u00cd', '\u00d2', '\u00d3', '\u00da', '\u00dc', '\u00e2', 'o', '\u00e6', 'n', '\u00a5', '\u00b9',
            '\u00ca', '\u00a3', '\u00d1', '\u008c', '\u008f', '\u00af'
    };
    /**
     * Identity lookup: index i gives i, for 0 to 20.
     */
    public static final int[] table = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20
    };

    private static final int[] barBackColors = {1059912, 1053205, 12375266, 6488583, 1055304};
    private static final int[] barFillColors = {5746940, 4476243, 16777215, 14362681, 5733628};

    public int cursor;
    public String[][] tableRows;
    // ── List/table state ────────────────────────────────────────────────────
    /** Whether a cell is split over several lines. */
    private boolean[][] multiLineCells;
    /**
     * scroll state: [0] visible rows, [1] left/right offset, [2] first visible row
     */
    private int[] scroll = {0, 0, 0};
    /** Whether a column on the right does not fit. */
    private boolean moreColumnsRight;
    /** Table row height. */
    public int tableRowHeight;
    /** Column widths. */
    private int[] columnWidths;
    /** Column alignments (0: centre, 1: left, 2: right). */
    private char[] columnAligns;
    /** Whether the layout is to be worked out again. */
    public boolean layoutPending;
    private int frame;
    /** Row selection state (mode 5). */
    public boolean[] checked;
    private int savedFrame;
    /**
     * Entry 0 is the locale used for the purchase link and can be replaced at screen 2.
     */
    private static String[] locales = {"en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL"};
    protected boolean isDemo;
    public int bonusCount;
    public int pendingEffect;
    public AchievementStore achievementStore;
    public boolean achievementsDirty;

    private int[] sortOrder;
    private String[] popupTitle;
    private int popupTop;
    private int popupHeight;
    private Image popupIcon;
    public boolean popupVisible;
    private int popupAnim;
    private boolean smallIcon;
    private int left;
    private int areaTop;
    private int areaWidth;
    private int areaHeight;
    private int visibleCount;
    public int currentIndex;
    private int firstVisible;
    public int firstItemY;
    private int rowHeight;
    private int letterSpacing;
    private int selectedFontType;
    private int fontType;
    private int gap;
    private int alignment;
    private int margin;
    private int[] textWidths;
    private int[] itemX;
    private String[] items;

    public Image buttonImageOn;
    public Image buttonImageOff;

    private int imageX;
    private int imageOffsetY;
    private boolean centerImages;
   // Horizontal scrolling of the selected item's text when it is wider than the area
    private int scrollHoldTicks;
    private int scrollCounter;
    private int scrollSpeed;
    private int scrollPos;
    private int initialSpeed = 2;
    private int scrollDelay = 50;
    private int[] itemHoldTicks;
    private int[] itemSpeeds;
    private int[] itemScrollPos;
   // Slide-in offsets of the rows
    private int[] itemOffsets;
    private boolean[] itemAnimating;
   // 0 shows one item with arrows at its sides, otherwise a vertical list
    private int listMode;
    private int halfAreaWidth = -1;
    private int multiTapTimer;

    private int multiTapIndex;
    private char[][] keyPadChars = {
            {'0', ' '}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
            {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
            {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}, {' '}
    };

    public final void reset() {
        currentTrack = -1;
        setScreen(1);
    }

    public final void setMidlet(MIDlet midlet) {
        this.midlet = midlet;
    }

    private String buildLabel() {
        String text;
        if ((text = midlet.getAppProperty(new StringBuffer().append("C2M-Label-").append(locales[0]).toString())) != null
            && !text.equals("")) {
            int index;
            if ((index = text.indexOf("\\u")) != -1) {
                char[] charsBuf;
                StringBuffer stringBuffer;
                DataReader reader;
                // Each entry holds a character code in the low 16 bits and its replacement above them
                int[] fixMap = new int[(reader = loadData("CH")).readByte()];
                for (int i = 0; i < fixMap.length; ++i) {
                    int low = reader.data[reader.position++] & 0xff;
                    int mid = reader.data[reader.position++] & 0xff;
                    // Three bytes, lowest first. Bytes 0x41, 0x00, 0x05 give 0x050041, so code
                    // 0x41 maps to 5.
                    fixMap[i] = (reader.data[reader.position++] & 0xff) << 16 | mid << 8 | low;
                }

                stringBuffer = new StringBuffer(text);
                int n = 0;
                for (charsBuf = new char[4]; ; ) {
                    // The post-increment leaves n on the 'u', with the four hex digits after it.
                    // The backslash is overwritten with the result and the 'u' and digits are
                    // deleted, so six characters become one. The code is upper-cased before the
                    // table lookup.
                    if (stringBuffer.charAt(n++) == '\\' && stringBuffer.charAt(n) == 'u') {
                        stringBuffer.getChars(n + 1, n + 5, charsBuf, 0);
                        int c = Character.toUpperCase((char) Integer.parseInt(new String(charsBuf), 16));
                        for (int i = 0; i < fixMap.length; ++i)
                            if (c == (fixMap[i] & 0xffff)) {
                                c = fixMap[i] >>> 16;
                                break;
                            }
                        stringBuffer.setCharAt(n - 1, (char) c);
                        stringBuffer.delete(n, n + 5);
                    }

                    if (n >= stringBuffer.length() - 1)
                        break;
                }
                text = stringBuffer.toString();
            }
            return (text.length() > 16 ? text.substring(0, 16) : text).toUpperCase();
        } else {
            String label;
            // 42 is '*'. String 152 must contain it, or substring gets an end of -1 and throws.
            int index = (label = getString(152)).indexOf(42);
            if (!isDemo)
                return label.substring(0, index);
            else
                return label.substring(index + 1, label.length());
        }
    }

    /**
     * True when C2M-BuySetup contains "exit" (in state 69, or state 70 without pendingEffect 8) or
     * "menu" (in any other state), and the C2M-URL- property for the first language code is
     * non-empty.
     */
    private boolean hasPurchaseUrl() {
        String text;
        if ((text = midlet.getAppProperty("C2M-BuySetup")) != null
            && text.indexOf(screen == 70
            && pendingEffect != 8
            || screen == 69
            ? "exit"
            : "menu") != -1)
            if ((text = midlet.getAppProperty(new StringBuffer().append("C2M-URL-").append(locales[0]).toString())) != null && !text.equals(""))
                return true;
        return false;
    }

    /**
     * Sets the soft key labels from string ids, with -1 meaning none. With no title and both ids
     * -1, the labels keep their previous text and stay hidden. States 7 and above, except 69,
     * always show the soft keys.
     */
    private void setTexts(int leftId, int rightId, int titleId, boolean showBottom) {
        alwaysShowSoftkeys = showBottom;
        softkeysVisible = false;

        if (screen >= 7 && screen != 69) alwaysShowSoftkeys = true;

        if (titleId == -1) {
            if (leftId != -1 || rightId != -1) {
                centerText = "";
                softkeysVisible = true;
                if (leftId == -1)
                    leftText = "";
                else
                    leftText = getString(leftId);
                if (rightId == -1)
                    rightText = "";
                else
                    rightText = getString(rightId);
            }
        } else {
            centerText = getString(titleId);
            if (leftId == -1)
                leftText = "";
            else
                leftText = getString(leftId);
            if (rightId == -1)
                rightText = "";
            else
                rightText = getString(rightId);
            softkeysVisible = true;
        }
        // Some ids are drawn as icons: left 0 or 3 uses icon 0, and right 5, 4 and 2 use icons 2,
        // 3 and 1. State 69 keeps plain text. An icon blanks the matching text.
        indicatorOffsets[0] = -1;
        indicatorOffsets[1] = -1;
        if (screen != 69) {
            if (leftId == 3) indicatorOffsets[0] = 0;
            if (leftId == 0) indicatorOffsets[0] = 0;
            if (rightId == 5) indicatorOffsets[1] = 2;
            if (rightId == 4) indicatorOffsets[1] = 3;
            if (rightId == 2) indicatorOffsets[1] = 1;
        }
        if (indicatorOffsets[0] != -1)
            leftText = "";
        if (indicatorOffsets[1] != -1)
            rightText = "";
    }

    /**
     * Opens a message box in state 30. yesIndex and noIndex are kept as the screens for accept and
     * cancel. Ids 0 and 2 give both soft keys icons.
     */
    private void showConfirm(String question, String title, int yesIndex, int noIndex, boolean keepOpen) {
        resetInput();
        this.message = title;
        barBackground = loadImage("PM");
        headerImage = loadImage("BGL");
        messageBox.setText(question, sideMargin, contentTop,
                width - (sideMargin << 1), height - contentTop - barHeight, 0, -1, 1, 0);

        setTexts(0, 2, -1, false);

        this.screenOnAccept = yesIndex;
        this.screenOnCancel = noIndex;
        animTick = 0;
        screen = 30;
    }

    /**
     * Font data holds the space width, the glyph row height and the column width, then (char code,
     * width) byte pairs. A 0xFF code byte ends the pairs, so character 255 can never get a glyph.
     * Glyphs fill the sheet top to bottom, then move to the next column.
     */
    private void loadFonts() {
        fontImage = loadImage("FS1");
        boldFontImage = loadImage("FS1", "FS2");

        DataReader mainFontData = loadData("FS");

        spaceWidth = mainFontData.readByte();
        lineSpacing = mainFontData.readByte();
        charWidths = new byte[256];
        int columnX = 0;
        glyphCellWidth = mainFontData.readByte();
        charX = new short[256];
        charY = new short[256];
        for (int i = 0; i < 256; i++) charWidths[i] = 0;

        int charIndex = 0;
        int rowY = 0;
        byte code;
        while (charIndex != -1 && (code = mainFontData.readByte()) != -1) {
            charIndex = code & 0xff;
            charWidths[charIndex] = mainFontData.readByte();
            charY[charIndex] = (short) rowY;
            rowY += lineSpacing;
            charX[charIndex] = (short) columnX;
            // With a row height of 10 and a 40 px sheet, four glyphs fill a column, and the fifth
            // goes to y 0 at x glyphCellWidth.
            if (rowY >= fontImage.getHeight()) {
                rowY = 0;
                columnX += glyphCellWidth;
            }
        }
        // This is set after the table, so it replaces any space entry. The space advances by
        // spaceWidth, and the y of 8000 shifts the sheet far above the clip, so nothing is drawn.
        charWidths[32] = spaceWidth;
        charY[32] = 8000;

        altFontImage = loadImage("FB1");
        altBoldFontImage = loadImage("FB1", "FB2");
        DataReader fontData = loadData("FB");

        altSpaceWidth = fontData.readByte();
        padding = fontData.readByte();
        altCharWidths = new byte[256];
        altCharY = new short[256];
        altGlyphCellWidth = fontData.readByte();
        altCharX = new short[256];
        int altColumnX = 0;

        for (int i = 0; i < 256; i++) altCharWidths[i] = 0;

        charIndex = 0;
        // Same layout as the main font, with padding as the row height.
        for (rowY = 0; charIndex != -1 && (code = fontData.readByte()) != -1; ) {
            charIndex = code & 0xff;
            altCharWidths[charIndex] = fontData.readByte();
            altCharY[charIndex] = (short) rowY;
            rowY += padding;
            altCharX[charIndex] = (short) altColumnX;
            if (rowY >= altFontImage.getHeight()) {
                rowY = 0;
                altColumnX += altGlyphCellWidth;
            }
        }
        // As for the main font, the space gets a width but no visible pixels.
        altCharWidths[32] = altSpaceWidth;
        altCharY[32] = 8000;
    }

    /**
     * Reads exactly 241 strings in order, so getString ids must stay within 0 to 240.
     */
    private void loadStrings(boolean force) {
        strings = new String[241];
        stringReader = loadData("T_EN");
        super.settings[2] = 0;
        commitData();

        for (int i = 0; i < strings.length; i++) strings[i] = stringReader.readString();
    }

    public final String getString(int id) {
        return strings[id];
    }

    /**
     * Draws one line with a bitmap font. Font types up to 4 use the alternate font: altFontImage
     * for 0, altBoldFontImage otherwise. Types above 4 use the main font, with the bold sheet for 12
     * and 20. Only the low byte of each char selects a glyph. The clip is left set to the last
     * glyph cell.
     */
    public final void drawText(Graphics graphics, String text, int startX, int baselineY, int letterSpacing, int fontType, int alignment, int maxWidth) {
        Image fontImage = this.fontImage;
        byte lineSpacing = this.lineSpacing;
        byte[] widthMap = this.charWidths;
        short[] yPositions = this.charY;
        int startY = baselineY;
        int textLength;
        if ((textLength = text.length()) <= 0) return;

        byte charWidth = this.glyphCellWidth;
        short[] glyphX = this.charX;

        if (fontType > 4) {
            if (fontType == 12 || fontType == 20) fontImage = boldFontImage;
        } else {
            lineSpacing = padding;
            widthMap = altCharWidths;
            yPositions = altCharY;
            if (fontType == 0) fontImage = altFontImage;
            else fontImage = altBoldFontImage;
            charWidth = altGlyphCellWidth;
            glyphX = altCharX;
        }

        // Horizontal positions are kept in 20.12 fixed point
        int extraSpacing = letterSpacing << 12;

        if (alignment == 1) {
            // Alignments 1 and 2 move the start to the middle or the right edge of the box. The
            // text width is not subtracted here.
            startX += maxWidth >> 1;
        } else if (alignment == 2) {
            startX += maxWidth;
        } else if (alignment == 3 && textLength > 1) {
            // Spreads maxWidth over the gaps between characters. For 10 px over 5 characters that
            // is 2.5 px per gap, so the extra offsets are 0, 2, 5, 7 and 10 rather than 0, 2, 4, 6
            // and 8. A negative sum is clamped to no extra spacing.
            if ((extraSpacing += (maxWidth << 12) / (textLength - 1)) < 0) extraSpacing = 0;
        }

        int xStart = startX << 12;

        for (int i = 0; i < textLength; i++) {
            int charCode = text.charAt(i) & 0xff;
            int drawX = xStart >> 12;
            // Each glyph is drawn by clipping to its cell and offsetting the whole sheet so that
            // glyph lands at drawX, startY. Anchor 20 is TOP | LEFT.
            graphics.setClip(drawX, baselineY, charWidth, lineSpacing);
            graphics.drawImage(fontImage, drawX - glyphX[charCode], startY - yPositions[charCode], 20);
            xStart += (widthMap[charCode] << 12) + extraSpacing;
        }
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces and at the two-character sequence
     * "\N". Codes below 8 measure with the alternate widths. Empty text gives an empty array. A
     * run without spaces that is wider than maxWidth stays on one line.
     */
    public final String[] wrapText(String text, int maxWidth, int fontTypeCode, int letterSpacing) {
        byte[] widthTable = this.charWidths;
        if (fontTypeCode < 8) {
            widthTable = altCharWidths;
        }

        int textLength = text.length();
        int startXPos = 0;
        int nextLineStart = 0;
        boolean forceNewLine = false;
        int spaceIndex = -1;
        int spaceXPos = 0;
        int lineCount = 0;
        int lineX = 0;

        // First pass counts the lines, second pass fills them
        for (int i = 0; i < textLength; i++) {
            char currentChar = text.charAt(i);
            byte charWidth = widthTable[currentChar & 0xff];

            if (currentChar == ' ') {
                if (spaceIndex != -1) {
                    if (startXPos > maxWidth) {
                        forceNewLine = true;
                        // Overflow is only noticed at the next space, so the scan rewinds to the
                        // previous space. The loop increment then starts the new line just after
                        // it, dropping the space.
                        i = spaceIndex;
                        startXPos = spaceXPos;
                        spaceIndex = -1;
                    } else {
                        spaceIndex = i;
                        spaceXPos = startXPos;
                    }
                } else {
                    spaceIndex = i;
                    spaceXPos = startXPos;
                }
            } else if (i == textLength - 1) {
                if (spaceIndex != -1 && startXPos + charWidth > maxWidth) {
                    forceNewLine = true;
                    i = spaceIndex;
                    startXPos = spaceXPos;
                    spaceIndex = -1;
                }
            } else if (currentChar == '\\' && i < textLength - 1 && text.charAt(i + 1) == 'N') {
                if (startXPos > maxWidth && spaceIndex != -1) {
                    forceNewLine = true;
                    i = spaceIndex;
                    startXPos = spaceXPos;
                    spaceIndex = -1;
                } else {
                    forceNewLine = true;
                    // Skips the 'N' so neither escape character is measured or emitted.
                    i = i + 1;
                    spaceIndex = -1;
                }
            }

            if (forceNewLine || i == textLength - 1) {
                lineCount++;
                forceNewLine = false;
                startXPos = 0;
            } else {
                startXPos = startXPos + charWidth;
            }

            startXPos += letterSpacing;
        }

        String[] resultLines = new String[lineCount];
        int lineIndex = 0;
        lineX = 0;
        int lineStart = 0;
        spaceIndex = -1;
        spaceXPos = 0;
        nextLineStart = 0;
        String tempLine = "";
        forceNewLine = false;

        // This loop must take exactly the same break decisions as the counting loop above, or
        // resultLines overflows or keeps null entries.
        for (int i = 0; i < textLength; i++) {
            char currentChar = text.charAt(i);
            byte charWidth = widthTable[currentChar & 0xff];

            if (currentChar == ' ') {
                if (spaceIndex != -1) {
                    if (lineX > maxWidth) {
                        forceNewLine = true;
                        int len = spaceIndex - 1;
                        nextLineStart = spaceIndex + 1;
                        i = spaceIndex;
                        lineX = spaceXPos;
                        spaceIndex = -1;
                        // lineStart holds the text index where this line started, so this keeps
                        // the characters before the space. With the line starting at 0 and the
                        // space at 5, "HELLO WORLD" is cut to substring(0, 5), "HELLO".
                        tempLine = tempLine.substring(0, len - lineStart + 1);
                    } else {
                        spaceIndex = i;
                        spaceXPos = lineX;
                    }
                } else {
                    spaceIndex = i;
                    spaceXPos = lineX;
                }
            } else if (i == textLength - 1) {
                if (spaceIndex != -1 && lineX + charWidth > maxWidth) {
                    forceNewLine = true;
                    int len = spaceIndex - 1;
                    nextLineStart = spaceIndex + 1;
                    i = spaceIndex;
                    lineX = spaceXPos;
                    spaceIndex = -1;
                    tempLine = tempLine.substring(0, len - lineStart + 1);
                }
            } else if (currentChar == '\\' && i < textLength - 1 && text.charAt(i + 1) == 'N') {
                if (lineX > maxWidth && spaceIndex != -1) {
                    forceNewLine = true;
                    int len = spaceIndex - 1;
                    nextLineStart = spaceIndex + 1;
                    i = spaceIndex;
                    lineX = spaceXPos;
                    spaceIndex = -1;
                    tempLine = tempLine.substring(0, len - lineStart + 1);
                } else {
                    forceNewLine = true;
                    // The next line starts after both "\N" characters.
                    nextLineStart = i + 2;
                    i = i + 1;
                    spaceIndex = -1;
                }
            }

            if (forceNewLine || i == textLength - 1) {
                if (!forceNewLine) {
                    // On the last character the line closes here, so that character is appended
                    // first. A forced break leaves the current character out.
                    tempLine = new StringBuffer().append(tempLine).append(currentChar).toString();
                }
                resultLines[lineIndex++] = tempLine;
                forceNewLine = false;
                lineStart = nextLineStart;
                tempLine = "";
                lineX = 0;
            } else {
                tempLine = new StringBuffer().append(tempLine).append(currentChar).toString();
                lineX = lineX + charWidth;
            }

            lineX += letterSpacing;
        }

        return resultLines;
    }

    /**
     * Spacing is counted between characters only: widths 5, 6 and 5 with spacing 1 give 18. An
     * empty string gives -letterSpacing. boldFont selects the alternate widths.
     */
    public final int textWidth(String text, int letterSpacing, boolean boldFont) {
        int textLength;
        int width = ((textLength = text.length()) - 1) * letterSpacing;
        int i;
        if (boldFont) {
            for (i = 0; i < textLength; i++)
                width += altCharWidths[text.charAt(i) & 0xff];
        } else {
            for (i = 0; i < textLength; i++)
                width += charWidths[text.charAt(i) & 0xff];
        }

        return width;
    }

    /**
     * Keeps the characters that start at x 0 or later and fit in maxWidth, skipping those left of
     * 0. From startX -7 with 5 px characters, the first two (at -7 and -2) are dropped, and the
     * third starts at 3.
     */
    public final String clipText(String text, int startX, int charWidthExtra, int fontType, int maxWidth) {
        byte[] charWidths = this.charWidths;

        int textLength;
        if ((textLength = text.length()) <= 0) return "";

        String clippedText = "";

        if (fontType <= 4) {
            charWidths = altCharWidths;
        }

        for (int i = 0; i < textLength; i++) {
            char c;
            int width = charWidths[(c = text.charAt(i)) & 0xff] + charWidthExtra;
            if (startX >= 0) {
                if ((maxWidth -= width) < 0) return clippedText;
                clippedText = new StringBuffer().append(clippedText).append(c).toString();
            }
            startX += width;
        }

        return clippedText;
    }

    /**
     * Returns where the first character at x 0 or later starts, 3 in the clipText example. Gives 0
     * for empty text or when no character starts at 0 or later.
     */
    public final int getTextOffset(String text, int startX, int charWidthExtra, int fontType) {
        byte[] charWidths = this.charWidths;
        int textLength;
        if ((textLength = text.length()) <= 0) return 0;

        if (fontType <= 4) {
            charWidths = this.altCharWidths;
        }

        for (int i = 0; i < textLength; i++) {
            char c;
            int width = charWidths[(c = text.charAt(i)) & 0xff] + charWidthExtra;
            if (startX >= 0) return startX;
            startX += width;
        }

        return 0;
    }

    /**
     * A width of 1000 breaks only at "\N" unless a line runs past 1000 px. An index past the last
     * line gives an empty string.
     */
    public final String countryName(int country, boolean includeHeader) {
        String[] countries = wrapText(getString(67), 1000, 4, 0);
        if (country < countries.length)
            return countries[country];
        return "";
    }

    /**
     * Bubble sort on a copy, leaving the input untouched. Equal strings keep their order, since
     * only greater ones are swapped. sortOrder[k] holds the original index of sorted entry k.
     * compareTo orders by char code, so upper case sorts before lower case. Null entries throw.
     */
    private String[] sortStrings(String[] strings) {
        String[] sortedStrings = new String[strings.length];
        sortOrder = new int[sortedStrings.length];
        for (int i = 0; i < sortOrder.length; i++) {
            sortOrder[i] = i;
            sortedStrings[i] = strings[i];
        }

        String tempString = null;
        int tempIndex;
        for (int i = 0; i < sortedStrings.length - 1; i++) {
            for (int j = 0; j < sortedStrings.length - 1; j++) {
                if (sortedStrings[j].compareTo(sortedStrings[j + 1]) > 0) {
                    tempString = sortedStrings[j];
                    tempIndex = sortOrder[j];
                    sortedStrings[j] = sortedStrings[j + 1];
                    sortOrder[j] = sortOrder[j + 1];
                    sortedStrings[j + 1] = tempString;
                    sortOrder[j + 1] = tempIndex;
                }
            }
        }
        return sortedStrings;
    }

    /**
     * Text for help entries 37, 38 and 39, and string 33 for any other index. In wrapText the
     * "\N\N" separators give a line break plus an empty line.
     */
    private String buildHelpText(int selectedIndex) {
        String text = getString(33);

        if (selectedIndex == 37) {
            text = getString(35);
        } else if (selectedIndex == 38) {
            StringBuffer helpText = new StringBuffer(getString(164));
            helpText.append("\\N\\N");
            helpText.append(getString(160));
            helpText.append("\\N\\N");
            helpText.append(getString(161));
            helpText.append("\\N\\N");
            helpText.append(getString(162));
            helpText.append("\\N\\N");

            if (hasPurchaseUrl()) {
                helpText.append(buildLabel());
                helpText.append("\\N");
                String note;
                // String 153 splits at '*' like string 152: the part before it normally, the part
                // after it in demo mode.
                int end = (note = getString(153)).indexOf(42);
                if (!isDemo) note = note.substring(0, end);
                else note = note.substring(end + 1, note.length());
                helpText.append(note);
                helpText.append("\\N\\N");
            }

            helpText.append(getString(163));
            helpText.append("\\N\\N");
            text = helpText.toString();
        } else if (selectedIndex == 39) {
            text = getString(170);
        }

        return text;
    }

    /**
     * The menu has 4 entries, plus one when raceMode is 1 or 3. menuIds is filled in step with
     * the labels and needs room for 5.
     */
    private void showMainMenu() {
        resetInput();
        int menuItemCount = 3;
        barBackground = loadImage("PM");
        buttonImageOn = loadImage("MENUB");
        compactMode = false;
        bannerHeight = 0;
        savedFrame = animTick;
        stopTrack();

        if (raceMode == 3) {
            menuItemCount++;
        } else if (raceMode == 1) {
            menuItemCount++;
        }

        menuItemCount++;

        String[] menuItems = new String[menuItemCount];
        int i = 0;

        menuItems[i] = getString(7);
        menuIds[i] = 43;
        i++;

        if (raceMode == 1) {
            menuItems[i] = getString(202);
            menuIds[i] = 47;
            i++;
        } else if (raceMode == 3) {
            menuItems[i] = getString(105);
            menuIds[i] = 46;
            i++;
        }

        menuItems[i] = getString(15);
        menuIds[i] = 14;
        i++;

        if (!soundOn) menuItems[i] = new StringBuffer().append(getString(10)).append(": ").append(getString(14)).toString();
        else menuItems[i] = getString(11);
        menuIds[i++] = 6;

        menuItems[i] = getString(101);
        menuIds[i] = 44;

        findIndex(menuCursor);
        configure(sideMargin, barHeight, width - (sideMargin << 1), height - (barHeight << 1), menuItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
        setTexts(3, 5, -1, false);
        screen = 10;
    }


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
        if (flagLoader != null) {
            flagLoader.release();
            flagLoader = null;
        }
        // Only the game screen drops the backgrounds; the other screens reuse them across
        // switches.
        if (screen == 11) {
            backgroundImage = null;
            barBackground = null;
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
        if (menuPending) {
            // Marks the one-shot request as consumed, so the next call goes on to the remembered
            // screen normally.
            barBackground = loadImage("PM");
            menuPending = false;
            pendingScreen = newScreen;
            screen = 7;
            setTexts(-1, -1, 8, true);
            screenReady = true;
            return;
        }

        popupVisible = false;

        // Screens 33 and 79 place their content directly under the gap, ignoring the header
        // height.
        contentTop = headerHeight + itemHeight;
        if (screen == 33 || screen == 79) {
            contentTop = itemHeight;
        }

        achievementsDirty = false;

        // Because of screen > 30, every high-numbered screen also resets the highlights and drops
        // the table here.
        if (screen == 3 || screen == 6 || screen == 8 || screen == 9
                || screen == 13 || screen == 14 || screen > 30) {
            multiTapTimer = -1;
            halfAreaWidth = -1;
            achievementUnlocked = false;
            for (int i = 0; i < highlightedRows.length; i++) {
                highlightedRows[i] = -1;
            }

            tableRows = null;
            multiLineCells = null;

            // Screen 8 always reloads the background, and screen 3 never loads one.
            if ((backgroundImage == null || screen == 8) && screen != 3) {
                backgroundImage = loadImage("BG");
            }
            if (barBackground == null) {
                barBackground = loadImage("PM");
            }

            buttonImageOn = loadImage("MENUB");
            System.gc();
        }

        if (screen > 2 && headerImage == null) {
            headerImage = loadImage("BGL");
        }

        if (screen >= 8) {
            if (loadInt(60) == 0) {
                playerName = getString(125);
                int j;
                // Only the first 10 characters go into nameChars, and the rest of the 10 slots is
                // padded with spaces. playerName keeps the full string. nameChars must already
                // exist, which happens when screen 4 is shown.
                for (j = 0; j < playerName.length(); j++) {
                    if (j < 0 || j >= 10) {
                    } else {
                        nameChars[j] = playerName.charAt(j);
                    }
                }
                for (; j < 10; j++) {
                    if (j < 0 || j >= 10) {
                    } else {
                        nameChars[j] = ' ';
                    }
                }
            } else {
                playerName = "";
                // A saved name is stored one char per setting, 50 to 59. Zero chars are skipped
                // when playerName is rebuilt, but they stay in nameChars.
                for (int k = 0; k < 10; k++) {
                    if (k < 0 || k >= 10) {
                    } else {
                        nameChars[k] = (char) loadInt(k + 50);
                        if ('\0' != nameChars[k]) {
                            playerName = playerName + "" + nameChars[k];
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

            if (animation == null) {
                animation = new RaceView(this);
            }
            jumperStats[0] = loadInt(40);
            jumperStats[1] = loadInt(41);
            jumperStats[2] = loadInt(42);

            // The level background is released before the flag strip and tip text are loaded for
            // the game.
            backgroundImage = null;
            System.gc();

            if (barBackground == null) {
                barBackground = loadImage("PM");
            }
            headerImage = loadImage("BGL");

            String flagsName = "FLAGSS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            // Picks one of seven tip strings, 178 to 184. Modes 7 and 8 always show tips 0 and 1
            // instead.
            int tipIndex = nextRandom(567 + selectedLevel) % 7;

            if (raceMode == 7) {
                tipIndex = 0;
            }
            if (raceMode == 8) {
                tipIndex = 1;
            }

            String tip = getString(tipIndex + 178);
            wrapText(tip, width - (sideMargin << 1) - sideMargin, 16, -1);

            messageBox.setText(tip, sideMargin + (sideMargin >> 1), contentTop, width - (sideMargin << 1) - sideMargin,
                    height - barHeight - contentTop, 16, -1, 1, 0);

            if (raceMode == 1) {
                // (random(123) & 7) > 4 is true for 5, 6 and 7, which is three of eight low-bit
                // patterns.
                animation.startCompetition(raceMode, 200, 224, 1, (nextRandom(123) & 7) > 4,
                        -1, 930, 220);
            } else if (raceMode != 4 && raceMode != 9 && raceMode != 10) {
                animation.startCompetition(raceMode, levelData[selectedLevel][0], levelData[selectedLevel][1],
                        levelData[selectedLevel][2], (nextRandom(123) & 7) > 4, cursor - 1,
                        levelData[selectedLevel][4], levelData[selectedLevel][5]);
            } else {
                animation.startCompetition(raceMode, levelData[selectedLevel][0], levelData[selectedLevel][1],
                        levelData[selectedLevel][2], highScore, cursor - 1,
                        levelData[selectedLevel][4], levelData[selectedLevel][5]);
            }
        } else if (screen == 12) {
            setScreen(11);
        } else if (screen == 4) {
            dotImage = loadImage("PD");
            icon = loadImage("MACH");
            icon = loadImage("MTRO1");
            nameChars = new char[10];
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
            softkeysVisible = false;
            animTick = 0;

            messageBox = new Panel(this);
            altTextPanel = new Panel(this);

            // Resource "C" must hold at least ten ints, read in order into colors 0 to 9.
            DataReader colorReader = loadData("C");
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
            if ((s_locale = midlet.getAppProperty("C2M-URL-" + locales[0])) == null
                    || s_locale.length() == 0) {
                locales[0] = "en-US";
            }
            // Sixteen slots cover the longest list built here, which is the 11 achievements.
            menuIds = new int[16];
            loadFonts();
            loadStrings(true);
            barHeight = 26;
            sideMargin = 7;
            itemHeight = 20;

            pmIconImage = loadImage("PMI");
            headerImage = loadImage("BGL");

            if (headerImage != null) {
                headerHeight = headerImage.getHeight();
            } else {
                // Without a header image, the header is sized from the row height.
                headerHeight = padding + 4;
            }
            contentTop = headerHeight + itemHeight;
            logo = loadImage("L1");
        } else if (screen == 33) {
            menuState[0] = 0;
            menuState[1] = 0;
            menuState[2] = 0;

            // Takes the width of the second wrapped line of string 66, so that string must wrap to
            // at least two lines.
            spareSpace = textWidth(wrapText(getString(66), width, 16, -1)[1], -1, false);

            cursorPos = 0;
            clearNext = true;

            String flagsName = "FLAGS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            playerName = getString(125);
            for (int k = 0; k < nameChars.length; k++) {
                nameChars[k] = ' ';
            }
            for (int k = 0; k < playerName.length(); k++) {
                if (k < 0 || k >= 10) {
                } else {
                    nameChars[k] = playerName.charAt(k);
                }
            }

            setTexts(3, 5, -1, false);
        } else if (screen == 6) {
            // Zero in setting 3 means it was never set, so it is stored as 1. startTrack plays
            // only while soundSetting is 1.
            if (loadInt(3) == 0) {
                soundSetting = 1;
                saveInt(3, soundSetting);
            } else {
                soundSetting = loadInt(3);
            }
            messageBox.setText(getString(1), sideMargin >> 1, contentTop, width - sideMargin,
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
            if (loadInt(60) == 0) {
                playerFlag = 8;
            }

            // 2 + 1 + 3 gives six entries, or seven with the purchase item. This must match the
            // labels filled below.
            int itemCount = 2;
            itemCount++;
            itemCount += 3;
            boolean hasBuyItem = hasPurchaseUrl();
            if (hasBuyItem) {
                itemCount++;
            }
            String entries[] = new String[itemCount];
            int n = 0;
            entries[n] = getString(22);
            menuIds[n++] = 60;
            entries[n] = getString(27);
            menuIds[n++] = 54;
            entries[n] = getString(28);
            menuIds[n++] = 50;
            entries[n] = getString(9);
            menuIds[n++] = 9;
            entries[n] = getString(15);
            menuIds[n++] = 14;

            if (hasBuyItem) {
                entries[n] = buildLabel();
                menuIds[n++] = 71;
            }
            entries[n] = getString(4);
            menuIds[n] = 22;

            messageBox.setText(getString(32), 0, 0, width, height, 16, -1, 1, 0);

            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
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
            String entries[] = new String[i];

            int n = 0;
            entries[n] = getString(240);
            menuIds[n++] = 40;
            entries[n] = getString(173);
            menuIds[n++] = 72;
            entries[n] = getString(219);
            menuIds[n++] = 73;

            if (!soundOn) {
                entries[n] = getString(10) + ": " + getString(14);
            } else {
                entries[n] = getString(11);
            }
            menuIds[n++] = 6;
            if (!isDemo) {
                entries[n] = getString(106);
                menuIds[n++] = 31;
            }
            entries[n] = getString(128);
            menuIds[n] = 80;

            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 40) {
            int j = 0;
            String entries[];

            entries = new String[3];
            entries[j] = getString(231);
            menuIds[j++] = 0;
            entries[j] = getString(232);
            menuIds[j++] = 1;
            entries[j] = getString(233);
            menuIds[j++] = 2;

            // The highlighted choice starts at the value stored in setting 4. Setting 4 is also
            // read by the achievement checks on screen 64.
            currentIndex = loadInt(4);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2),
                    entries, 3, -1, 0, 4, 2, currentIndex, buttonImageOn, buttonImageOff, false, 1,
                    true);
            setTexts(3, 5, -1, false);
        } else if (screen == 13) {
            // MIDlet-Name, MIDlet-Version and MIDlet-Vendor must be present in the descriptor,
            // otherwise toUpperCase throws. "\\N" in source is a backslash followed by N, which
            // serves as the line break token in all panel text here.
            String s = midlet.getAppProperty("MIDlet-Name").toUpperCase()
                    + "\\N"
                    + getString(111) + " "
                    + midlet.getAppProperty("MIDlet-Version").toUpperCase()
                    + "\\N"
                    + "\\N";
            String[] wrapped = wrapText(getString(29), width, 16, -1);

            boolean hasWrapped = false;
            // the about text is broken at '@' when a line does not fit
            for (int i = 0; i < wrapped.length; i++) {
                // The wrap runs against the full width, but each line is checked against the width
                // minus both paddings.
                if (textWidth(wrapped[i], -1, false) > width - (sideMargin << 1)) {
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
                    midlet.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
            setTexts(-1, 5, -1, false);
            messageBox.setText(text, sideMargin, contentTop + (padding >> 2), width - (sideMargin << 1),
                    height - barHeight - contentTop - (padding >> 1), 16, -1, 1, 0);
        } else if (screen == 14) {
            int i = 0;

            String[] entries = new String[6];

            entries[i] = getString(18);
            menuIds[i] = 36;
            i++;
            entries[i] = getString(34);
            menuIds[i] = 37;
            i++;
            entries[i] = getString(169);
            menuIds[i] = 39;
            i++;
            entries[i] = getString(159);
            menuIds[i] = 38;
            i++;
            entries[i] = getString(23);
            menuIds[i] = 57;
            i++;
            entries[i] = getString(16);
            menuIds[i] = 13;
            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen >= 36 && screen <= 39) {
            setTexts(-1, 5, -1, false);
            String helpText = buildHelpText(screen);
            messageBox.setText(helpText, sideMargin, contentTop + (padding >> 2), width - (sideMargin << 1),
                    height - barHeight - contentTop - (padding >> 1), 16, -1, 1, 0);
        } else if (screen == 15) {
            setTexts(-1, 5, -1, false);
            messageBox.setText(getString(18), width / 10, contentTop + barHeight, width - width / 5,
                    height - contentTop - (barHeight << 1), 16, -1, 1, 0);
        } else if (screen == 70) {
            String template;
            // String 156 must contain '*' before '#', or substring throws. For "A*B#C" the result
            // is "AB" when a purchase link exists and "AC" otherwise.
            int starIndex = (template = getString(156)).indexOf('*');
            int hashIndex = template.indexOf('#');
            boolean hasUrl = hasPurchaseUrl();

            // keeps the part between '*' and '#' when a purchase link exists, else the part after '#'
            String s = template.substring(0, starIndex)
                    + template.substring((hasUrl ? starIndex : hashIndex) + 1, hasUrl ? hashIndex : template.length());

            messageBox.setText(s, sideMargin, contentTop, width - (sideMargin << 1),
                    height - barHeight - contentTop, 16, -1, 1, 0);

            // The left key, string 158, is offered only when a purchase link exists. The right
            // label depends on whether screen 8 is the return target.
            setTexts(hasUrl ? 158 : -1, pendingEffect == 8 ? 5 : 4, -1, false);
            stopTrack();
        } else if (screen == 69) {
            stopTrack();
            logo = loadImage("LC2M");

            // The logo must have loaded, because its height places the text.
            messageBox.setText("c 2011 EXAMPLE STUDIO, INC\\NWWW.STUDIO.EXAMPLE",
                    1, logo.getHeight() + 1, width - 2,
                    height - logo.getHeight() - barHeight - 2, 20, -1, 1, 0);

            softkeysVisible = false;
            // The purchase entry appears only outside demo mode and only when a purchase link
            // exists.
            if (!isDemo && hasPurchaseUrl()) {
                setTexts(-1, 4, -1, false);
                String entries[];
                (entries = new String[1])[0] = buildLabel();
                configureSimple(4 - textWidth("< ", -1, false),
                        height - barHeight + ((barHeight - lineSpacing) >> 1),
                        width - 20 - textWidth(getString(4), -1, false) + textWidth("< ", -1, false),
                        lineSpacing, entries, 0, -1, 8, 12, 0, menuCursor, 0, null, null,
                        false, 0);
            }
        } else if (screen == 71) {
            stopTrack();
            try {
                // Opens the link for locales[0]. The app quits whether or not the request throws.
                midlet.platformRequest(midlet.getAppProperty("C2M-URL-" + locales[0]));
                quit();
            } catch (Throwable t) {
                quit();
            }
        } else if (screen == 54) {
            startTrack(0);
            int n = 0;
            String entries[];
            (entries = new String[6])[n] = getString(70);
            menuIds[n++] = 61;
            entries[n] = getString(206);
            menuIds[n++] = 83;
            entries[n] = getString(204);
            menuIds[n++] = 85;
            entries[n] = getString(205);
            menuIds[n++] = 87;
            entries[n] = getString(130);
            menuIds[n++] = 78;
            entries[n] = getString(172);
            menuIds[n++] = 35;
            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 55) {
            startTrack(0);
            int n = 0;
            String entries[];
            (entries = new String[3])[n] = getString(27);
            menuIds[n++] = 11;
            entries[n] = getString(171);
            menuIds[n++] = 65;
            entries[n] = getString(20);
            menuIds[n++] = 59;
            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 50) {
            int n = 0;
            String entries[];
            (entries = new String[3])[n] = getString(24);
            menuIds[n++] = 51;
            entries[n] = getString(25);
            menuIds[n++] = 52;
            entries[n] = getString(26);
            menuIds[n++] = 53;
            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else if (screen == 65) {
            String flagsName = "FLAGS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));
            int rowCount = 0;

            if (screen == 65 && gameMode == 4) {
                rowCount = levelIds.length;
                cursor = loadInt(69);
            } else if (gameMode == 9) {
                rowCount = levelIds.length;
                cursor = loadInt(189);
            }
            tableRows = new String[3][rowCount];

            short levelId = 0;
            short date = 0;
            // rowCount is non-zero only in modes 4 and 9, so any other mode gets an empty table.
            for (int row = 0; row < tableRows[0].length; row++) {
                tableRows[0][row] = "" + (row + 1);

                if (screen == 65 && gameMode == 4) {
                    levelId = levelIds[row];
                    date = eventDates[row];
                } else if (gameMode == 9) {
                    levelId = levelIds[row];
                    date = eventDates[row];
                }
                // levelId must be a valid index into both levelNames and levelData.
                short level = levelId;

                tableRows[1][row] = levelNames[level];

                // Names longer than 14 characters keep their first 14 and get a trailing "."; a
                // 20-character name becomes 15 characters.
                if (tableRows[1][row].length() > 14) {
                    String fullName = tableRows[1][row];
                    tableRows[1][row] = "";
                    for (int i = 0; i < 14; i++) {
                        tableRows[1][row] += fullName.charAt(i);
                    }
                    tableRows[1][row] += ".";
                }

                // The two-digit parts of date are split by / 100 and % 100, so 1503 is shown as
                // "15.3.". The suffix after them is chosen by whether date % 100 is below 5.
                tableRows[1][row] = tableRows[1][row]
                        + "\\N"
                        + (date / 100) + "."
                        + (date % 100) + "."
                        + ((date % 100 < 5) ? "2012" : "2011");

                // table is the identity for 0 to 20, so this prints levelData[level][3] and throws
                // for values outside that range.
                tableRows[2][row] = "" + table[levelData[level][3]];
            }

            resetTable();
            setTexts(3, 5, -1, false);
        } else if (screen == 64) {
            startTrack(0);
            String flagsName = "FLAGSS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            for (int k = 0; k < worldCupPoints.length; k++) {
                saveInt(k + 70, worldCupPoints[k]);
            }

            saveInt(46, hasBonus ? 1 : 0);

            // Setting 69 must be at least 1 here, because the level just played is read at index
            // setting 69 minus 1.
            short lastLevel = levelIds[loadInt(69) - 1];
            // The bit is added only when it is absent, so += acts like a bitwise OR. Level id 3
            // adds 8. Level ids must stay below 32 for the int mask to hold them.
            if ((unlockedMask & 1 << lastLevel) == 0) {
                unlockedMask += 1 << lastLevel;
            }

            saveInt(47, unlockedMask);

            int previousCleared = playerRow;

            buildRows();

            // Compares playerRow before and after buildRows. A popup appears only when it
            // moves to 0 or away from 0.
            if (previousCleared > 0 && playerRow == 0) {
                showPopup(getString(196), getString(197), null);
                compactMode = true;
            }
            if (previousCleared == 0 && playerRow > 0) {
                String name = tableRows[1][0];
                String leaderName = replaceBetween(name + "-", "+", "-", true);
                String leadText = replaceBetween(replaceBetween(getString(199), "<N>", leaderName, false), "<P>",
                        tableRows[2][0], false);
                showPopup(getString(198), leadText, null);
                compactMode = true;
            }

            achievementUnlocked = false;
            bottomMessage = "";
            String achievementHeader = "\\N\\N" + getString(211) + " ";

            // Both achievements need cursor 0 and the last saved position equal to the level
            // count. They differ only by the value in setting 4, 0 or 2.
            if (cursor == 0) {
                if (!achievements[0] && loadInt(4) == 0 && loadInt(69) == levelIds.length) {
                    bottomMessage = bottomMessage + "\\N" + getString(71);
                    achievementUnlocked = true;
                    achievements[0] = true;
                    achievementIcon = "ACH_01";
                }
                if (!achievements[1] && loadInt(4) == 2 && loadInt(69) == levelIds.length) {
                    bottomMessage = bottomMessage + "\\N" + getString(73);
                    achievementUnlocked = true;
                    achievements[1] = true;
                    achievementIcon = "ACH_02";
                }
            }
            if (achievementUnlocked) {
                int achievementBits = 0;
                // Packs the 11 achievement flags into setting 12 as bits 0 to 10. For example,
                // flags 0 and 4 set give 1 + 16 = 17.
                for (int i = 0; i < achievements.length; i++) {
                    achievementBits += (achievements[i]) ? (1 << i) : 0;
                }
                saveInt(12, achievementBits);
                commitData();
            }

            resetTable();
            commitData();

            setTexts(3, -1, -1, false);
        } else if (screen == 81) {
            startTrack(0);
            String flagsName = "FLAGSS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            for (int k = 0; k < multiplayerPoints.length; k++) {
                saveInt(k + 190, multiplayerPoints[k]);
            }
            short lastLevel = levelIds[loadInt(189) - 1];
            if ((unlockedMask & 1 << lastLevel) == 0) {
                unlockedMask += 1 << lastLevel;
            }
            saveInt(47, unlockedMask);

            commitData();

            buildRows();

            resetTable();

            setTexts(3, -1, -1, false);
        } else if (screen == 78) {
            int n = 0;
            String entries[];
            (entries = new String[2])[n] = getString(22);
            menuIds[n++] = 60;
            entries[n] = getString(70);
            menuIds[n++] = 61;
            findIndex(menuCursor);
            configure(sideMargin, contentTop + (lineSpacing >> 2), width - (sideMargin << 1),
                    height - (contentTop + (lineSpacing >> 2)) - barHeight - (padding >> 2), entries,
                    3, -1, 0, 4, 2, menuCursor, buttonImageOn,
                    buttonImageOff, false, 1, true);
            setTexts(3, 5, -1, false);
        } else {
            if (screen == 80) {
                // Writes the starting values for the saved progress settings (132 to 140, 189, 190
                // onward and 245 to 248). It then shows screen 9 and returns, so the rest of this
                // method never runs for screen 80.
                for (int i = 0; i < 4; i++) {
                    saveInt(i + 132, 0);
                    saveInt(i + 136, 1);
                    saveInt(i + 245, 70);
                }
                saveInt(140, 0);
                saveInt(189, 0);
                for (int i = 0; i < multiplayerPoints.length; i++) {
                    saveInt(i + 190, 0);
                }
                commitData();
                setScreen(9);
                return;
            }
            if (screen == 67) {
                menuState[0] = 0;
                compactMode = false;
                String flagsName = "FLAGSS";
                flagLoader = new FlagLoader(this);
                flagLoader.load(flagsName, loadImage(flagsName, flagsName));
                icon = loadImage("MTRO1");
                // -10 is set before buildRows. If cursor is still negative afterwards, the player
                // has no placing and finalPlace stays 0.
                cursor = -10;
                buildRows();
                resetTable();
                if (cursor > -1) {
                    finalPlace = cursor + 1;
                } else {
                    finalPlace = 0;
                }
                int finalScore;
                // Only the last entry of worldCupPoints is compared with setting 250.
                if ((finalScore = worldCupPoints[worldCupPoints.length - 1]) > loadInt(250)) {
                    saveInt(250, finalScore);
                }
                if (finalPlace == 1) {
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
                saveInt(45, trophyMask);

                // After the result is recorded, the progress of the finished mode is wiped so the
                // next run starts over. Mode 9 uses settings 189 and 190 onward; the other modes
                // use 69 and 70 onward.
                if (gameMode == 9) {
                    for (int i = 0; i < multiplayerPoints.length; i++) {
                        saveInt(i + 190, 0);
                        multiplayerPoints[i] = 0;
                    }
                    saveInt(189, 0);
                } else {
                    for (int i = 0; i < worldCupPoints.length; i++) {
                        saveInt(i + 70, 0);
                        worldCupPoints[i] = 0;
                    }
                    saveInt(69, 0);
                }

                commitData();
                setTexts(3, -1, -1, false);
            } else if (screen == 86 || screen == 84 || screen == 89) {
                String flagsName = "FLAGSS";
                flagLoader = new FlagLoader(this);
                flagLoader.load(flagsName, loadImage(flagsName, flagsName));
                menuState[0] = 0;
                compactMode = false;
                cursor = -1;
                finalPlace = 0;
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
                    for (int i = 0; i < ranking.length; i++) {
                        if (ranking[i] > -1) {
                            rowCount++;
                        }
                    }

                    tableRows = new String[3][rowCount];

                    for (int row = 0; row < tableRows[0].length; row++) {
                        tableRows[0][row] = "" + (row + 1);
                        // Index 49 marks the player. Its jumps are read from jumpResults[49], and
                        // rival jumps are read from the rival's own index.
                        if (ranking[row] == 49) {
                            playerRow = row;
                            // table maps each index 0 to 20 to itself, so playerFlag must be in
                            // that range or the lookup throws.
                            int flag = table[playerFlag];
                            tableRows[1][row] = flag + "\\N" + playerName;

                            cursor = row;

                            if (row == 0 && screen == 86) {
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

                            if (row == 0 && screen == 89) {
                                trophies[3] = true;
                                achievementStore.update();
                                achievementsDirty = true;
                            }

                            int total = 0;
                            String jumps = "";
                            for (int i = 0; i < jumpResults[49].length; i++) {
                                int jump;
                                if ((jump = jumpResults[49][i]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            // Jump lengths are kept in tenths, so a total of 1234 is shown as
                            // "123.4". Each jump follows on the next marker-separated line.
                            tableRows[2][row] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][row] = tableRows[2][row] + "\\N" + jumps;

                            // Rounds tenths to the nearest whole number, half up: 1234 gives 123
                            // and 1235 gives 124. Only the rounded value is compared with the
                            // stored best in setting 252 or 253.
                            int rounded = total / 10 + ((total % 10 >= 5) ? 1 : 0);

                            if (screen == 86 && rounded > loadInt(252)) {
                                saveInt(252, rounded);
                            }
                            if (screen == 89 && rounded > loadInt(253)) {
                                saveInt(253, rounded);
                            }
                        } else if (ranking[row] > -1) {
                            int flag = table[rivalStats[ranking[row]][1]];
                            tableRows[1][row] = flag + "\\N" + rivalNames[ranking[row]];

                            int total = 0;
                            String jumps = "";
                            for (int i = 0; i < jumpResults[ranking[row]].length; i++) {
                                int jump;
                                if ((jump = jumpResults[ranking[row]][i]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][row] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][row] = tableRows[2][row] + "\\N" + jumps;
                        }
                    }
                }

                if (screen == 84) {
                    icon = loadImage("MTRO2");

                    tableRows = new String[3][2];
                    for (int row = 0; row < tableRows[0].length; row++) {
                        tableRows[0][row] = "" + (row + 1);

                        // A duel always has exactly two rows. Any entry other than 49 must be a
                        // valid rival index.
                        if (duelRanking[row] == 49) {
                            playerRow = row;
                            int flag = table[playerFlag];
                            tableRows[1][row] = flag + "\\N" + playerName;

                            cursor = row;

                            if (row == 0) {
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
                            for (int i = 0; i < jumpResults[49].length; i++) {
                                int jump;
                                if ((jump = jumpResults[49][i]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][row] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][row] = tableRows[2][row] + "\\N" + jumps;

                            int rounded;
                            // Same tenths rounding as the ranking screens, but the duel best goes
                            // to setting 251.
                            if ((rounded = total / 10 + ((total % 10 >= 5) ? 1 : 0)) > loadInt(251)) {
                                saveInt(251, rounded);
                            }
                        } else {
                            int flag = table[rivalStats[duelRanking[row]][1]];
                            tableRows[1][row] = flag + "\\N" + rivalNames[duelRanking[row]];

                            int total = 0;
                            String jumps = "";
                            for (int i = 0; i < jumpResults[duelRanking[row]].length; i++) {
                                int jump;
                                if ((jump = jumpResults[duelRanking[row]][i]) > -1) {
                                    total += jump;
                                    jumps = jumps + (jump / 10) + "." + (jump % 10) + " ";
                                }
                            }

                            tableRows[2][row] = "" + (total / 10) + "." + (total % 10);
                            tableRows[2][row] = tableRows[2][row] + "\\N" + jumps;
                        }
                    }
                }

                // finalPlace is the player's 1-based place, or 0 when the player has no row.
                if (cursor > -1) {
                    finalPlace = cursor + 1;
                }

                resetTable();

                int trophyMask = 0;
                for (int k = 0; k < trophies.length; k++) {
                    trophyMask += (trophies[k]) ? (1 << k) : 0;
                }
                saveInt(45, trophyMask);

                if (achievementUnlocked) {
                    int achievementBits = 0;
                    for (int i = 0; i < achievements.length; i++) {
                        achievementBits += (achievements[i]) ? (1 << i) : 0;
                    }
                    saveInt(12, achievementBits);
                }

                commitData();

                setTexts(3, -1, -1, false);
            } else if (screen == 88) {
                cursor = 0;
                String flagsName = "FLAGSS";
                flagLoader = new FlagLoader(this);
                flagLoader.load(flagsName, loadImage(flagsName, flagsName));
                // Every rival starts unselected.
                checked = new boolean[rivalNames.length];
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = false;
                }
                tableRows = new String[3][rivalNames.length];
                for (int i = 0; i < tableRows[0].length; i++) {
                    int rival = i;
                    tableRows[0][i] = "" + (i + 1);
                    tableRows[1][i] = "";
                    // "+" separates the flag number from the rival name in each row.
                    tableRows[1][i] = table[rivalStats[rival][1]] + "+";
                    tableRows[1][i] = tableRows[1][i] + rivalNames[rival];
                    tableRows[2][i] = countryName(rivalStats[rival][1], true);
                }
                resetTable();
                setTexts(-1, 5, -1, false);
            } else if (screen == 35) {
                // The jump image variant follows setting 61, which counts from 0, so the image
                // number is that value plus 1.
                icon = loadImage("MJUM1", "MJUM" + (loadInt(61) + 1));
                barTile = loadImage("MJS");
                String flagsName = "FLAGS";
                flagLoader = new FlagLoader(this);
                flagLoader.load(flagsName, loadImage(flagsName, flagsName));
                initialized = true;
                animStep = 1;
                menuState[0] = -1;
                jumperStats[0] = loadInt(40);
                jumperStats[1] = loadInt(41);
                jumperStats[2] = loadInt(42);
                setTexts(-1, 5, -1, false);
            } else if (screen == 79) {
                spareSpace = textWidth(wrapText(getString(66), width, 16, -1)[1], -1, false);
                menuState[0] = 0;
                menuState[1] = 0;
                menuState[2] = 0;
                cursorPos = 0;
                clearNext = true;
                String flagsName = "FLAGS";
                flagLoader = new FlagLoader(this);
                flagLoader.load(flagsName, loadImage(flagsName, flagsName));
                // Player 0 starts a new session with room for four entries and two players.
                if (entryIndex == 0) {
                    playerNames = new String[4];
                    playerForms = new int[4];
                    playerFlags = new int[4];
                    playerSuits = new int[4];
                    playerNames = new String[4];
                    playerCount = 2;
                }
                if (entryIndex > 0) {
                    cursorPos = 0;
                    if (entryIndex > 1) {
                        // Players after the first get the default name plus their number until
                        // they have a name. Player 1 keeps the current playerName.
                        if (playerNames[entryIndex - 1] == null) {
                            playerName = getString(125) + "" + entryIndex;
                        } else {
                            playerName = playerNames[entryIndex - 1];
                        }
                    }
                    for (int k = 0; k < nameChars.length; k++) {
                        nameChars[k] = ' ';
                    }
                    for (int k = 0; k < playerName.length(); k++) {
                        if (k < 0 || k >= 10) {
                        } else {
                            nameChars[k] = playerName.charAt(k);
                        }
                    }
                }
                setTexts(3, 5, -1, false);
            }
        }

        if (screen != 58 && screen != 66 && screen != 53) {
            if (screen == 52 || screen == 51) {
                int top = contentTop + (padding >> 1);
                String description = "";
                String titles[];
                if (screen == 52) {
                    icon = loadImage("ACH_01");

                    if (achievementIndex == -1) {
                        // Fills one menuIds slot per achievement. The 11 entries fit within the 16
                        // slots allocated at screen 2.
                        titles = new String[achievements.length];
                        for (int i = 0; i < titles.length; i++) {
                            // Achievement title strings start at 71 and descriptions at 72, with a
                            // stride of 2. Achievement 3 uses strings 77 and 78. The unlock code
                            // elsewhere follows the same numbering: 71, 73, 79, 81.
                            titles[i] = getString(71 + (i << 1));
                            menuIds[i] = 52;
                        }
                        description = getString(72);
                    } else {
                        titles = new String[1];
                        titles[0] = getString(71 + (achievementIndex << 1));
                        description = getString(72 + (achievementIndex << 1));
                    }
                } else {
                    icon = loadImage("MTRO1");
                    int n = 0;
                    titles = new String[4];
                    titles[n] = getString(113);
                    menuIds[n++] = 52;
                    titles[n] = getString(115);
                    menuIds[n++] = 52;
                    titles[n] = getString(117);
                    menuIds[n++] = 52;
                    titles[n] = getString(119);
                    menuIds[n++] = 52;
                }

                if (icon != null) {
                    // With an icon, the list is pushed below half its height plus half a row.
                    top = (top + (icon.getHeight() >> 1)) + (padding >> 1);
                }
                // Screens under 160 pixels high move the list and text up by half a row.
                if (height < 160) {
                    top -= padding >> 1;
                }
                configureSimple(sideMargin >> 1, top, width - sideMargin, padding, titles, 3, -1,
                        0, 0, 1, 0, 0, null, null, true, 0);

                int textTop = top + (padding << 1);
                if (height < 160) {
                    textTop -= padding >> 1;
                }

                String lines[];
                if (screen == 52) {
                    lines = wrapText(getString(90), width - (sideMargin << 1), 16, -1);
                } else {
                    lines = wrapText(description, width - (sideMargin << 1), 16, -1);
                }

                int textHeight = lines.length * (lineSpacing + 5);
                // spareSpace is the vertical space left after the text. Half of it is added above
                // the text and the panel is shortened by the same amount, which centres the text.
                // A leftover of 20 moves the text down 10. Overflow beyond 4 pixels is treated as
                // 0, so the text then starts at textTop.
                spareSpace = height - barHeight - (padding >> 1) - textTop - textHeight;

                if (spareSpace < -4) {
                    spareSpace = 0;
                }
                messageBox.setText(description, sideMargin, textTop + (spareSpace >> 1), width - (sideMargin << 1),
                        height - barHeight - (textTop + (spareSpace >> 1)) - (spareSpace >> 1), 16, -1, 1, 0);

                setTexts(-1, 5, -1, false);
            }
        } else {
            compactMode = false;

            icon = loadImage("MLOCK");
            popupVisible = false;

            String flagsName = "FLAGS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            // level names are indented by spaces so the flag fits in front of them
            int spaceCount = 2 + flagLoader.getWidth(0) / altSpaceWidth;
            String indent = "";
            for (int i = 0; i < spaceCount; i++) {
                indent += " ";
            }

            int top = contentTop + (padding >> 1);
            if (screen != 58 && screen != 53) {
                if (screen == 66) {
                    // For mode 4 the level comes from the saved position in setting 69, and so
                    // does highScore. Screen 11 later passes highScore to animation.startCompetition for
                    // modes 4, 9 and 10.
                    if (screen == 66 && gameMode == 4) {
                        currentIndex = levelIds[loadInt(69)];
                        highScore = levelSelectedByName[loadInt(69)];
                    }

                    selectedLevel = currentIndex;

                    String title[] = new String[1];
                    title[0] = indent + levelNames[currentIndex];

                    configureSimple(sideMargin >> 1, top, width - sideMargin, padding,
                            title, 3, -1, 0, 0, 1, 0, 0, null,
                            null, true, 0);
                }
            } else {
                currentIndex = 0;
                selectedLevel = currentIndex;
                findIndex(menuCursor);

                String titles[] = new String[levelNames.length];
                for (int i = 0; i < levelNames.length; i++) {
                    titles[i] = indent + levelNames[i];
                }
                configureSimple(sideMargin >> 1, top, width - sideMargin, padding,
                        titles, 3, -1, 0, 0, 1, 0, 0, null,
                        null, true, 0);
            }
            int textTop = top + (padding << 1);

            String info;

            if (screen == 53) {
                info = "" + "" + getString(58) + " " + levelData[0][1] + "M" + "\\N";
                // personalBests hold half units, and -1 means no record. 25 is shown as "12.5M"
                // and 24 as "12.0M".
                info = info + "" + getString(133) + ((personalBests[0] == -1)
                        ? " " : " " + (personalBests[0] >> 1) + (((personalBests[0] & 1) == 1) ? ".5" : ".0") + "M");
                info = info + "\\N ";
                setTexts(-1, 5, -1, false);
            } else {
                // The record string is wrapped at width 500 only to split it into fields. It needs
                // at least three, and the first must parse as an int or parseInt throws.
                String[] record = wrapText(getString(36 + selectedLevel), 500, 16, -1);
                info = "" + getString(57) + " " + levelData[selectedLevel][0] + "M" + "\\N";
                info += getString(60) + " " + levelData[selectedLevel][5] + "M" + "\\N";
                info += getString(58) + " " + levelData[selectedLevel][1] + "M" + "\\N";
                info += "\\N";
                int best;
                // A best of -1 means no record. Other values are in hundredths, so 1234 is shown
                // as "12.34M".
                if ((best = Integer.parseInt(record[0])) != -1) {
                    info += getString(63) + " " + (best / 100) + (best % 100 < 10 ? ".0" : ".") + (best % 100) + "M" + "\\N";
                } else {
                    info += getString(63) + " - " + "\\N";
                }
                info += getString(64) + " " + record[1] + "\\N";
                info += getString(65) + " " + record[2] + "\\N";
                // A locked level on screen 58 gets no left key.
                if ((unlockedMask & 1 << selectedLevel) > 0 || screen != 58) {
                    setTexts(3, 5, -1, false);
                } else {
                    setTexts(-1, 5, -1, false);
                }
            }

            String lines[] = wrapText(info, width - (sideMargin << 1), 16, -1);
            int textHeight = lines.length * (lineSpacing + 5);
            spareSpace = height - barHeight - (padding >> 1) - textTop - textHeight;

            // Same centring rule as the achievement screens: a leftover below -4 is treated as no
            // leftover.
            if (spareSpace < -4) {
                spareSpace = 0;
            }

            messageBox.setText(info, sideMargin, textTop + (spareSpace >> 1), width - (sideMargin << 1),
                    height - barHeight - (textTop + (spareSpace >> 1)) - (spareSpace >> 1), 16, -1, 1, 0);
        }

        if (screen == 72) {
            System.gc();

            String flagsName = "FLAGSS";
            flagLoader = new FlagLoader(this);
            flagLoader.load(flagsName, loadImage(flagsName, flagsName));

            currentIndex = 0;
            cursor = 0;
            String sorted[] = sortStrings(rivalNames);

            tableRows = new String[3][rivalNames.length];

            for (int row = 0; row < tableRows[0].length; row++) {
                // sortOrder must hold an entry for each rival.
                int rival = sortOrder[row];

                tableRows[0][row] = "" + (row + 1);
                tableRows[1][row] = "";

                tableRows[1][row] = table[rivalStats[rival][1]] + "+";
                tableRows[1][row] = tableRows[1][row] + sorted[row];

                tableRows[2][row] = countryName(rivalStats[rival][1], true);
            }

            resetTable();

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
            tracks[currentTrack].stop();
            currentTrack = -1;
        }
    }

    /**
     * Asking for the track that is already playing does nothing. Passing -1 only stops playback.
     */
    public final void startTrack(int track) {
        if (track == currentTrack && track != -1) return;
        stopTrack();

        // A track starts only when none is running, soundSetting is 1 and soundOn is set. Tracks 0
        // and 3 get play argument -1, all others 1.
        if (currentTrack == -1 && soundSetting == 1 && track != -1 && soundOn) {
            tracks[track].playLooped(track != 0 && track != 3 ? 1 : -1);
            currentTrack = track;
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

	public final void update() {
		animTick++;

		if (screen == 11) {
			if (backPressed && loadStep >= 10 && animation.state != 117) {
				backPressed = false;
				showMainMenu();
				return;
			}

			if (animation != null) {
				if (loadStep < 10) {
					animation.loadStage(loadStep);
					loadStep++;
					messageBox.update();
				} else {
					if (loadStep == 10) {
						barBackground = null;
						backgroundImage = null;
						headerImage = null;
						icon = null;
						System.gc();
						loadStep++;
					}

					animation.update();
				}
			}
		} else if (screen == 10) {
			if (bannerHeight < 10) {
				moveCursor();
			}

			if (compactMode) {
				if (okPressed || fireHeld || this.centerPressed) {
					this.centerPressed = false;
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					compactMode = false;
					animation.releaseResources();
					setScreen(8);
				}

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 0;
					showMainMenu();
					setTexts(3, 5, -1, false);
				}
			} else if (bannerHeight == 1) {
				if (okPressed || fireHeld || this.centerPressed) {
					this.centerPressed = false;
					fireHeld = false;
					okPressed = false;

					setTexts(-1, 5, -1, false);

					int idx = 34;
					if (menuIds[this.currentIndex] == 36) {
						idx = 18;
					} else if (menuIds[this.currentIndex] == 38) {
						idx = 159;
					} else if (menuIds[this.currentIndex] == 39) {
						idx = 169;
					}
					bottomMessage = getString(idx);

					String text = buildHelpText(menuIds[this.currentIndex]);

					bannerHeight = wrapText(text, width - (sideMargin << 1), 16, -1).length * (lineSpacing + 5) + lineSpacing;
					if (bannerHeight > height - (barHeight << 1) - 2) {
						bannerHeight = height - (barHeight << 1) - 2;
					}

					altTextPanel.setText(text, sideMargin, barHeight, width - (sideMargin << 1), height - (barHeight << 1), 16, -1, 1, 0);
				}

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 0;
					showMainMenu();
					setTexts(3, 5, -1, false);
				}
			} else if (bannerHeight > 10) {
				altTextPanel.update();

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 1;

					String[] stringItems = new String[4];
					stringItems[0] = getString(18);
					menuIds[0] = 36;
					stringItems[1] = getString(34);
					menuIds[1] = 37;
					stringItems[2] = getString(169);
					menuIds[2] = 39;
					stringItems[3] = getString(159);
					menuIds[3] = 38;

					configure(sideMargin, barHeight, width - sideMargin, height - (barHeight << 1), stringItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
					setTexts(3, 5, -1, false);
				}
			} else if (!okPressed && !fireHeld && !this.centerPressed) {
				if (backPressed) {
					backPressed = false;
					softkeysVisible = false;
					screen = 11;
					loadStep = 11;

					if (animation.state == 117) {
						animation.setPhase(117);
					}

					animTick = savedFrame;
					startTrack(3);
				}
			} else {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 6: {
						if (!soundOn) {
							soundOn = true;
							soundSetting = 1;
							startTrack(3);
						} else if (soundSetting == 1) {
							stopTrack();
							soundOn = false;
						}

						saveInt(3, soundSetting);
						commitData();

						String label;
						if (!soundOn) {
							label = getString(10) + ": " + getString(14);
						} else {
							label = getString(11);
						}
						setItem(this.currentIndex, label);
						break;
					}

					case 14: {
						bannerHeight = 1;

						String[] stringItems = new String[4];
						stringItems[0] = getString(18);
						menuIds[0] = 36;
						stringItems[1] = getString(34);
						menuIds[1] = 37;
						stringItems[2] = getString(169);
						menuIds[2] = 39;
						stringItems[3] = getString(159);
						menuIds[3] = 38;

						configure(sideMargin, barHeight, width - sideMargin, height - (barHeight << 1), stringItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
						break;
					}

					case 43:
					case 46:
						backPressed = false;
						softkeysVisible = false;
						screen = 11;

						startTrack(3);

						animTick = savedFrame;
						loadStep = 11;

						if (menuIds[this.currentIndex] == 46) {
							animation.setPhase(100);
							break;
						}

						if (animation.state == 117) {
							animation.setPhase(117);
						}
						break;

					case 44:
						compactMode = true;

						setTexts(0, 2, -1, false);
						break;

					case 47:
						menuPending = true;
						animation.releaseResources();

						if (loadInt(64) == 1) {
							saveInt(64, 2);
							commitData();
							setScreen(54);
							break;
						}

						setScreen(14);
						break;

					default:
						break;
				}
			}
		} else if (screen != 16 && screen != 17) {
			if (screen == 4) {
				int delay = 2;

				if (loadStep == 11) {
					delay = 60;
				}

				if (animTick > delay) {
					animTick = 0;

					if (loadStep == 0) {
						isDemo = false;
						bonusCount = 0;

						try {
							String demo = midlet.getAppProperty("C2M-Demo");
							isDemo = demo == null || demo.compareTo("UNLOCK_KEY_PLACEHOLDER") != 0;
						} catch (Throwable ex) {
						}

						menuCursor = 0;
						blankName = "A";

						for (int idx = 1; idx < 5; idx++) {
							blankName += "_";
						}

						if (loadInt(0) == 0) {
							saveInt(0, 1);

							for (int i = 0; i < 2; i++) {
								addHighScore(10000, "MIKE ", i);
								addHighScore(9000, "ANNE ", i);
								addHighScore(8000, "TIM  ", i);
								addHighScore(7000, "TERRY", i);
								addHighScore(6000, "KATE ", i);
								addHighScore(5000, "PAUL ", i);
								addHighScore(4000, "PETER", i);
								addHighScore(3000, "LUCY ", i);
							}

							saveInt(4, 0);

							saveInt(5, 0);
							saveInt(11, 0);
							saveInt(60, 0);

							for (int idx = 0; idx < 4; idx++) {
								saveInt(idx + 132, 0);
								saveInt(idx + 136, 1);
								saveInt(idx + 245, 70);
							}

							saveInt(12, 0);

							for (int idx = 0; idx < achievements.length; idx++) {
								achievements[idx] = false;
							}

							saveInt(49, 0);

							for (int idx = 0; idx < personalBests.length; idx++) {
								personalBests[idx] = -1;
								saveInt(idx + 13, -1);
							}

							saveInt(45, 0);

							for (int idx = 0; idx < trophies.length; idx++) {
								trophies[idx] = false;
							}

							saveInt(46, 0);
							hasBonus = false;
							saveInt(64, 0);

							jumperStats[0] = 0;
							jumperStats[1] = 0;
							jumperStats[2] = 0;
							jumperStats[3] = 0;
							jumperStats[4] = 70;

							saveInt(40, jumperStats[0]);
							saveInt(41, jumperStats[1]);
							saveInt(42, jumperStats[2]);
							saveInt(43, jumperStats[3]);
							saveInt(44, jumperStats[4]);

							worldCupPoints = new int[50];

							for (int i = 0; i < worldCupPoints.length; i++) {
								worldCupPoints[i] = 0;
								saveInt(i + 70, 0);
							}

							saveInt(69, 0);

							multiplayerPoints = new int[50];

							for (int i = 0; i < multiplayerPoints.length; i++) {
								multiplayerPoints[i] = 0;
								saveInt(i + 190, 0);
							}

							playerFlags = new int[4];
							playerSuits = new int[4];

							for (int i = 0; i < playerFlags.length; i++) {
								playerSuits[i] = 0;
								saveInt(i + 132, 0);
								playerFlags[i] = 1;
								saveInt(i + 136, 1);
							}

							playerNames = new String[4];
							saveInt(47, 3);
							unlockedMask = 3;

							for (int i = 0; i < 490; i++) {
								saveInt(i + 260, -1);
							}

							playerFlag = 1;
							saveInt(62, 1);
						} else {
							int achievementBits = loadInt(12);

							for (int i = 0; i < achievements.length; i++) {
								achievements[i] = (achievementBits & 1 << i) != 0;
							}

							int bonusBits = loadInt(45);

							for (int i = 0; i < trophies.length; i++) {
								trophies[i] = (bonusBits & 1 << i) != 0;
							}

							for (int i = 0; i < personalBests.length; i++) {
								personalBests[i] = (short) loadInt(i + 13);
							}

							hasBonus = loadInt(46) == 1;

							jumperStats[0] = loadInt(40);
							jumperStats[1] = loadInt(41);
							jumperStats[2] = loadInt(42);
							jumperStats[3] = loadInt(43);
							jumperStats[4] = loadInt(44);
							worldCupPoints = new int[50];

							for (int i = 0; i < worldCupPoints.length; i++) {
								worldCupPoints[i] = loadInt(i + 70);
							}

							unlockedMask = loadInt(47);
							multiplayerPoints = new int[50];

							for (int i = 0; i < multiplayerPoints.length; i++) {
								multiplayerPoints[i] = loadInt(i + 190);
							}

							playerCount = loadInt(249);
							playerFlags = new int[4];
							playerSuits = new int[4];
							playerForms = new int[4];

							for (int i = 0; i < playerFlags.length; i++) {
								playerFlags[i] = loadInt(i + 136);
								playerSuits[i] = loadInt(i + 132);
								playerForms[i] = loadInt(i + 245);
							}

							playerNames = new String[4];

							for (int idx = 0; idx < 4; idx++) {
								playerNames[idx] = "";

								for (int i = 0; i < 10; i++) {
									if (i >= 0 && i < 10) {
										nameChars[i] = (char) loadInt(145 + idx * 10 + i);

										if ('\u0000' != nameChars[i]) {
											playerNames[idx] += "" + nameChars[i];
										}
									}
								}
							}

							playerFlag = loadInt(62);
						}

						commitData();
					}

					if (loadStep == 1) {
						achievementStore = new AchievementStore(this);
						achievementsDirty = false;
					}

					if (loadStep == 2) {
						setTexts(-1, -1, -1, true);

						DataReader reader = loadData("JI");
						short count = reader.readShort();
						levelNames = new String[count];
						levelData = new short[count][6];

						for (int i = 0; i < count; i++) {
							levelNames[i] = reader.readString();
							levelData[i][0] = reader.readShort();
							levelData[i][1] = reader.readShort();
							levelData[i][2] = reader.readShort();
							levelData[i][3] = reader.readShort();
							levelData[i][4] = reader.readShort();
							levelData[i][5] = reader.readShort();
						}
					}

					if (loadStep == 3) {
						DataReader reader = loadData("PI");
						short count = reader.readShort();
						rivalNames = new String[count];
						rivalStats = new short[count][2];

						for (int i = 0; i < count; i++) {
							rivalNames[i] = reader.readString();
							rivalStats[i][1] = reader.readShort();
							rivalStats[i][0] = reader.readShort();
						}

						int rivalCount = rivalNames.length < 49 ? rivalNames.length : 49;

						// stored custom names replace the defaults
						for (int i = 0; i < rivalCount; i++) {
							if (loadInt(260 + i * 10) != -1) {
								rivalNames[i] = "";

								for (int idx = 0; idx < 10; idx++) {
									int value;

									if ((value = loadInt(260 + i * 10 + idx)) > 31) {
										rivalNames[i] += (char) value;
									}
								}
							}
						}

						DataReader levelReader = loadData("WCI");
						short eventCount = levelReader.readShort();
						levelIds = new short[eventCount];
						levelSelectedByName = new boolean[eventCount];
						eventDates = new short[eventCount];

						for (int i = 0; i < eventCount; i++) {
							levelIds[i] = levelReader.readShort();
							eventDates[i] = levelReader.readShort();
							levelSelectedByName[i] = levelReader.readByte() == 1;
						}

						if (unlockedMask == 0) {
							for (int i = 0; i < levelNames.length; i++) {
								unlockedMask += 1 << i;
							}

							for (int i = 0; i < levelIds.length; i++) {
								if ((unlockedMask & 1 << levelIds[i]) > 0) {
									unlockedMask -= 1 << levelIds[i];
								}
							}

							saveInt(47, unlockedMask);
							commitData();
						}
					}

					if (loadStep == 4) {
						if (loadInt(60) == 0) {
							playerName = getString(125);
							int i;

							for (i = 0; i < playerName.length(); i++) {
								if (i >= 0 && i < 10) {
									nameChars[i] = playerName.charAt(i);
								}
							}

							while (i < 10) {
								if (i >= 0 && i < 10) {
									nameChars[i] = ' ';
								}

								i++;
							}
						} else {
							playerName = "";
							for (int i = 0; i < 10; i++) {
								if (i >= 0 && i < 10) {
									nameChars[i] = (char) loadInt(i + 50);

									if ('\u0000' != nameChars[i]) {
										playerName += "" + nameChars[i];
									}
								}
							}
						}
					}

					if (loadStep == 5) {
						tracks = new MidiPlayer[4];

						tracks[0] = loadTrack("MMENU");
						tracks[3] = loadTrack("MINGAME");
					}

					if (loadStep == 12) {
						setScreen(8);
					}

					loadStep++;
				}
			} else if (screen == 1) {
				if (animTick > 80) {
					setScreen(2);
				}
			} else if (screen == 2) {
				if (animTick > 80) {
					setScreen(6);
				}
			} else if (screen == 33 || screen == 79) {
				if (screen == 79 && entryIndex == 0) {
					if (menuState[0] == 0) {
						if (leftPressed || key4Pressed) {
							key4Pressed = false;
							leftPressed = false;
							playerCount--;

							if (playerCount < 2) {
								playerCount = 2;
							}
						}

						if (rightPressed || key6Pressed) {
							key6Pressed = false;
							rightPressed = false;
							playerCount++;

							if (playerCount > 4) {
								playerCount = 4;
							}
						}

						if (okPressed || fireHeld) {
							fireHeld = false;
							okPressed = false;
							menuState[0] = 3;
						}

						if (backPressed) {
							backPressed = false;
							menuCursor = 78;
							setScreen(54);
						}
					}

					if (menuState[0] == 3) {
						if (leftPressed || key4Pressed) {
							key4Pressed = false;
							leftPressed = false;

							int step = loadInt(4) - 1;
							step = step < 0 ? 2 : step;
							saveInt(4, step);
						}

						if (rightPressed || key6Pressed) {
							key6Pressed = false;
							rightPressed = false;

							int step = loadInt(4) + 1;
							step = step > 2 ? 0 : step;
							saveInt(4, step);
						}

						if (okPressed || fireHeld) {
							this.centerPressed = false;
							fireHeld = false;
							okPressed = false;

							entryIndex = 1;
							menuState[0] = 0;
							setScreen(79);
						}

						if (backPressed) {
							backPressed = false;
							menuState[0] = 0;
						}
					}
				} else if (menuState[0] == 0) {
					// number keys cycle through the letters of their row
					int key = -1;

					if (key0Pressed) {
						key0Pressed = false;
						key = 0;
					}

					if (key1Pressed) {
						key1Pressed = false;
						key = 1;
					}

					if (key2Pressed) {
						key2Pressed = false;
						key = 2;
					}

					if (key3Pressed) {
						key3Pressed = false;
						key = 3;
					}

					if (key4Pressed) {
						key4Pressed = false;
						key = 4;
					}

					if (this.centerPressed) {
						this.centerPressed = false;
						key = 5;
					}

					if (key6Pressed) {
						key6Pressed = false;
						key = 6;
					}

					if (key7Pressed) {
						key7Pressed = false;
						key = 7;
					}

					if (key8Pressed) {
						key8Pressed = false;
						key = 8;
					}

					if (this.key9Pressed) {
						this.key9Pressed = false;
						key = 9;
					}

					if (this.key10Pressed) {
						this.key10Pressed = false;
						key = 10;
					}

					if (key >= 0) {
						resetInput();

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < nameChars.length; i++) {
								nameChars[i] = ' ';
							}
						}

						if (multiTapIndex / 10 == key) {
							multiTapIndex++;
						} else {
							multiTapIndex = key * 10;
						}

						multiTapTimer = 1;

						if (multiTapIndex % 10 >= keyPadChars[multiTapIndex / 10].length) {
							multiTapIndex = multiTapIndex / 10 * 10;
						}

						nameChars[cursorPos] = keyPadChars[multiTapIndex / 10][multiTapIndex % 10];
					}

					if (multiTapTimer > 15) {
						multiTapIndex = 0;
						multiTapTimer = -1;
						cursorPos++;

						if (cursorPos > 9) {
							cursorPos = 9;
						}
					}

					if (multiTapTimer > 0) {
						multiTapTimer++;
					}

					if (leftPressed) {
						leftPressed = false;
						cursorPos--;
						multiTapTimer = -1;
					}

					if (rightPressed) {
						rightPressed = false;
						cursorPos++;
						multiTapTimer = -1;
					}

					if (cursorPos > 9) {
						cursorPos = 9;
					} else if (cursorPos < 0) {
						cursorPos = 0;
					}

					currentChar = nameChars[cursorPos];

					// '@' stands for a blank
					if (32 == currentChar) {
						currentChar = 64;
					}

					if (upPressed) {
						upPressed = false;

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < nameChars.length; i++) {
								nameChars[i] = ' ';
							}
						} else {
							currentChar--;
						}

						if (currentChar < 48) {
							currentChar = 90;
						}

						if (currentChar > 57 && currentChar < 64) {
							currentChar = 57;
						}
					} else if (downPressed) {
						downPressed = false;

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < nameChars.length; i++) {
								nameChars[i] = ' ';
							}
						} else {
							currentChar++;
						}

						if (currentChar > 90) {
							currentChar = 48;
						}

						if (currentChar > 57 && currentChar < 64) {
							currentChar = 64;
						}
					}

					if (currentChar != 64) {
						nameChars[cursorPos] = (char) currentChar;
					} else {
						nameChars[cursorPos] = ' ';
					}

					if (okPressed || fireHeld) {
						fireHeld = false;
						okPressed = false;
						menuState[0] = 1;
					}
				} else if (menuState[0] == 1) {
					if (leftPressed || key4Pressed) {
						key4Pressed = false;
						leftPressed = false;

						if (menuState[2] > 0) {
							menuState[2]--;
						} else {
							menuState[2] = 20;
						}

						if (menuState[2] == 6) {
							menuState[2]--;
						}
					}

					if (rightPressed || key6Pressed) {
						key6Pressed = false;
						rightPressed = false;

						if (menuState[2] < 20) {
							menuState[2]++;
						} else {
							menuState[2] = 0;
						}

						if (menuState[2] == 6) {
							menuState[2]++;
						}
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;
						menuState[0] = 2;
					}
				} else if (menuState[0] == 2) {
					if (leftPressed || key4Pressed) {
						key4Pressed = false;
						leftPressed = false;

						if (menuState[1] > 0) {
							menuState[1]--;
						} else {
							menuState[1] = 4;
						}

						icon = loadImage("MJUM1", "MJUM" + (menuState[1] + 1));
					}

					if (rightPressed || key6Pressed) {
						key6Pressed = false;
						rightPressed = false;

						if (menuState[1] < 4) {
							menuState[1]++;
						} else {
							menuState[1] = 0;
						}

						icon = loadImage("MJUM1", "MJUM" + (menuState[1] + 1));
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;
						menuState[0] = 3;

						if (screen == 79) {
							okPressed = true;
						}
					}
				} else if (menuState[0] == 3) {
					if (leftPressed || key4Pressed) {
						key4Pressed = false;
						leftPressed = false;

						int step = loadInt(4) - 1;
						step = step < 0 ? 2 : step;
						saveInt(4, step);
					}

					if (rightPressed || key6Pressed) {
						key6Pressed = false;
						rightPressed = false;

						int step = loadInt(4) + 1;
						step = step > 2 ? 0 : step;
						saveInt(4, step);
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;

						if (screen == 33) {
							saveInt(61, menuState[1]);
							saveInt(62, menuState[2]);
							playerFlag = menuState[2];
							saveInt(60, 1);
							playerName = "";

							int idx;

							for (idx = 0; idx < 10 && ' ' == nameChars[idx]; idx++) {
							}

							if (idx != 10) {
								for (int i = 0; i < 10; i++) {
									saveInt(i + 50, nameChars[i]);

									if ('\u0000' != nameChars[i]) {
										playerName += "" + nameChars[i];
									}
								}
							} else {
								playerName = getString(125);
								int i;

								for (i = 0; i < playerName.length(); i++) {
									saveInt(i + 50, playerName.charAt(i));
								}

								for (; i < 10; i++) {
									saveInt(i + 50, 32);
								}
							}

							commitData();

							if (loadInt(64) == 0) {
								raceMode = 1;
								saveInt(64, 1);
								setScreen(11);
							} else {
								setScreen(54);
							}
						} else if (screen == 79) {
							playerNames[entryIndex - 1] = "";

							if (gameMode == 9) {
								saveInt(249, playerCount);
								saveInt(132 + (entryIndex - 1), menuState[1]);
								saveInt(136 + (entryIndex - 1), menuState[2]);
								saveInt(245 + (entryIndex - 1), 70);
							}

							playerSuits[entryIndex - 1] = menuState[1];
							playerFlags[entryIndex - 1] = menuState[2];
							playerForms[entryIndex - 1] = 70;
							playerName = "";

							int idx;

							for (idx = 0; idx < 10 && ' ' == nameChars[idx]; idx++) {
							}

							if (idx != 10) {
								for (int i = 0; i < 10; i++) {
									if (gameMode == 9) {
										saveInt(145 + 10 * (entryIndex - 1) + i, nameChars[i]);
									}

									if ('\u0000' != nameChars[i]) {
										playerNames[entryIndex - 1] += "" + nameChars[i];
									}
								}
							} else {
								playerName = getString(125);

								if (gameMode == 9) {
									int i;

									for (i = 0; i < playerName.length(); i++) {
										saveInt(145 + 10 * (entryIndex - 1) + i, playerName.charAt(i));
									}

									for (; i < 10; i++) {
										saveInt(145 + 10 * (entryIndex - 1) + i, 32);
									}
								}
							}

							commitData();
							entryIndex++;

							if (entryIndex < 5 && entryIndex <= playerCount) {
								setScreen(79);
							} else {
								playerName = "";
								for (int i = 0; i < 10; i++) {
									if (i >= 0 && i < 10) {
										nameChars[i] = (char) loadInt(i + 50);

										if ('\u0000' != nameChars[i]) {
											playerName += "" + nameChars[i];
										}
									}
								}

								if (gameMode == 9) {
									saveInt(140, 1);
								}

								commitData();
								setScreen(screenAfterEntry);
							}

							commitData();
						}
					}
				}

				if (backPressed) {
					backPressed = false;

					if (menuState[0] > 0) {
						menuState[0]--;
					} else if (screen == 79) {
						if (entryIndex > 0) {
							entryIndex--;
							setScreen(79);
						} else {
							menuCursor = 78;
							setScreen(54);
						}
					} else {
						menuCursor = 54;
						setScreen(8);
					}
				}
			}
		}

		if (screen == 78) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				switch (menuIds[this.currentIndex]) {
					case 60:
						gameMode = 10;
						raceMode = 10;
						entryIndex = 0;
						screenAfterEntry = 58;
						setScreen(79);
						break;

					case 61:
						menuPending = true;
						raceMode = 9;
						gameMode = 9;

						if (loadInt(140) == 0) {
							entryIndex = 0;
							screenAfterEntry = 55;
							setScreen(79);
							break;
						}

						playerCount = loadInt(249);

						for (int i = 0; i < playerFlags.length; i++) {
							playerFlags[i] = loadInt(i + 136);
							playerSuits[i] = loadInt(i + 132);
							playerForms[i] = loadInt(i + 245);
						}

						playerNames = new String[4];

						for (int idx = 0; idx < 4; idx++) {
							playerNames[idx] = "";

							for (int i = 0; i < 10; i++) {
								if (i >= 0 && i < 10) {
									nameChars[i] = (char) loadInt(145 + idx * 10 + i);

									if ('\u0000' != nameChars[i]) {
										playerNames[idx] += "" + nameChars[i];
									}
								}
							}
						}

						setScreen(55);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				backPressed = false;
				menuPending = true;
				menuCursor = screen;
				setScreen(54);
			}
		} else if (screen == 6) {
			messageBox.update();

			if (okPressed || fireHeld || this.centerPressed || backPressed) {
				if (backPressed) {
					soundOn = false;
				} else {
					soundOn = true;
					soundSetting = 1;
				}

				backPressed = false;
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				setScreen(4);
			}
		} else if (screen == 5) {
			if (this.centerPressed || fireHeld || animTick > 100) {
				setScreen(8);
			}
		} else if (screen == 7) {
			if (animTick > 4) {
				setScreen(pendingScreen);
			}
		} else if (screen == 8) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 9:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 13:
					case 14:
					case 37:
					case 50:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 22:
						pendingEffect = 22;
						showConfirm(getString(32), getString(4), isDemo ? 70 : 69, screen, false);
						menuCursor = 22;
						break;

					case 54:
						menuPending = true;

						if (loadInt(60) == 0) {
							setScreen(33);
							break;
						}

						setScreen(54);
						break;

					case 60:
						menuPending = true;
						raceMode = 3;
						gameMode = 3;
						setScreen(58);
						break;

					case 71:
						if (isDemo) {
							menuPending = true;
							pendingEffect = 8;
							setScreen(70);
							break;
						}

						showConfirm(getString(155), getString(4), 71, 8, false);
						menuCursor = 71;
						break;

					default:
						break;
				}
			}
		} else if (screen == 31) {
			this.centerPressed = false;
			fireHeld = false;
			leftPressed = false;

			jumperStats[0] = 0;
			jumperStats[1] = 0;
			jumperStats[2] = 0;
			jumperStats[3] = 0;
			jumperStats[4] = 70;

			saveInt(40, jumperStats[0]);
			saveInt(41, jumperStats[1]);
			saveInt(42, jumperStats[2]);
			saveInt(43, jumperStats[3]);
			saveInt(44, jumperStats[4]);

			for (int idx = 0; idx < personalBests.length; idx++) {
				personalBests[idx] = -1;
				saveInt(idx + 13, -1);
			}

			for (int idx = 0; idx < achievements.length; idx++) {
				achievements[idx] = false;
			}

			saveInt(12, 0);

			for (int idx = 0; idx < trophies.length; idx++) {
				trophies[idx] = false;
			}

			saveInt(45, 0);
			saveInt(60, 0);
			saveInt(64, 0);
			saveInt(69, 0);

			for (int i = 0; i < worldCupPoints.length; i++) {
				saveInt(i + 70, 0);
				worldCupPoints[i] = 0;
			}

			saveInt(48, 0);
			saveInt(49, 0);
			commitData();
			setScreen(9);
			return;
		} else if (screen == 73) {
			for (int i = 0; i < 490; i++) {
				saveInt(i + 260, -1);
			}

			DataReader reader = loadData("PI");
			short count = reader.readShort();
			rivalNames = new String[count];
			rivalStats = new short[count][2];

			for (int i = 0; i < count; i++) {
				rivalNames[i] = reader.readString();
				rivalStats[i][1] = reader.readShort();
				rivalStats[i][0] = reader.readShort();
			}

			commitData();
			menuCursor = 73;
			setScreen(9);
			return;
		} else if (screen == 9) {
			moveCursor();

			if (backPressed) {
				menuPending = true;
				menuCursor = 9;
				setScreen(8);
			}

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 6: {
						if (!soundOn) {
							soundOn = true;
							soundSetting = 1;
							startTrack(3);
						} else if (soundSetting == 1) {
							stopTrack();
							soundOn = false;
						}

						saveInt(3, soundSetting);
						commitData();

						String label;
						if (!soundOn) {
							label = getString(10) + ": " + getString(14);
						} else {
							label = getString(11);
						}
						setItem(this.currentIndex, label);
						break;
					}

					case 31:
						menuCursor = 31;

						showConfirm(getString(107), getString(106), 31, screen, false);
						break;

					case 40:
						menuPending = true;
						setScreen(40);
						break;

					case 72:
						menuPending = true;
						setScreen(72);
						break;

					case 73:
						menuCursor = 73;

						showConfirm(getString(220), getString(219), 73, screen, false);
						break;

					case 80:
						menuCursor = 80;

						showConfirm(getString(129), getString(106), 80, screen, false);
						break;

					default:
						break;
				}
			}
		} else if (screen == 40) {
			moveCursor();

			if (backPressed) {
				menuPending = true;
				menuCursor = 40;
				setScreen(9);
			}

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (this.currentIndex >= 0 && this.currentIndex < 3) {
					saveInt(4, this.currentIndex);
					commitData();
				}

				menuPending = true;
				menuCursor = 40;
				setScreen(9);
			}
		} else if (screen == 13) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				loadFonts();
				setScreen(14);
			}
		} else if (screen == 14) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;
				menuPending = true;

				if (menuIds[this.currentIndex] == 57) {
					raceMode = 1;
					saveInt(64, 2);
					setScreen(11);
				} else {
					setScreen(menuIds[this.currentIndex]);
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen >= 36 && screen <= 39) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(14);
			}
		} else if (screen == 15) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 70) {
			messageBox.update();

			if (!backPressed && (pendingEffect == 8 || animTick <= 140)) {
				if (okPressed) {
					resetInput();

					if (hasPurchaseUrl()) {
						setScreen(71);
					}
				}
			} else {
				menuCursor = 71;
				menuPending = true;
				setScreen(pendingEffect == 8 ? 8 : 69);
			}
		} else if (screen == 69) {
			messageBox.update();
			moveCursor();

			if (!isDemo || animTick > 80) {
				if (backPressed && hasPurchaseUrl() || animTick > (isDemo ? 80 : 70)) {
					stopTrack();
					quit();
				} else if (okPressed) {
					resetInput();

					if (hasPurchaseUrl()) {
						setScreen(71);
					}
				}
			}
		} else if (screen == 54) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 35:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 61:
						menuPending = true;
						gameMode = 4;

						if (loadInt(60) == 0) {
							setScreen(33);
							break;
						}

						setScreen(55);
						break;

					case 78:
						menuPending = true;
						setScreen(78);
						break;

					case 83: {
						menuPending = true;
						gameMode = 7;
						int visible = 0;

						for (int i = 0; i < levelNames.length; i++) {
							if ((unlockedMask & 1 << i) > 0) {
								visible++;
							}
						}

						// pick a random unlocked level
						if (visible > 0) {
							this.currentIndex = nextRandom(visible + 435) % visible;
							int idx = 0;

							for (int i = 0; i < levelNames.length; i++) {
								if ((unlockedMask & 1 << i) > 0) {
									idx++;
								}

								if (idx == this.currentIndex + 1) {
									this.currentIndex = i;
									break;
								}
							}

							if (this.currentIndex > levelNames.length - 1) {
								this.currentIndex = 0;
							}
						} else {
							this.currentIndex = 0;
						}

						setScreen(66);
						break;
					}

					case 85: {
						menuPending = true;
						gameMode = 8;
						int visible = 0;

						for (int i = 0; i < levelNames.length; i++) {
							if ((unlockedMask & 1 << i) > 0) {
								visible++;
							}
						}

						if (visible > 0) {
							this.currentIndex = nextRandom(visible + 435) % visible;
							int idx = 0;

							for (int i = 0; i < levelNames.length; i++) {
								if ((unlockedMask & 1 << i) > 0) {
									idx++;
								}

								if (idx == this.currentIndex + 1) {
									this.currentIndex = i;
									break;
								}
							}

							if (this.currentIndex > levelNames.length - 1) {
								this.currentIndex = 0;
							}
						} else {
							this.currentIndex = 0;
						}

						setScreen(66);
						break;
					}

					case 87:
						menuPending = true;
						gameMode = 11;
						setScreen(58);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 55) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;
				int eventIndex;

				switch (menuIds[this.currentIndex]) {
					case 11:
					case 59:
						eventIndex = loadInt(69);
						if (gameMode == 9) {
							eventIndex = loadInt(189);
						}

						selectedLevel = levelIds[eventIndex];
						highScore = levelSelectedByName[eventIndex];

						if (menuIds[this.currentIndex] == 11) {
							raceMode = gameMode;
						} else {
							raceMode = 2;
						}

						setScreen(11);
						break;

					case 35:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 65:
						menuPending = true;
						setScreen(65);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;

				if (gameMode != 9 && gameMode != 10) {
					setScreen(54);
				} else {
					menuCursor = 61;
					setScreen(78);
				}
			}
		} else if (screen == 50) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				setScreen(menuIds[this.currentIndex]);
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 58 || screen == 53) {
			int previousIndex = this.currentIndex;

			if (compactMode && (key4Pressed || key6Pressed || leftPressed || rightPressed)) {
				compactMode = false;
			}

			moveCursor();

			if (this.currentIndex != previousIndex) {
				String buffer = "";
				String info;

				if (screen == 53) {
					String line = buffer + "" + getString(58) + " " + levelData[this.currentIndex][1] + "M" + "\\N";
					String best = line + "" + getString(133)
							+ (personalBests[0] == -1 ? " "
							: " " + (personalBests[0] >> 1) + ((personalBests[0] & 1) == 1 ? ".5" : ".0") + "M");
					info = best + "\\N ";
					setTexts(-1, 5, -1, false);
				} else {
					String[] record = wrapText(getString(36 + this.currentIndex), 500, 16, -1);
					buffer = buffer + getString(57) + " " + levelData[this.currentIndex][0] + "M" + "\\N";
					buffer = buffer + getString(60) + " " + levelData[this.currentIndex][5] + "M" + "\\N";
					buffer = buffer + getString(58) + " " + levelData[this.currentIndex][1] + "M" + "\\N";
					buffer = buffer + "\\N";

					int best = Integer.parseInt(record[0]);

					if (best != -1) {
						buffer = buffer + getString(63) + " " + (best / 100) + (best % 100 < 10 ? ".0" : ".") + (best % 100) + "M" + "\\N";
					} else {
						buffer = buffer + getString(63) + " - " + "\\N";
					}

					buffer = buffer + getString(64) + " " + record[1] + "\\N";
					info = buffer + getString(65) + " " + record[2] + "\\N";

					if ((unlockedMask & 1 << this.currentIndex) > 0) {
						setTexts(3, 5, -1, false);
					} else {
						setTexts(-1, 5, -1, false);
					}
				}

				messageBox.setText(info);
			}

			messageBox.update();

			if (screen == 53) {
				if (backPressed) {
					menuPending = true;
					menuCursor = screen;
					setScreen(50);
				}
			} else {
				if (okPressed || fireHeld) {
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					selectedLevel = this.currentIndex;

					if (compactMode) {
						compactMode = false;
					} else if ((unlockedMask & 1 << this.currentIndex) > 0) {
						setScreen(11);
					} else {
						compactMode = true;
					}

					if ((unlockedMask & 1 << this.currentIndex) > 0) {
						if (raceMode != 11 && gameMode != 11) {
							setScreen(11);
						} else {
							raceMode = gameMode;
							setScreen(88);
						}
					}
				}

				if (backPressed) {
					menuPending = true;
					menuCursor = screen;

					if (raceMode == 3) {
						setScreen(8);
					} else if (raceMode == 10) {
						setScreen(78);
					} else if (raceMode == 11) {
						setScreen(54);
					} else {
						setScreen(54);
					}
				}
			}
		} else if (screen == 64 || screen == 65 || screen == 81) {
			updateScroll();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (screen != 64 && screen != 81) {
					if (screen == 65) {
						menuPending = true;
						setScreen(66);
					}
				} else if (compactMode) {
					compactMode = false;
					popupVisible = false;
				} else if (achievementUnlocked) {
					achievementUnlocked = false;
				} else {
					menuPending = true;

					if (gameMode == 4 && loadInt(69) >= levelIds.length) {
						setScreen(67);
					} else if (gameMode == 9 && loadInt(189) >= levelIds.length) {
						setScreen(67);
					} else {
						setScreen(55);
					}
				}
			}

			if (screen == 65 && backPressed) {
				backPressed = false;
				menuPending = true;
				setScreen(55);
			}
		} else if (screen == 67 || screen == 86 || screen == 84 || screen == 89) {
			moveCursor();
			updateScroll();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (compactMode && menuState[0] == 0) {
					menuState[0] = 1;
				} else {
					menuPending = true;
					setScreen(54);
				}
			}
		} else if (screen == 88) {
			moveListCursor();
			int chosen = 0;

			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					chosen++;
				}
			}

			// at least two entries must be chosen to continue
			if (chosen < 2) {
				setTexts(-1, 5, -1, false);
			} else {
				setTexts(3, 5, -1, false);
			}

			if (fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;

				if (popupVisible) {
					popupVisible = false;
				} else if (cursor >= 0 && cursor < checked.length) {
					checked[cursor] = !checked[cursor];
				}
			}

			if (okPressed) {
				okPressed = false;

				if (popupVisible) {
					popupVisible = false;
				} else if (chosen >= 2) {
					menuPending = true;
					setScreen(11);
				}
			}

			if (backPressed) {
				backPressed = false;
				menuPending = true;
				setScreen(58);
			}
		} else if (screen == 66) {
			messageBox.update();
			moveCursor();

			if (okPressed || fireHeld) {
				fireHeld = false;
				okPressed = false;
				menuPending = true;

				if (screen == 66) {
					raceMode = gameMode;
				}

				if (raceMode == 11) {
					setScreen(88);
				} else {
					setScreen(11);
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;

				if (gameMode != 7 && gameMode != 8 && gameMode != 11) {
					if (screen == 66) {
						setScreen(65);
					}
				} else {
					if (gameMode == 7) {
						menuCursor = 83;
					}

					if (gameMode == 8) {
						menuCursor = 85;
					}

					if (gameMode == 11) {
						menuCursor = 87;
					}

					setScreen(54);
				}
			}
		} else if (screen == 52 || screen == 51) {
			int selected = this.currentIndex;
			moveCursor();

			if (this.currentIndex != selected) {
				if (screen == 52) {
					if (this.currentIndex < 9) {
						icon = loadImage("ACH_0" + (1 + this.currentIndex));
					} else {
						icon = loadImage("ACH_" + (1 + this.currentIndex));
					}

					messageBox.setText(getString(72 + (this.currentIndex << 1)));
				} else {
					icon = loadImage("MTRO" + (1 + this.currentIndex));
					messageBox.setText(getString(114 + (this.currentIndex << 1)));
				}
			}

			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(50);
			}
		} else if (screen == 35) {
			if ((animTick & 3) == 1) {
				animStep++;

				if (animStep > 5) {
					animStep = 1;
				}
			}

			if (key2Pressed || upPressed) {
				upPressed = false;
				key2Pressed = false;

				if (!initialized) {
					initialized = true;
				}
			}

			if (key8Pressed || downPressed) {
				downPressed = false;
				key8Pressed = false;

				if (initialized) {
					initialized = false;
				}
			}

			if (key4Pressed || leftPressed) {
				leftPressed = false;
				key4Pressed = false;

				if (this.currentIndex > 1) {
					this.currentIndex--;
				}
			}

			if (key6Pressed || rightPressed) {
				rightPressed = false;
				key6Pressed = false;

				if (this.currentIndex < 3) {
					this.currentIndex++;
				}
			}

			if (backPressed || this.centerPressed || fireHeld) {
				fireHeld = false;
				this.centerPressed = false;
				backPressed = false;

				menuPending = true;
				menuCursor = screen;
				setScreen(54);
			}

			if (okPressed) {
				okPressed = false;
			}
		}

		if (screen == 72) {
			if (this.currentIndex == 0) {
				moveListCursor();
			}

			if (this.currentIndex == 1) {
				int key = -1;

				if (key0Pressed) {
					key0Pressed = false;
					key = 0;
				}

				if (key1Pressed) {
					key1Pressed = false;
					key = 1;
				}

				if (key2Pressed) {
					key2Pressed = false;
					key = 2;
				}

				if (key3Pressed) {
					key3Pressed = false;
					key = 3;
				}

				if (key4Pressed) {
					key4Pressed = false;
					key = 4;
				}

				if (this.centerPressed) {
					this.centerPressed = false;
					key = 5;
				}

				if (key6Pressed) {
					key6Pressed = false;
					key = 6;
				}

				if (key7Pressed) {
					key7Pressed = false;
					key = 7;
				}

				if (key8Pressed) {
					key8Pressed = false;
					key = 8;
				}

				if (this.key9Pressed) {
					this.key9Pressed = false;
					key = 9;
				}

				if (this.key10Pressed) {
					this.key10Pressed = false;
					key = 10;
				}

				if (key >= 0) {
					resetInput();

					if (clearNext) {
						clearNext = false;

						for (int i = 0; i < nameChars.length; i++) {
							nameChars[i] = ' ';
						}
					}

					if (multiTapIndex / 10 == key) {
						multiTapIndex++;
					} else {
						multiTapIndex = key * 10;
					}

					multiTapTimer = 1;

					if (multiTapIndex % 10 >= keyPadChars[multiTapIndex / 10].length) {
						multiTapIndex = multiTapIndex / 10 * 10;
					}

					nameChars[cursorPos] = keyPadChars[multiTapIndex / 10][multiTapIndex % 10];
				}

				if (multiTapTimer > 15) {
					multiTapIndex = 0;
					multiTapTimer = -1;
					cursorPos++;

					if (cursorPos > 9) {
						cursorPos = 9;
					}
				}

				if (multiTapTimer > 0) {
					multiTapTimer++;
				}

				if (leftPressed) {
					leftPressed = false;
					cursorPos--;
					multiTapTimer = -1;
				}

				if (rightPressed) {
					rightPressed = false;
					cursorPos++;
					multiTapTimer = -1;
				}

				if (cursorPos > 9) {
					cursorPos = 9;
				} else if (cursorPos < 0) {
					cursorPos = 0;
				}

				currentChar = nameChars[cursorPos];

				if (32 == currentChar) {
					currentChar = 64;
				}

				int keyboardIndex = 0;

				for (int i = 0; i < charTable.length; i++) {
					if (currentChar == charTable[i]) {
						keyboardIndex = i;
					}
				}

				if (upPressed) {
					upPressed = false;
					--keyboardIndex;

					if (keyboardIndex < 0) {
						keyboardIndex = charTable.length - 1;
					}
				}

				if (downPressed) {
					downPressed = false;
					++keyboardIndex;

					if (keyboardIndex > charTable.length - 1) {
						keyboardIndex = 0;
					}
				}

				currentChar = charTable[keyboardIndex];

				if (currentChar != 64) {
					nameChars[cursorPos] = (char) currentChar;
				} else {
					nameChars[cursorPos] = ' ';
				}
			}

			if (okPressed || this.centerPressed || fireHeld) {
				fireHeld = false;
				this.centerPressed = false;
				okPressed = false;

				menuPending = true;

				if (this.currentIndex == 0) {
					this.currentIndex = 1;
					cursorPos = 0;
					String name = rivalNames[sortOrder[cursor]];
					int length = name.length();
					int idx = nameChars.length < length ? nameChars.length : length;

					for (int i = 0; i < nameChars.length; i++) {
						if (i < idx) {
							nameChars[i] = name.charAt(i);
						} else {
							nameChars[i] = ' ';
						}
					}
				} else {
					this.currentIndex = 0;
					int rival = sortOrder[cursor];

					String name = "";
					int count = 0;

					// length up to the last non-blank character
					for (int i = nameChars.length - 1; i >= 0; i--) {
						if (nameChars[i] != ' ' && count == 0) {
							count = i + 1;
						}
					}

					for (int i = 0; i < count; i++) {
						name += "" + nameChars[i];
					}

					for (int i = 0; i < 10; i++) {
						saveInt(260 + rival * 10 + i, -1);
					}

					count = name.length() < 10 ? name.length() : 10;

					for (int i = 0; i < count; i++) {
						saveInt(260 + rival * 10 + i, nameChars[i]);
					}

					rivalNames[rival] = name;

					String currentName = tableRows[1][cursor];
					String segment = "";

					for (int i = 0; i < currentName.length() && currentName.charAt(i) != '+'; i++) {
						segment += currentName.charAt(i);
					}

					tableRows[1][cursor] = segment + "+" + name;

					commitData();
				}
			}

			if (backPressed) {
				backPressed = false;

				if (this.currentIndex == 1) {
					this.currentIndex = 0;
				} else {
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					setScreen(9);
				}
			}
		}

		if (screen == 30) {
			messageBox.update();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				setScreen(screenOnAccept);
			}

			if (backPressed) {
				backPressed = false;
				setScreen(screenOnCancel);
			}
		}
	}

    public final void buildRows() {
        int i;
        // Rows are {score, source index}. Index 49 marks the playerName entry, and 150 and up
        // mark playerNames entries (index minus 150). Any other index points into rivalNames and
        // rivalStats. With an empty worldCupPoints or multiplayerPoints, the statRows.length - 1 index
        // below throws.
        int[][] statRows = new int[this.worldCupPoints.length][2];
        if (gameMode == 9) {
            statRows = new int[this.multiplayerPoints.length][2];
        }
        for (i = 0; i < statRows.length; i++) {
            statRows[i][0] = this.worldCupPoints[i];
            if (gameMode == 9) {
                statRows[i][0] = this.multiplayerPoints[i];
            }
            statRows[i][1] = i;
        }
        // In mode 9 this 49 is overwritten by 150, so that mode has no default entry. multiplayerPoints
        // must then hold at least 2 rows, or 4 when playerCount exceeds 3.
        statRows[statRows.length - 1][1] = 49;
        if (gameMode == 9) {
            statRows[statRows.length - 1][1] = 150;
            statRows[statRows.length - 2][1] = 151;
            if (this.playerCount > 2) {
                statRows[statRows.length - 3][1] = 152;
            }
            if (this.playerCount > 3) {
                statRows[statRows.length - 4][1] = 153;
            }
        }
        // sort by score descending, equal scores by name
        for (i = 0; i < statRows.length - 1; i++) {
            for (int j = 0; j < statRows.length - 1; j++) {
                boolean switchName = false;
                if (statRows[j + 1][0] == statRows[j][0]) {
                    String name2;
                    String name1;
                    // The check against 100 separates player markers (150 to 153) from header
                    // indices and the 49 marker.
                    if (gameMode == 9 && statRows[j + 1][1] > 100) {
                        name1 = this.playerNames[statRows[j + 1][1] - 150];
                    } else if (statRows[j + 1][1] == 49) {
                        name1 = this.playerName;
                    } else {
                        name1 = this.rivalNames[statRows[j + 1][1]];
                    }
                    if (gameMode == 9 && statRows[j][1] > 100) {
                        name2 = this.playerNames[statRows[j][1] - 150];
                    } else if (statRows[j][1] == 49) {
                        name2 = this.playerName;
                    } else {
                        name2 = this.rivalNames[statRows[j][1]];
                    }
                    switchName = name1.compareTo(name2) < 0;
                }
                if (statRows[j + 1][0] > statRows[j][0] || switchName) {
                    int tmpScore = statRows[j + 1][0];
                    statRows[j + 1][0] = statRows[j][0];
                    statRows[j][0] = tmpScore;

                    int tmpIdx = statRows[j + 1][1];
                    statRows[j + 1][1] = statRows[j][1];
                    statRows[j][1] = tmpIdx;
                }
            }
        }
        int playersFound = 0;
        // Screen 67 lists only the top three rows, so statRows needs at least 3 entries there.
        if (screen == 67) {
            this.tableRows = new String[3][3];
        } else {
            this.tableRows = new String[3][statRows.length];
        }
        for (i = 0; i < this.tableRows[0].length; i++) {
            // Row 0 holds the 1-based rank, row 1 holds "icon+name", and row 2 holds the score.
            this.tableRows[0][i] = new StringBuffer().append("").append(i + 1).toString();
            // The first player row found gets the cursor. Later ones go to highlightedRows, which
            // has room for the second to fourth players only, matching markers 150 to 153.
            if ((gameMode == 9) && (statRows[i][1] > 100)) {
                if (playersFound == 0) {
                    playerRow = i;
                    cursor = i;
                    playersFound++;
                } else {
                    this.highlightedRows[playersFound - 1] = i;
                    playersFound++;
                }
                this.tableRows[1][i] = "";
                // The player flag must lie in 0..20 to index table.
                this.tableRows[1][i] = new StringBuffer().append(table[this.playerFlags[statRows[i][1] - 150]])
                        .append("+").toString();
                this.tableRows[1][i] = new StringBuffer().append(this.tableRows[1][i])
                        .append(this.playerNames[statRows[i][1] - 150]).toString();
            } else if (statRows[i][1] == 49) {
                playerRow = i;
                this.tableRows[1][i] = "";
                this.tableRows[1][i] = new StringBuffer().append(table[this.playerFlag]).append("+").toString();
                this.tableRows[1][i] = new StringBuffer().append(this.tableRows[1][i]).append(this.playerName)
                        .toString();
                cursor = i;
            } else {
                this.tableRows[1][i] = "";
                this.tableRows[1][i] = new StringBuffer().append(table[this.rivalStats[statRows[i][1]][1]])
                        .append("+").toString();
                this.tableRows[1][i] = new StringBuffer().append(this.tableRows[1][i]).append(this.rivalNames[statRows[i][1]])
                        .toString();
            }
            this.tableRows[2][i] = new StringBuffer().append("").append(statRows[i][0]).toString();
        }
    }

    private void drawDots(Graphics g, int currentPage, int totalPages) {
        int pages;
        int xPos = 1;
        // xPos becomes the number of pages per dot, so no more than 10 dots are drawn. For 25
        // pages, xPos is 3, giving 1 + 24 / 3 = 9 dots, and page 7 maps to dot 2.
        for (pages = totalPages - 10; pages > 0; pages -= 10) {
            xPos++;
        }
        if (xPos != 1) {
            totalPages = 1 + (totalPages - 1) / xPos;
            currentPage = currentPage / xPos;
        }

        if (dotImage != null) {
            // dotImage holds two frames side by side. Each dot is half the image wide, and dots
            // are spaced a quarter of the image width apart.
            pages = dotImage.getWidth() >> 2;
            int dotWidth = dotImage.getWidth() >> 1;
            int totalWidth = ((totalPages * dotWidth) + ((totalPages - 1) * pages));
            xPos = (width - totalWidth) >> 1;
            int yPos = (height - barHeight) + ((barHeight - dotImage.getHeight()) >> 1);
            for (int i = 0; i < totalPages; i++) {
                // The clip shows one frame. The current dot is drawn shifted left by one frame, so
                // the second frame appears inside the clip.
                g.setClip(xPos, 0, dotWidth, height);
                if (i == currentPage) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawImage(dotImage, xPos - dotWidth, yPos, 20);
                } else {
                    g.drawImage(dotImage, xPos, yPos, 20);
                }
                xPos += dotWidth + pages;
            }
        }
    }

    private void drawSeparator(Graphics g, int yPosition) {
        g.setClip(0, 0, width, height);
        g.setColor(2368548);
        g.fillRect(2, yPosition, width - 4, 1);
    }

    public final void drawItem(Graphics g, int y, String text, int fontType, boolean blinking) {
        boolean altFont;
        g.setClip(0, 0, width, height);
        int halfHeight = itemHeight >> 1;
        g.setColor(colors[7]);
        g.fillRect(0, y, width, halfHeight);
        g.setColor(colors[8]);
        g.fillRect(0, y + halfHeight, width, halfHeight);
        g.setColor(colors[6]);
        g.fillRect(0, y, width, 1);
        g.setColor(colors[9]);
        g.fillRect(0, (y + itemHeight) - 1, width, 1);
        if (text != null) {
            // While active, the text blinks. It is hidden for 3 of every 8 ticks, when animTick &
            // 7 is 0, 1 or 2.
            if ((!blinking) || ((animTick & 7) >= 3)) {
                int offsetY;
                altFont = false;
                // Styles below 7 are measured and centred with the flag set and padding. If that
                // text is wider than the screen, style fontType + 16 without the flag is used
                // instead.
                if (fontType < 7) {
                    altFont = true;
                }
                int textWidth = textWidth(text, -1, altFont);
                if (textWidth > width && altFont) {
                    offsetY = (y + ((itemHeight - lineSpacing) >> 1));
                    textWidth = textWidth(text, -1, false);
                    drawText(g, text, (width - textWidth) >> 1, offsetY, -1, fontType + 16, 0, 0);
                    return;
                }
                offsetY = (y + ((itemHeight - (altFont ? padding : lineSpacing)) >> 1));
                textWidth = (width - textWidth) >> 1;
                drawText(g, text, textWidth, offsetY, -1, fontType, 0, 0);
            }
        }
    }

    private void drawScreen(Graphics g, String title) {
        drawPanel(g, title, true);
    }

    private void drawPanel(Graphics g, String title, boolean highlight) {
        g.setClip(0, 0, width, height);
        g.setColor(colors[0]);
        g.fillRect(0, 0, width, height);
        if (highlight) {
            FlagLoader.drawBar(g, 0, 0, width, height, 11583978, 11583978, false);
            if (backgroundImage != null) {
                g.drawImage(backgroundImage, 0, contentTop, 20);
            }
        }
        // The header image or gradient is drawn only when there is room above the title bar, which
        // sits directly over contentTop.
        if (contentTop > itemHeight) {
            if (headerImage != null) {
                g.drawImage(headerImage, (width - headerImage.getWidth()) >> 1, 0, 20);
            } else {
                FlagLoader.drawBar(g, 0, 0, width, headerHeight, 6055538, 2305085, false);
                drawText(g, "SKI JUMPING 2012", (width - textWidth("SKI JUMPING 2012", -1, true)) >> 1, 2, -1, 0, 0, 0);
            }
        }
        drawItem(g, contentTop - itemHeight, title, 0, false);
    }

    public final void drawHighlight(Graphics g, int x, int y, int w, int h) {
        // Screens 10 and 11 fill the highlight with the background colour instead of colors[4].
        if (screen == 11 || screen == 10) {
            g.setColor(this.colors[0]);
        } else {
            g.setColor(this.colors[4]);
        }
        g.setClip(0, 0, this.width, this.height);
        g.fillRect(x, y, w, h);
        g.setColor(this.colors[8]);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, (y + h) - 1, x + w, (y + h) - 1);
    }

    /**
     * @param source                   input string
     * @param startDelimiter           start delimiter
     * @param replacement              replacement string, or the end delimiter when extracting
     * @param extract                  true to return the text between startDelimiter and replacement,
     *                                 false to replace startDelimiter with replacement
     * @return the extracted or replaced string, or source if startDelimiter is not found
     */
    protected static String replaceBetween(String source, String startDelimiter, String replacement, boolean extract) {
        int startIndex;
        int endIndex;
        // Only the first occurrence of startDelimiter is used.
        if ((startIndex = source.indexOf(startDelimiter)) != -1) {
            String result;
            if (extract) {
                // The end delimiter is the first match anywhere in source. If that match lies
                // before the start, source is returned unchanged.
                if ((endIndex = source.indexOf(replacement)) != -1 && endIndex > startIndex) {
                    result = source.substring(startIndex + startDelimiter.length(), endIndex);
                } else {
                    result = source;
                }
            } else {
                result = new StringBuffer().append(source.substring(0, startIndex)).append(replacement).toString();
                // When the delimiter ends the string, nothing follows it to append.
                if ((endIndex = startIndex + startDelimiter.length()) < source.length()) {
                    result = new StringBuffer().append(result).append(source.substring(endIndex)).toString();
                }
            }
            return result;
        }
        return source;
    }

    public final void resetTable() {
        this.scroll[1] = 0;
        this.scroll[2] = 0;
        this.scroll[0] = 0;
        this.moreColumnsRight = false;
        this.tableRowHeight = 0;
        this.layoutPending = true;
        this.animTick = 0;
    }

    private void moveListCursor() {
        // animTick > 3 acts as a key-repeat delay. animTick is reset only while the cursor stays
        // inside the visible window. At the window edge it is left running, so updateScroll also
        // shifts scroll[2] in the same call.
        if (animTick > 3 && (key8Pressed || downPressed)) {
            if (this.cursor < this.scroll[2] + this.scroll[0] - 1) {
                this.animTick = 0;
            }
            // The cursor is kept within 0 to the last row.
            if (this.cursor < this.tableRows[0].length - 1) {
                this.cursor++;
            }
        }
        if (animTick > 3 && (key2Pressed || upPressed)) {
            if (this.cursor > this.scroll[2] + 1) {
                this.animTick = 0;
            }
            if (this.cursor > 0) {
                this.cursor--;
            }
        }
        updateScroll();
    }

    public final void updateScroll() {
        // Left and right clear their flags, so each press moves by one step. Right moves only
        // while moreColumnsRight is set.
        if (key4Pressed || leftPressed) {
            this.scroll[1]--;
            leftPressed = false;
            key4Pressed = false;
        }
        if ((key6Pressed || rightPressed) && this.moreColumnsRight) {
            this.scroll[1]++;
            rightPressed = false;
            key6Pressed = false;
        }
        if ((key2Pressed || upPressed) && animTick > 3) {
            this.scroll[2]--;
            this.animTick = 0;
        }
        if ((key8Pressed || downPressed) && animTick > 3) {
            this.scroll[2]++;
            this.animTick = 0;
        }
        if (this.scroll[1] < 0) {
            this.scroll[1] = 0;
        }
        // Only the lower bounds are clamped here.
        if (this.scroll[2] < 0) {
            this.scroll[2] = 0;
        }
    }

    /**
     * Splits string into lines at each "\N"
     *
     * @param source multiline string
     * @return array lines
     */
    private static String[] splitLines(String source) {
        // The first pass counts lines, and the second fills them. The separator is the two
        // characters backslash and 'N', not a newline. An empty source gives one empty line, and a
        // trailing separator gives a trailing empty line.
        int srcLength = source.length();
        int numLines = 1;
        int startPos = 0;
        while (startPos < srcLength) {
            char currentChar;
            if ((currentChar = source.charAt(startPos)) == '\\') {
                if (startPos < srcLength - 1 && source.charAt(startPos + 1) == 'N') {
                    ++numLines;
                    startPos += 2;
                    continue;
                }
            }
            ++startPos;
        }
        int startPosition;
        String[] lines;
        char currentChar;
        for (lines = new String[numLines], startPosition = 0; startPosition < lines.length; ) {
            lines[startPosition] = "";
            ++startPosition;
        }
        startPosition = 0;
        for (int z = 0; z < srcLength; ) {
            if ((currentChar = source.charAt(z)) == '\\' && z < srcLength - 1 && source.charAt(z + 1) == 'N'
                    && startPosition < lines.length - 1) {
                ++startPosition;
                z += 2;
                continue;
            }
            lines[startPosition] =
                    new StringBuffer().append(lines[startPosition]).append("").append(currentChar).toString();
            ++z;
        }
        return lines;

    }

    public final void drawTable(Graphics g, String[][] rows, int x, int y, int w, int h, boolean drawSeparator, boolean drawFaded, int selectedRow, int mode) {
        drawTable(g, rows, x, y, w, h, drawFaded, selectedRow, mode, null);
    }

    // =========================================================================
    //  Table drawing
    // =========================================================================

    /**
     * Draws a table, handling every table variant (modes 0-5) in one method.
     */
    public final void drawTable(Graphics g, String[][] body, int x, int yOffset, int customW, int pageH,
            boolean scrollable, int selectedRow, int mode, int[] widthFlags) {
        g.setColor(65793);
        g.setClip(0, 0, width, height);
        int maxTextWidth = 0;
        int wrapWidth = (width << 1) * 3;
        int columnX = 0;
        int maxRows = 0;
        g.setClip(0, 0, width, height);
        if (layoutPending) {
            layoutPending = false;
            int availableWidth = width - sideMargin;
            this.tableRowHeight = 0;

            switch (mode) {
                case 0:
                case 5: {
                    columnWidths = new int[body.length];
                    multiLineCells = new boolean[body.length][body[0].length];
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            multiLineCells[i][j] = false;
                            if (body[i][j] != "") {
                                String[] cellLines = wrapText(body[i][j], wrapWidth, 16, -1);
                                int k = 2 + cellLines.length * (2 + lineSpacing);
                                this.tableRowHeight = k > this.tableRowHeight ? k : this.tableRowHeight;
                                if (cellLines.length > 1) {
                                    multiLineCells[i][j] = true;
                                }
                                for (k = 0; k < cellLines.length; k++) {
                                    if (cellLines[k] != "" && maxTextWidth < textWidth(cellLines[k], -1, false)) {
                                        maxTextWidth = textWidth(cellLines[k], -1, false);
                                    }
                                }
                            }
                        }
                        int colWidth = maxTextWidth + 4;
                        if (widthFlags != null && widthFlags.length > i && widthFlags[i] > 999 && flagLoader != null) {
                            colWidth += flagLoader.getWidth(0) + 4;
                        }
                        columnWidths[i] = colWidth;
                        maxTextWidth = 0;
                    }
                    int totalWidth = 0;
                    for (int i = 0; i < columnWidths.length; i++) {
                        totalWidth += columnWidths[i];
                    }
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < columnWidths.length; i++) {
                            int share;
                            if (widthFlags != null && widthFlags.length > i && widthFlags[i] % 100 != 0) {
                                share = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                share = columnWidths[i];
                            }
                            columnWidths[i] += extra * share / totalWidth;
                        }
                    }
                    columnX = 0;
                    break;
                }
                case 1: {
                    multiLineCells = new boolean[body.length][body[0].length];
                    columnWidths = new int[body.length];
                    int minHeight = 6 + (lineSpacing << 1);
                    this.tableRowHeight = minHeight > 4 + padding ? minHeight : 4 + padding;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            multiLineCells[i][j] = false;
                        }
                    }
                    columnWidths[0] = textWidth("99", -1, true) + 4;
                    if (screen == 67 || screen == 86 || screen == 84 || screen == 89) {
                        columnWidths[0] = textWidth("9", -1, true) + 4;
                        this.tableRowHeight += 2;
                    }
                    columnWidths[1] = textWidth("999.9", -1, true) + 4;
                    int nameWidth = 0;
                    for (int i = 0; i < rivalNames.length; i++) {
                        if (nameWidth < textWidth(rivalNames[i], -1, false)) {
                            nameWidth = textWidth(rivalNames[i], -1, false);
                        }
                    }
                    nameWidth += 2;
                    if (flagLoader != null) {
                        nameWidth += flagLoader.getWidth(0) + 2;
                    }
                    int scoreWidth = (textWidth("999.9", -1, false) << 1) + 4;
                    columnWidths[1] += nameWidth > scoreWidth ? nameWidth : scoreWidth;
                    columnWidths[2] = 0;
                    int totalWidth = columnWidths[0] + columnWidths[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int share;
                            if (widthFlags != null && widthFlags.length > i) {
                                share = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                share = columnWidths[i];
                            }
                            columnWidths[i] += extra * share / totalWidth;
                        }
                    }
                    break;
                }
                case 2: {
                    multiLineCells = new boolean[body.length][body[0].length];
                    columnWidths = new int[body.length];
                    this.tableRowHeight = 8 + (lineSpacing << 1) + padding + lineSpacing;
                    this.tableRowHeight -= lineSpacing - 2;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            if (i == -1) {
                                multiLineCells[i][j] = false;
                            } else {
                                multiLineCells[i][j] = true;
                            }
                        }
                    }
                    columnWidths[0] = availableWidth;
                    columnWidths[1] = 0;
                    columnWidths[2] = 0;
                    break;
                }
                case 3: { // Calendar list
                    multiLineCells = new boolean[body.length][body[0].length];
                    columnWidths = new int[body.length];
                    int minHeight = 6 + (lineSpacing << 1);
                    this.tableRowHeight = minHeight > 4 + padding ? minHeight : 4 + padding;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            if (i == 1) {
                                multiLineCells[i][j] = true;
                            } else {
                                multiLineCells[i][j] = false;
                            }
                        }
                    }
                    columnWidths[0] = textWidth("99", -1, true) + 4;
                    columnWidths[2] = 0;
                    int labelWidth = 0;
                    for (int i = 0; i < levelNames.length; i++) {
                        if (labelWidth < textWidth(levelNames[i], -1, false)) {
                            labelWidth = textWidth(levelNames[i], -1, false);
                        }
                    }
                    columnWidths[1] = labelWidth;
                    int totalWidth = columnWidths[0] + columnWidths[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int share;
                            if (widthFlags != null && widthFlags.length > i) {
                                share = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                share = columnWidths[i];
                            }
                            columnWidths[i] += extra * share / totalWidth;
                        }
                    }
                    break;
                }
                case 4: { // Pair list
                    multiLineCells = new boolean[body.length][body[0].length];
                    columnWidths = new int[body.length];
                    frame = 0;
                    this.tableRowHeight = 4 + lineSpacing + lineSpacing + 2 + 4;
                    this.tableRowHeight += 5;
                    for (int i = 0; i < multiLineCells.length; i++) {
                        for (int j = 0; j < multiLineCells[i].length; j++) {
                            multiLineCells[i][j] = false;
                        }
                    }
                    int nameWidth = 0;
                    for (int i = 0; i < rivalNames.length; i++) {
                        if (nameWidth < textWidth(rivalNames[i], -1, false)) {
                            nameWidth = textWidth(rivalNames[i], -1, false);
                        }
                    }
                    nameWidth += 2;
                    if (flagLoader != null) {
                        nameWidth += flagLoader.getWidth(0) + 2;
                    }
                    columnWidths[0] = textWidth("9", -1, true) + 4;
                    columnWidths[1] = (nameWidth << 1) + textWidth("VS", -1, true) + 4;
                    columnWidths[2] = 0;
                    int totalWidth = columnWidths[0] + columnWidths[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int share;
                            if (widthFlags != null && widthFlags.length > i) {
                                share = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                share = columnWidths[i];
                            }
                            columnWidths[i] += extra * share / totalWidth;
                        }
                    } else {
                        columnWidths[1] = availableWidth - columnWidths[0];
                    }
                    break;
                }
            }
            this.tableRowHeight++;

            // The alignment is the hundreds digit of widthFlags
            this.columnAligns = new char[columnWidths.length];
            for (int i = 0; i < this.columnAligns.length; i++) {
                int align = 0;
                if (widthFlags != null && widthFlags.length > i) {
                    align = widthFlags[i] % 1000 / 100;
                }
                this.columnAligns[i] = (char) align;
            }
            int visibleRows = pageH / this.tableRowHeight;
            if (selectedRow >= visibleRows) {
                scroll[2] = selectedRow - visibleRows + 1;
            }
            if (screen == 11) {
                return;
            }
        }
        int rowHeight = this.tableRowHeight;
        int tableWidth = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            tableWidth += columnWidths[i];
        }
        // Horizontal centring
        int left = width - tableWidth >> 1;
        if (mode != 2) {
            customW = width - (left << 1) + 8;
        }

        if (scroll[1] > 0 && (animTick & 7) < 3) {
            drawText(g, "<", left - 2 - textWidth("<", -1, true), yOffset + (pageH >> 1) - (padding >> 1), 1, 0, 0, 0);
        }
        if (moreColumnsRight && (animTick & 7) < 3) {
            drawText(g, ">", width - left + 2, yOffset + (pageH >> 1) - (padding >> 1), 1, 0, 0, 0);
        }
        for (int i = 0; i < body.length; i++) {
            if (maxRows < body[i].length) {
                maxRows = body[i].length;
            }
        }

        if (body[0].length - scroll[2] < pageH / rowHeight && maxRows * rowHeight > pageH) {
            scroll[2] = maxRows - pageH / rowHeight;
        } else if (maxRows * rowHeight < pageH) {
            scroll[2] = 0;
        }
        int tableTop;
        if (body[0].length * rowHeight < pageH) {
            tableTop = yOffset + (pageH - (body[0].length - scroll[2]) * rowHeight >> 1);
        } else {
            tableTop = yOffset + (pageH - pageH / rowHeight * rowHeight >> 1);
        }
        if (scroll[2] > 0 && (animTick & 7) < 3) {
            drawText(g, "{", width - textWidth("{", -1, true) >> 1, tableTop - 1 - padding, 1, 0, 0, 0);
        }
        if (maxRows * rowHeight > pageH && pageH / rowHeight + scroll[2] < maxRows) {
            int visibleHeight = pageH / rowHeight * rowHeight;
            if ((animTick & 7) < 3) {
                drawText(g, "}", width - textWidth("}", -1, true) >> 1, tableTop + 1 + visibleHeight, 1, 0, 0, 0);
            }
        }
        int highlightRow = selectedRow;
        frame++;
        for (int col = scroll[1] + 1; col < body.length + 1; col++) {
            int colWidth = columnWidths[col - 1];
            rowHeight = this.tableRowHeight;
            if (columnX + colWidth < customW && colWidth > 0) {
                moreColumnsRight = false;
                if (col > 0) {
                    for (int row = 0; row < body[col - 1].length - scroll[2]; row++) {
                        if ((row + 1) * rowHeight < pageH + 1) {
                            scroll[0] = row;
                            String[] cellLines;
                            if (multiLineCells[col - 1][row + scroll[2]]) {
                                cellLines = splitLines(body[col - 1][row + scroll[2]]);
                            } else {
                                cellLines = new String[1];
                                cellLines[0] = body[col - 1][row + scroll[2]];
                            }
                            if (row + scroll[2] == selectedRow) {
                                highlightRow = selectedRow;
                            }
                            for (int l = 0; l < highlightedRows.length; l++) {
                                if (row + scroll[2] == highlightedRows[l]) {
                                    highlightRow = row + scroll[2];
                                }
                            }
                            boolean hi = row + scroll[2] == highlightRow && highlightRow > -1 && (animTick & 7) < 3;
                            if (mode == 5 && !hi) {
                                hi = checked[row + scroll[2]];
                            }
                            for (int j = 0; j < cellLines.length; j++) {
                                if (mode == 0 || mode == 5) {
                                    int flagWidth = 0;
                                    int flagId = 0;
                                    // The cell has the form "flagId+text"
                                    if (widthFlags != null && flagLoader != null && widthFlags.length >= col && widthFlags[col - 1] > 999) {
                                        flagWidth = flagLoader.getWidth(0) + 4;
                                        int plus = cellLines[j].indexOf("+");
                                        flagId = Integer.parseInt(cellLines[j].substring(0, plus));
                                        cellLines[j] = cellLines[j].substring(plus + 1);
                                    }
                                    int tOffset = colWidth - flagWidth - textWidth(cellLines[j], -1, false) >> 1;
                                    int gap = (rowHeight - cellLines.length * lineSpacing) / (cellLines.length + 1);
                                    if (columnAligns[col - 1] == '\u0001') {
                                        tOffset = 2;
                                    } else if (columnAligns[col - 1] == '\u0002') {
                                        tOffset = colWidth - flagWidth - textWidth(cellLines[j], -1, false) - 2;
                                    }
                                    if (widthFlags != null && flagLoader != null && widthFlags.length >= col && widthFlags[col - 1] > 999) {
                                        flagLoader.draw(g, left + columnX + tOffset,
                                                rowHeight * row + tableTop + 2 + (lineSpacing - flagLoader.getHeight(0) >> 1), flagId);
                                        tOffset += flagLoader.getWidth(0) + 4;
                                    }
                                    if (hi) {
                                        drawText(g, cellLines[j], left + columnX + tOffset,
                                                rowHeight * row + gap + tableTop + j * (lineSpacing + gap), -1, 12, 0, 0);
                                    } else {
                                        drawText(g, cellLines[j], left + columnX + tOffset,
                                                rowHeight * row + gap + tableTop + j * (lineSpacing + gap), -1, 16, 0, 0);
                                    }
                                }
                                if (mode == 1 && col - 1 == 1) {
                                    int textX = left + columnX + 4;
                                    String[] content = splitLines(cellLines[0]);
                                    int textY = rowHeight * row + tableTop + 2;
                                    if (screen == 11 && (this.raceMode == 8 || this.raceMode == 11)) {
                                        textY = rowHeight * row + tableTop + (rowHeight - lineSpacing >> 1);
                                    }
                                    if (flagLoader != null) {
                                        flagLoader.draw(g, textX, textY + (lineSpacing - flagLoader.getHeight(0) >> 1), Integer.parseInt(content[0]));
                                        textX += flagLoader.getWidth(0) + 4;
                                    }
                                    drawText(g, content[1], textX, textY, -1, hi ? 12 : 16, 0, 0);
                                    String[] ordinal = splitLines(body[col][row + scroll[2]]);
                                    if (screen != 84 && screen != 86 && screen != 89) {
                                        drawText(g, ordinal[0], left + columnX + colWidth - textWidth(ordinal[0], -1, true) - 4,
                                                rowHeight * row + tableTop + (rowHeight - padding >> 1), -1, hi ? 4 : 0, 0, 0);
                                    } else {
                                        drawText(g, ordinal[0], left + columnX + colWidth - textWidth(ordinal[0], -1, true) - 4,
                                                rowHeight * row + tableTop + 2, -1, hi ? 4 : 0, 0, 0);
                                    }
                                    if (this.raceMode != 8 && this.raceMode != 11 || screen == 86 || screen == 89) {
                                        drawText(g,
                                                ordinal[1],
                                                left + columnX + 4,
                                                rowHeight * row + tableTop + rowHeight - 2 - lineSpacing - 1,
                                                -1, hi ? 12 : 16, 0, 0);
                                    }
                                } else if (mode == 2) {
                                    int textX = left + columnX + 4;
                                    int part = 0;
                                    int padY = rowHeight - padding - (lineSpacing << 1) - 8 >> 1;
                                    if (j == 0) {
                                        if (flagLoader != null) {
                                            flagLoader.draw(g, textX, rowHeight * row + tableTop + 2 + padY + (padding + 2),
                                                    Integer.parseInt(cellLines[j]));
                                        }
                                    } else {
                                        if (j > 0) {
                                            part++;
                                        }
                                        drawText(g, cellLines[part], textX, rowHeight * row + tableTop + 2 + padY, -1, 4, 0, 0);
                                        if (flagLoader != null) {
                                            textX += flagLoader.getWidth(0) + 2;
                                        }
                                        int textY = rowHeight * row + tableTop + 4 + padding + padY;
                                        for (int i = 0; i < 2; i++) {
                                            String[] value = splitLines(body[i + 1][row + scroll[2]]);
                                            drawText(g, value[0], textX, textY, -1, 16, 0, 0);
                                            drawText(g, value[1], left + columnX + colWidth - 4 - textWidth(value[1], -1, false), textY, -1, 16,
                                                    0, 0);
                                            textY += 2 + lineSpacing;
                                        }
                                    }
                                } else if (mode == 3 && col - 1 > 0) {
                                    int textX = left + columnX + 4;
                                    if (j == 0) {
                                        drawText(g, cellLines[0], textX, rowHeight * row + tableTop + 2, -1, hi ? 12 : 16, 0, 0);
                                    } else {
                                        drawText(g, cellLines[1], textX, rowHeight * row + tableTop + 4 + lineSpacing, -1, hi ? 12 : 16, 0, 0);
                                        if (flagLoader != null) {
                                            flagLoader.draw(g, left + columnX + colWidth - 4 - flagLoader.getWidth(0),
                                                    rowHeight * row + tableTop + (rowHeight - flagLoader.getHeight(0) >> 1),
                                                    Integer.parseInt(body[col][row + scroll[2]]));
                                        }
                                    }
                                } else if (mode == 4 && col - 1 == 1) {
                                    int textX = left + columnX + 4;
                                    String[] start = splitLines(body[col - 1][row + scroll[2]]);
                                    String[] ordinal = splitLines(body[col][row + scroll[2]]);
                                    int win = 0;
                                    if (start.length > 2 && ordinal.length > 2 && body.length > 3) {
                                        win = Integer.parseInt(body[col + 1][row + scroll[2]]);
                                    }

                                    // After 40 frames the losing side is hidden
                                    if (frame <= 40 || (frame > 40 && win != 1)) {
                                        if (flagLoader != null) {
                                            flagLoader.draw(g, textX, rowHeight * row + tableTop + 2 + (lineSpacing - flagLoader.getHeight(0) >> 1),
                                                    Integer.parseInt(start[0]));
                                            textX += flagLoader.getWidth(0) + 4;
                                        }
                                        drawText(g, start[1], textX, rowHeight * row + tableTop + 2, -1, hi ? 12 : 16, 0, 0);
                                        if (start.length > 2) {
                                            drawText(g, start[2], textX, rowHeight * row + tableTop + 2 + lineSpacing, -1, hi ? 12 : 16, 0, 0);
                                        }
                                    }
                                    if (frame <= 40 || (frame > 40 && win != 2)) {
                                        int awayX = left + columnX + (colWidth >> 1);
                                        if (flagLoader != null) {
                                            awayX += flagLoader.getWidth(0) + 4;
                                        }
                                        drawText(g, ordinal[1], awayX, rowHeight * row + tableTop + rowHeight - lineSpacing - 2 - 1, -1, hi ? 12 : 16,
                                                0, 0);
                                        if (ordinal.length > 2) {
                                            drawText(g, ordinal[2], awayX, rowHeight * row + tableTop + rowHeight - (lineSpacing << 1) - 2 - 1, -1,
                                                    hi ? 12 : 16, 0, 0);
                                        }
                                        if (flagLoader != null) {
                                            int flagX = awayX - (flagLoader.getWidth(0) + 4);
                                            flagLoader.draw(g, flagX,
                                                    rowHeight * row + tableTop + rowHeight - lineSpacing + (lineSpacing - flagLoader.getHeight(0) >> 1) - 2 - 1,
                                                    Integer.parseInt(ordinal[0]));
                                        }
                                    }
                                    drawText(g, "VS.", left + columnX + (colWidth - textWidth("VS.", -1, false) >> 1),
                                            rowHeight * row + tableTop + (rowHeight - lineSpacing >> 1), -1, 16 + (hi ? 4 : 0), 0, 0);
                                } else if (mode != 0 && mode != 5 && col - 1 == 0) {
                                    int textX = colWidth - textWidth(cellLines[j], -1, true) >> 1;
                                    int gap = (rowHeight - cellLines.length * padding) / (cellLines.length + 1);
                                    if (hi) {
                                        drawText(g, cellLines[j], left + columnX + textX,
                                                rowHeight * row + gap + tableTop + j * (padding + gap), -1, 4, 0, 0);
                                    } else {
                                        drawText(g, cellLines[j], left + columnX + textX,
                                                rowHeight * row + gap + tableTop + j * (padding + gap), -1, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                columnX += colWidth;
            } else {
                if (colWidth > 0) {
                    moreColumnsRight = true;
                }
                break;
            }
        }
        g.setClip(0, 0, width, height);

        if (mode != 12) {
            for (int line = 0; line < maxRows + 1 - scroll[2]; line++) {
                if (maxRows - scroll[2] != 0 && line * rowHeight < pageH + 1) {
                    g.drawLine(left, tableTop + line * rowHeight - 1, left + columnX, tableTop + line * rowHeight - 1);
                }
            }
        }
    }


    /**
     * Raises jumperStats[3] by the place (to at most 100) and
     * writes the jumperStats values to settings 40 to 44.
     */
    public final void addPoints(int position) {
        int incPoint = 0;
        if (position == 0) {
            incPoint = 4;
        } else if (position < 3) {
            incPoint = 3;
        } else if (position < 10) {
            incPoint = 2;
        } else if (position < 20) {
            incPoint = 1;
        }
        jumperStats[3] += incPoint;
        if (jumperStats[3] > 100) {
            jumperStats[3] = 100;
        }
        settings[40] = jumperStats[0];
        settings[41] = jumperStats[1];
        settings[42] = jumperStats[2];
        settings[43] = jumperStats[3];
        settings[44] = jumperStats[4];
        commitData();
    }

    /** Calls setContent with -1 as the last argument. */
    public final void showPopup(String title, String text, String icon) {
        setContent(title, text, icon, -1);
    }

    public final void setContent(String title, String text, String icon, int anim){
        int titleHeight = 2;
        popupVisible = true;
        smallIcon = false;
        if (title != null && title.length() > 0) {
            popupTitle = wrapText(title, width - (sideMargin << 1), 0, -1);
            // For example, 3 title lines with padding 12 give 2 + 36 + 6 = 44.
            titleHeight = 2 + (popupTitle.length * padding + (padding >> 1));
        }
        else {
            popupTitle = null;
        }
        popupIcon = null;
        // Screens shorter than 160 pixels never show an icon.
        if (height < 160) {
            icon = null;
        }
        if (icon != null) {
            if (icon.indexOf("ACH") > -1) {
                smallIcon = true;
            }
            popupIcon = loadImage(icon);
        }
        if (popupIcon != null) {
            // Icon names containing "ACH" reserve only half the image height. The clip in drawPopup
            // matches this.
            titleHeight += (smallIcon? (popupIcon.getHeight() >> 1) : popupIcon.getHeight()) + 2;
        }
        popupAnim = anim;
        if (popupAnim > 0) {
            titleHeight += (padding + (padding >> 1)) + padding;
        }
        int textHeight = titleHeight + itemHeight;
        int wrapHeight = (wrapText(text, width - (sideMargin << 1), 8, -1).length * (lineSpacing + 5) + lineSpacing);
        int popupMargin = padding + 4;
        // If the content overflows, the text area shrinks to fit. For example, height 160
        // and padding 10 give popupMargin 14, so popupHeight becomes 132.
        if (textHeight + wrapHeight > height - (popupMargin << 1)) {
            wrapHeight = height - (popupMargin << 1) - textHeight;
            popupTop = popupMargin - 2;
            popupHeight = height - (popupMargin << 1);
        }
        else {
            popupTop = ((height - (textHeight + wrapHeight)) >> 1);
            popupHeight = (textHeight + wrapHeight);
        }
        // Modes 10 and 11 use messageBox and all others use altTextPanel. drawPopup must make the
        // same choice.
        if (screen != 11 && screen != 10) {
            altTextPanel.setText(text, sideMargin, popupTop + titleHeight - lineSpacing + 4, width - (sideMargin << 1), wrapHeight, 8, -1, 1, 0);
            return;
        }
        messageBox.setText(text, sideMargin, popupTop + titleHeight - lineSpacing + 4, width - (sideMargin << 1), wrapHeight, 8, -1, 1, 0);
    }

       public final void drawPopup(Graphics g){
        if (popupVisible) {
            drawHighlight(g, 0, popupTop, width, popupHeight);
            if (screen != 11 && screen != 10) {
                altTextPanel.update();
            }
            else {
                messageBox.update();
            }
            int y = popupTop + (padding >> 1);
            if (popupTitle != null) {
                for (int i = 0; i < popupTitle.length; i++) {
                    // Subtraction binds tighter than shift, so this centres the line: (width
                    // - text width) / 2.
                    drawText(g, popupTitle[i], width - textWidth(popupTitle[i], -1, true) >> 1, y + (i * padding), -1, 0, 0, 0);
                }
                y += popupTitle.length * padding + 2 + 1;
            }
            if (popupIcon != null && popupAnim <= 0) {
                int iconWidth =  screen == 120 ? (popupIcon.getWidth() >> 1) : popupIcon.getWidth();
                g.setClip(width - iconWidth >> 1, y, iconWidth, smallIcon ? popupIcon.getHeight() >> 1 : popupIcon.getHeight());
                g.drawImage(popupIcon, width - iconWidth>> 1, y, Graphics.TOP | Graphics.LEFT);
            }
            if (popupAnim > 4 && animation != null) {
                boolean flash = false;
                // Flash is on for ticks 0 to 14 of every 32.
                if ((animTick & 31) < 15) {
                    flash = true;
                }
                // The recorded value for this bar is saved here and restored after drawing, so the
                // preview override never persists into the shared recordedValues table.
                int recorded = animation.recordedValues[popupAnim - 5];
                // the preview shows a set value: 80 of 100, or 500 of 1000 for types 6 and 8
                if (popupAnim != 6 && popupAnim != 8) {
                    animation.recordedValues[popupAnim - 5] = 80;
                }
                else {
                    animation.recordedValues[popupAnim - 5] = 500;
                }

                animation.drawTimingBar(g, width >> 1, y, popupAnim, flash);
                animation.recordedValues[popupAnim - 5] = recorded;
                int promptY = y + (padding + (padding >> 1));
                if (flash) {
                    drawText(g, "5", width - textWidth("5", -1, true) >> 1, promptY, -1, 4, 0, 0);
                }
            }
            if (screen != 11 && screen != 10) {
                altTextPanel.draw(g);
            }
            else {
                messageBox.draw(g);
            }
            // The item row sits at the bottom of the block. Its itemHeight is reserved in
            // textHeight.
            drawItem(g, popupTop + popupHeight - itemHeight, getString(139), 16, true);
        }
    }

    // Draws the current screen, then the popups and the softkey bar on top of it.
    public final void render(Graphics graphics) {
        // Each branch below narrows the clip, so drawing starts from the full screen every frame.
        // An anchor of 20 is Graphics.TOP | Graphics.LEFT throughout.
        graphics.setClip(0, 0, width, height);
        graphics.setColor(16777215);
        if (screen == 11) {
            if (loadStep < 10) {
                drawPanel(graphics, getString(102), false);
                messageBox.draw(graphics);
                int progress = loadStep + 1;
                if (progress > 10) {
                    progress = 10;
                }
                int halfBar = barHeight >> 1;
                graphics.setColor(colors[1]);
                graphics.fillRect(0, height - halfBar, width, halfBar);
                graphics.setColor(colors[2]);
                // Limits drawing to the lower half of the bar strip. The bar at the end of this
                // branch is drawn barHeight tall but is cut off at the screen bottom.
                graphics.setClip(0, height - halfBar, width, halfBar);
                if (barBackground != null) {
                    for (int x = 0; x < width; x += barBackground.getWidth()) {
                        graphics.drawImage(barBackground, x, height - halfBar, 20);
                    }
                }
                // Progress is clamped to 1 to 10, so the bar grows in tenths of the screen width,
                // e.g. loadStep 4 on a 240 px screen gives 120 px.
                FlagLoader.drawBar(graphics, 0, height - halfBar + 1, width * progress / 10, barHeight, 16760832, 16744448, false);
            } else {
                animation.paint(graphics);
                // Animation frame 117 is the only one drawn without the right-aligned prompt; its
                // right edge sits 1 px from the screen edge.
                if (animation.state != 117) {
                    drawText(graphics, getString(17), width - 1 - textWidth(getString(17), -1, false), height - lineSpacing + 1, -1, 12, 0, 0);
                }
            }
        } else if (screen == 10) {
            animation.paint(graphics);
            graphics.setClip(0, 0, width, height);
            graphics.setColor(65793);
            // scanline overlay
            for (int y = 0; y < height; y += 2) {
                graphics.drawLine(0, y, width, y);
            }
            graphics.setColor(colors[4]);
            graphics.setClip(0, 0, width, height);
            int top = firstItemY - (padding >> 1);
            // Shift binds looser than subtraction here, so this is ((height/2) - top) * 2. That
            // centres the band on the screen middle, e.g. height 160 and top 50 give 60 px,
            // spanning 50 to 110.
            int bandHeight = (height >> 1) - top << 1;
            graphics.setColor(11583978);
            graphics.fillRect(0, top, width, bandHeight);
            drawItem(graphics, top - itemHeight, getString(6), 0, false);
            if (compactMode) {
                // Lines are spaced 1.25 line heights apart and the block is centred vertically,
                // e.g. 3 lines with step 10 start 15 px above the middle.
                int step = lineSpacing + (lineSpacing >> 2);
                String[] lines = wrapText(getString(31), width - sideMargin, 8, -1);
                for (int n = 0; n < lines.length; n++) {
                    drawText(graphics, lines[n], width - textWidth(lines[n], -1, false) >> 1,
                            (height >> 1) - (lines.length * step >> 1) + n * step, -1, 8, 1, 0);
                }
            } else if (bannerHeight > 10) {
                // Centres the info box vertically; boxes of 10 px or less fall through to the
                // menu.
                int boxTop = height - bannerHeight >> 1;
                drawHighlight(graphics, 0, boxTop, width, bannerHeight);
                drawItem(graphics, boxTop - itemHeight, bottomMessage, 0, false);
                altTextPanel.draw(graphics);
            } else {
                drawMenu(graphics);
            }
        } else if (screen == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setColor(128);
            int progress = loadStep + 1;
            if (progress > 12) {
                progress = 12;
            }
            FlagLoader.drawBar(graphics, 0, height - (barHeight >> 1), width * progress / 12, barHeight, 16760832, 16744448, false);
        } else if (screen != 2 && screen != 1) {
            if (screen != 33 && screen != 79) {
                if (screen == 6) {
                    drawPanel(graphics, getString(10), false);
                    messageBox.draw(graphics);
                } else if (screen == 5) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    drawPanel(graphics, "", true);
                } else if (screen == 8) {
                    drawScreen(graphics, getString(isDemo ? 151 : 19));
                    drawMenu(graphics);
                } else if (screen != 13 && screen != 15) {
                    if (screen != 14 && screen != 50 && screen != 54 && screen != 78 && screen != 55) {
                        if (screen >= 36 && screen <= 39) {
                            int titleId = 34;
                            if (screen == 36) {
                                titleId = 18;
                            } else if (screen == 38) {
                                titleId = 159;
                            } else if (screen == 39) {
                                titleId = 169;
                            }
                            drawPanel(graphics, getString(titleId), false);
                            messageBox.draw(graphics);
                        } else if (screen == 69) {
                            graphics.setColor(16316663);
                            graphics.fillRect(0, 0, width, height);
                            // Centres the logo horizontally and inside a span as tall as the
                            // message box content, counted from the top.
                            graphics.drawImage(logo, width - logo.getWidth() >> 1, messageBox.contentHeight(true) - logo.getHeight() >> 1, 20);
                            messageBox.draw(graphics);
                            if (rightText != "") {
                                drawMenu(graphics);
                            }
                        } else if (screen != 58 && screen != 66 && screen != 53) {
                            if (screen != 64 && screen != 81 && screen != 65) {
                                if (screen != 67 && screen != 86 && screen != 84 && screen != 89) {
                                    if (screen == 88) {
                                        drawPanel(graphics, getString(226), false);
                                        int[] columns = {0, 1100, 0};
                                        drawTable(graphics, tableRows, sideMargin >> 1, contentTop + padding, width - sideMargin,
                                                height - barHeight - contentTop - (padding << 1), true, cursor, 5, columns);
                                        if (popupVisible) {
                                            drawPopup(graphics);
                                        }
                                    } else if (screen != 52 && screen != 51) {
                                        if (screen == 72) {
                                            drawPanel(graphics, getString(173), false);
                                            int[] columns = {0, 1100, 0};
                                            drawTable(graphics, tableRows, sideMargin >> 1, contentTop + (lineSpacing * 3 >> 2), width - sideMargin,
                                                    height - barHeight - contentTop - (lineSpacing * 3 >> 1), true, cursor, 0, columns);
                                            if (this.currentIndex == 1) {
                                                // name entry overlay
                                                String sample = "WWWWWWWWWW";
                                                // The name-entry box runs from 3 padding above the
                                                // middle to 2 padding below it.
                                                drawHighlight(graphics, 1, (height >> 1) - (padding << 1) - padding, width - 2, (padding << 2) + padding);
                                                String[] lines;
                                                // A prompt that wraps into exactly two lines is
                                                // stacked above the middle; any other wrap count
                                                // draws the whole string on one line.
                                                if ((lines = wrapText(getString(174), width - (sideMargin << 1), 16, -1)).length == 2) {
                                                    drawText(graphics, lines[0], width - textWidth(lines[0], -1, false) >> 1,
                                                            (height >> 1) - (padding << 1) - (padding >> 1), -1, 16, 0, 0);
                                                    drawText(graphics, lines[1], width - textWidth(lines[1], -1, false) >> 1,
                                                            (height >> 1) - padding - (padding >> 1), -1, 16, 0, 0);
                                                } else {
                                                    drawText(graphics, getString(174), width - textWidth(getString(174), -1, false) >> 1,
                                                            (height >> 1) - padding - padding, -1, 16, 0, 0);
                                                }
                                                int centerY = height >> 1;
                                                for (int n = 0; n < 10; n++) {
                                                    String letter;
                                                    if (' ' == nameChars[n]) {
                                                        letter = " ";
                                                    } else {
                                                        letter = "" + nameChars[n];
                                                    }
                                                    // Ten cells of one "W" width plus a 2 px gap,
                                                    // centred as a row, with each letter centred in its
                                                    // cell. For example, W = 8 gives 10 px cells.
                                                    // nameChars must hold at least 10 characters.
                                                    drawText(graphics, letter,
                                                            (width - textWidth(sample, 2, true) >> 1) + n * (2 + textWidth("W", 0, true))
                                                            + (textWidth("W", 0, true) - textWidth(letter, 0, true) >> 1), height >> 1, 0,
                                                            cursorPos == n ? 4 : 0, 0, 0);
                                                    if (cursorPos == n) {
                                                        // The "{" glyph under the current cell marks the
                                                        // cursor.
                                                        drawText(graphics, "{",
                                                                (width - textWidth(sample, 2, true) >> 1) + n * (2 + textWidth("W", 0, true))
                                                                + (textWidth("W", 0, true) - textWidth("{", 0, true) >> 1),
                                                                (height >> 1) + padding, 0, 4, 0, 0);
                                                    }
                                                }
                                                int left = width - textWidth(sample, 2, true) >> 1;
                                                int right = (width - textWidth(sample, 2, true) >> 1) + textWidth(sample, 2, true);
                                                // The side arrows show on 3 of every 8 ticks.
                                                if ((animTick & 7) < 3) {
                                                    drawText(graphics, "<", left - 4 - textWidth("<", -1, false), centerY, 0, 0, 0, 0);
                                                    drawText(graphics, ">", right + 4, centerY, 0, 0, 0, 0);
                                                }
                                            }
                                        } else if (screen == 35) {
                                            drawPanel(graphics, getString(172), false);
                                            graphics.setClip(0, 0, width, height);
                                            int blockHeight = (padding << 1) + (lineSpacing << 1);
                                            if (icon != null) {
                                                blockHeight += icon.getHeight();
                                            }
                                            int spacing = height - contentTop - barHeight - blockHeight >> 2;
                                            int labelY = contentTop + (padding >> 1) + spacing;
                                            int labelX = width - textWidth(playerName, -1, true) >> 1;
                                            if (flagLoader != null) {
                                                // The flag sits three quarters of a frame left of
                                                // the centred label, and the label then moves right
                                                // by the same amount. With a 16 px frame, the flag
                                                // moves 12 px left and the label 12 px right,
                                                // keeping the pair centred.
                                                int flagX = labelX - (flagLoader.getWidth(0) * 3 >> 2);
                                                // playerFlag indexes table and must be in
                                                // 0 to 20.
                                                int frame = table[playerFlag];
                                                flagLoader.draw(graphics, flagX, labelY - (flagLoader.getHeight(0) - padding >> 1), frame);
                                                labelX = flagX + (flagLoader.getWidth(0) * 3 >> 1);
                                            }
                                            drawText(graphics, playerName, labelX, labelY, -1, 0, 0, 0);
                                            int rowY = labelY + (padding + (padding >> 1)) + spacing;
                                            graphics.setClip(0, 0, width, height);
                                            int freeHeight = height - barHeight - rowY - (lineSpacing >> 1);
                                            // Rows are at least 1.5 line heights and grow to fill
                                            // the free height above the softkey bar.
                                            int rowHeight = lineSpacing + (lineSpacing >> 1);
                                            if (freeHeight > rowHeight) {
                                                rowHeight = freeHeight;
                                            }
                                            // The bar starts after the width of this label, so
                                            // every row lines up with it.
                                            int labelWidth = textWidth(getString(124), -1, false);
                                            // Separator lines are drawn above and below each row.
                                            drawSeparator(graphics, rowY);
                                            for (int n = 0; n < 1; n++) {
                                                int textOffset = rowHeight - lineSpacing >> 1;
                                                int nameId = 124;
                                                int percent = jumperStats[3];
                                                if (n == 1) {
                                                    nameId = 121;
                                                    percent = jumperStats[0];
                                                } else if (n == 2) {
                                                    nameId = 122;
                                                    percent = jumperStats[1];
                                                } else if (n == 3) {
                                                    nameId = 123;
                                                    percent = jumperStats[2];
                                                }
                                                drawText(graphics, getString(nameId), sideMargin, rowY + textOffset, -1, 16, 0, 0);
                                                drawText(graphics, "" + percent + "%",
                                                        width - sideMargin - textWidth("" + percent + "%", -1, false), rowY + textOffset, -1, 20, 0, 0);
                                                if (barTile != null) {
                                                    int barX = sideMargin + labelWidth + (lineSpacing >> 2);
                                                    // Width is left on the right for "100%", so the
                                                    // widest percentage never overlaps the bar.
                                                    int barWidth = width - barX - sideMargin - textWidth("100%", -1, false) - (lineSpacing >> 2);
                                                    int tileHeight = barTile.getHeight() >> 2;
                                                    int tileWidth = barTile.getWidth() >> 1;
                                                    int barOffset = rowHeight - tileHeight >> 1;
                                                    // empty bar: both caps, then the middle
                                                    graphics.setClip(barX, rowY + barOffset, barWidth, tileHeight);
                                                    graphics.drawImage(barTile, barX, rowY + barOffset - tileHeight, 20);
                                                    graphics.drawImage(barTile, barX + barWidth - (tileWidth << 1), rowY + barOffset - tileHeight, 20);
                                                    graphics.setClip(barX + tileWidth, rowY + barOffset, barWidth - (tileWidth << 1), tileHeight);
                                                    // The bar sprite is read as a grid of two columns
                                                    // and four rows (tileWidth = width/2, tileHeight =
                                                    // height/4). Shifting the draw up by 1 or 3 tile
                                                    // heights under a one-row clip selects the empty
                                                    // caps or the empty middle. The right cap is drawn
                                                    // at barWidth - 2*tileWidth so that its right column
                                                    // lands on the bar's right edge.
                                                    for (int x = barX + tileWidth; x < barX + barWidth - (tileWidth << 1); x += tileWidth << 1) {
                                                        graphics.drawImage(barTile, x, rowY + barOffset - tileHeight * 3, 20);
                                                    }
                                                    // filled part
                                                    int filled;
                                                    // Fill width is proportional to percent, e.g. 50% of
                                                    // a 120 px bar gives 60 px. The clip then reveals
                                                    // the filled caps (row 0) and filled middle (row 2)
                                                    // only up to that width, and nothing is drawn at 0%.
                                                    if ((filled = percent * barWidth / 100) > 0) {
                                                        graphics.setClip(barX, rowY + barOffset, filled, tileHeight);
                                                        graphics.drawImage(barTile, barX, rowY + barOffset, 20);
                                                        graphics.drawImage(barTile, barX + barWidth - (tileWidth << 1), rowY + barOffset, 20);
                                                        // Caps the filled middle at barWidth - tileWidth so
                                                        // the middle tiles stop where the right cap begins;
                                                        // the caps above were already clipped to the
                                                        // uncapped width.
                                                        if (filled > barWidth - tileWidth) {
                                                            filled = barWidth - tileWidth;
                                                        }
                                                        graphics.setClip(barX, rowY + barOffset, filled, tileHeight);
                                                        for (int x = barX + tileWidth; x < barX + filled; x += tileWidth << 1) {
                                                            graphics.drawImage(barTile, x, rowY + barOffset - (tileHeight << 1), 20);
                                                        }
                                                    }
                                                }
                                                rowY += rowHeight;
                                                drawSeparator(graphics, rowY);
                                            }
                                        }
                                    } else {
                                        drawPanel(graphics, screen == 52 ? getString(25) : getString(24), false);
                                        drawMenu(graphics);
                                        int y = contentTop + (padding >> 1);
                                        if (icon != null) {
                                            // currentIndex indexes achievements (11 entries) on
                                            // screen 52 and trophies (4 entries) on screen 51.
                                            boolean unlocked = screen == 52 ? achievements[this.currentIndex] : trophies[this.currentIndex];
                                            int iconWidth = icon.getWidth();
                                            int iconHeight = icon.getHeight();
                                            int iconX = width - iconWidth >> 1;
                                            graphics.setClip(iconX, y, iconWidth, iconHeight >> 1);
                                            // The icon holds two stacked halves and the clip shows
                                            // one half. Unlocked entries use the top half; locked
                                            // ones shift up by half a height to show the bottom
                                            // half.
                                            graphics.drawImage(icon, iconX, y - (!unlocked ? iconHeight >> 1 : 0), 20);
                                            y = y + (iconHeight >> 1) + (padding >> 1);
                                        }
                                        int lineY = y + (padding + (padding >> 1));
                                        // Screens shorter than 160 px pull the line up by padding
                                        // - 2 to save space.
                                        if (height < 160) {
                                            lineY -= padding - 2;
                                        }
                                        drawSeparator(graphics, lineY);
                                        if (screen == 52) {
                                            messageBox.draw(graphics);
                                        }
                                        if (screen == 51) {
                                            int value = 0;
                                            if (this.currentIndex == 0) {
                                                value = loadInt(250);
                                            }
                                            if (this.currentIndex == 1) {
                                                value = loadInt(251);
                                            }
                                            if (this.currentIndex == 2) {
                                                value = loadInt(252);
                                            }
                                            if (this.currentIndex == 3) {
                                                value = loadInt(253);
                                            }
                                            int total = loadInt(250) + loadInt(251) + loadInt(252) + loadInt(253);
                                            // Negative stats are shown as 0; the total is summed
                                            // before the clamp.
                                            if (value < 0) {
                                                value = 0;
                                            }
                                            if (total < 0) {
                                                total = 0;
                                            }
                                            // The remaining height is split into two halves, the
                                            // value in the first and the total in the second.
                                            int section = height - barHeight - lineY >> 1;
                                            String valueLabel = getString(230) + ": ";
                                            String valueText = "" + value;
                                            int valueX = width - textWidth(valueLabel, -1, true) - textWidth(valueText, -1, true) >> 1;
                                            int valueY = lineY + (section >> 1) - (padding >> 1);
                                            drawText(graphics, valueLabel, valueX, valueY, -1, 0, 0, 0);
                                            drawText(graphics, valueText, valueX + textWidth(valueLabel, -1, true), valueY, -1, 4, 0, 0);
                                            int secondLineY = lineY + section;
                                            drawSeparator(graphics, secondLineY);
                                            String totalLabel = getString(229) + ": ";
                                            String totalText = "" + total;
                                            int totalX;
                                            // If the label and total do not fit on one line (the
                                            // centred x is not positive), they are stacked on two
                                            // centred lines instead.
                                            if ((totalX = width - textWidth(totalLabel, -1, true) - textWidth(totalText, -1, true) >> 1) > 0) {
                                                int totalY = secondLineY + (section >> 1) - (padding >> 1);
                                                drawText(graphics, totalLabel, totalX, totalY, -1, 0, 0, 0);
                                                drawText(graphics, totalText, totalX + textWidth(totalLabel, -1, true), totalY, -1, 4, 0, 0);
                                            } else {
                                                int totalY = secondLineY + (section >> 1) - (padding >> 1);
                                                drawText(graphics, totalLabel, width - textWidth(totalLabel, -1, true) >> 1, totalY - (padding >> 1), -1, 0, 0, 0);
                                                drawText(graphics, totalText, width - textWidth(totalText, -1, true) >> 1, totalY + (padding >> 1), -1, 4, 0, 0);
                                            }
                                        }
                                    }
                                } else {
                                    int titleId = 70;
                                    if (screen == 86) {
                                        titleId = 204;
                                    }
                                    if (screen == 84) {
                                        titleId = 206;
                                    }
                                    if (screen == 89) {
                                        titleId = 205;
                                    }
                                    drawPanel(graphics, getString(titleId), false);
                                    if (screen == 86 || screen == 84 || screen == 89) {
                                        int nameY = contentTop + (padding >> 1);
                                        String name = levelNames[selectedLevel];
                                        int nameX = width - textWidth(name, -1, false) >> 1;
                                        if (flagLoader != null) {
                                            int flagGap = lineSpacing >> 1;
                                            // Moves the name right by half of the flag width plus
                                            // gap, so flag, gap and name are centred together.
                                            nameX += flagLoader.getWidth(0) + flagGap >> 1;
                                            flagLoader.draw(graphics, nameX - flagLoader.getWidth(0) - flagGap, nameY + (lineSpacing - flagLoader.getHeight(0)),
                                                    table[levelData[selectedLevel][3]]);
                                        }
                                        drawText(graphics, name, nameX, nameY, -1, 16, 0, 0);
                                    }
                                    int top = contentTop + padding + lineSpacing;
                                    // Eight paddings plus a quarter padding, e.g. padding 12 gives
                                    // 99 px.
                                    int tableHeight = (padding << 1 << 2) + (padding >> 2);
                                    int spacing = height - barHeight - padding - top - tableHeight >> 1;
                                    if (finalPlace == 1) {
                                        int blockHeight = tableHeight + (padding << 2);
                                        if (icon != null) {
                                            blockHeight += icon.getHeight() >> 1;
                                        }
                                        // With finalPlace 1 the free height is split into three
                                        // gaps instead of two.
                                        spacing = (height - barHeight - padding - top - blockHeight) / 3;
                                    }
                                    // A side effect of drawing: when finalPlace 1 leaves less than
                                    // 6 px of spacing, compactMode is switched on and stays on for
                                    // later frames. That changes this layout and the popup
                                    // handling at the end of render.
                                    if (spacing < 6 && finalPlace == 1) {
                                        compactMode = true;
                                        int blockHeight = (padding << 1 << 2) + (padding >> 2);
                                        spacing = height - barHeight - padding - top - blockHeight >> 1;
                                    }
                                    if (menuState[0] == 1 && compactMode) {
                                        int blockHeight = padding << 2;
                                        if (icon != null) {
                                            blockHeight += icon.getHeight() >> 1;
                                        }
                                        spacing = height - barHeight - padding - top - blockHeight >> 1;
                                    }
                                    int y = top + spacing;
                                    if (menuState[0] == 0) {
                                        drawText(graphics, getString(142), width - textWidth(getString(142), -1, false) >> 1, y, -1, 16, 0, 0);
                                        if (screen == 67) {
                                            int[] columns = {0, 1100, 0};
                                            drawTable(graphics, tableRows, sideMargin >> 1, y + padding, width - sideMargin, (padding + (padding >> 1)) * 3,
                                                    false, cursor, 0, columns);
                                        } else {
                                            // Screen 84 gets 5 paddings of list height; the others
                                            // get 7.5 paddings plus 4 px. For padding 12 that is
                                            // 60 and 94 px.
                                            drawTable(graphics, tableRows, sideMargin >> 1, y + padding, width - sideMargin,
                                                    (padding << 1) * 3 - (screen == 84 ? padding : -(padding + (padding >> 1) + 4)),
                                                    true, false, cursor, 1);
                                        }
                                        y += spacing + (padding << 1 << 2) + (padding >> 1);
                                    }
                                    // The bonus block shows below the table in normal mode, or
                                    // alone once compactMode is on and menuState[0] is 1.
                                    if (finalPlace == 1 && (menuState[0] == 0 && !compactMode || menuState[0] == 1 && compactMode)) {
                                        drawText(graphics, getString(127), width - textWidth(getString(127), -1, true) >> 1, y, -1, 4, 0, 0);
                                        int iconY = y + (padding << 1);
                                        if (icon != null) {
                                            graphics.setClip(0, iconY, width, icon.getHeight() >> 1);
                                            graphics.drawImage(icon, width - icon.getWidth() >> 1, iconY, 20);
                                            iconY += (icon.getHeight() >> 1) + padding;
                                        }
                                        // The note is wrapped only when it is wider than the
                                        // screen minus margins.
                                        if (textWidth(getString(209), -1, false) < width - sideMargin) {
                                            drawText(graphics, getString(209), width - textWidth(getString(209), -1, false) >> 1, iconY, -1, 16, 0, 0);
                                        } else {
                                            int lineY = iconY - (lineSpacing >> 1);
                                            String[] lines = wrapText(getString(209), width - (sideMargin >> 1), 16, -1);
                                            for (int n = 0; n < lines.length; n++) {
                                                drawText(graphics, lines[n], width - textWidth(lines[n], -1, false) >> 1, lineY, -1, 16, 0, 0);
                                                lineY += lineSpacing;
                                            }
                                        }
                                    }
                                }
                            } else if (screen == 65) {
                                drawPanel(graphics, getString(171), false);
                                drawTable(graphics, tableRows, sideMargin >> 1, contentTop + padding, width - sideMargin,
                                        height - barHeight - contentTop - (padding << 1), true, true, cursor, 3);
                            } else {
                                drawPanel(graphics, getString(126), false);
                                int[] columns = {0, 1100, 0};
                                drawTable(graphics, tableRows, sideMargin >> 1, contentTop + padding, width - sideMargin,
                                        height - barHeight - contentTop - (padding << 1), true, cursor, 0, columns);
                            }
                        } else {
                            if (screen == 53) {
                                drawPanel(graphics, getString(26), false);
                            } else if (gameMode == 3) {
                                drawPanel(graphics, getString(22), false);
                            } else if (gameMode == 4) {
                                drawPanel(graphics, getString(70), false);
                            } else if (gameMode == 7) {
                                drawPanel(graphics, getString(206), false);
                            } else if (gameMode == 8) {
                                drawPanel(graphics, getString(204), false);
                            } else if (gameMode == 11) {
                                drawPanel(graphics, getString(205), false);
                            } else if (gameMode != 9 && gameMode != 10) {
                                drawPanel(graphics, "", false);
                            } else {
                                drawPanel(graphics, getString(130), false);
                            }
                            if (screen == 58) {
                                // Drawing screen 58 stores the highlighted entry as selectedLevel;
                                // screen 66 then reads it at 485.
                                selectedLevel = this.currentIndex;
                            }
                            drawMenu(graphics);
                            int y = contentTop + (padding >> 1);
                            int levelIndex = this.currentIndex;
                            if (screen == 66) {
                                levelIndex = selectedLevel;
                            }
                            // On these screens flagLoader and itemX must be set, and
                            // currentIndex must index itemX.
                            flagLoader.draw(graphics, itemX[this.currentIndex],
                                    firstItemY + (gap >> 1) + (padding - flagLoader.getHeight(0) >> 1), levelData[levelIndex][3], 0);
                            int lineY = y + (padding + (padding >> 1));
                            drawSeparator(graphics, lineY);
                            // blinking lock icon for a level that is not unlocked yet
                            if (screen == 58 && icon != null && (unlockedMask & 1 << selectedLevel) == 0 && (animTick & 7) > 3) {
                                int offset = -padding - (icon.getHeight() >> 1);
                                graphics.setClip(0, 0, width, height);
                                graphics.drawImage(icon, width - icon.getWidth() >> 1, lineY + offset, 20);
                            }
                            if (screen == 53) {
                                int freeHeight = height - lineY - barHeight;
                                boolean fitsOnOneLine = true;
                                // The widest expected value "999.9M" decides whether both
                                // label/value pairs fit on one line. If either is too wide, each
                                // pair is split onto two lines.
                                if (textWidth(getString(58) + ": 999.9M", -1, false) > width) {
                                    fitsOnOneLine = false;
                                }
                                if (fitsOnOneLine && textWidth(getString(133) + ": 999.9M", -1, false) > width) {
                                    fitsOnOneLine = false;
                                }
                                if (fitsOnOneLine) {
                                    // Rows sit at one third and two thirds of the free height.
                                    int rowY = lineY + (freeHeight / 3 - (lineSpacing >> 1));
                                    String label = getString(58);
                                    String value = " " + levelData[this.currentIndex][1] + "M";
                                    int x = width - textWidth(label + value, -1, false) >> 1;
                                    drawText(graphics, label, x, rowY, -1, 16, 0, 0);
                                    drawText(graphics, value, x + textWidth(label, -1, false), rowY, -1, 20, 0, 0);
                                    int secondY = rowY + freeHeight / 3;
                                    String bestLabel = getString(133) + ":";
                                    // Best values are stored in half units, e.g. 25 shows " 12.5M"
                                    // and 24 shows " 12.0M". The value -1 means none, which shows
                                    // an empty string.
                                    String bestValue = personalBests[this.currentIndex] == -1 ? ""
                                            : " " + (personalBests[this.currentIndex] >> 1)
                                            + ((personalBests[this.currentIndex] & 1) == 1 ? ".5" : ".0") + "M";
                                    int bestX = width - textWidth(bestLabel + bestValue, -1, false) >> 1;
                                    drawText(graphics, bestLabel, bestX, secondY, -1, 16, 0, 0);
                                    drawText(graphics, bestValue, bestX + textWidth(bestLabel, -1, false), secondY, -1, 20, 0, 0);
                                } else {
                                    int rowY = lineY + (freeHeight / 3 - lineSpacing);
                                    String label = getString(58);
                                    String value = " " + levelData[this.currentIndex][1] + "M";
                                    drawText(graphics, label, width - textWidth(label, -1, false) >> 1, rowY, -1, 16, 0, 0);
                                    drawText(graphics, value, width - textWidth(value, -1, false) >> 1, rowY + lineSpacing, -1, 20, 0, 0);
                                    int secondY = rowY + freeHeight / 3;
                                    String bestLabel = getString(133) + ":";
                                    String bestValue = personalBests[this.currentIndex] == -1 ? ""
                                            : " " + (personalBests[this.currentIndex] >> 1)
                                            + ((personalBests[this.currentIndex] & 1) == 1 ? ".5" : ".0") + "M";
                                    drawText(graphics, bestLabel, width - textWidth(bestLabel, -1, false) >> 1, secondY, -1, 16, 0, 0);
                                    drawText(graphics, bestValue, width - textWidth(bestValue, -1, false) >> 1, secondY + lineSpacing, -1, 20, 0, 0);
                                }
                            } else {
                                messageBox.draw(graphics);
                            }
                            // In compactMode a hint row with string 138 is added unless hint
                            // controls are already shown.
                            if (compactMode) {
                                if (!popupVisible) {
                                    showPopup("", getString(138), null);
                                }
                                drawPopup(graphics);
                            }
                        }
                    } else {
                        int titleId = 15;
                        switch (screen) {
                            case 50:
                                titleId = 28;
                                break;
                            case 54:
                                titleId = 27;
                                break;
                            case 78:
                                titleId = 130;
                                break;
                            default:
                                break;
                        }
                        if (screen == 55) {
                            switch (gameMode) {
                                case 4:
                                    titleId = 70;
                                    break;
                                case 7:
                                    titleId = 206;
                                    break;
                                case 8:
                                    titleId = 204;
                                    break;
                                case 9:
                                    titleId = 207;
                                    break;
                                default:
                                    break;
                            }
                        }
                        drawScreen(graphics, titleId == -1 ? "" : getString(titleId));
                        drawMenu(graphics);
                    }
                } else {
                    drawPanel(graphics, getString(16), false);
                    messageBox.draw(graphics);
                }
            } else {
                drawPanel(graphics, screen == 33 ? getString(110) : getString(130), false);
                boolean[] visible = {false, false, false, false};
                int[] sectionHeights = {0, 0, 0, 0};
                visible[0] = true;
                visible[1] = true;
                visible[2] = true;
                if (screen == 33) {
                    visible[3] = true;
                }
                if (visible[0]) {
                    sectionHeights[0] = (lineSpacing << 1) + padding + (padding * 3 >> 2);
                }
                if (visible[1]) {
                    sectionHeights[1] = lineSpacing << 1;
                    // flagLoader must be non-null here because its frame height sizes this
                    // section.
                    sectionHeights[1] += flagLoader.getHeight(0);
                    sectionHeights[1] += lineSpacing >> 1;
                }
                if (visible[2]) {
                    sectionHeights[2] = lineSpacing << 1;
                    sectionHeights[2] += padding << 1;
                }
                if (visible[3]) {
                    sectionHeights[3] = (lineSpacing << 1) + padding;
                }
                int totalHeight = 0;
                int visibleCount = 0;
                for (int n = 0; n < sectionHeights.length; n++) {
                    totalHeight += sectionHeights[n];
                }
                for (int n = 0; n < visible.length; n++) {
                    if (visible[n]) {
                        visibleCount++;
                    }
                }
                // Leftover height is shared evenly among the visible sections; at least three are
                // always visible, so the divisor is never zero.
                int spacing = (height - contentTop - barHeight - (padding >> 1) - totalHeight) / visibleCount;
                int y = contentTop + (padding >> 2);
                int rightEdge = width - sideMargin - (sideMargin >> 1) - 6 - textWidth(">", -1, true);
                // Screen 79 in entry mode 0 replaces the name, flag and colour sections with the
                // number prompt, followed by the option section.
                if (screen == 79 && entryIndex == 0) {
                    visible[0] = false;
                    visible[1] = false;
                    visible[2] = false;
                    visible[3] = true;
                    sectionHeights[0] = (lineSpacing << 1) + padding + (lineSpacing >> 1);
                    sectionHeights[3] = (lineSpacing << 1) + padding;
                    int promptWidth = textWidth(getString(217), -1, false);
                    int maxWidth = width - (sideMargin << 1);
                    // A prompt wider than the margins gets 1.5 extra line heights for its second
                    // line.
                    if (promptWidth > maxWidth) {
                        sectionHeights[0] += lineSpacing + (lineSpacing >> 1);
                    }
                    spacing = (height - contentTop - barHeight - (padding << 1) - sectionHeights[0] - sectionHeights[3]) / 4;
                    int lineY = y + spacing;
                    drawSeparator(graphics, lineY);
                    int textY = lineY + (spacing >> 1) + (lineSpacing >> 1);
                    int valueY;
                    if (promptWidth < maxWidth) {
                        drawText(graphics, getString(217), width - textWidth(getString(217), -1, false) >> 1, textY, -1,
                                8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
                        valueY = textY + ((lineSpacing >> 1) + lineSpacing);
                    } else {
                        // In this branch the prompt is expected to wrap into at least two lines;
                        // only the first two are drawn.
                        String[] lines = wrapText(getString(217), maxWidth - 2, 16, -1);
                        drawText(graphics, lines[0], width - textWidth(lines[0], -1, false) >> 1, textY, -1,
                                8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
                        drawText(graphics, lines[1], width - textWidth(lines[1], -1, false) >> 1, textY + lineSpacing + (lineSpacing >> 1), -1,
                                8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
                        valueY = textY + lineSpacing * 3;
                    }
                    // One "W" cell centred on the screen holds the number.
                    rightEdge = (width >> 1) + (1 + textWidth("W", 0, true) >> 1);
                    int valueX = rightEdge - (1 + textWidth("W", 0, true));
                    drawText(graphics, "" + playerCount, valueX, valueY, -1, menuState[0] == 0 ? 4 : 0, 0, 0);
                    if (menuState[0] == 0 && (animTick & 7) > 3) {
                        // Arrows only point where the value can still move, so the shown range is
                        // 2 to 4.
                        if (playerCount > 2) {
                            drawText(graphics, "<", valueX - 6 - textWidth("<", -1, true), valueY, 0, 0, 0, 0);
                        }
                        if (playerCount < 4) {
                            drawText(graphics, ">", rightEdge + 6, valueY, 0, 0, 0, 0);
                        }
                    }
                    y = lineY + (sectionHeights[0] + spacing);
                }
                if (visible[0]) {
                    drawSeparator(graphics, y);
                    int textY = y + (spacing >> 1) + (lineSpacing >> 1);
                    drawText(graphics, getString(104), width - textWidth(getString(104), -1, false) >> 1, textY, -1,
                            8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
                    int charY = textY + ((lineSpacing >> 1) + lineSpacing);
                    // Ten cells of "W" width plus 1 px, centred; with W = 8, the row is 90 px and
                    // its right edge is at width/2 + 45.
                    rightEdge = (width >> 1) + (10 * (1 + textWidth("W", 0, true)) >> 1);
                    int charX = rightEdge - 10 * (1 + textWidth("W", 0, true));
                    for (int n = 0; n < 10; n++) {
                        String letter;
                        if (' ' == nameChars[n]) {
                            letter = " ";
                        } else {
                            letter = "" + nameChars[n];
                        }
                        drawText(graphics, letter, charX + n * (1 + textWidth("W", 0, true)), charY, 0, menuState[0] == 0 ? 4 : 0, 0, 0);
                    }
                    if (menuState[0] == 0 && (animTick & 7) > 3) {
                        drawText(graphics, "<", charX - 6 - textWidth("<", -1, true), charY, 0, 0, 0, 0);
                        drawText(graphics, ">", rightEdge + 6, charY, 0, 0, 0, 0);
                    }
                    int cursorY = charY + (padding * 3 >> 2);
                    if (menuState[0] == 0 && (animTick & 7) > 3) {
                        drawText(graphics, "{", charX + cursorPos * (1 + textWidth("W", 0, true)), cursorY, -1,
                                menuState[0] == 0 ? 4 : 0, 0, 0);
                    }
                    y += sectionHeights[0] + spacing;
                }
                if (visible[1]) {
                    drawSeparator(graphics, y);
                    int textY = y + (spacing >> 1) + (lineSpacing >> 1);
                    drawText(graphics, getString(177), width - textWidth(getString(177), -1, false) >> 1, textY, -1,
                            8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
                    int flagY = textY + ((lineSpacing >> 1) + lineSpacing);
                    int flagX = rightEdge;
                    if (flagLoader != null) {
                        rightEdge = (width >> 1) + (flagLoader.getWidth(0) >> 1);
                        flagX = rightEdge - flagLoader.getWidth(0);
                        flagLoader.draw(graphics, flagX, flagY, table[menuState[2]]);
                        // Arrows are placed level with the flag's centre rather than its top.
                        flagY += flagLoader.getHeight(0) - padding >> 1;
                    }
                    if (menuState[0] == 1 && (animTick & 7) > 3) {
                        drawText(graphics, "<", flagX - 6 - textWidth("<", -1, true), flagY, 0, 0, 0, 0);
                        drawText(graphics, ">", rightEdge + 6, flagY, 0, 0, 0, 0);
                    }
                    y += sectionHeights[1] + spacing;
                }
                if (visible[2]) {
                    drawSeparator(graphics, y);
                    int textY = y + (spacing >> 1) + (lineSpacing >> 1);
                    drawText(graphics, getString(109), width - textWidth(getString(109), -1, false) >> 1, textY, -1,
                            8 + (menuState[0] == 2 ? 4 : 0), 0, 0);
                    int swatchY = textY + ((lineSpacing >> 1) + lineSpacing);
                    graphics.setClip(0, 0, width, height);
                    int swatchHeight = lineSpacing + (lineSpacing >> 1);
                    int swatchWidth = swatchHeight << 1;
                    int swatchRight = (width >> 1) + (swatchWidth >> 1);
                    int swatchX = swatchRight - swatchWidth;
                    // menuState[1] indexes the five bar colour pairs and must be in 0 to 4.
                    // menuState[2] indexes table and must be in 0 to 20.
                    graphics.setColor(barBackColors[menuState[1]]);
                    graphics.fillRect(swatchX, swatchY, swatchWidth, swatchHeight);
                    graphics.setColor(barFillColors[menuState[1]]);
                    graphics.fillRect(swatchX, swatchY, swatchWidth >> 1, swatchHeight);
                    FlagLoader.drawBar(graphics, swatchX, swatchY, swatchWidth, swatchHeight, barBackColors[menuState[1]], barFillColors[menuState[1]], false);
                    int arrowY = swatchY + (swatchHeight - padding >> 1);
                    if (menuState[0] == 2 && (animTick & 7) > 3) {
                        drawText(graphics, "<", swatchX - 6 - textWidth("<", -1, true), arrowY, 0, 0, 0, 0);
                        drawText(graphics, ">", swatchRight + 6, arrowY, 0, 0, 0, 0);
                    }
                    y += sectionHeights[2] + spacing;
                }
                if (visible[3]) {
                    drawSeparator(graphics, y);
                    int textY = y + (spacing >> 1) + (lineSpacing >> 1);
                    drawText(graphics, getString(239), width - textWidth(getString(239), -1, false) >> 1, textY, -1,
                            8 + (menuState[0] == 3 ? 4 : 0), 0, 0);
                    int optionY = textY + ((lineSpacing >> 1) + lineSpacing);
                    // Arrows are placed by the widest of the three options, so they stay put as
                    // the choice changes.
                    int widest = textWidth(getString(231), -1, true);
                    if (widest < textWidth(getString(232), -1, true)) {
                        widest = textWidth(getString(232), -1, true);
                    }
                    if (widest < textWidth(getString(233), -1, true)) {
                        widest = textWidth(getString(233), -1, true);
                    }
                    // Only 1 and 2 pick other options; every other value shows string 231.
                    int choice = loadInt(4);
                    int optionRight = (width >> 1) + (widest >> 1);
                    int optionLeft = (width >> 1) - (widest >> 1);
                    String option = getString(231);
                    if (choice == 1) {
                        option = getString(232);
                    }
                    if (choice == 2) {
                        option = getString(233);
                    }
                    drawText(graphics, option, width - textWidth(option, -1, true) >> 1, optionY, -1, menuState[0] == 3 ? 4 : 0, 0, 0);
                    if (menuState[0] == 3 && (animTick & 7) > 3) {
                        drawText(graphics, "<", optionLeft - 6 - textWidth("<", -1, true), optionY, 0, 0, 0, 0);
                        drawText(graphics, ">", optionRight + 6, optionY, 0, 0, 0, 0);
                    }
                    y += sectionHeights[3] + spacing;
                }
                drawSeparator(graphics, y);
            }
        } else {
            graphics.setColor(16316663);
            graphics.fillRect(0, 0, width, height);
            if (logo != null) {
                graphics.drawImage(logo, width - logo.getWidth() >> 1, height - logo.getHeight() >> 1, 20);
            } else {
                // Text used when the logo image is not available; screen 1 gets the second string.
                String s = "SAMPLE STUDIO";
                if (screen == 1) {
                    s = "SAMPLE PUBLISHER";
                }
                drawText(graphics, s, width - textWidth(s, -1, false) >> 1, height - lineSpacing >> 1, -1, 20, 0, 0);
            }
        }
        if (screen != 30 && screen != 70) {
            if (screen == 9) {
                drawScreen(graphics, getString(9));
                drawMenu(graphics);
            } else if (screen == 40) {
                drawScreen(graphics, getString(240));
                drawMenu(graphics);
            } else if (screen == 7) {
                // Popups drawn after this point are confined to the softkey strip, until the
                // softkey block resets the clip.
                graphics.setClip(0, height - barHeight, width, barHeight);
            }
        } else if (screen == 70) {
            drawPanel(graphics, "", false);
            messageBox.draw(graphics);
        } else {
            // Screen 30 titles its panel with message when set, else string 228.
            if (message != null) {
                drawPanel(graphics, message, false);
            } else {
                drawPanel(graphics, getString(228), false);
            }
            messageBox.draw(graphics);
        }
        // With compactMode on, drawPopup runs on every screen except 10 and 11. Otherwise the
        // achievement popup runs only when one is unlocked, and never on screens 10 and 11.
        if (!compactMode || screen == 10 || screen == 11) {
            if (achievementUnlocked && screen != 10 && screen != 11) {
                if (!popupVisible) {
                    showPopup(getString(137), bottomMessage, achievementIcon);
                }
                // achievementStore.update runs once per unlock, guarded by achievementsDirty.
                // After that only draw is called each frame.
                if (!achievementsDirty) {
                    achievementStore.update();
                    achievementsDirty = true;
                }
                drawPopup(graphics);
            }
        } else {
            drawPopup(graphics);
        }
        if (achievementsDirty) {
            achievementStore.draw(graphics, true);
        }
        // The softkey bar is drawn after all popups so it stays on top.
        if (softkeysVisible) {
            graphics.setClip(0, 0, width, height);
            if (alwaysShowSoftkeys) {
                graphics.setClip(0, height - barHeight, width, barHeight);
                if (barBackground != null) {
                    for (int x = 0; x < width; x += barBackground.getWidth()) {
                        graphics.drawImage(barBackground, x, height - barHeight, 20);
                    }
                } else {
                    // Without a bar image the bar is two-toned: the lower half in a second colour
                    // and a 1 px line across the top.
                    int halfBar = barHeight >> 1;
                    graphics.setColor(colors[2]);
                    graphics.fillRect(0, height - barHeight, width, barHeight);
                    graphics.setColor(colors[3]);
                    graphics.fillRect(0, height - halfBar, width, halfBar);
                    graphics.setColor(colors[1]);
                    graphics.fillRect(0, height - barHeight, width, 1);
                }
            }
            // Centres the softkey text vertically in the bar.
            int textY = height - barHeight + (barHeight - lineSpacing >> 1);
            if (leftText != "") {
                drawText(graphics, leftText, 4, textY, -1, 20, 0, 0);
            }
            if (rightText != "") {
                drawText(graphics, rightText, -4, textY, -1, 20, 2, width - textWidth(rightText, -1, false));
            }
            if (centerText != "") {
                drawText(graphics, centerText, width - textWidth(centerText, -1, false) >> 1, textY, -1, 20, 0, 0);
            }
            if (pmIconImage != null) {
                int leftX = sideMargin >> 1;
                int iconY = height - barHeight + (barHeight - pmIconImage.getHeight() >> 1);
                int iconSize = pmIconImage.getHeight();
                if (indicatorOffsets[0] > -1) {
                    graphics.setClip(leftX, 0, iconSize, height);
                    // pmIconImage is a horizontal strip of square frames, each as wide as the
                    // image is tall. The offset picks a frame and the clip shows only that one; -1
                    // hides the indicator.
                    graphics.drawImage(pmIconImage, leftX - iconSize * indicatorOffsets[0], iconY, 20);
                }
                int rightX = width - (sideMargin >> 1) - iconSize;
                if (indicatorOffsets[1] > -1) {
                    graphics.setClip(rightX, 0, iconSize, height);
                    graphics.drawImage(pmIconImage, rightX - iconSize * indicatorOffsets[1], iconY, 20);
                }
            }
        }
        if (screen == 58 || screen == 53 || screen == 52 || screen == 51) {
            // items must be non-null on these screens; the current index is marked among
            // items.length entries.
            drawDots(graphics, screen == 58 ? selectedLevel : this.currentIndex, items.length);
        }
    }

   // Sets up a list without images and with the default font.
   private void configureSimple(int x, int y, int width, int height, String[] items, int gap, int ignoredFont, int fontType, int selectedFontType, int alignment, int selected, int ignoredValue, Image ignoredImageOn, Image ignoredImageOff, boolean centerImages, int ignoredMode) {
      // Always a single-item mode 0 list with no images and no slide-in; several parameters are
      // not used.
      this.configure(x, y, width, height, items, gap, -1, fontType, selectedFontType, alignment, selected, null, null, centerImages, 0, false);
   }

   public final void configure(int x, int y, int width, int height, String[] items, int gap, int letterSpacing, int fontType, int selectedFontType, int alignment, int selected, Image imageOn, Image imageOff, boolean centerImages, int mode, boolean slideIn) {
      this.left = x;
      this.areaTop = y;
      this.areaWidth = width;
      this.areaHeight = height;
      this.letterSpacing = letterSpacing;
      this.fontType = fontType;
      this.selectedFontType = selectedFontType;
      this.gap = gap;
      this.items = items;
      this.alignment = alignment;
      this.textWidths = null;
      this.itemX = null;
      if (mode == 1 && imageOn == null) {
         // Only a vertical list without images gets the doubled gap.
         this.gap = gap << 1;
      }

      this.listMode = mode;
      // Taken from the full width before mode 0 narrows it, so the scroll markers in paint sit a
      // quarter of the original width in from the right edge; e.g. width 200 gives 100, drawn 50
      // in.
      this.halfAreaWidth = this.areaWidth >> 1;
      if (this.listMode == 0) {
         // Mode 0 reserves room for the "< " and " >" arrows either side of the item.
         this.left += this.textWidth("< ", this.letterSpacing, this.fontType <= 4);
         this.areaWidth = this.areaWidth - this.textWidth("< ", this.letterSpacing, this.fontType <= 4) - this.textWidth(" >", this.letterSpacing, this.fontType <= 4);
      }

      this.buttonImageOn = imageOn;
      this.buttonImageOff = imageOff;
      this.centerImages = centerImages;

      this.margin = fontType < 8 ? this.padding : this.lineSpacing;

      this.rowHeight = this.margin + this.gap;
      if (this.buttonImageOn != null) {
         this.imageX = this.width - this.buttonImageOn.getWidth();
         // The image holds two stacked button states, so half its height is one row. Width is the
         // screen less two thirds of the image height; e.g. screen 240, image 60 high gives 200,
         // then left 20.
         this.areaWidth = this.width - (this.buttonImageOn.getHeight() / 3 << 1);
         this.left = this.width - this.areaWidth >> 1;
         // Centres the text in one half of the image; e.g. height 60 and spacing 10 gives (30 -
         // 10) / 2 = 10.
         this.imageOffsetY = (this.buttonImageOn.getHeight() >> 1) - (this.fontType > 4 ? this.lineSpacing : this.padding) >> 1;
         this.rowHeight = (this.buttonImageOn.getHeight() >> 1) + this.gap;
         if (this.centerImages) {
            this.imageX = this.left;
         }
      } else {
         this.imageX = this.left;
         this.imageOffsetY = 0;
      }

      this.itemOffsets = new int[this.items.length];
      this.itemAnimating = new boolean[this.items.length];

      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (slideIn) {
            // Starts each row off the right edge, every later row a further width/8 out so
            // they arrive one after another; e.g. screen 240, left 20 gives 220, 250, 280.
            this.itemOffsets[i] = this.width - this.left + (this.width >> 3) * i;
         } else {
            this.itemOffsets[i] = 0;
         }
      }

      this.scrollCounter = 0;
      this.scrollSpeed = this.initialSpeed;
      this.scrollPos = 0;
      this.scrollHoldTicks = 0;
      this.itemHoldTicks = new int[this.items.length];
      this.itemSpeeds = new int[this.items.length];
      this.itemScrollPos = new int[this.items.length];

      for (int i = 0; i < this.items.length; i++) {
         this.itemHoldTicks[i] = 0;
         this.itemSpeeds[i] = this.initialSpeed;
         this.itemScrollPos[i] = 0;
      }

      this.currentIndex = selected;
      this.visibleCount = 0;
      this.firstVisible = 0;

      this.itemX = new int[this.items.length];
      this.textWidths = new int[this.items.length];

      // Rows that fit between the top and bottom margins, capped at the item count; e.g. height
      // 200, margin 10, row 30 gives 6.
      int index = this.areaHeight - (this.margin << 1);
      this.visibleCount = index / this.rowHeight;
      this.visibleCount = this.visibleCount >= this.items.length ? this.items.length : this.visibleCount;
      // If only one item would be left out, all are shown, even though the last row then runs past
      // the area.
      if (this.visibleCount + 1 == this.items.length) {
         this.visibleCount = this.items.length;
      }

      // Centres the block vertically; the gap is added back because the last row has no gap after
      // it. E.g. height 200, 6 rows of 30, gap 6 gives top + 13.
      this.firstItemY = this.areaTop + (this.areaHeight - this.visibleCount * this.rowHeight + this.gap >> 1);
      if (this.listMode == 0) {
         this.firstItemY = this.areaTop + (this.areaHeight - this.rowHeight >> 1);
      }

      index = 0;

      while (true) {
         if (index >= this.items.length) {
            // An out-of-range selection falls back to the first item.
            if (this.currentIndex >= this.items.length) {
               this.currentIndex = 0;
            }

            // A selection past the first page becomes the top row, held back so the last page
            // stays full.
            if (this.currentIndex >= this.visibleCount) {
               this.firstVisible = this.currentIndex;
               if (this.firstVisible + this.visibleCount >= this.items.length) {
                  this.firstVisible = this.items.length - this.visibleCount;
               }
            }
            break;
         }

         String text = items[index];
         int ellipsisWidth = this.textWidth("...", this.letterSpacing, this.fontType <= 4);
         this.textWidths[index] = this.textWidth(text, this.letterSpacing, fontType < 8);
         // Only the alignment offsets use the clipped "..." text; textWidths keeps the full width
         // so the marquee knows how far to scroll.
         if (this.textWidths[index] >= this.areaWidth) {
            text = this.clipText(text, 0, this.letterSpacing, this.fontType, this.areaWidth - ellipsisWidth) + "...";
         }

         if (this.alignment == 1) {
            this.itemX[index] = this.left + (this.areaWidth - this.textWidth(text, this.letterSpacing, fontType < 8) >> 1);
         } else if (this.alignment == 2) {
            this.itemX[index] = this.left + this.areaWidth - this.textWidth(text, this.letterSpacing, fontType < 8);
         } else {
            this.itemX[index] = this.left;
         }

         index++;
      }
   }

   /**
    * Indices past the end are ignored; scroll state for the row is kept.
    */
   private void setItem(int index, String text) {
      if (index >= this.items.length) {
         return;
      }

      this.items[index] = text;
      int ellipsisWidth = this.textWidth("...", this.letterSpacing, this.fontType <= 4);
      this.textWidths[index] = this.textWidth(text, this.letterSpacing, this.fontType < 8);
      if (this.textWidths[index] >= this.areaWidth) {
         text = this.clipText(text, 0, this.letterSpacing, this.fontType, this.areaWidth - ellipsisWidth) + "...";
      }

      if (this.alignment == 1) {
         this.itemX[index] = this.left + (this.areaWidth - this.textWidth(text, this.letterSpacing, this.fontType < 8) >> 1);
      } else if (this.alignment == 2) {
         this.itemX[index] = this.left + this.areaWidth - this.textWidth(text, this.letterSpacing, this.fontType < 8);
      } else {
         this.itemX[index] = this.left;
      }
   }

   public final void moveCursor() {
      int previousIndex = this.currentIndex;
      // Mode 0 steps left and right, clamped at both ends with no wrap-around; every accepted key
      // flag is cleared so one press moves once.
      if (this.listMode == 0) {
         if (key4Pressed || leftPressed) {
            key4Pressed = false;
            leftPressed = false;
            this.currentIndex--;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            if (this.currentIndex < 0) {
               this.currentIndex = 0;
            }
         } else if (key6Pressed || rightPressed) {
            key6Pressed = false;
            rightPressed = false;
            this.currentIndex++;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            if (this.currentIndex >= this.items.length) {
               this.currentIndex = this.items.length - 1;
            }
         }
      } else if (!key2Pressed && !upPressed) {
         if (key8Pressed || downPressed) {
            key8Pressed = false;
            downPressed = false;
            this.currentIndex++;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            // The window follows the cursor down a row at a time; at the end it rests on the last
            // full page.
            if (this.currentIndex - this.firstVisible >= this.visibleCount) {
               this.firstVisible++;
            }

            if (this.currentIndex >= this.items.length) {
               this.currentIndex = this.items.length - 1;
               this.firstVisible = this.items.length - this.visibleCount;
            }

            // Keeps the cursor inside the window after the window was clamped.
            if (this.currentIndex >= this.firstVisible + this.visibleCount) {
               this.currentIndex = this.firstVisible + this.visibleCount - 1;
            }
         }
      } else {
         key2Pressed = false;
         upPressed = false;
         this.currentIndex--;
         this.scrollHoldTicks = 0;
         this.scrollPos = 0;
         this.scrollSpeed = this.initialSpeed;
         if (this.currentIndex < this.firstVisible) {
            this.firstVisible--;
         }

         if (this.currentIndex < 0) {
            this.currentIndex = 0;
            this.firstVisible = 0;
         }

         if (this.currentIndex < this.firstVisible) {
            this.currentIndex = this.firstVisible;
         }
      }

      // Slide-in: steps of width/10, then halving once within a step, then 1 per tick until
      // 0.
      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (this.itemOffsets[i] > width / 10) {
            this.itemOffsets[i] -= width / 10;
         } else if (this.itemOffsets[i] > 2) {
            this.itemOffsets[i] = this.itemOffsets[i] / 2;
         } else if (this.itemOffsets[i] > 0) {
            this.itemOffsets[i]--;
         }
      }

      if (previousIndex != this.currentIndex) {
         this.itemAnimating[this.currentIndex] = true;
      }

      // A newly selected row jerks to a negative offset and back: 0, -2, -4, -12, -36 on a 240
      // screen (stops past -16), then -12, -4, -1, +1, 0. Negative moves the text left and the
      // image right.
      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (this.itemAnimating[i]) {
            if (this.itemOffsets[i] < -2) {
               this.itemOffsets[i] = this.itemOffsets[i] + (this.itemOffsets[i] << 1);
            } else if (this.itemOffsets[i] < 2) {
               this.itemOffsets[i] -= 2;
            }

            if (this.itemOffsets[i] < -(width / 15)) {
               this.itemAnimating[i] = false;
            }
         } else if (this.itemOffsets[i] < -2) {
            this.itemOffsets[i] = this.itemOffsets[i] / 3;
         } else if (this.itemOffsets[i] < 0) {
            this.itemOffsets[i] = this.itemOffsets[i] + 2;
         }
      }

      // Marquee for mode 0: waits scrollDelay ticks, then moves scrollPos between 0 and
      // -(textWidth - areaWidth), reversing and waiting again at each end; e.g. text 300, area 200
      // swings between 0 and -100.
      if (this.textWidths[this.currentIndex] > this.areaWidth) {
         int ticks = this.scrollHoldTicks++;
         if (ticks > this.scrollDelay) {
            this.scrollPos -= this.scrollSpeed;
            if (this.scrollSpeed > 0 && this.scrollPos < -(this.textWidths[this.currentIndex] - this.areaWidth) || this.scrollSpeed < 0 && this.scrollPos > 0) {
               this.scrollSpeed = -this.scrollSpeed;
               this.scrollHoldTicks = 0;
            }
         }
      }

      // Every wide row keeps its own marquee running, selected or not and visible or not; hold
      // ticks only count for rows wider than the area.
      for (int i = 0; i < this.itemSpeeds.length; i++) {
         if (this.textWidths[i] > this.areaWidth && this.itemHoldTicks[i]++ > this.scrollDelay) {
            this.itemScrollPos[i] -= this.itemSpeeds[i];
            if (this.itemSpeeds[i] > 0 && this.itemScrollPos[i] < -(this.textWidths[i] - this.areaWidth) || this.itemSpeeds[i] < 0 && this.itemScrollPos[i] > 0) {
               this.itemSpeeds[i] = -this.itemSpeeds[i];
               this.itemHoldTicks[i] = 0;
            }
         }
      }
   }

   public final void drawMenu(Graphics graphics) {
      if (this.listMode == 0) {
         String text = this.items[this.currentIndex];
         int offset = 0;

         int textY = this.firstItemY + (this.gap >> 1);
         if (this.textWidths[this.currentIndex] > this.areaWidth) {
            offset = this.getTextOffset(text, this.scrollPos, this.letterSpacing, this.fontType);
            text = this.clipText(this.items[this.currentIndex], this.scrollPos, this.letterSpacing, this.fontType, this.areaWidth);
         }

         this.drawText(graphics, text, this.itemX[this.currentIndex] + offset, textY, this.letterSpacing, this.selectedFontType, 0, 0);
         // Arrows blink, shown in 4 of every 8 ticks, and each hides when there is nothing further
         // that way.
         if ((this.animTick & 7) > 3 && this.currentIndex != 0) {
            this.drawText(graphics, "<", this.left - this.textWidth("< ", this.letterSpacing, this.fontType <= 4), textY, 0, this.fontType, 0, 0);
         }

         if ((this.animTick & 7) <= 3 || this.items.length - 1 <= this.currentIndex) {
            return;
         }

         this.drawText(graphics, ">", this.left + this.areaWidth + this.textWidth(" ", this.letterSpacing, this.fontType <= 4), textY, 0, this.fontType, 0, 0);
      } else {
         for (int row = 0; row < this.visibleCount; row++) {
            int index = this.firstVisible + row;
            int rowY = this.firstItemY + row * this.rowHeight;
            String text = this.items[index];
            int offset = 0;
            if (this.textWidths[index] > this.areaWidth) {
               offset = this.getTextOffset(text, this.itemScrollPos[index], this.letterSpacing, this.fontType);
               text = this.clipText(this.items[index], this.itemScrollPos[index], this.letterSpacing, this.fontType, this.areaWidth);
            }

            // Only the selected row gets the highlight colour; every clipped row is drawn at its
            // marquee offset.
            if (index == this.currentIndex) {
               this.drawRowImage(graphics, this.imageX - this.itemOffsets[index], rowY, this.buttonImageOn, true);
               int textY = rowY + this.imageOffsetY;
               this.drawText(graphics, text, this.itemX[index] + offset + this.itemOffsets[index], textY, this.letterSpacing, this.selectedFontType, 0, 0);
            } else {
               this.drawRowImage(graphics, this.imageX - this.itemOffsets[index], rowY, this.buttonImageOn, false);
               int textY = rowY + this.imageOffsetY;
               this.drawText(graphics, text, this.itemX[index] + offset + this.itemOffsets[index], textY, this.letterSpacing, this.fontType, 0, 0);
            }
         }

         // "{" and "}" blink above and below the rows when items are hidden in that direction.
         if (this.firstVisible > 0 && (this.animTick & 7) > 3) {
            if (this.halfAreaWidth == -1) {
               this.drawText(graphics, "{", this.left + (this.areaWidth - this.textWidth("{", this.letterSpacing, this.fontType <= 4) >> 1), this.firstItemY - this.margin, 0, this.fontType, 0, 0);
            } else {
               this.drawText(
                  graphics,
                  "{",
                  this.left + this.areaWidth - (this.halfAreaWidth >> 1) - (this.textWidth("{", this.letterSpacing, this.fontType <= 4) >> 1),
                  this.firstItemY - this.margin,
                  0,
                  this.fontType,
                  0,
                  0
               );
            }
         }

         if (this.firstVisible + this.visibleCount >= this.items.length || (this.animTick & 7) <= 3) {
            return;
         }

         if (this.halfAreaWidth == -1) {
            this.drawText(
               graphics,
               "}",
               this.left + (this.areaWidth - this.textWidth("{", this.letterSpacing, this.fontType <= 4) >> 1),
               this.firstItemY + this.visibleCount * this.rowHeight - this.gap,
               0,
               this.fontType,
               0,
               0
            );
         } else {
            this.drawText(
               graphics,
               "}",
               this.left + this.areaWidth - (this.halfAreaWidth >> 1) - (this.textWidth("{", this.letterSpacing, this.fontType <= 4) >> 1),
               this.firstItemY + this.visibleCount * this.rowHeight - this.gap,
               0,
               this.fontType,
               0,
               0
            );
         }
      }
   }

   // Without an image a bar is filled; otherwise the upper or lower half of the image is drawn.
   private void drawRowImage(Graphics graphics, int x, int y, Image image, boolean selected) {
      if (image == null) {
         graphics.setClip(0, 0, width, height);
         // The bar is as wide as one side margin and starts a quarter of that past the right of
         // the area.
         int barWidth = width - this.areaWidth >> 1;
         if (selected) {
            graphics.setColor(16737024);
         } else {
            graphics.setColor(this.colors[8]);
         }

         graphics.fillRect(x + this.areaWidth + (barWidth >> 2), y - (this.gap >> 2), barWidth, this.rowHeight - (this.gap >> 1));
         return;
      }

      // Anchor 20 is TOP | LEFT. The selected row shows the upper half; the others shift up by
      // half so the clip shows the lower half. With centerImages nothing is drawn.
      if (!this.centerImages) {
         if (selected) {
            graphics.setClip(x, y, image.getWidth(), image.getHeight() >> 1);
            graphics.drawImage(image, x, y, 20);
         } else {
            graphics.setClip(x, y, image.getWidth(), image.getHeight() >> 1);
            graphics.drawImage(image, x, y - (image.getHeight() >> 1), 20);
         }
      }
   }

   /**
    * Moves menuCursor to the position of id, or to 0 if it is absent.
    */
   private void findIndex(int id) {
      for (int i = 0; i < this.menuIds.length; i++) {
         if (this.menuIds[i] == id) {
            this.menuCursor = i;
            return;
         }
      }

      this.menuCursor = 0;
   }
}
