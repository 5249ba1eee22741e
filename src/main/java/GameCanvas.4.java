import javax.microedition.lcdui.Graphics;

// Table painting: sizes the columns from the cell text, then draws the visible rows and the
// cell contents, with scroll arrows when the table does not fit.
public final class GameCanvas extends SoundManager {

    public byte smallFontHeight;
    public byte lineHeight;
    private Gauge icon;
    /**
     * Only its low three bits are read, and values 0 to 2 show the blinking parts.
     */
    public int animTimer;
    public int margin;
    private int menuType;
    public String[] hillNames;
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
    private char[] alignments;
    /**
     * When true, the next paint recomputes widths, row height and alignments, then clears it.
     */
    public boolean layoutPending;
    /**
     * Paints since the last layout; type 4 hides a side once this passes 40.
     */
    private int paintCount;

    // Paints text as a table of cells. type selects the layout of the cells; tipo holds the
    // per-column options (width percent in % 100, alignment in % 1000 / 100, icon prefix above 999).
    public final void paintTable(Graphics g, String[][] text, int orden, int colPos, int width, int height,
            boolean showCursor, int arrastre, int type, int[] tipo) {
        g.setColor(65793);
        g.setClip(0, 0, screenWidth, screenHeight);
        int anchoMax = 0;
        int xMas = (screenWidth << 1) * 3;
        int unusedPosX = 0;
        int unusedPosY = 0;
        int posX = 0;
        int maxFilas = 0;
        int animacionLimit = 0;
        int orden2 = colPos;
        g.setClip(0, 0, screenWidth, screenHeight);
        if (this.layoutPending) {
            this.layoutPending = false;

            int fFinal = 0;
            int anchoDisponible = screenWidth - margin - 4;
            this.tableRowHeight = 0;
            int separador = 0;
            if (type == 0 || type == 5) {
                columnWidths = new int[text.length];
                // Sized from column 0, so no column may have more rows than text[0]. All rows,
                // visible or not, count toward the row height and the column widths.
                multiLineCells = new boolean[text.length][text[0].length];
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        multiLineCells[i][j] = false;
                        if (text[i][j] != "") {
                            // xMas is six screen widths, 1440 on a 240-pixel screen.
                            String[] s2 = wrapText(text[i][j], xMas, 16, 0);
                            // Row height for a cell of n lines; 3 lines at smallFontHeight 10 give 2 + 3
                            // * 12 = 38. tableRowHeight keeps the tallest cell in the table.
                            int f = 2 + s2.length * (2 + smallFontHeight);
                            this.tableRowHeight = f > this.tableRowHeight ? f : this.tableRowHeight;
                            if (s2.length > 1) {
                                multiLineCells[i][j] = true;
                            }
                            for (int i2 = 0; i2 < s2.length; ++i2) {
                                if (s2[i2] != "" && anchoMax < this.measureText(s2[i2], 0, false)) {
                                    anchoMax = measureText(s2[i2], 0, false);
                                }
                            }
                        }
                    }
                    int anchoColumna = anchoMax + 4;
                    // When tipo is given it needs an entry for every column here, as there is no
                    // length check. A value above 999 reserves the icon frame width plus 4.
                    if (tipo != null && tipo[i] > 999 && icon != null) {
                        anchoColumna += icon.frameWidth(0) + 4;
                    }
                    columnWidths[i] = anchoColumna;
                    anchoMax = 0;
                }
                int anchoF = 0;
                separador = 0;
                for (int i = 0; i < columnWidths.length; ++i) {
                    anchoF += columnWidths[i];
                }
                int At1;
                // Spare width above 3 pixels is shared in proportion to each column's weight. With
                // 200 pixels of columns and 236 available, At1 is 36, and a 50-pixel column with
                // no percent gains 36 * 50 / 200 = 9. Integer division can leave pixels unused,
                // and percents not summing to 100 hand out more or less than At1.
                if ((At1 = anchoDisponible - anchoF) > 3) {
                    for (int i3 = 0; i3 < columnWidths.length; ++i3) {
                        int peso;
                        if (tipo != null && tipo.length > i3 && tipo[i3] % 100 != 0) {
                            // A percent of the total natural width replaces the column's own width
                            // as its weight; tipo 25 on a 200-pixel table gives a weight of 50.
                            peso = tipo[i3] % 100 * anchoF / 100;
                        }
                        else {
                            peso = columnWidths[i3];
                        }
                        columnWidths[i3] += At1 * peso / anchoF;
                    }
                }
                posX = 0;
            }

            if (type == 1) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];

                int f = 6 + (smallFontHeight << 1);
                this.tableRowHeight = f > 4 + lineHeight ? f : 4 + lineHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        multiLineCells[i][j] = false;
                    }
                }
                columnWidths[0] = this.measureText("99", 0, true) + 4;
                if (gameState == 67 || gameState == 86 || gameState == 84 || gameState == 89) {
                    columnWidths[0] = this.measureText("9", 0, true) + 4;
                    this.tableRowHeight += 4;
                }
                columnWidths[1] = this.measureText("999.9", 0, true) + 4;
                int anchoF = 0;
                separador = 0;
                for (int indice = 0; indice < this.jumperNames.length; ++indice) {
                    if (anchoF < measureText(this.jumperNames[indice], 0, false)) {
                        anchoF = measureText(this.jumperNames[indice], 0, false);
                    }
                }
                anchoF += 2;
                if (icon != null) {
                    anchoF += icon.frameWidth(0) + 2;
                }
                int o = (measureText("999.9", 0, false) << 1) + 4;
                columnWidths[1] += anchoF > o ? anchoF : o;
                // Column 2 gets no width: its text holds the right-hand value and the bottom line
                // of each row, both drawn inside column 1. Because columnWidths has text.length entries,
                // this type needs at least three columns.
                columnWidths[2] = 0;
                int anchoU = columnWidths[0] + columnWidths[1];
                int sobrante;
                if ((sobrante = anchoDisponible - anchoU) > 3) {
                    int peso = 0;
                    for (int i3 = 0; i3 < 2; ++i3) {
                        if (tipo != null && tipo.length > i3) {
                            // Unlike types 0 and 5, any tipo entry here is taken as the weight, so
                            // a percent of 0 keeps that column at its natural width.
                            peso = tipo[i3] % 100 * anchoU / 100;
                        }
                        else {
                            peso = columnWidths[i3];
                        }
                        columnWidths[i3] += sobrante * peso / anchoU;
                    }
                }
            }
            if (type == 2) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];
                this.tableRowHeight = 8 + (smallFontHeight << 1) + lineHeight + smallFontHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        if (i == -1) {
                            multiLineCells[i][j] = false;
                        }
                        else {
                            multiLineCells[i][j] = true;
                        }
                    }
                }
                // Column 0 spans the whole available width, and columns 1 and 2 are drawn inside
                // it. Every cell is split into lines: the first is the icon frame number, the
                // second the title.
                columnWidths[0] = anchoDisponible;
                columnWidths[1] = 0;
                columnWidths[2] = 0;
            }
            if (type == 3) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];

                int f = 6 + (smallFontHeight << 1);
                this.tableRowHeight = f > 4 + lineHeight ? f : 4 + lineHeight;
                for (int i = 0; i < text.length; ++i) {
                    for (int j = 0; j < text[i].length; ++j) {
                        // Only column 1 is split; its first line goes on top and its second below.
                        // Column 2 holds the icon frame drawn at the cell's right edge.
                        if (i == 1) {
                            multiLineCells[i][j] = true;
                        }
                        else {
                            multiLineCells[i][j] = false;
                        }
                    }
                }
                columnWidths[0] = this.measureText("99", 0, true) + 4;
                columnWidths[2] = 0;
                int anchoF = 0;
                for (int indice = 0; indice < this.hillNames.length; ++indice) {
                    if (anchoF < measureText(this.hillNames[indice], 0, false)) {
                        anchoF = measureText(this.hillNames[indice], 0, false);
                    }
                }
                columnWidths[1] = anchoF;
                int anchoU = columnWidths[0] + columnWidths[1];
                int sobrante;
                if ((sobrante = anchoDisponible - anchoU) > 3) {
                    int peso = 0;
                    for (int i3 = 0; i3 < 2; ++i3) {
                        if (tipo != null && tipo.length > i3) {
                            peso = tipo[i3] % 100 * anchoU / 100;
                        }
                        else {
                            peso = columnWidths[i3];
                        }
                        columnWidths[i3] += sobrante * peso / anchoU;
                    }
                }
            }
            if (type == 4) {
                multiLineCells = new boolean[text.length][text[0].length];
                columnWidths = new int[text.length];
                this.paintCount = 0;

                this.tableRowHeight = 4 + smallFontHeight + smallFontHeight + 2 + 4;
                for (int i = 0; i < multiLineCells.length; ++i) {
                    for (int j = 0; j < multiLineCells[i].length; ++j) {
                        multiLineCells[i][j] = false;
                    }
                }
                int anchoF = 0;
                for (int indice = 0; indice < this.jumperNames.length; ++indice) {
                    if (anchoF < measureText(this.jumperNames[indice], 0, false)) {
                        anchoF = measureText(this.jumperNames[indice], 0, false);
                    }
                }
                anchoF += 2;
                if (icon != null) {
                    anchoF += icon.frameWidth(0) + 2;
                }
                columnWidths[0] = this.measureText("9", 0, true) + 4;
                columnWidths[1] = (anchoF << 1) + this.measureText("VS", 0, true) + 4;
                columnWidths[2] = 0;
                int anchoU = columnWidths[0] + columnWidths[1];
                int sobrante;
                if ((sobrante = anchoDisponible - anchoU) > 3) {
                    int peso = 0;
                    for (int i3 = 0; i3 < 2; ++i3) {
                        if (tipo != null && tipo.length > i3) {
                            peso = tipo[i3] % 100 * anchoU / 100;
                        }
                        else {
                            peso = columnWidths[i3];
                        }
                        columnWidths[i3] += sobrante * peso / anchoU;
                    }
                }
                else {
                    // Without enough space, column 1 takes all the width left after column 0, even
                    // when that is less than the two names and "VS" need.
                    columnWidths[1] = anchoDisponible - columnWidths[0];
                }
            }

            // The extra pixel per row makes room for the grid line drawn one pixel above each row.
            this.tableRowHeight += 1;
            alignments = new char[columnWidths.length];
            separador = 0;
            for (int i = 0; i < alignments.length; ++i) {
                int tipoAlign = 0;
                if (tipo != null && tipo.length > i) {
                    // The hundreds digit picks alignment: 0 centred, 1 left and 2 right, each with
                    // 2 pixels of padding. For example, tipo 1250 means icon prefix, right aligned
                    // and 50 percent weight.
                    tipoAlign = tipo[i] % 1000 / 100;
                }
                alignments[i] = (char) tipoAlign;
            }
            // Scrolls so the selected row arrastre is the last whole row shown. Height 100 with
            // rows of 25 fits 4, so arrastre 6 makes row 3 the first visible.
            int mAltoCasilla = height / this.tableRowHeight;
            if (arrastre >= mAltoCasilla) {
                this.tableScroll[2] = arrastre - mAltoCasilla + 1;
            }
            // In this state the call only computes the layout, and nothing is drawn until the next
            // paint.
            if (gameState == 11) {
                return;
            }
        }
        int altoCasilla = this.tableRowHeight;
        int anchoU = 0;
        for (int i = 0; i < columnWidths.length; ++i) {
            anchoU += columnWidths[i];
        }
        // Offset Posicion x
        int anchoTotal = screenWidth - anchoU >> 1;
        if (type != 2) {
            // Recomputed as the summed column widths plus 8, or plus 9 when the difference is odd.
            // So outside type 2 every column passes the width test below and the caller's width
            // has no effect.
            width = screenWidth - (anchoTotal << 1) + 8;
        }

        // The arrows show for 3 ticks in every 8 of animTimer. moreColumnsRight comes from the previous
        // paint's loop, so ">" reflects which column was cut off last time.
        if (this.tableScroll[1] > 0 && (this.animTimer & 7) < 3) {
            drawText(g, "<", anchoTotal - 2 - this.measureText("<", 0, true), orden2 + (height >> 1) - (this.lineHeight >> 1), 1, 0, 0, 0);
        }
        if (this.moreColumnsRight && (this.animTimer & 7) < 3) {
            drawText(g, ">", screenWidth - anchoTotal + 2, orden2 + (height >> 1) - (this.lineHeight >> 1), 1, 0, 0, 0);
        }
        for (int i = 0; i < text.length; ++i) {
            if (maxFilas < text[i].length) {
                maxFilas = text[i].length;
            }
        }
        // When fewer rows of column 0 remain than fit, the scroll is pulled back so the last page
        // is full: 10 rows, 4 fitting and a scroll of 8 give 6. A table that fits resets the
        // scroll to 0.
        if (text[0].length - this.tableScroll[2] < height / altoCasilla && maxFilas * altoCasilla > height) {
            this.tableScroll[2] = maxFilas - height / altoCasilla;
        }
        else if (maxFilas * altoCasilla < height) {
            this.tableScroll[2] = 0;
        }
        int yOffset;
        // A short table is centred on its remaining rows. A tall one centres the whole rows that
        // fit, splitting the leftover pixels above and below.
        if (text[0].length * altoCasilla < height) {
            yOffset = orden2 + (height - (text[0].length - this.tableScroll[2]) * altoCasilla >> 1);
        }
        else {
            yOffset = orden2 + (height - height / altoCasilla * altoCasilla >> 1);
        }
        if (this.tableScroll[2] > 0 && (this.animTimer & 7) < 3) {
            drawText(g, "{", screenWidth - measureText("{", 0, true) >> 1, yOffset - 1 - this.lineHeight, 1, 0, 0, 0);
        }
        if (maxFilas * altoCasilla > height && height / altoCasilla + this.tableScroll[2] < maxFilas) {
            int altoVisible = height / altoCasilla * altoCasilla;
            if ((this.animTimer & 7) < 3) {
                drawText(g, "}", screenWidth - measureText("}", 0, true) >> 1, yOffset + 1 + altoVisible, 1, 0, 0, 0);
            }
        }

        int seleccion = arrastre;
        this.paintCount += 1;
        // i runs one ahead of the column index, so column i - 1 is drawn and text[i] is the next
        // column.
        for (int i = this.tableScroll[1] + 1; i < text.length + 1; ++i) {
            int anchoCasilla = columnWidths[i - 1];
            altoCasilla = this.tableRowHeight;
            if (posX + anchoCasilla < width && anchoCasilla > 0) {
                this.moreColumnsRight = false;
                if (i > 0) {
                    for (int j = 0; j < text[i - 1].length - this.tableScroll[2]; ++j) {
                        // Only whole rows are drawn, and tableScroll[0] ends as the last drawn row
                        // counted from the scroll.
                        if ((j + 1) * altoCasilla < height + 1) {
                            this.tableScroll[0] = j;
                            String[] s2;
                            if (multiLineCells[i - 1][j + this.tableScroll[2]]) {
                                s2 = splitNewlines(text[i - 1][j + this.tableScroll[2]]);
                            }
                            else {
                                s2 = new String[1];
                                s2[0] = text[i - 1][j + this.tableScroll[2]];
                            }
                            if (j + this.tableScroll[2] == arrastre) {
                                seleccion = arrastre;
                            }
                            // The selected row blinks with the same 3-in-8 timing, and an arrastre
                            // below 0 highlights nothing.
                            boolean resaltado = j + this.tableScroll[2] == seleccion && seleccion > -1 && (this.animTimer & 7) < 3;
                            for (int indice = 0; indice < s2.length; ++indice) {
                                if (type == 0 || type == 5) {
                                    int xMejoras = 0;
                                    int img = 0;
                                    if (tipo != null && icon != null && tipo[i - 1] > 999) {
                                        xMejoras = icon.frameWidth(0) + 4;
                                        int posicionDecimal = s2[indice].indexOf("+");
                                        // Each line in an icon column must read "frame+text",
                                        // where the digits before the first '+' pick the icon
                                        // frame. A line without '+', or with no number before it,
                                        // makes substring or parseInt throw.
                                        img = Integer.parseInt(s2[indice].substring(0, posicionDecimal));
                                        s2[indice] = s2[indice].substring(posicionDecimal + 1);
                                    }
                                    int x = anchoCasilla - xMejoras - measureText(s2[indice], 0, false) >> 1;
                                    // Gives an even vertical gap around n lines: a 31-pixel row
                                    // with 2 lines at smallFontHeight 12 gives (31 - 24) / 3 = 2.
                                    int alaturaChorra = (altoCasilla - s2.length * this.smallFontHeight) / (s2.length + 1);
                                    if (alignments[i - 1] == 1) {
                                        x = 2;
                                    }
                                    else if (alignments[i - 1] == 2) {
                                        x = anchoCasilla - xMejoras - measureText(s2[indice], 0, false) - 2;
                                    }
                                    if (tipo != null && icon != null && tipo[i - 1] > 999) {
                                        // xMejoras was left out of the centring, so the icon sits
                                        // before the text and the text moves right by the icon
                                        // width plus 4.
                                        icon.drawFrame(g, anchoTotal + posX + x, altoCasilla * j + yOffset + alaturaChorra + indice * (this.smallFontHeight + alaturaChorra) + (this.smallFontHeight - icon.frameHeight(0) >> 1), img);
                                        x += icon.frameWidth(0) + 4;
                                    }
                                    if (resaltado) {
                                        drawText(g, s2[indice], anchoTotal + posX + x, altoCasilla * j + alaturaChorra + yOffset + indice * (this.smallFontHeight + alaturaChorra), 0, 12, 0, 0);
                                    }
                                    else {
                                        drawText(g, s2[indice], anchoTotal + posX + x, altoCasilla * j + alaturaChorra + yOffset + indice * (this.smallFontHeight + alaturaChorra), 0, 16, 0, 0);
                                    }
                                }
                                // Despegable Grande Contenedor
                                if (type == 1 && i - 1 == 1) {
                                    int x = anchoTotal + posX + 4;
                                    // The cell is not marked multi-line, so s2[0] is the whole
                                    // text. Its first line is the icon frame number and its second
                                    // the name.
                                    String[] valoresSpread = splitNewlines(s2[0]);
                                    int y = altoCasilla * j + yOffset + 2;
                                    if (gameState == 11 && (this.menuType == 8 || this.menuType == 11)) {
                                        y = altoCasilla * j + yOffset + (altoCasilla - this.smallFontHeight >> 1);
                                    }
                                    if (icon != null) {
                                        icon.drawFrame(g, x, y + (this.smallFontHeight - icon.frameHeight(0) >> 1), Integer.parseInt(valoresSpread[0]));
                                        x += icon.frameWidth(0) + 4;
                                    }
                                    drawText(g, valoresSpread[1], x, y, 0, resaltado ? 12 : 16, 0, 0);
                                    String[] text2 = splitNewlines(text[i][j + this.tableScroll[2]]);
                                    if (gameState != 84 && gameState != 86 && gameState != 89) {
                                        drawText(g, text2[0], anchoTotal + posX + anchoCasilla - this.measureText(text2[0], 0, true) - 4,
                                                altoCasilla * j + yOffset + (altoCasilla - this.lineHeight >> 1), 0, resaltado ? 4 : 0, 0, 0);
                                    }
                                    else {
                                        drawText(g, text2[0], anchoTotal + posX + anchoCasilla - this.measureText(text2[0], 0, true) - 4,
                                                altoCasilla * j + yOffset + 2, 0, resaltado ? 4 : 0, 0, 0);
                                    }
                                    // && binds tighter than ||, so the bottom line shows outside
                                    // menu types 8 and 11, and always in states 86 and 89.
                                    if (menuType != 8 && menuType != 11 || gameState == 86 || gameState == 89) {
                                        drawText(g, text2[1], anchoTotal + posX + 4, altoCasilla * j + yOffset + altoCasilla - 2 - this.smallFontHeight - 1, 0,
                                                resaltado ? 12 : 16, 0, 0);
                                    }
                                }
                                else if (type == 2) {
                                    int x = anchoTotal + posX + 4;
                                    int indiceTexto = 0;
                                    // Centres the title and two value lines vertically. With the
                                    // row height set for this type, this comes to (smallFontHeight + 1)
                                    // / 2.
                                    int f = altoCasilla - this.lineHeight - (this.smallFontHeight << 1) - 8 >> 1;
                                    if (indice == 0) {
                                        if (icon != null) {
                                            icon.drawFrame(g, x, altoCasilla * j + yOffset + 2 + f, Integer.parseInt(s2[indice]));
                                        }
                                    }
                                    else {
                                        if (indice > 0) {
                                            indiceTexto++;
                                            if (icon != null) {
                                                x += icon.frameWidth(0) + 4;
                                            }
                                        }
                                        drawText(g, s2[indiceTexto], x, altoCasilla * j + yOffset + 2 + f, 0, 4, 0, 0);
                                        int y = altoCasilla * j + yOffset + 4 + this.lineHeight + f;
                                        for (int k = 0; k < 2; ++k) {
                                            // Columns 1 and 2 each give a left text and a
                                            // right-aligned text for this row, stacked under the
                                            // title.
                                            String[] s3 = splitNewlines(text[k + 1][j + this.tableScroll[2]]);
                                            drawText(g, s3[0], x, y, 0, 16, 0, 0);
                                            drawText(g, s3[1], anchoTotal + posX + anchoCasilla - 4 - this.measureText(s3[1], 0, false), y, 0, 16, 0, 0);
                                            y += 2 + this.smallFontHeight;
                                        }
                                    }
                                }
                                else if (type == 3 && i - 1 > 0) {
                                    int sxsx = anchoTotal + posX + 4;
                                    if (indice == 0) {
                                        drawText(g, s2[0], sxsx, altoCasilla * j + yOffset + 2, 0, resaltado ? 12 : 16, 0, 0);
                                    }
                                    else {
                                        drawText(g, s2[1], sxsx, altoCasilla * j + yOffset + 4 + this.smallFontHeight, 0, resaltado ? 12 : 16, 0, 0);
                                        if (icon != null) {
                                            icon.drawFrame(g, anchoTotal + posX + anchoCasilla - 4 - icon.frameWidth(0),
                                                    altoCasilla * j + yOffset + (altoCasilla - icon.frameHeight(0) >> 1),
                                                    Integer.parseInt(text[i][j + this.tableScroll[2]]));
                                        }
                                    }
                                }
                                else if (type == 4 && i - 1 == 1) {
                                    int sxsx = anchoTotal + posX + 4;
                                    String[] s3 = splitNewlines(text[i - 1][j + this.tableScroll[2]]);
                                    String[] s4 = splitNewlines(text[i][j + this.tableScroll[2]]);
                                    int me = 0;
                                    if (s3.length > 2 && s4.length > 2 && text.length > 3) {
                                        // Column 2 is read only when both sides have at least
                                        // three lines and text has more than three columns.
                                        // Otherwise me stays 0 and both sides are always drawn.
                                        me = Integer.parseInt(text[i + 1][j + this.tableScroll[2]]);
                                    }
                                    // After 40 frames the side named in the next column blinks
                                    if (paintCount <= 40 || paintCount > 40 && me != 1) {
                                        if (icon != null) {
                                            icon.drawFrame(g, sxsx, altoCasilla * j + yOffset + 2 + (this.smallFontHeight - icon.frameHeight(0) >> 1),
                                                    Integer.parseInt(s3[0]));
                                            sxsx += icon.frameWidth(0) + 4;
                                        }
                                        drawText(g, s3[1], sxsx, altoCasilla * j + yOffset + 2, 0, resaltado ? 12 : 16, 0, 0);
                                        if (s3.length > 2) {
                                            drawText(g, s3[2], sxsx, altoCasilla * j + yOffset + 2 + this.smallFontHeight, 0, resaltado ? 12 : 16, 0, 0);
                                        }
                                    }
                                    if (paintCount <= 40 || paintCount > 40 && me != 2) {
                                        // The right side starts past the middle of "VS." by 4
                                        // pixels plus the icon width, with its icon drawn just
                                        // before the text.
                                        int centro = anchoTotal + posX + (anchoCasilla >> 1) + (this.measureText("VS.", 0, false) >> 1);
                                        int xDerecha = centro + 2;
                                        xDerecha += 2;
                                        if (icon != null) {
                                            xDerecha += icon.frameWidth(0) + 4;
                                        }
                                        drawText(g, s4[1], xDerecha, altoCasilla * j + yOffset + altoCasilla - this.smallFontHeight - 2 - 1, 0,
                                                resaltado ? 12 : 16, 0, 0);
                                        if (s4.length > 2) {
                                            drawText(g, s4[2], xDerecha, altoCasilla * j + yOffset + altoCasilla - (this.smallFontHeight << 1) - 2 - 1, 0,
                                                    resaltado ? 12 : 16, 0, 0);
                                        }
                                        if (icon != null) {
                                            int xIcono = xDerecha - (icon.frameWidth(0) + 4);
                                            icon.drawFrame(g, xIcono,
                                                    altoCasilla * j + yOffset + altoCasilla - this.smallFontHeight + (this.smallFontHeight - icon.frameHeight(0) >> 1) - 2 - 1,
                                                    Integer.parseInt(s4[0]));
                                        }
                                    }
                                    drawText(g, "VS.", anchoTotal + posX + (anchoCasilla - this.measureText("VS.", 0, false) >> 1),
                                            altoCasilla * j + yOffset + (altoCasilla - this.smallFontHeight >> 1), 0, 16 + (resaltado ? 4 : 0), 0, 0);
                                }
                                else if (type != 0 && type != 5 && i - 1 == 0) {
                                    // Numeros Despegable Grande Contenedor
                                    int x = anchoCasilla - this.measureText(s2[indice], 0, true) >> 1;
                                    int separador = (altoCasilla - s2.length * this.lineHeight) / (s2.length + 1);
                                    if (resaltado) {
                                        drawText(g, s2[indice], anchoTotal + posX + x, altoCasilla * j + separador + yOffset + indice * (this.lineHeight + separador), 0, 4, 0, 0);
                                    }
                                    else {
                                        drawText(g, s2[indice], anchoTotal + posX + x, altoCasilla * j + separador + yOffset + indice * (this.lineHeight + separador), 0, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                posX += anchoCasilla;
                continue;
            }
            // A zero-width column also ends this loop, so no column after the first zero-width one
            // is drawn by itself. Types 1 to 4 give their trailing columns width 0 and read them
            // through text[i] or text[k + 1] while drawing the column before.
            if (anchoCasilla > 0) {
                this.moreColumnsRight = true;
            }
            break;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (type != 12) {
            // Lines span only the columns actually drawn; there is one per visible row plus one
            // under the last, stopping at height.
            for (int i2 = 0; i2 < maxFilas + 1 - this.tableScroll[2]; ++i2) {
                if (maxFilas - this.tableScroll[2] != 0 && i2 * altoCasilla < height + 1) {
                    g.drawLine(anchoTotal, yOffset + i2 * altoCasilla - 1, anchoTotal + posX, yOffset + i2 * altoCasilla - 1);
                }
            }
        }
    }

}
