import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceView {

	private GameScreen host;
	public int state;

	private int viewWidth;
	private int viewHeight;
	private int mode;

	/**
	 * countdownFlags[0] marks the lead-in and [1] the countdown. countdownTimers[0] holds ticks
	 * left and [1] the gauge slide.
	 */
	private boolean[] countdownFlags = new boolean[]{false, false};
	private int[] countdownTimers = new int[]{0, 0};
	// Wind state: base direction, direction frame, strength and a change counter.
	private int[] wind = new int[]{0, 0, 0, 0};
	/**
	 * phaseFlags: [0] wind frozen, [1] run started, [2] zone reached, [3] cleared off-window in
	 * flight, [4] flight bar on, [5] landing bar on.
	 */
	private boolean[] phaseFlags = new boolean[]{false, false, false, false, false, false};
	// Adjustments to the timing windows based on the difficulty setting.
	private int difficultyOffset;
	private int difficultyAdjust;
	/**
	 * Flight balance bar: [0] position per mille, [1] step per tick, [2] ticks since tap, [3]
	 * ticks counted, [4] ticks outside the window.
	 */
	private int[] flightBar = new int[]{0, 0, 0, 0, 0};
	private int currentSpeed;
	private int takeoffTiming = 0;
	private int landingTiming = 0;
	private boolean telemark;
	private boolean landingTapped;
	private int tapGroundGap;
	private int offsetX;
	/**
	 * Same layout as flightBar, for the in-run balance bar.
	 */
	private int[] inrunBar = new int[]{0, 0, 0, 0, 0};
	private int jumpDistance;
	private boolean resultsReady = false;
	private int[] judgeMarks = new int[]{0, 0, 0, 0, 0};
	private byte[] judgeFlags = new byte[]{0, 0, 0, 0, 0};
	private boolean[] markShown = new boolean[]{false, false, false,
			false, false};
	private int[] rankIndices = new int[]{0, 0, 0, 0};
	private int idleTicks;
	private int playerId;
	// Position of the human player within the sorted table.
	private int playerIndex;
	private int[][] standings;
	private int[] jumperRatings;
	private boolean pendingDialog;
	private boolean finalRound;
	private boolean outMessage;
	private boolean warned;
	private boolean upright;
	private int kPoint;
	private int hillSize;
	private int baseSpeed;
	private int juryDistance;
	private int[] startPosition = new int[]{0, 0};
	private int[] playerPos = new int[]{0, 0};
	private int speed;
	private int groundGap;
	private short[][] trackSegments;
	private int firstVisible;
	private int[] cameraPos = new int[]{0, 0};
	private int[] screenOffset = new int[]{0, 0};
	private int[] takeoffZone = new int[]{0, 0};
	/**
	 * [0] and [1] are the camera offset, and [2] is the stage 1..4 of the take-off pull-out and
	 * return.
	 */
	private short[] cameraOffset = new short[]{0, 0, 0};
	private int currentSegment;
	private short[][] trackPoints;
	/**
	 * [0] take-off point index, [1] and [2] item kinds from L1, [3] first item after take-off, [4]
	 * width of the markers[2] back image.
	 */
	private int[] markers = new int[]{0, 0, 0, 0, 0};
	private boolean landingAnimating;
	/**
	 * [0] x at the K point, [1] its y on trackPoints, [2] its segment, [3] its y on the tiles, [4]
	 * x at the hill size.
	 */
	private int[] landingMarks = new int[]{0, 0, 0, 0, 0};

	/**
	 * Percentages per flight leg applied to flightSpan, reset from BASE_SCALE at each take-off.
	 */
	private int[][] scaleTable = new int[][]{{0, 0}, {0, 0}, {0, 0},
			{0, 0}};

	private static final int[][] BASE_SCALE = new int[][]{{2, 2},
			{5, 1}, {30, 20}, {100, 100}};

	private int[] flightSpan = new int[]{0, 0, 0};
	private int speedFactor;
	private int[][] flightPath;
	private int panelHeight;
	private int panelAnim;
	private short[][] signPositions;
	private Image signImage;
	private int scenery;
	private Image kPointImage;
	private boolean snowing;
	private int[][] snowflakes;
	private Image[] crowdImages;
	private int[][] crowdPositions;
	private int[] crowdFrames;
	private int crowdStartX;
	private Image[] frontImages;
	private short[][] frontItems;
	private Image[] backImages;
	private short[][] backItems;
	private Image[] shadowImages;
	private int currentHuman;
	/**
	 * One row per human in modes 9 and 10, filled by setPhase(172).
	 */
	private int[][] humanJumps = new int[4][8];
	private boolean[] humanIn = new boolean[4];
	// IDs of the additional human players in multi-player modes.
	private int rivalIdA;
	private int rivalIdB;
	private int rivalIdC;
	private FlagLoader mountains;
	private Image[] segmentImages;
	private Image gaugeImage;
	private Image windImage;
	private Image barImage;
	private Image dotImage;
	public int[] recordedValues = new int[]{0, 0, 0, 0};
	private int previousTiming;
	private int inrunRating;
	private int takeoffRating;
	private int flightRating;
	private int landingRating;
	private Image portrait;
	private String[][] resultRows;
	private FlagLoader flagStrip;
	private FlagLoader bodySprite;
	private FlagLoader skiSprite;
	/**
	 * Maps animFrame to the bodySprite frame; past its end the frame stays 0.
	 */
	private static final int[] BODY_FRAMES = new int[]{0, 1, 2, 3, 3, 4, 5, 6, 7, 8,
			9, 10, 11, 12, 13, 14, 15, 16, 17,
			18, 19, 20, 21, 22, 23, 24, 25, 26,
			27, 28, 30, 30, 31, 32, 33, 34,
			35, 36, 37, 38, 39, 40, 41, 42, 43,
			44, 45, 46, 47, 48, 49, 50, 51, 52,
			53, 54};
	private int animFrame;
	private int lastBodyFrame;
	private int lastSkiFrame;
	/**
	 * Maps animFrame to the skiSprite frame, indexed the same way.
	 */
	private static final int[] SKI_FRAMES = new int[]{0, 0, 0, 0, 3, 6, 7, 8, 9, 9,
			9, 10, 11, 12, 13, 14, 15, 16, 17,
			18, 19, 20, 21, 22, 23, 24, 25, 26,
			27, 28, 30, 30, 31, 31, 31, 31,
			31, 31, 31, 31, 31, 31, 31, 31,
			31, 31, 31, 31, 31, 31, 31, 31,
			31, 31, 31, 31};
	private int[] colorPalette = new int[]{0, 0, 0, 0};
	private int particleIndex;
	private int particleCount;
	private int[] particleColors;
	private int[] particleX;
	private int[] particleY;
	private int[] particleVx;
	private int[] particleVy;
	private int[] particleLife;
	private int barSpeedBonus;
	/**
	 * Tutorial: the lesson on show (-1 intro, 0 in-run, 1 take-off, 2 flight, 3 landing, 4
	 * wrap-up, 5 after the result) and the jump state its pop-up paused.
	 */
	private int tutorialStep;
	private int returnState;
	/**
	 * Cup rounds played. Once the player is out, 10 more (elimination, knockout) or 100 more
	 * (custom cup) are added. entrantCount is the custom cup's field size.
	 */
	private int eliminationRound;
	private int customRound;
	private int entrantCount;
	private int knockoutRound;
	// Set while the player is 11th or worse after a World Cup event's first round.
	private boolean wasBehind;
	private String achievementText;
	private String achievementIcon;

	/**
	 * The particle arrays are allocated once here and reused by every race.
	 */
	public RaceView(GameScreen host) {

		this.host = host;

		viewWidth = host.width;
		viewHeight = host.height;

		particleCount = 200;
		particleColors = new int[particleCount];
		particleX = new int[particleCount];
		particleY = new int[particleCount];
		particleVx = new int[particleCount];
		particleVy = new int[particleCount];
		particleLife = new int[particleCount];
	}

	public final void startCompetition(int mode, int kPoint, int hillSize,
			int scenery, boolean flag, int playerId, int baseSpeed, int juryDistance) {

		this.mode = mode;
		this.kPoint = kPoint;
		this.hillSize = hillSize;
		this.baseSpeed = baseSpeed;
		this.juryDistance = juryDistance;

		this.playerId = playerId;
		this.finalRound = false;
		this.wasBehind = false;

		this.scenery = scenery;

		colorPalette[0] = 16711422;
		colorPalette[1] = 14540543;
		colorPalette[2] = 11382442;
		colorPalette[3] = 14606074;

		particleIndex = 0;
		for (int i = 0; i < particleCount; i++) {
			particleColors[i] = colorPalette[0];
			particleLife[i] = 0;
			particleX[i] = -1;
			particleY[i] = -1;
			particleVx[i] = -1;
			particleVy[i] = -1;
		}

		// snowflakes[i] holds x, y and size*10 + colour case. For non-negative draws the size is
		// 1..3 and the colour 0..4.
		snowflakes = new int[200][3];

		for (int i = 0; i < snowflakes.length; i++) {

			snowflakes[i][0] = host.nextRandom(i * 5 + 947) % viewWidth;
			snowflakes[i][1] = host.nextRandom(i * 13 + 1579) % viewHeight;

			snowflakes[i][2] = host.nextRandom((i << 1) + 354) % 5;
			snowflakes[i][2] += 10 * (1 + host.nextRandom(354) % 3);
		}

		// Snow falls when the low four bits of the draw are 9..15.
		if ((host.nextRandom(host.animTick + 678) & 15) > 8) snowing = true;
		else snowing = false;

		firstVisible = 0;

		// Modes 3, 4, 9 and 10 add one table row for the human. Other modes take icon 0 from
		// codes[playerId][1] or pick it at random.
		if ((this.mode == 4 || this.mode == 3) || this.mode == 9 || this.mode == 10) {
			standings = new int[host.rivalStats.length + 1][6];
			jumperRatings = new int[host.rivalStats.length + 1];
		} else {
			standings = new int[host.rivalStats.length][6];
			jumperRatings = new int[host.rivalStats.length];

			if (this.playerId >= 0 && this.playerId < host.rivalStats.length)
				this.judgeFlags[0] = (byte) host.rivalStats[this.playerId][1];
			else
				this.judgeFlags[0] = (byte) (host.nextRandom(1456) % 12);
		}

		if ((this.mode == 4 || this.mode == 3) || this.mode == 9 || this.mode == 10)
			this.judgeFlags[0] = (byte) host.settings[62];

		// The other icons come from this list at a random rotation. When one matches an earlier
		// icon, it gets a single retry five entries further on.
		int[] available = new int[]{0, 2, 3, 4, 5, 7, 11, 12, 14, 17, 18};

		int offset = host.nextRandom(456 + this.mode * 3) % available.length;
		for (int icon = 1; icon < this.judgeFlags.length; icon++) {
			this.judgeFlags[icon] = (byte) available[(icon + offset) % available.length];
			for (int j = 0; j < icon; j++) {

				if (this.judgeFlags[icon] == this.judgeFlags[j])
					this.judgeFlags[icon] = (byte) available[(icon + offset + 5) % available.length];

			}

		}

		panelHeight = 0;
		panelAnim = 0;
		resultsReady = false;

		barSpeedBonus = 0;
		difficultyOffset = 0;
		difficultyAdjust = 0;
		// settings[4] values 0..2 give barSpeedBonus -2/1/3, difficultyOffset 40/0/-30 and a timing
		// window of 35/30/26%. Other values leave all three at 0.
		if ((host.settings[4]) == 0) {
			barSpeedBonus -= 2;
			difficultyOffset = 40;
			difficultyAdjust = 5;
		}
		if ((host.settings[4]) == 1) {
			barSpeedBonus = 1;
			difficultyOffset = 0;
			difficultyAdjust = 0;
		}
		if ((host.settings[4]) == 2) {
			barSpeedBonus = 3;
			difficultyOffset = -30;
			difficultyAdjust = -4;
		}

	}

	/**
	 * Loads one stage per call, 0 to 9. Stage 6 reads kPoint and scenery, so startCompetition must run first.
	 * It also uses signImage and kPointImage from stage 1 and crowdImages from stage 2, so those
	 * stages must be loaded before it. Stage 9 picks the starting phase.
	 */
	public final void loadStage(int stage) {
		switch (stage) {
		case 0: {
			mountains = new FlagLoader(host);
			mountains.load("MOUNT", null);

			// The level scales with screen width: 255*w/480 + 1, held in 0..255. A 240 px screen
			// gives 128; 480 gives 256, which is clamped to 255.
			int level = 255 * viewWidth / 480;
			level += 1;

			if (level > 255)
				level = 255;

			if (level < 0)
				level = 0;

			mountains.setLevel(level);

			return;
		}

		case 1: {
			bodySprite = new FlagLoader(host);
			skiSprite = new FlagLoader(host);

			String skisName = "PLSKIS1";
			skiSprite.load(skisName, host.loadImage(skisName,
					skisName));
			String bodyName = "PL1";
			bodySprite.load(bodyName, host.loadImage(bodyName,
					bodyName));

			signImage = host.loadImage("COL1");

			kPointImage = host.loadImage("KPOINT");

			return;
		}

		case 2:
			crowdImages = new Image[1];
			crowdImages[0] = host.loadImage("PUB1");
			return;

		case 3:
			gaugeImage = host.loadImage("LIGHTSH");
			windImage = host.loadImage("WIND");
			barImage = host.loadImage("BARS1");
			dotImage = host.loadImage("BARSDOT");
			return;

		case 4: {
			portrait = host.loadImage("P");
			String flagsName = "FLAGS";
			flagStrip = new FlagLoader(host);
			flagStrip.load(flagsName, host.loadImage(flagsName,
					flagsName));
			return;
		}

		case 5:
			return;

		case 6: {
			int hillScale = 30 * kPoint;

			DataReader data = host.loadData("L1");

			// L1 holds the item count, then decoratedItems, tileDivisor, takeoffKind,
			// markers[1] and markers[2]. After that each item has a name,
			// kind, start height, end height and stretch. decoratedItems must be at least the number of
			// items with a kind above takeoffKind.
			short itemCount = data.readShort();

			segmentImages = new Image[itemCount];

			short decoratedItems = data.readShort();
			short tileDivisor = data.readShort();
			short takeoffKind = data.readShort();

			markers[1] = data.readShort();
			markers[2] = data.readShort();

			trackPoints = new short[itemCount + 2][3];
			for (int i = 0; i < trackPoints.length; i++) {
				trackPoints[0][0] = 0;
				trackPoints[0][1] = 0;
				trackPoints[0][2] = 0;
			}

			trackPoints[0][0] = 0;
			trackPoints[0][1] = 0;

			// The array sizes come from the hill: segmentCount = 60*kPoint/tileDivisor. For example kPoint
			// 120 and tileDivisor 60 give 120 segments, 20 sign slots and 60 back and front items.
			// Every tile produced below has to fit into these arrays.
			int segmentCount = (hillScale << 1) / tileDivisor;

			trackSegments = new short[segmentCount][3];

			signPositions = new short[segmentCount / 6][2];
			int signIndex = 0;

			for (int i = 0; i < signPositions.length; i++) {
				signPositions[i][0] = -1;
				signPositions[i][1] = -1;
			}

			backImages = new Image[decoratedItems + 2];
			backItems = new short[segmentCount / 2][3];

			int backImageIndex = 0;
			int backItemIndex = 0;
			for (int i = 0; i < backItems.length; i++) {
				backItems[i][0] = -1;
				backItems[i][1] = 0;
				backItems[i][2] = 0;
			}

			frontImages = new Image[decoratedItems];

			frontItems = new short[segmentCount / 2][3];

			int frontImageIndex = 0;
			int frontItemIndex = 0;
			for (int i = 0; i < frontItems.length; i++) {
				frontItems[i][0] = -1;
				frontItems[i][1] = 0;
				frontItems[i][2] = 0;
			}

			shadowImages = new Image[decoratedItems];
			int shadowItemIndex = 0;

			for (int i = 0; i < trackSegments.length; i++) {
				trackSegments[i][0] = -1;
				trackSegments[i][1] = 0;
				trackSegments[i][2] = 0;
			}

			trackSegments[0][0] = 0;
			trackSegments[0][1] = 0;
			trackSegments[0][2] = 0;

			int segmentIndex = 0;
			int index = 0;

			// An item with stretch 0 takes one image width. A stretched item repeats its image
			// hillScale*stretch/100/width + 1 times; for example hillScale 3600, stretch 50 and width 60
			// give 31 tiles.
			for (int item = 0; item < itemCount; item++) {

				String pathPrefix = new StringBuffer()
						.append("L").append(scenery % 9).append("R").toString();

				String imageName = data.readString();

				segmentImages[item] = host.loadImage(
						new StringBuffer().append("L1R").append(imageName).toString(),
						new StringBuffer().append(pathPrefix).append(imageName).toString());

				if (segmentImages[item] == null) {
					segmentImages[item] = host.loadImage(
							new StringBuffer().append("L1R").append(imageName).toString());
				}

				short segmentKind = data.readShort();
				short startHeight = data.readShort();
				short endHeight = data.readShort();
				short stretch = data.readShort();

				// Only items with a kind above takeoffKind carry back, front and shadow images. Their
				// image indices advance once per item, not once per tile.
				if (segmentKind > takeoffKind) {
					if (mode == 8)
						backImages[backImageIndex] = host.loadImage(
								new StringBuffer().append("BS").append(imageName).toString());
					else
						backImages[backImageIndex] = host.loadImage(
								new StringBuffer().append("B").append(imageName).toString());
				}

				// The markers[2] item gets two extra back images at +1 and +2, which the tiles
				// cycle through with i % 3. This is why backImages has decoratedItems + 2 slots. It relies
				// on markers[2] being above takeoffKind, so that backImages[backImageIndex] was loaded
				// just before.
				if (segmentKind == markers[2]) {

					markers[4] = backImages[backImageIndex].getWidth();

					if (mode == 8) {
						backImages[backImageIndex + 1] = host.loadImage("BS37");
						backImages[backImageIndex + 2] = host.loadImage("BS37");
					} else {
						backImages[backImageIndex + 1] = host.loadImage("B37");
						backImages[backImageIndex + 2] = host.loadImage("B37");
					}
				}

				if (segmentKind > takeoffKind)
					frontImages[frontImageIndex] = host.loadImage(
							new StringBuffer().append("F").append(imageName).toString());

				if (segmentKind > takeoffKind) {
					shadowImages[shadowItemIndex] = host.loadImage(
							new StringBuffer().append("S").append(imageName).toString());
					shadowItemIndex++;
				}

				if (stretch == 0) {

					trackPoints[index + 1][0] = (short) (trackPoints[index][0] + segmentImages[item].getWidth());
					trackPoints[index + 1][1] = (short) (trackPoints[index][1] + endHeight - startHeight);
					trackPoints[index][2] = segmentKind;

					trackSegments[segmentIndex][0] = (short) item;
					trackSegments[segmentIndex][1] = trackPoints[index][0];
					trackSegments[segmentIndex][2] = (short) (trackPoints[index][1] - startHeight);
					segmentIndex++;

					if (segmentKind > takeoffKind) {
						backItems[backItemIndex][0] = (short) backImageIndex;

						if (backImages[backItems[backItemIndex][0]] != null) {
							backItems[backItemIndex][1] = trackSegments[segmentIndex - 1][1];
							backItems[backItemIndex][2] = (short) (trackSegments[segmentIndex - 1][2] - 18);
						}

						backImageIndex++;
						backItemIndex++;
					}

					if (segmentKind > takeoffKind) {
						frontItems[frontItemIndex][0] = (short) frontImageIndex;

						if (frontImages[frontItems[frontItemIndex][0]] != null) {
							frontItems[frontItemIndex][1] = trackSegments[segmentIndex - 1][1];
							frontItems[frontItemIndex][2] = (short) (trackSegments[segmentIndex - 1][2] + 32);

							// Front items are scaled by 134/100, and paint applies the same factor
							// to the camera. On landscape screens they sit 10 px lower.
							frontItems[frontItemIndex][1] = (short) (frontItems[frontItemIndex][1] * 134 / 100);
							frontItems[frontItemIndex][2] = (short) (frontItems[frontItemIndex][2] * 134 / 100);
						}

						if (viewWidth > viewHeight) {
							frontItems[frontItemIndex][2] += 10;
						}

						frontImageIndex++;
						frontItemIndex++;
					}

					// The take-off segment: shorten the ramp and start the landing slope.
					if (segmentKind == takeoffKind) {

						// The ramp end is pulled back by a quarter of its length. A landing point
						// is inserted 50 px lower, and its x is then set to the sign's right edge.
						// This inserted point is why trackPoints has itemCount + 2 rows.
						short nextX = trackPoints[index + 1][0];
						trackPoints[index + 1][0] -= trackPoints[index + 1][0] - trackPoints[index][0] >> 2;
						trackPoints[index + 1][2] = (short) (segmentKind + 1);

						// takeoffZone[1] is 26 times the
						// shortened ramp length, and the zone ends at the ramp end. For example a
						// 60 px ramp shortened to 45 px gives a 1170 px zone starting 1170 px
						// before the edge.
						takeoffZone[1] = (trackPoints[index + 1][0] - trackPoints[index][0]) * 26;
						takeoffZone[0] = trackPoints[index + 1][0] - takeoffZone[1];

						index++;

						trackPoints[index + 1][0] = nextX;
						trackPoints[index + 1][1] = (short) (trackPoints[index][1] + 50);

						// From here on markers[0] is the index of the take-off point and
						// markers[3] is the first item after it. Setting signIndex to -1 stops any
						// further signs along the slope.
						markers[0] = index;

						int last = signPositions.length - 1;
						signPositions[last][0] = (short) (trackPoints[index][0] - signImage.getWidth()
								- (segmentImages[item].getWidth() >> 1));
						signPositions[last][1] = trackPoints[index][1];

						trackPoints[index + 1][0] = (short) (signPositions[last][0] + signImage.getWidth());

						signIndex = -1;
						markers[3] = item + 1;
					}

				} else {

					int stretchLength = hillScale * stretch / 100;
					int steps = stretchLength / segmentImages[item].getWidth() + 1;

					trackPoints[index + 1][0] = (short) (trackPoints[index][0] + segmentImages[item].getWidth() * steps);
					trackPoints[index + 1][1] = (short) (trackPoints[index][1] + (endHeight - startHeight) * steps);
					trackPoints[index][2] = segmentKind;

					for (int i = 0; i < steps; i++) {
						trackSegments[segmentIndex][0] = (short) item;
						trackSegments[segmentIndex][1] = (short) (trackPoints[index][0] + i
								* segmentImages[item].getWidth());
						trackSegments[segmentIndex][2] = (short) (trackPoints[index][1] + i
								* (endHeight - startHeight) - startHeight);
						segmentIndex++;

						// A sign is placed on every 5th tile before the take-off, as long as slots
						// remain.
						if (segmentIndex % 5 == 0 && signIndex > -1 && signIndex < signPositions.length) {
							signPositions[signIndex][0] = trackSegments[segmentIndex - 1][1];
							signPositions[signIndex][1] = (short) (trackSegments[segmentIndex - 1][2]
									+ (segmentImages[item].getHeight() >> 1));
							signIndex++;
						}

						if (segmentKind > takeoffKind) {
							if (segmentKind == markers[2]) {

								backItems[backItemIndex][0] = (short) (backImageIndex + i % 3);

								if (backImages[backItems[backItemIndex][0]] != null) {
									backItems[backItemIndex][1] = trackSegments[segmentIndex - 1][1];
									backItems[backItemIndex][2] = (short) (trackSegments[segmentIndex - 1][2]
											- backImages[backItems[backItemIndex][0]].getHeight() + 1);
								}
							} else {

								backItems[backItemIndex][0] = (short) backImageIndex;

								if (backImages[backItems[backItemIndex][0]] != null) {
									backItems[backItemIndex][1] = trackSegments[segmentIndex - 1][1];
									backItems[backItemIndex][2] = (short) (trackSegments[segmentIndex - 1][2] - 18);
								}
							}

							backItemIndex++;
						}

						if (segmentKind > takeoffKind) {
							frontItems[frontItemIndex][0] = (short) frontImageIndex;

							if (frontImages[frontItems[frontItemIndex][0]] != null) {
								frontItems[frontItemIndex][1] = trackSegments[segmentIndex - 1][1];
								frontItems[frontItemIndex][2] = (short) (trackSegments[segmentIndex - 1][2] + 32);

								frontItems[frontItemIndex][1] = (short) (frontItems[frontItemIndex][1] * 134 / 100);
								frontItems[frontItemIndex][2] = (short) (frontItems[frontItemIndex][2] * 134 / 100);
							}

							if (viewWidth > viewHeight) {
								frontItems[frontItemIndex][2] += 10;
							}

							frontItemIndex++;
						}
					}

					if (segmentKind > takeoffKind) {
						backImageIndex++;
					}

					if (segmentKind > takeoffKind) {
						frontImageIndex++;
					}

					if (segmentKind == markers[2]) {
						crowdFrames = new int[3];
						for (int i = 0; i < crowdFrames.length; i++) {
							crowdFrames[i] = 1 + host.nextRandom(i + 457) % 3;
						}

						crowdPositions = new int[1 + (trackPoints[index + 1][0] - trackPoints[index][0])
								/ crowdImages[0].getWidth()][3];

						int markerX = trackPoints[index][0];

						for (int i = 0; i < crowdPositions.length; i++) {
							crowdPositions[i][0] = 0;
							crowdPositions[i][1] = markerX;
							crowdPositions[i][2] = backItems[backItemIndex - 1][2] + 2;
							crowdPositions[i][2] -= crowdImages[crowdPositions[i][0]].getHeight() / 6;

							if (i == 0) {
								crowdStartX = crowdPositions[i][1];
							}

							markerX += crowdImages[crowdPositions[i][0]].getWidth();
						}
					}

				}

				index++;
			}

			trackSegments[segmentIndex][0] = (short) (itemCount - 1);
			trackSegments[segmentIndex][1] = (short) (trackPoints[markers[0] + 1][0]
					- segmentImages[itemCount - 1].getWidth());
			trackSegments[segmentIndex][2] = trackPoints[markers[0] + 1][1];

			startPosition[0] = trackPoints[1][0];
			startPosition[1] = trackPoints[1][1];

			// The start is drawn at 30% of the width and 60% of the height. Landscape screens move
			// it left by (w-h)/8; for example 320x240 gives 96 - 10 = 86, minus the start x.
			screenOffset[0] = (viewWidth * 3 / 10) - startPosition[0];
			screenOffset[1] = (viewHeight * 12 / 20) - startPosition[1];

			if (viewWidth > viewHeight) screenOffset[0] -= (viewWidth - viewHeight) >> 3;

			playerPos[0] = startPosition[0];
			playerPos[1] = startPosition[1];

			// landingMarks[0] lies kPoint metres past the take-off at 10 px per metre, and
			// landingMarks[4] lies hillSize metres past it. [1] and [3] hold its y on trackPoints
			// and on the tiles.
			landingMarks[0] = trackPoints[markers[0]][0] + kPoint * 10;

			int segmentNumber = segmentAt(landingMarks[0]);

			landingMarks[2] = segmentNumber;
			landingMarks[1] = trackPoints[segmentNumber][1]
					+ (landingMarks[0] - trackPoints[segmentNumber][0])
					* (trackPoints[segmentNumber + 1][1] - trackPoints[segmentNumber][1])
					/ (trackPoints[segmentNumber + 1][0] - trackPoints[segmentNumber][0]);

			landingMarks[4] = trackPoints[markers[0]][0] + hillSize * 10;

			index = 0;

			while (index < trackSegments.length - 1) {
				if (landingMarks[0] > trackSegments[index][1] && landingMarks[0] < trackSegments[index + 1][1]) {

					landingMarks[3] = trackSegments[index][2] + (landingMarks[0] - trackSegments[index][1])
							* (trackSegments[index + 1][2] - trackSegments[index][2])
							/ (trackSegments[index + 1][1] - trackSegments[index][1]);

					// Once its tile y is known, the point is shifted left by 4/5 of the K point
					// image width plus 6. Without that image it moves 30 px left and 10 px up.
					if (kPointImage != null) landingMarks[0] -= (kPointImage.getWidth() << 2) / 5 + 6;
					else {
						landingMarks[0] -= 30;
						landingMarks[3] -= 10;
					}

					break;
				}
				index++;

			}

			// flightPath holds the track points up to the take-off, followed by the four flight
			// points.
			flightPath = new int[markers[0] + BASE_SCALE.length + 1][2];

			return;
		}

		case 7:
			return;
		case 8:
			return;
		case 9:
			// The starting phase depends on the mode; modes 9 and 10 are checked separately.
			if (mode == 2)
				setPhase(110);
			else if (mode == 3)
				setPhase(125);
			else if (mode == 4)
				setPhase(127);

			if (mode == 9)
				setPhase(170);
			else if (mode == 10)
				setPhase(175);

			// The tutorial and the three cups start from their own states with no rounds played.
			if (mode == 1)
				setPhase(120);
			if (mode == 8) {
				eliminationRound = 0;
				setPhase(150);
			}
			if (mode == 11) {
				customRound = 0;
				setPhase(180);
			}
			if (mode == 7) {
				knockoutRound = 0;
				setPhase(160);
			}

			host.startTrack(3);
			break;
		default:
			break;
		}

	}

	/**
	 * A rating is codes[i][0] + 0..3 minus a mode penalty. In modes 4 and 9 the penalty grows with
	 * host.selectedRow: 0 below row 2, up to 8 from row 21. Modes 3 and 10 use 5. Ratings above 90
	 * or below 75 move toward the middle in one draw of four.
	 */
	private void updateRatings() {

		int adjust = 0;

		if (mode == 4 || mode == 9) {
			int selectedRow = host.cursor;

			if (selectedRow >= 2) {
				if (selectedRow < 6)
					adjust = 2;
				else if (selectedRow < 11)
					adjust = 3;
				else if (selectedRow < 16)
					adjust = 4;
				else if (selectedRow < 21)
					adjust = 6;
				else
					adjust = 8;
			}
		} else if (mode == 3 || mode == 10) {
			adjust = 5;
		}

		for (int i = 0; i < jumperRatings.length; i++) {

			if (i < host.rivalStats.length)
				jumperRatings[i] = host.rivalStats[i][0] + (host.nextRandom((i << 1) + 231) & 3);

			jumperRatings[i] -= adjust;

			if (jumperRatings[i] > 90 && (host.nextRandom((i << 1) + 211) & 3) == 0)
				jumperRatings[i] -= 2 + (host.nextRandom(i * 3 + 17) & 3);

			if (jumperRatings[i] < 75 && (host.nextRandom((i << 1) + 161) & 3) == 0)
				jumperRatings[i] += 3 + (host.nextRandom(i * 3 + 13) & 3);

		}

	}

	/**
	 * Returns the last index whose span holds the player's x, or 0 when none does. With inFlight set,
	 * flightPath is searched.
	 */
	private int findSegment(boolean inFlight) {
		int result = 0;

		if (inFlight) {

			for (int i = 0; i < flightPath.length - 1; i++) {
				if (playerPos[0] >= flightPath[i][0] && playerPos[0] < flightPath[i + 1][0]) {
					result = i;
				}
			}

			return result;
		}

		for (int i = 0; i < trackPoints.length - 1; i++) {
			if (playerPos[0] >= trackPoints[i][0] && playerPos[0] < trackPoints[i + 1][0]) {
				result = i;
			}
		}

		return result;
	}

	private int segmentType(boolean flag) {

		return this.trackPoints[findSegment(false)][2];
	}

	private int segmentAt(int x) {
		int found = 0;

		for (int i = 0; i < this.trackPoints.length - 1; i++) {
			if (x >= this.trackPoints[i][0] && x < this.trackPoints[i + 1][0]) {
				found = i;
			}
		}
		return found;
	}

	// Vertical distance from the player to the track line below.
	private int heightAboveGround() {

		int segIndex = segmentAt(this.playerPos[0]);

		// Positive when the track lies below the player. Consecutive points must differ in x.
		int deltaY = (this.playerPos[0] - this.trackPoints[segIndex][0])
				* (this.trackPoints[segIndex + 1][1] - this.trackPoints[segIndex][1])
				/ (this.trackPoints[segIndex + 1][0] - this.trackPoints[segIndex][0]);

		return (this.trackPoints[segIndex][1] + deltaY) - this.playerPos[1];
	}

	// Integer square root approximation used for distance calculations.
	private int integerSqrt(int value) {
		if (value < 0) value = -value;

		// Newton iteration on 4*value, halved at the end. For value 100 the steps are 200, 101,
		// 52, 29, 21, 20, giving 10. The result is never below 1, so callers can divide by it. The
		// value must stay below 2^29 for the shift.
		int scaled = value << 2;

		int index = scaled >> 1;

		for (int indexPrev = 0; absValue(index - indexPrev) > 1;) {
			indexPrev = index;
			index = index + scaled / index >> 1;
		}

		if (index >> 2 == 0)
			return 1;

		return index >> 1;

	}

	private static int absValue(int a) {

		int value = a;
		if (a < 0) {
			value = -a;
		}

		return value;
	}

	// Builds the flight path points after the take-off from the current scale table.
	private void updateFlightPath(boolean beforeK) {

		// flightPath[markers[0]+1] to [+4] are the four flight points. Any exception, such as a
		// bad index or a division by zero, leaves the remaining points as they were.
		try {
			int xBase = this.playerPos[0] < this.trackPoints[this.markers[0]][0]
					? this.playerPos[0] : this.trackPoints[this.markers[0]][0];
			// The first leg is at least 40 px. On screens narrower than 240 it is capped at a
			// quarter of the width minus 5; for example 176 px caps it at 39, which wins over the
			// minimum of 40.
			int firstLeg = (this.scaleTable[0][0] * this.flightSpan[0] / 100);

			if (firstLeg < 40) firstLeg = 40;

			if (this.viewWidth < 240 && firstLeg > (this.viewWidth >> 2) - 5) {
				firstLeg = (this.viewWidth >> 2) - 5;
			}

			this.flightPath[this.markers[0] + 1][0] = firstLeg + xBase;
			// The first point rises by three quarters of its x step, since y grows downward. For
			// example 40 px across gives 30 px up.
			this.flightPath[this.markers[0] + 1][1] = this.trackPoints[this.markers[0]][1] - ((firstLeg * 3) >> 2);

			this.flightPath[this.markers[0] + 2][0] = (this.scaleTable[1][0]
					* this.flightSpan[0] / 100 + this.flightPath[this.markers[0] + 1][0]);
			this.flightPath[this.markers[0] + 2][1] =
					this.flightPath[this.markers[0] + 1][1]
					+ (this.scaleTable[1][1] * this.flightSpan[1] / 100);

			this.flightPath[this.markers[0] + 3][0] = (this.scaleTable[2][0]
					* this.flightSpan[0] / 100 + this.flightPath[this.markers[0] + 2][0]);
			// The third point's y is measured from the take-off point, not from the second point.
			this.flightPath[this.markers[0] + 3][1] =
					this.flightPath[this.markers[0]][1]
					+ (this.scaleTable[2][1] * this.flightSpan[1] / 100);

			// The fourth point is the landing. scaleTable[3][0] is a percentage of the absolute x
			// of landingMarks[0], so at the base 100 the landing is that x minus half of
			// flightSpan[2].
			this.flightPath[this.markers[0] + 4][0] =
					(this.scaleTable[3][0] * this.landingMarks[0] / 100) - (this.flightSpan[2] >> 1);

			int segment = segmentAt(this.flightPath[this.markers[0] + 4][0]);

			// With beforeK, the landing y is interpolated on the segment before landingMarks[2]
			// instead of the segment under the landing x.
			if (beforeK) {
				this.flightPath[this.markers[0] + 4][1] = (this.trackPoints[this.landingMarks[2] - 1][1]
						- this.trackPoints[this.landingMarks[2]][1])
						* (this.flightPath[this.markers[0] + 4][0] - this.trackPoints[this.landingMarks[2]][0])
						/ (this.trackPoints[this.landingMarks[2] - 1][0] - this.trackPoints[this.landingMarks[2]][0])
						+ this.trackPoints[this.landingMarks[2]][1];
				return;
			}
			this.flightPath[this.markers[0] + 4][1] = (this.trackPoints[segment + 1][1]
					- this.trackPoints[segment][1])
					* (this.flightPath[this.markers[0] + 4][0] - this.trackPoints[segment][0])
					/ (this.trackPoints[segment + 1][0] - this.trackPoints[segment][0])
					+ this.trackPoints[segment][1];

		} catch (Exception e) {
		}
	}

	/**
	 * Shortens the flight: the third leg loses half of each step and the landing leg the full
	 * step. For example, with landingMarks[0] at 2000, each x step moves the landing 20 px back.
	 */
	private void adjustScale(int stepX, int stepY) {
		this.scaleTable[2][0] = (this.scaleTable[2][0] - (stepX >> 1));
		this.scaleTable[2][1] = (this.scaleTable[2][1] - (stepY >> 1));

		this.scaleTable[3][0] = this.scaleTable[3][0] - stepX;
		this.scaleTable[3][1] = this.scaleTable[3][1] - stepY;

		updateFlightPath(false);
	}

	// Jump distance and the four percentage ratings shown after the jump.
	private void updateStats() {

		int trackLength = this.landingMarks[0] - this.trackPoints[this.markers[0]][0];
		int playerProgress = this.playerPos[0] - this.landingMarks[0];

		// jumpDistance counts half metres: 2*kPoint at landingMarks[0]. For example kPoint 120,
		// 1200 px to that point and 60 px beyond give 240 + 240*60/1200 = 252, shown as 126.0M.
		int kDistance = (this.kPoint << 1);
		this.jumpDistance = kDistance + kDistance * playerProgress / trackLength;

		// The in-run and flight ratings are the percentage of counted ticks inside the window.
		// Take-off and landing are rated by their distance from 85; for example takeoffTiming 70 gives 85.
		this.inrunRating = (this.inrunBar[3] - this.inrunBar[4]) * 100 / this.inrunBar[3];
		this.takeoffRating = 100 - absValue(85 - this.takeoffTiming);

		this.flightRating = (this.flightBar[3] - this.flightBar[4]) * 100 / this.flightBar[3];
		this.landingRating = 100 - absValue(85 - this.recordedValues[2]);

		// Near-perfect ratings are rounded up to 100.
		if (this.inrunRating > 98) {
			this.inrunRating = 100;
		}

		if (this.takeoffRating > 96) {
			this.takeoffRating = 100;
		}

		if (this.flightRating > 98) {
			this.flightRating = 100;
		}

		if (this.landingRating > 96) {
			this.landingRating = 100;
		}

		if (!this.upright) {
			this.landingRating = 0;
		}

	}

	// Style marks of the five judges; the highest and lowest are dropped later.
	private void computeJudgeMarks() {

		this.resultsReady = true;

		// Marks are in half points, so 40 is 20.0. Each tenth of flight ticks off balance costs 2;
		// for example 30% off gives 34.
		int points = 40;

		if (this.flightBar[3] != 0) {
			points = 40 - (this.flightBar[4] * 10 / this.flightBar[3] << 1);
		}

		// A fall costs 18 or 19 more, and a landing outside the window costs 2 to 5.
		if (this.state == 114) {
			points -= 18 + (host.nextRandom(454) & 1);
		} else if (!this.telemark) {
			points -= 2 + (host.nextRandom(234) & 3);
		}

		points -= (host.nextRandom(1431) & 1);

		for (int i = 0; i < this.judgeMarks.length; i++) {

			this.judgeMarks[i] = points - 2 + (host.nextRandom(i * 3 + 431) & 3);

			// A sum of the four ratings above 360, 370, 380 or 390 adds 1 to 4 to every mark. The
			// marks are then held in 0..40.
			if (inrunRating + takeoffRating + flightRating + landingRating > 390) {
				this.judgeMarks[i] += 4;
			} else if (inrunRating + takeoffRating + flightRating + landingRating > 380) {
				this.judgeMarks[i] += 3;
			} else if (inrunRating + takeoffRating + flightRating + landingRating > 370) {
				this.judgeMarks[i] += 2;
			} else if (inrunRating + takeoffRating + flightRating + landingRating > 360) {
				this.judgeMarks[i] += 1;
			}

			if (this.judgeMarks[i] > 40) {
				this.judgeMarks[i] = 40;
			} else if (this.judgeMarks[i] < 0) {
				this.judgeMarks[i] = 0;
			}

		}

		int smallest = 100;
		int largest = 0;

		for (int i = 0; i < this.judgeMarks.length; i++) {

			if (this.judgeMarks[i] < smallest) {
				smallest = this.judgeMarks[i];
			}

			if (this.judgeMarks[i] > largest) {
				largest = this.judgeMarks[i];
			}

		}

		// Setting smallest or largest to 100, above any mark, makes sure only one judge is picked
		// for each. When all five marks are equal, the first is taken as lowest and the second as
		// highest.
		for (int i = 0; i < this.judgeMarks.length; i++) {

			if (this.judgeMarks[i] == smallest) {
				this.rankIndices[3] = i;
				smallest = 100;
			} else if (this.judgeMarks[i] == largest) {
				this.rankIndices[2] = i;
				largest = 100;
			}

		}

		for (int i = 0; i < this.markShown.length; i++) {
			this.markShown[i] = true;
		}

	}

	// Points awarded for a place in the results table.
	private static int placePoints(int place) {

		// place is the zero-based table index: 0 gives 100, 1 gives 80, 2 gives 60, 3..5 give
		// 50/45/40, 6..7 give 36/32, 8..9 give 29/26, and 10..14 give 24 down to 16. After that it
		// drops one per place, 15 giving 15 and 29 giving 1.
		int p = 100;

		if (place == 1 || place == 2) {
			p = 100 - (place * 20);
		} else if (place >= 3 && place <= 5) {
			p = 50 - ((place - 3) * 5);
		} else if (place == 6 || place == 7) {
			p = 36 - ((place - 6) << 2);
		} else if (place == 8 || place == 9) {
			p = 29 - ((place - 8) * 3);
		} else if (place >= 10 && place <= 14) {
			p = 24 - ((place - 10) << 1);
		} else if (place > 0) {
			p = 15 - (place - 15);
		}

		return p;
	}

	// Compute distance and points for every competitor, then rank them.
	private void scoreJumpers(boolean isOut) {

		int metreValue;
		int basePoints = 60;

		// Points in tenths are basePoints*10 + (distance - 2*kPoint)*metreValue/2. So 2*kPoint is worth
		// 60.0 (120.0 above kPoint 150), and each metre beyond adds metreValue/10. For example kPoint
		// 120 and 252 give 600 + 12*18/2 = 708, i.e. 70.8.
		if (this.kPoint > 150) {
			metreValue = 12;
			basePoints = 120;
		} else if (this.kPoint < 100) {
			metreValue = 20;
		} else {
			metreValue = 18;
		}

		int styleLoser = -1;
		int shortJumper = -1;
		int rowCount = standings.length;

		// After the first round only the top 30 rows are recomputed. The AI whose id equals styleLoser
		// loses 24.0 style points, and the one equal to shortJumper loses 5 to 8 half metres.
		if (this.finalRound && rowCount > 30) {

			rowCount = 30;
			styleLoser = host.nextRandom(523 + this.kPoint) % 13;
			shortJumper = host.nextRandom(123 + (this.kPoint >> 1)) % 10;
		}

		int playerRow = -1;
		int aiHandicap;

		if (host.settings[4] == 0) {
			aiHandicap = 6;
		} else if (host.settings[4] == 1) {
			aiHandicap = 3;
		} else {
			aiHandicap = 0;
		}

		for (int i = 0; i < rowCount; i++) {

			// standings columns: [0] id, [1] and [2] first-round distance and points, [3] and [4]
			// second round, [5] total. A row whose column 1 is set gets its second round.
			int column = 1;

			if (standings[i][1] != -1)
				column += 2;

			int windPoints;
			int strength;
			int windFrame;
			// Ids above 100 are extra human players; id-150 indexes humanJumps.
			if (standings[i][0] > 100) {
				int offset = standings[i][0] - 150;

				strength = humanJumps[offset][6];
				windFrame = humanJumps[offset][7];

			} else {

				strength = this.wind[2];
				windFrame = this.wind[1];

			}

			// Wind points are strength*(juryDistance-36)/100, rounded up when the remainder is
			// above 50. For example strength 20 and juryDistance 41 give 1 half metre. Frames 0 and
			// 6 or above give none.
			strength = strength * (this.juryDistance - 36);

			if ((strength % 100) > 50) windPoints = 1 + (strength / 100);
			else windPoints = (strength / 100);

			if (windFrame == 0 || windFrame >= 6) {
				windPoints = 0;
			}

			if (standings[i][0] > 100) {
				int offset = standings[i][0] - 150;

				standings[i][column] = this.humanJumps[offset][0];
				standings[i][column] += windPoints;

				standings[i][column + 1] = (basePoints * 10) + ((standings[i][column] - (this.kPoint << 1)) * metreValue >> 1);

				int lowest = 100;
				int highest = 0;
				for (int j = 0; j < this.judgeMarks.length; j++) {

					this.judgeMarks[j] = this.humanJumps[offset][j + 1];

					if (this.judgeMarks[j] < lowest) {
						lowest = this.judgeMarks[j];
					}

					if (this.judgeMarks[j] > highest) {
						highest = this.judgeMarks[j];
					}

				}

				for (int j = 0; j < this.judgeMarks.length; j++) {

					if (this.judgeMarks[j] == lowest) {
						this.rankIndices[3] = j;
						lowest = 100;
					} else if (this.judgeMarks[j] == highest) {
						this.rankIndices[2] = j;
						highest = 100;
					}

				}

				// The highest and lowest marks are dropped, and the rest are added times 5 to turn
				// half points into tenths; three marks of 36 add 540 (54.0).
				for (int j = 0; j < this.judgeMarks.length; j++) {

					if (j == this.rankIndices[2]) {
						this.judgeMarks[j] = 0;
					}

					if (j == this.rankIndices[3]) {
						this.judgeMarks[j] = 0;
					}

					standings[i][column + 1] += this.judgeMarks[j] * 5;
				}

			} else if (standings[i][0] == this.playerId) {

				standings[i][column] = this.jumpDistance;
				standings[i][column] += windPoints;

				standings[i][column + 1] = (basePoints * 10) + ((standings[i][column] - (this.kPoint << 1)) * metreValue >> 1);

				if (!this.upright) {
					standings[i][column + 1] -= 7 + (host.nextRandom(653) & 3);
				}

				for (int j = 0; j < this.judgeMarks.length; j++) {

					if (j == this.rankIndices[2]) {
						this.judgeMarks[j] = 0;
					}

					if (j == this.rankIndices[3]) {
						this.judgeMarks[j] = 0;
					}

					standings[i][column + 1] += this.judgeMarks[j] * 5;
				}

				// When the player is out, the second-round points are 0 and column 4 becomes -1,
				// which the result rows print as blank.
				if (isOut) {
					standings[i][column + 1] = 0;
					playerRow = i;
				}

			} else if (standings[i][0] != -1 && standings[i][0] < 100) {

				standings[i][column] = (this.jumperRatings[standings[i][0]] - (host.nextRandom(i * 3 + 376) & 3))
						* 11 * this.kPoint / 500 + (host.nextRandom((i << 1) + 331) & 3);

				// AI distance is (30 + rating*70/100)*speedFactor/(aiHandicap+94)*kPoint/50. For example
				// rating 90, speedFactor 100, aiHandicap 3 and kPoint 120 give 95*120/50 = 228 half metres.
				int form = 30 + this.jumperRatings[standings[i][0]] * 70 / 100;
				int reach = form * this.speedFactor / (aiHandicap + 94);
				standings[i][column] = reach * this.kPoint / 50;

				// The distance is kept near 2*hillSize half metres.
				if (standings[i][column] > this.hillSize << 1) {
					standings[i][column] = (this.hillSize << 1) - 2 + (host.nextRandom(i * 3 + 376) & 3);
				}

				if (standings[i][0] == shortJumper) {
					standings[i][column] -= 5 + (host.nextRandom(i + 45) & 3);
				}

				standings[i][column + 1] = (basePoints * 10) + ((standings[i][column] - (this.kPoint << 1)) * metreValue >> 1);

				// AI style points are 5*(92..123), capped at 595, i.e. 46.0 to 59.5.
				int style = 5 * ((host.nextRandom(standings[i][column + 1] + 376) & 31) + 92);
				if (style > 595) {
					style = 595;
				}

				if (standings[i][0] == styleLoser) {
					style -= 240;
				}

				standings[i][column + 1] += style;
			}

			if (standings[i][column + 1] < 0) {
				standings[i][column + 1] = 0;
			}

			// Empty rows get -10000 so they sort to the bottom.
			if (standings[i][0] == -1) {
				standings[i][column] = -10000;
				standings[i][column + 1] = -10000;
			}

			if (column == 1) {
				standings[i][5] = standings[i][2];
			} else {
				standings[i][5] = standings[i][2] + standings[i][4];
			}
		}

		if (isOut && playerRow != -1) {
			standings[playerRow][4] = -1;
		}

		// Mode 7 keeps the table unsorted and only looks up the player's row.
		if (this.mode != 7) {
			sortStandings();
			return;
		}

		for (int i = 0; i < standings.length; i++) {
			if (standings[i][0] == this.playerId) {
				this.playerIndex = i;
			}
		}

	}

	// Sort the rankings table so leaders appear first; ties are ordered by name.
	private void sortStandings() {

		// Bubble sort by total, descending. Equal totals are ordered by name only when both ids
		// are non-negative; names come from host.playerNames for ids above 100, host.playerName
		// for playerId, and host.rivalNames otherwise.
		for (int pass = 0; pass < standings.length; pass++) {
			for (int i = 0; i < standings.length - 1; i++) {

				boolean swap = false;

				if (standings[i + 1][5] == standings[i][5] && standings[i + 1][0] >= 0 && standings[i][0] >= 0) {

					String nameNext;
					if (standings[i + 1][0] > 100) {
						int offset = standings[i + 1][0] - 150;
						nameNext = host.playerNames[offset];
					} else if (standings[i + 1][0] == this.playerId) {
						nameNext = host.playerName;
					} else {
						nameNext = host.rivalNames[standings[i + 1][0]];
					}

					String nameCurrent;
					if (standings[i][0] > 100) {
						int offset = standings[i][0] - 150;
						nameCurrent = host.playerNames[offset];
					} else if (standings[i][0] == this.playerId) {
						nameCurrent = host.playerName;
					} else {
						nameCurrent = host.rivalNames[standings[i][0]];
					}

					if (nameNext.compareTo(nameCurrent) < 0) {
						swap = true;
					}
				}

				if (standings[i + 1][5] > standings[i][5] || swap) {

					for (int j = 0; j < standings[0].length; j++) {

						int temp = standings[i + 1][j];
						standings[i + 1][j] = standings[i][j];
						standings[i][j] = temp;
					}

				}

			}
		}

		int j = 0;
		// In modes 9 and 10 the first extra-player row becomes playerIndex, and the following ones
		// go into host.highlightedRows in table order.
		for (int pass = 0; pass < standings.length; pass++) {

			if (this.mode != 9 && this.mode != 10) {
				if (standings[pass][0] == this.playerId) {
					this.playerIndex = pass;
				}
			} else if (standings[pass][0] > 100) {
				if (j == 0) {
					this.playerIndex = pass;
					j++;
				} else {
					host.highlightedRows[j - 1] = pass;
					j++;
				}
			}

		}
	}

	// Draws the frame of a results screen and returns the table's top and height.
	private int[] layoutPanels(Graphics graphics, int count, int rowHeight) {

		int[] res = new int[]{0, 0};

		int titleId = 22;

		if (this.mode == 4) {
			titleId = 70;
		} else if (this.mode == 9) {
			titleId = 193;
		} else if (this.mode == 10) {
			titleId = 194;
		}
		if (this.mode == 7 || this.mode == 8 || this.mode == 11)
			titleId = this.mode == 7 ? 206 : this.mode == 8 ? 204 : 205;

		int top = (host.lineSpacing << 1) + (host.lineSpacing >> 1);
		int bottom = host.lineSpacing - 1;

		int header = host.itemHeight + host.lineSpacing;
		int footer = host.itemHeight + host.lineSpacing;

		// When the table fits, the spare height is split equally above and below it.
		int total = top + bottom + header + footer + (count * rowHeight + (host.lineSpacing >> 1));

		if (total > this.viewHeight) {
			res[0] = top + header;
			res[1] = this.viewHeight - res[0] - bottom - footer;
		} else {

			int diff = (this.viewHeight - total) >> 1;
			top += diff;
			bottom += diff;

			res[0] = top + header;
			res[1] = this.viewHeight - res[0] - bottom - footer;
		}

		host.drawHighlight(graphics, 0, top, this.viewWidth,
				this.viewHeight - top - bottom);
		host.drawItem(graphics, top, host.getString(titleId), 0, false);

		host.drawItem(graphics, this.viewHeight - bottom - host.itemHeight, host.getString(212), 16, true);

		// res[0] is the table top and res[1] its height.
		return res;
	}

	// Timing bars: 1/5 take-off, 2/6 flight balance, 3/7 landing, 4/8 in-run balance.
	public final void drawTimingBar(Graphics gfx, int x, int y, int type, boolean showMarker) {

		if (barImage != null) {

			// barImage holds three rows of height h, and the clip shows one at a time. Row 2 is
			// laid only over the window, and a quarter of row 3, picked by bar type, appears at
			// the left. dotImage is cut the same way: row 1 inside the window, row 2 outside, row
			// 3 at the target.
			int h = barImage.getHeight() / 3;
			int w = barImage.getWidth();

			int halfWidth = barImage.getWidth() >> 1;
			int quarterWidth = barImage.getWidth() >> 2;

			gfx.setClip(x - halfWidth, y, w, h);
			gfx.drawImage(barImage, x - halfWidth, y, 20);

			if (type == 1 || type == 5) {

				// The take-off window runs from 95% minus (30+difficultyAdjust)% up to 95%, for
				// example 65%..95% at the middle setting.
				int windowEnd = w * 19 / 20;
				int windowWidth = w * (30 + difficultyAdjust) / 100;

				int windowStart = windowEnd - windowWidth;

				gfx.setClip((x - halfWidth) + windowStart, y, windowWidth, h);
				gfx.drawImage(barImage, x - halfWidth, y - h, 20);

				gfx.setClip(x - halfWidth, y, quarterWidth, h);
				gfx.drawImage(barImage, x - halfWidth - quarterWidth, y - (h << 1), 20);

				gfx.setClip(x - (w >> 1), y, w, h);

				if (dotImage != null && (takeoffTiming > 0 || type == 5)) {
					int pos = barImage.getWidth() * takeoffTiming / 100;

					// Types 5 to 8 show recordedValues instead of the live value.
					if (type == 5) {
						pos = barImage.getWidth() * recordedValues[0] / 100;
					}

					gfx.drawImage(dotImage,
							(x - (w >> 1)) + windowEnd - dotImage.getWidth() - (dotImage.getWidth() >> 1),
							y - (h << 1), 20);

					if (showMarker)
					if (pos >= windowStart && pos <= windowEnd) {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y, 20);
					} else {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y - h, 20);
					}

				}

			}

			if (type == 2 || type == 6) {

				// This matches the balance window used in update: 370-difficultyOffset to
				// 630+difficultyOffset per mille.
				int windowEnd = (630 + difficultyOffset) * w / 1000;
				int windowWidth = (260 + (difficultyOffset << 1)) * w / 1000;

				int windowStart = (370 - difficultyOffset) * w / 1000;

				gfx.setClip((x - halfWidth) + windowStart, y, windowWidth, h);
				gfx.drawImage(barImage, x - halfWidth, y - h, 20);

				gfx.setClip(x - halfWidth, y, quarterWidth, h);
				gfx.drawImage(barImage, x - halfWidth - (quarterWidth << 1), y - (h << 1), 20);

				gfx.setClip(x - halfWidth, y, w, h);

				if (dotImage != null) {

					int pos = barImage.getWidth() * flightBar[0] / 1000;

					if (type == 6) {
						pos = barImage.getWidth() * recordedValues[1] / 1000;
					}

					gfx.drawImage(dotImage, x - (dotImage.getWidth() >> 1), y - (h << 1), 20);

					if (showMarker)
					if (pos >= windowStart && pos <= windowEnd) {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y, 20);
					} else {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y - h, 20);
					}

				}

			}

			if (type == 3 || type == 7) {

				int windowEnd = w * 95 / 100;
				int windowWidth = w * (30 + difficultyAdjust) / 100;

				int windowStart = windowEnd - windowWidth;

				gfx.setClip((x - halfWidth) + windowStart, y, windowWidth, h);
				gfx.drawImage(barImage, x - halfWidth, y - h, 20);

				gfx.setClip(x - halfWidth, y, quarterWidth, h);
				gfx.drawImage(barImage, (x - halfWidth) - (quarterWidth * 3), y - (h << 1), 20);

				gfx.setClip(x - halfWidth, y, w, h);

				if (dotImage != null && (landingTiming > 0 || type == 7)) {
					int pos = barImage.getWidth() * landingTiming / 100;

					if (type == 7) {
						pos = w * recordedValues[2] / 100;
					}

					gfx.drawImage(dotImage,
							(x - (w >> 1)) + windowEnd - dotImage.getWidth() - (dotImage.getWidth() >> 1),
							y - (h << 1), 20);

					if (showMarker)
					if (pos >= windowStart && pos <= windowEnd) {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y, 20);
					} else {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y - h, 20);
					}

				}

			}
			if (type == 4 || type == 8) {

				int windowEnd = (630 + difficultyOffset) * w / 1000;
				int windowWidth = (260 + (difficultyOffset << 1)) * w / 1000;

				int windowStart = (370 - difficultyOffset) * w / 1000;

				gfx.setClip((x - halfWidth) + windowStart, y, windowWidth, h);
				gfx.drawImage(barImage, x - halfWidth, y - h, 20);

				gfx.setClip(x - halfWidth, y, quarterWidth, h);
				gfx.drawImage(barImage, x - halfWidth, y - (h << 1), 20);

				gfx.setClip(x - halfWidth, y, w, h);

				if (dotImage != null) {

					int pos = barImage.getWidth() * inrunBar[0] / 1000;

					if (type == 8) {
						pos = barImage.getWidth() * recordedValues[3] / 1000;
					}

					gfx.drawImage(dotImage, x - (dotImage.getWidth() >> 1), y - (h << 1), 20);

					if (showMarker)
					if (pos >= windowStart && pos <= windowEnd) {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y, 20);
					} else {
						gfx.drawImage(dotImage, (x - (w >> 1)) + pos - (dotImage.getWidth() >> 1), y - h, 20);
					}

				}

			}

		}

	}

	// Release all images and arrays when leaving the screen.
	public final void releaseResources() {

		// After this the track and table arrays are null, so startCompetition and loadStage must run
		// again before update or paint.
		standings = null;
		jumperRatings = null;

		trackPoints = null;
		trackSegments = null;

		flightPath = null;

		if (mountains != null) {
			mountains.release();
			mountains = null;
		}

		if (bodySprite != null) {
			bodySprite.release();
			bodySprite = null;
		}

		if (skiSprite != null) {
			skiSprite.release();
			skiSprite = null;
		}

		if (segmentImages != null) {
			segmentImages = null;
		}

		if (gaugeImage != null) {
			gaugeImage = null;
		}

		if (windImage != null) {
			windImage = null;
		}

		if (barImage != null) {
			barImage = null;
		}

		if (dotImage != null) {
			dotImage = null;
		}

		if (portrait != null) {
			portrait = null;
		}

		if (flagStrip != null) {
			flagStrip.release();
			flagStrip = null;
		}

		if (signImage != null) {
			signImage = null;
		}

		if (crowdImages != null) {
			crowdImages = null;
		}

		if (kPointImage != null) {
			kPointImage = null;
		}

		if (backImages != null) {
			backImages = null;
		}

		if (frontImages != null) {
			frontImages = null;
		}

		if (shadowImages != null) {
			shadowImages = null;
		}

	}

	private void switchScreen(int screen) {
		host.menuPending = true;

		host.setScreen(screen);

		releaseResources();
	}

	/**
	 * Opens lesson i of the tutorial (0 in-run, 1 take-off, 2 flight, 3 landing, 4 wrap-up) over
	 * the paused jump. With a message still open after the jump, the result follows at once.
	 */
	private void openLesson(int i) {
		host.upPressed = false;
		host.downPressed = false;
		host.leftPressed = false;
		host.rightPressed = false;
		returnState = state;
		tutorialStep = i;
		if (i == 4 && pendingDialog) {
			setPhase(122);
			return;
		}
		setPhase(121);
	}

	// Unlocks achievement index once, adding its title to the banner text and its icon.
	private void grant(int index, boolean earned) {
		if (earned && !host.achievements[index]) {
			host.achievements[index] = true;
			host.achievementUnlocked = true;
			achievementText = achievementText + host.getString(71 + (index << 1)) + "\\N ";
			achievementIcon = (index < 9 ? "ACH_0" : "ACH_") + (index + 1);
		}
	}

	/**
	 * A new cup table of the given size with no results, fresh rival ratings and no per-round
	 * scores in host.jumpResults yet.
	 */
	private void newCupTable(int rows) {
		this.playerId = 49;
		standings = new int[rows][6];
		for (int i = 0; i < rows; i++)
			for (int j = 1; j < 6; j++)
				standings[i][j] = -1;
		seatCup();
		updateRatings();
		for (int i = 0; i < host.jumpResults.length; i++)
			for (int j = 0; j < host.jumpResults[0].length; j++)
				host.jumpResults[i][j] = -1;
	}

	/**
	 * Seats the cup field in start order with the player (id 49) last: rival ids 0, 1, ... or, in
	 * the custom cup, the rivals ticked on screen 88.
	 */
	private void seatCup() {
		int id = 0;
		for (int row = 0; row < standings.length; row++) {
			while (this.mode == 11 && id < host.checked.length && !host.checked[id])
				id++;
			standings[row][0] = id++;
		}
		standings[standings.length - 1][0] = this.playerId;
	}

	// The flag and the name of a cup entrant: the player (playerId) or rival id.
	private int flagOf(int id) {
		return id == this.playerId ? host.playerFlag : host.rivalStats[id][1];
	}

	private String nameOf(int id) {
		return id == this.playerId ? host.playerName : host.rivalNames[id];
	}

	// A cup's start list: place, flag + name and country; host.cursor marks the player's row.
	private void startList(int count) {
		resultRows = new String[3][count];
		for (int row = 0; row < count; row++) {
			int id = standings[row][0];
			int flag = flagOf(id);
			resultRows[0][row] = "" + (row + 1);
			resultRows[1][row] = GameScreen.table[flag] + "+" + nameOf(id);
			resultRows[2][row] = host.countryName(flag, true);
			if (id == this.playerId)
				host.cursor = row;
		}
		host.resetTable();
	}

	/**
	 * A cup round's results in the rows of 126, and each entrant's round points in its row of
	 * host.jumpResults (row 49 the player); past the last column the older rounds shift left.
	 */
	private void cupResults(int count, int round) {
		resultRows = new String[3][count];
		for (int row = 0; row < count; row++) {
			int id = standings[row][0];
			int[] scores = host.jumpResults[id];
			if (round >= scores.length) {
				for (int i = 0; i < scores.length - 1; i++)
					scores[i] = scores[i + 1];
				scores[scores.length - 1] = standings[row][2];
			} else {
				scores[round] = standings[row][2];
			}
			resultRows[0][row] = "" + (row + 1);
			resultRows[1][row] = GameScreen.table[flagOf(id)]
					+ "\\N" + nameOf(id);
			resultRows[2][row] = standings[row][5] / 10 + "." + standings[row][5] % 10 + "\\N"
					+ standings[row][2] / 10 + "." + standings[row][2] % 10;
		}
		host.resetTable();
	}

	/**
	 * The knockout table, one row per pair (rows 2p and 2p+1): flag and name of each side and,
	 * once jumped, their totals (also kept in host.jumpResults) and the winning side, "2" for
	 * the first and "1" for the second, a tie going to the second.
	 */
	private void pairRows(boolean scored) {
		resultRows = new String[scored ? 4 : 3][8 >> knockoutRound];
		for (int pair = 0; pair < resultRows[0].length; pair++) {
			resultRows[0][pair] = "" + (pair + 1);
			for (int side = 0; side < 2; side++) {
				int id = standings[(pair << 1) + side][0];
				int total = standings[(pair << 1) + side][5];
				resultRows[1 + side][pair] = GameScreen.table[flagOf(id)]
						+ "\\N" + nameOf(id)
						+ (scored ? "\\N" + total / 10 + "." + total % 10 : "");
				if (scored)
					host.jumpResults[id][knockoutRound] = total;
				if (id == this.playerId)
					host.cursor = pair;
			}
			if (scored)
				resultRows[3][pair] = standings[pair << 1][5] > standings[(pair << 1) + 1][5] ? "2" : "1";
		}
		host.resetTable();
	}

	/**
	 * The key after a cup round's results: the next round while the player is in and rounds
	 * remain (a field of more than four jumped, or the knockout before its final); otherwise the
	 * cup's end screen, with its podium in host.ranking (the knockout's last pair is already in
	 * host.duelRanking).
	 */
	private void nextCupRound() {
		if (this.state == 161) {
			if (knockoutRound < 4)
				setPhase(160);
			else
				switchScreen(84);
			return;
		}
		boolean elimination = this.state == 151;
		int round = elimination ? eliminationRound : customRound;
		if (round < (elimination ? 10 : 100) && (elimination ? 15 : entrantCount) - round * 3 > 1) {
			setPhase(elimination ? 150 : 180);
			return;
		}
		int n = 0;
		for (int row = 0; row < standings.length && n < 3; row++)
			if (standings[row][0] >= 0)
				host.ranking[n++] = standings[row][0];
		while (n < 3)
			host.ranking[n++] = -1;
		switchScreen(elimination ? 86 : 89);
	}

	// The HUD subtitle of a cup jump: 1ST to 4TH ROUND, and FINAL ROUND for the last one.
	private String roundTitle() {
		int round = mode == 7 ? knockoutRound : mode == 8 ? eliminationRound : customRound;
		boolean last = mode == 7 ? round == 3 : (mode == 8 ? 15 : entrantCount) - round * 3 < 5;
		return host.getString(last ? 148 : 144 + (round > 3 ? 3 : round)) + " " + host.getString(149);
	}

	// The knockout table of states 160 and 161, drawn like the other result tables.
	private void drawPairs(Graphics graphics, int x) {
		if (host.layoutPending) {
			host.drawTable(graphics, resultRows, x, viewHeight >> 2, viewWidth - (x << 1), viewHeight >> 2,
					true, true, host.cursor, 4);
		}
		int[] area = layoutPanels(graphics, resultRows[0].length, host.tableRowHeight);
		host.drawTable(graphics, resultRows, x, area[0], viewWidth - (x << 1), area[1], true, true, host.cursor, 4);
	}

	// State machine of the jump; each phase number is one step of a jump or result screen.
	public final void setPhase(int phase) {

		// Every phase change resets host.highlightedRows to -1 and clears host.achievementsDirty.
		// sortStandings refills them in modes 9 and 10, so it has to run after this reset within the
		// same call.
		for (int i = 0; i < host.highlightedRows.length; i++)
			host.highlightedRows[i] = -1;
		host.achievementsDirty = false;
		switch (phase) {
		// Phase 100 puts camera and player back at the start. Phases 125, 127, 170, 171 and 175
		// run it first.
		case 100:
			firstVisible = 0;
			animFrame = 0;
			cameraOffset[0] = 0;
			cameraOffset[1] = 0;
			cameraOffset[2] = 0;

			host.startTrack(3);
			currentSegment = 0;
			phaseFlags[1] = false;
			host.animTick = 0;
			cameraPos[0] = 0;
			cameraPos[1] = 0;
			playerPos[0] = startPosition[0];
			playerPos[1] = startPosition[1];
			panelHeight = 0;
			resultsReady = false;
			upright = true;
			pendingDialog = false;

			break;
		case 110:
			firstVisible = 0;
			animFrame = 0;
			cameraOffset[0] = 0;
			cameraOffset[1] = 0;
			cameraOffset[2] = 0;

			panelHeight = 0;
			panelAnim = 0;
			host.animTick = 0;
			cameraPos[0] = 0;
			cameraPos[1] = 0;
			playerPos[0] = startPosition[0];
			playerPos[1] = startPosition[1];

			speed = 1;
			upright = true;
			resultsReady = false;
			idleTicks = 0;
			for (int i = 0; i < judgeMarks.length; i++)
				judgeMarks[i] = 0;

			for (int i = 0; i < markShown.length; i++)
				markShown[i] = false;

			this.rankIndices[0] = 0;

			for (int i = 0; i < flightBar.length; i++)
				flightBar[i] = 0;

			for (int i = 0; i < this.inrunBar.length; i++) {
				this.inrunBar[i] = 0;
			}

			countdownFlags[0] = true;
			countdownFlags[1] = false;
			countdownTimers[0] = 1;
			countdownTimers[1] = 0;
			phaseFlags[0] = false;
			phaseFlags[1] = false;
			phaseFlags[2] = false;
			phaseFlags[3] = false;
			phaseFlags[4] = false;
			phaseFlags[5] = false;

			currentSegment = 0;
			takeoffTiming = -1;
			// Wind for non-negative draws: base direction 0..3 (3 and 4 both become 3). The frame
			// is 2*base + 0..2, kept in 0..7 for the 8-frame wind image. Strength is 1..25 tenths
			// of m/s.
			wind[0] = host.nextRandom(234 + host.animTick * 3) % 5;
			wind[0] = wind[0] > 2 ? 3 : wind[0];

			wind[1] = (wind[0] << 1) + host.nextRandom(2351 + host.animTick) % 3;
			wind[2] = 1 + host.nextRandom(23451 + host.animTick) % 25;

			if (wind[1] < 0 || wind[1] > 7)
				wind[1] = wind[1] % 8;

			wind[3] = host.nextRandom(321 + countdownTimers[0]) & 1;

			warned = false;
			pendingDialog = false;
			// In a second round, when the draw % 7 is 6, one of two messages is shown and the
			// countdown is held.
			if (this.finalRound && host.nextRandom(427 + wind[2]) % 7 > 5) {
				if ((host.nextRandom(127 + wind[2]) & 1) == 1) {
					host.showPopup(host.getString(179), host.getString(180), null);
				} else {
					host.showPopup(host.getString(181), host.getString(182), null);
				}

				pendingDialog = true;

			}

			break;
		case 112: {

			this.landingTapped = false;
			host.animTick = 0;

			if (animFrame < 17)
				animFrame += 2;

			this.cameraOffset[0] = -5;
			this.cameraOffset[1] = 5;
			this.cameraOffset[2] = 1;
			phaseFlags[4] = true;

			// frontWind is true for wind frames 0, 6 and 7. These are the same frames for which
			// scoreJumpers adds no wind points.
			boolean frontWind = this.wind[1] == 0 || this.wind[1] >= 6;

			int shift;
			if (this.wind[2] <= 20 || this.wind[2] >= 30) {
				if (this.wind[2] > 10) {
					shift = frontWind ? this.wind[2] / 4 : -3;
				} else {
					shift = frontWind ? 2 : 0;
				}
			} else {
				shift = frontWind ? this.wind[2] / 4 : -6;
			}

			// offBalance is the percentage of in-run ticks spent off balance, capped at 35. It lowers the
			// speed, and a third of it is added to both shortening steps.
			int offBalance = this.inrunBar[4] * 100 / this.inrunBar[3];
			if (offBalance > 35) offBalance = 35;

			this.currentSpeed = this.baseSpeed - host.nextRandom(2421) % 3 - offBalance + (frontWind ? 5 : 0);

			// A take-off above 95-(30+difficultyAdjust) percent (65 at the middle setting) adds 9
			// to shift instead of 3 and adds a random speed bonus.
			if (this.takeoffTiming > 95 - (30 + this.difficultyAdjust)) {
				shift += 9;
				this.currentSpeed += host.nextRandom(245) % 10;
			} else {
				shift += 3;
			}

			scaleTable[0][0] = BASE_SCALE[0][0];
			scaleTable[1][0] = BASE_SCALE[1][0];
			scaleTable[2][0] = BASE_SCALE[2][0];
			scaleTable[3][0] = BASE_SCALE[3][0];
			scaleTable[0][1] = BASE_SCALE[0][1];
			scaleTable[1][1] = BASE_SCALE[1][1];
			scaleTable[2][1] = BASE_SCALE[2][1];
			scaleTable[3][1] = BASE_SCALE[3][1];
			for (int i = 0; i <= markers[0]; i++) {

				if (i == markers[0]) {
					// Flight path points up to the take-off copy the track, except that the take-off
					// point is replaced by the actual player position.
					flightPath[i][0] = playerPos[0];
					flightPath[i][1] = playerPos[1];
				} else {
					flightPath[i][0] = trackPoints[i][0];
					flightPath[i][1] = trackPoints[i][1];
				}
			}
			// flightSpan[0] and [1] hold the x and y distance from the take-off to
			// landingMarks[0]. [2] holds how far before the take-off point the player left. The
			// scale table entries are percentages of these.
			flightSpan[0] = landingMarks[0] - trackPoints[markers[0]][0];
			flightSpan[1] = landingMarks[1] - trackPoints[markers[0]][1];
			flightSpan[2] = trackPoints[markers[0]][0] - playerPos[0];

			// Example: hillSize 134 and kPoint 120 give 100*134/120 = 111, so sizeBonus = 1100/30/3 = 12.
			// With host.jumperStats[4] at 90 outside mode 3, speedFactor = 100 + 12*(17..20)/104 = 101 or
			// 102. Modes 9 and 10 use the current player's host.playerForms instead of jumperStats[4].
			int sizeBonus = 100 * (100 * hillSize / kPoint - 100) / 30 / 3;

			speedFactor = 100;

			if (mode == 3) speedFactor = 100 + sizeBonus * (host.jumperStats[4] + 8
					+ (host.nextRandom(4131) & 3) - 70) / 104;
			else if (mode != 9 && mode != 10) speedFactor = 100 + sizeBonus * (host.jumperStats[4] - 3
					+ (host.nextRandom(4131) & 3) - 70) / 104;
			else speedFactor = 100 + sizeBonus * (host.playerForms[currentHuman] - 3
					+ (host.nextRandom(4131) & 3) - 70) / 104;

			scaleTable[2][0] = BASE_SCALE[2][0] * speedFactor / 100;
			scaleTable[2][1] = BASE_SCALE[2][1] * speedFactor / 100;
			scaleTable[3][0] = BASE_SCALE[3][0] * speedFactor / 100;

			updateFlightPath(true);

			this.recordedValues[0] = this.takeoffTiming;

			int stepY = shift / 3;
			int stepX = shift / 3;

			int leg = findSegment(true) - markers[0];

			if (leg < 1) leg = 1;

			// Only legs from the current one (leg-1) onward are changed. Each gets shift/3 divided
			// by (4-i) and is kept between 1 and 1.5 times its base; for example leg 2 with base
			// 30 stays within 1..45.
			for (int i = leg - 1; i < 4; i++) {
				if (scaleTable[i][0] + stepX / (4 - i) > 0
						&& scaleTable[i][0] + stepX / (4 - i) < 3 * BASE_SCALE[i][0] >> 1) {
					scaleTable[i][0] += stepX / (4 - i);
				} else if (scaleTable[i][0] + stepX / (4 - i) <= 0) {
					scaleTable[i][0] = 1;
				} else {
					scaleTable[i][0] = 3 * BASE_SCALE[i][0] >> 1;
				}

				if (scaleTable[i][1] + stepY / (4 - i) > 0
						&& scaleTable[i][1] + stepY / (4 - i) < 3 * BASE_SCALE[i][1] >> 1) {
					scaleTable[i][1] += stepY / (4 - i);
				} else if (scaleTable[i][1] + stepY / (4 - i) <= 0) {
					scaleTable[i][1] = 1;
				} else {
					scaleTable[i][1] = 3 * BASE_SCALE[i][1] >> 1;
				}

			}

			updateFlightPath(false);

			// The take-off error shortens the flight. For example takeoffTiming 67 gives |(67-85)/6| = 3
			// plus random plus offBalance/3 in x, and |(67-80)/9| = 1 plus offBalance/3 in y. takeoffTiming 0 comes from
			// the forced take-off and costs 10..17 in both.
			if (this.takeoffTiming != 0)
				adjustScale(absValue((this.takeoffTiming - 85) / 6)
						+ (frontWind ? host.nextRandom(233) & 1 : 1 + (host.nextRandom(shift + 233) & 7)) + offBalance / 3,
						absValue((this.takeoffTiming - 80) / 9) + offBalance / 3);
			else
				adjustScale(10 + (host.nextRandom(shift + 231 + wind[2]) & 7),
						10 + (host.nextRandom(2331 + wind[2]) & 7));

			// The flight bar starts at 501 per mille and moves 8+barSpeedBonus (6, 9 or 11) per tick
			// in a random direction.
			flightBar[0] = 501;
			flightBar[1] = ((host.nextRandom(571) & 1) == 0 ? -1 : 1) * (8 + barSpeedBonus);
			flightBar[2] = 10;
			break;
		}

		case 113:
			host.centerPressed = false;
			host.fireHeld = false;

			host.animTick = 0;
			this.landingTiming = 1;
			phaseFlags[5] = true;

			this.landingTapped = false;
			if (this.flightBar[3] != 0) {
				// recordedValues[1] turns from the sum of flight-bar positions into their average.
				this.recordedValues[1] = this.recordedValues[1] / this.flightBar[3];
			}
			break;
		case 114:
			host.animTick = 0;
			this.animFrame = 36;
			// A fall sets landing to 99 and clears upright. That zeroes landingRating and makes
			// scoreJumpers subtract 7..10 tenths.
			this.recordedValues[2] = 99;

			this.upright = false;

			updateStats();

			break;
		case 115:
			this.landingAnimating = true;

			this.animFrame = 29;
			host.animTick = 0;
			this.upright = true;

			updateStats();

			break;
		case 116:
			if (host.isDemo) host.bonusCount++;
			resultRows = null;
			host.tableRows = null;

			System.gc();

			this.pendingDialog = false;

			// The dropped marks stay hidden on the result screen.
			markShown[this.rankIndices[2]] = false;
			markShown[this.rankIndices[3]] = false;

			// A jump past the K point that beats the personal best on this hill is saved at once
			// (setting 13 + hill); the first one past the hill size gets the second message.
			int hill = host.selectedLevel;
			if (this.upright && this.mode != 1 && this.mode != 9 && this.mode != 10
					&& this.jumpDistance > this.kPoint << 1 && this.jumpDistance > host.personalBests[hill]) {
				if (this.jumpDistance > this.hillSize << 1 && host.personalBests[hill] < this.hillSize << 1)
					host.showPopup(host.getString(135), host.getString(136), null);
				else
					host.showPopup(host.getString(133), host.getString(134), null);

				host.personalBests[hill] = (short) this.jumpDistance;
				host.saveInt(13 + hill, this.jumpDistance);
				host.commitData();
				host.achievementStore.update();
				host.achievementsDirty = true;
				this.pendingDialog = true;
			}

			if (!this.upright) {
				this.pendingDialog = true;

				String instructions = GameScreen.replaceBetween(host.getString(190), "<A>", "<B>", true);

				if (!this.finalRound && (this.mode == 4 || this.mode == 3))
					instructions = new StringBuffer().append(instructions)
							.append(GameScreen.replaceBetween(host.getString(190), "<B>", "<C>", true)).toString();

				host.showPopup(host.getString(189), instructions, null);
			}

			// Otherwise, in 3 draws of 16, a warning is shown; warned then ends the competition at
			// the next results.
			if (this.mode != 7 && this.mode != 8 && this.mode != 1 && this.mode != 11
					&& (host.nextRandom(343) & 15) > 12 && !this.finalRound && !this.pendingDialog) {

				this.warned = true;
				this.pendingDialog = true;

				host.showPopup(host.getString(183), host.getString(184), null);
			}

			break;
		case 117: {
			String[] items = new String[2];

			items[0] = host.getString(105);

			if (this.mode == 3 || this.mode == 10) items[0] = host.getString(175);

			host.menuIds[0] = 46;

			items[1] = host.getString(101);
			host.menuIds[1] = 44;

			host.configure(host.sideMargin, host.barHeight, host.width - (host.sideMargin << 1),
					host.height - (host.barHeight << 1), items, 2, -1, 0, 4, 2, 0,
					host.buttonImageOn, host.buttonImageOff, false, 1, false);
			break;
		}
		case 125:
		case 127:
			setPhase(100);

			this.outMessage = false;

			this.finalRound = false;

			// In modes 3 and 4 the human is id 49 in the extra last row. Other ids equal their
			// index into host.codes and host.levelNames.
			this.playerId = 49;
			for (int i = 0; i < standings.length; i++) {
				standings[i][0] = i;
				for (int j = 1; j < standings[0].length; j++) {
					standings[i][j] = -1;
				}
			}

			standings[standings.length - 1][0] = this.playerId;

			// 125 sorts and starts a jump at once, while 127 stays on the table that host.buildRows fills.
			if (phase == 125) {
				updateRatings();
				sortStandings();
				setPhase(110);
				return;
			}

			host.buildRows();
			host.resetTable();
			updateRatings();
			break;

		case 126: {
			scoreJumpers(false);

			if (this.warned) {
				this.finalRound = true;
				this.warned = false;
			}

			// An index of 30 or more (31st place or worse) or a fall ends the competition.
			// outMessage puts the out message first when the player did not fall.
			if (!this.finalRound && this.playerIndex >= 30 || !this.upright && !this.finalRound) {

				if (!this.finalRound && this.playerIndex >= 30 && this.upright)
					this.outMessage = true;

				this.finalRound = true;

				scoreJumpers(true);
			}

			// Rows are [0] place, [1] icon index, a literal backslash-N and the name, and [2]
			// total, backslash-N and the round points. Values are tenths, so 708 prints as 70.8.
			this.resultRows = new String[3][standings.length];

			for (int row = 0; row < this.resultRows[0].length; row++) {
				this.resultRows[0][row] = new StringBuffer().append("").append(row + 1).toString();

				int placeImageIndex;

				if (standings[row][0] == this.playerId) placeImageIndex = GameScreen.table[host.playerFlag];
				else placeImageIndex = GameScreen.table[host.rivalStats[standings[row][0]][1]];

				this.resultRows[1][row] = new StringBuffer().append(placeImageIndex).append("\\N").toString();
				this.resultRows[1][row] = new StringBuffer().append(this.resultRows[1][row])
						.append(standings[row][0] == this.playerId ? host.playerName : host.rivalNames[standings[row][0]])
						.toString();
				this.resultRows[2][row] = new StringBuffer().append(standings[row][5] / 10).append(".")
						.append(standings[row][5] % 10).toString();
				this.resultRows[2][row] = new StringBuffer().append(this.resultRows[2][row]).append("\\N")
						.append(standings[row][2] / 10).append(".").append(standings[row][2] % 10).append("   ")
						.append(standings[row][4] == -1 ? "" : new StringBuffer().append(standings[row][4] / 10)
								.append(".").append(standings[row][4] % 10).toString())
						.toString();

				if (this.finalRound && standings[0][0] == this.playerId) {
					host.achievementStore.update();
					host.achievementsDirty = true;
				}

			}
			host.resetTable();

			break;
		}
		case 128: {
			scoreJumpers(false);

			if (this.warned) {
				this.finalRound = true;
				this.warned = false;
			}

			if (!this.finalRound && this.playerIndex >= 30 || !this.upright && !this.finalRound) {

				if (!this.finalRound && this.playerIndex >= 30 && this.upright)
					this.outMessage = true;

				this.finalRound = true;

				scoreJumpers(true);
			}

			// Achievements of the jump: 7 the three counted marks add up to 119 half points, 6
			// the K point reached, 3 a landing tap in the window, 8 all four ratings at 100, 9 a
			// win after being 11th or worse in the first round, 10 a personal best on every hill.
			host.achievementUnlocked = false;
			achievementText = "";
			int marks = 0;
			for (int i = 0; i < judgeMarks.length; i++)
				marks += judgeMarks[i];
			grant(7, marks >= 119);
			grant(6, this.jumpDistance >= this.kPoint << 1 && this.upright);
			grant(3, this.telemark && this.upright);
			grant(8, inrunRating == 100 && takeoffRating == 100 && flightRating == 100 && landingRating == 100);
			if (!this.finalRound)
				this.wasBehind = this.playerIndex > 9;
			grant(9, this.finalRound && this.wasBehind && standings[0][0] == this.playerId);
			boolean everyHill = true;
			for (int i = 0; i < host.levelNames.length; i++)
				if (host.personalBests[i] <= 0)
					everyHill = false;
			grant(10, everyHill);

			// Cup points go to the first 30 rows only once the competition has ended.
			if (this.finalRound) {
				if (standings[0][0] == this.playerId) {
					host.achievementStore.update();
					host.achievementsDirty = true;
				}
				// Wins in a row are counted in setting 49; the tenth unlocks achievement 2.
				if (!host.achievements[2]) {
					int streak = standings[0][0] == this.playerId ? host.loadInt(49) + 1 : 0;
					host.saveInt(49, streak);
					grant(2, streak >= 10);
				}

				host.settings[69] = host.settings[69] + 1;

				for (int i = 0; i < 30; i++) {
					host.worldCupPoints[standings[i][0]] += placePoints(i);
					if (standings[i][0] == this.playerId) {
						host.addPoints(i);
						// The season is won by winning once no more than five events are left.
						host.hasBonus = i == 0 && host.settings[69] >= host.levelIds.length - 5;
					}
				}
			}

			// The banner lists what this jump unlocked; the flags are saved as setting 12.
			if (host.achievementUnlocked) {
				int mask = 0;
				for (int i = 0; i < host.achievements.length; i++)
					mask += host.achievements[i] ? 1 << i : 0;
				host.saveInt(12, mask);
				host.showPopup(host.getString(137), achievementText, achievementIcon);
				host.achievementStore.update();
				host.achievementsDirty = true;
			}

			host.commitData();

			this.resultRows = new String[3][standings.length];

			for (int row = 0; row < this.resultRows[0].length; row++) {
				this.resultRows[0][row] = new StringBuffer().append("").append(row + 1).toString();

				int placeImageIndex;

				if (standings[row][0] == this.playerId) placeImageIndex = GameScreen.table[host.playerFlag];
				else placeImageIndex = GameScreen.table[host.rivalStats[standings[row][0]][1]];

				this.resultRows[1][row] = new StringBuffer().append(placeImageIndex).append("\\N").toString();
				this.resultRows[1][row] = new StringBuffer().append(this.resultRows[1][row])
						.append(standings[row][0] == this.playerId ? host.playerName : host.rivalNames[standings[row][0]])
						.toString();
				this.resultRows[2][row] = new StringBuffer().append(standings[row][5] / 10).append(".")
						.append(standings[row][5] % 10).toString();
				this.resultRows[2][row] = new StringBuffer().append(this.resultRows[2][row]).append("\\N")
						.append(standings[row][2] / 10).append(".").append(standings[row][2] % 10).append("   ")
						.append(standings[row][4] == -1 ? "" : new StringBuffer().append(standings[row][4] / 10)
								.append(".").append(standings[row][4] % 10).toString())
						.toString();
			}
			host.resetTable();

			break;
		}
		case 170:
		case 175:

			setPhase(100);

			this.outMessage = false;

			this.finalRound = false;
			for (int i = 0; i < standings.length; i++) {
				standings[i][0] = i;
				for (int j = 1; j < standings[0].length; j++) {
					standings[i][j] = -1;
				}
			}
			// In modes 9 and 10 the humans are ids 150..153 in the last rows, up to
			// host.playerCount of them. id-150 indexes humanJumps, host.playerNames and humanIn.
			this.playerId = 150;
			standings[standings.length - 1][0] = this.playerId;

			this.rivalIdA = 151;
			standings[standings.length - 2][0] = this.rivalIdA;

			if (host.playerCount > 2) {
				this.rivalIdB = 152;
				standings[standings.length - 3][0] = this.rivalIdB;
			}

			if (host.playerCount > 3) {
				this.rivalIdC = 153;
				standings[standings.length - 4][0] = this.rivalIdC;
			}

			for (int i = 0; i < this.humanIn.length; i++) {
				this.humanIn[i] = true;
			}

			updateRatings();

			this.currentHuman = 0;

			// 175 sorts once, then rebuilds the table with the human rows at the end again.
			if (phase == 175) {
				sortStandings();

				for (int i = 0; i < standings.length; i++) {
					standings[i][0] = i;
					for (int j = 1; j < standings[0].length; j++) {
						standings[i][j] = -1;
					}
				}

				standings[standings.length - 1][0] = this.playerId;
				standings[standings.length - 2][0] = this.rivalIdA;

				if (host.playerCount > 2)
					standings[standings.length - 3][0] = this.rivalIdB;

				if (host.playerCount > 3)
					standings[standings.length - 4][0] = this.rivalIdC;

				setPhase(171);
				return;

			}
			if (phase == 170) {
				host.buildRows();
				host.resetTable();
			}

			break;
		case 171: {
			setPhase(100);

			String skisName = "PLSKIS1";
			this.skiSprite.load(skisName, host.loadImage(skisName, skisName));
			String bodyName = "PL1";
			this.bodySprite.load(bodyName, host.loadImage(bodyName, bodyName));

			String title;

			if (!this.finalRound) title = new StringBuffer().append(host.getString(144)).append(" ").append(host.getString(149)).toString();
			else title = new StringBuffer().append(host.getString(148)).append(" ").append(host.getString(149)).toString();

			host.showPopup(title,
					new StringBuffer().append(host.playerNames[currentHuman]).append(" - ").append(host.getString(132)).toString(), null);
			break;
		}

		case 172: {

			// Stores this jump in the layout that scoreJumpers reads back: [0] distance, [1..5]
			// marks, [6] strength, [7] frame.
			this.humanJumps[currentHuman][0] = this.jumpDistance;
			this.humanJumps[currentHuman][6] = this.wind[2];
			this.humanJumps[currentHuman][7] = this.wind[1];

			for (int i = 0; i < this.judgeMarks.length; i++) {
				this.humanJumps[currentHuman][i + 1] = this.judgeMarks[i];
			}

			// Move on to the next player still in the competition.
			boolean searching = true;
			// The search stops at index 3 and at playerCount-1. If no later player is alive, the
			// round's results follow.
			while (searching && currentHuman < 3 && currentHuman < host.playerCount - 1) {
				if (this.humanIn[currentHuman + 1]) searching = false;
				currentHuman++;
			}
			if (!searching) {
				setPhase(171);
				return;
			}
			if (this.mode == 9) {
				setPhase(173);
				return;
			}
			if (this.mode == 10) setPhase(176);
			return;
		}

		case 173:
		case 176: {
			scoreJumpers(false);

			if (this.warned) {
				this.finalRound = true;
				this.warned = false;
			}

			// Only extra players placed in the first 30 stay in for the next round.
			for (int i = 0; i < standings.length; i++) {
				if (standings[i][0] > 100) {
					int offset = standings[i][0] - 150;

					if (i < 30) this.humanIn[offset] = true;
					else this.humanIn[offset] = false;
				}
			}

			boolean anyHumanIn = true;
			if (!this.humanIn[0] && !this.humanIn[1]
					&& (host.playerCount <= 2 || !this.humanIn[2])
					&& (host.playerCount <= 3 || !this.humanIn[3]))
				anyHumanIn = false;

			// When no human made the top 30, the competition ends after the out message.
			if (!this.finalRound && !anyHumanIn) {
				this.outMessage = true;

				this.finalRound = true;
				scoreJumpers(false);
			}

			this.resultRows = new String[3][standings.length];

			for (int row = 0; row < this.resultRows[0].length; row++) {
				this.resultRows[0][row] = new StringBuffer().append("").append(row + 1).toString();

				if (standings[row][0] > 100) {
					int offset = standings[row][0] - 150;

					int flagIndex = GameScreen.table[host.playerFlags[offset]];

					this.resultRows[1][row] = new StringBuffer().append(flagIndex).append("\\N").toString();
					this.resultRows[1][row] = new StringBuffer().append(this.resultRows[1][row]).append(host.playerNames[offset]).toString();

				} else {
					int flagIndex = GameScreen.table[host.rivalStats[standings[row][0]][1]];

					this.resultRows[1][row] = new StringBuffer().append(flagIndex).append("\\N").toString();
					this.resultRows[1][row] = new StringBuffer().append(this.resultRows[1][row]).append(host.rivalNames[standings[row][0]]).toString();
				}

				this.resultRows[2][row] = new StringBuffer().append(standings[row][5] / 10).append(".")
						.append(standings[row][5] % 10).toString();
				this.resultRows[2][row] = new StringBuffer().append(this.resultRows[2][row]).append("\\N")
						.append(standings[row][2] / 10).append(".").append(standings[row][2] % 10).append("   ")
						.append(standings[row][4] == -1 ? "" : new StringBuffer().append(standings[row][4] / 10)
								.append(".").append(standings[row][4] % 10).toString())
						.toString();
			}

			host.resetTable();
			// Points are given only in phase 173 once the competition has ended. Humans are
			// credited from the end of host.multiplayerPoints, and a place in the top 11 raises their
			// playerForms up to 100, mirrored into settings from 245.
			if (finalRound && phase == 173) {

				host.settings[189] = host.settings[189] + 1;

				for (int i = 0; i < 30; i++) {

					int prize = placePoints(i);

					if (standings[i][0] > 100) {
						int offset = standings[i][0] - 150;

						host.multiplayerPoints[host.multiplayerPoints.length - 1 - offset] += prize;
						if (i < 11 && host.playerForms[offset] < 100) host.playerForms[offset]++;
						if (i > 30 && host.playerForms[offset] > 69) host.playerForms[offset]--;
					} else {
						host.multiplayerPoints[standings[i][0]] += prize;
					}
				}

				for (int i = 0; i < host.playerForms.length; i++)
					host.settings[i + 245] = host.playerForms[i];

				host.commitData();
			}

			break;
		}
		case 120:
			// Tutorial start: the intro (step -1) comes first; openLesson opens the later lessons.
			tutorialStep = -1;
			animFrame = 0;
			phaseFlags[1] = false;
			host.animTick = 0;
			cameraPos[0] = 0;
			cameraPos[1] = 0;
			playerPos[0] = startPosition[0];
			playerPos[1] = startPosition[1];
			break;
		case 121:
			// Lessons 0..3 show their part's gauge (8 in-run, 5 take-off, 6 flight, 7 landing)
			// under its title; the intro and the wrap-up are text only.
			host.animTick = 0;
			if (tutorialStep >= 0 && tutorialStep < 4)
				host.setContent(host.getString(221 + tutorialStep), host.getString(94 + tutorialStep), "TBUTTON",
						tutorialStep == 0 ? 8 : 4 + tutorialStep);
			else
				host.setContent(host.getString(23), host.getString(tutorialStep < 0 ? 93 : 98), null, -1);
			break;
		case 122:
			// The tutorial's result: the distance (half metres) in place of <M>.
			host.animTick = 0;
			host.showPopup(host.getString(23), GameScreen.replaceBetween(host.getString(99), "<M>",
					(jumpDistance >> 1) + ((jumpDistance & 1) == 0 ? ".0" : ".5"), false), null);
			tutorialStep++;
			break;
		case 150:
		case 180: {
			setPhase(100);
			this.outMessage = false;
			this.finalRound = false;
			// Round 0 seats a new field: 14 rivals (elimination) or the rivals ticked on screen 88
			// (custom cup), and the player last. The start list shrinks by three each round.
			int round = phase == 150 ? eliminationRound : customRound;
			if (round == 0) {
				if (phase == 180) {
					entrantCount = 1;
					for (int i = 0; i < host.checked.length; i++)
						if (host.checked[i])
							entrantCount++;
				}
				newCupTable(phase == 150 ? 15 : entrantCount);
			}
			sortStandings();
			startList((phase == 150 ? 15 : entrantCount) - round * 3);
			for (int i = 0; i < standings.length; i++)
				if (standings[i][0] >= 0)
					for (int j = 1; j < standings[0].length; j++)
						standings[i][j] = -1;
			// Round 0 jumps in seat order after its start list; later rounds start at once.
			if (round == 0)
				seatCup();
			else {
				setPhase(110);
				return;
			}
			break;
		}
		case 151:
		case 181: {
			this.finalRound = false;
			this.outMessage = false;
			scoreJumpers(false);
			int round = phase == 151 ? eliminationRound : customRound;
			int count = (phase == 151 ? 15 : entrantCount) - round * 3;
			cupResults(count, round);
			// The last three rows drop out, but the top three stay on the table and in the cup.
			boolean out = !this.upright;
			for (int row = count > 3 ? count - 3 : 0; row < count; row++) {
				if (standings[row][0] == this.playerId && row > 2)
					out = true;
				if (row > 2)
					standings[row][0] = -1;
			}
			if (phase == 151)
				eliminationRound += out ? 11 : 1;
			else
				customRound += out ? 101 : 1;
			break;
		}
		case 160:
			this.outMessage = false;
			this.finalRound = false;
			// Round 0 draws 16 different rivals ((start + 7 * row) % 30) and seats the player in
			// one of the first ten rows. Rows 2p and 2p+1 jump against each other.
			if (knockoutRound == 0) {
				newCupTable(16);
				int start = host.nextRandom(1413 + host.animTick) % 30;
				for (int row = 0; row < 16; row++)
					standings[row][0] = (start + row * 7) % 30;
				standings[host.nextRandom(143 + host.animTick) % 10][0] = this.playerId;
			}
			pairRows(false);
			break;
		case 161: {
			this.finalRound = false;
			this.outMessage = false;
			scoreJumpers(false);
			pairRows(true);
			// host.duelRanking holds the player's pair, winner first: the higher total, a tie
			// going to the second. A fall puts the player second whatever the totals.
			int firstRow = host.cursor << 1;
			int winnerRow = standings[firstRow][5] > standings[firstRow + 1][5] ? firstRow : firstRow + 1;
			host.duelRanking[0] = standings[winnerRow][0];
			host.duelRanking[1] = standings[(firstRow << 1) + 1 - winnerRow][0];
			if (!this.upright && host.duelRanking[0] == this.playerId) {
				host.duelRanking[0] = host.duelRanking[1];
				host.duelRanking[1] = this.playerId;
			}
			// The winners move up to rows 0..pairs-1; the final keeps its pair.
			if (knockoutRound != 3) {
				for (int pair = 0; pair < 8 >> knockoutRound; pair++) {
					int first = pair << 1;
					int winner = standings[standings[first][5] > standings[first + 1][5] ? first : first + 1][0];
					for (int j = 0; j < standings[0].length; j++) {
						standings[first][j] = -1;
						standings[first + 1][j] = -1;
					}
					standings[pair][0] = winner;
				}
			}
			knockoutRound += host.duelRanking[1] == this.playerId ? 11 : 1;
			break;
		}
		default:
			break;
		}
		// The state is assigned only after the switch. A phase that calls setPhase for another
		// phase and then breaks ends in its own number. A phase that returns early keeps whatever
		// the nested call set, so 125 ends in 110 and 175 ends in 171.
		this.state = phase;

	}

	public final void update() {

		if (this.state != 121 && this.state != 122 && this.snowing) {
			int drift = 0;
			// Wind frames 5..7 push snowflakes left, 1..3 push them right, and 0 and 4 not at all.
			// spread widens the respawn band upwind by 2*width*strength/100; for example 240 px
			// and strength 20 give 96.
			if (wind[1] > 4 && wind[1] < 8) drift = -1;
			if (wind[1] > 0 && wind[1] < 4) drift = 1;

			int spread = drift * (viewWidth << 1) * wind[2] / 100;

			for (int index = 0; index < snowflakes.length; index++) {
				if (!phaseFlags[1]) {

					snowflakes[index][0] += drift * wind[2] / 10;
					snowflakes[index][1] += snowflakes[index][2] / 10;

					// Small snowflakes (size below 3) in the lower third may be pushed below the
					// screen, which makes them respawn early.
					if (snowflakes[index][1] > (viewHeight << 1) / 3 && snowflakes[index][2] / 10 < 3
							&& host.nextRandom(snowflakes[index][0] + 8765) % 20 < 2) {
						snowflakes[index][1] += viewHeight;
					}

					if (snowflakes[index][0] < -5) {
						snowflakes[index][0] += viewWidth + 6;
					}

					if (snowflakes[index][0] > viewWidth + 5) {
						snowflakes[index][0] -= viewWidth + 6;
					}

					if (snowflakes[index][0] >= -5 - (drift == 1 ? spread : 0)
							&& snowflakes[index][0] <= viewWidth - (drift == -1 ? spread : 0)
							&& snowflakes[index][1] <= viewHeight) {
						continue;
					}

					snowflakes[index][0] = host.nextRandom(index * 5 + 1347) % (viewWidth + absValue(spread))
							- (drift == 1 ? spread : 0);
				} else {

					// During the run snowflakes slide left by half the step to follow the scrolling.
					if (speed > 0) {
						snowflakes[index][0] -= speed >> 1;
					}

					snowflakes[index][1] += snowflakes[index][2] / 10;

					if (snowflakes[index][1] > (viewHeight << 1) / 3 && snowflakes[index][2] / 10 < 3
							&& host.nextRandom(snowflakes[index][0] + 8765) % 20 < 2) {
						snowflakes[index][1] += viewHeight;
					}

					if (snowflakes[index][0] < -5) {
						snowflakes[index][0] += viewWidth + 6;
					}

					if (snowflakes[index][1] <= viewHeight) {
						continue;
					}

					if (speed > 2) {
						snowflakes[index][0] = host.nextRandom(index * 5 + 1347) % (viewWidth + viewWidth * (speed >> 1) / 2);
					} else {
						snowflakes[index][0] = host.nextRandom(index + 1447) % viewWidth;
					}
				}
				// Respawned snowflakes start at y -10..5 with a new size and colour.
				snowflakes[index][1] = -10 + (host.nextRandom(index * 5 + 1147) & 15);
				snowflakes[index][2] = host.nextRandom((index << 1) + 354) % 5;
				snowflakes[index][2] += 10 * (1 + host.nextRandom(index + 354) % 3);
			}

		}

		// Tutorial: 120 opens the intro. A lesson (121) or the result (122) waits for the action
		// key; each part of the jump opens its lesson once and stays paused until that key.
		if (this.mode == 1) {
			if (this.state == 120) {
				setPhase(121);
				return;
			}
			if (this.state == 121 || this.state == 122) {
				if (host.okPressed || host.fireHeld || host.centerPressed) {
					host.centerPressed = false;
					host.fireHeld = false;
					host.okPressed = false;
					host.popupVisible = false;

					// After the result the tutorial ends as its pause-menu item does.
					if (this.state == 122) {
						if (host.loadInt(64) == 1) {
							host.saveInt(64, 2);
							host.commitData();
							switchScreen(54);
						} else {
							switchScreen(14);
						}
					} else if (tutorialStep < 0) {
						setPhase(110);
					} else if (tutorialStep > 3) {
						setPhase(122);
					} else {
						this.state = returnState;
					}
				}
				return;
			}
			int step = this.state == 110 ? (phaseFlags[2] ? 1 : 0)
					: this.state == 112 || this.state == 113 ? this.state - 110 : -1;
			if (step > tutorialStep) {
				openLesson(step);
				return;
			}
		}

		if (this.state == 100) {
			setPhase(110);
		} else if (this.state == 116) {
			if (host.isDemo && host.bonusCount > 1) {
				host.pendingEffect = 11;
				switchScreen(70);
			} else if (this.mode == 1) {
				openLesson(4);
			} else if (this.pendingDialog) {

				// A key only closes the dialog; the next tick moves on.
				if (host.okPressed || host.fireHeld || host.centerPressed) {
					host.centerPressed = false;
					host.fireHeld = false;
					host.okPressed = false;

					this.pendingDialog = false;
					host.popupVisible = false;
				}

			} else if (this.mode == 2) {
				setPhase(117);
			} else if (this.mode == 3) {
				setPhase(126);
			} else if (this.mode == 4) {
				setPhase(128);
			} else if (this.mode == 8) {
				setPhase(151);
			} else if (this.mode == 7) {
				setPhase(161);
			} else if (this.mode == 11) {
				setPhase(181);
			} else if (this.mode != 9 && this.mode != 10) {
				switchScreen(54);
			} else {
				setPhase(172);
			}
		} else if (this.state == 117) {

			host.moveCursor();

			if (host.okPressed || host.fireHeld || host.centerPressed) {
				host.centerPressed = false;
				host.fireHeld = false;
				host.okPressed = false;

				if (host.currentIndex == 0) {

					if (this.mode == 3) {
						setPhase(125);
					} else if (this.mode == 10) {
						setPhase(175);
					} else {
						setPhase(110);
					}
				} else if (this.mode == 3) {
					switchScreen(8);
				} else if (this.mode == 10) {
					switchScreen(78);
				} else {
					switchScreen(55);
				}

			}

		} else if (this.state == 110) {
			// Wind changes every 31 ticks until the start.
			if (host.animTick % 31 == 0 && !this.phaseFlags[0]) {

				this.wind[1] = (this.wind[0] << 1) + host.nextRandom(23451 + host.animTick) % 3;

				// While wind[3] is 0 and the countdown is below a random 20..80 ticks, bases
				// 0, 1 and 2 force frames 0, 7 and 6.
				if (this.wind[3] == 0 && countdownTimers[0] < (1 + (host.nextRandom(563) & 3)) * 20) {
					if (this.wind[0] == 0) {
						this.wind[1] = 0;
					} else if (this.wind[0] == 1) {
						this.wind[1] = 7;
					} else if (this.wind[0] == 2) {
						this.wind[1] = 6;
					}
				}
				// For base 3 the frame is set to 3 at most once. Adding 100 to wind[3]
				// blocks both overrides from then on.
				if (this.wind[3] < 100 && this.wind[0] == 3 && (host.nextRandom(563) & 7) > 5) {
					this.wind[1] = 3;
					this.wind[3] += 100;
				}

				if (this.wind[1] >= 8 || this.wind[1] < 0)
					this.wind[1] = 0;

				// wind[3] counts the wind changes that land on frames 0, 6 or 7.
				if (this.wind[1] >= 6 || this.wind[1] == 0) this.wind[3]++;

				// Strength takes a random walk held within 1..29 tenths of m/s.
				if ((host.nextRandom(2347) & 1) == 0) {
					this.wind[2] = this.wind[2] + host.nextRandom(234 + host.animTick) % 6;
					if (this.wind[2] > 29)
						this.wind[2] = 29;
				} else {
					this.wind[2] = this.wind[2] - host.nextRandom(2345 + host.animTick) % 6;
					if (this.wind[2] < 1)
						this.wind[2] = 1;
				}

			}

			// The lead-in starts with the timer at 1, so after about two ticks the countdown gets
			// 220 ticks. Paint shows the timer divided by 20, so it counts 10 down to 0.
			if (countdownFlags[0] && countdownTimers[0] < 0) {
				countdownFlags[0] = false;
				countdownFlags[1] = true;
				countdownTimers[0] = 220;
			}

			if (countdownFlags[0] || countdownFlags[1]) {
				countdownTimers[0]--;
			}
			// Once the run starts the gauge slides away while countdownTimers[1] grows to half the
			// gauge height. The increment on countdownTimers[0] holds the count still in the
			// meantime.
			if (phaseFlags[1]) {
				if (gaugeImage != null && this.countdownTimers[1] <= this.gaugeImage.getHeight() >> 1) {
					countdownTimers[1]++;
					countdownTimers[0]++;
				} else {
					countdownFlags[1] = false;
				}
			}
			// When the countdown runs out without a tap, the run starts exactly as a tap would
			// start it below. Both blocks must set the same flags and bar values; the bar starts
			// at 500 or 501 and moves 9+barSpeedBonus per tick.
			if (countdownFlags[1] && countdownTimers[0] == 0 && !phaseFlags[1]) {
				host.animTick = 0;
				phaseFlags[1] = true;
				phaseFlags[0] = true;

				inrunBar[0] = 500 + (host.nextRandom(571) & 1);
				inrunBar[1] = ((host.nextRandom(571) & 1) == 0 ? -1 : 1) * (9 + barSpeedBonus);
				inrunBar[2] = 10;
			}

			if (pendingDialog) {

				// While a dialog is open this cancels the decrement above, so the countdown
				// pauses.
				countdownTimers[0]++;

				if (host.fireHeld || host.centerPressed) {
					host.centerPressed = false;
					host.fireHeld = false;
					pendingDialog = false;
				}

			}

			// A tap before the run starts is consumed either way. It only starts the run during
			// the real countdown, never during the lead-in.
			if ((host.fireHeld || host.centerPressed) && !phaseFlags[1]) {
				host.centerPressed = false;
				host.fireHeld = false;

				if (!phaseFlags[1] && countdownFlags[1]) {

					host.animTick = 0;
					phaseFlags[1] = true;
					phaseFlags[0] = true;

					inrunBar[0] = 500 + (host.nextRandom(571) & 1);
					inrunBar[1] = ((host.nextRandom(571) & 1) == 0 ? -1 : 1) * (9 + barSpeedBonus);
					inrunBar[2] = 10;
				}

			}

			// In-run balance bar swings until the player taps to reverse it.
			if (phaseFlags[1] && phaseFlags[0] && !phaseFlags[2]
					&& playerPos[0] + 40 + 20 <= takeoffZone[0]) {

				inrunBar[2]++;
				inrunBar[3]++;

				if (host.animTick > 10) {
					inrunBar[0] += inrunBar[1];
				}

				if (inrunBar[0] > 630 + difficultyOffset || inrunBar[0] < 370 - difficultyOffset) {
					inrunBar[4]++;
				}

				// At either end the marker is set 10 back inside (990 to 980, below 10 to 20)
				// without reversing its direction.
				if (inrunBar[0] > 990) {
					inrunBar[0] = 980;
				}

				if (inrunBar[0] < 10) {
					inrunBar[0] = 20;
				}

				if (host.fireHeld || host.centerPressed) {
					host.centerPressed = false;
					host.fireHeld = false;

					inrunBar[1] = (inrunBar[1] > 0 ? -1 : 1) * (10 + barSpeedBonus);
					inrunBar[2] = 0;
				}

			}

			if (this.playerPos[0] >= takeoffZone[0]) {
				phaseFlags[2] = true;
			}

			// takeoffTiming is the percentage of the take-off zone covered: 0 at takeoffZone[0] and 100 at
			// the ramp end. A tap records the value from the previous tick.
			previousTiming = takeoffTiming;
			if (phaseFlags[2])
				takeoffTiming = (playerPos[0] - takeoffZone[0]) * 100 / takeoffZone[1];

			if ((host.fireHeld || host.centerPressed) && phaseFlags[1]) {
				host.centerPressed = false;
				host.fireHeld = false;

				recordedValues[3] = previousTiming;

				// A tap at 40% or less is consumed without effect.
				if (phaseFlags[2] && takeoffTiming > 40) {
					setPhase(112);
				}

			}

		} else if (this.state == 112) {

			if (this.cameraOffset[0] < -40)
				cameraOffset[2] = 2;

			if (cameraOffset[2] == 1) {
				cameraOffset[0] -= 5;
				cameraOffset[1] += 5;
			}

			if (cameraOffset[2] == 2) {
				cameraOffset[0]++;
				cameraOffset[1]--;
			}

			int pullOutEnd = 0;
			if (kPoint > 120) pullOutEnd = -30;
			if (cameraOffset[2] == 2 && cameraOffset[0] > pullOutEnd) {
				cameraOffset[2] = 3;
				if (cameraOffset[0] > 0) {
					cameraOffset[0] = 0;
					cameraOffset[1] = 0;
				}
			}

			if (this.panelAnim < 20) {
				panelAnim += 2;
			}

			if (this.panelAnim > 20) {
				panelAnim = 20;
			}

			// The flight bar behaves like the in-run bar: it starts moving after 10 ticks and uses
			// the same window.
			flightBar[2]++;

			if (host.animTick > 10) {
				flightBar[0] += flightBar[1];
			}
			// Every 16 ticks, while the bar is more than 10 outside the window, all flight points
			// shift 10 px back and the landing y is put back on the slope.
			if ((host.animTick & 15) == 1
					&& (flightBar[0] > 630 + difficultyOffset + 10 || flightBar[0] < 370 - difficultyOffset - 10)) {
				for (int i = 0; i < flightPath.length; i++) {
					flightPath[i][0] -= 10;
				}
				int segment = segmentAt(flightPath[markers[0] + 4][0]);
				flightPath[markers[0] + 4][1] = (trackPoints[segment + 1][1] - trackPoints[segment][1])
						* (flightPath[markers[0] + 4][0] - trackPoints[segment][0])
						/ (trackPoints[segment + 1][0] - trackPoints[segment][0])
						+ trackPoints[segment][1];
			}

			if (flightBar[0] > 630 + difficultyOffset || flightBar[0] < 370 - difficultyOffset) {
				flightBar[4]++;
				phaseFlags[3] = false;
			}

			if (flightBar[0] > 990) {
				flightBar[0] = 980;
			}

			if (flightBar[0] < 10) {
				flightBar[0] = 20;
			}

			if (this.animFrame < 20)
				animFrame++;

			if (phaseFlags[4]) {
				flightBar[3]++;

				this.recordedValues[1] += flightBar[0];

				// The lean is (position-200)/85, held in 0..7. For example 500 gives 3, which is
				// animFrame 20 within 17..24.
				int lean = (flightBar[0] - 200) / 85;

				if (flightBar[0] < 200 || lean < 0) {
					lean = 0;
				}

				if (flightBar[0] > 800 || lean > 7) {
					lean = 7;
				}

				if (this.animFrame >= 17 && this.animFrame <= 24)
					this.animFrame = lean + 17;

				if (host.fireHeld || host.centerPressed) {
					host.centerPressed = false;
					host.fireHeld = false;

					flightBar[1] = (flightBar[1] > 0 ? -1 : 1) * (9 + barSpeedBonus);
					flightBar[2] = 0;
				}

			}

		} else if (this.state == 113) {

			if (this.panelAnim < 40)
				panelAnim += 2;

			if (cameraOffset[2] == 3) {
				cameraOffset[0]++;
				cameraOffset[1]--;
			}

			if (cameraOffset[2] == 3 && cameraOffset[0] > 0) {
				cameraOffset[0] = 0;
				cameraOffset[1] = 0;
				cameraOffset[2] = 4;
			}

			previousTiming = this.landingTiming;

			if (!this.landingTapped) {
				// Landing progress is the percentage over the last 160-offsetX px before the
				// landing point. With offsetX 0, a player 80 px away gets 50.
				this.landingTiming = (this.playerPos[0] - (this.flightPath[this.markers[0] + 4][0] + this.offsetX - 160)) * 100
						/ (160 - this.offsetX);
			}

			if (this.landingTiming < 0)
				this.landingTiming = 1;

			this.animFrame = 24 + this.landingTiming / 20;

			if ((host.fireHeld || host.centerPressed) && !this.landingTapped) {
				host.centerPressed = false;
				host.fireHeld = false;

				phaseFlags[5] = false;

				this.recordedValues[2] = previousTiming;

				// The landing tap counts as a telemark only inside the take-off window (65..95 at
				// the middle setting). A tap at 95 or later does not count.
				if (this.landingTiming > 95 - (30 + difficultyAdjust) && this.landingTiming < 95) {
					this.telemark = true;
				} else {
					this.telemark = false;
				}

				this.landingTapped = true;

				this.tapGroundGap = this.groundGap;

			}

			if (this.landingTapped) {

				// After the tap, landingTiming climbs 25 per tick, using the gap from tap time. Above
				// 73 the player is put on the ground and the outrun starts.
				if (this.landingTiming > 73) {

					this.playerPos[0] += this.groundGap >> 2;

					int gap = heightAboveGround();

					this.playerPos[1] += gap + 2;

					this.cameraPos[0] += this.groundGap >> 2;
					this.cameraPos[1] += gap + 2;

					this.animFrame = 29;

					setPhase(115);

					return;
				}
				this.landingTiming += 25;

				this.playerPos[0] += this.tapGroundGap >> 4;
				this.playerPos[1] += this.tapGroundGap >> 2;

				this.cameraPos[0] += this.tapGroundGap >> 4;
				this.cameraPos[1] += this.tapGroundGap >> 2;

			}

		} else if (this.state == 115) {

			if (this.panelAnim < 40)
				panelAnim += 2;

			if (this.currentSegment == this.markers[1] - 1 || this.currentSegment == this.markers[1]
					|| this.currentSegment == this.markers[1] + 1) {
				this.animFrame = 30;
			}

			if (this.currentSegment == this.markers[2]) {

				// In the markers[2] zone, while speed is above 4, the landing animation runs if
				// the distance is at least 90% of 2*kPoint; otherwise frame 35 is shown. At speed 4
				// or below, speed drops by one every 4 ticks and frame 55 is held.
				if (this.speed > 4) {
					if (this.jumpDistance > (this.kPoint << 1) - (this.kPoint << 1) / 10) {

						if (landingAnimating && (host.animTick & 3) == 1) {

							this.animFrame++;

							if (this.animFrame == 35 || this.animFrame == 52
									|| this.animFrame == 55) {
								landingAnimating = false;
								this.animFrame = 55;
							}

							if (this.speed > 2 && !landingAnimating) {
								landingAnimating = true;
								this.animFrame = 33;
							}

							int draw = host.nextRandom(342 + host.animTick + this.speed);
							if (this.animFrame == 33) {
								if (draw % 3 == 1) this.animFrame = 50;
								if (draw % 3 == 2) this.animFrame = 52;
							}

						}

					} else {
						this.animFrame = 35;
					}

				} else {
					if ((host.animTick & 3) == 1) {
						this.speed--;
					}
					this.animFrame = 55;
				}

			}

			// A tap, or reaching the markers[2] zone, gives the marks once. Another tap, or 60
			// ticks after stopping, moves to 116.
			if (!this.resultsReady && (host.fireHeld || host.centerPressed)) {
				host.centerPressed = false;
				host.fireHeld = false;

				computeJudgeMarks();

				host.animTick = 0;
			}

			if (this.currentSegment == this.markers[2] && !this.resultsReady) {
				computeJudgeMarks();

				host.animTick = 0;
			}

			if (this.speed < 1) {
				this.idleTicks++;
				if (this.idleTicks > 60) {
					this.idleTicks = 0;
					setPhase(116);
				}
			}

			if (this.resultsReady && (host.fireHeld || host.centerPressed)) {
				host.centerPressed = false;
				host.fireHeld = false;

				setPhase(116);
			}
		} else if (this.state == 114) {

			if (this.panelAnim < 40)
				panelAnim += 2;

			if (this.currentSegment == this.markers[2]) {
				if (this.animFrame < 49) {
					this.animFrame++;
				} else {
					this.animFrame = 49;
				}
			} else if (this.speed > 1) {
				if (this.animFrame < 42) {
					this.animFrame++;
				} else if (this.animFrame < 48) {
					if ((host.animTick & 3) == 1) {
						this.animFrame++;
					}
				} else {
					this.animFrame -= 6;
				}
			}

			// After a fall, the run brakes by 3 per tick in the markers[1] zone and by 5 in
			// markers[2]. The marks are given on entering markers[1].
			if (this.currentSegment == this.markers[1] && this.speed > 0) {

				if (!this.resultsReady)
					computeJudgeMarks();

				this.speed -= 3;
			}

			if (this.currentSegment == this.markers[2] && this.speed > 0) {
				this.speed -= 5;
			}

			if (this.speed < 1) {
				this.idleTicks++;

				if (this.idleTicks > 60) {
					this.idleTicks = 0;
					setPhase(116);
				}

			}

			if (this.resultsReady && (host.fireHeld || host.centerPressed)) {
				host.centerPressed = false;
				host.fireHeld = false;

				setPhase(116);
			}
		} else if (this.state != 125 && this.state != 127 && this.state != 150 && this.state != 160
				&& this.state != 180 && this.state != 170 && this.state != 175) {
			if (this.state == 126 || this.state == 128
					|| this.state == 151 || this.state == 161 || this.state == 181
					|| this.state == 173 || this.state == 176) {

				if (!this.outMessage) {
					host.updateScroll();
					host.moveCursor();
				}

				if (host.fireHeld || host.backPressed || host.centerPressed) {
					host.centerPressed = false;
					host.backPressed = false;
					host.fireHeld = false;
					host.achievementsDirty = false;
					host.popupVisible = false;

					// The first key after outMessage only closes the message.
					if (host.achievementUnlocked)
						host.achievementUnlocked = false;
					else if (this.state == 151 || this.state == 161 || this.state == 181)
						nextCupRound();
					else
					if (this.outMessage) {
						this.outMessage = false;
					} else if (!this.finalRound && this.playerIndex < 30 || this.state == 181) {

						this.finalRound = true;

						if (this.state != 173 && this.state != 176) {
							setPhase(110);
						} else {
							this.currentHuman = 0;
							while (!this.humanIn[this.currentHuman]) this.currentHuman++;
							setPhase(171);
						}
					} else if (this.state == 126) {
						setPhase(117);
					} else if (this.state == 128) {
						switchScreen(64);
					} else if (this.state == 173) {
						switchScreen(81);
					} else if (this.state == 176) {
						setPhase(117);
					} else {
						switchScreen(54);
					}

				}

			}
		} else {
			host.updateScroll();

			if (host.fireHeld || host.okPressed || host.centerPressed) {
				host.centerPressed = false;
				host.okPressed = false;
				host.fireHeld = false;
				if (this.state != 170 && this.state != 175) {
					setPhase(110);
				} else {
					setPhase(171);
				}
			}
		}

		if (this.state == 171 && (host.fireHeld || host.backPressed || host.centerPressed)) {
			host.centerPressed = false;
			host.backPressed = false;
			host.fireHeld = false;

			setPhase(110);
		}

		// On the track, each tick moves speed px toward the next track point, with the segment
		// length taken from integerSqrt.
		if (phaseFlags[1]) {

			if (this.state == 110 || this.state == 115 || this.state == 114) {

				int seg = findSegment(false);

				this.currentSegment = segmentType(false);

				int nextX;
				int nextY;
				if (speed > 0) {
					// nextY advances by speed*dy/length, and nextX is taken from the line through
					// the next point. If that passes the point, nextY follows the following
					// segment.
					nextY = speed * (trackPoints[seg + 1][1] - playerPos[1])
							/ integerSqrt((trackPoints[seg + 1][1] - playerPos[1])
									* (trackPoints[seg + 1][1] - playerPos[1])
									+ (trackPoints[seg + 1][0] - playerPos[0])
									* (trackPoints[seg + 1][0] - playerPos[0]))
							+ playerPos[1];

					// On a segment with no height change the step is taken along x alone.
					if (trackPoints[seg + 1][1] - playerPos[1] != 0) {
						nextX = (nextY - trackPoints[seg + 1][1]) * (trackPoints[seg + 1][0] - playerPos[0])
								/ (trackPoints[seg + 1][1] - playerPos[1]) + trackPoints[seg + 1][0];
					} else {
						nextX = playerPos[0] + speed;
					}

					if (nextX > trackPoints[seg + 1][0] && seg + 2 < trackPoints.length) {
						nextY = (trackPoints[seg + 2][1] - trackPoints[seg + 1][1]) * (nextX - trackPoints[seg + 1][0])
								/ (trackPoints[seg + 2][0] - trackPoints[seg + 1][0]) + trackPoints[seg + 1][1];
					}

					if (nextX == playerPos[0]) {
						nextX += speed;
						int rise = (nextX - trackPoints[seg][0]) * (trackPoints[seg + 1][1] - trackPoints[seg][1])
								/ (trackPoints[seg + 1][0] - trackPoints[seg][0]);
						nextY = trackPoints[seg][1] + rise;
					}

					// A point above the ground line is put on the ground, since y grows downward.
					int groundY = (nextX - trackPoints[seg][0]) * (trackPoints[seg + 1][1] - trackPoints[seg][1])
							/ (trackPoints[seg + 1][0] - trackPoints[seg][0]) + trackPoints[seg][1];

					if (groundY - nextY > 0) {
						nextY = groundY;
					}

				} else {
					nextX = playerPos[0];
					nextY = playerPos[1];
				}

				// From the segment before the take-off on, the in-run moves horizontally by speed.
				if (seg + 1 >= markers[0] && state == 110) {
					nextX = playerPos[0] + speed;
					nextY = playerPos[1];
				}

				// In-run speed grows with x: 2 at the start and 13 at the take-off point, for
				// example 7 halfway.
				if (playerPos[0] <= trackPoints[markers[0]][0]) {
					speed = 2 + playerPos[0] * 11 / trackPoints[markers[0]][0];
				}

				if (currentSegment == markers[2] && speed > 4 && state == 115) {

					int zone1Start = 0;
					int zone2Start = 0;

					for (int i = 0; i < trackPoints.length; i++) {
						if (zone1Start == 0 && trackPoints[i][2] == markers[1]) {
							zone1Start = i;
						}

						if (zone2Start == 0 && trackPoints[i][2] == markers[2]) {
							zone2Start = i;
						}
					}

					// The outrun brakes from 13 by 9 over four back-image widths; for example
					// width 50 and 100 px in gives 9. Without that width, speed reaches 0 at the
					// middle of the last landing segment.
					if (markers[4] > 0) {

						int brakeLength = markers[4] << 2;

						if (playerPos[0] - trackPoints[zone2Start][0] > 0) {
							speed = 13 - (playerPos[0] - trackPoints[zone2Start][0]) * 9 / brakeLength;
						}
					} else {
						speed = 13 - (playerPos[0] - trackPoints[zone1Start][0]) * 13
								/ (trackPoints[zone2Start + 1][0] - (trackPoints[zone2Start + 1][0] - trackPoints[zone2Start][0] >> 1)
										- trackPoints[zone1Start][0]);
					}

				}

				if (seg + 1 == markers[0] && nextX > trackPoints[markers[0]][0]) {
					nextY = playerPos[1];
				}

				// Reaching the ramp end without a tap, or with takeoffTiming above 98, forces take-off
				// with takeoffTiming 0. setPhase(112) turns that into the fixed 10..17 penalty.
				if ((seg == markers[0] || seg + 1 == markers[0] || takeoffTiming > 98)
						&& nextX > trackPoints[markers[0]][0] && state == 110) {
					recordedValues[0] = 98;

					nextY = playerPos[1];
					takeoffTiming = 0;
					phaseFlags[2] = false;

					setPhase(112);
				}

				this.currentSegment = segmentType(false);

				if (this.state == 110) {
					if (animFrame < 3) {
						this.animFrame++;
					} else if (this.animFrame < 17) {
						switch (this.currentSegment) {
						case 0:
							this.animFrame = 3;
							break;

						case 1:
							this.animFrame = 4;
							break;

						case 2:
							this.animFrame = 5;
							break;

						case 3: {
							this.animFrame = 5;

							int span = trackPoints[findSegment(false) + 1][0] - trackPoints[findSegment(false)][0];
							int step;
							for (step = 0; step < 6 && playerPos[0] > trackPoints[findSegment(false)][0] + span / 5 * step; step++) {
							}

							this.animFrame += step;

							if (this.animFrame > 10) {
								this.animFrame = 10;
							}

							break;
						}

						case 8:
						case 9: {
							this.animFrame = 11;
							short rampStart;
							if (this.currentSegment == 9) rampStart = trackPoints[findSegment(false) - 1][0];
							else rampStart = trackPoints[findSegment(false)][0];

							int span = trackPoints[markers[0]][0] - rampStart;

							int step;
							for (step = 0; step < 6 && playerPos[0] > rampStart + span / 5 * step; step++) {
							}
							this.animFrame += step;

							if (this.animFrame > 15) {
								this.animFrame = 15;
							}

							break;
						}
						default:
							break;
						}

					}

				}
				// At low speed (speed below 4) the camera lags behind, then catches up by a
				// quarter of each step. The offsets never go positive.
				if (this.state == 110 && nextX > 0) {
					if (this.speed < 4) {
						this.cameraOffset[0] -= (nextX - this.playerPos[0]) * (4 - this.speed) / 4;
						this.cameraOffset[1] -= (nextY - this.playerPos[1]) * (4 - this.speed) / 4;
					} else if (this.cameraOffset[0] < 0 || this.cameraOffset[1] < 0) {
						if (this.cameraOffset[0] < 0) {
							this.cameraOffset[0] += nextX - this.playerPos[0] >> 2;
						}
						if (this.cameraOffset[1] < 0) {
							this.cameraOffset[1] += nextY - this.playerPos[1] >> 2;
						}
					}

					if (this.cameraOffset[0] > 0) {
						this.cameraOffset[0] = 0;
					}

					if (this.cameraOffset[1] > 0) {
						this.cameraOffset[1] = 0;
					}
				}
				// The camera moves by the same delta as the player, so the player keeps its screen
				// position.
				this.cameraPos[0] += nextX - this.playerPos[0];
				this.cameraPos[1] += nextY - this.playerPos[1];

				this.playerPos[0] = nextX;
				this.playerPos[1] = nextY;

				this.groundGap = heightAboveGround();

				// If the ground gap is larger than 3 px either way, the player is moved onto the
				// ground at once.
				if ((this.state == 113 || this.state == 114 || this.state == 115)
						&& (this.groundGap > 3 || this.groundGap < -3)) {
					this.playerPos[1] += this.groundGap;
					this.cameraPos[1] += this.groundGap;
				}

				int trackelev = (playerPos[0] - 13 - trackPoints[seg][0])
						* (trackPoints[seg + 1][1] - trackPoints[seg][1])
						/ (trackPoints[seg + 1][0] - trackPoints[seg][0])
						+ trackPoints[seg][1];

				if (this.state == 114) {
					if (this.speed > 6) {
						// Particles are emitted after a fall only while speed is above 6.
						// Otherwise they are emitted from take-off until the markers[2] zone, with
						// an extra one while lastSkiFrame is 30.
						spawnParticles(playerPos[0] - -13, trackelev + 10, -13 + (speed >> 1), -4);
					}
				} else if (this.state >= 112 && this.currentSegment < markers[2]) {

					spawnParticles(playerPos[0] - 13, trackelev, -13, -4);

					if (lastSkiFrame == 30)
						spawnParticles(playerPos[0] - 13, trackelev + 10, -13, 1);

				}

				// Particles move by their velocity and age by one per tick; a life of 0 means the
				// slot is unused.
				for (int i = 0; i < particleCount; i++) {
					if (particleLife[i] > 0) {
						particleX[i] += particleVx[i];
						particleY[i] += particleVy[i];
						particleLife[i]--;
					}
				}

			}

			// In flight the stepping is the same as on the track but follows flightPath. Zero
			// denominators are replaced by 1.
			if (this.state == 112 || this.state == 113) {

				int leg = findSegment(true);

				this.currentSegment = leg;

				int nextY = speed * (flightPath[leg + 1][1] - playerPos[1])
						/ integerSqrt((flightPath[leg + 1][1] - playerPos[1]) * (flightPath[leg + 1][1] - playerPos[1])
								+ (flightPath[leg + 1][0] - playerPos[0]) * (flightPath[leg + 1][0] - playerPos[0]))
						+ playerPos[1];

				int nextX = (nextY - flightPath[leg + 1][1]) * (flightPath[leg + 1][0] - playerPos[0])
						/ (flightPath[leg + 1][1] - playerPos[1] == 0 ? 1 : flightPath[leg + 1][1] - playerPos[1])
						+ flightPath[leg + 1][0];

				if (nextX > flightPath[leg + 1][0] && leg + 2 < flightPath.length) {
					nextY = (flightPath[leg + 2][1] - flightPath[leg + 1][1]) * (nextX - flightPath[leg + 1][0])
							/ (flightPath[leg + 2][0] != flightPath[leg + 1][0]
									? flightPath[leg + 2][0] - flightPath[leg + 1][0] : 1)
							+ flightPath[leg + 1][1];
				}

				if (nextX == playerPos[0]) {

					nextX += speed;

					int rise = (nextX - flightPath[leg][0]) * (flightPath[leg + 1][1] - flightPath[leg][1])
							/ (flightPath[leg + 1][0] - flightPath[leg][0]);

					nextY = flightPath[leg][1] + rise;
				}

				cameraPos[0] += nextX - playerPos[0];
				cameraPos[1] += nextY - playerPos[1];

				playerPos[0] = nextX;
				playerPos[1] = nextY;

				groundGap = heightAboveGround();

				offsetX = 0;
				// offsetX goes from 0 to 60 depending on where the landing point sits between
				// landingMarks[0] and [4]; halfway gives 30. The landing window moves with it.
				if (flightPath[markers[0] + 4][0] > landingMarks[4]) offsetX = 60;
				else if (flightPath[markers[0] + 4][0] < landingMarks[0]) offsetX = 0;
				else offsetX = 100 * (flightPath[markers[0] + 4][0] - landingMarks[0])
						/ (landingMarks[4] - landingMarks[0]) * 60 / 100;

				// The flight bar ends 220 px before the landing point plus offsetX, and the
				// landing phase starts 160 px before it.
				if (playerPos[0] > flightPath[markers[0] + 4][0] + offsetX - 220 && this.state == 112) {
					this.phaseFlags[4] = false;
				}

				if (playerPos[0] > flightPath[markers[0] + 4][0] + offsetX - 160 && this.state == 112) {
					this.setPhase(113);
				}

				// Touching the ground before the landing tap is a fall.
				if (groundGap < 1 && playerPos[0] > trackPoints[markers[0]][0] && !this.landingTapped) {

					this.playerPos[1] += groundGap;
					this.cameraPos[1] += groundGap;

					this.recordedValues[2] = 99;

					this.setPhase(114);
				}

			}
		}

	}

	public final void paint(Graphics graphics) {

		graphics.setClip(0, 0, viewWidth, viewHeight);

		// Scene states draw the hill. All other states clear to host.colors[0] and draw their
		// dialog, menu or table.
		boolean inScene = this.state == 110 || this.state == 112 || this.state == 113
				|| this.state == 114 || this.state == 115 || this.state == 116;
		// The tutorial's pop-ups sit over the paused jump.
		inScene = inScene || this.state > 119 && this.state < 123;

		if (inScene) {

			Graphics gfx = graphics;
			gfx.setClip(0, 0, viewWidth, viewHeight);

			gfx.setColor(15858174);
			gfx.fillRect(0, 0, viewWidth, viewHeight);

			gfx.setColor(14737639);
			gfx.fillRect(0, (viewHeight >> 2) - 80, viewWidth, (viewHeight >> 1) + (viewHeight >> 2) + 80);

			FlagLoader.drawBar(gfx, 0, 0, viewWidth, viewHeight >> 1, 13489897, 14737639, true);

			gfx.setColor(13488617);
			gfx.fillRect(0, (viewHeight * 3 >> 2) - 1, viewWidth, (viewHeight >> 1) + 2);

			FlagLoader.drawBar(gfx, 0, viewHeight >> 1, viewWidth, viewHeight >> 2, 16711422, 13488617, true);

			gfx.setClip(0, 0, viewWidth, viewHeight);

			mountains.draw(gfx, 0, -(viewHeight >> 3) - (viewHeight >> 5), 0, 0);

			int originX = screenOffset[0] - cameraOffset[0];
			int originY = screenOffset[1] - cameraOffset[1];

			int baseX = originX - cameraPos[0];
			int baseY = originY - cameraPos[1];

			gfx.setColor(14211812);

			// Ground fill is drawn under each tile from 3/4 of its image height down. The loop
			// stops after the first tile of an item at or past markers[3] by pushing v out of
			// range.
			for (int v = firstVisible; v < trackSegments.length; v++) {
				int x1 = originX + trackSegments[v][1] - cameraPos[0];
				int y1 = originY + trackSegments[v][2] - cameraPos[1];

				int w = segmentImages[trackSegments[v][0]].getWidth();
				int fillDepth = segmentImages[trackSegments[v][0]].getHeight() * 3 >> 2;

				if (trackSegments[v][0] >= 0 && x1 > 0 - w && x1 <= viewWidth) {
					gfx.fillRect(x1, y1 + fillDepth, w, viewHeight - (y1 + fillDepth));
				}

				if (trackSegments[v][0] >= markers[3])
					v += 10000;
			}

			int firstBackX = baseX + backItems[0][1];
			int firstBackY = baseY + backItems[0][2];

			if (firstBackX > 0 - (viewWidth >> 1) && firstBackX <= viewWidth && backItems[0][0] >= 0
					&& backImages[backItems[0][0]] != null && firstBackX > 0 - backImages[backItems[0][0]].getWidth()) {
				gfx.drawImage(backImages[backItems[0][0]], firstBackX, firstBackY, 20);
			}

			for (int i = 0; i < signPositions.length; i++) {

				int signX = baseX + signPositions[i][0];
				int signY = baseY + signPositions[i][1];

				if ((signPositions[i][0] != -1 || signPositions[i][1] != -1)
						&& signX > 0 - signImage.getWidth() && signX <= viewWidth) {
					gfx.drawImage(signImage, signX, signY, 20);
				}

			}

			boolean onScreen = false;
			// The first tile on screen is stored in firstVisible so later paints start there, and
			// scanning stops at the first tile off screen after it. Phases 100 and 110 reset it.
			for (int v = firstVisible; v < trackSegments.length; v++) {

				int x1 = originX + trackSegments[v][1] - cameraPos[0];
				int y1 = originY + trackSegments[v][2] - cameraPos[1];

				if (trackSegments[v][0] >= 0 && x1 > 0 - segmentImages[trackSegments[v][0]].getWidth() && x1 <= viewWidth) {

					if (!onScreen) {
						firstVisible = v;
					}

					onScreen = true;

					gfx.drawImage(segmentImages[trackSegments[v][0]], x1, y1, 20);

					if (kPointImage != null) {

						if (v > 0 && trackSegments[v - 1][1] < landingMarks[0]
								&& trackSegments[v + 1][1] + segmentImages[trackSegments[v + 1][0]].getWidth() > landingMarks[0]) {

							int x2 = originX + landingMarks[0] - cameraPos[0];
							int y2 = originY + landingMarks[3] - cameraPos[1];

							gfx.drawImage(kPointImage, x2, y2, 20);
						}

					} else if (v > 0 && trackSegments[v][1] < landingMarks[0]
							&& trackSegments[v][1] + segmentImages[trackSegments[v][0]].getWidth() > landingMarks[0]) {

						int x2 = originX + landingMarks[0] - cameraPos[0];
						int y2 = originY + landingMarks[3] - cameraPos[1];

						int tileHeight = segmentImages[trackSegments[v][0]].getHeight();

						gfx.setColor(14615042);
						gfx.drawLine(x2, y2, x2 - segmentImages[trackSegments[v][0]].getWidth(),
								y2 + tileHeight - (tileHeight >> 2) - (tileHeight >> 3));
					}

				} else if (onScreen) {
					break;
				}

			}

			int shadowBaseX = originX - cameraPos[0];
			int shadowBaseY = originY - cameraPos[1];

			if (state == 112 || state == 113) {
				gfx.setColor(11711218);
				gfx.setClip(0, 0, viewWidth, viewHeight);

				// The shadow is drawn only while over the landing slope past the take-off.
				int shadowIndex = currentSegment - markers[0];
				if (shadowIndex >= 0 && shadowIndex < shadowImages.length) {
					int playerX = playerPos[0];
					int segment = segmentAt(playerX);
					if (segment > markers[0]) {
						int spanX = trackPoints[segment + 1][0] - trackPoints[segment][0];
						int spanY = trackPoints[segment + 1][1] - trackPoints[segment][1];
						int safeSpanX = spanX == 0 ? 1 : spanX;
						int groundY = trackPoints[segment][1] + spanY * (playerX - trackPoints[segment][0]) / safeSpanX;

						if (shadowImages[shadowIndex] != null) {
							gfx.drawImage(shadowImages[shadowIndex], shadowBaseX + playerX - 20, shadowBaseY + groundY, 20);
						}
					}
				}

			}

			// crowdFrames advance every 4 ticks and cycle 1..10. The frame below maps this to 1..5
			// and back, and uses 0 after a fall or below 90% of 2*kPoint.
			if (state == 115 && (host.animTick & 3) == 1) {

				for (int i = 0; i < crowdFrames.length; i++) {
					crowdFrames[i]++;

					if (crowdFrames[i] > 10)
						crowdFrames[i] = 1;
				}

			}

			int frame = 0;

			// crowdImages holds 6 frames stacked vertically, frameHeight high each.
			int frameHeight = crowdImages[0].getHeight() / 6;

			int crowdLeft = originX + crowdStartX - cameraPos[0];

			if (crowdLeft <= viewWidth) {
				gfx.setColor(10725033);
				gfx.setClip(0, 0, viewWidth, viewHeight);
				gfx.fillRect(crowdLeft + 60, originY + crowdPositions[0][2] - cameraPos[1] - (frameHeight >> 1), viewWidth - crowdLeft - 60,
						frameHeight + (frameHeight >> 1));
			}

			for (int i = 0; i < crowdPositions.length; i++) {

				int crowdX = originX + crowdPositions[i][1] - cameraPos[0];
				int crowdY = originY + crowdPositions[i][2] - cameraPos[1];

				int imageIndex = crowdPositions[i][0];

				if (imageIndex >= 0 && crowdX > 0 - crowdImages[imageIndex].getWidth() - 140 && crowdX <= viewWidth) {

					if (state != 114 && jumpDistance > (kPoint << 1) - (kPoint << 1) / 10) {
						frame = crowdFrames[imageIndex] > 5 ? 11 - crowdFrames[imageIndex] : crowdFrames[imageIndex];
					}

					for (int row = 0; row >= 0; row--) {

						gfx.setClip(crowdX + 140 + row * 20, crowdY - frameHeight - frameHeight * row,
								crowdImages[imageIndex].getWidth(), crowdImages[imageIndex].getHeight() / 6);

						gfx.drawImage(crowdImages[imageIndex], crowdX + 140 + row * 20,
								crowdY - frameHeight - frameHeight * row - crowdImages[imageIndex].getHeight() / 6 * frame, 20);

						gfx.setClip(crowdX + 30 + row * 20, crowdY - (frameHeight << 1) / 3 - frameHeight * row,
								crowdImages[0].getWidth(), crowdImages[0].getHeight() / 6);

						gfx.drawImage(crowdImages[0], crowdX + 20 + row * 20,
								crowdY - (frameHeight << 1) / 3 - frameHeight * row - crowdImages[0].getHeight() / 6 * frame, 20);

						gfx.setClip(crowdX + 80 + row * 20, crowdY - frameHeight / 3 - frameHeight * row,
								crowdImages[0].getWidth(), crowdImages[0].getHeight() / 6);

						gfx.drawImage(crowdImages[0], crowdX + 80 + row * 20,
								crowdY - frameHeight / 3 - frameHeight * row - crowdImages[0].getHeight() / 6 * frame, 20);

					}

					gfx.setClip(crowdX, crowdY, crowdImages[imageIndex].getWidth(),
							crowdImages[imageIndex].getHeight() / 6);

					gfx.drawImage(crowdImages[imageIndex], crowdX,
							crowdY - crowdImages[imageIndex].getHeight() / 6 * frame, 20);

				}

			}

			gfx.setClip(0, 0, viewWidth, viewHeight);

			for (int i = 1; i < backItems.length; i++) {

				int backX = baseX + backItems[i][1];
				int backY = baseY + backItems[i][2];

				if (backItems[i][0] >= 0 && backImages[backItems[i][0]] != null
						&& backX > 0 - backImages[backItems[i][0]].getWidth() && backX <= viewWidth) {
					gfx.drawImage(backImages[backItems[i][0]], backX, backY, 20);
				}
			}

			int frontHalfHeight = frontImages[0].getHeight() >> 1;
			int frontWidth = frontImages[0].getWidth();

			gfx.setColor(13883366);

			for (int i = 0; i < frontItems.length; i++) {

				// Front items scroll at 1.34 times the camera speed, matching the scale used when
				// they were placed.
				int frontX = originX * 134 / 100 + frontItems[i][1] - cameraPos[0] * 134 / 100;
				int frontY = originY * 134 / 100 + frontItems[i][2] - cameraPos[1] * 134 / 100;

				if (frontItems[i][0] >= 0 && frontImages[frontItems[i][0]] != null
						&& frontX > 0 - frontImages[frontItems[i][0]].getWidth() && frontX <= viewWidth) {

					if (frontY + frontHalfHeight < viewHeight) {
						gfx.fillRect(frontX, frontY + frontHalfHeight, frontWidth, viewHeight - (frontY + frontHalfHeight));
					}

					gfx.drawImage(frontImages[frontItems[i][0]], frontX, frontY, 20);

				}

			}

			int jumperX = originX + playerPos[0] - cameraPos[0];
			int jumperY = originY + playerPos[1] - cameraPos[1];

			int bodyFrame = 0;
			int skiFrame = 0;

			// Frame changes are eased by at most one step per paint.
			if (animFrame < BODY_FRAMES.length) {
				bodyFrame = BODY_FRAMES[animFrame];

				// Only changes of 1 or 2 frames are eased; bigger jumps are taken at once.
				if (bodyFrame != lastBodyFrame) {
					int change = bodyFrame - lastBodyFrame;
					if (change > 0 && change < 3) {
						bodyFrame = lastBodyFrame + 1;
					} else if (change < 0 && change > -3) {
						bodyFrame = lastBodyFrame - 1;
					}
				}

				lastBodyFrame = bodyFrame;
			}

			if (animFrame < SKI_FRAMES.length) {
				skiFrame = SKI_FRAMES[animFrame];

				// The ski frame eases changes of up to 6 frames, and in state 115 it is taken
				// directly.
				if (skiFrame != lastSkiFrame && state != 115) {
					int change = skiFrame - lastSkiFrame;

					if (change > 0 && change < (state == 115 ? 3 : 7)) {
						skiFrame = lastSkiFrame + 1;
					} else if (change < 0 && change > (state == 115 ? -3 : -7)) {
						skiFrame = lastSkiFrame - 1;
					}
				}

				lastSkiFrame = skiFrame;
			}

			if (bodySprite != null) {

				if (state != 114 && upright && skiSprite != null) {
					skiSprite.draw(gfx, jumperX - 25, jumperY - 25 + 1, skiFrame);
				}

				bodySprite.draw(gfx, jumperX - 25, jumperY - 25, bodyFrame);

			}

			gfx.setClip(0, 0, viewWidth, viewHeight);

			if (phaseFlags[1]) {
				for (int q = 0; q < particleCount; q++) {
					if (particleLife[q] > 0) {
						gfx.setColor(particleColors[q]);
						gfx.fillRect(originX + particleX[q] - cameraPos[0], originY + particleY[q] - cameraPos[1], 2, 2);
					}
				}
			}

			if (state == 110) {
				// The in-run bar is shown until 60 px before the zone, and the take-off bar once
				// takeoffTiming is above 0.
				if (phaseFlags[1] && !phaseFlags[2] && playerPos[0] + 40 + 20 < takeoffZone[0]) {
					drawTimingBar(gfx, jumperX, jumperY - -13, 4, true);
				}

				if (takeoffTiming > 0) {
					drawTimingBar(gfx, jumperX, jumperY - -13, 1, true);
				}
			}

			if (state == 112 && phaseFlags[4]) {
				drawTimingBar(gfx, jumperX, jumperY - -13, 2, true);
			}

			if (state == 113 && phaseFlags[5]) {
				drawTimingBar(gfx, jumperX, jumperY - -13, 3, true);
			}

			if (snowing) {
				gfx.setClip(0, 0, viewWidth, viewHeight);
				for (int i = 0; i < snowflakes.length; i++) {

					// snowflakes[i][2] % 10 picks the colour and /10 the size. Size 3 with colour
					// below 3 draws a plus, other size 3 an x, and sizes 1 and 2 a square.
					switch (snowflakes[i][2] % 10) {
					case 0:
						gfx.setColor(16711422);
						break;
					case 1:
						gfx.setColor(14540543);
						break;
					case 2:
						gfx.setColor(11382442);
						break;
					case 3:
						gfx.setColor(14606074);
						break;
					case 4:
						gfx.setColor(12435199);
						break;
					default:
						gfx.setColor(16711422);
						break;
					}

					if (snowflakes[i][2] / 10 == 3 && snowflakes[i][2] % 10 < 3) {
						gfx.drawLine(snowflakes[i][0], snowflakes[i][1], snowflakes[i][0] + 2, snowflakes[i][1]);
						gfx.drawLine(snowflakes[i][0] + 1, snowflakes[i][1] - 1, snowflakes[i][0] + 1, snowflakes[i][1] + 1);
					} else if (snowflakes[i][2] / 10 == 3) {
						gfx.drawLine(snowflakes[i][0], snowflakes[i][1], snowflakes[i][0] + 2, snowflakes[i][1] + 2);
						gfx.drawLine(snowflakes[i][0], snowflakes[i][1] + 2, snowflakes[i][0] + 2, snowflakes[i][1]);
					} else {
						gfx.fillRect(snowflakes[i][0], snowflakes[i][1], snowflakes[i][2] / 10, snowflakes[i][2] / 10);
					}

				}
			}

			if (host.screen != 10 && this.state != 117) {
				Graphics hud = graphics;
				hud.setClip(0, 0, viewWidth, viewHeight);

				String title;
				String subtitle = "";
				if (mode == 1) {
					title = host.getString(23);
				} else if (mode == 2) {
					title = host.getString(201);
				} else {
					title = host.levelNames[host.selectedLevel];
					if (!finalRound)
						subtitle = new StringBuffer().append(host.getString(144)).append(" ").append(host.getString(149)).toString();
					else
						subtitle = new StringBuffer().append(host.getString(148)).append(" ").append(host.getString(149)).toString();
					if (mode == 7 || mode == 8 || mode == 11)
						subtitle = roundTitle();
				}
				int left = host.lineSpacing >> 2;
				int top = host.lineSpacing >> 2;
				flagStrip.draw(hud, left, top, GameScreen.table[host.levelData[host.selectedLevel][3]]);
				int textX = left + (flagStrip.getWidth(0) + (host.lineSpacing >> 2));
				int titleY = top + (flagStrip.getHeight(0) - host.lineSpacing >> 1);
				host.drawText(hud, title, textX, titleY, -1, 16, 0, 0);
				int lineY = titleY + (host.lineSpacing + (host.lineSpacing >> 2));
				// Reference comparison: subtitle is either the "" literal it started with or a newly
				// built string.
				if (subtitle != "") {
					host.drawText(hud, subtitle, textX, lineY, -1, 16, 0, 0);
				}
				if (state == 110 || state == 112 || state == 113 || state == 114 || state == 115) {
					int gaugeY = titleY + (host.lineSpacing >> 1);
					if (windImage != null) {
						// Strength is in tenths, so 23 prints as 2.3M/S. wind[1] selects one
						// of windImage's 8 stacked frames, so it must stay in 0..7.
						String windText = new StringBuffer().append("").append(wind[2] / 10).append(".")
								.append(wind[2] % 10).append("M/S").toString();
						// The wind display slides up by panelAnim and is gone at 20. The speed
						// text then shows until 40.
						if (panelAnim < 20) {
							host.drawText(hud, windText, viewWidth - host.textWidth(windText, -1, false)
									- (host.lineSpacing >> 2), titleY - panelAnim, -1, 16, 0, 0);
							lineY = titleY + (host.lineSpacing + (host.lineSpacing >> 2));
							int imageX = viewWidth - windImage.getWidth() - 3;

							hud.setClip(imageX, lineY - panelAnim, windImage.getWidth(), windImage.getHeight() >> 3);
							hud.drawImage(windImage, imageX,
									lineY - wind[1] * (windImage.getHeight() >> 3) - panelAnim, 20);

							gaugeY = lineY + (windImage.getHeight() >> 3 >> 1);
						}
					}
					if (countdownFlags[0] || countdownFlags[1]) {
						if (gaugeImage != null) {
							int gaugeHalf = gaugeImage.getHeight() >> 1;
							lineY = gaugeY + (gaugeHalf >> 1) + 1;

							int imageX = viewWidth - (host.lineSpacing >> 2) - gaugeImage.getWidth();
							if (!phaseFlags[0] || !phaseFlags[1]) {
								hud.setClip(imageX, lineY - countdownTimers[1], gaugeImage.getWidth(), gaugeHalf);
								hud.drawImage(gaugeImage, imageX, lineY - gaugeHalf - countdownTimers[1], 20);
								if (countdownFlags[1] && countdownTimers[1] == 0) {
									// The countdown text is ticks/20, for example 219 shows as 10.
									String count = new StringBuffer().append("").append(countdownTimers[0] / 20).toString();
									host.drawText(hud, count,
											imageX + (gaugeImage.getWidth() - host.textWidth(count, -1, false) >> 1),
											lineY + (gaugeHalf - host.lineSpacing >> 1), 0, 16, 0, 0);
								}
							}
						} else {
							if (countdownFlags[0]) {
								hud.setColor(15597568);
							}
							if (countdownFlags[1]) {
								hud.setColor(60928);
								host.drawText(hud, new StringBuffer().append("").append(countdownTimers[0] / 20).toString(),
										20, 3, 0, 0, 0, 0);
							}
							hud.setClip(0, 0, viewWidth, viewHeight);
							hud.fillArc(5, 2, 10, 10, 0, 360);
						}
					}
					if (panelAnim >= 20 && panelAnim < 40) {
						// currentSpeed is in tenths, so 893 prints as 89.3 KM/H.
						String speedText = new StringBuffer().append("").append(currentSpeed / 10)
								.append(".").append(currentSpeed % 10).append(" KM/H").toString();
						if (viewWidth > 130) {
							host.drawText(hud, speedText, viewWidth - host.textWidth(speedText, -1, false) - 2,
									20 - panelAnim + titleY, -1, 16, 0, 0);
						}
					}
				}
				if (state < 125) {
					hud.setClip(0, 0, viewWidth, viewHeight);
					hud.setClip(0, 0, viewWidth, viewHeight);
					if (host.screen != 10) {
						if (panelHeight > 0) {
							if (host.animTick > 10) {
								int barH = host.lineSpacing + (host.lineSpacing >> 1);
								int barY = viewHeight - panelHeight - barH - (host.lineSpacing >> 2);

								host.drawHighlight(hud, 0, barY, viewWidth, barH);

								String label = "";
								String value = "";
								// The four rating columns start at w/8 and step by (w - w/4)/3;
								// for example 240 px gives 30, 90, 150, 210.
								int columnX = viewWidth / 8;
								for (int i = 0; i < 4; i++) {
									if (i == 0) {
										label = host.getString(221);
										value = new StringBuffer().append("").append(inrunRating).append("%").toString();
									} else if (i == 1) {
										label = host.getString(203);
										value = new StringBuffer().append("").append(takeoffRating).append("%").toString();
									} else if (i == 2) {
										label = host.getString(223);
										value = new StringBuffer().append("").append(flightRating).append("%").toString();
									} else if (i == 3) {
										label = host.getString(224);
										value = new StringBuffer().append("").append(landingRating).append("%").toString();
									}
									int halfWidth = host.textWidth(new StringBuffer().append(label).append(" ")
											.append(value).toString(), -1, false) >> 1;
									host.drawText(hud, label, columnX - halfWidth,
											barY + (barH >> 1) - (host.lineSpacing >> 1), -1, 16, 0, 0);

									host.drawText(hud, value,
											columnX - halfWidth + host.textWidth(
													new StringBuffer().append(label).append(" ").toString(), -1, false),
											barY + (barH >> 1) - (host.lineSpacing >> 1), -1, 20, 0, 0);

									columnX += (viewWidth - (viewWidth << 1) / 8) / 3;
								}

							}

							lineY = viewHeight - panelHeight;
							hud.setColor(host.colors[4]);

							hud.setClip(0, 0, viewWidth, viewHeight);
							hud.fillRect(0, lineY, viewWidth, panelHeight);
							host.drawItem(hud, lineY, "", 16, false);
							String name = "";
							if (mode != 4 && mode != 3 && mode != 1 && mode != 2 && mode != 7 && mode != 8 && mode != 11) {
								if (mode == 5 || mode == 9 || mode == 10) {
									name = host.playerNames[currentHuman];
								}
							} else {
								name = host.playerName;
							}
							host.drawText(hud, name, 5, lineY + (host.itemHeight - host.lineSpacing >> 1), -1, 20, 0, 0);
						}
						if (panelHeight > 0 && (state == 115 || state == 114 || resultsReady || state == 112)) {
							String result;
							if (state == 112) {
								result = new StringBuffer().append("").append(currentSpeed / 10)
										.append(".").append(currentSpeed % 10).append(" KM/H").toString();
							} else {
								// jumpDistance is in half metres, so 241 prints as 120.5M.
								result = new StringBuffer().append("").append(jumpDistance >> 1)
										.append(".").append((jumpDistance & 1) == 0 ? 0 : 5)
										.append("M").toString();
							}
							host.drawText(hud, result, viewWidth - host.textWidth(result, -1, false) - 5,
									lineY + (host.itemHeight - host.lineSpacing >> 1), -1, 16, 0, 0);
						}
						if (resultsReady && mode != 1) {
							int iconY = viewHeight - panelHeight + 19 - 3;
							iconY += 2;
							boolean allShown = true;
							for (int i = 0; i < markShown.length; i++) {
								if (!markShown[i]) {
									allShown = false;
								}
							}
							if (!allShown) {
								rankIndices[1] = rankIndices[0];
							}
							int flagWidth = 0;
							int flagGap = 0;
							if (flagStrip != null) {
								flagWidth = flagStrip.getWidth(0);
								flagGap = (viewWidth - flagWidth * 5) / 6;
							}
							for (int i = 0; i < judgeMarks.length; i++) {
								// Dropped marks blink before they disappear.
								boolean hidden = !markShown[i] && (host.animTick >= 67
										|| i == rankIndices[2] && i == rankIndices[3]
										|| (host.animTick & 7) <= 3);
								if (!hidden) {
									flagStrip.draw(hud, flagGap + (flagWidth + flagGap) * i, iconY, judgeFlags[i]);
								}
								if (!hidden && host.animTick > 20 + (i << 1)) {
									// Marks are half points (35 prints 17.5) and appear 2 ticks
									// apart after tick 20. A zero mark prints nothing.
									String mark = new StringBuffer().append("").append(judgeMarks[i] >> 1)
											.append(".").append((judgeMarks[i] & 1) == 0 ? 0 : 5).toString();
									if (judgeMarks[i] > 0) {
										host.drawText(hud, mark,
												flagGap + (flagWidth + flagGap) * i + (flagWidth - host.textWidth(mark, -1, false) >> 1),
												iconY + flagStrip.getHeight(0) + 2, -1, 16, 0, 0);
									}
								}
							}
							// From tick 40 the two dropped marks blink, and from tick 67 they stay
							// hidden.
							if (host.animTick > 40) {
								markShown[rankIndices[2]] = false;
								markShown[rankIndices[3]] = false;
							}
							// The first time marks show, the panel grows by 38 and host.animTick
							// restarts, which starts the reveal timing above.
							if (panelHeight < 38) {
								panelHeight += 38;
								host.animTick = 0;
							}
						}
					}
				}
			}
		} else {
			graphics.setColor(host.colors[0]);
			graphics.fillRect(0, 0, viewWidth, viewHeight);
			graphics.setClip(0, 0, viewWidth, viewHeight);
		}

		if (this.state == 110) {
			if (pendingDialog) {
				host.drawPopup(graphics);
				return;
			}
		} else if (this.state != 112 && this.state != 113) {
			if (this.state == 116) {
				if (pendingDialog) {
					host.drawPopup(graphics);
					return;
				}
			} else if (this.state == 117) {
				if (host.screen != 10) {
					String heading = "";

					if (this.mode == 2) {
						heading = host.getString(20);
					} else if (this.mode == 3) {
						heading = host.getString(22);
					} else if (this.mode == 10) {
						heading = host.getString(130);
					}

					int top = host.firstItemY - (host.lineSpacing >> 1);
					int boxHeight = (this.viewHeight >> 1) - top << 1;
					host.drawHighlight(graphics, 0, top, this.viewWidth, boxHeight);
					FlagLoader.drawBar(graphics, 0, top, viewWidth, boxHeight, 11583978, 11583978, false);
					host.drawItem(graphics, top - host.itemHeight, heading, 0, false);
					host.drawMenu(graphics);
					return;
				}
			} else {
				if (this.state == 171) {
					host.drawPopup(graphics);
					return;
				}
				if (this.state == 121 || this.state == 122) {
					host.drawPopup(graphics);
					return;
				}
				if (this.state != 125 && this.state != 127 && this.state != 150 && this.state != 160
						&& this.state != 180 && this.state != 170 && this.state != 175) {
					if (this.state == 126 || this.state == 128 || this.state == 151 || this.state == 161
							|| this.state == 181 || this.state == 173 || this.state == 176) {
						// An achievement banner comes first.
						if (host.achievementUnlocked) {
							host.drawPopup(graphics);
							return;
						}
						// Until confirmed, the message is raised again on every paint.
						if (outMessage) {
							if (!host.popupVisible) {
								host.showPopup(host.getString(178), host.getString(143), null);
							}
							host.drawPopup(graphics);
							return;
						}
						if (this.state == 126 || this.state == 128 || this.state == 151 || this.state == 181
								|| this.state == 173 || this.state == 176) {
							if (host.layoutPending) {
								host.drawTable(graphics, resultRows, 0, viewHeight >> 2, viewWidth, viewHeight >> 2,
										true, true, this.playerIndex, 1);
							}
							int[] area = layoutPanels(graphics, resultRows[0].length, host.tableRowHeight);
							host.drawTable(graphics, resultRows, 0, area[0], viewWidth, area[1], true, true,
									this.playerIndex, 1);
						}
						if (this.state == 161)
							drawPairs(graphics, 0);
					}
				} else {
					if (this.state == 127 || this.state == 170) {
						int[] columns = {0, 1100, 0};
						if (host.layoutPending) {
							host.drawTable(graphics, host.tableRows, host.sideMargin >> 1, viewHeight >> 2,
									viewWidth - host.sideMargin, viewHeight >> 2, true, host.cursor, 0, columns);
						}
						int[] area = layoutPanels(graphics, host.tableRows[0].length, host.tableRowHeight);
						host.drawTable(graphics, host.tableRows, host.sideMargin >> 1, area[0], viewWidth - host.sideMargin,
								area[1], true, host.cursor, 0, columns);
						return;
					}
					if (this.state == 125 || this.state == 150 || this.state == 180 || this.state == 175) {
						int[] columns = {0, 1100, 0};
						if (host.layoutPending) {
							host.drawTable(graphics, resultRows, host.sideMargin >> 1, viewHeight >> 2,
									viewWidth - host.sideMargin, viewHeight >> 2, true, host.cursor, 0, columns);
						}
						int[] area = layoutPanels(graphics, resultRows[0].length, host.tableRowHeight);
						host.drawTable(graphics, resultRows, host.sideMargin >> 1, area[0], viewWidth - host.sideMargin,
								area[1], true, host.cursor, 0, columns);
						return;
					}
					if (this.state == 160)
						drawPairs(graphics, host.sideMargin >> 1);
				}
			}
		}

	}

	/**
	 * Writes one particle per call into a ring of particleCount slots, overwriting the oldest once
	 * all are used. Velocity is the base pushed away from zero by a draw; x is quartered and y
	 * halved. For example -13 with draw 0 gives vx -4, as the shift rounds down.
	 */
	private void spawnParticles(int x, int y, int vx, int vy) {
		int cb = colorPalette[0];
		int cb2 = colorPalette[1];
		int cb3 = colorPalette[2];
		int cb4 = colorPalette[3];

		int i = 0;
		while (i++ < 1) {
			int draw;
			if ((draw = host.nextRandom(256)) < 64)
				particleColors[particleIndex] = cb;
			else if (draw < 128)
				particleColors[particleIndex] = cb2;
			else if (draw < 192)
				particleColors[particleIndex] = cb3;
			else
				particleColors[particleIndex] = cb4;

			particleX[particleIndex] = x;
			particleY[particleIndex] = y;

			int velocity;
			int jitter;
			jitter = host.nextRandom(vx);
			velocity = vx > 0 ? vx + jitter : vx - jitter;
			particleVx[particleIndex] = (velocity >> 2);

			jitter = host.nextRandom(vy);
			velocity = vy > 0 ? vy + jitter : vy - jitter;
			particleVy[particleIndex] = (velocity >> 1);

			particleLife[particleIndex] = 5 + host.nextRandom(10);

			particleIndex++;
			if (particleIndex >= particleCount) {
				particleIndex = 0;
			}
		}

	}

}
