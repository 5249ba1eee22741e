/*
 * Draws one complete frame of a side-scrolling track scene plus whatever overlay the current state
 * calls for, using the MIDP Graphics API. The layers go back to front: flat fills, sky and hill
 * strips with parallax, fixed cloud images, path tiles with their ground fill, effects,
 * faster-moving banners, spray, the player animation strips, particles, entry markers, snowflake
 * marks, and finally the panel, HUD, tables or message box chosen by state and mode. World
 * positions become screen positions by adding the base origin (lastPos minus cameraLag) and
 * subtracting cameraOffset. render also changes state: it caches firstVisible, moves
 * lastJumperFrame and lastSkiFrame toward table targets and advances blinkFrames, so it should run
 * once per displayed frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow {
    /**
     * Supplies the tick counter, random values, text lookup, HUD, panel, box and table drawing
     * used by render.
     */
    private GameEngine game;

    /**
     * Integer code compared throughout render to decide which extra layers and overlays are drawn
     * this frame.
     */
    public int state;

    /**
     * render reads indices 1, 2, 4 and 5: index 1 enables spray and particle drawing, and the others
     * gate entry markers in particular states.
     */
    private boolean[] doneFlags = new boolean[]{
        false, false, false, false, false, false
    };

    /**
     * In state 110, any value above zero makes render paint entry 1 under the player.
     */
    private int progress = 0;
    private int baseLevel;
    private int playerRow;
    /**
     * Sets the animation threshold: effect overlays appear only once baseLevel exceeds twice this
     * value minus a tenth of that.
     */
    private int duration;
    private int mode;

    private int screenWidth;
    private int height;
    /**
     * Must be true, with skiStrip present and state not 114, for the ski strip to be drawn.
     */
    private boolean upright;
    private boolean newRecord;
    private int[][] rankings;

    private int[] position = new int[]{0, 0};

    private boolean messagePending;
    private boolean forcedEnd;

    /**
     * Index into pathPoints where both tile loops start. The visible-tile loop moves it to the
     * first tile it draws, so later frames skip tiles already left behind.
     */
    private int firstVisible;

    /**
     * Camera position in world units, subtracted from every scrolled layer and scaled down for the
     * sky and hill parallax.
     */
    private int[] cameraOffset = new int[]{0, 0};
    private int[] lastPos = new int[]{0, 0};
    private int distance;
    private int[] goalRange = new int[]{0, 0};
    private int segmentType;

    /**
     * Rows of [image index, x, y]. A negative image index means nothing is drawn for that row.
     */
    private short[][] pathPoints;
    /**
     * Polyline of [x, y] vertices used to interpolate the shadow's height between two
     * neighbouring points.
     */
    private short[][] path;

    /**
     * render reads index 0 as the lowest segment and shadow offset, and index 3 as the tile
     * image index at which the ground-fill loop stops.
     */
    private int[] indices = new int[]{0, 0, 0, 0, 0};
    /**
     * anchors[0] is the mark's world x and anchors[3] its world y; the mark is drawn on the tile
     * whose span contains that x.
     */
    private int[] anchors = new int[]{0, 0, 0, 0, 0};
    /**
     * Elements 0 and 1 are subtracted from lastPos to give the base origin shared by every
     * world-space layer.
     */
    private short[] cameraLag = new short[]{0, 0, 0};
    private short[][] signPositions;

    private Image signImage;
    private Image kPointImage;

    private boolean snowing;
    private int[][] snowflakes;

    private Image[] cloudImages;
    /**
     * Fixed screen positions [x, y] for the three cloud images; they are not shifted by the
     * camera.
     */
    private int[][] clouds;
    /**
     * Per-animation counters that cycle from 1 to 10. The low bit picks which half of animImage is
     * shown.
     */
    private int[] blinkFrames;

    private Image[] bannerImages;
    /**
     * Rows of [image index, x, y] for the foreground layer, which scrolls 1.34 times as fast as
     * the track.
     */
    private short[][] bannerPos;

    private Image[] effectImages;
    /**
     * Rows of [image index, x, y]. Row 0 is drawn before the labels and tiles; the remaining rows
     * are drawn after them.
     */
    private short[][] effectPos;
    private Image animImage;
    /**
     * Three effect image indices. An effect using one of them gets the two-frame animImage overlay
     * and sparks once the threshold is passed.
     */
    private int[] animFrames;

    private Image[] shadowImages;

    private Image titleImage;
    private int[] buttonPosA = new int[2];
    private Image arrowImage;
    private int[] buttonPosB = new int[2];
    private Image backImage;
    private int[] backOffset = new int[2];

    private boolean hitTarget;

    private Image skyImage;
    private Image hillImage;

    private Image[] itemImages;

    /**
     * Table rows passed to the game's table drawing; labels[0].length is the row count handed to
     * layoutPanel.
     */
    private String[][] labels;

    private IconStrip jumperStrip;
    private IconStrip skiStrip;

    /**
     * Index into jumperFrameTable and skiFrameTable. Once it passes a table's end, the matching strip is
     * drawn with frame 0 and its remembered index is left unchanged.
     */
    private int frame;
    /**
     * Frame last shown by jumperStrip, kept so the next frame can step toward the table target.
     */
    private int lastJumperFrame;
    /**
     * Frame last shown by skiStrip, kept for the same stepping.
     */
    private int lastSkiFrame;
    private int particleCount;

    private int[] particleColors;
    /**
     * World coordinates of each particle; a particle is drawn only while its particleLife entry is above
     * zero.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleVx;
    private int[] particleLife;

    private Image[] sprayImages;
    private int sprayCount;
    /**
     * sprayX and sprayY hold each spray entry's world x and y, sprayLife picks its image, and
     * sprayBehind decides whether it is drawn behind or in front of the player strips.
     */
    private int[] sprayX;
    private int[] sprayY;
    private int[] sprayVx;
    private int[] sprayLife;
    private boolean[] sprayBehind;

    /**
     * Each image is drawn with anchor 20, which is Graphics.TOP | Graphics.LEFT, so every
     * coordinate is an image's top-left corner. Several steps reset the clip because the effect
     * overlay narrows it.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.height);
        graphics.setClip(0, 0, this.screenWidth, this.height);
        graphics.setColor(15858174);
        graphics.fillRect(0, 0, this.screenWidth, this.height);
        graphics.setColor(14737639);
        // Band starts at a quarter of the height minus 80. With height 320 it covers y 0 to 320,
        // since its height is 160 + 80 + 80.
        graphics.fillRect(0, (this.height >> 2) - 80, this.screenWidth, (this.height >> 1) + (this.height >> 2) + 80);
        if (this.skyImage != null) {
            // The sky moves 5/400 as fast as the camera. For example, cameraOffset[0] = 800 gives
            // skyX = -10.
            int skyX = -(this.cameraOffset[0] * 5) / 400;
            int skyY = -(this.cameraOffset[1] * 5) / 400;

            // Adds whole image widths until the start is no more than one screen width to the
            // left, so the tiling loop below begins near the visible area.
            for (; skyX < -this.screenWidth; skyX += this.skyImage.getWidth()) {
            }

            // Tiles copies rightward until the right edge of the screen is passed.
            for (int x = skyX; x < this.screenWidth; x += this.skyImage.getWidth()) {
                graphics.drawImage(this.skyImage, x, skyY, 20);
            }
        }

        if (this.hillImage != null) {
            // Hills move 12/400 as fast as the camera, faster than the sky, which gives depth.
            int hillX = -(this.cameraOffset[0] * 12) / 400;
            int hillY = this.height >> 2;
            hillY -= this.cameraOffset[1] * 12 / 400;

            for (; hillX < -this.screenWidth; hillX += this.hillImage.getWidth()) {
            }

            for (int x = hillX; x < this.screenWidth; x += this.hillImage.getWidth()) {
                graphics.setColor(14737639);
                // Fills the band colour under each hill copy, starting 2 pixels above its bottom
                // edge, so no gap appears between the hill strip and the ground.
                graphics.fillRect(x, hillY + this.hillImage.getHeight() - 2, this.hillImage.getWidth(), (this.height >> 1) + (this.height >> 5));
                graphics.drawImage(this.hillImage, x, hillY, 20);
            }
        }

        for (int i = 0; i < 3; ++i) {
            if (this.cloudImages != null && this.cloudImages[i] != null) {
                graphics.drawImage(this.cloudImages[i], this.clouds[i][0], this.clouds[i][1], 20);
            }
        }

        // Base origin of all world-space layers; every layer below adds its own world position and
        // subtracts cameraOffset.
        int baseX = this.lastPos[0] - this.cameraLag[0];
        int baseY = this.lastPos[1] - this.cameraLag[1];
        // Layer 2 of the sprites is painted here, behind the track; layer 1 is painted later,
        // above the spray and particles.
        this.drawSprites(graphics, baseX, baseY, 2);

        // viewX and viewY already include the camera, so layers that use them add only their own
        // offsets.
        int viewX = baseX - this.cameraOffset[0];
        int viewY = baseY - this.cameraOffset[1];
        graphics.setColor(14211812);

        // ground fill below the visible tiles
        for (int v = this.firstVisible; v < this.pathPoints.length; ++v) {
            // Paints a column from three quarters of each tile's image height down to the bottom
            // of the screen. For a 40-pixel-high tile the fill starts 30 pixels below tileY.
            int tileX = baseX + this.pathPoints[v][1] - this.cameraOffset[0];
            int tileY = baseY + this.pathPoints[v][2] - this.cameraOffset[1];
            if (this.pathPoints[v][0] < 0) continue;
            int tileWidth = this.itemImages[this.pathPoints[v][0]].getWidth();
            int tileBase = this.itemImages[this.pathPoints[v][0]].getHeight() * 3 >> 2;
            if (this.pathPoints[v][0] >= 0 && tileX > 0 - tileWidth && tileX <= this.screenWidth) {
                graphics.fillRect(tileX, tileY + tileBase, tileWidth, this.height - (tileY + tileBase));
            }

            // Adding 10000 ends the loop after the first tile whose image index reaches
            // indices[3].
            if (this.pathPoints[v][0] >= this.indices[3]) {
                v += 10000;
            }
        }

        int effectX = viewX + this.effectPos[0][1];
        int effectY = viewY + this.effectPos[0][2];
        // The first effect is drawn only when it lies between half a screen to the left and the
        // right edge, and when its image exists.
        if (effectX > 0 - (this.screenWidth >> 1) && effectX <= this.screenWidth && this.effectPos[0][0] >= 0 && this.effectImages[this.effectPos[0][0]] != null && effectX > 0 - this.effectImages[this.effectPos[0][0]].getWidth()) {
            graphics.drawImage(this.effectImages[this.effectPos[0][0]], effectX, effectY, 20);
        }

        for (int i = 0; i < this.signPositions.length; ++i) {
            int labelX = viewX + this.signPositions[i][0];
            int labelY = viewY + this.signPositions[i][1];
            // A slot at (-1, -1) is empty; any other slot draws signImage if it overlaps the
            // screen horizontally.
            if ((this.signPositions[i][0] != -1 || this.signPositions[i][1] != -1) && labelX > 0 - this.signImage.getWidth() && labelX <= this.screenWidth) {
                graphics.drawImage(this.signImage, labelX, labelY, 20);
            }
        }

        // tiles; remembers the first visible one for the next frame
        boolean drawnAny = false;
        // Draws only the first contiguous run of on-screen tiles: the first one drawn becomes
        // firstVisible, and the loop breaks at the next tile that fails the test.
        for (int v = this.firstVisible; v < this.pathPoints.length; ++v) {
            int tileX = baseX + this.pathPoints[v][1] - this.cameraOffset[0];
            int tileY = baseY + this.pathPoints[v][2] - this.cameraOffset[1];
            if (this.pathPoints[v][0] >= 0 && tileX > 0 - this.itemImages[this.pathPoints[v][0]].getWidth() && tileX <= this.screenWidth) {
                if (!drawnAny) {
                    this.firstVisible = v;
                }
                drawnAny = true;
                graphics.drawImage(this.itemImages[this.pathPoints[v][0]], tileX, tileY, 20);
                if (this.kPointImage != null) {
                    // With kPointImage set, the mark is drawn while the previous tile starts left
                    // of anchors[0] and the next tile ends right of it.
                    if (v > 0 && this.pathPoints[v - 1][1] < this.anchors[0] && v + 1 < this.pathPoints.length && this.pathPoints[v + 1][0] >= 0
                            && this.pathPoints[v + 1][1] + this.itemImages[this.pathPoints[v + 1][0]].getWidth() > this.anchors[0]) {
                        int markX = baseX + this.anchors[0] - this.cameraOffset[0];
                        int markY = baseY + this.anchors[3] - this.cameraOffset[1];
                        graphics.drawImage(this.kPointImage, markX, markY, 20);
                    }
                } else if (v > 0 && this.pathPoints[v][1] < this.anchors[0]
                        && this.pathPoints[v][1] + this.itemImages[this.pathPoints[v][0]].getWidth() > this.anchors[0]) {
                    int markX = baseX + this.anchors[0] - this.cameraOffset[0];
                    int markY = baseY + this.anchors[3] - this.cameraOffset[1];
                    int tileHeight = this.itemImages[this.pathPoints[v][0]].getHeight();
                    graphics.setColor(14615042);
                    graphics.drawLine(markX, markY, markX - this.itemImages[this.pathPoints[v][0]].getWidth(),
                            markY + tileHeight - (tileHeight >> 2) - (tileHeight >> 3));
                }
            } else if (drawnAny) {
                break;
            }
        }

        // In states 112 and 113 a shadow follows the path; its image index is segmentType minus
        // indices[0] and must fall inside shadowImages.
        if (this.state == 112 || this.state == 113) {
            graphics.setColor(11711218);
            graphics.setClip(0, 0, this.screenWidth, this.height);
            int shadowFrame = this.segmentType - this.indices[0];
            if (shadowFrame >= 0 && shadowFrame < this.shadowImages.length) {
                int trackX = this.position[0];
                int segment = this.segmentAt(trackX);
                // Nothing is drawn unless the segment found for the x position is past indices[0].
                if (segment > this.indices[0]) {
                    // interpolate the height along the path segment
                    int dx = this.path[segment + 1][0] - this.path[segment][0];
                    int dy = this.path[segment + 1][1] - this.path[segment][1];
                    int divisor = dx == 0 ? 1 : dx;
                    // Linear interpolation. With path[s] = (100, 50), path[s+1] = (200, 70) and
                    // trackX = 150, trackY = 50 + 20 * 50 / 100 = 60. A zero dx is replaced by 1
                    // to avoid dividing by zero.
                    int trackY = this.path[segment][1] + dy * (trackX - this.path[segment][0]) / divisor;
                    if (this.shadowImages[shadowFrame] != null) {
                        graphics.drawImage(this.shadowImages[shadowFrame], viewX + trackX - 40, viewY + trackY, 20);
                    }
                }
            }
        }

        // In state 115 the counters advance on one tick out of every four and wrap from 11 back to
        // 1.
        if (this.state == 115 && (this.game.tick & 3) == 1) {
            for (int i = 0; i < this.blinkFrames.length; ++i) {
                this.blinkFrames[i]++;
                if (this.blinkFrames[i] > 10) {
                    this.blinkFrames[i] = 1;
                }
            }
        }

        for (int e = 1; e < this.effectPos.length; ++e) {
            int itemX = viewX + this.effectPos[e][1];
            int itemY = viewY + this.effectPos[e][2];
            if (this.effectPos[e][0] >= 0 && this.effectImages[this.effectPos[e][0]] != null
                    && itemX > 0 - this.effectImages[this.effectPos[e][0]].getWidth() && itemX <= this.screenWidth) {
                graphics.drawImage(this.effectImages[this.effectPos[e][0]], itemX, itemY, 20);
                // The overlay appears past 90 percent of twice the duration and never in state
                // 114. With duration 50 the threshold is 100 - 10, so baseLevel must exceed 90.
                if (this.state != 114 && this.baseLevel > (this.duration << 1) - (this.duration << 1) / 10) {
                    for (int k = 0; k < 3; ++k) {
                        if (this.effectPos[e][0] == this.animFrames[k]) {
                            int animY = itemY + 20;
                            int half = this.animImage.getHeight() >> 1;
                            // animImage stacks two frames vertically. The clip shows one half, and
                            // an odd counter shifts the image up by half its height to show the
                            // lower frame.
                            int frameRow = this.blinkFrames[k] & 1;
                            graphics.setClip(itemX, animY, this.animImage.getWidth(), half);
                            graphics.drawImage(this.animImage, itemX, animY - frameRow * half, 20);
                            // Two sparks per overlay are placed from game.random values seeded by
                            // the effect row, so different rows get different spots.
                            drawSpark(graphics, itemX + this.game.random(321 + e * 3) % this.animImage.getWidth(),
                                    animY + (half >> 2) + this.game.random(251 + e * 5) % (half >> 1), this.game.random(251 + e * 5));
                            drawSpark(graphics, itemX + this.game.random(521 + e * 3) % this.animImage.getWidth(),
                                    animY + (half >> 2) + this.game.random(211 + e * 5) % (half >> 1), this.game.random(451 + e * 5));
                        }
                    }
                }
                // Restores the full-screen clip after the overlay clip was narrowed.
                graphics.setClip(0, 0, this.screenWidth, this.height);
            }
        }

        // foreground layer scrolls faster than the track
        int bannerHalf = this.bannerImages[0].getHeight() >> 1;
        int bannerWidth = this.bannerImages[0].getWidth();
        graphics.setColor(13883366);
        for (int i = 0; i < this.bannerPos.length; ++i) {
            // Both the base origin and the camera are scaled by 134/100. With baseX 0 and
            // cameraOffset[0] 100, a banner at x 0 appears at -134.
            int bannerX = baseX * 134 / 100 + this.bannerPos[i][1] - this.cameraOffset[0] * 134 / 100;
            int bannerY = baseY * 134 / 100 + this.bannerPos[i][2] - this.cameraOffset[1] * 134 / 100;
            if (this.bannerPos[i][0] >= 0 && this.bannerImages[this.bannerPos[i][0]] != null
                    && bannerX > 0 - this.bannerImages[this.bannerPos[i][0]].getWidth() && bannerX <= this.screenWidth) {
                // Fills the colour below the banner's vertical midpoint down to the screen bottom,
                // but only if that midpoint is above the bottom.
                if (bannerY + bannerHalf < this.height) {
                    graphics.fillRect(bannerX, bannerY + bannerHalf, bannerWidth, this.height - (bannerY + bannerHalf));
                }
                graphics.drawImage(this.bannerImages[this.bannerPos[i][0]], bannerX, bannerY, 20);
            }
        }

        // Player screen position; the animation strips are drawn 68 pixels up and left of it.
        int playerX = baseX + this.position[0] - this.cameraOffset[0];
        int playerY = baseY + this.position[1] - this.cameraOffset[1];
        int jumperFrame = 0;
        int skiFrame = 0;
        // step the shown frame by one toward the target when it is close
        if (this.frame < jumperFrameTable.length) {
            if ((jumperFrame = jumperFrameTable[this.frame]) != this.lastJumperFrame) {
                int diff;
                if ((diff = jumperFrame - this.lastJumperFrame) > 0 && diff < 3) {
                    jumperFrame = this.lastJumperFrame + 1;
                } else if (diff < 0 && diff > -3) {
                    jumperFrame = this.lastJumperFrame - 1;
                }
            }

            this.lastJumperFrame = jumperFrame;
        }

        // Outside state 115 the ski frame steps by one when the target is within 6; in state
        // 115 the whole test is false and the target is taken directly.
        if (this.frame < skiFrameTable.length) {
            if ((skiFrame = skiFrameTable[this.frame]) != this.lastSkiFrame && this.state != 115) {
                int diff;
                if ((diff = skiFrame - this.lastSkiFrame) > 0 && diff < (this.state == 115 ? 3 : 7)) {
                    skiFrame = this.lastSkiFrame + 1;
                } else if (diff < 0 && diff > (this.state == 115 ? -3 : -7)) {
                    skiFrame = this.lastSkiFrame - 1;
                }
            }

            this.lastSkiFrame = skiFrame;
        }

        // Spray marked sprayBehind is drawn here, before the player strips, so it appears behind
        // them.
        if (this.doneFlags[1]) {
            for (int i = 0; i < this.sprayCount; ++i) {
                if (this.sprayLife[i] > 0 && this.sprayBehind[i]) {
                    // Stage is sprayLife / 2 - 1, clamped to 0..4, and only stages 2 to 4 draw.
                    // For example, 7 gives stage 2 and sprayImages[2], while 12 gives 5, clamped
                    // to 4, and sprayImages[0].
                    int stage = (this.sprayLife[i] >> 1) - 1;
                    if (stage < 0) {
                        stage = 0;
                    }
                    if (stage > 4) {
                        stage = 4;
                    }

                    if (stage > 1) {
                        graphics.drawImage(this.sprayImages[4 - stage], baseX + this.sprayX[i] - this.cameraOffset[0], baseY + this.sprayY[i] - this.cameraOffset[1], 20);
                    }
                }
            }
        }

        // Everything in this block depends on jumperStrip. It paints the ski strip, then the back,
        // arrow and title images, then jumperStrip on top.
        if (this.jumperStrip != null) {
            if (this.state != 114 && this.upright && this.skiStrip != null) {
                // The ski strip is placed one pixel lower than the jumper strip.
                this.skiStrip.drawFrame(graphics, playerX - 68, playerY - 68 + 1, skiFrame);
            }

            if (this.backImage != null && viewX + this.backOffset[0] + this.backImage.getWidth() > 0) {
                graphics.setClip(0, 0, this.screenWidth, this.height);
                graphics.drawImage(this.backImage, viewX + this.backOffset[0], viewY + this.backOffset[1], 20);
            }

            if (this.arrowImage != null && viewX + this.buttonPosB[0] + this.arrowImage.getWidth() > 0) {
                graphics.drawImage(this.arrowImage, viewX + this.buttonPosB[0], viewY + this.buttonPosB[1], 20);
            }

            if (this.titleImage != null && viewX + this.buttonPosA[0] + this.titleImage.getWidth() > 0) {
                graphics.setClip(0, 0, this.screenWidth, this.height);
                graphics.drawImage(this.titleImage, viewX + this.buttonPosA[0], viewY + this.buttonPosA[1], 20);
            }

            this.jumperStrip.drawFrame(graphics, playerX - 68, playerY - 68, jumperFrame);
        }

        graphics.setClip(0, 0, this.screenWidth, this.height);
        // The remaining spray entries are drawn after the player strips, so they overlap them.
        if (this.doneFlags[1]) {
            for (int i = 0; i < this.sprayCount; ++i) {
                if (this.sprayLife[i] > 0 && !this.sprayBehind[i]) {
                    int stage = (this.sprayLife[i] >> 1) - 1;
                    if (stage < 0) {
                        stage = 0;
                    }
                    if (stage > 4) {
                        stage = 4;
                    }

                    if (stage > 1) {
                        graphics.drawImage(this.sprayImages[4 - stage], baseX + this.sprayX[i] - this.cameraOffset[0], baseY + this.sprayY[i] - this.cameraOffset[1], 20);
                    }
                }
            }
        }

        if (this.doneFlags[1]) {
            for (int i = 0; i < this.particleCount; ++i) {
                if (this.particleLife[i] > 0) {
                    graphics.setColor(this.particleColors[i]);
                    // Each visible particle is a 2-by-2 square in its own colour.
                    graphics.fillRect(baseX + this.particleX[i] - this.cameraOffset[0], baseY + this.particleY[i] - this.cameraOffset[1], 2, 2);
                }
            }
        }

        this.drawSprites(graphics, baseX, baseY, 1);
        if (this.state == 110) {
            // Entry 4 shows only while the player is more than 132 units short of goalRange[0],
            // with flag 1 set and flag 2 clear.
            if (this.doneFlags[1] && !this.doneFlags[2] && this.position[0] + 88 + 44 < this.goalRange[0]) {
                // playerY - -34 places the entry 34 pixels below the player.
                this.paintEntry(graphics, playerX, playerY - -34, 4);
            }

            if (this.progress > 0) {
                this.paintEntry(graphics, playerX, playerY - -34, 1);
            }
        }

        if (this.state == 112 && this.doneFlags[4]) {
            this.paintEntry(graphics, playerX, playerY - -34, 2);
        }

        if (this.state == 113 && this.doneFlags[5]) {
            this.paintEntry(graphics, playerX, playerY - -34, 3);
        }

        if (this.snowing) {
            graphics.setClip(0, 0, this.screenWidth, this.height);
            for (int i = 0; i < this.snowflakes.length; ++i) {
                // The ones digit of each point's code picks the colour, and the tens digit picks
                // the shape.
                switch (this.snowflakes[i][2] % 10) {
                    case 0:
                        graphics.setColor(16711422);
                        break;
                    case 1:
                        graphics.setColor(14540543);
                        break;
                    case 2:
                        graphics.setColor(11382442);
                        break;
                    case 3:
                        graphics.setColor(14606074);
                        break;
                    case 4:
                        graphics.setColor(12435199);
                        break;
                    default:
                        graphics.setColor(16711422);
                }

                // Tens digit 3 draws a 3-pixel plus for colours 0 to 2 and an X otherwise. Any
                // other code draws a square whose side is the tens digit, so code 52 gives a
                // 5-by-5 square in colour 2.
                if (this.snowflakes[i][2] / 10 == 3 && this.snowflakes[i][2] % 10 < 3) {
                    graphics.drawLine(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][0] + 2, this.snowflakes[i][1]);
                    graphics.drawLine(this.snowflakes[i][0] + 1, this.snowflakes[i][1] - 1, this.snowflakes[i][0] + 1, this.snowflakes[i][1] + 1);
                } else if (this.snowflakes[i][2] / 10 == 3) {
                    graphics.drawLine(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][0] + 2, this.snowflakes[i][1] + 2);
                    graphics.drawLine(this.snowflakes[i][0], this.snowflakes[i][1] + 2, this.snowflakes[i][0] + 2, this.snowflakes[i][1]);
                } else {
                    graphics.fillRect(this.snowflakes[i][0], this.snowflakes[i][1], this.snowflakes[i][2] / 10, this.snowflakes[i][2] / 10);
                }
            }
        }

        // The panel is skipped while the game phase is 10 and in state 117.
        if (this.game.phase != 10 && this.state != 117) {
            this.paintPanel(graphics);
        }

        // Overlay dispatch: the code checks state 110, then 116, then 117, then the table states,
        // then the HUD-only states.
        if (this.state == 110) {
            if (this.messagePending) {
                this.game.drawHud(graphics);
            }
        } else if (this.state != 112 && this.state != 113) {
            if (this.state == 116) {
                // The panel is reset only while panelReady is false and the flag is then set, so
                // the reset happens once rather than every frame.
                if (!this.messagePending) {
                    if (this.newRecord) {
                        this.game.drawHud(graphics);
                        if (!this.game.panelReady) {
                            this.game.panel.reset();
                            this.game.panelReady = true;
                        }

                        if (this.game.panelReady) {
                            this.game.panel.paint(graphics, true);
                        }
                    }
                } else {
                    this.game.drawHud(graphics);
                }
            } else if (this.state == 117) {
                if (this.game.phase != 10) {
                    String message = "";
                    if (this.mode == 2) {
                        message = this.game.text(20);
                    } else if (this.mode == 3) {
                        message = this.game.text(22);
                    } else if (this.mode == 10) {
                        message = this.game.text(135);
                    }

                    int boxY = this.game.scrollY - (this.game.panelHeight >> 1);
                    // Shift binds looser than minus, so the height is (height/2 - boxY) * 2 and
                    // the box is centred vertically. With height 320 and boxY 120 it spans 80
                    // pixels, from 120 to 200.
                    int boxHeight = (this.height >> 1) - boxY << 1;
                    this.game.drawBox(graphics, 0, boxY, this.screenWidth, boxHeight);
                    IconStrip.fillBox(graphics, 0, boxY, this.screenWidth, boxHeight, 11583978, 11583978, false);
                    this.game.drawText(graphics, boxY - this.game.scrollX, message, 0, false);
                    this.game.drawOverlay(graphics);
                }
            } else if (this.state != 171) {
                if (this.state == 125 || this.state == 127 || this.state == 150 || this.state == 160 || this.state == 180
                        || this.state == 170 || this.state == 175) {
                    // States 127 and 170 draw game.tableData; states 125, 150, 180 and 175 draw
                    // labels as a column table; state 160 draws labels as a plain table. All of
                    // them are inset by half of tableWidth on each side.
                    if (this.state != 127 && this.state != 170) {
                        if (this.state != 125 && this.state != 150 && this.state != 180 && this.state != 175) {
                            if (this.state == 160) {
                                // When showTableTop is set, a half-height table is drawn at a
                                // quarter of the height, then drawn again in the area layoutPanel
                                // returns as [y, height].
                                if (this.game.showTableTop) {
                                    int tableHeight = this.height >> 1;
                                    this.game.drawTable(graphics, this.labels, this.game.tableWidth >> 1, this.height >> 2, this.screenWidth - this.game.tableWidth, tableHeight, true, true, this.game.tableSpacing, 4);
                                }

                                int[] area = this.layoutPanel(graphics, this.labels[0].length, this.game.rowLimit);
                                this.game.drawTable(graphics, this.labels, this.game.tableWidth >> 1, area[0], this.screenWidth - this.game.tableWidth, area[1], true, true, this.game.tableSpacing, 4);
                            }
                        } else {
                            int[] columns = new int[]{0, 1100, 0};
                            if (this.game.showTableTop) {
                                int tableHeight = this.height >> 1;
                                this.game.drawColumnTable(graphics, this.labels, this.game.tableWidth >> 1, this.height >> 2, this.screenWidth - this.game.tableWidth, tableHeight, true, this.game.tableSpacing, 0, columns);
                            }

                            int[] area = this.layoutPanel(graphics, this.labels[0].length, this.game.rowLimit);
                            this.game.drawColumnTable(graphics, this.labels, this.game.tableWidth >> 1, area[0], this.screenWidth - this.game.tableWidth, area[1], true, this.game.tableSpacing, 0, columns);
                        }
                    } else {
                        int[] columns = new int[]{0, 1100, 0};
                        if (this.game.showTableTop) {
                            int tableHeight = this.height >> 1;
                            this.game.drawColumnTable(graphics, this.game.tableData, this.game.tableWidth >> 1, this.height >> 2, this.screenWidth - this.game.tableWidth, tableHeight, true, this.game.tableSpacing, 0, columns);
                        }

                        int[] area = this.layoutPanel(graphics, this.game.tableData[0].length, this.game.rowLimit);
                        this.game.drawColumnTable(graphics, this.game.tableData, this.game.tableWidth >> 1, area[0], this.screenWidth - this.game.tableWidth, area[1], true, this.game.tableSpacing, 0, columns);
                    }
                } else if (this.state == 126 || this.state == 128 || this.state == 151 || this.state == 161 || this.state == 181
                        || this.state == 173 || this.state == 176) {
                    // Order of priority: an open dialog first, then the forced-end message, then
                    // the table. The message is only requested while introDone is false.
                    if (this.game.showDialog) {
                        this.game.drawHud(graphics);
                        if (!this.game.panelReady) {
                            this.game.panel.reset();
                            this.game.panelReady = true;
                        }

                        if (this.game.panelReady) {
                            this.game.panel.paint(graphics, true);
                        }
                    } else if (this.forcedEnd) {
                        if (!this.game.introDone) {
                            this.game.showMessage(this.game.text(194), this.game.text(148), null);
                        }

                        this.game.drawHud(graphics);
                    } else if (this.state != 126 && this.state != 128 && this.state != 151 && this.state != 181
                            && this.state != 173 && this.state != 176) {
                        // Within this group, only state 161 reaches here; it draws full-width
                        // labels with the game's spacing.
                        if (this.state == 161) {
                            if (this.game.showTableTop) {
                                int tableHeight = this.height >> 1;
                                this.game.drawTable(graphics, this.labels, 0, this.height >> 2, this.screenWidth, tableHeight, true, true, this.game.tableSpacing, 4);
                            }

                            int[] area = this.layoutPanel(graphics, this.labels[0].length, this.game.rowLimit);
                            this.game.drawTable(graphics, this.labels, 0, area[0], this.screenWidth, area[1], true, true, this.game.tableSpacing, 4);
                        }
                    } else {
                        if (this.game.showTableTop) {
                            int tableHeight = this.height >> 1;
                            // The other states in this group pass playerRow as the spacing and 1 as
                            // the final argument.
                            this.game.drawTable(graphics, this.labels, 0, this.height >> 2, this.screenWidth, tableHeight, true, true, this.playerRow, 1);
                        }

                        int[] area = this.layoutPanel(graphics, this.labels[0].length, this.game.rowLimit);
                        this.game.drawTable(graphics, this.labels, 0, area[0], this.screenWidth, area[1], true, true, this.playerRow, 1);
                    }
                } else if (this.state == 121 || this.state == 122 || this.state == 123) {
                    this.game.drawHud(graphics);
                }
            } else {
                // Reached only in state 171, which shows the HUD.
                this.game.drawHud(graphics);
            }
        }

        // In mode 1, text 208 is drawn near the bottom edge, half a panel height in from the left.
        if (this.mode == 1) {
            this.game.drawLabel(graphics, this.game.text(208), this.game.panelHeight >> 1, this.height - this.game.panelHeight - 2, 0, 4, 0, 0);
        }
    }
}
