/*
 * A menu widget that lays out, animates and draws a list of text items. It works either as a
 * single-item chooser with blinking "<" and ">" markers (listMode 0) or as a vertical scrolling
 * list with "{" and "}" markers. configureList must run first: it allocates every per-item array
 * and works out positions, row height, visible count and initial scroll. After that, updateState
 * is called once per update to consume the direction-key flags and advance the slide, bounce and
 * long-text scroll animations, and drawItems renders from the resulting state. animTimer drives
 * the marker blinking and is read here, but is never advanced in this class.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends SoundManager
{
	/**
	 * Row height for chooser styles 8 and above; it is also the text height used for vertical
	 * centring when chooserFont is above 4. It is read but never set in this class.
	 */
	public byte	smallFontHeight;
	/**
	 * Row height for chooser styles below 8.
	 */
	public byte	lineHeight;

	/** Color table (packed 0xRRGGBB). */
	public int[] colors = { 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000 };

	/** Blink timer for the scroll markers. */
	public int	animTimer;

	/**
	 * Item ids searched by focusItem; this array is never filled in this class.
	 */
	public int[]	itemIds;
	private int		focus;
	private int		textX;
	private int		textY;
	private int		textWidth;
	private int		areaHeight;
	private int		visibleCount;	// number of items visible at once
	public int		selectedIndex;
	private int		scrollOffset;	// index of the first visible item
	/**
	 * Y of the first visible row, computed by configureList to centre the rows in the panel.
	 */
	public int		baseY;
	/**
	 * Height of one row: fontHeight plus itemPadding, or half the row image height plus
	 * itemPadding when a row image is set.
	 */
	private int		rowHeight;
	private int		itemFontId;
	/**
	 * Style passed to drawText for the selected item; chooserFont is used for all other items and
	 * for the markers.
	 */
	private int		selectedFont;
	private int		chooserFont;
	private int		itemPadding;
	private int		textAlign;		// 0 = left, 1 = centre, 2 = right
	private int		fontHeight;
	private int[]	itemTextWidth;	// pixel width of each item
	private int[]	itemTextX;		// x position of each item's text
	private String[] items;
	public Image	rowImage;
	public Image	altRowImage;
	/**
	 * X at which drawRowBar is given each row, before subtracting that item's slide offset.
	 */
	private int		menuSlideX;
	private int		textOffsetY;
	private boolean	alignToText;
	/**
	 * The four selected-item fields drive the long-text scroll in chooser mode; the per-item
	 * arrays below do the same for each row of the vertical list.
	 */
	private int		selectedScrollDelay;
	private int		scrollState;
	private int		selectedScrollStep;
	private int		selectedScrollX;
	private int		scrollSpeed = 2;	// pixels per update step
	private int		scrollPause = 50;	// updates to wait before a long text scrolls
	private int[]	itemScrollDelay;
	private int[]	itemScrollStep;
	private int[]	itemScrollX;
	private int[]	itemSlide;		// horizontal slide offset of each item
	private boolean[] itemBounce;	// item is bouncing out after being selected
	private int		listMode;		// 0 = single item chooser with < >, otherwise vertical list
	/**
	 * A value of -1 centres the "{" and "}" markers over the text area. Any other value centres
	 * them markerOffset/2 left of the area's right edge. configureList sets it to half the passed
	 * width, so width 200 puts them 50 pixels in from the right.
	 */
	private int		markerOffset = -1;

	/**
	 * Forwards to configureList with fontId 0, no images, mode 0 and no slide-in, whatever fontId,
	 * image, altImage, reservedValue and mode are passed.
	 */
	private void setupDefaultLayout(int startX, int startY, int maxWidth,
	        int panelHeight, String[] listItems,
	        int padding, int fontId, int style,
			int selectedStyle, int align, int initialFocus, int reservedValue,
			Image image, Image altImage,
			boolean alignImageToText, int mode) {
	    configureList(startX, startY, maxWidth, panelHeight, listItems,
	            padding, 0, style,
	            selectedStyle, align, initialFocus,
	            null, null,
				alignImageToText, 0, false);
	}

	/**
	 * Rebuilds the whole layout and all animation state for a new item list, and resets the
	 * selection to initialFocus. items must be non-null, because every per-item array is sized
	 * from it. The array is stored, not copied, so setItemText writes into the caller's array.
	 */
	public final void configureList(int startX, int panelY, int panelWidth,
	        int panelHeight, String[] items,
	        int padding, int fontId, int style,
	        int selectedStyle, int align, int initialFocus,
	        Image image, Image altImage, boolean alignImageToText,
	        int mode, boolean slideIn) {
	    this.textX = startX;
	    this.textY = panelY;
	    this.textWidth = panelWidth;
	    this.areaHeight = panelHeight;
	    this.itemFontId = fontId;
	    this.chooserFont = style;
	    this.selectedFont = selectedStyle;
	    this.itemPadding = padding;
	    this.items = items;
	    this.textAlign = align;
	    itemTextX = null;
	    itemTextWidth = null;
	    if (mode == 1 && image == null) {
	        // A vertical list without a row image gets double padding to make room for the plain
	        // bar drawn by drawRowBar.
	        this.itemPadding = padding << 1;
	    }
	    this.listMode = mode;
	    // Taken from the width as passed, before the chooser markers or a row image change it.
	    markerOffset = this.textWidth >> 1;
	    if (this.listMode == 0) {
	        // Leave room for the "<" and ">" markers
	        this.textX += measureText("< ", this.itemFontId,
	                this.chooserFont <= 4);
	        // Width shrinks by both marker widths, but x moves only by the left one, so the ">"
	        // fits where the area used to end. For example, x 20 and width 200 with 10-pixel
	        // markers become x 30 and width 180, still ending at 210.
	        this.textWidth = this.textWidth
	                - measureText("< ", this.itemFontId, this.chooserFont <= 4)
	                - measureText(" >", this.itemFontId, this.chooserFont <= 4);
	    }

	    this.rowImage = image;
	    this.altRowImage = altImage;
	    alignToText = alignImageToText;

	    // Styles below 8 use lineHeight; all others use smallFontHeight.
	    fontHeight = style < 8 ? lineHeight : smallFontHeight;
	    // Without a row image this stays the row height; a row image overrides it below.
	    this.rowHeight = fontHeight + this.itemPadding;
	    if (this.rowImage != null) {
	        // The row image is drawn right-aligned on the screen.
	        menuSlideX = screenWidth - this.rowImage.getWidth();
	        // With a row image, the passed x and width are dropped and the text area is centred on
	        // screen, inset by a third of the image height on each side. Screen 240 and image
	        // height 60 give width 200 at x 20.
	        this.textWidth = screenWidth - (this.rowImage.getHeight() / 3 << 1);
	        this.textX = screenWidth - this.textWidth >> 1;
	        // Centre the text vertically on the row image.
	        this.textOffsetY = (this.rowImage.getHeight() >> 1)
	                - (this.chooserFont > 4 ? smallFontHeight : lineHeight) >> 1;
	        this.rowHeight = (this.rowImage.getHeight() >> 1) + this.itemPadding;
	        if (alignToText) {
	            menuSlideX = this.textX;
	        }
	    } else {
	        menuSlideX = this.textX;
	        this.textOffsetY = 0;
	    }

	    itemSlide = new int[this.items.length];
	    itemBounce = new boolean[this.items.length];
	    // With slideIn on screen width 240 and textX 20, items start 220, 250, 280… pixels out, so
	    // lower items arrive later.
	    for (int i = 0; i < itemSlide.length; i++) {
	        if (slideIn) {
	            // Items start off-screen to the right, each a bit further out.
	            itemSlide[i] = screenWidth - this.textX
	                    + (screenWidth >> 3) * i;
	        } else {
	            itemSlide[i] = 0;
	        }
	    }

	    scrollState = 0;
	    // Steps start positive so long text first scrolls left; the delays start at zero so each
	    // scroll first waits scrollPause updates.
	    selectedScrollStep = scrollSpeed;
	    selectedScrollX = 0;
	    selectedScrollDelay = 0;
	    itemScrollDelay = new int[this.items.length];
	    itemScrollStep = new int[this.items.length];
	    itemScrollX = new int[this.items.length];
	    for (int i = 0; i < this.items.length; i++) {
	        itemScrollDelay[i] = 0;
	        itemScrollStep[i] = scrollSpeed;
	        itemScrollX[i] = 0;
	    }

	    this.selectedIndex = initialFocus;
	    this.visibleCount = 0;
	    this.scrollOffset = 0;
	    itemTextX = new int[this.items.length];
	    itemTextWidth = new int[this.items.length];
	    // Two font heights are reserved for the markers before dividing into rows. Area 200, font
	    // 14 and row 20 give 8 rows. If exactly one item would be left hidden, all items are shown
	    // instead, so 9 items show all 9 rows even though this may overrun the area.
	    this.visibleCount = areaHeight - (fontHeight << 1);
	    this.visibleCount /= this.rowHeight;
	    this.visibleCount = (this.visibleCount >= this.items.length)
	            ? this.items.length
	            : this.visibleCount;
	    if (this.visibleCount + 1 == this.items.length) {
	        this.visibleCount = this.items.length;
	    }
	    // Centres the visible rows in the area. textY 40, area 200, 8 rows of 20 and padding 6
	    // give 40 + (200 - 160 + 6) / 2 = 63. The chooser centres just one row.
	    this.baseY = this.textY
	            + ((areaHeight - this.visibleCount * this.rowHeight + this.itemPadding) >> 1);
	    if (this.listMode == 0) {
	        this.baseY = this.textY + ((areaHeight - this.rowHeight) >> 1);
	    }
	    // itemTextWidth keeps the full width so the scroll animation knows how far to move.
	    // itemTextX is aligned using the shortened "..." text whenever the full text does not fit.
	    for (int i = 0; i < this.items.length; i++) {
	        String text = this.items[i];
	        int ellipsisWidth = measureText("...", this.itemFontId,
	                this.chooserFont <= 4);
	        itemTextWidth[i] = measureText(text, this.itemFontId, style < 8);
	        if (itemTextWidth[i] >= this.textWidth) {
	            String wrapped = truncateText(text, 0, this.itemFontId,
	                    this.chooserFont, this.textWidth - ellipsisWidth);
	            text = wrapped + "...";
	        }
	        if (this.textAlign == 1) {
	            this.itemTextX[i] = this.textX + ((this.textWidth - measureText(text,
	                    this.itemFontId, style < 8)) >> 1);
	        } else if (this.textAlign == 2) {
	            this.itemTextX[i] = this.textX + this.textWidth
	                    - measureText(text, this.itemFontId, style < 8);
	        } else {
	            this.itemTextX[i] = this.textX;
	        }
	    }
	    // An initialFocus at or past the end falls back to the first item.
	    if (this.selectedIndex >= this.items.length) {
	        this.selectedIndex = 0;
	    }
	    // A focus beyond the first page becomes the top row, clamped so the last page stays full.
	    // With 20 items, 8 visible and focus 15, the offset is clamped to 12, showing items 12 to
	    // 19.
	    if (this.selectedIndex >= this.visibleCount) {
	        this.scrollOffset = this.selectedIndex;
	        if (this.scrollOffset + this.visibleCount >= this.items.length) {
	            this.scrollOffset = this.items.length - this.visibleCount;
	        }
	    }
	}

	/**
	 * Replaces one item's text and recomputes its width and x the same way configureList does. An
	 * index at or past the end is ignored, and the item's scroll state is left as it was.
	 */
	private void setItemText(int index, String text) {
	    if (index >= this.items.length) {
	        return;
	    }
	    this.items[index] = text;
	    int ellipsisWidth = measureText("...", this.itemFontId,
	            this.chooserFont <= 4);
	    itemTextWidth[index] = measureText(text, this.itemFontId, this.chooserFont < 8);
	    if (itemTextWidth[index] >= this.textWidth) {
	        String wrapped = truncateText(text, 0, this.itemFontId,
	                this.chooserFont, this.textWidth - ellipsisWidth);
	        text = wrapped + "...";
	    }
	    if (this.textAlign == 1) {
	        this.itemTextX[index] = this.textX + ((this.textWidth - measureText(text,
	                this.itemFontId, this.chooserFont < 8)) >> 1);
	    } else if (this.textAlign == 2) {
	        this.itemTextX[index] = this.textX + this.textWidth
	                - measureText(text, this.itemFontId, this.chooserFont < 8);
	    } else {
	        this.itemTextX[index] = this.textX;
	    }
	}

	// List navigation and animation

	public final void updateState() {
	    // Compared at the end to start the bounce for a newly selected item. Each key branch
	    // clears both its pressed and held flags, so every call moves at most one step and left or
	    // up wins when both directions are set.
	    int oldSelected = this.selectedIndex;
	    if (listMode == 0) { // Single item chooser
	        if (leftPressed || leftHeld) {
	            leftPressed = false;
	            leftHeld = false;
	            selectedIndex--;
	            selectedScrollDelay = 0;
	            selectedScrollX = 0;
	            selectedScrollStep = scrollSpeed;
	            if (selectedIndex < 0) {
	                selectedIndex = 0;
	            }
	        } else if (rightPressed || rightHeld) {
	            rightPressed = false;
	            rightHeld = false;
	            selectedIndex++;
	            selectedScrollDelay = 0;
	            selectedScrollX = 0;
	            selectedScrollStep = scrollSpeed;
	            if (selectedIndex >= this.items.length) {
	                selectedIndex = this.items.length - 1;
	            }
	        }
	    } else { // Vertical list
	        if (upPressed || upHeld) {
	            upPressed = false;
	            upHeld = false;
	            selectedIndex--;
	            selectedScrollDelay = 0;
	            selectedScrollX = 0;
	            selectedScrollStep = scrollSpeed;
	            // The window is moved before clamping, so stepping above the top row scrolls by
	            // one. The later check keeps the selection inside the window.
	            if (selectedIndex < scrollOffset) {
	                scrollOffset--;
	            }
	            if (selectedIndex < 0) {
	                selectedIndex = 0;
	                scrollOffset = 0;
	            }
	            if (selectedIndex < scrollOffset) {
	                selectedIndex = scrollOffset;
	            }
	        } else if (downPressed || downHeld) {
	            downPressed = false;
	            downHeld = false;
	            selectedIndex++;
	            selectedScrollDelay = 0;
	            selectedScrollX = 0;
	            selectedScrollStep = scrollSpeed;
	            // With 8 visible rows, offset 0 and selection 7 moving to 8, the offset becomes 1.
	            // Moving past the last of 20 items clamps the selection to 19 and the offset to
	            // 12.
	            if (selectedIndex - scrollOffset >= visibleCount) {
	                scrollOffset++;
	            }
	            if (selectedIndex >= this.items.length) {
	                selectedIndex = this.items.length - 1;
	                scrollOffset = this.items.length - visibleCount;
	            }
	            if (selectedIndex >= scrollOffset + visibleCount) {
	                selectedIndex = scrollOffset + visibleCount - 1;
	            }
	        }
	    }

	    // Slide items in from the right
	    for (int i = 0; i < itemSlide.length; i++) {
	        // With screen width 240, a slide of 220 drops by 24 per update to 4, then halves to 2,
	        // then counts down by one to 0.
	        if (itemSlide[i] > (screenWidth / 10)) {
	            itemSlide[i] -= (screenWidth / 10);
	        } else if (itemSlide[i] > 2) {
	            itemSlide[i] = itemSlide[i] / 2;
	        } else if (itemSlide[i] > 0) {
	            itemSlide[i]--;
	        }
	    }
	    if (oldSelected != selectedIndex) {
	        itemBounce[selectedIndex] = true; // start animation for new selection
	    }
	    // Newly selected items bounce out to the left, then settle back
	    for (int i = 0; i < itemSlide.length; i++) {
	        if (itemBounce[i]) {
	            if (itemSlide[i] < -2) {
	                itemSlide[i] += (itemSlide[i] << 1);
	            } else if (itemSlide[i] < 2) {
	                itemSlide[i] -= 2;
	            }
	            if (itemSlide[i] < -(screenWidth / 15)) {
	                itemBounce[i] = false;
	            }
	        } else if (itemSlide[i] < -2) {
	            itemSlide[i] = itemSlide[i] / 3;
	        } else if (itemSlide[i] < 0) {
	            itemSlide[i] += 2;
	        }
	    }

	    // Scroll long selected item horizontally
	    if (itemTextWidth[selectedIndex] > textWidth) {
	        if (selectedScrollDelay++ > scrollPause) {
	            selectedScrollX -= selectedScrollStep;
	            if ((selectedScrollStep > 0
	                    && selectedScrollX < -(itemTextWidth[selectedIndex] - textWidth))
	                    || (selectedScrollStep < 0 && selectedScrollX > 0)) {
	                selectedScrollStep = -selectedScrollStep;
	                selectedScrollDelay = 0;
	            }
	        }
	    }
	    // Scroll every other long item individually
	    for (int i = 0; i < itemScrollStep.length; i++) {
	        if (itemTextWidth[i] > textWidth) {
	            // The vertical list draws with these per-item offsets, while the chooser uses only
	            // the selected-item fields above.
	            if (itemScrollDelay[i]++ > scrollPause) {
	                itemScrollX[i] -= itemScrollStep[i];
	                if ((itemScrollStep[i] > 0
	                        && itemScrollX[i] < -(itemTextWidth[i] - textWidth))
	                        || (itemScrollStep[i] < 0 && itemScrollX[i] > 0)) {
	                    itemScrollStep[i] = -itemScrollStep[i];
	                    itemScrollDelay[i] = 0;
	                }
	            }
	        }
	    }
	}

	// Drawing

	public final void drawItems(Graphics g) {
	    // The chooser draws only the selected item, half the padding below baseY. Text that is too
	    // long is passed through indexAtWidth and truncateText with the scroll x, and the returned
	    // offset is added to its x.
	    if (listMode == 0) { // Single item chooser
	        String item = this.items[this.selectedIndex];
	        int offset = 0;
	        int y = this.baseY + (this.itemPadding >> 1);
	        if (this.itemTextWidth[this.selectedIndex] > textWidth) {
	            offset = indexAtWidth(item, selectedScrollX,
	                    this.itemFontId, this.chooserFont);
	            item = truncateText(this.items[this.selectedIndex],
	                    selectedScrollX, this.itemFontId, this.chooserFont,
	                    this.textWidth);
	        }
	        drawText(g, item, this.itemTextX[this.selectedIndex] + offset, y,
	                this.itemFontId, this.selectedFont, 0, 0);
	        // (animTimer & 7) > 3 shows the markers for 4 of every 8 timer values. "<" is hidden
	        // on the first item and ">" on the last.
	        if ((this.animTimer & 7) > 3 && this.selectedIndex != 0) {
	            drawText(g, "<", this.textX - measureText("< ",
	                    this.itemFontId, this.chooserFont <= 4), y, 0,
	                    this.chooserFont, 0, 0);
	        }
	        if ((this.animTimer & 7) > 3
	                && this.items.length - 1 > this.selectedIndex) {
	            drawText(g, ">", this.textX + this.textWidth + measureText(" ",
	                    this.itemFontId, this.chooserFont <= 4), y, 0,
	                    this.chooserFont, 0, 0);
	        }
	    } else { // Vertical list
	        // Draws visibleCount rows from scrollOffset onward, so scrollOffset + visibleCount
	        // must not exceed the item count; configureList and updateState keep it within that
	        // bound. The slide offset moves each row bar left and its text right by the same
	        // amount.
	        for (int i = 0; i < this.visibleCount; i++) {
	            int idx = this.scrollOffset + i;
	            int y = this.baseY + i * this.rowHeight;
	            String str = this.items[idx];
	            int offset = 0;
	            if (this.itemTextWidth[idx] > textWidth) {
	                offset = indexAtWidth(str, itemScrollX[idx],
	                        this.itemFontId, this.chooserFont);
	                str = truncateText(this.items[idx], itemScrollX[idx],
	                        this.itemFontId, this.chooserFont, this.textWidth);
	            }
	            if (idx == this.selectedIndex) {
	                drawRowBar(g, this.menuSlideX - itemSlide[idx], y, rowImage, true);
	                int textBaseY = y + this.textOffsetY;
	                drawText(g, str, this.itemTextX[idx] + offset + itemSlide[idx],
	                        textBaseY, this.itemFontId, this.selectedFont, 0, 0);
	            } else {
	                drawRowBar(g, this.menuSlideX - itemSlide[idx], y, rowImage, false);
	                int textBaseY = y + this.textOffsetY;
	                drawText(g, str, this.itemTextX[idx] + offset + itemSlide[idx],
	                        textBaseY, this.itemFontId, this.chooserFont, 0, 0);
	            }
	        }
	        // Markers showing that more items are above
	        if (this.scrollOffset > 0 && (this.animTimer & 7) > 3) {
	            // Both markers are positioned using the width of "{", even when "}" is drawn.
	            if (this.markerOffset == -1) {
	                drawText(
	                        g,
	                        "{",
	                        this.textX
	                                + ((this.textWidth - measureText("{",
	                                        this.itemFontId,
	                                        this.chooserFont <= 4)) >> 1),
	                        this.baseY - this.rowHeight + 2, 0, this.chooserFont, 0,
	                        0);
	            } else {
	                drawText(g, "{", this.textX + this.textWidth
	                        - (this.markerOffset >> 1) - (measureText("{",
	                                this.itemFontId, this.chooserFont <= 4) >> 1),
	                        this.baseY - this.rowHeight + 2, 0, this.chooserFont, 0,
	                        0);
	            }
	        }
	        // ... or below
	        if (this.scrollOffset + this.visibleCount < this.items.length
	                && (this.animTimer & 7) > 3) {
	            if (this.markerOffset == -1) {
	                drawText(
	                        g,
	                        "}",
	                        this.textX
	                                + ((this.textWidth - measureText("{",
	                                        this.itemFontId,
	                                        this.chooserFont <= 4)) >> 1),
	                        this.baseY + this.visibleCount * this.rowHeight - 2, 0,
	                        this.chooserFont, 0, 0);
	            } else {
	                drawText(g, "}", this.textX + this.textWidth
	                        - (this.markerOffset >> 1) - (measureText("{",
	                                this.itemFontId, this.chooserFont <= 4) >> 1),
	                        this.baseY + this.visibleCount * this.rowHeight - 2, 0, this.chooserFont, 0, 0);
	            }
	        }
	    }
	}

	/**
	 * Draws nothing when img is non-null. Otherwise it resets the clip and fills a bar whose width
	 * is half the screen margin around the text area, placed a quarter of that width right of x +
	 * textWidth. Screen 240 and width 200 give a 20-pixel bar 5 pixels after the text area.
	 */
	private void drawRowBar(Graphics g, int x, int y, Image img, boolean selected) {
	    if (img == null) {
	        // Without an image, a plain bar is drawn right of the text
	        g.setClip(0, 0, screenWidth, screenHeight);
	        int pad = (screenWidth - this.textWidth) >> 1;
	        if (selected) {
	            g.setColor(0xFF6300);
	        } else {
	            // Unselected bars use colors[8], which is 0x000000 as initialised.
	            g.setColor(colors[8]);
	        }
	        g.fillRect(x + this.textWidth + (pad >> 2), y - (this.itemPadding >> 2),
	                pad, this.rowHeight - (this.itemPadding >> 1));
	        return;
	    }
	}

	/**
	 * Sets focus to the index of the first itemIds entry equal to id, or to 0 when no entry
	 * matches. itemIds must be non-null.
	 */
	private void focusItem(int id) {
	    for (int i = 0; i < itemIds.length; i++) {
	        if (itemIds[i] == id) {
	            focus = i;
	            return;
	        }
	    }
	    focus = 0;
	}
}
