/**
 * Spawns short-lived entries into two fixed-size ring buffers kept as parallel arrays: spawnParticles
 * fills the bullet arrays and addTone fills the enemy arrays, each with its own write index. When
 * an index reaches particleCount or enemyCount it wraps to 0, so the oldest entries are overwritten.
 * The game, the arrays and both counts must be set before either method is called.
 */
public final class GameFlow {

    private GameEngine game;

    // four palette colours picked at random for each spark
    private int[] colorPalette = {0, 0, 0, 0};

    private int particleIndex;
    private int particleCount;
    private int[] particleColors;
    private int[] particleX;
    private int[] particleY;
    private int[] particleDx;
    private int[] particleDy;
    private int[] particleLifetime;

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
    private void spawnParticles(int x, int y, int spreadX, int spreadY) {
        int c1 = colorPalette[0];
        int c2 = colorPalette[1];
        int c3 = colorPalette[2];
        int c4 = colorPalette[3];
        int i = 3;
        while (i-- > 0) {
            int r = game.nextRandom(256);
            // Each 64-wide band of r selects one of the four colours.
            if (r < 64) {
                particleColors[particleIndex] = c1;
            } else if (r < 128) {
                particleColors[particleIndex] = c2;
            } else if (r < 192) {
                particleColors[particleIndex] = c3;
            } else {
                particleColors[particleIndex] = c4;
            }
            particleX[particleIndex] = x;
            particleY[particleIndex] = y;
            int dvx = game.nextRandom(spreadX);
            particleDx[particleIndex] = (spreadX > 0 ? spreadX + dvx : spreadX - dvx) >> 2;
            int dvy = game.nextRandom(spreadY);
            // Vertical speed is halved, while horizontal speed is quartered.
            particleDy[particleIndex] = (spreadY > 0 ? spreadY + dvy : spreadY - dvy) >> 1;
            // Lifetime is at least 5.
            particleLifetime[particleIndex] = 5 + game.nextRandom(10);
            if (++particleIndex >= particleCount)
                particleIndex = 0;
        }
    }
}
