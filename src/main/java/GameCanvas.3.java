/*
 * Ranks cup points into a three-row string table and draws the standings screens: menu items,
 * bars, a header with a banner, separators and page dots, all using the shared colors array and
 * the size fields. buildTable sorts score and index pairs, with the player's entry taken from the
 * last cupPoints slot, and records the player's row in currentPos and completedIndex.
 * updateSelection moves the tableScroll offsets from the key flags, resetSelection zeroes them,
 * and paintTable passes a table and a scroll offset on to drawTable. Two static helpers split text
 * at "\N" markers and cut or replace a substring.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends SoundManager {
    public int playerCountry;
    public int currentPos;
    public int tableRowHeight;
    public int animTimer;
    public int padding;
    public int rowHeight;
    public byte smallFontHeight;
    public byte lineHeight;
    /**
     * Set by buildTable to the player's row in the table, the same value it writes to currentPos.
     */
    private int completedIndex;
    public boolean layoutPending;
    /**
     * Index 1 is the column offset moved by left and right, and index 2 is the row offset moved by
     * up and down; the methods here only zero index 0.
     */
    private int[] tableScroll = {0, 0, 0};
    /**
     * Right presses change the column offset only while this is true; resetSelection clears it.
     */
    private boolean moreColumnsRight;
    /**
     * The methods here read slots 0, 4, 6, 7, 8 and 9.
     */
    public int[] colors = new int[10];
    /**
     * When this exceeds rowHeight, drawScreen fills the space above the item row at contentTop -
     * rowHeight with the banner.
     */
    private int contentTop;
    private int bannerHeight;
    private Image bannerImage;
    public Image pageDotImage;

    public short[][] jumperStats;
    public String[] jumperNames;
    public String playerName;
    public int[] cupPoints;
    public String[][] table;

    /**
     * Indexed by country; buildTable writes the value before the "+" in each name cell.
     */
    public static final int[] flagFrames;

    public final void buildTable() {
        int i = 0;
        // Each pair is [score, source index], so the index still points to the jumper's name and
        // stats after the sort.
        int[][] allSorted = new int[cupPoints.length][2];
        for (int j = 0; j < allSorted.length; j++) {
            allSorted[j][0] = cupPoints[j];
            allSorted[j][1] = j;
        }
        // the last entry is the player, marked by index 49
        allSorted[allSorted.length - 1][1] = 49;
        // Bubble sort that orders scores from high to low. Equal scores are put in ascending name
        // order, and the player's name comes from playerName instead of jumperNames.
        for (int pass = 0; pass < allSorted.length - 1; pass++) {
            for (int j = 0; j < allSorted.length - 1; j++) {
                String nextName;
                String prevName;
                boolean willSwap = false;
                if (allSorted[j + 1][0] == allSorted[j][0]) {
                    if (allSorted[j + 1][1] == 49) {
                        nextName = playerName;
                    } else {
                        nextName = jumperNames[allSorted[j + 1][1]];
                    }
                    if (allSorted[j][1] == 49) {
                        prevName = playerName;
                    } else {
                        prevName = jumperNames[allSorted[j][1]];
                    }
                    if (nextName.compareTo(prevName) < 0) {
                        willSwap = true;
                    }
                }
                // Example: pairs [10,0],[30,1],[30,49], with jumper 1 named "K" and the player
                // named "A". Pass 0 swaps twice, giving [30,1],[30,49],[10,0]. In pass 1 the
                // scores tie and "A" sorts before "K", so the player moves to the top.
                if ((allSorted[j + 1][0] > allSorted[j][0]) || willSwap) {
                    int tmp = allSorted[j + 1][0];
                    allSorted[j + 1][0] = allSorted[j][0];
                    allSorted[j][0] = tmp;
                    int tmpIdx = allSorted[j + 1][1];
                    allSorted[j + 1][1] = allSorted[j][1];
                    allSorted[j][1] = tmpIdx;
                }
            }
        }
        // Mode 67 keeps only the top three rows, so cupPoints needs at least three entries. If the
        // player ranks lower, currentPos and completedIndex keep their old values.
        if (mode == 67) {
            this.table = new String[3][3];
        } else {
            this.table = new String[3][allSorted.length];
        }
        // Row 0 holds the 1-based rank, row 1 holds the flag frame, "+" and the name, and row 2
        // holds the score.
        while (i < this.table[0].length) {
            // Ranks come from the sorted position, so tied scores still get distinct ranks.
            this.table[0][i] = "" + (i + 1);
            if (allSorted[i][1] == 49) {
                this.completedIndex = i;
                this.table[1][i] = "";
                this.table[1][i] = new StringBuffer().append(flagFrames[this.playerCountry]).append("+").toString();
                this.table[1][i] = new StringBuffer().append(this.table[1][i]).append(this.playerName).toString();
                this.currentPos = i;
            } else {
                this.table[1][i] = "";
                // The jumper's second jumperStats value, its country, selects the flag frame.
                this.table[1][i] = new StringBuffer().append(flagFrames[jumperStats[allSorted[i][1]][1]]).append("+").toString();
                this.table[1][i] = new StringBuffer().append(this.table[1][i]).append(jumperNames[allSorted[i][1]]).toString();
            }
            // The score is written after sorting, so it stays in line with its name.
            this.table[2][i] = "" + allSorted[i][0];
            i++;
        }
    }

    /**
     * Groups entries so that about ten dots at most are drawn. pageSize starts at 1 and grows by
     * one for every further 10 entries. For total = 25 it is 3, which gives 1 + 24 / 3 = 9 dots,
     * and the active dot is position / 3. With 10 or fewer entries there is one dot per entry, and
     * with total = 0 there are none.
     */
    private void drawPageIndicator(Graphics graphics, int position, int total) {
        int pageSize = 1;
        for (int remaining = total - 10; remaining > 0; remaining -= 10) {
            pageSize++;
        }
        int pageCount = total;
        int currentPage = position;
        if (pageSize != 1) {
            currentPage = position / pageSize;
            pageCount = 1 + ((total - 1) / pageSize);
        }
        if (this.pageDotImage != null) {
            int spacing = this.pageDotImage.getWidth() >> 2;
            int iconWidth = this.pageDotImage.getWidth() >> 1;
            // Centers the row of dots and the gaps between them horizontally.
            int startX = (this.width - ((pageCount * iconWidth) + ((pageCount - 1) * spacing))) >> 1;
            // Centers the dots vertically in the bottom strip of height padding.
            int y = (this.height - this.padding) + ((this.padding - this.pageDotImage.getHeight()) >> 1);
            for (int dot = 0; dot < pageCount; dot++) {
                // the image holds two frames side by side: inactive on the left, active on the right
                graphics.setClip(startX, 0, iconWidth, this.height);
                if (dot == currentPage) {
                    // Shifting the image left by one frame width shows its right-hand frame
                    // through the clip.
                    graphics.drawImage(this.pageDotImage, startX - iconWidth, y, 20);
                } else {
                    graphics.drawImage(this.pageDotImage, startX, y, 20);
                }
                startX += iconWidth + spacing;
            }
        }
    }

    /**
     * Draws a one-pixel line with a fixed color, inset 2 pixels from each side.
     */
    private void drawSeparator(Graphics graphics, int y) {
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setColor(2368548);
        graphics.fillRect(2, y, this.width - 4, 1);
    }

    /**
     * Fills a two-tone row: the top half in colors[7] and the bottom half in colors[8], with edge
     * lines in colors[6] and colors[9]. If rowHeight is odd, for example 21, the halves cover rows
     * 0 to 19 and the bottom edge line covers row 20.
     */
    public final void drawItem(Graphics graphics, int y, String label, int fontMode, boolean highlighted) {
        graphics.setClip(0, 0, this.width, this.height);
        int half = this.rowHeight >> 1;
        graphics.setColor(this.colors[7]);
        graphics.fillRect(0, y, this.width, half);
        graphics.setColor(this.colors[8]);
        graphics.fillRect(0, y + half, this.width, half);
        graphics.setColor(this.colors[6]);
        graphics.fillRect(0, y, this.width, 1);
        graphics.setColor(this.colors[9]);
        graphics.fillRect(0, (y + this.rowHeight) - 1, this.width, 1);
        if (label != null) {
            // A highlighted label blinks: it is hidden while animTimer & 7 is 0, 1 or 2, so for 3
            // of every 8 ticks.
            if (!(highlighted && (animTimer & 7) < 3)) {
                // Font modes below 7 are measured with the big font.
                boolean bigFont = fontMode < 7;
                int textWidth = measureText(label, 0, bigFont);
                // Small-font modes always take this path; big-font text takes it only if it fits
                // in the width. Example: with rowHeight 20 and lineHeight 12, labelY is y + (-8 >>
                // 1) + 20 = y + 16.
                if (textWidth <= this.width || !bigFont) {
                    int labelY = (y + (((bigFont ? this.lineHeight : this.smallFontHeight) - this.rowHeight) >> 1)) + this.rowHeight;
                    int labelX = (this.width - textWidth) >> 1;
                    drawText(graphics, label, labelX, labelY, 0, fontMode, 0, 0);
                    return;
                }
                // too wide for the big font: fall back to the small one
                int labelY = y + ((this.rowHeight - this.smallFontHeight) >> 1);
                // Draws with the font mode raised by 16, and measures the text with the small font
                // so that it stays centered.
                drawText(graphics, label, (this.width - measureText(label, 0, false)) >> 1, labelY, 0, fontMode + 16, 0, 0);
            }
        }
    }

    /**
     * Modes 10 and 11 fill the bar with colors[0], and all other modes use colors[4]; both edge
     * lines use colors[8].
     */
    public final void drawBar(Graphics graphics, int y, int top, int barWidth, int barHeight) {
        if (this.mode == 11 || this.mode == 10) {
            graphics.setColor(this.colors[0]);
        } else {
            graphics.setColor(this.colors[4]);
        }
        graphics.setClip(0, 0, this.width, this.height);
        // The y argument is not used. The bar is filled, and a
        // line is drawn along the top and bottom edges.
        graphics.fillRect(0, top, barWidth, barHeight);
        graphics.setColor(this.colors[8]);
        graphics.drawLine(0, top, 0 + barWidth, top);
        graphics.drawLine(0, (top + barHeight) - 1, barWidth + 0, (top + barHeight) - 1);
    }

    /**
     * Always calls drawScreen with the gradient fill turned on.
     */
    private void drawHeader(Graphics graphics, String label) {
        drawScreen(graphics, label, true);
    }

    /**
     * Clears the screen to colors[0] first. The optional gradient has the same start and end
     * color, so it gives a flat fill. The label row is drawn with font mode 0 and never blinks.
     */
    private void drawScreen(Graphics graphics, String label, boolean fillBackground) {
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setColor(this.colors[0]);
        graphics.fillRect(0, 0, this.width, this.height);
        if (fillBackground) {
            DrawUtils.fillGradient(graphics, 0, 0, this.width, this.height, 11583978, 11583978, false);
        }
        if (this.contentTop > this.rowHeight) {
            if (this.bannerImage != null) {
                graphics.drawImage(this.bannerImage, (this.width - this.bannerImage.getWidth()) >> 1, 0, 20);
            } else {
                DrawUtils.fillGradient(graphics, 0, 0, this.width, this.bannerHeight, 6055538, 2305085, false);
                // Drawn only when there is no banner image, over a two-color gradient of height
                // bannerHeight.
                String title = "SKI JUMPING 2012";
                drawText(graphics, title, (this.width - measureText(title, 0, true)) >> 1, 2, 0, 0, 0, 0);
            }
        }
        drawItem(graphics, this.contentTop - this.rowHeight, label, 0, false);
    }

    /**
     * With after set, returns the text between old and current; otherwise replaces old by current.
     * Returns text unchanged when old is not found.
     */
    protected static String replaceSegment(String text, String old, String current, boolean after) {
        // Example: for text "a[b]c", old "[" and current "]", after gives "b", and replacement
        // gives "a" + "]" + "b]c" = "a]b]c". Only the first occurrence of old is used.
        int oldPos = text.indexOf(old);
        if (oldPos != -1) {
            if (after) {
                int end = text.indexOf(current);
                // Only the first occurrence of current is checked, so if it comes before old the
                // whole text is returned.
                if (end != -1 && end > oldPos) {
                    return text.substring(oldPos + old.length(), end);
                }
                return text;
            }
            String result = text.substring(0, oldPos);
            result = new StringBuffer().append(result).append(current).toString();
            int start = oldPos + old.length();
            // Skips the tail when old ends the text.
            if (start < text.length()) {
                result = new StringBuffer().append(result).append(text.substring(start)).toString();
            }
            return result;
        }
        return text;
    }

    /**
     * Besides zeroing all three offsets, clears tableRowHeight and sets layoutPending.
     */
    public final void resetSelection() {
        this.tableScroll[1] = 0;
        this.tableScroll[2] = 0;
        this.tableScroll[0] = 0;
        this.moreColumnsRight = false;
        this.tableRowHeight = 0;
        this.layoutPending = true;
        this.animTimer = 0;
    }

    public final void updateSelection() {
        if (leftKey || leftKeyAlt) {
            this.tableScroll[1] = this.tableScroll[1] - 1;
            leftKeyAlt = false;
            leftKey = false;
        }
        // Left and right clear their key flags, so each press moves one step, and right moves only
        // while moreColumnsRight. Up and down leave their flags set, so a held key repeats, but only after
        // animTimer passes 3 again, since every step resets it.
        if (((rightKey || rightKeyAlt) && this.moreColumnsRight)) {
            this.tableScroll[1] = this.tableScroll[1] + 1;
            rightKeyAlt = false;
            rightKey = false;
        }
        if (((upKey || upKeyAlt) && this.animTimer > 3)) {
            this.tableScroll[2] = this.tableScroll[2] - 1;
            this.animTimer = 0;
        }
        if (((downKey || downKeyAlt) && this.animTimer > 3)) {
            this.tableScroll[2] = this.tableScroll[2] + 1;
            this.animTimer = 0;
        }
        // Offsets are clamped only at zero here; nothing in this method limits them from above.
        if (this.tableScroll[1] < 0) {
            this.tableScroll[1] = 0;
        }
        if (this.tableScroll[2] < 0) {
            this.tableScroll[2] = 0;
        }
    }

    // splits the text at each "\N" marker
    private static String[] splitNewlines(String text) {
        // Works in two passes. The first counts the "\N" markers to size the array, and the second
        // copies characters into the current part. Example: "ab\Ncd" gives ["ab", "cd"], and
        // "ab\N" gives ["ab", ""]. A backslash that is not followed by N, including one at the
        // end, is kept as a normal character.
        char targetChar;
        int count = 1;
        int pos = 0;
        int len = text.length();
        while (pos < len) {
            targetChar = text.charAt(pos);
            if (targetChar == 92 && pos < len - 1 && text.charAt(pos + 1) == 78) {
                count++;
                pos += 2;
            } else {
                pos++;
            }
        }
        String[] result = new String[count];
        count = 0;
        for (pos = 0; pos < result.length; pos++) {
            result[pos] = "";
        }
        pos = 0;
        while (pos < len) {
            targetChar = text.charAt(pos);
            if (targetChar == 92 && pos < len - 1 && text.charAt(pos + 1) == 78) {
                // Keeps the part index within the array sized by the first pass.
                if (count < result.length - 1) {
                    count++;
                }
                pos += 2;
            } else {
                // Adds one character at a time to the part being built.
                result[count] = new StringBuffer().append(result[count]).append("").append(targetChar).toString();
                pos++;
            }
        }
        return result;
    }

    /**
     * highlight and the return value are unused; drawTable gets the rest of the arguments in a
     * changed order, with null as its last argument.
     */
    public final void paintTable(Graphics graphics, String[][] data, int x, int y, int height, int width, boolean highlight, boolean hideHeader, int labelColor, int scrollY) {
        drawTable(graphics, data, x, y, height, width, hideHeader, labelColor, scrollY, null);
    }
}
