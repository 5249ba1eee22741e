import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseScreen {
	private boolean inDialog;
	private int dialogStep;
	private MenuItem[] menuItems;
	private int pendingScreen;
	public boolean menuPending;
	public byte lineSpacing;
	private Image backgroundImage;
	private Image headerImage;
	private Image icon;
	public int animTick;
	private int loadStep;
	public int margin2;
	private Image backgroundImage2;
	public int barHeight;
	private boolean actionPending;
	public int[] menuIds;
	private int menuCursor;
	private int bannerHeight;
	private Panel messageBox;
	private Panel altTextPanel;
	private int screenOnAccept;
	private int screenOnCancel;
	private GameState animation;
	private String blankName;
	private MIDlet midlet;
	private int gameMode2;
	private int gameMode;
	private boolean compactMode;
	private String bottomMessage;
	public String[] labels;
	public short[][] levelStats;
	public String[] headers;
	public short[][] highScoreStats;
	public int selectedLevel;
	private int unlockedMask;
	private boolean[] bonusFlags = new boolean[4];
	public boolean[] achievedFlags = new boolean[11];
	public short[] progressValues = new short[21];
	public boolean hintShown;
	public boolean hasBonus;
	public int[] flagValues;
	public short[] levelIds;
	private short[] levelFlags;
	private boolean[] levelSelectedByName;
	private boolean bonusMode;
	public String[] playerNameList;
	public int[] savedCounts;
	public int[] playerAvatars;
	public int[] playerRanks;
	public int extraCount;
	private int entryIndex;
	private int screenAfterEntry;
	public int[] levelBest;
	private int animStep;
	private boolean initialized;
	public int[] levelLocks = {0, 0, 0, 0, 0};
	public String defaultLabel;
	public int arcadeBest;
	private boolean clearNext;
	private char[] keyboardChars;
	private int cursorPos;
	private int currentChar;
	private int[] menuState = {0, 0, 0};
	public int cursor;
	public String[][] menuItems2;
	private boolean[][] itemFlags;
	public boolean[] checked;
	private int savedFrame;
	protected boolean isDemo;
	public int bonusCount;
	public int pendingEffect;
	public AchievementStore achievementStore;
	public boolean achievementsDirty;
	private int[] shuffleOrder;
	public boolean ignoreNextPress;
	public int currentIndex;
	public Image buttonImageOn;
	public Image buttonImageOff;
	private int highlightTimer;
	private int highlightIndex;

	public final void update() {
		animTick++;

		if (screen == 11) {
			if (backPressed && loadStep >= 10 && animation.trackId != 117) {
				backPressed = false;
				showMainMenu();
				return;
			}

			if (animation != null) {
				if (loadStep < 10) {
					animation.setStep(loadStep);
					loadStep++;
					messageBox.update();
				} else {
					if (loadStep == 10) {
						backgroundImage2 = null;
						backgroundImage = null;
						headerImage = null;
						icon = null;
						System.gc();
						loadStep++;
					}

					animation.run();
				}
			}
		} else if (screen == 10) {
			if (bannerHeight < 10) {
				moveCursor();
			}

			if (compactMode) {
				if (okPressed || fireHeld || this.centerPressed) {
					this.centerPressed = false;
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					compactMode = false;
					animation.resetState();
					setScreen(8);
				}

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 0;
					showMainMenu();
					setTexts(3, 5, -1, false);
				}
			} else if (bannerHeight == 1) {
				if (okPressed || fireHeld || this.centerPressed) {
					this.centerPressed = false;
					fireHeld = false;
					okPressed = false;

					setTexts(-1, 5, -1, false);

					int idx = 34;
					if (menuIds[this.currentIndex] == 36) {
						idx = 18;
					} else if (menuIds[this.currentIndex] == 38) {
						idx = 159;
					} else if (menuIds[this.currentIndex] == 39) {
						idx = 169;
					}
					bottomMessage = getString(idx);

					String text = buildHelpText(menuIds[this.currentIndex]);

					bannerHeight = wrapText(text, screenWidth - (margin2 << 1), 16, -1).length * (lineSpacing + 5) + lineSpacing;
					if (bannerHeight > screenHeight - (barHeight << 1) - 2) {
						bannerHeight = screenHeight - (barHeight << 1) - 2;
					}

					altTextPanel.showText(text, margin2, barHeight, screenWidth - (margin2 << 1), screenHeight - (barHeight << 1), 16, -1, 1, 0);
				}

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 0;
					showMainMenu();
					setTexts(3, 5, -1, false);
				}
			} else if (bannerHeight > 10) {
				altTextPanel.update();

				if (backPressed) {
					backPressed = false;
					compactMode = false;
					bannerHeight = 1;

					String[] stringItems = new String[4];
					stringItems[0] = getString(18);
					menuIds[0] = 36;
					stringItems[1] = getString(34);
					menuIds[1] = 37;
					stringItems[2] = getString(169);
					menuIds[2] = 39;
					stringItems[3] = getString(159);
					menuIds[3] = 38;

					configure(margin2, barHeight, screenWidth - margin2, screenHeight - (barHeight << 1), stringItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
					setTexts(3, 5, -1, false);
				}
			} else if (!okPressed && !fireHeld && !this.centerPressed) {
				if (backPressed) {
					backPressed = false;
					actionPending = false;
					screen = 11;
					loadStep = 11;

					if (animation.trackId == 117) {
						animation.playTrack(117);
					}

					animTick = savedFrame;
					startTrack(3);
				}
			} else {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 6: {
						if (!inDialog) {
							inDialog = true;
							dialogStep = 1;
							startTrack(3);
						} else if (dialogStep == 1) {
							stopTrack();
							inDialog = false;
						}

						saveInt(3, dialogStep);
						commitData();

						String label;
						if (!inDialog) {
							label = getString(10) + ": " + getString(14);
						} else {
							label = getString(11);
						}
						setItem(this.currentIndex, label);
						break;
					}

					case 14: {
						bannerHeight = 1;

						String[] stringItems = new String[4];
						stringItems[0] = getString(18);
						menuIds[0] = 36;
						stringItems[1] = getString(34);
						menuIds[1] = 37;
						stringItems[2] = getString(169);
						menuIds[2] = 39;
						stringItems[3] = getString(159);
						menuIds[3] = 38;

						configure(margin2, barHeight, screenWidth - margin2, screenHeight - (barHeight << 1), stringItems, 3, -1, 0, 4, 2, 0, buttonImageOn, buttonImageOff, false, 1, false);
						break;
					}

					case 43:
					case 46:
						backPressed = false;
						actionPending = false;
						screen = 11;

						startTrack(3);

						animTick = savedFrame;
						loadStep = 11;

						if (menuIds[this.currentIndex] == 46) {
							animation.playTrack(100);
							break;
						}

						if (animation.trackId == 117) {
							animation.playTrack(117);
						}
						break;

					case 44:
						compactMode = true;

						setTexts(0, 2, -1, false);
						break;

					case 47:
						menuPending = true;
						animation.resetState();

						if (loadInt(64) == 1) {
							saveInt(64, 2);
							commitData();
							setScreen(54);
							break;
						}

						setScreen(14);
						break;

					default:
						break;
				}
			}
		} else if (screen != 16 && screen != 17) {
			if (screen == 4) {
				int delay = 2;

				if (loadStep == 11) {
					delay = 60;
				}

				if (animTick > delay) {
					animTick = 0;

					if (loadStep == 0) {
						isDemo = false;
						bonusCount = 0;

						try {
							String demo = midlet.getAppProperty("C2M-Demo");
							isDemo = demo == null || demo.compareTo("UNLOCK_KEY_PLACEHOLDER") != 0;
						} catch (Throwable ex) {
						}

						menuCursor = 0;
						blankName = "A";

						for (int idx = 1; idx < 5; idx++) {
							blankName += "_";
						}

						if (loadInt(0) == 0) {
							saveInt(0, 1);

							for (int i = 0; i < 2; i++) {
								addHighScore(10000, "MIKE ", i);
								addHighScore(9000, "ANNE ", i);
								addHighScore(8000, "TIM  ", i);
								addHighScore(7000, "TERRY", i);
								addHighScore(6000, "KATE ", i);
								addHighScore(5000, "PAUL ", i);
								addHighScore(4000, "PETER", i);
								addHighScore(3000, "LUCY ", i);
							}

							saveInt(4, 0);

							saveInt(5, 0);
							saveInt(11, 0);
							saveInt(60, 0);

							for (int idx = 0; idx < 4; idx++) {
								saveInt(idx + 132, 0);
								saveInt(idx + 136, 1);
								saveInt(idx + 245, 70);
							}

							saveInt(12, 0);

							for (int idx = 0; idx < achievedFlags.length; idx++) {
								achievedFlags[idx] = false;
							}

							saveInt(49, 0);

							for (int idx = 0; idx < progressValues.length; idx++) {
								progressValues[idx] = -1;
								saveInt(idx + 13, -1);
							}

							saveInt(45, 0);

							for (int idx = 0; idx < bonusFlags.length; idx++) {
								bonusFlags[idx] = false;
							}

							saveInt(46, 0);
							hasBonus = false;
							saveInt(64, 0);

							levelLocks[0] = 0;
							levelLocks[1] = 0;
							levelLocks[2] = 0;
							levelLocks[3] = 0;
							levelLocks[4] = 70;

							saveInt(40, levelLocks[0]);
							saveInt(41, levelLocks[1]);
							saveInt(42, levelLocks[2]);
							saveInt(43, levelLocks[3]);
							saveInt(44, levelLocks[4]);

							flagValues = new int[50];

							for (int i = 0; i < flagValues.length; i++) {
								flagValues[i] = 0;
								saveInt(i + 70, 0);
							}

							saveInt(69, 0);

							levelBest = new int[50];

							for (int i = 0; i < levelBest.length; i++) {
								levelBest[i] = 0;
								saveInt(i + 190, 0);
							}

							playerAvatars = new int[4];
							savedCounts = new int[4];

							for (int i = 0; i < playerAvatars.length; i++) {
								savedCounts[i] = 0;
								saveInt(i + 132, 0);
								playerAvatars[i] = 1;
								saveInt(i + 136, 1);
							}

							playerNameList = new String[4];
							saveInt(47, 3);
							unlockedMask = 3;

							for (int i = 0; i < 490; i++) {
								saveInt(i + 260, -1);
							}

							arcadeBest = 1;
							saveInt(62, 1);
						} else {
							int achievementBits = loadInt(12);

							for (int i = 0; i < achievedFlags.length; i++) {
								achievedFlags[i] = (achievementBits & 1 << i) != 0;
							}

							int bonusBits = loadInt(45);

							for (int i = 0; i < bonusFlags.length; i++) {
								bonusFlags[i] = (bonusBits & 1 << i) != 0;
							}

							for (int i = 0; i < progressValues.length; i++) {
								progressValues[i] = (short) loadInt(i + 13);
							}

							saveInt(46, 0);
							hasBonus = loadInt(46) == 1;

							levelLocks[0] = loadInt(40);
							levelLocks[1] = loadInt(41);
							levelLocks[2] = loadInt(42);
							levelLocks[3] = loadInt(43);
							levelLocks[4] = loadInt(44);
							flagValues = new int[50];

							for (int i = 0; i < flagValues.length; i++) {
								flagValues[i] = loadInt(i + 70);
							}

							unlockedMask = loadInt(47);
							levelBest = new int[50];

							for (int i = 0; i < levelBest.length; i++) {
								levelBest[i] = loadInt(i + 190);
							}

							extraCount = loadInt(249);
							playerAvatars = new int[4];
							savedCounts = new int[4];
							playerRanks = new int[4];

							for (int i = 0; i < playerAvatars.length; i++) {
								playerAvatars[i] = loadInt(i + 136);
								savedCounts[i] = loadInt(i + 132);
								playerRanks[i] = loadInt(i + 245);
							}

							playerNameList = new String[4];

							for (int idx = 0; idx < 4; idx++) {
								playerNameList[idx] = "";

								for (int i = 0; i < 10; i++) {
									if (i >= 0 && i < 10) {
										keyboardChars[i] = (char) loadInt(145 + idx * 10 + i);

										if ('\u0000' != keyboardChars[i]) {
											playerNameList[idx] += "" + keyboardChars[i];
										}
									}
								}
							}

							arcadeBest = loadInt(62);
						}

						commitData();
					}

					if (loadStep == 1) {
						achievementStore = new AchievementStore(this);
						achievementsDirty = false;
					}

					if (loadStep == 2) {
						setTexts(-1, -1, -1, true);

						DataReader reader = openReader("JI");
						short count = reader.readShort();
						labels = new String[count];
						levelStats = new short[count][6];

						for (int i = 0; i < count; i++) {
							labels[i] = reader.readString();
							levelStats[i][0] = reader.readShort();
							levelStats[i][1] = reader.readShort();
							levelStats[i][2] = reader.readShort();
							levelStats[i][3] = reader.readShort();
							levelStats[i][4] = reader.readShort();
							levelStats[i][5] = reader.readShort();
						}
					}

					if (loadStep == 3) {
						DataReader reader = openReader("PI");
						short count = reader.readShort();
						headers = new String[count];
						highScoreStats = new short[count][2];

						for (int i = 0; i < count; i++) {
							headers[i] = reader.readString();
							highScoreStats[i][1] = reader.readShort();
							highScoreStats[i][0] = reader.readShort();
						}

						int count2 = headers.length < 49 ? headers.length : 49;

						// stored custom names replace the defaults
						for (int i = 0; i < count2; i++) {
							if (loadInt(260 + i * 10) != -1) {
								headers[i] = "";

								for (int idx = 0; idx < 10; idx++) {
									int value;

									if ((value = loadInt(260 + i * 10 + idx)) > 31) {
										headers[i] += (char) value;
									}
								}
							}
						}

						DataReader levelReader = openReader("WCI");
						short count3 = levelReader.readShort();
						levelIds = new short[count3];
						levelSelectedByName = new boolean[count3];
						levelFlags = new short[count3];

						for (int i = 0; i < count3; i++) {
							levelIds[i] = levelReader.readShort();
							levelFlags[i] = levelReader.readShort();
							levelSelectedByName[i] = levelReader.readByte() == 1;
						}

						if (unlockedMask == 0) {
							for (int i = 0; i < labels.length; i++) {
								unlockedMask += 1 << i;
							}

							for (int i = 0; i < levelIds.length; i++) {
								if ((unlockedMask & 1 << levelIds[i]) > 0) {
									unlockedMask -= 1 << levelIds[i];
								}
							}

							saveInt(47, unlockedMask);
							commitData();
						}
					}

					if (loadStep == 4) {
						if (loadInt(60) == 0) {
							defaultLabel = getString(125);
							int i;

							for (i = 0; i < defaultLabel.length(); i++) {
								if (i >= 0 && i < 10) {
									keyboardChars[i] = defaultLabel.charAt(i);
								}
							}

							while (i < 10) {
								if (i >= 0 && i < 10) {
									keyboardChars[i] = ' ';
								}

								i++;
							}
						} else {
							for (int i = 0; i < 10; i++) {
								if (i >= 0 && i < 10) {
									keyboardChars[i] = (char) loadInt(i + 50);

									if ('\u0000' != keyboardChars[i]) {
										defaultLabel += "" + keyboardChars[i];
									}
								}
							}
						}
					}

					if (loadStep == 5) {
						menuItems = new MenuItem[4];

						menuItems[0] = loadMenuItem("MMENU");
						menuItems[3] = loadMenuItem("MINGAME");
					}

					if (loadStep == 12) {
						setScreen(8);
					}

					loadStep++;
				}
			} else if (screen == 1) {
				if (animTick > 80) {
					setScreen(2);
				}
			} else if (screen == 2) {
				if (animTick > 80) {
					setScreen(6);
				}
			} else if (screen == 33 || screen == 79) {
				if (screen == 79 && entryIndex == 0) {
					if (menuState[0] == 0) {
						if (upPressed || key4Pressed) {
							key4Pressed = false;
							upPressed = false;
							extraCount--;

							if (extraCount < 2) {
								extraCount = 2;
							}
						}

						if (downPressed || key6Pressed) {
							key6Pressed = false;
							downPressed = false;
							extraCount++;

							if (extraCount > 4) {
								extraCount = 4;
							}
						}

						if (okPressed || fireHeld) {
							fireHeld = false;
							okPressed = false;
							menuState[0] = 3;
						}

						if (backPressed) {
							backPressed = false;
							menuCursor = 78;
							setScreen(54);
						}
					}

					if (menuState[0] == 3) {
						if (upPressed || key4Pressed) {
							key4Pressed = false;
							upPressed = false;

							int step = loadInt(4) - 1;
							step = step < 0 ? 2 : step;
							saveInt(4, step);
						}

						if (downPressed || key6Pressed) {
							key6Pressed = false;
							downPressed = false;

							int step = loadInt(4) + 1;
							step = step > 2 ? 0 : step;
							saveInt(4, step);
						}

						if (okPressed || fireHeld) {
							this.centerPressed = false;
							fireHeld = false;
							okPressed = false;

							entryIndex = 1;
							menuState[0] = 0;
							setScreen(79);
						}

						if (backPressed) {
							backPressed = false;
							menuState[0] = 0;
						}
					}
				} else if (menuState[0] == 0) {
					// number keys cycle through the letters of their row
					int key = -1;

					if (key0Pressed) {
						key0Pressed = false;
						key = 0;
					}

					if (key1Pressed) {
						key1Pressed = false;
						key = 1;
					}

					if (key2Pressed) {
						key2Pressed = false;
						key = 2;
					}

					if (key3Pressed) {
						key3Pressed = false;
						key = 3;
					}

					if (key4Pressed) {
						key4Pressed = false;
						key = 4;
					}

					if (this.centerPressed) {
						this.centerPressed = false;
						key = 5;
					}

					if (key6Pressed) {
						key6Pressed = false;
						key = 6;
					}

					if (key7Pressed) {
						key7Pressed = false;
						key = 7;
					}

					if (key8Pressed) {
						key8Pressed = false;
						key = 8;
					}

					if (this.key9Pressed) {
						this.key9Pressed = false;
						key = 9;
					}

					if (this.key10Pressed) {
						this.key10Pressed = false;
						key = 10;
					}

					if (key >= 0) {
						flushKeyboard();

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < keyboardChars.length; i++) {
								keyboardChars[i] = ' ';
							}
						}

						if (highlightIndex / 10 == key) {
							highlightIndex++;
						} else {
							highlightIndex = key * 10;
						}

						highlightTimer = 1;

						if (highlightIndex % 10 >= keyRows[highlightIndex / 10].length) {
							highlightIndex = highlightIndex / 10 * 10;
						}

						keyboardChars[cursorPos] = keyRows[highlightIndex / 10][highlightIndex % 10];
					}

					if (highlightTimer > 15) {
						highlightIndex = 0;
						highlightTimer = -1;
						cursorPos++;

						if (cursorPos > 9) {
							cursorPos = 9;
						}
					}

					if (highlightTimer > 0) {
						highlightTimer++;
					}

					if (upPressed) {
						upPressed = false;
						cursorPos--;
						highlightTimer = -1;
					}

					if (downPressed) {
						downPressed = false;
						cursorPos++;
						highlightTimer = -1;
					}

					if (cursorPos > 9) {
						cursorPos = 9;
					} else if (cursorPos < 0) {
						cursorPos = 0;
					}

					currentChar = keyboardChars[cursorPos];

					// '@' stands for a blank
					if (32 == currentChar) {
						currentChar = 64;
					}

					if (leftPressed) {
						leftPressed = false;

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < keyboardChars.length; i++) {
								keyboardChars[i] = ' ';
							}
						} else {
							currentChar--;
						}

						if (currentChar < 48) {
							currentChar = 90;
						}

						if (currentChar > 57 && currentChar < 64) {
							currentChar = 57;
						}
					} else if (rightPressed) {
						rightPressed = false;

						if (clearNext) {
							clearNext = false;

							for (int i = 0; i < keyboardChars.length; i++) {
								keyboardChars[i] = ' ';
							}
						} else {
							currentChar++;
						}

						if (currentChar > 90) {
							currentChar = 48;
						}

						if (currentChar > 57 && currentChar < 64) {
							currentChar = 64;
						}
					}

					if (currentChar != 64) {
						keyboardChars[cursorPos] = (char) currentChar;
					} else {
						keyboardChars[cursorPos] = ' ';
					}

					if (okPressed || fireHeld) {
						fireHeld = false;
						okPressed = false;
						menuState[0] = 1;
					}
				} else if (menuState[0] == 1) {
					if (upPressed || key4Pressed) {
						key4Pressed = false;
						upPressed = false;

						if (menuState[2] > 0) {
							menuState[2]--;
						} else {
							menuState[2] = 20;
						}

						if (menuState[2] == 6) {
							menuState[2]--;
						}
					}

					if (downPressed || key6Pressed) {
						key6Pressed = false;
						downPressed = false;

						if (menuState[2] < 20) {
							menuState[2]++;
						} else {
							menuState[2] = 0;
						}

						if (menuState[2] == 6) {
							menuState[2]++;
						}
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;
						menuState[0] = 2;
					}
				} else if (menuState[0] == 2) {
					if (upPressed || key4Pressed) {
						key4Pressed = false;
						upPressed = false;

						if (menuState[1] > 0) {
							menuState[1]--;
						} else {
							menuState[1] = 4;
						}

						icon = loadImage("MJUM1", "MJUM" + (menuState[1] + 1));
					}

					if (downPressed || key6Pressed) {
						key6Pressed = false;
						downPressed = false;

						if (menuState[1] < 4) {
							menuState[1]++;
						} else {
							menuState[1] = 0;
						}

						icon = loadImage("MJUM1", "MJUM" + (menuState[1] + 1));
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;
						menuState[0] = 3;

						if (screen == 79) {
							okPressed = true;
						}
					}
				} else if (menuState[0] == 3) {
					if (upPressed || key4Pressed) {
						key4Pressed = false;
						upPressed = false;

						int step = loadInt(4) - 1;
						step = step < 0 ? 2 : step;
						saveInt(4, step);
					}

					if (downPressed || key6Pressed) {
						key6Pressed = false;
						downPressed = false;

						int step = loadInt(4) + 1;
						step = step > 2 ? 0 : step;
						saveInt(4, step);
					}

					if (okPressed || fireHeld) {
						this.centerPressed = false;
						fireHeld = false;
						okPressed = false;

						if (screen == 33) {
							saveInt(61, menuState[1]);
							saveInt(62, menuState[2]);
							arcadeBest = menuState[2];
							saveInt(60, 1);
							defaultLabel = "";

							int idx;

							for (idx = 0; idx < 10 && ' ' == keyboardChars[idx]; idx++) {
							}

							if (idx != 10) {
								for (int i = 0; i < 10; i++) {
									saveInt(i + 50, keyboardChars[i]);

									if ('\u0000' != keyboardChars[i]) {
										defaultLabel += "" + keyboardChars[i];
									}
								}
							} else {
								defaultLabel = getString(125);
								int i;

								for (i = 0; i < defaultLabel.length(); i++) {
									saveInt(i + 50, defaultLabel.charAt(i));
								}

								for (; i < 10; i++) {
									saveInt(i + 50, 32);
								}
							}

							commitData();

							if (loadInt(64) == 0) {
								gameMode2 = 1;
								saveInt(64, 1);
								setScreen(11);
							} else {
								setScreen(54);
							}
						} else if (screen == 79) {
							playerNameList[entryIndex - 1] = "";

							if (gameMode == 9) {
								saveInt(249, extraCount);
								saveInt(132 + (entryIndex - 1), menuState[1]);
								saveInt(136 + (entryIndex - 1), menuState[2]);
								saveInt(245 + (entryIndex - 1), 70);
							}

							savedCounts[entryIndex - 1] = menuState[1];
							playerAvatars[entryIndex - 1] = menuState[2];
							playerRanks[entryIndex - 1] = 70;
							defaultLabel = "";

							int idx;

							for (idx = 0; idx < 10 && ' ' == keyboardChars[idx]; idx++) {
							}

							if (idx != 10) {
								for (int i = 0; i < 10; i++) {
									if (gameMode == 9) {
										saveInt(145 + 10 * (entryIndex - 1) + i, keyboardChars[i]);
									}

									if ('\u0000' != keyboardChars[i]) {
										playerNameList[entryIndex - 1] += "" + keyboardChars[i];
									}
								}
							} else {
								defaultLabel = getString(125);

								if (gameMode == 9) {
									int i;

									for (i = 0; i < defaultLabel.length(); i++) {
										saveInt(145 + 10 * (entryIndex - 1) + i, defaultLabel.charAt(i));
									}

									for (; i < 10; i++) {
										saveInt(145 + 10 * (entryIndex - 1) + i, 32);
									}
								}
							}

							commitData();
							entryIndex++;

							if (entryIndex < 5 && entryIndex <= extraCount) {
								setScreen(79);
							} else {
								for (int i = 0; i < 10; i++) {
									if (i >= 0 && i < 10) {
										keyboardChars[i] = (char) loadInt(i + 50);

										if ('\u0000' != keyboardChars[i]) {
											defaultLabel += "" + keyboardChars[i];
										}
									}
								}

								if (gameMode == 9) {
									saveInt(140, 1);
								}

								commitData();
								setScreen(screenAfterEntry);
							}

							commitData();
						}
					}
				}

				if (backPressed) {
					backPressed = false;

					if (menuState[0] > 0) {
						menuState[0]--;
					} else if (screen == 79) {
						if (entryIndex > 0) {
							entryIndex--;
							setScreen(79);
						} else {
							menuCursor = 78;
							setScreen(54);
						}
					} else {
						menuCursor = 54;
						setScreen(8);
					}
				}
			}
		}

		if (screen == 78) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				switch (menuIds[this.currentIndex]) {
					case 60:
						gameMode = 10;
						gameMode2 = 10;
						entryIndex = 0;
						screenAfterEntry = 58;
						setScreen(79);
						break;

					case 61:
						menuPending = true;
						gameMode2 = 9;
						gameMode = 9;

						if (loadInt(140) == 0) {
							entryIndex = 0;
							screenAfterEntry = 55;
							setScreen(79);
							break;
						}

						extraCount = loadInt(249);

						for (int i = 0; i < playerAvatars.length; i++) {
							playerAvatars[i] = loadInt(i + 136);
							savedCounts[i] = loadInt(i + 132);
							playerRanks[i] = loadInt(i + 245);
						}

						playerNameList = new String[4];

						for (int idx = 0; idx < 4; idx++) {
							playerNameList[idx] = "";

							for (int i = 0; i < 10; i++) {
								if (i >= 0 && i < 10) {
									keyboardChars[i] = (char) loadInt(145 + idx * 10 + i);

									if ('\u0000' != keyboardChars[i]) {
										playerNameList[idx] += "" + keyboardChars[i];
									}
								}
							}
						}

						setScreen(55);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				backPressed = false;
				menuPending = true;
				menuCursor = screen;
				setScreen(54);
			}
		} else if (screen == 6) {
			messageBox.update();

			if (okPressed || fireHeld || this.centerPressed || backPressed) {
				if (backPressed) {
					inDialog = false;
				} else {
					inDialog = true;
					dialogStep = 1;
				}

				backPressed = false;
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				setScreen(4);
			}
		} else if (screen == 5) {
			if (this.centerPressed || fireHeld || animTick > 100) {
				setScreen(8);
			}
		} else if (screen == 7) {
			if (animTick > 4) {
				setScreen(pendingScreen);
			}
		} else if (screen == 8) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 9:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 13:
					case 14:
					case 37:
					case 50:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 22:
						pendingEffect = 22;
						showScreen(getString(32), getString(4), isDemo ? 70 : 69, screen, false);
						menuCursor = 22;
						break;

					case 54:
						menuPending = true;

						if (loadInt(60) == 0) {
							setScreen(33);
							break;
						}

						setScreen(54);
						break;

					case 60:
						menuPending = true;
						gameMode2 = 3;
						gameMode = 3;
						setScreen(58);
						break;

					case 71:
						if (isDemo) {
							menuPending = true;
							pendingEffect = 8;
							setScreen(70);
							break;
						}

						showScreen(getString(155), getString(4), 71, 8, false);
						menuCursor = 71;
						break;

					default:
						break;
				}
			}
		} else if (screen == 31) {
			this.centerPressed = false;
			fireHeld = false;
			upPressed = false;

			levelLocks[0] = 0;
			levelLocks[1] = 0;
			levelLocks[2] = 0;
			levelLocks[3] = 0;
			levelLocks[4] = 70;

			saveInt(40, levelLocks[0]);
			saveInt(41, levelLocks[1]);
			saveInt(42, levelLocks[2]);
			saveInt(43, levelLocks[3]);
			saveInt(44, levelLocks[4]);

			for (int idx = 0; idx < progressValues.length; idx++) {
				progressValues[idx] = -1;
				saveInt(idx + 13, -1);
			}

			for (int idx = 0; idx < achievedFlags.length; idx++) {
				achievedFlags[idx] = false;
			}

			saveInt(12, 0);

			for (int idx = 0; idx < bonusFlags.length; idx++) {
				bonusFlags[idx] = false;
			}

			saveInt(45, 0);
			saveInt(60, 0);
			saveInt(64, 0);
			saveInt(69, 0);

			for (int i = 0; i < flagValues.length; i++) {
				saveInt(i + 70, 0);
				flagValues[i] = 0;
			}

			saveInt(48, 0);
			saveInt(49, 0);
			commitData();
			setScreen(9);
			return;
		} else if (screen == 73) {
			for (int i = 0; i < 490; i++) {
				saveInt(i + 260, -1);
			}

			DataReader reader = openReader("PI");
			short count = reader.readShort();
			headers = new String[count];
			highScoreStats = new short[count][2];

			for (int i = 0; i < count; i++) {
				headers[i] = reader.readString();
				highScoreStats[i][1] = reader.readShort();
				highScoreStats[i][0] = reader.readShort();
			}

			commitData();
			menuCursor = 73;
			setScreen(9);
			return;
		} else if (screen == 9) {
			moveCursor();

			if (backPressed) {
				menuPending = true;
				menuCursor = 9;
				setScreen(8);
			}

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 6: {
						if (!inDialog) {
							inDialog = true;
							dialogStep = 1;
							startTrack(3);
						} else if (dialogStep == 1) {
							stopTrack();
							inDialog = false;
						}

						saveInt(3, dialogStep);
						commitData();

						String label2;
						if (!inDialog) {
							label2 = getString(10) + ": " + getString(14);
						} else {
							label2 = getString(11);
						}
						setItem(this.currentIndex, label2);
						break;
					}

					case 31:
						menuCursor = 31;

						showScreen(getString(107), getString(106), 31, screen, false);
						break;

					case 40:
						menuPending = true;
						setScreen(40);
						break;

					case 72:
						menuPending = true;
						setScreen(72);
						break;

					case 73:
						menuCursor = 73;

						showScreen(getString(220), getString(219), 73, screen, false);
						break;

					case 80:
						menuCursor = 80;

						showScreen(getString(129), getString(106), 80, screen, false);
						break;

					default:
						break;
				}
			}
		} else if (screen == 40) {
			moveCursor();

			if (backPressed) {
				menuPending = true;
				menuCursor = 40;
				setScreen(9);
			}

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (this.currentIndex >= 0 && this.currentIndex < 3) {
					saveInt(4, this.currentIndex);
					commitData();
				}

				menuPending = true;
				menuCursor = 40;
				setScreen(9);
			}
		} else if (screen == 13) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				loadFonts();
				setScreen(14);
			}
		} else if (screen == 14) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;
				menuPending = true;

				if (menuIds[this.currentIndex] == 57) {
					gameMode2 = 1;
					saveInt(64, 2);
					setScreen(11);
				} else {
					setScreen(menuIds[this.currentIndex]);
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen >= 36 && screen <= 39) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(14);
			}
		} else if (screen == 15) {
			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 70) {
			messageBox.update();

			if (!backPressed && (pendingEffect == 8 || animTick <= 140)) {
				if (okPressed) {
					flushKeyboard();

					if (hasPurchaseUrl()) {
						setScreen(71);
					}
				}
			} else {
				menuCursor = 71;
				menuPending = true;
				setScreen(pendingEffect == 8 ? 8 : 69);
			}
		} else if (screen == 69) {
			messageBox.update();
			moveCursor();

			if (!isDemo || animTick > 80) {
				if (backPressed && hasPurchaseUrl() || animTick > (isDemo ? 80 : 70)) {
					stopTrack();
					exitIntro();
				} else if (okPressed) {
					flushKeyboard();

					if (hasPurchaseUrl()) {
						setScreen(71);
					}
				}
			}
		} else if (screen == 54) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				switch (menuIds[this.currentIndex]) {
					case 35:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 61:
						menuPending = true;
						gameMode = 4;

						if (loadInt(60) == 0) {
							setScreen(33);
							break;
						}

						setScreen(55);
						break;

					case 78:
						menuPending = true;
						setScreen(78);
						break;

					case 83: {
						menuPending = true;
						gameMode = 7;
						int visible = 0;

						for (int i = 0; i < labels.length; i++) {
							if ((unlockedMask & 1 << i) > 0) {
								visible++;
							}
						}

						// pick a random unlocked level
						if (visible > 0) {
							this.currentIndex = nextRandom(visible + 435) % visible;
							int idx = 0;

							for (int i = 0; i < labels.length; i++) {
								if ((unlockedMask & 1 << i) > 0) {
									idx++;
								}

								if (idx == this.currentIndex) {
									this.currentIndex = i;
								}
							}

							if (this.currentIndex > labels.length - 1) {
								this.currentIndex = 0;
							}
						} else {
							this.currentIndex = 0;
						}

						setScreen(66);
						break;
					}

					case 85: {
						menuPending = true;
						gameMode = 8;
						int visible = 0;

						for (int i = 0; i < labels.length; i++) {
							if ((unlockedMask & 1 << i) > 0) {
								visible++;
							}
						}

						if (visible > 0) {
							this.currentIndex = nextRandom(visible + 435) % visible;
							int idx = 0;

							for (int i = 0; i < labels.length; i++) {
								if ((unlockedMask & 1 << i) > 0) {
									idx++;
								}

								if (idx == this.currentIndex) {
									this.currentIndex = i;
								}
							}

							if (this.currentIndex > labels.length - 1) {
								this.currentIndex = 0;
							}
						} else {
							this.currentIndex = 0;
						}

						setScreen(66);
						break;
					}

					case 87:
						menuPending = true;
						gameMode = 11;
						setScreen(58);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 55) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;
				int levelIndex;

				switch (menuIds[this.currentIndex]) {
					case 11:
					case 59:
						levelIndex = loadInt(69);
						if (gameMode == 9) {
							levelIndex = loadInt(189);
						}

						selectedLevel = levelIds[levelIndex];
						bonusMode = levelSelectedByName[levelIndex];

						if (menuIds[this.currentIndex] == 11) {
							gameMode2 = gameMode;
						} else {
							gameMode2 = 2;
						}

						setScreen(11);
						break;

					case 35:
						menuPending = true;
						setScreen(menuIds[this.currentIndex]);
						break;

					case 65:
						menuPending = true;
						setScreen(65);
						break;

					default:
						break;
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;

				if (gameMode != 9 && gameMode != 10) {
					setScreen(54);
				} else {
					menuCursor = 61;
					setScreen(78);
				}
			}
		} else if (screen == 50) {
			moveCursor();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				setScreen(menuIds[this.currentIndex]);
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(8);
			}
		} else if (screen == 58 || screen == 53) {
			int previousIndex = this.currentIndex;

			if (compactMode && (key4Pressed || key6Pressed || upPressed || downPressed)) {
				compactMode = false;
			}

			moveCursor();

			if (this.currentIndex != previousIndex) {
				String buffer = "";
				String info;

				if (screen == 53) {
					String line = buffer + "" + getString(58) + " " + levelStats[this.currentIndex][1] + "M" + "\\N";
					String best = line + "" + getString(133)
							+ (progressValues[0] == -1 ? " "
							: " " + (progressValues[0] >> 1) + ((progressValues[0] & 1) == 1 ? ".5" : ".0") + "M");
					info = best + "\\N ";
					setTexts(-1, 5, -1, false);
				} else {
					String[] stats = wrapText(getString(36 + this.currentIndex), 500, 16, -1);
					buffer = buffer + getString(57) + " " + levelStats[this.currentIndex][0] + "M" + "\\N";
					buffer = buffer + getString(60) + " " + levelStats[this.currentIndex][5] + "M" + "\\N";
					buffer = buffer + getString(58) + " " + levelStats[this.currentIndex][1] + "M" + "\\N";
					buffer = buffer + "\\N";

					int currentTime = Integer.parseInt(stats[0]);

					if (currentTime != -1) {
						buffer = buffer + getString(63) + " " + (currentTime / 100) + "." + (currentTime % 100) + "M" + "\\N";
					} else {
						buffer = buffer + getString(63) + " - " + "\\N";
					}

					buffer = buffer + getString(64) + " " + stats[1] + "\\N";
					info = buffer + getString(65) + " " + stats[2] + "\\N";

					if ((unlockedMask & 1 << this.currentIndex) > 0) {
						setTexts(3, 5, -1, false);
					} else {
						setTexts(-1, 5, -1, false);
					}
				}

				messageBox.setText(info);
			}

			messageBox.update();

			if (screen == 53) {
				if (backPressed) {
					menuPending = true;
					menuCursor = screen;
					setScreen(50);
				}
			} else {
				if (okPressed || fireHeld) {
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					selectedLevel = this.currentIndex;

					if (compactMode) {
						compactMode = false;
					} else if ((unlockedMask & 1 << this.currentIndex) > 0) {
						setScreen(11);
					} else {
						compactMode = true;
					}

					if ((unlockedMask & 1 << this.currentIndex) > 0) {
						if (gameMode2 != 11 && gameMode != 11) {
							setScreen(11);
						} else {
							gameMode2 = gameMode;
							setScreen(88);
						}
					}
				}

				if (backPressed) {
					menuPending = true;
					menuCursor = screen;

					if (gameMode2 == 3) {
						setScreen(8);
					} else if (gameMode2 == 10) {
						setScreen(78);
					} else if (gameMode2 == 11) {
						setScreen(54);
					} else {
						setScreen(54);
					}
				}
			}
		} else if (screen == 64 || screen == 65 || screen == 81) {
			scrollInfo();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (screen != 64 && screen != 81) {
					if (screen == 65) {
						menuPending = true;
						setScreen(66);
					}
				} else if (compactMode) {
					compactMode = false;
					ignoreNextPress = false;
				} else if (hintShown) {
					hintShown = false;
				} else {
					menuPending = true;

					if (gameMode == 4 && loadInt(69) >= levelIds.length) {
						setScreen(67);
					} else if (gameMode == 9 && loadInt(189) >= levelIds.length) {
						setScreen(67);
					} else {
						setScreen(55);
					}
				}
			}

			if (screen == 65 && backPressed) {
				backPressed = false;
				menuPending = true;
				setScreen(55);
			}
		} else if (screen == 67 || screen == 86 || screen == 84 || screen == 89) {
			moveCursor();
			scrollInfo();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				if (compactMode && menuState[0] == 0) {
					menuState[0] = 1;
				} else {
					menuPending = true;
					setScreen(54);
				}
			}
		} else if (screen == 88) {
			moveListCursor();
			int chosen = 0;

			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					chosen++;
				}
			}

			// at least two entries must be chosen to continue
			if (chosen < 2) {
				setTexts(-1, 5, -1, false);
			} else {
				setTexts(3, 5, -1, false);
			}

			if (fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;

				if (ignoreNextPress) {
					ignoreNextPress = false;
				} else if (cursor >= 0 && cursor < checked.length) {
					checked[cursor] = !checked[cursor];
				}
			}

			if (okPressed) {
				okPressed = false;

				if (ignoreNextPress) {
					ignoreNextPress = false;
				} else if (chosen >= 2) {
					menuPending = true;
					setScreen(11);
				}
			}

			if (backPressed) {
				backPressed = false;
				menuPending = true;
				setScreen(58);
			}
		} else if (screen == 66) {
			messageBox.update();
			moveCursor();

			if (okPressed || fireHeld) {
				fireHeld = false;
				okPressed = false;
				menuPending = true;

				if (screen == 66) {
					gameMode2 = gameMode;
				}

				if (gameMode2 == 11) {
					setScreen(88);
				} else {
					setScreen(11);
				}
			}

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;

				if (gameMode != 7 && gameMode != 8 && gameMode != 11) {
					if (screen == 66) {
						setScreen(65);
					}
				} else {
					if (gameMode == 7) {
						menuCursor = 83;
					}

					if (gameMode == 8) {
						menuCursor = 85;
					}

					if (gameMode == 11) {
						menuCursor = 87;
					}

					setScreen(54);
				}
			}
		} else if (screen == 52 || screen == 51) {
			int selected = this.currentIndex;
			moveCursor();

			if (this.currentIndex != selected) {
				if (screen == 52) {
					if (this.currentIndex < 9) {
						icon = loadImage("ACH_0" + (1 + this.currentIndex));
					} else {
						icon = loadImage("ACH_" + (1 + this.currentIndex));
					}

					messageBox.setText(getString(72 + (this.currentIndex << 1)));
				} else {
					icon = loadImage("MTRO" + (1 + this.currentIndex));
					messageBox.setText(getString(114 + (this.currentIndex << 1)));
				}
			}

			messageBox.update();

			if (backPressed) {
				menuPending = true;
				menuCursor = screen;
				setScreen(50);
			}
		} else if (screen == 35) {
			if ((animTick & 3) == 1) {
				animStep++;

				if (animStep > 5) {
					animStep = 1;
				}
			}

			if (key2Pressed || leftPressed) {
				leftPressed = false;
				key2Pressed = false;

				if (!initialized) {
					initialized = true;
				}
			}

			if (key8Pressed || rightPressed) {
				rightPressed = false;
				key8Pressed = false;

				if (initialized) {
					initialized = false;
				}
			}

			if (key4Pressed || upPressed) {
				upPressed = false;
				key4Pressed = false;

				if (this.currentIndex > 1) {
					this.currentIndex--;
				}
			}

			if (key6Pressed || downPressed) {
				downPressed = false;
				key6Pressed = false;

				if (this.currentIndex < 3) {
					this.currentIndex++;
				}
			}

			if (backPressed || this.centerPressed || fireHeld) {
				fireHeld = false;
				this.centerPressed = false;
				backPressed = false;

				menuPending = true;
				menuCursor = screen;
				setScreen(54);
			}

			if (okPressed) {
				okPressed = false;
			}
		}

		if (screen == 72) {
			if (this.currentIndex == 0) {
				moveListCursor();
			}

			if (this.currentIndex == 1) {
				int key = -1;

				if (key0Pressed) {
					key0Pressed = false;
					key = 0;
				}

				if (key1Pressed) {
					key1Pressed = false;
					key = 1;
				}

				if (key2Pressed) {
					key2Pressed = false;
					key = 2;
				}

				if (key3Pressed) {
					key3Pressed = false;
					key = 3;
				}

				if (key4Pressed) {
					key4Pressed = false;
					key = 4;
				}

				if (this.centerPressed) {
					this.centerPressed = false;
					key = 5;
				}

				if (key6Pressed) {
					key6Pressed = false;
					key = 6;
				}

				if (key7Pressed) {
					key7Pressed = false;
					key = 7;
				}

				if (key8Pressed) {
					key8Pressed = false;
					key = 8;
				}

				if (this.key9Pressed) {
					this.key9Pressed = false;
					key = 9;
				}

				if (this.key10Pressed) {
					this.key10Pressed = false;
					key = 10;
				}

				if (key >= 0) {
					flushKeyboard();

					if (clearNext) {
						clearNext = false;

						for (int i = 0; i < keyboardChars.length; i++) {
							keyboardChars[i] = ' ';
						}
					}

					if (highlightIndex / 10 == key) {
						highlightIndex++;
					} else {
						highlightIndex = key * 10;
					}

					highlightTimer = 1;

					if (highlightIndex % 10 >= keyRows[highlightIndex / 10].length) {
						highlightIndex = highlightIndex / 10 * 10;
					}

					keyboardChars[cursorPos] = keyRows[highlightIndex / 10][highlightIndex % 10];
				}

				if (highlightTimer > 15) {
					highlightIndex = 0;
					highlightTimer = -1;
					cursorPos++;

					if (cursorPos > 9) {
						cursorPos = 9;
					}
				}

				if (highlightTimer > 0) {
					highlightTimer++;
				}

				if (upPressed) {
					upPressed = false;
					cursorPos--;
					highlightTimer = -1;
				}

				if (downPressed) {
					downPressed = false;
					cursorPos++;
					highlightTimer = -1;
				}

				if (cursorPos > 9) {
					cursorPos = 9;
				} else if (cursorPos < 0) {
					cursorPos = 0;
				}

				currentChar = keyboardChars[cursorPos];

				if (32 == currentChar) {
					currentChar = 64;
				}

				int keyboardIndex = 0;

				for (int i = 0; i < keyboardAlphabet.length; i++) {
					if (currentChar == keyboardAlphabet[i]) {
						keyboardIndex = i;
					}
				}

				if (leftPressed) {
					leftPressed = false;
					--keyboardIndex;

					if (keyboardIndex < 0) {
						keyboardIndex = keyboardAlphabet.length - 1;
					}
				}

				if (rightPressed) {
					rightPressed = false;
					++keyboardIndex;

					if (keyboardIndex > keyboardAlphabet.length - 1) {
						keyboardIndex = 0;
					}
				}

				currentChar = keyboardAlphabet[keyboardIndex];

				if (currentChar != 64) {
					keyboardChars[cursorPos] = (char) currentChar;
				} else {
					keyboardChars[cursorPos] = ' ';
				}
			}

			if (okPressed || this.centerPressed || fireHeld) {
				fireHeld = false;
				this.centerPressed = false;
				okPressed = false;

				menuPending = true;

				if (this.currentIndex == 0) {
					this.currentIndex = 1;
					cursorPos = 0;
					String name = headers[shuffleOrder[cursor]];
					int length = name.length();
					int idx = keyboardChars.length < length ? keyboardChars.length : length;

					for (int i = 0; i < keyboardChars.length; i++) {
						if (i < idx) {
							keyboardChars[i] = name.charAt(i);
						} else {
							keyboardChars[i] = ' ';
						}
					}
				} else {
					this.currentIndex = 0;
					int levelIndex = shuffleOrder[cursor];

					String name = "";
					int count = 0;

					// length up to the last non-blank character
					for (int i = keyboardChars.length - 1; i >= 0; i--) {
						if (keyboardChars[i] != ' ' && count == 0) {
							count = i + 1;
						}
					}

					for (int i = 0; i < count; i++) {
						name += "" + keyboardChars[i];
					}

					for (int i = 0; i < 10; i++) {
						saveInt(260 + levelIndex * 10 + i, -1);
					}

					count = name.length() < 10 ? name.length() : 10;

					for (int i = 0; i < count; i++) {
						saveInt(260 + levelIndex * 10 + i, keyboardChars[i]);
					}

					headers[levelIndex] = name;

					String currentName = menuItems2[1][cursor];
					String segment = "";

					for (int i = 0; i < currentName.length() && currentName.charAt(i) != '+'; i++) {
						segment += currentName.charAt(i);
					}

					menuItems2[1][cursor] = segment + "+" + name;

					commitData();
				}
			}

			if (backPressed) {
				backPressed = false;

				if (this.currentIndex == 1) {
					this.currentIndex = 0;
				} else {
					fireHeld = false;
					okPressed = false;
					menuPending = true;
					setScreen(9);
				}
			}
		}

		if (screen == 30) {
			messageBox.update();

			if (okPressed || fireHeld || this.centerPressed) {
				this.centerPressed = false;
				fireHeld = false;
				okPressed = false;

				menuPending = true;
				setScreen(screenOnAccept);
			}

			if (backPressed) {
				backPressed = false;
				setScreen(screenOnCancel);
			}
		}
	}
}
