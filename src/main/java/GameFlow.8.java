/**
 * Spawns short-lived entries into two fixed-size ring buffers kept as parallel arrays: spawnParticles
 * fills the particle arrays and spawnSpray fills the spray arrays, each with its own write index. When
 * an index reaches particleCount or sprayCount it wraps to 0, so the oldest entries are overwritten.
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

    private int sprayIndex;
    private int sprayCount;
    private int[] sprayStartX;
    private int[] sprayStartY;
    private int[] sprayDx;
    private int[] sprayDy;
    private int[] sprayTicks;
    private boolean[] sprayBehind;

    // Spawns two entries in the ring buffer, each with a randomised velocity.
    private void spawnSpray(int x, int y, int spreadX, int spreadY, boolean behind) {
        int i = 2;
        while (i-- > 0) {
            sprayStartX[sprayIndex] = x;
            sprayStartY[sprayIndex] = y;
            sprayBehind[sprayIndex] = behind;
            int r1 = game.nextRandom(spreadX);
            // The random term pushes the value further from zero in the same direction before
            // shifting, so spreadX=8, r1=4 gives 12>>2=3, and spreadX=-8 gives -12>>2=-3.
            sprayDx[sprayIndex] = (spreadX > 0 ? spreadX + r1 : spreadX - r1) >> 2;
            int r2 = game.nextRandom(spreadY);
            // Division truncates toward zero, unlike the shift above, so spreadY=-7, r2=2 gives
            // -9/3=-3.
            sprayDy[sprayIndex] = (spreadY > 0 ? spreadY + r2 : spreadY - r2) / 3;
            sprayTicks[sprayIndex] = 10;
            if (++sprayIndex >= sprayCount)
                sprayIndex = 0;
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
