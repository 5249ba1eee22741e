// FlagLoader: an image strip of equal frames side by side (flags, jumper and ski poses, the mountain backdrop), plus a gradient fill.
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlagLoader {

	private GameScreen owner;
	private Image sheet;
	private Image image;
	private int frameCount = 1;
	private int frameWidth;
	private int frameHeight;
	private int level = 255;

	public FlagLoader(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * Takes the strip for name; with a null sheet it loads the image name itself. Frames lie side
	 * by side, all as tall as the image. Their number follows from the name: FLAGS and FLAGSS hold
	 * 21 (one per country), PLSKIS* 32 ski poses, PL* 55 jumper poses, anything else (MOUNT) 1.
	 */
	public final void load(String name, Image sheet) {
		if (sheet == null)
			sheet = owner.loadImage(name);
		this.sheet = sheet;
		frameCount = 1;
		if (name.startsWith("FLAGS")) {
			frameCount = 21;
		} else if (name.startsWith("PLSKIS")) {
			frameCount = 32;
		} else if (name.startsWith("PL")) {
			frameCount = 55;
		}
		scale();
	}

	/**
	 * Scale of the strip in 1/256 (RaceView passes 255 * screen width / 480 + 1 for MOUNT, which is
	 * drawn for a 480 px wide screen). 255 and above keep the image as it is.
	 */
	public final void setLevel(int level) {
		this.level = level;
		scale();
	}

	public final int getWidth(int frame) {
		return frameWidth;
	}

	public final int getHeight(int frame) {
		return frameHeight;
	}

	public final void draw(Graphics g, int x, int y, int frame) {
		draw(g, x, y, frame, 0);
	}

	/**
	 * Draws frame with its top-left corner at x, y, turned by a Sprite transform (0 = none). Like
	 * GameScreen.drawText it leaves the clip on the drawn cell.
	 */
	public final void draw(Graphics g, int x, int y, int frame, int transform) {
		if (image == null || frameWidth <= 0 || frame < 0 || frame >= frameCount)
			return;
		// Transforms 4 to 7 turn the frame by 90 degrees, so width and height swap.
		if (transform >= 4) {
			g.setClip(x, y, frameHeight, frameWidth);
		} else {
			g.setClip(x, y, frameWidth, frameHeight);
		}
		g.drawRegion(image, frame * frameWidth, 0, frameWidth, frameHeight, transform, x, y, 20);
	}

	public final void release() {
		sheet = null;
		image = null;
		frameWidth = 0;
		frameHeight = 0;
	}

	/**
	 * Fills the rectangle with a gradient from rgbA to rgbB: top to bottom when vertical (the
	 * sky), else left to right. Equal colours give a plain fill.
	 */
	public static void drawBar(Graphics g, int x, int y, int w, int h, int rgbA, int rgbB, boolean vertical) {
		if (w <= 0 || h <= 0)
			return;
		if (rgbA == rgbB) {
			g.setColor(rgbA);
			g.fillRect(x, y, w, h);
			return;
		}
		int steps = vertical ? h : w;
		int last = steps > 1 ? steps - 1 : 1;
		int r = rgbA >> 16 & 0xff;
		int gr = rgbA >> 8 & 0xff;
		int b = rgbA & 0xff;
		int dr = (rgbB >> 16 & 0xff) - r;
		int dg = (rgbB >> 8 & 0xff) - gr;
		int db = (rgbB & 0xff) - b;
		for (int i = 0; i < steps; i++) {
			g.setColor(r + dr * i / last, gr + dg * i / last, b + db * i / last);
			if (vertical) {
				g.fillRect(x, y + i, w, 1);
			} else {
				g.fillRect(x + i, y, 1, h);
			}
		}
	}

	// Makes image from sheet at the current level (nearest pixel, frame by frame) and sets the
	// frame size.
	private void scale() {
		image = sheet;
		frameWidth = 0;
		frameHeight = 0;
		if (sheet == null)
			return;
		int srcFrame = sheet.getWidth() / frameCount;
		int srcHeight = sheet.getHeight();
		if (level > 0 && level < 255) {
			int dstFrame = srcFrame * level >> 8;
			int dstWidth = dstFrame * frameCount;
			int dstHeight = srcHeight * level >> 8;
			if (dstFrame > 0 && dstHeight > 0) {
				int[] row = new int[sheet.getWidth()];
				int[] pixels = new int[dstWidth * dstHeight];
				int rowY = -1;
				for (int dy = 0; dy < dstHeight; dy++) {
					int sy = dy * srcHeight / dstHeight;
					if (sy != rowY) {
						sheet.getRGB(row, 0, row.length, 0, sy, row.length, 1);
						rowY = sy;
					}
					for (int dx = 0; dx < dstWidth; dx++) {
						pixels[dy * dstWidth + dx] = row[dx / dstFrame * srcFrame + dx % dstFrame * srcFrame / dstFrame];
					}
				}
				image = Image.createRGBImage(pixels, dstWidth, dstHeight, true);
				srcFrame = dstFrame;
				srcHeight = dstHeight;
			}
		}
		frameWidth = srcFrame;
		frameHeight = srcHeight;
	}
}
