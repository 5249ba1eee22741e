/*
 * Runs the screen and game-phase state machine for a ski-jumping style competition: `setState`
 * clears pending input, then prepares the data each state needs and sets `state` to the new value.
 * States 100 and 110 reset one attempt, and 112 to 117 carry it through scoring, ending and the
 * follow-up menu. The 12x states cover the tutorial and single events, 15x an elimination cup, 16x
 * a paired knockout, 17x hot-seat multiplayer and 18x a custom cup. The `standings` table is
 * shared by all competition states. Several states call `setState(100)` first and some jump
 * straight on to 110 or 171.
 */
import javax.microedition.lcdui.Image;

public final class GameFlow {
    private GameEngine engine;
    public int state;
    private int subState;
    private int gameMode;
    private boolean[] sideFlags = {false, false};
    private int[] sideCounters = {0, 0};
    /**
     * Four values rolled fresh for every attempt in state 110 and read again in 112, 168 and 172;
     * [2] runs 1..25 and [3] is 0 or 1.
     */
    private int[] conditions = {0, 0, 0, 0};
    private boolean[] phaseFlags = {false, false, false, false, false, false};
    private int skillBonus;
    private int[] motion = {0, 0, 0, 0, 0};
    private int targetValue;
    /**
     * Starts each attempt at -1, meaning no score yet; state 112 reads it before `evaluateAttempt`
     * sets it again and then copies it into `results[0]`.
     */
    private int attemptScore = 0;
    private int finishFlag = 0;
    private boolean perfectRun;
    private boolean inputActive;
    private int extraCounter;
    private int[] runStats = {0, 0, 0, 0, 0};
    /**
     * Points are counted in half steps, so 17 means 8.5; the tutorial and the par achievement both
     * depend on this scale.
     */
    private int halfPoints;
    private boolean holdActive = false;
    /**
     * Five part scores for the current attempt; state 128 sums them for an achievement, and state
     * 172 copies them into columns 1..5 of the player's `playerResults` row.
     */
    private int[] partScores = {0, 0, 0, 0, 0};
    /**
     * State 116 frees the two slots whose indices sit in `slotIndices[2]` and `slotIndices[3]`, so
     * those indices must stay within 0..4.
     */
    private boolean[] usedSlots = {false, false, false, false, false};
    private int[] slotIndices = {0, 0, 0, 0};
    private int moveCount;
    /**
     * Id of the human entrant in `standings` column 0: 49 in single-player competitions and 150 in
     * multiplayer.
     */
    private int playerId;
    private int playerPlace;
    /**
     * One row of six ints per entrant. Column 0 holds the entrant id, where 0 and up is an
     * opponent index, 49 or 150..153 a human, and -1 a removed row. The other columns are reset to
     * -1, and columns 5, 2 and 4 are printed in tenths.
     */
    private int[][] standings;
    private boolean messageShown;
    private boolean finished;
    private boolean timedOut;
    private boolean abortRequested;
    /**
     * Cleared by state 114 and set again by 100, 110 and 115. While it is false, the result states
     * end the event and the cup states end the cup.
     */
    private boolean stillCompeting;
    private boolean recordSet;
    private boolean altRecordMessage;
    private boolean wasBehind;
    /**
     * Compared against `halfPoints` after a left shift, so it is kept in whole points while
     * `halfPoints` is kept in halves.
     */
    private int parPoints;
    private int baseValue;
    private int secondaryValue;
    private int[] startPosition = {0, 0};
    private int[] position = {0, 0};
    private int turn;
    private int velocity;
    private int[] offset = {0, 0};
    private short[] swingRange = {0, 0, 0};
    private int wobble;
    private boolean bonusRound;
    private int posY;
    private int posZ;
    private boolean mirrored;
    private int[][] layout;
    private int[][] grid;
    private int tutorialStep;
    private int currentPlayer;
    /**
     * One row per hot-seat player: [0] `halfPoints`, [1..5] the part scores, [6] `conditions[2]`
     * and [7] `conditions[1]`.
     */
    private int[][] playerResults = new int[4][8];
    private boolean[] playerActive = new boolean[4];
    private int player2Id;
    private int player3Id;
    private int player4Id;
    /**
     * Cup round counter. It grows by one per finished round, and 10 more is added when the player
     * drops out or stops competing, which sets it apart from any normal round number.
     */
    private int eliminationRound;
    private int customRound;
    private int entrantCount;
    /**
     * The knockout round chooses how many pairs are shown, `8 >> knockoutRound`, so rounds 0..3
     * give 8, 4, 2 and 1 pair.
     */
    private int knockoutRound;
    private Image background;
    /**
     * Read from outside the class: [0] gets the attempt score, [1] is averaged in state 113, and
     * [2] is set to 99 in state 114.
     */
    public int[] results = {0, 0, 0, 0};
    private int inrunRating;
    private int takeoffRating;
    private int flightRating;
    private int landingRating;
    private Image overlayImage;
    /**
     * Column-major text for the results table: [0] the place number, [1] the icon and name, [2]
     * the scores or country, and [3] in the knockout the winning side. State 116 sets it to null.
     */
    private String[][] tableText;
    private IconStrip playerSprite;
    private IconStrip skiSprite;
    private int animFrame;
    private boolean firstAttempt;
    private int[] cacheA;
    private int[] cacheB;
    private Image[] images;
    private int[] extraValues;
    private int[] spareValues;
    private int[] indexValues;
    private int speedBonus;

    // Switches to the given state and prepares the data it needs.
    public final void setState(int newState) {
        // Every transition first empties the engine's pending key slots by setting each to -1 and
        // clears the victory flag; only states 126 and 128 set that flag again.
        for (int i = 0; i < engine.pendingKeys.length; i++) {
            engine.pendingKeys[i] = -1;
        }
        engine.victoryFlag = false;
        switch (newState) {
            // Per-attempt reset of motion, swing range, offsets and position, which goes back to
            // `startPosition`. Many states call it first, and its own assignment of `state` is
            // then overwritten by the caller's newState.
            case 100:
                velocity = 0;
                animFrame = 0;
                swingRange[0] = 0;
                swingRange[1] = 0;
                swingRange[2] = 0;
                engine.setScreenMode(3);
                wobble = 0;
                phaseFlags[1] = false;
                engine.frameCounter = 0;
                offset[0] = 0;
                offset[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                posY = 0;
                holdActive = false;
                stillCompeting = true;
                messageShown = false;
                break;
            // Full reset for a fresh attempt: everything state 100 clears plus scores, used slots,
            // motion, run stats, record flags and phase flags, followed by new conditions.
            case 110:
                velocity = 0;
                animFrame = 0;
                swingRange[0] = 0;
                swingRange[1] = 0;
                swingRange[2] = 0;
                firstAttempt = true;
                posY = 0;
                posZ = 0;
                engine.frameCounter = 0;
                offset[0] = 0;
                offset[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                turn = 1;
                stillCompeting = true;
                holdActive = false;
                moveCount = 0;
                for (int i = 0; i < partScores.length; i++) {
                    partScores[i] = 0;
                }
                for (int i = 0; i < usedSlots.length; i++) {
                    usedSlots[i] = false;
                }
                slotIndices[0] = 0;
                for (int i = 0; i < motion.length; i++) {
                    motion[i] = 0;
                }
                for (int i = 0; i < runStats.length; i++) {
                    runStats[i] = 0;
                }
                recordSet = false;
                altRecordMessage = false;
                // Side 0 starts active with a counter of 1 and side 1 inactive with 0;
                // `conditions[3]` is seeded from this counter just below.
                sideFlags[0] = true;
                sideFlags[1] = false;
                sideCounters[0] = 1;
                sideCounters[1] = 0;
                phaseFlags[0] = false;
                phaseFlags[1] = false;
                phaseFlags[2] = false;
                phaseFlags[3] = false;
                phaseFlags[4] = false;
                phaseFlags[5] = false;
                wobble = 0;
                attemptScore = -1;
                // Random conditions for the new attempt
                conditions[0] = engine.pseudoRandom(234 + engine.frameCounter * 3) % 5;
                // If the roll is 4 it becomes 3, so with a non-negative roll the result is one of
                // 0, 1, 2 or 3 and 3 is twice as likely as each other value.
                conditions[0] = conditions[0] > 2 ? 3 : conditions[0];
                // Twice `conditions[0]` plus 0..2. For example `conditions[0]` = 3 gives 6..8, and
                // the check below wraps 8 to 0.
                conditions[1] = (conditions[0] << 1) + engine.pseudoRandom(2351 + engine.frameCounter) % 3;
                conditions[2] = 1 + engine.pseudoRandom(23451 + engine.frameCounter) % 25;
                if (conditions[1] < 0 || conditions[1] > 7) {
                    conditions[1] = conditions[1] % 8;
                }
                conditions[3] = engine.pseudoRandom(321 + sideCounters[0]) & 1;
                abortRequested = false;
                messageShown = false;
                // Only after the event is finished, and only when the roll mod 7 comes out as 6,
                // one of two messages is shown; `messageShown` then stops state 116 from adding
                // its random message.
                if (finished && engine.pseudoRandom(427 + conditions[2]) % 7 > 5) {
                    if ((engine.pseudoRandom(127 + conditions[2]) & 1) == 1) {
                        engine.showMessage(engine.getText(195), engine.getText(196), null);
                    } else {
                        engine.showMessage(engine.getText(197), engine.getText(198), null);
                    }
                    messageShown = true;
                }
                break;
            case 112:
                {
                    inputActive = false;
                    // Starts the scoring phase: input is switched off, the swing range becomes
                    // -11..11 in steps of 1, and `animFrame` moves up by 2 while it is below 17,
                    // so it stops at 17 or 18.
                    startAnimation(5, false);
                    engine.frameCounter = 0;
                    if (animFrame < 17) {
                        animFrame += 2;
                    }
                    swingRange[0] = -11;
                    swingRange[1] = 11;
                    swingRange[2] = 1;
                    phaseFlags[4] = true;
                    int favourable;
                    // `favourable` is 1 when `conditions[1]` is 0, 6 or 7 and 0 when it is 1..5;
                    // it raises both the spread and the target.
                    if (conditions[1] != 0 && conditions[1] < 6) {
                        favourable = 0;
                    } else {
                        favourable = 1;
                    }
                    int spread;
                    if (conditions[2] <= 20 || conditions[2] >= 30) {
                        if (conditions[2] > 10) {
                            spread = 0 + (favourable != 0 ? conditions[2] / 4 : -3);
                        } else {
                            spread = 0 + (favourable != 0 ? 2 : 0);
                        }
                    } else {
                        // For example `conditions[2]` = 25 with favourable set gives a spread of
                        // 6; without it the spread is -6.
                        spread = 0 + (favourable != 0 ? conditions[2] / 4 : -6);
                    }
                    // Expects `runStats[3]` to be non-zero here. The ratio is `runStats[4]` as a
                    // percentage of `runStats[3]`, capped at 35, so 9 of 20 gives 45, which is
                    // held at 35.
                    int ratio = runStats[4] * 100 / runStats[3];
                    if (ratio > 35) {
                        ratio = 35;
                    }
                    // For example `baseValue` 100, a roll of 1, ratio 20 and favourable set give
                    // 100 - 1 - 20 + 5 = 84.
                    targetValue = baseValue - engine.pseudoRandom(2421) % 3 - ratio + (favourable != 0 ? 5 : 0);
                    // Compares the score held before `evaluateAttempt` runs. The limit is 65 -
                    // `skillBonus`, so with a bonus of 5 a score above 60 adds 9 to the spread and
                    // 0..9 to the target; any other score adds 3 to the spread.
                    if (attemptScore > 95 - (30 + skillBonus)) {
                        spread += 9;
                        targetValue += engine.pseudoRandom(245) % 10;
                    } else {
                        spread += 3;
                    }
                    evaluateAttempt();
                    results[0] = attemptScore;
                    // Integer division by 3 feeds both spread arguments, so a spread of 15 gives 5
                    // and 5, and a spread of 2 gives 0 and 0.
                    setSpread(spread / 3, spread / 3);
                    if (attemptScore != 0) {
                        // For example a score of 97 gives (97-85)/6 = 2 and (97-80)/9 = 1, each
                        // passed through `clampScore`. The first target then gets 0..1 when
                        // favourable or 1..8 otherwise, and both targets get ratio/3.
                        setTargets(clampScore((attemptScore - 85) / 6)
                                + (favourable != 0 ? engine.pseudoRandom(233) & 1 : 1 + (engine.pseudoRandom(spread + 233) & 7))
                                + ratio / 3,
                                clampScore((attemptScore - 80) / 9) + ratio / 3);
                    } else {
                        // A score of 0 skips the formula, and both targets become 22 plus a random
                        // 0..7.
                        setTargets(22 + (engine.pseudoRandom(spread + 231 + conditions[2]) & 7),
                                22 + (engine.pseudoRandom(2331 + conditions[2]) & 7));
                    }
                    motion[0] = 501;
                    // Random sign, with a size of 8 plus `speedBonus`, so a bonus of 2 gives -10
                    // or 10.
                    motion[1] = ((engine.pseudoRandom(571) & 1) == 0 ? -1 : 1) * (8 + speedBonus);
                    motion[2] = 10;
                    break;
                }
            case 113:
                {
                    // All three key flags are cleared so that a key still down from the scoring
                    // phase does not act in this phase.
                    engine.keyPressed = false;
                    engine.keyRepeat = false;
                    engine.keyHeld = false;
                    engine.frameCounter = 0;
                    finishFlag = 1;
                    phaseFlags[5] = true;
                    inputActive = false;
                    if (motion[3] != 0) {
                        // Turns a running total into an average over `motion[3]` entries, so 240
                        // over 8 gives 30; when the count is 0 the total is left unchanged.
                        results[1] = results[1] / motion[3];
                    }
                    break;
                }
            case 114:
                // Ending where the jumper drops out of the competition: `stillCompeting` goes
                // false, which later shows the out message in 116 and ends the event in 126 or
                // 128.
                startAnimation(7, false);
                engine.frameCounter = 0;
                animFrame = 36;
                results[2] = 99;
                stillCompeting = false;
                prepareEnding();
                break;
            case 115:
                // Ending that keeps the jumper competing and marks a bonus round; it uses a
                // different start frame from state 114.
                startAnimation(7, false);
                bonusRound = true;
                animFrame = 29;
                engine.frameCounter = 0;
                stillCompeting = true;
                prepareEnding();
                break;
            case 116:
                if (engine.trackPlays) {
                    engine.playCount++;
                }
                // Releases the results table and the engine's result cache before the garbage
                // collector is asked to run, and stops all sound when a player exists.
                tableText = null;
                engine.resultCache = null;
                System.gc();
                if (engine.soundPlayer != null) {
                    engine.soundPlayer.stopAll();
                }
                messageShown = false;
                usedSlots[slotIndices[2]] = false;
                usedSlots[slotIndices[3]] = false;
                // A new record shows one of two messages, then saves the record for the current
                // event under key 13 + event index and persists straight away.
                if (recordSet) {
                    if (altRecordMessage) {
                        engine.showMessage(engine.getText(140), engine.getText(141), null);
                    } else {
                        engine.showMessage(engine.getText(138), engine.getText(139), null);
                    }
                    engine.saveValue(13 + engine.currentEvent, engine.records[engine.currentEvent]);
                    engine.persist();
                }
                // When the jumper is out, a fixed notice is built from one text with its tags
                // replaced; in modes 3 and 4, before the event finishes, a second replacement of
                // the same text is appended.
                if (!stillCompeting) {
                    messageShown = true;
                    String text = GameEngine.replaceTag(engine.getText(206), "<A>", "<B>", true);
                    if (!finished && (gameMode == 4 || gameMode == 3)) {
                        text = text + GameEngine.replaceTag(engine.getText(206), "<B>", "<C>", true);
                    }
                    engine.showMessage(engine.getText(205), text, null);
                }
                // Outside modes 7 and 8, and only when no other message, record or finish applies,
                // a roll whose low four bits are 13, 14 or 15 (3 of 16) sets `abortRequested`,
                // which the result states turn into `finished`.
                if (gameMode != 7 && gameMode != 8 && (engine.pseudoRandom(343) & 0xf) > 12 && !finished && !messageShown
                        && !recordSet) {
                    abortRequested = true;
                    messageShown = true;
                    engine.showMessage(engine.getText(199), engine.getText(200), null);
                }
                break;
            case 117:
                {
                    // A two-item menu whose first label changes in modes 3 and 10. It fills the
                    // screen less a margin on each side, so a width of 240 with `marginX` 10 gives
                    // 220.
                    String[] items = new String[2];
                    items[0] = engine.getText(110);
                    if (gameMode == 3 || gameMode == 10) {
                        items[0] = engine.getText(180);
                    }
                    engine.menuIcons[0] = 46;
                    items[1] = engine.getText(106);
                    engine.menuIcons[1] = 44;
                    engine.menuFrame = engine.loadResource("MENUB");
                    engine.openMenu(engine.marginX, engine.marginY, engine.screenWidth - (engine.marginX << 1),
                            engine.screenHeight - (engine.marginY << 1), items, 10, 0, 0, 4, 2, 0, engine.menuFrame,
                            engine.menuFont, false, 1, false);
                    break;
                }
            case 120:
                // Tutorial start: step -1 is the intro text, and each showing of state 122 moves
                // the step on by one.
                tutorialStep = -1;
                animFrame = 0;
                phaseFlags[1] = false;
                engine.frameCounter = 0;
                offset[0] = 0;
                offset[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                break;
            case 121:
                {
                    engine.frameCounter = 0;
                    String prefix = "";
                    int buttonId = -1;
                    String title = "";
                    String text;
                    // Steps 0..3 get a title and a button id of 5..8, and a positive id makes the
                    // message load the "TBUTTON" image. Step -1 and step 4 show text with no
                    // button, and any other step shows empty text. `prefix` is always empty here.
                    switch (tutorialStep) {
                        case -1:
                            text = engine.getText(93);
                            break;
                        case 0:
                            text = prefix + engine.getText(95);
                            buttonId = 8;
                            title = engine.getText(239);
                            break;
                        case 1:
                            text = prefix + engine.getText(98);
                            buttonId = 5;
                            title = engine.getText(240);
                            break;
                        case 2:
                            text = prefix + engine.getText(100);
                            buttonId = 6;
                            title = engine.getText(241);
                            break;
                        case 3:
                            text = prefix + engine.getText(102);
                            buttonId = 7;
                            title = engine.getText(242);
                            break;
                        case 4:
                            text = prefix + engine.getText(96);
                            break;
                        default:
                            text = "";
                            break;
                    }
                    engine.showButtonMessage(title, text, buttonId > 0 ? "TBUTTON" : null, buttonId);
                    break;
                }
            case 122:
                {
                    engine.frameCounter = 0;
                    String text;
                    switch (tutorialStep) {
                        // For example `halfPoints` 17 gives 17 >> 1 = 8 and an odd half, so "8.5"
                        // replaces the <M> tag.
                        case 4:
                            // Points are kept in halves
                            text = GameEngine.replaceTag(engine.getText(103), "<M>",
                                    "" + (halfPoints >> 1) + ((halfPoints & 1) == 0 ? ".0" : ".5"), false);
                            break;
                        default:
                            text = "";
                            break;
                    }
                    // The step moves on after the text is chosen, so the next state 121 shows the
                    // following lesson.
                    tutorialStep++;
                    engine.showMessage(engine.getText(243), text, null);
                    break;
                }
            case 125:
            case 127:
                // A single event reuses the already allocated `standings`: row i gets id i, the
                // other columns -1, and the last row gets the player's id 49.
                setState(100);
                timedOut = false;
                finished = false;
                playerId = 49;
                for (int row = 0; row < standings.length; row++) {
                    standings[row][0] = row;
                    for (int col = 1; col < standings[0].length; col++) {
                        standings[row][col] = -1;
                    }
                }
                standings[standings.length - 1][0] = playerId;
                // State 125 simulates the field and goes straight into attempt state 110, and the
                // early return leaves `state` at 110. State 127 instead prepares the race view and
                // keeps 127.
                if (newState == 125) {
                    initOpponents();
                    simulateField();
                    setState(110);
                    return;
                }
                engine.prepareRace();
                engine.resetScroll();
                initOpponents();
                break;
            case 126:
                {
                    updateStandings(false);
                    if (abortRequested) {
                        finished = true;
                        abortRequested = false;
                    }
                    // The event ends once the player's row is beyond 30, or as soon as the
                    // jumper stops competing. `timedOut` is set only in the first case while still
                    // competing, and the final `updateStandings(true)` runs once, at that change.
                    if (!finished && this.playerPlace > 30 || !stillCompeting && !finished) {
                        if (!finished && this.playerPlace > 30 && stillCompeting) {
                            timedOut = true;
                        }
                        finished = true;
                        updateStandings(true);
                    }
                    tableText = new String[3][standings.length];
                    for (int row = 0; row < tableText[0].length; row++) {
                        // Row text: the place number; the icon and name joined by a literal \N;
                        // then column 5 in tenths, a \N, column 2 in tenths and column 4 when it
                        // is not -1. For example 123 prints as "12.3".
                        tableText[0][row] = "" + (row + 1);
                        int icon;
                        if (standings[row][0] == playerId) {
                            icon = GameEngine.countryIcons[engine.playerCountry];
                        } else {
                            icon = GameEngine.countryIcons[engine.opponents[standings[row][0]][1]];
                        }
                        tableText[1][row] = icon + "\\N";
                        tableText[1][row] += standings[row][0] == playerId ? engine.playerName
                                : engine.opponentNames[standings[row][0]];
                        tableText[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10;
                        tableText[2][row] += "\\N" + standings[row][2] / 10 + "." + standings[row][2] % 10 + "   "
                                + (standings[row][4] == -1 ? ""
                                : standings[row][4] / 10 + "." + standings[row][4] % 10);
                        if (finished && standings[0][0] == playerId) {
                            engine.trophySound.play();
                            engine.victoryFlag = true;
                        }
                    }
                    engine.resetScroll();
                    break;
                }
            case 128:
                {
                    updateStandings(false);
                    if (abortRequested) {
                        finished = true;
                        abortRequested = false;
                    }
                    if (!finished && this.playerPlace > 30 || !stillCompeting && !finished) {
                        if (!finished && this.playerPlace > 30 && stillCompeting) {
                            timedOut = true;
                        }
                        finished = true;
                        updateStandings(true);
                    }
                    // Each achievement is checked only while it is still locked. Its text is
                    // appended to the message, and `achievementId` ends up holding the last one
                    // unlocked in this pass.
                    engine.achievementUnlocked = false;
                    String text = "";
                    new StringBuffer().append("\\N\\N").append(engine.getText(216)).append(" ").toString();
                    String achievementId = "";
                    int total = 0;
                    for (int i = 0; i < partScores.length; i++) {
                        total += partScores[i];
                    }
                    // The five part scores must sum to at least 119, for example 24+24+24+24+23.
                    if (!engine.achievements[7] && total >= 119) {
                        text = text + engine.getText(85) + "\\N ";
                        engine.achievementUnlocked = true;
                        engine.achievements[7] = true;
                        achievementId = "ACH_08";
                    }
                    // The par value is doubled to compare in halves, so `parPoints` 60 needs
                    // `halfPoints` of at least 120, that is 60.0 points.
                    if (!engine.achievements[6] && halfPoints >= parPoints << 1 && stillCompeting) {
                        text = text + engine.getText(83) + "\\N ";
                        engine.achievementUnlocked = true;
                        engine.achievements[6] = true;
                        achievementId = "ACH_07";
                    }
                    int flawless = 0;
                    if (perfectRun && stillCompeting) {
                        flawless = 1;
                    }
                    if (!engine.achievements[3] && flawless != 0) {
                        text = text + engine.getText(77) + "\\N ";
                        engine.achievementUnlocked = true;
                        engine.achievements[3] = true;
                        achievementId = "ACH_04";
                    }
                    if (!engine.achievements[8] && inrunRating == 100 && takeoffRating == 100 && flightRating == 100 && landingRating == 100) {
                        text = text + engine.getText(87) + "\\N ";
                        engine.achievementUnlocked = true;
                        engine.achievements[8] = true;
                        achievementId = "ACH_09";
                    }
                    // While the event runs, `wasBehind` is recomputed on each visit and is true
                    // when the player sits in row 10 or lower (11th place or worse). When the
                    // event finishes, winning with that flag still set unlocks the comeback
                    // achievement.
                    if (!engine.achievements[9]) {
                        if (!finished) {
                            wasBehind = false;
                            for (int row = 0; row < standings.length; row++) {
                                if (standings[row][0] == playerId && row > 9) {
                                    wasBehind = true;
                                }
                            }
                        }
                        if (finished && wasBehind && standings[0][0] == playerId) {
                            text = text + engine.getText(89) + "\\N ";
                            engine.achievementUnlocked = true;
                            engine.achievements[9] = true;
                            achievementId = "ACH_10";
                        }
                    }
                    if (!engine.achievements[10]) {
                        int allSet = 1;
                        // Unlocks only when every event record is positive; a record of 0 or less
                        // in any event blocks it.
                        for (int i = 0; i < engine.records.length; i++) {
                            if (engine.records[i] <= 0) {
                                allSet = 0;
                            }
                        }
                        if (allSet != 0) {
                            text = text + engine.getText(91) + "\\N ";
                            engine.achievementUnlocked = true;
                            engine.achievements[10] = true;
                            achievementId = "ACH_11";
                        }
                    }
                    if (finished) {
                        if (standings[0][0] == playerId) {
                            engine.trophySound.play();
                            engine.victoryFlag = true;
                        }
                        if (!engine.achievements[2]) {
                            if (standings[0][0] == playerId) {
                                // Wins in a row are kept under key 49 and any non-win resets them
                                // to 0; the tenth win in a row unlocks the achievement.
                                int winStreak = engine.loadValue(49);
                                winStreak++;
                                engine.saveValue(49, winStreak);
                                if (winStreak >= 10) {
                                    text = text + engine.getText(75) + "\\N ";
                                    engine.achievementUnlocked = true;
                                    engine.achievements[2] = true;
                                    achievementId = "ACH_03";
                                }
                            } else {
                                engine.saveValue(49, 0);
                            }
                        }
                        // Key 69 counts finished events and is raised before the season check
                        // below reads it.
                        engine.saveValue(69, engine.loadValue(69) + 1);
                        // Needs at least 30 rows: each of the top 30 places adds
                        // `placePoints(place)` to the season total of the entrant in that row,
                        // indexed by id.
                        for (int place = 0; place < 30; place++) {
                            int points = placePoints(place);
                            engine.seasonPoints[standings[place][0]] += points;
                            if (standings[place][0] == playerId) {
                                engine.recordPlayerPlace(place);
                                // The season is won only when the player wins and the
                                // finished-event count has reached the calendar length minus 5,
                                // for example 15 of 20; any other place for the player clears
                                // `seasonWon`.
                                if (place == 0 && engine.loadValue(69) >= engine.calendar.length - 5) {
                                    if (engine.loadValue(69) >= engine.calendar.length - 5) {
                                        engine.seasonWon = true;
                                    }
                                } else {
                                    engine.seasonWon = false;
                                }
                            }
                        }
                    }
                    if (engine.achievementUnlocked) {
                        // Achievements are stored as a bit mask
                        int mask = 0;
                        for (int i = 0; i < engine.achievements.length; i++) {
                            // For example achievements 2 and 7 unlocked give 4 + 128 = 132, saved
                            // under key 12.
                            mask += engine.achievements[i] ? 1 << i : 0;
                        }
                        engine.saveValue(12, mask);
                        engine.showMessage(engine.getText(142), text, achievementId);
                    }
                    // Saves everything on every visit, including the streak and season values
                    // written above, even when nothing was unlocked.
                    engine.persist();
                    tableText = new String[3][standings.length];
                    for (int row = 0; row < tableText[0].length; row++) {
                        tableText[0][row] = "" + (row + 1);
                        int icon;
                        if (standings[row][0] == playerId) {
                            icon = GameEngine.countryIcons[engine.playerCountry];
                        } else {
                            icon = GameEngine.countryIcons[engine.opponents[standings[row][0]][1]];
                        }
                        tableText[1][row] = icon + "\\N";
                        tableText[1][row] += standings[row][0] == playerId ? engine.playerName
                                : engine.opponentNames[standings[row][0]];
                        tableText[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10;
                        tableText[2][row] += "\\N" + standings[row][2] / 10 + "." + standings[row][2] % 10 + "   "
                                + (standings[row][4] == -1 ? ""
                                : standings[row][4] / 10 + "." + standings[row][4] % 10);
                    }
                    engine.resetScroll();
                    break;
                }
            case 150:
                {
                    setState(100);
                    timedOut = false;
                    finished = false;
                    // Round 0 builds a new 15-row table with ids 0..13 and the player's id 49
                    // last, and clears all round history to -1. Later rounds keep the surviving
                    // ids.
                    if (eliminationRound == 0) {
                        playerId = 49;
                        standings = new int[15][6];
                        for (int row = 0; row < standings.length; row++) {
                            standings[row][0] = row;
                            for (int col = 1; col < standings[0].length; col++) {
                                standings[row][col] = -1;
                            }
                        }
                        standings[standings.length - 1][0] = playerId;
                        initOpponents();
                        for (int row = 0; row < engine.roundHistory.length; row++) {
                            for (int col = 0; col < engine.roundHistory[0].length; col++) {
                                engine.roundHistory[row][col] = -1;
                            }
                        }
                    }
                    simulateField();
                    // The list shrinks by three per round: 15 rows in round 0, 12 in round 1 and 9
                    // in round 2. Each row shows the icon, a "+", the name and the country label.
                    tableText = new String[3][15 - eliminationRound * 3];
                    for (int row = 0; row < tableText[0].length; row++) {
                        int entrant = standings[row][0];
                        tableText[0][row] = "" + (row + 1);
                        tableText[1][row] = "";
                        tableText[1][row] = GameEngine.countryIcons[entrant == playerId ? engine.playerCountry
                                : engine.opponents[entrant][1]] + "+";
                        tableText[1][row] += entrant == playerId ? engine.playerName : engine.opponentNames[entrant];
                        tableText[2][row] = engine.countryLabel(entrant == playerId ? engine.playerCountry
                                : engine.opponents[entrant][1], true);
                        if (entrant == playerId) {
                            engine.highlightRow = row;
                        }
                    }
                    engine.resetScroll();
                    // Results are cleared for rows still in play; rows whose id is -1 are skipped.
                    for (int row = 0; row < standings.length; row++) {
                        if (standings[row][0] >= 0) {
                            for (int col = 1; col < standings[0].length; col++) {
                                standings[row][col] = -1;
                            }
                        }
                    }
                    // Round 0 restores the starting order of ids after `simulateField`, so the
                    // first real round begins from the same order as the one built above.
                    if (eliminationRound == 0) {
                        for (int row = 0; row < standings.length; row++) {
                            standings[row][0] = row;
                        }
                        standings[standings.length - 1][0] = playerId;
                    }
                    // After the first round the cup goes straight into an attempt, and the early
                    // return means the final assignment of newState is skipped, so `state` must be
                    // set to 110 here.
                    if (eliminationRound > 0) {
                        setState(110);
                        this.state = 110;
                        return;
                    }
                    break;
                }
            case 151:
                {
                    finished = false;
                    timedOut = false;
                    updateStandings(false);
                    int eliminated = 0;
                    tableText = new String[3][15 - eliminationRound * 3];
                    int icon = 0;
                    for (int row = 0; row < tableText[0].length; row++) {
                        tableText[0][row] = "" + (row + 1);
                        if (standings[row][0] == playerId) {
                            icon = GameEngine.countryIcons[engine.playerCountry];
                            // Each row's column-2 value is stored as this round's history entry:
                            // the player's in the last history row, and an opponent's in the row
                            // of its id.
                            engine.roundHistory[engine.roundHistory.length - 1][eliminationRound] = standings[row][2];
                        } else if (standings[row][0] > -1) {
                            icon = GameEngine.countryIcons[engine.opponents[standings[row][0]][1]];
                            engine.roundHistory[standings[row][0]][eliminationRound] = standings[row][2];
                        }
                        tableText[1][row] = icon + "\\N";
                        tableText[1][row] += standings[row][0] == playerId ? engine.playerName
                                : engine.opponentNames[standings[row][0]];
                        tableText[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10;
                        tableText[2][row] += "\\N" + standings[row][2] / 10 + "." + standings[row][2] % 10 + "   "
                                + (standings[row][4] == -1 ? ""
                                : standings[row][4] / 10 + "." + standings[row][4] % 10);
                    }
                    // The last three drop out of the cup
                    for (int row = 0; row < tableText[0].length; row++) {
                        // Only the last three rows go, and the top three never do: 15 rows drop
                        // rows 12..14, while 3 rows drop none. A dropped row gets id -1.
                        if (row > tableText[0].length - 4 && row > 2) {
                            if (standings[row][0] == playerId) {
                                eliminated = 1;
                            }
                            standings[row][0] = -1;
                        }
                    }
                    engine.resetScroll();
                    // The round always counts up by one. When the player was dropped or is out, 10
                    // more is added, so losing in round 0 leaves 11.
                    eliminationRound++;
                    if (eliminated == 0 && stillCompeting) {
                        break;
                    }
                    eliminationRound += 10;
                    break;
                }
            case 160:
                {
                    timedOut = false;
                    finished = false;
                    if (knockoutRound == 0) {
                        // The first knockout round picks 16 ids as (start + 7*row) mod 30. Because
                        // 7 and 30 share no factor the ids are distinct, so start 5 gives 5, 12,
                        // 19, 26, 3 and so on. The player then replaces one of rows 0..9 at
                        // random.
                        playerId = 49;
                        standings = new int[16][6];
                        int start = engine.pseudoRandom(1413) % 30;
                        for (int row = 0; row < standings.length; row++) {
                            standings[row][0] = (start + row * 7) % 30;
                            for (int col = 1; col < standings[0].length; col++) {
                                standings[row][col] = -1;
                            }
                        }
                        standings[engine.pseudoRandom(143) % 10][0] = playerId;
                        initOpponents();
                        for (int row = 0; row < engine.roundHistory.length; row++) {
                            for (int col = 0; col < engine.roundHistory[0].length; col++) {
                                engine.roundHistory[row][col] = -1;
                            }
                        }
                    }
                    tableText = new String[3][8 >> knockoutRound];
                    // Pair p shows rows 2p and 2p+1 side by side, and `highlightRow` marks the
                    // pair that holds the player.
                    for (int pair = 0; pair < tableText[0].length; pair++) {
                        int first = standings[pair << 1][0];
                        int second = standings[(pair << 1) + 1][0];
                        tableText[0][pair] = "" + (pair + 1);
                        tableText[1][pair] = (first == playerId ? GameEngine.countryIcons[engine.playerCountry]
                                : GameEngine.countryIcons[engine.opponents[first][1]]) + "\\N";
                        tableText[2][pair] = (second == playerId ? GameEngine.countryIcons[engine.playerCountry]
                                : GameEngine.countryIcons[engine.opponents[second][1]]) + "\\N";
                        tableText[1][pair] += first == playerId ? engine.playerName : engine.opponentNames[first];
                        tableText[2][pair] += second == playerId ? engine.playerName : engine.opponentNames[second];
                        if (first == playerId || second == playerId) {
                            engine.highlightRow = pair;
                        }
                    }
                    engine.resetScroll();
                    break;
                }
            case 161:
                {
                    finished = false;
                    timedOut = false;
                    updateStandings(false);
                    tableText = new String[4][8 >> knockoutRound];
                    for (int pair = 0; pair < tableText[0].length; pair++) {
                        int first = standings[pair << 1][0];
                        int second = standings[(pair << 1) + 1][0];
                        int firstScore = standings[pair << 1][5];
                        int secondScore = standings[(pair << 1) + 1][5];
                        tableText[0][pair] = "" + (pair + 1);
                        tableText[1][pair] = (first == playerId ? GameEngine.countryIcons[engine.playerCountry]
                                : GameEngine.countryIcons[engine.opponents[first][1]]) + "\\N";
                        tableText[2][pair] = (second == playerId ? GameEngine.countryIcons[engine.playerCountry]
                                : GameEngine.countryIcons[engine.opponents[second][1]]) + "\\N";
                        tableText[1][pair] += first == playerId ? engine.playerName : engine.opponentNames[first];
                        tableText[1][pair] += "\\N" + firstScore / 10 + "." + firstScore % 10;
                        tableText[2][pair] += second == playerId ? engine.playerName : engine.opponentNames[second];
                        tableText[2][pair] += "\\N" + secondScore / 10 + "." + secondScore % 10;
                        if (first == playerId) {
                            // The player's score goes into history row 49 at column
                            // `knockoutRound`, and each opponent's score goes into the row of its
                            // id.
                            engine.roundHistory[49][knockoutRound] = firstScore;
                        } else {
                            engine.roundHistory[first][knockoutRound] = firstScore;
                        }
                        if (second == playerId) {
                            engine.roundHistory[49][knockoutRound] = secondScore;
                        } else {
                            engine.roundHistory[second][knockoutRound] = secondScore;
                        }
                        // "2" when the first score is strictly higher and "1" otherwise, so a tie
                        // is marked "1", the same as the second side winning.
                        if (firstScore > secondScore) {
                            tableText[3][pair] = "2";
                        } else {
                            tableText[3][pair] = "1";
                        }
                        if (first == playerId || second == playerId) {
                            engine.highlightRow = pair;
                        }
                    }
                    engine.resetScroll();
                    if (knockoutRound != 3) {
                        // Winners of each pair move up to the next round
                        for (int pair = 0; pair < 8 >> knockoutRound; pair++) {
                            int winner;
                            if (standings[pair << 1][5] > standings[(pair << 1) + 1][5]) {
                                winner = standings[pair << 1][0];
                            } else {
                                winner = standings[(pair << 1) + 1][0];
                            }
                            for (int col = 0; col < standings[0].length; col++) {
                                standings[pair << 1][col] = -1;
                                standings[(pair << 1) + 1][col] = -1;
                            }
                            standings[pair][0] = winner;
                        }
                    }
                    int playerLeft = 0;
                    for (int row = 0; row < standings.length; row++) {
                        if (standings[row][0] == playerId) {
                            playerLeft = 1;
                        }
                    }
                    // When the player is no longer in any row, or is out, 10 is added before the
                    // usual increment, so losing in round 1 leaves 12.
                    if (playerLeft == 0 || !stillCompeting) {
                        knockoutRound += 10;
                    }
                    knockoutRound++;
                    break;
                }
            case 170:
            case 175:
                setState(100);
                timedOut = false;
                finished = false;
                // Multiplayer reuses the existing `standings`: computer entrants keep their row
                // ids, and the hot-seat players take ids 150..153 in the last rows. Players 3 and
                // 4 are placed only when the player count is above 2 or 3.
                for (int row = 0; row < standings.length; row++) {
                    standings[row][0] = row;
                    for (int col = 1; col < standings[0].length; col++) {
                        standings[row][col] = -1;
                    }
                }
                playerId = 150;
                standings[standings.length - 1][0] = playerId;
                player2Id = 151;
                standings[standings.length - 2][0] = player2Id;
                if (engine.playerCount > 2) {
                    player3Id = 152;
                    standings[standings.length - 3][0] = player3Id;
                }
                if (engine.playerCount > 3) {
                    player4Id = 153;
                    standings[standings.length - 4][0] = player4Id;
                }
                for (int i = 0; i < playerActive.length; i++) {
                    playerActive[i] = true;
                }
                initPlayers();
                currentPlayer = 0;
                // State 175 simulates the field, rebuilds the same id layout and jumps to the
                // first player's turn in 171 without returning here. State 170 instead prepares
                // the race view.
                if (newState == 175) {
                    simulateField();
                    for (int row = 0; row < standings.length; row++) {
                        standings[row][0] = row;
                        for (int col = 1; col < standings[0].length; col++) {
                            standings[row][col] = -1;
                        }
                    }
                    standings[standings.length - 1][0] = playerId;
                    standings[standings.length - 2][0] = player2Id;
                    if (engine.playerCount > 2) {
                        standings[standings.length - 3][0] = player3Id;
                    }
                    if (engine.playerCount > 3) {
                        standings[standings.length - 4][0] = player4Id;
                    }
                    setState(171);
                    return;
                }
                if (newState == 170) {
                    engine.prepareRace();
                    engine.resetScroll();
                }
                break;
            case 171:
                {
                    setState(100);
                    // The current player's skin picks the image variants, so skin 0 loads
                    // "PLSKIS1" and "PL1" and skin 2 loads "PLSKIS3" and "PL3".
                    String skiKey = "PLSKIS" + (engine.playerSkins[currentPlayer] + 1);
                    skiSprite.replaceImage("PLSKIS1", engine.loadVariant("PLSKIS1", skiKey));
                    String playerKey = "PL" + (engine.playerSkins[currentPlayer] + 1);
                    playerSprite.replaceImage("PL1", engine.loadVariant("PL1", playerKey));
                    String title;
                    if (!finished) {
                        title = engine.getText(149) + " " + engine.getText(154);
                    } else {
                        title = engine.getText(153) + " " + engine.getText(154);
                    }
                    engine.showMessage(title, engine.multiplayerNames[currentPlayer] + " - " + engine.getText(137), null);
                    break;
                }
            case 172:
                {
                    // Saves the finished attempt into the current player's row before the turn
                    // moves on.
                    playerResults[currentPlayer][0] = halfPoints;
                    playerResults[currentPlayer][6] = conditions[2];
                    playerResults[currentPlayer][7] = conditions[1];
                    for (int i = 0; i < partScores.length; i++) {
                        playerResults[currentPlayer][i + 1] = partScores[i];
                    }
                    // Look for the next player still in the game
                    int searching = 1;
                    // Moves the turn forward until the next active player is found, stopping at
                    // index 3 or at the last player. For example with 4 players and player 1
                    // inactive, turn 0 moves to 2 and state 171 is shown again.
                    while (searching != 0 && currentPlayer < 3 && currentPlayer < engine.playerCount - 1) {
                        if (playerActive[currentPlayer + 1]) {
                            searching = 0;
                        }
                        currentPlayer++;
                    }
                    // When no active player remains, mode 9 goes to 173 and mode 10 to 176. Any
                    // other mode returns with `state` unchanged, since every path here returns
                    // before the final assignment.
                    if (searching == 0) {
                        setState(171);
                        return;
                    }
                    if (this.gameMode == 9) {
                        setState(173);
                        return;
                    }
                    if (this.gameMode == 10) {
                        setState(176);
                    }
                    return;
                }
            case 173:
            case 176:
                {
                    updateStandings(false);
                    if (abortRequested) {
                        finished = true;
                        abortRequested = false;
                    }
                    // Hot-seat ids minus 150 give the player index. A player stays active only
                    // while placed in the top 30 rows, for example id 152 in row 34 makes player 2
                    // inactive.
                    for (int row = 0; row < standings.length; row++) {
                        if (standings[row][0] > 100) {
                            int player = standings[row][0] - 150;
                            if (row < 30) {
                                playerActive[player] = true;
                            } else {
                                playerActive[player] = false;
                            }
                        }
                    }
                    // `anyActive` becomes 0 only when every player within the player count is
                    // inactive. The event then ends and is marked as timed out.
                    int anyActive = 1;
                    if (!playerActive[0] && !playerActive[1] && (engine.playerCount <= 2 || !playerActive[2])
                            && (engine.playerCount <= 3 || !playerActive[3])) {
                        anyActive = 0;
                    }
                    if (!finished && anyActive == 0) {
                        timedOut = true;
                        finished = true;
                        updateStandings(false);
                    }
                    tableText = new String[3][standings.length];
                    for (int row = 0; row < tableText[0].length; row++) {
                        tableText[0][row] = "" + (row + 1);
                        if (standings[row][0] > 100) {
                            int player = standings[row][0] - 150;
                            int icon = GameEngine.countryIcons[engine.multiplayerCountries[player]];
                            tableText[1][row] = icon + "\\N";
                            tableText[1][row] += engine.multiplayerNames[player];
                        } else {
                            int icon = GameEngine.countryIcons[engine.opponents[standings[row][0]][1]];
                            tableText[1][row] = icon + "\\N";
                            tableText[1][row] += engine.opponentNames[standings[row][0]];
                        }
                        tableText[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10;
                        tableText[2][row] += "\\N" + standings[row][2] / 10 + "." + standings[row][2] % 10 + "   "
                                + (standings[row][4] == -1 ? ""
                                : standings[row][4] / 10 + "." + standings[row][4] % 10);
                    }
                    engine.resetScroll();
                    // Only state 173 awards points for a finished event, counting it under key
                    // 189; state 176 shows the table without awarding points.
                    if (finished && newState == 173) {
                        engine.saveValue(189, engine.loadValue(189) + 1);
                        for (int place = 0; place < 30; place++) {
                            int points = placePoints(place);
                            if (standings[place][0] > 100) {
                                int player = standings[place][0] - 150;
                                // Hot-seat player points are stored from the end of `eventPoints`,
                                // so player 0 uses the last slot and player 1 the one before it.
                                engine.eventPoints[engine.eventPoints.length - 1 - player] += points;
                                // A player placed in the top 11 gains one skill point, capped at
                                // 100. All skills are then saved under keys 245 and up, one per
                                // player.
                                if (place < 11 && engine.playerSkills[player] < 100) {
                                    engine.playerSkills[player]++;
                                }
                                if (place > 30 && engine.playerSkills[player] > 69) {
                                    engine.playerSkills[player]--;
                                }
                            } else {
                                engine.eventPoints[standings[place][0]] += points;
                            }
                        }
                        for (int i = 0; i < engine.playerSkills.length; i++) {
                            engine.saveValue(i + 245, engine.playerSkills[i]);
                        }
                        engine.persist();
                    }
                    break;
                }
            case 180:
                {
                    setState(100);
                    timedOut = false;
                    finished = false;
                    // Round 0 sizes the table as the chosen opponents plus the player. For example
                    // entrants 2, 5 and 9 chosen give 4 rows with ids 2, 5, 9 and then 49.
                    if (customRound == 0) {
                        entrantCount = 1;
                        for (int i = 0; i < engine.customEntrants.length; i++) {
                            if (engine.customEntrants[i]) {
                                entrantCount++;
                            }
                        }
                        playerId = 49;
                        standings = new int[entrantCount][6];
                        int entrant = 0;
                        for (int row = 0; row < standings.length; row++) {
                            // Skips unchosen opponents. After the last chosen one the index runs
                            // off the end, and that extra row is the one overwritten with the
                            // player's id.
                            while (entrant < engine.customEntrants.length && !engine.customEntrants[entrant]) {
                                entrant++;
                            }
                            standings[row][0] = entrant;
                            entrant++;
                            for (int col = 1; col < standings[0].length; col++) {
                                standings[row][col] = -1;
                            }
                        }
                        standings[standings.length - 1][0] = playerId;
                        initOpponents();
                        for (int row = 0; row < engine.roundHistory.length; row++) {
                            for (int col = 0; col < engine.roundHistory[0].length; col++) {
                                engine.roundHistory[row][col] = -1;
                            }
                        }
                    }
                    simulateField();
                    // As in the cup, three rows fewer are shown per round; the entrant count must
                    // stay above 3 times the round number for the table size to be positive.
                    tableText = new String[3][entrantCount - customRound * 3];
                    for (int row = 0; row < tableText[0].length; row++) {
                        int entrant = standings[row][0];
                        tableText[0][row] = "" + (row + 1);
                        tableText[1][row] = "";
                        tableText[1][row] = GameEngine.countryIcons[entrant == playerId ? engine.playerCountry
                                : engine.opponents[entrant][1]] + "+";
                        tableText[1][row] += entrant == playerId ? engine.playerName : engine.opponentNames[entrant];
                        tableText[2][row] = engine.countryLabel(entrant == playerId ? engine.playerCountry
                                : engine.opponents[entrant][1], true);
                        if (entrant == playerId) {
                            engine.highlightRow = row;
                        }
                    }
                    engine.resetScroll();
                    for (int row = 0; row < standings.length; row++) {
                        if (standings[row][0] >= 0) {
                            for (int col = 1; col < standings[0].length; col++) {
                                standings[row][col] = -1;
                            }
                        }
                    }
                    if (customRound == 0) {
                        int entrant = 0;
                        for (int row = 0; row < standings.length; row++) {
                            while (entrant < engine.customEntrants.length && !engine.customEntrants[entrant]) {
                                entrant++;
                            }
                            standings[row][0] = entrant;
                            entrant++;
                        }
                        standings[standings.length - 1][0] = playerId;
                    }
                    // Later rounds go straight into an attempt; the early return means `state`
                    // must be set to 110 here.
                    if (customRound > 0) {
                        setState(110);
                        this.state = 110;
                        return;
                    }
                    break;
                }
            case 181:
                {
                    finished = false;
                    timedOut = false;
                    updateStandings(false);
                    int eliminated = 0;
                    tableText = new String[3][entrantCount - customRound * 3];
                    int icon = 0;
                    for (int row = 0; row < tableText[0].length; row++) {
                        tableText[0][row] = "" + (row + 1);
                        if (standings[row][0] == playerId) {
                            icon = GameEngine.countryIcons[engine.playerCountry];
                            // Once the history is full, older rounds are shifted out
                            if (customRound >= engine.roundHistory[0].length) {
                                int last = engine.roundHistory[0].length - 1;
                                for (int col = 0; col < last; col++) {
                                    engine.roundHistory[engine.roundHistory.length - 1][col] =
                                            engine.roundHistory[engine.roundHistory.length - 1][col + 1];
                                }
                                engine.roundHistory[engine.roundHistory.length - 1][last] = standings[row][2];
                            } else {
                                engine.roundHistory[engine.roundHistory.length - 1][customRound] = standings[row][2];
                            }
                        } else if (standings[row][0] > -1) {
                            icon = GameEngine.countryIcons[engine.opponents[standings[row][0]][1]];
                            if (customRound >= engine.roundHistory[0].length) {
                                int last = engine.roundHistory[0].length - 1;
                                for (int col = 0; col < last; col++) {
                                    engine.roundHistory[standings[row][0]][col] =
                                            engine.roundHistory[standings[row][0]][col + 1];
                                }
                                engine.roundHistory[standings[row][0]][last] = standings[row][2];
                            } else {
                                engine.roundHistory[standings[row][0]][customRound] = standings[row][2];
                            }
                        }
                        tableText[1][row] = icon + "\\N";
                        tableText[1][row] += standings[row][0] == playerId ? engine.playerName
                                : engine.opponentNames[standings[row][0]];
                        tableText[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10;
                        tableText[2][row] += "\\N" + standings[row][2] / 10 + "." + standings[row][2] % 10 + "   "
                                + (standings[row][4] == -1 ? ""
                                : standings[row][4] / 10 + "." + standings[row][4] % 10);
                    }
                    for (int row = 0; row < tableText[0].length; row++) {
                        // As in state 151, only the last three rows drop and the top three never do:
                        // with 4 rows only row 3 drops. A dropped row gets id -1.
                        if (row > tableText[0].length - 4 && row > 2) {
                            if (standings[row][0] == playerId) {
                                eliminated = 1;
                            }
                            if (row > 2) {
                                standings[row][0] = -1;
                            }
                        }
                    }
                    engine.resetScroll();
                    // The custom round counts up by one, and 100 more is added when the player was
                    // flagged or is out, which sets that value apart from a normal round.
                    customRound++;
                    if (eliminated == 0 && stillCompeting) {
                        break;
                    }
                    customRound += 100;
                    break;
                }
            default:
                break;
        }
        // Reached only by states that did not return early; the states that returned have already
        // set `state` themselves through a nested call.
        this.state = newState;
    }
}
