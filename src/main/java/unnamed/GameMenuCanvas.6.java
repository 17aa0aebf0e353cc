package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {

	public static int[] valueTable;
	public static int valueCount;
	public static int valueOffset;
	public static final byte[] IEND_CHUNK = "IEND".getBytes();
	public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
	public static short[][] paletteTable;
	public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
	public static byte[] readBuffer = new byte[0x1000];
	public static byte[] bufferA = new byte[4865];
	public static int frameCounterA;
	public static byte[] bufferB = new byte[4865];
	public static Image[] spriteImages = new Image[125];
	public static int frameCounter = 0;
	public static int pageIndex = 0;
	public static int keyState = 0;
	public static int levelStep = 1;
	private static Sound[] soundClips;
	public static Font fontSmall = Font.getFont(64, 0, 16);
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static int colorValue;
	public static int hoverItem = -1;
	public static int canvasWidth = 128;
	public static int currentTime;
	public static int endTick;
	public static boolean isGameOver;
	public static boolean flashToggle;
	public static int currentTime2;
	public static int animationTick;
	public static int health;
	public static int ammo;
	public static int frameDelay;
	public static byte[] saveData;
	public static byte[] loadData;
	public static short[] configValues;
	public static boolean isLoaded;
	public static boolean dirty;
	public static int cursorX;
	public static DataInputStream resourceStream;
	public static boolean isFirstRun = true;
	public static long lastTick = 0L;
	public static String[] labels = new String[84];
	public static int[] optionCodes = new int[20];
	public static int menuIndex = 0;
	public static boolean frameDrawn;
	public static Graphics screenGraphics;
	public static Graphics backGraphics;
	public static boolean isInitialized = false;
	public static boolean canRender;
	public static boolean inMenu;
	public static boolean inSubMenu;
	public static GameMenuCanvas instance;
	public static int frameTick;
	public static boolean isWaiting;
	public static boolean inDialog;
	public static int dialogId;
	public static int[] leftKeys = new int[5];
	public static int[] actionKeys = new int[7];
	public static int highlight;
	public static int currentSelection;
	public static int[] scores;
	public static short[] slotValues = new short[80];
	public static int maxCursor;
	public static int coinCount;
	public static int keyCount;
	public static int baseX;
	public static int baseY;
	public static int boxWidth;
	public static int boxHeight;
	public static int boxY;
	public static int boxWidth2;
	public static int buttonWidth;
	public static int activeAnchor;
	public static int cursor;
	public static int checkpointIndex;
	public static int idleTimer;
	public static int hintCount;
	public static int flags;
	public static String playerName;
	public static int creditsTick;
	public static int menuTick;
	public static int comboCount;
	public static boolean isExitPending;
	public static int overlayCount;
	public static int bulletIndex;
	public static int enemyIndex;
	public static int itemIndex;
	public static int effectIndex;
	public static int lastMoveDirection;
	public static int explosionTimer;
	public static int bombTimer;
	public static int laserTimer;
	public static int menuTotalWidth;
	public static int maxLevel;
	public static int magnetTimer;
	public static int currentPage;
	public static int ballCount;
	public static int maxPageSlots;
	public static int brickRows;
	public static int[] bulletTable;
	public static boolean isBossFight;
	public static int brickCols;
	public static int jumpTimer;
	public static int comboCount2;
	public static int dashTimer;
	public static boolean isDashing;
	public static int bonusPoints;
	public static boolean gameOver;
	public static int currentScore;
	public static String bannerText;
	public static boolean isBannerShown;
	public static int bannerTimer;
	public static int hudX;
	public static boolean isHudDirty;
	public static int currentFrameTime;
	public static boolean isBackPressed;
	public static String levelLabel;
	public static int cameraTarget;
	public static int bestScore;
	public static boolean isAutoPlay;
	public static boolean isExiting;
	public static int aimDistance;
	public static int barrelY;
	public static int nextScreen;
	public static String name;
	public static int boxX;
	public static int boxY2;
	public static int boxWidth3;
	public static int boxHeight2;
	public static BulletSlot[] bulletSlots;
	public static int compressedSize;
	public static byte[] bombCount2;
	public static int[] inventoryCounts;
	public static String configKey;

	// Picks a slot in the ring of 10 entries starting at bulletIndex. Once three live slots are
	// found, the one with the lowest priority is reused if it is below the threshold; otherwise
	// -1 is returned. With fewer live slots the ring grows by one.
	private static int findFreeSlot(int isEnemy, int threshold) {
		int allocSlot = -1;
		boolean isMaxBullets = false;
		if (isEnemy == 1) {
			int minTime = -1;
			int slotMinTime = -1;
			int aliveCount = 0;
			int startIdx;
			int endIdx;
			int extStartIdx;
			int extEndIdx;
			if (bulletIndex + enemyIndex < 10) {
				startIdx = bulletIndex;
				endIdx = bulletIndex + enemyIndex - 1;
				extStartIdx = -1;
				extEndIdx = -1;
			} else {
				startIdx = bulletIndex;
				endIdx = 9;
				extStartIdx = 0;
				extEndIdx = bulletIndex + enemyIndex - 1 - 10;
			}

			for (int i = startIdx >= 0 ? startIdx : 0; i <= endIdx && aliveCount < 3; ++i) {
				if (bulletSlots[i].status == 1) {
					++aliveCount;
					if (minTime < 0 || bulletSlots[i].priority < minTime) {
						slotMinTime = i;
						minTime = bulletSlots[i].priority;
					}
				}
			}

			if (extStartIdx != -1 && aliveCount < 3) {
				for (int i = extStartIdx; i <= extEndIdx && aliveCount < 3; ++i) {
					if (bulletSlots[i].status == 1) {
						++aliveCount;
						if (minTime < 0 || bulletSlots[i].priority < minTime) {
							slotMinTime = i;
							minTime = bulletSlots[i].priority;
						}
					}
				}
			}

			if (aliveCount >= 3 && minTime < threshold) {
				allocSlot = slotMinTime;
			} else {
				if (aliveCount < 3) {
					isMaxBullets = true;
				}
			}
		} else {
			isMaxBullets = true;
		}

		if (isMaxBullets) {
			++enemyIndex;
			allocSlot = (bulletIndex + enemyIndex - 1) % 10;
		}

		return allocSlot;
	}

	// Moving slots advance linearly from their start position over the elapsed frame time.
	private static void updateBulletSlot(BulletSlot slot) {
		int state;
		if ((state = slot.moveMode) == 1) {
			slot.position = slot.startPosition - (currentFrameTime - slot.startTime) * slot.speed;
		}
	}

	private static int getPageSlotLimit() {
		return 40;
	}

	private static int getSlotCount() {
		return saveData[7] + 1;
	}

	private static int getCurrentPage() {
		return currentPage;
	}

	private static void setCurrentPage(int page) {
		currentPage = page;
	}

	private static void selectPageAndRefresh(int page) {
		setLevel(page - 1);
		enterMenuState(false);
	}

	private static void advancePage() {
		int pageNum;
		if ((pageNum = getCurrentPage()) < ballCount) {
			setCurrentPage(pageNum + 1);
		} else {
			setCurrentPage(1);
		}

		effectIndex = currentTime;
		lastMoveDirection = 2;
	}

	private static void retreatPage() {
		int pageNum;
		if ((pageNum = getCurrentPage()) > 1) {
			setCurrentPage(pageNum - 1);
		} else {
			setCurrentPage(ballCount);
		}

		effectIndex = currentTime;
		lastMoveDirection = 1;
	}

	private static void handleRepeatInput(boolean force) {
		if (ballCount > 1) {
			if (force || currentTime - itemIndex > 200) {
				itemIndex = currentTime;
				if (isKeyDown(131097)) {
					retreatPage();
				} else {
					if (isKeyDown(131095)) {
						advancePage();
					}
				}
			}
		}
	}

	private static void initMenu() {
		ballCount = getSlotCount();
		maxPageSlots = getPageSlotLimit();
		if (ballCount > maxPageSlots) {
			ballCount = maxPageSlots;
		}

		resetMenuState();
		currentPage = ballCount;
		itemIndex = 0;
		effectIndex = 0;
		explosionTimer = fontMetric(1024);
		fontMetric(1025);
		bombTimer = measureText(1024, "<");
		laserTimer = 47;
		menuTotalWidth = bombTimer * 4 + explosionTimer;
		maxLevel = 64 - (menuTotalWidth >> 1);
		magnetTimer = maxLevel + menuTotalWidth;
	}

	private static void handleMenuKey(int key) {
		handleRepeatInput(true);
		if (hasKeyEvent(key, 262158)) {
			selectPageAndRefresh(currentPage);
			resetMenuState();
		} else {
			if (hasKeyEvent(key, 13)) {
				handleItemAction(14, 1);
			}
		}
	}

	private static void pollMenuInput() {
		handleRepeatInput(false);
	}

	private static void renderMenu() {
		pollMenuInput();
		prepareFrame();
		int titleWidth = measureText(1025, labels[59]);
		screenGraphics.setColor(16495675);
		colorValue = 0;
		drawTextAt(1025, labels[59], 64 - (titleWidth >> 1), 17, 20);
		screenGraphics.setColor(16495403);
		colorValue = 0;
		int pageNum;
		if ((pageNum = getCurrentPage()) < 1) {
			pageNum = 1;
		}

		int tileSize = explosionTimer - explosionTimer % 2;
		boolean leftEnabled = false;
		if (ballCount > 1) {
			leftEnabled = true;
		}

		style: {
			boolean leftActive = leftEnabled;
			int leftX = maxLevel;
			int leftMidY = laserTimer + (tileSize >> 1);
			int leftMidX = maxLevel + (tileSize >> 1);
			int leftY = laserTimer;
			int leftBottomX = maxLevel + (tileSize >> 1);
			int leftBottomY = laserTimer + tileSize;
			int recent = 0;
			if (currentTime - effectIndex < 300) {
				recent = 1;
			}

			int flash = recent;
			if (!leftActive) {
				drawTriangleButton(leftX, leftMidY, leftMidX, leftY, leftBottomX, leftBottomY, leftActive, false);
			} else {
				boolean leftPressed = false;
				if (flash != 0 && lastMoveDirection == 1) {
					leftPressed = true;
				}

				drawTriangleButton(leftX, leftMidY, leftMidX, leftY, leftBottomX, leftBottomY, leftActive, leftPressed);
			}

			String pageText = new StringBuffer().append(pageNum).toString();
			screenGraphics.setColor(16495403);
			colorValue = 0;
			drawTextAt(1024, pageText, maxLevel + (menuTotalWidth >> 1), laserTimer + (explosionTimer >> 3), 17);
			boolean rightEnabled = false;
			if (ballCount > 1) {
				rightEnabled = true;
			}

			boolean rightActive = rightEnabled;
			int rightX = magnetTimer;
			int rightMidY = laserTimer + (tileSize >> 1);
			int rightMidX = magnetTimer - (tileSize >> 1);
			int rightY = laserTimer;
			int rightBottomX = magnetTimer - (tileSize >> 1);
			int rightBottomY = laserTimer + tileSize;
			if (!rightActive) {
				drawTriangleButton(rightX, rightMidY, rightMidX, rightY, rightBottomX, rightBottomY, rightActive, false);
			} else {
				boolean rightPressed = false;
				if (flash != 0 && lastMoveDirection == 2) {
					rightPressed = true;
				}

				drawTriangleButton(rightX, rightMidY, rightMidX, rightY, rightBottomX, rightBottomY, rightActive, rightPressed);
			}

			drawOptionLabels(50, 7);
		}

	}

	private static void drawTriangleButton(int x1, int y1, int x2, int y2, int x3, int y3, boolean enabled,
			boolean pressed) {
		screenGraphics.setColor(0);
		DirectUtils.getDirectGraphics(screenGraphics).fillTriangle(x1 - 1, y1 + 1, x2 - 1, y2 + 1, x3 - 1, y3 + 1,
				screenGraphics.getColor() & 16777215 | -16777216);
		if (pressed) {
			screenGraphics.setColor(16252827);
		} else {
			if (!enabled) {
				screenGraphics.setColor(13158600);
			} else {
				screenGraphics.setColor(16252827);
			}
		}

		DirectUtils.getDirectGraphics(screenGraphics).fillTriangle(x1, y1, x2, y2, x3, y3,
				screenGraphics.getColor() & 16777215 | -16777216);
	}

	private static void initRandomTable() {
		bulletTable = new int[10];

		for (int i = 0; i < 10; ++i) {
			bulletTable[i] = randomRange(0, 1);
		}

		brickRows = 0;
	}

	private static void startNewGame() {
		if (isSoundOn()) {
			configValues[270] = 0;
			showPrompt(true);
		}

		if (saveData[6] == 0) {
			saveData[5] = 1;
			saveData[6] = 1;
			resetProgress();
		}

		initFontMetrics();
		unloadGroup(1);
	}

	private static void handleLeftKey(int key) {
		if (key == 1) {
			pauseGame();
			pushMenu(12);
		} else if (key == 22) {
			enterSubmenu();
		} else if (key == 13) {
			isWaiting = true;
			startGameOver();
		} else if (key == 0) {
			enterMenuState(true);
		}

	}

	private static void prepareFrame() {
		if (!inSubMenu && inMenu && !isExitPending) {
			isExitPending = true;
		}

		drawPanel(false);
	}

	private static void handleCenterKey(int key) {
		if (key == 12) {
			initMenu();
		} else {
			if (key != 14 && key != 13 && key != 17 && key != 16) {
				if (key == 11) {
					isBannerShown = true;
					drawInputField();
				}
			} else {
				clearMenuActive();
			}

		}
	}

	private static void handleRightKey(int key) {
		if (key == 12) {
			renderMenu();
		} else {
			if (key != 14 && key != 13 && key != 17 && key != 16) {
				if (key == 11) {
					drawNameEntry();
				}
			} else {
				drawItemList(key);
			}

		}
	}

	private static void dispatchKeyEvent(int key, int action) {
		if (action == 12) {
			handleMenuKey(key);
		} else {
			if (action != 14 && action != 13 && action != 17 && action != 16) {
				if (action == 11) {
					if (!hasKeyEvent(key, 262175)) {
						return;
					}

					isBannerShown = false;
					if (!isAutoPlay) {
						popMenu();
						pushMenu(13);
					} else {
						popMenu();
						pushMenu(16);
					}
				}

			} else {
				handleKeyAction(key, action);
			}
		}
	}

	private static int nextRandomValue() {
		return bulletTable[++brickRows % 10];
	}

	private static void enterMenuState(boolean fromStart) {
		if (fromStart) {
			loadSettings();
			isExiting = true;
		} else {
			isExiting = false;
		}

		isAutoPlay = false;
		setMenuMode(0);
		isWaiting = true;
	}

	private static void enterSubmenu() {
		isAutoPlay = true;
		setMenuMode(0);
		isWaiting = true;
	}

	private static void showPrompt(boolean enabled) {
		if (enabled) {
			setScriptEntry(1, 3, 1);
		} else {
			setScriptEntry(1, 3, 0);
		}

	}

	private static void drawPanel(boolean skipOverlay) {
		if (!isLoaded) {
			screenGraphics.setColor(9528585);
			screenGraphics.fillRect(0, 0, 128, 128);
		} else {
			brickRows = 0;
			int y = 128;

			int col;
			for (col = 0; col < 128; col += 54) {
				drawSprite(2, col, 128, 36, 0);
			}

			y -= 54;

			while (y > 0) {
				for (col = 0; col < 128; col += 54) {
					drawSprite(nextRandomValue(), col, y, 36, 0);
				}

				y -= 54;
			}

			if (!skipOverlay && !isBackPressed && leftKeys[highlight] == 0 && !inDialog && !inMenu) {
				drawFrameLayers(64, 0, 64, 12, 64, 37, 5, true);
			}

		}
	}

	private static void drawFrameLayers(int x1, int y1, int x2, int y2, int x3, int y3, int offset, boolean shadow) {
		if (shadow) {
			drawSprite(6, x2, y2 + offset + 3, 3, 0);
		}

		drawSprite(5, x1, y1 + offset, 17, 0);
		drawSprite(4, x2, y2 + offset, 17, 0);
		drawSprite(3, x3, y3 + offset, 33, 0);
	}

	private static void startTransition() {
		loadGroup(1);
		jumpTimer = 0;
		comboCount2 = -1;
		dashTimer = 0;
		brickCols = 46;
		isBossFight = false;
		initTransition(0, 100, 0);
	}

	private static void updateTransition() {
		int elapsed;
		int stage;
		dashTimer += endTick;
		if (comboCount2 == -1) {
			isBossFight = false;
			comboCount2 = currentTime;
			if (jumpTimer == 1) {
				comboCount2 -= 2000;
			} else {
				if (jumpTimer == 2) {
					comboCount2 -= 4000;
				}
			}
		}

		elapsed = currentTime - comboCount2;
		stage = computeStageIndex(elapsed, jumpTimer);
		jumpTimer = stage;
		drawTransitionFrame(stage);
	}

	private static boolean tryNextStage() {
		if (jumpTimer < 2) {
			++jumpTimer;
			comboCount2 = -1;
			return true;
		} else {
			comboCount2 = -1;
			return false;
		}
	}

	private static int computeStageIndex(int elapsed, int previous) {
		int stage = 3;
		if (elapsed < 2000) {
			stage = 0;
		} else {
			if (elapsed >= 2000 && elapsed <= 4000) {
				stage = 1;
			} else {
				if (elapsed >= 4000 && elapsed <= 6600) {
					stage = 2;
				}
			}
		}

		if (stage != previous) {
			isBossFight = false;
			dashTimer = 0;
		}

		return stage;
	}

	private static void drawTransitionBase() {
		drawPanel(true);
	}

	private static void drawTransitionFrame(int stage) {
		int x1;
		int y1;
		int x2;
		if (stage == 0) {
			if (!isBossFight) {
				drawTransitionBase();
				x1 = 64;
				y1 = 64;
				drawSprite(7, x1, y1, 3, 0);
				isBossFight = true;
			}
		} else if (stage == 1) {
			if (!isBossFight) {
				drawTransitionBase();
				x2 = 64;
				y1 = 64;
				drawSprite(8, x2, y1, 3, 0);
				isBossFight = true;
			}
		} else if (stage == 2) {
			x1 = 0;
			y1 = 0;
			x2 = 0;
			int y3 = 0;
			drawTransitionBase();
			if (dashTimer < 500) {
				int shift = brickCols * dashTimer / 500;
				x1 += shift;
				x2 += 12 + brickCols;
				y3 += 128 - shift;
				y1 = 0;
				drawFrameLayers(64, x1, 64, x2, 64, y3, 0, false);
			} else {
				if (dashTimer >= 500 && dashTimer < 1000) {
					x1 = 64 + (randomRange(0, 4) - 2);
					y1 = randomRange(0, 6) - 3;
					drawFrameLayers(x1, 0, x1, 12, x1, 37, brickCols + y1, false);
				} else {
					if (dashTimer >= 1000 && dashTimer < 1500) {
						drawFrameLayers(64, 0, 64, 12, 64, 37, brickCols, false);
					} else {
						if (dashTimer >= 1500) {
							int scaleBase = brickCols - 5;
							int scaleAmount = scaleBase * (dashTimer - 1500) / 1000;
							int fade = computeFade(scaleAmount, scaleBase);
							drawFrameLayers(64, 0, 64, 12, 64, 37, brickCols - fade, false);
						}
					}
				}
			}
		} else {
			instance.keyPressee(configValues[14] - 20);
		}

	}

	private static void initFontMetrics() {
		bonusPoints = -1;
		bannerText = "";
		currentScore = -1;
		hudX = 0;

		int width;
		char ch;
		for (ch = 97; ch <= 122; ++ch) {
			if ((width = measureText(0, new StringBuffer().append(ch).toString())) > hudX) {
				hudX = width;
			}
		}

		for (ch = 65; ch <= 90; ++ch) {
			if ((width = measureText(0, new StringBuffer().append(ch).toString())) > hudX) {
				hudX = width;
			}
		}

		if (measureText(0, "_") > hudX) {
			hudX = measureText(0, "_");
		}

		if (measureText(0, "<") > hudX) {
			hudX = measureText(0, "<");
		}

		if (measureText(0, ">") > hudX) {
			hudX = measureText(0, ">");
		}

		measureText(0, "_");
		bannerTimer = 8;
		isBannerShown = false;
		isDashing = false;
	}

	private static void refreshTextInput() {
		if (isAutoPlay) {
			setFontIndex(1);
		} else {
			setFontIndex(0);
		}

		gameOver = canDisplayChar(bestScore);
	}

	private static void commitText() {
		if (gameOver) {
			drawInputField();
			bannerText = runModal(labels[34], bannerText, 27, bannerTimer);
			layoutText(bannerText);
		} else {
			isBannerShown = true;
		}

		isDashing = true;
	}

	private static void layoutText(String text) {
		if (!isAutoPlay) {
			currentScore = submitScore(text, bestScore, 0);
		} else {
			int index = cameraTarget / 1000;
			currentScore = submitScore(text, bestScore, index);
		}

	}

	private static boolean flushPendingInput() {
		boolean pending = false;
		if (isDashing) {
			if (gameOver) {
				if (!isAutoPlay) {
					setNextMenu(13);
				} else {
					setNextMenu(16);
				}
			} else {
				setNextMenu(11);
			}

			pending = true;
		}

		isDashing = false;
		return pending;
	}

	private static boolean canDisplayChar(int index) {
		boolean found = false;
		if (findThresholdIndex(bonusPoints, index) != -1) {
			found = true;
		}

		return found;
	}

	private static void setFontIndex(int fontIndex) {
		if (bonusPoints != fontIndex) {
			bonusPoints = fontIndex;
			loadScores(bonusPoints);
		}

	}

	private static void resetFontIndex() {
		bonusPoints = -1;
		resetHighlight();
	}

	private static int submitScore(String text, int x, int y) {
		return addScore(bonusPoints, text, x, y, 0, "");
	}

	private static void drawInputField() {
		int labelY = boxY2;
		String label = buildLabel(isBannerShown ? labels[37] : labels[36], formatNumber(compressedSize, ","), 1);
		labelY += 8;
		layoutBox(1024, label, boxX, labelY, boxWidth3, boxHeight2, 8, 8, 8, true);
	}

	private static void drawNameEntry() {
		prepareFrame();
		screenGraphics.setColor(16495403);
		colorValue = 0;
		drawTextAt(1025, labels[34], 64, 17, 17);
		int textWidth;
		int boxSize = (textWidth = measureText(0, "_") + hudX * bannerTimer) + 8;
		int boxLeft = 64 - (boxSize >> 1);
		int boxSpacing = (127 - fontMetric(0) - 47 - fontMetric(1024) - 17) / 3;
		int boxTop = 47 + boxSpacing + fontMetric(1024) + 2;
		screenGraphics.setColor(16495403);
		colorValue = 0;
		drawText(activeAnchor, boxY, boxWidth2, cursor);
		if (!isBannerShown) {
			screenGraphics.setColor(9796945);
			screenGraphics.fillRect(boxLeft, boxTop, boxSize, 17);
			screenGraphics.setColor(1769728);
			screenGraphics.drawRect(boxLeft, boxTop, boxSize, 17);
			screenGraphics.setColor(16766084);
			colorValue = 0;
			String nameText = playerName;
			if (currentTime - hintCount > 1000) {
				nameText = new StringBuffer().append(nameText).append('_').toString();
			}

			drawTextAt(0, nameText, boxLeft + (boxSize >> 1), boxTop + 4, 17);
		}

		drawOptionLabels(27, isBannerShown ? -1 : 29);
	}

	private static int lookupTableEntry(int table, int index) {
		Object placeholder = null;
		byte start;
		if (table == 0) {
			start = 62;
		} else {
			start = 102;
		}

		byte len = 40;
		int[] results = loadTable(0, start, len, (int[]) placeholder);
		return results[index];
	}

	private static int lookupAltTableEntry(int table, int index) {
		return table == 0 ? 0 : loadTable(0, 142, 40, (int[]) null)[index];
	}

	private static String getTitleString() {
		return labels[38];
	}

	private static void clearMenuActive() {
		isHudDirty = false;
	}

	private static void handleKeyAction(int key, int action) {
		if (hasKeyEvent(key, 131072) && cursor > 0) {
			moveCursor(4);
		} else {
			if (hasKeyEvent(key, 131074) && cursor < maxCursor) {
				moveCursor(2);
			} else {
				if (handleSelectionKey(key, action)) {
					isHudDirty = false;
				}

			}
		}
	}

	private static void drawItemList(int key) {
		Object placeholder = null;
		screenGraphics.setColor(16495403);
		int priority = keyPriority(key);
		boolean selectKey = isSelectKey(key);
		if (!isHudDirty) {
			String label = buildItemLabel(priority, selectKey);
			layoutBox(1024, label, 8, 47, 112, 81 - fontMetric(0), 1, 1, 8, true);
			if (hasHighlightedEntry()) {
				repeatKeyPress(getScore(), selectKey, getPlayerCount());
			}

			isHudDirty = true;
		}

		drawText(activeAnchor, boxY, boxWidth2, cursor);
		boolean canDecrease = false;
		if (cursor > 0) {
			canDecrease = true;
		}

		boolean canIncrease = false;
		if (cursor < maxCursor) {
			canIncrease = true;
		}

		drawScrollArrows(canDecrease, canIncrease);
		selectMenu(selectKey);
	}

	private static String buildItemLabel(int item, boolean selected) {
		Object placeholder = null;
		setFontIndex(item);
		String text = buildOptionString(selected, item);
		resetFontIndex();
		return text;
	}

	private static String buildOptionString(boolean selected, int item) {
		int selectedIndex = hasHighlightedEntry() ? getScore() : -1;
		int flagState = 0;
		StringBuffer buffer = new StringBuffer();
		String text = labels[getOptionIndex(item)];

		for (int opt = 0; opt < 10; ++opt) {
			if (selected && selectedIndex == opt) {
				buffer.append('\u001b');
				buffer.append(1);
				buffer.append(":");
				flagState = 1;
			} else {
				if (flagState != 0) {
					buffer.append('\u001b');
					buffer.append(2);
					buffer.append(":");
					flagState = 0;
				}
			}

			appendOptionEntry(item, opt, text, buffer);
		}

		String result = buffer.toString();
		return result;
	}

	private static void repeatKeyPress(int count, boolean repeat, int times) {
		if (repeat) {
			for (int i = count * times; i > 0; --i) {
				moveCursor(2);
			}

		}
	}

	private static int getHighlightColor(int variant) {
		if (variant == 1) {
			return 16252827;
		} else {
			return 16495403;
		}
	}

	private static int getMenuSlotId() {
		return 1024;
	}

	private static boolean handleSelectionKey(int key, int action) {
		boolean selectKey;
		if (!(selectKey = isSelectKey(action))) {
			if (hasKeyEvent(key, 13)) {
				handleItemAction(14, 1);
				return true;
			}
		} else if (hasKeyEvent(key, 262158) || hasKeyEvent(key, 131080)) {
			handleItemAction(14, 1);
			return true;
		}

		return false;
	}

	private static int getOptionIndex(int item) {
		int index = 0;
		if (item == 0) {
			index = 1;
		}

		return 43 - index;
	}

}
