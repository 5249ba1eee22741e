// AchievementStore: the fireworks drawn over the screen when a trophy, an achievement or a competition is won.
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class AchievementStore {

	private static final int SPARKS = 128;
	private static final int BURST = 16;
	private static final int BURST_TICKS = 8;
	private static final int DURATION = 64;
	private static final int GRAVITY = 24;
	private static final int[] COLOURS = {0xffd200, 0xff5a3c, 0x5ac8ff, 0x78ff78, 0xffffff, 0xff78dc};

	private GameScreen owner;
	private Random random = new Random();
	// Spark positions and speeds in 1/256 px, life in ticks.
	private int[] sparkX = new int[SPARKS];
	private int[] sparkY = new int[SPARKS];
	private int[] speedX = new int[SPARKS];
	private int[] speedY = new int[SPARKS];
	private int[] life = new int[SPARKS];
	private int[] colour = new int[SPARKS];
	private int nextSpark;
	private int age = DURATION;
	private int lastTick;

	public AchievementStore(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * (Re)starts the fireworks: a burst every BURST_TICKS ticks for DURATION ticks of the owner's
	 * animTick. The owner's achievementsDirty flag is left to the callers, who clear it when the
	 * screen or the game phase changes.
	 */
	public final void update() {
		for (int i = 0; i < SPARKS; i++)
			life[i] = 0;
		age = 0;
		lastTick = owner.animTick;
	}

	/**
	 * Draws the sparks over the whole screen. With animate set it first moves them on by the ticks
	 * passed since the last call, so the speed does not depend on the frame rate.
	 */
	public final void draw(Graphics g, boolean animate) {
		if (animate) {
			int ticks = owner.animTick - lastTick;
			lastTick = owner.animTick;
			if (ticks > BURST_TICKS)
				ticks = BURST_TICKS;
			while (ticks-- > 0)
				step();
		}
		g.setClip(0, 0, owner.width, owner.height);
		for (int i = 0; i < SPARKS; i++) {
			if (life[i] > 0) {
				g.setColor(colour[i]);
				int size = life[i] > 4 ? 2 : 1;
				g.fillRect(sparkX[i] >> 8, sparkY[i] >> 8, size, size);
			}
		}
	}

	// One tick: launch a burst on schedule, then move and age every spark.
	private void step() {
		if (age < DURATION && age % BURST_TICKS == 0)
			burst();
		if (age < DURATION)
			age++;
		for (int i = 0; i < SPARKS; i++) {
			if (life[i] > 0) {
				life[i]--;
				sparkX[i] += speedX[i];
				sparkY[i] += speedY[i];
				speedY[i] += GRAVITY;
			}
		}
	}

	// BURST sparks from a random point in the upper half, flying out in a round cloud.
	private void burst() {
		int width = owner.width;
		int height = owner.height;
		int x = (width / 6 + next(width * 2 / 3)) << 8;
		int y = (height / 8 + next(height * 3 / 8)) << 8;
		int maxSpeed = (width << 8) / 60;
		int c = COLOURS[next(COLOURS.length)];
		for (int n = 0; n < BURST; n++) {
			int vx;
			int vy;
			do {
				vx = next(maxSpeed << 1) - maxSpeed;
				vy = next(maxSpeed << 1) - maxSpeed;
			} while (maxSpeed > 0 && (vx / 16) * (vx / 16) + (vy / 16) * (vy / 16) > (maxSpeed / 16) * (maxSpeed / 16));
			int i = nextSpark;
			nextSpark = (nextSpark + 1) % SPARKS;
			sparkX[i] = x;
			sparkY[i] = y;
			speedX[i] = vx;
			speedY[i] = vy;
			life[i] = 14 + next(9);
			colour[i] = c;
		}
	}

	// Random int in 0..bound-1 (0 when bound < 1).
	private int next(int bound) {
		if (bound < 1)
			return 0;
		return (random.nextInt() >>> 1) % bound;
	}
}
