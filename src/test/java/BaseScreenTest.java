/*
 * Drives GameScreen through GameDriver to check that committed settings survive a restart, key
 * codes set and clear their flags, data resources read back as stored, and missing resources give
 * null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The base layer: data resources, settings in the record store, key flags, image loading. */
public class BaseScreenTest {

	@Test
	public void settingsCommittedAreReadBackAtTheNextStart() throws Exception {
		GameDriver game = GameDriver.restart(false);
		game.screen.saveInt(40, 77);
		// 749 is the last of the 750 settings, and the negative value checks that the sign
		// survives writeInt and readInt.
		game.screen.saveInt(749, -5);
		game.screen.commitData();
		GameScreen next = GameDriver.restart(true).screen;
		assertEquals(77, next.loadInt(40));
		assertEquals(-5, next.loadInt(749));
		// A restart called with false reads index 40 as 0, where the one called with true read the
		// committed 77.
		assertEquals(0, GameDriver.restart(false).screen.loadInt(40));
	}

	@Test
	public void keysReachTheirFlagsUntilReleasedOrReset() {
		GameScreen s = GameDriver.started().screen;
		s.keyPressed(GameDriver.LEFT_SOFT);
		s.keyPressed(GameDriver.FIRE);
		// The digit 5 gives centerPressed rather than fireHeld, because digits are matched before
		// game actions.
		s.keyPressed('5');
		s.keyPressed('#');
		s.keyPressed(GameDriver.UP);
		s.keyPressed('4');
		assertTrue(s.okPressed && s.fireHeld && s.centerPressed && s.key10Pressed && s.upPressed && s.key4Pressed);
		assertFalse(s.backPressed || s.leftPressed || s.key2Pressed);
		s.keyReleased('4');
		assertFalse(s.key4Pressed);
		s.resetInput();
		assertFalse(s.okPressed || s.fireHeld || s.centerPressed || s.key10Pressed || s.upPressed);
	}

	@Test
	public void dataResourcesReadBackAsTheFilesHoldThem() {
		GameScreen s = GameDriver.started().screen;
		DataReader colours = s.loadData("C");
		assertEquals(40, colours.length);
		assertEquals(0x1C3550, colours.readInt());
		// readInt takes four bytes, moving the cursor from 0 to 4.
		assertEquals(4, colours.position);
		DataReader strings = s.loadData("T_EN");
		// Each string is a length-prefixed UTF-8 run, read in file order.
		assertEquals("YES", strings.readString());
		assertEquals("ENABLE SOUND?", strings.readString());
		assertEquals(10, s.loadData("JI").readShort());
		assertEquals(40, s.loadData("CH").readByte());
	}

	@Test
	public void aMissingImageGivesNull() {
		GameScreen s = GameDriver.started().screen;
		assertNull(s.loadImage("NO_SUCH_IMAGE"));
		// The two-name form needs both images and gives null when either is missing.
		assertNull(s.loadImage("FS1", "NO_SUCH_IMAGE"));
		assertNull(s.loadData("NO_SUCH_DATA"));
	}
}
