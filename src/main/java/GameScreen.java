import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen {

    private boolean hasSave;
    private int dialogStep;
    private int currentTrack;
    private MenuItem[] menuItems;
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
    public byte lineSpacing;
    private short[] charY;
    private Image altFontImage;
    private Image altFontImage2;
    private byte[] altCharWidths;
    private short[] altCharY;
    private byte altSpaceWidth;
    public byte padding;
    private String[] strings;
    private DataReader stringReader;
    private Image logo;
    private Image headerImage;
    private Image iconImageA;
    private Image iconImageB;
    private Image barTile;
    private FlagLoader flagLoader;
    public int[] colors = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int animTick;
    private int loadStep;
    public int margin2;
    private Image backgroundImage2;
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

    private GameState animation;
    private String message;
    private String blankName;
    private MIDlet midlet;
    private int gameMode2;

    private int mode;

    private int contentTop;
    private boolean compactMode;
    private String bottomMessage;
    private int scrollMax;

    public String[] labels;
    public short[][] levelStats;
    public String[] headers;
    public short[][] highScoreStats;
    public int selectedLevel;

    private int unlockedMask;
    private boolean[] bonusFlags = new boolean[4];
    public boolean[] achievedFlags = new boolean[11];
    public short[] progressValues = new short[21];
    private int achievementIndex;
    public boolean achievementUnlocked;
    private String achievementId;
    public boolean hasBonus;
    private int lastClearedIndex;

    public int[] flagValues;
    public short[] levelIds;
    private short[] levelFlags;
    private boolean[] levelLocked;
    private boolean bonusMode;
    private int gameStage;

    public String[] playerNameList;
    public int[] savedCounts;
    public int[] playerAvatars;
    public int[] playerRanks;
    public int extraCount;
    private int entryIndex;
    private int screenAfterEntry;
    public int[] levelBest;

    public int[] selectedColumns = new int[3];
    public int[][] levelTimes = new int[50][6];
    public int[] trackOrder = new int[3];
    public int[] trackOrder2 = new int[2];
    private int animStep;
    private boolean initialized;
    public int[] levelLocks = {0, 0, 0, 0, 0};
    public String defaultLabel;
    public int defaultRank;
    private boolean clearNext;
    private char[] keyboardChars;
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

    public static final int[] iconIndexTable = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20
    };

    private static final int[] barBackColors = {1059912, 1053205, 12375266, 6488583, 1055304};
    private static final int[] barFillColors = {5746940, 4476243, 16777215, 14362681, 5733628};

    public int cursor;
    public String[][] menuItems2;
    private boolean[][] menuEnabled;
    private int[] scroll = {0, 0, 0};
    private boolean scrollActive;
    public int pendingAction;
    private int[] columnWidths;
    private char[] alignments;
    public boolean active;
    private int pendingSlot;
    public boolean[] checked;
    private int rowCount;

    private static String[] langCodes = {"en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL"};
    protected boolean isDemo;
    public int bonusCount;
    public int pendingEffect;
    public AchievementStore achievementStore;
    public boolean storeEnabled;

    private int[] shuffleOrder;
    private String[] lines;
    private int lineScroll;
    private int firstItemY;
    private Image indicatorImage;
    public boolean bottomBarVisible;
    private int listTop;
    private boolean listWraps;
    private int listLeft;
    private int listWidth;
    private int listHeight;
    private int visibleRows;
    private int firstVisible;
    public int currentIndex;
    private int itemCount;
    public int selectedIndex;
    private int iconWidth;
    private int iconHeight;
    private int textOffsetX;
    private int textOffsetY;
    private int scrollOffset;
    private int scrollTarget;
    private int scrollSpeed;
    private int[] textWidths;
    private int[] iconOffsets;
    private String[] items;

    public Image buttonImageOn;
    public Image buttonImageOff;

    private int marqueeX;
    private int marqueeDelay;
    private boolean marqueeActive;
    private int marqueeIndex;
    private int marqueeWidth;
    private int marqueeStart;
    private int marqueeEnd;
    private int marqueeStep = 2;
    private int marqueePause = 50;
    private int[] itemHoldTicks;
    private int[] itemSpeeds;
    private int[] itemScrollPos;
    private int[] itemOffsets;
    private boolean[] itemAnimating;
    private int keyTimer;
    private int lastKey = -1;
    private int keyRepeat;

    private int keyIndex;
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
        if ((text = midlet.getAppProperty(new StringBuffer().append("C2M-Label-").append(langCodes[0]).toString())) != null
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
            && text.indexOf(state == 70
            && pendingEffect != 8
            || state == 69
            ? "exit"
            : "menu") != -1)
            if ((text = midlet.getAppProperty(new StringBuffer().append("C2M-URL-").append(langCodes[0]).toString())) != null && !text.equals(""))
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

        if (state >= 7 && state != 69) alwaysShowSoftkeys = true;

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
        if (state != 69) {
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
    private void showScreen(String title, String text, int yesIndex, int noIndex, boolean keepOpen) {
        render2Reset();
        this.message = text;
        backgroundImage2 = loadImage("PM");
        iconImageA = loadImage("BGL");
        messageBox.setup(title, margin2, contentTop,
                screenWidth - (margin2 << 1), screenHeight - contentTop - barHeight, 0, -1, 1, 0);

        setTexts(0, 2, -1, false);

        this.screenOnAccept = yesIndex;
        this.screenOnCancel = noIndex;
        animTick = 0;
        state = 30;
    }

    /**
     * Font data holds the space width, the glyph row height and the column width, then (char code,
     * width) byte pairs. A 0xFF code byte ends the pairs, so character 255 can never get a glyph.
     * Glyphs fill the sheet top to bottom, then move to the next column.
     */
    private void loadFonts() {
        fontImage = loadImage("FS1");
        boldFontImage = loadPalettedImage("FS1", "FS2");

        DataReader stringBuffer = loadData("FS");

        spaceWidth = stringBuffer.readByte();
        lineSpacing = stringBuffer.readByte();
        charWidths = new byte[256];
        int n = 0;
        glyphCellWidth = stringBuffer.readByte();
        charX = new short[256];
        charY = new short[256];
        for (int i = 0; i < 256; i++) charWidths[i] = 0;

        int n2 = 0;
        int n3 = 0;
        byte code;
        while (n2 != -1 && (code = stringBuffer.readByte()) != -1) {
            n2 = code & 0xff;
            charWidths[n2] = stringBuffer.readByte();
            charY[n2] = (short) n3;
            n3 += lineSpacing;
            charX[n2] = (short) n;
            // With a row height of 10 and a 40 px sheet, four glyphs fill a column, and the fifth
            // goes to y 0 at x glyphCellWidth.
            if (n3 >= fontImage.getHeight()) {
                n3 = 0;
                n += glyphCellWidth;
            }
        }
        // This is set after the table, so it replaces any space entry. The space advances by
        // spaceWidth, and the y of 8000 shifts the sheet far above the clip, so nothing is drawn.
        charWidths[32] = spaceWidth;
        charY[32] = 8000;

        altFontImage = loadImage("FB1");
        altFontImage2 = loadPalettedImage("FB1", "FB2");
        DataReader fontData = loadData("FB");

        altSpaceWidth = fontData.readByte();
        padding = fontData.readByte();
        altCharWidths = new byte[256];
        altCharY = new short[256];
        altGlyphCellWidth = fontData.readByte();
        altCharX = new short[256];
        int n4 = 0;

        for (int i = 0; i < 256; i++) altCharWidths[i] = 0;

        n2 = 0;
        // Same layout as the main font, with padding as the row height.
        for (n3 = 0; n2 != -1 && (code = fontData.readByte()) != -1; ) {
            n2 = code & 0xff;
            altCharWidths[n2] = fontData.readByte();
            altCharY[n2] = (short) n3;
            n3 += padding;
            altCharX[n2] = (short) n4;
            if (n3 >= altFontImage.getHeight()) {
                n3 = 0;
                n4 += altGlyphCellWidth;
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
        super.progress[2] = 0;
        refresh();

        for (int i = 0; i < strings.length; i++) strings[i] = stringReader.readString();
    }

    public final String getString(int id) {
        String stringIndex;
        return stringIndex = strings[id];
    }

    /**
     * Draws one line with a bitmap font. Font types up to 4 use the alternate font: altFontImage
     * for 0, altFontImage2 otherwise. Types above 4 use the main font, with the bold sheet for 12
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
            else fontImage = altFontImage2;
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
        int lineEndX = 0;
        boolean forceNewLine = false;
        int spaceIndex = -1;
        int spaceXPos = 0;
        int lineCount = 0;
        int lastChar = 0;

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
        lastChar = 0;
        int spaceXPos2 = 0;
        spaceIndex = -1;
        spaceXPos = 0;
        lineEndX = 0;
        String tempLine = "";
        forceNewLine = false;

        // This loop must take exactly the same break decisions as the counting loop above, or
        // resultLines overflows or keeps null entries.
        for (int i = 0; i < textLength; i++) {
            char currentChar = text.charAt(i);
            byte charWidth = widthTable[currentChar & 0xff];

            if (currentChar == ' ') {
                if (spaceIndex != -1) {
                    if (lastChar > maxWidth) {
                        forceNewLine = true;
                        int len = spaceIndex - 1;
                        lineEndX = spaceIndex + 1;
                        i = spaceIndex;
                        lastChar = spaceXPos;
                        spaceIndex = -1;
                        // spaceXPos2 holds the text index where this line started, so this keeps
                        // the characters before the space. With the line starting at 0 and the
                        // space at 5, "HELLO WORLD" is cut to substring(0, 5), "HELLO".
                        tempLine = tempLine.substring(0, len - spaceXPos2 + 1);
                    } else {
                        spaceIndex = i;
                        spaceXPos = lastChar;
                    }
                } else {
                    spaceIndex = i;
                    spaceXPos = lastChar;
                }
            } else if (i == textLength - 1) {
                if (spaceIndex != -1 && lastChar + charWidth > maxWidth) {
                    forceNewLine = true;
                    int len = spaceIndex - 1;
                    lineEndX = spaceIndex + 1;
                    i = spaceIndex;
                    lastChar = spaceXPos;
                    spaceIndex = -1;
                    tempLine = tempLine.substring(0, len - spaceXPos2 + 1);
                }
            } else if (currentChar == '\\' && i < textLength - 1 && text.charAt(i + 1) == 'N') {
                if (lastChar > maxWidth && spaceIndex != -1) {
                    forceNewLine = true;
                    int len = spaceIndex - 1;
                    lineEndX = spaceIndex + 1;
                    i = spaceIndex;
                    lastChar = spaceXPos;
                    spaceIndex = -1;
                    tempLine = tempLine.substring(0, len - spaceXPos2 + 1);
                } else {
                    forceNewLine = true;
                    // The next line starts after both "\N" characters.
                    lineEndX = i + 2;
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
                spaceXPos2 = lineEndX;
                tempLine = "";
                lastChar = 0;
            } else {
                tempLine = new StringBuffer().append(tempLine).append(currentChar).toString();
                lastChar = lastChar + charWidth;
            }

            lastChar += letterSpacing;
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
    public final String getHelpLine(int lineIndex, boolean includeHeader) {
        String[] strings = wrapText(getString(67), 1000, 4, 0);
        if (lineIndex < strings.length)
            return strings[lineIndex];
        return "";
    }

    /**
     * Bubble sort on a copy, leaving the input untouched. Equal strings keep their order, since
     * only greater ones are swapped. shuffleOrder[k] holds the original index of sorted entry k.
     * compareTo orders by char code, so upper case sorts before lower case. Null entries throw.
     */
    private String[] sortStrings(String[] strings) {
        String[] sortedStrings = new String[strings.length];
        shuffleOrder = new int[sortedStrings.length];
        for (int i = 0; i < shuffleOrder.length; i++) {
            shuffleOrder[i] = i;
            sortedStrings[i] = strings[i];
        }

        String tempString = null;
        int tempIndex;
        for (int i = 0; i < sortedStrings.length - 1; i++) {
            for (int j = 0; j < sortedStrings.length - 1; j++) {
                if (sortedStrings[j].compareTo(sortedStrings[j + 1]) > 0) {
                    tempString = sortedStrings[j];
                    tempIndex = shuffleOrder[j];
                    sortedStrings[j] = sortedStrings[j + 1];
                    shuffleOrder[j] = shuffleOrder[j + 1];
                    sortedStrings[j + 1] = tempString;
                    shuffleOrder[j + 1] = tempIndex;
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
        String buyText = getString(33);

        if (selectedIndex == 37) {
            buyText = getString(35);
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
                String s2;
                // String 153 splits at '*' like string 152: the part before it normally, the part
                // after it in demo mode.
                int end = (s2 = getString(153)).indexOf(42);
                if (!isDemo) s2 = s2.substring(0, end);
                else s2 = s2.substring(end + 1, s2.length());
                helpText.append(s2);
                helpText.append("\\N\\N");
            }

            helpText.append(getString(163));
            helpText.append("\\N\\N");
            buyText = helpText.toString();
        } else if (selectedIndex == 39) {
            buyText = getString(170);
        }

        return buyText;
    }

    /**
     * The menu has 4 entries, plus one when gameMode2 is 1 or 3. menuIds is filled in step with
     * the labels and needs room for 5.
     */
    private void showMainMenu() {
        render2Reset();
        int menuItemCount = 3;
        backgroundImage2 = loadImage("PM");
        buttonImageOn = loadImage("MENUB");
        compactMode = false;
        bannerHeight = 0;
        rowCount = animTick;
        stopTrack();

        if (gameMode2 == 3) {
            menuItemCount++;
        } else if (gameMode2 == 1) {
            menuItemCount++;
        }

        menuItemCount++;

        String[] menuItems = new String[menuItemCount];
        int i = 0;

        menuItems[i] = getString(7);
        menuIds[i] = 43;
        i++;

        if (gameMode2 == 1) {
            menuItems[i] = getString(202);
            menuIds[i] = 47;
            i++;
        } else if (gameMode2 == 3) {
            menuItems[i] = getString(105);
            menuIds[i] = 46;
            i++;
        }

        menuItems[i] = getString(15);
        menuIds[i] = 14;
        i++;

        if (!hasSave) menuItems[i] = new StringBuffer().append(getString(10)).append(": ").append(getString(14)).toString();
        else menuItems[i] = getString(11);
        menuIds[i++] = 6;

        menuItems[i] = getString(101);
        menuIds[i] = 44;

        findIndex(menuCursor);
        configure(margin2, barHeight, screenWidth - (margin2 << 1), screenHeight - (barHeight << 1), menuItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
        setTexts(3, 5, -1, false);
        state = 10;
    }
}
