package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MagicGameCanvas extends JavaMagicGameCanvas implements Runnable {
    public static int[] intTable;
    public static int baseCount;
    public static int auxCount;
    public static final byte[] IEND_CHUNK = "IEND".getBytes();
    public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
    public static byte[] pngBuffer = new byte[4865];
    public static byte[] pngWorkBuffer = new byte[4865];
    public static Image[] images = new Image[125];
    public static int loadStep = 0;
    public static int lastKey = 0;
    public static int displayScale = 1;
    public static Font smallBoldFont = Font.getFont(64, 1, 8);
    public static int textColor;
    public static Graphics bufferGraphics = null;
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public static int tickCount;
    public static boolean soundOn;
    public static byte[] saveData;
    public static short[] shortTable;
    public static int[] valueTable;
    public static String[] texts = new String[84];
    public static Graphics graphics;
    public static DataInputStream dataInput;
    public static boolean loaded;
    public static boolean paused;
    public static boolean menuOpen;
    public static boolean vibrationOn;
    public static int loadCount;
    public static int menuIndex;
    public static int menuCount;
    public static int menuTop;
    public static int scrollOffset;
    public static int scrollMax;
    public static int pageIndex;
    public static int pageCount;
    public static int selectedOption;
    public static int optionCount;
    public static int keyRepeatTime;
    public static int keyRepeatCode;
    public static int messageTime;
    public static int messageX;
    public static int messageY;
    public static String messageText;
    public static int titleFrame;
    public static int titleTime;
    public static boolean rewindEffectShown;
    public static int animFrame;
    public static int animTime;
    public static int animX;
    public static int animY;
    public static int popupX;
    public static int effectId;
    public static int popupY;
    public static int popupTime;
    public static boolean effectActive;
    public static int popupValue;
    public static int popupColor;
    public static int boardX;
    public static int boardY;
    public static int cellWidth;
    public static int cellHeight;
    public static int boardWidth;
    public static int boardHeight;
    public static int hudX;
    public static int hudY;
    public static int scoreX;
    public static int scoreY;
    public static int timeBarX;
    public static int timeBarY;
    public static int timeBarWidth;
    public static int timeBarHeight;
    public static int levelX;
    public static int levelY;
    public static int iconX;
    public static int iconY;
    public static int lastFrameTime;
    public static int currentTime;
    public static int frameDelta;
    public static int transitionTimer;
    public static int transitionCounter;
    public static boolean inTransition;
    public static int fadeStep;
    public static int fadeColor;
    public static int fadeTime;
    public static int fadeTarget;
    public static Cell[] cells;
    public static int[] cellOrder;
    public static int cellCount;
    public static int activeCellCount;
    public static Marker[] markers;
    public static boolean[] cellMarked;
    public static int selectedMarker;
    public static int[] specialTypes;
    public static int rangeStart;
    public static int rangeEnd;
    public static String levelText;
    public static int levelIndex;
    public static int colorCount;
    public static int comboCount;
    public static int maxCombo;
    public static int chainCount;
    public static int elapsedTime;
    public static int timeLimit;
    public static boolean timeFrozen;
    public static int lastScore;
    public static int rewindEndTime;
    public static int bonusCellCount;
    public static int timeBonus;
    public static int levelStartTime;
    public static boolean levelRunning;
    public static boolean levelCompletePending;
    public static boolean gameCompletePending;
    public static int clearedCount;
    public static int gameState;
    public static int nextGameState;
    public static int previousGameState;
    public static int stateStartTime;
    public static int transitionPhase;
    public static int transitionType;
    public static boolean transitionSkipRequested;
    public static int shownTimeBonus;
    public static boolean timeBonusCounted;
    public static int finalTime;
    public static boolean transitionReady;
    public static int transitionMinTime;
    public static int score;
    public static int cursorColumn;
    public static int cursorRow;
    public static boolean columnMode;
    public static int modeToggleTime;
    public static boolean rotatedForward;
    public static int currentPiece;
    public static int nextPiece;
    public static int dropX;
    public static int dropY;
    public static boolean dropRequested;
    public static boolean clearPending;
    public static boolean chainActive;
    public static int chainCell;
    public static int[] columnCounts;
    public static int[] cellValues;
    public static boolean comboPending;
    public static boolean[] colorUnseen;
    public static int nextEventTime;
    public static int[] extraCells;
    public static int lastMoveTime;
    public static int flashCell;
    public static int flashValue;
    public static int flashStartTime;
    public static int hintCell;
    public static int hintValue;
    public static int hintStartTime;
    public static boolean flashActive;
    public static boolean hintActive;
    public static int bonusCell;
    public static int bonusCellValue;
    public static boolean timeAttackMode;
    public static int[] levelData;
    public static int levelDataCount;
    public static int levelDataIndex;
    public static int levelDataPos;
    public static boolean refillPending;
    public static int refillCount;
    public static int refillCell;
    public static int rotation;
    public static int recordValue;
    public static int[] wavePattern;
    public static int recordMin;
    public static boolean recordBroken;
    public static boolean keepScore;
    public static boolean rewindHeld;
    public static int rewindBonus;
    public static int rewindStartTime;
    public static int rewindLastTime;
    public static int rewindStartElapsed;
    public static boolean rewindActive;
    public static int nextWarningTime;
    public static boolean dropLocked;
    public static boolean timeOverPending;
    public static boolean timeOver;
    public static boolean quitPending;
    public static int warningCount;
    public static int shakeTime;
    public static int shakeOffset;
    public static int blinkTime;
    public static int blinkState;
    public static int menuFrame;
    public static boolean swapPending;
    public static boolean swapAnimating;
    public static byte[] soundData;
    public static int bonusScore;
    public static int centerX;
    public static int centerY;
    public static boolean levelNoticeVisible;
    public static int rewindBonusShown;

    private static int getPlayTime() {
        int playTime = currentTime - levelStartTime;
        if (timeOver && playTime < timeLimit) {
            playTime = timeLimit;
        }
        return playTime;
    }

    private static void prepareBoardColors() {
        bonusCellCount = 0;
        int wildCount = 0;
        for (int color = 0; color < 4; color++) {
            colorUnseen[color] = true;
        }
        colorCount = 0;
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
                    colorCount++;
                }
            } else if (type == 6) {
                bonusCellCount++;
            } else if (type == 7) {
                wildCount++;
            }
        }
        // type 7 cells take a random color out of those on the board
        if (wildCount > 0) {
            int replaced = 0;
            for (int index = 0; index < 100; index++) {
                if (cells[index].type == 7) {
                    int color = randomInt(1, 1 + colorCount - 1);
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
        if (!timeFrozen) {
            elapsedTime += frameDelta;
        }
        if (elapsedTime > timeLimit) {
            timeOverPending = true;
            timeOver = true;
        }
    }

    private static void completeLevel(int progress) {
        timeBonus = (timeLimit - elapsedTime) / 1000 * 120;
        if (levelIndex >= 39) {
            score += timeBonus;
            gameCompletePending = true;
        } else {
            levelCompletePending = true;
        }
        showPopup(5000, 66, 66, 4);
        if (progress > saveData[7]) {
            saveData[7] = (byte) progress;
            saveRecords();
        }
    }

    private static int calcShownTimeBonus() {
        return minOf(timeBonus, (currentTime - stateStartTime) * timeBonus / 1750);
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
            if (isKey(key, 262175) || isSkipForced()) {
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
        updateCurrentState();
    }

    private static void applyNextState() {
        gameState = nextGameState;
        nextGameState = 0;
    }

    private static void changeState(int state) {
        previousGameState = getGameState();
        nextGameState = state;
        stateStartTime = currentTime;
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
        requestRepaint();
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
                    requestRepaint();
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
        lastMoveTime = currentTime;
        dropLocked = false;
        clearKeys();
        applyEffect(effectId);
        if (levelIndex == 19) {
            applyEffect(effectId);
        }
        levelStartTime = currentTime;
        levelRunning = true;
        levelNoticeVisible = false;
        if (timeAttackMode) {
            refillPending = true;
        }
    }

    private static void clearSpecialCells() {
        removeCellsOfType(-2);
        removeCellsOfType(-3);
        refreshBoard();
    }

    private static void endSwap() {
        swapPending = false;
        swapAnimating = false;
        finishSwap();
        checkMatches();
    }

    private static void beginSwap() {
        swapPending = true;
        swapAnimating = true;
    }

    private static void cancelSwap() {
        swapPending = false;
        swapAnimating = false;
        int piece = nextPiece;
        nextPiece = currentPiece;
        currentPiece = piece;
    }

    private static void prepareLevel() {
        if (wasGameState(5)) {
            score += timeBonus;
            score += 5000;
            levelIndex++;
            levelText = new StringBuffer().append(levelIndex + 1).toString();
        }
        resetLevel(false);
        if (timeAttackMode) {
            showMessage(texts[61]);
        } else if (levelIndex == 39) {
            showMessage(texts[77]);
        } else {
            String[] params = {getStageName(), levelText, getStageSuffix()};
            showMessage(formatText(texts[60], params));
        }
        refreshDisplay();
    }

    private static void drawLevelTitle() {
        timeBonusCounted = false;
        drawCenteredText(replaceParam(texts[65], levelText, 1), centerX, centerY, 8);
    }

    private static void drawLevelResult() {
        finalTime = getPlayTime();
        drawResultFrame();
        if (timeAttackMode) {
            String format = timeOver ? texts[66] : texts[67];
            int seconds = finalTime / 1000;
            int minutes = 0;
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds -= minutes * 60;
            }
            drawCenteredText(formatText(format, new String[]{new StringBuffer().append(minutes).toString(), new StringBuffer().append(seconds).toString()}),
                    centerX, centerY, 8);
            return;
        }
        String format;
        drawCenteredText(replaceParam(format = timeOver ? texts[62] : texts[63], levelText, 1), centerX, centerY, 8);
    }

    private static void drawGameComplete() {
        drawResultFrame();
        drawCenteredText(texts[64], centerX, centerY >> 1, 8);
    }

    private static void resetScreen() {
        stopEffects();
        clearKeys();
        refreshDisplay();
    }

    private static void resetTimeBonusDisplay() {
        shownTimeBonus = -1;
        timeBonusCounted = false;
        finalTime = -1;
    }

    private static void updatePlay() {
        if (dropRequested) {
            dropPiece();
            dropRequested = false;
        }
        updateBoard();
        updateScorePopups();
        if (refillPending) {
            refillBoard();
            refillPending = false;
        }
        if (rewindStartTime != -1) {
            if (!rewindActive) {
                stopEffects();
                rewindEffectShown = true;
                rewindActive = true;
            }
            int rewindElapsed;
            // for two seconds the clock runs back by up to 30 seconds
            if ((rewindElapsed = currentTime - rewindStartTime) <= 2000) {
                elapsedTime = rewindStartElapsed - rewindElapsed * 30000 / 2000;
                rewindBonusShown = 0;
                if (elapsedTime < 0) {
                    int remaining = rewindStartTime + 2000 - rewindLastTime;
                    rewindBonusShown = rewindBonus * (currentTime - rewindLastTime) / remaining;
                    elapsedTime = 0;
                } else {
                    rewindLastTime = currentTime;
                }
            } else {
                stopEffects();
                if (rewindBonus > 0) {
                    addScorePopup(rewindBonus, 64, 116, 2, true);
                    score += rewindBonus;
                }
                timeFrozen = false;
                rewindEndTime = currentTime;
                rewindStartTime = -1;
                rewindStartElapsed = 0;
                rewindBonus = 0;
                rewindBonusShown = 0;
            }
        }
        if (flashCell >= 0 && currentTime - flashStartTime >= 2500) {
            flashCell = -1;
        }
        if (hintCell >= 0 && currentTime - hintStartTime >= 2500) {
            hintCell = -1;
        }
        if (rewindHeld && rewindStartTime == -1) {
            if (!rewindActive) {
                rewindActive = true;
            }
        } else if (rewindActive && rewindStartTime == -1) {
            rewindActive = false;
        }
        updateWarnings();
        int timeLeft = timeLimit - elapsedTime;
        if (!timeOverPending && !isGameState(5) && !isGameState(7) && timeLeft > 0 && timeLeft <= 15000 && currentTime >= nextWarningTime) {
            nextWarningTime = currentTime + 1000;
        }
        if (quitPending) {
            changeState(8);
            quitPending = false;
            clearPending = false;
            comboPending = false;
            return;
        }
        if (timeOverPending) {
            changeState(6);
            timeOverPending = false;
            clearPending = false;
            comboPending = false;
            return;
        }
        if (gameCompletePending) {
            changeState(7);
            gameCompletePending = false;
            clearPending = false;
            comboPending = false;
            return;
        }
        if (levelCompletePending) {
            changeState(5);
            levelCompletePending = false;
            clearPending = false;
            comboPending = false;
            return;
        }
        if (comboPending) {
            changeState(4);
            comboPending = false;
            return;
        }
        if (clearPending) {
            changeState(3);
            clearPending = false;
        }
    }

    private static void showLevelNotice() {
        levelNoticeVisible = true;
        finalTime = -1;
    }

    private static void updatePlaying() {
        advanceClock();
        updateCursor();
        updateEffects();
        updateParticles();
        updateMarkers();
        updateFlashes();
    }

    private static void updateClearing() {
        changeStateAfter(250, 2);
        advanceClock();
        updateEffects();
        updateParticles();
        updateMarkers();
        updateFlashes();
    }

    private static void updateCombo() {
        changeStateAfter(500, 2);
        advanceClock();
        updateEffects();
        updateParticles();
        updateMarkers();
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

    private static void updateTitle() {
        updateTitleScroll();
        updateTitleBlink();
        updateTitleMenu();
    }

    private static void changeStateAfter(int delay, int state) {
        if (currentTime - stateStartTime >= delay) {
            changeState(state);
        }
    }

    private static void drawPlayfield() {
        drawBackground();
        drawImage(124, 0, 0, 20, 0);
        drawBoard();
        drawPieces();
        drawCursor();
        drawMarkers();
        drawScore();
    }

    private static void drawLevelLabel() {
        if (levelNoticeVisible) {
            graphics.setColor(13158600);
            textColor = 1116673;
            drawText(1024, texts[27], 2, 126, 36);
            return;
        }
        drawImage(57, 2, 126, 36, 0);
    }

    private static void drawTransitionScreen() {
        drawHud();
        drawContinuePrompt();
    }

    private static void drawClearingScreen() {
        drawClearAnimation();
        drawHud();
    }

    private static void drawComboScreen() {
        drawClearAnimation();
        drawHud();
    }

    private static void drawRewindScreen() {
        drawClearAnimation();
        drawHud();
    }

    private static void drawTimeOverScreen() {
        if (currentTime - stateStartTime >= 1500) {
            drawDialog(centerY);
            drawOptions(false);
            drawSoftKeys();
            return;
        }
        drawHud();
    }

    private static void drawLevelCompleteScreen() {
        if (currentTime - stateStartTime >= 500) {
            drawDialog(centerY);
            drawOptions(!timeAttackMode);
            drawSoftKeys();
            return;
        }
        drawHud();
    }

    private static void drawGameCompleteScreen() {
        if (currentTime - stateStartTime >= 500) {
            drawDialog(centerY);
            drawOptions(false);
            drawSoftKeys();
            return;
        }
        drawHud();
    }

    private static void resetTransitionReady() {
        transitionReady = false;
        transitionMinTime = 0;
    }

    private static void beginTransition(int type) {
        inTransition = true;
        transitionTimer = 0;
        if (type == 1) {
            int noticeCode;
            if ((noticeCode = getNoticeCode()) == 100) {
                showMessage(texts[78]);
                transitionMinTime = 250;
            } else if (noticeCode == 11) {
                showMessage(texts[79]);
                transitionMinTime = 0;
            } else if (noticeCode == 12) {
                showMessage(texts[80]);
                transitionMinTime = 0;
            } else if (noticeCode == 13) {
                showMessage(texts[81]);
                transitionMinTime = 250;
            } else if (noticeCode == 41) {
                showMessage(texts[83]);
                transitionMinTime = 0;
            } else if (noticeCode == 40) {
                showMessage(texts[82]);
                transitionMinTime = 0;
            }
            requestRepaint();
        }
    }

    private static void endTransition(int type) {
        inTransition = false;
        transitionTimer = 0;
        transitionCounter = 0;
        requestRepaint();
        transitionReady = false;
        if (type == 1) {
            resetAfterNotice();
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
            handleKey(key);
        }
    }

    private static void updateTransitionReady() {
        if (transitionTimer > transitionMinTime) {
            transitionReady = true;
        }
    }

    private static void drawTransitionPrompt() {
        if (transitionReady) {
            drawContinuePrompt();
        }
    }

    private static void initLevel() {
        prepareLevel();
    }

    private static void initGame() {
        score = 0;
        resetScoreDisplay();
        resetFlashes();
        cursorColumn = 0;
        cursorRow = 0;
        currentPiece = 0;
        nextPiece = 0;
        colorUnseen = newBooleanArray(4, true);
        timeAttackMode = false;
        levelData = readInts(1, 17420, 496, (int[]) null);
        levelDataCount = levelData[0];
        levelDataPos = 1 + levelDataCount;
        refillCount = 0;
        refillCell = -1;
        initPieces();
        int[] specials;
        (specials = new int[2])[0] = 5;
        specials[1] = 6;
        rangeStart = 1;
        rangeEnd = 4;
        markers = new Marker[100];
        for (int index = 0; index < markers.length; index++) {
            markers[index] = new Marker();
            markers[index].timer = 0;
            markers[index].target = -1;
            markers[index].cell = -1;
        }
        selectedMarker = -1;
        cellMarked = new boolean[100];
        initMarkers();
        specialTypes = specials;
        dropRequested = false;
        clearPending = false;
        chainActive = false;
        chainCell = -1;
        columnCounts = new int[10];
        cellValues = new int[100];
        comboPending = false;
        columnMode = false;
        modeToggleTime = 0;
        rotatedForward = false;
        flashCell = -1;
        flashValue = 0;
        hintCell = -1;
        hintValue = 0;
        flashActive = false;
        hintActive = false;
        bonusCell = -1;
        bonusCellValue = -1;
        initEffects();
        rewindHeld = false;
        keepScore = false;
        wavePattern = new int[10];
        wavePattern[0] = 0;
        wavePattern[1] = 1;
        wavePattern[2] = 2;
        wavePattern[3] = 1;
        wavePattern[4] = 0;
        wavePattern[5] = 1;
        wavePattern[6] = 2;
        wavePattern[7] = 1;
        wavePattern[8] = 0;
        wavePattern[9] = 1;
        bonusCellCount = 0;
        extraCells = newIntArray(1, -1);
        timeOverPending = false;
        timeOver = false;
        quitPending = false;
    }

    private static void resetLevel(boolean resetScore) {
        if (!keepScore && resetScore) {
            score = 0;
            bonusScore = 0;
            resetRecords();
        }
        cursorColumn = 5;
        cursorRow = 5;
        levelDataPos = 1 + levelDataCount;
        refillPending = false;
        levelDataIndex = 0;
        resetBoard();
        resetFlashes();
        placeInitialCells();
        currentPiece = randomPiece();
        nextPiece = randomPiece();
        nextEventTime = currentTime + randomInt(1000, 4000);
        lastMoveTime = currentTime;
        columnMode = false;
        dropRequested = false;
        clearPending = false;
        chainActive = false;
        chainCell = -1;
        for (int index = 0; index < 10; index++) {
            columnCounts[index] = 0;
        }
        comboPending = false;
        resetCombos();
        resetMarkers();
        flashCell = -1;
        flashValue = 0;
        hintCell = -1;
        hintValue = 0;
        bonusCell = -1;
        bonusCellValue = -1;
        flashActive = false;
        hintActive = false;
        rotation = 0;
        recordValue = 0;
        recordMin = 999999999;
        recordBroken = false;
        rewindHeld = false;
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

    private static void tickAnimations() {
        updateAnimations();
    }

    private static void handlePlayKey(int key) {
        switch (getGameState()) {
            case 1:
                if (currentTime - stateStartTime >= 1000 && isKey(key, 262175)) {
                    changeState(2);
                } else {
                    handleKey(key);
                }
                return;
            case 2:
                if (isKey(key, 131076)) {
                    keyDecreaseColumn();
                } else if (isKey(key, 131078)) {
                    keyIncreaseColumn();
                } else if (isKey(key, 131072)) {
                    keyDecreaseRow();
                } else if (isKey(key, 131074)) {
                    keyIncreaseRow();
                } else if (isKey(key, 131080)) {
                    if (!dropRequested && !dropLocked) {
                        dropRequested = true;
                    }
                } else if (isKey(key, 14)) {
                    rotatePiece(true);
                } else if (isKey(key, 131099)) {
                    rotatePiece(false);
                } else if (isKey(key, 131101)) {
                    rotatePiece(true);
                }
                return;
            case 5:
                if (currentTime - stateStartTime >= 1000 && isKey(key, 262175)) {
                    changeState(1);
                } else {
                    handleKey(key);
                }
                return;
            case 6:
                if (currentTime - stateStartTime >= 1000 && isKey(key, 262175)) {
                    quitPending = true;
                    return;
                }
                handleKey(key);
                break;
            case 7:
                handleKey(key);
                if (currentTime - stateStartTime >= 1000 && isKey(key, 262175)) {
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
        if (effectActive) {
            applyEffect(effectId);
            effectActive = false;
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
        if (columnMode != forward) {
            int piece = currentPiece;
            currentPiece = nextPiece;
            nextPiece = piece;
        }
    }

    private static void toggleAxis(boolean rotate) {
        if (rotate) {
            if (columnMode) {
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
        columnMode = !columnMode;
        modeToggleTime = currentTime;
    }

    private static void decreaseColumn() {
        if (!columnMode) {
            return;
        }
        cursorColumn--;
        if (cursorColumn < 0) {
            cursorColumn = 9;
        }
        onCursorMoved(true);
    }

    private static void increaseColumn() {
        if (!columnMode) {
            return;
        }
        cursorColumn = ++cursorColumn % 10;
        onCursorMoved(true);
    }

    private static void decreaseRow() {
        if (columnMode) {
            return;
        }
        cursorRow--;
        if (cursorRow < 0) {
            cursorRow = 9;
        }
        onCursorMoved(true);
    }

    private static void increaseRow() {
        if (columnMode) {
            return;
        }
        cursorRow = ++cursorRow % 10;
        onCursorMoved(true);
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
}
