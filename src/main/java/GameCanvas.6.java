/*
 * Paints every screen of the game from one `drawFrame` call, choosing the layout by the inherited
 * `state` value and reading the fields below as its model. It lays out text, tables, flags and
 * images from `width`, `height`, `lineHeight`, `smallFontHeight`, `padding` and `margin`, so one
 * layout fits many screen sizes. After the per-state body it stacks shared overlays in a fixed
 * order: a second state dispatch, message rendering, fireworks, footer with soft keys, then page
 * dots. Painting is not free of side effects: it can set `cancelled`, `selectedHill` and
 * `fireworksStarted`, which later frames read. `drawStatsScreen` paints the player name, flag and
 * a percentage bar for state 35.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Everything used here but not declared here (`state`, `width`, `height`, `getString`, `drawText`,
 * `measureText`, `drawScreen`, `drawItems`, `render` and the like) is inherited.
 */
public final class GameCanvas extends SoundManager {
	public byte smallFontHeight;
	public byte lineHeight;
	private Image logoImage;
	private Image backgroundImage;
	private Image iconImage;
	private Image barImage;
	private Gauge icon;
	/**
	 * Palette read while painting: index 1 for the progress strip and footer top line, 2 and 3 for
	 * the footer fill, 4 in state 10.
	 */
	public int[] colors = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public int animTimer;
	/**
	 * Loading progress; states 11 and 4 draw loadStep + 1 steps, and state 11 switches to the
	 * controller view once it reaches 10.
	 */
	private int loadStep;
	public int margin;
	private Image bannerImage;
	public int padding;
	private String leftLabel;
	private String rightLabel;
	private String centerLabel;
	// draw footer bar and soft key labels
	private boolean footerVisible;
	public int rowHeight;
	/**
	 * Frame index into `softKeyIcons` for the left and right soft key; a negative value hides that
	 * icon.
	 */
	private int[] softKeyCodes = { 0, 0 };
	private Image softKeyIcons;
	/**
	 * In state 10, a value above 10 replaces the item list with a centred dialog of this height.
	 */
	private int dialogHeight;
	private TextPanel textPanel;
	private TextPanel infoPanel;
	// tiled strip behind the soft key labels
	private boolean footerTiled;
	private ScreenController controller;
	private String panelTitle;
	private int chosenMode;
	private int contentTop;
	/**
	 * Set by `drawFrame` itself when the layoutMode 1 table screen cannot fit, and it is never
	 * cleared here. While true, frames outside states 10 and 11 end with `render`.
	 */
	private boolean cancelled;
	private String caption;
	public String[] hillNames;
	// [n][1]: hill size in metres, [n][3]: country index
	public short[][] hillStats;
	public int selectedHill;
	/**
	 * One bit per hill index; in state 58 a clear bit for `selectedHill` makes the icon image
	 * blink.
	 */
	private int unlockedMask;
	/**
	 * Indexed by `selectedIndex` in state 51 to pick the won or unwon half of the icon image.
	 */
	private boolean[] trophiesWon = new boolean[4];
	/**
	 * Indexed by `selectedIndex` in state 52, like `trophiesWon` in state 51.
	 */
	public boolean[] achievementFlags = new boolean[11];
	public short[] personalBests = new short[21];
	public boolean hasNewAchievement;
	private String achievementId;
	/**
	 * Value 1 adds an image and text section below the table in states 67, 84, 86 and 89.
	 */
	private int layoutMode;
	/**
	 * Only index 3 is shown, because the stats loop runs for row 0 alone.
	 */
	public int[] playerStats = { 0, 0, 0, 0, 0 };
	public String playerName;
	public int playerCountry;
	/**
	 * Exactly ten slots are drawn, so this array must hold at least ten characters.
	 */
	private char[] nameChars;
	private int cursorPos;
	// [0]: focused row, [2]: chosen country
	private int[] selection = { 0, 0, 0 };
	/**
	 * Maps a country index to a frame of the `icon` gauge.
	 */
	public static final int[] flagFrames;
	public int currentPos;
	public String[][] table;
	protected boolean demoMode;
	public MapView fireworks;
	public boolean fireworksStarted;
	public boolean messageVisible;
	public int selectedIndex;
	public int baseY;
	private int gridCols;
	/**
	 * Icon frame per item, indexed by `selectedIndex` on the item detail screens.
	 */
	private int[] iconIds;
	/**
	 * Its length is the page count passed to `drawPageIndicator`.
	 */
	private String[] footerItems;

	/**
	 * Paints one frame for the current state, then the overlays shared by all states: dialog, fireworks,
	 * footer and page dots. Throughout, "a - b >> 1" means (a - b) / 2, which centres b within a,
	 * and anchor 20 is TOP | LEFT.
	 */
	public final void drawFrame(Graphics g) {
		// Restores the full-screen clip, because branches below narrow it and the next frame would
		// otherwise inherit that clip.
		g.setClip(0, 0, width, height);
		g.setColor(16777215);
		if (state == 11) {
			if (loadStep < 10) { // loading bar fill
				drawScreen(g, getString(102), false);
				textPanel.paint(g);
				int progress;
				if ((progress = loadStep + 1) > 10) {
					progress = 10;
				}
				// Example: padding 20 gives a 10-pixel strip on the bottom edge.
				int stripHeight = padding >> 1; // bottom progress strip height
				g.setColor(colors[1]);
				g.fillRect(0, height - stripHeight, width, stripHeight);
				g.setColor(colors[2]);
				// Clipping to the strip keeps the banner tiles and the bar from spilling above it.
				g.setClip(0, height - stripHeight, width, stripHeight);
				if (bannerImage != null) {
					// Tiles the banner from x 0 in steps of its own width. With width 176 and a
					// 50-pixel banner, tiles start at 0, 50, 100 and 150, and the clip cuts off
					// the last one.
					for (int x = 0; x < width; x += bannerImage.getWidth()) {
						g.drawImage(bannerImage, x, height - stripHeight, 20);
					}
				}
				// progress is capped at 10 steps, so loadStep 4 fills half the width and loadStep 9
				// fills it all.
				Gauge.drawGradientBar(g, 0, height - stripHeight + 1, width * progress / 10, padding,
						16760832, 16744448, false);
			} else {
				// Once loading is done, the controller paints the screen. Label 17 is
				// right-aligned 3 pixels from the edge on every controller screen state except
				// 117.
				controller.paint(g);
				if (controller.screenState != 117) {
					drawText(g, getString(17), width - 3 - measureText(getString(17), 0, true),
							height - lineHeight + 2, 0, 4, 0, 0);
				}
			}
		} else if (state == 10) {
			controller.paint(g);
			g.setClip(0, 0, width, height);
			g.setColor(65793);
			// Draws a line on every even row over the controller's picture.
			for (int y = 0; y < height; y += 2) {
				g.drawLine(0, y, width, y);
			}
			g.setColor(colors[4]);
			g.setClip(0, 0, width, height);
			int bandTop = baseY - (lineHeight >> 1);
			// `bandHeight` is twice the distance from `bandTop` to mid-screen, so the band is
			// centred vertically. Example: height 208, baseY 80, lineHeight 16 gives bandTop 72
			// and bandHeight (104 - 72) * 2 = 64, covering 72 to 136.
			int bandHeight = (height >> 1) - bandTop << 1;
			g.setColor(11583978);
			g.fillRect(0, bandTop, width, bandHeight);
			// The title sits one `rowHeight` above the band.
			drawItem(g, bandTop - rowHeight, getString(6), 0, false);
			if (cancelled) {
				// Lines are spaced 1.25 lines apart and the block is centred. Example: lineHeight
				// 16 gives a step of 20; three lines on a 208-high screen start at 104 - 30 = 74,
				// then 94 and 114.
				int lineStep = lineHeight + (lineHeight >> 2);
				String[] lines = wrapText(getString(31), width - margin, 0, 0);
				for (int line = 0; line < lines.length; line++) {
					drawText(g, lines[line], width - measureText(lines[line], 0, true) >> 1,
							(height >> 1) - (lines.length * lineStep >> 1) + line * lineStep, 0, 0, 1, 0);
				}
			} else if (dialogHeight > 10) {
				// Centres the dialog vertically; its caption sits one row above it.
				int dialogTop = height - dialogHeight >> 1;
				drawBar(g, 0, dialogTop, width, dialogHeight);
				drawItem(g, dialogTop - rowHeight, caption, 0, false);
				infoPanel.paint(g);
			} else {
				drawItems(g);
			}
		} else if (state == 4) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.drawImage(backgroundImage, 0, 0, 20);
			g.setColor(128);
			int progress;
			if ((progress = loadStep + 1) > 12) {
				progress = 12;
			}
			Gauge.drawGradientBar(g, 0, height - (padding >> 1), width * progress / 10, padding,
					16760832, 16744448, false);
		} else if (state != 2 && state != 1) { // not splash or title logo
			// States 33 and 79 fall through to the name and country editor near the end of this
			// chain.
			if (state != 33 && state != 79) {
				if (state == 6) {
					drawScreen(g, getString(10), false);
					textPanel.paint(g);
				} else if (state == 5) {
					g.setColor(0);
					g.fillRect(0, 0, width, height);
					drawScreen(g, "", true);
				} else if (state == 8) {
					// `demoMode` switches the header from string 19 to 151.
					drawHeader(g, getString(demoMode ? 151 : 19));
					drawItems(g);
				} else if (state != 13 && state != 15) {
					if (state != 14 && state != 50 && state != 54 && state != 78 && state != 55) {
						// Titles by state: 36 uses string 18, 37 keeps 34, 38 uses 159 and 39 uses
						// 169.
						if (state >= 36 && state <= 39) {
							int titleId = 34;
							if (state == 36) {
								titleId = 18;
							} else if (state == 38) {
								titleId = 159;
							} else if (state == 39) {
								titleId = 169;
							}
							drawScreen(g, getString(titleId), false);
							textPanel.paint(g);
						} else if (state == 69) {
							g.setColor(16316663);
							g.fillRect(0, 0, width, height);
							// The logo is centred horizontally and vertically within the text
							// panel's content height, not the screen's.
							g.drawImage(logoImage, width - logoImage.getWidth() >> 1,
									textPanel.getContentHeight(true) - logoImage.getHeight() >> 1, 20);
							textPanel.paint(g);
							// String `!=` compares references, so only a label that is the
							// interned "" literal counts as empty here and in the footer.
							if (rightLabel != "") {
								drawItems(g);
							}
						} else if (state != 58 && state != 66 && state != 53) {
							if (state != 64 && state != 81 && state != 65) {
								if (state != 67 && state != 86 && state != 84 && state != 89) {
									if (state != 52 && state != 51) {
										if (state == 35) {
											drawStatsScreen(g);
										}
									} else {
										drawScreen(g, state == 52 ? getString(25) : getString(24), false);
										drawItems(g);
										int y = contentTop + lineHeight;
										if (iconImage != null) {
											// State 52 reads achievement flags and state 51 reads
											// trophies, both by `selectedIndex`.
											boolean unlocked = state == 52 ? achievementFlags[this.selectedIndex]
													: trophiesWon[this.selectedIndex];
											int iconWidth = iconImage.getWidth();
											int iconHeight = iconImage.getHeight();
											int iconX = width - iconWidth >> 1;
											// The icon image holds two stacked halves. The clip
											// shows one half; a locked entry is drawn half an
											// image higher, so its lower half shows. Example: a
											// 64-high image gets a 32-row clip, drawn at y when
											// unlocked and at y - 32 when locked.
											g.setClip(iconX, y, iconWidth, iconHeight >> 1);
											g.drawImage(iconImage, iconX, y - (!unlocked ? iconHeight >> 1 : 0), 20);
											int iconBottom;
											y = (iconBottom = y + (iconHeight >> 1)) + lineHeight;
										}
										int separatorY = y + (lineHeight << 1);
										// Screens under 160 pixels pull the separator up by
										// lineHeight - 2 to save room.
										if (height < 160) {
											separatorY -= lineHeight - 2;
										}
										drawSeparator(g, separatorY);
										if (state == 52) {
											textPanel.paint(g);
										}
										if (state == 51) {
											// Stats 250 to 253 belong to indices 0 to 3. Any other
											// index shows a count of 0.
											int count = 0;
											if (this.selectedIndex == 0) {
												count = getStat(250);
											}
											if (this.selectedIndex == 1) {
												count = getStat(251);
											}
											if (this.selectedIndex == 2) {
												count = getStat(252);
											}
											if (this.selectedIndex == 3) {
												count = getStat(253);
											}
											int total = getStat(250) + getStat(251) + getStat(252) + getStat(253);
											// Negative stat values are shown as 0.
											if (count < 0) {
												count = 0;
											}
											if (total < 0) {
												total = 0;
											}
											// The space below the separator is split into two
											// halves, each with one line centred in it.
											int half = height - padding - separatorY >> 1;
											String countLabel = new StringBuffer().append(getString(230)).append(": ")
													.toString();
											String countText = new StringBuffer().append("").append(count).toString();
											// Label and value are centred as one unit, with the
											// value drawn right after the label's measured width.
											int countX = width - measureText(countLabel, 0, true)
													- measureText(countText, 0, true) >> 1;
											int countY = separatorY + (half >> 1) - (lineHeight >> 1);
											drawText(g, countLabel, countX, countY, 0, 0, 0, 0);
											drawText(g, countText, countX + measureText(countLabel, 0, true), countY, 0,
													4, 0, 0);
											int secondY = separatorY + half;
											drawSeparator(g, secondY);
											String totalLabel = new StringBuffer().append(getString(229)).append(": ")
													.toString();
											String totalText = new StringBuffer().append("").append(total).toString();
											int totalX;
											// A result of 0 or less means label plus value is at
											// least as wide as the screen. Only this total row
											// switches to two lines; the count row never does.
											if ((totalX = width - measureText(totalLabel, 0, true)
													- measureText(totalText, 0, true) >> 1) > 0) {
												int totalY = secondY + (half >> 1) - (lineHeight >> 1);
												drawText(g, totalLabel, totalX, totalY, 0, 0, 0, 0);
												drawText(g, totalText, totalX + measureText(totalLabel, 0, true), totalY,
														0, 4, 0, 0);
											} else {
												// too wide for one line: label and value on two lines
												int totalY = secondY + (half >> 1) - (lineHeight >> 1);
												drawText(g, totalLabel, width - measureText(totalLabel, 0, true) >> 1,
														totalY - (lineHeight >> 1), 0, 0, 0, 0);
												drawText(g, totalText, width - measureText(totalText, 0, true) >> 1,
														totalY + (lineHeight >> 1), 0, 4, 0, 0);
											}
										}
									}
								} else {
									// Titles by state: 67 uses string 70, 86 uses 204, 84 uses 206
									// and 89 uses 205.
									int titleId = 70;
									if (state == 86) {
										titleId = 204;
									}
									if (state == 84) {
										titleId = 206;
									}
									if (state == 89) {
										titleId = 205;
									}
									drawScreen(g, getString(titleId), false);
									if (state == 86 || state == 84 || state == 89) {
										int nameY = contentTop + (lineHeight >> 1);
										String name = hillNames[selectedHill];
										int nameX = width - measureText(name, 0, false) >> 1;
										if (icon != null) {
											int spacing = smallFontHeight >> 1;
											// Shifts the name right by half of flag width plus
											// spacing, so flag, gap and name are centred together.
											// Example: frame width 20 and spacing 4 add 12 to
											// nameX, and the flag is drawn 24 pixels left of the
											// name.
											nameX += icon.getFrameWidth(0) + spacing >> 1;
											icon.drawTinted(g, nameX - icon.getFrameWidth(0) - spacing,
													nameY + (smallFontHeight - icon.getFrameHeight(0)),
													flagFrames[hillStats[selectedHill][3]]);
										}
										drawText(g, name, nameX, nameY, 0, 16, 0, 0);
									}
									int top = contentTop + lineHeight + smallFontHeight;
									// Eight lines plus a quarter line. Example: lineHeight 16
									// gives 128 + 4 = 132.
									int tableHeight = (lineHeight << 1 << 2) + (lineHeight >> 2);
									// Splits the space left under the table evenly above and below
									// it.
									int gap = height - padding - lineHeight - top - tableHeight >> 1;
									if (layoutMode == 1) {
										// LayoutMode 1 also reserves four lines and half the icon
										// image, and splits the space left into thirds.
										int needed = tableHeight + (lineHeight << 2);
										if (iconImage != null) {
											needed += iconImage.getHeight() >> 1;
										}
										gap = (height - padding - lineHeight - top - needed) / 3;
									}
									// If the stacked sections leave less than 6 pixels,
									// `cancelled` is set for good, and the gap is recomputed for
									// the table alone. The image section then moves to
									// `selection[0] == 1`.
									if (gap < 6 && layoutMode == 1) {
										cancelled = true;
										int needed = (lineHeight << 1 << 2) + (lineHeight >> 2);
										gap = height - padding - lineHeight - top - needed >> 1;
									}
									// With `cancelled`, row 1 shows only the image and text
									// section, so the gap is centred around that block instead.
									if (selection[0] == 1 && cancelled) {
										int needed = lineHeight << 2;
										if (iconImage != null) {
											needed += iconImage.getHeight() >> 1;
										}
										gap = height - padding - lineHeight - top - needed >> 1;
									}
									int y = top + gap;
									// Row 0 shows the title and table.
									if (selection[0] == 0) {
										drawText(g, getString(142), width - measureText(getString(142), 0, true) >> 1,
												y - 4, 0, 0, 0, 0);
										if (state == 67) {
											int[] columns = { 0, 1100, 0 };
											paintTable(g, table, margin >> 1, y + lineHeight, width - margin,
													(lineHeight + (lineHeight >> 1)) * 3, false, currentPos, 0, columns);
										} else {
											drawTable(g, table, margin >> 1, y + lineHeight, width - margin,
													(lineHeight << 1) * 3 - (state == 84 ? lineHeight
															: -(lineHeight + (lineHeight >> 1) + 4)),
													true, false, currentPos, 1);
										}
										// Moves past the gap, the eight-line table and half a line
										// before the image section.
										y += gap + (lineHeight << 1 << 2) + (lineHeight >> 1);
									}
									// The image section shares the screen with the table when it
									// fits, or replaces it on row 1 when `cancelled`.
									if (layoutMode == 1 && (selection[0] == 0 && !cancelled || selection[0] == 1 && cancelled)) {
										drawText(g, getString(127), width - measureText(getString(127), 0, true) >> 1, y,
												0, 4, 0, 0);
										int imageY = y + (lineHeight << 1);
										if (iconImage != null) {
											// Shows only the top half of the icon image.
											g.setClip(0, imageY, width, iconImage.getHeight() >> 1);
											g.drawImage(iconImage, width - iconImage.getWidth() >> 1, imageY, 20);
											imageY += (iconImage.getHeight() >> 1) + lineHeight;
										}
										// Short text is drawn centred on one line. Longer text is
										// wrapped at width - margin / 2 and stepped by smallFontHeight.
										if (measureText(getString(209), 0, false) < width - margin) {
											drawText(g, getString(209), width - measureText(getString(209), 0, false) >> 1,
													imageY, 0, 16, 0, 0);
										} else {
											int lineY = imageY - (smallFontHeight >> 1);
											String[] lines = wrapText(getString(209), width - (margin >> 1), 16, 0);
											for (int line = 0; line < lines.length; line++) {
												drawText(g, lines[line], width - measureText(lines[line], 0, false) >> 1,
														lineY, 0, 16, 0, 0);
												lineY += smallFontHeight;
											}
										}
									}
								}
							} else if (state == 65) {
								drawScreen(g, getString(171), false);
								drawTable(g, table, margin >> 1, contentTop + lineHeight, width - margin,
										height - padding - contentTop - (lineHeight << 1), true, true, currentPos, 3);
							} else {
								drawScreen(g, getString(126), false);
								int[] columns = { 0, 1100, 0 };
								paintTable(g, table, margin >> 1, contentTop + lineHeight, width - margin,
										height - padding - contentTop - (lineHeight << 1), true, currentPos, 0, columns);
							}
						} else {
							// item detail
							if (state == 53) {
								drawScreen(g, getString(26), false);
							} else if (this.chosenMode == 3) {
								drawScreen(g, getString(22), false);
							} else if (this.chosenMode == 4) {
								drawScreen(g, getString(70), false);
							} else if (this.chosenMode == 7) {
								drawScreen(g, getString(206), false);
							} else if (this.chosenMode == 8) {
								drawScreen(g, getString(204), false);
							} else if (this.chosenMode == 11) {
								drawScreen(g, getString(205), false);
							} else if (this.chosenMode != 9 && this.chosenMode != 10) {
								drawScreen(g, "", false);
							} else {
								drawScreen(g, getString(130), false);
							}
							if (state == 58) {
								// Painting also copies the focused index into selectedHill, which
								// the page indicator reads in state 58.
								selectedHill = this.selectedIndex;
							}
							drawItems(g);
							int top = contentTop + lineHeight;
							// In state 66 the flag for the icon comes from `selectedHill` rather
							// than the focused row.
							int metricsIndex = this.selectedIndex;
							if (state == 66) {
								metricsIndex = selectedHill;
							}
							// The icon frame comes from `iconIds`, tinted by the country in
							// `hillStats[..][3]`. It is placed `gridCols / 2` below `baseY` and
							// centred in one line.
							icon.drawIndexed(g, iconIds[this.selectedIndex],
									baseY + (gridCols >> 1) + (lineHeight - icon.getFrameHeight(0) >> 1),
									hillStats[metricsIndex][3], 0);
							int separatorY = top + (lineHeight << 1);
							drawSeparator(g, separatorY);
							// `(animTimer & 7) > 3` holds for 4 of every 8 ticks (timer values 4
							// to 7 mod 8), giving a blink. It applies only in state 58, for a hill
							// whose bit in `unlockedMask` is clear.
							if (state == 58 && iconImage != null && (unlockedMask & 1 << selectedHill) == 0
									&& (animTimer & 7) > 3) {
								// Centres the image on a point 1.5 lines above the separator.
								int offsetY = -(lineHeight << 1) + (lineHeight >> 1) - (iconImage.getHeight() >> 1);
								g.setClip(0, 0, width, height);
								g.drawImage(iconImage, width - iconImage.getWidth() >> 1, separatorY + offsetY, 20);
							}
							if (state == 53) {
								// The free space below the separator is split in thirds, with hill
								// size at the first third and personal best at the second.
								int space = height - separatorY - padding;
								int oneLine = 1;
								// ": 999.9M" stands in as the widest value. If either label with
								// it would overflow the width, both rows use two lines.
								if (measureText(new StringBuffer().append(getString(58)).append(": 999.9M").toString(), 0,
										false) > width) {
									oneLine = 0;
								}
								if (oneLine != 0 && measureText(
										new StringBuffer().append(getString(133)).append(": 999.9M").toString(), 0,
										false) > width) {
									oneLine = 0;
								}
								if (oneLine != 0) {
									// Centres the single small-font line on the one-third mark.
									int hillSizeY = separatorY + (space / 3 - (smallFontHeight >> 1));
									String hillSizeLabel = getString(58);
									// Example: a hill size of 120 becomes " 120M".
									String hillSizeText = new StringBuffer().append(" ")
											.append(hillStats[this.selectedIndex][1]).append("M").toString();
									// Centres label plus value as one unit.
									int hillSizeX = width - measureText(
											new StringBuffer().append(hillSizeLabel).append(hillSizeText).toString(), 0,
											false) >> 1;
									drawText(g, hillSizeLabel, hillSizeX, hillSizeY, 0, 16, 0, 0);
									drawText(g, hillSizeText, hillSizeX + measureText(hillSizeLabel, 0, false), hillSizeY, 0, 20,
											0, 0);
									int bestY = hillSizeY + space / 3;
									StringBuffer buffer = new StringBuffer().append(getString(133));
									String bestLabel = buffer.append(":").toString();
									// Personal bests are in half metres; -1 shows no value. Example: 7
									// becomes " 3.5M" and 8 becomes " 4.0M".
									String bestText = personalBests[this.selectedIndex] == -1 ? ""
											: new StringBuffer().append(" ").append(personalBests[this.selectedIndex] >> 1)
													.append((personalBests[this.selectedIndex] & 1) == 1 ? ".5" : ".0")
													.append("M").toString();
									int bestX = width - measureText(
											new StringBuffer().append(bestLabel).append(bestText).toString(), 0,
											false) >> 1;
									drawText(g, bestLabel, bestX, bestY, 0, 16, 0, 0);
									drawText(g, bestText, bestX + measureText(bestLabel, 0, false), bestY,
											0, 20, 0, 0);
								} else {
									// label and value on separate lines
									int hillSizeY = separatorY + (space / 3 - smallFontHeight);
									String hillSizeLabel = getString(58);
									String hillSizeText = new StringBuffer().append(" ")
											.append(hillStats[this.selectedIndex][1]).append("M").toString();
									drawText(g, hillSizeLabel, width - measureText(hillSizeLabel, 0, false) >> 1, hillSizeY, 0,
											16, 0, 0);
									drawText(g, hillSizeText, width - measureText(hillSizeText, 0, false) >> 1,
											hillSizeY + smallFontHeight, 0, 20, 0, 0);
									int bestY = hillSizeY + space / 3;
									StringBuffer buffer = new StringBuffer().append(getString(133));
									String bestLabel = buffer.append(":").toString();
									String bestText = personalBests[this.selectedIndex] == -1 ? ""
											: new StringBuffer().append(" ").append(personalBests[this.selectedIndex] >> 1)
													.append((personalBests[this.selectedIndex] & 1) == 1 ? ".5" : ".0")
													.append("M").toString();
									drawText(g, bestLabel, width - measureText(bestLabel, 0, false) >> 1,
											bestY, 0, 16, 0, 0);
									drawText(g, bestText, width - measureText(bestText, 0, false) >> 1,
											bestY + smallFontHeight, 0, 20, 0, 0);
								}
							} else {
								textPanel.paint(g);
							}
							// While `cancelled`, item detail screens request message 138 whenever
							// `messageVisible` is false, and `render` runs each frame.
							if (cancelled) {
								if (!messageVisible) {
									showMessage("", getString(138), null);
								}
								render(g);
							}
						}
					} else {
						// Default title 15. States 50, 54 and 78 use 28, 27 and 130.
						int titleId = 15;
						switch (state) {
						case 50:
							titleId = 28;
							break;
						case 54:
							titleId = 27;
							break;
						case 78:
							titleId = 130;
							break;
						default:
							break;
						}
						if (state == 55) {
							// State 55 uses 70 for mode 4 and 206 for mode 7, and keeps 15
							// otherwise.
							switch (this.chosenMode) {
							case 4:
								titleId = 70;
								break;
							case 7:
								titleId = 206;
								break;
							default:
								break;
							}
						}
						drawHeader(g, titleId == -1 ? "" : getString(titleId));
						drawItems(g);
					}
				} else {
					// States 13 and 15 share title 16.
					drawScreen(g, getString(16), false);
					textPanel.paint(g);
				}
			} else {
				// Name, country and option sections; only state 33 adds the option section.
				drawScreen(g, state == 33 ? getString(110) : getString(130), false);
				// Index 2 stays false with zero height, so it takes no space and is not counted.
				boolean[] visible = { false, false, false, false };
				int[] sectionHeights = { 0, 0, 0, 0 };
				visible[0] = true;
				visible[1] = true;
				if (state == 33) {
					visible[3] = true;
				}
				if (visible[0]) {
					// Example with smallFontHeight 12 and lineHeight 16: name 24 + 16 + 12 = 52,
					// country 24 + flag height + 6, option 24 + 16 = 40.
					sectionHeights[0] = (smallFontHeight << 1) + lineHeight + (lineHeight * 3 >> 2);
				}
				if (visible[1]) {
					sectionHeights[1] = smallFontHeight << 1;
					sectionHeights[1] += icon.getFrameHeight(0);
					sectionHeights[1] += smallFontHeight >> 1;
				}
				if (visible[3]) {
					sectionHeights[3] = (smallFontHeight << 1) + lineHeight;
				}
				int totalHeight = 0;
				int sectionCount = 0;
				for (int section = 0; section < sectionHeights.length; section++) {
					totalHeight += sectionHeights[section];
				}
				for (int section = 0; section < visible.length; section++) {
					if (visible[section]) {
						sectionCount++;
					}
				}
				// Free space is shared equally among the 2 visible sections (3 in state 33).
				// Example: 120 free pixels give a 40-pixel gap for three sections.
				int gap = (height - contentTop - padding - lineHeight - totalHeight) / sectionCount;
				int y = contentTop + (lineHeight >> 1);
				int arrowRight = width - margin - (margin >> 1) - 10 - measureText(">", 0, true);
				if (visible[0]) {
					// name entry
					drawSeparator(g, y);
					int sectionMid;
					int titleY = (sectionMid = y + (gap >> 1)) + (smallFontHeight >> 1);
					drawText(g, getString(103), width - measureText(getString(103), 0, false) >> 1, titleY, 0,
							8 + (selection[0] == 0 ? 4 : 0), 0, 0);
					int charY = titleY + ((smallFontHeight >> 1) + smallFontHeight);
					// Ten slots, each 1 pixel wider than "W", are centred. Example: W 9 wide gives
					// slots of 10 and 100 in total; on a 176-wide screen arrowRight is 138 and
					// charsLeft is 38.
					int charsLeft = (arrowRight = (width >> 1) + (10 * (1 + measureText("W", 0, true)) >> 1))
							- 10 * (1 + measureText("W", 0, true));
					for (int pos = 0; pos < 10; pos++) {
						String prefix = "";
						String text;
						if (' ' == nameChars[pos]) {
							text = new StringBuffer().append(prefix).append(" ").toString();
						} else {
							text = new StringBuffer().append(prefix).append(nameChars[pos]).toString();
						}
						drawText(g, text, charsLeft + pos * (1 + measureText("W", 0, true)), charY, 0,
								0 + (selection[0] == 0 ? 4 : 0), 0, 0);
					}
					// Arrows blink around a section only while it is the focused row
					// (`selection[0]`).
					if (selection[0] == 0 && (animTimer & 7) > 3) {
						drawText(g, "<", charsLeft - 10 - measureText("<", 0, true), charY, 0, 0, 0, 0);
						drawText(g, ">", arrowRight + 10, charY, 0, 0, 0, 0);
					}
					int cursorY = charY + (lineHeight * 3 >> 2);
					if (selection[0] == 0 && (animTimer & 7) > 3) {
						// The cursor glyph sits under slot `cursorPos`, three quarters of a line
						// below the characters.
						drawText(g, "{", charsLeft + cursorPos * (1 + measureText("W", 0, true)), cursorY, 0,
								0 + (selection[0] == 0 ? 4 : 0), 0, 0);
					}
					y += sectionHeights[0] + gap;
				}
				if (visible[1]) {
					// country choice
					drawSeparator(g, y);
					int sectionMid;
					int titleY = (sectionMid = y + (gap >> 1)) + (smallFontHeight >> 1);
					drawText(g, getString(176), width - measureText(getString(176), 0, false) >> 1, titleY, 0,
							8 + (selection[0] == 1 ? 4 : 0), 0, 0);
					int iconY = titleY + ((smallFontHeight >> 1) + smallFontHeight);
					int iconLeft = arrowRight;
					if (icon != null) {
						// Centres the flag and moves `arrowRight` to its right edge so the arrows
						// frame it.
						iconLeft = (arrowRight = (width >> 1) + (icon.getFrameWidth(0) >> 1)) - icon.getFrameWidth(0);
						icon.drawTinted(g, iconLeft, iconY, flagFrames[selection[2]]);
						// Moves the arrow line down by half the difference between flag and line
						// height, centring it on the flag.
						iconY += icon.getFrameHeight(0) - lineHeight >> 1;
					}
					if (selection[0] == 1 && (animTimer & 7) > 3) {
						drawText(g, "<", iconLeft - 10 - measureText("<", 0, true), iconY, 0, 0, 0, 0);
						drawText(g, ">", arrowRight + 10, iconY, 0, 0, 0, 0);
					}
					y += sectionHeights[1] + gap;
				}
				if (visible[3]) {
					// option choice
					drawSeparator(g, y);
					int sectionMid;
					int titleY = (sectionMid = y + (gap >> 1)) + (smallFontHeight >> 1);
					drawText(g, getString(239), width - measureText(getString(239), 0, false) >> 1, titleY, 0,
							8 + (selection[0] == 3 ? 4 : 0), 0, 0);
					int optionY = titleY + ((smallFontHeight >> 1) + smallFontHeight);
					int firstWidth;
					int widest;
					// `maxWidth` is the widest of strings 231 to 233, so the arrows keep a fixed
					// place whichever option is shown.
					int maxWidth = (widest = (firstWidth = measureText(getString(231), 0, true)) < measureText(
							getString(232), 0, true) ? measureText(getString(232), 0, true) : firstWidth) < measureText(
									getString(233), 0, true) ? measureText(getString(233), 0, true) : widest;
					// Stat 4 values 1 and 2 show strings 232 and 233; any other value shows 231.
					int option = getStat(4);
					int optionRight = (width >> 1) + (maxWidth >> 1);
					int optionLeft = (width >> 1) - (maxWidth >> 1);
					String optionText = getString(231);
					if (option == 1) {
						optionText = getString(232);
					}
					if (option == 2) {
						optionText = getString(233);
					}
					drawText(g, optionText, width - measureText(optionText, 0, true) >> 1, optionY, 0,
							0 + (selection[0] == 3 ? 4 : 0), 0, 0);
					if (selection[0] == 3 && (animTimer & 7) > 3) {
						drawText(g, "<", optionLeft - 10 - measureText("<", 0, true), optionY, 0, 0, 0, 0);
						drawText(g, ">", optionRight + 10, optionY, 0, 0, 0, 0);
					}
					y += sectionHeights[3] + gap;
				}
				// Closes the last section with a separator.
				drawSeparator(g, y);
			}
		} else {
			g.setColor(16316663);
			g.fillRect(0, 0, width, height);
			if (logoImage != null) {
				// States 1 and 2 show the logo centred, or a fallback text when the logo image is
				// missing, with different text in state 1.
				g.drawImage(logoImage, width - logoImage.getWidth() >> 1, height - logoImage.getHeight() >> 1, 20);
			} else {
				String title = "ACME STUDIO";
				if (state == 1) {
					title = "SAMPLE PUBLISHING";
				}
				drawText(g, title, width - measureText(title, 0, false) >> 1, height - smallFontHeight >> 1, 0, 20, 0, 0);
			}
		}

		// Second pass over state. States 9 and 40 draw a header and items on top of the first
		// pass. State 7 only narrows the clip to the footer strip. State 70 draws an untitled text
		// panel. State 30 titles its panel with `panelTitle`, or string 228 when that is null.
		if (state != 30 && state != 70) {
			if (state == 9) {
				drawHeader(g, getString(9));
				drawItems(g);
			} else if (state == 40) {
				drawHeader(g, getString(240));
				drawItems(g);
			} else if (state == 7) {
				g.setClip(0, height - padding, width, padding);
			}
		} else if (state == 70) {
			drawScreen(g, "", false);
			textPanel.paint(g);
		} else {
			if (panelTitle != null) {
				drawScreen(g, panelTitle, false);
			} else {
				drawScreen(g, getString(228), false);
			}
			textPanel.paint(g);
		}

		// Outside states 10 and 11, a cancelled frame always ends with render. Otherwise render
		// runs only for a new achievement, and the fireworks start once, on first need.
		if (!cancelled || state == 10 || state == 11) {
			if (hasNewAchievement && state != 10 && state != 11) {
				if (!messageVisible) {
					// The message is requested only while `messageVisible` is false, and fireworks
					// are initialised once per `fireworksStarted` reset.
					showMessage(getString(137), caption, achievementId);
				}
				if (!fireworksStarted) {
					fireworks.init();
					fireworksStarted = true;
				}
				render(g);
			}
		} else {
			render(g);
		}

		// Once started, the fireworks are painted every frame on top of the dialog.
		if (fireworksStarted) {
			fireworks.paint(g, true);
		}

		if (footerVisible) {
			// draw bottom footer and soft key labels
			g.setClip(0, 0, width, height);
			// A tiled footer uses the banner image or, without one, three fills: the whole strip
			// in colour 2, its lower half in colour 3 and a 1-pixel top line in colour 1.
			if (footerTiled) {
				g.setClip(0, height - padding, width, padding);
				if (bannerImage != null) {
					for (int x = 0; x < width; x += bannerImage.getWidth()) {
						g.drawImage(bannerImage, x, height - padding, 20);
					}
				} else {
					int half = padding >> 1;
					g.setColor(colors[2]);
					g.fillRect(0, height - padding, width, padding);
					g.setColor(colors[3]);
					g.fillRect(0, height - half, width, half);
					g.setColor(colors[1]);
					g.fillRect(0, height - padding, width, 1);
				}
			}
			// Centres the small font in the footer, then moves it down 1 pixel. Example: padding
			// 24 and smallFontHeight 12 give height - 24 + 6 + 1 = height - 17.
			int labelY = height - padding + (padding - smallFontHeight >> 1);
			labelY++;
			if (leftLabel != "") {
				drawText(g, leftLabel, 4, labelY, 0, 20, 0, 0);
			}
			if (rightLabel != "") {
				drawText(g, rightLabel, -4, labelY, 0, 20, 2, width - measureText(rightLabel, 0, false));
			}
			if (centerLabel != "") {
				drawText(g, centerLabel, width - measureText(centerLabel, 0, false) >> 1, labelY, 0, 20, 0, 0);
			}
			if (softKeyIcons != null) {
				// draw soft key control icons
				int leftIconX = margin >> 1;
				// The icon strip is a row of square frames as wide as the image is high. Frame n
				// shows by shifting the image left n * size under a clip one frame wide. Example:
				// size 16 and code 2 draw at x - 32, showing image columns 32 to 47.
				int iconY = height - padding + (padding - softKeyIcons.getHeight() >> 1);
				int size = softKeyIcons.getHeight();
				if (softKeyCodes[0] > -1) {
					g.setClip(leftIconX, 0, size, height);
					g.drawImage(softKeyIcons, leftIconX - size * softKeyCodes[0], iconY, 20);
				}
				// The right icon mirrors the left, half a margin in from the right edge.
				int rightIconX = width - (margin >> 1) - size;
				if (softKeyCodes[1] > -1) {
					g.setClip(rightIconX, 0, size, height);
					g.drawImage(softKeyIcons, rightIconX - size * softKeyCodes[1], iconY, 20);
				}
			}
		}

		if (state == 58 || state == 53 || state == 52 || state == 51) {
			// Uses selectedHill in state 58 and selectedIndex otherwise, with footerItems.length
			// pages.
			drawPageIndicator(g, state == 58 ? selectedHill : this.selectedIndex, footerItems.length);
		}
	}

	/**
	 * Centres the name and flag with one quarter of the spare height above them, then draws one
	 * row with label 124, its percentage and a bar. That row is stretched to fill the rest of the
	 * screen above the footer.
	 */
	private void drawStatsScreen(Graphics g) {
		drawScreen(g, getString(172), false);
		g.setClip(0, 0, width, height);
		// Three lines, two small-font lines and the full icon image height are reserved. The
		// leftover height, split four ways, becomes `gap`.
		int contentHeight = lineHeight * 3 + (smallFontHeight << 1);
		if (iconImage != null) {
			contentHeight += iconImage.getHeight();
		}
		int gap = height - contentTop - padding - contentHeight >> 2;
		int nameTop;
		int nameY = (nameTop = contentTop + lineHeight) + gap;
		int nameX = width - measureText(playerName, 0, true) >> 1;
		if (icon != null) {
			// Starts the flag three quarters of a frame left of the centred name, then starts the
			// name 1.5 frames after the flag. Example: frame width 20 and nameX 70 give the flag
			// at 55 and the name at 85.
			int iconX = nameX - (icon.getFrameWidth(0) * 3 >> 2);
			int flagFrame = flagFrames[playerCountry];
			// Centres the flag vertically on the name's line.
			icon.drawTinted(g, iconX, nameY - (icon.getFrameHeight(0) - lineHeight >> 1), flagFrame);
			nameX = iconX + (icon.getFrameWidth(0) * 3 >> 1);
		}
		drawText(g, playerName, nameX, nameY, 0, 0, 0, 0);
		int nameBottom;
		int rowY = (nameBottom = nameY + (lineHeight << 1)) + gap;
		g.setClip(0, 0, width, height);
		// A row is at least 1.5 small-font lines high, or grows to fill the remaining height.
		int remaining = height - padding - rowY - smallFontHeight;
		int rowSpan = smallFontHeight + (smallFontHeight >> 1);
		if (remaining > rowSpan) {
			rowSpan = remaining;
		}
		int labelWidth = measureText(getString(124), 0, false);
		drawSeparator(g, rowY);
		// The loop runs for row 0 only, so the screen shows label 124 with `playerStats[3]`.
		for (int row = 0; row < 1; row++) {
			int textOffset = rowSpan - smallFontHeight >> 1;
			int labelId = 124;
			int percent = playerStats[3];
			if (row == 1) {
				labelId = 121;
				percent = playerStats[0];
			} else if (row == 2) {
				labelId = 122;
				percent = playerStats[1];
			} else if (row == 3) {
				labelId = 123;
				percent = playerStats[2];
			}
			drawText(g, getString(labelId), margin, rowY + textOffset, 0, 16, 0, 0);
			// The percentage is right-aligned at `width - margin`.
			drawText(g, new StringBuffer().append("").append(percent).append("%").toString(),
					width - margin - measureText(new StringBuffer().append("").append(percent).append("%").toString(),
							0, false), rowY + textOffset, 0, 20, 0, 0);
			if (barImage != null) {
				int barX = margin + labelWidth + smallFontHeight;
				// The bar runs from after the label plus a small-font gap to before room for
				// "100%".
				int barWidth = width - barX - margin - measureText("100%", 0, false) - smallFontHeight;
				// The bar image is four bands of `barHeight` rows, two caps wide. The second band
				// draws the empty caps and the fourth the empty middle; the first draws the filled
				// caps and the third the filled middle. Example: a 20x32 image gives barHeight 8
				// and capWidth 10.
				int barHeight = barImage.getHeight() >> 2;
				int capWidth = barImage.getWidth() >> 1;
				int barOffset = rowSpan - barHeight >> 1;
				// empty bar: both caps, then the tiled middle
				g.setClip(barX, rowY + barOffset, barWidth, barHeight);
				g.drawImage(barImage, barX, rowY + barOffset - barHeight, 20);
				g.drawImage(barImage, barX + barWidth - (capWidth << 1), rowY + barOffset - barHeight, 20);
				g.setClip(barX + capWidth, rowY + barOffset, barWidth - (capWidth << 1), barHeight);
				for (int x = barX + capWidth; x < barX + barWidth - (capWidth << 1); x += capWidth << 1) {
					g.drawImage(barImage, x, rowY + barOffset - barHeight * 3, 20);
				}
				int filled;
				// Example: 50% of a 100-pixel bar fills 50 pixels. Zero or negative fill draws
				// nothing.
				if ((filled = percent * barWidth / 100) > 0) {
					// filled part, clipped to the percentage
					g.setClip(barX, rowY + barOffset, filled, barHeight);
					g.drawImage(barImage, barX, rowY + barOffset, 20);
					g.drawImage(barImage, barX + barWidth - (capWidth << 1), rowY + barOffset, 20);
					// Capping the middle clip at `barWidth - capWidth` keeps the filled middle
					// tiles off the right cap.
					if (filled > barWidth - capWidth) {
						filled = barWidth - capWidth;
					}
					g.setClip(barX, rowY + barOffset, filled, barHeight);
					for (int x = barX + capWidth; x < barX + filled; x += capWidth << 1) {
						g.drawImage(barImage, x, rowY + barOffset - (barHeight << 1), 20);
					}
				}
			}
			rowY += rowSpan;
			drawSeparator(g, rowY);
		}
	}
}
