/*
 * Builds one level's ground path from the "L1" data stream and places its images along it, then
 * derives goal and target coordinates and lays out two parallax decoration layers. buildLevel
 * reads one record per segment and fills path, pathPoints, the bubble, condition and character
 * arrays and the target values, then calls layoutSprites, which scatters decorations from the path
 * points. sortSprites orders both layers by y and records where drawing starts, and drawSprites
 * draws one layer offset by the camera. buildLevel needs game, baseLevel, levelNumber, mode, the
 * screen size, backgroundImage, spriteFrames and, for the tiled segment, tileImages set
 * beforehand. computeOffsets separately derives baseValues from the game's stats, adjusted by mode
 * and round.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow
{
  //Core layout tuning: screen metrics, level base values, path bounds, and cached sprite arrays used by position calculations.
  private GameEngine game;
  
  private int screenWidth;
  
  private int height;
  
  private int mode;
  
  private boolean[] goalReached = {false, false};
  
  private int margin;
  
  private int waitingInput;
  
  private boolean gotBonus;
  
  /**
   * Filled by computeOffsets, one entry per index; entries past game.baseStats keep their earlier
   * value and only receive the offset and random adjustments.
   */
  private int[] baseValues;
  
  /**
   * Sets the total path length as 66 * baseLevel and, times 22, how far past the goal node
   * targetPositions[0] lies.
   */
  private int baseLevel;
  
  /**
   * Times 22, the distance past the goal node stored in targetPositions[4].
   */
  private int maxSpeed;
  
  private int duration;
  
  private int[] cameraPosition = {0, 0};
  
  /**
   * Start node of the path, copied from path[1]; the question mark, info icon and coin are placed
   * at fixed offsets from it.
   */
  private int[] position = {0, 0};
  
  /**
   * One row per drawn ground image: [image index into extraSpriteImages, x, drawn y]; rows whose
   * index stays -1 are unused.
   */
  private short[][] pathPoints;
  
  private int[] cameraOffset = {0, 0};
  
  /**
   * Screen offset that puts the start node 30% across and 60% down the screen.
   */
  private int[] lastPosition = {0, 0};
  
  /**
   * [start x, width] of the goal range, set when the goal segment is built.
   */
  private int[] goalRange = {0, 0};
  
  /**
   * Path nodes as [x, y, segment type]; node i+1 holds the end of segment i, so the array has two
   * more rows than there are records.
   */
  private short[][] path;
  
  /**
   * [0] index of the goal node, [1] and [2] read from the level header, with [2] the type code
   * that loads the extra bubble set and tiles, [3] the number of records up to and including the
   * goal, [4] the width of that type's first bubble image.
   */
  private int[] maxPositions = {0, 0, 0, 0, 0};
  
  /**
   * [0] target x, [1] path y at that x, [2] segment holding it, [3] drawn ground y at that x, [4]
   * goal node x plus maxSpeed * 22.
   */
  private int[] targetPositions = {0, 0, 0, 0, 0};
  
  /**
   * Only its row count is read in this class, to size borderPoints.
   */
  private static final int[][] difficultyTable = {{2, 2}, {5, 1}, {30, 20}, {100, 100}};
  
  private int[][] borderPoints;
  
  /**
   * Rows of [x, y]; -1 marks a slot not yet filled, and the last slot is reserved for the point
   * set at the goal.
   */
  private short[][] controlPoints;
  
  private Image backgroundImage;
  
  private int levelNumber;
  
  /**
   * Near decoration layer, rows of [frame index, x, y]; a -1 frame index marks an empty row, whose
   * y is the lowest int so that sortSprites puts it first.
   */
  private int[][] spritePositions;
  
  /**
   * Index where drawSprites starts on the near layer, set by sortSprites.
   */
  private int firstVisibleSprite;
  
  /**
   * Far decoration layer, same row layout as spritePositions.
   */
  private int[][] cloudPositions;
  
  /**
   * Far-layer counterpart of firstVisibleSprite.
   */
  private int cloudIndex;
  
  private Image[] spriteFrames;
  
  private Image shadowImage;
  
  private Image[] tileImages;
  
  /**
   * Rows of [tile image index, x, y] covering the segment whose type equals maxPositions[2].
   */
  private int[][] tileMap;
  
  private int[] animFrames;
  
  private Image[] conditionImages;
  
  /**
   * Rows of [image index, x, y], with the coordinates scaled to 134% of the path.
   */
  private short[][] conditionPos;
  
  private Image[] speechBubbleImages;
  
  /**
   * Rows of [image index into speechBubbleImages, x, y]; -1 in the index marks an unused row.
   */
  private short[][] speechBubblePos;
  
  private Image conditionAnimImage;
  
  /**
   * Indices into speechBubbleImages for the frames loaded as B53, all set for the maxPositions[2]
   * segment.
   */
  private int[] conditionAnimFrames;
  
  private Image[] characterImages;
  
  private Image questionMarkImage;
  
  private int[] questionMarkPos = new int[2];
  
  private Image infoIconImage;
  
  private int[] infoIconPos = new int[2];
  
  private Image coinImage;
  
  private int[] coinPos = new int[2];
  
  /**
   * One ground image per level record, indexed by record number.
   */
  private Image[] extraSpriteImages;
  
  private void buildLevel()
  {
    // Total path length in pixels; with baseLevel 10 it is 660.
    int pathLength = 66 * baseLevel;
    // Header layout: record count, a size used for the condition, character and bubble arrays, a
    // level width divisor, the type threshold (levelHeight), then maxPositions[1] and [2].
    DataReader levelData = this.game.openData("L1");
    short numSprites = levelData.readShort();
    this.extraSpriteImages = new Image[numSprites];
    short speedMultiplier = levelData.readShort();
    short levelWidth = levelData.readShort();
    short levelHeight = levelData.readShort();
    this.maxPositions[1] = levelData.readShort();
    this.maxPositions[2] = levelData.readShort();
    
    this.path = new short[numSprites + 2][3];
    
    for (int i = 0; i < this.path.length; i++) {
      this.path[0][0] = 0;
      this.path[0][1] = 0;
      this.path[0][2] = 0;
    }
    this.path[0][0] = 0;
    this.path[0][1] = 0;
    
    // Buffer sizes follow from length and width: pathLength 660 with levelWidth 4 gives 330 path
    // points, 55 control points and 165 bubble and condition rows.
    int pathPointsCount = pathLength * 2 / levelWidth;
    this.pathPoints = new short[pathPointsCount][3];
    
    this.controlPoints = new short[pathPointsCount / 6][2];
    
    int controlPointIndex = 0;
    
    for (int i = 0; i < this.controlPoints.length; i++) {
      this.controlPoints[i][0] = -1;
      this.controlPoints[i][1] = -1;
    }
    
    // Ten spare slots leave room for the nine extra bubble frames loaded after the maxPositions[2]
    // record.
    this.speechBubbleImages = new Image[speedMultiplier + 10];
    this.speechBubblePos = new short[pathPointsCount / 2][3];
    int speechBubbleIndex = 0;
    int speechBubblePosIndex = 0;
    
    for (int i = 0; i < this.speechBubblePos.length; i++) {
      this.speechBubblePos[i][0] = -1;
      this.speechBubblePos[i][1] = 0;
      this.speechBubblePos[i][2] = 0;
    }
    
    this.conditionImages = new Image[speedMultiplier];
    this.conditionPos = new short[pathPointsCount / 2][3];
    int conditionIndex = 0;
    int conditionPosIndex = 0;
    
    for (int i = 0; i < this.conditionPos.length; i++) {
      this.conditionPos[i][0] = -1;
      this.conditionPos[i][1] = 0;
      this.conditionPos[i][2] = 0;
    }
    
    this.characterImages = new Image[speedMultiplier];
    int characterIndex = 0;
    
    for (int i = 0; i < this.pathPoints.length; i++) {
      this.pathPoints[i][0] = -1;
      this.pathPoints[i][1] = 0;
      this.pathPoints[i][2] = 0;
    }
    
    this.pathPoints[0][0] = 0;
    this.pathPoints[0][1] = 0;
    this.pathPoints[0][2] = 0;
    
    int pathPosIndex = 0;
    int pathIndex = 0;
    
    for (int i = 0; i < numSprites; i++) {
      // Level-specific name tried first; levels above 9 use the L10R set as the other name passed
      // to loadLevelImage, lower levels L1R.
      String longTag = new StringBuffer().append("L").append(this.levelNumber).append("R").toString();
      
      String shortTag = levelData.readString();
      
      if (this.levelNumber > 9) {
        this.extraSpriteImages[i] = this.game.loadLevelImage(new StringBuffer().append("L10R").append(shortTag).toString(), new StringBuffer().append(longTag).append(shortTag).toString());
      }
      else {
        this.extraSpriteImages[i] = this.game.loadLevelImage(new StringBuffer().append("L1R").append(shortTag).toString(), new StringBuffer().append(longTag).append(shortTag).toString());
      }
      
      // If the level-specific image is missing, the plain L1R image for the same tag is loaded
      // instead.
      if (this.extraSpriteImages[i] == null) {
        this.extraSpriteImages[i] = this.game.loadImage(new StringBuffer().append("L1R").append(shortTag).toString());
      }
      
      // Each record holds a tag string, then type, a vertical draw offset x, a y value and a
      // length percentage; y - x is the rise per ground image.
      short type = levelData.readShort();
      short x = levelData.readShort();
      short y = levelData.readShort();
      short length = levelData.readShort();
      
      // Types above levelHeight carry a bubble, a condition image and a character image; mode 8
      // loads bubbles from the BS set.
      if (type > levelHeight)
      {
        if (this.mode == 8) {
          this.speechBubbleImages[speechBubbleIndex] = this.game.loadImage(new StringBuffer().append("BS").append(shortTag).toString());
        } else {
          this.speechBubbleImages[speechBubbleIndex] = this.game.loadImage(new StringBuffer().append("B").append(shortTag).toString());
        }
      }
      
      // This relies on the same record also having a type above levelHeight, since it reads the
      // bubble just loaded at speechBubbleIndex.
      if (type == this.maxPositions[2])
      {
        this.maxPositions[4] = this.speechBubbleImages[speechBubbleIndex].getWidth();
        this.speechBubbleImages[(speechBubbleIndex + 1)] = this.game.loadImage("B50");
        this.speechBubbleImages[(speechBubbleIndex + 2)] = this.game.loadImage("B51");
        this.speechBubbleImages[(speechBubbleIndex + 3)] = this.game.loadImage("B52");
        this.speechBubbleImages[(speechBubbleIndex + 4)] = this.game.loadImage("B53");
        this.speechBubbleImages[(speechBubbleIndex + 5)] = this.game.loadImage("B53");
        this.speechBubbleImages[(speechBubbleIndex + 6)] = this.game.loadImage("B53");
        this.speechBubbleImages[(speechBubbleIndex + 7)] = this.game.loadImage("B54");
        this.speechBubbleImages[(speechBubbleIndex + 8)] = this.game.loadImage("B55");
        this.speechBubbleImages[(speechBubbleIndex + 9)] = this.game.loadImage("B56");
        

        this.conditionAnimImage = this.game.loadImage("PUBANIM");
        this.conditionAnimFrames = new int[3];
        this.conditionAnimFrames[0] = (speechBubbleIndex + 4);
        this.conditionAnimFrames[1] = (speechBubbleIndex + 5);
        this.conditionAnimFrames[2] = (speechBubbleIndex + 6);
      }
      
      if (type > levelHeight)
      {
        if (this.levelNumber > 9) {
          this.conditionImages[conditionIndex] = this.game.loadImage(new StringBuffer().append("L10F").append(shortTag).toString());
        } else {
          this.conditionImages[conditionIndex] = this.game.loadImage(new StringBuffer().append("F").append(shortTag).toString());
        }
      }
      if (type > levelHeight)
        this.characterImages[(characterIndex++)] = this.game.loadImage(new StringBuffer().append("S").append(shortTag).toString());
      // A zero-length record is a single ground image, so the next node is one image width to the
      // right.
      if (length == 0)
      {
        this.path[(pathIndex + 1)][0] = ((short)(this.path[pathIndex][0] + this.extraSpriteImages[i].getWidth()));
        this.path[(pathIndex + 1)][1] = ((short)(this.path[pathIndex][1] + y - x));
        this.path[pathIndex][2] = type;
        
        this.pathPoints[pathPosIndex][0] = ((short)i);
        this.pathPoints[pathPosIndex][1] = this.path[pathIndex][0];
        // Drawn y is the node y shifted up by the record's offset x.
        this.pathPoints[pathPosIndex][2] = ((short)(this.path[pathIndex][1] - x));
        
        pathPosIndex++;
        if (type > levelHeight)
        {
          this.speechBubblePos[speechBubblePosIndex][0] = ((short)speechBubbleIndex);
          if (this.speechBubbleImages[this.speechBubblePos[speechBubblePosIndex][0]] != null)
          {
            this.speechBubblePos[speechBubblePosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
            // Plain bubbles sit 50 pixels above the ground image.
            this.speechBubblePos[speechBubblePosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - 50));

          }
          
          speechBubbleIndex++;
          speechBubblePosIndex++;
        }
        if (type > levelHeight)
        {
          this.conditionPos[conditionPosIndex][0] = ((short)conditionIndex);
          if (this.conditionImages[this.conditionPos[conditionPosIndex][0]] != null)
          {
            this.conditionPos[conditionPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
            this.conditionPos[conditionPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + 60));
            
            // Condition images use a 134% scale: an x of 200 becomes 268.
            this.conditionPos[conditionPosIndex][1] = ((short)(this.conditionPos[conditionPosIndex][1] * 134 / 100));
            this.conditionPos[conditionPosIndex][2] = ((short)(this.conditionPos[conditionPosIndex][2] * 134 / 100));
          }
          
          // On landscape screens the condition images move 22 pixels down, as the near decorations
          // do.
          if (this.screenWidth > this.height)
          {
            this.conditionPos[conditionPosIndex][2] += 22;
          }
          conditionIndex++;
          conditionPosIndex++;
        }
        // The record whose type equals levelHeight is the goal: its segment is cut short and a
        // further node is inserted after it.
        if (type == levelHeight)
        {
          short lastX = this.path[(pathIndex + 1)][0];
          // Shift binds looser than minus, so the end moves left by a quarter of the segment: ends
          // at 100 and 180 move the end to 160.
          this.path[(pathIndex + 1)][0] -= this.path[(pathIndex + 1)][0] - this.path[pathIndex][0] >> 2;
          this.path[(pathIndex + 1)][2] = ((short)(type + 1));
          
          // Width is 26 times the shortened segment; with the numbers above, (160 - 100) * 26 =
          // 1560, so the range starts at 160 - 1560 = -1400.
          this.goalRange[1] = ((this.path[(pathIndex + 1)][0] - this.path[pathIndex][0]) * 26);
          this.goalRange[0] = (this.path[(pathIndex + 1)][0] - this.goalRange[1]);
          
          pathIndex++;
          
          // The node after the goal keeps the original end x and lies 145 pixels lower.
          this.path[(pathIndex + 1)][0] = lastX;
          this.path[(pathIndex + 1)][1] = ((short)(this.path[pathIndex][1] + 145));
          
          this.maxPositions[0] = pathIndex;
          
          int lastPoint = this.controlPoints.length - 1;
          // The reserved last control point sits a background width plus half the goal image width
          // left of the goal node.
          this.controlPoints[lastPoint][0] = ((short)(this.path[pathIndex][0] - this.backgroundImage.getWidth() - (this.extraSpriteImages[i].getWidth() >> 1)));
          this.controlPoints[lastPoint][1] = this.path[pathIndex][1];
          

          // The node after the goal is then moved to end one background width past that control
          // point, replacing the x restored above.
          this.path[(pathIndex + 1)][0] = ((short)(this.controlPoints[lastPoint][0] + this.backgroundImage.getWidth()));
          
          // no further control points are placed after this segment
          controlPointIndex = -1;
          this.maxPositions[3] = (i + 1);
        }
      }
      else {
        // A non-zero length is a percentage of the total path; 50% of 660 is 330 pixels, which
        // with 64-pixel images needs 330 / 64 + 1 = 6 copies.
        int numRepeats = pathLength * length / 100;
        
        int numExtraSprites = numRepeats / this.extraSpriteImages[i].getWidth() + 1;
        
        // The segment spans whole copies, so it can run past the requested length by up to one
        // image width.
        this.path[(pathIndex + 1)][0] = ((short)(this.path[pathIndex][0] + this.extraSpriteImages[i].getWidth() * numExtraSprites));
        this.path[(pathIndex + 1)][1] = ((short)(this.path[pathIndex][1] + (y - x) * numExtraSprites));
        

        this.path[pathIndex][2] = type;
        
        int extraPos = 0;
        for (int j = 0; j < numExtraSprites; j++)
        {
          this.pathPoints[pathPosIndex][0] = ((short)i);
          this.pathPoints[pathPosIndex][1] = ((short)(this.path[pathIndex][0] + j * this.extraSpriteImages[i].getWidth()));
          this.pathPoints[pathPosIndex][2] = ((short)(this.path[pathIndex][1] + j * (y - x) - x));
          
          pathPosIndex++;
          // Every fifth ground image records a control point at its centre height, unless control
          // points were switched off at the goal or all slots are filled.
          if ((pathPosIndex % 5 == 0) && (controlPointIndex > -1) && (controlPointIndex < this.controlPoints.length))
          {
            this.controlPoints[controlPointIndex][0] = this.pathPoints[(pathPosIndex - 1)][1];
            
            this.controlPoints[controlPointIndex][1] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + (this.extraSpriteImages[i].getHeight() >> 1)));
            controlPointIndex++;
          }
          if (type > levelHeight)
          {
            if (type == this.maxPositions[2])
            {
              // On the special segment each copy takes the next of the ten bubble frames, capped
              // at the tenth so any later copies repeat it.
              this.speechBubblePos[speechBubblePosIndex][0] = ((short)(speechBubbleIndex + extraPos));
              extraPos++;
              if (extraPos > 9) {
                extraPos = 9;
              }
              if (this.speechBubbleImages[this.speechBubblePos[speechBubblePosIndex][0]] != null)
              {
                this.speechBubblePos[speechBubblePosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
                // These frames are drawn with their bottom one pixel below the ground image's top.
                this.speechBubblePos[speechBubblePosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - this.speechBubbleImages[this.speechBubblePos[speechBubblePosIndex][0]].getHeight() + 1));
              }
              
            }
            else
            {
              this.speechBubblePos[speechBubblePosIndex][0] = ((short)speechBubbleIndex);
              if (this.speechBubbleImages[this.speechBubblePos[speechBubblePosIndex][0]] != null)
              {
                this.speechBubblePos[speechBubblePosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
                this.speechBubblePos[speechBubblePosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - 50));

              }
              
            }
            
            speechBubblePosIndex++;
          }
          
          if (type > levelHeight)
          {
            this.conditionPos[conditionPosIndex][0] = ((short)conditionIndex);
            if (this.conditionImages[this.conditionPos[conditionPosIndex][0]] != null)
            {
              this.conditionPos[conditionPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
              this.conditionPos[conditionPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + 60));
              
              this.conditionPos[conditionPosIndex][1] = ((short)(this.conditionPos[conditionPosIndex][1] * 134 / 100));
              this.conditionPos[conditionPosIndex][2] = ((short)(this.conditionPos[conditionPosIndex][2] * 134 / 100));
            }
            
            if (this.screenWidth > this.height)
            {
              this.conditionPos[conditionPosIndex][2] += 22;
            }
            
            conditionPosIndex++;
          }
        }
        // Image indices advance once per record, while position rows advance once per copy, so
        // every copy in a segment shares one image.
        if (type > levelHeight)
          speechBubbleIndex++;
        if (type > levelHeight)
          conditionIndex++;
        if (type == this.maxPositions[2])
        {
          this.animFrames = new int[3];
          for (int j = 0; j < this.animFrames.length; j++) {
            // Frame choices depend only on j, so they are the same on every build.
            this.animFrames[j] = (1 + this.game.seededRandom(j + 457) % 3);
          }
          

          // Enough tiles of the first tile's width to cover the segment, starting at its left
          // node.
          this.tileMap = new int[1 + (this.path[(pathIndex + 1)][0] - this.path[pathIndex][0]) / this.tileImages[0].getWidth()][3];
          
          int tileX = this.path[pathIndex][0];
          for (int t = 0; t < this.tileMap.length; t++) {
            this.tileMap[t][0] = 0;
            
            this.tileMap[t][1] = tileX;
            // Tiles sit 2 pixels below the last bubble row, raised by a sixth of their height.
            this.tileMap[t][2] = (this.speechBubblePos[(speechBubblePosIndex - 1)][2] + 2);
            
            this.tileMap[t][2] -= this.tileImages[this.tileMap[t][0]].getHeight() / 6;
            tileX += this.tileImages[this.tileMap[t][0]].getWidth();
          }
        }
      }
      // The nine extra frames of the maxPositions[2] record keep their slots.
      if (type == this.maxPositions[2])
        speechBubbleIndex += 9;
      // Each record adds one node; the goal record adds a second one above.
      pathIndex++;
    }
    

    // Closes the path points with the last record's image ending at the node after the goal; this
    // needs a free row left after the loop.
    this.pathPoints[pathPosIndex][0] = ((short)(numSprites - 1));
    this.pathPoints[pathPosIndex][1] = ((short)(this.path[(this.maxPositions[0] + 1)][0] - this.extraSpriteImages[numSprites - 1].getWidth()));
    this.pathPoints[pathPosIndex][2] = this.path[(this.maxPositions[0] + 1)][1];
    
    this.position[0] = this.path[1][0];
    this.position[1] = this.path[1][1];
    
    if (this.levelNumber > 9) {
      this.questionMarkImage = this.game.loadLevelImage("L10R10", new StringBuffer().append("L").append(this.levelNumber).append("R10").toString());
    }
    else {
      this.questionMarkImage = this.game.loadLevelImage("L1R10", new StringBuffer().append("L").append(this.levelNumber).append("R10").toString());
    }
    
    if (this.questionMarkImage == null) {
      this.questionMarkImage = this.game.loadImage("L1R10");
    }
    
    this.questionMarkPos[0] = (this.position[0] - 47);
    this.questionMarkPos[1] = (this.position[1] - 104);
    
    this.infoIconImage = this.game.loadImage("L1R09");
    this.infoIconPos[0] = (this.position[0] + 48);
    this.infoIconPos[1] = (this.position[1] - 96);
    
    this.coinImage = this.game.loadImage("L1R08");
    this.coinPos[0] = (this.position[0] + 90);
    this.coinPos[1] = (this.position[1] - 64);
    
    // From level 10 on, only the question mark is kept.
    if (this.levelNumber > 9)
    {
      this.infoIconImage = null;
      this.coinImage = null;
    }
    
    // On a 320x240 screen this gives 96 and 144 minus the start coordinates, with x reduced a
    // further (320 - 240) / 8 = 10.
    this.lastPosition[0] = (this.screenWidth * 3 / 10 - this.position[0]);
    this.lastPosition[1] = (this.height * 12 / 20 - this.position[1]);
    if (this.screenWidth > this.height) {
      this.lastPosition[0] -= (this.screenWidth - this.height >> 3);
    }
    
    this.cameraPosition[0] = this.position[0];
    this.cameraPosition[1] = this.position[1];
    

    // findSegmentAt supplies the segment containing this x.
    this.targetPositions[0] = (this.path[this.maxPositions[0]][0] + this.baseLevel * 22);
    
    int pathSegment = findSegmentAt(this.targetPositions[0]);
    
    this.targetPositions[2] = pathSegment;
    

    // Linear interpolation along that segment: from (100, 50) to (200, 90), x 150 gives 50 + 50 *
    // 40 / 100 = 70.
    this.targetPositions[1] = (this.path[pathSegment][1] + (this.targetPositions[0] - this.path[pathSegment][0]) * (this.path[(pathSegment + 1)][1] - this.path[pathSegment][1]) / (this.path[(pathSegment + 1)][0] - this.path[pathSegment][0]));
    

    this.targetPositions[4] = (this.path[this.maxPositions[0]][0] + this.maxSpeed * 22);
    


    // Looks for the path points strictly on either side of the target x, interpolates their drawn
    // y into [3], then moves the target left.
    for (int i = 0; i < this.pathPoints.length - 1; i++) {
      if ((this.targetPositions[0] > this.pathPoints[i][1]) && (this.targetPositions[0] < this.pathPoints[(i + 1)][1]))
      {
        this.targetPositions[3] = (this.pathPoints[i][2] + (this.targetPositions[0] - this.pathPoints[i][1]) * (this.pathPoints[(i + 1)][2] - this.pathPoints[i][2]) / (this.pathPoints[(i + 1)][1] - this.pathPoints[i][1]));
        

        if (this.shadowImage != null) {
          // The move is four fifths of the shadow width plus 6: a 50-pixel shadow gives 46.
          // Without a shadow image a fixed 70 is used.
          this.targetPositions[0] -= (this.shadowImage.getWidth() << 2) / 5 + 6;
        } else {
          this.targetPositions[0] -= 70;
        }
        break;
      }
    }
    // Both decoration layers get one row per path point, so layoutSprites can map rows to points
    // one to one.
    this.borderPoints = new int[this.maxPositions[0] + difficultyTable.length + 1][2];
    
    this.spritePositions = new int[pathPointsCount][3];
    this.cloudPositions = new int[pathPointsCount][3];
    
    layoutSprites();
  }
  
  /**
   * Derives both decoration layers from the path points, using seeded random values so each build
   * repeats the same layout.
   */
  private void layoutSprites()
  {
    short startX = this.path[this.maxPositions[0]][0];
    
    // Rows beyond the shorter array keep the -1 set below.
    int numExtraSprites = this.pathPoints.length < this.spritePositions.length ? this.pathPoints.length : this.spritePositions.length;
    
    for (int i = 0; i < this.spritePositions.length; i++) {
      this.spritePositions[i][0] = -1;
      this.spritePositions[i][1] = -1;
      this.spritePositions[i][2] = Integer.MIN_VALUE;
    }
    for (int i = 0; i < this.cloudPositions.length; i++) {
      this.cloudPositions[i][0] = -1;
      this.cloudPositions[i][1] = -1;
      this.cloudPositions[i][2] = Integer.MIN_VALUE;
    }
    // near layer is scaled to 145% of the path, far layer to about 85%
    for (int i = 0; i < numExtraSprites; i++) {
      if (this.pathPoints[i][1] != -1 && this.pathPoints[i][0] != -1) {
        // Masked to 0..7, so values 5 to 7, three in eight, pick frame 1 instead of 0.
        int rand = this.game.seededRandom(234 + i * 3) & 0x7;
        this.spritePositions[i][0] = (0 + (rand > 4 ? 1 : 0));
        this.spritePositions[i][1] = (this.pathPoints[i][1] * 145 / 100 - (this.game.seededRandom(251 + (i << 1)) % 35));
        // The vertical jitter comes from seededRandom(273) with a fixed seed, so it is the same
        // for every row.
        this.spritePositions[i][2] = (this.pathPoints[i][2] * 145 / 100 + 157 - this.game.seededRandom(273) % 35);
        

        // Those frame-1 rows lying past the goal node on the 145% scale move up to frame 2.
        this.spritePositions[i][0] += (rand > 4) && (this.spritePositions[i][1] > startX * 145 / 100) ? 1 : 0;
        
        if (this.screenWidth > this.height) {
          this.spritePositions[i][2] += 22;
        }
      }
      if (this.pathPoints[i][1] != -1 && this.pathPoints[i][0] != -1) {
        // Far-layer rows use frame 1 or 2 only, chosen from the low bit of the same value as the
        // near layer.
        this.cloudPositions[i][0] = (1 + (this.game.seededRandom(234 + i * 3) & 0x1));
        
        this.cloudPositions[i][1] = (this.pathPoints[i][1] * 86 / 100 - (this.game.seededRandom(251 + (i << 1)) % 35));
        // Raised by a third of the frame height, then moved down by a random amount below a fifth
        // of that height.
        this.cloudPositions[i][2] = (this.pathPoints[i][2] * 85 / 100 - this.spriteFrames[this.cloudPositions[i][0]].getHeight() / 3 + this.game.seededRandom(i + 273) % (this.spriteFrames[this.cloudPositions[i][0]].getHeight() / 5));
        

        // Clouds past the goal node on the 85% scale are lifted 35 pixels.
        if (this.cloudPositions[i][1] > startX * 85 / 100) {
          this.cloudPositions[i][2] -= 35;
        }
      }
    }
  }
  
  /**
   * Orders each layer by ascending y so that lower items are drawn later and appear in front.
   */
  private void sortSprites()
  {
    for (int m = 0; m < 2; m++) {
      int[][] sprites = null;
      if (m == 0) {
        sprites = this.spritePositions;
      } else if (m == 1) {
        sprites = this.cloudPositions;
      }
      // The bubble sort makes a full pass per row and swaps whole rows, keeping frame, x and y
      // together.
      for (int i = 0; i < sprites.length; i++) {
        for (int j = 0; j < sprites.length - 1; j++) {
          if (sprites[j][2] > sprites[(j + 1)][2])
          {
            int tempType = sprites[j][0];
            int tempX = sprites[j][1];
            int tempY = sprites[j][2];
            
            sprites[j][0] = sprites[(j + 1)][0];
            sprites[j][1] = sprites[(j + 1)][1];
            sprites[j][2] = sprites[(j + 1)][2];
            
            sprites[(j + 1)][0] = tempType;
            sprites[(j + 1)][1] = tempX;
            sprites[(j + 1)][2] = tempY;
          }
        }
      }
    }
    // Records the last row, apart from the final one, that is still empty; rows from there on are
    // drawn. If none is empty, the earlier value is kept.
    for (int i = 0; i < this.spritePositions.length - 1; i++) {
      if (this.spritePositions[i][0] == -1)
        this.firstVisibleSprite = i;
    }
    for (int i = 0; i < this.cloudPositions.length - 1; i++) {
      if (this.cloudPositions[i][0] == -1) {
        this.cloudIndex = i;
      }
    }
  }
  
  /**
   * Draws one layer: layer 2 is the far layer, any other value the near layer.
   */
  private void drawSprites(Graphics g, int camX, int camY, int layer)
  {
    // The widest frame sets the left culling margin, so partly visible images are still drawn.
    int maxSpriteWidth = 0;
    
    for (int i = 0; i < this.spriteFrames.length; i++) {
      if (this.spriteFrames[i].getWidth() > maxSpriteWidth) {
        maxSpriteWidth = this.spriteFrames[i].getWidth();
      }
    }
    int startSprite;
    int endSprite;
    int spriteScale;
    if (layer == 2)
    {
      spriteScale = 85;
      startSprite = this.cloudIndex;
      endSprite = this.cloudPositions.length;
    } else {
      spriteScale = 145;
      startSprite = this.firstVisibleSprite;
      endSprite = this.spritePositions.length;
    }
    
    g.setColor(14211812);
    
    int numSprites = this.spriteFrames.length;
    
    for (int i = startSprite; i < endSprite; i++) {
      int spriteType;
      int spriteX;
      int spriteY;
      if (layer == 2)
      {
        spriteType = this.cloudPositions[i][0];
        spriteX = this.cloudPositions[i][1];
        spriteY = this.cloudPositions[i][2];
      }
      else
      {
        spriteType = this.spritePositions[i][0];
        spriteX = this.spritePositions[i][1];
        spriteY = this.spritePositions[i][2];
      }
      if ((spriteType > -1) && (spriteType < numSprites)) {
        // Camera motion is scaled per layer: a camera move of -100 shifts near items by -145 and
        // far items by -85.
        int drawX = spriteX + (camX - this.cameraOffset[0]) * spriteScale / 100;
        int drawY = spriteY + (camY - this.cameraOffset[1]) * spriteScale / 100;
        // Only horizontal culling is done; rows off screen vertically are still drawn.
        if ((drawX > 0 - maxSpriteWidth) && (drawX <= this.screenWidth))
        {
          // Anchor 20 is Graphics.TOP | Graphics.LEFT.
          g.drawImage(this.spriteFrames[spriteType], drawX, drawY, 20);
        }
      }
    }
  }
  
  private void refreshOffsets() {
    computeOffsets();
  }
  
  /**
   * Sets each base value to its stat plus up to 3, less a mode-dependent offset, then applies
   * random nudges that pull values above 90 down and values below 75 up.
   */
  private void computeOffsets()
  {
    int levelOffset = 0;
    // In modes 4 and 9 the offset grows with the round: 0 before round 2, then 2, 3, 4 and 6 up to
    // rounds 5, 10, 15 and 20, and 8 after that. Modes 3 and 10 always use 5.
    if ((this.mode == 4) || (this.mode == 9))
    {
      int level = this.game.currentRound;
      if (level >= 2) {
        if (level < 6) {
          levelOffset = 2;
        } else if (level < 11) {
          levelOffset = 3;
        } else if (level < 16) {
          levelOffset = 4;
        } else if (level < 21) {
          levelOffset = 6;
        } else {
          levelOffset = 8;
        }
      }
    } else if ((this.mode == 3) || (this.mode == 10)) {
      levelOffset = 5;
    }
    for (int i = 0; i < this.baseValues.length; i++) {
      if (i < this.game.baseStats.length)
        this.baseValues[i] = (this.game.baseStats[i][0] + (this.game.seededRandom((i << 1) + 231) & 0x3));
      this.baseValues[i] -= levelOffset;
      // One chance in four, from its own seed, lowers a value above 90 by at least 2; the matching
      // rule raises a value below 75 by at least 3.
      if ((this.baseValues[i] > 90) && ((this.game.seededRandom((i << 1) + 211) & 0x3) == 0))
        this.baseValues[i] -= 2 + (this.game.seededRandom(i * 3 + 17) & 0x3);
      if ((this.baseValues[i] < 75) && ((this.game.seededRandom((i << 1) + 161) & 0x3) == 0))
        this.baseValues[i] += 3 + (this.game.seededRandom(i * 3 + 13) & 0x3);
    }
  }
}
