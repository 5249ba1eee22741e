/*
 * Runs a Canvas on its own thread, calling the subclass's update, then repainting and waiting for
 * that paint, about every 50 ms, while key events only set boolean flags that update reads.
 * Settings are 750 ints read once from record 1 of the "settings" record store in the constructor;
 * loadInt and saveInt touch only the array in memory, and commitData writes the whole array back.
 * Resources are read from the class path into byte arrays and turned into images, palette-swapped
 * images or DataReaders. Two in-memory high-score tables and a clock-seeded random generator
 * complete the shared services.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The base canvas of GameScreen: game loop, key flags, resource loaders, settings and sound.
 * Images are the resources NAME.png, data and music the resources NAME.
 */
public abstract class BaseScreen extends Canvas implements Runnable {

	public int width;
	public int height;
	public int screen;
	/**
	 * paint calls render only while this is true, so a repaint before it is set draws nothing.
	 */
	public boolean screenReady;
	/**
	 * Stored as one record of 750 four-byte ints, 3000 bytes.
	 */
	public int[] settings = new int[750];
	public MidiPlayer currentPlayer;
	protected MIDlet midlet;

	public boolean okPressed;
	public boolean backPressed;
	public boolean fireHeld;
	public boolean centerPressed;
	public boolean upPressed;
	public boolean downPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	public boolean key0Pressed;
	public boolean key1Pressed;
	public boolean key2Pressed;
	public boolean key3Pressed;
	public boolean key4Pressed;
	public boolean key6Pressed;
	public boolean key7Pressed;
	public boolean key8Pressed;
	public boolean key9Pressed;
	public boolean key10Pressed;

	/**
	 * Two tables of eight. A null name marks an empty slot. commitData writes only settings, so
	 * these live in memory only.
	 */
	private int[][] highScores = new int[2][8];
	private String[][] highScoreNames = new String[2][8];
	/**
	 * run keeps ticking only while this field holds its own thread, so setting it to null (stop,
	 * quit) ends the loop after the current tick.
	 */
	Thread loop;
	int randomState = (int) System.currentTimeMillis();

	protected BaseScreen() {
		setFullScreenMode(true);
		// Read after setFullScreenMode so that the sizes are those of the full-screen canvas.
		width = getWidth();
		height = getHeight();
		try {
			RecordStore store = RecordStore.openRecordStore("settings", true);
			// A store with no records leaves all 750 settings at 0. A record too short makes
			// readInt throw, and the catch leaves the ints not yet read at 0.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < settings.length; i++) {
					settings[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public abstract void update();

	public abstract void render(Graphics g);

	/** Starts the game loop: one update and one repaint every 50 ms. */
	public final void start() {
		// Assigned before start so that the new thread's first check in run finds itself in loop.
		loop = new Thread(this);
		loop.start();
	}

	/** Ends the game loop and waits for its last tick. */
	public final void stop() {
		Thread t = loop;
		// Cleared first so that run's condition fails at its next check; join then waits for the
		// tick in progress. The join is skipped on the loop thread itself, which would otherwise
		// wait on itself forever.
		loop = null;
		try {
			if (t != null && t != Thread.currentThread()) t.join();
		} catch (InterruptedException e) {
		}
	}

	public final void run() {
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			update();
			repaint();
			// Blocks until the pending paint is done, so render never overlaps the next update.
			serviceRepaints();
			// Only the time left over is slept: a tick whose work takes 30 ms sleeps 20, and one
			// taking 60 ms does not sleep at all, so slow ticks slow the game instead of being
			// caught up.
			long rest = 50 - (System.currentTimeMillis() - start);
			try {
				if (rest > 0) Thread.sleep(rest);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		if (screenReady) render(g);
	}

	protected final void keyPressed(int keyCode) {
		setKey(keyCode, true);
	}

	protected final void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	private void setKey(int keyCode, boolean down) {
		// Number keys, pound and the two negative codes are matched first and return, so only
		// other keys reach getGameAction; 5 therefore sets centerPressed and never fireHeld.
		switch (keyCode) {
		case KEY_NUM0: key0Pressed = down; return;
		case KEY_NUM1: key1Pressed = down; return;
		case KEY_NUM2: key2Pressed = down; return;
		case KEY_NUM3: key3Pressed = down; return;
		case KEY_NUM4: key4Pressed = down; return;
		case KEY_NUM5: centerPressed = down; return;
		case KEY_NUM6: key6Pressed = down; return;
		case KEY_NUM7: key7Pressed = down; return;
		case KEY_NUM8: key8Pressed = down; return;
		case KEY_NUM9: key9Pressed = down; return;
		case KEY_POUND: key10Pressed = down; return;
		case -6: okPressed = down; return;
		case -7: backPressed = down; return;
		}
		int action = 0;
		try {
			// getGameAction throws for codes it does not know; action then stays 0, which matches
			// none of the cases below.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		switch (action) {
		case UP: upPressed = down; break;
		case DOWN: downPressed = down; break;
		case LEFT: leftPressed = down; break;
		case RIGHT: rightPressed = down; break;
		case FIRE: fireHeld = down; break;
		}
	}

	/**
	 * Clears every flag, so a key still held counts as up until it is pressed again.
	 */
	public final void resetInput() {
		okPressed = backPressed = fireHeld = centerPressed = false;
		upPressed = downPressed = leftPressed = rightPressed = false;
		key0Pressed = key1Pressed = key2Pressed = key3Pressed = key4Pressed = false;
		key6Pressed = key7Pressed = key8Pressed = key9Pressed = key10Pressed = false;
	}

	/**
	 * Copies the stream into memory in 1 KB reads. A missing resource or any exception gives null.
	 */
	private byte[] readResource(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** The image NAME.png, or null when there is none. */
	public final Image loadImage(String name) {
		byte[] png = readResource("/" + name + ".png");
		return png == null ? null : Image.createImage(png, 0, png.length);
	}

	/** The image base.png drawn with the palette (PLTE chunk) of variant.png, or null when either is missing. */
	public final Image loadImage(String base, String variant) {
		byte[] png = readResource("/" + base + ".png");
		byte[] other = readResource("/" + variant + ".png");
		if (png == null || other == null) return null;
		// Both offsets point at the chunk's length field. The palette is copied only when both
		// chunks exist and have equal lengths, so the byte array keeps its size; otherwise the
		// base image loads unchanged.
		int at = findChunk(png, 0x504c5445);
		int from = findChunk(other, 0x504c5445);
		if (at >= 0 && from >= 0 && readInt(png, at) == readInt(other, from)) {
			// A chunk is 4 length bytes, 4 type bytes, the data and a 4-byte CRC, hence length +
			// 12. A 16-colour palette has 48 data bytes, so 60 bytes are copied, the CRC included.
			System.arraycopy(other, from, png, at, readInt(other, from) + 12);
		}
		return Image.createImage(png, 0, png.length);
	}

	private static int findChunk(byte[] png, int type) {
		// Starts after the 8-byte PNG signature and jumps chunk by chunk by length + 12. The
		// search stops with -1 once fewer than 8 bytes remain for a length and a type.
		for (int at = 8; at + 8 <= png.length; at += readInt(png, at) + 12) {
			if (readInt(png, at + 4) == type) return at;
		}
		return -1;
	}

	private static int readInt(byte[] b, int at) {
		// Big-endian. Masking with 0xff stops each negative byte from sign-extending over the
		// higher bits.
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | b[at + 3] & 0xff;
	}

	/** The data resource NAME, or null when there is none. */
	public final DataReader loadData(String name) {
		byte[] data = readResource("/" + name);
		return data == null ? null : new DataReader(data);
	}

	public final MidiPlayer loadTrack(String name) {
		return new MidiPlayer(this, name);
	}

	public final int loadInt(int i) {
		// Reads only the array in memory; a value reaches the next start only after commitData.
		return settings[i];
	}

	public final void saveInt(int i, int value) {
		settings[i] = value;
	}

	/** Writes the settings to the record store, where the next start reads them back. */
	public final void commitData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < settings.length; i++) {
				out.writeInt(settings[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("settings", true);
			// The first commit adds the store's first record, whose ID is 1 in the record store
			// API. Later commits overwrite record 1, the one the constructor reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Inserts a score into high-score table 0 or 1 of 8 entries, best first. */
	public final void addHighScore(int score, String name, int table) {
		int[] scores = highScores[table];
		String[] names = highScoreNames[table];
		int i = scores.length - 1;
		// A full table whose last score is at least as high leaves the new score out.
		if (names[i] != null && scores[i] >= score) return;
		// Walks up from the last slot, moving empty or lower entries down one slot. A tie goes
		// below the older entry: adding 80 to 90, 80, 70 stops under the existing 80, at index 2.
		while (i > 0 && (names[i - 1] == null || scores[i - 1] < score)) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
			i--;
		}
		scores[i] = score;
		names[i] = name;
	}

	/**
	 * A pseudo-random number from 0 to bound - 1 (0 for a bound below 1). The generator's state
	 * moves on with every call and starts from the clock.
	 */
	public final int nextRandom(int bound) {
		// A linear congruential step whose overflow wraps modulo 2^32. The state moves on even
		// when bound is below 1.
		randomState = randomState * 1103515245 + 12345;
		// Folds the high half into the low bits. Clearing the sign bit keeps the remainder from 0
		// to bound - 1; a bound of 10 gives 0 to 9.
		int x = randomState ^ randomState >>> 16;
		return bound < 1 ? 0 : (x & 0x7fffffff) % bound;
	}

	/** Ends the game loop and the MIDlet. */
	public final void quit() {
		// Does not join, so quit can be called from the loop thread itself. midlet must already be
		// set.
		loop = null;
		midlet.notifyDestroyed();
	}
}
