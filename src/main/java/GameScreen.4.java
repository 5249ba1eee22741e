import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    private Image p_album;
    private Image m_album;
    public int[] colors = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public int animTick;
    public int barHeight;
    public int itemHeight;
    private int headerHeight;
    private Image dotImage;
    private int gameMode;
    private int contentTop;
    public byte padding;
    public byte lineSpacing;
    public String[] headers;
    public short[][] highScoreStats;
    private int lastClearedIndex;
    public int[] flagValues;
    public String[] playerNameList;
    public int[] playerAvatars;
    public int extraCount;
    public int[] levelBest;
    public int[] selectedColumns = new int[3];
    public String defaultLabel;
    public int defaultRank;
    /**
     * icon index table
     */
    public static final int[] iconIndexTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20 };

    public int cursor;
    public String[][] menuItems2;
    /**
     * scroll state: [0] visible rows, [1] left/right offset, [2] first visible row
     */
    private int[] scroll = new int[3];
    private boolean canMoveDown;
    public int pendingAction;
    public boolean active;

    public final void buildRows() {
        int i;
        // Rows are {score, source index}. Index 49 marks the defaultLabel entry, and 150 and up
        // mark playerNameList entries (index minus 150). Any other index points into headers and
        // highScoreStats. With an empty flagValues or levelBest, the statRows.length - 1 index
        // below throws.
        int[][] statRows = new int[this.flagValues.length][2];
        if (gameMode == 9) {
            statRows = new int[this.levelBest.length][2];
        }
        for (i = 0; i < statRows.length; i++) {
            statRows[i][0] = this.flagValues[i];
            if (gameMode == 9) {
                statRows[i][0] = this.levelBest[i];
            }
            statRows[i][1] = i;
        }
        // In mode 9 this 49 is overwritten by 150, so that mode has no default entry. levelBest
        // must then hold at least 2 rows, or 4 when extraCount exceeds 3.
        statRows[statRows.length - 1][1] = 49;
        if (gameMode == 9) {
            statRows[statRows.length - 1][1] = 150;
            statRows[statRows.length - 2][1] = 151;
            if (this.extraCount > 2) {
                statRows[statRows.length - 3][1] = 152;
            }
            if (this.extraCount > 3) {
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
                        name1 = this.playerNameList[statRows[j + 1][1] - 150];
                    } else if (statRows[j + 1][1] == 49) {
                        name1 = this.defaultLabel;
                    } else {
                        name1 = this.headers[statRows[j + 1][1]];
                    }
                    if (gameMode == 9 && statRows[j][1] > 100) {
                        name2 = this.playerNameList[statRows[j][1] - 150];
                    } else if (statRows[j][1] == 49) {
                        name2 = this.defaultLabel;
                    } else {
                        name2 = this.headers[statRows[j][1]];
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
        int lastPlayerIdx = 0;
        // Screen 67 lists only the top three rows, so statRows needs at least 3 entries there.
        if (screenId == 67) {
            this.menuItems2 = new String[3][3];
        } else {
            this.menuItems2 = new String[3][statRows.length];
        }
        for (i = 0; i < this.menuItems2[0].length; i++) {
            // Row 0 holds the 1-based rank, row 1 holds "icon+name", and row 2 holds the score.
            this.menuItems2[0][i] = new StringBuffer().append("").append(i + 1).toString();
            // The first player row found gets the cursor. Later ones go to selectedColumns, which
            // has room for the second to fourth players only, matching markers 150 to 153.
            if ((gameMode == 9) && (statRows[i][1] > 100)) {
                if (lastPlayerIdx == 0) {
                    lastClearedIndex = i;
                    cursor = i;
                    lastPlayerIdx++;
                } else {
                    this.selectedColumns[lastPlayerIdx - 1] = i;
                    lastPlayerIdx++;
                }
                this.menuItems2[1][i] = "";
                // The avatar value must lie in 0..20 to index iconIndexTable.
                this.menuItems2[1][i] = new StringBuffer().append(iconIndexTable[this.playerAvatars[statRows[i][1] - 150]])
                        .append("+").toString();
                this.menuItems2[1][i] = new StringBuffer().append(this.menuItems2[1][i])
                        .append(this.playerNameList[statRows[i][1] - 150]).toString();
            } else if (statRows[i][1] == 49) {
                lastClearedIndex = i;
                this.menuItems2[1][i] = "";
                this.menuItems2[1][i] = new StringBuffer().append(iconIndexTable[this.defaultRank]).append("+").toString();
                this.menuItems2[1][i] = new StringBuffer().append(this.menuItems2[1][i]).append(this.defaultLabel)
                        .toString();
                cursor = i;
            } else {
                this.menuItems2[1][i] = "";
                this.menuItems2[1][i] = new StringBuffer().append(iconIndexTable[this.highScoreStats[statRows[i][1]][1]])
                        .append("+").toString();
                this.menuItems2[1][i] = new StringBuffer().append(this.menuItems2[1][i]).append(this.headers[statRows[i][1]])
                        .toString();
            }
            this.menuItems2[2][i] = new StringBuffer().append("").append(statRows[i][0]).toString();
        }
    }

    private void drawDots(Graphics g2, int currentPage, int totalPages) {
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
                g2.setClip(xPos, 0, dotWidth, height);
                if (i == currentPage) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g2.drawImage(dotImage, xPos - dotWidth, yPos, 20);
                } else {
                    g2.drawImage(dotImage, xPos, yPos, 20);
                }
                xPos += dotWidth + pages;
            }
        }
    }

    private void drawSeparator(Graphics g2, int yPosition) {
        g2.setClip(0, 0, width, height);
        g2.setColor(2368548);
        g2.fillRect(2, yPosition, width - 4, 1);
    }

    public final void drawItem(Graphics g2, int position, String text, int value4, boolean isActive2) {
        boolean disable;
        g2.setClip(0, 0, width, height);
        int heightDiv2 = itemHeight >> 1;
        g2.setColor(colors[7]);
        g2.fillRect(0, position, width, heightDiv2);
        g2.setColor(colors[8]);
        g2.fillRect(0, position + heightDiv2, width, heightDiv2);
        g2.setColor(colors[6]);
        g2.fillRect(0, position, width, 1);
        g2.setColor(colors[9]);
        g2.fillRect(0, (position + itemHeight) - 1, width, 1);
        if (text != null) {
            // While active, the text blinks. It is hidden for 3 of every 8 ticks, when animTick &
            // 7 is 0, 1 or 2.
            if ((!isActive2) || ((animTick & 7) >= 3)) {
                int offsetY;
                disable = false;
                // Styles below 7 are measured and centred with the flag set and padding. If that
                // text is wider than the screen, style value4 + 16 without the flag is used
                // instead.
                if (value4 < 7) {
                    disable = true;
                }
                int textWidth = textWidth(text, -1, disable);
                if (textWidth > width && disable) {
                    offsetY = (position + ((itemHeight - lineSpacing) >> 1));
                    textWidth = textWidth(text, -1, false);
                    drawText(g2, text, (width - textWidth) >> 1, offsetY, -1, value4 + 16, 0, 0);
                    return;
                }
                offsetY = (position + ((itemHeight - (disable ? padding : lineSpacing)) >> 1));
                textWidth = (width - textWidth) >> 1;
                drawText(g2, text, textWidth, offsetY, -1, value4, 0, 0);
            }
        }
    }

    private void drawScreen(Graphics g2, String title) {
        drawPanel(g2, title, true);
    }

    private void drawPanel(Graphics g2, String title, boolean highlight) {
        g2.setClip(0, 0, width, height);
        g2.setColor(colors[0]);
        g2.fillRect(0, 0, width, height);
        if (highlight) {
            GraphicsUtils.fillGradient(g2, 0, 0, width, height, 11583978, 11583978, false);
            if (m_album != null) {
                g2.drawImage(m_album, 0, contentTop, 20);
            }
        }
        // The header image or gradient is drawn only when there is room above the title bar, which
        // sits directly over contentTop.
        if (contentTop > itemHeight) {
            if (p_album != null) {
                g2.drawImage(p_album, (width - p_album.getWidth()) >> 1, 0, 20);
            } else {
                GraphicsUtils.fillGradient(g2, 0, 0, width, headerHeight, 6055538, 2305085, false);
                drawText(g2, "SKI JUMPING 2012", (width - textWidth("SKI JUMPING 2012", -1, true)) >> 1, 2, -1, 0, 0, 0);
            }
        }
        drawItem(g2, contentTop - itemHeight, title, 0, false);
    }

    public final void drawHighlight(Graphics g, int x, int y, int w, int h) {
        // Screens 10 and 11 fill the highlight with the background colour instead of colors[4].
        if (screenId == 11 || screenId == 10) {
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
     * @param keepStartMinusOneOnIndex true to return the text between startDelimiter and replacement,
     *                                 false to replace startDelimiter with replacement
     * @return the extracted or replaced string, or source if startDelimiter is not found
     */
    protected static String replaceBetween(String source, String startDelimiter, String replacement, boolean keepStartMinusOneOnIndex) {
        int startIndex;
        int endIndex;
        // Only the first occurrence of startDelimiter is used.
        if ((startIndex = source.indexOf(startDelimiter)) != -1) {
            String result;
            if (keepStartMinusOneOnIndex) {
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

    public final void reset2() {
        this.scroll[1] = 0;
        this.scroll[2] = 0;
        this.scroll[0] = 0;
        this.canMoveDown = false;
        this.pendingAction = 0;
        this.active = true;
        this.animTick = 0;
    }

    private void moveCursor() {
        // animTick > 3 acts as a key-repeat delay. animTick is reset only while the cursor stays
        // inside the visible window. At the window edge it is left running, so updateScroll also
        // shifts scroll[2] in the same call.
        if (animTick > 3 && (downKey || downAction)) {
            if (this.cursor < this.scroll[2] + this.scroll[0] - 1) {
                this.animTick = 0;
            }
            // The cursor is kept within 0 to the last row.
            if (this.cursor < this.menuItems2[0].length - 1) {
                this.cursor++;
            }
        }
        if (animTick > 3 && (upKey || upAction)) {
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
        // while canMoveDown is set.
        if (leftKey || leftAction) {
            this.scroll[1]--;
            leftAction = false;
            leftKey = false;
        }
        if ((rightKey || rightAction) && this.canMoveDown) {
            this.scroll[1]++;
            rightAction = false;
            rightKey = false;
        }
        if ((upKey || upAction) && animTick > 3) {
            this.scroll[2]--;
            this.animTick = 0;
        }
        if ((downKey || downAction) && animTick > 3) {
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

    public final void drawTable(Graphics g, String[][] rows, int x, int y, int w, int h, boolean drawSeparator, boolean drawFaded, int itemWidth, int rowHeight) {
        drawTable(g, rows, x, y, w, h, drawFaded, itemWidth, rowHeight, null);
    }

}
