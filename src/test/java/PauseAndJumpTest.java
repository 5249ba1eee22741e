/*
 * Plays a single event from its countdown, state 110, by pressing FIRE and ticking. It records the
 * race states seen up to the results at state 126. It also freezes a jump with the pause menu and
 * checks its entries.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** A jump of a single event played with the action key, and the pause menu during a jump. */
public class PauseAndJumpTest {

	private static final List<String> PAUSE = asList("CONTINUE", "JUMP AGAIN", "HELP", "SOUND: OFF", "QUIT");

	private GameDriver g;
	private RaceView race;

	/** The first hill of a single event, at its countdown. */
	private void countdown() throws Exception {
		// Twelve ticks after the hill screen opens, the race sits at its countdown.
		g = GameDriver.mainMenu(false).choose("SINGLE EVENT").until(58, 20).press(GameDriver.FIRE).until(11, 20).tick(12);
		race = (RaceView) g.get("animation");
		assertEquals(110, race.state);
	}

	private int[] position() {
		return ((int[]) GameDriver.field(race, "playerPos")).clone();
	}

	@Test
	public void aJumpIsPlayedWithTheActionKeyFromCountdownToResult() throws Exception {
		countdown();
		TreeSet<Integer> phases = new TreeSet<Integer>();
		// Each round presses FIRE and then ticks five times, so the set keeps only the states seen
		// at those points. There are 500 rounds at most.
		for (int i = 0; i < 500 && race.state != 126; i++) {
			phases.add(race.state);
			g.press(GameDriver.FIRE).tick(5);
		}
		assertEquals("in-run, flight, landing, outrun", asList(110, 112, 113, 115), new ArrayList<Integer>(phases));
		assertEquals(126, race.state);
		List<String> names = new ArrayList<String>();
		String[][] rows = (String[][]) GameDriver.field(race, "resultRows");
		// Each result row carries its name after a two-character "\N" marker, hence the offset of
		// 2.
		for (String row : rows[1]) names.add(row.substring(row.indexOf("\\N") + 2));
		assertTrue(names.toString(), names.contains("PLAYER"));
		assertTrue((Integer) GameDriver.field(race, "jumpDistance") > 0);
	}

	@Test
	public void pauseMenuContinuesAndRestartsTheJump() throws Exception {
		countdown();
		g.press(GameDriver.FIRE).tick(20); // the in-run
		int[] at = position();
		g.press(GameDriver.RIGHT_SOFT).tick(10);
		assertEquals(PAUSE, g.items());
		// While paused, update leaves the player's position unchanged.
		assertArrayEquals("frozen", at, position());
		g.choose("CONTINUE").tick(2);
		assertEquals(11, g.screen.screen);
		assertTrue("runs on", position()[0] > at[0]);

		g.press(GameDriver.RIGHT_SOFT).choose("JUMP AGAIN").tick(2);
		// JUMP AGAIN returns to state 110 with phaseFlags[1] cleared and the player back at
		// startPosition.
		assertEquals(110, race.state);
		assertFalse("back at the gate", ((boolean[]) GameDriver.field(race, "phaseFlags"))[1]);
		assertArrayEquals((int[]) GameDriver.field(race, "startPosition"), position());
	}

	@Test
	public void pauseMenuShowsHelpSwitchesSoundAndQuits() throws Exception {
		countdown();
		g.press(GameDriver.RIGHT_SOFT).choose("HELP");
		List<String> topics = asList("CONTROLS", "HOW TO PLAY", "TIPS", "GAME MODES");
		assertEquals(topics, g.items());
		g.choose("HOW TO PLAY");
		assertTrue(g.text("altTextPanel").startsWith("IN-RUN:"));
		// Each RIGHT_SOFT goes back one level: help text, then topics, then the pause menu.
		assertEquals(topics, g.press(GameDriver.RIGHT_SOFT).items());
		assertEquals(PAUSE, g.press(GameDriver.RIGHT_SOFT).items());

		g.choose("SOUND: OFF");
		assertEquals("SOUND: ON", g.selected());
		assertEquals(3, g.get("currentTrack"));

		g.choose("QUIT");
		// QUIT only sets compactMode to ask first. The FIRE that follows confirms and returns to
		// the main menu, screen 8.
		assertEquals("asks first", true, g.get("compactMode"));
		g.press(GameDriver.FIRE).until(8, 20);
	}
}
