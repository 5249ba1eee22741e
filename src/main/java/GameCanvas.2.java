import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends SoundManager {
	private boolean soundOn;
	private int soundSetting;
	private MidiPlayer[] tunes;
	private int pendingState;
	public boolean showWaitScreen;
	public byte smallFontHeight;
	private Image bannerImage;
	private Image footerTile;
	private Image iconImage;
	public int animTimer;
	private int loadStep;
	public int margin;
	private Image backgroundImage;
	public int padding;
	private boolean footerVisible;
	public int[] itemIds;
	private int focus;
	private int dialogHeight;
	private TextPanel textPanel;
	private TextPanel infoPanel;
	private int acceptState;
	private int fallbackState;
	private TrackScreen controller;
	private String nameBuffer;
	private MIDlet midlet;
	private int playMode;
	private int chosenMode;
	private boolean cancelled;
	private String caption;
	public String[] hillNames;
	public short[][] hillStats;
	public String[] jumperNames;
	public short[][] jumperStats;
	public int selectedHill;
	private int unlockedMask;
	private boolean[] trophiesWon = new boolean[4];
	public boolean[] achievementFlags = new boolean[11];
	public short[] personalBests = new short[21];
	public boolean hasNewAchievement;
	public boolean hasBonus;
	public int[] cupPoints;
	public short[] levelIds;
	private short[] eventDates;
	private boolean[] flags;
	private boolean inGame;
	private int blinkCounter;
	private boolean blinkOn;
	public int[] playerStats = {0, 0, 0, 0, 0};
	public String playerName;
	public int playerCountry;
	private boolean clearNameOnKey;
	private char[] nameChars;
	private int cursorPos;
	private int currentChar;
	private int[] menuState = {0, 0, 0};
	private boolean[][] multiLineCells;
	private int savedAnimTimer;
	protected boolean demoMode;
	public int loadCount;
	public int difficulty;
	public MapView fireworks;
	public boolean fireworksStarted;
	public boolean messageVisible;
	public int selectedIndex;
	public Image arrowUp;
	public Image arrowDown;
	private int charRepeatTimer;
	private int multiTapCode;

	public final void update() {
		++this.animTimer;
		if (this.screenId == 11) {
			if (this.backKey && this.loadStep >= 10 && this.controller.screenState != 117) {
				this.backKey = false;
				this.openPauseMenu();
				return;
			}

			if (this.controller != null) {
				if (this.loadStep < 10) {
					this.controller.stepLoading(this.loadStep);
					++this.loadStep;
					this.textPanel.update();
				} else {
					if (this.loadStep == 10) {
						this.backgroundImage = null;
						this.bannerImage = null;
						this.footerTile = null;
						this.iconImage = null;
						System.gc();
						++this.loadStep;
					}

					this.controller.tick();
				}
			}
		} else if (this.screenId == 10) {
			if (this.dialogHeight < 10) {
				this.updateState();
			}

			if (this.cancelled) {
				if (this.selectKey || this.fireKey || this.okKey) {
					this.okKey = false;
					this.fireKey = false;
					this.selectKey = false;
					this.showWaitScreen = true;
					this.cancelled = false;
					this.controller.release();
					this.changeState(8);
				}

				if (this.backKey) {
					this.backKey = false;
					this.cancelled = false;
					this.dialogHeight = 0;
					this.openPauseMenu();
					this.setSoftKeys(3, 5, -1, false);
				}
			} else if (this.dialogHeight == 1) {
				if (this.selectKey || this.fireKey || this.okKey) {
					this.okKey = false;
					this.fireKey = false;
					this.selectKey = false;
					this.setSoftKeys(-1, 5, -1, false);
					int titleId = 34;
					if (this.itemIds[this.selectedIndex] == 36) {
						titleId = 18;
					} else if (this.itemIds[this.selectedIndex] == 38) {
						titleId = 159;
					} else if (this.itemIds[this.selectedIndex] == 39) {
						titleId = 169;
					}

					this.caption = this.getString(titleId);
					String helpText = this.buildHelpText(this.itemIds[this.selectedIndex]);
					this.dialogHeight = this.wrapText(helpText, this.screenWidth - (this.margin << 1), 16, 0).length * (this.smallFontHeight + 5) + this.smallFontHeight;
					if (this.dialogHeight > this.screenHeight - (this.padding << 1) - 2) {
						this.dialogHeight = this.screenHeight - (this.padding << 1) - 2;
					}

					this.infoPanel.show(helpText, this.margin, this.padding, this.screenWidth - (this.margin << 1), this.screenHeight - (this.padding << 1), 16, 0, 1, 0);
				}

				if (this.backKey) {
					this.backKey = false;
					this.cancelled = false;
					this.dialogHeight = 0;
					this.openPauseMenu();
					this.setSoftKeys(3, 5, -1, false);
				}
			} else if (this.dialogHeight > 10) {
				this.infoPanel.update();
				if (this.backKey) {
					this.backKey = false;
					this.cancelled = false;
					this.dialogHeight = 1;
					String[] entries = new String[4];
					entries[0] = this.getString(18);
					this.itemIds[0] = 36;
					entries[1] = this.getString(34);
					this.itemIds[1] = 37;
					entries[2] = this.getString(169);
					this.itemIds[2] = 39;
					entries[3] = this.getString(159);
					this.itemIds[3] = 38;
					this.configureList(this.margin, this.padding, this.screenWidth - this.margin, this.screenHeight - (this.padding << 1), entries, 4, 0, 0, 4, 2, 0, this.arrowUp, this.arrowDown, false, 1, false);
					this.setSoftKeys(3, 5, -1, false);
				}
			} else if (!this.selectKey && !this.fireKey && !this.okKey) {
				if (this.backKey) {
					this.backKey = false;
					this.footerVisible = false;
					this.screenId = 11;
					this.loadStep = 11;
					if (this.controller.screenState == 117) {
						this.controller.setScreen(117);
					}

					this.animTimer = this.savedAnimTimer;
					this.playSound(3);
				}
			} else {
				this.okKey = false;
				this.fireKey = false;
				this.selectKey = false;
				switch (this.itemIds[this.selectedIndex]) {
					case 6: {
						if (!this.soundOn) {
							this.soundOn = true;
							this.soundSetting = 1;
							this.playSound(3);
						} else if (this.soundSetting == 1) {
							this.stopSound();
							this.soundOn = false;
						}

						this.saveValue(3, this.soundSetting);
						this.commitData();
						String label;
						if (!this.soundOn) {
							label = new StringBuffer().append(this.getString(10)).append(": ").append(this.getString(14)).toString();
						} else {
							label = this.getString(11);
						}

						this.setItemText(this.selectedIndex, label);
						break;
					}
					case 14: {
						this.dialogHeight = 1;
						String[] entries = new String[4];
						entries[0] = this.getString(18);
						this.itemIds[0] = 36;
						entries[1] = this.getString(34);
						this.itemIds[1] = 37;
						entries[2] = this.getString(169);
						this.itemIds[2] = 39;
						entries[3] = this.getString(159);
						this.itemIds[3] = 38;
						this.configureList(this.margin, this.padding, this.screenWidth - this.margin, this.screenHeight - (this.padding << 1), entries, 4, 0, 0, 4, 2, 0, this.arrowUp, this.arrowDown, false, 1, false);
						break;
					}
					case 43:
					case 46:
						this.backKey = false;
						this.footerVisible = false;
						this.screenId = 11;
						this.playSound(3);
						this.animTimer = this.savedAnimTimer;
						this.loadStep = 11;
						if (this.itemIds[this.selectedIndex] == 46) {
							this.controller.setScreen(100);
							break;
						}

						if (this.controller.screenState == 117) {
							this.controller.setScreen(117);
						}
						break;
					case 44:
						this.cancelled = true;
						this.setSoftKeys(0, 2, -1, false);
						break;
					case 47:
						this.showWaitScreen = true;
						this.controller.release();
						if (this.loadValue(64) == 1) {
							this.saveValue(64, 2);
							this.commitData();
							this.changeState(54);
							break;
						}

						this.changeState(14);
						break;
					default:
						break;
				}
			}
		} else if (this.screenId != 16 && this.screenId != 17) {
			if (this.screenId == 4) {
				int delay = 2;
				if (this.loadStep == 11) {
					delay = 60;
				}

				if (this.animTimer > delay) {
					this.animTimer = 0;
					if (this.loadStep == 0) {
						this.demoMode = false;
						this.loadCount = 0;

						try {
							String appProperty = this.midlet.getAppProperty("C2M-Demo");
							this.demoMode = appProperty == null || appProperty.compareTo("FULL_VERSION_KEY") != 0;
						} catch (Throwable e) {
						}

						this.focus = 0;
						this.nameBuffer = "A";

						for (int i = 1; i < 5; ++i) {
							this.nameBuffer = new StringBuffer().append(this.nameBuffer).append("_").toString();
						}

						if (this.loadValue(0) == 0) {
							// first run: write the default save data
							this.saveValue(0, 1);

							for (int i = 0; i < 2; ++i) {
								this.saveScore(10000, "ACE  ", i);
								this.saveScore(9000, "BOLT ", i);
								this.saveScore(8000, "COMET", i);
								this.saveScore(7000, "DASH ", i);
								this.saveScore(6000, "ECHO ", i);
								this.saveScore(5000, "FLASH", i);
								this.saveScore(4000, "GLIDE", i);
								this.saveScore(3000, "HAWK ", i);
							}

							this.saveValue(4, 0);
							this.saveValue(5, 0);
							this.saveValue(11, 0);
							this.saveValue(60, 0);

							for (int i = 0; i < 4; ++i) {
								this.saveValue(i + 132, 0);
								this.saveValue(i + 136, 1);
								this.saveValue(i + 245, 70);
							}

							this.saveValue(12, 0);

							for (int i = 0; i < this.achievementFlags.length; ++i) {
								this.achievementFlags[i] = false;
							}

							this.saveValue(49, 0);

							for (int i = 0; i < this.personalBests.length; ++i) {
								this.personalBests[i] = -1;
								this.saveValue(i + 13, -1);
							}

							this.saveValue(45, 0);

							for (int i = 0; i < this.trophiesWon.length; ++i) {
								this.trophiesWon[i] = false;
							}

							this.saveValue(46, 0);
							this.hasBonus = false;
							this.saveValue(64, 0);
							this.playerStats[0] = 0;
							this.playerStats[1] = 0;
							this.playerStats[2] = 0;
							this.playerStats[3] = 0;
							this.playerStats[4] = 70;
							this.saveValue(40, this.playerStats[0]);
							this.saveValue(41, this.playerStats[1]);
							this.saveValue(42, this.playerStats[2]);
							this.saveValue(43, this.playerStats[3]);
							this.saveValue(44, this.playerStats[4]);
							this.cupPoints = new int[50];

							for (int i = 0; i < this.cupPoints.length; ++i) {
								this.cupPoints[i] = 0;
								this.saveValue(i + 70, 0);
							}

							this.saveValue(69, 0);
							this.saveValue(47, 3);
							this.unlockedMask = 3;
							this.playerCountry = 1;
							this.saveValue(62, 1);
						} else {
							int achievementBits = this.loadValue(12);

							for (int i = 0; i < this.achievementFlags.length; ++i) {
								this.achievementFlags[i] = (achievementBits & 1 << i) != 0;
							}

							int extraBits = this.loadValue(45);

							for (int i = 0; i < this.trophiesWon.length; ++i) {
								this.trophiesWon[i] = (extraBits & 1 << i) != 0;
							}

							for (int i = 0; i < this.personalBests.length; ++i) {
								this.personalBests[i] = (short) this.loadValue(i + 13);
							}

							this.hasBonus = this.loadValue(46) == 1;
							this.playerStats[0] = this.loadValue(40);
							this.playerStats[1] = this.loadValue(41);
							this.playerStats[2] = this.loadValue(42);
							this.playerStats[3] = this.loadValue(43);
							this.playerStats[4] = this.loadValue(44);
							this.cupPoints = new int[50];

							for (int i = 0; i < this.cupPoints.length; ++i) {
								this.cupPoints[i] = this.loadValue(i + 70);
							}

							this.unlockedMask = this.loadValue(47);
							this.playerCountry = this.loadValue(62);
						}

						this.commitData();
					}

					if (this.loadStep == 1) {
						this.fireworks = new MapView(this);
						this.fireworksStarted = false;
					}

					if (this.loadStep == 2) {
						this.setSoftKeys(-1, -1, -1, true);
						MidiData hillSource = this.loadMidiData("JI");
						short hillCount = hillSource.readShort();
						this.hillNames = new String[hillCount];
						this.hillStats = new short[hillCount][6];

						for (int i = 0; i < hillCount; ++i) {
							this.hillNames[i] = hillSource.readString();
							this.hillStats[i][0] = hillSource.readShort();
							this.hillStats[i][1] = hillSource.readShort();
							this.hillStats[i][2] = hillSource.readShort();
							this.hillStats[i][3] = hillSource.readShort();
							this.hillStats[i][4] = hillSource.readShort();
							this.hillStats[i][5] = hillSource.readShort();
						}
					}

					if (this.loadStep == 3) {
						MidiData jumperSource = this.loadMidiData("PI");
						short jumperCount = jumperSource.readShort();
						this.jumperNames = new String[jumperCount];
						this.jumperStats = new short[jumperCount][2];

						for (int i = 0; i < jumperCount; ++i) {
							this.jumperNames[i] = jumperSource.readString();
							this.jumperStats[i][1] = jumperSource.readShort();
							this.jumperStats[i][0] = jumperSource.readShort();
						}

						MidiData levelSource = this.loadMidiData("WCI");
						short levelCount = levelSource.readShort();
						this.levelIds = new short[levelCount];
						this.flags = new boolean[levelCount];
						this.eventDates = new short[levelCount];

						for (int i = 0; i < levelCount; ++i) {
							this.levelIds[i] = levelSource.readShort();
							this.eventDates[i] = levelSource.readShort();
							this.flags[i] = levelSource.readByte() == 1;
						}

						if (this.unlockedMask == 0) {
							for (int i = 0; i < this.hillNames.length; ++i) {
								this.unlockedMask += 1 << i;
							}

							for (int i = 0; i < this.levelIds.length; ++i) {
								if ((this.unlockedMask & 1 << this.levelIds[i]) > 0) {
									this.unlockedMask -= 1 << this.levelIds[i];
								}
							}

							this.saveValue(47, this.unlockedMask);
							this.commitData();
						}
					}

					if (this.loadStep == 4) {
						if (this.loadValue(60) == 0) {
							this.playerName = this.getString(125);

							int i;
							for (i = 0; i < this.playerName.length(); ++i) {
								if (i >= 0 && i < 10) {
									this.nameChars[i] = this.playerName.charAt(i);
								}
							}

							while (i < 10) {
								if (i >= 0 && i < 10) {
									this.nameChars[i] = ' ';
								}

								++i;
							}
						} else {
							this.playerName = "";
							for (int i = 0; i < 10; ++i) {
								if (i >= 0 && i < 10) {
									this.nameChars[i] = (char) this.loadValue(i + 50);
									if ('\u0000' != this.nameChars[i]) {
										this.playerName = new StringBuffer().append(this.playerName).append("").append(this.nameChars[i]).toString();
									}
								}
							}
						}
					}

					if (this.loadStep == 5) {
						this.tunes = new MidiPlayer[4];
						this.tunes[0] = this.loadPlayer("MMENU");
						this.tunes[3] = this.loadPlayer("MINGAME");
					}

					if (this.loadStep == 12) {
						this.changeState(8);
					}

					++this.loadStep;
				}
			} else if (this.screenId == 1) {
				if (this.animTimer > 80) {
					this.changeState(2);
				}
			} else if (this.screenId == 2) {
				if (this.animTimer > 80) {
					this.changeState(6);
				}
			} else if (this.screenId != 33 && this.screenId != 79) {
				if (this.screenId == 6) {
					this.textPanel.update();
					if (this.selectKey || this.fireKey || this.okKey || this.backKey) {
						if (this.backKey) {
							this.soundOn = false;
						} else {
							this.soundOn = true;
							this.soundSetting = 1;
						}

						this.backKey = false;
						this.okKey = false;
						this.fireKey = false;
						this.selectKey = false;
						this.changeState(4);
					}
				} else if (this.screenId == 5) {
					if (this.okKey || this.fireKey || this.animTimer > 100) {
						this.changeState(8);
					}
				} else if (this.screenId == 7) {
					if (this.animTimer > 4) {
						this.changeState(this.pendingState);
					}
				} else if (this.screenId == 8) {
					this.updateState();
					if (this.selectKey || this.fireKey || this.okKey) {
						this.okKey = false;
						this.fireKey = false;
						this.selectKey = false;
						switch (this.itemIds[this.selectedIndex]) {
							case 9:
								this.showWaitScreen = true;
								this.changeState(this.itemIds[this.selectedIndex]);
								break;
							case 13:
							case 14:
							case 37:
							case 50:
								this.showWaitScreen = true;
								this.changeState(this.itemIds[this.selectedIndex]);
								break;
							case 22:
								this.difficulty = 22;
								this.showPanel(this.getString(32), this.getString(4), this.demoMode ? 70 : 69, this.screenId, false);
								this.focus = 22;
								break;
							case 54:
								this.showWaitScreen = true;
								if (this.loadValue(60) == 0) {
									this.changeState(33);
									break;
								}

								this.changeState(54);
								break;
							case 60:
								this.showWaitScreen = true;
								this.playMode = 3;
								this.chosenMode = 3;
								this.changeState(58);
								break;
							case 71:
								if (this.demoMode) {
									this.showWaitScreen = true;
									this.difficulty = 8;
									this.changeState(70);
									break;
								}

								this.showPanel(this.getString(155), this.getString(4), 71, 8, false);
								this.focus = 71;
								break;
							default:
								break;
						}
					}
				} else {
					if (this.screenId == 31) {
						// reset all saved progress
						this.okKey = false;
						this.fireKey = false;
						this.navLeft = false;
						this.playerStats[0] = 0;
						this.playerStats[1] = 0;
						this.playerStats[2] = 0;
						this.playerStats[3] = 0;
						this.playerStats[4] = 70;
						this.saveValue(40, this.playerStats[0]);
						this.saveValue(41, this.playerStats[1]);
						this.saveValue(42, this.playerStats[2]);
						this.saveValue(43, this.playerStats[3]);
						this.saveValue(44, this.playerStats[4]);

						for (int i = 0; i < this.personalBests.length; ++i) {
							this.personalBests[i] = -1;
							this.saveValue(i + 13, -1);
						}

						for (int i = 0; i < this.achievementFlags.length; ++i) {
							this.achievementFlags[i] = false;
						}

						this.saveValue(12, 0);

						for (int i = 0; i < this.trophiesWon.length; ++i) {
							this.trophiesWon[i] = false;
						}

						this.saveValue(45, 0);
						this.saveValue(60, 0);
						this.saveValue(64, 0);
						this.saveValue(69, 0);

						for (int i = 0; i < this.cupPoints.length; ++i) {
							this.saveValue(i + 70, 0);
							this.cupPoints[i] = 0;
						}

						this.saveValue(48, 0);
						this.saveValue(49, 0);
						this.commitData();
						this.changeState(9);
						return;
					}

					if (this.screenId == 73) {
						this.commitData();
						this.focus = 73;
						this.changeState(9);
						return;
					}

					if (this.screenId == 9) {
						this.updateState();
						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = 9;
							this.changeState(8);
						}

						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							switch (this.itemIds[this.selectedIndex]) {
								case 6: {
									if (!this.soundOn) {
										this.soundOn = true;
										this.soundSetting = 1;
										this.playSound(3);
									} else if (this.soundSetting == 1) {
										this.stopSound();
										this.soundOn = false;
									}

									this.saveValue(3, this.soundSetting);
									this.commitData();
									String label;
									if (!this.soundOn) {
										label = new StringBuffer().append(this.getString(10)).append(": ").append(this.getString(14)).toString();
									} else {
										label = this.getString(11);
									}

									this.setItemText(this.selectedIndex, label);
									break;
								}
								case 31:
									this.focus = 31;
									this.showPanel(this.getString(107), this.getString(106), 31, this.screenId, false);
									break;
								case 40:
									this.showWaitScreen = true;
									this.changeState(40);
									break;
								case 72:
									this.showWaitScreen = true;
									this.changeState(72);
									break;
								case 73:
									this.focus = 73;
									this.showPanel(this.getString(220), this.getString(219), 73, this.screenId, false);
									break;
								case 80:
									this.focus = 80;
									this.showPanel(this.getString(129), this.getString(106), 80, this.screenId, false);
									break;
								default:
									break;
							}
						}
					} else if (this.screenId == 40) {
						this.updateState();
						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = 40;
							this.changeState(9);
						}

						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							if (this.selectedIndex >= 0 && this.selectedIndex < 3) {
								this.saveValue(4, this.selectedIndex);
								this.commitData();
							}

							this.showWaitScreen = true;
							this.focus = 40;
							this.changeState(9);
						}
					} else if (this.screenId == 13) {
						this.textPanel.update();
						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.loadFonts();
							this.changeState(14);
						}
					} else if (this.screenId == 14) {
						this.updateState();
						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							this.showWaitScreen = true;
							if (this.itemIds[this.selectedIndex] == 57) {
								this.playMode = 1;
								this.saveValue(64, 2);
								this.changeState(11);
							} else {
								this.changeState(this.itemIds[this.selectedIndex]);
							}
						}

						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(8);
						}
					} else if (this.screenId >= 36 && this.screenId <= 39) {
						this.textPanel.update();
						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(14);
						}
					} else if (this.screenId == 15) {
						this.textPanel.update();
						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(8);
						}
					} else if (this.screenId == 70) {
						this.textPanel.update();
						if (this.backKey || this.difficulty != 8 && this.animTimer > 140) {
							this.focus = 71;
							this.showWaitScreen = true;
							this.changeState(this.difficulty == 8 ? 8 : 69);
						} else if (this.selectKey) {
							this.stepSelection();
							if (this.isBuyAvailable()) {
								this.changeState(71);
							}
						}
					} else if (this.screenId == 69) {
						this.textPanel.update();
						this.updateState();
						if (!this.demoMode || this.animTimer > 80) {
							if (this.backKey && this.isBuyAvailable() || this.animTimer > (this.demoMode ? 80 : 70)) {
								this.stopSound();
								this.finishPanel();
							} else if (this.selectKey) {
								this.stepSelection();
								if (this.isBuyAvailable()) {
									this.changeState(71);
								}
							}
						}
					} else if (this.screenId == 54) {
						this.updateState();
						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							switch (this.itemIds[this.selectedIndex]) {
								case 35:
									this.showWaitScreen = true;
									this.changeState(this.itemIds[this.selectedIndex]);
									break;
								case 61:
									this.showWaitScreen = true;
									this.chosenMode = 4;
									if (this.loadValue(60) == 0) {
										this.changeState(33);
										break;
									}

									this.changeState(55);
									break;
								case 83: {
									// picks a random unlocked entry
									this.showWaitScreen = true;
									this.chosenMode = 7;
									int unlockedCount = 0;

									for (int i = 0; i < this.hillNames.length; ++i) {
										if ((this.unlockedMask & 1 << i) > 0) {
											++unlockedCount;
										}
									}

									if (unlockedCount > 0) {
										int pick = this.nextRandom(unlockedCount + 435) % unlockedCount;
										int seen = 0;

										for (int i = 0; i < this.hillNames.length; ++i) {
											if ((this.unlockedMask & 1 << i) > 0) {
												++seen;
											}

											if (seen == pick + 1 && (this.unlockedMask & 1 << i) > 0) {
												this.selectedIndex = i;
											}
										}

										if (this.selectedIndex > this.hillNames.length - 1) {
											this.selectedIndex = 0;
										}
									} else {
										this.selectedIndex = 0;
									}

									this.changeState(66);
									break;
								}
								default:
									break;
							}
						}

						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(8);
						}
					} else if (this.screenId == 55) {
						this.updateState();
						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							switch (this.itemIds[this.selectedIndex]) {
								case 11:
								case 59: {
									int slot = this.loadValue(69);
									if (this.chosenMode == 9) {
										slot = this.loadValue(189);
									}

									this.selectedHill = this.levelIds[slot];
									this.inGame = this.flags[slot];
									if (this.itemIds[this.selectedIndex] == 11) {
										this.playMode = this.chosenMode;
									} else {
										this.playMode = 2;
									}

									this.changeState(11);
									break;
								}
								case 35:
									this.showWaitScreen = true;
									this.changeState(this.itemIds[this.selectedIndex]);
									break;
								case 65:
									this.showWaitScreen = true;
									this.changeState(65);
									break;
								default:
									break;
							}
						}

						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(54);
						}
					} else if (this.screenId == 50) {
						this.updateState();
						if (this.selectKey || this.fireKey || this.okKey) {
							this.okKey = false;
							this.fireKey = false;
							this.selectKey = false;
							this.showWaitScreen = true;
							this.changeState(this.itemIds[this.selectedIndex]);
						}

						if (this.backKey) {
							this.showWaitScreen = true;
							this.focus = this.screenId;
							this.changeState(8);
						}
					} else if (this.screenId != 58 && this.screenId != 53) {
						if (this.screenId != 64 && this.screenId != 65 && this.screenId != 81) {
							if (this.screenId != 67 && this.screenId != 86 && this.screenId != 84 && this.screenId != 89) {
								if (this.screenId == 66) {
									this.textPanel.update();
									this.updateState();
									if (this.selectKey || this.fireKey) {
										this.fireKey = false;
										this.selectKey = false;
										this.showWaitScreen = true;
										if (this.screenId == 66) {
											this.playMode = this.chosenMode;
										}

										this.changeState(11);
									}

									if (this.backKey) {
										this.showWaitScreen = true;
										this.focus = this.screenId;
										if (this.chosenMode != 7 && this.chosenMode != 8 && this.chosenMode != 11) {
											if (this.screenId == 66) {
												this.changeState(65);
											}
										} else {
											if (this.chosenMode == 7) {
												this.focus = 83;
											}

											if (this.chosenMode == 8) {
												this.focus = 85;
											}

											if (this.chosenMode == 11) {
												this.focus = 87;
											}

											this.changeState(54);
										}
									}
								} else if (this.screenId != 52 && this.screenId != 51) {
									if (this.screenId == 35) {
										if ((this.animTimer & 3) == 1) {
											++this.blinkCounter;
											if (this.blinkCounter > 5) {
												this.blinkCounter = 1;
											}
										}

										if (this.keyUp || this.navUp) {
											this.navUp = false;
											this.keyUp = false;
											if (!this.blinkOn) {
												this.blinkOn = true;
											}
										}

										if (this.keyDown || this.navDown) {
											this.navDown = false;
											this.keyDown = false;
											if (this.blinkOn) {
												this.blinkOn = false;
											}
										}

										if (this.keyLeft || this.navLeft) {
											this.navLeft = false;
											this.keyLeft = false;
											if (this.selectedIndex > 1) {
												--this.selectedIndex;
											}
										}

										if (this.keyRight || this.navRight) {
											this.navRight = false;
											this.keyRight = false;
											if (this.selectedIndex < 3) {
												++this.selectedIndex;
											}
										}

										if (this.backKey || this.okKey || this.fireKey) {
											this.fireKey = false;
											this.okKey = false;
											this.backKey = false;
											this.showWaitScreen = true;
											this.focus = this.screenId;
											this.changeState(54);
										}

										if (this.selectKey) {
											this.selectKey = false;
										}
									}
								} else {
									int previousIndex = this.selectedIndex;
									this.updateState();
									if (this.selectedIndex != previousIndex) {
										if (this.screenId == 52) {
											if (this.selectedIndex < 9) {
												this.iconImage = this.loadImage(new StringBuffer().append("ACH_0").append(1 + this.selectedIndex).toString());
											} else {
												this.iconImage = this.loadImage(new StringBuffer().append("ACH_").append(1 + this.selectedIndex).toString());
											}

											this.textPanel.setText(this.getString(72 + (this.selectedIndex << 1)));
										} else {
											this.iconImage = this.loadImage(new StringBuffer().append("MTRO").append(1 + this.selectedIndex).toString());
											this.textPanel.setText(this.getString(114 + (this.selectedIndex << 1)));
										}
									}

									this.textPanel.update();
									if (this.backKey) {
										this.showWaitScreen = true;
										this.focus = this.screenId;
										this.changeState(50);
									}
								}
							} else {
								this.updateState();
								this.updateInfoPage();
								if (this.selectKey || this.fireKey || this.okKey) {
									this.okKey = false;
									this.fireKey = false;
									this.selectKey = false;
									if (this.cancelled && this.menuState[0] == 0) {
										this.menuState[0] = 1;
									} else {
										this.showWaitScreen = true;
										this.changeState(54);
									}
								}
							}
						} else {
							this.updateInfoPage();
							if (this.selectKey || this.fireKey || this.okKey) {
								this.okKey = false;
								this.fireKey = false;
								this.selectKey = false;
								if (this.screenId != 64 && this.screenId != 81) {
									if (this.screenId == 65) {
										this.showWaitScreen = true;
										if (this.screenId == 65) {
											this.changeState(66);
										}
									}
								} else if (this.cancelled) {
									this.cancelled = false;
									this.messageVisible = false;
								} else if (this.hasNewAchievement) {
									this.hasNewAchievement = false;
								} else {
									this.showWaitScreen = true;
									if (this.chosenMode == 4 && this.loadValue(69) >= this.levelIds.length) {
										this.changeState(67);
									} else {
										this.changeState(55);
									}
								}
							}

							if (this.screenId == 65 && this.backKey) {
								this.backKey = false;
								this.showWaitScreen = true;
								this.changeState(55);
							}
						}
					} else {
						int previousIndex = this.selectedIndex;
						if (this.cancelled && (this.keyLeft || this.keyRight || this.navLeft || this.navRight)) {
							this.cancelled = false;
						}

						this.updateState();
						if (this.selectedIndex != previousIndex) {
							StringBuffer text = new StringBuffer();
							if (this.screenId == 53) {
								text.append("").append(this.getString(58)).append(" ").append(this.hillStats[this.selectedIndex][1]).append("M").append("\\N");
								text.append("").append(this.getString(133));
								if (this.personalBests[0] == -1) {
									text.append(" ");
								} else {
									text.append(" ").append(this.personalBests[0] >> 1).append((this.personalBests[0] & 1) == 1 ? ".5" : ".0").append("M");
								}

								text.append("\\N ");
								this.setSoftKeys(-1, 5, -1, false);
							} else {
								String[] details = this.wrapText(this.getString(36 + this.selectedIndex), 500, 16, 0);
								text.append(this.getString(57)).append(" ").append(this.hillStats[this.selectedIndex][0]).append("M").append("\\N");
								text.append(this.getString(60)).append(" ").append(this.hillStats[this.selectedIndex][5]).append("M").append("\\N");
								text.append(this.getString(58)).append(" ").append(this.hillStats[this.selectedIndex][1]).append("M").append("\\N");
								text.append("\\N");
								int parsedValue = Integer.parseInt(details[0]);
								if (parsedValue != -1) {
									text.append(this.getString(63)).append(" ").append(parsedValue / 100).append(".").append(parsedValue % 100 < 10 ? "0" : "").append(parsedValue % 100).append("M").append("\\N");
								} else {
									text.append(this.getString(63)).append(" - ").append("\\N");
								}

								text.append(this.getString(64)).append(" ").append(details[1]).append("\\N");
								text.append(this.getString(65)).append(" ").append(details[2]).append("\\N");
								if ((this.unlockedMask & 1 << this.selectedIndex) > 0) {
									this.setSoftKeys(3, 5, -1, false);
								} else {
									this.setSoftKeys(-1, 5, -1, false);
								}
							}

							this.textPanel.setText(text.toString());
						}

						this.textPanel.update();
						if (this.screenId == 53) {
							if (this.backKey) {
								this.showWaitScreen = true;
								this.focus = this.screenId;
								this.changeState(50);
							}
						} else {
							if (this.selectKey || this.fireKey) {
								this.fireKey = false;
								this.selectKey = false;
								this.showWaitScreen = true;
								this.selectedHill = this.selectedIndex;
								if (this.cancelled) {
									this.cancelled = false;
								} else if ((this.unlockedMask & 1 << this.selectedIndex) > 0) {
									this.changeState(11);
								} else {
									this.cancelled = true;
								}

								if ((this.unlockedMask & 1 << this.selectedIndex) > 0) {
									if (this.playMode != 11 && this.chosenMode != 11) {
										this.changeState(11);
									} else {
										this.playMode = this.chosenMode;
										this.changeState(88);
									}
								}
							}

							if (this.backKey) {
								this.showWaitScreen = true;
								this.focus = this.screenId;
								if (this.playMode == 3) {
									this.changeState(8);
								} else if (this.playMode == 10) {
									this.changeState(78);
								} else if (this.playMode == 11) {
									this.changeState(54);
								} else {
									this.changeState(54);
								}
							}
						}
					}
				}
			} else {
				// player setup: name, then type, then jumper, then the option stored at 4
				if (this.menuState[0] == 0) {
					int pressedKey = -1;
					if (this.key0) {
						this.key0 = false;
						pressedKey = 0;
					}

					if (this.key1) {
						this.key1 = false;
						pressedKey = 1;
					}

					if (this.keyUp) {
						this.keyUp = false;
						pressedKey = 2;
					}

					if (this.key3) {
						this.key3 = false;
						pressedKey = 3;
					}

					if (this.keyLeft) {
						this.keyLeft = false;
						pressedKey = 4;
					}

					if (this.okKey) {
						this.okKey = false;
						pressedKey = 5;
					}

					if (this.keyRight) {
						this.keyRight = false;
						pressedKey = 6;
					}

					if (this.key7) {
						this.key7 = false;
						pressedKey = 7;
					}

					if (this.keyDown) {
						this.keyDown = false;
						pressedKey = 8;
					}

					if (this.key9) {
						this.key9 = false;
						pressedKey = 9;
					}

					if (this.key10) {
						this.key10 = false;
						pressedKey = 10;
					}

					if (pressedKey >= 0) {
						this.stepSelection();
						if (this.clearNameOnKey) {
							this.clearNameOnKey = false;

							for (int i = 0; i < this.nameChars.length; ++i) {
								this.nameChars[i] = ' ';
							}
						}

						// repeated presses of the same key cycle through its characters
						if (this.multiTapCode / 10 == pressedKey) {
							++this.multiTapCode;
						} else {
							this.multiTapCode = pressedKey * 10;
						}

						this.charRepeatTimer = 1;
						if (this.multiTapCode % 10 >= this.keypadChars[this.multiTapCode / 10].length) {
							this.multiTapCode = this.multiTapCode / 10 * 10;
						}

						this.nameChars[this.cursorPos] = this.keypadChars[this.multiTapCode / 10][this.multiTapCode % 10];
					}

					if (this.charRepeatTimer > 15) {
						this.multiTapCode = 0;
						this.charRepeatTimer = -1;
						++this.cursorPos;
						if (this.cursorPos > 9) {
							this.cursorPos = 9;
						}
					}

					if (this.charRepeatTimer > 0) {
						++this.charRepeatTimer;
					}

					if (this.navLeft) {
						this.navLeft = false;
						--this.cursorPos;
						this.charRepeatTimer = -1;
					}

					if (this.navRight) {
						this.navRight = false;
						++this.cursorPos;
						this.charRepeatTimer = -1;
					}

					if (this.cursorPos > 9) {
						this.cursorPos = 9;
					} else if (this.cursorPos < 0) {
						this.cursorPos = 0;
					}

					// '@' (64) stands for a blank while scrolling through 0-9 and A-Z
					this.currentChar = this.nameChars[this.cursorPos];
					if (32 == this.currentChar) {
						this.currentChar = 64;
					}

					if (this.navUp) {
						this.navUp = false;
						if (this.clearNameOnKey) {
							this.clearNameOnKey = false;

							for (int i = 0; i < this.nameChars.length; ++i) {
								this.nameChars[i] = ' ';
							}
						} else {
							--this.currentChar;
						}

						if (this.currentChar < 48) {
							this.currentChar = 90;
						}

						if (this.currentChar > 57 && this.currentChar < 64) {
							this.currentChar = 57;
						}
					} else if (this.navDown) {
						this.navDown = false;
						if (this.clearNameOnKey) {
							this.clearNameOnKey = false;

							for (int i = 0; i < this.nameChars.length; ++i) {
								this.nameChars[i] = ' ';
							}
						} else {
							++this.currentChar;
						}

						if (this.currentChar > 90) {
							this.currentChar = 48;
						}

						if (this.currentChar > 57 && this.currentChar < 64) {
							this.currentChar = 64;
						}
					}

					if (this.currentChar != 64) {
						this.nameChars[this.cursorPos] = (char) this.currentChar;
					} else {
						this.nameChars[this.cursorPos] = ' ';
					}

					if (this.selectKey || this.fireKey) {
						this.fireKey = false;
						this.selectKey = false;
						this.menuState[0] = 1;
					}
				} else if (this.menuState[0] == 1) {
					if (this.navLeft || this.keyLeft) {
						this.keyLeft = false;
						this.navLeft = false;
						if (this.menuState[2] > 0) {
							--this.menuState[2];
						} else {
							this.menuState[2] = 20;
						}

						if (this.menuState[2] == 6) {
							--this.menuState[2];
						}
					}

					if (this.navRight || this.keyRight) {
						this.keyRight = false;
						this.navRight = false;
						if (this.menuState[2] < 20) {
							++this.menuState[2];
						} else {
							this.menuState[2] = 0;
						}

						if (this.menuState[2] == 6) {
							++this.menuState[2];
						}
					}

					if (this.selectKey || this.fireKey) {
						this.okKey = false;
						this.fireKey = false;
						this.selectKey = false;
						this.menuState[0] = 2;
						this.selectKey = true;
					}
				} else if (this.menuState[0] == 2) {
					if (this.navLeft || this.keyLeft) {
						this.keyLeft = false;
						this.navLeft = false;
						if (this.menuState[1] > 0) {
							--this.menuState[1];
						} else {
							this.menuState[1] = 4;
						}

						this.iconImage = this.loadPlayerImage("MJUM1", new StringBuffer().append("MJUM").append(this.menuState[1] + 1).toString());
					}

					if (this.navRight || this.keyRight) {
						this.keyRight = false;
						this.navRight = false;
						if (this.menuState[1] < 4) {
							++this.menuState[1];
						} else {
							this.menuState[1] = 0;
						}

						this.iconImage = this.loadPlayerImage("MJUM1", new StringBuffer().append("MJUM").append(this.menuState[1] + 1).toString());
					}

					if (this.selectKey || this.fireKey) {
						this.okKey = false;
						this.fireKey = false;
						this.selectKey = false;
						this.menuState[0] = 3;
					}
				} else if (this.menuState[0] == 3) {
					if (this.navLeft || this.keyLeft) {
						this.keyLeft = false;
						this.navLeft = false;
						int option = this.loadValue(4) - 1;
						this.saveValue(4, option < 0 ? 2 : option);
					}

					if (this.navRight || this.keyRight) {
						this.keyRight = false;
						this.navRight = false;
						int option = this.loadValue(4) + 1;
						this.saveValue(4, option > 2 ? 0 : option);
					}

					if (this.selectKey || this.fireKey) {
						this.okKey = false;
						this.fireKey = false;
						this.selectKey = false;
						if (this.screenId == 33) {
							this.saveValue(61, this.menuState[1]);
							this.saveValue(62, this.menuState[2]);
							this.playerCountry = this.menuState[2];
							this.saveValue(60, 1);
							this.playerName = "";

							int firstChar;
							for (firstChar = 0; firstChar < 10 && ' ' == this.nameChars[firstChar]; ++firstChar) {
							}

							if (firstChar != 10) {
								for (int i = 0; i < 10; ++i) {
									this.saveValue(i + 50, this.nameChars[i]);
									if ('\u0000' != this.nameChars[i]) {
										this.playerName = new StringBuffer().append(this.playerName).append("").append(this.nameChars[i]).toString();
									}
								}
							} else {
								// an all-blank name falls back to the default one
								this.playerName = this.getString(125);

								int i;
								for (i = 0; i < this.playerName.length(); ++i) {
									this.saveValue(i + 50, this.playerName.charAt(i));
								}

								while (i < 10) {
									this.saveValue(i + 50, 32);
									++i;
								}
							}

							this.commitData();
							if (this.loadValue(64) == 0) {
								this.playMode = 1;
								this.saveValue(64, 1);
								this.changeState(11);
							} else {
								this.changeState(54);
							}
						}
					}
				}

				if (this.backKey) {
					this.backKey = false;
					if (this.menuState[0] > 0) {
						--this.menuState[0];
					} else {
						this.focus = 54;
						this.changeState(8);
					}
				}
			}
		}

		if (this.screenId == 30) {
			this.textPanel.update();
			if (this.selectKey || this.fireKey || this.okKey) {
				this.okKey = false;
				this.fireKey = false;
				this.selectKey = false;
				this.showWaitScreen = true;
				this.changeState(this.acceptState);
			}

			if (this.backKey) {
				this.backKey = false;
				this.changeState(this.fallbackState);
			}
		}
	}

}
