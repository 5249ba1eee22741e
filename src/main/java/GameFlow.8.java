/**
 * Spawns short-lived entries into two fixed-size ring buffers kept as parallel arrays: addNoise
 * fills the bullet arrays and addTone fills the enemy arrays, each with its own write index. When
 * an index reaches bulletCount or enemyCount it wraps to 0, so the oldest entries are overwritten.
 * The game, the arrays and both counts must be set before either method is called.
 */
public final class GameFlow {

    private GameEngine game;

    // four palette colours picked at random for each spark
    private int[] levels = {0, 0, 0, 0};

    private int noiseWritePos;
    private int bulletCount;
    private int[] bulletColors;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;
    private int[] bulletLife;

    private int soundIndex;
    private int enemyCount;
    private int[] enemyState;
    private int[] enemyType;
    private int[] enemyVx;
    private int[] enemyVy;
    private int[] enemyX;
    private boolean[] enemyFacingLeft;

    // Spawns two entries in the ring buffer, each with a randomised velocity.
    private void addTone(int d1, int d2, int d3, int d4, boolean dir) {
        int i = 2;
        while (i-- > 0) {
            enemyState[soundIndex] = d1;
            enemyType[soundIndex] = d2;
            enemyFacingLeft[soundIndex] = dir;
            int r1 = game.nextRandom(d3);
            // The random term pushes the value further from zero in the same direction before
            // shifting, so d3=8, r1=4 gives 12>>2=3, and d3=-8 gives -12>>2=-3.
            enemyVx[soundIndex] = (d3 > 0 ? d3 + r1 : d3 - r1) >> 2;
            int r2 = game.nextRandom(d4);
            // Division truncates toward zero, unlike the shift above, so d4=-7, r2=2 gives
            // -9/3=-3.
            enemyVy[soundIndex] = (d4 > 0 ? d4 + r2 : d4 - r2) / 3;
            enemyX[soundIndex] = 10;
            if (++soundIndex >= enemyCount)
                soundIndex = 0;
        }
    }

    // Spawns three coloured sparks at (x, y) in the ring buffer, each with a randomised velocity.
    private void addNoise(int x, int y, int spreadX, int spreadY) {
        int c1 = levels[0];
        int c2 = levels[1];
        int c3 = levels[2];
        int c4 = levels[3];
        int i = 3;
        while (i-- > 0) {
            int r = game.nextRandom(256);
            // Each 64-wide band of r selects one of the four colours.
            if (r < 64) {
                bulletColors[noiseWritePos] = c1;
            } else if (r < 128) {
                bulletColors[noiseWritePos] = c2;
            } else if (r < 192) {
                bulletColors[noiseWritePos] = c3;
            } else {
                bulletColors[noiseWritePos] = c4;
            }
            bulletX[noiseWritePos] = x;
            bulletY[noiseWritePos] = y;
            int dvx = game.nextRandom(spreadX);
            bulletDx[noiseWritePos] = (spreadX > 0 ? spreadX + dvx : spreadX - dvx) >> 2;
            int dvy = game.nextRandom(spreadY);
            // Vertical speed is halved, while horizontal speed is quartered.
            bulletDy[noiseWritePos] = (spreadY > 0 ? spreadY + dvy : spreadY - dvy) >> 1;
            // Lifetime is at least 5.
            bulletLife[noiseWritePos] = 5 + game.nextRandom(10);
            if (++noiseWritePos >= bulletCount)
                noiseWritePos = 0;
        }
    }
}
