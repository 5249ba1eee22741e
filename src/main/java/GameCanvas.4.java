/*
 * Lays out and paints a scrollable table of text cells for a Java ME canvas. The text is indexed
 * as text[column][row]. When layoutPending is set, paintTable first computes the column widths,
 * the row height, the multi-line flags, the alignments and the first visible row. On every call it
 * then centres the table, draws the scroll markers, and draws each column from tableScroll[1]
 * onward until one does not fit. The layout fields, tableScroll, moreColumnsRight and paintCount
 * all carry over between calls, so a paint with new data needs layoutPending set first.
 */
import javax.microedition.lcdui.Graphics;

// Table painting: sizes the columns from the cell text, then draws the visible rows and the
// cell contents, with scroll arrows when the table does not fit.
public final class GameCanvas extends SoundManager {

    /**
     * Height of one small text line. Cell text in types 0 and 5 and the secondary lines of the
     * other types are spaced by it.
     */
    public byte smallFontHeight;
    /**
     * Height of a full text line. Row numbers and the vertical centring of the "<" and ">" markers
     * use it.
     */
    public byte lineHeight;
    /**
     * Optional frame source. Every use checks it for null, so without it no frames are drawn and
     * no icon space is reserved.
     */
    private Gauge icon;
    /**
     * Only read here. Its low three bits time every blink: markers and highlight show while
     * animTimer & 7 is below 3.
     */
    public int animTimer;
    /**
     * Subtracted from screenWidth, together with 4 more pixels, to give the width that columns can
     * grow into.
     */
    public int margin;
    /**
     * Read only by type 1 rows. Values 8 and 11 move the name to the vertical centre in gameState
     * 11 and hide the bottom line.
     */
    private int playMode;
    /**
     * The widest of these sets column 1 in type 3.
     */
    public String[] hillNames;
    /**
     * The widest of these sets the name width in types 1 and 4.
     */
    public String[] jumperNames;
    // Cells whose text holds several lines
    private boolean[][] multiLineCells;
    // [0] last drawn row, [1] first visible column, [2] first visible row
    private int[] tableScroll = {0, 0, 0};
    // Set when columns are cut off on the right
    private boolean moreColumnsRight;
    // Row height
    public int tableRowHeight;
    // Column widths
    private int[] columnWidths;
    /**
     * One code per column: 0 centred, 1 left, 2 right. Only types 0 and 5 read it.
     */
    private char[] alignments;
    /**
     * Must be true on the first paint, because columnWidths stays null until a layout pass runs.
     */
    public boolean layoutPending;
    /**
     * Counts paint passes since the last type 4 layout. It is never reset elsewhere, so once past
     * 40 it stays past 40.
     */
    private int paintCount;

    // Paints text as a table of cells. type selects the layout of the cells; columnOptions holds the
    // per-column options (width percent in % 100, alignment in % 1000 / 100, icon prefix above 999).
    public final void paintTable(Graphics g, String[][] text, int left, int top, int width, int height,
            boolean showCursor, int selectedRow, int type, int[] columnOptions) {
        g.setColor(65793);
        g.setClip(0, 0, screenWidth, screenHeight);
        int maxTextWidth = 0;
        int wrapWidth = (screenWidth << 1) * 3;
        int posX = 0;
        int maxRows = 0;
        int tableTop = top;
        g.setClip(0, 0, screenWidth, screenHeight);
        // The flag is cleared on entry, so later calls reuse the widths, flags and row height from
        // this pass until a caller sets it again.
        if (this.layoutPending) {
            this.layoutPending = false;

            // On a 240-pixel screen with margin 6, columns may grow to 230 pixels.
            int availableWidth = screenWidth - margin - 4;
            this.tableRowHeight = 0;
            if (type == 0 || type == 5) {
                columnWidths = new int[text.length];
                // Flags are sized by the row count of column 0 for every column.
                multiLineCells = new boolean[text.length][text[0].length];
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        multiLineCells[i][j] = false;
                        if (text[i][j] != "") {
                            // wrapWidth is six screen widths, 1440 on a 240-pixel screen.
                            String[] cellLines = wrapText(text[i][j], wrapWidth, 16, 0);
                            // Row height for a cell of n lines; 3 lines at smallFontHeight 10 give 2 + 3
                            // * 12 = 38. tableRowHeight keeps the tallest cell in the table.
                            int cellRowHeight = 2 + cellLines.length * (2 + smallFontHeight);
                            this.tableRowHeight = cellRowHeight > this.tableRowHeight ? cellRowHeight : this.tableRowHeight;
                            // Only cells with more than one wrapped line are flagged. The painter
                            // splits those at newlines, and every other cell is drawn as one
                            // string.
                            if (cellLines.length > 1) {
                                multiLineCells[i][j] = true;
                            }
                            // maxTextWidth ends as the widest line in the whole column. It is
                            // reset after each column.
                            for (int line = 0; line < cellLines.length; ++line) {
                                if (cellLines[line] != "" && maxTextWidth < this.measureText(cellLines[line], 0, false)) {
                                    maxTextWidth = measureText(cellLines[line], 0, false);
                                }
                            }
                        }
                    }
                    // Four pixels of padding, two on each side, match the 2-pixel inset used for
                    // left and right alignment.
                    int columnWidth = maxTextWidth + 4;
                    // When columnOptions is given it needs an entry for every column here, as there is no
                    // length check. A value above 999 reserves the icon frame width plus 4.
                    if (columnOptions != null && columnOptions[i] > 999 && icon != null) {
                        columnWidth += icon.frameWidth(0) + 4;
                    }
                    columnWidths[i] = columnWidth;
                    maxTextWidth = 0;
                }
                // naturalWidth is the sum of the padded column widths before any spare space is
                // added.
                int naturalWidth = 0;
                for (int i = 0; i < columnWidths.length; ++i) {
                    naturalWidth += columnWidths[i];
                }
                int spareWidth;
                // Spare width above 3 pixels is shared in proportion to each column's weight. With
                // 200 pixels of columns and 236 available, spareWidth is 36, and a 50-pixel column with
                // no percent gains 36 * 50 / 200 = 9. Integer division can leave pixels unused,
                // and percents not summing to 100 hand out more or less than spareWidth.
                if ((spareWidth = availableWidth - naturalWidth) > 3) {
                    for (int col = 0; col < columnWidths.length; ++col) {
                        int weight;
                        if (columnOptions != null && columnOptions.length > col && columnOptions[col] % 100 != 0) {
                            // A percent of the total natural width replaces the column's own width
                            // as its weight; columnOptions 25 on a 200-pixel table gives a weight of 50.
                            weight = columnOptions[col] % 100 * naturalWidth / 100;
                        }
                        else {
                            weight = columnWidths[col];
                        }
                        columnWidths[col] += spareWidth * weight / naturalWidth;
                    }
                }
                posX = 0;
            }

            // Type 1 has fixed columns: a row number, a flag with a name plus a value, and a
            // zero-width column 2 that holds the values.
            if (type == 1) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];

                // Two small lines need 6 + 2 * smallFontHeight. The row takes the larger of that
                // and one full line plus 4, so smallFontHeight 10 and lineHeight 14 give 26.
                int smallRowHeight = 6 + (smallFontHeight << 1);
                this.tableRowHeight = smallRowHeight > 4 + lineHeight ? smallRowHeight : 4 + lineHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        multiLineCells[i][j] = false;
                    }
                }
                columnWidths[0] = this.measureText("99", 0, true) + 4;
                // In these game states only one digit is reserved for the row number, and rows get
                // 4 more pixels.
                if (gameState == 67 || gameState == 86 || gameState == 84 || gameState == 89) {
                    columnWidths[0] = this.measureText("9", 0, true) + 4;
                    this.tableRowHeight += 4;
                }
                // Column 1 is the width of "999.9" plus the larger of the name width and twice the
                // width of "999.9" plus 4, so the name and value fit side by side.
                columnWidths[1] = this.measureText("999.9", 0, true) + 4;
                int nameWidth = 0;
                // nameWidth ends as the widest jumper name, plus 2, plus the icon frame width and
                // 2 when an icon is set.
                for (int n = 0; n < this.jumperNames.length; ++n) {
                    if (nameWidth < measureText(this.jumperNames[n], 0, false)) {
                        nameWidth = measureText(this.jumperNames[n], 0, false);
                    }
                }
                nameWidth += 2;
                if (icon != null) {
                    nameWidth += icon.frameWidth(0) + 2;
                }
                int valueWidth = (measureText("999.9", 0, false) << 1) + 4;
                columnWidths[1] += nameWidth > valueWidth ? nameWidth : valueWidth;
                // Column 2 gets no width: its text holds the right-hand value and the bottom line
                // of each row, both drawn inside column 1. Because columnWidths has text.length entries,
                // this type needs at least three columns.
                columnWidths[2] = 0;
                int usedWidth = columnWidths[0] + columnWidths[1];
                int spareWidth;
                if ((spareWidth = availableWidth - usedWidth) > 3) {
                    int weight = 0;
                    for (int col = 0; col < 2; ++col) {
                        if (columnOptions != null && columnOptions.length > col) {
                            // Unlike types 0 and 5, any columnOptions entry here is taken as the weight, so
                            // a percent of 0 keeps that column at its natural width.
                            weight = columnOptions[col] % 100 * usedWidth / 100;
                        }
                        else {
                            weight = columnWidths[col];
                        }
                        columnWidths[col] += spareWidth * weight / usedWidth;
                    }
                }
            }
            // Type 2 gives the whole available width to column 0. Columns 1 and 2 have zero width,
            // and their cells are read while column 0 is drawn.
            if (type == 2) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];
                // Room for a title line, two small value lines and one more small line, plus 8
                // pixels of spacing.
                this.tableRowHeight = 8 + (smallFontHeight << 1) + lineHeight + smallFontHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        if (i == -1) {
                            multiLineCells[i][j] = false;
                        }
                        else {
                            // Every cell ends up flagged multi-line, so each one is split at
                            // newlines when drawn.
                            multiLineCells[i][j] = true;
                        }
                    }
                }
                columnWidths[0] = availableWidth;
                columnWidths[1] = 0;
                columnWidths[2] = 0;
            }
            // Type 3 has a row number, a two-line hill cell in column 1, and a zero-width column 2
            // that gives the icon frame for each row.
            if (type == 3) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];

                int smallRowHeight = 6 + (smallFontHeight << 1);
                this.tableRowHeight = smallRowHeight > 4 + lineHeight ? smallRowHeight : 4 + lineHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        // Only column 1 is split into lines.
                        if (i == 1) {
                            multiLineCells[i][j] = true;
                        }
                        else {
                            multiLineCells[i][j] = false;
                        }
                    }
                }
                // Column 1 starts at the widest hill name, with no padding. Spare space is then
                // shared between columns 0 and 1 as in types 1 and 4.
                columnWidths[0] = this.measureText("99", 0, true) + 4;
                columnWidths[2] = 0;
                int nameWidth = 0;
                for (int n = 0; n < this.hillNames.length; ++n) {
                    if (nameWidth < measureText(this.hillNames[n], 0, false)) {
                        nameWidth = measureText(this.hillNames[n], 0, false);
                    }
                }
                columnWidths[1] = nameWidth;
                int usedWidth = columnWidths[0] + columnWidths[1];
                int spareWidth;
                if ((spareWidth = availableWidth - usedWidth) > 3) {
                    int weight = 0;
                    for (int col = 0; col < 2; ++col) {
                        if (columnOptions != null && columnOptions.length > col) {
                            weight = columnOptions[col] % 100 * usedWidth / 100;
                        }
                        else {
                            weight = columnWidths[col];
                        }
                        columnWidths[col] += spareWidth * weight / usedWidth;
                    }
                }
            }
            // Type 4 shows two named sides with "VS." between them. Column 2 has zero width, and
            // any column 3 names a side to hide.
            if (type == 4) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];
                // Resetting the counter here restarts the 40-paint period before a hidden side
                // disappears.
                this.paintCount = 0;

                // Two small lines plus 10 pixels of spacing.
                this.tableRowHeight = 4 + smallFontHeight + smallFontHeight + 2 + 4;
                for (int i = 0; i < multiLineCells.length; ++i) {
                    for (int j = 0; j < multiLineCells[i].length; ++j) {
                        multiLineCells[i][j] = false;
                    }
                }
                int nameWidth = 0;
                for (int n = 0; n < this.jumperNames.length; ++n) {
                    if (nameWidth < measureText(this.jumperNames[n], 0, false)) {
                        nameWidth = measureText(this.jumperNames[n], 0, false);
                    }
                }
                nameWidth += 2;
                if (icon != null) {
                    nameWidth += icon.frameWidth(0) + 2;
                }
                columnWidths[0] = this.measureText("9", 0, true) + 4;
                // Room for two names and the "VS" text, plus 4.
                columnWidths[1] = (nameWidth << 1) + this.measureText("VS", 0, true) + 4;
                columnWidths[2] = 0;
                int usedWidth = columnWidths[0] + columnWidths[1];
                int spareWidth;
                if ((spareWidth = availableWidth - usedWidth) > 3) {
                    int weight = 0;
                    for (int col = 0; col < 2; ++col) {
                        if (columnOptions != null && columnOptions.length > col) {
                            weight = columnOptions[col] % 100 * usedWidth / 100;
                        }
                        else {
                            weight = columnWidths[col];
                        }
                        columnWidths[col] += spareWidth * weight / usedWidth;
                    }
                }
                else {
                    // With fewer than 4 spare pixels, or fewer than none, column 1 is set to fill
                    // exactly what is left. It can then be narrower than its natural width.
                    columnWidths[1] = availableWidth - columnWidths[0];
                }
            }

            // Every layout type gets this extra pixel on its row height.
            this.tableRowHeight += 1;
            alignments = new char[columnWidths.length];
            for (int i = 0; i < alignments.length; ++i) {
                int align = 0;
                if (columnOptions != null && columnOptions.length > i) {
                    // The hundreds digit picks alignment: 0 centred, 1 left and 2 right, each with
                    // 2 pixels of padding. For example, columnOptions 1250 means icon prefix, right aligned
                    // and 50 percent weight.
                    align = columnOptions[i] % 1000 / 100;
                }
                alignments[i] = (char) align;
            }
            // Scrolls so the selected row, selectedRow, is the last whole row shown. Height 100 with
            // rows of 25 fits 4, so selectedRow 6 makes row 3 the first visible.
            int fittingRows = height / this.tableRowHeight;
            // When selectedRow already fits, the first visible row kept from earlier paints is
            // left unchanged.
            if (selectedRow >= fittingRows) {
                this.tableScroll[2] = selectedRow - fittingRows + 1;
            }
            // In gameState 11, the layout pass returns before anything is drawn. Only the next
            // call paints.
            if (gameState == 11) {
                return;
            }
        }
        int cellHeight = this.tableRowHeight;
        int tableWidth = 0;
        for (int i = 0; i < columnWidths.length; ++i) {
            tableWidth += columnWidths[i];
        }
        // x offset that centres the table
        int tableLeft = screenWidth - tableWidth >> 1;
        if (type != 2) {
            // Except for type 2, the caller's width is replaced by the table width plus 8 on an
            // even split: 240 - 40 + 8 = 208. That is wide enough for every column to pass the fit
            // test below.
            width = screenWidth - (tableLeft << 1) + 8;
        }

        // The arrows show for 3 ticks in every 8 of animTimer. moreColumnsRight comes from the previous
        // paint's loop, so ">" reflects which column was cut off last time.
        if (this.tableScroll[1] > 0 && (this.animTimer & 7) < 3) {
            // Drawn just left of the table and centred on the area's height, when columns are
            // scrolled off to the left.
            drawText(g, "<", tableLeft - 2 - this.measureText("<", 0, true), tableTop + (height >> 1) - (this.lineHeight >> 1), 1, 0, 0, 0);
        }
        if (this.moreColumnsRight && (this.animTimer & 7) < 3) {
            drawText(g, ">", screenWidth - tableLeft + 2, tableTop + (height >> 1) - (this.lineHeight >> 1), 1, 0, 0, 0);
        }
        // maxRows is the row count of the longest column. Scrolling and the separator lines use
        // it, while centring uses column 0's row count.
        for (int i = 0; i < text.length; ++i) {
            if (maxRows < text[i].length) {
                maxRows = text[i].length;
            }
        }
        // Keeps the last row at the bottom when the table is taller than the area. With 10 rows,
        // rows of 25 and height 100, 4 rows fit, so a scroll of 8 leaves only 2 and is pulled back
        // to 6. A table shorter than the area is never scrolled.
        if (text[0].length - this.tableScroll[2] < height / cellHeight && maxRows * cellHeight > height) {
            this.tableScroll[2] = maxRows - height / cellHeight;
        }
        else if (maxRows * cellHeight < height) {
            this.tableScroll[2] = 0;
        }
        int yOffset;
        // When column 0 fits, its remaining rows are centred. Otherwise the whole rows that fit
        // are centred: height 100 and rows of 30 show 3 rows (90 pixels), so yOffset is tableTop +
        // 5.
        if (text[0].length * cellHeight < height) {
            yOffset = tableTop + (height - (text[0].length - this.tableScroll[2]) * cellHeight >> 1);
        }
        else {
            yOffset = tableTop + (height - height / cellHeight * cellHeight >> 1);
        }
        // The "{" marker is drawn one line above the first row while rows are scrolled off the
        // top.
        if (this.tableScroll[2] > 0 && (this.animTimer & 7) < 3) {
            drawText(g, "{", screenWidth - measureText("{", 0, true) >> 1, yOffset - 1 - this.lineHeight, 1, 0, 0, 0);
        }
        // The "}" marker goes just below the last whole row shown, only while rows remain below
        // it.
        if (maxRows * cellHeight > height && height / cellHeight + this.tableScroll[2] < maxRows) {
            int visibleHeight = height / cellHeight * cellHeight;
            if ((this.animTimer & 7) < 3) {
                drawText(g, "}", screenWidth - measureText("}", 0, true) >> 1, yOffset + 1 + visibleHeight, 1, 0, 0, 0);
            }
        }

        int selected = selectedRow;
        // Counted only on passes that reach drawing, so the layout return in gameState 11 does not
        // advance it.
        this.paintCount += 1;
        // The loop index runs one ahead of the column, so column i - 1 is drawn and column i is
        // its right-hand neighbour. Drawing starts at the first visible column, tableScroll[1].
        for (int i = this.tableScroll[1] + 1; i < text.length + 1; ++i) {
            int cellWidth = columnWidths[i - 1];
            cellHeight = this.tableRowHeight;
            // A column is drawn only if it fits strictly inside width and has width. A zero-width
            // column ends the loop without setting moreColumnsRight, so nothing after columns 1 or
            // 2 of types 1 to 4 is drawn.
            if (posX + cellWidth < width && cellWidth > 0) {
                // Cleared for each column that fits, so the flag ends true only when a wider
                // column is cut off.
                this.moreColumnsRight = false;
                if (i > 0) {
                    // Rows are taken from the first visible row to the end of this column.
                    for (int j = 0; j < text[i - 1].length - this.tableScroll[2]; ++j) {
                        // Only whole rows are drawn, and tableScroll[0] ends as the last drawn row
                        // counted from the scroll.
                        if ((j + 1) * cellHeight < height + 1) {
                            this.tableScroll[0] = j;
                            String[] cellLines;
                            // Only flagged cells are split at newlines. Others keep any newline
                            // inside one string, which types 1 and 4 split themselves.
                            if (multiLineCells[i - 1][j + this.tableScroll[2]]) {
                                cellLines = splitNewlines(text[i - 1][j + this.tableScroll[2]]);
                            }
                            else {
                                cellLines = new String[1];
                                cellLines[0] = text[i - 1][j + this.tableScroll[2]];
                            }
                            if (j + this.tableScroll[2] == selectedRow) {
                                selected = selectedRow;
                            }
                            // The selected row blinks with the same 3-in-8 timing, and a selectedRow
                            // below 0 highlights nothing.
                            boolean highlighted = j + this.tableScroll[2] == selected && selected > -1 && (this.animTimer & 7) < 3;
                            for (int line = 0; line < cellLines.length; ++line) {
                                // Types 0 and 5 draw every line of every column the same way, with
                                // an optional icon before the text.
                                if (type == 0 || type == 5) {
                                    int iconSpace = 0;
                                    int frame = 0;
                                    // In an icon column, each line must hold an integer frame
                                    // number, then "+", then the text. Without a "+", substring(0,
                                    // -1) throws. With "3+Name", frame 3 is drawn and "Name" is
                                    // shown.
                                    if (columnOptions != null && icon != null && columnOptions[i - 1] > 999) {
                                        iconSpace = icon.frameWidth(0) + 4;
                                        int plusPos = cellLines[line].indexOf("+");
                                        frame = Integer.parseInt(cellLines[line].substring(0, plusPos));
                                        cellLines[line] = cellLines[line].substring(plusPos + 1);
                                    }
                                    // By default the text is centred in the cell width less the
                                    // icon space, so the icon and text together are centred.
                                    int x = cellWidth - iconSpace - measureText(cellLines[line], 0, false) >> 1;
                                    // Gives an even vertical gap around n lines: a 31-pixel row
                                    // with 2 lines at smallFontHeight 12 gives (31 - 24) / 3 = 2.
                                    int lineGap = (cellHeight - cellLines.length * this.smallFontHeight) / (cellLines.length + 1);
                                    if (alignments[i - 1] == 1) {
                                        x = 2;
                                    }
                                    else if (alignments[i - 1] == 2) {
                                        x = cellWidth - iconSpace - measureText(cellLines[line], 0, false) - 2;
                                    }
                                    if (columnOptions != null && icon != null && columnOptions[i - 1] > 999) {
                                        // iconSpace was left out of the centring, so the icon sits
                                        // before the text and the text moves right by the icon
                                        // width plus 4.
                                        icon.drawFrame(g, tableLeft + posX + x, cellHeight * j + yOffset + lineGap + line * (this.smallFontHeight + lineGap) + (this.smallFontHeight - icon.frameHeight(0) >> 1), frame);
                                        x += icon.frameWidth(0) + 4;
                                    }
                                    // The highlighted row passes 12 instead of 16 as the style
                                    // value.
                                    if (highlighted) {
                                        drawText(g, cellLines[line], tableLeft + posX + x, cellHeight * j + lineGap + yOffset + line * (this.smallFontHeight + lineGap), 0, 12, 0, 0);
                                    }
                                    else {
                                        drawText(g, cellLines[line], tableLeft + posX + x, cellHeight * j + lineGap + yOffset + line * (this.smallFontHeight + lineGap), 0, 16, 0, 0);
                                    }
                                }
                                // Type 1: flag and name in column 1, with the values of column 2
                                if (type == 1 && i - 1 == 1) {
                                    // The text starts 4 pixels inside the column.
                                    int x = tableLeft + posX + 4;
                                    // The cell is not marked multi-line, so cellLines[0] is the whole
                                    // text. Its first line is the icon frame number and its second
                                    // the name.
                                    String[] flagAndName = splitNewlines(cellLines[0]);
                                    int y = cellHeight * j + yOffset + 2;
                                    // Normally the name sits at the top of the row. In gameState
                                    // 11 with playMode 8 or 11 it is centred, which matches the
                                    // bottom line being hidden in that mode.
                                    if (gameState == 11 && (this.playMode == 8 || this.playMode == 11)) {
                                        y = cellHeight * j + yOffset + (cellHeight - this.smallFontHeight >> 1);
                                    }
                                    if (icon != null) {
                                        icon.drawFrame(g, x, y + (this.smallFontHeight - icon.frameHeight(0) >> 1), Integer.parseInt(flagAndName[0]));
                                        x += icon.frameWidth(0) + 4;
                                    }
                                    drawText(g, flagAndName[1], x, y, 0, highlighted ? 12 : 16, 0, 0);
                                    // The value text comes from column 2 of the same row. Its
                                    // first line is right-aligned 4 pixels inside column 1, and
                                    // its second line is the bottom line.
                                    String[] valueLines = splitNewlines(text[i][j + this.tableScroll[2]]);
                                    // The value is centred vertically, except in states 84, 86 and
                                    // 89 where it sits at the top with the name.
                                    if (gameState != 84 && gameState != 86 && gameState != 89) {
                                        drawText(g, valueLines[0], tableLeft + posX + cellWidth - this.measureText(valueLines[0], 0, true) - 4,
                                                cellHeight * j + yOffset + (cellHeight - this.lineHeight >> 1), 0, highlighted ? 4 : 0, 0, 0);
                                    }
                                    else {
                                        drawText(g, valueLines[0], tableLeft + posX + cellWidth - this.measureText(valueLines[0], 0, true) - 4,
                                                cellHeight * j + yOffset + 2, 0, highlighted ? 4 : 0, 0, 0);
                                    }
                                    // The bottom line is drawn unless playMode is 8 or 11, but
                                    // states 86 and 89 always draw it. Here the column 2 cell
                                    // needs a second line.
                                    if (playMode != 8 && playMode != 11 || gameState == 86 || gameState == 89) {
                                        drawText(g, valueLines[1], tableLeft + posX + 4, cellHeight * j + yOffset + cellHeight - 2 - this.smallFontHeight - 1, 0,
                                                highlighted ? 12 : 16, 0, 0);
                                    }
                                }
                                else if (type == 2) {
                                    int x = tableLeft + posX + 4;
                                    // textLine is reset for each line, so every line after the
                                    // first draws cellLines[1] as the title.
                                    int textLine = 0;
                                    // Centres the title and two value lines vertically. With the
                                    // row height set for this type, this comes to (smallFontHeight + 1)
                                    // / 2.
                                    int topGap = cellHeight - this.lineHeight - (this.smallFontHeight << 1) - 8 >> 1;
                                    if (line == 0) {
                                        if (icon != null) {
                                            icon.drawFrame(g, x, cellHeight * j + yOffset + 2 + topGap, Integer.parseInt(cellLines[line]));
                                        }
                                    }
                                    else {
                                        if (line > 0) {
                                            textLine++;
                                            if (icon != null) {
                                                x += icon.frameWidth(0) + 4;
                                            }
                                        }
                                        drawText(g, cellLines[textLine], x, cellHeight * j + yOffset + 2 + topGap, 0, 4, 0, 0);
                                        int y = cellHeight * j + yOffset + 4 + this.lineHeight + topGap;
                                        // Under the title, columns 1 and 2 each add one small line
                                        // for this row. Each cell holds a label, which is drawn at
                                        // the left, then a newline and a value, which is
                                        // right-aligned 4 pixels inside the cell.
                                        for (int k = 0; k < 2; ++k) {
                                            String[] pair = splitNewlines(text[k + 1][j + this.tableScroll[2]]);
                                            drawText(g, pair[0], x, y, 0, 16, 0, 0);
                                            drawText(g, pair[1], tableLeft + posX + cellWidth - 4 - this.measureText(pair[1], 0, false), y, 0, 16, 0, 0);
                                            y += 2 + this.smallFontHeight;
                                        }
                                    }
                                }
                                else if (type == 3 && i - 1 > 0) {
                                    int lineX = tableLeft + posX + 4;
                                    if (line == 0) {
                                        drawText(g, cellLines[0], lineX, cellHeight * j + yOffset + 2, 0, highlighted ? 12 : 16, 0, 0);
                                    }
                                    else {
                                        drawText(g, cellLines[1], lineX, cellHeight * j + yOffset + 4 + this.smallFontHeight, 0, highlighted ? 12 : 16, 0, 0);
                                        if (icon != null) {
                                            // The frame number comes from column 2 of the same
                                            // row. The frame is right-aligned 4 pixels in and
                                            // centred vertically.
                                            icon.drawFrame(g, tableLeft + posX + cellWidth - 4 - icon.frameWidth(0),
                                                    cellHeight * j + yOffset + (cellHeight - icon.frameHeight(0) >> 1),
                                                    Integer.parseInt(text[i][j + this.tableScroll[2]]));
                                        }
                                    }
                                }
                                else if (type == 4 && i - 1 == 1) {
                                    int leftX = tableLeft + posX + 4;
                                    String[] leftLines = splitNewlines(text[i - 1][j + this.tableScroll[2]]);
                                    String[] rightLines = splitNewlines(text[i][j + this.tableScroll[2]]);
                                    int hiddenSide = 0;
                                    if (leftLines.length > 2 && rightLines.length > 2 && text.length > 3) {
                                        // Column 2 is read only when both sides have at least
                                        // three lines and text has more than three columns.
                                        // Otherwise hiddenSide stays 0 and both sides are always drawn.
                                        hiddenSide = Integer.parseInt(text[i + 1][j + this.tableScroll[2]]);
                                    }
                                    // After 40 frames the side named in the next column blinks
                                    if (paintCount <= 40 || paintCount > 40 && hiddenSide != 1) {
                                        if (icon != null) {
                                            icon.drawFrame(g, leftX, cellHeight * j + yOffset + 2 + (this.smallFontHeight - icon.frameHeight(0) >> 1),
                                                    Integer.parseInt(leftLines[0]));
                                            leftX += icon.frameWidth(0) + 4;
                                        }
                                        drawText(g, leftLines[1], leftX, cellHeight * j + yOffset + 2, 0, highlighted ? 12 : 16, 0, 0);
                                        // The optional third line goes one small line below the
                                        // name.
                                        if (leftLines.length > 2) {
                                            drawText(g, leftLines[2], leftX, cellHeight * j + yOffset + 2 + this.smallFontHeight, 0, highlighted ? 12 : 16, 0, 0);
                                        }
                                    }
                                    if (paintCount <= 40 || paintCount > 40 && hiddenSide != 2) {
                                        // The right side starts past the centre of "VS.", which is
                                        // at the cell centre. For a 200-pixel cell and a "VS." 20
                                        // pixels wide, centerX is 110 in, and the text starts at
                                        // 114 plus the icon space.
                                        int centerX = tableLeft + posX + (cellWidth >> 1) + (this.measureText("VS.", 0, false) >> 1);
                                        int rightX = centerX + 2;
                                        rightX += 2;
                                        if (icon != null) {
                                            rightX += icon.frameWidth(0) + 4;
                                        }
                                        // The right side is anchored to the bottom of the row. Its
                                        // optional third line goes one small line above the name.
                                        drawText(g, rightLines[1], rightX, cellHeight * j + yOffset + cellHeight - this.smallFontHeight - 2 - 1, 0,
                                                highlighted ? 12 : 16, 0, 0);
                                        if (rightLines.length > 2) {
                                            drawText(g, rightLines[2], rightX, cellHeight * j + yOffset + cellHeight - (this.smallFontHeight << 1) - 2 - 1, 0,
                                                    highlighted ? 12 : 16, 0, 0);
                                        }
                                        if (icon != null) {
                                            // The icon is drawn back in the space that was added
                                            // to rightX, just before the name.
                                            int iconX = rightX - (icon.frameWidth(0) + 4);
                                            icon.drawFrame(g, iconX,
                                                    cellHeight * j + yOffset + cellHeight - this.smallFontHeight + (this.smallFontHeight - icon.frameHeight(0) >> 1) - 2 - 1,
                                                    Integer.parseInt(rightLines[0]));
                                        }
                                    }
                                    // "VS." is always drawn, centred in both directions, even
                                    // while a side is hidden.
                                    drawText(g, "VS.", tableLeft + posX + (cellWidth - this.measureText("VS.", 0, false) >> 1),
                                            cellHeight * j + yOffset + (cellHeight - this.smallFontHeight >> 1), 0, 16 + (highlighted ? 4 : 0), 0, 0);
                                }
                                else if (type != 0 && type != 5 && i - 1 == 0) {
                                    // Row numbers in column 0 of types 1 to 4
                                    int x = cellWidth - this.measureText(cellLines[line], 0, true) >> 1;
                                    int lineGap = (cellHeight - cellLines.length * this.lineHeight) / (cellLines.length + 1);
                                    if (highlighted) {
                                        drawText(g, cellLines[line], tableLeft + posX + x, cellHeight * j + lineGap + yOffset + line * (this.lineHeight + lineGap), 0, 4, 0, 0);
                                    }
                                    else {
                                        drawText(g, cellLines[line], tableLeft + posX + x, cellHeight * j + lineGap + yOffset + line * (this.lineHeight + lineGap), 0, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                // posX advances only for columns that were drawn, so it ends as the drawn table
                // width used by the separator lines.
                posX += cellWidth;
                continue;
            }
            // Reached when a column does not fit or has no width. Only a column with width that
            // did not fit turns on the ">" marker for the next paint.
            if (cellWidth > 0) {
                this.moreColumnsRight = true;
            }
            break;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (type != 12) {
            // Draws one line per row boundary, from the top of the first visible row to the bottom
            // of the last, each 1 pixel above the boundary and only across the drawn columns.
            // Boundaries below height are skipped, and nothing is drawn when no rows remain after
            // the scroll.
            for (int row = 0; row < maxRows + 1 - this.tableScroll[2]; ++row) {
                if (maxRows - this.tableScroll[2] != 0 && row * cellHeight < height + 1) {
                    g.drawLine(tableLeft, yOffset + row * cellHeight - 1, tableLeft + posX, yOffset + row * cellHeight - 1);
                }
            }
        }
    }

}
