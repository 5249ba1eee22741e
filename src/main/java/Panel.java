// Panel: a word-wrapped text box (yes/no box, help and about texts, pop-ups) drawn with GameScreen's bitmap fonts.
import javax.microedition.lcdui.Graphics;

public final class Panel {

	private GameScreen owner;
	private String[] lines = new String[0];
	private int x;
	private int y;
	private int w;
	private int h;
	private int font;
	private int spacing;
	private int align;
	private int firstLine;

	public Panel(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * Lays text out in the box x, y, w, h. font and spacing are GameScreen.drawText's font type
	 * (0-4 big font, 8/16 small font, 12/20 its second colour) and letter spacing. align places
	 * each line: 0 left, 1 centred, 2 right. firstLine is the first line shown.
	 */
	public final void setText(String text, int x, int y, int w, int h, int font, int spacing, int align, int firstLine) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.font = font;
		this.spacing = spacing;
		this.align = align;
		setText(text);
		this.firstLine = firstLine;
	}

	/**
	 * Replaces the text and keeps the box; "\N" breaks a line. The text scrolls back to the top.
	 */
	public final void setText(String text) {
		if (text == null)
			text = "";
		lines = owner.wrapText(text, w, font, spacing);
		firstLine = 0;
	}

	/**
	 * Called every tick while the box is shown. When the text is taller than the box, UP/2 and
	 * DOWN/8 scroll it one line per press; a key is cleared only when it scrolls.
	 */
	public final void update() {
		int last = lines.length - visibleLines();
		if (last <= 0) {
			firstLine = 0;
			return;
		}
		if ((owner.upPressed || owner.key2Pressed) && firstLine > 0) {
			owner.upPressed = false;
			owner.key2Pressed = false;
			firstLine--;
		} else if ((owner.downPressed || owner.key8Pressed) && firstLine < last) {
			owner.downPressed = false;
			owner.key8Pressed = false;
			firstLine++;
		}
		if (firstLine > last)
			firstLine = last;
	}

	/**
	 * Draws the visible lines. A text that fits is centred vertically in the box; a longer one
	 * starts at the top and shows marks at the right edge where more text lies above or below.
	 */
	public final void draw(Graphics g) {
		int rowHeight = rowHeight();
		int step = rowHeight + 5;
		int top = textTop() + rowHeight;
		int count = visibleLines();
		boolean bigFont = font <= 4;
		for (int i = 0; i < count && firstLine + i < lines.length; i++) {
			String line = lines[firstLine + i];
			int lineX = x;
			if (align == 1) {
				lineX += w - owner.textWidth(line, spacing, bigFont) >> 1;
			} else if (align == 2) {
				lineX += w - owner.textWidth(line, spacing, bigFont);
			}
			owner.drawText(g, line, lineX, top + i * step, spacing, font, 0, 0);
		}
		// drawText leaves the clip on its last glyph.
		g.setClip(0, 0, owner.width, owner.height);
		if (count < lines.length) {
			int markX = x + w - 4;
			g.setColor(owner.colors[8]);
			if (firstLine > 0) {
				g.fillTriangle(markX - 3, y + 4, markX + 3, y + 4, markX, y + 1);
			}
			if (firstLine + count < lines.length) {
				g.fillTriangle(markX - 3, y + h - 5, markX + 3, y + h - 5, markX, y + h - 2);
			}
		}
	}

	/**
	 * false: height of the laid-out text (lines * (row + 5) + row, the callers' own formula).
	 * true: height from the screen top down to where that text starts, so that something can be
	 * centred above it (the logo on the exit screen).
	 */
	public final int contentHeight(boolean above) {
		if (above)
			return textTop();
		return lines.length * (rowHeight() + 5) + rowHeight();
	}

	// Row height of the font: the big font's for types 0-4, else the small font's.
	private int rowHeight() {
		return font <= 4 ? owner.padding : owner.lineSpacing;
	}

	// Top of the text block: centred in the box when it fits, else the box top.
	private int textTop() {
		int height = contentHeight(false);
		// The last 5 px of the block are the gap under the last line, so they may stick out.
		if (height - 5 <= h)
			return y + (h - height >> 1);
		return y;
	}

	// Number of lines the box shows at once.
	private int visibleLines() {
		int rowHeight = rowHeight();
		if (contentHeight(false) - 5 <= h)
			return lines.length;
		int count = (h - (rowHeight << 1)) / (rowHeight + 5) + 1;
		return count < 1 ? 1 : count;
	}
}
