import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The scoring rules of a jump, each read from the result table of a single event after a jump
 * played with the action key. Points are in tenths; distances and judges' marks in halves.
 */
public class ScoringTest {

	private GameDriver g;
	private RaceView race;
	/** The five judges' marks of the jump, and the judges whose marks are dropped: highest, lowest. */
	private int[] marks;
	private int[] dropped;

	private Object field(String name) {
		return GameDriver.field(race, name);
	}

	private int get(String name) {
		return (Integer) field(name);
	}

	/** A start whose saved settings unlock every hill. */
	private static void unlockAllHills() throws Exception {
		GameScreen s = GameDriver.mainMenu(false).screen;
		s.saveInt(47, 1023);
		s.commitData();
	}

	/** A single event on the hill, at its countdown. */
	private void start(boolean keepSettings, int hill) throws Exception {
		g = GameDriver.mainMenu(keepSettings).choose("SINGLE EVENT").until(58, 20);
		g.press(GameDriver.RIGHT, hill).press(GameDriver.FIRE).until(11, 20).tick(12);
		race = g.race();
	}

	/** Plays the jump (balanced) and returns the player's row of the table: id, distance, points, -, -, total. */
	private int[] result(int takeOff, int landing) {
		g.jump(takeOff, landing, true);
		marks = ((int[]) field("judgeMarks")).clone();
		int[] rank = (int[]) field("rankIndices");
		dropped = new int[] {rank[2], rank[3]};
		if ((Boolean) field("pendingDialog")) g.press(GameDriver.FIRE);
		g.tick(1);
		assertEquals(126, race.state);
		for (int[] row : (int[][]) field("standings")) if (row[0] == 49) return row;
		throw new AssertionError("no player row");
	}

	/** The marks of the three judges that count. */
	private int counted() {
		int sum = 0;
		for (int m : marks) sum += m;
		return sum - marks[dropped[0]] - marks[dropped[1]];
	}

	@Test
	public void distancePointsAreSixtyAtTheKPointPlusTwoOrOnePointEightOrOnePointTwoPerMetre() throws Exception {
		unlockAllHills();
		// hill, K point, points at K and per metre beyond it (tenths), take-off key (0: forced, a short jump)
		int[][] hills = {{0, 95, 600, 20, 0}, {2, 120, 600, 18, 86}, {5, 185, 1200, 12, 86}};
		boolean shortOfK = false, beyondK = false;
		for (int[] h : hills) {
			start(true, h[0]);
			assertEquals(h[1], g.screen.levelData[h[0]][0]);
			int[] wind = (int[]) field("wind");
			for (int i = 0; i < 220 && h[4] > 0 && wind[1] != 0 && wind[1] < 6; i++) g.tick(1); // a wind from the front
			int[] me = result(h[4], 80);
			assertEquals("hill " + h[0] + ", " + me[1] + " half metres", h[2] + h[3] * (me[1] - 2 * h[1]) / 2, me[2] - 5 * counted());
			shortOfK |= me[1] < 2 * h[1];
			beyondK |= me[1] > 2 * h[1];
		}
		assertTrue("jumps short of K and beyond it", shortOfK && beyondK);
	}

	@Test
	public void theHighestAndTheLowestOfTheFiveMarksAreDropped() throws Exception {
		start(false, 0);
		int[] me = result(86, 30); // a landing outside the telemark window
		int[] sorted = marks.clone();
		Arrays.sort(sorted);
		assertTrue("no judge gives 20.0: " + Arrays.toString(marks), sorted[4] < 40 && sorted[0] < sorted[4]);
		assertEquals(sorted[4], marks[dropped[0]]);
		assertEquals(sorted[0], marks[dropped[1]]);
		boolean[] shown = (boolean[]) field("markShown");
		for (int i = 0; i < 5; i++) assertEquals("judge " + i + " shown", i != dropped[0] && i != dropped[1], shown[i]);
		assertEquals(600 + 20 * (me[1] - 190) / 2 + 5 * (sorted[1] + sorted[2] + sorted[3]), me[2]);
	}

	@Test
	public void windThatDoesNotCarryAddsStrengthTimesTheHillFactorAndWindFromTheFrontNothing() throws Exception {
		unlockAllHills();
		for (boolean front : new boolean[] {false, true}) {
			start(true, 2);
			int[] wind = (int[]) field("wind"); // [1] direction frame 0..7, [2] strength in 0.1 m/s
			for (int i = 0; i < 220 && front != (wind[1] == 0 || wind[1] > 5); i++) g.tick(1);
			int[] me = result(86, 80);
			int half = wind[2] * (g.screen.levelData[2][5] - 36); // hundredths of half metres
			int added = front ? 0 : half / 100 + (half % 100 > 50 ? 1 : 0);
			assertEquals("frame " + wind[1] + ", strength " + wind[2], added, me[1] - get("jumpDistance"));
		}
	}

	@Test
	public void aFallCostsEveryJudgeNineOrNineAndAHalfAndTheDistancePointsUpToOneAndEndsTheEvent() throws Exception {
		start(false, 0);
		int[] me = result(86, 0); // no landing key: the skis touch the slope first
		assertEquals("landing rating", 0, get("landingRating"));
		for (int m : marks) assertTrue(Arrays.toString(marks), m <= 40 - 18 + 1); // 20.0 less 9.0, plus noise
		int lost = 600 + 20 * (me[1] - 190) / 2 + 5 * counted() - me[2];
		assertTrue(lost + " tenths", lost >= 7 && lost <= 10);
		assertEquals("no final round", Arrays.asList(true, -1, me[2]), Arrays.asList(field("finalRound"), me[4], me[5]));
	}
}
