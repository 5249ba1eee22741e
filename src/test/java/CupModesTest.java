import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each of the tutorial, KO duel, elimination cup and custom cup from the menus to its end, played
 * with the action key. The demo allows two jumps per start, so each ends after the player's first.
 */
public class CupModesTest {

	private GameDriver g;
	private RaceView race;

	private Object field(String name) {
		return GameDriver.field(race, name);
	}

	/** Plays the tutorial's jump and returns the text of each lesson and of the result. */
	private List<String> lessons() {
		race = g.race();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 20 && g.screen.screen == 11; i++) {
			g.jump(86, 80, true);
			if (race.state == 116) g.tick(1);
			if (race.state == 121 || race.state == 122) {
				shown.add(g.text());
				g.press(GameDriver.FIRE);
			}
		}
		return shown;
	}

	private void assertLessons(List<String> shown) {
		List<String> expected = new ArrayList<String>();
		for (int id = 93; id <= 98; id++) expected.add(g.screen.getString(id));
		int d = (Integer) field("jumpDistance");
		expected.add("YOU JUMPED " + d / 2 + (d % 2 == 0 ? ".0" : ".5") + " M.");
		assertEquals("intro, in-run, take-off, flight, landing, wrap-up, result", expected, shown);
	}

	@Test
	public void theTutorialFromHelpGoesThroughItsLessonsBackToHelp() throws Exception {
		g = GameDriver.mainMenu(false).choose("HELP").until(14, 20).choose("TUTORIAL").until(11, 20);
		assertLessons(lessons());
		g.until(14, 20);
	}

	@Test
	public void theTutorialAfterTheFirstJumperEndsInThePlayMenuAndIsDone() throws Exception {
		g = GameDriver.mainMenu(false).choose("PLAY").until(33, 20);
		g.press(GameDriver.FIRE, 4).until(11, 20); // default name, nation, outfit, difficulty
		assertEquals(1, g.screen.loadInt(64));
		assertLessons(lessons());
		g.until(54, 20);
		assertEquals(2, GameDriver.restart(true).screen.loadInt(64));
	}

	/** The jumper EVA in the Play menu, then the mode's entry and its hill, at the first table. */
	private void start(String mode) throws Exception {
		g = GameDriver.playMenu().choose(mode);
		if (mode.equals("CUSTOM CUP")) {
			g.until(58, 20).press(GameDriver.FIRE).until(88, 20).tick(4); // the table's key delay
			g.press(GameDriver.FIRE).press(GameDriver.DOWN).press(GameDriver.FIRE).press(GameDriver.LEFT_SOFT); // rivals 0 and 1
		} else {
			g.until(66, 20).press(GameDriver.FIRE);
		}
		g.until(11, 20).tick(12);
		race = g.race();
	}

	/** Plays the player's jump from the first table and closes its messages, up to the round's results. */
	private void jump(int takeOff, int landing, boolean balance) {
		g.press(GameDriver.FIRE).jump(takeOff, landing, balance);
		for (int i = 0; i < 5 && race.state == 116; i++) g.press(GameDriver.FIRE);
	}

	@Test
	public void aKnockoutDuelLostInTheFirstPairEndsOnTheDuelScreen() throws Exception {
		start("KNOCKOUT");
		assertEquals(160, race.state);
		jump(0, 10, false); // a short jump
		assertEquals(161, race.state);
		int[] ranking = g.screen.duelRanking.clone();
		assertEquals("the opponent first, then the player", 49, ranking[1]);
		assertTrue("beaten", g.screen.jumpResults[49][0] < g.screen.jumpResults[ranking[0]][0]);
		assertTrue("knocked out", (Integer) field("knockoutRound") > 10);
		g.press(GameDriver.FIRE).until(84, 20);
		String[][] rows = (String[][]) g.get("tableRows");
		assertTrue(rows[1][0].endsWith(g.screen.rivalNames[ranking[0]]));
		assertTrue(rows[1][1].endsWith("EVA       "));
		assertEquals("the player's place", 2, g.get("finalPlace"));
		assertFalse("no knockout trophy", ((boolean[]) g.get("trophies"))[1]);
		g.press(GameDriver.FIRE).until(54, 20);
	}

	@Test
	public void anEliminationCupLeftInTheLastThreeEndsOnItsPodiumScreen() throws Exception {
		start("ELIMINATION");
		assertEquals(150, race.state);
		assertEquals("14 rivals and the player last", 15, ((String[][]) field("resultRows"))[1].length);
		jump(0, 10, false);
		assertEquals(151, race.state);
		int[][] t = (int[][]) field("standings");
		int[] top = {t[0][0], t[1][0], t[2][0]};
		assertTrue("the player in the last three", g.screen.jumpResults[49][0] < t[11][5]);
		assertEquals("out", 11, field("eliminationRound"));
		g.press(GameDriver.FIRE).until(86, 20);
		assertArrayEquals(top, g.screen.ranking);
		assertEquals("the podium only", 3, ((String[][]) g.get("tableRows"))[0].length);
		assertEquals("the player has no place", 0, g.get("finalPlace"));
		g.press(GameDriver.FIRE).until(54, 20);
	}

	@Test
	public void aCustomCupOfTwoTickedRivalsWonByThePlayerSetsItsTrophy() throws Exception {
		start("CUSTOM CUP");
		assertEquals(180, race.state);
		List<String> names = new ArrayList<String>();
		for (String row : ((String[][]) field("resultRows"))[1]) names.add(row.substring(row.indexOf('+') + 1));
		assertEquals("the ticked rivals and the player, by name", asList(g.screen.rivalNames[0], "EVA       ", g.screen.rivalNames[1]), names);
		jump(86, 80, true);
		assertEquals(181, race.state);
		int total = g.screen.jumpResults[49][0];
		g.press(GameDriver.FIRE).until(89, 20);
		assertEquals("the player won", 49, g.screen.ranking[0]);
		assertEquals(1, g.get("finalPlace"));
		assertTrue(((boolean[]) g.get("trophies"))[3]);
		g.press(GameDriver.FIRE, 2).until(54, 20); // the table, then the trophy
		GameScreen saved = GameDriver.restart(true).screen;
		assertEquals(asList(8, (total + 5) / 10), asList(saved.loadInt(45), saved.loadInt(253)));
	}
}
