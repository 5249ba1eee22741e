import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The round rules of the cups, read from the tables after the player's first jump: the last three
 * of an elimination or custom cup round drop out and the top three never do, the higher total of a
 * knockout pair goes through, a tie goes to the second jumper. Totals are in tenths.
 */
public class RoundRulesTest {

	private GameDriver g;
	private RaceView race;

	private Object field(String name) {
		return GameDriver.field(race, name);
	}

	private int[][] table() {
		return (int[][]) field("standings");
	}

	/** Only hill 0 unlocked (K 95: a metre is worth 2.0), the mode's hill info, then its first table. */
	private void start(String mode) throws Exception {
		g = GameDriver.playMenu(47, 1).choose(mode).until(66, 20).press(GameDriver.FIRE).until(11, 20).tick(12);
		race = g.race();
	}

	/** The player's jump (take-off at 86 %, landing at 80 %, balanced) up to the round's results. */
	private void jump() {
		g.press(GameDriver.FIRE).jump(86, 80, true);
		for (int i = 0; i < 5 && race.state == 116; i++) g.press(GameDriver.FIRE);
	}

	@Test
	public void theLastThreeOfAnEliminationRoundDropOutAndTheOthersJumpTheNextRound() throws Exception {
		start("ELIMINATION");
		jump();
		assertEquals(151, race.state);
		int[][] t = table();
		List<Integer> in = new ArrayList<Integer>();
		for (int row = 0; row < 15; row++) {
			if (row > 0) assertTrue("ranked by total", t[row - 1][5] >= t[row][5]);
			assertEquals("row " + row, row < 12, t[row][0] >= 0);
			if (row < 12) {
				in.add(t[row][0]);
				assertEquals("the round's points kept", t[row][2], g.screen.jumpResults[t[row][0]][0]);
			}
		}
		assertTrue("the player is through", in.contains(49));
		assertEquals(1, field("eliminationRound"));
		g.press(GameDriver.FIRE);
		assertEquals("the next round starts at once", 110, race.state);
		List<Integer> next = new ArrayList<Integer>();
		for (int row = 0; row < 12; row++) next.add(table()[row][0]);
		assertEquals(in, next);
		assertEquals(12, ((String[][]) field("resultRows"))[0].length);
	}

	@Test
	public void theHigherTotalOfEachKnockoutPairGoesThroughAndTheWinnersMeetNext() throws Exception {
		start("KNOCKOUT");
		int[] seats = new int[16];
		for (int row = 0; row < 16; row++) seats[row] = table()[row][0];
		jump();
		assertEquals(161, race.state);
		int[] winners = new int[8];
		for (int pair = 0; pair < 8; pair++) {
			int a = seats[2 * pair], b = seats[2 * pair + 1];
			int ta = g.screen.jumpResults[a][0], tb = g.screen.jumpResults[b][0];
			assertTrue("no tie here", ta != tb);
			winners[pair] = ta > tb ? a : b;
			assertEquals("pair " + pair, winners[pair], table()[pair][0]);
			assertEquals(ta > tb ? "2" : "1", ((String[][]) field("resultRows"))[3][pair]);
			if (a == 49 || b == 49) assertEquals(asList(49, a + b - 49), asList(g.screen.duelRanking[0], g.screen.duelRanking[1]));
		}
		assertEquals("the player won the pair", 1, field("knockoutRound"));
		g.press(GameDriver.FIRE);
		assertEquals(160, race.state);
		int[] next = new int[8];
		for (int row = 0; row < 8; row++) next[row] = table()[row][0];
		assertArrayEquals(winners, next);
		assertEquals("four pairs", 4, ((String[][]) field("resultRows"))[0].length);
	}

	/**
	 * The same duel twice: the first time gives the opponent's total, the second time the counted
	 * judges' marks of the player's jump are changed so that both totals are the same.
	 */
	@Test
	public void aTieInAKnockoutPairGoesToTheSecondJumper() throws Exception {
		int[] totals = null;
		for (int run = 0; run < 2; run++) {
			start("KNOCKOUT");
			int[] seats = new int[16];
			for (int row = 0; row < 16; row++) seats[row] = table()[row][0];
			g.press(GameDriver.FIRE).jump(86, 80, true);
			if (run == 1) {
				int[] marks = (int[]) field("judgeMarks"), dropped = (int[]) field("rankIndices");
				int change = (totals[1] - totals[0]) / 5; // marks are half points, five tenths each
				for (int j = 0, k = 0; j < 5; j++)
					if (j != dropped[2] && j != dropped[3]) marks[j] += Math.floorDiv(change, 3) + (k++ < Math.floorMod(change, 3) ? 1 : 0);
			}
			for (int i = 0; i < 5 && race.state == 116; i++) g.press(GameDriver.FIRE);
			int me = 0;
			while (seats[me] != 49) me++;
			int other = seats[me ^ 1];
			totals = new int[] {g.screen.jumpResults[49][0], g.screen.jumpResults[other][0]};
			if (run == 1) {
				assertEquals("a tie", totals[0], totals[1]);
				assertEquals("the second of the pair goes through", seats[me | 1], g.screen.duelRanking[0]);
				assertEquals(seats[me | 1], table()[me >> 1][0]);
			}
		}
	}

	@Test
	public void theThirdOfACustomCupRoundOfFiveStaysInTheCup() throws Exception {
		g = GameDriver.playMenu().choose("CUSTOM CUP").until(58, 20).press(GameDriver.FIRE).until(88, 20).tick(4);
		g.press(GameDriver.FIRE);
		for (int i = 0; i < 3; i++) g.press(GameDriver.DOWN).press(GameDriver.FIRE); // rivals 0 to 3
		g.press(GameDriver.LEFT_SOFT).until(11, 20).tick(12);
		race = g.race();
		g.press(GameDriver.FIRE).jump(70, 80, true); // between the two best rivals and the other two
		for (int i = 0; i < 5 && race.state == 116; i++) g.press(GameDriver.FIRE);
		assertEquals(181, race.state);
		assertEquals(asList(49, -1, -1), asList(table()[2][0], table()[3][0], table()[4][0]));
		assertEquals("not out", 1, field("customRound"));
		g.press(GameDriver.FIRE);
		assertEquals("the final starts", 110, race.state);
	}
}
