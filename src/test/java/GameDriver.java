import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless mode, stops its loop
 * thread and drives the screen tick by tick through the program's own key path.
 */
public final class GameDriver {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** The MIDlet's platformRequest URLs and "notifyDestroyed" calls, recorded instead of done. */
	public static final List<String> requests = new ArrayList<String>();

	private static GameMidlet midlet;
	private static GameScreen first;

	public final GameScreen screen;
	private final Graphics graphics;

	private GameDriver(GameScreen screen) {
		this.screen = screen;
		// the same random numbers in every run
		screen.randomState = 1;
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
			final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(GameDriver.class.getClassLoader(),
					new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
						String name = method.getName();
						if (name.equals("platformRequest")) requests.add((String) args[0]);
						else if (name.equals("notifyDestroyed")) requests.add(name);
						else if (!name.equals("destroyMIDletContext")) return method.invoke(emulator, args);
						return name.equals("platformRequest") ? Boolean.FALSE : null;
					}));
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

	/** A new start of the game, through the logos and the sound question (sound off) to the main menu. */
	public static GameDriver mainMenu(boolean keepSettings) throws Exception {
		return restart(keepSettings).until(6, 400).press(RIGHT_SOFT).until(8, 400).tick(10);
	}

	/** A field of the screen, private ones too. */
	public Object get(String name) {
		return field(screen, name);
	}

	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The entries of the list on the screen. */
	public List<String> items() {
		return Arrays.asList((String[]) get("items"));
	}

	public String selected() {
		return items().get(screen.currentIndex);
	}

	/** The text of the screen's message box, its lines joined by spaces. */
	public String text() {
		return text("messageBox");
	}

	/** The text of the screen's Panel of that field name. */
	public String text(String panel) {
		StringBuilder b = new StringBuilder();
		for (String line : (String[]) field(get(panel), "lines")) b.append(line).append(' ');
		return b.toString().trim();
	}

	/** Moves to the entry of a vertical list with UP and DOWN, then selects it with FIRE. */
	public GameDriver choose(String item) {
		press(UP, items().size());
		for (int i = 0; i < items().size() && !selected().equals(item); i++) press(DOWN);
		if (!selected().equals(item)) throw new AssertionError(item + " not in " + items());
		return press(FIRE);
	}

	/** The game logic of the screen (GameScreen's RaceView). */
	public RaceView race() {
		return (RaceView) get("animation");
	}

	/**
	 * Plays the jump on screen with the action key (FIRE) up to its result, phase 116: closes a
	 * message at the gate, starts the in-run in the countdown, keeps the balance bars inside their
	 * window if {@code balance}, takes off when the take-off gauge reaches {@code takeOff} % (0: no
	 * key, a forced take-off), lands when the landing gauge reaches {@code landing} % (0: no key, a
	 * fall), then shows the marks and goes on. Stops early at a tutorial lesson (121).
	 */
	public GameDriver jump(int takeOff, int landing, boolean balance) {
		RaceView r = race();
		for (int i = 0; i < 2000 && r.state != 116 && r.state != 121 && screen.screen == 11; i++) {
			boolean[] flags = (boolean[]) field(r, "phaseFlags");
			int[] bar = (int[]) field(r, r.state == 112 ? "flightBar" : "inrunBar");
			boolean key = balance && (bar[0] > 600 && bar[1] > 0 || bar[0] < 400 && bar[1] < 0);
			if (r.state == 110 && (Boolean) field(r, "pendingDialog")) key = true;
			else if (r.state == 110 && !flags[1]) key = ((boolean[]) field(r, "countdownFlags"))[1];
			else if (r.state == 110 && flags[2]) key = takeOff > 0 && (Integer) field(r, "takeoffTiming") >= takeOff;
			else if (r.state == 113) key = landing > 0 && (Integer) field(r, "landingTiming") >= landing && !(Boolean) field(r, "landingTapped");
			else if (r.state == 114 || r.state == 115) key = r.state == 115 || (Boolean) field(r, "resultsReady");
			if (key) screen.keyPressed(FIRE);
			tick(1);
			if (key) screen.keyReleased(FIRE);
		}
		return this;
	}

	/**
	 * A start with a saved jumper EVA (tutorial done) and the given settings (pairs of index and
	 * value), at the Play menu.
	 */
	public static GameDriver playMenu(int... settings) throws Exception {
		GameScreen s = mainMenu(false).screen;
		for (int i = 0; i < 10; i++) s.saveInt(50 + i, "EVA       ".charAt(i));
		s.saveInt(60, 1);
		s.saveInt(64, 2);
		for (int i = 0; i < settings.length; i += 2) s.saveInt(settings[i], settings[i + 1]);
		s.commitData();
		return mainMenu(true).choose("PLAY").until(54, 20);
	}
}
