/*
 * Runs a complete MIDP tile-shooting puzzle game on one full-screen 128x128 GameCanvas. A worker
 * thread (created in the constructor) loads packed resources, then loops once per frame: it
 * replays queued key events and updates the menus, the multi-tap name entry or the game state
 * machine, then asks the UI thread to paint and waits. Almost all state is in static fields shared
 * by that thread and the paint and key callbacks, with paintDone, repaintRequested and frameDrawn
 * forming the handshake between them. Sprites are raw palette or RGBA frames that are wrapped into
 * in-memory PNG bytes for Image.createImage, and rotated or mirrored variants are made the same
 * way. Menus, texts, sounds and levels are read through index tables in configValues and
 * dataTable, while options, high scores and a saved game are kept in record stores.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class GameMenuCanvas extends GameCanvas implements Runnable {
	/**
	 * Lazily built 256-entry CRC-32 table; updateCrc creates it the first time a PNG chunk is
	 * written.
	 */
	public static int[] crcTable;
	/**
	 * Running CRC of the chunk being written; writeChunk seeds it with -1 and appends its
	 * complement after the chunk body.
	 */
	public static int crcValue;
	/**
	 * Write position in imageBuffer while encodePng builds a PNG from the front of that buffer.
	 */
	public static int pngPosition;
	/**
	 * Byte length of the PNG most recently built by encodePng, passed to Image.createImage.
	 */
	public static int pngSize;
	/**
	 * True when the current frame's palette byte is 255: four bytes per pixel and PNG colour type
	 * 6; otherwise one palette index per pixel and colour type 3.
	 */
	public static boolean isRgbaMode;
	/**
	 * Four-byte PNG chunk type tags, fed both to the output and to the CRC.
	 */
	public static final byte[] chunkIhdr = "IHDR".getBytes();
	public static final byte[] PLTE_TAG = "PLTE".getBytes();
	public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
	public static final byte[] IEND_CHUNK = "IEND".getBytes();
	public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
	/**
	 * One array of RGB565 colours per palette; entry 0 is never read from the resource and stays
	 * 0.
	 */
	public static short[][] paletteTable;
	public static boolean palettesLoaded = false;
	/**
	 * Scratch body for the chunk being written; 4096 bytes hold the largest stored deflate block
	 * (4087 one-byte units) plus its 5-byte header.
	 */
	public static byte[] chunkData = new byte[4096];
	/**
	 * Shared work buffer: a frame's raw pixel bytes are read to its end, and the PNG for it is
	 * written from index 0.
	 */
	public static byte[] imageBuffer = new byte[4865];
	public static int paletteIndex;
	/**
	 * Set by transformPixels so encodePng swaps width and height for the quarter-turn variants;
	 * mirroring and plain frames clear it.
	 */
	public static boolean isTransposed;
	public static int frameWidth;
	public static int frameHeight;
	/**
	 * Untouched copy of the current frame's pixel bytes; every variant is rebuilt from it because
	 * transforms overwrite imageBuffer.
	 */
	public static byte[] originalPixels = new byte[4865];
	/**
	 * Index in imageBuffer where the current frame's pixel data begins.
	 */
	public static int frameBase;
	/**
	 * Image slots: sprite groups fill ranges given by configValues[40..], each followed by its
	 * variants; slot 124 becomes the off-screen playfield image.
	 */
	public static Image[] spriteImages = new Image[125];
	/**
	 * Per slot, the transform code of the image in the next slot, with 15 closing a sprite's
	 * variant list.
	 */
	public static int[] frameLinks = new int[124];
	/**
	 * Distance of the pixel data from frameBase, set by encodePng; the transforms add it to
	 * frameBase.
	 */
	public static int pixelOffset;
	/**
	 * Start time, priority, duration and loop count of the last sound started; playSound compares
	 * against them before interrupting it.
	 */
	public static int soundStartTime = 0;
	public static int soundPriority = 0;
	public static int soundDuration = 0;
	public static int soundLoops = 1;
	/**
	 * Per sound group, whether loadSoundGroup has read it.
	 */
	private static boolean[] groupLoaded;
	private static int currentMidi;
	/**
	 * Raw MIDI bytes per slot, turned into a fresh Player each time one plays.
	 */
	private static byte[][] midiData;
	/**
	 * Listener attached to every MIDI Player; it ignores all events.
	 */
	private static PlayerListener playerListener = new PlayerListener() {
    public final void playerUpdate(Player player, String event, Object data) {}
  };
	private static Player player;
	private static VolumeControl volumeControl;
	private static Sound[] sounds;
	private static int currentSound;
	private static boolean soundInitialized = false;
	/**
	 * By the MIDP Font constants this is a proportional, bold, small font; type 0 selects it.
	 */
	public static Font fontLarge = Font.getFont(64, 1, 8);
	/**
	 * Proportional, bold, medium font, selected by type 1.
	 */
	public static Font fontBold = Font.getFont(64, 1, 0);
	/**
	 * Proportional, plain, large font, selected by type 2.
	 */
	public static Font fontSmall = Font.getFont(64, 0, 16);
	/**
	 * System face, plain, small font, selected by type 16.
	 */
	public static Font smallFont = Font.getFont(0, 0, 8);
	/**
	 * Outline colour drawText uses when the type has bit 0x400; set before most text is drawn.
	 */
	public static int colorValue;
	/**
	 * Cache of the font last set, the frame it was set in and the Graphics it went to, so
	 * setFontStyle can skip repeated setFont calls.
	 */
	public static int currentFont = -1;
	public static int fontFrame = -1;
	public static Graphics canvasGraphics = null;
	/**
	 * Clip rectangle last applied through setClip; callers restore 0,0,128,128 after narrowing it.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int canvasWidth = 128;
	public static int canvasHeight = 128;
	/**
	 * Frames since the last resetTimer; also drives one-pixel jitter on odd frames.
	 */
	public static int frameCount;
	/**
	 * Smoothed clock in ms since startTime, advanced by updateTimer.
	 */
	public static int currentTime;
	/**
	 * Time that passes only while the game screen runs unpaused; resetClock copies it into the
	 * game clock.
	 */
	public static int gameTime;
	/**
	 * Step of currentTime in the last frame, never negative; drives game timers and key repeat.
	 */
	public static int frameDelta;
	/**
	 * Blink phase that flips at most every 300 ms; cursors, arrows and hints blink with it.
	 */
	public static boolean flashToggle;
	public static int lastFlashTime;
	public static boolean timePaused;
	/**
	 * Unsmoothed ms since startTime in the current frame.
	 */
	public static int realTime;
	public static int previousTime;
	public static int sampleCount;
	public static int averageFrameTime;
	public static int startTime;
	/**
	 * Last four realTime stamps, oldest first, used for the average frame time.
	 */
	public static int[] frameTimes = new int[4];
	/**
	 * The 16-byte options record: 0 sound on, 1 vibration, 2 lights, 3 volume (0..64), 5 tips, 6
	 * first-run done, 7 highest level reached, 8 saved game present, 9 saved level, 10 saved start
	 * level, 11 and 12 tip counts, 13 highest level tip seen, 14 bonus tip seen.
	 */
	public static byte[] saveData;
	/**
	 * Per sound id, 1 for MIDI data and 2 for a Sound object; other values are skipped when
	 * loading and ignored by playSound.
	 */
	public static byte[] resourceTypes;
	/**
	 * 368 shorts from the index resource: key lists, text section and sprite group boundaries,
	 * sound slots, menu pages and menu item records.
	 */
	public static short[] configValues;
	/**
	 * 184 ints from the index resource: text offsets, sound offsets, sizes and durations, and blob
	 * file/offset/size triples for levels and backdrops.
	 */
	public static int[] dataTable;
	public static boolean initialized;
	public static boolean isLoaded;
	public static byte currentMode;
	public static boolean dirty;
	public static int loadingDots;
	/**
	 * Stream of the resource opened last by openResource; closeResource nulls it.
	 */
	public static DataInputStream resourceStream;
	public static boolean lightsEnabled = true;
	public static long lastTick = 0L;
	/**
	 * All loaded text strings; sections are filled and cleared as screens need them.
	 */
	public static String[] labels = new String[84];
	/**
	 * Key events waiting for processKeys, stored as key code plus 20, with keyQueuePressed telling
	 * press from release.
	 */
	public static int[] keyQueue = new int[20];
	/**
	 * Held state per stored code 0..79.
	 */
	public static boolean[] keyDown = new boolean[80];
	public static boolean[] keyQueuePressed = new boolean[20];
	public static int keyQueueSize = 0;
	/**
	 * Set by every accepted key event; render waits loop again when a key arrived during the last
	 * yield.
	 */
	public static boolean frameDrawn;
	public static Graphics screenGraphics;
	public static Graphics backGraphics;
	/**
	 * Set just before repaint so paint only draws frames the game thread asked for.
	 */
	public static boolean repaintRequested = false;
	/**
	 * True once paint has finished the requested frame; the game thread spins on it.
	 */
	public static boolean paintDone;
	public static ByteArrayOutputStream byteOut;
	public static DataOutputStream dataOut;
	public static ByteArrayInputStream byteIn;
	public static DataInputStream dataIn;
	/**
	 * True while a game session exists; menus opened then are the in-game menus, and leaving them
	 * resumes the game.
	 */
	public static boolean inMenu;
	/**
	 * True while the game screen (not the menus) is running.
	 */
	public static boolean inSubMenu;
	/**
	 * Makes paint draw the loading view instead of the current screen.
	 */
	public static boolean loadingScreen;
	/**
	 * Set between hideNotify and showNotify; the main loop sleeps while it holds.
	 */
	public static boolean isPaused2;
	/**
	 * Set by updates that need a new frame; the loop then repaints and waits.
	 */
	public static boolean hasRendered;
	public static GameScreen currentScreen;
	public static Thread gameThread;
	public static GameMenuCanvas instance;
	/**
	 * Time of the last key press; the loop idles on lock after ten seconds without one.
	 */
	public static int frameTick;
	/**
	 * Monitor that keyPressed notifies to wake an idling loop.
	 */
	public static Object lock = new Object();
	/**
	 * Set when a normal menu page was painted; only then may the loop idle.
	 */
	public static boolean hasDrawn;
	/**
	 * Makes updateMenuScreen return false so run() leaves the menus.
	 */
	public static boolean isWaiting;
	/**
	 * True during the start-up title sequence.
	 */
	public static boolean inTitle;
	/**
	 * True while a confirmation dialog is shown over the menus.
	 */
	public static boolean inDialog;
	/**
	 * True once the title sequence has been started.
	 */
	public static boolean isHudVisible;
	/**
	 * True once the main menu has been prepared, so it is done only once.
	 */
	public static boolean isDialogOpen;
	public static int dialogId;
	public static String dialogText;
	/**
	 * Open menu ids, the selection to restore per level, and the item ids listed on the current
	 * page.
	 */
	public static int[] menuStack = new int[5];
	public static int[] savedSelections = new int[5];
	public static int[] menuItemIds = new int[7];
	public static int menuStackTop;
	public static int currentSelection;
	public static int itemCount;
	/**
	 * Kind of the current menu page: 0 item list, 1 scrolling text, 2 special page.
	 */
	public static int cursorX2;
	/**
	 * Label id of the current page's title.
	 */
	public static int cursorY;
	/**
	 * First list row on screen; updateMenuScreen keeps the selection inside the visible rows.
	 */
	public static int firstVisibleItem;
	/**
	 * Menu to push on top of the main menu when the menus next open, or -1.
	 */
	public static int nextMenu;
	public static int pendingSub;
	/**
	 * First line shown on a text page.
	 */
	public static int scrollPosition;
	public static int visibleRows;
	/**
	 * Page shown in a confirmation dialog.
	 */
	public static int dialogScroll;
	/**
	 * Score table currently held in scores and names, or -1.
	 */
	public static int currentScriptId;
	/**
	 * Ten score rows, each field ten apart: score, rank, seconds, time stamp, id.
	 */
	public static int[] scores;
	/**
	 * Ten rows of names, followed by ten rows of extra text.
	 */
	public static String[] names;
	/**
	 * String being laid out or drawn; glyph runs index into it.
	 */
	public static String levelName;
	/**
	 * Layout output: six shorts per text run or one short per style marker.
	 */
	public static short[] glyphRuns = new short[960];
	/**
	 * Layout output: the y at which each laid-out line starts.
	 */
	public static short[] lineOffsets = new short[160];
	/**
	 * Layout output: four shorts per embedded image (id, x, y, height).
	 */
	public static short[] animationFrames = new short[80];
	public static int glyphCount;
	/**
	 * Number of shorts used in animationFrames by the last layout.
	 */
	public static int musicId;
	/**
	 * One past the last line a scrolled view may start at while still reaching the end of the
	 * text.
	 */
	public static int effectId;
	/**
	 * Number of entries in lineOffsets after the last layout.
	 */
	public static int fadeLevel;
	/**
	 * Height of the visible text window.
	 */
	public static int lineWidth;
	public static int textHeight;
	/**
	 * Layout mode passed to wrapText.
	 */
	public static int mode;
	/**
	 * Whole lines per page in the last layoutText call, at least 1.
	 */
	public static int angleStep;
	public static int dialogPages;
	/**
	 * Last line index a scrolled text view may start at.
	 */
	public static int maxCursor;
	/**
	 * Font, width, height and text remembered when wrapText is asked to record them, for a later
	 * re-layout.
	 */
	public static int fontSize;
	public static int coinCount;
	public static int keyCount;
	public static String messageText;
	/**
	 * Frame of the current text box, set by layoutBox.
	 */
	public static int baseX;
	public static int baseY;
	public static int boxWidth;
	public static int boxHeight;
	public static int boxY;
	/**
	 * Top y of the text inside the box; boxY holds its left x.
	 */
	public static int textY;
	/**
	 * Widest laid-out line width, used to shrink a box horizontally.
	 */
	public static int widestLineWidth;
	/**
	 * Font type of the text in the current box.
	 */
	public static int activeAnchor;
	/**
	 * First visible line of the current text view.
	 */
	public static int cursor;
	/**
	 * True once a layout has finished; drawText draws nothing before that.
	 */
	public static boolean isBossAlive;
	/**
	 * Name being typed during name entry.
	 */
	public static String playerName;
	/**
	 * True while runNameEntry's loop is running.
	 */
	public static boolean active;
	/**
	 * Maximum length of the typed name.
	 */
	public static int checkpointIndex;
	/**
	 * Digit key of the last multi-tap press and when it happened.
	 */
	public static int lastKeyIndex;
	public static int lastKeyTime;
	/**
	 * Position in the current key's character cycle.
	 */
	public static int keyCharIndex;
	/**
	 * Start offsets of each digit key's characters in multiTapChars, plus one end entry.
	 */
	public static byte[] keyCharStart;
	public static byte[] multiTapChars;
	public static boolean finished;
	public static Random random;
	/**
	 * Thirty random 32-bit words made at start-up.
	 */
	public static int[] inventoryCounts;
	/**
	 * Text, width, height and flags of the message box on screen, kept so relayoutMessageBox can
	 * rebuild it.
	 */
	public static String configKey;
	public static int creditsTick;
	public static int menuTick;
	public static int comboCount;
	/**
	 * True while a message box is up.
	 */
	public static boolean isTitleShown;
	/**
	 * Asks drawMessageText to re-layout the box before drawing it.
	 */
	public static boolean isExitPending;
	/**
	 * Sound id waiting to be played by playPendingSound, or -1.
	 */
	public static int overlayCount;
	/**
	 * Game clock time at which the waiting sound plays.
	 */
	public static int activeBlock;
	public static boolean isMuted;
	/**
	 * Game clock time of the last landing sound tick.
	 */
	public static int lastEffectTick;
	/**
	 * First waiting tip, its delay and the second waiting tip with its delay; 0 means empty.
	 */
	public static int queuedTip;
	public static int queuedTipDelay;
	public static int secondTip;
	public static int secondTipDelay;
	/**
	 * Tip currently on screen, 0 for none.
	 */
	public static int shownTip;
	/**
	 * Range of tip ids belonging to the current level, and the next one to offer.
	 */
	public static int firstLevelTip;
	public static int lastLevelTip;
	public static int nextLevelTip;
	/**
	 * Game time waited for the first queued tip.
	 */
	public static int tipWaitTime;
	public static int bonusTipCount;
	public static int gemCount;
	public static boolean hasLevelTips;
	/**
	 * Tip 11 waits for both an aim move and a shot; tip 12 waits for a rotation.
	 */
	public static boolean awaitingAimMove;
	public static boolean awaitingShot;
	public static boolean awaitingRotate;
	/**
	 * True when the game began at the first level.
	 */
	public static boolean startedAtFirstLevel;
	/**
	 * Ring of ten floating texts; firstFloatingText is the oldest live slot and floatingTextCount
	 * the number live.
	 */
	public static BulletSlot[] floatingTexts;
	public static int firstFloatingText;
	public static int floatingTextCount;
	/**
	 * Last auto-step time and last change time of the level selector, and the direction of that
	 * change (1 down, 2 up).
	 */
	public static int levelKeyRepeatTime;
	public static int levelChangeTime;
	public static int lastMoveDirection;
	/**
	 * Level selector geometry computed by initLevelSelect.
	 */
	public static int selectorFontHeight;
	public static int arrowCharWidth;
	public static int selectorTop;
	public static int selectorWidth;
	public static int selectorLeft;
	public static int selectorRight;
	public static int selectedLevel;
	public static int selectableLevels;
	public static int levelLimit;
	public static int brickRows;
	/**
	 * Ten random sprite ids (0 or 1) for the menu background; brickRows walks through them.
	 */
	public static int[] bulletTable;
	/**
	 * True when the current title frame is already drawn and can stay.
	 */
	public static boolean isTitleFrameDrawn;
	/**
	 * Vertical offset the title logo starts from in its animation.
	 */
	public static int logoIntroOffset;
	public static int titleStage;
	public static int titleStartTime;
	public static int titleStageTime;
	/**
	 * Set after a game ends so the score menu is queued.
	 */
	public static boolean isDashing;
	/**
	 * Score table in use for the game just ended, or -1.
	 */
	public static int bonusPoints;
	/**
	 * True when the final score qualifies for the table.
	 */
	public static boolean gameOver;
	/**
	 * Row the new score landed in.
	 */
	public static int currentScore;
	/**
	 * Name typed for the high score table.
	 */
	public static String bannerText;
	/**
	 * True once name entry is over, or when no entry is needed.
	 */
	public static boolean isBannerShown;
	/**
	 * Maximum name length.
	 */
	public static int bannerTimer;
	/**
	 * Width of the widest single letter or symbol in font 0.
	 */
	public static int hudX;
	/**
	 * True once the score table page has been laid out.
	 */
	public static boolean isHudDirty;
	/**
	 * Game clock that stops while a tip overlay is shown.
	 */
	public static int currentFrameTime;
	/**
	 * Game clock step this frame, at most 200 ms; 0 while paused.
	 */
	public static int clockStep;
	/**
	 * Time and step of the overlay clock, which runs while the game clock is paused.
	 */
	public static int transitionTimer;
	public static int transitionStep;
	public static boolean isClockPaused;
	/**
	 * Start time and current width of the moving loading bar, and the time of the last loading
	 * repaint.
	 */
	public static int loadingBarStart;
	public static int lastLoadingRepaint;
	public static int loadingBarWidth;
	/**
	 * Asks the loading screen to redraw its background.
	 */
	public static boolean isBackdropDirty;
	/**
	 * Set while drawing the loading screen so the menu background leaves out the logo.
	 */
	public static boolean isDrawingLoadingScreen;
	/**
	 * Active effect count and the 120 effect slots.
	 */
	public static int effectCount;
	public static ActorSlot[] effects;
	/**
	 * The 10x10 board; cell index is row*10+column.
	 */
	public static MapTile[] cells;
	/**
	 * Cell indices in paint order, re-sorted whenever cells move.
	 */
	public static int[] cellDrawOrder;
	/**
	 * Slide speed of displaced cells in 16.16 pixels per ms at motion speed 256.
	 */
	public static int slideSpeed;
	/**
	 * Number of cells in motion.
	 */
	public static int itemCount2;
	/**
	 * Members of the group last collected, up to groupLastIndex.
	 */
	public static Cell[] groupCells;
	/**
	 * Cells already visited by a marking flood fill.
	 */
	public static boolean[] markedCells;
	public static int groupLastIndex;
	/**
	 * Tile types that never form groups.
	 */
	public static int[] blockerTypes;
	/**
	 * Lowest and highest tile type that can form groups.
	 */
	public static int colorMin;
	public static int colorMax;
	public static String levelLabel;
	/**
	 * Zero-based level index; levelLabel is its one-based text.
	 */
	public static int currentLevel;
	/**
	 * Number of distinct colours 1..4 on the board.
	 */
	public static int effectVolume;
	/**
	 * Classic mode drop timer: ms between drops, its decrease per drop and tiles per drop.
	 */
	public static int dropInterval;
	public static int dropIntervalStep;
	public static int tilesPerDrop;
	/**
	 * Level time used and allowed, in ms.
	 */
	public static int elapsedTime;
	public static int levelTimeLimit;
	public static boolean isLevelTimerStopped;
	/**
	 * Width in px of the time bar for this level's limit.
	 */
	public static int barMaxWidth;
	/**
	 * Time the last time-attack rewind ended; the bar blinks for 1.25 s after it.
	 */
	public static int lastShotTime;
	/**
	 * Number of type-6 blockers on the board.
	 */
	public static int hitCount;
	/**
	 * Bonus for time left, 120 per second.
	 */
	public static int timeBonus;
	/**
	 * Game clock time when play in this level started.
	 */
	public static int lastHitTime;
	/**
	 * Set when play begins; enables the start blink and the time-attack rewind check.
	 */
	public static boolean autoFlag;
	public static boolean levelCompletePending;
	public static boolean gameCompletePending;
	/**
	 * Level index the game was started from.
	 */
	public static int difficulty;
	/**
	 * Game state: 1 intro, 2 play, 3 shot, 4 swap, 5 level cleared, 6 game over, 7 game complete,
	 * 8 quit.
	 */
	public static int gameState;
	public static int nextGameState;
	public static int previousGameState;
	/**
	 * Game clock time of the last changeState call.
	 */
	public static int stateStartTime;
	/**
	 * Overlay phase: 0 none, 1 entering, 2 shown, 3 leaving; type 1 is a tip box.
	 */
	public static int transitionPhase;
	public static int transitionType;
	public static boolean transitionSkipRequested;
	/**
	 * Time bonus value shown while it counts up, -1 before.
	 */
	public static int shownTimeBonus;
	public static boolean timeBonusCounted;
	/**
	 * Play time at the end of the game, -1 while unset.
	 */
	public static int finalTime;
	/**
	 * True once the tip box has shown its minimum time and may be drawn.
	 */
	public static boolean transitionReady;
	public static int transitionMinTime;
	/**
	 * Score of the running game; compressedSize is the value shown.
	 */
	public static int gameScore;
	/**
	 * Aim position; cursorOnRow true means the aimed line is column cursorColumn, false means row
	 * cursorRow.
	 */
	public static int cursorColumn;
	public static int cursorRow;
	public static boolean cursorOnRow;
	/**
	 * Game clock time of the last aim axis change.
	 */
	public static int axisToggleTime;
	/**
	 * Direction of the last rotation, used to choose the corner pictures.
	 */
	public static boolean rotatedForward;
	/**
	 * Colour of the piece entering from the top or left end.
	 */
	public static int leftLabelIndex;
	/**
	 * Colour of the piece entering from the bottom or right end.
	 */
	public static int colCursorX;
	/**
	 * Colour picked last and how many times in a row it came up.
	 */
	public static int scrollStep;
	public static int scrollLimit;
	/**
	 * Set by the shoot key; resolveRound runs on the next update.
	 */
	public static boolean shootRequested;
	/**
	 * Requests the shot state after the pieces entered the line.
	 */
	public static boolean shotPending;
	/**
	 * Orientation of the line last shot into: true for a column.
	 */
	public static boolean isSolidTop;
	/**
	 * Index of the column or row last shot into.
	 */
	public static int hintCount2;
	/**
	 * The ten tile types of the line being shot into.
	 */
	public static int[] columnsRaw;
	/**
	 * Scratch list of group member cells.
	 */
	public static int[] rowsRaw;
	/**
	 * Requests the swap state.
	 */
	public static boolean swapPending;
	/**
	 * Per colour 1..4, true while no tile of it is on the board.
	 */
	public static boolean[] colorUnseen;
	/**
	 * Game clock time of the next blocker move.
	 */
	public static int deadlineTime;
	/**
	 * Cells blockers moved into during the current move pass; sized to the blocker count.
	 */
	public static int[] dirtyColumns;
	/**
	 * Game clock time of the last drop.
	 */
	public static int lastDropTime;
	/**
	 * Blocker cells hit by the first and second piece, their flags and hit time; -1 for none.
	 */
	public static int firstHitCell;
	public static int firstHitFlags;
	public static int firstHitTime;
	public static int secondHitCell;
	public static int secondHitFlags;
	public static int secondHitTime;
	public static boolean firstHitDone;
	public static boolean secondHitDone;
	/**
	 * Where the first (doorX) or second (doorY) piece is held: a cell index, -2 or -3 for off the
	 * board, or -1 for none.
	 */
	public static int doorX;
	public static int doorY;
	/**
	 * True in time attack mode.
	 */
	public static boolean isTimeAttack;
	/**
	 * Wave table: [0] wave count, then tile counts per wave, then the tile types.
	 */
	public static int[] waveList;
	public static int waveCount;
	public static int waveIndex;
	/**
	 * Index in waveList of the current wave's first tile.
	 */
	public static int waveTileOffset;
	/**
	 * Asks updatePlay to spawn the next wave.
	 */
	public static boolean refillPending;
	/**
	 * When and where the newest bonus tile appeared.
	 */
	public static int newBonusTime;
	public static int newBonusCell;
	/**
	 * Quarter turns of the aim, 0..3.
	 */
	public static int rotation;
	/**
	 * Aim arrow animation frame index, its last step time and whether it animates.
	 */
	public static int aimArrowPhase;
	public static int[] aimArrowFrames;
	public static int aimArrowStepTime;
	public static boolean aimArrowAnimating;
	/**
	 * True when the game was resumed from a save, so the score is kept.
	 */
	public static boolean isExiting;
	/**
	 * True while the shown score is still catching up.
	 */
	public static boolean isScoreCounting;
	/**
	 * Time-attack rewind: bonus, start time, last time the clock was above 0, elapsed time at the
	 * start and whether it runs.
	 */
	public static int rewindBonus;
	public static int rewindStartTime;
	public static int rewindLastTime;
	public static int rewindStartElapsed;
	public static boolean rewindActive;
	/**
	 * Earliest time for the next low-time step.
	 */
	public static int nextWarningTime;
	/**
	 * Blocks shooting while every colour tile is marked.
	 */
	public static boolean dropLocked;
	/**
	 * End requests: time over or full board, whether time really ran out, and quit.
	 */
	public static boolean timeOverPending;
	public static boolean timeOver;
	public static boolean quitPending;
	/**
	 * Beam tip position in 16.16 px.
	 */
	public static int aimX;
	public static int aimY;
	/**
	 * Current beam angle in 16.16 sine-table steps and its per-ms speed.
	 */
	public static int ropeX;
	public static int ropeY;
	/**
	 * Per board row, the column the beam has cleared to.
	 */
	public static int[] ropeLengths;
	/**
	 * Beam tip velocity per ms in 16.16, x and y.
	 */
	public static int waterLevel;
	public static int dashX;
	/**
	 * First and last beam angle of the sweep, in sine-table steps.
	 */
	public static int dashY;
	public static int dashTimer2;
	/**
	 * Number of angle steps the sweep covers.
	 */
	public static int bounceX;
	/**
	 * Time spent in the current beam stage.
	 */
	public static int bounceY;
	/**
	 * Groups cleared during the current beam cycle.
	 */
	public static int bounceTimer;
	/**
	 * Beam glow strength 0..4 and when it last changed.
	 */
	public static int aimDistance;
	public static int beamGlowTime;
	/**
	 * Beam stage 0..3.
	 */
	public static int crateCount;
	/**
	 * Beam stage durations in ms: idle, extend, retract and swing.
	 */
	public static int barrelX;
	public static int barrelY;
	public static int barrelCount;
	public static int nextScreen;
	/**
	 * True once the beam reached the right edge or all rows were cleared.
	 */
	public static boolean isOrbActive;
	/**
	 * Emitter state (0 off, 1 charging, 2 on, 3 fading), time in state and spoke radius.
	 */
	public static int orbX;
	public static int orbY;
	public static int orbValue;
	/**
	 * Pieces in flight are hidden from the ends of the line.
	 */
	public static boolean isFirstPieceHidden;
	public static boolean isSecondPieceHidden;
	/**
	 * Which theme sprite groups 2..5 are loaded.
	 */
	public static boolean isGroup2Loaded;
	public static boolean isGroup3Loaded;
	public static boolean isGroup4Loaded;
	public static boolean isGroup5Loaded;
	/**
	 * First tile sprite and background sprite of the loaded theme.
	 */
	public static int boardSpriteBase;
	public static int backgroundSprite;
	/**
	 * Floor pattern bytes for the board, held only while the static screen is drawn.
	 */
	public static byte[] boardBackdrop;
	/**
	 * Score shown on screen and its formatted text.
	 */
	public static int compressedSize;
	public static String compressedName;
	/**
	 * Default message box position and size.
	 */
	public static int boxX;
	public static int boxY2;
	public static int boxWidth3;
	public static int boxHeight2;
	/**
	 * True while an intro or notice box is shown; the left soft key then shows a label.
	 */
	public static boolean levelNoticeVisible;
	/**
	 * Time bar blink state, interval and last toggle time.
	 */
	public static boolean isTimeBarHidden;
	public static int timeBarBlinkInterval;
	public static int timeBarBlinkTime;
	/**
	 * True once the blink at the start of play has ended.
	 */
	public static boolean isStartBlinkDone;
	/**
	 * Part of the rewind bonus shown so far.
	 */
	public static int rewindBonusShown;
	/**
	 * Set by endGame; updateGame then returns false.
	 */
	public static boolean isGameEnded;
	/**
	 * Current key repeat delay and the time it counts from.
	 */
	public static int keyRepeatDelay;
	public static int keyRepeatTime;
	/**
	 * 512-entry sine table scaled so 16384 is 1.0; index+128 gives the cosine.
	 */
	public static short[] sineTable;



    // Builds the CRC-32 lookup table used for PNG chunk checksums.
    private static void initCrcTable() {
        crcTable = new int[256];

        int mask;
        int bit;
        int crc;
        for(int index = 0; index < 256; ++index) {
            crc = index;

            for(bit = 0; bit < 8; ++bit) {
                mask = 0;
                if((crc & 1) != 0) {
                    // -306674912 is 0xEDB88320, the reflected CRC-32 polynomial; it is xored in
                    // whenever the bit shifted out is 1.
                    mask = -306674912;
                }

                crc = mask ^ crc >>> 1;
            }

            crcTable[index] = crc;
        }

    }

    /**
     * Folds the first length bytes of data into crcValue; writeChunk seeds it with -1 and writes
     * its complement, so the CRC covers the chunk type and data as PNG requires.
     */
    private static void updateCrc(byte[] data, int length) {
        if(crcTable == null) {
            initCrcTable();
        }

        for(int index = 0; index < length; ++index) {
            // The xor may sign-extend the byte, but masking with 255 keeps the table index in
            // 0..255.
            crcValue = crcTable[(crcValue ^ data[index]) & 255] ^ crcValue >>> 8;
        }

    }

    /**
     * Writes value most significant byte first into chunkData, the byte order PNG uses for sizes
     * and checksums.
     */
    private static void writeBigEndianInt(int offset, int value) {
        chunkData[offset] = (byte)(value >>> 24);
        chunkData[offset + 1] = (byte)(value >>> 16 & 255);
        chunkData[offset + 2] = (byte)(value >>> 8 & 255);
        chunkData[offset + 3] = (byte)(value & 255);
    }

    /**
     * Copies bytes into imageBuffer at pngPosition and advances it; callers keep the whole PNG
     * within imageBuffer.
     */
    private static void appendBytes(byte[] sourceArray, int numBytesToAppend) {
        for (int i = 0; i < numBytesToAppend; i++) {
            imageBuffer[pngPosition++] = sourceArray[i];
        }
    }


    private static void appendInt(int value)
    {
        imageBuffer[pngPosition++] = (byte) (value >>> 24);
        imageBuffer[pngPosition++] = (byte) (value >>> 16);
        imageBuffer[pngPosition++] = (byte) (value >>> 8);
        imageBuffer[pngPosition++] = (byte) (value);
    }

    /**
     * Emits one PNG chunk: length, type, the first chunkLength bytes of chunkData, then the CRC of
     * type plus data. The body always comes from chunkData, so callers fill it before each call
     * and may reuse it right after.
     */
    private static void writeChunk(byte[] chunkType, int chunkLength) {
        crcValue = -1;
        appendInt(chunkLength);
        appendBytes(chunkType, 4);
        appendBytes(chunkData, chunkLength);
        updateCrc(chunkType, 4);
        updateCrc(chunkData, chunkLength);
        appendInt(~crcValue);
    }

    /**
     * Wraps the frame at srcOffset in imageBuffer into a complete PNG written from imageBuffer[0],
     * and returns the offset just past the pixel bytes it read. The pixel format follows
     * paletteIndex, and width and height swap when isTransposed. The image data is an uncompressed
     * zlib stream: the two-byte header in its own IDAT, stored deflate blocks in more IDATs, and
     * the Adler-32 in a last IDAT, so no compressor is needed. The raw frame lies at the buffer's
     * end, so output can grow from the front.
     */
    private static int encodePng(int srcOffset) throws Exception {
        int adlerHigh = 0;
        int width;
        int height;
        int paletteId;
        int channel;
        int byteValue;
        int remainingPixels;
        int chunkSize;
        int pixelCounter;
        int i;

        int adlerLow;

        pngPosition = 0;

        // PNG signature bytes.
        appendBytes(new byte[] {-119, (byte) 'P', (byte) 'N', (byte) 'G', 13, 10, 26, 10}, 8);


        width = isTransposed ? frameHeight : frameWidth;
        height = isTransposed ? frameWidth : frameHeight;
        paletteId = paletteIndex;
        writeBigEndianInt(0, width);
        writeBigEndianInt(4, height);
        // IHDR body: width, height, bit depth 8, colour type at [9], then compression, filter and
        // interlace methods all 0.
        chunkData[8] = 8;

        isRgbaMode = paletteId == 255;

        if (isRgbaMode) {
            chunkData[9] = 6;
        } else {
            chunkData[9] = 3;
        }

        chunkData[10] = 0;
        chunkData[11] = 0;
        chunkData[12] = 0;
        writeChunk(chunkIhdr, 13);

        // Entries from 1 up are widened from RGB565 by copying each channel's top bits into the
        // low bits, so 31 becomes 248+7=255 and 0 stays 0. Entry 0's bytes are left as
        // chunkData[0..2], which still hold the high bytes of the width written for IHDR.
        if (paletteId != 255) {
            for (i = 1; i < paletteTable[paletteId].length; i++) {

                byteValue = paletteTable[paletteId][i];

                channel = (byteValue >> 11) & 0x1F;
                chunkData[i * 3] = (byte) ((channel << 3) + (channel >> 2));
                channel = (byteValue >> 5) & 0x3F;
                chunkData[i * 3 + 1] = (byte) ((channel << 2) + (channel >> 4));
                channel = byteValue & 0x1F;
                chunkData[i * 3 + 2] = (byte) ((channel << 3) + (channel >> 2));
            }
            writeChunk(PLTE_TAG, paletteTable[paletteId].length * 3 + 3);

            // A one-byte tRNS gives alpha only to palette entry 0, taken from chunkData[0]; for
            // widths below 16777216 that is the 0 written for IHDR, so index 0 is fully
            // transparent and the other entries stay opaque.
            writeChunk(PNG_TRNS_TYPE, 1);
        }

        pixelOffset = srcOffset - frameBase;
        // 0x78 0xDA is a zlib stream header; it goes out as its own two-byte IDAT.
        chunkData[0] = 120;
        chunkData[1] = -38;
        writeChunk(IDAT_CHUNK, 2);

        // Image data goes out as stored (uncompressed) deflate blocks with an Adler-32 trailer;
        // every row starts with filter byte 0.
        adlerLow = 1;

        // Each row is one filter byte plus width pixel units, e.g. an 8x4 frame gives (8+1)*4 = 36
        // units.
        int totalDataSize = ( width + 1 ) * height;
        remainingPixels = totalDataSize;

        pixelCounter = 0;
        do {
            chunkSize = remainingPixels;
            // Block sizes are capped so a block and its 5-byte header fit in chunkData: 4087
            // one-byte units, or 1015 RGBA units of up to four bytes (4060 bytes).
            if (isRgbaMode && chunkSize > 1015) {
                chunkSize = 1015;
            } else if (chunkSize > 4087) {
                chunkSize = 4087;
            }

            int unitCount = chunkSize;

            remainingPixels -= chunkSize;

            if (isRgbaMode) {
                chunkSize = 0;

                int r, g, b, a;
                int unit = 0;
                while (unit < unitCount) {
                    byteValue = 0;

                    // Unit positions that are multiples of width+1 are the row's filter byte and
                    // stay 0 (no filter); other units consume one source pixel.
                    if (pixelCounter % (width + 1) != 0) {
                        r = imageBuffer[srcOffset++];
                        g = imageBuffer[srcOffset++];
                        b = imageBuffer[srcOffset++];
                        a = imageBuffer[srcOffset++];

                        if (a < 0) {
                            a += 256;
                        }

                        if (b < 0) {
                            b += 256;
                        }

                        if (g < 0) {
                            g += 256;
                        }

                        if (r < 0) {
                            r += 256;
                        }

                        // The first three source bytes go out in reverse order (third, second,
                        // first), each also added to the Adler-32 sums; the fourth follows below.
                        chunkData[chunkSize + 5] = (byte) b;
                        adlerLow += b;
                        adlerHigh += adlerLow;
                        adlerLow %= 65521;
                        adlerHigh %= 65521;
                        ++chunkSize;

                        chunkData[chunkSize + 5] = (byte) g;
                        adlerLow += g;
                        adlerHigh += adlerLow;
                        adlerLow %= 65521;
                        adlerHigh %= 65521;
                        ++chunkSize;

                        chunkData[chunkSize + 5] = (byte) r;
                        adlerLow += r;
                        adlerHigh += adlerLow;
                        adlerLow %= 65521;
                        adlerHigh %= 65521;
                        ++chunkSize;

                        // The fourth byte, or 0 for a filter byte, is written by the code shared
                        // with the filter case.
                        byteValue = a;
                    }

                    ++pixelCounter;
                    chunkData[chunkSize + 5] = (byte) byteValue;

                    if (byteValue < 0) {
                        byteValue += 256;
                    }

                    adlerLow += byteValue;
                    adlerHigh += adlerLow;
                    adlerLow %= 65521;
                    adlerHigh %= 65521;

                    ++unit;
                    ++chunkSize;
                }
            } else {
                for (i = 0; i < unitCount; ++i) {
                    byteValue = 0;

                    if (pixelCounter % (width + 1) != 0) {
                        byteValue = imageBuffer[srcOffset++];
                    }

                    ++pixelCounter;
                    chunkData[i + 5] = (byte) byteValue;

                    if (byteValue < 0) {
                        byteValue += 256;
                    }

                    adlerLow += byteValue;


                    adlerHigh += adlerLow;

                    adlerLow %= 65521;
                    adlerHigh %= 65521;
                }
            }

            // BFINAL is set only on the block that uses up the remaining units.
            if (remainingPixels == 0) {
                chunkData[0] = 1;
            } else {
                chunkData[0] = 0;
            }

            // Stored-block header: LEN little-endian then its ones' complement NLEN; chunkSize
            // counts bytes here, not units.
            chunkData[1] = (byte) (chunkSize & 0xFF);
            chunkData[2] = (byte) (chunkSize >>> 8 & 0xFF);
            chunkData[3] = (byte) (0xFFFF - chunkSize & 0xFF);
            chunkData[4] = (byte) (0xFFFF - chunkSize >>> 8 & 0xFF);
            writeChunk(IDAT_CHUNK, chunkSize + 5);
        } while (remainingPixels > 0);

        // Adler-32 of the uncompressed data: high sum in the upper 16 bits, low sum (which starts
        // at 1) in the lower.
        writeBigEndianInt(0, (adlerHigh << 16) + adlerLow);

        writeChunk(IDAT_CHUNK, 4);

        writeChunk(IEND_CHUNK, 0);

        pngSize = pngPosition;
        return srcOffset;
    }

    /**
     * Reads the "p" resource once: a count byte, then for each palette an entry-count byte
     * followed by that many minus one RGB565 shorts, since entry 0 is not stored. After a read
     * error palettesLoaded stays false, so the next loadGroup reads again.
     */
    private static void loadPalettes() {
        if(!palettesLoaded) {
            try {
                openResource("p", 0L);
                int paletteCount = resourceStream.readByte();
                // readByte is signed; adding 256 maps counts of 128..255 back from negative
                // values.
                if(paletteCount < 0) {
                    paletteCount += 256;
                }

                paletteTable = new short[paletteCount][];

                for(int palette = 0; palette < paletteCount; ++palette) {
                    int colorCount = resourceStream.readByte();
                    if(colorCount < 0) {
                        colorCount += 256;
                    }

                    paletteTable[palette] = new short[colorCount];

                    for(int color = 1; color < colorCount; ++color) {
                        paletteTable[palette][color] = resourceStream.readShort();
                    }
                }

                palettesLoaded = true;
            } catch (Exception ignored) {
            }
        }

    }
    private static Image decodeImage(byte[] rawData, int offset, int length)
    {
        return Image.createImage(rawData, offset, length);
    }

    /**
     * Keeps an untouched copy of the frame's pixel bytes because each transform writes its result
     * over the same region of imageBuffer.
     */
    private static void copyFromBuffer(int frameStart, int length) {
        frameBase = frameStart;
        for(int i = 0; i < length; i++) {
            originalPixels[i] = imageBuffer[i + frameStart];
        }
    }

    /**
     * Rewrites the frame at frameBase+pixelOffset as a mirror of originalPixels, keeping width and
     * height. Reading is sequential; the start, per-pixel step and end-of-row jump set the
     * direction. With only flipHorizontal the writer starts at the end of row 0, steps back, and
     * after each row jumps 2*width forward (from -1 to 2*width-1, the end of row 1). With only
     * flipVertical it starts on the last row and jumps back 2*width; with both it runs backwards
     * through the frame, a half turn.
     */
    private static void mirrorPixels(boolean flipHorizontal, boolean flipVertical) {
        isTransposed = false;
        int xDirection = 1;
        int jumpOffset = 0;
        int writePosition = frameBase + pixelOffset;
        int readPosition = pixelOffset;


        if (flipHorizontal) {
            xDirection = -1;
            writePosition += isRgbaMode ? (frameWidth - 1) * 4 : (frameWidth - 1);
            if (!flipVertical) {
                jumpOffset = frameWidth * 2;
            }
        }
        if (flipVertical) {
            writePosition += isRgbaMode ? frameWidth * (frameHeight - 1) * 4 : frameWidth * (frameHeight - 1);
            if (!flipHorizontal) {
                jumpOffset = -frameWidth * 2;
            }
        }


        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                // Copy the primary component of the pixel.
                imageBuffer[writePosition] = originalPixels[readPosition];

                // If in RGBA mode, copy the additional components.
                if (isRgbaMode) {
                    imageBuffer[writePosition + 1] = originalPixels[readPosition + 1];
                    imageBuffer[writePosition + 2] = originalPixels[readPosition + 2];
                    imageBuffer[writePosition + 3] = originalPixels[readPosition + 3];

                    writePosition += 4 * xDirection;
                    readPosition += 4;
                } else {
                    writePosition += xDirection;
                    readPosition++;
                }
            }

            // RGBA frames use four bytes per pixel, so the row jump is scaled by 4 too.
            writePosition += isRgbaMode ? 4 * jumpOffset : jumpOffset;
        }
    }

    /**
     * Writes originalPixels column by column, so each source row becomes an output column, and
     * marks the frame transposed so encodePng swaps width and height. A step of strideMultiplier
     * (frameHeight) moves down one output row; after a source row the jump -width*height+1 returns
     * to the top, one column right. With no flags this maps source (x, y) to output column y, row
     * x; flipHorizontal fills columns from the right, flipVertical fills each column from the
     * bottom, and both combine the two.
     */
    private static void transformPixels(boolean flipHorizontal, boolean flipVertical) {
        isTransposed = true;
        int strideMultiplier = frameHeight;
        int jumpOffset = -frameWidth * frameHeight + 1;
        int writePosition = frameBase + pixelOffset;
        int readPosition = pixelOffset;


        imageBuffer[frameBase] = originalPixels[2];
        imageBuffer[frameBase + 1] = originalPixels[3];
        imageBuffer[frameBase + 2] = originalPixels[0];
        imageBuffer[frameBase + 3] = originalPixels[1];

        if (flipHorizontal && flipVertical) {
            strideMultiplier = -frameHeight;
            jumpOffset = frameHeight * frameWidth - 1;
            writePosition += isRgbaMode ? (frameWidth * frameHeight - 1) * 4 : frameWidth * frameHeight - 1;
        } else if (flipHorizontal) {
            jumpOffset = -frameHeight * frameWidth - 1;
            writePosition += isRgbaMode ? (frameHeight - 1) * 4 : frameHeight - 1;
        } else if (flipVertical) {
            jumpOffset = frameHeight * frameWidth + 1;
            strideMultiplier = -frameHeight;
            writePosition += isRgbaMode ? frameHeight * (frameWidth - 1) * 4 : frameHeight * (frameWidth - 1);
        }


        for (int i = 0; i < frameHeight; i++) {
            for (int j = 0; j < frameWidth; j++) {

                imageBuffer[writePosition] = originalPixels[readPosition];

                if (isRgbaMode) {
                    imageBuffer[writePosition + 1] = originalPixels[readPosition + 1];
                    imageBuffer[writePosition + 2] = originalPixels[readPosition + 2];
                    imageBuffer[writePosition + 3] = originalPixels[readPosition + 3];

                    writePosition += 4 * strideMultiplier;
                    readPosition += 4;
                } else {
                    writePosition += strideMultiplier;
                    readPosition++;
                }
            }
            writePosition += isRgbaMode ? 4 * jumpOffset : jumpOffset;
        }
    }

    /**
     * Builds one variant of the frame last read by readFrame and leaves it as PNG bytes at the
     * start of imageBuffer. Codes 2, 4 and 5 mirror; 1, 3, 6 and 7 transpose, the same four codes
     * for which drawImage swaps width and height. Any other code re-encodes the frame unchanged.
     * The first loop restores the pixelOffset bytes before the pixel data, none when pixelOffset
     * is 0.
     */
    private static void applyTransform(int transformType) throws Exception {
        for(int i = 0; i < pixelOffset; ++i) {
            imageBuffer[i + frameBase] = originalPixels[i];
        }

        switch(transformType) {
            case 1:
                transformPixels(true, false);
                break;
            case 2:
                mirrorPixels(true, true);
                break;
            case 3:
                transformPixels(false, true);
                break;
            case 4:
                mirrorPixels(true, false);
                break;
            case 5:
                mirrorPixels(false, true);
                break;
            case 6:
                transformPixels(false, false);
                break;
            case 7:
                transformPixels(true, true);
                break;
            default:
                break;
        }

        encodePng(frameBase);
    }

    // Resolves a sprite id to its image slot; a non-zero variant walks the transform links.
    private static int lookupFrame(int spriteId, int variant) {
        // Ids from 112 up are image slots used directly, such as the off-screen image 124; lower
        // ids go through the table at configValues[48].
        if(spriteId >= 112) {
            return spriteId;
        } else {
            int slot = configValues[48 + spriteId];
            // The walk returns the slot after the link that matches variant, or the last variant
            // when the code is not listed. For example, with links 4, 2, 15 starting at slot 30,
            // variant 2 returns 32 and variant 7 returns 32 as well.
            if(variant != 0) {
                int link;
                do {
                    if((link = frameLinks[slot]) == 15) {
                        return slot;
                    }

                    ++slot;
                } while(link != variant);

                return slot;
            } else {
                return slot;
            }
        }
    }

    /**
     * Height of the sprite's untransformed image.
     */
    private static int getSpriteHeight(int spriteId) {
        spriteId = lookupFrame(spriteId, 0);
        return spriteImages[spriteId].getHeight();
    }

    /**
     * Width of the sprite's untransformed image.
     */
    private static int getSpriteWidth(int spriteId) {
        spriteId = lookupFrame(spriteId, 0);
        return spriteImages[spriteId].getWidth();
    }

    /**
     * Loads sprite group groupId from resource "g" plus the id into slots configValues[40+groupId]
     * up to configValues[41+groupId], each readFrame returning the slot after the frame and its
     * variants. A filled first slot means the group is already loaded, so repeated calls cost
     * nothing. Palettes are loaded first because frames refer to them; an error stops loading and
     * leaves the remaining slots empty.
     */
    private static void loadGroup(int groupId) {
        int spriteIndex = configValues[40 + groupId];
        loadPalettes();
        if (spriteImages[spriteIndex] != null) {
            return;
        }
        try {
            openResource(new StringBuffer("g").append(groupId).toString(), 0L);
            while (spriteIndex < configValues[40 + (groupId + 1)]) {
                loadingProgress(2, spriteIndex);
                spriteIndex = readFrame(spriteIndex);
            }
            closeResource();
        } catch (Exception groupException) {
        }
    }

    /**
     * Drops the group's images so they can be collected; the next loadGroup reads them again.
     */
    private static void unloadGroup(int groupId) {
        for(int slot = configValues[40 + groupId]; slot < configValues[40 + (groupId + 1)]; ++slot) {
            spriteImages[slot] = null;
        }

    }

    /**
     * Reads one frame (width, height, palette byte, pixel bytes), turns it into an Image in slot,
     * then reads a byte whose low four bits count variants, followed by one transform code per
     * variant. Each variant goes into the next slot with its code in frameLinks, and 15 ends the
     * list. Returns the slot after the last image written, which is where the next frame goes;
     * after an error it returns slot+1.
     */
    private static int readFrame(int slot) {
        try {
            frameWidth = resourceStream.readUnsignedShort();
            frameHeight = resourceStream.readUnsignedShort();
            paletteIndex = resourceStream.readUnsignedByte();
            // Palette 255 means four bytes per pixel, e.g. a 10x12 RGBA frame is 480 bytes;
            // indexed frames use one byte per pixel.
            int dataLength = (paletteIndex == 255 ? frameWidth * 4 : frameWidth) * frameHeight;
            int dataStart;
            // Pixels go to the end of imageBuffer so encodePng can write the PNG from index 0 of
            // the same buffer.
            readFully(dataStart = 4865 - dataLength - 1, dataLength, imageBuffer);
            isTransposed = false;
            copyFromBuffer(dataStart, dataLength);
            encodePng(dataStart);
            spriteImages[slot] = decodeImage(imageBuffer, 0, pngSize);
            int transformCount;
            if ((transformCount = resourceStream.readByte() & 15) > 0) {
                int[] transforms = new int[transformCount];

                for (int index = 0; index < transformCount; ++index) {
                    transforms[index] = resourceStream.readByte();
                }

                for (int index = 0; index < transformCount; ++index) {
                    applyTransform(transforms[index]);
                    spriteImages[slot + 1] = decodeImage(imageBuffer, 0, pngSize);
                    frameLinks[slot] = transforms[index];
                    ++slot;
                }

                frameLinks[slot] = 15;
            }
        } catch (Exception ignored) {
        }

        return slot + 1;
    }


  /**
   * Draws sprite id image at (x, y) for the given MIDP anchor bits. The anchor maths is done here
   * on the untransformed size (swapped for the transposing codes), then the stored variant chosen
   * by lookupFrame is drawn from its top-left with anchor 0.
   */
  private static void drawImage(int image, int x, int y, int anchor, int transform) {
    int width = getSpriteWidth(image);
    int height = getSpriteHeight(image);
    // these transforms swap the image's width and height
    if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
      int swap = width;
      width = height;
      height = swap;
    }
    int left = x - anchorOffsetX(anchor, width);
    int top = y - anchorOffsetY(anchor, height);
    int transformed = lookupFrame(image, transform);
    screenGraphics.drawImage(spriteImages[transformed], left, top, 0);
  }

  /**
   * Creates a blank mutable image in slot index for off-screen drawing.
   */
  private static void createImage(int index, int width, int height) {
    spriteImages[index] = Image.createImage(width, height);
  }

  /**
   * Points every drawing helper at the image in slot index until resetTarget puts back the canvas
   * Graphics.
   */
  private static void setTargetImage(int index) {
    screenGraphics = spriteImages[index].getGraphics();
  }

  private static void resetTarget() {
    screenGraphics = backGraphics;
  }

  /**
   * Maps the 0..64 volume scale to VolumeControl's 0..100 as (v*100>>6)*256>>8, e.g. 48 gives 75
   * and 64 gives 100, clamping anything outside. Does nothing when no MIDI player exists.
   */
  private static void setVolume(int volume) {
    if (player != null) {
      int level;
      if ((level = (volume * 100 >> 6) * 256 >> 8) > 100) {
        level = 100;
      } else if (level < 0) {
        level = 0;
      }
      volumeControl = (VolumeControl) player.getControl("VolumeControl");
      volumeControl.setLevel(level);
    }
  }

  /**
   * Prepares sound storage for one group and no Sound slots; loadSoundGroup runs it on first use.
   */
  private static void initSound() {
    player = null;
    currentMidi = -1;
    groupLoaded = new boolean[1];
    midiData = new byte[1][];
    sounds = new Sound[0];
    currentSound = -1;
    for (int i = 0; i < 1; i++) {
      groupLoaded[i] = false;
    }
    soundInitialized = true;
  }

  /**
   * Reads the ids of a sound group from resource "s", starting at dataTable[4+first], where first
   * is configValues[161+group] and the count configValues[160+group]. Type 1 keeps raw MIDI bytes
   * for later Players, type 2 builds a Sound, anything else is skipped by its size in
   * dataTable[26+id]; configValues[162+id] is the storage slot. Any error leaves the group
   * unmarked so it can be read again.
   */
  private static void loadSoundGroup(int group) {
    if (!soundInitialized) {
      initSound();
    }
    if (groupLoaded[group]) {
      return;
    }
    short first = configValues[161 + group];
    short count = configValues[160 + group];
    int offset = dataTable[4 + first];
    try {
      openResource("s", offset);
      for (int id = first; id < first + count; id++) {
        loadingProgress(3, id);
        byte type = resourceTypes[id];
        int size = dataTable[26 + id];
        switch (type) {
        case 1:
          {
            short slot = configValues[162 + id];
            midiData[slot] = new byte[size];
            readFully(0, size, midiData[slot]);
            break;
          }
        case 2:
          {
            short slot = configValues[162 + id];
            byte[] data = new byte[size];
            readFully(0, size, data);
            sounds[slot] = new Sound(data, 1);
            break;
          }
        default:
          skipBytes(size);
          break;
        }
      }
      groupLoaded[group] = true;
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Replaces any playing MIDI with a new Player over the stored bytes at the volume in
   * saveData[3]. loops 1 plays once, 0 becomes -1 (repeat forever) and other counts go to
   * setLoopCount; failures are ignored.
   */
  private static void playMidi(int slot, String contentType, int loops) {
    stopMidi();
    try {
      player = Manager.createPlayer(new ByteArrayInputStream(midiData[slot]), contentType);
      player.prefetch();
      player.addPlayerListener(playerListener);
      setVolume(saveData[3]);
      if (loops != 1) {
        if (loops == 0) {
          loops = -1;
        }
        player.setLoopCount(loops);
      }
      player.start();
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Plays sound id when sound is on (saveData[0]) and the id has a type. A higher-or-equal
   * priority, or an old sound past loops*duration ms, lets it start; a sound with loops <= 0
   * counts as running forever. For example, a priority-5 request 300 ms after a 1000 ms
   * priority-10 sound is dropped, while the same request at 1200 ms plays.
   */
  private static void playSound(int id, int priority, int loops) {
    byte type = resourceTypes[id];
    if (saveData[0] != 0 && type != 0) {
      // a lower-priority sound does not interrupt one that is still playing
      if (priority < soundPriority && (soundLoops <= 0 || currentTime < soundStartTime + soundLoops * soundDuration)) {
        return;
      }
      // Any MIDI is stopped before either kind starts.
      stopMidi();
      soundStartTime = currentTime;
      soundPriority = priority;
      soundDuration = dataTable[15 + id];
      soundLoops = loops;
      short slot = configValues[162 + id];
      switch (type) {
      case 1:
        playMidi(slot, "audio/midi", loops);
        currentMidi = id;
        return;
      case 2:
        if (currentSound != -1) {
          stopSound(currentSound);
        }
        try {
          sounds[slot].play(loops);
        } catch (Exception e) {}
        currentSound = id;
        break;
      default:
        break;
      }
      return;
    }
  }

  /**
   * A Sound id that is the current one resets the priority bookkeeping and stops; for any other id
   * whose type is not 2 the MIDI player stops, whatever tune it plays.
   */
  private static void stopSound(int id) {
    short slot = configValues[162 + id];
    byte type;
    if ((type = resourceTypes[id]) == 2 && id == currentSound) {
      soundStartTime = 0;
      soundPriority = 0;
      soundDuration = 0;
      currentSound = -1;
      try {
        sounds[slot].stop();
      } catch (Exception e) {}
      return;
    }
    if (type != 2) {
      stopMidi();
    }
  }

  /**
   * Acts only while a MIDI id is recorded, so repeated calls are cheap; clearing the priority
   * fields lets the next playSound start regardless of priority.
   */
  private static void stopMidi() {
    if (currentMidi != -1 && soundInitialized) {
      soundStartTime = 0;
      soundPriority = 0;
      soundDuration = 0;
      try {
        player.stop();
        player.close();
      } catch (Exception e) {}
      player = null;
      currentMidi = -1;
    }
  }

  /**
   * Horizontal shift for MIDP anchor bits: HCENTER (1) gives half the width, RIGHT (8) the full
   * width, otherwise 0.
   */
  private static int anchorOffsetX(int anchor, int width) {
    if ((anchor & 1) != 0) {
      return width >> 1;
    }
    if ((anchor & 8) != 0) {
      return width;
    }
    return 0;
  }

  /**
   * Vertical shift: VCENTER (2) gives half the height, BOTTOM (32) the full height, otherwise 0.
   */
  private static int anchorOffsetY(int anchor, int height) {
    if ((anchor & 2) != 0) {
      return height >> 1;
    }
    if ((anchor & 0x20) != 0) {
      return height;
    }
    return 0;
  }

  private static void drawSubstring(int type, String what, int offset, int length, int x, int y, int anchor) {
    setFontStyle(screenGraphics, type);
    screenGraphics.drawSubstring(what, offset, length, x, y, anchor);
  }

  /**
   * The low seven bits of type choose the font; bit 0x400 first draws the text in colorValue at
   * the four one-pixel neighbour offsets, giving an outline, then the text in the Graphics' own
   * colour. For example 1025 draws fontBold with an outline and 1024 fontLarge with one.
   */
  private static void drawText(int type, String what, int x, int y, int anchor) {
    setFontStyle(screenGraphics, type & 0x7f);
    int prevColor = screenGraphics.getColor();
    screenGraphics.setColor(colorValue);
    if ((type & 0x400) != 0) {
      screenGraphics.drawString(what, x - 1, y, anchor);
      screenGraphics.drawString(what, x, y - 1, anchor);
      screenGraphics.drawString(what, x + 1, y, anchor);
      screenGraphics.drawString(what, x, y + 1, anchor);
    }
    screenGraphics.setColor(prevColor);
    screenGraphics.drawString(what, x, y, anchor);
  }

  private static int textWidth(int type, String what) {
    Font font;
    return (font = selectFont(type)).stringWidth(what);
  }

  /**
   * Only types 0, 1, 2 and 16 have fonts; others return null.
   */
  private static Font selectFont(int type) {
    switch (type & 0x7f) {
    case 0:
      return fontLarge;
    case 1:
      return fontBold;
    case 2:
      return fontSmall;
    case 16:
      return smallFont;
    default:
      return null;
    }
  }

  /**
   * Skips setFont when the same Graphics already got this font in the same frame; paint resets
   * currentFont so the first text of each paint sets it again.
   */
  private static void setFontStyle(Graphics g, int type) {
    int font = type & 0x7f;
    if (canvasGraphics == g && fontFrame == frameCount && currentFont == font) {
      return;
    }
    canvasGraphics = g;
    fontFrame = frameCount;
    currentFont = font;
    g.setFont(selectFont(font));
  }

  /**
   * Line height per font type, -1 for types without a font.
   */
  private static int fontHeight(int type) {
    switch (type & 0x7f) {
    case 0:
      return fontLarge.getHeight();
    case 1:
      return fontBold.getHeight();
    case 2:
      return fontSmall.getHeight();
    case 16:
      return smallFont.getHeight();
    default:
      return -1;
    }
  }

  private static void setClip(int x, int y, int width, int height) {
    cameraX = x;
    cameraY = y;
    canvasWidth = width;
    canvasHeight = height;
    applyClip();
  }

  private static void applyClip() {
    screenGraphics.setClip(cameraX, cameraY, canvasWidth, canvasHeight);
  }

  /**
   * Clock base; later times are offsets from it so they fit in an int.
   */
  private static void initTimer() {
    startTime = (int) System.currentTimeMillis();
    currentTime = 0;
    realTime = 0;
    previousTime = 0;
    resetTimer();
  }

  /**
   * Restarts scene timing: counters, averaging samples and gameTime reset while currentTime
   * continues from the real clock.
   */
  private static void resetTimer() {
    frameCount = 0;
    sampleCount = 0;
    frameDelta = 0;
    gameTime = 0;
    timePaused = false;
    currentTime = (int) System.currentTimeMillis() - startTime;
    for (int i = 0; i < 4; i++) {
      frameTimes[i] = 0;
    }
    lastTick = 0L;
    flashToggle = true;
    lastFlashTime = 0;
  }

  /**
   * Advances the smoothed clock once per frame. The last four real stamps give an average frame
   * time; currentTime moves by that, then by a quarter of its gap to real time, and frameDelta is
   * the net step. For example, with stamps 0, 50, 100, 160 and currentTime 140, the average is 53,
   * currentTime becomes 193, then 193 + ((160-193)>>2) = 184, so frameDelta is 44.
   */
  private static void updateTimer() {
    frameCount++;
    previousTime = currentTime;
    realTime = (int) System.currentTimeMillis() - startTime;
    int elapsed = realTime - previousTime;
    for (int i = 0; i < 3; i++) {
      frameTimes[i] = frameTimes[i + 1];
    }
    frameTimes[3] = realTime;
    if (sampleCount < 4) {
      sampleCount++;
    }
    if (sampleCount > 1) {
      averageFrameTime = (realTime - frameTimes[4 - sampleCount]) / (sampleCount - 1);
    } else {
      averageFrameTime = 0;
    }
    // advance by the averaged frame time, then drift a quarter toward real time
    frameDelta = currentTime;
    currentTime += averageFrameTime;
    currentTime += realTime - currentTime >> 2;
    frameDelta = currentTime - frameDelta;
    // A real-time jump of more than a second either way is replaced by a nominal 10 ms step.
    if (elapsed < -1000 || elapsed > 1000) {
      frameDelta = 10;
    }
    if (frameDelta < 0) {
      frameDelta = 0;
    }
    // gameTime runs only while the game screen is up and not paused.
    if (inSubMenu && !timePaused) {
      gameTime += frameDelta;
    }
    if (currentTime - lastFlashTime > 300) {
      flashToggle = !flashToggle;
      lastFlashTime = currentTime;
    }
  }

  /**
   * Reads the 16-byte options record; a missing or wrong-sized record is replaced by defaults with
   * sound, vibration and lights on and volume 0. The stored volume moves into currentMode and
   * saveData[3] is cleared, so sound stays silent until command 9 brings it back.
   */
  private static void loadOptions() {
    saveData = readRecord("ropt");
    if (saveData == null || saveData.length != 16) {
      saveData = new byte[16];
      for (int i = 0; i < 16; i++) {
        saveData[i] = 0;
      }
      saveData[0] = 1;
      saveData[1] = 1;
      saveData[2] = 1;
      saveData[3] = 0;
    }
    currentMode = saveData[3];
    saveData[3] = 0;
  }

  private static void saveOptions() {
    writeRecord("ropt", saveData);
  }

  /**
   * Reads resource "i": 11 sound type bytes, 368 shorts into configValues and 184 ints into
   * dataTable. Nearly every later lookup uses these, so run() loads them before anything else.
   */
  private static void loadIndex() {
    try {
      openResource("i", 0L);
      resourceTypes = new byte[11];
      readFully(0, 11, resourceTypes);
      configValues = new short[368];
      for (int i = 0; i < 368; i++) {
        configValues[i] = resourceStream.readShort();
      }
      dataTable = new int[184];
      for (int i = 0; i < 184; i++) {
        dataTable[i] = resourceStream.readInt();
      }
      closeResource();
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Chooses what paint draws: the loading view, name entry, the menus or the game. With dirty set
   * the loading view is a grey box with labels[20] and one to three dots that change each call;
   * otherwise it is the full loading screen.
   */
  private static void paintScreen() {
    if (loadingScreen) {
      if (dirty) {
        String label = labels[20];
        for (int dot = 0; dot < 1 + loadingDots % 3; dot++) {
          label = new StringBuffer().append(label).append('.').toString();
        }
        loadingDots++;
        int labelWidth;
        // The box is as wide as the text with three dots plus a quarter, e.g. 80 px of text gives
        // a 100 px box.
        int boxWidth = (labelWidth = textWidth(0, new StringBuffer().append(labels[20]).append("...").toString())) + (labelWidth >> 2);
        int height = fontLarge.getHeight();
        int boxTop = 64 - (height >> 1) - height;
        screenGraphics.setColor(0);
        // Black shadow one pixel left and two down, then the grey fill and a white border.
        screenGraphics.fillRect(64 - (boxWidth >> 1) - 1, boxTop + 2, boxWidth, height << 1);
        screenGraphics.setColor(7829367);
        screenGraphics.fillRect(64 - (boxWidth >> 1), boxTop, boxWidth, height << 1);
        screenGraphics.setColor(16777215);
        screenGraphics.drawRect(64 - (boxWidth >> 1), boxTop, boxWidth, height << 1);
        screenGraphics.setColor(16777215);
        drawText(0, label, 64 - (textWidth(0, new StringBuffer().append(labels[20]).append("...").toString()) >> 1), 64, 36);
        dirty = false;
        return;
      }
      drawLoadingScreen();
      return;
    }
    if (active) {
      drawNameEntry();
      return;
    }
    if (!inSubMenu) {
      paintMenu();
      return;
    }
    drawGame();
  }

  /**
   * Called from the loading routines (stage and value are not read); once initialize has set
   * initialized it keeps the clock running and repaints the loading screen at most every 100 ms.
   */
  private static void loadingProgress(int stage, int value) {
    if (!initialized) {
      return;
    }
    updateTimer();
    updateLoadingScreen();
  }

  private static void showLoadingDialog() {
    dirty = true;
    repaintAndWait();
  }

  /**
   * On the title without a dialog it injects the key stored at configValues[14], less the 20
   * keyPressed adds back, to move the title on. Music stops, a running game drops into the pause
   * menu, and the loop sleeps until showNotify.
   */
  public final void hideNotify() {
    if (inTitle && !inDialog) {
      instance.keyPressed(configValues[14] - 20);
    }
    stopMidi();
    if (inSubMenu) {
      openPauseMenu();
    }
    isPaused2 = true;
  }

  /**
   * Clears keys held before hiding and forces a redraw.
   */
  public final void showNotify() {
    clearKeys();
    hasRendered = true;
    if (inTitle && !inDialog) {
      instance.keyPressed(configValues[14] - 20);
    }
    isPaused2 = false;
  }

  /**
   * Returns record 1 of the named store, or null if the store is missing or reading fails; the
   * store is always closed.
   */
  private static byte[] readRecord(String name) {
    RecordStore store = null;
    byte[] data = null;
    try {
      data = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
    } catch (Exception e) {}
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {}
    return data;
  }

  /**
   * Creates the store if needed, adds record 1 when it is empty or overwrites it otherwise;
   * returns false if any step failed.
   */
  private static boolean writeRecord(String name, byte[] data) {
    RecordStore store = null;
    boolean success = true;
    try {
      store = RecordStore.openRecordStore(name, true);
      ByteArrayOutputStream stream;
      (stream = new ByteArrayOutputStream()).write(data, 0, data.length);
      byte[] bytes = stream.toByteArray();
      if (store.getNumRecords() == 0) {
        store.addRecord(bytes, 0, bytes.length);
      } else {
        store.setRecord(1, bytes, 0, bytes.length);
      }
    } catch (Exception e) {
      success = false;
    }
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {}
    return success;
  }

  private static void closeResource() {
    if (resourceStream != null) {
      try {
        resourceStream.close();
      } catch (Exception e) {}
      resourceStream = null;
    }
  }

  /**
   * Opens class resource "/name" and skips to offset, replacing resourceStream; the loop repeats
   * because skip may skip fewer bytes than asked. On failure resourceStream stays null and later
   * reads fail into their own catch blocks.
   */
  private static void openResource(String name, long offset) {
    try {
      loadingProgress(4, (int) offset);
      closeResource();
      DataInputStream stream = new DataInputStream(instance.getClass()
          .getResourceAsStream(new StringBuffer("/").append(name).toString()));
      for (; offset > 0L; offset -= stream.skip(offset)) {}
      resourceStream = stream;
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Loops because read may return fewer bytes than asked.
   */
  private static void readFully(int offset, int length, byte[] buffer) throws IOException {
    int read;
    for (; length > 0; length -= read) {
      read = resourceStream.read(buffer, offset, length);
      offset += read;
    }
  }

  private static void skipBytes(long count) throws IOException {
    for (; count > 0L; count -= resourceStream.skip(count)) {}
  }

  /**
   * Reads size bytes at offset of resource "b" plus the file number, reusing buffer when it is big
   * enough; the buffer is returned even if reading failed.
   */
  private static byte[] loadBlob(int file, int offset, int size, byte[] buffer) {
    if (buffer == null || buffer.length < size) {
      buffer = new byte[size];
    }
    try {
      openResource(new StringBuffer("b").append(file).toString(), offset);
      readFully(0, size, buffer);
      closeResource();
    } catch (IOException e) {}
    return buffer;
  }

  /**
   * size is in bytes, so size>>2 big-endian ints are read, e.g. 40 bytes give ten ints.
   */
  private static int[] loadIntBlob(int file, int offset, int size, int[] buffer) {
    if (buffer == null || buffer.length < size >> 2) {
      buffer = new int[size >> 2];
    }
    try {
      openResource(new StringBuffer("b").append(file).toString(), offset);
      for (int i = 0; i < size >> 2; i++) {
        buffer[i] = resourceStream.readInt();
      }
      closeResource();
      return buffer;
    } catch (IOException e) {}
    return buffer;
  }

  /**
   * Only when vibration is on (saveData[1]); a running vibration is stopped first.
   */
  private static void vibrate(int duration) {
    if (saveData[1] != 0) {
      try {
        DeviceControl.stopVibra();
        DeviceControl.startVibra(50, duration);
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Sets the backlight to 100 or 0; run() calls it every 3 s, which keeps the light on while
   * lightsEnabled and option saveData[2] are set.
   */
  private static void updateLights() {
    int on = 0;
    if (lightsEnabled && saveData[2] != 0) {
      on = 1;
    }
    int lightsOn = on;
    try {
      DeviceControl.setLights(0, lightsOn != 0 ? 100 : 0);
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Clears the labels of a section, configValues[35+section] up to configValues[36+section].
   */
  private static void unloadTexts(int section) {
    for (int i = configValues[35 + section]; i < configValues[35 + (section + 1)]; i++) {
      labels[i] = null;
    }
  }

  /**
   * Reads a section's UTF strings from resource "l" at offset dataTable[section]; a non-null first
   * label means it is already loaded.
   */
  private static void loadTexts(int section) {
    if (labels[configValues[35 + section]] != null) {
      return;
    }
    try {
      openResource("l", dataTable[section]);
      for (int i = configValues[35 + section]; i < configValues[35 + (section + 1)]; i++) {
        labels[i] = resourceStream.readUTF();
      }
      closeResource();
      return;
    } catch (Exception e) {
      return;
    }
  }

  // replaces the placeholder "%n" in text with value
  private static String replaceParam(String text, String value, int n) {
    // Only the first occurrence is replaced and the marker is taken as two characters, so n runs
    // 1..9; e.g. ("Level %1", "7", 1) gives "Level 7".
    int indexOf;
    if ((indexOf = text.indexOf(new StringBuffer("%").append(n).toString())) == -1) {
      return text;
    }
    String result;
    return result = new StringBuffer().append(text.substring(0, indexOf)).append(value)
        .append(text.substring(indexOf + 2, text.length())).toString();
  }

  /**
   * values[0] replaces %1, values[1] %2 and so on.
   */
  private static String replaceParams(String text, String[] values) {
    for (int i = 0; i < values.length; i++) {
      text = replaceParam(text, values[i], i + 1);
    }
    return text;
  }

  private static void clearKeys() {
    keyQueueSize = 0;
    for (int i = 0; i < 80; i++) {
      keyDown[i] = false;
    }
  }

  /**
   * Runs on the UI thread: wakes an idling game loop, then records the press for processKeys.
   * Codes are stored plus 20 so the accepted range -20..59 fits keyDown's 80 entries; other codes
   * are dropped. At 19 queued entries the queue and held keys are cleared first, so the 20-slot
   * array never overflows.
   */
  public final void keyPressed(int keyCode) {
    frameTick = (int) System.currentTimeMillis();
    synchronized (lock) {
      lock.notifyAll();
    }
    int tooHigh = 0;
    if (keyCode + 20 >= 80) {
      tooHigh = 1;
    }
    int tooLow = 0;
    if (keyCode < -20) {
      tooLow = 1;
    }
    if ((tooHigh | tooLow) != 0) {
      return;
    }
    frameDrawn = true;
    if (keyQueueSize >= 19) {
      clearKeys();
    }
    keyCode += 20;
    keyQueue[keyQueueSize] = keyCode;
    keyQueuePressed[keyQueueSize] = true;
    keyQueueSize++;
  }

  /**
   * Same range check and queueing as keyPressed, but the event is marked as a release.
   */
  public final void keyReleased(int keyCode) {
    int tooHigh = 0;
    if (keyCode + 20 >= 80) {
      tooHigh = 1;
    }
    int tooLow = 0;
    if (keyCode < -20) {
      tooLow = 1;
    }
    if ((tooHigh | tooLow) != 0) {
      return;
    }
    frameDrawn = true;
    if (keyQueueSize >= 19) {
      clearKeys();
    }
    keyCode += 20;
    keyQueue[keyQueueSize] = keyCode;
    keyQueuePressed[keyQueueSize] = false;
    keyQueueSize++;
  }

  /**
   * Replays queued events on the game thread in order. A press sets keyDown and goes to the name
   * entry, menu or game handler; a release only counts when the key was down, and in the game it
   * resets key repeat acceleration.
   */
  private static void processKeys() {
    for (int i = 0; i < keyQueueSize; i++) {
      int key = keyQueue[i];
      if (keyQueuePressed[i]) {
        keyDown[key] = true;
        if (active) {
          handleNameKey(key);
        } else if (!inSubMenu) {
          handleKey(key);
        } else {
          handleInput(key);
        }
      } else if (keyDown[key]) {
        keyDown[key] = false;
        if (inSubMenu) {
          resetKeyRepeat();
        }
      }
    }
    keyQueueSize = 0;
  }

  // values from 65536 up hold a count in the high half and a key list offset in the low half
  private static boolean isKeyDown(int key) {
    if (key < 65536) {
      return keyDown[key];
    }
    // For example 131082 is 0x2000A: two keys, configValues[10] and [11].
    for (int i = 0; i < key >> 16; i++) {
      if (keyDown[configValues[(key & 0xFFFF) + i]]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same encoding as isKeyDown: 262158 (0x4000E) matches any of the four codes at
   * configValues[14..17], while a value below 65536, such as 13, matches only itself.
   */
  private static boolean keyMatches(int key, int keys) {
    if (keys < 65536) {
      boolean match = false;
      if (key == keys) {
        match = true;
      }
      return match;
    }
    for (int i = 0; i < keys >> 16; i++) {
      if (configValues[(keys & 0xFFFF) + i] == key) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stored codes are raw plus 20, so MIDP KEY_NUM0..KEY_NUM9 (48..57) arrive as 68..77 and map to
   * 0..9.
   */
  private static int digitKey(int key) {
    int digit;
    if ((digit = key - 68) >= 0 && digit <= 9) {
      return digit;
    }
    return -1;
  }

  /**
   * Arms paint and asks for it; callers then wait on paintDone.
   */
  private void requestRepaint() {
    paintDone = false;
    repaintRequested = true;
    repaint();
    serviceRepaints();
  }

  /**
   * Draws only frames the game thread asked for, so repaints the system triggers leave the screen
   * as it is. Resetting currentFont makes setFontStyle set the font on this Graphics.
   */
  public final void paint(Graphics g) {
    currentFont = -1;
    if (!repaintRequested) {
      return;
    }
    repaintRequested = false;
    DirectUtils.getDirectGraphics(g);
    screenGraphics = g;
    backGraphics = g;
    paintScreen();
    paintDone = true;
  }

  /**
   * Forces one paint of the loading view from the game thread and spins with yields until it is
   * done. It returns at once if a paint is already running, so nested loading calls do not wait on
   * each other; afterwards it asks for garbage collection between loads.
   */
  private static void repaintAndWait() {
    if (!paintDone) {
      return;
    }
    hasRendered = false;
    loadingScreen = true;
    instance.requestRepaint();
    do {
      try {
        Thread.yield();
      } catch (Exception e) {}
    } while (!paintDone);
    loadingScreen = false;
    System.gc();
  }

  /**
   * Start-up order: clock, options, the first sound group, random words, game data (which builds
   * sineTable before the beam needs it), the first text section, then the first sprite group.
   * initialized is set before loadGroup(0) so its progress calls can already repaint the loading
   * screen.
   */
  private static void initialize() {
    if (initialized) {
      return;
    }
    initTimer();
    loadOptions();
    loadSoundGroup(0);
    fillRandomWords();
    initGameData();
    loadTexts(0);
    initialized = true;
    loadGroup(0);
    isLoaded = true;
  }


	/**
	 * Game thread body: loads the index and start-up data, then runs one frame per pass of the
	 * outer loop until gameThread is cleared by shutdown.
	 */
	public final void run() {
		initialized = false;
		currentScriptId = -1;
		paintDone = true;
		loadIndex();
		initialize();
		inMenu = false;
		inSubMenu = false;
		loadingScreen = false;
		hasRendered = false;
		active       = false;
		dirty        = false;
		isPaused2 = false;
		enterMenus();
		resetTimer();
		
		mainLoop:
		while (true) {
			if (gameThread == null) {
				return;
			}
			hasDrawn = false;
			
			do {
				// A frame: advance the clock, refresh the lights every 3 s, replay keys, then
				// update the active mode.
				if (!isPaused2) {
					updateTimer();
					if (realTime - lastTick >= 3000L) {
						updateLights();
						lastTick = realTime;
					}
					processKeys();
					if (gameThread == null) {
						return;
					}
					// During name entry only a repaint is needed; its input goes to handleNameKey.
					if (active) {
						hasRendered = true;
					} else if (inSubMenu) {
						// updateGame returns false once the game has ended: game assets are
						// dropped and the menus open with a fresh clock.
						if (!updateGame()) {
							if (gameThread == null) {
								return;
							}
							clearForMenu();
							showLoadingDialog();
							inMenu  = false;
							inSubMenu = false;
							hasRendered = false;
							enterMenus();
							resetTimer();
						}
					} else if (!updateMenuScreen()) {
						if (gameThread == null) {
							return;
						}
						hasRendered = false;
						inSubMenu = true;
						if (!inMenu) {
							unloadMenuTexts();
							showLoadingDialog();
							inMenu = true;
							enterGame();
						} else if (messageText != null) {
							layoutText(fontSize, messageText, coinCount, keyCount);
						}
						resetTimer();
					}
					if (gameThread == null) {
						return;
					}
					// Waits for paint, looping once more whenever a key event arrived during the
					// last yield.
					if (hasRendered) {
						instance.requestRepaint();
						do {
							frameDrawn = false;
							try {
								Thread.yield();
							} catch (Exception exc) {}
						} while (
							!paintDone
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
					boolean shouldIdle = false;
					// The single & evaluates all three parts; with no key for ten seconds after a
					// menu frame the thread waits up to ten seconds or until keyPressed notifies
					// lock.
					if (!inSubMenu
						& hasDrawn
						& frameTick + 10000 < (int) System.currentTimeMillis()) {
						shouldIdle = true;
					}
					if (shouldIdle) {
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
				// Paused: sleep in 100 ms steps until showNotify or shutdown.
				try {
					Thread.sleep(100L);
				} catch (Exception exc) {}
			} while (gameThread != null);
			return;
		}
	}

	/**
	 * Clearing gameThread makes every check in run() return; MIDI stops and options are saved.
	 */
	public static void shutdown() {
		gameThread = null;
		stopMidi();
		saveOptions();
	}

	private static void quitApp() {
		currentScreen.quit();
	}

	/**
	 * Switches from the game to the menus; inMenu stays set, so enterMenus opens the in-game menu
	 * stack.
	 */
	private static void openPauseMenu() {
		stopMidi();
		inSubMenu = false;
		enterMenus();
	}

	// menu item records start at 268, four shorts each: type, argument, state, label id
	private static void setMenuItem(
		int index,
		int newType,
		int newArgument) {
		// Only the type and argument are changed; state and label stay.
		configValues[268 + index * 4] = (short) newType;
		configValues[268 + (index * 4 + 1)] = (short) newArgument;
	}

	/**
	 * Start-up menu state: title phase, no dialog, nothing pending.
	 */
	private static void resetState() {
		inTitle = true;
		nextMenu = -1;
		isHudVisible = false;
		isDialogOpen = false;
		cursorY = -1;
		pendingSub = -1;
		inDialog = false;
	}

	private static void setNextMenu(int menuToOpen) {
		nextMenu = menuToOpen;
	}

	/**
	 * Sets up the menus for the current phase. On the title it loads the title assets, turns sound
	 * off and offers item 9's confirmation dialog. During a game the stack restarts at pendingSub
	 * or menu 2; otherwise at main menu 0, with nextMenu (such as a score table) pushed on top.
	 */
	private static void enterMenus() {
		if (inTitle) {
			loadGroup(1);
			loadTexts(1);
			saveData[0] = 0;
			tryOpenDialog(9);
			return;
		}
		// Rows between the title area ending at y 47 and the soft-key row, e.g. with 14 px fonts
		// (127-14-47)/14 = 4.
		visibleRows = (127 - fontHeight(0) - 47) / fontHeight(1024);
		isWaiting = false;
		clearMenuStack();
		if (inMenu) {
			if (pendingSub != -1) {
				pushMenu(pendingSub);
				pendingSub = -1;
			} else {
				pushMenu(2);
			}
			stopMidi();
			return;
		}
		loadTexts(2);
		if (!isDialogOpen) {
			prepareMainMenu();
			isDialogOpen = true;
		}
		pushMenu(0);
		if (nextMenu != -1) {
			pushMenu(nextMenu);
			nextMenu = -1;
		}
	}

	private static void unloadMenuTexts() {
		unloadTexts(2);
		dialogText = null;
	}

	/**
	 * Returns false when the menus should close (isWaiting), true otherwise. On the title it
	 * starts the title sequence once; on lists it scrolls firstVisibleItem by whole rows until the
	 * selection is visible.
	 */
	private static boolean updateMenuScreen() {
		if (inTitle) {
			if (!isHudVisible && !inDialog) {
				startTitleSequence();
				isHudVisible = true;
			}
			hasRendered = true;
			return true;
		}
		if (isWaiting) {
			return false;
		}
		// keep the selected item inside the visible rows
		while (firstVisibleItem > currentSelection) {
			firstVisibleItem--;
		}
		while (firstVisibleItem + visibleRows <= currentSelection) {
			firstVisibleItem++;
		}
		if (cursorX2 == 0) {
			fontHeight(1024);
		}
		hasRendered = true;
		return true;
	}

	// opens a confirmation dialog for items that need one; returns true when the action may run now
	private static boolean tryOpenDialog(int dialogItem) {
		// For command items the argument doubles as a confirm flag: when it is 1 and no dialog is
		// open, a dialog with labels[5] (the item's label in %1) opens and the action waits for
		// command 15. Inside an open dialog it returns true, which is how the confirmed action
		// passes.
		short confirmFlag = configValues[268 + (dialogItem * 4 + 1)];
		if (!inDialog && confirmFlag == 1) {
			inDialog = true;
			dialogId = dialogItem;
			dialogText = replaceParam(labels[5], labels[configValues[268 + (dialogItem * 4 + 3)]], 1);
			layoutText(1024, dialogText, 112, 127 - fontHeight(0) - 47);
			dialogScroll = 0;
			return false;
		}
		return true;
	}

	/**
	 * Applies an input to a menu item by its type: 1 opens the submenu in its argument, 4 toggles
	 * the option byte it names (0 sound, 1 vibration with a test buzz, 2 lights) and saves, 5
	 * changes a slider, 2 runs a command and 3 a play command after any confirmation. inputKind 1
	 * is select; 2 and 3 come from the two side key lists.
	 */
	private static void handleItemAction(int itemId, int inputKind) {
		short itemType = configValues[268 + (itemId * 4)];
		short itemArgument = configValues[268 + (itemId * 4 + 1)];
		if (itemType == 1 && inputKind == 1) {
			pushMenu(itemArgument);
		}
		if (itemType == 4 && inputKind == 1) {
			saveData[itemArgument] = (byte) (1 - saveData[itemArgument]);
			saveOptions();
			if (itemArgument == 0) {
				stopMidi();
			}
			if (itemArgument == 1 && saveData[1] != 0) {
				vibrate(200);
			}
			if (itemArgument == 2) {
				updateLights();
			}
		}
		if (itemType == 5) {
			if (inputKind == 1) {
				changeOption(itemArgument, 100);
			}
			if (inputKind == 2) {
				changeOption(itemArgument, 1);
			}
			if (inputKind == 3) {
				changeOption(itemArgument, -1);
			}
			if (itemArgument == 0 && saveData[itemArgument] == 0) {
				stopMidi();
			}
			saveOptions();
		}
		if (itemType == 2 && inputKind == 1 && tryOpenDialog(itemId)) {
			handleCommand(itemId);
		}
		if (itemType == 3 && inputKind == 1 && tryOpenDialog(itemId)) {
			runPlayCommand(itemId);
		}
	}

	/**
	 * Command ids: 12 leaves the menus back to the running game, 5 quits, 14 goes back one page,
	 * 15 confirms the dialog by running its item again, 16 dismisses it, 7 resets both score
	 * tables, 9 turns sound on with the remembered volume or 48.
	 */
	private static void handleCommand(int commandItem) {
		if (commandItem == 12) {
			isWaiting = true;
		}
		if (commandItem == 5) {
			quitApp();
		}
		if (commandItem == 14) {
			popMenu();
		}
		if (commandItem == 15) {
			handleItemAction(dialogId, 1);
			inDialog = false;
		}
		if (commandItem == 16) {
			inDialog = false;
		}
		if (commandItem == 7) {
			resetScoreTables();
		}
		if (commandItem == 9) {
			saveData[3] = currentMode;
			if (saveData[3] == 0) {
				saveData[3] = 48;
			}
			saveData[0] = 1;
			setVolume(saveData[3]);
		}
	}

	/**
	 * Menu key handler on the game thread. A dialog takes select (configValues[14..17]), back (13)
	 * and scrolling; the title advances a stage per key and, after the last, frees title assets
	 * and opens the menus. Otherwise the page kind decides: lists move and act, text pages scroll
	 * by a page of lines, special pages use their own handler, and key 13 goes back or, at the
	 * root, offers resume (12) or quit (5).
	 */
	private static void handleKey(int currentKey) {
		if (inDialog) {
			if (keyMatches(currentKey, 262158)) {
				handleItemAction(15, 1);
			}
			if (keyMatches(currentKey, 13)) {
				handleItemAction(16, 1);
			}
			if (keyMatches(currentKey, 131082)) {
				dialogScroll--;
				if (dialogScroll < 0) {
					dialogScroll = 0;
				}
			}
			if (keyMatches(currentKey, 131084)) {
				dialogScroll++;
				// Clamped to the last page, dialogPages-1.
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
				unloadTexts(1);
				enterMenus();
				resetTimer();
			}
			return;
		}
		switch (cursorX2) {
			case 0: {
				int delta = 0;
				if (keyMatches(currentKey, 131082)) {
					delta = -1;
				}
				if (keyMatches(currentKey, 131084)) {
					delta = 1;
				}
				// move the cursor, skipping items that cannot be selected
				while (delta != 0) {
					flashToggle = true;
					lastFlashTime = currentTime;
					// Wraps at both ends and passes over items whose state is not 0.
					currentSelection += delta;
					if (currentSelection < 0) {
						currentSelection = itemCount - 1;
					}
					if (currentSelection >= itemCount) {
						currentSelection = 0;
					}
					short itemState = configValues[268 + (menuItemIds[currentSelection] * 4 + 2)];
					if (itemState == 0) {
						delta = 0;
					}
				}
				int item = menuItemIds[currentSelection];
				if (!keyMatches(currentKey, 262158) && !keyMatches(currentKey, 131095) && !keyMatches(currentKey, 131097)) {
					break;
				}
				// Select gives kind 1; the key lists at configValues[23..24] and [25..26] give 2
				// and 3, which sliders use to step up and down.
				int pressKind = 1;
				if (!keyMatches(currentKey, 262158)) {
					if (keyMatches(currentKey, 131095)) {
						pressKind = 2;
					} else if (keyMatches(currentKey, 131097)) {
						pressKind = 3;
					}
				}
				handleItemAction(
					item,
				pressKind);
				break;
			}
			case 1:
				if (keyMatches(currentKey, 131084)) {
					scrollPosition += angleStep;
				}
				if (keyMatches(currentKey, 131082)) {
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
				handleSpecialMenuKey(currentKey, menuStack[menuStackTop]);
				if (keyMatches(currentKey, 131082) || keyMatches(currentKey, 131084)) {
					flashToggle = true;
					lastFlashTime = currentTime;
				}
				return;
			default:
				break;
		}
		if (keyMatches(currentKey, 13)) {
			if (menuStackTop == 0) {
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

	private static void clearMenuStack() {
		menuStackTop = -1;
	}

	/**
	 * Fills the page for the menu on top of the stack from its record at configValues[173 +
	 * configValues[250+menu]]: kind, title label, then for lists an item count and item ids.
	 * Hidden items (state 2) and -1 entries are dropped, and a disabled restored selection moves
	 * to the first enabled item. Text pages lay out a label (menu 3 appends labels[49] after a
	 * blank line) or a score table; special pages initialise by id.
	 */
	private static void loadMenuItems() {
		int menuId = menuStack[menuStackTop];
		short entry = configValues[250 + menuId];
		cursorX2 = configValues[173 + entry];
		cursorY = configValues[173 + (entry + 1)];
		itemCount = 0;
		firstVisibleItem = 0;
		if (cursorX2 == 0) {
			int firstEnabledIndex = -1;
			for (int slot = 3; slot < configValues[173 + (entry + 2)] + 3; slot++) {
				short itemId;
				if ((itemId = configValues[173 + (entry + slot)]) != -1 && configValues[268 + (itemId * 4 + 2)] != 2) {
					menuItemIds[itemCount] = itemId;
					if (firstEnabledIndex == -1 && configValues[268 + (itemId * 4 + 2)] == 0) {
						firstEnabledIndex = itemCount;
					}
					itemCount++;
				}
			}
			if (configValues[268 + (menuItemIds[currentSelection] * 4 + 2)] != 0 && firstEnabledIndex > -1) {
				currentSelection = firstEnabledIndex;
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
						text = formatScoreTable(textArg);
					}
					break;
				default:
					break;
			}
			// Same box as the dialogs: 112 px wide, from y 47 down to above the soft keys.
			layoutText(1024, text, 112, 127 - fontHeight(0) - 47);
			scrollPosition = 0;
			itemCount++;
			return;
		}
		if (cursorX2 == 2) {
			initSpecialMenu(menuId);
		}
	}

	/**
	 * Saves the current selection for popMenu and opens menuId at its first item; the stack holds
	 * five levels.
	 */
	private static void pushMenu(int menuId) {
		if (menuStackTop >= 0) {
			savedSelections[menuStackTop] = currentSelection;
		}
		menuStackTop++;
		menuStack[menuStackTop] = menuId;
		currentSelection = 0;
		loadMenuItems();
	}

	/**
	 * Returns to the previous page with its saved selection.
	 */
	private static void popMenu() {
		menuStackTop--;
		currentSelection = savedSelections[menuStackTop];
		loadMenuItems();
	}

	/**
	 * Draws up/down triangles centred on x 64 at the screen bottom. arrowSize is (fh+1)>>1 for
	 * line height fh, e.g. 7 for 14 px, giving yCenter 121. Skipped while the loading box is
	 * shown.
	 */
	private static void drawScrollArrows(boolean canScrollUp, boolean canScrollDown) {
		if (dirty) {
			return;
		}
		int arrowSize = (128 - (127 - fontHeight(1024))) >> 1;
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

	/**
	 * Draws left/right triangles beside an item of the given width centred on x 64, at mid-height
	 * of the row starting at gapAbove. The arrow length is made odd; when either arrow would cross
	 * the screen edge it is pulled in and drawn only on flashToggle frames, so it blinks.
	 */
	private static void drawSideArrows(boolean canScrollLeft, boolean canScrollRight, int availableWidth, int gapAbove) {
		if (dirty) {
			return;
		}
		int yPos = gapAbove + (fontHeight(1024) >> 1);
		int arrowThickness = (fontHeight(1024) >> 1);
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
		if (!isTooNarrow || flashToggle) {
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

	/**
	 * -1 means no label; the left label sits at x 2, the right one ends at x 126, both on the
	 * bottom text row.
	 */
	private static void drawSoftKeyLabels(int leftId, int rightId) {
		if (dirty) {
			return;
		}
		colorValue = 0;
		screenGraphics.setColor(13158600);
		if (leftId != -1) {
			drawText(1024, labels[leftId], 2, 127 - fontHeight(1024), 20);
		}
		if (rightId != -1) {
			drawText(1024, labels[rightId], 126, 127 - fontHeight(1024), 24);
		}
	}

	private static void drawTitle() {
		colorValue = 0;
		screenGraphics.setColor(16495675);
		drawText(1025, labels[cursorY], 64, 17, 17);
	}

	/**
	 * Draws the menu view for the current page: a dialog shows its text one page at a time with
	 * yes/no labels, the title runs its animation, and other pages draw background, title and
	 * body. List rows are centred, toggles get an on/off suffix, sliders a volume bar; the
	 * selected row is highlighted and names the left soft key, and greyed rows use a dimmer
	 * colour. The right soft key reads back, resume or exit by depth and game state.
	 */
	private static void paintMenu() {
		setClip(0, 0, 128, 128);

		if (inDialog) {
			prepareFrame();
			int lineY = 0;
			screenGraphics.setColor(16495675);
			// Page number times lines per page gives the first line shown.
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
			drawSoftKeyLabels(3, 4);
			return;
		}
		
		if (inTitle) {
			updateTitleTransition();
			drawSoftKeyLabels(46, -1);
			return;
		}

		hasDrawn = true;
		prepareFrame();
		int y = 47;
		drawTitle();
		int leftLabelId = -1;
		int varid = 0;
		boolean canScrollUp = false, canScrollDown = false;
		int rightLabelId;
		if (menuStackTop > 0) {
			rightLabelId = 7;
		} else if (inMenu) {
			rightLabelId = 10;
		} else {
			rightLabelId = 9;
		}

		switch (cursorX2) {
			case 0:
				for (int menuItemIndex = firstVisibleItem; menuItemIndex < itemCount && menuItemIndex - firstVisibleItem < visibleRows; menuItemIndex++) {
					int recordOffset = menuItemIds[menuItemIndex] * 4;
					short itemType = configValues[268 + recordOffset];
					short itemArg = configValues[268 + (recordOffset + 1)];
					short itemState = configValues[268 + (recordOffset + 2)];
					short labelId = configValues[268 + (recordOffset + 3)];
					String text = labels[labelId];
					int textColor = 16495403;

					if (itemType == 4) {
						String prefix = new StringBuffer().append(text).append(" : ").toString();
						if (saveData[itemArg] == 1) {
							text = new StringBuffer().append(prefix).append(labels[11]).toString();
						} else {
							text = new StringBuffer().append(prefix).append(labels[12]).toString();
						}
					}
					int xLabel = 64;
					if (itemType == 5) {
						text = new StringBuffer().append(text).append(" : ").toString();
						// centre label and volume bar together
						int labelWidth = textWidth(1024, text);
						// barX is where the bar starts when label and bar are centred together: a
						// 60 px label and 32 px bar give 64-46+60 = 78, and the label is drawn
						// centred at 78-30 = 48.
						int barX = 64 - (labelWidth + getVolumeBarWidth() >> 1) + labelWidth;
						xLabel = barX - (labelWidth >> 1);
						// Slider 0 shows the volume in saveData[3]; other sliders show their own
						// option byte.
						if (itemArg == 0) {
							drawVolumeBar(
									barX,
									y,
									getVolumeBarWidth(),
									fontHeight(1024),
									saveData[3]);
						} else {
							drawVolumeBar(
									barX,
									y,
									getVolumeBarWidth(),
									fontHeight(1024),
									saveData[itemArg]);
						}
					}
					if (itemState == 1) {
						textColor = 13158600;
					} else if (menuItemIndex == currentSelection) {
						textColor = 16252827;

						// Left soft key: labels[8] for toggles, labels[11] or [12] for sliders
						// depending on whether the value is 0, labels[6] otherwise.
						if (itemType == 4) {
							leftLabelId = 8;
						} else if (itemType == 5) {
							if (itemArg == 0) {
								int levelNonZero = 0;
								if (saveData[3] != 0) {
									levelNonZero = 1;
								}
								leftLabelId = levelNonZero + 11;
							} else {
								int levelNonZero = 0;
								if (saveData[itemArg] != 0) {
									levelNonZero = 1;
								}
								leftLabelId = levelNonZero + 11;
							}
						} else {
							leftLabelId = 6;
						}
					}
					colorValue = 0;
					screenGraphics.setColor(textColor);
					drawText(1024, text, xLabel, y, 17);

					// Side arrows frame the label text plus the bar width for sliders (1 px
					// otherwise) and 4 px of margin.
					if ((itemType == 5 || itemType == 6) && menuItemIndex == currentSelection) {
						int labelWidth = textWidth(1024,
								new StringBuffer().append(labels[configValues[268 + ((recordOffset >> 2) * 4 + 3)]])
								.append(itemType == 5 ? " : " : "").toString());
						int extraWidth = 1;
						if (itemType == 5) {
							extraWidth = getVolumeBarWidth();
						}
						drawSideArrows(true, true, labelWidth + extraWidth + 2 + 2, y);
					}
					y += fontHeight(1024);
				}
				if (firstVisibleItem > 0) {
					canScrollUp = true;
				}
				if (firstVisibleItem < itemCount - visibleRows) {
					canScrollDown = true;
				}
				drawScrollArrows(canScrollUp, canScrollDown);
				drawSoftKeyLabels(leftLabelId, rightLabelId);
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
				drawSoftKeyLabels(-1, rightLabelId);
				return;
			case 2:
				drawSpecialMenu(menuStack[menuStackTop]);
				break;
			default:
				break;
		}
	}

	/**
	 * Only option 0, the 0..64 volume, is handled. dir 100 toggles between 0 and 64; positive
	 * steps add 8 and wrap above 64 to 0, negative steps subtract 8 and wrap below 0 to 64, so 56
	 * up gives 64 and 64 up gives 0. Sound is on exactly when the volume is not 0.
	 */
	private static void changeOption(int optionId, int dir) {
		if (optionId == 0) {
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
			setVolume(saveData[3]);
			return;
		}
	}

	private static int getVolumeBarWidth() {
		return 32;
	}

	// eight rising bars, lit up to the given level (0..64)
	private static void drawVolumeBar(int barsLeft, int y, int drawWidth, int height, int level) {
		int barCount = 8;
		// 8.8 fixed step: 32 px over 8 bars is 4 px per bar, drawn 3 px wide.
		int step = (drawWidth << 8) / barCount;
		int i = 0;
		while (true) {
			if (i >= barCount) {
				return;
			}
			// Bar i is lit when level*8>>6 exceeds i, e.g. level 40 lights bars 0..4; heights grow
			// as (i+1)*(height-2)/9, at least 1 px.
			if (level * barCount >> 6 > i) {
				screenGraphics.setColor(-1);
			} else {
				screenGraphics.setColor(-12303292);
			}
			int currentBarHeight = (i + 1) * (height - 2) / (barCount + 1);
			if (currentBarHeight <= 0) {
				currentBarHeight = 1;
			}
			screenGraphics.
				fillRect(barsLeft + (i) *(step >> 8),
			y + 1 + (height - 2) - currentBarHeight,
				(step >> 8) - 1, currentBarHeight);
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


  /**
   * Inserts a score into the loaded table when it beats a row, keeping ten rows sorted. With id 0
   * the rows from there shift down and the last drops off. A non-zero id keeps one row per id: a
   * lower row of that id is absorbed by the shift, while an equal or better row of it stops the
   * insertion. Ranks are rewritten, consecutive equal scores with a non-zero id sharing a rank.
   * Returns the row used or -1, and saves the table.
   */
  private static int addScore(int table, String name, int score, int timeSeconds, int id, String text) {
    if (currentScriptId != table || scores == null) {
      loadScores(table);
    }
    int pos = -1;
    for (int i = 0; i < 10; i++) {
      if (score > scores[i]) {
        if (id == 0) {
          for (int j = 8; j >= i; j--) {
            for (int k = 0; k < 5; k++)
              scores[j + 1 + 10 * k] = scores[j + 10 * k];

            for (int k = 0; k < 2; k++)
              names[j + 1 + 10 * k] = names[j + 10 * k];
          }
        } else {
          int existingRow = -1;
          for (int j = 0; j < 10; j++)
            if (scores[j + 40] == id)
              existingRow = j;
          if (existingRow == -1) {
            for (int j = 8; j >= i; j--) {
              for (int k = 0; k < 5; k++)
                scores[j + 1 + 10 * k] = scores[j + 10 * k];

              for (int k = 0; k < 2; k++)
                names[j + 1 + 10 * k] = names[j + 10 * k];
            }
          } else if (existingRow >= i) {
            if (existingRow > i) {
              for (int j = existingRow - 1; j >= i; j--) {
                for (int k = 0; k < 5; k++)
                  scores[j + 1 + 10 * k] = scores[j + 10 * k];

                for (int k = 0; k < 2; k++)
                  names[j + 1 + 10 * k] = names[j + 10 * k];
              }
            }
          } else
            break;
        }
        // Fields of a row are ten apart: score, rank, seconds, time stamp in seconds, id; names
        // hold the name and then extra text.
        scores[i] = score;
        scores[i + 10] = i;
        scores[i + 20] = timeSeconds;
        scores[i + 30] = (int) (System.currentTimeMillis() / 1000L);
        scores[i + 40] = id;
        names[i] = name;
        names[i + 10] = text == null ? "" : text;
        pos = i;
        break;
      }
    }

    if (pos < 0)
      return -1;
    int sharedRank = 1;
    int prevScore = -1;
    for (int i = 0; i < 10; i++)
      if (scores[i] == prevScore && scores[i + 40] != 0)
        scores[i + 10] = sharedRank;
      else {
        scores[i + 10] = i + 1;
        sharedRank = i + 1;
        prevScore = scores[i];
      }

    saveScores();
    return pos;
  }

  /**
   * Reads a table from the record named "420" followed by the table number: 50 ints then 20 UTF
   * strings. Without a record it fills and saves defaults and returns false; a read error part-way
   * keeps what was read and still returns true.
   */
  private static boolean loadScores(int table) {
    if (scores == null)
    {
      scores = new int[5*10];
      names = new String[2*10];
    }
    currentScriptId = table;
    byte[] data;

    if ((data = readRecord("420" + currentScriptId)) != null) {
      try {
        byteIn = new ByteArrayInputStream(data);
        dataIn = new DataInputStream(byteIn);
        for (int i = 0; i < scores.length; i++)
          scores[i] = dataIn.readInt();

        for (int i = 0; i < names.length; i++)
          names[i] = dataIn.readUTF();

        byteIn = null;
        dataIn = null;
      } catch (Exception ex) {
      }
      return true;
    }

    initDefaultScores(table);

    return false;
  }

  /**
   * Writes both arrays in the same order loadScores reads them; fails without a loaded table.
   */
  private static boolean saveScores() {
    if (currentScriptId < 0)
      return false;
    boolean result = false;
    try {
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);
      for (int i = 0; i < scores.length; i++)
        dataOut.writeInt(scores[i]);

      for (int i = 0; i < names.length; i++)
        dataOut.writeUTF(names[i]);

      byte[] d = byteOut.toByteArray();
      byteOut = null;
      dataOut = null;
      result = writeRecord("420" + currentScriptId, d);
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * Overwrites both tables with defaults, then reloads the one loaded before so scores matches
   * currentScriptId again.
   */
  private static void resetScoreTables() {
    int previousTable = currentScriptId;
    for (int i = 0; i < 2; i++)
      initDefaultScores(i);
    if (previousTable >= 0)
      loadScores(previousTable);
  }

  /**
   * Default scores and times come from blob file 0, names from labels[38], ranks 1..10.
   */
  private static void initDefaultScores(int table) {
    if (scores == null)
    {
      scores = new int[5*10];
      names = new String[2*10];
    }
    currentScriptId = table;
    for (int i = 0; i < 10; i++) {
      scores[i + 10] = i + 1;
      scores[i] = getDefaultScore(table, i);
      scores[i + 20] = getDefaultTime(table, i);
      names[i] = getDefaultPlayerName();
      scores[i + 40] = 0;
      scores[i + 30] = (int) (System.currentTimeMillis() / 1000L);
      names[i + 10] = "";
    }
    saveScores();
  }

  private static void clearScores() {
    if (scores != null) {
      for (int i = 0; i < 2 * 10; i++) {
        names[i] = null;
      }
      scores = null;
      names = null;
    }
  }

  private static String formatScoreTable(int table) {
    if (currentScriptId != table) {
      loadScores(table);
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 10; i++) {
      buffer.append('\u0014').append(scores[i + 10]).append(' ').append(names[i]);

      buffer.append('\u0015').append(scores[i]);
    }
    return buffer.toString();
  }

  /**
   * Lays text into a width x height box (2 px narrower) and derives paging: angleStep lines per
   * page, dialogPages page starts where the next line would pass the box height, maxCursor the
   * last line a view may start at. The page walk moves cursor, so callers that show the top reset
   * it; e.g. a 66 px box with 14 px lines holds 4 lines per page.
   */
  private static void layoutText(int fontSizeValue, String text, int width, int height) {
    wrapText(-1, fontSizeValue, text, width - 2, height, false, true);

    angleStep = height / fontHeight(fontSizeValue);
    if (angleStep < 1) {
      angleStep = 1;
    }
    dialogPages = 1;
    for (int i = 1; i < fadeLevel; i++)
      if (lineOffsets[i] - lineOffsets[cursor] >= lineWidth) {
        cursor = i - 1;
        dialogPages++;
      }
    maxCursor = effectId - 1;
  }

  // Splits text into glyph runs, inline images and line offsets. Control characters in the text
  // switch font (0x13), colour (0x1B), alignment (0x14-0x16) or embed images (0x19 inline, 0x1C floating).
  private static void wrapText(int modeValue, int fontSizeValue, String t, int maxLineWidth, int maxHeight,
      boolean recordParams, boolean startCentered) {
    // Output: glyphRuns holds six shorts per text run (string start, length, x, y, width, height)
    // or one negative short per marker, -(id+1) for a font switch and -(id+16384) for a colour
    // switch; animationFrames holds four shorts per embedded image; lineOffsets the y where each
    // line starts.
    cursor = 0;
    fadeLevel = 0;
    int lastTime = (int) System.currentTimeMillis();
    isBossAlive = false;
    if (recordParams) {
      fontSize = fontSizeValue;
      coinCount = maxLineWidth;
      keyCount = maxHeight;
      messageText = t;
    }
    mode = modeValue;
    levelName = null;
    levelName = t;
    lineWidth = maxHeight;
    glyphCount = 0;
    effectId = 0;

    int glyphIdx = 0;
    int startPos = 0;
    int itemX = 0;
    int yCursor = 0;
    int lineHeightValue = fontHeight(fontSizeValue);
    int spaceWidth = textWidth(fontSizeValue, " ");
    int rowHeight = 0;
    int textAlignment = startCentered ? 2 : 0;
    lineOffsets[0] = 0;
    int lineIdx = 1;
    int xCursor = 0;
    int lineRight = maxLineWidth;
    int inlineItemIdx = 0;
    int floatLeft = 0;
    int floatLineRight = lineRight;
    int boundary = -1;
    int inlineVAlignFrom = 0;
    int inlineHAlignFrom = 0;
    int scanWidth = 0;
    int glyphVAlignFrom = 0;
    int lineMode = 0;
    int glyphHAlignFrom = 0;
    int alignXCursor = 0;
    int lineEnd = 0;
    int nextAlignment = textAlignment;

    int strLen = t.length();

    while (startPos < strLen) {
      // Outside the game, a loading dialog is painted every 250 ms so long layouts keep the screen
      // alive.
      if ((!inMenu || !inSubMenu && inMenu) && (int) (System.currentTimeMillis() - lastTime) > 250) {
        showLoadingDialog();
        lastTime = (int) System.currentTimeMillis();
      }
      char ch = t.charAt(startPos++);
      boolean forceBreak = false;
      boolean lineBreak = false;
      switch (ch) {
        case '\n':
          // A newline under a floating image moves below the image.
          if (yCursor < boundary - rowHeight) {
            yCursor = boundary - rowHeight;
          }
          boundary = -1;
          forceBreak = true;
          lineBreak = true;
          break;

        case '\u0013':
        case '\u0019':
        case '\u001b':
        case '\u001c': {
          // Markers are the control character, decimal digits and a colon, e.g. the colour marker
          // followed by "1:" gives id 1.
          int markerStart = startPos - 1;
          int id = 0;
          for (; t.charAt(startPos) != ':'; startPos++)
            id = id * 10 + (t.charAt(startPos) - 48);

          startPos++;

          if (ch != '\u0019' && ch != '\u001c') {
            if (ch == '\u001b') {
              glyphRuns[glyphIdx++] = (short) -(id + 1 + 16383);
              break;
            }
            glyphRuns[glyphIdx++] = (short) -(id + 1);
            // Any font marker switches to getAlternateFont for measuring; drawing returns to the
            // default font only for id 0.
            fontSizeValue = getAlternateFont();
            spaceWidth = textWidth(fontSizeValue, " ");
            lineHeightValue = fontHeight(fontSizeValue);
            if (xCursor == alignXCursor) {
              rowHeight = lineHeightValue;
            }
            break;
          }

          // Embedded images take their size from measureTimeBonus, width in the high half and
          // height in the low half.
          int packedSize = measureTimeBonus();
          int w = packedSize >> 16 & 65535;
          int h = packedSize & 65535;
          // An inline image that overflows the line moves to the next one, unless it is wider than
          // a whole line.
          if (ch == '\u0019') {
            itemX = xCursor;
            xCursor += w;
            if (xCursor > lineRight && maxLineWidth >= w) {
              startPos = markerStart;
              forceBreak = true;
              break;
            }
            animationFrames[inlineItemIdx++] = (short) id;
            animationFrames[inlineItemIdx++] = (short) itemX;
            animationFrames[inlineItemIdx++] = (short) yCursor;
            animationFrames[inlineItemIdx++] = (short) h;
            if (rowHeight < h) {
              rowHeight = h;
            }
            lineEnd = xCursor;
            if (startPos == strLen) {
              forceBreak = true;
            }
            break;
          }

          // A floating image at line start: left alignment reserves its width at the left of the
          // following lines, right alignment narrows lineRight, centred takes whole rows; boundary
          // is the y where its influence ends.
          if (xCursor == 0) {
            switch (textAlignment) {
              case 0:
                itemX = 0;
                floatLeft = w;
                xCursor = w;
                break;

              case 1: {
                int right = maxLineWidth - w;
                itemX = right;
                floatLineRight = right;
                lineRight = right;
                break;
              }

              case 2:
                itemX = (maxLineWidth - w) / 2;
                rowHeight = h;
                forceBreak = true;
                lineBreak = true;
                for (int i = lineHeightValue; i < h; i += lineHeightValue) {
                  lineOffsets[lineIdx] = (short) (yCursor + i);
                  lineIdx++;
                }
                break;

              default:
                break;
            }
            alignXCursor = xCursor;
            boundary = yCursor + h + 2;
            animationFrames[inlineItemIdx++] = (short) id;
            animationFrames[inlineItemIdx++] = (short) itemX;
            animationFrames[inlineItemIdx++] = (short) yCursor;
            animationFrames[inlineItemIdx++] = (short) h;
            inlineVAlignFrom = inlineItemIdx;
            inlineHAlignFrom = inlineItemIdx;
            break;
          }
          // A floating image in mid-line forces a break and is read again on the new line.
          forceBreak = true;
          lineBreak = true;
          startPos = markerStart;
          break;
        }

        case '\u0014':
        case '\u0015':
        case '\u0016':
          lineMode = 1;
          // Codes 0x14..0x16 minus 20 give alignment 0 left, 1 right, 2 centre; switching away
          // with text already on the line closes the current segment.
          nextAlignment = ch - 20;

          if (startCentered && textAlignment == 1 && nextAlignment == 0 && xCursor > alignXCursor) {
            forceBreak = true;
          }
          if (textAlignment == 2 && nextAlignment != 2 && xCursor > alignXCursor) {
            forceBreak = true;
          }
          break;

        case ' ':
          // A space only counts after text on the line, and runs of spaces collapse to one.
          if (xCursor > alignXCursor) {
            xCursor += spaceWidth;
          }
          while (startPos < strLen && t.charAt(startPos) == ' ') {
            startPos++;
          }
          break;

        default: {
          // Scans to the end of the word: a space, newline, tab, marker or the end of the text.
          startPos--;
          int wordStart = startPos;
          int lastFitEnd = -1;
          int remaining = lineRight - xCursor;
          boolean forceSplit = false;
          int fullLineWidth = floatLineRight - floatLeft;
          for (; startPos <= strLen; startPos++) {
            int ch2 = startPos == strLen ? -1 : t.charAt(startPos);

            if (ch2 != 32 && ch2 != '\n' && ch2 != '\t' && (ch2 < 19 || ch2 > 28) && ch2 != -1) {
              continue;
            }

            int wordWidth = textWidth(fontSizeValue, t.substring(wordStart, startPos));
            // The word does not fit in the space left on the line.
            if (wordWidth > remaining) {
              if (lastFitEnd >= 0) {
                startPos = lastFitEnd;

                if (ch2 == 32 && wordWidth - scanWidth < fullLineWidth)
                  forceSplit = true;
                break;
              }

              if (remaining < fullLineWidth && wordWidth < fullLineWidth) {
                startPos = wordStart;
                forceBreak = true;
                break;
              }

              // word longer than the line: take as many characters as fit
              startPos = wordStart + 1;
              int fitWidth = textWidth(fontSizeValue, t.substring(wordStart, startPos));
              int prev = fitWidth;
              for (; fitWidth < remaining; fitWidth = textWidth(fontSizeValue,
                  t.substring(wordStart, startPos))) {
                startPos++;
                prev = fitWidth;
              }

              scanWidth = prev;
              if (wordStart == --startPos) {
                if (fitWidth < fullLineWidth) {
                  forceBreak = true;
                  break;
                }
                startPos++;
                scanWidth = textWidth(fontSizeValue, t.substring(wordStart, startPos));
              }
              break;
            }

            lastFitEnd = startPos;
            scanWidth = wordWidth;

            if (ch2 != 32) {
              while (t.charAt(startPos - 1) == ' ') {
                startPos--;
              }

              int trimmedWidth = 0;
              if (startPos > wordStart) {
                trimmedWidth = textWidth(fontSizeValue, t.substring(wordStart, startPos));
              }
              scanWidth = trimmedWidth;
              break;
            }
          }

          // The measured run becomes one six-short entry and the cursor moves past it.
          if (!forceBreak) {
            itemX = xCursor;
            xCursor += scanWidth;
            lineEnd = xCursor;
            glyphRuns[glyphIdx++] = (short) wordStart;
            glyphRuns[glyphIdx++] = (short) (startPos - wordStart);
            glyphRuns[glyphIdx++] = (short) itemX;
            glyphRuns[glyphIdx++] = (short) yCursor;
            glyphRuns[glyphIdx++] = (short) scanWidth;
            glyphRuns[glyphIdx++] = (short) lineHeightValue;
            if (forceSplit)
              forceBreak = true;

            if (rowHeight < lineHeightValue) {
              rowHeight = lineHeightValue;
            }
          }

          if (startPos == strLen) {
            forceBreak = true;
          }
          break;
        }
      }

      // horizontal alignment of the finished segment
      if (lineMode != 0 || forceBreak) {
        // Left-aligned segments need no shift; right alignment shifts runs by all the free space
        // and centring by half, rounded up: lineRight 110 and lineEnd 70 give 40 or 20.
        if (textAlignment != 0) {
          int shift = lineRight - lineEnd;
          if (textAlignment == 2) {
            shift = (shift + 1) / 2;
          }

          while (glyphHAlignFrom < glyphIdx) {
            if (glyphRuns[glyphHAlignFrom] >= 0) {
              glyphRuns[glyphHAlignFrom + 2] += shift;
              glyphHAlignFrom += 6;
              continue;
            }
            glyphHAlignFrom++;
          }

          for (; inlineHAlignFrom < inlineItemIdx; inlineHAlignFrom += 4)
            animationFrames[inlineHAlignFrom + 1] += shift;

          if (textAlignment == 1) {
            xCursor = alignXCursor;
            lineRight = alignXCursor + shift;
          } else if (nextAlignment == 1) {
            xCursor = lineEnd;
          } else {
            xCursor = alignXCursor;
            lineRight -= lineEnd;
          }
        } else {
          glyphHAlignFrom = glyphIdx;
          inlineHAlignFrom = inlineItemIdx;
        }
        alignXCursor = xCursor;
        lineMode = 0;
        textAlignment = nextAlignment;
      }

      // vertical centering within the row, then start a new row
      if (forceBreak) {
        while (glyphVAlignFrom < glyphIdx) {
          if (glyphRuns[glyphVAlignFrom] >= 0) {
            // Each run is centred in the row height, e.g. a 10 px run in a 14 px row moves down 2.
            glyphRuns[glyphVAlignFrom + 3] += (rowHeight - glyphRuns[glyphVAlignFrom + 5]) / 2;
            glyphVAlignFrom += 6;
            continue;
          }
          glyphVAlignFrom++;
        }

        for (; inlineVAlignFrom < inlineItemIdx; inlineVAlignFrom += 4) {
          animationFrames[inlineVAlignFrom + 2] += (rowHeight - animationFrames[inlineVAlignFrom + 3]) / 2;
        }
        yCursor += rowHeight;

        if (lineBreak)
          yCursor += 0;

        if (widestLineWidth < xCursor) {
          widestLineWidth = xCursor;
        }
        rowHeight = lineHeightValue;
        // A row ending less than half a line above a float's bottom jumps to just below it.
        if (yCursor <= boundary && boundary - yCursor < rowHeight / 2) {
          yCursor = boundary + 1;
        }
        if (yCursor > boundary) {
          xCursor = 0;
          lineRight = maxLineWidth;
          floatLeft = 0;
          floatLineRight = maxLineWidth;
        } else {
          xCursor = floatLeft;
          lineRight = floatLineRight;
        }
        alignXCursor = xCursor;
        lineEnd = xCursor;

        lineOffsets[lineIdx] = (short) yCursor;
        lineIdx++;
      }
    }

    // Adds line starts until the text is below any floating image, so scrolling can reach it.
    while (yCursor <= boundary) {
      yCursor += lineHeightValue;
      lineOffsets[lineIdx] = (short) yCursor;
      lineIdx++;
    }
    textHeight = yCursor;
    glyphCount = glyphIdx;
    musicId = inlineItemIdx;
    fadeLevel = lineIdx;
    // effectId-1 ends up as the last line a view may start at and still reach the end: with line
    // starts 0, 14, 28, 42, 56 and maxHeight 30, effectId is 3 and maxCursor 2.
    while (lineIdx > 1) {
      lineIdx--;
      if (lineOffsets[fadeLevel - 1] - lineOffsets[lineIdx - 1] > maxHeight) {
        lineIdx++;
        break;
      }
    }
    effectId = lineIdx;
    isBossAlive = true;
    dirty = false;
  }

  /**
   * Draws the laid-out text scrolled so line lineIndex is at y. A run is drawn only when
   * completely inside the lineWidth-high window, and the first run below it ends the loop since
   * runs are stored top to bottom. Markers switch font or colour on the way, colour id 0 meaning
   * the colour on entry, which is restored at the end. Embedded images are drawn when any part
   * overlaps the window.
   */
  private static void drawText(int font, int x, int y, int lineIndex) {
    if (!isBossAlive) {
      return;
    }
    int color = screenGraphics.getColor();
    int defaultFont = font;
    int lineY = lineOffsets[lineIndex];
    int currentY;
    int i;

    for (i = 0; i < glyphCount; i++) {
      if (glyphRuns[i] >= 0) {
        currentY = glyphRuns[i + 3] - lineY;
        if (currentY >= 0 && currentY <= lineWidth - glyphRuns[i + 5]) {
          int yPos = currentY + y;
          int xPos = x + glyphRuns[i + 2];
          drawSubstring(font, levelName, glyphRuns[i], glyphRuns[i + 1], xPos, yPos, 20);
        } else if (currentY >= 0) {
          break;
        }
        i += 5;
      } else {
        int c = -glyphRuns[i] - 1;
        if (c < 16383) {
          font = c == 0 ? defaultFont : getAlternateFont();
        } else {
          c -= 16383;
          screenGraphics.setColor(c == 0 ? color : getHighlightColor(c));
        }
      }
    }

    for (i = 0; i < musicId; i += 4) {
      currentY = animationFrames[i + 2] - lineY;
      if (currentY >= -animationFrames[i + 3] && currentY < lineWidth) {
        int xPos = x + animationFrames[i + 1];
        drawTimeBonus(xPos, currentY + y);
      } else if (currentY >= 0) {
        break;
      }
    }
    screenGraphics.setColor(color);
  }

  private static void layoutBox(int textFont, String text, int x, int y, int width, int height, int paddingX,
      int paddingY, int flag, boolean largeViewport) {
    layoutText(textFont, text, width - (paddingX << 1), height - (paddingY << 1));

    baseX = x + paddingX;
    baseY = y + paddingY;
    boxWidth = width - (paddingX << 1);
    boxHeight = height - (paddingY << 1);
    boxY = baseX;
    textY = baseY;
    int textBlockHeight = textHeight;
    if (textBlockHeight < boxHeight) {
      textY = textY + (boxHeight >> 1) - (textBlockHeight >> 1);
    }
    if (flag != 0) {
      if (dialogPages == 1) {
        int h = height - (paddingY << 1) - textBlockHeight;
        if ((flag & 4) != 0 && (flag & 8) != 0) {
          baseY += h >> 1;
          boxHeight -= h;
        } else if ((flag & 4) != 0) {
          textY = baseY + boxHeight - textBlockHeight;
          baseY = textY;
          boxHeight = textBlockHeight;
        } else if ((flag & 8) != 0) {
          textY = baseY;
          boxHeight = textBlockHeight;
        }
      }
      int w = width - (paddingX << 1) - widestLineWidth;
      if ((flag & 1) != 0 && (flag & 2) != 0) {
        baseX += w >> 1;
        boxWidth -= w;
      } else if ((flag & 1) != 0) {
        baseX += w >> 1;
        boxWidth -= w >> 1;
      } else if ((flag & 2) != 0) {
        boxWidth -= w >> 1;
      }
    }
    baseX -= paddingX;
    baseY -= paddingY;
    boxWidth += paddingX << 1;
    boxHeight += paddingY << 1;
    activeAnchor = textFont;
    cursor = 0;
  }

  private static boolean moveCursor(int direction) {
    if (direction == 2) {
      cursor++;
      if (cursor > maxCursor) {
        cursor = maxCursor;
        return false;
      }
    }
    if (direction == 4) {
      cursor--;
      if (cursor < 0) {
        cursor = 0;
        return false;
      }
    }
    return true;
  }

  private static boolean scrollByPage(int direction) {
    if (direction == 1) {
      for (int i = cursor + 1; i < fadeLevel; i++) {
        if (lineOffsets[i] - lineOffsets[cursor] >= lineWidth) {
          cursor = i - 1;
          return true;
        }
      }
    }
    if (direction == 3) {
      for (int i = cursor; i >= 0; i--) {
        if (lineOffsets[cursor + 1] - lineOffsets[i] >= lineWidth) {
          cursor = i;
          return true;
        }
      }
      return false;
    }
    return false;
  }

  private static String runNameEntry(String headerText, String defaultName, int unusedArgument, int nameLengthLimit) {
    multiTapChars = loadBlob(0, 0, 51, null);
    keyCharStart = loadBlob(0, 51, 11, null);
    checkpointIndex = nameLengthLimit;

    if (defaultName == null) {
      playerName = "";
    } else {
      playerName = defaultName;
    }

    keyCharIndex = 0;
    active = true;
    finished = false;
    lastKeyIndex = -1;
    lastKeyTime = currentTime;

    boolean wasInSubMenu = inSubMenu;
    inSubMenu = false;
    resetTimer();
    hasRendered = true;
    while (!finished && gameThread != null) {
      while (isPaused2) {
        try {
          Thread.sleep(100L);
        } catch (Exception ex) {
        }
        if (gameThread == null)
          break;
      }

      if (realTime - lastTick >= 3000L) {
        updateLights();
        lastTick = realTime;
      }
      processKeys();

      updateTimer();
      if (gameThread == null)
        break;

      instance.requestRepaint();
      do {
        frameDrawn = false;
        try {
          Thread.yield();
        } catch (Exception ex) {
        }
      } while (!paintDone || frameDrawn);
      hasRendered = false;
    }
    multiTapChars = null;
    keyCharStart = null;
    active = false;
    inSubMenu = wasInSubMenu;
    return playerName;
  }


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

	// Multi-tap text entry: repeated presses of the same key within a second cycle its letters.
	private static void handleNameKey(int keyCode) {
		if (keyMatches(keyCode, 16)) {
			lastKeyIndex = -1;
			return;
		}
		int keyIndex;
		if ((keyIndex = digitKey(keyCode)) != -1) {
			if (lastKeyIndex == keyIndex && currentTime - lastKeyTime < 1000) {
				if (++keyCharIndex == keyCharStart[keyIndex + 1] - keyCharStart[keyIndex]) {
					keyCharIndex = 0;
				}
				if (playerName.length() > 0) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				String text = playerName;
				playerName = new StringBuffer().append(text).append((char) multiTapChars[keyCharStart[keyIndex] + keyCharIndex]).toString();
			} else if (lastKeyIndex != keyIndex || currentTime - lastKeyTime >= 1000) {
				keyCharIndex = 0;
				if (playerName.length() == checkpointIndex) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
				String text = playerName;
				playerName = new StringBuffer().append(text).append((char) multiTapChars[keyCharStart[keyIndex] + keyCharIndex]).toString();
			}
			lastKeyTime = currentTime;
			lastKeyIndex = keyIndex;
			return;
		}
		if (keyMatches(keyCode, 262158)) {
			finished = true;
			return;
		}
		if (keyMatches(keyCode, 13)) {
			if (playerName.length() > 0) {
				playerName = playerName.substring(0, playerName.length() - 1);
				keyCharIndex = 0;
				flashToggle = true;
			}
			lastKeyTime = currentTime;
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

	private static short[] buildWaveTable(int waveScale, boolean asSine) {
		short[] waveTable = new short[512];
		int exponent = 30 - waveScale;
		int index = asSine ? 128 : 0;
		long prevValue = 1073741824L;
		long curValue = 1073660973L;

		waveTable[index] = (short) (prevValue >> (exponent));
		waveTable[index + 1] = (short) (curValue >> (exponent));
		for (int i = 2; i < 128; ++i) {
			long nextValue = (((curValue * 2147321946L) >> 30) - prevValue);

			waveTable[(index + i) & 511] = (short) (nextValue >> (exponent));
			prevValue = curValue;
			curValue = nextValue;
		}

		for (int i = 127; i >= 0; --i) {
			waveTable[(index + 256 - i) & 511] = (short) (-waveTable[(index + i) & 511]);
		}

		for (int i = 255; i > 0; --i) {
			waveTable[(index + 256 + i) & 511] = (short) (-waveTable[(index + i) & 511]);
		}
		return waveTable;
	}

	private static int digitSpritesWidth(String s) {
		int cx = 0;
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			int sp = 0;
			if (c == ' ') {
				sp = 1;
			}
			boolean spc = sp != 0;
			if (c >= '0' && c <= '9') {
				cx += getSpriteWidth(97 + (c - '0'));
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

	private static void drawDigitSprites(String numberText, int drawX, int drawY, int anchorBits) {
		drawY = drawY + 7;
		int tw = digitSpritesWidth(numberText);
		if ((8 & anchorBits) != 0) {
			drawX -= tw;
		} else if ((anchorBits & 1) != 0) {
			drawX -= tw >> 1;
		}
		if ((32 & anchorBits) != 0) {
			drawY -= 7;
		} else if ((2 & anchorBits) != 0) {
			drawY -= 3;
		}

		for (int n = 0; n < numberText.length(); n++) {
			char c;
			int sid = -1;

			if ((c = numberText.charAt(n)) >= '0' && c <= '9') {
				tw = getSpriteWidth(sid = 97 + (c - '0'));
			} else if (c == ' ') {
				drawX += 3;
			} else if (c == '.') {
				sid = 107;
				tw = 5;
			}

			if (sid != -1) {
				drawImage(sid, drawX, drawY, 36, 0);
				drawX += tw;
			}
		}
	}

	private static void fillRandomWords() {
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

	private static int pickRandomWord() {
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

	private static int randomRange(int lowerBound, int upperBound) {
		return (lowerBound + (nextPositiveRandom() % ((upperBound - lowerBound) + 1)));
	}

	private static int max(int valueA, int valueB) {
		return valueA > valueB ? valueA : valueB;
	}

	private static int min(int valueA, int valueB) {
		return valueA < valueB ? valueA : valueB;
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
			int swapValue = 0;
			swapValue = array[n];
			array[n] = array[len - 1 - n];
			array[len - 1 - n] = swapValue;
		}
	}

	private static void forgetMessageBox() {
		isTitleShown = false;
		isExitPending = true;
	}

	private static void initMessageBox() {
		forgetMessageBox();
	}

	private static void markMessageLayoutStale() {
		isExitPending = true;
	}

	private static void relayoutMessageBox() {
		if (isTitleShown) {
			showMessage(configKey, creditsTick, menuTick, comboCount);
		}
	}

	private static void showMessage(String noticeText, int noticeWidth, int noticeHeight, int noticeAlign) {
		showMessageBox(noticeText, 1024, noticeWidth, noticeHeight, noticeAlign);
	}

	private static void showMessageBox(String newText, int newFont, int newWidth, int newHeight, int newAlign) {
		layoutBox(newFont, newText, boxX, boxY2, newWidth, newHeight, 8, 8, newAlign, true);
		levelNoticeVisible = true;
		configKey = newText;
		creditsTick = newWidth;
		menuTick = newHeight;
		comboCount = newAlign;
		isTitleShown = true;
	}

	private static void showBoxText(String boxText) {
		showMessageBox(boxText, 1024, boxWidth3, boxHeight2, 12);
	}

	private static void closeMessageBox() {
		levelNoticeVisible = false;
		isTitleShown = false;
	}

	private static void drawMessageBox() {
		drawFittedBoxFrame();
		drawMessageText();
	}

	private static void drawBoxFrame(int boxFrameHeight) {
		drawPanelFrame(baseY, baseY + boxFrameHeight, baseX, baseX + boxWidth);
	}

	private static void drawFittedBoxFrame() {
		drawBoxFrame(boxHeight);
	}

	private static void drawMessageText() {
		if (isExitPending) {
			relayoutMessageBox();
			isExitPending = false;
		}

		screenGraphics.setColor(16777215); // 白色
		colorValue = 0; // 黑色
		drawText(activeAnchor, boxY, textY, cursor);

		if (flashToggle) {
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

	private static void handleCursorKey(int scrollKey) {
		if (cursor > 0 && keyMatches(scrollKey, 131082)) {
			scrollByPage(3);
			return;
		}

		if (cursor < maxCursor && keyMatches(scrollKey, 131084)) {
			scrollByPage(1);
		}
	}

	private static void resetSoundState() {
		overlayCount = -1;
		activeBlock = 0;
		isMuted = false;
		lastEffectTick = -1;
	}

	private static void playPendingSound() {
		if (overlayCount != -1 && currentFrameTime >= activeBlock) {
			playSound(overlayCount, priorityOfSound(overlayCount), 1);
			overlayCount = -1;
		}
	}

	private static void stopAndClearMute() {
		stopMidi();
		clearMute();
	}

	private static void clearMute() {
		isMuted = false;
	}

	private static void scheduleSound(int soundToPlay, int soundDelay) {
		overlayCount = soundToPlay;
		activeBlock = currentFrameTime + soundDelay;
	}

	private static int priorityOfSound(int soundIndex) {
		int code = soundIndex;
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

	private static void advanceAimTip(boolean aimMoved) {
		if (aimMoved && awaitingAimMove) {
			awaitingAimMove = false;
			if (!awaitingShot) {
				scheduleTip(nextLevelTip);
			}
		}

		if (!aimMoved && awaitingShot) {
			awaitingShot = false;
			if (!awaitingAimMove) {
				scheduleTip(nextLevelTip);
			}
		}
	}

	private static void resetTipWaitTime() {
		tipWaitTime = 0;
	}

	private static void clearTipQueue() {
		queuedTip = 0;
		queuedTipDelay = 0;
		secondTip = 0;
		secondTipDelay = 0;
	}

	private static void initTips(int startLevelIndex, boolean continuedGame) {
		tipWaitTime = 0;
		queuedTip = 0;
		queuedTipDelay = 0;
		secondTip = 0;
		secondTipDelay = 0;
		shownTip = 0;

		boolean down = false;
		if (startLevelIndex == 0) {
			down = true;
		}
		startedAtFirstLevel = down;
		if (startedAtFirstLevel && !continuedGame) {
			bonusTipCount = 0;
			gemCount = 0;
		}
	}

	private static void scheduleTip(int tipToSchedule) {
		int delay = 0;
		switch (tipToSchedule) {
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

		queueEvent(tipToSchedule, delay);
	}

	private static void queueEvent(int tipId, int tipDelay) {
		if ((saveData[5] == 0) || isTimeAttack) {
			return;
		}

		if (!checkEvent(tipId)) {
			return;
		}

		if (queuedTip == 0) {
			queuedTip = tipId;
			queuedTipDelay = tipDelay;
			tipWaitTime = 0;
			return;
		}

		if (secondTip == 0) {
			if (queuedTipDelay - tipWaitTime > tipDelay) {
				secondTip = queuedTip;
				secondTipDelay = queuedTipDelay - tipWaitTime;
				queuedTip = tipId;
				queuedTipDelay = tipDelay;
				tipWaitTime = 0;
				return;
			}
			secondTip = tipId;
			secondTipDelay = tipDelay;
		}
	}

	private static void updateEvent() {
		if ((saveData[5] == 0) || isTimeAttack) {
			return;
		}

		tipWaitTime = (tipWaitTime + clockStep);
		if (queuedTip != 0 && shownTip == 0 && queuedTipDelay < tipWaitTime) {
			if (queuedTip != 0) {
				setActiveEvent(queuedTip);
				startEnterTransition();
			}
		}
	}

	private static boolean checkEvent(int tipToCheck) {
		boolean valid = false;
		boolean changed = false;

		if ((tipToCheck < 11) || (tipToCheck > 41)) {
			if (tipToCheck == 100) {
				if (currentLevel >= 1) {
					if (startedAtFirstLevel) {
						if (bonusTipCount == 0) {
							valid = true;
							bonusTipCount++;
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
			if (hasLevelTips && inEventRange(tipToCheck)) {
				if (startedAtFirstLevel || tipToCheck > saveData[13]) {
					valid = true;
					nextLevelTip++;
				}

				if (tipToCheck > saveData[13]) {
					saveData[13] = (byte) tipToCheck;
					changed = true;
				}
			}
		}

		if (changed) {
			saveOptions();
		}
		return valid;
	}

	private static boolean inEventRange(int candidateTip) {
		boolean inRange = false;
		if (candidateTip >= firstLevelTip && candidateTip <= lastLevelTip) {
			inRange = true;
		}
		return inRange;
	}

	private static void setEventRange(int tipLevelIndex) {
		hasLevelTips = true;
		if (tipLevelIndex == 0) {
			firstLevelTip = 11;
			lastLevelTip = 13;
		} else if (tipLevelIndex == 19) {
			firstLevelTip = 40;
			lastLevelTip = 41;
		} else {
			firstLevelTip = 0;
			lastLevelTip = 0;
			hasLevelTips = false;
		}

		nextLevelTip = firstLevelTip;
		tipWaitTime = 0;
		awaitingAimMove = false;
		awaitingShot = false;
		awaitingRotate = false;
	}

	private static int getActiveEvent() {
		return queuedTip;
	}

	private static void advanceQueue() {
		queuedTip = secondTip;
		queuedTipDelay = secondTipDelay;
		secondTip = 0;
		secondTipDelay = 0;
		shownTip = 0;
	}

	private static void setActiveEvent(int activeTipId) {
		if (activeTipId == 11) {
			awaitingAimMove = true;
			awaitingShot = true;
		} else if (activeTipId == 12) {
			awaitingRotate = true;
		}

		shownTip = activeTipId;
	}

	private static void initFloatingTexts() {
		floatingTexts = new BulletSlot[10];
		for (int i = 0; i < 10; i++) {
			floatingTexts[i] = new BulletSlot();
		}
		firstFloatingText = 0;
		floatingTextCount = 0;
	}

	private static void releaseFloatingTexts() {
		for (int n = 0; n < 10; n++) {
			floatingTexts[n].text = null;
			floatingTexts[n] = null;
		}
		floatingTexts = null;
		firstFloatingText = 0;
		floatingTextCount = 0;
	}

	private static void clearFloatingTexts() {
		firstFloatingText = 0;
		floatingTextCount = 0;
	}

	private static void updateFloatingTexts() {
		if (floatingTextCount <= 0) {
			return;
		}
		int runStart = 0;
		int runEnd = 0;
		int wrapStart = 0;
		int wrapEnd = 0;
		if ((firstFloatingText + floatingTextCount) < 10) {
			runStart = firstFloatingText;
			runEnd = (firstFloatingText + floatingTextCount) - 1;
			wrapStart = -1;
			wrapEnd = -1;
		} else {
			runStart = firstFloatingText;
			runEnd = 9;
			wrapStart = 0;
			wrapEnd = ((firstFloatingText + floatingTextCount) - 1) - 10;
		}

		for (int i = runStart; i <= runEnd; i++) {
			updateFloatingText(i);
		}

		if (wrapStart != -1) {
			for (int i = wrapStart; i <= wrapEnd; i++) {
				updateFloatingText(i);
			}
			return;
		}
	}

	private static void updateFloatingText(int index) {
		if (currentFrameTime > (floatingTexts[index].startTick + floatingTexts[index].duration)) {
			firstFloatingText = ++firstFloatingText % 10;
			floatingTextCount--;
			return;
		}

		moveFloatingText(floatingTexts[index]);
	}

	private static void drawFloatingTexts() {
		if (floatingTextCount == 0) {
			return;
		}

		setClip(0, 0, 128, 112);
		int drawStart = 0;
		int drawEnd = 0;
		int drawWrapStart = 0;
		int drawWrapEnd = 0;
		if ((firstFloatingText + floatingTextCount) < 10) {
			drawStart = firstFloatingText;
			drawEnd = (firstFloatingText + floatingTextCount) - 1;
			drawWrapStart = -1;
			drawWrapEnd = -1;
		} else {
			drawStart = firstFloatingText;
			drawEnd = 9;
			drawWrapStart = 0;
			drawWrapEnd = ((firstFloatingText + floatingTextCount) - 1) - 10;
		}

		int beginSubIdx0 = 0;
		if (drawStart >= 0) {
			beginSubIdx0 = drawStart;
		}

		for (int i = beginSubIdx0; i <= drawEnd; i++) {
			drawFloatingText(i);
		}

		if (drawWrapStart != -1) {
			int beginSubIdx2 = 0;
			if (drawWrapStart >= 0) {
				beginSubIdx2 = drawWrapStart;
			}
			for (int i = beginSubIdx2; i <= drawWrapEnd; i++) {
				drawFloatingText(i);
			}
			setClip(0, 0, 128, 128);
			return;
		}

		setClip(0, 0, 128, 128);
	}

	private static void drawFloatingText(int index) {
		BulletSlot popup;

		if (!(popup = floatingTexts[index]).isIcon) {
			screenGraphics.setColor(popup.color);
			if (popup.blinkPeriod != 0 && ((((currentFrameTime - popup.startTick) / popup.blinkPeriod) & 1) == 1)) {
				colorValue = 0;
			} else {
				colorValue = popup.fillColor;
			}

			int fontId = (popup.isLargeFont ? 1 : 0) + 1024;
			drawText(fontId, popup.text, popup.posX >> 16, popup.posY >> 16, 33);
			return;
		}

		if (popup.blinkPeriod == 0 || ((((currentFrameTime - popup.startTick) / popup.blinkPeriod) & 1) != 1)) {
			drawDigitSprites(popup.text, popup.posX >> 16, popup.posY >> 16, 33);
		}
	}

	private static void queueText(String lineText, int lineColor, int lineX, int lineBottom, int lineBlink, int lineOutline, int lineDuration, int lineRise,
			int lineMotion, int arg9, int lineKind, int linePriority) {
		queueTextEntry(lineText, false, lineColor, lineX, lineBottom, lineBlink, lineOutline, lineDuration, lineRise, lineMotion, arg9, false, lineKind, linePriority);
	}

	private static void queueTextEntry(String popupText, boolean isLargePopup, int popupColor, int popupX, int popupBottom, int popupBlink, int popupOutline,
			int popupDuration, int popupRise, int popupMotion, int arg10, boolean allowBelowPlayfield, int popupSlotKind, int popupPriority) {
		StringBuffer sb;

		int popupLength;

		int slotKind = popupSlotKind < 0 ? 2 : popupSlotKind;
		int lineStep = isLargePopup ? 12 : 9;
		int cur;

		// Multi-line text is queued one line per slot.
		if (popupText.indexOf(10) != -1) {
			sb = new StringBuffer();
			popupLength = popupText.length();
			for (cur = 0; cur < popupLength; cur++) {
				char c;
				if ((c = popupText.charAt(cur)) != '\n') {
					sb.append(c);
				}

				if (c != '\n' && cur != popupLength - 1) {
					continue;
				}

				queueText(sb.toString(), popupColor, popupX, popupBottom, popupBlink, popupOutline, popupDuration, popupRise, popupMotion, arg10, slotKind, popupPriority);

				--arg10;
				popupBottom += lineStep;
				if (cur >= popupLength - 1) {
					return;
				}

				sb = new StringBuffer();
			}
		}

		int STATUS_BAR_HEIGHT = 16;
		int tw = textWidth((isLargePopup ? 1 : 0) + 1024, popupText);
		int hw = tw >> 1;
		if (popupX - hw <= 2 + STATUS_BAR_HEIGHT) {
			popupX = (2 + STATUS_BAR_HEIGHT) + hw + 1;
		} else if (popupX + hw >= 112) {
			popupX = (112 - hw) - 1;
		}

		if (!allowBelowPlayfield && popupBottom >= 112) {
			return;
		}

		if ((cur = findFreeSlot(slotKind, popupPriority)) < 0) {
			return;
		}

		floatingTexts[cur].text = popupText;
		floatingTexts[cur].isIcon = false;
		floatingTexts[cur].color = popupColor;
		floatingTexts[cur].isLargeFont = isLargePopup;
		floatingTexts[cur].posY = popupBottom << 16;
		floatingTexts[cur].posX = popupX << 16;
		floatingTexts[cur].startTick = currentFrameTime;
		floatingTexts[cur].startY = popupBottom << 16;
		floatingTexts[cur].duration = popupDuration;
		floatingTexts[cur].stepY = (popupRise << 16) / popupDuration;
		floatingTexts[cur].speed = popupMotion;
		floatingTexts[cur].blinkPeriod = popupBlink;
		floatingTexts[cur].fillColor = popupOutline;
		floatingTexts[cur].lineCount = slotKind;
		floatingTexts[cur].group = popupPriority;
	}

	private static void drawNumberAt(int numberValue, int numberX, int numberY, int numberColorKind) {
		drawNumberTag(numberValue, numberX, numberY, numberColorKind, false);
	}

	private static void drawNumberTag(int tagValue, int x, int y, int colorKind, boolean allowOffscreen) {
		String text = new StringBuffer().append(tagValue).toString();

		int color = 0;
		switch (colorKind) {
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
		if (tagValue > 1000) {
			big = true;
		}

		queueTextEntry(text, big, 16777215, x, y, 0, color, 1750, 24, 1, 1, allowOffscreen, 1, tagValue);
	}


	// Picks a slot in the ring of 10 entries starting at firstFloatingText. Once three live slots are
	// found, the one with the lowest priority is reused if it is below the threshold; otherwise
	// -1 is returned. With fewer live slots the ring grows by one.
	private static int findFreeSlot(int requestKind, int requestPriority) {
		int allocSlot = -1;
		boolean appendSlot = false;
		if (requestKind == 1) {
			int lowestPriority = -1;
			int lowestPrioritySlot = -1;
			int aliveCount = 0;
			int startIdx;
			int endIdx;
			int extStartIdx;
			int extEndIdx;
			if (firstFloatingText + floatingTextCount < 10) {
				startIdx = firstFloatingText;
				endIdx = firstFloatingText + floatingTextCount - 1;
				extStartIdx = -1;
				extEndIdx = -1;
			} else {
				startIdx = firstFloatingText;
				endIdx = 9;
				extStartIdx = 0;
				extEndIdx = firstFloatingText + floatingTextCount - 1 - 10;
			}

			for (int i = startIdx >= 0 ? startIdx : 0; i <= endIdx && aliveCount < 3; ++i) {
				if (floatingTexts[i].lineCount == 1) {
					++aliveCount;
					if (lowestPriority < 0 || floatingTexts[i].group < lowestPriority) {
						lowestPrioritySlot = i;
						lowestPriority = floatingTexts[i].group;
					}
				}
			}

			if (extStartIdx != -1 && aliveCount < 3) {
				for (int i = extStartIdx; i <= extEndIdx && aliveCount < 3; ++i) {
					if (floatingTexts[i].lineCount == 1) {
						++aliveCount;
						if (lowestPriority < 0 || floatingTexts[i].group < lowestPriority) {
							lowestPrioritySlot = i;
							lowestPriority = floatingTexts[i].group;
						}
					}
				}
			}

			if (aliveCount >= 3 && lowestPriority < requestPriority) {
				allocSlot = lowestPrioritySlot;
			} else {
				if (aliveCount < 3) {
					appendSlot = true;
				}
			}
		} else {
			appendSlot = true;
		}

		if (appendSlot) {
			++floatingTextCount;
			allocSlot = (firstFloatingText + floatingTextCount - 1) % 10;
		}

		return allocSlot;
	}

	// Moving slots advance linearly from their start position over the elapsed frame time.
	private static void moveFloatingText(BulletSlot slot) {
		int state;
		if ((state = slot.speed) == 1) {
			slot.posY = slot.startY - (currentFrameTime - slot.startTick) * slot.stepY;
		}
	}

	private static int getLevelLimit() {
		return 40;
	}

	private static int getUnlockedLevelCount() {
		return saveData[7] + 1;
	}

	private static int getSelectedLevel() {
		return selectedLevel;
	}

	private static void setSelectedLevel(int levelNumber) {
		selectedLevel = levelNumber;
	}

	private static void startAtLevel(int chosenLevel) {
		selectLevel(chosenLevel - 1);
		startClassicGame(false);
	}

	private static void selectNextLevel() {
		int levelBeforeNext;
		if ((levelBeforeNext = getSelectedLevel()) < selectableLevels) {
			setSelectedLevel(levelBeforeNext + 1);
		} else {
			setSelectedLevel(1);
		}

		levelChangeTime = currentTime;
		lastMoveDirection = 2;
	}

	private static void selectPreviousLevel() {
		int levelBeforePrevious;
		if ((levelBeforePrevious = getSelectedLevel()) > 1) {
			setSelectedLevel(levelBeforePrevious - 1);
		} else {
			setSelectedLevel(selectableLevels);
		}

		levelChangeTime = currentTime;
		lastMoveDirection = 1;
	}

	private static void handleRepeatInput(boolean force) {
		if (selectableLevels > 1) {
			if (force || currentTime - levelKeyRepeatTime > 200) {
				levelKeyRepeatTime = currentTime;
				if (isKeyDown(131097)) {
					selectPreviousLevel();
				} else {
					if (isKeyDown(131095)) {
						selectNextLevel();
					}
				}
			}
		}
	}

	private static void initLevelSelect() {
		selectableLevels = getUnlockedLevelCount();
		levelLimit = getLevelLimit();
		if (selectableLevels > levelLimit) {
			selectableLevels = levelLimit;
		}

		clearKeys();
		selectedLevel = selectableLevels;
		levelKeyRepeatTime = 0;
		levelChangeTime = 0;
		selectorFontHeight = fontHeight(1024);
		fontHeight(1025);
		arrowCharWidth = textWidth(1024, "<");
		selectorTop = 47;
		selectorWidth = arrowCharWidth * 4 + selectorFontHeight;
		selectorLeft = 64 - (selectorWidth >> 1);
		selectorRight = selectorLeft + selectorWidth;
	}

	private static void handleLevelSelectKey(int key) {
		handleRepeatInput(true);
		if (keyMatches(key, 262158)) {
			startAtLevel(selectedLevel);
			clearKeys();
		} else {
			if (keyMatches(key, 13)) {
				handleItemAction(14, 1);
			}
		}
	}

	private static void pollMenuInput() {
		handleRepeatInput(false);
	}

	private static void drawLevelSelect() {
		pollMenuInput();
		prepareFrame();
		int titleWidth = textWidth(1025, labels[59]);
		screenGraphics.setColor(16495675);
		colorValue = 0;
		drawText(1025, labels[59], 64 - (titleWidth >> 1), 17, 20);
		screenGraphics.setColor(16495403);
		colorValue = 0;
		int shownLevel;
		if ((shownLevel = getSelectedLevel()) < 1) {
			shownLevel = 1;
		}

		int triangleSize = selectorFontHeight - selectorFontHeight % 2;
		boolean leftEnabled = false;
		if (selectableLevels > 1) {
			leftEnabled = true;
		}

		style: {
			boolean leftActive = leftEnabled;
			int leftX = selectorLeft;
			int leftMidY = selectorTop + (triangleSize >> 1);
			int leftMidX = selectorLeft + (triangleSize >> 1);
			int leftY = selectorTop;
			int leftBottomX = selectorLeft + (triangleSize >> 1);
			int leftBottomY = selectorTop + triangleSize;
			int recent = 0;
			if (currentTime - levelChangeTime < 300) {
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

			String shownLevelText = new StringBuffer().append(shownLevel).toString();
			screenGraphics.setColor(16495403);
			colorValue = 0;
			drawText(1024, shownLevelText, selectorLeft + (selectorWidth >> 1), selectorTop + (selectorFontHeight >> 3), 17);
			boolean rightEnabled = false;
			if (selectableLevels > 1) {
				rightEnabled = true;
			}

			boolean rightActive = rightEnabled;
			int rightX = selectorRight;
			int rightMidY = selectorTop + (triangleSize >> 1);
			int rightMidX = selectorRight - (triangleSize >> 1);
			int rightY = selectorTop;
			int rightBottomX = selectorRight - (triangleSize >> 1);
			int rightBottomY = selectorTop + triangleSize;
			if (!rightActive) {
				drawTriangleButton(rightX, rightMidY, rightMidX, rightY, rightBottomX, rightBottomY, rightActive, false);
			} else {
				boolean rightPressed = false;
				if (flash != 0 && lastMoveDirection == 2) {
					rightPressed = true;
				}

				drawTriangleButton(rightX, rightMidY, rightMidX, rightY, rightBottomX, rightBottomY, rightActive, rightPressed);
			}

			drawSoftKeyLabels(50, 7);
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

	private static void prepareMainMenu() {
		if (hasSavedGame()) {
			configValues[270] = 0;
			setNewGameConfirm(true);
		}

		if (saveData[6] == 0) {
			saveData[5] = 1;
			saveData[6] = 1;
			resetProgress();
		}

		initScoreEntry();
		unloadGroup(1);
	}

	private static void runPlayCommand(int playItemId) {
		if (playItemId == 1) {
			discardSavedGame();
			pushMenu(12);
		} else if (playItemId == 22) {
			startTimeAttack();
		} else if (playItemId == 13) {
			isWaiting = true;
			endGame();
		} else if (playItemId == 0) {
			startClassicGame(true);
		}

	}

	private static void prepareFrame() {
		if (!inSubMenu && inMenu && !isExitPending) {
			isExitPending = true;
		}

		drawMenuBackground(false);
	}

	private static void initSpecialMenu(int specialMenuId) {
		if (specialMenuId == 12) {
			initLevelSelect();
		} else {
			if (specialMenuId != 14 && specialMenuId != 13 && specialMenuId != 17 && specialMenuId != 16) {
				if (specialMenuId == 11) {
					isBannerShown = true;
					layoutScoreMessage();
				}
			} else {
				invalidateScoreTable();
			}

		}
	}

	private static void drawSpecialMenu(int shownMenuId) {
		if (shownMenuId == 12) {
			drawLevelSelect();
		} else {
			if (shownMenuId != 14 && shownMenuId != 13 && shownMenuId != 17 && shownMenuId != 16) {
				if (shownMenuId == 11) {
					drawNameEntry();
				}
			} else {
				drawScoreTable(shownMenuId);
			}

		}
	}

	private static void handleSpecialMenuKey(int key, int activeMenuId) {
		if (activeMenuId == 12) {
			handleLevelSelectKey(key);
		} else {
			if (activeMenuId != 14 && activeMenuId != 13 && activeMenuId != 17 && activeMenuId != 16) {
				if (activeMenuId == 11) {
					if (!keyMatches(key, 262175)) {
						return;
					}

					isBannerShown = false;
					if (!isTimeAttack) {
						popMenu();
						pushMenu(13);
					} else {
						popMenu();
						pushMenu(16);
					}
				}

			} else {
				handleScoreTableKey(key, activeMenuId);
			}
		}
	}

	private static int nextRandomValue() {
		return bulletTable[++brickRows % 10];
	}

	private static void startClassicGame(boolean resumeSaved) {
		if (resumeSaved) {
			loadSavedGame();
			isExiting = true;
		} else {
			isExiting = false;
		}

		isTimeAttack = false;
		stopSound(0);
		isWaiting = true;
	}

	private static void startTimeAttack() {
		isTimeAttack = true;
		stopSound(0);
		isWaiting = true;
	}

	private static void setNewGameConfirm(boolean askConfirm) {
		if (askConfirm) {
			setMenuItem(1, 3, 1);
		} else {
			setMenuItem(1, 3, 0);
		}

	}

	private static void drawMenuBackground(boolean skipOverlay) {
		if (!isLoaded) {
			screenGraphics.setColor(9528585);
			screenGraphics.fillRect(0, 0, 128, 128);
		} else {
			brickRows = 0;
			int y = 128;

			int col;
			for (col = 0; col < 128; col += 54) {
				drawImage(2, col, 128, 36, 0);
			}

			y -= 54;

			while (y > 0) {
				for (col = 0; col < 128; col += 54) {
					drawImage(nextRandomValue(), col, y, 36, 0);
				}

				y -= 54;
			}

			if (!skipOverlay && !isDrawingLoadingScreen && menuStack[menuStackTop] == 0 && !inDialog && !inMenu) {
				drawTitleLogo(64, 0, 64, 12, 64, 37, 5, true);
			}

		}
	}

	private static void drawTitleLogo(int x1, int y1, int x2, int y2, int x3, int y3, int offset, boolean shadow) {
		if (shadow) {
			drawImage(6, x2, y2 + offset + 3, 3, 0);
		}

		drawImage(5, x1, y1 + offset, 17, 0);
		drawImage(4, x2, y2 + offset, 17, 0);
		drawImage(3, x3, y3 + offset, 33, 0);
	}

	private static void startTitleSequence() {
		loadGroup(1);
		titleStage = 0;
		titleStartTime = -1;
		titleStageTime = 0;
		logoIntroOffset = 46;
		isTitleFrameDrawn = false;
		playSound(0, 100, 0);
	}

	private static void updateTitleTransition() {
		int elapsed;
		int stage;
		titleStageTime += frameDelta;
		if (titleStartTime == -1) {
			isTitleFrameDrawn = false;
			titleStartTime = currentTime;
			if (titleStage == 1) {
				titleStartTime -= 2000;
			} else {
				if (titleStage == 2) {
					titleStartTime -= 4000;
				}
			}
		}

		elapsed = currentTime - titleStartTime;
		stage = computeStageIndex(elapsed, titleStage);
		titleStage = stage;
		drawTransitionFrame(stage);
	}

	private static boolean tryNextStage() {
		if (titleStage < 2) {
			++titleStage;
			titleStartTime = -1;
			return true;
		} else {
			titleStartTime = -1;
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
			isTitleFrameDrawn = false;
			titleStageTime = 0;
		}

		return stage;
	}

	private static void drawTransitionBase() {
		drawMenuBackground(true);
	}

	private static void drawTransitionFrame(int stage) {
		int x1;
		int y1;
		int x2;
		if (stage == 0) {
			if (!isTitleFrameDrawn) {
				drawTransitionBase();
				x1 = 64;
				y1 = 64;
				drawImage(7, x1, y1, 3, 0);
				isTitleFrameDrawn = true;
			}
		} else if (stage == 1) {
			if (!isTitleFrameDrawn) {
				drawTransitionBase();
				x2 = 64;
				y1 = 64;
				drawImage(8, x2, y1, 3, 0);
				isTitleFrameDrawn = true;
			}
		} else if (stage == 2) {
			x1 = 0;
			y1 = 0;
			x2 = 0;
			int y3 = 0;
			drawTransitionBase();
			if (titleStageTime < 500) {
				int shift = logoIntroOffset * titleStageTime / 500;
				x1 += shift;
				x2 += 12 + logoIntroOffset;
				y3 += 128 - shift;
				y1 = 0;
				drawTitleLogo(64, x1, 64, x2, 64, y3, 0, false);
			} else {
				if (titleStageTime >= 500 && titleStageTime < 1000) {
					x1 = 64 + (randomRange(0, 4) - 2);
					y1 = randomRange(0, 6) - 3;
					drawTitleLogo(x1, 0, x1, 12, x1, 37, logoIntroOffset + y1, false);
				} else {
					if (titleStageTime >= 1000 && titleStageTime < 1500) {
						drawTitleLogo(64, 0, 64, 12, 64, 37, logoIntroOffset, false);
					} else {
						if (titleStageTime >= 1500) {
							int scaleBase = logoIntroOffset - 5;
							int scaleAmount = scaleBase * (titleStageTime - 1500) / 1000;
							int fade = min(scaleAmount, scaleBase);
							drawTitleLogo(64, 0, 64, 12, 64, 37, logoIntroOffset - fade, false);
						}
					}
				}
			}
		} else {
			instance.keyPressed(configValues[14] - 20);
		}

	}

	private static void initScoreEntry() {
		bonusPoints = -1;
		bannerText = "";
		currentScore = -1;
		hudX = 0;

		int width;
		char ch;
		for (ch = 97; ch <= 122; ++ch) {
			if ((width = textWidth(0, new StringBuffer().append(ch).toString())) > hudX) {
				hudX = width;
			}
		}

		for (ch = 65; ch <= 90; ++ch) {
			if ((width = textWidth(0, new StringBuffer().append(ch).toString())) > hudX) {
				hudX = width;
			}
		}

		if (textWidth(0, "_") > hudX) {
			hudX = textWidth(0, "_");
		}

		if (textWidth(0, "<") > hudX) {
			hudX = textWidth(0, "<");
		}

		if (textWidth(0, ">") > hudX) {
			hudX = textWidth(0, ">");
		}

		textWidth(0, "_");
		bannerTimer = 8;
		isBannerShown = false;
		isDashing = false;
	}

	private static void checkHighScore() {
		if (isTimeAttack) {
			selectScoreTable(1);
		} else {
			selectScoreTable(0);
		}

		gameOver = beatsScoreTable(gameScore);
	}

	private static void enterHighScore() {
		if (gameOver) {
			layoutScoreMessage();
			bannerText = runNameEntry(labels[34], bannerText, 27, bannerTimer);
			recordScore(bannerText);
		} else {
			isBannerShown = true;
		}

		isDashing = true;
	}

	private static void recordScore(String enteredName) {
		if (!isTimeAttack) {
			currentScore = submitScore(enteredName, gameScore, 0);
		} else {
			int playSeconds = finalTime / 1000;
			currentScore = submitScore(enteredName, gameScore, playSeconds);
		}

	}

	private static boolean queueScoreMenu() {
		boolean pending = false;
		if (isDashing) {
			if (gameOver) {
				if (!isTimeAttack) {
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

	private static boolean beatsScoreTable(int candidateScore) {
		boolean found = false;
		if (findThresholdIndex(bonusPoints, candidateScore) != -1) {
			found = true;
		}

		return found;
	}

	private static void selectScoreTable(int tableToSelect) {
		if (bonusPoints != tableToSelect) {
			bonusPoints = tableToSelect;
			loadScores(bonusPoints);
		}

	}

	private static void releaseScoreTable() {
		bonusPoints = -1;
		clearScores();
	}

	private static int submitScore(String text, int entryScore, int entrySeconds) {
		return addScore(bonusPoints, text, entryScore, entrySeconds, 0, "");
	}

	private static void layoutScoreMessage() {
		int labelY = boxY2;
		String label = replaceParam(isBannerShown ? labels[37] : labels[36], formatThousands(compressedSize, ","), 1);
		labelY += 8;
		layoutBox(1024, label, boxX, labelY, boxWidth3, boxHeight2, 8, 8, 8, true);
	}

	private static void drawNameEntry() {
		prepareFrame();
		screenGraphics.setColor(16495403);
		colorValue = 0;
		drawText(1025, labels[34], 64, 17, 17);
		int textWidth;
		int boxSize = (textWidth = textWidth(0, "_") + hudX * bannerTimer) + 8;
		int boxLeft = 64 - (boxSize >> 1);
		int boxSpacing = (127 - fontHeight(0) - 47 - fontHeight(1024) - 17) / 3;
		int boxTop = 47 + boxSpacing + fontHeight(1024) + 2;
		screenGraphics.setColor(16495403);
		colorValue = 0;
		drawText(activeAnchor, boxY, textY, cursor);
		if (!isBannerShown) {
			screenGraphics.setColor(9796945);
			screenGraphics.fillRect(boxLeft, boxTop, boxSize, 17);
			screenGraphics.setColor(1769728);
			screenGraphics.drawRect(boxLeft, boxTop, boxSize, 17);
			screenGraphics.setColor(16766084);
			colorValue = 0;
			String nameText = playerName;
			if (currentTime - lastKeyTime > 1000) {
				nameText = new StringBuffer().append(nameText).append('_').toString();
			}

			drawText(0, nameText, boxLeft + (boxSize >> 1), boxTop + 4, 17);
		}

		drawSoftKeyLabels(27, isBannerShown ? -1 : 29);
	}

	private static int getDefaultScore(int table, int index) {
		byte start;
		if (table == 0) {
			start = 62;
		} else {
			start = 102;
		}

		byte len = 40;
		int[] results = loadIntBlob(0, start, len, null);
		return results[index];
	}

	private static int getDefaultTime(int table, int index) {
		return table == 0 ? 0 : loadIntBlob(0, 142, 40, null)[index];
	}

	private static String getDefaultPlayerName() {
		return labels[38];
	}

	private static void invalidateScoreTable() {
		isHudDirty = false;
	}

	private static void handleScoreTableKey(int key, int tableMenuId) {
		if (keyMatches(key, 131072) && cursor > 0) {
			moveCursor(4);
		} else {
			if (keyMatches(key, 131074) && cursor < maxCursor) {
				moveCursor(2);
			} else {
				if (handleSelectionKey(key, tableMenuId)) {
					isHudDirty = false;
				}

			}
		}
	}

	private static void drawScoreTable(int scoreMenuId) {
		screenGraphics.setColor(16495403);
		int scoreTableId = getScoreTableIndex(scoreMenuId);
		boolean isPostGame = isAfterGameTable(scoreMenuId);
		if (!isHudDirty) {
			String label = buildScoreTableText(scoreTableId, isPostGame);
			layoutBox(1024, label, 8, 47, 112, 81 - fontHeight(0), 1, 1, 8, true);
			if (isNewHighScore()) {
				scrollToNewScore(getNewScoreRank(), isPostGame, getLinesPerScoreEntry());
			}

			isHudDirty = true;
		}

		drawText(activeAnchor, boxY, textY, cursor);
		boolean canDecrease = false;
		if (cursor > 0) {
			canDecrease = true;
		}

		boolean canIncrease = false;
		if (cursor < maxCursor) {
			canIncrease = true;
		}

		drawScrollArrows(canDecrease, canIncrease);
		drawScoreTableLabels(isPostGame);
	}

	private static String buildScoreTableText(int tableToBuild, boolean markNewScore) {
		selectScoreTable(tableToBuild);
		String text = formatScoreLines(markNewScore, tableToBuild);
		releaseScoreTable();
		return text;
	}

	private static String formatScoreLines(boolean highlightNewScore, int formatTable) {
		int selectedIndex = isNewHighScore() ? getNewScoreRank() : -1;
		int isHighlighting = 0;
		StringBuffer buffer = new StringBuffer();
		String lineFormat = labels[getScoreLineLabel(formatTable)];

		for (int tableRow = 0; tableRow < 10; ++tableRow) {
			if (highlightNewScore && selectedIndex == tableRow) {
				buffer.append('\u001b');
				buffer.append(1);
				buffer.append(":");
				isHighlighting = 1;
			} else {
				if (isHighlighting != 0) {
					buffer.append('\u001b');
					buffer.append(2);
					buffer.append(":");
					isHighlighting = 0;
				}
			}

			appendScoreLine(formatTable, tableRow, lineFormat, buffer);
		}

		String result = buffer.toString();
		return result;
	}

	private static void scrollToNewScore(int newEntryRow, boolean scrollWanted, int linesPerEntry) {
		if (scrollWanted) {
			for (int i = newEntryRow * linesPerEntry; i > 0; --i) {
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

	private static int getAlternateFont() {
		return 1024;
	}

	private static boolean handleSelectionKey(int key, int exitMenuId) {
		boolean isPostGameTable;
		if (!(isPostGameTable = isAfterGameTable(exitMenuId))) {
			if (keyMatches(key, 13)) {
				handleItemAction(14, 1);
				return true;
			}
		} else if (keyMatches(key, 262158) || keyMatches(key, 131080)) {
			handleItemAction(14, 1);
			return true;
		}

		return false;
	}

	private static int getScoreLineLabel(int lineTable) {
		int index = 0;
		if (lineTable == 0) {
			index = 1;
		}

		return 43 - index;
	}


        // Particle / effect slot
        static class ActorSlot {
                public boolean active;
                public int kind;
                public int startTime;
                public int duration;
                public int x;
                public int y;
                public int color;
        }

        // One board cell with its current motion (offsets and height are 16.16 fixed point)
        static class MapTile {
                public int type;
                public int flags;
                public int offsetX;
                public int offsetY;
                public int height;
                public int originX;
                public int originY;
                public int startTime;
                public int duration;
                public int motion;
                public int speed;
        }

        // One member of a matched group: tile kind and board position
        static class Cell {
                public int type;
                public int x;
                public int y;
        }

        private static void appendScoreLine(int mode, int index, String format, StringBuffer buffer) {
                if (mode == 0) {
                        buffer.append(replaceParams(format,
                                        new String[]{new StringBuffer().append(scores[index + 10]).toString(), names[index], formatThousands(scores[index], ",")}));
                        return;
                }
                int seconds;
                int minutes = (seconds = scores[index + 20]) / 60;
                buffer.append(replaceParams(format,
                                new String[]{new StringBuffer().append(scores[index + 10]).toString(), names[index], formatThousands(scores[index], ","),
                                new StringBuffer().append(minutes).toString(), new StringBuffer().append(seconds - minutes * 60).toString()}));
        }

        private static void drawScoreTableLabels(boolean afterGame) {
                if (afterGame) {
                        drawSoftKeyLabels(44, -1);
                        return;
                }
                drawSoftKeyLabels(-1, 7);
        }

        private static boolean isAfterGameTable(int scoreMenu) {
                boolean result = false;
                if (scoreMenu == 13 || scoreMenu == 16) {
                        result = true;
                }
                return result;
        }

        private static boolean isNewHighScore() {
                return gameOver;
        }

        private static int getLinesPerScoreEntry() {
                return 2 - (!isTimeAttack ? 1 : 0);
        }

        private static int getScoreTableIndex(int tableMenu) {
                if (tableMenu != 14 && tableMenu != 13) {
                        return 1;
                }
                return 0;
        }

        private static int getNewScoreRank() {
                return currentScore;
        }

        private static void resetClock() {
                isClockPaused = false;
                currentFrameTime = gameTime;
                clockStep = frameDelta;
                transitionTimer = 0;
                transitionStep = 0;
        }

        private static void updateClock() {
                if (!isClockPaused) {
                        clockStep = min(frameDelta, 200);
                        currentFrameTime += clockStep;
                        return;
                }
                transitionStep = min(frameDelta, 200);
                transitionTimer += transitionStep;
                clockStep = 0;
        }

        private static void updateLoadingScreen() {
                if (currentTime - lastLoadingRepaint >= 200) {
                        isBackdropDirty = true;
                }
                if (currentTime - lastLoadingRepaint >= 100) {
                        repaintAndWait();
                        lastLoadingRepaint = currentTime;
                }
        }

        private static void drawLoadingScreen() {
                isDrawingLoadingScreen = true;
                if (isLoaded && currentTime >= 1000) {
                        if (isBackdropDirty) {
                                loadingBarStart = currentTime;
                                drawMenuBackground(false);
                                isBackdropDirty = false;
                        }
                } else {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 128, 128);
                }
                loadingBarWidth = 64 * (currentTime - loadingBarStart) / 3000;
                if (loadingBarWidth >= 64) {
                        loadingBarWidth = 0;
                        loadingBarStart = currentTime;
                }
                if (isLoaded) {
                        screenGraphics.setColor(16495675);
                        colorValue = 1116673;
                        drawText(1024, labels[20], 64, 64, 33);
                }
                int barHeight = min(fontHeight(1024), 16);
                screenGraphics.setColor(16495675);
                screenGraphics.drawRect(31, 65, 66, barHeight);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(32, 66, 64, barHeight - 2);
                screenGraphics.fillRect(32, 66, 64, barHeight - 2);
                screenGraphics.setColor(16252827);
                screenGraphics.fillRect(33, 67, loadingBarWidth, barHeight - 3);
                isDrawingLoadingScreen = false;
        }

        private static void initEffects() {
                effectCount = 0;
                effects = new ActorSlot[120];
                for (int i = 0; i < 120; i++) {
                        effects[i] = new ActorSlot();
                }
        }

        private static void clearEffects() {
                removeAllEffects();
        }

        private static void addEffect(int kind, int duration, int x, int y, int unused, int color) {
                int slot = -1;
                int tried = 0;
                int i = effectCount % 120;
                while (tried < 120) {
                        i %= 120;
                        ActorSlot candidate;
                        if (!(candidate = effects[i]).active) {
                                slot = i;
                                break;
                        }
                        tried++;
                        i++;
                }
                ActorSlot effect;
                (effect = effects[slot]).active = true;
                effect.kind = kind;
                effect.startTime = currentFrameTime;
                effect.duration = duration;
                effect.x = x;
                effect.y = y;
                effect.color = color;
                effectCount++;
                if (kind == 0) {
                        effect.startTime += randomRange(-50, 200);
                        effect.duration += randomRange(50, 50);
                }
        }

        private static void removeAllEffects() {
                for (int i = 0; i < 120; i++) {
                        removeEffect(i);
                }
                effectCount = 0;
        }

        private static void removeEffect(int index) {
                ActorSlot effect;
                (effect = effects[index]).active = false;
                effect.kind = 0;
                effect.startTime = 0;
                effect.duration = 0;
                effect.x = 0;
                effect.y = 0;
                effect.color = 0;
                effectCount--;
        }

        private static void drawEffects() {
                if (effectCount == 0) {
                        return;
                }
                int drawn = 0;
                for (int i = 0; i < 120 && drawn < effectCount; i++) {
                        ActorSlot effect;
                        if ((effect = effects[i]).active) {
                                int elapsed = currentFrameTime - effect.startTime;
                                if (effect.duration > 0 && currentFrameTime - effect.startTime >= effect.duration) {
                                        removeEffect(i);
                                } else {
                                        int kind;
                                        switch (kind = effect.kind) {
                                        case 0: {
                                                int frame;
                                                if ((frame = 48 + elapsed / (effect.duration / 3)) > 50) {
                                                        frame = 50;
                                                }
                                                int travel = elapsed * 8 / effect.duration;
                                                int cx = effect.x + 4;
                                                int cy = effect.y + 4;
                                                drawImage(frame, cx + (travel * 3 >> 2), cy - (travel * 3 >> 2), 3, 0);
                                                int burstColor = colorForIndex(effect.color);
                                                drawBurst(cx, cy, 6, 8, elapsed, effect.duration, burstColor, i);
                                                break;
                                        }
                                        case 2: {
                                                int cx = effect.x + 4;
                                                int cy = effect.y + 4;
                                                int spread = 4 + 4 * elapsed / effect.duration;
                                                if (i % 2 == 0) {
                                                        drawImage(51, cx, cy - spread, 3, 0);
                                                        drawImage(51, cx + spread, cy, 3, 0);
                                                        drawImage(51, cx, cy + spread, 3, 0);
                                                        drawImage(51, cx - spread, cy, 3, 0);
                                                        break;
                                                }
                                                drawImage(51, cx - spread, cy - spread, 3, 0);
                                                drawImage(51, cx + spread, cy - spread, 3, 0);
                                                drawImage(51, cx + spread, cy + spread, 3, 0);
                                                drawImage(51, cx - spread, cy + spread, 3, 0);
                                                break;
                                        }
                                        case 3:
                                                // rising trail for the first 200 ms, then the burst
                                                if (elapsed <= 200) {
                                                        int startX = effect.x + 48;
                                                        int startY = effect.y - 48;
                                                        int distance = 64 - elapsed * 64 / 200;
                                                        int tipX = effect.x + (distance * 3 >> 2);
                                                        int tipY = effect.y - (distance * 3 >> 2);
                                                        if (!isSweeping()) {
                                                                screenGraphics.setColor(6552045);
                                                                drawJaggedLine(startX, startY, tipX, tipY, 30, nextPositiveRandom(), nextPositiveRandom(), 2, 2);
                                                                screenGraphics.setColor(16777215);
                                                                drawJaggedLine(startX, startY, tipX, tipY, 30, nextPositiveRandom(), nextPositiveRandom(), 2, 2);
                                                        }
                                                        break;
                                                }
                                                drawBurst(effect.x, effect.y, 6, 8, elapsed - 200, effect.duration - 200, effect.color, 0);
                                                break;
                                        default:
                                                break;
                                        }
                                }
                                drawn++;
                        }
                }
        }

        private static void drawBurst(int x, int y, int size, int smokeSize, int elapsed, int duration, int color, int seed) {
                int sparks = (size >> 2) + seed % 6;
                for (int n = 0; n < sparks; n++) {
                        int angle;
                        int sinIndex = (angle = 25 * (seed % 3) + n * n * 44 & 0x1ff) & 0x1ff;
                        int cosIndex = angle + 128 & 0x1ff;
                        int age;
                        if ((age = elapsed - n * 50) > 0) {
                                int life;
                                if ((life = duration - n * 100) <= 0) {
                                        life = 1;
                                }
                                if (age < (life >> 1) - n * 100) {
                                        int radius = 5 * size * age / life;
                                        int wobble = sineTable[512 * age / life & 0x1ff] * ((size >> 1) * (1 + n % 3)) >> 14;
                                        int px = x + (sineTable[cosIndex] * radius >> 14) + wobble;
                                        int py = y - (sineTable[sinIndex] * radius >> 14) - wobble;
                                        screenGraphics.setColor(color);
                                        screenGraphics.fillRect(px - 1, py - 1, 2, 2);
                                } else {
                                        int radius = 5 * size * (life >> 1) / life;
                                        int drift = sineTable[256 * age / life - 128 & 0x1ff] * size >> 14;
                                        int px = x + (sineTable[cosIndex] * radius >> 14);
                                        int py = y - (sineTable[sinIndex] * radius >> 14);
                                        int puff;
                                        if ((puff = smokeSize * 12 / 10 * (life - age) / life) <= 0) {
                                                puff = 1;
                                        }
                                        screenGraphics.setColor(13421772);
                                        screenGraphics.fillArc(px - (puff >> 1), py - (puff >> 1), puff, puff, 0, 360);
                                        screenGraphics.fillArc(px - (puff >> 1) + drift, py - (puff >> 1) - drift, puff, puff, 0, 360);
                                }
                        }
                }
        }

        private static void initCells() {
                cells = new MapTile[100];
                cellDrawOrder = new int[100];
                for (int i = 0; i < 100; i++) {
                        cells[i] = new MapTile();
                        cells[i].type = 0;
                }
                resetDrawOrder();
                computeSlideSpeed();
                itemCount2 = 0;
        }

        private static void computeSlideSpeed() {
                slideSpeed = 7680;
                slideSpeed -= 1536;
                slideSpeed *= 8;
                slideSpeed /= 12;
                if (slideSpeed <= 0) {
                        slideSpeed = 512;
                }
        }

        private static void resetCell(MapTile cell) {
                cell.offsetX = 0;
                cell.offsetY = 0;
                cell.height = 0;
                cell.originX = 0;
                cell.originY = 0;
                cell.startTime = 0;
                cell.duration = 0;
                cell.motion = -1;
                cell.speed = 0;
                itemCount2--;
        }

        private static void moveCellFrom(int fromX, int fromY, int toX, int toY) {
                int distance;
                int duration;
                if ((duration = (distance = max(abs(fromX - toX), abs(fromY - toY))) * 200) < 500) {
                        duration = 500;
                }
                MapTile cell;
                (cell = cells[toY * 10 + toX]).height = 65536;
                cell.originX = 26 + 8 * fromX;
                cell.originY = 24 + 8 * fromY;
                startCellMotion(cell, 2, duration, 256);
        }

        private static void setCellOffset(int col, int row, int amount, int duration, int axis, int speed) {
                MapTile cell = cells[row * 10 + col];
                if (axis == 1) {
                        cell.offsetY = amount << 16;
                } else if (axis == 0) {
                        cell.offsetX = amount << 16;
                } else if (axis == 2) {
                        cell.height = amount << 16;
                        cell.offsetX = cell.height * 3 >> 2;
                        cell.offsetY = -(cell.height * 3 >> 2);
                }
                startCellMotion(cell, axis == 2 ? 3 : 0, duration, speed);
        }

        private static void copyCellMotion(int from, int to) {
                MapTile source = cells[from];
                MapTile target;
                (target = cells[to]).offsetX = source.offsetX;
                target.offsetY = source.offsetY;
                target.height = source.height;
                target.originX = source.originX;
                target.originY = source.originY;
                target.startTime = source.startTime;
                target.duration = source.duration;
                target.motion = source.motion;
                target.speed = source.speed;
        }

        private static void startCellMotion(MapTile cell, int motion, int duration, int speed) {
                cell.motion = motion;
                cell.duration = duration;
                cell.startTime = currentFrameTime;
                cell.speed = speed;
                itemCount2++;
        }

        private static void updateCells() {
                int changed = 0;
                for (int i = 0; i < 100; i++) {
                        MapTile cell;
                        if ((cell = cells[i]).offsetX != 0 || cell.offsetY != 0 || cell.height != 0) {
                                int animated = 0;
                                int elapsed;
                                if ((elapsed = currentFrameTime - cell.startTime) >= cell.duration) {
                                        finishCell(cell, i);
                                        changed = 1;
                                } else {
                                        switch (cell.motion) {
                                        case 2: {
                                                animated = 1;
                                                cell.height = sineTable[elapsed * 511 / (cell.duration << 1) & 0x1ff] * 16 >> 14 << 16;
                                                if (cell.height < 0) {
                                                        cell.height = 0;
                                                }
                                                int dx = cell.originX - (26 + 8 * (i % 10));
                                                int dy = cell.originY - (24 + 8 * (i / 10));
                                                cell.offsetX = remainingOffset(dx, elapsed, cell.duration) + (cell.height * 3 >> 2);
                                                cell.offsetY = remainingOffset(dy, elapsed, cell.duration) - (cell.height * 3 >> 2);
                                                changed = 1;
                                                break;
                                        }
                                        case 3:
                                                if (cell.height != 0) {
                                                        animated = 1;
                                                        cell.height = remainingOffset(64, elapsed, cell.duration);
                                                        if (cell.height < 0) {
                                                                cell.height = 0;
                                                        }
                                                        cell.offsetX = cell.height * 3 >> 2;
                                                        cell.offsetY = -(cell.height * 3 >> 2);
                                                        changed = 1;
                                                }
                                                break;
                                        default:
                                                break;
                                        }
                                }
                                if (animated == 0 && cell.offsetX != 0) {
                                        cell.offsetX = towardZero(cell.offsetX, slideSpeed * clockStep * cell.speed >> 8) + (cell.height * 3 >> 2);
                                }
                                if (animated == 0 && cell.offsetY != 0) {
                                        cell.offsetY = towardZero(cell.offsetY, slideSpeed * clockStep * cell.speed >> 8) - (cell.height * 3 >> 2);
                                        changed = 1;
                                }
                                if (cell.offsetX == 0 && cell.offsetY == 0 && cell.height == 0) {
                                        finishCell(cell, i);
                                }
                        }
                }
                if (changed != 0) {
                        sortDrawOrder(0, 99);
                }
        }

        private static void finishCell(MapTile cell, int index) {
                int col = index % 10;
                int row = index / 10;
                if (cell.motion == 3 || cell.motion == 2) {
                        addEffect(2, 150, 26 + 8 * col, 24 + 8 * row, 0, 0);
                }
                if (cell.type != 6 && !isMuted && currentFrameTime - lastEffectTick >= 200) {
                        lastEffectTick = currentFrameTime;
                }
                resetCell(cell);
                releaseHeld(index);
                checkGroup(col, row, true, true);
        }

        // Part of the distance still left after elapsed of duration, as 16.16 fixed point
        private static int remainingOffset(int distance, int elapsed, int duration) {
                int remaining;
                return (remaining = distance - elapsed * distance / duration) << 16;
        }

        private static int towardZero(int value, int step) {
                if (value > 0) {
                        return max(value - step, 0);
                }
                return min(value + step, 0);
        }

        private static void resetDrawOrder() {
                int n = 0;
                for (int row = 0; row <= 9; row++) {
                        for (int col = 9; col >= 0; col--) {
                                cellDrawOrder[n] = row * 10 + col;
                                n++;
                        }
                }
        }

        // Quicksort of cellDrawOrder using compareDrawOrder
        private static void sortDrawOrder(int low, int high) {
                int left = low;
                int right = high;
                int pivot = low + high >> 1;
                while (true) {
                        if (compareDrawOrder(left, pivot) >= 0) {
                                for (; compareDrawOrder(right, pivot) > 0; right--) {}
                                if (left <= right) {
                                        if (left != right) {
                                                int swap = cellDrawOrder[left];
                                                cellDrawOrder[left] = cellDrawOrder[right];
                                                cellDrawOrder[right] = swap;
                                        }
                                        left++;
                                        right--;
                                }
                                if (left > right) {
                                        if (low < right) {
                                                sortDrawOrder(low, right);
                                        }
                                        if (left < high) {
                                                sortDrawOrder(left, high);
                                        }
                                        return;
                                }
                                continue;
                        }
                        left++;
                }
        }

        private static int compareDrawOrder(int first, int second) {
                int firstCell = cellDrawOrder[first];
                int secondCell = cellDrawOrder[second];
                int firstRow = firstCell / 10;
                int firstCol = firstCell % 10;
                int secondRow = secondCell / 10;
                int secondCol = secondCell % 10;
                MapTile firstTile = cells[firstCell];
                MapTile secondTile = cells[secondCell];
                int firstDy;
                if ((firstDy = firstTile.offsetY >> 16) != 0) {
                        firstDy = firstDy / 8 * 8 + 8;
                }
                int secondDy;
                if ((secondDy = secondTile.offsetY >> 16) != 0) {
                        secondDy = secondDy / 8 * 8 + 8;
                }
                int firstX = 26 + 8 * firstCol + (firstTile.offsetX >> 16);
                int firstY;
                if ((firstY = 24 + 8 * firstRow + firstDy) < 24) {
                        firstY = 24;
                } else if (firstY > 96) {
                        firstY = 96;
                }
                int firstHeight;
                if ((firstHeight = firstTile.height >> 16) > 8) {
                        firstHeight = 8;
                }
                int secondX = 26 + 8 * secondCol + (secondTile.offsetX >> 16);
                int secondY;
                if ((secondY = 24 + 8 * secondRow + secondDy) < 24) {
                        secondY = 24;
                } else if (secondY > 96) {
                        secondY = 96;
                }
                int secondHeight;
                if ((secondHeight = secondTile.height >> 16) > 8) {
                        secondHeight = 8;
                }
                if (firstHeight == secondHeight) {
                        if (firstY == secondY) {
                                return secondX - firstX;
                        }
                        return firstY - secondY;
                }
                return firstHeight - secondHeight;
        }

        private static void clearMarks() {
                for (int i = 0; i < markedCells.length; i++) {
                        markedCells[i] = false;
                }
        }

        private static void clearGroup() {
                for (int i = 0; i <= groupLastIndex; i++) {
                        Cell entry;
                        (entry = groupCells[i]).type = 0;
                        entry.x = -1;
                        entry.y = -1;
                }
                groupLastIndex = -1;
        }

        private static int countGroup(int x, int y) {
                return collectGroup(x, y, 0, false);
        }

        private static boolean isInGroup(int x, int y) {
                for (int i = 0; i <= groupLastIndex; i++) {
                        if (groupCells[i].x == x && groupCells[i].y == y) {
                                return true;
                        }
                }
                return false;
        }

        // Flood fill over neighbouring cells of the same type
        private static int collectGroup(int x, int y, int count, boolean mark) {
                if (isInGroup(x, y)) {
                        return count;
                }
                int type;
                if (!isGroupable(type = cells[y * 10 + x].type, x, y)) {
                        return count;
                }
                count++;
                groupLastIndex++;
                groupCells[groupLastIndex].type = type;
                groupCells[groupLastIndex].x = x;
                groupCells[groupLastIndex].y = y;
                if (mark) {
                        markedCells[y * 10 + x] = true;
                }
                if (y > 0 && cells[(y - 1) * 10 + x].type == type) {
                        count = collectGroup(x, y - 1, count, mark);
                }
                if (y < 9 && cells[(y + 1) * 10 + x].type == type) {
                        count = collectGroup(x, y + 1, count, mark);
                }
                if (x < 9 && cells[y * 10 + (x + 1)].type == type) {
                        count = collectGroup(x + 1, y, count, mark);
                }
                if (x > 0 && cells[y * 10 + (x - 1)].type == type) {
                        count = collectGroup(x - 1, y, count, mark);
                }
                return count;
        }

        private static boolean isGroupable(int type, int x, int y) {
                if (type == 0) {
                        return false;
                }
                if (type >= colorMin && type <= colorMax) {
                        for (int i = 0; i < blockerTypes.length; i++) {
                                if (blockerTypes[i] == type) {
                                        return false;
                                }
                        }
                        boolean moving = false;
                        if (cells[y * 10 + x].offsetX != 0 || cells[y * 10 + x].offsetY != 0) {
                                moving = true;
                        }
                        return !moving;
                }
                return false;
        }

        private static void resetProgress() {
                barMaxWidth = 0;
                lastShotTime = 0;
                currentLevel = 0;
                levelLabel = new StringBuffer().append(currentLevel + 1).toString();
                effectVolume = 0;
                levelCompletePending = false;
                gameCompletePending = false;
        }

        private static void startLevel() {
                lastHitTime = 0;
                autoFlag = false;
                loadLevel();
                setEventRange(currentLevel);
        }

        private static void selectLevel(int levelIndex) {
                difficulty = levelIndex;
                currentLevel = levelIndex;
                levelLabel = new StringBuffer().append(currentLevel + 1).toString();
        }

        private static void loadLevel() {
                if (currentLevel != 0 && !isTimeAttack) {
                        saveGame();
                }
                timeBonus = 0;
                int[] levelData;
                dropInterval = (levelData = isTimeAttack ? loadIntBlob(dataTable[178], dataTable[179], dataTable[180], null)
                                : loadIntBlob(dataTable[37 + (7 + currentLevel) * 3], dataTable[37 + ((7 + currentLevel) * 3 + 1)], dataTable[37 + ((7 + currentLevel) * 3 + 2)], null))[0]
                                * 1000;
                dropIntervalStep = levelData[1];
                tilesPerDrop = levelData[2];
                prepareLevelScreen(levelData[3]);
                elapsedTime = 0;
                isLevelTimerStopped = false;
                levelTimeLimit = levelData[4] * 1000;
                for (int i = 0; i < 100; i++) {
                        cells[i].type = levelData[5 + i];
                }
                resetDrawOrder();
                for (int i = 0; i < 100; i++) {
                        cells[i].flags &= ~0xf0;
                }
                for (int i = 0; i < 100; i++) {
                        cells[i].flags &= ~0xf00;
                }
                if (!isTimeAttack) {
                        prepareBoardColors();
                }
                dirtyColumns = null;
                dirtyColumns = newIntArray(hitCount, -1);
                int timeLimit = !isTimeAttack ? 150000 : 60000;
                barMaxWidth = levelTimeLimit * 72 / timeLimit;
                levelCompletePending = false;
                gameCompletePending = false;
                resetLastPick();
        }


    private static int getPlayTime() {
        int playTime = currentFrameTime - lastHitTime;
        if (timeOver && playTime < levelTimeLimit) {
            playTime = levelTimeLimit;
        }
        return playTime;
    }

    private static void prepareBoardColors() {
        hitCount = 0;
        int wildCount = 0;
        for (int color = 0; color < 4; color++) {
            colorUnseen[color] = true;
        }
        effectVolume = 0;
        for (int index = 0; index < 100; index++) {
            int type;
            // types from 11 up are flagged variants of types 1 to 10
            if ((type = cells[index].type) >= 11) {
                type -= 10;
                cells[index].type = type;
                cells[index].flags |= 0xf00;
            }
            if (1 <= type && type <= 4) {
                if (colorUnseen[type - 1]) {
                    colorUnseen[type - 1] = false;
                    effectVolume++;
                }
            } else if (type == 6) {
                hitCount++;
            } else if (type == 7) {
                wildCount++;
            }
        }
        // type 7 cells take a random color out of those on the board, or any color when there is none
        if (wildCount > 0) {
            int replaced = 0;
            for (int index = 0; index < 100; index++) {
                if (cells[index].type == 7) {
                    int color = pickBoardColor(0);
                    if (color == -1) {
                        color = randomRange(1, 4);
                        colorUnseen[color - 1] = false;
                        effectVolume++;
                    }
                    cells[index].type = color;
                    replaced++;
                }
                if (replaced >= wildCount) {
                    return;
                }
            }
            return;
        }
    }

    private static void advanceClock() {
        if (!isLevelTimerStopped) {
            elapsedTime += clockStep;
        }
        if (elapsedTime > levelTimeLimit) {
            timeOverPending = true;
            timeOver = true;
        }
    }

    private static void completeLevel(int progress) {
        timeBonus = (levelTimeLimit - elapsedTime) / 1000 * 120;
        if (currentLevel >= 39) {
            gameScore += timeBonus;
            gameCompletePending = true;
        } else {
            levelCompletePending = true;
        }
        drawNumberAt(5000, 66, 66, 4);
        if (progress > saveData[7]) {
            saveData[7] = (byte) progress;
            saveOptions();
        }
    }

    private static int calcShownTimeBonus() {
        return min(timeBonus, (currentFrameTime - stateStartTime) * timeBonus / 1750);
    }

    private static void resetTransition() {
        resetTimeBonusDisplay();
        transitionPhase = 0;
        transitionType = 0;
        transitionSkipRequested = false;
        stateStartTime = 0;
        resetTransitionReady();
    }

    private static void startFirstLevel() {
        gameState = 1;
        nextGameState = 0;
        previousGameState = 0;
        stateStartTime = 0;
        initLevel();
        startLeaveTransition();
        transitionSkipRequested = false;
    }

    private static boolean isTransitionActive() {
        boolean active = false;
        if (transitionPhase != 0) {
            active = true;
        }
        return active;
    }

    private static boolean isSkipForced() {
        return false;
    }

    private static boolean handleTransitionKey(int key) {
        if (isTransitionActive()) {
            if (keyMatches(key, 262175) || isSkipForced()) {
                transitionSkipRequested = true;
            }
            return true;
        }
        return false;
    }

    private static void forwardTransitionKey(int key) {
        if (isTransitionActive()) {
            passKeyAfterDelay(transitionType, key);
        }
    }

    private static int getGameState() {
        return gameState;
    }

    private static boolean isGameState(int state) {
        boolean matches = false;
        if (gameState == state) {
            matches = true;
        }
        return matches;
    }

    private static boolean wasGameState(int state) {
        boolean matches = false;
        if (previousGameState == state) {
            matches = true;
        }
        return matches;
    }

    private static int getNextGameState() {
        return nextGameState;
    }

    private static void updateState() {
        updateClock();
    }

    private static void applyNextState() {
        gameState = nextGameState;
        nextGameState = 0;
    }

    private static void changeState(int state) {
        previousGameState = getGameState();
        nextGameState = state;
        stateStartTime = currentFrameTime;
    }

    private static void startEnterTransition() {
        if (!isTransitionActive()) {
            transitionPhase = 1;
            transitionType = 1;
        }
    }

    private static void startLeaveTransition() {
        transitionPhase = 3;
        transitionSkipRequested = false;
        instance.requestRepaint();
    }

    // phases: 1 entering, 2 shown, 3 leaving
    private static boolean stepTransition() {
        boolean done = true;
        if (transitionPhase == 1) {
            beginTransition(transitionType);
            done = false;
            transitionPhase = 2;
        } else if (transitionPhase == 3) {
            endTransition(transitionType);
            transitionPhase = 0;
        } else if (transitionPhase == 2) {
            done = false;
        }
        return done;
    }

    private static boolean updateTransition() {
        boolean done = true;
        if (transitionPhase == 2) {
            if (transitionType != 0 && transitionType == 1) {
                updateTransitionReady();
            }
            if (transitionSkipRequested) {
                if (isTransitionDone(transitionType)) {
                    startLeaveTransition();
                } else {
                    transitionSkipRequested = false;
                    instance.requestRepaint();
                }
            }
            done = false;
        }
        return done;
    }

    private static boolean paintTransition() {
        boolean done = true;
        if (transitionPhase != 0) {
            if (transitionType != 0 && transitionType == 1) {
                drawTransitionPrompt();
            }
            done = false;
        }
        return done;
    }

    private static void startLevelPlay() {
        lastDropTime = currentFrameTime;
        dropLocked = false;
        clearKeys();
        scheduleTip(nextLevelTip);
        if (currentLevel == 19) {
            scheduleTip(nextLevelTip);
        }
        lastHitTime = currentFrameTime;
        autoFlag = true;
        levelNoticeVisible = false;
        if (isTimeAttack) {
            refillPending = true;
        }
    }

    private static void leaveShotState() {
        releaseHeld(-2);
        releaseHeld(-3);
        startAimArrow();
    }

    private static void enterShotState() {
        isFirstPieceHidden = false;
        isSecondPieceHidden = false;
        stopAimArrow();
        markGroups();
    }

    private static void beginSwap() {
        isFirstPieceHidden = true;
        isSecondPieceHidden = true;
    }

    private static void finishSwap() {
        isFirstPieceHidden = false;
        isSecondPieceHidden = false;
        int piece = colCursorX;
        colCursorX = leftLabelIndex;
        leftLabelIndex = piece;
    }

    private static void prepareLevel() {
        if (wasGameState(5)) {
            gameScore += timeBonus;
            gameScore += 5000;
            currentLevel++;
            levelLabel = new StringBuffer().append(currentLevel + 1).toString();
        }
        resetLevel(false);
        if (isTimeAttack) {
            showBoxText(labels[61]);
        } else if (currentLevel == 39) {
            showBoxText(labels[77]);
        } else {
            String[] params = {getBonusLabel(), levelLabel, getMilestoneText()};
            showBoxText(replaceParams(labels[60], params));
        }
        repaintAndWait();
    }

    private static void showLevelCompleteMessage() {
        timeBonusCounted = false;
        showMessage(replaceParam(labels[65], levelLabel, 1), boxWidth3, boxHeight2, 8);
    }

    private static void showGameOverMessage() {
        finalTime = getPlayTime();
        clearTipQueue();
        if (isTimeAttack) {
            String format = timeOver ? labels[66] : labels[67];
            int seconds = finalTime / 1000;
            int minutes = 0;
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds -= minutes * 60;
            }
            showMessage(replaceParams(format, new String[]{new StringBuffer().append(minutes).toString(), new StringBuffer().append(seconds).toString()}),
                    boxWidth3, boxHeight2, 8);
            return;
        }
        String format;
        showMessage(replaceParam(format = timeOver ? labels[62] : labels[63], levelLabel, 1), boxWidth3, boxHeight2, 8);
    }

    private static void showGameCompleteMessage() {
        clearTipQueue();
        showMessage(labels[64], boxWidth3, boxHeight2 >> 1, 8);
    }

    private static void resetScreen() {
        stopAndClearMute();
        clearKeys();
        repaintAndWait();
    }

    private static void resetTimeBonusDisplay() {
        shownTimeBonus = -1;
        timeBonusCounted = false;
        finalTime = -1;
    }

    private static void updatePlay() {
        if (shootRequested) {
            resolveRound();
            shootRequested = false;
        }
        updateCells();
        updateFloatingTexts();
        if (refillPending) {
            spawnWave();
            refillPending = false;
        }
        if (rewindStartTime != -1) {
            if (!rewindActive) {
                stopAndClearMute();
                isMuted = true;
                rewindActive = true;
            }
            int rewindElapsed;
            // for two seconds the clock runs back by up to 30 seconds
            if ((rewindElapsed = currentFrameTime - rewindStartTime) <= 2000) {
                elapsedTime = rewindStartElapsed - rewindElapsed * 30000 / 2000;
                rewindBonusShown = 0;
                if (elapsedTime < 0) {
                    int remaining = rewindStartTime + 2000 - rewindLastTime;
                    rewindBonusShown = rewindBonus * (currentFrameTime - rewindLastTime) / remaining;
                    elapsedTime = 0;
                } else {
                    rewindLastTime = currentFrameTime;
                }
            } else {
                stopAndClearMute();
                if (rewindBonus > 0) {
                    drawNumberTag(rewindBonus, 64, 116, 2, true);
                    gameScore += rewindBonus;
                }
                isLevelTimerStopped = false;
                lastShotTime = currentFrameTime;
                rewindStartTime = -1;
                rewindStartElapsed = 0;
                rewindBonus = 0;
                rewindBonusShown = 0;
            }
        }
        if (firstHitCell >= 0 && currentFrameTime - firstHitTime >= 2500) {
            firstHitCell = -1;
        }
        if (secondHitCell >= 0 && currentFrameTime - secondHitTime >= 2500) {
            secondHitCell = -1;
        }
        if (isScoreCounting && rewindStartTime == -1) {
            if (!rewindActive) {
                rewindActive = true;
            }
        } else if (rewindActive && rewindStartTime == -1) {
            rewindActive = false;
        }
        updateEvent();
        int timeLeft = levelTimeLimit - elapsedTime;
        if (!timeOverPending && !isGameState(5) && !isGameState(7) && timeLeft > 0 && timeLeft <= 15000 && currentFrameTime >= nextWarningTime) {
            nextWarningTime = currentFrameTime + 1000;
        }
        if (quitPending) {
            changeState(8);
            quitPending = false;
            shotPending = false;
            swapPending = false;
            return;
        }
        if (timeOverPending) {
            changeState(6);
            timeOverPending = false;
            shotPending = false;
            swapPending = false;
            return;
        }
        if (gameCompletePending) {
            changeState(7);
            gameCompletePending = false;
            shotPending = false;
            swapPending = false;
            return;
        }
        if (levelCompletePending) {
            changeState(5);
            levelCompletePending = false;
            shotPending = false;
            swapPending = false;
            return;
        }
        if (swapPending) {
            changeState(4);
            swapPending = false;
            return;
        }
        if (shotPending) {
            changeState(3);
            shotPending = false;
        }
    }

    private static void showLevelNotice() {
        levelNoticeVisible = true;
        finalTime = -1;
    }

    private static void updatePlaying() {
        advanceClock();
        updateAimArrow();
        playPendingSound();
        dropNewTiles();
        moveBlockers();
        updateSweep();
    }

    private static void updateShot() {
        changeStateAfter(250, 2);
        advanceClock();
        playPendingSound();
        dropNewTiles();
        moveBlockers();
        updateSweep();
    }

    private static void updateSwap() {
        changeStateAfter(500, 2);
        advanceClock();
        playPendingSound();
        dropNewTiles();
        moveBlockers();
    }

    private static void countTimeBonus() {
        if (!timeBonusCounted) {
            int previousBonus = shownTimeBonus;
            shownTimeBonus = calcShownTimeBonus();
            if (previousBonus == shownTimeBonus) {
                timeBonusCounted = true;
            }
        }
    }

    private static void clearTimeOver() {
        timeOverPending = false;
    }

    private static void clearGameComplete() {
        gameCompletePending = false;
    }

    private static void finishGame() {
        checkHighScore();
        enterHighScore();
        endGame();
    }

    private static void changeStateAfter(int delay, int state) {
        if (currentFrameTime - stateStartTime >= delay) {
            changeState(state);
        }
    }

    private static void drawPlayfield() {
        resetTarget();
        drawImage(124, 0, 0, 20, 0);
        drawBoard();
        drawBeam();
        drawEmitter();
        drawTimerBar();
        drawCounter();
    }

    private static void drawSoftKeyLabel() {
        if (levelNoticeVisible) {
            screenGraphics.setColor(13158600);
            colorValue = 1116673;
            drawText(1024, labels[27], 2, 126, 36);
            return;
        }
        drawImage(57, 2, 126, 36, 0);
    }

    private static void drawLevelIntroScreen() {
        drawFloatingTexts();
        drawMessageBox();
    }

    private static void drawPlayingScreen() {
        drawEffects();
        drawFloatingTexts();
    }

    private static void drawShotScreen() {
        drawEffects();
        drawFloatingTexts();
    }

    private static void drawSwapScreen() {
        drawEffects();
        drawFloatingTexts();
    }

    private static void drawLevelClearedScreen() {
        if (currentFrameTime - stateStartTime >= 1500) {
            drawBoxFrame(boxHeight2);
            drawArrowPad(false);
            drawMessageText();
            return;
        }
        drawFloatingTexts();
    }

    private static void drawGameOverScreen() {
        if (currentFrameTime - stateStartTime >= 500) {
            drawBoxFrame(boxHeight2);
            drawArrowPad(!isTimeAttack);
            drawMessageText();
            return;
        }
        drawFloatingTexts();
    }

    private static void drawGameCompleteScreen() {
        if (currentFrameTime - stateStartTime >= 500) {
            drawBoxFrame(boxHeight2);
            drawArrowPad(false);
            drawMessageText();
            return;
        }
        drawFloatingTexts();
    }

    private static void resetTransitionReady() {
        transitionReady = false;
        transitionMinTime = 0;
    }

    private static void beginTransition(int type) {
        isClockPaused = true;
        transitionTimer = 0;
        if (type == 1) {
            int noticeCode;
            if ((noticeCode = getActiveEvent()) == 100) {
                showBoxText(labels[78]);
                transitionMinTime = 250;
            } else if (noticeCode == 11) {
                showBoxText(labels[79]);
                transitionMinTime = 0;
            } else if (noticeCode == 12) {
                showBoxText(labels[80]);
                transitionMinTime = 0;
            } else if (noticeCode == 13) {
                showBoxText(labels[81]);
                transitionMinTime = 250;
            } else if (noticeCode == 41) {
                showBoxText(labels[83]);
                transitionMinTime = 0;
            } else if (noticeCode == 40) {
                showBoxText(labels[82]);
                transitionMinTime = 0;
            }
            instance.requestRepaint();
        }
    }

    private static void endTransition(int type) {
        isClockPaused = false;
        transitionTimer = 0;
        transitionStep = 0;
        instance.requestRepaint();
        transitionReady = false;
        if (type == 1) {
            advanceQueue();
            clearKeys();
        }
    }

    private static boolean isTransitionDone(int type) {
        if (type == 1) {
            boolean done = false;
            if (transitionTimer > transitionMinTime + 500) {
                done = true;
            }
            return done;
        }
        return true;
    }

    private static void passKeyAfterDelay(int type, int key) {
        if (type == 1 && transitionTimer > 1000) {
            handleCursorKey(key);
        }
    }

    private static void updateTransitionReady() {
        if (transitionTimer > transitionMinTime) {
            transitionReady = true;
        }
    }

    private static void drawTransitionPrompt() {
        if (transitionReady) {
            drawMessageBox();
        }
    }

    private static void initLevel() {
        prepareLevel();
    }

    private static void initGame() {
        gameScore = 0;
        initPlayScreen();
        resetSoundState();
        cursorColumn = 0;
        cursorRow = 0;
        leftLabelIndex = 0;
        colCursorX = 0;
        colorUnseen = newBooleanArray(4, true);
        isTimeAttack = false;
        waveList = loadIntBlob(1, 17420, 496, null);
        waveCount = waveList[0];
        waveTileOffset = 1 + waveCount;
        newBonusTime = 0;
        newBonusCell = -1;
        resetLastPick();
        int[] specials;
        (specials = new int[2])[0] = 5;
        specials[1] = 6;
        colorMin = 1;
        colorMax = 4;
        groupCells = new Cell[100];
        for (int index = 0; index < groupCells.length; index++) {
            groupCells[index] = new Cell();
            groupCells[index].type = 0;
            groupCells[index].x = -1;
            groupCells[index].y = -1;
        }
        groupLastIndex = -1;
        markedCells = new boolean[100];
        clearMarks();
        blockerTypes = specials;
        shootRequested = false;
        shotPending = false;
        isSolidTop = false;
        hintCount2 = -1;
        columnsRaw = new int[10];
        rowsRaw = new int[100];
        swapPending = false;
        cursorOnRow = false;
        axisToggleTime = 0;
        rotatedForward = false;
        firstHitCell = -1;
        firstHitFlags = 0;
        secondHitCell = -1;
        secondHitFlags = 0;
        firstHitDone = false;
        secondHitDone = false;
        doorX = -1;
        doorY = -1;
        initEffects();
        isScoreCounting = false;
        isExiting = false;
        aimArrowFrames = new int[10];
        aimArrowFrames[0] = 0;
        aimArrowFrames[1] = 1;
        aimArrowFrames[2] = 2;
        aimArrowFrames[3] = 1;
        aimArrowFrames[4] = 0;
        aimArrowFrames[5] = 1;
        aimArrowFrames[6] = 2;
        aimArrowFrames[7] = 1;
        aimArrowFrames[8] = 0;
        aimArrowFrames[9] = 1;
        hitCount = 0;
        dirtyColumns = newIntArray(1, -1);
        timeOverPending = false;
        timeOver = false;
        quitPending = false;
    }

    private static void resetLevel(boolean resetScore) {
        if (!isExiting && resetScore) {
            gameScore = 0;
            compressedSize = 0;
            refreshScoreText();
        }
        cursorColumn = 5;
        cursorRow = 5;
        waveTileOffset = 1 + waveCount;
        refillPending = false;
        waveIndex = 0;
        initCells();
        resetSoundState();
        startLevel();
        leftLabelIndex = pickNextTile();
        colCursorX = pickNextTile();
        deadlineTime = currentFrameTime + randomRange(1000, 4000);
        lastDropTime = currentFrameTime;
        cursorOnRow = false;
        shootRequested = false;
        shotPending = false;
        isSolidTop = false;
        hintCount2 = -1;
        for (int index = 0; index < 10; index++) {
            columnsRaw[index] = 0;
        }
        swapPending = false;
        resetCounters();
        clearGroup();
        firstHitCell = -1;
        firstHitFlags = 0;
        secondHitCell = -1;
        secondHitFlags = 0;
        doorX = -1;
        doorY = -1;
        firstHitDone = false;
        secondHitDone = false;
        rotation = 0;
        aimArrowPhase = 0;
        aimArrowStepTime = 999999999;
        aimArrowAnimating = false;
        isScoreCounting = false;
        rewindBonus = 0;
        rewindStartTime = -1;
        rewindLastTime = 0;
        rewindStartElapsed = 0;
        clearRewindActive();
        resetTimer();
        nextWarningTime = 0;
        dropLocked = false;
        timeOverPending = false;
        timeOver = false;
        quitPending = false;
    }

    private static void tickClock() {
        updateClock();
    }

    private static void handlePlayKey(int key) {
        switch (getGameState()) {
            case 1:
                if (currentFrameTime - stateStartTime >= 1000 && keyMatches(key, 262175)) {
                    changeState(2);
                } else {
                    handleCursorKey(key);
                }
                return;
            case 2:
                if (keyMatches(key, 131076)) {
                    keyDecreaseColumn();
                } else if (keyMatches(key, 131078)) {
                    keyIncreaseColumn();
                } else if (keyMatches(key, 131072)) {
                    keyDecreaseRow();
                } else if (keyMatches(key, 131074)) {
                    keyIncreaseRow();
                } else if (keyMatches(key, 131080)) {
                    if (!shootRequested && !dropLocked) {
                        shootRequested = true;
                    }
                } else if (keyMatches(key, 14)) {
                    rotatePiece(true);
                } else if (keyMatches(key, 131099)) {
                    rotatePiece(false);
                } else if (keyMatches(key, 131101)) {
                    rotatePiece(true);
                }
                return;
            case 5:
                if (currentFrameTime - stateStartTime >= 1000 && keyMatches(key, 262175)) {
                    changeState(1);
                } else {
                    handleCursorKey(key);
                }
                return;
            case 6:
                if (currentFrameTime - stateStartTime >= 1000 && keyMatches(key, 262175)) {
                    quitPending = true;
                    return;
                }
                handleCursorKey(key);
                break;
            case 7:
                handleCursorKey(key);
                if (currentFrameTime - stateStartTime >= 1000 && keyMatches(key, 262175)) {
                    quitPending = true;
                }
                return;
            default:
                break;
        }
    }

    private static void clearRewindActive() {
        rewindActive = false;
    }

    private static void rotatePiece(boolean forward) {
        if (awaitingRotate) {
            scheduleTip(nextLevelTip);
            awaitingRotate = false;
        }
        toggleAxis(false);
        if (forward) {
            rotation = ++rotation % 4;
            rotatedForward = true;
        } else {
            rotatedForward = false;
            rotation--;
            if (rotation < 0) {
                rotation = 3;
            }
        }
        if (cursorOnRow != forward) {
            int piece = leftLabelIndex;
            leftLabelIndex = colCursorX;
            colCursorX = piece;
        }
    }

    private static void toggleAxis(boolean rotate) {
        if (rotate) {
            if (cursorOnRow) {
                rotatedForward = false;
                rotation--;
                if (rotation < 0) {
                    rotation = 3;
                }
            } else {
                rotation = ++rotation % 4;
            }
            rotatedForward = true;
        }
        cursorOnRow = !cursorOnRow;
        axisToggleTime = currentFrameTime;
    }

    private static void decreaseColumn() {
        if (!cursorOnRow) {
            return;
        }
        cursorColumn--;
        if (cursorColumn < 0) {
            cursorColumn = 9;
        }
        advanceAimTip(true);
    }

    private static void increaseColumn() {
        if (!cursorOnRow) {
            return;
        }
        cursorColumn = ++cursorColumn % 10;
        advanceAimTip(true);
    }

    private static void decreaseRow() {
        if (cursorOnRow) {
            return;
        }
        cursorRow--;
        if (cursorRow < 0) {
            cursorRow = 9;
        }
        advanceAimTip(true);
    }

    private static void increaseRow() {
        if (cursorOnRow) {
            return;
        }
        cursorRow = ++cursorRow % 10;
        advanceAimTip(true);
    }

    private static void keyDecreaseColumn() {
        decreaseColumn();
    }

    private static void keyIncreaseColumn() {
        increaseColumn();
    }

    private static void keyDecreaseRow() {
        decreaseRow();
    }

    private static void keyIncreaseRow() {
        increaseRow();
    }


    private static void resolveRound() {
        int i;
        int mb;
        int emptiesFilled;
        advanceAimTip(false);
        int emptyCount = 0;
        int firstZero = -1;
        int firstFive = -1;
        int firstSix = -1;
        int sixCount = 0;
        int offset = cursorOnRow ? cursorColumn : cursorRow * 10;
        for (i = 0; i < 10; ++i) {
            mb = cells[offset].type;
            columnsRaw[i] = mb;
            if (mb == 0) {
                emptyCount++;
                if (firstZero == -1) {
                    firstZero = i;
                }
            } else if (mb == 5) {
                if (firstFive == -1) {
                    firstFive = i;
                }
            } else if (mb == 6) {
                ++sixCount;
                if (firstSix == -1) {
                    firstSix = i;
                }
            }
            offset += cursorOnRow ? 10 : 1;
        }
        isSolidTop = cursorOnRow;
        hintCount2 = isSolidTop ? cursorColumn : cursorRow;
        if ((emptyCount > 0 || firstSix != -1) && (emptiesFilled = shootIntoLine(emptyCount, 10, firstZero, firstFive, firstSix, false)) >= 0) {
            leftLabelIndex = pickNextTile();
            isFirstPieceHidden = true;
            emptyCount -= emptiesFilled;
        }
        if (emptyCount > 0 || sixCount > 0) {
            reverseArray(columnsRaw);
            firstZero = -1;
            firstFive = -1;
            firstSix = -1;
            emptyCount = 0;
            sixCount = 0;
            for (i = 0; i < 10; ++i) {
                if (columnsRaw[i] == 0) {
                    emptyCount++;
                    if (firstZero == -1) {
                        firstZero = i;
                    }
                } else if (columnsRaw[i] == 5) {
                    if (firstFive == -1) {
                        firstFive = i;
                    }
                } else if (columnsRaw[i] == 6) {
                    ++sixCount;
                    if (firstSix == -1) {
                        firstSix = i;
                    }
                }
            }
            if ((emptyCount > 0 || sixCount > 0) && (mb = shootIntoLine(emptyCount, 10, firstZero, firstFive, firstSix, true)) >= 0) {
                colCursorX = pickNextTile();
                isSecondPieceHidden = true;
            }
            reverseArray(columnsRaw);
        }
        if (isFirstPieceHidden || isSecondPieceHidden) {
            storeShotLine();
            shotPending = true;
        }
        for (i = 0; i < 10; ++i) {
            columnsRaw[i] = 0;
        }
    }

    private static int shootIntoLine(int emptiesInLine, int lineLength, int firstZero, int firstFive, int firstSix, boolean fromBottomRight) {
        int i;
        int mb;
        int mb2;
        int landingPos = 0;
        int move = -1;
        if (columnsRaw[0] == 0) {
            if (emptiesInLine == lineLength) {
                landingPos = lineLength - 1 >> 1;
                move = 1;
            } else {
                for (i = 1; i < lineLength; ++i) {
                    if (columnsRaw[i] == 6) {
                        mb2 = lineColumn(i, fromBottomRight);
                        int boardRow = lineRow(i, fromBottomRight);
                        mb = boardRow * 10 + mb2;
                        int otherBounceCell = fromBottomRight ? doorX : doorY;
                        if (!fromBottomRight && i == 9 || (i == lineLength - 1 || 1 <= columnsRaw[i + 1] && columnsRaw[i + 1] <= 5
                                || (i == 4 || i == 5) && emptiesInLine == 9) && neighbourIndex(mb, fromBottomRight, false) != otherBounceCell) {
                            move = 0;
                            saveTileState((fromBottomRight ? 1 : 0) + 1, mb);
                            ++landingPos;
                            scheduleSound(2, calcAnimTime((landingPos + 1) * 8));
                            --hitCount;
                            gameScore += 200;
                            break;
                        }
                        move = 0;
                        if (i == 9) {
                            mb = -2 - (fromBottomRight ? 1 : 0);
                        } else {
                            mb = neighbourIndex(mb, fromBottomRight, true);
                        }
                        if (fromBottomRight) {
                            doorY = mb;
                            break;
                        }
                        doorX = mb;
                        break;
                    }
                    if (columnsRaw[i] != 0) {
                        move = 1;
                        break;
                    }
                    ++landingPos;
                }
            }
            mb2 = (landingPos + 1) * 8;
            if (!fromBottomRight) {
                mb2 *= -1;
            }
            animateTile(landingPos, mb2, fromBottomRight);
        } else if (firstFive == -1 || firstZero <= firstFive || firstSix == firstFive - 1 && firstFive > 0 || firstZero > firstFive && firstSix < firstFive && firstSix != -1) {
            i = 0;
            mb = firstZero;
            mb2 = 0;
            move = 1;
            if (firstSix == 0 && columnsRaw[1] == 0) {
                mb2 = 1;
                move = -1;
                mb = -2 - (fromBottomRight ? 1 : 0);
                if (fromBottomRight) {
                    doorY = mb;
                    releaseHeld(-3);
                } else {
                    doorX = mb;
                    releaseHeld(-2);
                }
            } else if (firstSix != -1 && (firstSix < firstZero || firstZero == -1 && (firstFive == -1 || firstFive > firstSix))) {
                i = firstSix;
                mb = firstSix;
                move = 0;
                int boardX = lineColumn(i, fromBottomRight);
                int boardRow = lineRow(i, fromBottomRight);
                saveTileState((fromBottomRight ? 1 : 0) + 1, boardRow * 10 + boardX);
                --hitCount;
                gameScore += 200;
            } else if (firstSix != -1 && firstZero == -1 && firstFive != -1 && firstFive < firstSix) {
                return -1;
            }
            if (mb2 == 0) {
                // shift the line by one cell, carrying the matched and locked marks along
                for (int k = mb; k > 0; --k) {
                    int boardRow;
                    int i5;
                    int i55;
                    mb = lineColumn(k - 1, fromBottomRight);
                    boardRow = lineRow(k - 1, fromBottomRight);
                    i = boardRow * 10 + mb;
                    if ((cells[i].flags & 240) != 0) {
                        clearMarks();
                        clearGroup();
                        mb2 = countGroup(mb, boardRow);
                        int i4 = 0;
                        while (i4 < mb2) {
                            rowsRaw[i4] = groupCells[i4].y * 10 + groupCells[i4].x;
                            ++i4;
                        }
                        int keep = cells[i].type;
                        cells[i].type = 0;
                        cells[i].flags &= 0xFFFFFF0F;
                        if (mb2 >= 3) {
                            for (i55 = 0; i55 < mb2; ++i55) {
                                int memberCell;
                                if ((memberCell = rowsRaw[i55]) == i || markedCells[memberCell]) continue;
                                clearMarks();
                                clearGroup();
                                if ((i5 = collectGroup(memberCell % 10, memberCell / 10, 0, true)) >= 3) continue;
                                int q = 0;
                                while (q < i5) {
                                    cells[groupCells[q].y * 10 + groupCells[q].x].flags &= 0xFFFFFF0F;
                                    ++q;
                                }
                            }
                            clearMarks();
                        }
                        cells[i].type = keep;
                    }
                    columnsRaw[k] = columnsRaw[k - 1];
                    i5 = neighbourIndex(i, fromBottomRight, false);
                    if ((cells[i].flags & 3840) != 0) {
                        cells[i].flags &= 0xFFFFF0FF;
                        cells[i5].flags |= 3840;
                    }
                    if (cells[i].offsetX != 0 || cells[i].offsetY != 0) {
                        copyCellMotion(i, i5);
                        continue;
                    }
                    i55 = fromBottomRight ? 8 : -8;
                    animateTile(k, i55, fromBottomRight);
                }
                i = fromBottomRight ? 8 : -8;
                animateTile(0, i, fromBottomRight);
            }
        }
        if (move >= 0) {
            columnsRaw[landingPos] = fromBottomRight ? colCursorX : leftLabelIndex;
        }
        return move;
    }

    private static void saveTileState(int mode, int index) {
        int flags = cells[index].flags;
        if (mode == 1) {
            firstHitDone = false;
            firstHitCell = index;
            firstHitFlags = flags;
            firstHitTime = currentFrameTime;
        } else {
            secondHitDone = false;
            secondHitCell = index;
            secondHitFlags = flags;
            secondHitTime = currentFrameTime;
        }
    }

    private static int calcAnimTime(int slidePixels) {
        return abs(slidePixels) * 1500 / 80;
    }

    private static void animateTile(int linePos, int offset, boolean fromBottomRight) {
        setCellOffset(lineColumn(linePos, fromBottomRight), lineRow(linePos, fromBottomRight), offset, calcAnimTime(offset), cursorOnRow ? 1 : 0, 256);
    }

    private static int neighbourIndex(int index, boolean fromBottomRight, boolean towardEntry) {
        int dir = towardEntry ? 1 : -1;
        if (cursorOnRow) {
            return index + 10 * (fromBottomRight ? dir : -dir);
        }
        return index + (fromBottomRight ? dir : -dir);
    }

    private static int lineColumn(int index, boolean fromBottomRight) {
        if (cursorOnRow) {
            return cursorColumn;
        }
        if (fromBottomRight) {
            return 9 - index;
        }
        return index;
    }

    private static int lineRow(int index, boolean fromBottomRight) {
        if (cursorOnRow) {
            return fromBottomRight ? 9 - index : index;
        }
        return cursorRow;
    }

    private static void storeShotLine() {
        int offset = isSolidTop ? hintCount2 : hintCount2 * 10;
        for (int i = 0; i < 10; ++i) {
            cells[offset].type = columnsRaw[i];
            offset += isSolidTop ? 10 : 1;
        }
    }

    private static void markGroups() {
        clearMarks();
        clearGroup();
        int mb = 0;
        if (isSolidTop) {
            mb = hintCount2;
        }
        int scanColumn = mb;
        int mb2 = 0;
        if (!isSolidTop) {
            mb2 = hintCount2;
        }
        int scanRow = mb2;
        for (int i = 0; i < 10; ++i) {
            int index = scanRow * 10 + scanColumn;
            if ((cells[index].flags & 240) == 0) {
                checkGroup(scanColumn, scanRow, false, false);
            }
            if (isSolidTop) {
                ++scanRow;
                continue;
            }
            ++scanColumn;
        }
        checkAllMatched();
    }

    private static void checkGroup(int col, int row, boolean clearFirst, boolean checkBoardAfter) {
        if (clearFirst) {
            clearMarks();
            clearGroup();
        }
        int matchSize = countGroup(col, row);
        if (matchSize >= 3) {
            // a group of three or more gets the matched mark
            for (int i = 0; i <= groupLastIndex; ++i) {
                int index = groupCells[i].y * 10 + groupCells[i].x;
                cells[index].flags |= 240;
            }
            clearMarks();
            clearGroup();
            if (checkBoardAfter) {
                checkAllMatched();
            }
            gameScore += 10;
        } else if (matchSize > 0) {
            clearMarks();
            clearGroup();
        } else {
            cells[row * 10 + col].flags &= 0xFFFFFF0F;
        }
    }

    private static void checkAllMatched() {
        boolean allMatched = true;
        for (int i = 0; i < 100; ++i) {
            if (1 > cells[i].type || cells[i].type > 4 || (cells[i].flags & 240) != 0) continue;
            allMatched = false;
            break;
        }
        dropLocked = allMatched;
        if (allMatched) {
            clearMatchedGroups();
        }
    }

    private static int groupScore(int count) {
        if (count < 3) {
            return 0;
        }
        switch (count) {
            case 3:
                return 30;
            case 4:
                return 50;
            case 5:
                return 75;
            case 6:
                return 100;
            case 7:
                return 150;
            case 8:
                return 200;
            case 9:
                return 250;
        }
        return 300;
    }

    private static void resetLastPick() {
        scrollStep = -1;
        scrollLimit = 0;
    }

    private static int pickNextTile() {
        int pickedColor = 0;
        pickedColor = pickBoardColor(-1);
        if (pickedColor == -1) {
            return leftLabelIndex;
        }
        if (pickedColor == scrollStep) {
            ++scrollLimit;
        } else {
            scrollLimit = 0;
        }
        if (scrollLimit > 4) {
            int repeatedColor = pickedColor;
            pickedColor = pickBoardColor(pickedColor);
            if (pickedColor == -1) {
                pickedColor = repeatedColor;
            }
        }
        scrollStep = pickedColor;
        return pickedColor;
    }

    private static int pickBoardColor(int exclude) {
        int tryColor = randomRange(1, 4);
        int stepSign = randomRange(0, 1) == 0 ? 1 : -1;
        for (int j = 0; j < 4; ++j) {
            if (!colorUnseen[tryColor - 1] && tryColor != exclude) {
                return tryColor;
            }
            if ((tryColor += stepSign) > 4) {
                tryColor = 1;
            } else if (tryColor < 1) {
                tryColor = 4;
            }
        }
        return -1;
    }

    private static void endOnFullBoard() {
        timeOverPending = true;
        timeOver = false;
    }

    private static void startBonusTimer() {
        refillPending = true;
        int maxTime = 30000;
        int remaining = maxTime - elapsedTime;
        if (remaining < 0) {
            remaining = 0;
        }
        rewindBonus = 5000 * remaining / maxTime;
        isLevelTimerStopped = true;
        lastShotTime = currentFrameTime;
        rewindStartTime = currentFrameTime;
        rewindStartElapsed = elapsedTime;
    }

    private static void dropNewTiles() {
        if (isTimeAttack || dropInterval <= 0 || currentFrameTime - lastDropTime <= dropInterval) {
            return;
        }
        for (int i = 0; i < tilesPerDrop; ++i) {
            int index = findRandomCell(0, 0, false);
            if (index < 0) continue;
            cells[index].type = pickNextTile();
            setCellOffset(index % 10, index / 10, 64, 500 - i * 100, 2, 256);
        }
        lastDropTime = currentFrameTime;
        dropInterval -= dropIntervalStep;
        if (dropInterval < 430) {
            dropInterval = 430;
        }
    }

    private static void spawnWave() {
        dropLocked = false;
        int waveEntry = min(waveIndex, waveCount - 1);
        int count = waveList[waveEntry + 1];
        int spawnCount = count;
        if (waveIndex >= waveCount) {
            spawnCount += 1 + (waveIndex - waveCount);
        }
        for (int i = 0; i < spawnCount; ++i) {
            int tile = 7;
            if (i < count) {
                tile = waveList[waveTileOffset + i];
            }
            boolean evenCellOnly = false;
            if (tile == 5) {
                evenCellOnly = true;
            }
            int index = findRandomCell(0, 0, evenCellOnly);
            if (index < 0) continue;
            if (tile == 7 || tile == 17) {
                tile = (tile == 17 ? 10 : 0) + randomRange(1, 4);
            }
            cells[index].type = tile;
            setCellOffset(index % 10, index / 10, 64, 500 - i * 100, 2, 256);
        }
        ++waveIndex;
        if (waveIndex < waveCount) {
            waveTileOffset += count;
        }
        prepareBoardColors();
        if (hitCount > 0) {
            dirtyColumns = null;
            dirtyColumns = newIntArray(hitCount, -1);
        }
        leftLabelIndex = pickNextTile();
        colCursorX = pickNextTile();
    }

    private static void moveBlockers() {
        if (hitCount <= 0) {
            return;
        }
        int moved = 0;
        if (currentFrameTime < deadlineTime) {
            return;
        }
        for (int i = 0; i < 100; ++i) {
            boolean alreadyMoved = false;
            for (int k = 0; k < moved; ++k) {
                if (i != dirtyColumns[k]) continue;
                alreadyMoved = true;
            }
            if (alreadyMoved || cells[i].type != 6) continue;
            int blockerColumn = i % 10;
            int blockerRow = i / 10;
            int moveDirection = randomRange(0, 3);
            for (int n = 0; n <= 3; ++n) {
                int destination = -1;
                moveDirection = (moveDirection + 1) % 4;
                switch (moveDirection) {
                    case 0: {
                        if (blockerRow <= 0) break;
                        destination = i - 10;
                        break;
                    }
                    case 1: {
                        if (blockerRow >= 9) break;
                        destination = i + 10;
                        break;
                    }
                    case 2: {
                        if (blockerColumn >= 9) break;
                        destination = i + 1;
                        break;
                    }
                    case 3: {
                        if (blockerColumn <= 0) break;
                        destination = i - 1;
                    }
                }
                if (destination <= -1 || !stepBlocker(i, destination)) continue;
                dirtyColumns[moved] = destination;
                ++moved;
                break;
            }
        }
        deadlineTime = currentFrameTime + randomRange(1000, 4000);
    }

    private static boolean stepBlocker(int from, int to) {
        if (cells[to].type != 0) {
            return false;
        }
        cells[from].type = 0;
        cells[from].flags = 0;
        cells[to].type = 6;
        int i = to - from;
        int i5 = 0;
        switch (i) {
            case -1: {
                i5 = 3;
                break;
            }
            case 1: {
                i5 = 1;
                break;
            }
            case -10: {
                i5 = 0;
                break;
            }
            case 10: {
                i5 = 2;
            }
        }
        cells[to].flags = i5;
        i5 = 8;
        if (i > 0) {
            i5 = -8;
        }
        i = to % 10;
        int j = to / 10;
        int i2 = i5;
        byte b = 0;
        if (from / 10 == to / 10) {
            b = 1;
        }
        setCellOffset(i, j, i2, 500, 1 - b, 64);
        return true;
    }

    private static void advanceLevel() {
        isFirstPieceHidden = true;
        isSecondPieceHidden = true;
        completeLevel(currentLevel + 1);
    }

    private static boolean releaseHeld(int landedCell) {
        boolean flag = false;
        if (doorX == landedCell) {
            placeHeldTile(doorX);
            doorX = -1;
            flag = true;
        }
        if (doorY == landedCell) {
            placeHeldTile(doorY);
            doorY = -1;
            flag = true;
        }
        return flag;
    }

    private static boolean placeHeldTile(int fromIdx) {
        int tile;
        int y0;
        int x0;
        int index = findRandomCell(0, 0, false);
        if (index >= 0) {
            int x1 = index % 10;
            int y1 = index / 10;
            if (fromIdx == -2) {
                x0 = isSolidTop ? hintCount2 : -1;
                y0 = isSolidTop ? -1 : hintCount2;
                tile = leftLabelIndex;
            } else if (fromIdx == -3) {
                x0 = isSolidTop ? hintCount2 : 10;
                y0 = isSolidTop ? 10 : hintCount2;
                tile = colCursorX;
            } else {
                x0 = fromIdx % 10;
                y0 = fromIdx / 10;
                tile = cells[fromIdx].type;
                cells[fromIdx].type = 0;
            }
            cells[index].type = tile;
            moveCellFrom(x0, y0, x1, y1);
        }
        boolean flag = false;
        if (index >= 0) {
            flag = true;
        }
        return flag;
    }

    private static int findRandomCell(int min, int max, boolean evenOnly) {
        int index = randomRange(0, 99);
        for (int i = 0; i < 100; ++i) {
            int c = index % 100;
            int kind = cells[c].type;
            if (min <= kind && kind <= max && (cells[c].flags & 3840) == 0
                    && (!evenOnly || (c % 10 & 1) != 1 && (c / 10 & 1) != 1)) {
                return c;
            }
            ++index;
        }
        return -1;
    }

    private static boolean removeColor(int goneColor) {
        colorUnseen[goneColor - 1] = true;
        --effectVolume;
        if (effectVolume > 0) {
            if (leftLabelIndex == goneColor) {
                leftLabelIndex = pickNextTile();
            }
            if (colCursorX == goneColor) {
                colCursorX = pickNextTile();
            }
        }
        boolean flag = false;
        if (effectVolume > 0) {
            flag = true;
        }
        return flag;
    }

    private static void startAimArrow() {
        aimArrowAnimating = true;
        aimArrowPhase = -1;
        aimArrowStepTime = 0;
    }

    private static void stopAimArrow() {
        aimArrowAnimating = false;
        aimArrowPhase = cursorOnRow ? cursorColumn : cursorRow;
    }

    private static void updateAimArrow() {
        if (aimArrowAnimating) {
            if (currentFrameTime - aimArrowStepTime >= 50) {
                ++aimArrowPhase;
                aimArrowPhase %= 10;
                aimArrowStepTime = currentFrameTime;
            }
            return;
        }
        aimArrowPhase = cursorOnRow ? cursorColumn : cursorRow;
    }

    private static int xToColumn(int x) {
        int columnIndex = -1;
        if (x >= 26 && x <= 106) {
            columnIndex = (x - 26) / 8;
        }
        return columnIndex;
    }

    private static int yToRow(int pixelY) {
        int rowBottom = 32;
        for (int rowIndex = 0; rowIndex <= 9; ++rowIndex) {
            if (pixelY <= rowBottom) {
                return rowIndex;
            }
            rowBottom += 8;
        }
        return 9;
    }

    private static String getBonusLabel() {
        int idx = currentLevel;
        String text = null;
        if (idx <= 8) {
            text = labels[69];
        } else if (idx <= 18) {
            text = labels[70];
        } else if (idx <= 28) {
            text = labels[71];
        } else {
            text = labels[72];
        }
        return text;
    }

    private static String getMilestoneText() {
        String text = "";
        if (currentLevel == 0) {
            text = labels[73];
        } else if (currentLevel == 9) {
            text = labels[74];
        } else if (currentLevel == 19) {
            text = labels[75];
        } else if (currentLevel == 29) {
            text = labels[76];
        }
        return text;
    }

    private static void allocSlots() {
        ropeLengths = new int[10];
    }

    private static void initSweep() {
        int limitSine;
        aimX = 0;
        aimY = 0;
        ropeX = 0;
        for (int i = 0; i < 10; ++i) {
            ropeLengths[i] = 0;
        }
        bounceY = 0;
        bounceTimer = 0;
        crateCount = 0;
        isOrbActive = false;
        resetEmitter();
        int pivotDistance = fixedSqrt(2146);
        pivotDistance >>= 4;
        int maxspeedd2 = -11 << 14;
        limitSine = maxspeedd2 / pivotDistance;
        for (int i = 256; i < 384; ++i) {
            if (limitSine <= sineTable[i]) continue;
            dashY = i;
            break;
        }
        pivotDistance = fixedSqrt(1346);
        pivotDistance >>= 4;
        maxspeedd2 = -11 << 14;
        limitSine = maxspeedd2 / pivotDistance;
        for (int i = 386; i < 512; ++i) {
            if (limitSine >= sineTable[i]) continue;
            dashTimer2 = i - 1;
            break;
        }
        bounceX = dashTimer2 - dashY;
    }

    private static void resetCounters() {
        bounceY = 0;
        bounceTimer = 0;
        crateCount = 0;
        isOrbActive = false;
    }

    private static void setSweepTimes() {
        if (isTimeAttack) {
            barrelX = 3000;
            barrelY = 500;
            barrelCount = 500;
            nextScreen = 7500;
        } else {
            barrelX = 5000;
            barrelY = 500;
            barrelCount = 500;
            nextScreen = 7500;
        }
        waterLevel = 5242880 / nextScreen;
        ropeY = (bounceX << 16) / nextScreen;
    }

    private static boolean isSweeping() {
        boolean flag = false;
        if (crateCount > 0) {
            flag = true;
        }
        return flag;
    }


  private static void boostBeamGlow() {
    beamGlowTime = currentFrameTime;
    aimDistance = min(4, aimDistance + 3);
  }

  private static void fadeBeamGlow() {
    if ((currentFrameTime - beamGlowTime) > 500) {
      beamGlowTime = currentFrameTime;
      aimDistance = max(0, aimDistance - 1);
    }
  }

  private static void updateSweep() {
    bounceY += clockStep;

    if (crateCount == 1) {
      if (!advanceStage(bounceY >= barrelY)) {
        aimX += clockStep * waterLevel;
        aimY += clockStep * dashX;
      }
    } else if (crateCount == 3) {
      if (!advanceStage(bounceY >= barrelCount)) {
        aimX += clockStep * waterLevel;
        aimY += clockStep * dashX;
      }
    } else if (crateCount == 2) {
      if (!advanceStage(bounceY >= nextScreen)) {
        ropeX += clockStep * ropeY;

        aimY = (5 - ((sineTable[(ropeX >> 16) & 511] * 128) >> 14)) << 16;
        aimX = (71 + ((sineTable[((ropeX >> 16) + 128) & 511] * 128) >> 14)) << 16;

        boolean walkDone = false;
        int lastBeamColumn = -1;
        int beamRow = 0;
        int beamRowBottom = 32;

        int sinStep = ((sineTable[(ropeX >> 16) & 511] * 8) >> 14);
        int cosStep = ((sineTable[((ropeX >> 16) + 128) & 511] * 8) >> 14);
        int walkX = 71;
        int walkY = 5;
        boolean atRightEdge = false;

        // Step along the beam and mark every cell it crosses
        while (!walkDone) {
          walkX += cosStep;
          walkY -= sinStep;

          if (walkY <= 104 && walkX > 26) {
            if (walkY >= 24) {
              int beamColumn;
              if (walkX >= 106) {
                isOrbActive = true;
                atRightEdge = true;
                beamColumn = 9;
                walkDone = true;
              } else {
                beamColumn = xToColumn(walkX);
              }

              if (walkY > beamRowBottom) {
                beamRow++;
                lastBeamColumn = -1;
                beamRowBottom += 8;
              }

              if (lastBeamColumn != beamColumn) {
                lastBeamColumn = beamColumn;
                sweepUnderBeam(beamColumn, beamRow, atRightEdge);
              }
            }
          } else {
            walkDone = true;
          }
          atRightEdge = false;
        }

        fadeBeamGlow();
      }
    } else {
      if (barrelX - bounceY <= 200 && !isEmitterCharging()) {
        startEmitterCharge();
      }
      advanceStage(bounceY >= barrelX);
    }

    updateEmitter();
  }

  private static void clearMatchedGroups() {
    clearMarks();
    clearGroup();

    for (int i = 0; i <= 9; i++) {
      for (int j = 0; j <= 9; j++) {
        clearMatchedGroupAt(j, i, false);
        clearGroup();
      }
    }
  }

  private static void sweepUnderBeam(int col, int row, boolean reachedRightEdge) {
    clearMarks();
    clearGroup();

    sweepRowTo(row, col);

    if (!reachedRightEdge) {
      return;
    }

    for (int belowRow = row + 1; belowRow < 10; belowRow++) {
      if (ropeLengths[belowRow] < col) {
        sweepRowTo(belowRow, col);
      }
    }
  }

  private static void sweepRowTo(int rowToSweep, int toColumn) {
    int sweptSoFar = ropeLengths[rowToSweep];

    if (toColumn > sweptSoFar) {
      ropeLengths[rowToSweep] = toColumn;
    }

    for (int l = sweptSoFar; l <= toColumn; l++) {
      clearMatchedGroupAt(rowToSweep, l, true);
    }
  }

  private static boolean advanceStage(boolean stageOver) {
    if (!stageOver) {
      return false;
    }

    crateCount = ++crateCount % 4;
    bounceY = 0;

    if (crateCount == 0) {
      bounceTimer = 0;
      aimDistance = 0;
    } else if (crateCount == 1) {
      aimX = 4653056;
      aimY = 5 << 16;

      ropeX = dashY << 16;

      int startSpanX = (sineTable[(dashY + 128) & 511] << 7) >> 14;
      int startSpanY = (sineTable[dashY & 511] << 7) >> 14;
      waterLevel = (startSpanX << 16) / 500;
      dashX = -((startSpanY << 16) / 500);

      isOrbActive = false;
      aimDistance = 0;
    } else if (crateCount == 2) {
      bounceTimer = 0;
      ropeX = dashY << 16;

      for (int i = 0; i < 10; i++) {
        ropeLengths[i] = 0;
      }
      return true;
    } else if (crateCount == 3) {
      aimY = (5 - ((sineTable[dashTimer2 & 511] << 7) >> 14)) << 16;
      aimX = (71 + ((sineTable[(dashTimer2 + 128) & 511] << 7) >> 14)) << 16;

      int endSpanX = (sineTable[(dashTimer2 + 128) & 511] << 7) >> 14;
      int endSpanY = (sineTable[dashTimer2 & 511] << 7) >> 14;
      waterLevel = -((endSpanX << 16) / 500);
      dashX = (endSpanY << 16) / 500;
      ropeX = dashTimer2 << 16;

      finishSweep();
      startEmitterFade();
    }
    return true;
  }

  private static void finishSweep() {
    if (!isOrbActive) {
      for (int i = 0; i < 10; i++) {
        sweepRowTo(i, 9);
      }
      isOrbActive = true;
    }
  }

  private static void clearMatchedGroupAt(int row, int column, boolean swept) {
    if ((cells[row * 10 + column].flags & 0xf0) == 0) {
      return;
    }

    int groupSize;
    if ((groupSize = countGroup(column, row)) < 3) {
      return;
    }

    boostBeamGlow();
    int bonusCount = 0;
    int kind = 0;

    for (int i = 0; i <= groupLastIndex; i++) {
      Cell slot = groupCells[i];
      kind = slot.type;
      cells[slot.y * 10 + slot.x].type = 0;
      int index = slot.y * 10 + slot.x;

      if ((cells[index].flags & 0xf00) != 0) {
        bonusCount++;
        cells[index].flags &= ~0xf00;
      } else {
        cells[slot.y * 10 + slot.x].type = 0;
      }

      cells[index].flags &= ~0xf0;
      addEffect(0, 650, 26 + 8 * slot.x, 24 + 8 * slot.y, 0, slot.type);
    }

    drawScorePopup(groupSize, bonusCount, column, row, kind);

    boolean kindGone = true;
    boolean colorsLeft = false;

    for (int i = 0; i < 100; i++) {
      int tileKind;
      if ((tileKind = cells[i].type) == kind) {
        kindGone = false;
      }
      if (1 <= tileKind && tileKind <= 4) {
        colorsLeft = true;
      }
    }

    if (kindGone) {
      removeColor(kind);
    }

    if (!colorsLeft && !isTimeAttack) {
      advanceLevel();
      return;
    }

    bounceTimer++;

    // Every third group in a row turns a random tile into a bonus tile
    if (bounceTimer % 3 == 0) {
      if (swept) {
        queueEvent(100, 0);
      }

      int tileIndex;
      if ((tileIndex = findRandomCell(1, 4, false)) >= 0) {
        addEffect(3, 1000, 26 + 8 * (tileIndex % 10) + 4, 24 + 8 * (tileIndex / 10) + 4, 0, cells[tileIndex].type);
        newBonusTime = currentFrameTime;
        newBonusCell = tileIndex;
        cells[tileIndex].flags |= 0xf00;
      }
    }
  }

  private static void drawScorePopup(int clearedCount, int bonusTiles, int popupColumn, int popupRow, int popupKind) {
    int points = groupScore(clearedCount);

    if (bonusTiles > 0) {
      points += bonusTiles * 1000;
    }

    int popupY = min(24 + popupRow * 8 + 8 + 8, 104);
    drawNumberAt(points, 26 + popupColumn * 8, popupY, popupKind);

    gameScore += points;
  }

  private static void resetEmitter() {
    orbX = 0;
    orbY = 0;
    orbValue = 0;
  }

  private static void startEmitterCharge() {
    orbX = 1;
    orbY = 0;
    orbValue = 8;
  }

  private static boolean isEmitterCharging() {
    return orbX == 1 || orbX == 2;
  }

  private static void startEmitterFade() {
    orbX = 3;
    orbY = 0;
    orbValue = 8;
  }

  private static void updateEmitter() {
    orbY += clockStep;

    if (orbX == 1 && orbY >= 1000) {
      orbX = 2;
      orbY = 0;
      orbValue = 1;
    } else if (orbX == 3 && orbY >= 1000) {
      orbX = 0;
      orbY = 0;
      orbValue = 0;
    }
  }

  private static void drawEmitter() {
    if (orbX == 0) {
      return;
    }

    int spinnerRadius = orbValue;

    if (orbX == 1 || orbX == 3) {
      int j = 0;
      spinnerRadius -= orbY * spinnerRadius / 1000;
    }

    if (spinnerRadius == 0) {
      spinnerRadius = 1;
    }

    screenGraphics.setColor(0xffffff);

    for (int k = 0; k < 4; k++) {
      int spokeLength = 2 + (2 * k % 3);
      int spokeOuter = spinnerRadius - (k * 2 % spinnerRadius);

      if (spokeOuter < 0) {
        spokeOuter += spinnerRadius;
      }

      int spokeAngle = (k * 64 + (currentFrameTime >> 3)) & 511;
      int spokeCosAngle = (k * 64 + (currentFrameTime >> 3) + 128) & 511;

      int spokeOuterX = 71 + ((sineTable[spokeAngle] * spokeOuter) >> 14);
      int spokeOuterY = 5 + ((sineTable[spokeCosAngle] * spokeOuter) >> 14);
      int spokeInner = spokeOuter - spokeLength;

      if (spokeInner <= 0) {
        spokeInner = 1;
      }

      int spokeInnerX = 71 + ((sineTable[spokeAngle] * spokeInner) >> 14);
      int spokeInnerY = 5 + ((sineTable[spokeCosAngle] * spokeInner) >> 14);

      screenGraphics.drawLine(spokeOuterX, spokeOuterY, spokeInnerX, spokeInnerY);
    }
  }

  private static void refreshScoreText() {
    compressedName = formatThousands(compressedSize, ".");
  }

  private static void initPlayScreen() {
    isGroup2Loaded = false;
    isGroup3Loaded = false;
    isGroup4Loaded = false;
    isGroup5Loaded = false;
    boardBackdrop = newByteArray(1, (byte) 0);
    createImage(124, 128, 128);
    compressedSize = 0;
    refreshScoreText();
    boxWidth3 = min(112, 160);
    boxHeight2 = 96;
    // Center the box on the 128x128 screen
    boxX = 64 - (boxWidth3 >> 1);
    boxY2 = 64 - (boxHeight2 >> 1);
    levelNoticeVisible = false;
  }

  private static void initLevelScreen() {
    isFirstPieceHidden = false;
    isSecondPieceHidden = false;
    isGroup2Loaded = false;
    isGroup3Loaded = false;
    isGroup4Loaded = false;
    isGroup5Loaded = false;

    if (currentLevel == 0) {
      compressedSize = 0;
      refreshScoreText();
    }

    levelLabel = new StringBuffer().append(currentLevel + 1).toString();
  }

  private static void unloadAllThemes() {
    unloadThemesExcept(-1);
  }

  private static void unloadThemesExcept(int keptTheme) {
    if (keptTheme != 0 && isGroup2Loaded) {
      unloadGroup(2);
      isGroup2Loaded = false;
    }

    if (keptTheme != 1 && isGroup3Loaded) {
      unloadGroup(3);
      isGroup3Loaded = false;
    }

    if (keptTheme != 2 && isGroup4Loaded) {
      unloadGroup(4);
      isGroup4Loaded = false;
    }

    if (keptTheme != 3 && isGroup5Loaded) {
      unloadGroup(5);
      isGroup5Loaded = false;
    }
  }

  private static void prepareLevelScreen(int backdropIndex) {
    isFirstPieceHidden = false;
    isSecondPieceHidden = false;

    int themeIndex = -1;
    if (isTimeAttack) {
      themeIndex = 0;
    } else if (currentLevel <= 8) {
      themeIndex = 0;
    } else if (currentLevel <= 18) {
      themeIndex = 1;
    } else if (currentLevel <= 28) {
      themeIndex = 2;
    } else if (currentLevel <= 39) {
      themeIndex = 3;
    }

    unloadThemesExcept(themeIndex);

    if (themeIndex == 0) {
      if (!isGroup2Loaded) {
        loadGroup(2);
        isGroup2Loaded = true;
      }

      backgroundSprite = 12;
      boardSpriteBase = 9;
    } else if (themeIndex == 1) {
      if (!isGroup3Loaded) {
        loadGroup(3);
        isGroup3Loaded = true;
      }

      backgroundSprite = 16;
      boardSpriteBase = 13;
    } else if (themeIndex == 2) {
      if (!isGroup4Loaded) {
        loadGroup(4);
        isGroup4Loaded = true;
      }

      backgroundSprite = 20;
      boardSpriteBase = 17;
    } else if (themeIndex == 3) {
      if (!isGroup5Loaded) {
        loadGroup(5);
        isGroup5Loaded = true;
      }

      backgroundSprite = 25;
      boardSpriteBase = 22;
    }

    int blobFile = dataTable[37 + (5 + backdropIndex) * 3];
    int blobOffset = dataTable[37 + (5 + backdropIndex) * 3 + 1];
    int blobSize = dataTable[37 + (5 + backdropIndex) * 3 + 2];

    boardBackdrop = null;
    boardBackdrop = loadBlob(blobFile, blobOffset, blobSize, null);

    drawLevelScreen();

    boardBackdrop = null;

    isTimeBarHidden = false;
    timeBarBlinkInterval = 250;
    isStartBlinkDone = false;
    timeBarBlinkTime = currentFrameTime;
  }

  private static void drawLevelScreen() {
    setTargetImage(124);

    drawBackground();

    drawTitleArt();

    drawCornerBar(14, 114, 116, 16);

    drawCaptions();

    // Game cells
    drawBoardGrid(18, 16);

    drawLabels();

    drawImage(96, 64, 116, 3, 0);

    drawImage(58, 126, 126, 40, 0);

    resetTarget();
  }

  private static void drawBoardGrid(int x, int y) {
    int backdropCell = 0;
    int y1, x1;

    y1 = y;
    for (int i = -1; i <= 10; i++) {
      x1 = x;
      for (int j = -1; j <= 10; j++) {
        // Border cells
        if ((i == -1) || (i == 10) || (j == 10) || (j == -1)) {
          drawImage(boardSpriteBase, x1, y1, 20, 0);
        } else {
          drawImage(boardSpriteBase + boardBackdrop[backdropCell] + 1, x1, y1, 20, 0);
          backdropCell++;
        }

        x1 += 8;
      }

      y1 += 8;
    }
  }

  private static void drawBackground() {

    fillTiles(0, 128, 0, 128, backgroundSprite, 0);

    int iconIdx = 0;
    int count = 0;
    if ((18 < currentLevel) && (currentLevel <= 28)) {
      iconIdx = 21;
      count = 20;
    } else if (currentLevel <= 18) {
      iconIdx = 54;
      count = 10;
    }

    while (--count >= 0) {
      int dropY = randomRange(0, 128);
      int dropX;

      // Beside the board rows, keep to the left or right margin
      if ((dropY >= 16) && (dropY <= 112)) {
        if ((dropY % 2) == 0) {
          dropX = randomRange(0, 18);
        } else {
          dropX = randomRange(114, 128);
        }
      } else {
        dropX = randomRange(0, 128);
      }

      drawImage(iconIdx, dropX, dropY, 20, 0);
    }
  }

  private static void drawTitleArt() {
    int x2 = 110;
    drawCornerBar(17, x2, 15, -20);

    x2 = 90;
    drawCornerBar(34, x2, 18, 0);

    x2 = 80;
    drawCornerBar(50, x2, 28, -2);

    drawImage(59, 66, 0, 17, 0);
  }

  private static void drawCounter() {
    int scoreDiff = gameScore - compressedSize;
    if ((scoreDiff > 0)) {
      isScoreCounting = true;
      int delta = scoreDiff / 3;
      if (delta <= 0) {
        delta = 1;
      }

      compressedSize += delta;
      refreshScoreText();
    } else {
      isScoreCounting = false;
    }
    drawDigitSprites(compressedName, 102, 123, 10);
  }

  private static void drawLabels() {
    // Level label
    if (!isTimeAttack) {
      drawImage(55, 18, 5, 20, 0);
      drawDigitSprites(levelLabel, 25, 7, 6);
    }

    drawImage(56, 31, 121, 24, 0);
  }

  private static void drawPanelFrame(int frameTop, int frameBottom, int frameLeft, int frameRight) {
    int frameMiddleY = frameTop + ((frameBottom - frameTop) >> 1);

    int frameSpan = frameRight - frameLeft;
    int frameHalfHeight = (frameBottom - frameTop) >> 1;

    // Upper half
    screenGraphics.setColor(6116869);
    screenGraphics.fillRect(frameLeft + 4 - 2, frameTop + 4 - 1, frameSpan - 8 + 4, frameHalfHeight - 4 + 1);

    // Lower half
    screenGraphics.setColor(4867334);
    screenGraphics.fillRect(frameLeft + 4 - 2, frameMiddleY, frameSpan - 8 + 4, frameHalfHeight - 4 + 1);

    // Seam between the halves
    fillTiles(frameMiddleY - 1, frameMiddleY + 1, frameLeft, frameRight, 92, 0);

    // Top edge
    fillTiles(frameTop, frameTop + 4, frameLeft + 17, frameRight - 17, 95, 0);

    // Left edge
    fillTiles(frameTop + 14, frameBottom - 10, frameLeft, frameLeft + 4, 95, 3);

    // Bottom edge
    fillTiles(frameBottom - 4, frameBottom, frameLeft + 10, frameRight - 10, 95, 2);

    // Right edge
    fillTiles(frameTop + 14, frameBottom - 10, frameRight - 4, frameRight, 95, 1);

    // Top left corner
    drawImage(93, frameLeft, frameTop, 20, 0);

    // Top right corner
    drawImage(93, frameRight, frameTop, 24, 4);

    // Bottom left corner
    drawImage(94, frameLeft, frameBottom, 36, 0);

    // Bottom right corner
    drawImage(94, frameRight, frameBottom, 40, 4);
  }

  private static void drawCaptions() {
    drawImage(52, 18, 17, 24, 0);

    drawImage(53, 14, 112, 20, 0);
  }

  private static void drawBoard() {
    boolean recentMove = false;
    if (currentFrameTime - axisToggleTime <= 100) {
      recentMove = true;
    }

    // Highlight the aimed column or row
    if (!recentMove) {
      if (cursorOnRow) {
        fillTiles(24, 104, 26 + 8 * cursorColumn, 26 + 8 * (cursorColumn + 1), 26, 0);
      } else {
        fillTiles(24 + 8 * cursorRow, 24 + 8 * (cursorRow + 1), 26, 106, 26, 0);
      }
    }

    updateSlots();

    if (cursorOnRow) {
      if (!isFirstPieceHidden && !recentMove) {
        drawIconAt(26 + 8 * cursorColumn + 4 - 4, 16, -1, leftLabelIndex, false, false);
        drawImage(35, 26 + 8 * cursorColumn + 4 - 4 - 1, 25, 36, 0);
      }
      drawAimArrow(true);
    } else if (!cursorOnRow) {
      drawAimArrow(false);
      if (!isSecondPieceHidden && !recentMove) {
        drawIconAt(106, 24 + 8 * cursorRow, -1, colCursorX, false, false);
        drawImage(35, 105, 24 + 8 * cursorRow + 8 + 1, 36, 0);
      }
    }

    boolean hasEmpty = false;
    boolean onlyBlockers = true;

    for (int i = 0; i < 100; i++) {
      int index = cellDrawOrder[i];
      MapTile tile;

      if ((tile = cells[index]).type != 0) {
        int column = index % 10;
        int row = index / 10;

        if (tile.type != 5 && tile.type != 6) {
          onlyBlockers = false;
        }

        int x = 26 + 8 * column + (tile.offsetX >> 16);
        int y = 24 + 8 * row + (tile.offsetY >> 16);

        boolean matched = false;
        if ((tile.flags & 0xf0) != 0 && tile.height == 0) {
          matched = true;
        }

        // Mirrored shadow below the tile's resting place
        if (tile.height > 0 && tile.motion == 3) {
          int baseY = 24 + 8 * row;
          drawImage(34, x, baseY + (baseY - y), 20, 0);
        }

        boolean bonus = false;
        if ((tile.flags & 0xf00) != 0) {
          bonus = true;
        }

        drawIconAt(x, y, index, tile.type, matched, bonus);

        // A moving tile overlaps its neighbours: redraw the left one and the one below it
        if (tile.offsetY != 0 && tile.height == 0) {
          int leftColumn = column - 1;
          int tileRow = yToRow(y);

          if (leftColumn >= 0 && tileRow < 9) {
            int neighbor = tileRow * 10 + leftColumn;

            if (leftColumn >= 0) {
              int nx = 26 + 8 * (neighbor % 10) + (cells[neighbor].offsetX >> 16);
              int ny = 24 + 8 * (neighbor / 10) + (cells[neighbor].offsetY >> 16);
              MapTile other;

              if ((other = cells[neighbor]).type != 0) {
                boolean otherMatched = false;
                if ((other.flags & 0xf0) != 0 && other.height == 0) {
                  otherMatched = true;
                }

                setClip(nx + 4, ny - 4, 8, 32);

                boolean otherBonus = false;
                if ((other.flags & 0xf00) != 0) {
                  otherBonus = true;
                }

                drawIconAt(nx, ny, neighbor, other.type, otherMatched, otherBonus);
              }

              int below = neighbor + 10;
              int bx = 26 + 8 * (below % 10) + (cells[below].offsetX >> 16);
              int by = 24 + 8 * (below / 10) + (cells[below].offsetY >> 16);
              MapTile lower;

              if ((lower = cells[below]).type != 0) {
                boolean lowerMatched = false;
                if ((lower.flags & 0xf0) != 0 && lower.height == 0) {
                  lowerMatched = true;
                }

                setClip(bx + 4, by - 4, 8, 32);

                boolean lowerBonus = false;
                if ((lower.flags & 0xf00) != 0) {
                  lowerBonus = true;
                }

                drawIconAt(bx, by, below, lower.type, lowerMatched, lowerBonus);
              }

              setClip(0, 0, 128, 128);
            }
          }
        }
      } else {
        hasEmpty = true;
      }
    }

    if (isTimeAttack) {
      if (!hasEmpty) {
        endOnFullBoard();
      }

      if (onlyBlockers && autoFlag) {
        startBonusTimer();
      }
    }

    if (cursorOnRow) {
      drawAimArrow(false);
      if (!isSecondPieceHidden && !recentMove) {
        drawIconAt(26 + 8 * cursorColumn + 4 - 4, 104, -1, colCursorX, false, false);
        drawImage(35, 26 + 8 * cursorColumn + 4 - 4 - 1, 113, 36, 0);
      }
      return;
    }

    if (!cursorOnRow) {
      if (!isFirstPieceHidden && !recentMove) {
        drawIconAt(18, 24 + 8 * cursorRow, -1, leftLabelIndex, false, false);
        drawImage(35, 17, 24 + 8 * cursorRow + 8 + 1, 36, 0);
      }
      drawAimArrow(true);
    }
  }


public GameMenuCanvas(){super(false);}

public GameMenuCanvas(GameScreen screen)
{
this();
currentScreen = screen;
instance = this;
setFullScreenMode(true);
gameThread = new Thread(this);

}

  private static void drawAimArrow(boolean firstEnd)
  {
    int arrowSprite;
    int arrowX;
    int arrowY;
    if(currentFrameTime- axisToggleTime<=100)
    {
      if((rotatedForward && (rotation&0x1)==1) ||(!rotatedForward && (rotation&0x1)!=1))
      {
        if(firstEnd)
        {
          arrowSprite=86;
          arrowX=18;
          arrowY=24;
          drawIconAt(26, 16, -1, leftLabelIndex, false, false);
          drawImage(35, 25, 25, 36, 0);
        }else
        {
          arrowSprite=80;
          arrowX=106;
          arrowY=112;
          drawIconAt(98, 104, -1, colCursorX, false, false);
          drawImage(35, 97, 113, 36, 0);
        }
      }else
      {
        if(firstEnd)
        {
          arrowSprite=80;
          arrowX=26;
          arrowY=112;
          if(rotatedForward)drawIconAt(18, 104, -1, leftLabelIndex, false, false);
          else drawIconAt(18, 104, -1, colCursorX, false, false);
          drawImage(35, 17, 113, 36, 0);
        }else
        {
          arrowSprite=86;
          arrowX=98;
          arrowY=24;
          if(rotatedForward)drawIconAt(106, 16, -1, colCursorX, false, false);
          else drawIconAt(106, 16, -1, leftLabelIndex, false, false);
          drawImage(35, 105, 25, 36, 0);
        }
      }
    }else{
      int arrowSpriteBase;
      if(cursorOnRow)
      {
        if(firstEnd)
        {
          arrowSpriteBase=86;
          arrowX=(26+ (cursorColumn*8)+4)-4-8;
          arrowY=24;
        }else
        {
          arrowSpriteBase=80;
          arrowX=(26+ (cursorColumn*8)+4)+4;
          arrowY=112;
        }

      }else
      {
        if(firstEnd)
        {
          arrowSpriteBase=68;
          arrowX=18;
          arrowY=24+ (cursorRow*8)+8+8;
        }else
        {
          arrowSpriteBase=74;
          arrowX=106;
          arrowY=24+cursorRow*8;

        }
      }
      if(aimArrowPhase>=0)
      {
        arrowSprite=arrowSpriteBase+aimArrowFrames[aimArrowPhase];

      }else
      {
        arrowSprite=arrowSpriteBase+aimArrowFrames[0];
      }
    }
    drawImage(arrowSprite, arrowX, arrowY, 36, 0);

  }
  private static void updateSlots()
  {
    if(firstHitCell>=0)
      firstHitDone=drawSlot(firstHitCell, firstHitFlags, firstHitDone);
    if(secondHitCell>=0)
      secondHitDone=drawSlot(secondHitCell, secondHitFlags, secondHitDone);
  }
  private static boolean drawSlot(int index, int value, boolean gone)
  {
    int x=26;
    int y=24;
    x+=8*(index%10)+4;
    y+=8*(index/10)+4;
    if((cells[index].type==0&& cells[index].duration ==0 )||gone)
    {
      drawImage(33, x, y, 3, 0);
      return true;
    }
    drawImage(32, x, y, 3, value);
    return false;
  }
  private static void drawTimerBar()
  {


    screenGraphics.setColor(0);
    int timeBarWidth=72;
    int defaultWidth=timeBarWidth;
    int currentWidth;
    int currentMaxWidth=(barMaxWidth);
    int stateElapsed=currentFrameTime -stateStartTime;
    int isDraining =0;
    currentWidth=((elapsedTime *currentMaxWidth)/(levelTimeLimit));
    if(isGameState(5) && stateElapsed>=1500)
    {
      isDraining =1;
      int drainElapsed=stateElapsed-1500;
      currentWidth+=(currentMaxWidth-currentWidth)*(drainElapsed)/250;
      if(currentWidth>currentMaxWidth)
        currentWidth=currentMaxWidth;
    }

    currentWidth+=(timeBarWidth-currentMaxWidth);
    currentWidth=min(defaultWidth, currentWidth);
    if(currentWidth<0)currentWidth=0;
    int toggleBlink=0;
    if(!isStartBlinkDone)
    {
      if(autoFlag && currentFrameTime -lastHitTime <1250)
      {
        if((currentFrameTime -timeBarBlinkTime )>=timeBarBlinkInterval)toggleBlink=1;
      }else if(autoFlag){isStartBlinkDone=true;isTimeBarHidden =false;}
    }else{

      if(!isTimeAttack && (levelTimeLimit -elapsedTime )<=15000 )
      {
        if((currentFrameTime -timeBarBlinkTime )>=timeBarBlinkInterval){toggleBlink=1;
          // blink faster as the remaining range shrinks
          timeBarBlinkInterval=50+200*(levelTimeLimit-elapsedTime)/15000;
        }

      }else if(isTimeAttack)
      {
        boolean skip=false;
        if((currentFrameTime -lastShotTime )>=1250)skip=true;
        if(!skip && (currentFrameTime -timeBarBlinkTime )>=timeBarBlinkInterval)
        {
          toggleBlink=1;
        }else if(skip){isTimeBarHidden =false;}
      }
    }

    if(toggleBlink==1)
    {
      isTimeBarHidden =!isTimeBarHidden;
      timeBarBlinkTime =currentFrameTime;
    }
    if(isTimeBarHidden && isDraining==0)currentWidth=defaultWidth;

    screenGraphics.fillRect(100-currentWidth, 115, currentWidth, 3);
    if(isTimeAttack && rewindBonusShown >0)
    {
      screenGraphics.setColor(0xffffff);
      colorValue =0xdf1814;
      int bonusFont=0;
      if(rewindBonus>1000)bonusFont=1;
      drawText(1024+bonusFont,""+rewindBonusShown ,timeBarWidth-8,100+16,33);
    }
  }
  private static void drawIconAt(int x, int y, int cellIndex, int iconKind, boolean isMatched, boolean isBonus)
  {
    int iconSprite;
    iconSprite=27;
    if(isBonus)
    {
      if(newBonusCell !=cellIndex || (currentFrameTime -newBonusTime )>=200)iconSprite=36;
    }
    if(isMatched){iconSprite=40;if(isBonus)iconSprite=44;}
    iconSprite+=(iconKind-1);
    int iconTransform=0;
    if(iconKind==6)
    {
      iconTransform=cells[cellIndex].flags;
      if(!isGameState(1) && deadlineTime - currentFrameTime<=250)
      {
        int blink=0;
        if((frameCount &0x1)==0x1)blink=1;
        x+=(1-blink);
      }

    }
    drawImage(iconSprite, x, y+8, 36, iconTransform);
    if(isBonus)drawSpinner(x+2, y+2);
  }
  private static void drawSpinner(int x, int y)
  {
    screenGraphics.setColor(0xffffff);
    int spinShift=1+x*y%4;

    int sparkleRadius=4-abs(((sineTable[(currentFrameTime+x*2937)>>3&0x1ff]*4)>>14));
    if(sparkleRadius>0)
    {
      int spinAngle=(currentFrameTime)>>(spinShift+1)&0x1ff;
      drawSpinLine(x, y, sparkleRadius, spinAngle);
      drawSpinLine(x, y, sparkleRadius, (spinAngle+128)%512);
    }
  }

  private static void drawSpinLine(int x, int y, int radius, int lineAngle)
  {
    int halfLength=radius>>1;
    int sinePhase=(lineAngle)&0x1ff;
    int cosinePhase=(lineAngle+128)&0x1ff;
    int x1=x+((sineTable[cosinePhase]*halfLength)>>14);
    int y1=y+((sineTable[(sinePhase)]*halfLength)>>14);
    sinePhase+=256;
    cosinePhase+=256;
    sinePhase&=0x1ff;
    int x2=x+((sineTable[cosinePhase&0x1ff]*halfLength)>>14);
    int y2=y+((sineTable[(sinePhase)]*halfLength)>>14);
    screenGraphics.drawLine(x1, y1, x2, y2);
  }
  private static void drawHorizontalBar(int left, int right, int top)
  {
    fillTiles(top, top+getSpriteHeight(108), left+getSpriteWidth(110), right, 108, 0);
    drawImage(109, right, top, 20, 0);
    drawImage(110, left, top, 20, 0);
  }
  private static void drawCornerBar(int barLeft, int cornerX, int cornerY, int barTop)
  {
    drawHorizontalBar(barLeft, cornerX, cornerY);
    fillTiles(barTop+getSpriteHeight(111), cornerY, cornerX, cornerX+getSpriteWidth(108), 108, 0);

    drawImage(109, cornerX, cornerY, 40, 0);
    drawImage(111, cornerX-1, barTop, 20, 0);

  }
  private static void fillTiles(int areaTop, int areaBottom, int areaLeft, int areaRight, int sprite, int tileTransform)
  {

    setClip(areaLeft, areaTop, areaRight-areaLeft, areaBottom-areaTop);
    int tileY=areaTop;
    int x3=areaRight;
    int w=getSpriteWidth(sprite);
    int h=getSpriteHeight(sprite);
    if(tileTransform==1 || tileTransform==3){int swap=w;w=h;h=swap;}
    do
    {
      int tileX=areaLeft;
      do
      {
        drawImage(sprite, tileX, tileY, 20, tileTransform);
        tileX+=w;
      }
      while(tileX<x3);
      tileY+=h;
    }
    while(tileY<areaBottom);
    setClip(0, 0, 128, 128);

  }
  private static void drawArrowPad(boolean selected)
  {
    int dx=baseX, dy=baseY+ boxHeight2;final int size=boxWidth3;

    final int centerSprite=65;
    drawImage(63, dx+size, dy, 40, 4 );
    drawImage(62-(selected?1:0), dx+size, dy, 40, 4 );

    if(selected)drawImage(67, dx+size, dy, 40, 0 );
    else drawImage(centerSprite, dx+size, dy, 40, 4);

    drawImage(63, dx, dy, 36, 0 );
    drawImage(62-(selected?1:0), dx, dy, 36, 0 );
    if(selected)drawImage(66, dx, dy, 36, 0);
    else{

      drawImage(centerSprite, dx, dy, 36, 0);
      drawImage(centerSprite-1, dx, dy, 36, 0);
    }


  }
  private static int colorForIndex(int type)
  {
    int color=0;
    switch(type)
    {
      case 1:color=0x77c0fd;break;
      case 2:color=0xff827f;break;
      case 3:color=0x83ff78;break;
      case 4:color=0xffea52;break;
    }
    return color;
  }

  private static void drawBeam()
  {
    int dx, dy;
    if(!isSweeping())return;
    setClip(26, 5, 8*10, 12*8+3);
    dx=aimX>>16;dy=aimY>>16;
    screenGraphics.setColor(0x9dcccf);
    int startX=71,startY=5;
    screenGraphics.drawLine(startX-1, startY, dx-1, dy);
    screenGraphics.drawLine(startX+1, startY, dx+1, dy);
    screenGraphics.setColor(0xffffff);
    screenGraphics.drawLine(startX, startY, aimX>>16, aimY>>16);
    if(aimDistance >0)
      drawGlowLine(startX, startY, 128, aimDistance);
    int dotCount=32;

    int fixedShift=8;
    int vx=((dx-startX)<<fixedShift)/dotCount;
    int vy=((dy-startY)<<fixedShift)/dotCount;
    int x=(startX)<<fixedShift;
    int y=(startY)<<fixedShift;
    for(int i=0; i<dotCount; i++)
    {
      screenGraphics.setColor(randomRange(0, 1)==0?0x63f9ed:0xffffff);
      int rx=((sineTable[(currentFrameTime<<1)+i*67&0x1ff]*(randomRange(0, 3)+(i>>2)))>>14);
      int ry=((sineTable[(currentFrameTime<<1)+i*43&0x1ff]*(randomRange(0, 3)+(i>>3)))>>14);
      screenGraphics.drawRect((x>>fixedShift)+rx, (y>>fixedShift)+ry, 1, 1);

      x+=vx;y+=vy;
    }
    setClip(0, 0, 128, 128);

  }
  private static void drawGlowLine(int x, int y, int length, int spread)
  {
    int rand1=nextPositiveRandom();
    int rand2=nextPositiveRandom();
    int dx=aimX>>16, dy=aimY>>16;
    int count;
    screenGraphics.setColor(0x63f9ed);
    count=length/6;
    drawJaggedLine(x-1, y, dx-1, dy, count, rand1, rand2, 0, 0);
    drawJaggedLine(x+1, y, dx+1, dy, count, rand1, rand2, 0, 0);
    screenGraphics.setColor(0xffffff);
    count=length/10;
    drawJaggedLine(x, y, dx, dy, count, rand1, rand2, spread, 0);
    count=length>>2;
    drawJaggedLine(x, y, dx, dy, count, rand1, rand2, spread, 0);

  }
  private static void drawJaggedLine(int x, int y, int x2, int y2, int count, int rand1, int rand2, int jitterX, int jitterY)
  {
    if(count==0)return;

    int pathX=x<<8,pathY=y<<8;
    int lastX=x, lastY=y;
    int dx=x2-x, dy=y2-y;
    int ddx=(dx<<8)/count, ddy=(dy<<8)/count;
    while(--count>=0)
    {
      pathX+=ddx;
      pathY+=ddy;
      int straightX=(pathX>>8);
      int straightY=(pathY>>8);
      // each segment end is jittered by two bits of the random words, masked by jitterX/jitterY
      int nx=(straightX+((rand1>>>((count&0xf)<<1))&jitterX)-(jitterX>>1));
      int ny=straightY+((rand2>>>((count&0xf)<<1))&jitterY)-(jitterY>>1);
      screenGraphics.drawLine(lastX, lastY, nx, ny);
      lastX=nx;lastY=ny;

    }

  }
  private static int measureTimeBonus()
  {
    int bonusHeight;
    int bonusWidth;
    int result;
    int offset=1024;
    String bonusText = formatThousands(levelTimeLimit/1000*120, ",");
    bonusWidth=textWidth(offset, bonusText);
    bonusHeight=fontHeight(offset);

    // label width in the upper 16 bits, fontHeight(1024) in the lower
    result=(bonusWidth<<16)|(bonusHeight);
    return result;
  }
  private static void drawTimeBonus(int x, int y)
  {
    int offset=1024;
    String text3 = formatThousands(shownTimeBonus, ",");
    drawText(offset, text3, x, y, 4|16);
  }
  private static void initGameData()
  {
    initMessageBox();
    initRandomTable();
    allocSlots();
    resetClock();
    sineTable=buildWaveTable(14, true);
    buildWaveTable(14, false);

    isBackdropDirty =true;
    isDrawingLoadingScreen =false;
    initSweep();
    initGame();
    initFloatingTexts();
    resetState();
  }
  private static void enterGame()
  {
    loadGroup(6);
    loadTexts(3);
    initLevelScreen();
    startFirstLevel();
    resetLevel(true);
    resetTransition();
    isGameEnded =false;
    isDashing=false;
    setSweepTimes();
    keyRepeatDelay =250;
    initTips(difficulty, isExiting);
  }
  private static void clearForMenu()
  {
    unloadGroup(6);
    unloadTexts(3);
    closeMessageBox();
    unloadAllThemes();
    clearFloatingTexts();
    clearEffects();
  }
  private static void endGame()
  {
    isExiting =false;
    queueScoreMenu();
    playSound(0, 100, 0);
    isGameEnded =true;
  }
  private static void handleInput(int key)
  {
    boolean consumed=handleTransitionKey(key);
    if(!consumed)handlePlayKey(key);else forwardTransitionKey(key);
    if(keyMatches(key, 13))
    {
      clearKeys();
      openPauseMenu();
      return;
    }
    keyRepeatTime =currentFrameTime +250;
  }

  private static void resetKeyRepeat()
  {
    keyRepeatDelay =250;
  }

  private static void handleKeyRepeat()
  {
    if(currentFrameTime - keyRepeatTime <keyRepeatDelay )return;
    boolean handled=false;
    int maxIterations=1;
    if(frameDelta>250)
    {
      maxIterations=frameDelta/250;
      if(maxIterations<=0)maxIterations=1;else
      if(maxIterations>10)maxIterations=10;
    }
    for(int i=0;i<maxIterations;i++)
    {
      if(isKeyDown(0x00020004)){keyDecreaseColumn();handled=true;}else
      if(isKeyDown(0x00020006)){keyIncreaseColumn();handled=true;}else
      if(isKeyDown(0x00020000)){keyDecreaseRow();handled=true;}else
      if(isKeyDown(0x00020002)){keyIncreaseRow();handled=true;}
    }
    if(handled)
    {
      keyRepeatTime =currentFrameTime ;
      if(keyRepeatDelay >150)
      {
        keyRepeatDelay -=31;
      }
    }
  }
  private static boolean updateGame()
  {
    if(isGameEnded)
    {
      return false;
    }
    handleKeyRepeat();
    tickClock();
    int currentState=getGameState();
    boolean skip=false;
    int pending=getNextGameState();
    if((skip=stepTransition()) && pending!=0 && currentState!=pending)
    {
      if(pending==1)prepareLevel();
      if(pending==5)showLevelCompleteMessage();else
      if(pending==6)showGameOverMessage();else
      if(pending==7)showGameCompleteMessage();else
      if(pending==8)resetScreen();else
      {
        switch(currentState)
        {
          case 1:
          {
            startLevelPlay();
          }
          break;
          case 3:leaveShotState();break;
          case 2:
          {
            switch(pending)
            {
              case 3:enterShotState();break;
              case 4:beginSwap();break;
            }
          }
          break;
          case 4:finishSwap();break;
          default:
          break;
        }
      }
      applyNextState();
    }

    if(updateTransition())
      switch(getGameState())
      {
        case 1:showLevelNotice();break;
        case 2:updatePlaying();break;
        case 7:clearGameComplete();break;
        case 5:countTimeBonus();break;
        case 6:clearTimeOver();break;
        case 8:finishGame();break;
        case 3:updateShot();break;
        case 4:updateSwap();break;
      }
    updatePlay();
    hasRendered =true;
    return true;
  }
  private static void drawGame()
  {
    if(isGameState(8))return;

    drawPlayfield();

    if(paintTransition())
      switch(getGameState())
      {
        case 1: drawLevelIntroScreen();break;
        case 2: drawPlayingScreen();break;
        case 3: drawShotScreen();break;
        case 4: drawSwapScreen();break;
        case 5: drawLevelClearedScreen();break;
        case 6: drawGameOverScreen();break;
        case 7: drawGameCompleteScreen();break;
      }
    drawSoftKeyLabel();
  }
  private static boolean hasSavedGame()
  {
    boolean result=false;
    if(saveData[8]==1)result=true;
    return result;
  }
  private static void loadSavedGame()
  {
    currentLevel =saveData[9];
    difficulty =saveData[10];
    byte[] bytes=readRecord("khufurms");
    if(bytes!=null)
    {
      try{
        byteIn=new ByteArrayInputStream(bytes);
        dataIn=new DataInputStream(byteIn);
        gameScore =dataIn.readInt();
        byteIn=null;
        dataIn=null;
      }catch(Exception ex)
      {

      }
    }
    bonusTipCount =saveData[11];
    gemCount =saveData[12];
  }
  private static void saveGame()
  {
    saveData[9]=(byte)currentLevel;
    saveData[10]=(byte)difficulty;
    int score= gameScore;
    try{
      byteOut=new ByteArrayOutputStream();
      dataOut=new DataOutputStream(byteOut);
      dataOut.writeInt(score);
      byte[] bytes=byteOut.toByteArray();
      byteOut=null;
      dataOut=null;
      writeRecord("khufurms", bytes);
    }catch(Exception ex)
    {

    }
    if(difficulty ==0)
    {
      saveData[11]=(byte)bonusTipCount;
      saveData[12]=(byte)gemCount;
    }
    saveData[8]=1;
    saveOptions();

    int continueItemState=270;
    configValues[continueItemState]=0;
    setNewGameConfirm(true);
  }
  private static void discardSavedGame()
  {

    if(isTimeAttack)return;
    if(saveData [8]!=0)
    {
      saveData [8]=0;
      saveOptions();
      int continueItemState=270;
      configValues[continueItemState]=2;
      setNewGameConfirm(false);
    }
  }

}
