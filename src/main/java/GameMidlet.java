import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game screen, shows it and runs its loop. */
public final class GameMidlet extends MIDlet {

	private GameScreen screen;

	protected final void startApp() {
		if (screen == null) {
			screen = new GameScreen();
			screen.setMidlet(this);
			screen.reset();
			Display.getDisplay(this).setCurrent(screen);
			screen.start();
		} else {
			screen.onBack();
		}
	}

	protected final void pauseApp() {
		screen.onSelect();
	}

	protected final void destroyApp(boolean unconditional) {
		screen.stop();
	}
}
