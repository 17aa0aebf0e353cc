package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {

	static final class BulletSlot {
		public String text;

		public boolean isIcon;

		public int color;

		public int posY;

		public int posX;

		public int startTick;

		public int startY;

		public int fillColor;

		public boolean isLargeFont;

		public int blinkPeriod;

		public int duration;

		public int stepY;

		public int speed;

		public int lineCount;

		public int group;
	}

	public static int[] imageIds;

	public static int readPosition;

	public static int readLength;

	public static final byte[] IDAT_CHUNK = "IDAT".getBytes();

	public static byte[] readBuffer = new byte[4096];

	public static byte[] bufferA = new byte[4865];

	public static int bufferALength;

	public static byte[] bufferB = new byte[4865];

	public static int bufferBLength;

	public static Image[] spriteImages = new Image[125];

	public static int spriteCount;

	public static int level = 1;

	private static boolean[] keyDownFlags;

	private static VolumeControl volumeControl;

	private static Sound[] soundClips;

	public static Font boldFont = Font.getFont(64, 1, 8);

	public static int colorValue;

	public static Graphics canvasGraphics = null;

	public static int offsetX = 0;

	public static int canvasWidth = 128;

	public static int canvasHeight = 128;

	public static int lastProcessTick;

	public static int currentTick;

	public static int elapsedTicks;

	public static int endTick;

	public static boolean isGameOver;

	public static int cursorBackup;

	public static boolean flashToggle;

	public static int[] stateValues = new int[4];

	public static byte[] saveData;

	public static short[] sineTable;

	public static int[] levelScores;

	public static boolean isSoundOn;

	public static boolean isLoaded;

	public static byte currentMode;

	public static boolean dirty;

	public static boolean[] collectedFlags = new boolean[20];

	public static Graphics screenGraphics;

	public static int[] gemProgress = new int[5];

	public static int[] gemTargets = new int[5];

	public static int idleTimer;

	public static int currentSelection;

	public static int currentSubIndex;

	public static int cursorX;

	public static int cursorX2;

	public static int cursorY;

	public static int selectItemRow;

	public static int nextMenu;

	public static int pendingSub;

	public static int bossPhase;

	public static int combo;

	public static int pendingCount;

	public static int signEndTick;

	public static int signCurTick;

	public static int currentScriptId;

	public static int glyphCount;

	public static int musicId;

	public static int effectId;

	public static int fadeLevel;

	public static int lineWidth;

	public static int maxCursor;

	public static int dialogPages;

	public static int baseX;

	public static int baseY;

	public static int boxWidth;

	public static int boxHeight;

	public static int boxY;

	public static int boxWidth2;

	public static int activeAnchor;

	public static int cursor;

	public static String playerName;

	public static int maxNameLength;

	public static int lastKeyIndex;

	public static int lastKeyTime;

	public static int keyCharIndex;

	public static byte[] keyCharStart;

	public static byte[] keyChars;

	public static boolean finished;

	public static Random random;

	public static int[] inventoryCounts;

	public static String configKey;

	public static int creditsTick;

	public static int menuTick;

	public static int comboCount;

	public static boolean isTitleShown;

	public static boolean isExitPending;

	public static int overlayCount;

	public static int activeBlock;

	public static boolean isMuted;

	public static int lastEffectTick;

	public static int pulseTime;

	public static int rumbleLevel;

	public static int chargeLevel;

	public static int bonusCount;

	public static int wallCount;

	public static int doorCount;

	public static int switchCount;

	public static int trapCount;

	public static int portalCount;

	public static int highScoreA;

	public static int gemCount;

	public static boolean isFireHeld;

	public static boolean isJumpHeld;

	public static boolean isLeftHeld;

	public static boolean isRightHeld;

	public static boolean isDownHeld;

	public static BulletSlot[] bulletSlots;

	public static int bulletIndex;

	public static int enemyIndex;

	public static int magnetTimer;

	public static int currentFrameTime;

	public static int enemyCount;

	public static int enemyDir;

	public static boolean isAutoPlay;

	public static int boxX;

	public static int boxY2;

	public static int boxWidth3;

	public static int boxHeight2;

	public static boolean isDecodeDone;

	// Multi-tap text entry: repeated presses of the same key within a second cycle its letters.
	private static void handleNameKey(int keyCode) {
		if (isKeyPressed(keyCode, 16)) {
			lastKeyIndex = -1;
			return;
		}
		int keyIndex;
		if ((keyIndex = findKeyIndex(keyCode)) != -1) {
			if (lastKeyIndex == keyIndex && currentTick - lastKeyTime < 1000) {
				if (++keyCharIndex == keyCharStart[keyIndex + 1] - keyCharStart[keyIndex]) {
					keyCharIndex = 0;
				}
				if (playerName.length() > 0) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				String text = playerName;
				playerName = new StringBuffer().append(text).append((char) keyChars[keyCharStart[keyIndex] + keyCharIndex]).toString();
			} else if (lastKeyIndex != keyIndex || currentTick - lastKeyTime >= 1000) {
				keyCharIndex = 0;
				if (playerName.length() == maxNameLength) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				String text = playerName;
				playerName = new StringBuffer().append(text).append((char) keyChars[keyCharStart[keyIndex] + keyCharIndex]).toString();
			}
			lastKeyTime = currentTick;
			lastKeyIndex = keyIndex;
			return;
		}
		if (isKeyPressed(keyCode, 262158)) {
			finished = true;
			return;
		}
		if (isKeyPressed(keyCode, 13)) {
			if (playerName.length() > 0) {
				playerName = playerName.substring(0, playerName.length() - 1);
				keyCharIndex = 0;
				isGameOver = true;
			}
			lastKeyTime = currentTick;
			lastKeyIndex = -1;
		}
	}

	private static int abs(int value) {
		if (value < 0) {
			return -value;
		}
		return value;
	}

	private static int nextPositiveRandom() {
		if (random == null) {
			random = new Random();
		}
		return abs(random.nextInt());
	}

	// Newton iteration for the square root of (value << 8).
	private static int fixedSqrt(int value) {
		int guess = value;
		while (true) {
			if (guess == 0) {
				guess = 1;
			}
			int next = guess + (value << 8) / guess >> 1;
			if (guess - next < 256 && next - guess < 256) {
				return next;
			}
			guess = next;
		}
	}

	private static short[] buildWaveTable(int waveScale, boolean reversePhase) {
		short[] waveTable = new short[512];
		int exponent = 30 - waveScale;
		int index = reversePhase ? 128 : 0;
		long reg2 = 1073741824L;
		long reg3 = 1073660973L;

		waveTable[index] = (short) (reg2 >> (exponent));
		waveTable[index + 1] = (short) (reg3 >> (exponent));
		for (int i = 2; i < 128; ++i) {
			long reg1 = (((reg3 * 2147321946L) >> 30) - reg2);

			waveTable[(index + i) & 511] = (short) (reg1 >> (exponent));
			reg2 = reg3;
			reg3 = reg1;
		}

		for (int i = 127; i >= 0; --i) {
			waveTable[(index + 256 - i) & 511] = (short) (-waveTable[(index + i) & 511]);
		}

		for (int i = 255; i > 0; --i) {
			waveTable[(index + 256 + i) & 511] = (short) (-waveTable[(index + i) & 511]);
		}
		return waveTable;
	}

	private static int textWidth(String s) {
		int cx = 0;
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			int sp = 0;
			if (c == ' ') {
				sp = 1;
			}
			boolean spc = sp != 0;
			if (c >= '0' && c <= '9') {
				cx += frameWidth(97 + (c - '0'));
			} else if (c == '.') {
				cx += 5;
			} else if (spc) {
				cx += 3;
			}

			if (!spc && n < s.length() - 1) {
				cx += 0;
			}
		}

		return cx;
	}

	private static void drawLabel(String arg0, int arg1, int arg2, int arg3) {
		arg2 = arg2 + 7;
		int tw = textWidth(arg0);
		if ((8 & arg3) != 0) {
			arg1 -= tw;
		} else if ((arg3 & 1) != 0) {
			arg1 -= tw >> 1;
		}
		if ((32 & arg3) != 0) {
			arg2 -= 7;
		} else if ((2 & arg3) != 0) {
			arg2 -= 3;
		}

		for (int n = 0; n < arg0.length(); n++) {
			char c;
			int sid = -1;

			if ((c = arg0.charAt(n)) >= '0' && c <= '9') {
				tw = frameWidth(sid = 97 + (c - '0'));
			} else if (c == ' ') {
				arg1 += 3;
			} else if (c == '.') {
				sid = 107;
				tw = 5;
			}

			if (sid != -1) {
				drawSprite(sid, arg1, arg2, 36, 0);
				arg1 += tw;
			}
		}
	}

	private static void initInventory() {
		inventoryCounts = new int[30];

		for (int i = 0; i < 30; i++) {
			int rndNumber = 0;
			for (int c = 0; c < 32; c++) {
				if (randomRange(0, 100) < 50) {
					rndNumber |= (1 << c);
				}
			}
			inventoryCounts[i] = rndNumber;
		}
	}

	private static int pickInventoryCount() {
		return inventoryCounts[randomRange(0, 29)];
	}

	// Formats a number with the separator inserted every three digits.
	private static String formatThousands(int value, String separator) {
		String digits = new StringBuffer().append(value).toString();
		String result = "";
		int length = digits.length();
		for (int n = 0; n < length; n++) {
			result = new StringBuffer().append(digits.charAt(length - n - 1)).append(result).toString();
			if (n % 3 == 2 && n < length - 1) {
				result = new StringBuffer().append(separator).append(result).toString();
			}
		}
		return result;
	}

	private static int randomRange(int arg0, int arg1) {
		return (arg0 + (nextPositiveRandom() % ((arg1 - arg0) + 1)));
	}

	private static int max(int arg0, int arg1) {
		return arg0 > arg1 ? arg0 : arg1;
	}

	private static int min(int arg0, int arg1) {
		return arg0 < arg1 ? arg0 : arg1;
	}

	private static boolean[] newBooleanArray(int length, boolean fillValue) {
		boolean[] array = new boolean[length];
		int i = 0;
		while (i < length) {
			array[i] = fillValue;
			++i;
		}

		return array;
	}

	private static byte[] newByteArray(int length, byte fillValue) {
		byte[] array = new byte[length];
		int i = 0;
		while (i < length) {
			array[i] = fillValue;
			++i;
		}

		return array;
	}

	private static int[] newIntArray(int length, int fillValue) {
		int[] array = new int[length];
		int i = 0;
		while (i < length) {
			array[i] = fillValue;
			++i;
		}

		return array;
	}

	private static void reverseArray(int[] array) {
		int len = 0;
		if ((len = array.length) <= 1) {
			return;
		}

		for (int n = 0; n < len >> 1; n++) {
			int i0 = 0;
			i0 = array[n];
			array[n] = array[len - 1 - n];
			array[len - 1 - n] = i0;
		}
	}

	private static void resetTitleState() {
		isTitleShown = false;
		isExitPending = true;
	}

	private static void clearTitleState() {
		resetTitleState();
	}

	private static void markTitleDirty() {
		isExitPending = true;
	}

	private static void drawTitleIfShown() {
		if (isTitleShown) {
			showMessage(configKey, creditsTick, menuTick, comboCount);
		}
	}

	private static void showMessage(String arg0, int arg1, int arg2, int arg3) {
		showTitle(arg0, 1024, arg1, arg2, arg3);
	}

	private static void showTitle(String arg0, int arg1, int arg2, int arg3, int arg4) {
		layoutBox(arg1, arg0, boxX, boxY2, arg2, arg3, 8, 8, arg4, true);
		isDecodeDone = true;
		configKey = arg0;
		creditsTick = arg2;
		menuTick = arg3;
		comboCount = arg4;
		isTitleShown = true;
	}

	private static void showBoxText(String arg0) {
		showTitle(arg0, 1024, boxWidth3, boxHeight2, 12);
	}

	private static void resetDecodeState() {
		isDecodeDone = false;
		isTitleShown = false;
	}

	private static void drawOverlays() {
		drawPanelFooter();
		drawMenuFrame();
	}

	private static void drawPanelRow(int boxHeightOffset) {
		drawPanelFrame(baseY, baseY + boxHeightOffset, baseX, baseX + boxWidth);
	}

	private static void drawPanelFooter() {
		drawPanelRow(boxHeight);
	}

	private static void drawMenuFrame() {
		if (isExitPending) {
			drawTitleIfShown();
			isExitPending = false;
		}

		screenGraphics.setColor(16777215); // 白色
		colorValue = 0; // 黑色
		drawText(activeAnchor, boxY, boxWidth2, cursor);

		if (isGameOver) {
			boolean upArrow = false;
			if (cursor > 0) {
				upArrow = true;
			}

			boolean downArrow = false;
			if (cursor < maxCursor) {
				downArrow = true;
			}
			drawScrollArrows(upArrow, downArrow);
		}
	}

	private static void handleCursorKey(int keyMask) {
		if (cursor > 0 && isKeyPressed(keyMask, 131082)) {
			moveCursorByLine(3);
			return;
		}

		if (cursor < maxCursor && isKeyPressed(keyMask, 131084)) {
			moveCursorByLine(1);
		}
	}

	private static void clearPendingEffect() {
		overlayCount = -1;
		activeBlock = 0;
		isMuted = false;
		lastEffectTick = -1;
	}

	private static void flushPendingScore() {
		if (overlayCount != -1 && currentFrameTime >= activeBlock) {
			addScoreEvent(overlayCount, scoreFor(overlayCount), 1);
			overlayCount = -1;
		}
	}

	private static void stopAndClearMute() {
		stopEffects();
		clearMute();
	}

	private static void clearMute() {
		isMuted = false;
	}

	private static void scheduleEffect(int arg0, int arg1) {
		overlayCount = arg0;
		activeBlock = currentFrameTime + arg1;
	}

	private static int scoreFor(int arg0) {
		int code = arg0;
		switch (code) {
		case 0:
			code = 100;
			break;

		case 1:
			code = 10;
			break;

		case 2:
			code = 5;
			break;

		case 3:
			code = 9;
			break;

		case 4:
			code = 20;
			break;

		case 5:
			code = 50;
			break;

		case 6:
			code = 40;
			break;

		case 7:
			code = 3;
			break;

		case 9:
			code = 2;
			break;

		case 10:
			code = 1;
			break;

		default:
			code = 0;
			break;
		}

		return code;
	}

	private static void updateSideKey(boolean arg0) {
		if (arg0 && isJumpHeld) {
			isJumpHeld = false;
			if (!isLeftHeld) {
				scheduleTrap(trapCount);
			}
		}

		if (!arg0 && isLeftHeld) {
			isLeftHeld = false;
			if (!isJumpHeld) {
				scheduleTrap(trapCount);
			}
		}
	}

	private static void resetPortalTimer() {
		portalCount = 0;
	}

	private static void resetChargeState() {
		pulseTime = 0;
		rumbleLevel = 0;
		chargeLevel = 0;
		bonusCount = 0;
	}

	private static void startMode(int arg0, boolean arg1) {
		portalCount = 0;
		pulseTime = 0;
		rumbleLevel = 0;
		chargeLevel = 0;
		bonusCount = 0;
		wallCount = 0;

		boolean down = false;
		if (arg0 == 0) {
			down = true;
		}
		isDownHeld = down;
		if (isDownHeld && !arg1) {
			highScoreA = 0;
			gemCount = 0;
		}
	}

	private static void scheduleTrap(int arg0) {
		int delay = 0;
		switch (arg0) {
		case 11:
			delay = 1000;
			break;

		case 12:
			delay = 0;
			break;

		case 13:
			delay = 1000;
			break;

		case 40:
			delay = 2000;
			break;

		case 41:
			delay = 2000;
			break;
		}

		queueEvent(arg0, delay);
	}

	private static void queueEvent(int arg0, int arg1) {
		if ((saveData[5] == 0) || isAutoPlay) {
			return;
		}

		if (!checkEvent(arg0)) {
			return;
		}

		if (pulseTime == 0) {
			pulseTime = arg0;
			rumbleLevel = arg1;
			portalCount = 0;
			return;
		}

		if (chargeLevel == 0) {
			if (rumbleLevel - portalCount > arg1) {
				chargeLevel = pulseTime;
				bonusCount = rumbleLevel - portalCount;
				pulseTime = arg0;
				rumbleLevel = arg1;
				portalCount = 0;
				return;
			}
			chargeLevel = arg0;
			bonusCount = arg1;
		}
	}

	private static void updateEvent() {
		if ((saveData[5] == 0) || isAutoPlay) {
			return;
		}

		portalCount = (portalCount + enemyCount);
		if (pulseTime != 0 && wallCount == 0 && rumbleLevel < portalCount) {
			if (pulseTime != 0) {
				setActiveEvent(pulseTime);
				beginInput();
			}
		}
	}

	private static boolean checkEvent(int arg0) {
		boolean valid = false;
		boolean changed = false;

		if ((arg0 < 11) || (arg0 > 41)) {
			if (arg0 == 100) {
				if (enemyDir >= 1) {
					if (isDownHeld) {
						if (highScoreA == 0) {
							valid = true;
							highScoreA++;
							if (saveData[14] == 0) {
								saveData[14] = 1;
								changed = true;
							}
						}
					}

					else if (saveData[14] == 0) {
						saveData[14] = 1;
						changed = true;
						valid = true;
					}
				}
			}
		}

		else {
			if (isFireHeld && inEventRange(arg0)) {
				if (isDownHeld || arg0 > saveData[13]) {
					valid = true;
					trapCount++;
				}

				if (arg0 > saveData[13]) {
					saveData[13] = (byte) arg0;
					changed = true;
				}
			}
		}

		if (changed) {
			saveProgress();
		}
		return valid;
	}

	private static boolean inEventRange(int arg0) {
		boolean inRange = false;
		if (arg0 >= doorCount && arg0 <= switchCount) {
			inRange = true;
		}
		return inRange;
	}

	private static void setEventRange(int arg0) {
		isFireHeld = true;
		if (arg0 == 0) {
			doorCount = 11;
			switchCount = 13;
		} else if (arg0 == 19) {
			doorCount = 40;
			switchCount = 41;
		} else {
			doorCount = 0;
			switchCount = 0;
			isFireHeld = false;
		}

		trapCount = doorCount;
		portalCount = 0;
		isJumpHeld = false;
		isLeftHeld = false;
		isRightHeld = false;
	}

	private static int getActiveEvent() {
		return pulseTime;
	}

	private static void advanceQueue() {
		pulseTime = chargeLevel;
		rumbleLevel = bonusCount;
		chargeLevel = 0;
		bonusCount = 0;
		wallCount = 0;
	}

	private static void setActiveEvent(int arg0) {
		if (arg0 == 11) {
			isJumpHeld = true;
			isLeftHeld = true;
		} else if (arg0 == 12) {
			isRightHeld = true;
		}

		wallCount = arg0;
	}

	private static void initBulletSlots() {
		bulletSlots = new BulletSlot[10];
		for (int i = 0; i < 10; i++) {
			bulletSlots[i] = new BulletSlot();
		}
		bulletIndex = 0;
		enemyIndex = 0;
	}

	private static void releaseBulletSlots() {
		for (int n = 0; n < 10; n++) {
			bulletSlots[n].text = null;
			bulletSlots[n] = null;
		}
		bulletSlots = null;
		bulletIndex = 0;
		enemyIndex = 0;
	}

	private static void clearBulletIndex() {
		bulletIndex = 0;
		enemyIndex = 0;
	}

	private static void updateBullets() {
		if (enemyIndex <= 0) {
			return;
		}
		int subIndex0 = 0;
		int subIndex1 = 0;
		int subIndex2 = 0;
		int subIndex3 = 0;
		if ((bulletIndex + enemyIndex) < 10) {
			subIndex0 = bulletIndex;
			subIndex1 = (bulletIndex + enemyIndex) - 1;
			subIndex2 = -1;
			subIndex3 = -1;
		} else {
			subIndex0 = bulletIndex;
			subIndex1 = 9;
			subIndex2 = 0;
			subIndex3 = ((bulletIndex + enemyIndex) - 1) - 10;
		}

		for (int i = subIndex0; i <= subIndex1; i++) {
			updateBullet(i);
		}

		if (subIndex2 != -1) {
			for (int i = subIndex2; i <= subIndex3; i++) {
				updateBullet(i);
			}
			return;
		}
	}

	private static void updateBullet(int index) {
		if (currentFrameTime > (bulletSlots[index].startTick + bulletSlots[index].duration)) {
			bulletIndex = ++bulletIndex % 10;
			enemyIndex--;
			return;
		}

		finishBullet(bulletSlots[index]);
	}

	private static void drawBullets() {
		if (enemyIndex == 0) {
			return;
		}

		setClip(0, 0, 128, 112);
		int subIndex0 = 0;
		int subIndex1 = 0;
		int subIndex2 = 0;
		int subIndex3 = 0;
		if ((bulletIndex + enemyIndex) < 10) {
			subIndex0 = bulletIndex;
			subIndex1 = (bulletIndex + enemyIndex) - 1;
			subIndex2 = -1;
			subIndex3 = -1;
		} else {
			subIndex0 = bulletIndex;
			subIndex1 = 9;
			subIndex2 = 0;
			subIndex3 = ((bulletIndex + enemyIndex) - 1) - 10;
		}

		int beginSubIdx0 = 0;
		if (subIndex0 >= 0) {
			beginSubIdx0 = subIndex0;
		}

		for (int i = beginSubIdx0; i <= subIndex1; i++) {
			drawBullet(i);
		}

		if (subIndex2 != -1) {
			int beginSubIdx2 = 0;
			if (subIndex2 >= 0) {
				beginSubIdx2 = subIndex2;
			}
			for (int i = beginSubIdx2; i <= subIndex3; i++) {
				drawBullet(i);
			}
			setClip(0, 0, 128, 128);
			return;
		}

		setClip(0, 0, 128, 128);
	}

	private static void drawBullet(int index) {
		BulletSlot t;

		if (!(t = bulletSlots[index]).isIcon) {
			screenGraphics.setColor(t.color);
			if (t.blinkPeriod != 0 && ((((currentFrameTime - t.startTick) / t.blinkPeriod) & 1) == 1)) {
				colorValue = 0;
			} else {
				colorValue = t.fillColor;
			}

			int fontId = (t.isLargeFont ? 1 : 0) + 1024;
			drawTextAt(fontId, t.text, t.posX >> 16, t.posY >> 16, 33);
			return;
		}

		if (t.blinkPeriod == 0 || ((((currentFrameTime - t.startTick) / t.blinkPeriod) & 1) != 1)) {
			drawLabel(t.text, t.posX >> 16, t.posY >> 16, 33);
		}
	}

	private static void queueText(String arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7,
			int arg8, int arg9, int arg10, int arg11) {
		queueTextEntry(arg0, false, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, false, arg10, arg11);
	}

	private static void queueTextEntry(String arg0, boolean arg1, int arg2, int arg3, int arg4, int arg5, int arg6,
			int arg7, int arg8, int arg9, int arg10, boolean arg11, int arg12, int arg13) {
		StringBuffer sb;

		int texts;

		int rpts = arg12 < 0 ? 2 : arg12;
		int h = arg1 ? 12 : 9;
		int cur;

		// Multi-line text is queued one line per slot.
		if (arg0.indexOf(10) != -1) {
			sb = new StringBuffer();
			texts = arg0.length();
			for (cur = 0; cur < texts; cur++) {
				char c;
				if ((c = arg0.charAt(cur)) != '\n') {
					sb.append(c);
				}

				if (c != '\n' && cur != texts - 1) {
					continue;
				}

				queueText(sb.toString(), arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, rpts, arg13);

				--arg10;
				arg4 += h;
				if (cur >= texts - 1) {
					return;
				}

				sb = new StringBuffer();
			}
		}

		int STATUS_BAR_HEIGHT = 16;
		int tw = measureFontText((arg1 ? 1 : 0) + 1024, arg0);
		int hw = tw >> 1;
		if (arg3 - hw <= 2 + STATUS_BAR_HEIGHT) {
			arg3 = (2 + STATUS_BAR_HEIGHT) + hw + 1;
		} else if (arg3 + hw >= 112) {
			arg3 = (112 - hw) - 1;
		}

		if (!arg11 && arg4 >= 112) {
			return;
		}

		if ((cur = findFreeSlot(rpts, arg13)) < 0) {
			return;
		}

		bulletSlots[cur].text = arg0;
		bulletSlots[cur].isIcon = false;
		bulletSlots[cur].color = arg2;
		bulletSlots[cur].isLargeFont = arg1;
		bulletSlots[cur].posY = arg4 << 16;
		bulletSlots[cur].posX = arg3 << 16;
		bulletSlots[cur].startTick = currentFrameTime;
		bulletSlots[cur].startY = arg4 << 16;
		bulletSlots[cur].duration = arg7;
		bulletSlots[cur].stepY = (arg8 << 16) / arg7;
		bulletSlots[cur].speed = arg9;
		bulletSlots[cur].blinkPeriod = arg5;
		bulletSlots[cur].fillColor = arg6;
		bulletSlots[cur].lineCount = rpts;
		bulletSlots[cur].group = arg13;
	}

	private static void drawNumberAt(int arg0, int arg2, int arg3, int arg4) {
		drawNumberTag(arg0, arg2, arg3, arg4, false);
	}

	private static void drawNumberTag(int rx, int x, int y, int anchor, boolean allowOffscreen) {
		String text = new StringBuffer().append(rx).toString();

		int color = 0;
		switch (anchor) {
		case 1:
			color = 35066;
			break;

		case 2:
			color = 14620692;
			break;

		case 3:
			color = 3264547;
			break;

		case 4:
			color = 16769821; // 黄色
			break;

		default:
			break;

		}

		boolean big = false;
		if (rx > 1000) {
			big = true;
		}

		queueTextEntry(text, big, 16777215, x, y, 0, color, 1750, 24, 1, 1, allowOffscreen, 1, rx);
	}
}
