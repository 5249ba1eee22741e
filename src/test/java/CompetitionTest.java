/*
 * Plays whole competition events through GameDriver: until moves through screens by number,
 * RaceView states and private fields are read through reflection, and jump plays one jump. In the
 * standings rows, column 0 is the jumper id (49 is the player), 2 the first round, 4 the second
 * round (-1 for none) and 5 the total, as the asserts show. Tests that need saved data commit
 * settings and restart with true, so that the new start reads them back.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * One event of each competition mode, from the menus through a jump played with the action key to
 * its result and back. The demo allows two jumps per start, so events end after their first round.
 */
public class CompetitionTest {

	private GameDriver g;
	private RaceView race;

	/** A start with a saved jumper EVA (tutorial done), at the Play menu. */
	private void play() throws Exception {
		GameScreen s = GameDriver.mainMenu(false).screen;
		// Settings 50 to 59 hold the name as ten char codes, padded with spaces. 60 and 64 mark
		// the saved jumper that the method comment describes.
		for (int i = 0; i < 10; i++) s.saveInt(50 + i, "EVA       ".charAt(i));
		s.saveInt(60, 1);
		s.saveInt(64, 2);
		s.commitData();
		// Restarting after commitData makes the menus read the saved jumper from the record store.
		g = GameDriver.mainMenu(true).choose("PLAY").until(54, 20);
	}

	private int[][] table() {
		return (int[][]) GameDriver.field(race, "standings");
	}

	/**
	 * A 0-based row, so 30 means 31st place. A missing id fails the test.
	 */
	private int place(int id) {
		int[][] t = table();
		for (int row = 0; row < t.length; row++) if (t[row][0] == id) return row;
		throw new AssertionError("no row " + id);
	}

	@Test
	public void singleEventOutsideTheTopThirtyEndsAfterOneRoundThenQuitsToTheMainMenu() throws Exception {
		g = GameDriver.mainMenu(false);
		((String[]) g.get("strings"))[36] = "10805\\NK. STRAND\\N2009"; // the first hill's record
		g.choose("SINGLE EVENT").until(58, 20);
		assertTrue(g.text(), g.text().contains("HILL RECORD: 108.05M"));
		g.press(GameDriver.FIRE).until(11, 20).tick(12);
		race = g.race();
		g.jump(0, 10, false).tick(2); // no balance, no take-off key, an early landing
		assertEquals(126, race.state);
		assertEquals("YOU DID NOT QUALIFY FOR THE FINAL ROUND.", g.text());
		int[][] t = table();
		int me = place(49);
		// A row of 30 or more is 31st place or lower, outside the final round.
		assertTrue("place " + (me + 1), me >= 30);
		for (int row = 0; row < t.length - 1; row++) assertTrue("ranked by total", t[row][5] >= t[row + 1][5]);
		// Only the top thirty get a second round, so their total is the sum of both rounds.
		for (int row = 0; row < 30; row++) assertEquals("the top 30 jumped again", t[row][2] + t[row][4], t[row][5]);
		// The player has no second round (-1), and the total is the first round alone.
		assertEquals("one round for the player", asList(-1, t[me][2]), asList(t[me][4], t[me][5]));
		String[][] shown = (String[][]) GameDriver.field(race, "resultRows");
		// Totals and rounds are held in tenths: 1234 is shown as "123.4".
		assertEquals(asList("" + (me + 1), g.screen.playerFlag + "\\NPLAYER", t[me][5] / 10 + "." + t[me][5] % 10 + "\\N" + t[me][2] / 10 + "." + t[me][2] % 10 + "   "),
				asList(shown[0][me], shown[1][me], shown[2][me]));

		g.press(GameDriver.FIRE).press(GameDriver.FIRE); // the message, then the table
		assertEquals(117, race.state);
		assertEquals(asList("NEW COMPETITION", "QUIT"), g.items());
		g.choose("QUIT").until(8, 20);
	}

	@Test
	public void thirtyFirstAfterTheFirstRoundIsOutAndTheTopThirtyJumpAgain() throws Exception {
		g = GameDriver.mainMenu(false);
		// Thirty rivals rated 100 and nineteen rated 40, so a middling jump lands the player
		// exactly 31st.
		for (int i = 0; i < 49; i++) g.screen.rivalStats[i][0] = (short) (i < 30 ? 100 : 40); // 30 strong rivals
		g.choose("SINGLE EVENT").until(58, 20).press(GameDriver.FIRE).until(11, 20).tick(12);
		race = g.race();
		g.jump(60, 60, true).tick(2);
		assertEquals(asList(126, 30), asList(race.state, place(49)));
		assertEquals("YOU DID NOT QUALIFY FOR THE FINAL ROUND.", g.text());
		for (int row = 0; row < 30; row++) assertTrue("row " + row + " jumped again", table()[row][4] >= 0);
	}

	/** Rivals rated above 90 lose 2 to 5, those below 75 gain 3 to 6, each in one draw of four. */
	@Test
	public void rivalRatingsMoveTowardTheMiddleByTwoToFiveOrThreeToSix() throws Exception {
		play();
		for (int i = 0; i < 49; i++) g.screen.rivalStats[i][0] = (short) (i % 2 == 0 ? 100 : 60);
		g.choose("WORLD CUP").until(55, 20).choose("PLAY").until(11, 20).tick(12);
		race = g.race();
		// The private updateRatings is called directly, 100 times, so that each group's lowest and
		// highest ratings over all draws can be compared.
		Method update = RaceView.class.getDeclaredMethod("updateRatings");
		update.setAccessible(true);
		int[] low = {999, 999}, high = {0, 0};
		for (int n = 0; n < 100; n++) {
			update.invoke(race);
			int[] ratings = (int[]) GameDriver.field(race, "jumperRatings");
			for (int i = 0; i < 49; i++) {
				low[i % 2] = Math.min(low[i % 2], ratings[i]);
				high[i % 2] = Math.max(high[i % 2], ratings[i]);
			}
		}
		// Each group's spread, highest minus lowest, is compared with the totals that the message
		// names.
		assertEquals("0..3 added, then 2..5 taken or 3..6 added", asList(3 + 5, 3 + 6), asList(high[0] - low[0], high[1] - low[1]));
	}

	@Test
	public void trainingJumpBeyondTheKPointIsSavedAsThePersonalBest() throws Exception {
		play();
		g.choose("WORLD CUP").until(55, 20).choose("TRAINING").until(11, 20).tick(12);
		race = g.race();
		int hill = g.screen.selectedLevel;
		assertEquals("the next event's hill", g.screen.levelIds[0], hill);
		int[] wind = (int[]) GameDriver.field(race, "wind");
		for (int i = 0; i < 220 && wind[1] != 0 && wind[1] < 6; i++) g.tick(1); // a wind from the front carries further
		g.jump(86, 80, true);
		int distance = (Integer) GameDriver.field(race, "jumpDistance");
		// jumpDistance is in half metres while the K point is in metres, so a K point of 90 needs
		// more than 180.
		assertTrue(distance + " half metres", distance > 2 * g.screen.levelData[hill][0]);
		assertEquals("YOUR BEST", ((String[]) g.get("popupTitle"))[0]);
		g.press(GameDriver.FIRE).tick(1);
		assertEquals(117, race.state);
		assertEquals(asList("JUMP AGAIN", "QUIT"), g.items());
		g.choose("QUIT").until(55, 20);
		GameScreen saved = GameDriver.restart(true).screen;
		// The best is saved at 13 + hill, while a training jump leaves the event count at 69
		// unchanged at 0.
		assertEquals(asList(distance, 0), asList(saved.loadInt(13 + hill), saved.loadInt(69)));
	}

	@Test
	public void worldCupEventEndedByAFallSavesTheRoundAndThePointsOfTheTopThirty() throws Exception {
		play();
		g.choose("WORLD CUP").until(55, 20).choose("PLAY").until(11, 20).tick(12);
		race = g.race();
		assertEquals("the standings first", 127, race.state);
		g.press(GameDriver.FIRE).jump(86, 0, true);
		assertEquals("YOU FELL ON LANDING. YOU ARE OUT OF THIS COMPETITION.", g.text());
		g.press(GameDriver.FIRE).tick(1);
		assertEquals(128, race.state);
		int[] ids = new int[30];
		// The ids are taken before the standings screen is left, because each row's place decides
		// its points.
		for (int row = 0; row < 30; row++) ids[row] = table()[row][0];
		g.press(GameDriver.FIRE).until(64, 20);
		// Points for places 1 to 30. Settings 70 to 119 hold the points of jumper ids 0 to 49, so
		// expected is indexed by id.
		int[] points = {100, 80, 60, 50, 45, 40, 36, 32, 29, 26, 24, 22, 20, 18, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
		int[] expected = new int[50];
		for (int row = 0; row < 30; row++) expected[ids[row]] = points[row];
		g.press(GameDriver.FIRE).until(55, 20);
		GameScreen saved = GameDriver.restart(true).screen;
		int[] got = new int[50];
		for (int i = 0; i < 50; i++) got[i] = saved.loadInt(70 + i);
		assertEquals("events done", 1, saved.loadInt(69));
		assertArrayEquals(expected, got);
	}

	@Test
	public void multiplayerCupTakesTurnsAndTheDemoEndsItAtTheSecondJump() throws Exception {
		play();
		g.choose("MULTIPLAYER").until(78, 20).choose("WORLD CUP").until(79, 20).press(GameDriver.FIRE, 2);
		for (int i = 0; i < 20 && g.screen.screen == 79; i++) g.press(GameDriver.FIRE); // names, nations, outfits as offered
		g.until(55, 20);
		String names = "";
		// Settings 145 to 164 hold the two players' names, ten space-padded chars each.
		for (int i = 145; i < 165; i++) names += (char) g.screen.loadInt(i);
		assertEquals(asList(1, 2, "EVA       PLAYER2   "), asList(g.screen.loadInt(140), g.screen.loadInt(249), names));
		g.choose("PLAY").until(11, 20).tick(12);
		race = g.race();
		assertEquals("the cup standings", 170, race.state);
		g.press(GameDriver.FIRE);
		assertEquals(asList(171, "EVA - YOUR TURN"), asList(race.state, g.text().replaceAll(" +", " ")));
		g.press(GameDriver.FIRE).jump(86, 80, true);
		int[] marks = ((int[]) GameDriver.field(race, "judgeMarks")).clone();
		int[] wind = ((int[]) GameDriver.field(race, "wind")).clone();
		// The layout the test expects for a saved human jump: distance, the five marks, then
		// wind[2] and wind[1].
		int[] jump = {(Integer) GameDriver.field(race, "jumpDistance"), marks[0], marks[1], marks[2], marks[3], marks[4], wind[2], wind[1]};
		g.tick(2);
		// A weather message may come first, as state 116.
		if (race.state == 116) g.press(GameDriver.FIRE); // a weather message
		assertEquals(asList(171, "PLAYER2 - YOUR TURN"), asList(race.state, g.text().replaceAll(" +", " ")));
		assertArrayEquals("EVA's jump kept for the table", jump, ((int[][]) GameDriver.field(race, "humanJumps"))[0]);
		// The second human jump reaches the demo's two-jump limit, so the buy offer takes the
		// place of the round's table.
		g.press(GameDriver.FIRE).jump(86, 80, true).until(70, 20);
		assertEquals("the buy offer instead of the round's table", 11, g.screen.pendingEffect);
	}
}
