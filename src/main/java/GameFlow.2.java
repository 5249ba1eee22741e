/*
 * Builds one level's ground path from the "L1" data stream and places its images along it, then
 * derives goal and target coordinates and lays out two parallax decoration layers. buildLevel
 * reads one record per segment and fills path, pathPoints, the rear, front and shadow
 * arrays and the target values, then calls layoutSprites, which scatters decorations from the path
 * points. sortSprites orders both layers by y and records where drawing starts, and drawSprites
 * draws one layer offset by the camera. buildLevel needs game, baseLevel, levelNumber, mode, the
 * screen size, signImage, treeFrames and, for the tiled segment, tileImages set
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
   * One row per drawn ground image: [image index into groundImages, x, drawn y]; rows whose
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
   * that loads the extra rear image set and tiles, [3] the number of records up to and including the
   * goal, [4] the width of that type's first rear image.
   */
  private int[] maxPositions = {0, 0, 0, 0, 0};
  
  /**
   * [0] target x, [1] path y at that x, [2] segment holding it, [3] drawn ground y at that x, [4]
   * goal node x plus maxSpeed * 22.
   */
  private int[] targetPositions = {0, 0, 0, 0, 0};
  
  /**
   * Only its row count is read in this class, to size curvePoints.
   */
  private static final int[][] curvePointDefaults = {{2, 2}, {5, 1}, {30, 20}, {100, 100}};
  
  private int[][] curvePoints;
  
  /**
   * Rows of [x, y]; -1 marks a slot not yet filled, and the last slot is reserved for the point
   * set at the goal.
   */
  private short[][] signPositions;
  
  private Image signImage;
  
  private int levelNumber;
  
  /**
   * Near decoration layer, rows of [frame index, x, y]; a -1 frame index marks an empty row, whose
   * y is the lowest int so that sortSprites puts it first.
   */
  private int[][] nearTrees;
  
  /**
   * Index where drawSprites starts on the near layer, set by sortSprites.
   */
  private int firstNearTree;
  
  /**
   * Far decoration layer, same row layout as nearTrees.
   */
  private int[][] farTrees;
  
  /**
   * Far-layer counterpart of firstNearTree.
   */
  private int firstFarTree;
  
  private Image[] treeFrames;
  
  private Image kPointImage;
  
  private Image[] tileImages;
  
  /**
   * Rows of [tile image index, x, y] covering the segment whose type equals maxPositions[2].
   */
  private int[][] tileMap;
  
  private int[] animFrames;
  
  private Image[] frontImages;
  
  /**
   * Rows of [image index, x, y], with the coordinates scaled to 134% of the path.
   */
  private short[][] frontPos;
  
  private Image[] rearImages;
  
  /**
   * Rows of [image index into rearImages, x, y]; -1 in the index marks an unused row.
   */
  private short[][] rearPos;
  
  private Image rearAnimImage;
  
  /**
   * Indices into rearImages for the frames loaded as B53, all set for the maxPositions[2]
   * segment.
   */
  private int[] rearAnimFrames;
  
  private Image[] shadowFrames;
  
  private Image questionMarkImage;
  
  private int[] questionMarkPos = new int[2];
  
  private Image infoIconImage;
  
  private int[] infoIconPos = new int[2];
  
  private Image coinImage;
  
  private int[] coinPos = new int[2];
  
  /**
   * One ground image per level record, indexed by record number.
   */
  private Image[] groundImages;
  
  private void buildLevel()
  {
    // Total path length in pixels; with baseLevel 10 it is 660.
    int pathLength = 66 * baseLevel;
    // Header layout: record count, a size used for the front, shadow and rear arrays, a
    // level width divisor, the type threshold (takeoffType), then maxPositions[1] and [2].
    DataReader levelData = this.game.openData("L1");
    short numSprites = levelData.readShort();
    this.groundImages = new Image[numSprites];
    short decoratedRecords = levelData.readShort();
    short levelWidth = levelData.readShort();
    short takeoffType = levelData.readShort();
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
    // points, 55 sign slots and 165 rear and front rows.
    int pathPointsCount = pathLength * 2 / levelWidth;
    this.pathPoints = new short[pathPointsCount][3];
    
    this.signPositions = new short[pathPointsCount / 6][2];
    
    int signIndex = 0;
    
    for (int i = 0; i < this.signPositions.length; i++) {
      this.signPositions[i][0] = -1;
      this.signPositions[i][1] = -1;
    }
    
    // Ten spare slots leave room for the nine extra rear frames loaded after the maxPositions[2]
    // record.
    this.rearImages = new Image[decoratedRecords + 10];
    this.rearPos = new short[pathPointsCount / 2][3];
    int rearIndex = 0;
    int rearPosIndex = 0;
    
    for (int i = 0; i < this.rearPos.length; i++) {
      this.rearPos[i][0] = -1;
      this.rearPos[i][1] = 0;
      this.rearPos[i][2] = 0;
    }
    
    this.frontImages = new Image[decoratedRecords];
    this.frontPos = new short[pathPointsCount / 2][3];
    int frontIndex = 0;
    int frontPosIndex = 0;
    
    for (int i = 0; i < this.frontPos.length; i++) {
      this.frontPos[i][0] = -1;
      this.frontPos[i][1] = 0;
      this.frontPos[i][2] = 0;
    }
    
    this.shadowFrames = new Image[decoratedRecords];
    int shadowIndex = 0;
    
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
        this.groundImages[i] = this.game.loadLevelImage(new StringBuffer().append("L10R").append(shortTag).toString(), new StringBuffer().append(longTag).append(shortTag).toString());
      }
      else {
        this.groundImages[i] = this.game.loadLevelImage(new StringBuffer().append("L1R").append(shortTag).toString(), new StringBuffer().append(longTag).append(shortTag).toString());
      }
      
      // If the level-specific image is missing, the plain L1R image for the same tag is loaded
      // instead.
      if (this.groundImages[i] == null) {
        this.groundImages[i] = this.game.loadImage(new StringBuffer().append("L1R").append(shortTag).toString());
      }
      
      // Each record holds a tag string, then type, a start height, an end height and a
      // length percentage; endHeight - startHeight is the rise per ground image.
      short type = levelData.readShort();
      short startHeight = levelData.readShort();
      short endHeight = levelData.readShort();
      short length = levelData.readShort();
      
      // Types above takeoffType carry a rear, a front and a shadow image; mode 8
      // loads rear images from the BS set.
      if (type > takeoffType)
      {
        if (this.mode == 8) {
          this.rearImages[rearIndex] = this.game.loadImage(new StringBuffer().append("BS").append(shortTag).toString());
        } else {
          this.rearImages[rearIndex] = this.game.loadImage(new StringBuffer().append("B").append(shortTag).toString());
        }
      }
      
      // This relies on the same record also having a type above takeoffType, since it reads the
      // rear image just loaded at rearIndex.
      if (type == this.maxPositions[2])
      {
        this.maxPositions[4] = this.rearImages[rearIndex].getWidth();
        this.rearImages[(rearIndex + 1)] = this.game.loadImage("B50");
        this.rearImages[(rearIndex + 2)] = this.game.loadImage("B51");
        this.rearImages[(rearIndex + 3)] = this.game.loadImage("B52");
        this.rearImages[(rearIndex + 4)] = this.game.loadImage("B53");
        this.rearImages[(rearIndex + 5)] = this.game.loadImage("B53");
        this.rearImages[(rearIndex + 6)] = this.game.loadImage("B53");
        this.rearImages[(rearIndex + 7)] = this.game.loadImage("B54");
        this.rearImages[(rearIndex + 8)] = this.game.loadImage("B55");
        this.rearImages[(rearIndex + 9)] = this.game.loadImage("B56");
        

        this.rearAnimImage = this.game.loadImage("PUBANIM");
        this.rearAnimFrames = new int[3];
        this.rearAnimFrames[0] = (rearIndex + 4);
        this.rearAnimFrames[1] = (rearIndex + 5);
        this.rearAnimFrames[2] = (rearIndex + 6);
      }
      
      if (type > takeoffType)
      {
        if (this.levelNumber > 9) {
          this.frontImages[frontIndex] = this.game.loadImage(new StringBuffer().append("L10F").append(shortTag).toString());
        } else {
          this.frontImages[frontIndex] = this.game.loadImage(new StringBuffer().append("F").append(shortTag).toString());
        }
      }
      if (type > takeoffType)
        this.shadowFrames[(shadowIndex++)] = this.game.loadImage(new StringBuffer().append("S").append(shortTag).toString());
      // A zero-length record is a single ground image, so the next node is one image width to the
      // right.
      if (length == 0)
      {
        this.path[(pathIndex + 1)][0] = ((short)(this.path[pathIndex][0] + this.groundImages[i].getWidth()));
        this.path[(pathIndex + 1)][1] = ((short)(this.path[pathIndex][1] + endHeight - startHeight));
        this.path[pathIndex][2] = type;
        
        this.pathPoints[pathPosIndex][0] = ((short)i);
        this.pathPoints[pathPosIndex][1] = this.path[pathIndex][0];
        // Drawn y is the node y shifted up by the record's startHeight.
        this.pathPoints[pathPosIndex][2] = ((short)(this.path[pathIndex][1] - startHeight));
        
        pathPosIndex++;
        if (type > takeoffType)
        {
          this.rearPos[rearPosIndex][0] = ((short)rearIndex);
          if (this.rearImages[this.rearPos[rearPosIndex][0]] != null)
          {
            this.rearPos[rearPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
            // Plain rear images sit 50 pixels above the ground image.
            this.rearPos[rearPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - 50));

          }
          
          rearIndex++;
          rearPosIndex++;
        }
        if (type > takeoffType)
        {
          this.frontPos[frontPosIndex][0] = ((short)frontIndex);
          if (this.frontImages[this.frontPos[frontPosIndex][0]] != null)
          {
            this.frontPos[frontPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
            this.frontPos[frontPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + 60));
            
            // Front images use a 134% scale: an x of 200 becomes 268.
            this.frontPos[frontPosIndex][1] = ((short)(this.frontPos[frontPosIndex][1] * 134 / 100));
            this.frontPos[frontPosIndex][2] = ((short)(this.frontPos[frontPosIndex][2] * 134 / 100));
          }
          
          // On landscape screens the front images move 22 pixels down, as the near decorations
          // do.
          if (this.screenWidth > this.height)
          {
            this.frontPos[frontPosIndex][2] += 22;
          }
          frontIndex++;
          frontPosIndex++;
        }
        // The record whose type equals takeoffType is the goal: its segment is cut short and a
        // further node is inserted after it.
        if (type == takeoffType)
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
          
          int lastPoint = this.signPositions.length - 1;
          // The reserved last control point sits a background width plus half the goal image width
          // left of the goal node.
          this.signPositions[lastPoint][0] = ((short)(this.path[pathIndex][0] - this.signImage.getWidth() - (this.groundImages[i].getWidth() >> 1)));
          this.signPositions[lastPoint][1] = this.path[pathIndex][1];
          

          // The node after the goal is then moved to end one background width past that control
          // point, replacing the x restored above.
          this.path[(pathIndex + 1)][0] = ((short)(this.signPositions[lastPoint][0] + this.signImage.getWidth()));
          
          // no further control points are placed after this segment
          signIndex = -1;
          this.maxPositions[3] = (i + 1);
        }
      }
      else {
        // A non-zero length is a percentage of the total path; 50% of 660 is 330 pixels, which
        // with 64-pixel images needs 330 / 64 + 1 = 6 copies.
        int segmentLength = pathLength * length / 100;
        
        int copyCount = segmentLength / this.groundImages[i].getWidth() + 1;
        
        // The segment spans whole copies, so it can run past the requested length by up to one
        // image width.
        this.path[(pathIndex + 1)][0] = ((short)(this.path[pathIndex][0] + this.groundImages[i].getWidth() * copyCount));
        this.path[(pathIndex + 1)][1] = ((short)(this.path[pathIndex][1] + (endHeight - startHeight) * copyCount));
        

        this.path[pathIndex][2] = type;
        
        int extraPos = 0;
        for (int j = 0; j < copyCount; j++)
        {
          this.pathPoints[pathPosIndex][0] = ((short)i);
          this.pathPoints[pathPosIndex][1] = ((short)(this.path[pathIndex][0] + j * this.groundImages[i].getWidth()));
          this.pathPoints[pathPosIndex][2] = ((short)(this.path[pathIndex][1] + j * (endHeight - startHeight) - startHeight));
          
          pathPosIndex++;
          // Every fifth ground image records a control point at its centre height, unless control
          // points were switched off at the goal or all slots are filled.
          if ((pathPosIndex % 5 == 0) && (signIndex > -1) && (signIndex < this.signPositions.length))
          {
            this.signPositions[signIndex][0] = this.pathPoints[(pathPosIndex - 1)][1];
            
            this.signPositions[signIndex][1] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + (this.groundImages[i].getHeight() >> 1)));
            signIndex++;
          }
          if (type > takeoffType)
          {
            if (type == this.maxPositions[2])
            {
              // On the special segment each copy takes the next of the ten rear frames, capped
              // at the tenth so any later copies repeat it.
              this.rearPos[rearPosIndex][0] = ((short)(rearIndex + extraPos));
              extraPos++;
              if (extraPos > 9) {
                extraPos = 9;
              }
              if (this.rearImages[this.rearPos[rearPosIndex][0]] != null)
              {
                this.rearPos[rearPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
                // These frames are drawn with their bottom one pixel below the ground image's top.
                this.rearPos[rearPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - this.rearImages[this.rearPos[rearPosIndex][0]].getHeight() + 1));
              }
              
            }
            else
            {
              this.rearPos[rearPosIndex][0] = ((short)rearIndex);
              if (this.rearImages[this.rearPos[rearPosIndex][0]] != null)
              {
                this.rearPos[rearPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
                this.rearPos[rearPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] - 50));

              }
              
            }
            
            rearPosIndex++;
          }
          
          if (type > takeoffType)
          {
            this.frontPos[frontPosIndex][0] = ((short)frontIndex);
            if (this.frontImages[this.frontPos[frontPosIndex][0]] != null)
            {
              this.frontPos[frontPosIndex][1] = this.pathPoints[(pathPosIndex - 1)][1];
              this.frontPos[frontPosIndex][2] = ((short)(this.pathPoints[(pathPosIndex - 1)][2] + 60));
              
              this.frontPos[frontPosIndex][1] = ((short)(this.frontPos[frontPosIndex][1] * 134 / 100));
              this.frontPos[frontPosIndex][2] = ((short)(this.frontPos[frontPosIndex][2] * 134 / 100));
            }
            
            if (this.screenWidth > this.height)
            {
              this.frontPos[frontPosIndex][2] += 22;
            }
            
            frontPosIndex++;
          }
        }
        // Image indices advance once per record, while position rows advance once per copy, so
        // every copy in a segment shares one image.
        if (type > takeoffType)
          rearIndex++;
        if (type > takeoffType)
          frontIndex++;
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
            // Tiles sit 2 pixels below the last rear row, raised by a sixth of their height.
            this.tileMap[t][2] = (this.rearPos[(rearPosIndex - 1)][2] + 2);
            
            this.tileMap[t][2] -= this.tileImages[this.tileMap[t][0]].getHeight() / 6;
            tileX += this.tileImages[this.tileMap[t][0]].getWidth();
          }
        }
      }
      // The nine extra frames of the maxPositions[2] record keep their slots.
      if (type == this.maxPositions[2])
        rearIndex += 9;
      // Each record adds one node; the goal record adds a second one above.
      pathIndex++;
    }
    

    // Closes the path points with the last record's image ending at the node after the goal; this
    // needs a free row left after the loop.
    this.pathPoints[pathPosIndex][0] = ((short)(numSprites - 1));
    this.pathPoints[pathPosIndex][1] = ((short)(this.path[(this.maxPositions[0] + 1)][0] - this.groundImages[numSprites - 1].getWidth()));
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
        

        if (this.kPointImage != null) {
          // The move is four fifths of the shadow width plus 6: a 50-pixel shadow gives 46.
          // Without a shadow image a fixed 70 is used.
          this.targetPositions[0] -= (this.kPointImage.getWidth() << 2) / 5 + 6;
        } else {
          this.targetPositions[0] -= 70;
        }
        break;
      }
    }
    // Both decoration layers get one row per path point, so layoutSprites can map rows to points
    // one to one.
    this.curvePoints = new int[this.maxPositions[0] + curvePointDefaults.length + 1][2];
    
    this.nearTrees = new int[pathPointsCount][3];
    this.farTrees = new int[pathPointsCount][3];
    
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
    int rowCount = this.pathPoints.length < this.nearTrees.length ? this.pathPoints.length : this.nearTrees.length;
    
    for (int i = 0; i < this.nearTrees.length; i++) {
      this.nearTrees[i][0] = -1;
      this.nearTrees[i][1] = -1;
      this.nearTrees[i][2] = Integer.MIN_VALUE;
    }
    for (int i = 0; i < this.farTrees.length; i++) {
      this.farTrees[i][0] = -1;
      this.farTrees[i][1] = -1;
      this.farTrees[i][2] = Integer.MIN_VALUE;
    }
    // near layer is scaled to 145% of the path, far layer to about 85%
    for (int i = 0; i < rowCount; i++) {
      if (this.pathPoints[i][1] != -1 && this.pathPoints[i][0] != -1) {
        // Masked to 0..7, so values 5 to 7, three in eight, pick frame 1 instead of 0.
        int rand = this.game.seededRandom(234 + i * 3) & 0x7;
        this.nearTrees[i][0] = (0 + (rand > 4 ? 1 : 0));
        this.nearTrees[i][1] = (this.pathPoints[i][1] * 145 / 100 - (this.game.seededRandom(251 + (i << 1)) % 35));
        // The vertical jitter comes from seededRandom(273) with a fixed seed, so it is the same
        // for every row.
        this.nearTrees[i][2] = (this.pathPoints[i][2] * 145 / 100 + 157 - this.game.seededRandom(273) % 35);
        

        // Those frame-1 rows lying past the goal node on the 145% scale move up to frame 2.
        this.nearTrees[i][0] += (rand > 4) && (this.nearTrees[i][1] > startX * 145 / 100) ? 1 : 0;
        
        if (this.screenWidth > this.height) {
          this.nearTrees[i][2] += 22;
        }
      }
      if (this.pathPoints[i][1] != -1 && this.pathPoints[i][0] != -1) {
        // Far-layer rows use frame 1 or 2 only, chosen from the low bit of the same value as the
        // near layer.
        this.farTrees[i][0] = (1 + (this.game.seededRandom(234 + i * 3) & 0x1));
        
        this.farTrees[i][1] = (this.pathPoints[i][1] * 86 / 100 - (this.game.seededRandom(251 + (i << 1)) % 35));
        // Raised by a third of the frame height, then moved down by a random amount below a fifth
        // of that height.
        this.farTrees[i][2] = (this.pathPoints[i][2] * 85 / 100 - this.treeFrames[this.farTrees[i][0]].getHeight() / 3 + this.game.seededRandom(i + 273) % (this.treeFrames[this.farTrees[i][0]].getHeight() / 5));
        

        // Clouds past the goal node on the 85% scale are lifted 35 pixels.
        if (this.farTrees[i][1] > startX * 85 / 100) {
          this.farTrees[i][2] -= 35;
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
        sprites = this.nearTrees;
      } else if (m == 1) {
        sprites = this.farTrees;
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
    for (int i = 0; i < this.nearTrees.length - 1; i++) {
      if (this.nearTrees[i][0] == -1)
        this.firstNearTree = i;
    }
    for (int i = 0; i < this.farTrees.length - 1; i++) {
      if (this.farTrees[i][0] == -1) {
        this.firstFarTree = i;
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
    
    for (int i = 0; i < this.treeFrames.length; i++) {
      if (this.treeFrames[i].getWidth() > maxSpriteWidth) {
        maxSpriteWidth = this.treeFrames[i].getWidth();
      }
    }
    int startSprite;
    int endSprite;
    int spriteScale;
    if (layer == 2)
    {
      spriteScale = 85;
      startSprite = this.firstFarTree;
      endSprite = this.farTrees.length;
    } else {
      spriteScale = 145;
      startSprite = this.firstNearTree;
      endSprite = this.nearTrees.length;
    }
    
    g.setColor(14211812);
    
    int numSprites = this.treeFrames.length;
    
    for (int i = startSprite; i < endSprite; i++) {
      int spriteType;
      int spriteX;
      int spriteY;
      if (layer == 2)
      {
        spriteType = this.farTrees[i][0];
        spriteX = this.farTrees[i][1];
        spriteY = this.farTrees[i][2];
      }
      else
      {
        spriteType = this.nearTrees[i][0];
        spriteX = this.nearTrees[i][1];
        spriteY = this.nearTrees[i][2];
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
          g.drawImage(this.treeFrames[spriteType], drawX, drawY, 20);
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
