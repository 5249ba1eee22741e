/*
 * Drives the MIDlet through GameDriver from launch to the main menu, then through the records
 * screens and the help screens, checking screen numbers, texts and menu items on the way. The
 * records test writes saved values on one start with saveInt and commitData, then starts again
 * keeping the settings so that the records screens read them. Each until call names the screen
 * number the test waits for next.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start of the MIDlet, the records and the help screens. */
public class StartAndMenusTest {

	@Test
	public void startShowsTheLogosAsksForSoundLoadsAndOpensTheMainMenu() {
		GameDriver g = GameDriver.started();
		assertEquals(1, g.screen.screen);
		assertNotNull("publisher logo", g.get("logo"));
		g.until(2, 100);
		assertNotNull("studio logo", g.get("logo"));
		g.until(6, 100);
		assertEquals("ENABLE SOUND?", g.text());
		// Left soft answers the sound question; the chain then passes screen 4, waits up to 300
		// ticks for the menu on screen 8 and runs ten ticks more before checking.
		g.press(GameDriver.LEFT_SOFT).until(4, 1).until(8, 300).tick(10);
		assertEquals("hills and rivals loaded", asList(10, 49), asList(g.screen.levelNames.length, g.screen.rivalNames.length));
		assertEquals(asList("SINGLE EVENT", "PLAY", "RECORDS", "OPTIONS", "HELP", "BUY FULL GAME", "EXIT"), g.items());
		assertEquals("the menu tune plays", 0, g.get("currentTrack"));
		assertEquals("first-run defaults saved", 1, g.screen.loadInt(0));
	}

	@Test
	public void recordsShowTheSavedTrophiesAchievementsAndHillBests() throws Exception {
		GameScreen s = GameDriver.mainMenu(false).screen;
		// Slot 45 holding 2 marks the second trophy as won and leaves the first unwon.
		s.saveInt(45, 2); // the knockout trophy
		// Bit 3 of slot 12 sets achievement index 3 only, so index 2 stays unset.
		s.saveInt(12, 1 << 3); // the achievement FLAWLESS
		// Distances are saved in half metres: 201 halves is 100.5 m.
		s.saveInt(14, 201); // 100.5 m on hill 1
		s.commitData();
		// Keeping the settings here lets the records screens read the values committed above.
		GameDriver g = GameDriver.mainMenu(true).choose("RECORDS").until(50, 20);
		assertEquals(asList("TROPHIES", "ACHIEVEMENTS", "MY RECORDS"), g.items());

		g.choose("TROPHIES").until(51, 20).press(GameDriver.RIGHT);
		assertEquals("KNOCKOUT", g.selected());
		boolean[] won = (boolean[]) g.get("trophies");
		assertTrue(won[1] && !won[0]);

		// Right soft returns to the records menu (screen 50) before the next screen is chosen.
		g.press(GameDriver.RIGHT_SOFT).until(50, 20).choose("ACHIEVEMENTS").until(52, 20).press(GameDriver.RIGHT, 3);
		assertEquals("FLAWLESS", g.selected());
		assertEquals("LAND WITH A TELEMARK IN A WORLD CUP EVENT.", g.text());
		assertTrue(g.screen.achievements[3] && !g.screen.achievements[2]);

		g.press(GameDriver.RIGHT_SOFT).until(50, 20).choose("MY RECORDS").until(53, 20).press(GameDriver.RIGHT);
		assertEquals("KALLIOVAARA", g.selected().trim());
		assertEquals(201, g.screen.personalBests[g.screen.currentIndex]);
	}

	@Test
	public void helpOpensEveryTopicAndAbout() throws Exception {
		GameDriver g = GameDriver.mainMenu(false).choose("HELP").until(14, 20);
		assertEquals(asList("CONTROLS", "HOW TO PLAY", "TIPS", "GAME MODES", "TUTORIAL", "ABOUT"), g.items());
		// Opening words and screen numbers of the first four topics, matched by menu position;
		// TUTORIAL is not opened.
		String[] starts = {"MENUS:", "IN-RUN:", "A GOOD IN-RUN", "SINGLE EVENT:"};
		int[] screens = {36, 37, 39, 38};
		for (int i = 0; i < starts.length; i++) {
			g.choose(g.items().get(i)).until(screens[i], 10);
			assertTrue(g.text(), g.text().startsWith(starts[i]));
			g.press(GameDriver.RIGHT_SOFT).until(14, 20);
		}
		g.choose("ABOUT").until(13, 10);
		// Runs of spaces collapse to one, so the layout of the about text does not affect the
		// comparison.
		assertEquals("SKI JUMP VERSION 1.0.0 A SKI JUMPING GAME FOR MOBILE PHONES. PUBLISHED BY SKI JUMP DEVELOPERS."
				+ " ALL RIGHTS RESERVED.", g.text().replaceAll(" +", " "));
	}
}
