/*
 * Holds the game screen's text and menu state: it loads two bitmap fonts and a 241-entry string
 * table, then measures, wraps, clips and draws text from glyph sheets. Font tables filled by
 * loadFonts are shared by drawText, wrapText, measureText, truncateText and indexAtWidth, so
 * loadFonts must run before any of them. Screen builders such as showPanel and buildMenu pull
 * labels through getString, set the soft keys through setSoftKeys, and finish by assigning the
 * inherited gameMode, which selects the next screen. The app descriptor's C2M properties, read
 * through the MIDlet, decide the buy entry and label shown in help text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends SoundManager {
    private boolean soundOn;
    private int pendingState;
    private int nextState;
    private Actor[] actors;
    private int actorCount;
    public boolean visible;

    // Small font
    private Image smallFontMain;
    private Image smallFontAlt;
    /**
     * Per character code: advance width in pixels; entries left at 0 belong to glyphs absent from
     * the font data.
     */
    private byte[] smallFontWidths;
    /**
     * Per character code: x of the glyph's column in the small sheet, stepped by smallFontCellW.
     */
    private short[] smallFontSrcX;
    private byte smallFontCellW;

    // Big font
    private short[] bigFontSrcX;
    private byte bigCellW;

    private byte smallSpaceWidth;
    public byte smallFontHeight;
    /**
     * Per character code: y of the glyph's row in the small sheet; the space entry is set to 8000
     * so nothing visible is drawn.
     */
    private short[] smallFontSrcY;
    private Image bigFontMain;
    private Image bigFontAlt;
    private byte[] bigFontWidths;
    private short[] bigFontSrcY;
    private byte bigSpaceWidth;
    public byte lineHeight;

    /**
     * Filled by loadStrings with 241 entries and indexed directly by getString, so ids run 0 to
     * 240.
     */
    private String[] strings;
    private MidiData stringReader;
    private Image titleImage;
    private Image logoImage;
    private Image bannerImage;
    private Image frameImage;
    private Image iconImage;
    private Board board;
    public int[] scores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int animTimer;
    private int frameCounter;
    public int margin;
    private Image footerTile;
    public int padding;

    // Soft key labels
    private String statusBarLeftText;
    private String statusBarRightText;
    private String statusBarText;
    /**
     * True only when setSoftKeys was given at least one label id; with all three ids at -1 it
     * stays false and the old texts are kept.
     */
    private boolean statusBarDrawn;

    public int selection;
    private int tick;
    /**
     * Icon index for the left and right soft keys, or -1 when the key shows a text label instead;
     * set by setSoftKeys.
     */
    private int[] softKeys = {0, 0};
    private Image cursorImage;
    private Image selectorImage;
    /**
     * Parallel to the menu names built in buildMenu: each slot holds the id of the action for that
     * row.
     */
    public int[] itemIds;
    private int focus;
    private int dialogHeight;
    private TextPanel textPanel;
    private TextPanel page1Panel;
    private int acceptState;
    private int fallbackState;
    private boolean statusBarVisible;
    private SaveData saveData;
    private String panelTitle;
    private String titleText;
    private MIDlet midlet;
    private int playMode;
    private int chosenMode;
    private int contentTop;
    private boolean cancelled;
    private String playerName;
    private int nameCursor;
    public String[] hillNames;
    public short[][] hillStats;
    public String[] jumperNames;
    public short[][] jumperStats;
    public int itemCount;
    private int itemCursor;
    private boolean[] trophiesWon = new boolean[4];
    public boolean[] itemAnimating = new boolean[11];
    public short[] levelStates = new short[21];
    private int menuIndex;
    public boolean hudActive;
    private String pendingAchievement;
    public boolean earnedFlag;
    private int tickCounter;
    public int[] blockCounts;
    public short[] bodyBlocks;
    private short[] personalBests;
    private boolean[] avail;
    private boolean hitFlag;
    private int shakeTimer;
    public int[][] subObjData = new int[50][6];
    public int[] coordBuf = new int[2];
    private int spawnInterval;
    private boolean pendingBg;
    public int[] costPer = {0, 0, 0, 0, 0};
    public String overlayText;
    public int currentTypingPos;
    private boolean inputActive;
    private char[] nameChars;
    private int cursorPos;
    private int charInset;
    private int[] unlockCounts = {0, 0, 0};
    public static final int[] flagFrames;
    public int selectedLevel;
    public String[][] pageTexts;
    private boolean[][] pageFlags;
    private int[] menuState = {0, 0, 0};
    private boolean wasActive;
    public int levelCount;
    private int[] spriteBaseCols;
    private char[] passwordBuffer;
    public boolean resumeState;
    private int keyState;
    private int savedAnimTimer;
    private static String localeCodes[];
    protected boolean demoMode;
    public int loadCount;
    public int difficulty;
    public TrackScreen controller;
    public boolean mouseAllowed;
    private String[] bossIntroTexts;
    private int boxTop;
    private int lineBodyY;
    private Image backImage;
    public boolean boardSelectActive;
    private int keyLatch;
    private boolean titleQuit;
    private int scrollTicks;
    private int pauseTicks;
    private int itemSubIndex;
    private int itemSubCount;
    private int keyHeldFlag;
    public int playerNum;
    private int currentPage;
    public int rangeA;
    private int starAnimStep;
    private int pendingMode;
    private int starVisibleCount;
    private int pageState;
    private int titleIndex;
    private int starMaxBits;
    private int rankOffset;
    private int[] gridWidths;
    private int[] gridHeights;
    private String[] subMenuLabels;
    public Image arrowUp;
    public Image arrowDown;
    private int columnWidths;
    private int itemSubState;
    private boolean repeatEnabled;
    private int hitCount;
    private int effectIndex;
    private int touchDragX;
    private int lastKey;
    private int defaultSpeed = 2;
    private int maxPoints = 50;
    private int[] blockType;
    private int[] blockRow;
    private int[] blockCol;
    private int[] decayOffset;
    private boolean[] slotFlags;
    private int scrollOffsetTarget;
    private int selectedSlot = -1;
    private int layoutMode;
    private int loadStep;

    // Characters reachable from each keypad key
    private char keypadChars[][] = {
          { '0',' ' },
          { '1' },
          { 'A','B','C','2' },
          { 'D','E','F','3' },
          { 'G','H','I','4' },
          { 'J','K','L','5' },
          { 'M','N','O','6' },
          { 'P','Q','R','S','7' },
          { 'T','U','V','8' },
          { 'W','X','Y','Z','9' },
          { ' ' }
    };

    static {
        char[] customCharMap = {
            '.','@','A','B','C','D','E','F',
            'G','H','I','J','K','L','M','N',
            'O','P','Q','R','S','T','U','V',
            'W','X','Y','Z','0','1','2','3',
            '4','5','6','7','8','9',
            'a','\u00C2','\u00C7','\u00CC','\u00C9','e','\u00CB','\u00CE','i','\u00D4','\u00B3','u','\u00D9','\u00C4','\u00D6','\u00DF',
            '\u00C1','\u00CD','\u00D2','\u00D3','\u00DA','\u00DC','\u00E2','o','\u00E6','n','\u00A5','\u00B9','\u00CA','\u00A3','\u00D1','\u008C',
            '\u008F','\u00AF'
        };
        // Holds the values 0 to 20 in order, so a lookup returns its own index.
        flagFrames = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20
        };
        // Only entry 0 is read here, to build the locale-specific property keys C2M-Label- and
        // C2M-URL-.
        localeCodes = new String[] {
            "en-GB",
            "fr-FR",
            "de-DE",
            "es-ES",
            "pt-PT",
            "it-IT",
            "pl-PL",
        };
    }

    public final void reset() {
        // -1 marks that no next state is queued before setCanvas(1) runs.
        nextState = -1;
        setCanvas(1);
    }

    public final void setMidlet(MIDlet m) {
        midlet = m;
    }

    private String getLabelTitle() {
        // The label property for the first locale code wins when present and non-empty; otherwise
        // the fallback below uses string 152.
        String label = midlet.getAppProperty(new StringBuffer().append("C2M-Label-").append(localeCodes[0]).toString());
        if (label != null && label.length() > 0) {
            int escapePos = label.indexOf("\\u");
            if (escapePos != -1) {
                // Replace \\uXXXX escapes using the CH character map
                MidiData data = loadData("CH");
                // The CH data starts with an entry count, then three bytes per entry, least
                // significant first: the low 16 bits of each entry are the code to match, the top
                // 8 bits the replacement character.
                int count = data.readByte();
                int[] fontMap = new int[count];
                for (int i = 0; i < fontMap.length; i++) {
                    int byte0 = data.bytes[data.position++] & 0xFF;
                    int byte1 = data.bytes[data.position++] & 0xFF;
                    int byte2 = data.bytes[data.position++] & 0xFF;
                    fontMap[i] = byte2 << 16 | byte1 << 8 | byte0;
                }
                StringBuffer sb = new StringBuffer(label);
                int pos = 0;
                char[] hexBuf = new char[4];
                do {
                    // On a backslash followed by 'u', the next four characters are parsed as hex;
                    // the result is uppercased and, if it matches a table code, swapped for that
                    // entry's replacement.
                    if (sb.charAt(pos++) == '\\' && sb.charAt(pos) == 'u') {
                        sb.getChars(pos + 1, pos + 5, hexBuf, 0);
                        char c = Character.toUpperCase((char)Integer.parseInt(new String(hexBuf), 16));
                        for (int j = 0; j < fontMap.length; j++) {
                            if ((int)c == (fontMap[j] & 0xFFFF)) {
                                c = (char)(fontMap[j] >>> 16);
                                break;
                            }
                        }
                        // The backslash slot receives the character, then the 'u' and four hex
                        // digits are removed, so each six-character escape collapses to one
                        // character and pos already points past it.
                        sb.setCharAt(pos - 1, c);
                        sb.delete(pos, pos + 5);
                    }
                } while (pos < sb.length() - 1);
                label = sb.toString();
            }
            // Truncate to 16 chars max
            if (label.length() > 16) {
                label = label.substring(0, 16);
            }
            return label.toUpperCase();
        }
        // Fallback: string 152 holds two variants separated by '*'
        String raw = getString(152);
        int star = raw.indexOf('*');
        // With a '*' splitting the string, demo mode takes the text after it and full mode the
        // text before it.
        return raw.substring(demoMode ? (star + 1) : 0, demoMode ? raw.length() : star);
    }

    private boolean isBuyAvailable() {
        String buyId = midlet.getAppProperty("C2M-BuySetup");
        // The BuySetup property must contain "exit" when gameMode is 69, or 70 with difficulty
        // other than 8, and "menu" in every other mode; a non-empty URL property for the first
        // locale is also required.
        if (buyId != null && buyId.indexOf(gameMode == 70 && difficulty != 8 || gameMode == 69 ? "exit" : "menu") != -1) {
            String pluginId = midlet.getAppProperty(new StringBuffer().append("C2M-URL-").append(localeCodes[0]).toString());
            if (pluginId != null && pluginId.length() > 0) {
                return true;
            }
        }
        return false;
    }

    private void setSoftKeys(int left, int right, int mid, boolean spans) {
        statusBarVisible = spans;
        statusBarDrawn = false;
        // In gameplay states (>= 7), always show status bar
        if (gameMode >= 7 && gameMode != 69) {
            statusBarVisible = true;
        }
        // With no middle label, texts change only if a side key has a label; an id of -1 clears
        // that side to "".
        if (mid == -1) {
            if (left != -1 || right != -1) {
                statusBarText = "";
                statusBarDrawn = true;
                if (left == -1) {
                    statusBarLeftText = "";
                } else {
                    statusBarLeftText = getString(left);
                }
                if (right == -1) {
                    statusBarRightText = "";
                } else {
                    statusBarRightText = getString(right);
                }
            }
        } else {
            statusBarText = getString(mid);
            if (left == -1) {
                statusBarLeftText = "";
            } else {
                statusBarLeftText = getString(left);
            }
            if (right == -1) {
                statusBarRightText = "";
            } else {
                statusBarRightText = getString(right);
            }
            statusBarDrawn = true;
        }
        softKeys[0] = -1;
        softKeys[1] = -1;
        // Certain label ids are shown as icons: left 3 or 0 becomes icon 0, right 5 becomes 2,
        // right 4 becomes 3, right 2 becomes 1. Mode 69 never uses icons.
        if (gameMode != 69) {
            if (left == 3) softKeys[0] = 0;
            if (left == 0) softKeys[0] = 0;
            if (right == 5) softKeys[1] = 2;
            if (right == 4) softKeys[1] = 3;
            if (right == 2) softKeys[1] = 1;
        }
        // Keys drawn as icons get no text label
        if (softKeys[0] != -1) {
            statusBarLeftText = "";
        }
        if (softKeys[1] != -1) {
            statusBarRightText = "";
        }
    }

    /**
     * Opens a scrolling text screen; acceptState and fallbackState are stored for the handler of
     * mode 30, which this method switches to.
     */
    private void showPanel(String text, String title, int acceptState, int fallbackState, boolean scrollable) {
        resetPanel();
        this.panelTitle = title;
        this.footerTile = loadImage("PM");
        bannerImage = loadImage("BGL");
        // The panel spans the screen minus margin on both sides, from contentTop down to padding
        // above the bottom edge.
        this.textPanel.setup(text, margin, contentTop, screenWidth - (margin << 1), screenHeight - contentTop - padding, 0, 0, 1, 0);
        // Left id 0 and right id 2 map to icons 0 and 1, so both keys draw icons rather than text.
        setSoftKeys(0, 2, -1, false);
        this.acceptState = acceptState;
        this.fallbackState = fallbackState;
        // animTimer restarts so the panel's animation begins from zero.
        animTimer = 0;
        gameMode = 30;
    }

    private void loadFonts() {
        // Small font
        smallFontMain = loadImage("FS1");
        smallFontAlt  = loadImagePair("FS1", "FS2");
        MidiData smallData = loadData("FS");
        // FS data starts with space width, glyph height and column width, then pairs of character
        // code and width ended by a -1 byte.
        smallSpaceWidth = smallData.readByte();
        smallFontHeight      = smallData.readByte();
        smallFontWidths = new byte[256];
        int sheetY = 0, sheetX = 0;
        smallFontCellW       = smallData.readByte();
        smallFontSrcX        = new short[256];
        smallFontSrcY       = new short[256];
        // Initialize all widths to 0, then read glyph entries until a -1 marker
        for (int i = 0; i < 256; i++) smallFontWidths[i] = 0;
        int ch = 0;
        // Glyphs are stacked down a column; when the next row would reach the sheet height it
        // wraps to the top of the next column. With height 10 on a 30-pixel sheet, three glyphs
        // sit at y 0, 10 and 20, and the fourth at x smallFontCellW, y 0.
        do {
            byte smallCode = smallData.readByte();
            if (smallCode == -1) {
                break;
            }
            ch = smallCode & 0xFF;
            smallFontWidths[ch] = smallData.readByte();
            smallFontSrcY[ch] = (short) sheetY;
            sheetY += smallFontHeight;
            smallFontSrcX[ch] = (short) sheetX;
            if (sheetY >= smallFontMain.getHeight()) {
                sheetY = 0;
                sheetX += smallFontCellW;
            }
        } while (ch != 255);
        // Space gets its own width and a source y of 8000, which shifts the sheet far above the
        // clip so drawing a space shows nothing.
        smallFontWidths[32] = smallSpaceWidth;
        smallFontSrcY[32] = 8000;

        // Big font
        bigFontMain = loadImage("FB1");
        bigFontAlt  = loadImagePair("FB1", "FB2");
        MidiData bigData = loadData("FB");
        // FB data uses the same layout as FS: space width, line height, column width, then code
        // and width pairs ended by -1.
        bigSpaceWidth = bigData.readByte();
        lineHeight    = bigData.readByte();
        bigFontWidths = new byte[256];
        bigFontSrcY  = new short[256];
        bigCellW         = bigData.readByte();
        bigFontSrcX = new short[256];
        // Initialize all widths to 0, then read glyph entries until a -1 marker
        for (int i = 0; i < 256; i++) bigFontWidths[i] = 0;
        int bigSheetY = 0, bigSheetX = 0;
        int bigCh = 0;
        do {
            byte bigCode = bigData.readByte();
            if (bigCode == -1) {
                break;
            }
            bigCh = bigCode & 0xFF;
            bigFontWidths[bigCh] = bigData.readByte();
            bigFontSrcY[bigCh] = (short) bigSheetY;
            bigSheetY += lineHeight;
            bigFontSrcX[bigCh] = (short) bigSheetX;
            if (bigSheetY >= bigFontMain.getHeight()) {
                bigSheetY = 0;
                bigSheetX += bigCellW;
            }
        } while (bigCh != 255);
        // As for the small font, space advances by its width while drawing nothing.
        bigFontWidths[32] = bigSpaceWidth;
        bigFontSrcY[32] = 8000;
    }

    private void loadStrings(boolean isDemo) {
        strings = new String[241];
        stringReader = loadData("T_EN");
        // stateSlots[2] is cleared and buildLayout runs before the 241 strings are read from the
        // T_EN data in sequence.
        stateSlots[2] = 0;
        buildLayout();
        for (int i = 0; i < 241; i++) {
            strings[i] = stringReader.readString();
        }
    }

    public final String getString(int id) {
        // No bounds check: an id outside 0 to 240 throws.
        return strings[id];
    }

    // Modes up to 4 use the big font, higher modes the small one
    public final void drawText(Graphics g, String text, int x, int y, int spacing, int mode, int align, int width) {
      // Small-font tables are the default; modes 0 to 4 replace them all with big-font tables
      // below.
      Image fontImg = smallFontMain;
      byte charH = smallFontHeight;
      byte[] widthTbl = smallFontWidths;
      short[] srcYTbl = smallFontSrcY;

      int len = text.length();
      if (len <= 0)
          return;

      byte charW = smallFontCellW;
      short[] srcXTbl = smallFontSrcX;

      if (mode > 4) {
        // Among small-font modes only 12 and 20 use the second sheet; among big-font modes only 0
        // uses the main sheet.
        if ((mode == 12) || (mode == 20))
          fontImg = smallFontAlt;
      } else {
          charH = lineHeight;
          widthTbl = bigFontWidths;
          srcYTbl = bigFontSrcY;
          if (mode == 0) {
              fontImg = bigFontMain;
          } else {
              fontImg = bigFontAlt;
          }
          charW = bigCellW;
          srcXTbl = bigFontSrcX;
      }

      // Positions are kept in 20.12 fixed point
      int gapFP = spacing << 12;
      // Align 1 adds half of width to x and align 2 adds all of it; the text still starts at the
      // shifted x.
      if (align == 1) {
          x += width >> 1;
      } else if (align == 2) {
          x += width;
      } else if (align == 3 && len > 1 && (gapFP += (width << 12) / (len - 1)) < 0) {
          gapFP = 0;
      }
      int startXFP = x << 12;

      for (int j = 0; j < len; j++) {
          // Only the low byte of each char is used, so codes above 255 share table entries with
          // lower ones.
          int ch = text.charAt(j) & 0xFF;
          int destX = startXFP >> 12;
          // The clip exposes one glyph cell; the whole sheet is drawn offset so that the glyph's
          // source corner lands on destX, y. Anchor 20 is TOP | LEFT. The clip is left at the last
          // glyph's cell, so later drawing must set its own clip.
          g.setClip(destX, y, charW, charH);
          g.drawImage(fontImg, destX - srcXTbl[ch], y - srcYTbl[ch], 20);
          startXFP += (widthTbl[ch] << 12) + gapFP;
      }
    }

    // Splits text into lines no wider than maxWidth; "\\N" forces a line break
    public final String[] wrapText(String text, int maxWidth, int mode, int gap) {
        // Modes below 8 measure with the big font
        byte[] widths = smallFontWidths;
        // This threshold differs from drawText, where only modes up to 4 use the big font; callers
        // must pass a mode consistent with both.
        if (mode < 8) {
          widths = bigFontWidths;
        }
        int length = text.length();

        // Pass 1: count the lines
        int breakPos = -1;
        int accum = 0;
        int lastBreakW = 0;
        int numLines = 0;
        boolean lineBreaks = false;

        // Width is checked only at spaces and at the last character: a word may run past maxWidth,
        // and the break then falls back to the previous space. A word with no earlier space in its
        // line is never split.
        for (int i = 0; i < length; i++) {
          char ch = text.charAt(i);
          byte chW = widths[ch & 0xFF];
          if (ch == ' ') {
              if (breakPos != -1) {
                  if (accum > maxWidth) {
                      lineBreaks = true;
                      // Rewind to the remembered space; the loop's increment restarts the scan
                      // just after it, so that space starts no line.
                      i = breakPos;
                      accum = lastBreakW;
                      breakPos = -1;
                  } else {
                      breakPos = i;
                      lastBreakW = accum;
                  }
              } else {
                  breakPos = i;
                  lastBreakW = accum;
              }
          } else if (i == length - 1) {
              // A last character that would overflow breaks at the previous space, and the
              // remaining word is rescanned as a new line.
              if (breakPos != -1 && accum + chW > maxWidth) {
                  lineBreaks = true;
                  i = breakPos;
                  accum = lastBreakW;
                  breakPos = -1;
              }
          } else if (ch == '\\' && i < length - 1 && text.charAt(i + 1) == 'N') {
              if (accum > maxWidth && breakPos != -1) {
                  lineBreaks = true;
                  i = breakPos;
                  accum = lastBreakW;
                  breakPos = -1;
              } else {
                  lineBreaks = true;
                  i++;
                  breakPos = -1;
              }
          }
          // Example with widths of 5, gap 0 and maxWidth 20: "aaa bbb ccc" breaks at the space at
          // index 3 when the next space sees 35, again at index 7 when the final 'c' would reach
          // 35, and ends at the last character, giving 3 lines.
          if (lineBreaks || i == length - 1) {
              numLines++;
              accum = 0;
              lineBreaks = false;
          } else {
              accum += chW;
          }
          // gap is added for every scanned character, including one just counted as a line end.
          accum += gap;
        }

        // Allocate result array
        String[] lines = new String[numLines];

        // Pass 2: build the lines
        accum = 0;
        int lineStart = 0;
        int nextStart = 0;
        breakPos = -1;
        lastBreakW = 0;
        int curLineIdx = 0;
        String curLine = "";
        lineBreaks = false;

        // Same scan as pass 1, but each character is appended to curLine, and a break trims
        // curLine back to the part before the space. In the example, "aaa bbb" is trimmed to
        // substring(0, 3), giving "aaa".
        for (int pos = 0; pos < length; pos++) {
            char ch = text.charAt(pos);
            byte chW = widths[ch & 0xFF];
            if (ch == ' ') {
                if (breakPos != -1) {
                    if (accum > maxWidth) {
                        lineBreaks = true;
                        // The space at breakPos is dropped. The line keeps the characters up to
                        // breakPos - 1, and the next line starts at breakPos + 1. Setting pos
                        // to breakPos makes the loop resume just after it.
                        int lineEnd = breakPos - 1;
                        nextStart = breakPos + 1;
                        pos = breakPos;
                        accum = lastBreakW;
                        breakPos = -1;
                        curLine = curLine.substring(0, lineEnd - lineStart + 1);
                    } else {
                        breakPos = pos;
                        lastBreakW = accum;
                    }
                } else {
                    breakPos = pos;
                    lastBreakW = accum;
                }
            } else if (pos == length - 1) {
                if (breakPos != -1 && accum + chW > maxWidth) {
                    lineBreaks = true;
                    int lineEnd = breakPos - 1;
                    nextStart = breakPos + 1;
                    pos = breakPos;
                    accum = lastBreakW;
                    breakPos = -1;
                    curLine = curLine.substring(0, lineEnd - lineStart + 1);
                }
            } else if (ch == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
                if (accum > maxWidth && breakPos != -1) {
                    lineBreaks = true;
                    int lineEnd = breakPos - 1;
                    nextStart = breakPos + 1;
                    pos = breakPos;
                    accum = lastBreakW;
                    breakPos = -1;
                    curLine = curLine.substring(0, lineEnd - lineStart + 1);
                } else {
                    lineBreaks = true;
                    // The next line starts after the backslash and the 'N'; pos++ plus the loop
                    // increment steps past both, and neither character is kept.
                    nextStart = pos + 2;
                    pos++;
                    breakPos = -1;
                }
            }
            if (lineBreaks || pos == length - 1) {
                // At the last character without a break, the character itself has not yet been
                // appended, so it is added here before the line is stored.
                if (!lineBreaks) curLine = new StringBuffer().append(curLine).append(ch).toString();
                lines[curLineIdx] = curLine;
                curLineIdx++;
                accum = 0;
                lineBreaks = false;
                lineStart = nextStart;
                curLine = "";
            } else {
                curLine = new StringBuffer().append(curLine).append(ch).toString();
                accum += chW;
            }
            accum += gap;
        }
        return lines;
    }

    public final int measureText(String text, int gap, boolean useBigFont) {
        byte[] widths = useBigFont ? bigFontWidths : smallFontWidths;
        int len = text.length();
        // Gap counts only between characters: "AB" with widths 5 and 6 and gap 1 measures 12.
        // Empty text returns -gap.
        int baseWidth = (len - 1) * gap;
        for (int i = 0; i < len; i++) {
            baseWidth += widths[text.charAt(i) & 0xFF];
        }
        return baseWidth;
    }

    // Returns the characters that start at a non-negative offset and fit into spaceLimit
    public final String truncateText(String text, int startX, int gap, int mode, int spaceLimit) {
        int len = text.length();
        if (len <= 0) return "";
        String result = "";
        byte[] widths = bigFontWidths;
        if (mode > 4) {
            widths = smallFontWidths;
        }
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int charW = widths[ch & 0xFF] + gap;
            // Characters whose offset is still negative are skipped without using the limit. With
            // startX -7, widths of 5 and gap 1, characters 0 and 1 start at -7 and -1, and
            // character 2 at 5 is the first kept.
            if (startX >= 0) {
                spaceLimit -= charW;
                if (spaceLimit < 0) {
                    // Stops at the first character whose width plus gap would drive spaceLimit
                    // below zero.
                    return result;
                }
                result = new StringBuffer().append(result).append(ch).toString();
            }
            startX += charW;
        }
        return result;
    }

    // Returns the first character offset that is not negative, or 0 if none
    public final int indexAtWidth(String text, int startX, int gap, int mode) {
        int len = text.length();
        if (len <= 0) return 0;
        byte[] widths = bigFontWidths;
        if (mode > 4) {
            widths = smallFontWidths;
        }
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int charW = widths[ch & 0xFF] + gap;
            // The returned value is a pixel offset, not a character index. With startX -7, widths
            // of 5 and gap 1 it returns 5; a startX already at 0 or more is returned unchanged.
            if (startX >= 0) {
                return startX;
            }
            startX += charW;
        }
        return 0;
    }

    // Builds the help text for the given help screen
    private String buildHelpText(int helpId) {
        // Any helpId other than 37, 38 or 39 gets string 33.
        String help = getString(33);
        if (helpId == 37) {
            help = getString(35);
        } else if (helpId == 38) {
            // Help 38 chains strings 164, 160, 161 and 162, each followed by two line-break
            // sequences that wrapText turns into a blank line.
            help = getString(164);
            help = new StringBuffer().append(help).append("\\N\\N").toString();
            help = new StringBuffer().append(help).append(getString(160)).toString();
            help = new StringBuffer().append(help).append("\\N\\N").toString();
            help = new StringBuffer().append(help).append(getString(161)).toString();
            help = new StringBuffer().append(help).append("\\N\\N").toString();
            help = new StringBuffer().append(help).append(getString(162)).toString();
            help = new StringBuffer().append(help).append("\\N\\N").toString();
            // The buy block appears only when isBuyAvailable holds: the label title, then the half
            // of string 153 chosen by demoMode as in getLabelTitle.
            if (isBuyAvailable()) {
                help = new StringBuffer().append(help).append(getLabelTitle()).toString();
                String rawHelp = getString(153);
                int starIdx = rawHelp.indexOf('*');
                rawHelp = rawHelp.substring(demoMode ? (starIdx + 1) : 0, demoMode ? rawHelp.length() : starIdx);
                help = new StringBuffer().append(help).append("\\N").append(rawHelp).toString();
                help = new StringBuffer().append(help).append("\\N\\N").toString();
            }
            help = new StringBuffer().append(help).append(getString(163)).toString();
            help = new StringBuffer().append(help).append("\\N\\N").toString();
        } else if (helpId == 39) {
            help = getString(170);
        }
        return help;
    }

    private void buildMenu() {
        resetPanel();
        footerTile = loadImage("PM");
        cancelled = false;
        dialogHeight = 0;
        // The running animTimer is saved and sound stopped before the menu takes over.
        savedAnimTimer = animTimer;
        stopSound();
        // There are four fixed entries, plus one for playMode 1 or 3. itemIds must hold at least
        // that many slots.
        int count = 3;
        count++;
        if (playMode == 3 || playMode == 1) {
            count++;
        }
        String[] names = new String[count];
        int idx = 0;
        // Row order and ids: string 7 with 43, an optional row (string 202 with 47 for playMode 1,
        // string 105 with 46 for playMode 3), string 15 with 14, the sound row with 6, and string
        // 101 with 44.
        names[idx] = getString(7);
        this.itemIds[idx++] = 43;
        if (playMode == 1) {
            names[idx] = getString(202);
            this.itemIds[idx++] = 47;
        } else if (playMode == 3) {
            names[idx] = getString(105);
            this.itemIds[idx++] = 46;
        }
        names[idx] = getString(15);
        this.itemIds[idx++] = 14;
        // With sound off the row reads string 10, ": " and string 14; with sound on it is string
        // 11 alone.
        if (!soundOn) {
            names[idx] = new StringBuffer().append(getString(10)).append(": ").append(getString(14)).toString();
        } else {
            names[idx] = getString(11);
        }
        this.itemIds[idx++] = 6;
        names[idx] = getString(101);
        this.itemIds[idx] = 44;
        // focus is passed to findItemIndex before the list is configured.
        findItemIndex(focus);
        configureList(margin, padding, screenWidth - (margin << 1), screenHeight - (padding << 1), names, 4, 0, 0, 4, 2, 0, arrowUp, arrowDown, false, 1, false);
        // Left id 3 and right id 5 map to icons 0 and 2, so neither soft key shows text.
        setSoftKeys(3, 5, -1, false);
        // Mode 10 is set last, after all labels and list settings are in place.
        gameMode = 10;
    }

 }
