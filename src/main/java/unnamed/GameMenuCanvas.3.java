package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameMenuCanvas
    extends JavaMagicGameCanvas
    implements Runnable {

	public static int[] crcTable;
	public static int bufferPos;
	public static int bufferLength;
	public static final byte[] TRNS_CHUNK = "tRNS".getBytes();
	public static final byte[] IEND_CHUNK = "IEND".getBytes();
	public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
	public static byte[] ioBuffer = new byte[4096];
	public static int imageIndex;
	public static Image[] images = new Image[125];
	public static int[] imageOffsets = new int[124];
	public static int pendingSound = 0;
	public static int playingSound = 0;
	public static int soundRepeat = 0;
	public static int soundMode = 1;
	private static byte[][] soundData;
	private static PlayerListener playerListener = new PlayerListener() {
		public final void playerUpdate(Player source, String event, Object eventData) {}
	};
	private static Player player;
	public static Font largeFont = Font.getFont(64, 0, 16);
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static int colorValue;
	public static int pressedKey = -1;
	public static int releasedKey = -1;
	public static int keyStates = 0;
	public static int screenWidth = 128;
	public static int screenHeight = 128;
	public static int currentTime;
	public static int startTime;
	public static int elapsedTime;
	public static boolean isGameOver;
	public static int cursorBackup;
	public static int currentTime2;
	public static int deltaTime;
	public static int pauseTime;
	public static int resumeTime;
	public static int idleTime;
	public static byte[] saveData;
	public static short[] configValues;
	public static boolean isSoundOn;
	public static byte currentMode;
	public static boolean dirty;
	public static int soundVolume;
	public static long lastTick = 0L;
	public static String[] labels = new String[84];
	public static int loadedLabels = 0;
	public static boolean frameDrawn;
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;
	public static boolean canRender;
	public static boolean inMenu;
	public static boolean inSubMenu;
	public static boolean isGameActive;
	public static boolean isPaused2;
	public static boolean hasRendered;
	public static GameApp currentScreen;
	public static Thread gameThread;
	public static GameMenuCanvas instance;
	public static int frameTick;
	public static Object lock = new Object();
	public static boolean hasDrawn;
	public static boolean isWaiting;
	public static boolean inTitle;
	public static boolean inDialog;
	public static boolean isHudVisible;
	public static boolean isDialogOpen;
	public static int dialogId;
	public static String dialogText;
	public static int[] leftKeys = new int[5];
	public static int[] rightKeys = new int[5];
	public static int[] actionKeys = new int[7];
	public static int highlight;
	public static int currentSelection;
	public static int itemCount;
	public static int cursorX2;
	public static int cursorY;
	public static int bombCount;
	public static int nextMenu;
	public static int pendingSub;
	public static int scrollPosition;
	public static int confVisi;
	public static int dialogScroll;
	public static int currentScriptId;
	public static int[] scores;
	public static int angleStep;
	public static int dialogPages;
	public static int maxCursor;
	public static int fontSize;
	public static int coinCount;
	public static int keyCount;
	public static String messageText;
	public static int hudX;
	public static int hudY;
	public static int hudWidth;
	public static int hudHeight;
	public static boolean active;
	public static int pendingAction;
	public static int pendingParam;

	public final void run() {
		isSoundOn = false;
		currentScriptId = -1;
		canRender = true;
		initState();
		initScreen();
		inMenu = false;
		inSubMenu = false;
		isGameActive = false;
		hasRendered = false;
		active       = false;
		dirty        = false;
		isPaused2 = false;
		updateMenu();
		refreshScreen();
		
		mainLoop:
		while (true) {
			if (gameThread == null) {
				return;
			}
			hasDrawn = false;
			
			do {
				if (!isPaused2) {
					tickFrame();
					if (currentTime2 - lastTick >= 3000L) {
						saveProgress();
						lastTick = currentTime2;
					}
					pollInput();
					if (gameThread == null) {
						return;
					}
					if (active) {
						hasRendered = true;
					} else if (inSubMenu) {
						if (!updateGame()) {
							if (gameThread == null) {
								return;
							}
							clearForMenu();
							clearFrame();
							inMenu  = false;
							inSubMenu = false;
							hasRendered = false;
							updateMenu();
							refreshScreen();
						}
					} else if (!adjustScroll()) {
						if (gameThread == null) {
							return;
						}
						hasRendered = false;
						inSubMenu = true;
						if (!inMenu) {
							clearDialog();
							clearFrame();
							inMenu = true;
							resetLevel();
						} else if (messageText != null) {
							layoutText(fontSize, messageText, coinCount, keyCount);
						}
						refreshScreen();
					}
					if (gameThread == null) {
						return;
					}
					if (hasRendered) {
						instance.requestRepaint();
						do {
							frameDrawn = false;
							try {
								Thread.yield();
							} catch (Exception exc) {}
						} while (
							!canRender
								|| frameDrawn);
						hasRendered = false;
					} else {
						if (gameThread == null) {
							return;
						}
						try {
							Thread.yield();
						} catch (Exception exc) {}
					}
					// idle on the lock when nothing was drawn for a while outside the game
					boolean canLoop = false;
					if (!inSubMenu
						& hasDrawn
						& frameTick + 10000 < (int) System.currentTimeMillis()) {
						canLoop = true;
					}
					if (canLoop) {
						synchronized (lock) {
							try {
								lock.wait(10000L);
							} catch (Exception exc) {
								frameTick = (int) System.currentTimeMillis();
							}
						}
					}
					continue mainLoop;
				}
				try {
					Thread.sleep(100L);
				} catch (Exception exc) {}
			} while (gameThread != null);
			return;
		}
	}

	public static void stop2() {
		gameThread = null;
		clearMenu();
		refreshState();
	}

	private static void updateScreen() {
		currentScreen.quit();
	}

	private static void resetMenu() {
		clearMenu();
		inSubMenu = false;
		updateMenu();
	}

	// menu item records start at 268, four shorts each: type, argument, state, label id
	private static void setScriptEntry(
		int index,
		int param2,
		int param3) {
		configValues[268 + index * 4] = (short) param2;
		configValues[268 + (index * 4 + 1)] = (short) param3;
	}

	private static void resetState() {
		inTitle = true;
		nextMenu = -1;
		isHudVisible = false;
		isDialogOpen = false;
		cursorY = -1;
		pendingSub = -1;
		inDialog = false;
	}

	private static void setNextMenu(int param) {
		nextMenu = param;
	}

	private static void updateMenu() {
		if (inTitle) {
			loadGroup(1);
			setMode(1);
			saveData[0] = 0;
			tryOpenDialog(9);
			return;
		}
		confVisi = (127 - scaleSize(0) - 47) / scaleSize(1024);
		isWaiting = false;
		resetMenuLevel();
		if (inMenu) {
			if (pendingSub != -1) {
				pushMenu(pendingSub);
				pendingSub = -1;
			} else {
				pushMenu(2);
			}
			clearMenu();
			return;
		}
		setMode(2);
		if (!isDialogOpen) {
			startNewGame();
			isDialogOpen = true;
		}
		pushMenu(0);
		if (nextMenu != -1) {
			pushMenu(nextMenu);
			nextMenu = -1;
		}
	}

	private static void clearDialog() {
		setPage(2);
		dialogText = null;
	}

	private static boolean adjustScroll() {
		if (inTitle) {
			if (!isHudVisible && !inDialog) {
				startTransition();
				isHudVisible = true;
			}
			hasRendered = true;
			return true;
		}
		if (isWaiting) {
			return false;
		}
		// keep the selected item inside the visible rows
		while (bombCount > currentSelection) {
			bombCount--;
		}
		while (bombCount + confVisi <= currentSelection) {
			bombCount++;
		}
		if (cursorX2 == 0) {
			scaleSize(1024);
		}
		hasRendered = true;
		return true;
	}

	// opens a confirmation dialog for items that need one; returns true when the action may run now
	private static boolean tryOpenDialog(int param) {
		short cmd = configValues[268 + (param * 4 + 1)];
		if (!inDialog && cmd == 1) {
			inDialog = true;
			dialogId = param;
			dialogText = formatDialog(labels[5], labels[configValues[268 + (param * 4 + 3)]], 1);
			layoutText(1024, dialogText, 112, 127 - scaleSize(0) - 47);
			dialogScroll = 0;
			return false;
		}
		return true;
	}

	private static void handleItemAction(int param, int options) {
		short cmd = configValues[268 + (param * 4)];
		short var = configValues[268 + (param * 4 + 1)];
		if (cmd == 1 && options == 1) {
			pushMenu(var);
		}
		if (cmd == 4 && options == 1) {
			saveData[var] = (byte) (1 - saveData[var]);
			refreshState();
			if (var == 0) {
				clearMenu();
			}
			if (var == 1 && saveData[1] != 0) {
				applyDelay(200);
			}
			if (var == 2) {
				saveProgress();
			}
		}
		if (cmd == 5) {
			if (options == 1) {
				changeOption(var, 100);
			}
			if (options == 2) {
				changeOption(var, 1);
			}
			if (options == 3) {
				changeOption(var, -1);
			}
			if (var == 0 && saveData[var] == 0) {
				clearMenu();
			}
			refreshState();
		}
		if (cmd == 2 && options == 1 && tryOpenDialog(param)) {
			handleCommand(param);
		}
		if (cmd == 3 && options == 1 && tryOpenDialog(param)) {
			handleLeftKey(param);
		}
	}

	private static void handleCommand(int param) {
		if (param == 12) {
			isWaiting = true;
		}
		if (param == 5) {
			updateScreen();
		}
		if (param == 14) {
			popMenu();
		}
		if (param == 15) {
			handleItemAction(dialogId, 1);
			inDialog = false;
		}
		if (param == 16) {
			inDialog = false;
		}
		if (param == 7) {
			resetScoreTables();
		}
		if (param == 9) {
			saveData[3] = currentMode;
			if (saveData[3] == 0) {
				saveData[3] = 48;
			}
			saveData[0] = 1;
			setFontIndex(saveData[3]);
		}
	}

	private static void handleKey(int currentKey) {
		if (inDialog) {
			if (isKeyHeld(currentKey, 262158)) {
				handleItemAction(15, 1);
			}
			if (isKeyHeld(currentKey, 13)) {
				handleItemAction(16, 1);
			}
			if (isKeyHeld(currentKey, 131082)) {
				dialogScroll--;
				if (dialogScroll < 0) {
					dialogScroll = 0;
				}
			}
			if (isKeyHeld(currentKey, 131084)) {
				dialogScroll++;
				if (dialogScroll >= dialogPages - 1) {
					dialogScroll = dialogPages - 1;
				}
			}
			return;
		}
		if (inTitle) {
			if (isHudVisible && !tryNextStage()) {
				inTitle = false;
				unloadGroup(1);
				setPage(1);
				updateMenu();
				refreshScreen();
			}
			return;
		}
		switch (cursorX2) {
			case 0: {
				int delta = 0;
				if (isKeyHeld(currentKey, 131082)) {
					delta = -1;
				}
				if (isKeyHeld(currentKey, 131084)) {
					delta = 1;
				}
				// move the cursor, skipping items that cannot be selected
				while (delta != 0) {
					isGameOver = true;
					cursorBackup = currentTime;
					currentSelection += delta;
					if (currentSelection < 0) {
						currentSelection = itemCount - 1;
					}
					if (currentSelection >= itemCount) {
						currentSelection = 0;
					}
					short style = configValues[268 + (actionKeys[currentSelection] * 4 + 2)];
					if (style == 0) {
						delta = 0;
					}
				}
				int item = actionKeys[currentSelection];
				if (!isKeyHeld(currentKey, 262158) && !isKeyHeld(currentKey, 131095) && !isKeyHeld(currentKey, 131097)) {
					break;
				}
				int options = 1;
				if (!isKeyHeld(currentKey, 262158)) {
					if (isKeyHeld(currentKey, 131095)) {
						options = 2;
					} else if (isKeyHeld(currentKey, 131097)) {
						options = 3;
					}
				}
				handleItemAction(
					item,
				options);
				break;
			}
			case 1:
				if (isKeyHeld(currentKey, 131084)) {
					scrollPosition += angleStep;
				}
				if (isKeyHeld(currentKey, 131082)) {
					scrollPosition -= angleStep;
				}
				if (scrollPosition > maxCursor) {
					scrollPosition = maxCursor;
				}
				if (scrollPosition < 0) {
					scrollPosition = 0;
				}
				break;
			case 2:
				dispatchKeyEvent(currentKey, leftKeys[highlight]);
				if (isKeyHeld(currentKey, 131082) || isKeyHeld(currentKey, 131084)) {
					isGameOver = true;
					cursorBackup = currentTime;
				}
				return;
			default:
				break;
		}
		if (isKeyHeld(currentKey, 13)) {
			if (highlight == 0) {
				if (inMenu) {
					handleItemAction(12, 1);
				} else {
					handleItemAction(5, 1);
				}
				return;
			}
			handleItemAction(14, 1);
		}
	}

	private static void resetMenuLevel() {
		highlight = -1;
	}

	private static void loadMenuItems() {
		int menuId = leftKeys[highlight];
		short entry = configValues[250 + menuId];
		cursorX2 = configValues[173 + entry];
		cursorY = configValues[173 + (entry + 1)];
		itemCount = 0;
		bombCount = 0;
		if (cursorX2 == 0) {
			int firstStatus = -1;
			for (int slot = 3; slot < configValues[173 + (entry + 2)] + 3; slot++) {
				short type;
				if ((type = configValues[173 + (entry + slot)]) != -1 && configValues[268 + (type * 4 + 2)] != 2) {
					actionKeys[itemCount] = type;
					if (firstStatus == -1 && configValues[268 + (type * 4 + 2)] == 0) {
						firstStatus = itemCount;
					}
					itemCount++;
				}
			}
			if (configValues[268 + (currentSelection * 4 + 2)] != 0 && firstStatus > -1) {
				currentSelection = firstStatus;
			}
			return;
		}
		if (cursorX2 == 1) {
			String text = "";
			short textType = configValues[173 + (entry + 2)];
			short textArg = configValues[173 + (entry + 3)];
			switch (textType) {
				case 1:
					text = labels[textArg];
					if (menuId == 3) {
						text = new StringBuffer().append(text).append("\n\n").append(labels[49]).toString();
					}
					break;
				case 2:
					if (textArg < 256) {
						text = serializeScores(textArg);
					}
					break;
				default:
					break;
			}
			layoutText(1024, text, 112, 127 - scaleSize(0) - 47);
			scrollPosition = 0;
			itemCount++;
			return;
		}
		if (cursorX2 == 2) {
			handleCenterKey(menuId);
		}
	}

	private static void pushMenu(int menuId) {
		if (highlight >= 0) {
			rightKeys[highlight] = currentSelection;
		}
		highlight++;
		leftKeys[highlight] = menuId;
		currentSelection = 0;
		loadMenuItems();
	}

	private static void popMenu() {
		highlight--;
		currentSelection = rightKeys[highlight];
		loadMenuItems();
	}

	private static void drawScrollArrows(boolean canScrollUp, boolean canScrollDown) {
		if (dirty) {
			return;
		}
		int arrowSize = (128 - (127 - scaleSize(1024))) >> 1;
		int yCenter = 128 - arrowSize;
		int halfWidth = arrowSize;
		// dark shadow first, then the arrows one pixel up and right
		screenGraphics.setColor(0);
		if (canScrollUp) {
			DirectUtils.getDirectGraphics(screenGraphics).
				fillTriangle(64 - halfWidth, yCenter - 1, 64, yCenter - arrowSize - 1, 64 + halfWidth, yCenter - 1,
			screenGraphics.getColor() & 0xFFFFFF | 0xFF000000);
		}
		if (canScrollDown) {
			DirectUtils.getDirectGraphics(screenGraphics).
				fillTriangle(64 - halfWidth, yCenter + 1, 64, yCenter + arrowSize + 1, 64 + halfWidth, yCenter + 1,
			screenGraphics.getColor() & 0xFFFFFF | 0xFF000000);
		}
		yCenter--;
		screenGraphics.setColor(16495675);
		if (canScrollUp) {
			DirectUtils.getDirectGraphics(screenGraphics).
				fillTriangle(65 - halfWidth, yCenter - 1, 65, yCenter - arrowSize - 1, 65 + halfWidth, yCenter - 1,
			screenGraphics.getColor() & 0xFFFFFF | 0xFF000000);
		}
		if (canScrollDown) {
			DirectUtils.getDirectGraphics(screenGraphics).
				fillTriangle(65 - halfWidth, yCenter + 1, 65, yCenter + arrowSize + 1, 65 + halfWidth, yCenter + 1,
			screenGraphics.getColor() & 0xFFFFFF | 0xFF000000);
		}
	}

	private static void drawSideArrows(boolean canScrollLeft, boolean canScrollRight, int availableWidth, int gapAbove) {
		if (dirty) {
			return;
		}
		int yPos = gapAbove + (scaleSize(1024) >> 1);
		int arrowThickness = (scaleSize(1024) >> 1);
		int widthOffset = availableWidth >> 1;
		int xLeft = 64 - widthOffset;
		int xRight = 64 + widthOffset;
		int arrowLength = (arrowThickness & 1) != 0 ? arrowThickness : arrowThickness + 1;
		boolean isTooNarrow = false;
		if (xLeft - arrowLength < 0) {
			xLeft = arrowLength;
			isTooNarrow = true;
		}
		if (xRight + arrowLength >= 128) {
			xRight = 128 - arrowLength;
			isTooNarrow = true;
		}
		if (!isTooNarrow || isGameOver) {
			screenGraphics.setColor(16495675);
			if (canScrollLeft) {
				DirectUtils.getDirectGraphics(screenGraphics).
					fillTriangle(xLeft - 1, yPos - arrowThickness, xLeft - arrowLength, yPos, xLeft - 1, yPos + arrowThickness,
				screenGraphics.getColor() & 0x00FFFFFF | 0xFF000000);
			}
			if (canScrollRight) {
				DirectUtils.getDirectGraphics(screenGraphics).
					fillTriangle(xRight + 1, yPos - arrowThickness, xRight + arrowLength, yPos, xRight + 1, yPos + arrowThickness,
				screenGraphics.getColor() & 0x00FFFFFF | 0xFF000000);
			}
		}
	}

	private static void drawOptionLabels(int leftId, int rightId) {
		if (dirty) {
			return;
		}
		colorValue = 0;
		screenGraphics.setColor(13158600);
		if (leftId != -1) {
			drawLabel(1024, labels[leftId], 2, 127 - scaleSize(1024), 20);
		}
		if (rightId != -1) {
			drawLabel(1024, labels[rightId], 126, 127 - scaleSize(1024), 24);
		}
	}

	private static void drawTitle() {
		colorValue = 0;
		screenGraphics.setColor(16495675);
		drawLabel(1025, labels[cursorY], 64, 17, 17);
	}

	private static void paintMenu() {
		clearRect(0, 0, 128, 128);

		if (inDialog) {
			prepareFrame();
			int lineY = 0;
			screenGraphics.setColor(16495675);
			drawText(1024, 8, 47, dialogScroll * angleStep);
			boolean canScrollUp = false;
			if (dialogScroll > 0) {
				canScrollUp = true;
			}
			boolean canScrollDown = false;
			if (dialogScroll < dialogPages - 1) {
				canScrollDown = true;
			}
			drawScrollArrows(canScrollUp, canScrollDown);
			drawOptionLabels(3, 4);
			return;
		}
		
		if (inTitle) {
			updateTransition();
			drawOptionLabels(46, -1);
			return;
		}

		hasDrawn = true;
		prepareFrame();
		int y = 47;
		drawTitle();
		int var = -1;
		int varid = 0;
		boolean canScrollUp = false, canScrollDown = false;
		int footerOption;
		if (highlight > 0) {
			footerOption = 7;
		} else if (inMenu) {
			footerOption = 10;
		} else {
			footerOption = 9;
		}

		switch (cursorX2) {
			case 0:
				for (int var3 = bombCount; var3 < itemCount && var3 - bombCount < confVisi; var3++) {
					int var2 = actionKeys[var3] * 4;
					short textType = configValues[268 + var2];
					short height = configValues[268 + (var2 + 1)];
					short varTag = configValues[268 + (var2 + 2)];
					short labelId = configValues[268 + (var2 + 3)];
					String text = labels[labelId];
					int textColor = 16495403;

					if (textType == 4) {
						String prefix = new StringBuffer().append(text).append(" : ").toString();
						if (saveData[height] == 1) {
							text = new StringBuffer().append(prefix).append(labels[11]).toString();
						} else {
							text = new StringBuffer().append(prefix).append(labels[12]).toString();
						}
					}
					int xLabel = 64;
					if (textType == 5) {
						text = new StringBuffer().append(text).append(" : ").toString();
						// centre label and volume bar together
						int labelWidth = textWidth(1024, text);
						int barX = 64 - (labelWidth + getItemWidth() >> 1) + labelWidth;
						xLabel = barX - (labelWidth >> 1);
						if (height == 0) {
							drawVolumeBar(
									barX,
									y,
									getItemWidth(),
									scaleSize(1024),
									saveData[3]);
						} else {
							drawVolumeBar(
									barX,
									y,
									getItemWidth(),
									scaleSize(1024),
									saveData[height]);
						}
					}
					if (varTag == 1) {
						textColor = 13158600;
					} else if (var3 == currentSelection) {
						textColor = 16252827;

						if (textType == 4) {
							var = 8;
						} else if (textType == 5) {
							if (height == 0) {
								int bizun = 0;
								if (saveData[3] != 0) {
									bizun = 1;
								}
								var = bizun + 11;
							} else {
								int bizun = 0;
								if (saveData[height] != 0) {
									bizun = 1;
								}
								var = bizun + 11;
							}
						} else {
							var = 6;
						}
					}
					colorValue = 0;
					screenGraphics.setColor(textColor);
					drawLabel(1024, text, xLabel, y, 17);

					if ((textType == 5 || textType == 6) && var3 == currentSelection) {
						int labelWidth = textWidth(1024,
								new StringBuffer().append(labels[configValues[268 + ((var2 >> 2) * 4 + 3)]])
								.append(textType == 5 ? " : " : "").toString());
						int extraWidth = 1;
						if (textType == 5) {
							extraWidth = getItemWidth();
						}
						drawSideArrows(true, true, labelWidth + extraWidth + 2 + 2, y);
					}
					y += scaleSize(1024);
				}
				if (bombCount > 0) {
					canScrollUp = true;
				}
				if (bombCount < itemCount - confVisi) {
					canScrollDown = true;
				}
				drawScrollArrows(canScrollUp, canScrollDown);
				drawOptionLabels(var, footerOption);
				return;
			case 1:
				screenGraphics.setColor(16495403);
				drawText(1024, 8, 47, scrollPosition);
				if (scrollPosition > 0) {
					canScrollUp = true;
				}
				if (scrollPosition < maxCursor) {
					canScrollDown = true;
				}
				drawScrollArrows(canScrollUp, canScrollDown);
				drawOptionLabels(-1, footerOption);
				return;
			case 2:
				handleRightKey(leftKeys[highlight]);
				break;
			default:
				break;
		}
	}

	private static void changeOption(int param, int dir) {
		if (param == 0) {
			if (dir == 100) {
				if (saveData[3] > 0) {
					saveData[3] = 0;
				} else {
					saveData[3] = 64;
				}
			} else if (dir > 0) {
				saveData[3] += 8;
				if (saveData[3] > 64) {
					saveData[3] = 0;
				}
			} else {
				saveData[3] -= 8;
				if (saveData[3] < 0) {
					saveData[3] = 64;
				}
			}
			if (saveData[3] == 0) {
				saveData[0] = 0;
			} else {
				saveData[0] = 1;
			}
			setFontIndex(saveData[3]);
			return;
		}
	}

	private static int getItemWidth() {
		return 32;
	}

	// eight rising bars, lit up to the given level (0..64)
	private static void drawVolumeBar(int param, int y, int drawWidth, int height, int level) {
		int param3 = 8;
		int step = (drawWidth << 8) / param3;
		int i = 0;
		while (true) {
			if (i >= param3) {
				return;
			}
			if (level * param3 >> 6 > i) {
				screenGraphics.setColor(-1);
			} else {
				screenGraphics.setColor(-12303292);
			}
			int param6 = (i + 1) * (height - 2) / (param3 + 1);
			if (param6 <= 0) {
				param6 = 1;
			}
			screenGraphics.
				fillRect(param + (i) *(step >> 8),
			y + 1 + (height - 2) - param6,
				(step >> 8) - 1, param6);
			i++;
		}
	}

	// index of the first of ten stored scores that the given score beats, or -1
	private static int findThresholdIndex(int scoreTable, int score) {
		if (currentScriptId != scoreTable || scores == null) {
			loadScores(scoreTable);
		}
		int i = 0;
		while (true) {
			if (i >= 10) {
				return -1;
			}
			if (score > scores[i]) {
				return i;
			}
			i++;
		}
	}
}
