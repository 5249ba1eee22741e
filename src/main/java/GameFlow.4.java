/*
 * Scores a table of rows, ranks them, and paints the result panel, its header readouts and a
 * footer strip of scores. updateRows fills each row's distance and time from one of three sources:
 * stored ghost records, the player's own distance and scores, or noise-driven values for other
 * riders. sortRows then orders rows by the combined total in column 5 and records where the player
 * or ghosts ended up. paintPanel runs each frame from fields set elsewhere (state, mode, stripHeight,
 * scores, enabled), and it advances stripHeight and game.frameCounter itself. layoutPanel draws a framed
 * box and returns the inner top and height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow
{
    /**
     * Engine that supplies noise, text lookup, names and drawing helpers; all scoring randomness
     * and all text drawing go through it.
     */
    private GameEngine game;
    /**
     * Compared against 110 and 112 to 115 to show header readouts; paintPanel stops after the
     * header when this is 125 or more.
     */
    public int state;
    private int screenWidth;
    private int height;
    /**
     * Selects the panel title, whose name fills the footer, and whether updateRows sorts the rows
     * (7 keeps their order).
     */
    private int mode;
    /**
     * Index 0 and index 1 each turn on the indicator drawn by paintPanel; when only index 1 is set
     * the counter digits are shown too.
     */
    private boolean[] flags = {false, false};
    /**
     * Index 0 is shown divided by 20 (75 shows "3"); index 1 shifts the indicator's clip and image
     * upward.
     */
    private int[] counters = {0, 0};
    /**
     * Index 2 is a speed in tenths, shown as "3.7M/S" for 37, and serves as the base speed of
     * non-ghost rows; index 1 picks the frame of windImage and acts as the wind frame of
     * non-ghost rows.
     */
    private int[] windState = {0, 0, 0, 0};
    private boolean[] doneFlags = {false, false, false, false, false, false};
    private int takeoffSpeed;
    private int distance;
    private boolean scoresReady = false;
    /**
     * Five per-element values in half units; ghost rows overwrite them from records, and the
     * highest and lowest are zeroed before they are summed into a row time.
     */
    private int[] scores = {0, 0, 0, 0, 0};
    private byte[] iconIds = {0, 0, 0, 0, 0};
    private boolean[] enabled = {false, false, false, false, false};
    /**
     * Index 2 holds the position of the highest score and index 3 the lowest, as found by
     * updateRows; paintPanel disables both late in the footer animation.
     */
    private int[] extremes = {0, 0, 0, 0};
    private int playerId;
    private int playerRow;
    /**
     * Each row: [0] is an id (-1 empty, above 100 a ghost whose records row is id-150, equal to
     * playerId the player, otherwise a rider index); the distance/time pair sits at [1],[2], or at
     * [3],[4] when [1] was not -1; [5] is the total the sort uses, so rows need at least six
     * columns.
     */
    private int[][] rankings;
    private int[] baseValues;
    private boolean hasDone;
    private boolean upright;
    private int baseLevel;
    private int maxSpeed;
    private int duration;
    private int[] firstPair = {0, 0};
    private int[] secondPair = {0, 0};
    private int scale;
    private int stripHeight;
    private int headerSlide;
    private Image panelImage;
    private Image[] panelFrames;
    private int[][] rowTable;
    private int categoryIndex;
    /**
     * Four ghost rows of eight: [0] distance, [1] to [5] scores, [6] base speed, [7] dirt value.
     */
    private int[][] records = new int[4][8];
    private int eliminationStage;
    private int knockoutStage;
    private Image iconImage;
    private Image lightImage;
    private Image windImage;
    private int inrunPct;
    private int takeoffPct;
    private int flightPct;
    private int landingPct;
    private Image overlayImage;
    private IconStrip flagStrip;

    // Points awarded for a finishing rank, falling off with each place
    private static int pointsForRank(final int rank) {
        // Traced values: rank 1 gives 80, 2 gives 60, 3 gives 50, 5 gives 40, 6 gives 36, 8 gives
        // 29, 10 gives 24, 14 gives 16, 15 gives 15; rank 0 or below keeps 100, and from 15 on the
        // result is 30-rank, so it turns negative past 30.
        int points = 100;
        if (rank == 1 || rank == 2) {
            points = 100 - rank * 20;
        }
        else if (rank >= 3 && rank <= 5) {
            points = 50 - (rank - 3) * 5;
        }
        else if (rank == 6 || rank == 7) {
            // Subtraction binds tighter than the shift, so this is 36 - (rank-6)*4: rank 7 gives
            // 32.
            points = 36 - (rank - 6 << 2);
        }
        else if (rank == 8 || rank == 9) {
            points = 29 - (rank - 8) * 3;
        }
        else if (rank >= 10 && rank <= 14) {
            points = 24 - (rank - 10 << 1);
        }
        else if (rank > 0) {
            points = 15 - (rank - 15);
        }
        return points;
    }

    /**
     * When zeroBest is set, the player's row gets time 0 and, after the loop, its column 4 is set
     * to -1.
     */
    private void updateRows(final boolean zeroBest) {
        int pointsPerMetre = 18;
        int baseLevelPoints = 60;
        // A high base level doubles the base points and softens the distance factor; a low one
        // raises the factor to 20; otherwise the values are 18 and 60.
        if (baseLevel > 150) {
            pointsPerMetre = 12;
            baseLevelPoints = 120;
        }
        else if (baseLevel < 100) {
            pointsPerMetre = 20;
        }

        int nRows = this.rankings.length;
        int styleDropId = -1;
        int distanceDropId = -1;
        // With more than 30 rows, only the first 30 are recomputed; two ids picked by noise (0 to
        // 12 and 0 to 9) are penalised below, and rows past 30 keep old values but are still
        // sorted.
        if (this.hasDone && nRows > 30) {
            nRows = 30;
            styleDropId = game.noise(523 + baseLevel) % 13;
            distanceDropId = game.noise(123 + (baseLevel >> 1)) % 10;
        }
        // Compute distances and times for all rows
        int zeroRow = -1;
        // Setting 0 adds 6, setting 1 adds 3 and any other adds 0 to the divisor 94 used for
        // computed riders.
        int setDistance = (game.settings[4] == 0) ? 6 : ((game.settings[4] == 1) ? 3 : 0);

        for (int i = 0; i < nRows; ++i) {
            // Index of this row's distance slot: 1 for a single pass, 3 when column 1 already
            // holds a value.
            int distCol = 1;
            if (this.rankings[i][1] != -1) {
                distCol += 2;
            }
            int windAdjust = 0;
            int windStrength;
            int windFrame;
            if (this.rankings[i][0] > 100) {
                final int idx = this.rankings[i][0] - 150;
                windStrength = this.records[idx][6];
                windFrame = this.records[idx][7];
            }
            else {
                windStrength = this.windState[2];
                windFrame = this.windState[1];
            }
            // Rounds the product over 100 up when the remainder exceeds 50: wind strength 17 and
            // duration 46 give 170, so the adjustment is 2; a negative product is never rounded up.
            if ((windStrength * (this.duration - 36)) % 100 > 50) {
                windAdjust = 1 + windStrength * (this.duration - 36) / 100;
            }
            else {
                windAdjust = windStrength * (this.duration - 36) / 100;
            }
            // A wind frame of 0 or 6 and above cancels the wind adjustment.
            if (windFrame == 0 || windFrame >= 6) {
                windAdjust = 0;
            }
            if (this.rankings[i][0] > 100) { //ghost rider
                final int idx = this.rankings[i][0] - 150;
                this.rankings[i][distCol] = this.records[idx][0];
                this.rankings[i][distCol] += windAdjust;
                // Points are baseLevelPoints*10 + (distance - 2*baseLevel)*pointsPerMetre/2: with
                // baseLevel 120 (so 18 and 60) and distance 250, this is 600 + 90 = 690.
                this.rankings[i][distCol + 1] = baseLevelPoints * 10 + ((this.rankings[i][distCol] - (this.baseLevel << 1)) * pointsPerMetre >> 1);
                int minScore = 100;
                int maxScore = 0;
                // Finds the lowest and highest of this ghost's five scores; the lowest starts from
                // 100.
                for (int j = 0; j < this.scores.length; ++j) {
                    this.scores[j] = this.records[idx][j + 1];
                    if (this.scores[j] < minScore) {
                        minScore = this.scores[j];
                    }
                    if (this.scores[j] > maxScore) {
                        maxScore = this.scores[j];
                    }
                }
                // Records only the first match of each; resetting the sentinel to 100 stops later
                // equal scores from matching. If all five are equal, index 0 becomes the lowest
                // and index 1 the highest.
                for (int j = 0; j < this.scores.length; ++j) {
                    if (this.scores[j] == minScore) {
                        this.extremes[3] = j;
                        minScore = 100;
                    }
                    else if (this.scores[j] == maxScore) {
                        this.extremes[2] = j;
                        maxScore = 100;
                    }
                }
                // Drops the two extremes and adds five times each remaining score: scores
                // 6,8,7,9,5 zero indices 4 and 3 and add (6+8+7)*5 = 105.
                for (int j = 0; j < this.scores.length; ++j) {
                    if (j == this.extremes[2]) {
                        this.scores[j] = 0;
                    }
                    if (j == this.extremes[3]) {
                        this.scores[j] = 0;
                    }
                    this.rankings[i][distCol + 1] += this.scores[j] * 5;
                }
            }
            else if (this.rankings[i][0] == this.playerId) {
                this.rankings[i][distCol] = this.distance;
                this.rankings[i][distCol] += windAdjust;
                this.rankings[i][distCol + 1] = baseLevelPoints * 10 + ((this.rankings[i][distCol] - (this.baseLevel << 1)) * pointsPerMetre >> 1);
                if (!this.upright) {
                    // When not upright, the player's points lose between 7 and 10.
                    this.rankings[i][distCol + 1] -= 7 + (game.noise(653) & 0x3);
                }
                for (int j = 0; j < this.scores.length; ++j) {
                    if (j == this.extremes[2]) {
                        this.scores[j] = 0;
                    }
                    if (j == this.extremes[3]) {
                        this.scores[j] = 0;
                    }
                    this.rankings[i][distCol + 1] += this.scores[j] * 5;
                }
                if (zeroBest) {
                    this.rankings[i][distCol + 1] = 0;
                    zeroRow = i;
                }
            }
            else if (this.rankings[i][0] != -1 && this.rankings[i][0] < 100) {
                this.rankings[i][distCol] = (this.baseValues[this.rankings[i][0]] - (game.noise(i * 3 + 376) & 0x3)) * 11 * this.baseLevel / 500 + (game.noise((i << 1) + 331) & 0x3);
                // With a base value of 80, scale 100 and setting 0: (30+56)*100/100 = 86, and at
                // baseLevel 100 the distance becomes 86*100/50 = 172.
                final int bonus = (30 + this.baseValues[this.rankings[i][0]] * 70 / 100) * this.scale / (setDistance + 94);
                this.rankings[i][distCol] = bonus * this.baseLevel / 50;
                // Distances above twice maxSpeed are replaced by a value between 2*maxSpeed-2 and
                // 2*maxSpeed+1.
                if (this.rankings[i][distCol] > this.maxSpeed << 1) {
                    this.rankings[i][distCol] = (this.maxSpeed << 1) - 2 + (game.noise(i * 3 + 376) & 0x3);
                }
                if (this.rankings[i][0] == distanceDropId) {
                    this.rankings[i][distCol] -= 5 + (game.noise(i + 45) & 0x3);
                }
                this.rankings[i][distCol + 1] = baseLevelPoints * 10 + ((this.rankings[i][distCol] - (this.baseLevel << 1)) * pointsPerMetre >> 1);
                // Noise gives 92 to 123, which times five is 460 to 615, capped at 595; then
                // styleDropId loses 240.
                int stylePoints = (game.noise(this.rankings[i][distCol + 1] + 376) & 0x1F) + 92;
                stylePoints *= 5;
                if (stylePoints > 595) {
                    stylePoints = 595;
                }
                if (this.rankings[i][0] == styleDropId) {
                    stylePoints -= 240;
                }
                this.rankings[i][distCol + 1] += stylePoints;
            }
            // Times never go below zero before the empty-row marker is applied.
            if (this.rankings[i][distCol + 1] < 0) {
                this.rankings[i][distCol + 1] = 0;
            }
            // Empty rows get -10000 so that their total falls below every real row in the
            // descending sort.
            if (this.rankings[i][0] == -1) {
                this.rankings[i][distCol] = -10000;
                this.rankings[i][distCol + 1] = -10000;
            }
            // A single-pass total is its one time; a second pass adds the time at column 4.
            if (distCol == 1) {
                this.rankings[i][5] = this.rankings[i][2];
            }
            else {
                this.rankings[i][5] = this.rankings[i][2] + this.rankings[i][4];
            }
        }
        // Set after the totals are computed, so column 5 keeps the real time.
        if (zeroBest && zeroRow != -1) {
            this.rankings[zeroRow][4] = -1;
        }
        // Mode 7 keeps the row order and only records which row holds the player.
        if (this.mode != 7) {
            this.sortRows();
        }
        else {
            for (int i = 0; i < this.rankings.length; ++i) {
                if (this.rankings[i][0] == this.playerId) {
                    this.playerRow = i;
                }
            }
        }
    }
    
    /**
     * Bubble sort in rankings.length passes, ordering by column 5 from high to low; it swaps whole
     * rows column by column using the width of row 0.
     */
    private void sortRows() {
        String lowerName = null;
        String upperName = null;
        for (int j = 0; j < this.rankings.length; ++j) {
            for (int i = 0; i < this.rankings.length - 1; ++i) {
                boolean sort = false;
                // Equal totals between two non-empty rows are ordered by name: the rows swap when
                // the lower row's name sorts first, so ties end in ascending name order.
                if (this.rankings[i + 1][5] == this.rankings[i][5] && this.rankings[i + 1][0] >= 0 && this.rankings[i][0] >= 0) {
                    if (this.rankings[i + 1][0] > 100) {
                        final int idx = this.rankings[i + 1][0] - 150;
                        lowerName = game.ghostNames[idx];
                    }
                    else if (this.rankings[i + 1][0] == this.playerId) {
                        lowerName = game.playerName;
                    }
                    else {
                        lowerName = game.riderNames[this.rankings[i + 1][0]];
                    }
                    if (this.rankings[i][0] > 100) {
                        final int idx = this.rankings[i][0] - 150;
                        upperName = game.ghostNames[idx];
                    }
                    else if (this.rankings[i][0] == this.playerId) {
                        upperName = game.playerName;
                    }
                    else {
                        upperName = game.riderNames[this.rankings[i][0]];
                    }
                    if (lowerName.compareTo(upperName) < 0) {
                        sort = true;
                    }
                }
                if (this.rankings[i + 1][5] > this.rankings[i][5] || sort) {
                    for (int k = 0; k < this.rankings[0].length; ++k) {
                        final int temp = this.rankings[i + 1][k];
                        this.rankings[i + 1][k] = this.rankings[i][k];
                        this.rankings[i][k] = temp;
                    }
                }
            }
        }
        // In modes 9 and 10 the first ghost's row goes to playerRow and each later ghost's row goes
        // into game.ghostRows in order; other modes store the player's row.
        int ghostCount = 0;
        for (int j = 0; j < this.rankings.length; ++j) {
            if (this.mode != 9 && this.mode != 10) {
                if (this.rankings[j][0] == this.playerId) {
                    this.playerRow = j;
                }
            }
            else if (this.rankings[j][0] > 100) {
                if (ghostCount == 0) {
                    this.playerRow = j;
                    ++ghostCount;
                }
                else {
                    game.ghostRows[ghostCount - 1] = j;
                    ++ghostCount;
                }
            }
        }
    }
    
    /**
     * Draws a 5 by 5 plus sign whose centre is at (markX+2, markY); the low bit of recordType chooses
     * between two colours.
     */
    private static void drawMarker(final Graphics graphics, final int markX, final int markY, final int recordType) {
        if ((recordType & 0x1) == 0x0) {
            graphics.setColor(16711422);
        }
        else {
            graphics.setColor(11316396);
        }
        graphics.drawLine(markX, markY, markX + 5 - 1, markY);
        graphics.drawLine(markX + 2, markY - 2, markX + 2, markY - 2 + 5 - 1);
    }
    
    private void paintPanel(final Graphics graphics) {
        // Resets the clip, because the image frames below narrow it.
        graphics.setClip(0, 0, this.screenWidth, this.height);
        String titleA = null;
        String titleB = "";
        // Modes 1 and 2 use fixed titles; other modes show the course name with a subtitle chosen
        // by mode from text 149 plus knockoutStage or eliminationStage.
        if (this.mode == 1) {
            titleA = game.text(23);
        }
        else if (this.mode == 2) {
            titleA = game.text(217);
        }
        else {
            titleA = game.courseNames[game.courseIndex];
            if (this.mode == 7) {
                titleB = game.text(149 + this.knockoutStage) + " " + game.text(154);
            }
            else if (this.mode == 8) {
                titleB = game.text(149 + this.eliminationStage) + " " + game.text(154);
            }
            else if (!this.hasDone) {
                titleB = game.text(149) + " " + game.text(154);
            }
            else {
                titleB = game.text(153) + " " + game.text(154);
            }
        } //draw mode icons and title
        // The course icon sits a quarter line in from the corner, and the title is centred
        // vertically against it.
        int drawY = game.lineHeight >> 2;
        int drawX = game.lineHeight >> 2;
        this.flagStrip.draw(graphics, drawX, drawY, GameEngine.courseIcons[game.courseInfo[game.courseIndex][3]]);
        drawX += this.flagStrip.frameWidth(0) + (game.lineHeight >> 2);
        drawY += (this.flagStrip.frameHeight(0) - game.fontHeight >> 1);
        final int titleY = drawY;
        game.drawText(graphics, titleA, drawX, drawY, 0, 0, 0, 0);
        drawY += game.fontHeight - (game.lineHeight >> 2);
        // Compares identity with the initial literal, which only the untouched initial value
        // matches; every assigned subtitle is a concatenation containing a space.
        if (titleB != "") {
            game.drawText(graphics, titleB, drawX, drawY, 1, 16, 0, 0);
        }
        if (this.state == 110 || this.state == 112 || this.state == 113 || this.state == 114 || this.state == 115) {
            int indicatorY = titleY + (game.fontHeight >> 1);
            if (this.windImage != null) {
                titleB = "" + this.windState[2] / 10 + "." + this.windState[2] % 10 + "M/S";
                // headerSlide drives a slide: below 64 the speed text and wind frame are raised by
                // it, and from 64 to 127 the KM/H text slides up from 64 pixels lower.
                if (this.headerSlide < 64) {
                    game.drawText(graphics, titleB, this.screenWidth - game.textWidth(titleB, 0, false) - (game.lineHeight >> 2), titleY - this.headerSlide, 0, 16, 0, 0);
                    drawY = titleY + (game.lineHeight + (game.lineHeight >> 2));
                    drawX = this.screenWidth - this.windImage.getWidth() - 3;
                    // The wind image is eight equal frames stacked vertically; the clip shows one
                    // frame, and windState[1] shifts the image to pick it.
                    graphics.setClip(drawX, drawY - this.headerSlide, this.windImage.getWidth(), this.windImage.getHeight() >> 3);
                    graphics.drawImage(this.windImage, drawX, drawY - this.windState[1] * (this.windImage.getHeight() >> 3) - this.headerSlide, 20);
                    indicatorY = drawY + (this.windImage.getHeight() >> 3 >> 1);
                }
            }
            if (this.flags[0] || this.flags[1]) {
                if (this.lightImage != null) {
                    // The light image holds two frames stacked; the offset and clip show the lower
                    // one.
                    final int halfHeight = this.lightImage.getHeight() >> 1;
                    drawY = indicatorY - (halfHeight >> 1);
                    drawX = this.screenWidth - game.textWidth("0.0M/S", 1, false) - (game.fontHeight >> 2) - this.lightImage.getWidth();
                    // The indicator is hidden once both doneFlags[0] and doneFlags[1] are set.
                    if (!this.doneFlags[0] || !this.doneFlags[1]) {
                        graphics.setClip(drawX, drawY - this.counters[1], this.lightImage.getWidth(), halfHeight);
                        graphics.drawImage(this.lightImage, drawX, drawY - halfHeight - this.counters[1], 20);
                        if (this.flags[1] && this.counters[1] == 0) {
                            titleB = "" + this.counters[0] / 20;
                            game.drawText(graphics, titleB, drawX + (this.lightImage.getWidth() - game.textWidth(titleB, 0, true) >> 1), drawY + (halfHeight - game.fontHeight >> 1), 0, 0, 0, 0);
                        }
                    }
                }
                else {
                    if (this.flags[0]) {
                        graphics.setColor(15597568);
                    }
                    if (this.flags[1]) {
                        graphics.setColor(60928);
                        game.drawText(graphics, "" + this.counters[0] / 20, 20, 3, 0, 0, 0, 0);
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.height);
                    graphics.fillArc(5, 2, 10, 10, 0, 360);
                }
            }
            if (this.headerSlide >= 64 && this.headerSlide < 128) {
                // takeoffSpeed is in tenths, so 1234 reads "123.4 KM/H".
                titleB = "" + this.takeoffSpeed / 10 + "." + this.takeoffSpeed % 10 + " KM/H";
                game.drawText(graphics, titleB, this.screenWidth - game.textWidth(titleB, 0, false) - 2, 64 - this.headerSlide + titleY, 0, 16, 0, 0);
            }
        }
        if (this.state >= 125) {
            return;
        }
        graphics.setClip(0, 0, this.screenWidth, this.height);
        graphics.setClip(0, 0, this.screenWidth, this.height);
        if (game.screenId == 10) {
            return;
        }
        String label = "";
        // stripHeight is the height of the footer strip rising from the bottom edge.
        if (this.stripHeight > 0) {
            if (game.frameCounter > 10) {
                final int boxHeight = game.lineHeight * 3;
                drawY = this.height - this.stripHeight - boxHeight - game.lineHeight;
                game.drawBox(graphics, 0, drawY, this.screenWidth, boxHeight);
                label = "";
                titleB = "";
                int columnX;
                // The first column centre is at width/8 and the step is three quarters of the
                // width over 3: at width 240 this gives 30, 90, 150, 210, the centres of four
                // quarters.
                columnX = this.screenWidth / 8;
                for (int p = 0; p < 4; ++p) {
                    if (p == 0) {
                        label = game.text(239);
                        titleB = "" + this.inrunPct + "%";
                    }
                    else if (p == 1) {
                        label = game.text(240);
                        titleB = "" + this.takeoffPct + "%";
                    }
                    else if (p == 2) {
                        label = game.text(241);
                        titleB = "" + this.flightPct + "%";
                    }
                    else if (p == 3) {
                        label = game.text(242);
                        titleB = "" + this.landingPct + "%";
                    }
                    // Labels longer than 9 characters that are also wider than a quarter minus 2
                    // are cut to 9 characters plus a dot.
                    if (label.length() > 9 && game.textWidth(label, 0, false) > (this.screenWidth >> 2) - 2) {
                        label = label.substring(0, 9) + ".";
                    }
                    game.drawText(graphics, label, columnX - (game.textWidth(label, 0, false) >> 1), drawY + (boxHeight >> 1) - game.lineHeight, 0, 16, 0, 0);
                    game.drawText(graphics, titleB, columnX - (game.textWidth(titleB, 1, false) >> 1), drawY + (boxHeight >> 1) + 2, 1, 20, 0, 0);
                    columnX += (this.screenWidth - (this.screenWidth << 1) / 8) / 3;
                }
            }
            drawY = this.height - this.stripHeight;
            graphics.setColor(game.palette[4]);
            graphics.setClip(0, 0, this.screenWidth, this.height);
            graphics.fillRect(0, drawY, this.screenWidth, this.stripHeight);
            game.drawBar(graphics, drawY, "", 16, false);
            label = "";
            if (this.mode == 4 || this.mode == 3 || this.mode == 1 || this.mode == 2 || this.mode == 7 || this.mode == 8) {
                label = game.playerName;
            }
            else if (this.mode == 5 || this.mode == 9 || this.mode == 10) {
                label = game.ghostNames[this.categoryIndex];
            }
            game.drawText(graphics, label, 5, drawY + (game.barHeight - game.fontHeight >> 1), 0, 4, 0, 0);
        }
        if (this.stripHeight > 0 && (this.state == 115 || this.state == 114 || this.scoresReady || this.state == 112)) {
            if (this.state == 112) {
                label = "" + this.takeoffSpeed / 10 + "." + this.takeoffSpeed % 10 + " KM/H";
            }
            else {
                // distance is in half units, so 25 reads "12.5M".
                label = "" + (this.distance >> 1) + "." + (((this.distance & 0x1) == 0) ? 0 : 5) + "M";
            }
            game.drawText(graphics, label, this.screenWidth - game.textWidth(label, 0, true) - 15, drawY + (game.barHeight - game.fontHeight >> 1), 0, 0, 0, 0);
        }
        if (this.scoresReady && this.mode != 1) {
            drawY = this.height - this.stripHeight + 58 - 3;
            boolean allDone = true;
            for (int p = 0; p < this.enabled.length; ++p) {
                if (!this.enabled[p]) {
                    allDone = false;
                }
            }
            if (!allDone) {
                this.extremes[1] = this.extremes[0];
            }
            drawX = 0;
            int gap = 0;
            // Five icons with six equal gaps: the gap is (width - 5*iconWidth)/6, and icon p sits
            // at gap + (iconWidth+gap)*p.
            if (this.flagStrip != null) {
                drawX = this.flagStrip.frameWidth(0);
                gap = (this.screenWidth - drawX * 5) / 6;
            }
            for (int p = 0; p < this.scores.length; ++p) {
                boolean disp = true;
                // Disabled entries blink, shown only while frameCounter is below 67, for 4 frames
                // out of every 8, and not when p is both the highest and lowest index; enabled
                // entries always show.
                if (!this.enabled[p] && (game.frameCounter >= 67 || p == this.extremes[2] && p == this.extremes[3] || (game.frameCounter & 0x7) <= 3)) {
                    disp = false;
                }
                if (disp) {
                    this.flagStrip.draw(graphics, gap + (drawX + gap) * p, drawY, this.iconIds[p]);
                }
                // Values appear one by one, entry p after frame 20+2p, in half units; zero and
                // negative scores show only the icon.
                if (disp && game.frameCounter > 20 + (p << 1)) {
                    titleB = "" + (this.scores[p] >> 1) + "." + (((this.scores[p] & 0x1) == 0) ? 0 : 5);
                    if (this.scores[p] > 0) {
                        game.drawText(graphics, titleB, gap + (drawX + gap) * p + (drawX - game.textWidth(titleB, 1, false) >> 1), drawY + this.flagStrip.frameHeight(0) + 2, 1, 16, 0, 0);
                    }
                }
            }
            // After frame 40 the dropped highest and lowest entries are disabled, so they blink
            // and then vanish at frame 67.
            if (game.frameCounter > 40) {
                this.enabled[this.extremes[2]] = false;
                this.enabled[this.extremes[3]] = false;
            }
            // The strip jumps up by 116 and the frame count restarts, so the staggered timings
            // above run again from zero.
            if (this.stripHeight < 116) {
                this.stripHeight += 116;
                game.frameCounter = 0;
            }
        }
    }
    
    /**
     * Returns the inner top and inner height of the row area; the title text depends on mode, with
     * 22 as the default.
     */
    private int[] layoutPanel(final Graphics graphics, final int rows, final int rowHeight) {
        final int[] result = { 0, 0 };
        int titleId = 22;
        if (this.mode == 4) {
            titleId = 70;
        }
        else if (this.mode == 8) {
            titleId = 209;
        }
        else if (this.mode == 11) {
            titleId = 210;
        }
        else if (this.mode == 7) {
            titleId = 211;
        }
        else if (this.mode == 9) {
            titleId = 212;
        }
        else if (this.mode == 10) {
            titleId = 213;
        }
        int top = game.fontHeight * 3;
        int bottom = game.fontHeight;
        final int headerHeight = game.barHeight + game.fontHeight;
        final int footerHeight = game.barHeight + game.fontHeight;
        // Space needed: three font lines above, one below, header and footer bars each
        // barHeight+fontHeight, plus the rows and half a line.
        final int total = top + bottom + headerHeight + footerHeight + (rows * rowHeight + (game.lineHeight >> 1));
        // When the panel does not fit, it stays at the top margin and the returned height can be
        // less than rows*rowHeight.
        if (total > this.height) {
            result[0] = top + headerHeight;
            result[1] = this.height - result[0] - bottom - footerHeight;
        }
        else {
            // Center the panel vertically when it fits on screen
            final int centerOffset = this.height - total >> 1;
            top += centerOffset;
            bottom += centerOffset;
            result[0] = top + headerHeight;
            result[1] = this.height - result[0] - bottom - footerHeight;
        }
        game.drawBox(graphics, 0, top, this.screenWidth, this.height - top - bottom);
        game.drawBar(graphics, top, game.text(titleId), 0, false);
        // The footer bar sits directly above the bottom margin.
        top = this.height - bottom - game.barHeight;
        game.drawBar(graphics, top, game.text(145), 16, true);
        return result;
    }
    
    private void paintEntry(final Graphics graphics, final int entryX, final int entryY, final int index) {
        this.drawGauge(graphics, entryX, entryY, index, true);
    }
}
