/*
 * Checks the jumper records the game saves and the screens that read them back. One test creates a
 * jumper from a fresh start by key presses and reads the records on a second start. The other two
 * write those records first and then open the Play menu and the profile.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Creating the jumper, the Play menu and the jumper profile. */
public class JumperTest {

	/** A start with a saved jumper ANNA of nation 4, form 12%, the tutorial done. */
	private static GameDriver withJumper() throws Exception {
		// The records are written through one fresh start's screen and committed. The second start
		// keeps settings, so it finds them as a saved jumper.
		GameScreen s = GameDriver.mainMenu(false).screen;
		for (int i = 0; i < 10; i++) s.saveInt(50 + i, "ANNA      ".charAt(i));
		s.saveInt(60, 1);
		s.saveInt(62, 4);
		s.saveInt(43, 12);
		s.saveInt(64, 2);
		s.commitData();
		return GameDriver.mainMenu(true);
	}

	@Test
	public void theCreatedJumperIsSavedAndTheTutorialStarts() throws Exception {
		GameDriver g = GameDriver.mainMenu(false).choose("PLAY").until(33, 20);
		// Multi-tap input: key 5 pressed twice gives K. The 20 idle ticks let the cursor move on,
		// so key 2 then starts the next letter.
		g.press('5', 2).tick(20).press('2').press(GameDriver.FIRE); // name: K, the cursor moves on, A
		g.press(GameDriver.RIGHT, 2).press(GameDriver.FIRE); // nation 2
		g.press(GameDriver.RIGHT).press(GameDriver.FIRE); // outfit 1
		g.press(GameDriver.LEFT).press(GameDriver.FIRE); // difficulty: from easy back round to hard
		GameScreen saved = GameDriver.restart(true).screen;
		String name = "";
		for (int i = 50; i < 60; i++) name += (char) saved.loadInt(i);
		assertEquals("KA        ", name);
		assertEquals(asList(1, 2, 1, 2), asList(saved.loadInt(60), saved.loadInt(62), saved.loadInt(61), saved.loadInt(4)));
		g.until(11, 10).tick(15);
		assertEquals("the tutorial's first lesson", 121, ((RaceView) g.get("animation")).state);
	}

	@Test
	public void playOpensThePlayMenuOnceAJumperExists() throws Exception {
		GameDriver g = withJumper().choose("PLAY").until(54, 20);
		assertEquals(asList("WORLD CUP", "KNOCKOUT", "ELIMINATION", "CUSTOM CUP", "MULTIPLAYER", "MY JUMPER"), g.items());
		g.press(GameDriver.RIGHT_SOFT).until(8, 20);
	}

	@Test
	public void theProfileShowsTheSavedJumper() throws Exception {
		GameDriver g = withJumper().choose("PLAY").until(54, 20).choose("MY JUMPER").until(35, 20);
		assertEquals("ANNA", g.screen.playerName.trim());
		assertEquals(4, g.screen.playerFlag);
		assertEquals("form %", 12, g.screen.jumperStats[3]);
		g.press(GameDriver.RIGHT_SOFT).until(54, 20);
	}
}
