import javax.microedition.lcdui.Graphics;

// Oyun ekranı: tablo çizimi ve puan güncellemesi.
public final class GameScreen extends BaseScreen {

    /** Küçük yazı tipinin satır yüksekliği. */
    public byte lineSpacing;

    /** Büyük yazı tipinin satır yüksekliği. */
    public byte headerLineHeight;

    /** Bayrak/ikon çizici. */
    private FlagSprites flagLoader;

    /** Yanıp sönen işaretler için sayaç. */
    public int animTick;

    /** Tablo genişliğinden düşülen kenar payı. */
    public int tableMargin;

    private int gameMode2;

    /** Etiketler (mod 3 sütun genişliği için). */
    public String[] labels;

    /** Başlıklar (mod 1 ve 4 sütun genişliği için). */
    public String[] headers;

    /** Ek olarak vurgulanan satırlar. */
    public int[] selectedColumns = new int[3];

    public int[] levelLocks = {0, 0, 0, 0, 0};

    // ── Liste/tablo state ────────────────────────────────────────────────────
    /** Hücre birden çok satıra bölünecek mi? */
    private boolean[][] menuEnabled;

    /** [0]: son çizilen satır, [1]: ilk görünen sütun, [2]: ilk görünen satır. */
    private int[] scroll = {0, 0, 0};

    /** Sağda sığmayan sütun var mı? */
    private boolean canMoveDown;

    /** Tablo satır yüksekliği. */
    public int pendingAction;

    /** Sütun genişlikleri. */
    private int[] alignments;

    /** Sütun hizaları (0: orta, 1: sol, 2: sağ). */
    private char[] layoutInfo;

    /** Yerleşim yeniden hesaplanacak mı? */
    public boolean active;

    private int frame;

    /** Satır seçim durumu (mod 5). */
    public boolean[] checked;

    // =========================================================================
    //  Bileşen çizimi: Tablo
    // =========================================================================

    /**
     * Tablo çizer — tüm tablo varyantlarını (mod 0-5) tek metodda yönetir.
     */
    public final void drawTable(Graphics g, String[][] body, int pageW, int yOffset, int customW, int pageH,
            boolean scrollable, int hlty, int mode, int[] widthFlags) {
        g.setColor(65793);
        g.setClip(0, 0, customWidth, height);
        int maxTextWidth = 0;
        int wrapWidth = (customWidth << 1) * 3;
        int ti = 0;
        int maxRows = 0;
        g.setClip(0, 0, customWidth, height);
        if (active) {
            active = false;
            int availableWidth = customWidth - tableMargin;
            this.pendingAction = 0;

            switch (mode) {
                case 0:
                case 5: {
                    alignments = new int[body.length];
                    menuEnabled = new boolean[body.length][body[0].length];
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            menuEnabled[i][j] = false;
                            if (body[i][j] != "") {
                                String[] tmpHead = wrapText(body[i][j], wrapWidth, 16, -1);
                                int k = 2 + tmpHead.length * (2 + lineSpacing);
                                this.pendingAction = k > this.pendingAction ? k : this.pendingAction;
                                if (tmpHead.length > 1) {
                                    menuEnabled[i][j] = true;
                                }
                                for (k = 0; k < tmpHead.length; k++) {
                                    if (tmpHead[k] != "" && maxTextWidth < textWidth(tmpHead[k], -1, false)) {
                                        maxTextWidth = textWidth(tmpHead[k], -1, false);
                                    }
                                }
                            }
                        }
                        int colWidth = maxTextWidth + 4;
                        if (widthFlags != null && widthFlags[i] > 999 && flagLoader != null) {
                            colWidth += flagLoader.getWidth(0) + 4;
                        }
                        alignments[i] = colWidth;
                        maxTextWidth = 0;
                    }
                    int totalWidth = 0;
                    for (int i = 0; i < alignments.length; i++) {
                        totalWidth += alignments[i];
                    }
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < alignments.length; i++) {
                            int tWidth;
                            if (widthFlags != null && widthFlags.length > i && widthFlags[i] % 100 != 0) {
                                tWidth = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                tWidth = alignments[i];
                            }
                            alignments[i] += extra * tWidth / totalWidth;
                        }
                    }
                    ti = 0;
                    break;
                }
                case 1: {
                    menuEnabled = new boolean[body.length][body[0].length];
                    alignments = new int[body.length];
                    int minHeight = 6 + (lineSpacing << 1);
                    this.pendingAction = minHeight > 4 + headerLineHeight ? minHeight : 4 + headerLineHeight;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            menuEnabled[i][j] = false;
                        }
                    }
                    alignments[0] = textWidth("99", -1, true) + 4;
                    if (type == 67 || type == 86 || type == 84 || type == 89) {
                        alignments[0] = textWidth("9", -1, true) + 4;
                        this.pendingAction += 2;
                    }
                    alignments[1] = textWidth("999.9", -1, true) + 4;
                    int nameWidth = 0;
                    for (int i = 0; i < headers.length; i++) {
                        if (nameWidth < textWidth(headers[i], -1, false)) {
                            nameWidth = textWidth(headers[i], -1, false);
                        }
                    }
                    nameWidth += 2;
                    if (flagLoader != null) {
                        nameWidth += flagLoader.getWidth(0) + 2;
                    }
                    int scoreWidth = (textWidth("999.9", -1, false) << 1) + 4;
                    alignments[1] += nameWidth > scoreWidth ? nameWidth : scoreWidth;
                    alignments[2] = 0;
                    int totalWidth = alignments[0] + alignments[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int tWidth;
                            if (widthFlags != null && widthFlags.length > i) {
                                tWidth = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                tWidth = alignments[i];
                            }
                            alignments[i] += extra * tWidth / totalWidth;
                        }
                    }
                    break;
                }
                case 2: {
                    menuEnabled = new boolean[body.length][body[0].length];
                    alignments = new int[body.length];
                    this.pendingAction = 8 + (lineSpacing << 1) + headerLineHeight + lineSpacing;
                    this.pendingAction -= lineSpacing - 2;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            if (i == -1) {
                                menuEnabled[i][j] = false;
                            } else {
                                menuEnabled[i][j] = true;
                            }
                        }
                    }
                    alignments[0] = availableWidth;
                    alignments[1] = 0;
                    alignments[2] = 0;
                    break;
                }
                case 3: { // Takım listesi
                    menuEnabled = new boolean[body.length][body[0].length];
                    alignments = new int[body.length];
                    int minHeight = 6 + (lineSpacing << 1);
                    this.pendingAction = minHeight > 4 + headerLineHeight ? minHeight : 4 + headerLineHeight;
                    for (int i = 0; i < body.length; i++) {
                        for (int j = 0; j < body[i].length; j++) {
                            if (i == 1) {
                                menuEnabled[i][j] = true;
                            } else {
                                menuEnabled[i][j] = false;
                            }
                        }
                    }
                    alignments[0] = textWidth("99", -1, true) + 4;
                    alignments[2] = 0;
                    int labelWidth = 0;
                    for (int i = 0; i < labels.length; i++) {
                        if (labelWidth < textWidth(labels[i], -1, false)) {
                            labelWidth = textWidth(labels[i], -1, false);
                        }
                    }
                    alignments[1] = labelWidth;
                    int totalWidth = alignments[0] + alignments[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int tWidth;
                            if (widthFlags != null && widthFlags.length > i) {
                                tWidth = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                tWidth = alignments[i];
                            }
                            alignments[i] += extra * tWidth / totalWidth;
                        }
                    }
                    break;
                }
                case 4: { // Eşleşme listesi
                    menuEnabled = new boolean[body.length][body[0].length];
                    alignments = new int[body.length];
                    frame = 0;
                    this.pendingAction = 4 + lineSpacing + lineSpacing + 2 + 4;
                    this.pendingAction += 5;
                    for (int i = 0; i < menuEnabled.length; i++) {
                        for (int j = 0; j < menuEnabled[i].length; j++) {
                            menuEnabled[i][j] = false;
                        }
                    }
                    int nameWidth = 0;
                    for (int i = 0; i < headers.length; i++) {
                        if (nameWidth < textWidth(headers[i], -1, false)) {
                            nameWidth = textWidth(headers[i], -1, false);
                        }
                    }
                    nameWidth += 2;
                    if (flagLoader != null) {
                        nameWidth += flagLoader.getWidth(0) + 2;
                    }
                    alignments[0] = textWidth("9", -1, true) + 4;
                    alignments[1] = (nameWidth << 1) + textWidth("VS", -1, true) + 4;
                    alignments[2] = 0;
                    int totalWidth = alignments[0] + alignments[1];
                    int extra;
                    if ((extra = availableWidth - totalWidth) > 3) {
                        for (int i = 0; i < 2; i++) {
                            int tWidth;
                            if (widthFlags != null && widthFlags.length > i) {
                                tWidth = widthFlags[i] % 100 * totalWidth / 100;
                            } else {
                                tWidth = alignments[i];
                            }
                            alignments[i] += extra * tWidth / totalWidth;
                        }
                    } else {
                        alignments[1] = availableWidth - alignments[0];
                    }
                    break;
                }
            }
            this.pendingAction++;

            // Hiza değeri widthFlags'in yüzler basamağında
            this.layoutInfo = new char[alignments.length];
            for (int i = 0; i < this.layoutInfo.length; i++) {
                int align = 0;
                if (widthFlags != null && widthFlags.length > i) {
                    align = widthFlags[i] % 1000 / 100;
                }
                this.layoutInfo[i] = (char) align;
            }
            int visibleRows = pageH / this.pendingAction;
            if (hlty >= visibleRows) {
                scroll[2] = hlty - visibleRows + 1;
            }
            if (type == 11) {
                return;
            }
        }
        int rowHeight = this.pendingAction;
        int tableWidth = 0;
        for (int i = 0; i < alignments.length; i++) {
            tableWidth += alignments[i];
        }
        // Yatay ortalama
        int left = customWidth - tableWidth >> 1;
        if (mode != 2) {
            customW = customWidth - (left << 1) + 8;
        }

        if (scroll[1] > 0 && (animTick & 7) < 3) {
            drawText(g, "<", left - 2 - textWidth("<", -1, true), yOffset + (pageH >> 1) - (headerLineHeight >> 1), 1, 0, 0, 0);
        }
        if (canMoveDown && (animTick & 7) < 3) {
            drawText(g, ">", customWidth - left + 2, yOffset + (pageH >> 1) - (headerLineHeight >> 1), 1, 0, 0, 0);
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
            drawText(g, "{", customWidth - textWidth("{", -1, true) >> 1, tableTop - 1 - headerLineHeight, 1, 0, 0, 0);
        }
        if (maxRows * rowHeight > pageH && pageH / rowHeight + scroll[2] < maxRows) {
            int visibleHeight = pageH / rowHeight * rowHeight;
            if ((animTick & 7) < 3) {
                drawText(g, "}", customWidth - textWidth("}", -1, true) >> 1, tableTop + 1 + visibleHeight, 1, 0, 0, 0);
            }
        }
        int tmpSelected = hlty;
        frame++;
        for (int col = scroll[1] + 1; col < body.length + 1; col++) {
            int colWidth = alignments[col - 1];
            rowHeight = this.pendingAction;
            if (ti + colWidth < customW && colWidth > 0) {
                canMoveDown = false;
                if (col > 0) {
                    for (int row = 0; row < body[col - 1].length - scroll[2]; row++) {
                        if ((row + 1) * rowHeight < pageH + 1) {
                            scroll[0] = row;
                            String[] tmpHead;
                            if (menuEnabled[col - 1][row + scroll[2]]) {
                                tmpHead = splitLines(body[col - 1][row + scroll[2]]);
                            } else {
                                tmpHead = new String[1];
                                tmpHead[0] = body[col - 1][row + scroll[2]];
                            }
                            if (row + scroll[2] == hlty) {
                                tmpSelected = hlty;
                            }
                            for (int l = 0; l < selectedColumns.length; l++) {
                                if (row + scroll[2] == selectedColumns[l]) {
                                    tmpSelected = row + scroll[2];
                                }
                            }
                            boolean hi = row + scroll[2] == tmpSelected && tmpSelected > -1 && (animTick & 7) < 3;
                            if (mode == 5 && !hi) {
                                hi = checked[row + scroll[2]];
                            }
                            for (int j = 0; j < tmpHead.length; j++) {
                                if (mode == 0 || mode == 5) {
                                    int wf = 0;
                                    int fid = 0;
                                    // Hücre "bayrakId+metin" biçiminde
                                    if (widthFlags != null && flagLoader != null && widthFlags[col - 1] > 999) {
                                        wf = flagLoader.getWidth(0) + 4;
                                        int plus = tmpHead[j].indexOf("+");
                                        fid = Integer.parseInt(tmpHead[j].substring(0, plus));
                                        tmpHead[j] = tmpHead[j].substring(plus + 1);
                                    }
                                    int tOffset = colWidth - wf - textWidth(tmpHead[j], -1, false) >> 1;
                                    int gap = (rowHeight - tmpHead.length * lineSpacing) / (tmpHead.length + 1);
                                    if (layoutInfo[col - 1] == '\u0001') {
                                        tOffset = 2;
                                    } else if (layoutInfo[col - 1] == '\u0002') {
                                        tOffset = colWidth - wf - textWidth(tmpHead[j], -1, false) - 2;
                                    }
                                    if (widthFlags != null && flagLoader != null && widthFlags[col - 1] > 999) {
                                        flagLoader.draw(g, left + ti + tOffset,
                                                rowHeight * row + tableTop + 2 + (lineSpacing - flagLoader.getHeight(0) >> 1), fid);
                                        tOffset += flagLoader.getWidth(0) + 4;
                                    }
                                    if (hi) {
                                        drawText(g, tmpHead[j], left + ti + tOffset,
                                                rowHeight * row + gap + tableTop + j * (lineSpacing + gap), -1, 12, 0, 0);
                                    } else {
                                        drawText(g, tmpHead[j], left + ti + tOffset,
                                                rowHeight * row + gap + tableTop + j * (lineSpacing + gap), -1, 16, 0, 0);
                                    }
                                }
                                if (mode == 1 && col - 1 == 1) {
                                    int textX = left + ti + 4;
                                    String[] content = splitLines(tmpHead[0]);
                                    int textY = rowHeight * row + tableTop + 2;
                                    if (type == 11 && (this.gameMode2 == 8 || this.gameMode2 == 11)) {
                                        textY = rowHeight * row + tableTop + (rowHeight - lineSpacing >> 1);
                                    }
                                    if (flagLoader != null) {
                                        flagLoader.draw(g, textX, textY + (lineSpacing - flagLoader.getHeight(0) >> 1), Integer.parseInt(content[0]));
                                        textX += flagLoader.getWidth(0) + 4;
                                    }
                                    drawText(g, content[1], textX, textY, -1, hi ? 12 : 16, 0, 0);
                                    String[] ordinal = splitLines(body[col][row + scroll[2]]);
                                    if (type != 84 && type != 86 && type != 89) {
                                        drawText(g, ordinal[0], left + ti + colWidth - textWidth(ordinal[0], -1, true) - 4,
                                                rowHeight * row + tableTop + (rowHeight - headerLineHeight >> 1), -1, hi ? 4 : 0, 0, 0);
                                    } else {
                                        drawText(g, ordinal[0], left + ti + colWidth - textWidth(ordinal[0], -1, true) - 4,
                                                rowHeight * row + tableTop + 2, -1, hi ? 4 : 0, 0, 0);
                                    }
                                    if (this.gameMode2 != 8 && this.gameMode2 != 11 || type == 86 || type == 89) {
                                        drawText(g,
                                                ordinal[1],
                                                left + ti + 4,
                                                rowHeight * row + tableTop + rowHeight - 2 - lineSpacing - 1,
                                                -1, hi ? 12 : 16, 0, 0);
                                    }
                                } else if (mode == 2) {
                                    int textX = left + ti + 4;
                                    int part = 0;
                                    int padY = rowHeight - headerLineHeight - (lineSpacing << 1) - 8 >> 1;
                                    if (j == 0) {
                                        if (flagLoader != null) {
                                            flagLoader.draw(g, textX, rowHeight * row + tableTop + 2 + padY + (headerLineHeight + 2),
                                                    Integer.parseInt(tmpHead[j]));
                                        }
                                    } else {
                                        if (j > 0) {
                                            part++;
                                        }
                                        drawText(g, tmpHead[part], textX, rowHeight * row + tableTop + 2 + padY, -1, 4, 0, 0);
                                        if (flagLoader != null) {
                                            textX += flagLoader.getWidth(0) + 2;
                                        }
                                        int textY = rowHeight * row + tableTop + 4 + headerLineHeight + padY;
                                        for (int i = 0; i < 2; i++) {
                                            String[] value = splitLines(body[i + 1][row + scroll[2]]);
                                            drawText(g, value[0], textX, textY, -1, 16, 0, 0);
                                            drawText(g, value[1], left + ti + colWidth - 4 - textWidth(value[1], -1, false), textY, -1, 16,
                                                    0, 0);
                                            textY += 2 + lineSpacing;
                                        }
                                    }
                                } else if (mode == 3 && col - 1 > 0) {
                                    int textX = left + ti + 4;
                                    if (j == 0) {
                                        drawText(g, tmpHead[0], textX, rowHeight * row + tableTop + 2, -1, hi ? 12 : 16, 0, 0);
                                    } else {
                                        drawText(g, tmpHead[1], textX, rowHeight * row + tableTop + 4 + lineSpacing, -1, hi ? 12 : 16, 0, 0);
                                        if (flagLoader != null) {
                                            flagLoader.draw(g, left + ti + colWidth - 4 - flagLoader.getWidth(0),
                                                    rowHeight * row + tableTop + (rowHeight - flagLoader.getHeight(0) >> 1),
                                                    Integer.parseInt(body[col][row + scroll[2]]));
                                        }
                                    }
                                } else if (mode == 4 && col - 1 == 1) {
                                    int textX = left + ti + 4;
                                    String[] start = splitLines(body[col - 1][row + scroll[2]]);
                                    String[] ordinal = splitLines(body[col][row + scroll[2]]);
                                    int win = 0;
                                    if (start.length > 2 && ordinal.length > 2 && body.length > 3) {
                                        win = Integer.parseInt(body[col + 1][row + scroll[2]]);
                                    }

                                    // 40 kareden sonra kaybeden taraf gizlenir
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
                                        int awayX = left + ti + (colWidth >> 1);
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
                                    drawText(g, "VS.", left + ti + (colWidth - textWidth("VS.", -1, false) >> 1),
                                            rowHeight * row + tableTop + (rowHeight - lineSpacing >> 1), -1, 16 + (hi ? 4 : 0), 0, 0);
                                } else if (mode != 0 && mode != 5 && col - 1 == 0) {
                                    int textX = colWidth - textWidth(tmpHead[j], -1, true) >> 1;
                                    int gap = (rowHeight - tmpHead.length * headerLineHeight) / (tmpHead.length + 1);
                                    if (hi) {
                                        drawText(g, tmpHead[j], left + ti + textX,
                                                rowHeight * row + gap + tableTop + j * (headerLineHeight + gap), -1, 4, 0, 0);
                                    } else {
                                        drawText(g, tmpHead[j], left + ti + textX,
                                                rowHeight * row + gap + tableTop + j * (headerLineHeight + gap), -1, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                ti += colWidth;
            } else {
                if (colWidth > 0) {
                    canMoveDown = true;
                }
                break;
            }
        }
        g.setClip(0, 0, customWidth, height);

        if (mode != 12) {
            for (int line = 0; line < maxRows + 1 - scroll[2]; line++) {
                if (maxRows - scroll[2] != 0 && line * rowHeight < pageH + 1) {
                    g.drawLine(left, tableTop + line * rowHeight - 1, left + ti, tableTop + line * rowHeight - 1);
                }
            }
        }
    }


    /**
     * Sıraya göre levelLocks[3]'ü artırır (en fazla 100) ve
     * levelLocks değerlerini stats[40..44]'e yazar.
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
        levelLocks[3] += incPoint;
        if (levelLocks[3] > 100) {
            levelLocks[3] = 100;
        }
        stats[40] = levelLocks[0];
        stats[41] = levelLocks[1];
        stats[42] = levelLocks[2];
        stats[43] = levelLocks[3];
        stats[44] = levelLocks[4];
        refresh();
    }

    /** Son parametre -1 ile setContent çağırır. */
    public final void addRow(String score1Text, String eventText, String playerName) {
        setContent(score1Text, eventText, playerName, -1);
    }
}
