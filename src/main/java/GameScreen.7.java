import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    public byte lineSpacing;
    public byte padding;
    private Image logo;
    private Image backgroundImage;
    private Image icon;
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
    private boolean actionPending;
    public int headerOffset;
    private int[] indicatorOffsets = {0, 0};
    private Image pmIconImage;
    private int infoBoxHeight;
    private MessageBox messageBox;
    private MessageBox infoBox;
    private boolean showBottomBar;
    private GameState animation;
    private String message;
    private int pendingState;
    private int gameMode;
    private int contentTop;
    private boolean compactMode;
    private String bottomMessage;
    public String[] labels;
    public short[][] levelStats;
    public int selectedLevel;
    private int unlockedMask;
    private boolean[] bonusFlags = new boolean[4];
    public boolean[] achievedFlags = new boolean[11];
    public short[] progressValues = new short[21];
    public boolean achievementUnlocked;
    private String achievementId;
    private int gameStage;
    public int numberSetting;
    private int entryMode;
    public int[] levelLocks = {0, 0, 0, 0, 0};
    public String defaultLabel;
    public int defaultRank;
    private char[] keyboardChars;
    private int cursorPos;
    private int[] menuState = {0, 0, 0};
    public static final int[] iconIndexTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    private static final int[] barBackColors = {1059912, 1053205, 12375266, 6488583, 1055304};
    private static final int[] barFillColors = {5746940, 4476243, 16777215, 14362681, 5733628};
    public int cursor;
    public String[][] menuItems2;
    protected boolean isDemo;
    public AchievementStore achievementStore;
    public boolean achievementsDirty;
    public boolean showHintControls;
    public int currentIndex;
    public int firstItemY;
    private int gap;
    private int[] iconOffsets;
    private String[] items;

    // Draws the screen selected by screenId, then the popups and the softkey bar on top of it.
    public final void render(Graphics graphics) {
        // Each branch below narrows the clip, so drawing starts from the full screen every frame.
        // An anchor of 20 is Graphics.TOP | Graphics.LEFT throughout.
        graphics.setClip(0, 0, width, height);
        graphics.setColor(16777215);
        if (screenId == 11) {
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
                if (backgroundImage2 != null) {
                    for (int x = 0; x < width; x += backgroundImage2.getWidth()) {
                        graphics.drawImage(backgroundImage2, x, height - halfBar, 20);
                    }
                }
                // Progress is clamped to 1 to 10, so the bar grows in tenths of the screen width,
                // e.g. loadStep 4 on a 240 px screen gives 120 px.
                FlagLoader.drawBar(graphics, 0, height - halfBar + 1, width * progress / 10, barHeight, 16760832, 16744448, false);
            } else {
                animation.draw(graphics);
                // Animation frame 117 is the only one drawn without the right-aligned prompt; its
                // right edge sits 1 px from the screen edge.
                if (animation.index != 117) {
                    drawText(graphics, getString(17), width - 1 - textWidth(getString(17), -1, false), height - lineSpacing + 1, -1, 12, 0, 0);
                }
            }
        } else if (screenId == 10) {
            animation.draw(graphics);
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
            drawHeader(graphics, top - headerOffset, getString(6), 0, false);
            if (compactMode) {
                // Lines are spaced 1.25 line heights apart and the block is centred vertically,
                // e.g. 3 lines with step 10 start 15 px above the middle.
                int step = lineSpacing + (lineSpacing >> 2);
                String[] lines = wrapText(getString(31), width - margin2, 8, -1);
                for (int n = 0; n < lines.length; n++) {
                    drawText(graphics, lines[n], width - textWidth(lines[n], -1, false) >> 1,
                            (height >> 1) - (lines.length * step >> 1) + n * step, -1, 8, 1, 0);
                }
            } else if (infoBoxHeight > 10) {
                // Centres the info box vertically; boxes of 10 px or less fall through to the
                // menu.
                int boxTop = height - infoBoxHeight >> 1;
                drawBox(graphics, 0, boxTop, width, infoBoxHeight);
                drawHeader(graphics, boxTop - headerOffset, bottomMessage, 0, false);
                infoBox.draw(graphics);
            } else {
                drawMenu(graphics);
            }
        } else if (screenId == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setColor(128);
            int progress = loadStep + 1;
            if (progress > 12) {
                progress = 12;
            }
            FlagLoader.drawBar(graphics, 0, height - (barHeight >> 1), width * progress / 10, barHeight, 16760832, 16744448, false);
        } else if (screenId != 2 && screenId != 1) {
            if (screenId != 33 && screenId != 79) {
                if (screenId == 6) {
                    drawPanel(graphics, getString(10), false);
                    messageBox.draw(graphics);
                } else if (screenId == 5) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    drawPanel(graphics, "", true);
                } else if (screenId == 8) {
                    drawScreen(graphics, getString(isDemo ? 151 : 19));
                    drawMenu(graphics);
                } else if (screenId != 13 && screenId != 15) {
                    if (screenId != 14 && screenId != 50 && screenId != 54 && screenId != 78 && screenId != 55) {
                        if (screenId >= 36 && screenId <= 39) {
                            int titleId = 34;
                            if (screenId == 36) {
                                titleId = 18;
                            } else if (screenId == 38) {
                                titleId = 159;
                            } else if (screenId == 39) {
                                titleId = 169;
                            }
                            drawPanel(graphics, getString(titleId), false);
                            messageBox.draw(graphics);
                        } else if (screenId == 69) {
                            graphics.setColor(16316663);
                            graphics.fillRect(0, 0, width, height);
                            // Centres the logo horizontally and inside a span as tall as the
                            // message box content, counted from the top.
                            graphics.drawImage(logo, width - logo.getWidth() >> 1, messageBox.contentHeight(true) - logo.getHeight() >> 1, 20);
                            messageBox.draw(graphics);
                            if (rightText != "") {
                                drawMenu(graphics);
                            }
                        } else if (screenId != 58 && screenId != 66 && screenId != 53) {
                            if (screenId != 64 && screenId != 81 && screenId != 65) {
                                if (screenId != 67 && screenId != 86 && screenId != 84 && screenId != 89) {
                                    if (screenId == 88) {
                                        drawPanel(graphics, getString(226), false);
                                        int[] columns = {0, 1100, 0};
                                        drawTable(graphics, menuItems2, margin2 >> 1, contentTop + padding, width - margin2,
                                                height - barHeight - contentTop - (padding << 1), true, cursor, 5, columns);
                                        if (showHintControls) {
                                            render2(graphics);
                                        }
                                    } else if (screenId != 52 && screenId != 51) {
                                        if (screenId == 72) {
                                            drawPanel(graphics, getString(173), false);
                                            int[] columns = {0, 1100, 0};
                                            drawTable(graphics, menuItems2, margin2 >> 1, contentTop + (lineSpacing * 3 >> 2), width - margin2,
                                                    height - barHeight - contentTop - (lineSpacing * 3 >> 1), true, cursor, 0, columns);
                                            if (this.currentIndex == 1) {
                                                // name entry overlay
                                                String sample = "WWWWWWWWWW";
                                                // The name-entry box runs from 3 padding above the
                                                // middle to 2 padding below it.
                                                drawBox(graphics, 1, (height >> 1) - (padding << 1) - padding, width - 2, (padding << 2) + padding);
                                                String[] lines;
                                                // A prompt that wraps into exactly two lines is
                                                // stacked above the middle; any other wrap count
                                                // draws the whole string on one line.
                                                if ((lines = wrapText(getString(174), width - (margin2 << 1), 16, -1)).length == 2) {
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
                                                    if (' ' == keyboardChars[n]) {
                                                        letter = " ";
                                                    } else {
                                                        letter = "" + keyboardChars[n];
                                                    }
                                                    // Ten cells of one "W" width plus a 2 px gap,
                                                    // centred as a row, with each letter centred in its
                                                    // cell. For example, W = 8 gives 10 px cells.
                                                    // keyboardChars must hold at least 10 characters.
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
                                        } else if (screenId == 35) {
                                            drawPanel(graphics, getString(172), false);
                                            graphics.setClip(0, 0, width, height);
                                            int blockHeight = (padding << 1) + (lineSpacing << 1);
                                            if (icon != null) {
                                                blockHeight += icon.getHeight();
                                            }
                                            int spacing = height - contentTop - barHeight - blockHeight >> 2;
                                            int labelY = contentTop + (padding >> 1) + spacing;
                                            int labelX = width - textWidth(defaultLabel, -1, true) >> 1;
                                            if (flagLoader != null) {
                                                // The flag sits three quarters of a frame left of
                                                // the centred label, and the label then moves right
                                                // by the same amount. With a 16 px frame, the flag
                                                // moves 12 px left and the label 12 px right,
                                                // keeping the pair centred.
                                                int flagX = labelX - (flagLoader.frameWidth(0) * 3 >> 2);
                                                // defaultRank indexes iconIndexTable and must be in
                                                // 0 to 20.
                                                int frame = iconIndexTable[defaultRank];
                                                flagLoader.drawFlag(graphics, flagX, labelY - (flagLoader.frameHeight(0) - padding >> 1), frame);
                                                labelX = flagX + (flagLoader.frameWidth(0) * 3 >> 1);
                                            }
                                            drawText(graphics, defaultLabel, labelX, labelY, -1, 0, 0, 0);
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
                                            drawHighlight(graphics, rowY);
                                            for (int n = 0; n < 1; n++) {
                                                int textOffset = rowHeight - lineSpacing >> 1;
                                                int nameId = 124;
                                                int percent = levelLocks[3];
                                                if (n == 1) {
                                                    nameId = 121;
                                                    percent = levelLocks[0];
                                                } else if (n == 2) {
                                                    nameId = 122;
                                                    percent = levelLocks[1];
                                                } else if (n == 3) {
                                                    nameId = 123;
                                                    percent = levelLocks[2];
                                                }
                                                drawText(graphics, getString(nameId), margin2, rowY + textOffset, -1, 16, 0, 0);
                                                drawText(graphics, "" + percent + "%",
                                                        width - margin2 - textWidth("" + percent + "%", -1, false), rowY + textOffset, -1, 20, 0, 0);
                                                if (barTile != null) {
                                                    int barX = margin2 + labelWidth + (lineSpacing >> 2);
                                                    // Width is left on the right for "100%", so the
                                                    // widest percentage never overlaps the bar.
                                                    int barWidth = width - barX - margin2 - textWidth("100%", -1, false) - (lineSpacing >> 2);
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
                                                drawHighlight(graphics, rowY);
                                            }
                                        }
                                    } else {
                                        drawPanel(graphics, screenId == 52 ? getString(25) : getString(24), false);
                                        drawMenu(graphics);
                                        int y = contentTop + (padding >> 1);
                                        if (icon != null) {
                                            // currentIndex indexes achievedFlags (11 entries) on
                                            // screen 52 and bonusFlags (4 entries) on screen 51.
                                            boolean unlocked = screenId == 52 ? achievedFlags[this.currentIndex] : bonusFlags[this.currentIndex];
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
                                        drawHighlight(graphics, lineY);
                                        if (screenId == 52) {
                                            messageBox.draw(graphics);
                                        }
                                        if (screenId == 51) {
                                            int value = 0;
                                            if (this.currentIndex == 0) {
                                                value = statValue(250);
                                            }
                                            if (this.currentIndex == 1) {
                                                value = statValue(251);
                                            }
                                            if (this.currentIndex == 2) {
                                                value = statValue(252);
                                            }
                                            if (this.currentIndex == 3) {
                                                value = statValue(253);
                                            }
                                            int total = statValue(250) + statValue(251) + statValue(252) + statValue(253);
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
                                            drawHighlight(graphics, secondLineY);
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
                                    if (screenId == 86) {
                                        titleId = 204;
                                    }
                                    if (screenId == 84) {
                                        titleId = 206;
                                    }
                                    if (screenId == 89) {
                                        titleId = 205;
                                    }
                                    drawPanel(graphics, getString(titleId), false);
                                    if (screenId == 86 || screenId == 84 || screenId == 89) {
                                        int nameY = contentTop + (padding >> 1);
                                        String name = labels[selectedLevel];
                                        int nameX = width - textWidth(name, -1, false) >> 1;
                                        if (flagLoader != null) {
                                            int flagGap = lineSpacing >> 1;
                                            // Moves the name right by half of the flag width plus
                                            // gap, so flag, gap and name are centred together.
                                            nameX += flagLoader.frameWidth(0) + flagGap >> 1;
                                            flagLoader.drawFlag(graphics, nameX - flagLoader.frameWidth(0) - flagGap, nameY + (lineSpacing - flagLoader.frameHeight(0)),
                                                    iconIndexTable[levelStats[selectedLevel][3]]);
                                        }
                                        drawText(graphics, name, nameX, nameY, -1, 16, 0, 0);
                                    }
                                    int top = contentTop + padding + lineSpacing;
                                    // Eight paddings plus a quarter padding, e.g. padding 12 gives
                                    // 99 px.
                                    int tableHeight = (padding << 1 << 2) + (padding >> 2);
                                    int spacing = height - barHeight - padding - top - tableHeight >> 1;
                                    if (gameStage == 1) {
                                        int blockHeight = tableHeight + (padding << 2);
                                        if (icon != null) {
                                            blockHeight += icon.getHeight() >> 1;
                                        }
                                        // With gameStage 1 the free height is split into three
                                        // gaps instead of two.
                                        spacing = (height - barHeight - padding - top - blockHeight) / 3;
                                    }
                                    // A side effect of drawing: when gameStage 1 leaves less than
                                    // 6 px of spacing, compactMode is switched on and stays on for
                                    // later frames. That changes this layout and the popup
                                    // handling at the end of render.
                                    if (spacing < 6 && gameStage == 1) {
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
                                        if (screenId == 67) {
                                            int[] columns = {0, 1100, 0};
                                            drawTable(graphics, menuItems2, margin2 >> 1, y + padding, width - margin2, (padding + (padding >> 1)) * 3,
                                                    false, cursor, 0, columns);
                                        } else {
                                            // Screen 84 gets 5 paddings of list height; the others
                                            // get 7.5 paddings plus 4 px. For padding 12 that is
                                            // 60 and 94 px.
                                            drawTableList(graphics, menuItems2, margin2 >> 1, y + padding, width - margin2,
                                                    (padding << 1) * 3 - (screenId == 84 ? (int) padding : -(padding + (padding >> 1) + 4)),
                                                    true, false, cursor, 1);
                                        }
                                        y += spacing + (padding << 1 << 2) + (padding >> 1);
                                    }
                                    // The bonus block shows below the table in normal mode, or
                                    // alone once compactMode is on and menuState[0] is 1.
                                    if (gameStage == 1 && (menuState[0] == 0 && !compactMode || menuState[0] == 1 && compactMode)) {
                                        drawText(graphics, getString(127), width - textWidth(getString(127), -1, true) >> 1, y, -1, 4, 0, 0);
                                        int iconY = y + (padding << 1);
                                        if (icon != null) {
                                            graphics.setClip(0, iconY, width, icon.getHeight() >> 1);
                                            graphics.drawImage(icon, width - icon.getWidth() >> 1, iconY, 20);
                                            iconY += (icon.getHeight() >> 1) + padding;
                                        }
                                        // The note is wrapped only when it is wider than the
                                        // screen minus margins.
                                        if (textWidth(getString(209), -1, false) < width - margin2) {
                                            drawText(graphics, getString(209), width - textWidth(getString(209), -1, false) >> 1, iconY, -1, 16, 0, 0);
                                        } else {
                                            int lineY = iconY - (lineSpacing >> 1);
                                            String[] lines = wrapText(getString(209), width - (margin2 >> 1), 16, -1);
                                            for (int n = 0; n < lines.length; n++) {
                                                drawText(graphics, lines[n], width - textWidth(lines[n], -1, false) >> 1, lineY, -1, 16, 0, 0);
                                                lineY += lineSpacing;
                                            }
                                        }
                                    }
                                }
                            } else if (screenId == 65) {
                                drawPanel(graphics, getString(171), false);
                                drawTableList(graphics, menuItems2, margin2 >> 1, contentTop + padding, width - margin2,
                                        height - barHeight - contentTop - (padding << 1), true, true, cursor, 3);
                            } else {
                                drawPanel(graphics, getString(126), false);
                                int[] columns = {0, 1100, 0};
                                drawTable(graphics, menuItems2, margin2 >> 1, contentTop + padding, width - margin2,
                                        height - barHeight - contentTop - (padding << 1), true, cursor, 0, columns);
                            }
                        } else {
                            if (screenId == 53) {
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
                            if (screenId == 58) {
                                // Drawing screen 58 stores the highlighted entry as selectedLevel;
                                // screen 66 then reads it at 485.
                                selectedLevel = this.currentIndex;
                            }
                            drawMenu(graphics);
                            int y = contentTop + (padding >> 1);
                            int levelIndex = this.currentIndex;
                            if (screenId == 66) {
                                levelIndex = selectedLevel;
                            }
                            // On these screens flagLoader and iconOffsets must be set, and
                            // currentIndex must index iconOffsets.
                            flagLoader.drawFlagTransformed(graphics, iconOffsets[this.currentIndex],
                                    firstItemY + (gap >> 1) + (padding - flagLoader.frameHeight(0) >> 1), levelStats[levelIndex][3], 0);
                            int lineY = y + (padding + (padding >> 1));
                            drawHighlight(graphics, lineY);
                            // blinking lock icon for a level that is not unlocked yet
                            if (screenId == 58 && icon != null && (unlockedMask & 1 << selectedLevel) == 0 && (animTick & 7) > 3) {
                                int offset = -padding - (icon.getHeight() >> 1);
                                graphics.setClip(0, 0, width, height);
                                graphics.drawImage(icon, width - icon.getWidth() >> 1, lineY + offset, 20);
                            }
                            if (screenId == 53) {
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
                                    String value = " " + levelStats[this.currentIndex][1] + "M";
                                    int x = width - textWidth(label + value, -1, false) >> 1;
                                    drawText(graphics, label, x, rowY, -1, 16, 0, 0);
                                    drawText(graphics, value, x + textWidth(label, -1, false), rowY, -1, 20, 0, 0);
                                    int secondY = rowY + freeHeight / 3;
                                    String bestLabel = getString(133) + ":";
                                    // Best values are stored in half units, e.g. 25 shows " 12.5M"
                                    // and 24 shows " 12.0M". The value -1 means none, which shows
                                    // an empty string.
                                    String bestValue = progressValues[this.currentIndex] == -1 ? ""
                                            : " " + (progressValues[this.currentIndex] >> 1)
                                            + ((progressValues[this.currentIndex] & 1) == 1 ? ".5" : ".0") + "M";
                                    int bestX = width - textWidth(bestLabel + bestValue, -1, false) >> 1;
                                    drawText(graphics, bestLabel, bestX, secondY, -1, 16, 0, 0);
                                    drawText(graphics, bestValue, bestX + textWidth(bestLabel, -1, false), secondY, -1, 20, 0, 0);
                                } else {
                                    int rowY = lineY + (freeHeight / 3 - lineSpacing);
                                    String label = getString(58);
                                    String value = " " + levelStats[this.currentIndex][1] + "M";
                                    drawText(graphics, label, width - textWidth(label, -1, false) >> 1, rowY, -1, 16, 0, 0);
                                    drawText(graphics, value, width - textWidth(value, -1, false) >> 1, rowY + lineSpacing, -1, 20, 0, 0);
                                    int secondY = rowY + freeHeight / 3;
                                    String bestLabel = getString(133) + ":";
                                    String bestValue = progressValues[this.currentIndex] == -1 ? ""
                                            : " " + (progressValues[this.currentIndex] >> 1)
                                            + ((progressValues[this.currentIndex] & 1) == 1 ? ".5" : ".0") + "M";
                                    drawText(graphics, bestLabel, width - textWidth(bestLabel, -1, false) >> 1, secondY, -1, 16, 0, 0);
                                    drawText(graphics, bestValue, width - textWidth(bestValue, -1, false) >> 1, secondY + lineSpacing, -1, 20, 0, 0);
                                }
                            } else {
                                messageBox.draw(graphics);
                            }
                            // In compactMode a hint row with string 138 is added unless hint
                            // controls are already shown.
                            if (compactMode) {
                                if (!showHintControls) {
                                    addRow("", getString(138), null);
                                }
                                render2(graphics);
                            }
                        }
                    } else {
                        int titleId = 15;
                        switch (screenId) {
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
                        if (screenId == 55) {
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
                drawPanel(graphics, screenId == 33 ? getString(110) : getString(130), false);
                boolean[] visible = {false, false, false, false};
                int[] sectionHeights = {0, 0, 0, 0};
                visible[0] = true;
                visible[1] = true;
                visible[2] = true;
                if (screenId == 33) {
                    visible[3] = true;
                }
                if (visible[0]) {
                    sectionHeights[0] = (lineSpacing << 1) + padding + (padding * 3 >> 2);
                }
                if (visible[1]) {
                    sectionHeights[1] = lineSpacing << 1;
                    // flagLoader must be non-null here because its frame height sizes this
                    // section.
                    sectionHeights[1] += flagLoader.frameHeight(0);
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
                int rightEdge = width - margin2 - (margin2 >> 1) - 6 - textWidth(">", -1, true);
                // Screen 79 in entry mode 0 replaces the name, flag and colour sections with the
                // number prompt, followed by the option section.
                if (screenId == 79 && entryMode == 0) {
                    visible[0] = false;
                    visible[1] = false;
                    visible[2] = false;
                    visible[3] = true;
                    sectionHeights[0] = (lineSpacing << 1) + padding + (lineSpacing >> 1);
                    sectionHeights[3] = (lineSpacing << 1) + padding;
                    int promptWidth = textWidth(getString(217), -1, false);
                    int maxWidth = width - (margin2 << 1);
                    // A prompt wider than the margins gets 1.5 extra line heights for its second
                    // line.
                    if (promptWidth > maxWidth) {
                        sectionHeights[0] += lineSpacing + (lineSpacing >> 1);
                    }
                    spacing = (height - contentTop - barHeight - (padding << 1) - sectionHeights[0] - sectionHeights[3]) / 4;
                    int lineY = y + spacing;
                    drawHighlight(graphics, lineY);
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
                    drawText(graphics, "" + numberSetting, valueX, valueY, -1, menuState[0] == 0 ? 4 : 0, 0, 0);
                    if (menuState[0] == 0 && (animTick & 7) > 3) {
                        // Arrows only point where the value can still move, so the shown range is
                        // 2 to 4.
                        if (numberSetting > 2) {
                            drawText(graphics, "<", valueX - 6 - textWidth("<", -1, true), valueY, 0, 0, 0, 0);
                        }
                        if (numberSetting < 4) {
                            drawText(graphics, ">", rightEdge + 6, valueY, 0, 0, 0, 0);
                        }
                    }
                    y = lineY + (sectionHeights[0] + spacing);
                }
                if (visible[0]) {
                    drawHighlight(graphics, y);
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
                        if (' ' == keyboardChars[n]) {
                            letter = " ";
                        } else {
                            letter = "" + keyboardChars[n];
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
                    drawHighlight(graphics, y);
                    int textY = y + (spacing >> 1) + (lineSpacing >> 1);
                    drawText(graphics, getString(177), width - textWidth(getString(177), -1, false) >> 1, textY, -1,
                            8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
                    int flagY = textY + ((lineSpacing >> 1) + lineSpacing);
                    int flagX = rightEdge;
                    if (flagLoader != null) {
                        rightEdge = (width >> 1) + (flagLoader.frameWidth(0) >> 1);
                        flagX = rightEdge - flagLoader.frameWidth(0);
                        flagLoader.drawFlag(graphics, flagX, flagY, iconIndexTable[menuState[2]]);
                        // Arrows are placed level with the flag's centre rather than its top.
                        flagY += flagLoader.frameHeight(0) - padding >> 1;
                    }
                    if (menuState[0] == 1 && (animTick & 7) > 3) {
                        drawText(graphics, "<", flagX - 6 - textWidth("<", -1, true), flagY, 0, 0, 0, 0);
                        drawText(graphics, ">", rightEdge + 6, flagY, 0, 0, 0, 0);
                    }
                    y += sectionHeights[1] + spacing;
                }
                if (visible[2]) {
                    drawHighlight(graphics, y);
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
                    // menuState[2] indexes iconIndexTable and must be in 0 to 20.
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
                    drawHighlight(graphics, y);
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
                    int choice = statValue(4);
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
                drawHighlight(graphics, y);
            }
        } else {
            graphics.setColor(16316663);
            graphics.fillRect(0, 0, width, height);
            if (logo != null) {
                graphics.drawImage(logo, width - logo.getWidth() >> 1, height - logo.getHeight() >> 1, 20);
            } else {
                // Text used when the logo image is not available; screen 1 gets the second string.
                String s = "SAMPLE STUDIO";
                if (screenId == 1) {
                    s = "SAMPLE PUBLISHER";
                }
                drawText(graphics, s, width - textWidth(s, -1, false) >> 1, height - lineSpacing >> 1, -1, 20, 0, 0);
            }
        }
        if (screenId != 30 && screenId != 70) {
            if (screenId == 9) {
                drawScreen(graphics, getString(9));
                drawMenu(graphics);
            } else if (screenId == 40) {
                drawScreen(graphics, getString(240));
                drawMenu(graphics);
            } else if (screenId == 7) {
                // Popups drawn after this point are confined to the softkey strip, until the
                // softkey block resets the clip.
                graphics.setClip(0, height - barHeight, width, barHeight);
            }
        } else if (screenId == 70) {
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
        // With compactMode on, render2 runs on every screen except 10 and 11. Otherwise the
        // achievement popup runs only when one is unlocked, and never on screens 10 and 11.
        if (!compactMode || screenId == 10 || screenId == 11) {
            if (achievementUnlocked && screenId != 10 && screenId != 11) {
                if (!showHintControls) {
                    addRow(getString(137), bottomMessage, achievementId);
                }
                // achievementStore.update runs once per unlock, guarded by achievementsDirty.
                // After that only draw is called each frame.
                if (!achievementsDirty) {
                    achievementStore.update();
                    achievementsDirty = true;
                }
                render2(graphics);
            }
        } else {
            render2(graphics);
        }
        if (achievementsDirty) {
            achievementStore.draw(graphics, true);
        }
        // The softkey bar is drawn after all popups so it stays on top.
        if (actionPending) {
            graphics.setClip(0, 0, width, height);
            if (showBottomBar) {
                graphics.setClip(0, height - barHeight, width, barHeight);
                if (backgroundImage2 != null) {
                    for (int x = 0; x < width; x += backgroundImage2.getWidth()) {
                        graphics.drawImage(backgroundImage2, x, height - barHeight, 20);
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
                int leftX = margin2 >> 1;
                int iconY = height - barHeight + (barHeight - pmIconImage.getHeight() >> 1);
                int iconSize = pmIconImage.getHeight();
                if (indicatorOffsets[0] > -1) {
                    graphics.setClip(leftX, 0, iconSize, height);
                    // pmIconImage is a horizontal strip of square frames, each as wide as the
                    // image is tall. The offset picks a frame and the clip shows only that one; -1
                    // hides the indicator.
                    graphics.drawImage(pmIconImage, leftX - iconSize * indicatorOffsets[0], iconY, 20);
                }
                int rightX = width - (margin2 >> 1) - iconSize;
                if (indicatorOffsets[1] > -1) {
                    graphics.setClip(rightX, 0, iconSize, height);
                    graphics.drawImage(pmIconImage, rightX - iconSize * indicatorOffsets[1], iconY, 20);
                }
            }
        }
        if (screenId == 58 || screenId == 53 || screenId == 52 || screenId == 51) {
            // items must be non-null on these screens; the current index is marked among
            // items.length entries.
            drawSeparator(graphics, screenId == 58 ? selectedLevel : this.currentIndex, items.length);
        }
    }
}
