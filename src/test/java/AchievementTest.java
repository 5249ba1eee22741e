import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The achievements a World Cup jump earns (setting 12, one bit each) with their banner, the
 * Records screens that list them and the personal best per hill. The demo allows one World Cup
 * round per start, so a comeback after the first round (achievement 9) cannot be played here.
 */
public class AchievementTest {

	private GameDriver g;
	private RaceView race;

	private Object field(String name) {
		return GameDriver.field(race, name);
	}

	/** The first World Cup event, its standings closed, waiting for a wind from the front. */
	private void worldCup(int... settings) throws Exception {
		g = GameDriver.playMenu(settings).choose("WORLD CUP").until(55, 20).choose("PLAY").until(11, 20).tick(12);
		race = g.race();
		g.press(GameDriver.FIRE);
		int[] wind = (int[]) field("wind");
		for (int i = 0; i < 220 && wind[1] != 0 && wind[1] < 6; i++) g.tick(1);
	}

	/** Plays the jump and returns the text of its message at 116 (or null), then shows the results. */
	private String jump(int takeOff, int landing) {
		g.jump(takeOff, landing, true);
		String message = (Boolean) field("pendingDialog") ? g.text() : null;
		for (int i = 0; i < 5 && race.state == 116; i++) g.press(GameDriver.FIRE);
		assertEquals(128, race.state);
		return message;
	}

	private String title(int achievement) {
		return g.screen.getString(71 + 2 * achievement);
	}

	@Test
	public void aPerfectJumpEarnsItsAchievementsWithABannerAndRecordsListThemAndTheHillBest() throws Exception {
		int hill = GameDriver.mainMenu(false).screen.levelIds[0];
		int[] bests = new int[20];
		for (int i = 0; i < 10; i++) bests[2 * i] = 13 + i;
		for (int i = 0; i < 10; i++) bests[2 * i + 1] = i == hill ? -1 : 100; // a best on every other hill
		worldCup(bests);
		assertEquals("A NEW PERSONAL BEST ON THIS HILL!", jump(83, 84));
		int distance = (Integer) field("jumpDistance");
		int[] marks = (int[]) field("judgeMarks"); // the dropped two are 0 now
		assertEquals("all four ratings", asList(100, 100, 100, 100), asList(field("inrunRating"), field("takeoffRating"), field("flightRating"), field("landingRating")));
		assertTrue("a telemark", (Boolean) field("telemark"));
		assertTrue("counted marks", marks[0] + marks[1] + marks[2] + marks[3] + marks[4] >= 119);
		assertTrue("the K point", distance >= 2 * (Integer) field("kPoint"));
		int[] earned = {3, 6, 7, 8, 10};
		int mask = 0;
		for (int a : earned) mask |= 1 << a;
		assertTrue("the banner", g.screen.achievementUnlocked);
		assertEquals(title(7) + "  " + title(6) + "  " + title(3) + "  " + title(8) + "  " + title(10), g.text());
		g.press(GameDriver.FIRE);
		assertFalse("closed; the table follows", g.screen.achievementUnlocked);

		g = GameDriver.mainMenu(true);
		assertEquals(asList(mask, distance), asList(g.screen.loadInt(12), g.screen.loadInt(13 + hill)));
		g.choose("RECORDS").until(50, 20).choose("ACHIEVEMENTS").until(52, 20);
		for (int a = 0; a < 11; a++) {
			assertEquals(title(a), g.selected());
			assertEquals(title(a), (mask >> a & 1) == 1, g.screen.achievements[a]);
			g.press(GameDriver.RIGHT);
		}
		g.press(GameDriver.RIGHT_SOFT).until(50, 20).choose("MY RECORDS").until(53, 20).press(GameDriver.RIGHT, hill);
		assertEquals(g.screen.levelNames[hill], g.selected().trim());
		assertEquals(distance, g.screen.personalBests[g.screen.currentIndex]);
	}

	@Test
	public void aFallBeyondTheKPointEarnsNothingAndEndsTheWinningStreak() throws Exception {
		worldCup(49, 5);
		assertEquals("YOU FELL ON LANDING. YOU ARE OUT OF THIS COMPETITION.", jump(86, 0));
		assertTrue("beyond K", (Integer) field("jumpDistance") >= 2 * (Integer) field("kPoint"));
		assertFalse("no banner", g.screen.achievementUnlocked);
		assertArrayEquals(new boolean[11], g.screen.achievements);
		assertEquals(asList(0, 0), asList(g.screen.loadInt(49), g.screen.loadInt(12)));
	}

	@Test
	public void theTenthWinInARowEarnsTheWinningStreak() throws Exception {
		int hill = GameDriver.mainMenu(false).screen.levelIds[0];
		worldCup(49, 9, 13 + hill, 999); // nine wins; a best no jump beats
		g.tick(6); // a wait after which the weather ends the event after this round
		assertEquals("THE COMPETITION WILL END AFTER THIS ROUND.", jump(86, 86));
		assertEquals("the player won", 49, ((int[][]) field("standings"))[0][0]);
		assertEquals(10, g.screen.loadInt(49));
		assertTrue(g.screen.achievements[2]);
		assertTrue(g.text(), g.text().endsWith(title(2)));
	}
}
