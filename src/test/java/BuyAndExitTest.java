/*
 * Checks the two ways out of the demo. BUY shows the offer screen, 70, and its left soft key asks
 * for the address in the MIDlet property, then quits. EXIT asks for confirmation, passes through
 * 70 and the credits screen, 69, and then quits by itself.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Buying the full game and leaving the demo. */
public class BuyAndExitTest {

	@Test
	public void buyShowsTheOfferThenOpensTheAddressAndQuits() throws Exception {
		GameDriver g = GameDriver.mainMenu(false).choose("BUY FULL GAME").until(70, 20);
		assertEquals("THANK YOU FOR PLAYING THE DEMO. BUY THE FULL GAME FOR UNLIMITED JUMPS.", g.text());
		assertEquals("BUY", g.get("leftText"));
		// Cleared so that only the requests made by this key press are compared.
		GameDriver.requests.clear();
		g.press(GameDriver.LEFT_SOFT);
		String url = g.screen.midlet.getAppProperty("C2M-URL-en-GB");
		assertTrue(url, url.startsWith("http"));
		assertEquals(asList(url, "notifyDestroyed"), GameDriver.requests);
	}

	@Test
	public void exitShowsTheOfferThenTheCreditsThenQuits() throws Exception {
		GameDriver g = GameDriver.mainMenu(false).choose("EXIT");
		assertEquals("DO YOU REALLY WANT TO QUIT?", g.text());
		g.press(GameDriver.FIRE).until(70, 10);
		assertTrue(g.text().startsWith("THANK YOU FOR PLAYING THE DEMO."));
		GameDriver.requests.clear();
		g.until(69, 150);
		assertEquals("c 2011 EXAMPLE STUDIO, INC WWW.STUDIO.EXAMPLE", g.text());
		// Gives the credits up to 90 ticks to end on their own.
		for (int i = 0; i < 90 && GameDriver.requests.isEmpty(); i++) g.tick(1);
		assertEquals(asList("notifyDestroyed"), GameDriver.requests);
	}
}
