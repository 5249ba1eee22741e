/*
 * Holds the per-round setup for a game mode: the settings it was started with, per-entity arrays,
 * seeded decoration positions and the images the round draws. The constructor sizes the per-entity
 * arrays from the engine's screen size, and `configure` must run before `loadStage`, because
 * loading reads `mode`, `isNight` and `levelNumber`. `loadStage` is called with stages 0 through 9
 * in turn, so loading can be spread over several calls. Stage 9 picks the mode's starting state
 * and then always hands the engine state 3.
 */
import javax.microedition.lcdui.Image;

public final class GameFlow
{
  private boolean[] flags = { false, false };

  private int[] counters = { 0, 0 };

  private int[] windState = { 0, 0, 0, 0 };

  private boolean[] doneFlags = { false, false, false, false, false, false };

  private int margin;

  private int bonus;

  private int[] flightBalance = { 0, 0, 0, 0, 0 };

  private int takeoffSpeed;

  private int progress = 0;

  private int counter = 0;

  private boolean gotBonus;

  private boolean finished;

  private int cameraX;

  private int cameraY;

  private int[] bounceState = { 0, 0, 0, 0, 0 };

  private int distance;

  private boolean scoresReady = false;

  private int[] scores = { 0, 0, 0, 0, 0 };

  private byte[] iconIds = { 0, 0, 0, 0, 0 };

  private boolean[] enabled = { false, false, false, false, false };

  private int[] extremes = { 0, 0, 0, 0 };

  private int count;

  private int playerId;

  private int playerRow;

  private int[][] rankings;

  private int[] baseValues;

  private boolean messagePending;

  private boolean hasDone;

  private boolean forcedEnd;

  private boolean pendingEnd;

  private boolean upright;

  private boolean newRecord;

  private boolean bestBroken;

  private boolean hasLateEntry;

  private int baseLevel;

  private int maxSpeed;

  private int basePoints;

  private int duration;

  private int[] anchor = { 0, 0 };

  private int[] position = { 0, 0 };

  private int lives;

  private int bestTime;

  private short[][] pathPoints;

  private int firstVisible;

  private int[] cameraOffset = { 0, 0 };

  private int[] lastPos = { 0, 0 };

  private int[] goalRange = { 0, 0 };

  private short[] cameraLag = { 0, 0, 0 };

  private int segmentType;

  private short[][] path;

  private int[] indices = { 0, 0, 0, 0, 0 };

  private boolean blinking;

  private int[] anchors = { 0, 0, 0, 0, 0 };

  private int[][] controlPoints = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

  /**
   * Four fixed point pairs, kept apart from `controlPoints`, which starts zeroed and is not filled
   * by the code here.
   */
  private static final int[][] defaultControlPoints = { { 2, 2 }, { 5, 1 },
      { 30, 20 }, { 100, 100 } };

  private int[] offsets = { 0, 0, 0 };

  private int scale;

  private int[][] drawPoints;

  private int stripHeight;

  private int headerSlide;

  private short[][] signPositions;

  private Image signImage;

  private int levelNumber;

  private boolean isNight;

  private int[][] itemPositions;

  private int firstFreeItem;

  private int[][] secondaryPositions;

  private int firstFarTree;

  private Image[] treeImages;

  private Image kPointImage;

  private boolean snowing;

  private int[][] snowflakes;

  private Image[] cloudImages;

  private int[][] clouds;

  private Image[] pathTiles;

  private int[][] boardIds;

  private int[] blinkFrames;

  private Image[] bannerImages;

  private short[][] bannerPos;

  private Image[] effectImages;

  private short[][] effectPos;

  private Image animImage;

  private int[] animFrames;

  private Image[] shadowImages;

  private Image titleImage;

  private int[] buttonPosA = new int[2];

  private Image arrowImage;

  private int[] buttonPosB = new int[2];

  private Image backImage;

  private int[] backOffset = new int[2];

  private int choice;

  private int coinCount;

  private boolean wasPaused;

  private int categoryIndex;

  private int[][] records = new int[4][8];

  private boolean[] levelDone = new boolean[4];

  private int signCount;

  private int fenceCount;

  private int puddleCount;

  private int crowdCount;

  private int eliminationStage;

  private int cycleStep;

  private int elapsed;

  private int limit;

  private int gateCount;

  private int knockoutStage;

  private Image skyImage;

  private Image hillImage;

  private Image[] itemImages;

  private Image lightImage;

  private Image windImage;

  private Image barImage;

  private Image markerImage;

  public int[] barReadings = { 0, 0, 0, 0 };

  private int flagCount;

  private int inrunPct;

  private int takeoffPct;

  private int flightPct;

  private int landingPct;

  private Image frameImage;

  private String[][] labels;

  private IconStrip flagStrip;

  private IconStrip jumperStrip;

  private IconStrip skiStrip;

  /**
   * Holds 56 entries, so an index must stay in 0..55. Values mostly rise by one per step, with a
   * repeated 30 at indexes 30 and 31.
   */
  private static final int[] jumperFrameTable = {
      0, 1, 2, 3, 3, 4, 5, 6, 7, 8,
      9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
      19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
      30, 30, 31, 32, 33, 34, 35, 36, 37, 38,
      39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
      49, 50, 51, 52, 53, 54 };

  private int frame;

  private int lastJumperFrame;

  private int lastSkiFrame;

  /**
   * Same 56-entry length as `jumperFrameTable`. It stays 0 up to index 3, stays 9 for indexes 8 through
   * 10, and stays 31 from index 32 to the end.
   */
  private static final int[] skiFrameTable = {
      0, 0, 0, 0, 3, 6, 7, 8, 9, 9,
      9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
      19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
      30, 30, 31, 31, 31, 31, 31, 31, 31, 31,
      31, 31, 31, 31, 31, 31, 31, 31, 31, 31,
      31, 31, 31, 31, 31, 31 };

  private int particleCount;

  private int[] particleColors;

  private int[] particleX;

  private int[] particleY;

  private int[] particleVx;

  private int[] particleVy;

  private int[] particleLife;

  private Image[] sprayImages;

  private int sprayIndex;

  private int sprayCount;

  private int[] sprayX;

  private int[] sprayY;

  private int[] sprayVx;

  private int[] sprayVy;

  private int[] sprayLife;

  private boolean[] sprayBehind;

  private boolean nearEnd;

  private int bonusTimer;

  private int[] colorPalette = { 0, 0, 0, 0 };

  private boolean stateFlag;

  private int particleIndex;

  /**
   * Engine that supplies screen size, seeded random numbers, image loading, player data and
   * settings, and that takes the final state change.
   */
  private GameEngine game;

  /**
   * Public so other code can read the current state directly.
   */
  public int state;

  private int screenWidth;

  private int height;

  private int mode;

  /**
   * Copies the screen size once from the engine, so a later size change on the engine is not seen
   * here. Every per-entity array gets a fixed length of 200; `configure` fills them with their
   * start values.
   */
  public GameFlow( GameEngine aGame )
  {
    this.game = aGame;
    this.screenWidth = aGame.screenWidth;
    this.height = aGame.screenHeight;
    // The six arrays sized here must keep the same length, because `configure` clears them all in
    // one loop bounded by `particleCount`.
    this.particleCount = 200;
    this.particleColors = new int[ this.particleCount ];
    this.particleX = new int[ this.particleCount ];
    this.particleY = new int[ this.particleCount ];
    this.particleVx = new int[ this.particleCount ];
    this.particleVy = new int[ this.particleCount ];
    this.particleLife = new int[ this.particleCount ];
    // The spray arrays share one length, and `configure` resets them together by index.
    this.sprayCount = 200;
    this.sprayX = new int[ this.sprayCount ];
    this.sprayY = new int[ this.sprayCount ];
    this.sprayVx = new int[ this.sprayCount ];
    this.sprayVy = new int[ this.sprayCount ];
    this.sprayLife = new int[ this.sprayCount ];
    this.sprayBehind = new boolean[ this.sprayCount ];
  }

  /**
   * Resets all round state for a new start and may be called again before each round. Random
   * values come from `seededRandom` with fixed seeds, so one seed gives the same layout every
   * time. `playerId` may fall outside the player list; a random icon is then used.
   */
  public final void configure( int aMode, int aBaseLevel, int aMaxSpeed,
                               int aLevel, boolean anIsNight, int aPlayerId,
                               int aBasePoints, int aDuration )
  {
    this.mode = aMode;
    this.baseLevel = aBaseLevel;
    this.maxSpeed = aMaxSpeed;
    this.basePoints = aBasePoints;
    this.duration = aDuration;
    this.playerId = aPlayerId;
    this.levelNumber = aLevel;
    this.isNight = anIsNight;
    // These four values are stored for later drawing. Only `colorPalette[0]` is read here, as the
    // starting value of every particle color.
    this.colorPalette[ 0 ] = 16711422;
    this.colorPalette[ 1 ] = 14540543;
    this.colorPalette[ 2 ] = 11382442;
    this.colorPalette[ 3 ] = 14606074;
    this.sprayIndex = 0;
    int i = 0;
    // A value of -1 marks each spray slot as unset, while `sprayLife` starts at 0.
    while ( i < this.sprayCount )
    {
      this.sprayLife[ i ] = 0;
      this.sprayX[ i ] = -1;
      this.sprayY[ i ] = -1;
      this.sprayVx[ i ] = -1;
      this.sprayVy[ i ] = -1;
      i++ ;
    }
    this.particleIndex = 0;
    i = 0;
    // Positions and velocities start at -1, meaning no particle is placed yet.
    while ( i < this.particleCount )
    {
      this.particleColors[ i ] = this.colorPalette[ 0 ];
      this.particleLife[ i ] = 0;
      this.particleX[ i ] = -1;
      this.particleY[ i ] = -1;
      this.particleVx[ i ] = -1;
      this.particleVy[ i ] = -1;
      i++ ;
    }
    // 500 points spread over the screen. The `%` on width and height keeps x and y within the
    // screen, provided `seededRandom` returns non-negative values.
    this.snowflakes = new int[ 500 ][ 3 ];
    i = 0;
    while ( i < this.snowflakes.length )
    {
      this.snowflakes[ i ][ 0 ] = this.game.seededRandom( ( i * 5 + 947 ) )
          % this.screenWidth;
      this.snowflakes[ i ][ 1 ] = this.game.seededRandom( ( i * 13 + 1579 ) )
          % this.height;
      this.snowflakes[ i ][ 2 ] = this.game.seededRandom( ( i << 1 ) + 354 ) % 5;
      // Adds 10, 20 or 30 to the 0..4 value above. Every point uses the same seed 354 for this
      // step, so all points share one tens value and differ only in the 0..4 part.
      this.snowflakes[ i ][ 2 ] = this.snowflakes[ i ][ 2 ]
          + 10 * ( 1 + this.game.seededRandom( 354 ) % 3 );
      i++ ;
    }
    // Three clouds. y is taken modulo `height / 6`, which keeps them in the top sixth of the
    // screen, and the third value is 1 or 2 from the low bit.
    this.clouds = new int[ 3 ][ 3 ];
    i = 0;
    while ( i < this.clouds.length )
    {
      this.clouds[ i ][ 0 ] = this.game.seededRandom( ( i * 5 + 347 ) )
          % this.screenWidth;
      this.clouds[ i ][ 1 ] = this.game.seededRandom( ( i * 3 + 579 ) )
          % ( this.height / 6 );
      this.clouds[ i ][ 2 ] = 1 + ( this.game.seededRandom( ( i << 1 ) + 354 ) & 1 );
      i++ ;
    }
    // Only the low four bits count here, so snow turns on for values 9..15. That is 7 of the 16
    // possible values.
    if ( ( this.game.seededRandom( ( this.game.randomSeed + 678 ) ) & 0xf ) > 8 )
    {
      this.snowing = true;
    }
    else
    {
      this.snowing = false;
    }
    this.firstVisible = 0;
    // Modes 3, 4, 9 and 10 get one extra row in `rankings` and `baseValues`, and take icon 0 from
    // `settings[62]` rather than from the player list.
    if ( this.mode != 4 && this.mode != 3 && this.mode != 9
         && this.mode != 10 )
    {
      this.rankings = new int[ this.game.players.length ][ 6 ];
      this.baseValues = new int[ this.game.players.length ];
      // Column 1 of the chosen player's row is that player's icon. The bounds check keeps a
      // missing or negative `playerId` from indexing past the list.
      if ( this.playerId >= 0 && this.playerId < this.game.players.length )
      {
        this.iconIds[ 0 ] = (byte) ( this.game.players[ this.playerId ][ 1 ] );
      }
      else
      {
        // Fallback icon in 0..11 when `playerId` does not name a listed player.
        this.iconIds[ 0 ] = (byte) ( this.game.seededRandom( 1456 ) % 12 );
      }
    }
    else
    {
      this.rankings = new int[ this.game.players.length + 1 ][ 6 ];
      this.baseValues = new int[ this.game.players.length + 1 ];
      this.iconIds[ 0 ] = (byte) ( this.game.settings[ 62 ] );
    }
    // Opponent slots 1..4 pick from these eleven icon numbers.
    int[] choices = {
        0, 2, 3, 4, 5, 7, 11, 12, 14, 17,
        18 };
    // The seed depends on the mode, so each mode starts at its own point in the list. For example,
    // with offset 3, slot 1 takes `choices[4]`, which is 5, and slot 2 takes `choices[5]`, which
    // is 7.
    int offset = this.game.seededRandom( ( 456 + this.mode * 3 ) )
                 % choices.length;
    // The picks wrap with `% choices.length`. Because slot plus offset stays below 15, the `+ 5`
    // shift on a clash still lands inside the list. For example, with offset 3, a clash at slot 1
    // moves it to `choices[9]`, which is 17.
    for ( int slot = 1; slot < this.iconIds.length; slot++ )
    {
      this.iconIds[ slot ] = (byte) ( choices[ ( slot + offset ) % choices.length ] );
      // shift to another icon when an earlier slot already holds this one
      for ( int prev = 0; prev < slot; prev++ )
      {
        if ( this.iconIds[ slot ] == this.iconIds[ prev ] )
        {
          this.iconIds[ slot ] = (byte) ( choices[ ( slot + offset + 5 )
                                                   % choices.length ] );
        }
      }
    }
    this.stripHeight = 0;
    this.headerSlide = 0;
    this.scoresReady = false;
    this.hasLateEntry = false;
    this.bonusTimer = 0;
    this.margin = 0;
    this.bonus = 0;
    // Difficulty from `settings[4]`. Value 0 gives timer -2, margin 40 and bonus 5. Value 1 gives
    // 1, 0, 0. Value 2 gives 3, -30, -4. Any other value leaves all three at 0, from the resets
    // above.
    if ( this.game.settings[ 4 ] == 0 )
    {
      this.bonusTimer -= 2;
      this.margin = 40;
      this.bonus = 5;
    }
    if ( this.game.settings[ 4 ] == 1 )
    {
      this.bonusTimer = 1;
      this.margin = 0;
      this.bonus = 0;
    }
    if ( this.game.settings[ 4 ] == 2 )
    {
      this.bonusTimer = 3;
      this.margin = -30;
      this.bonus = -4;
    }
  }

  /**
   * Stages 0 to 5 only load images. Stage 6 builds the level, stage 7 sorts sprites, stage 8 does
   * nothing, and stage 9 starts play. Numbers outside 0..9 match no case and do nothing.
   */
  public final void loadStage( int aStage )
  {
    switch ( aStage )
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        switch ( aStage )
        {
          case 0:
            if ( this.isNight )
            {
              this.skyImage = this.game.loadImage( "SKY2" );
            }
            else
            {
              // On day rounds the low bit of one fixed-seed draw chooses between the two skies.
              // Night always asks for the second sky.
              if ( ( this.game.seededRandom( 3567 ) & 1 ) == 0 )
              {
                this.skyImage = this.game.loadImage( "SKY1" );
              }
              else
              {
                this.skyImage = this.game.loadImage( "SKY3" );
              }
            }
            // If the chosen sky fails to load, `SKY1` is tried instead.
            if ( this.skyImage == null )
            {
              this.skyImage = this.game.loadImage( "SKY1" );
            }
            // `levelNumber % 9` chooses among nine hill images. For example, level 11 asks for
            // `MOUNT2`, and `MOUNT1` is the fallback when that load fails.
            this.hillImage = this.game.loadImage( new StringBuffer().append( "MOUNT" )
                                              .append( this.levelNumber % 9 )
                                              .toString() );
            if ( this.hillImage == null )
            {
              this.hillImage = this.game.loadImage( "MOUNT1" );
            }
            break;
          case 1:
          {
            int i;
            this.jumperStrip = new IconStrip( this.game );
            this.skiStrip = new IconStrip( this.game );
            String skisName;
            String bodyName;
            // When `settings[60]` is 0, the skis use a random number 1..5. Otherwise `settings[61]
            // + 1` picks the number, so a stored 0 selects set 1.
            if ( this.game.settings[ 60 ] == 0 )
            {
              String skisPrefix = "PLSKIS";
              i = 1 + this.game.seededRandom( 356 ) % 5;
              skisName = new StringBuffer().append( skisPrefix ).append( i )
                           .toString();
            }
            else
            {
              skisName = new StringBuffer().append( "PLSKIS" )
                           .append( this.game.settings[ 61 ] + 1 )
                           .toString();
            }
            // The name built above is passed to `resourceId` together with the `PLSKIS1` name, and
            // the strip is loaded under `PLSKIS1`.
            this.skiStrip.load( "PLSKIS1", this.game.resourceId( "PLSKIS1", skisName ) );
            // The body picks its number the same way as the skis. The random case uses the same
            // seed 356 as above.
            if ( this.game.settings[ 60 ] == 0 )
            {
              String bodyPrefix = "PL";
              i = 1 + this.game.seededRandom( 356 ) % 5;
              bodyName = new StringBuffer().append( bodyPrefix ).append( i )
                             .toString();
            }
            else
            {
              bodyName = new StringBuffer().append( "PL" )
                             .append( this.game.settings[ 61 ] + 1 )
                             .toString();
            }
            this.jumperStrip.load( "PL1", this.game.resourceId( "PL1", bodyName ) );
            this.signImage = this.game.loadImage( "COL1" );
            this.kPointImage = this.game.loadImage( "KPOINT" );
            this.treeImages = new Image[ 3 ];
            i = 1;
            while ( i <= 3 )
            {
              this.treeImages[ i - 1 ] = this.game
                      .loadImage( new StringBuffer().append( "TREE" ).append( i )
                          .toString() );
              i++ ;
            }
            // A tree frame that failed to load reuses `TREE2`, so all three entries are filled if
            // `TREE2` loads.
            i = 1;
            while ( i <= 3 )
            {
              if ( this.treeImages[ i - 1 ] == null )
              {
                this.treeImages[ i - 1 ] = this.game.loadImage( "TREE2" );
              }
              i++ ;
            }
            break;
          }
          case 2:
            this.cloudImages = new Image[ 3 ];
            for ( int i = 1; i <= 3; i++ )
            {
              this.cloudImages[ i - 1 ] = this.game.loadResourceImage( new StringBuffer()
                                                             .append( "CL" )
                                                             .append( i )
                                                             .toString() );
              // At night every cloud entry is set to null after loading, so later drawing code
              // must allow for missing cloud images.
              if ( this.isNight )
              {
                this.cloudImages[ i - 1 ] = null;
              }
            }
            this.pathTiles = new Image[ 1 ];
            this.pathTiles[ 0 ] = this.game.loadImage( "PUB1" );
            break;
          case 3:
            this.lightImage = this.game.loadResourceImage( "LIGHTSH24" );
            this.windImage = this.game.loadImage( "WIND" );
            this.barImage = this.game.loadImage( "BARS1" );
            this.markerImage = this.game.loadImage( "BARSDOT" );
            break;
          case 4:
            this.frameImage = this.game.loadImage( "P" );
            String string = "FLAGS";
            this.flagStrip = new IconStrip( this.game );
            this.flagStrip.load( string, this.game.resourceId( string, string ) );
            break;
          case 5:
          {
            this.sprayImages = new Image[ 5 ];
            for ( int i = 1; i <= 5; i++ )
            {
              this.sprayImages[ i - 1 ] = this.game.loadResourceImage( new StringBuffer()
                                                              .append( "P1_" )
                                                              .append( i )
                                                              .toString() );
            }
            // A missing frame from index 1 on copies the one before it. For example, if `P1_3` is
            // absent, entry 2 shares entry 1's image. Entry 0 gets no such fallback and can stay
            // null.
            for ( int i = 1; i < 5; i++ )
            {
              if ( this.sprayImages[ i ] == null )
              {
                this.sprayImages[ i ] = this.sprayImages[ i - 1 ];
              }
            }
            break;
          }
        }
        break;
      case 6:
        this.buildLevel();
        break;
      case 7:
        this.sortSprites();
        break;
      case 8:
        break;
      // Mode 1 enters state 120 and then matches none of the later checks. Modes 2, 3 and 4 each
      // go to their own state through the `else if` chain.
      case 9:
        if ( this.mode == 1 )
        {
          this.setState( 120 );
        }
        if ( this.mode == 2 )
        {
          this.setState( 110 );
        }
        else if ( this.mode == 3 )
        {
          this.setState( 125 );
        }
        else if ( this.mode == 4 )
        {
          this.setState( 127 );
        }
        if ( this.mode == 9 )
        {
          this.setState( 170 );
        }
        else if ( this.mode == 10 )
        {
          this.setState( 175 );
        }
        // Modes 8, 11 and 7 first clear their own counters and then enter their start state. Each
        // is tested on its own, so a later matching block would override an earlier state.
        if ( this.mode == 8 )
        {
          this.crowdCount = 0;
          this.eliminationStage = 0;
          this.setState( 150 );
        }
        if ( this.mode == 11 )
        {
          this.cycleStep = 0;
          this.elapsed = 0;
          this.setState( 180 );
        }
        if ( this.mode == 7 )
        {
          this.gateCount = 0;
          this.knockoutStage = 0;
          this.setState( 160 );
        }
        // Runs for every mode after its start state is set, including modes that matched no branch
        // above.
        this.game.changeState( 3 );
        break;
    }
  }

}
