/*
 * Moves a point along a polyline path one tick at a time, choosing its step size, animation frame
 * and spawned effects from the current segment and the numeric phase in state. It then builds and
 * edits a five-point curve that continues past path[indices[0]], and finally turns where the point
 * lands into a recorded distance and five scores. updateFrame is the per-tick driver: findSegment,
 * findSegmentAt and getTrackOffset locate position on path, and isqrt supplies step lengths.
 * initCurve rebuilds drawPoints and must run before adjustCurve or shiftCurve, which only reshape
 * control points and then rebuild through updateDrawPoints. updateStats must run before
 * updateScores, which reads the percentage fields it sets.
 */
import javax.microedition.lcdui.Image;

public final class GameFlow {

    /**
     * Source of random(seed) jitter, player and category stats, best distances, track targets and
     * the record store.
     */
    private GameEngine game;
    /**
     * Phase code compared against 110 and 112 to 115 in updateFrame; only phase 110 advances
     * frame, adjusts cameraLag and can call setState(112).
     */
    public int state;
    /**
     * Below 240 it caps the first curve step in updateDrawPoints at a quarter of the width minus
     * 5.
     */
    private int screenWidth;
    private int mode;

    private boolean[] flags = { false, false };
    private boolean[] stateFlags = { false, false, false, false, false, false };
    private int[] flightBalance = { 0, 0, 0, 0, 0 };

    /**
     * Above 98 it lets the state-110 exit trigger early and is reset to 0 when that happens;
     * updateStats scores it by closeness to 85.
     */
    private int progress = 0;

    private int counter = 0;

    private boolean gotBonus;

    private int cameraX;
    private int cameraY;

    private int[] inrunBalance = { 0, 0, 0, 0, 0 };

    private int distance;
    private boolean scoresReady = false;

    private int[] scores = { 0, 0, 0, 0, 0 };
    private boolean[] enabled = { false, false, false, false, false };
    // [2] index of the highest score, [3] index of the lowest score
    private int[] extremes = { 0, 0, 0, 0 };

    private boolean upright;
    private boolean newRecord;
    private boolean beatTarget;

    private int baseLevel;
    private int maxSpeed;
    private int auxValue;

    /**
     * Current point as {x, y}: x is matched against path[i][0] and y against path[i][1], so the
     * locals newX and newY in updateFrame hold the new x and the new y.
     */
    private int[] position = { 0, 0 };

    /**
     * Step length per tick along the track; updateFrame ramps it from 4 to 30 before
     * path[indices[0]] and lowers it again in state 115.
     */
    private int speed;
    /**
     * Vertical gap from position to the track line, recomputed every tick by getTrackOffset.
     */
    private int trackGap;

    /**
     * Running sum of every x and y step applied to position, including snaps onto the track.
     */
    private int[] cameraOffset = { 0, 0 };
    /**
     * Entries 0 and 1 never end a tick positive: they sink while speed is under 10 and climb
     * back toward 0 otherwise.
     */
    private short[] cameraLag = { 0, 0, 0 };

    private int segmentType;

    // each entry: x, y, segment type
    private short[][] path;

    /**
     * [0] is the path index that ends the ramp and starts the curve, [1] and [2] are segment types
     * searched in state 115, and [4] sets the slowdown range.
     */
    private int[] indices = { 0, 0, 0, 0, 0 };
    /**
     * [0] and [1] are the x and y the curve aims at and the base for distance; [2] is a path index
     * whose preceding segment gives the last curve point's y in initCurve.
     */
    private int[] anchors = { 0, 0, 0, 0, 0 };

    /**
     * Per-point percentages (x, y) scaling the four curve points built by updateDrawPoints;
     * initCurve restores them from defaultControlPoints.
     */
    private int[][] controlPoints = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    private static final int[][] defaultControlPoints = { { 2, 2 }, { 5, 1 }, { 30, 20 }, { 100, 100 } };

    /**
     * Set by initCurve: [0] and [1] are the x and y gaps from path[indices[0]] to the anchor, and
     * [2] is how far position still lies behind that path point.
     */
    private int[] offsets = { 0, 0, 0 };

    private int scale;
    /**
     * Path copy up to indices[0], with the live position at row indices[0] and four curve points
     * after it, so it needs at least indices[0] + 5 rows.
     */
    private int[][] drawPoints;

    private int categoryIndex;
    private Image markerImage;

    public int[] barReadings = { 0, 0, 0, 0 };
    private int inrunPct;
    private int takeoffPct;
    private int flightPct;
    private int landingPct;
    private int frame;
    private int effectLevel;
    private int particleCount;
    /**
     * Particle j moves by (particleVx[j], particleVy[j]) each tick while particleLife[j], used as a
     * countdown, is positive.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleVx;
    private int[] particleVy;
    private int[] particleLife;
    private int sprayCount;
    /**
     * Spray entries move the same way, with sprayLife[i] as the remaining step count.
     */
    private int[] sprayPosX;
    private int[] sprayPosY;
    private int[] sprayStepX;
    private int[] sprayStepY;
    private int[] sprayLife;

    private void updateFrame() {
        // The segment is found once, from the position before the move, and is reused for the
        // track lines below even after position changes.
        int segIdx = findSegment(false);
        segmentType = getSegmentType(false);
        int newY;
        int newX;
        if (speed > 0) {
            // Steps speed units toward the next path point: the y share is speed times
            // dy over the distance, which isqrt keeps nonzero; from (0,0) toward (30,40) with
            // speed 10 the distance is 50 and the new y is 8.
            newY = speed * (path[segIdx + 1][1] - position[1]) / isqrt((path[segIdx + 1][1] - position[1]) * (path[segIdx + 1][1] - position[1]) + (path[segIdx + 1][0] - position[0]) * (path[segIdx + 1][0] - position[0])) + position[1];
            if (path[segIdx + 1][1] - position[1] != 0) {
                // Solves for x on the line from position to the next point at the new y; in the
                // example, (8-40)*30/40+30 gives 6, so the step lands on (6, 8).
                newX = (newY - path[segIdx + 1][1]) * (path[segIdx + 1][0] - position[0]) / (path[segIdx + 1][1] - position[1]) + path[segIdx + 1][0];
            } else {
                // A level line gives no slope to solve, so x simply advances by the full step.
                newX = position[0] + speed;
            }
            // If the step overshoots the next point, y is taken from the following segment so the
            // point follows the bend.
            if (newX > path[segIdx + 1][0] && segIdx + 2 < path.length) {
                newY = (path[segIdx + 2][1] - path[segIdx + 1][1]) * (newX - path[segIdx + 1][0]) / (path[segIdx + 2][0] - path[segIdx + 1][0]) + path[segIdx + 1][1];
            }
            // Integer truncation can leave x unchanged on steep segments, so x is forced forward
            // by the full step and y is put on the segment line.
            if (newX == position[0]) {
                newX = position[0] + speed;
                newY = path[segIdx][1] + (newX - path[segIdx][0]) * (path[segIdx + 1][1] - path[segIdx][1]) / (path[segIdx + 1][0] - path[segIdx][0]);
            }
            int lineY = path[segIdx][1] + (newX - path[segIdx][0]) * (path[segIdx + 1][1] - path[segIdx][1]) / (path[segIdx + 1][0] - path[segIdx][0]);
            // The new y is never left below the current segment's line at the new x.
            if (lineY - newY > 0) {
                newY = lineY;
            }
        } else {
            newX = position[0];
            newY = position[1];
        }
        // In state 110, from the segment ending at indices[0] onward, the step becomes purely
        // horizontal.
        if (segIdx + 1 >= indices[0] && state == 110) {
            newX = position[0] + speed;
            newY = position[1];
        }
        if (position[0] <= path[indices[0]][0]) {
            // Speed ramps with the old x, from 4 at x = 0 up to 30 at path[indices[0]]; halfway
            // gives 4 + 13 = 17.
            speed = 4 + position[0] * 26 / path[indices[0]][0];
        }
        if (segmentType == indices[2] && speed > 8 && state == 115) {
            int startIdx = 0;
            int endIdx = 0;
            // The first index of each type is kept, but a match at index 0 is not, because 0 also
            // means none found yet.
            for (int i = 0; i < path.length; i++) {
                if (startIdx == 0 && path[i][2] == indices[1]) {
                    startIdx = i;
                }
                if (endIdx == 0 && path[i][2] == indices[2]) {
                    endIdx = i;
                }
            }
            if (indices[4] > 0) {
                // With indices[4] set, speed drops from 30 by 22 over indices[4]*4 units past the
                // end point; indices[4] = 10 and 20 units past gives 30 - 11 = 19.
                int range = indices[4] << 2;
                if (position[0] - path[endIdx][0] > 0) {
                    speed = 30 - (position[0] - path[endIdx][0]) * 22 / range;
                }
            } else {
                // Otherwise speed falls linearly from 30 at the start point to 0 at the midpoint
                // of segment endIdx; that span must be nonzero.
                speed = 30 - (position[0] - path[startIdx][0]) * 30 / (path[endIdx + 1][0] - (path[endIdx + 1][0] - path[endIdx][0] >> 1) - path[startIdx][0]);
            }
        }
        if (segIdx + 1 == indices[0] && newX > path[indices[0]][0]) {
            newY = position[1];
        }
        // Leaving state 110: once the new x passes path[indices[0]] near that point, or progress
        // exceeds 98, y is held and phase 112 is entered.
        if ((segIdx == indices[0] || segIdx + 1 == indices[0] || progress > 98) && newX > path[indices[0]][0] && state == 110) {
            barReadings[0] = 98;
            newY = position[1];
            progress = 0;
            stateFlags[2] = false;
            setState(112);
        }
        segmentType = getSegmentType(false);
        if (state == 110) {
            // Frames 0 to 2 play once; after that the segment type picks the frame each tick, and
            // types not listed keep the current frame.
            if (frame < 3) {
                frame++;
            } else if (frame < 17) {
                switch (segmentType) {
                    case 3: {
                        frame = 5;
                        int pathLen = path[findSegment(false) + 1][0] - path[findSegment(false)][0];
                        // count the fifths of the segment already passed
                        int stopIdx;
                        for (stopIdx = 0; stopIdx < 6 && position[0] > path[findSegment(false)][0] + pathLen / 5 * stopIdx; stopIdx++) {
                        }
                        // With a 100-wide segment and x 45 past its start, the loop stops at 3,
                        // giving frame 8; passing all six checks would give 11, which is clamped
                        // to 10.
                        frame += stopIdx;
                        if (frame > 10) {
                            frame = 10;
                        }
                        break;
                    }
                    case 0:
                        frame = 3;
                        break;
                    case 1:
                        frame = 4;
                        break;
                    case 2:
                        frame = 5;
                        break;
                    case 8:
                    case 9: {
                        frame = 11;
                        int baseX;
                        // Type 9 measures from the previous path point and type 8 from the current
                        // one, both up to path[indices[0]]; frames run from 11 to 15.
                        if (segmentType == 9) {
                            baseX = path[findSegment(false) - 1][0];
                        } else {
                            baseX = path[findSegment(false)][0];
                        }
                        int rangeX = path[indices[0]][0] - baseX;
                        int stopIdx;
                        for (stopIdx = 0; stopIdx < 6 && position[0] > baseX + rangeX / 5 * stopIdx; stopIdx++) {
                        }
                        frame += stopIdx;
                        if (frame > 15) {
                            frame = 15;
                        }
                        break;
                    }
                }
            }
        }
        if (state == 110 && newX > 0) {
            // Steps at speed below 10 lower cameraLag by the step times (10 -
            // speed)/10, so a 6-unit x step at speed 6 takes off 2; faster steps win
            // back a quarter of the step while a value is negative.
            if (speed < 10) {
                cameraLag[0] = (short)(cameraLag[0] - (newX - position[0]) * (10 - speed) / 10);
                cameraLag[1] = (short)(cameraLag[1] - (newY - position[1]) * (10 - speed) / 10);
            } else if (cameraLag[0] < 0 || cameraLag[1] < 0) {
                if (cameraLag[0] < 0) {
                    cameraLag[0] = (short)(cameraLag[0] + (newX - position[0] >> 2));
                }
                if (cameraLag[1] < 0) {
                    cameraLag[1] = (short)(cameraLag[1] + (newY - position[1] >> 2));
                }
            }
            if (cameraLag[0] > 0) {
                cameraLag[0] = 0;
            }
            if (cameraLag[1] > 0) {
                cameraLag[1] = 0;
            }
        }
        // The move is committed only here; all earlier checks compare against the old position.
        cameraOffset[0] += newX - position[0];
        cameraOffset[1] += newY - position[1];
        position[0] = newX;
        position[1] = newY;
        trackGap = getTrackOffset();
        // In states 113 to 115, a gap of more than 3 from the track is closed at once and the
        // camera follows; smaller gaps are left alone.
        if ((state == 113 || state == 114 || state == 115) && (trackGap > 3 || trackGap < -3)) {
            position[1] += trackGap;
            cameraOffset[1] += trackGap;
        }
        // Track y 34 units behind the new x, using the segment found before the move.
        int trackY = path[segIdx][1] + (position[0] - 34 - path[segIdx][0]) * (path[segIdx + 1][1] - path[segIdx][1]) / (path[segIdx + 1][0] - path[segIdx][0]);
        if (state == 114) {
            if (speed > 15) {
                spawnParticles(position[0] + 34, trackY + 22, -13 + (speed >> 1), -4);
            }
        } else if (state >= 112 && segmentType < indices[2]) {
            spawnParticles(position[0] - 34, trackY, -13, -4);
            if (effectLevel == 30) {
                spawnParticles(position[0] - 34, trackY + 22, -13, 1);
            }
        }

        for (int j = 0; j < particleCount; j++) {
            if (particleLife[j] > 0) {
                particleX[j] += particleVx[j];
                particleY[j] += particleVy[j];
                particleLife[j]--;
            }
        }
        if (state == 114) {
            if (speed > 15) {
                for (int i = 0; i < 5; i++) {
                    if (segmentType > indices[1] - 1) {
                        // The masks & 3, & 7 and & 15 keep each random jitter between 0 and the
                        // mask, whatever sign random returns.
                        spawnSpray(position[0] + 17 - (game.random(432) & 7) + i, trackY + (game.random(463 + i * 13) & 7) - i - (30 - speed), -3 + (speed >> 1) + (game.random(4132) & 3), -6 + (game.random(432) & 3), false);
                    } else {
                        spawnSpray(position[0] + 17 - (game.random(i * 432) & 15) + i, trackY + 22 + (game.random(463 + i * 13) & 15) - i - (30 - speed), -3 + (speed >> 1) + (game.random(413) & 3), -4 + (game.random(432) & 3), false);
                    }
                }
            }
        } else if (state >= 112 && segmentType < indices[2]) {
            if (effectLevel == 30) {
                int frontX = position[0] + 34;
                int frontY = trackY - 22;
                int backX = position[0] - 56;
                int backY = trackY - 44;
                for (int i = 0; i < 7; i++) {
                    // frontX - backX is always 90; for t from 0 to 89, posY grows from frontY by up to 22
                    // in this loop and shrinks from frontY by up to 22 in the next.
                    int t = game.random(21 + i * 232) % (frontX - backX);
                    int posY = frontY + t * (frontY - backY) / (frontX - backX);
                    spawnSpray(backX + t, posY - 5, -25 + speed + (game.random(4632) & 3), -10 - speed, true);
                }
                frontX = position[0] + 34;
                frontY = trackY;
                backX = position[0] - 56;
                backY = trackY + 22;
                for (int i = 0; i < 10; i++) {
                    int t = game.random(21 + i * 232) % (frontX - backX);
                    int posY = frontY + t * (frontY - backY) / (frontX - backX);
                    spawnSpray(backX + t, posY + 15, -30 + speed + (game.random(4632) & 3), speed, false);
                }
            } else {
                // Without effect level 30, only two spray entries are added behind the point.
                spawnSpray(position[0] - 45 - 20, trackY - 15, -20 + speed, -20 + (speed >> 1), false);
                spawnSpray(position[0] - 45 - 30, trackY - 20, -10 - (game.random(341) & 7) + speed, -10 - (game.random(347) & 7) + (speed >> 1), false);
            }
        }
        for (int i = 0; i < sprayCount; i++) {
            if (sprayLife[i] > 0) {
                sprayPosX[i] += sprayStepX[i];
                sprayPosY[i] += sprayStepY[i];
                sprayLife[i]--;
            }
        }
    }

    /**
     * Scans every segment and keeps the last one whose start x is at or below position x and whose
     * next x is above it; an x before the first point, or at or past the last, gives 0.
     */
    private int findSegment(boolean useDrawPoints) {
        int seg = 0;
        if (useDrawPoints) {
            for (int i = 0; i < drawPoints.length - 1; i++) {
                if (position[0] >= drawPoints[i][0] && position[0] < drawPoints[i + 1][0]) {
                    seg = i;
                }
            }
        } else {
            for (int i = 0; i < path.length - 1; i++) {
                if (position[0] >= path[i][0] && position[0] < path[i + 1][0]) {
                    seg = i;
                }
            }
        }
        return seg;
    }

    /**
     * The flag is ignored: the type always comes from path.
     */
    private int getSegmentType(boolean useDrawPoints) {
        int seg = findSegment(false);
        return path[seg][2];
    }

    private int findSegmentAt(int x) {
        int seg = 0;
        for (int i = 0; i < path.length - 1; i++) {
            if (x >= path[i][0] && x < path[i + 1][0]) {
                seg = i;
            }
        }
        return seg;
    }

    private int getTrackOffset() {
        int seg = findSegmentAt(position[0]);
        // Interpolates the path's y at the current x and subtracts the current y: a segment from
        // (0,100) to (100,50) at x 40 gives 80, so a y of 70 returns 10. Consecutive path x values
        // must differ, or the division fails.
        return (path[seg][1] + (position[0] - path[seg][0]) * (path[seg + 1][1] - path[seg][1]) / (path[seg + 1][0] - path[seg][0])) - position[1];
    }

    // integer square root by Newton iteration; never returns 0
    private int isqrt(int x) {
        if (x < 0) {
            x = -x;
        }
        // Newton's method runs on 4x from a start of 2x and converges to twice the root, which the
        // final shift halves; x = 25 goes 50, 26, 14, 10, 10 and returns 5. Inputs above a quarter
        // of Integer.MAX_VALUE overflow the shift.
        int a = x << 2;
        int b = a >> 1;
        for (int c = 0; abs(b - c) > 1; b = b + a / b >> 1) {
            c = b;
        }
        // A doubled root under 4, as for input 0, returns 1, so callers can divide by the result.
        if ((b >> 2) == 0) {
            return 1;
        }
        return b >> 1;
    }

    /**
     * Integer.MIN_VALUE stays negative, because its negation overflows.
     */
    private static int abs(int x) {
        return (x < 0) ? -x : x;
    }

    /**
     * Rebuilds the curve from scratch: it restores the default percentages, copies the path into
     * drawPoints with the live position at indices[0], measures offsets, scales the far control
     * points by a stat-based percentage, and places the four curve points.
     */
    private void initCurve() {
        controlPoints[0][0] = defaultControlPoints[0][0];
        controlPoints[1][0] = defaultControlPoints[1][0];
        controlPoints[2][0] = defaultControlPoints[2][0];
        controlPoints[3][0] = defaultControlPoints[3][0];
        controlPoints[0][1] = defaultControlPoints[0][1];
        controlPoints[1][1] = defaultControlPoints[1][1];
        controlPoints[2][1] = defaultControlPoints[2][1];
        controlPoints[3][1] = defaultControlPoints[3][1];
        for (int i = 0; i <= indices[0]; i++) {
            if (i == indices[0]) {
                drawPoints[i][0] = position[0];
                drawPoints[i][1] = position[1];
            } else {
                drawPoints[i][0] = path[i][0];
                drawPoints[i][1] = path[i][1];
            }
        }
        offsets[0] = anchors[0] - path[indices[0]][0];
        offsets[1] = anchors[1] - path[indices[0]][1];
        offsets[2] = path[indices[0]][0] - position[0];
        // a is the percentage by which maxSpeed exceeds baseLevel, times 100 and divided by 90:
        // 130 over 100 gives 3000/30/3 = 33. baseLevel must be nonzero.
        int a = 100 * ((100 * maxSpeed / baseLevel) - 100) / 30 / 3;
        scale = 100;
        if (mode == 3) {
            // The stat minus 70, with a mode-dependent shift and 0 to 3 of randomness, scales a
            // over 104: in the default branch, a stat of 174 and a random 0 give 100 + 33*101/104
            // = 132.
            scale = 100 + a * (game.playerStats[4] + 8 + (game.random(4131) & 3) - 70) / 104;
        } else if (mode == 9 || mode == 10) {
            scale = 100 + a * (game.categoryStats[categoryIndex] - 3 + (game.random(4131) & 3) - 70) / 104;
        } else {
            scale = 100 + a * (game.playerStats[4] - 3 + (game.random(4131) & 3) - 70) / 104;
        }
        // Only the third point and the fourth point's x take the scale; the fourth point's y keeps
        // its default.
        controlPoints[2][0] = defaultControlPoints[2][0] * scale / 100;
        controlPoints[2][1] = defaultControlPoints[2][1] * scale / 100;
        controlPoints[3][0] = defaultControlPoints[3][0] * scale / 100;
        updateDrawPoints(true);
    }

    /**
     * Writes drawPoints rows indices[0]+1 to indices[0]+4; any exception, such as a bad index or a
     * zero segment width, is swallowed and leaves the rows written so far.
     */
    private void updateDrawPoints(boolean useEndSegment) {
        try {
            int startPosition = position[0] < path[indices[0]][0] ? position[0] : path[indices[0]][0];
            int firstStep = 0;
            firstStep = controlPoints[0][0] * offsets[0] / 100;
            // The first step is at least 88, but screens under 240 wide cap it afterwards at
            // width/4 - 5, so a width of 176 gives 39 even though that is below 88.
            if (firstStep < 88) {
                firstStep = 88;
            }
            if (screenWidth < 240) {
                if (firstStep > (screenWidth >> 2) - 5) {
                    firstStep = (screenWidth >> 2) - 5;
                }
            }
            drawPoints[indices[0] + 1][0] = firstStep + startPosition;
            // The first curve point sits at path[indices[0]]'s y minus three quarters of the step,
            // so a step of 88 takes off 66.
            drawPoints[indices[0] + 1][1] = path[indices[0]][1] - (firstStep * 3 >> 2);
            drawPoints[indices[0] + 2][0] = controlPoints[1][0] * offsets[0] / 100 + drawPoints[indices[0] + 1][0];
            drawPoints[indices[0] + 2][1] = drawPoints[indices[0] + 1][1] + controlPoints[1][1] * offsets[1] / 100;
            drawPoints[indices[0] + 3][0] = controlPoints[2][0] * offsets[0] / 100 + drawPoints[indices[0] + 2][0];
            // The third point's y is measured from the base point at indices[0], not from the
            // second point.
            drawPoints[indices[0] + 3][1] = drawPoints[indices[0]][1] + controlPoints[2][1] * offsets[1] / 100;
            // The last point's x scales the absolute anchor x and is pulled back by half of
            // offsets[2].
            drawPoints[indices[0] + 4][0] = controlPoints[3][0] * anchors[0] / 100 - (offsets[2] >> 1);
            int startIdx = findSegmentAt(drawPoints[indices[0] + 4][0]);
            // initCurve puts the last y on the line through path[anchors[2]-1] and
            // path[anchors[2]]; later edits use whichever path segment holds that x.
            if (useEndSegment) {
                drawPoints[indices[0] + 4][1] = (path[anchors[2] - 1][1] - path[anchors[2]][1]) * (drawPoints[indices[0] + 4][0] - path[anchors[2]][0]) / (path[anchors[2] - 1][0] - path[anchors[2]][0]) + path[anchors[2]][1];
            } else {
                drawPoints[indices[0] + 4][1] = (path[startIdx + 1][1] - path[startIdx][1]) * (drawPoints[indices[0] + 4][0] - path[startIdx][0]) / (path[startIdx + 1][0] - path[startIdx][0]) + path[startIdx][1];
            }
        } catch (Exception e) {
        }
    }

    private void adjustCurve(int dx, int dy) {
        int newStart;
        // Curve points already passed in drawPoints are left alone: being in segment indices[0]+k
        // starts the loop at point k-1, and never below point 0.
        if ((newStart = findSegment(true) - indices[0]) < 1) {
            newStart = 1;
        }
        for (int i = newStart - 1; i < 4; i++) {
            // Point i gets dx/(4 - i), so the first point moves a quarter and the last the full
            // amount; a result outside the open range 0 to 1.5 times the default is clamped to 1
            // or to that bound, which is 45 for a default of 30.
            if (controlPoints[i][0] + dx / (4 - i) > 0 && controlPoints[i][0] + dx / (4 - i) < 3 * defaultControlPoints[i][0] >> 1) {
                controlPoints[i][0] += dx / (4 - i);
            } else if (controlPoints[i][0] + dx / (4 - i) <= 0) {
                controlPoints[i][0] = 1;
            } else {
                controlPoints[i][0] = 3 * defaultControlPoints[i][0] >> 1;
            }
            if (controlPoints[i][1] + dy / (4 - i) > 0 && controlPoints[i][1] + dy / (4 - i) < 3 * defaultControlPoints[i][1] >> 1) {
                controlPoints[i][1] += dy / (4 - i);
            } else if (controlPoints[i][1] + dy / (4 - i) <= 0) {
                controlPoints[i][1] = 1;
            } else {
                controlPoints[i][1] = 3 * defaultControlPoints[i][1] >> 1;
            }
        }
        updateDrawPoints(false);
    }

    /**
     * Moves the third point by half and the fourth by the full amount, with no clamping, then
     * rebuilds.
     */
    private void shiftCurve(int dx, int dy) {
        controlPoints[2][0] = controlPoints[2][0] - (dx >> 1);
        controlPoints[2][1] = controlPoints[2][1] - (dy >> 1);
        controlPoints[3][0] = controlPoints[3][0] - dx;
        controlPoints[3][1] = controlPoints[3][1] - dy;
        updateDrawPoints(false);
    }

    private void updateStats() {
        int a = anchors[0] - path[indices[0]][0];
        int b = position[0] - anchors[0];
        int c = baseLevel << 1;
        // distance is twice baseLevel at the anchor and scales with how far past it x lands,
        // relative to the run-up gap a: baseLevel 100, a gap of 200 and 50 past give 200 +
        // 200*50/200 = 250. a must be nonzero.
        distance = c + c * b / a;
        // A record needs upright set and a result above both twice baseLevel and the stored best;
        // the best is narrowed to a short and saved at once.
        if (upright && distance > (baseLevel << 1) && distance > game.bestDistances[game.trackIndex]) {
            newRecord = true;
            // beatTarget is set only when this result crosses twice the target and the previous
            // best had not.
            if (distance > game.trackTargets[game.trackIndex][1] << 1 && game.bestDistances[game.trackIndex] < game.trackTargets[game.trackIndex][1] << 1) {
                beatTarget = true;
            }
            game.bestDistances[game.trackIndex] = (short) distance;
            game.recordStore.save();
            game.recordChanged = true;
        }
        // Each of these percentages is the share of entry [3] left after entry [4] is removed;
        // inrunBalance[3] must be nonzero; a zero flightBalance[3] gives 100, as in updateScores.
        inrunPct = (inrunBalance[3] - inrunBalance[4]) * 100 / inrunBalance[3];
        // Closeness to 85 scores 100 at exactly 85 and loses one point per unit either side.
        takeoffPct = 100 - abs(85 - progress);

        flightPct = flightBalance[3] == 0 ? 100 : (flightBalance[3] - flightBalance[4]) * 100 / flightBalance[3];
        landingPct = 100 - abs(85 - barReadings[2]);

        // Near-perfect values snap to 100.
        if (inrunPct > 98) {
            inrunPct = 100;
        }
        if (takeoffPct > 96) {
            takeoffPct = 100;
        }

        if (flightPct > 98) {
            flightPct = 100;
        }
        if (landingPct > 96) {
            landingPct = 100;
        }

        if (!upright) {
            landingPct = 0;
        }
    }

    /**
     * Reads the ratio fields left by updateStats, so it must run after that method.
     */
    private void updateScores() {
        int i;
        scoresReady = true;
        int score = 40;

        if (flightBalance[3] != 0) {
            // Takes off twice the whole tenths of flightBalance[4] over flightBalance[3]: 3 over 10
            // gives 40 - 6 = 34. The check skips the division when flightBalance[3] is 0.
            score = 40 - (flightBalance[4] * 10 / flightBalance[3] << 1);
        }

        // State 114 costs 18 or 19 points; otherwise, missing the bonus costs 2 to 5.
        if (state == 114) {
            score = score - (18 + (game.random(454) & 1));
        } else if (!gotBonus) {
            score = score - (2 + (game.random(234) & 3));
        }

        score = score - (game.random(1431) & 1);

        for (i = 0; i < scores.length; ++i) {
            scores[i] = score - 2 + (game.random(i * 3 + 431) & 3);

            // The four percentages total at most 400, and each full 10 above 360 adds a point, up
            // to 4.
            if (inrunPct + takeoffPct + flightPct + (landingPct) > 390) {
                scores[i] = scores[i] + 4;
            } else if (inrunPct + takeoffPct + flightPct + (landingPct) > 380) {
                scores[i] = scores[i] + 3;
            } else if (inrunPct + takeoffPct + flightPct + (landingPct) > 370) {
                scores[i] = scores[i] + 2;
            } else if (inrunPct + takeoffPct + flightPct + (landingPct) > 360) {
                scores[i] = scores[i] + 1;
            }

            if (scores[i] > 40) {
                scores[i] = 40;
            } else if (scores[i] < 0) {
                scores[i] = 0;
            }
        }

        int min = 100;
        int max = 0;
        for (i = 0; i < scores.length; ++i) {
            if (scores[i] < min) {
                min = scores[i];
            }
            if (scores[i] > max) {
                max = scores[i];
            }
        }
        // Only the first minimum is recorded, after which min becomes 100 so no later score
        // matches; the max index is the first maximum not already taken as the minimum. With five
        // equal scores, extremes[3] is 0 and extremes[2] is 1.
        for (i = 0; i < scores.length; ++i) {
            if (scores[i] == min) {
                extremes[3] = i;
                min = 100;
            } else {
                if (scores[i] == max) {
                    extremes[2] = i;
                    max = 100;
                }
            }
        }

        for (i = 0; i < enabled.length; ++i) {
            enabled[i] = true;
        }
    }

}
