/*
 * Drives the options list from a fresh start and checks each option through the screen's fields
 * and saved records. A second start with kept settings confirms what was committed.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** The options: difficulty, rival names, sound and the reset of the multiplayer cup. */
public class OptionsTest {

	private static GameDriver options() throws Exception {
		return GameDriver.mainMenu(false).choose("OPTIONS").until(9, 20);
	}

	@Test
	public void theDifficultyIsChosenFromItsListAndSaved() throws Exception {
		GameDriver g = options();
		assertEquals(asList("DIFFICULTY", "EDIT NAMES", "RESET NAMES", "SOUND: OFF", "RESET MULTIPLAYER"), g.items());
		g.choose("DIFFICULTY").until(40, 20);
		assertEquals("EASY", g.selected());
		g.choose("HARD").until(9, 20);
		assertEquals(2, GameDriver.restart(true).screen.loadInt(4));
	}

	@Test
	public void aRivalNameIsEditedSavedAndRestored() throws Exception {
		// The edit table ignores keys for a few ticks after it opens, so four ticks pass before
		// DOWN.
		GameDriver g = options().choose("EDIT NAMES").until(72, 20).tick(4); // the table's key delay
		assertEquals("flag + name, by name", asList("0+A. LINDVIK", "16+A. NURLAN"), asList(((String[][]) g.get("tableRows"))[1]).subList(0, 2));
		g.press(GameDriver.DOWN).press(GameDriver.FIRE); // rival 37
		// Key 3 once gives D and key 6 twice gives N. They replace the name's first two
		// characters, so "A. NURLAN" becomes "DN NURLAN".
		g.press('3').tick(20).press('6', 2).press(GameDriver.FIRE); // D, then N over the A
		assertEquals("DN NURLAN", g.screen.rivalNames[37]);
		assertEquals("16+DN NURLAN", ((String[][]) g.get("tableRows"))[1][1]);
		// Records 630 and 631 hold the edited characters of rival 37. After RESET NAMES the first
		// reads -1.
		assertEquals(asList((int) 'D', (int) 'N'), asList(g.screen.loadInt(630), g.screen.loadInt(631)));

		// The confirm box, screen 30, must appear within a single tick.
		g.press(GameDriver.RIGHT_SOFT).until(9, 20).choose("RESET NAMES").until(30, 1);
		assertEquals("RESTORE THE ORIGINAL RIVAL NAMES?", g.text());
		g.press(GameDriver.FIRE).until(9, 20);
		assertEquals("A. NURLAN", g.screen.rivalNames[37]);
		assertEquals(-1, g.screen.loadInt(630));
	}

	@Test
	public void soundIsSwitchedOnAndOff() throws Exception {
		GameDriver g = options().choose("SOUND: OFF");
		assertEquals("SOUND: ON", g.selected());
		assertEquals("the in-game tune plays", 3, g.get("currentTrack"));
		Player tune = (Player) GameDriver.field(g.screen.currentPlayer, "player");
		assertEquals(Player.STARTED, tune.getState());
		g.choose("SOUND: ON");
		assertEquals("SOUND: OFF", g.selected());
		assertEquals(-1, g.get("currentTrack"));
		assertEquals("its player is closed", Player.CLOSED, tune.getState());
	}

	@Test
	public void aReleasedTuneGivesWayToTheNextOne() throws Exception {
		GameDriver g = options().choose("SOUND: OFF");
		MidiPlayer[] tunes = (MidiPlayer[]) g.get("tracks");
		// Releasing the playing tune's player lets playLooped on another track make that track the
		// current player.
		tunes[3].releasePlayer();
		tunes[0].playLooped(-1);
		assertEquals(tunes[0], g.screen.currentPlayer);
	}

	@Test
	public void theMultiplayerCupIsResetOnceConfirmed() throws Exception {
		GameDriver g = options();
		// The seeded values go back after confirming: records 140 and 189 read 0, and 245 reads
		// 70.
		g.screen.saveInt(140, 1); // a cup under way: 3 events, player 1 at skill 90
		g.screen.saveInt(189, 3);
		g.screen.saveInt(245, 90);
		g.choose("RESET MULTIPLAYER").until(30, 1);
		assertEquals("THE MULTIPLAYER CUP WILL BE RESET. CONTINUE?", g.text());
		g.press(GameDriver.FIRE).until(9, 20);
		GameScreen saved = GameDriver.restart(true).screen;
		assertEquals(asList(0, 0, 70), asList(saved.loadInt(140), saved.loadInt(189), saved.loadInt(245)));
	}
}
