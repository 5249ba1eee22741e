import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless mode, stops its loop
 * thread and drives the screen tick by tick through the program's own key path.
 */
public final class GameDriver {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static GameMidlet midlet;
	private static GameScreen first;

	public final GameScreen screen;
	private final Graphics graphics;

	private GameDriver(GameScreen screen) {
		this.screen = screen;
		this.graphics = Image.createImage(screen.width, screen.height).getGraphics();
	}

	/** The screen the MIDlet created at its start, with its loop stopped. */
	public static synchronized GameDriver started() {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet",
					"--propertiesjad", "target/descriptor/game.jad"});
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			// setCurrent takes effect on the display's own thread
			for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() == null; i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			first = (GameScreen) Display.getDisplay(midlet).getCurrent();
			first.stop();
		}
		return new GameDriver(first);
	}

	/** A new start of the game on the same MIDlet, with or without the saved settings. */
	public static GameDriver restart(boolean keepSettings) throws Exception {
		started().screen.stop();
		if (!keepSettings) {
			try {
				RecordStore.deleteRecordStore("settings");
			} catch (Exception e) {
			}
		}
		GameScreen screen = new GameScreen();
		screen.setMidlet(midlet);
		screen.reset();
		return new GameDriver(screen);
	}

	public GameDriver tick(int n) {
		for (int i = 0; i < n; i++) {
			screen.update();
			if (screen.screenReady) screen.render(graphics);
		}
		return this;
	}

	/** Ticks until the screen id is the given one; fails after the given number of ticks. */
	public GameDriver until(int screenId, int maxTicks) {
		for (int i = 0; i < maxTicks && screen.screen != screenId; i++) tick(1);
		if (screen.screen != screenId) throw new AssertionError("screen " + screen.screen + ", wanted " + screenId);
		return this;
	}

	/** Presses a key for one tick, then releases it and ticks once more. */
	public GameDriver press(int keyCode) {
		screen.keyPressed(keyCode);
		tick(1);
		screen.keyReleased(keyCode);
		return tick(1);
	}

	public GameDriver press(int keyCode, int times) {
		for (int i = 0; i < times; i++) press(keyCode);
		return this;
	}
}
