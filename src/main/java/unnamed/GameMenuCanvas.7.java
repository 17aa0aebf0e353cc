package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;

// This file shows part of the GameMenuCanvas class: the board logic for tiles, covering
// matching, sliding, spawning and cell selection.
public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {

    public static int[] boardScores;
    public static int activeSlot;
    public static final byte[] IEND_CHUNK = "IEND".getBytes();
    public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
    public static byte[] bufferA = new byte[4865];
    public static int frameBase;
    public static int elapsedTicks;
    public static int selectedItem = -1;
    public static int hoverItem = -1;
    public static Graphics canvasGraphics = null;
    public static boolean flashToggle;
    public static boolean isLoaded;
    public static String[] labels = new String[84];
    public static ByteArrayOutputStream byteOut;
    public static DataOutputStream dataOut;
    public static DataInputStream dataIn;
    public static boolean isPaused2;
    public static boolean hasRendered;
    public static int itemCount;
    public static String messageText;
    public static String playerName;
    public static int gemCount;
    public static int bulletIndex;
    public static int lastMoveDirection;
    public static int[] bulletTable;
    public static int currentFrameTime;
    public static MapTile[] cells;
    public static Cell[] enemySlots;
    public static boolean[] enemyAlive;
    public static int enemyCount2;
    public static int enemyDir;
    public static int effectVolume;
    public static int enemyFrame;
    public static int enemyState;
    public static int enemyTimer;
    public static int enemyScore;
    public static boolean isEnemyFlipped;
    public static int lastShotTime;
    public static int hitCount;
    public static int cameraTarget;
    public static int cameraSpeed;
    public static int bestScore;
    public static int buttonWidth2;
    public static int buttonHeight;
    public static boolean cursorOnRow;
    public static int cameraMaxY;
    public static int leftLabelIndex;
    public static int colCursorX;
    public static int scrollStep;
    public static int scrollLimit;
    public static boolean isWrapping;
    public static boolean isSolidTop;
    public static int hintCount2;
    public static int[] columnsRaw;
    public static int[] rowsRaw;
    public static boolean[] colorUsed;
    public static int deadlineTime;
    public static int[] dirtyColumns;
    public static int coinX;
    public static int coinY;
    public static int coinValue;
    public static int gemX;
    public static int gemY;
    public static int gemValue;
    public static int idleStartTick;
    public static boolean isKeyTaken;
    public static boolean isDoorOpen;
    public static int doorX;
    public static int doorY;
    public static boolean isAutoPlay;
    public static int[] gridSizes;
    public static int boardSetup;
    public static int switchY;
    public static int trapTimer;
    public static boolean isTrapArmed;
    public static int checkpointX;
    public static int springPower;
    public static boolean isSpringUp;
    public static int iceTimer;
    public static int windForce;
    public static int fanSpeed;
    public static boolean isBeltLeft;
    public static boolean isBeltRight;
    public static boolean isConveyorOn;
    public static int aimX;
    public static int aimY;
    public static int ropeX;
    public static int ropeY;
    public static int[] ropeLengths;
    public static int waterLevel;
    public static int dashY;
    public static int dashTimer2;
    public static int bounceX;
    public static int bounceY;
    public static int bounceTimer;
    public static int crateCount;
    public static int barrelX;
    public static int barrelY;
    public static int barrelCount;
    public static int nextScreen;
    public static boolean isOrbActive;
    public static boolean isOrbGlowing;
    public static boolean isCrumbling;
    public static short[] sineTable;

    private static void resolveRound() {
        int i;
        int mb;
        int next;
        resetTurn(false);
        int i2 = 0;
        int firstZero = -1;
        int firstFive = -1;
        int firstSix = -1;
        int sixCount = 0;
        int offset = cursorOnRow ? buttonWidth2 : buttonHeight * 10;
        for (i = 0; i < 10; ++i) {
            mb = cells[offset].kind;
            columnsRaw[i] = mb;
            if (mb == 0) {
                i2++;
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
        hintCount2 = isSolidTop ? buttonWidth2 : buttonHeight;
        if ((i2 > 0 || firstSix != -1) && (next = findMove(i2, 10, firstZero, firstFive, firstSix, false)) >= 0) {
            leftLabelIndex = pickNextTile();
            isOrbGlowing = true;
            i2 -= next;
        }
        if (i2 > 0 || sixCount > 0) {
            syncColumns(columnsRaw);
            firstZero = -1;
            firstFive = -1;
            firstSix = -1;
            i2 = 0;
            sixCount = 0;
            for (i = 0; i < 10; ++i) {
                if (columnsRaw[i] == 0) {
                    i2++;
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
            if ((i2 > 0 || sixCount > 0) && (mb = findMove(i2, 10, firstZero, firstFive, firstSix, true)) >= 0) {
                colCursorX = pickNextTile();
                isCrumbling = true;
            }
            syncColumns(columnsRaw);
        }
        if (isOrbGlowing || isCrumbling) {
            storeRowCells();
            isWrapping = true;
        }
        for (i = 0; i < 10; ++i) {
            columnsRaw[i] = 0;
        }
    }

    private static int findMove(int count5, int jMax, int firstZero, int firstFive, int firstSix, boolean col) {
        int i;
        int mb;
        int mb2;
        int next = 0;
        int move = -1;
        if (columnsRaw[0] == 0) {
            if (count5 == jMax) {
                next = jMax - 1 >> 1;
                move = 1;
            } else {
                for (i = 1; i < jMax; ++i) {
                    if (columnsRaw[i] == 6) {
                        mb2 = mapToBoardIndex(i, col);
                        int mb3 = getColumnCoord(i, col);
                        mb = mb3 * 10 + mb2;
                        int doorRef = col ? doorX : doorY;
                        if (!col && i == 9 || (i == jMax - 1 || 1 <= columnsRaw[i + 1] && columnsRaw[i + 1] <= 5
                                || (i == 4 || i == 5) && count5 == 9) && neighbourIndex(mb, col, false) != doorRef) {
                            move = 0;
                            saveTileState((col ? 1 : 0) + 1, mb);
                            ++next;
                            playSound(2, calcAnimTime((next + 1) * 8));
                            --hitCount;
                            bestScore += 200;
                            break;
                        }
                        move = 0;
                        if (i == 9) {
                            mb = -2 - (col ? 1 : 0);
                        } else {
                            mb = neighbourIndex(mb, col, true);
                        }
                        if (col) {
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
                    ++next;
                }
            }
            mb2 = (next + 1) * 8;
            if (!col) {
                mb2 *= -1;
            }
            animateTile(next, mb2, col);
        } else if (firstFive == -1 || firstZero <= firstFive || firstSix == firstFive - 1 && firstFive > 0 || firstZero > firstFive && firstSix < firstFive && firstSix != -1) {
            i = 0;
            mb = firstZero;
            mb2 = 0;
            move = 1;
            if (firstSix == 0 && columnsRaw[1] == 0) {
                mb2 = 1;
                move = -1;
                mb = -2 - (col ? 1 : 0);
                if (col) {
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
                int boardX = mapToBoardIndex(i, col);
                int mb3 = getColumnCoord(i, col);
                saveTileState((col ? 1 : 0) + 1, mb3 * 10 + boardX);
                --hitCount;
                bestScore += 200;
            } else if (firstSix != -1 && firstZero == -1 && firstFive != -1 && firstFive < firstSix) {
                return -1;
            }
            if (mb2 == 0) {
                // shift the line by one cell, carrying the matched and locked marks along
                for (int k = mb; k > 0; --k) {
                    int mb3;
                    int i5;
                    int i55;
                    mb = mapToBoardIndex(k - 1, col);
                    mb3 = getColumnCoord(k - 1, col);
                    i = mb3 * 10 + mb;
                    if ((cells[i].flags & 240) != 0) {
                        clearRegionMarks();
                        clearRegionNodes();
                        mb2 = floodCount(mb, mb3);
                        int i4 = 0;
                        while (i4 < mb2) {
                            rowsRaw[i4] = enemySlots[i4].y * 10 + enemySlots[i4].x;
                            ++i4;
                        }
                        int keep = cells[i].kind;
                        cells[i].kind = 0;
                        cells[i].flags &= 0xFFFFFF0F;
                        if (mb2 >= 3) {
                            for (i55 = 0; i55 < mb2; ++i55) {
                                int i3;
                                if ((i3 = rowsRaw[i55]) == i || enemyAlive[i3]) continue;
                                clearRegionMarks();
                                clearRegionNodes();
                                if ((i5 = floodFill(i3 % 10, i3 / 10, 0, true)) >= 3) continue;
                                int q = 0;
                                while (q < i5) {
                                    cells[enemySlots[q].y * 10 + enemySlots[q].x].flags &= 0xFFFFFF0F;
                                    ++q;
                                }
                            }
                            clearRegionMarks();
                        }
                        cells[i].kind = keep;
                    }
                    columnsRaw[k] = columnsRaw[k - 1];
                    i5 = neighbourIndex(i, col, false);
                    if ((cells[i].flags & 3840) != 0) {
                        cells[i].flags &= 0xFFFFF0FF;
                        cells[i5].flags |= 3840;
                    }
                    if (cells[i].offsetX != 0 || cells[i].offsetY != 0) {
                        slideTile(i, i5);
                        continue;
                    }
                    i55 = col ? 8 : -8;
                    animateTile(k, i55, col);
                }
                i = col ? 8 : -8;
                animateTile(0, i, col);
            }
        }
        if (move >= 0) {
            columnsRaw[next] = col ? colCursorX : leftLabelIndex;
        }
        return move;
    }

    private static void saveTileState(int mode, int index) {
        int flags = cells[index].flags;
        if (mode == 1) {
            isKeyTaken = false;
            coinY = index;
            coinValue = flags;
            gemX = currentFrameTime;
        } else {
            isDoorOpen = false;
            gemY = index;
            gemValue = flags;
            idleStartTick = currentFrameTime;
        }
    }

    private static int calcAnimTime(int move) {
        return calcSpeedOf(move) * 1500 / 80;
    }

    private static void animateTile(int cell, int offset, boolean col) {
        drawTile(mapToBoardIndex(cell, col), getColumnCoord(cell, col), offset, calcAnimTime(offset), cursorOnRow ? 1 : 0, 256);
    }

    private static int neighbourIndex(int index, boolean colMode, boolean posDir) {
        int dir = posDir ? 1 : -1;
        if (cursorOnRow) {
            return index + 10 * (colMode ? dir : -dir);
        }
        return index + (colMode ? dir : -dir);
    }

    private static int mapToBoardIndex(int index, boolean flag) {
        if (cursorOnRow) {
            return buttonWidth2;
        }
        if (flag) {
            return 9 - index;
        }
        return index;
    }

    private static int getColumnCoord(int index, boolean flag) {
        if (cursorOnRow) {
            return flag ? 9 - index : index;
        }
        return buttonHeight;
    }

    private static void storeRowCells() {
        int offset = isSolidTop ? hintCount2 : hintCount2 * 10;
        for (int i = 0; i < 10; ++i) {
            cells[offset].kind = columnsRaw[i];
            offset += isSolidTop ? 10 : 1;
        }
    }

    private static void markGroups() {
        clearRegionMarks();
        clearRegionNodes();
        int mb = 0;
        if (isSolidTop) {
            mb = hintCount2;
        }
        int j = mb;
        int mb2 = 0;
        if (!isSolidTop) {
            mb2 = hintCount2;
        }
        int k = mb2;
        for (int i = 0; i < 10; ++i) {
            int index = k * 10 + j;
            if ((cells[index].flags & 240) == 0) {
                checkGroup(j, k, false, false);
            }
            if (isSolidTop) {
                ++k;
                continue;
            }
            ++j;
        }
        checkAllMatched();
    }

    private static void checkGroup(int col, int row, boolean flag, boolean flag2) {
        if (flag) {
            clearRegionMarks();
            clearRegionNodes();
        }
        int count5 = floodCount(col, row);
        if (count5 >= 3) {
            // a group of three or more gets the matched mark
            for (int i = 0; i <= enemyCount2; ++i) {
                int index = enemySlots[i].y * 10 + enemySlots[i].x;
                cells[index].flags |= 240;
            }
            clearRegionMarks();
            clearRegionNodes();
            if (flag2) {
                checkAllMatched();
            }
            bestScore += 10;
        } else if (count5 > 0) {
            clearRegionMarks();
            clearRegionNodes();
        } else {
            cells[row * 10 + col].flags &= 0xFFFFFF0F;
        }
    }

    private static void checkAllMatched() {
        boolean flag = true;
        for (int i = 0; i < 100; ++i) {
            if (1 > cells[i].kind || cells[i].kind > 4 || (cells[i].flags & 240) != 0) continue;
            flag = false;
            break;
        }
        isBeltLeft = flag;
        if (flag) {
            setupBoard();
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
        int i = 0;
        i = pickRandomSlot(-1);
        if (i == -1) {
            return leftLabelIndex;
        }
        if (i == scrollStep) {
            ++scrollLimit;
        } else {
            scrollLimit = 0;
        }
        if (scrollLimit > 4) {
            int mb = i;
            i = pickRandomSlot(i);
            if (i == -1) {
                i = mb;
            }
        }
        scrollStep = i;
        return i;
    }

    private static int pickRandomSlot(int exclude) {
        int i = randomInt(1, 4);
        int p = randomInt(0, 1) == 0 ? 1 : -1;
        for (int j = 0; j < 4; ++j) {
            if (!colorUsed[i - 1] && i != exclude) {
                return i;
            }
            if ((i += p) > 4) {
                i = 1;
            } else if (i < 1) {
                i = 4;
            }
        }
        return -1;
    }

    private static void setFlagsActive() {
        isBeltRight = true;
        isConveyorOn = false;
    }

    private static void startBonusTimer() {
        isTrapArmed = true;
        int maxTime = 30000;
        int remaining = maxTime - enemyScore;
        if (remaining < 0) {
            remaining = 0;
        }
        iceTimer = 5000 * remaining / maxTime;
        isEnemyFlipped = true;
        lastShotTime = currentFrameTime;
        windForce = currentFrameTime;
        fanSpeed = enemyScore;
    }

    private static void spawnBonusTiles() {
        if (isAutoPlay || enemyFrame <= 0 || currentFrameTime - coinX <= enemyFrame) {
            return;
        }
        for (int i = 0; i < enemyTimer; ++i) {
            int index = findFreeCell(0, 0, false);
            if (index < 0) continue;
            cells[index].kind = pickNextTile();
            drawTile(index % 10, index / 10, 64, 500 - i * 100, 2, 256);
        }
        coinX = currentFrameTime;
        enemyFrame -= enemyState;
        if (enemyFrame < 430) {
            enemyFrame = 430;
        }
    }

    private static void spawnWave() {
        isBeltLeft = false;
        int start = gridIndex(switchY, boardSetup - 1);
        int count = gridSizes[start + 1];
        int spawnCount = count;
        if (switchY >= boardSetup) {
            spawnCount += 1 + (switchY - boardSetup);
        }
        for (int i = 0; i < spawnCount; ++i) {
            int tile = 7;
            if (i < count) {
                tile = gridSizes[trapTimer + i];
            }
            boolean flag = false;
            if (tile == 5) {
                flag = true;
            }
            int index = findFreeCell(0, 0, flag);
            if (index < 0) continue;
            if (tile == 7 || tile == 17) {
                tile = (tile == 17 ? 10 : 0) + randomInt(1, 4);
            }
            cells[index].kind = tile;
            drawTile(index % 10, index / 10, 64, 500 - i * 100, 2, 256);
        }
        ++switchY;
        if (switchY < boardSetup) {
            trapTimer += count;
        }
        tallySlots();
        if (hitCount > 0) {
            dirtyColumns = null;
            dirtyColumns = collectSlots(hitCount, -1);
        }
        leftLabelIndex = pickNextTile();
        colCursorX = pickNextTile();
    }

    private static void moveRandomTiles() {
        if (hitCount <= 0) {
            return;
        }
        int moved = 0;
        if (currentFrameTime < deadlineTime) {
            return;
        }
        for (int i = 0; i < 100; ++i) {
            boolean flag = false;
            for (int k = 0; k < moved; ++k) {
                if (i != dirtyColumns[k]) continue;
                flag = true;
            }
            if (flag || cells[i].kind != 6) continue;
            int j = i % 10;
            int col = i / 10;
            int r = randomInt(0, 3);
            for (int n = 0; n <= 3; ++n) {
                int next = -1;
                r = (r + 1) % 4;
                switch (r) {
                    case 0: {
                        if (col <= 0) break;
                        next = i - 10;
                        break;
                    }
                    case 1: {
                        if (col >= 9) break;
                        next = i + 10;
                        break;
                    }
                    case 2: {
                        if (j >= 9) break;
                        next = i + 1;
                        break;
                    }
                    case 3: {
                        if (j <= 0) break;
                        next = i - 1;
                    }
                }
                if (next <= -1 || !moveTile(i, next)) continue;
                dirtyColumns[moved] = next;
                ++moved;
                break;
            }
        }
        deadlineTime = currentFrameTime + randomInt(1000, 4000);
    }

    private static boolean moveTile(int from, int to) {
        if (cells[to].kind != 0) {
            return false;
        }
        cells[from].kind = 0;
        cells[from].flags = 0;
        cells[to].kind = 6;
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
        drawTile(i, j, i2, 500, 1 - b, 64);
        return true;
    }

    private static void advanceLevel() {
        isOrbGlowing = true;
        isCrumbling = true;
        finishLevel(enemyDir + 1);
    }

    private static boolean releaseHeld(int returnTo) {
        boolean flag = false;
        if (doorX == returnTo) {
            placeHeldTile(doorX);
            doorX = -1;
            flag = true;
        }
        if (doorY == returnTo) {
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
        int index = findFreeCell(0, 0, false);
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
                tile = cells[fromIdx].kind;
                cells[fromIdx].kind = 0;
            }
            cells[index].kind = tile;
            animateMove(x0, y0, x1, y1);
        }
        boolean flag = false;
        if (index >= 0) {
            flag = true;
        }
        return flag;
    }

    private static int findFreeCell(int min, int max, boolean flag) {
        int index = randomInt(0, 99);
        for (int i = 0; i < 100; ++i) {
            int c = index % 100;
            int kind = cells[c].kind;
            if (min <= kind && kind <= max && (cells[c].flags & 3840) == 0
                    && (!flag || (c % 10 & 1) != 1 && (c / 10 & 1) != 1)) {
                return c;
            }
            ++index;
        }
        return -1;
    }

    private static boolean consumeSlot(int v) {
        colorUsed[v - 1] = true;
        --effectVolume;
        if (effectVolume > 0) {
            if (leftLabelIndex == v) {
                leftLabelIndex = pickNextTile();
            }
            if (colCursorX == v) {
                colCursorX = pickNextTile();
            }
        }
        boolean flag = false;
        if (effectVolume > 0) {
            flag = true;
        }
        return flag;
    }

    private static void startSelection() {
        isSpringUp = true;
        checkpointX = -1;
        springPower = 0;
    }

    private static void stopSelection() {
        isSpringUp = false;
        checkpointX = cursorOnRow ? buttonWidth2 : buttonHeight;
    }

    private static void cycleSelection() {
        if (isSpringUp) {
            if (currentFrameTime - springPower >= 50) {
                ++checkpointX;
                checkpointX %= 10;
                springPower = currentFrameTime;
            }
            return;
        }
        checkpointX = cursorOnRow ? buttonWidth2 : buttonHeight;
    }

    private static int xToColumn(int x) {
        int mb = -1;
        if (x >= 26 && x <= 106) {
            mb = (x - 26) / 8;
        }
        return mb;
    }

    private static int toSpeedLevel(int threshold) {
        int step = 32;
        for (int lvl = 0; lvl <= 9; ++lvl) {
            if (threshold <= step) {
                return lvl;
            }
            step += 8;
        }
        return 9;
    }

    private static String getBonusLabel() {
        int idx = enemyDir;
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
        if (enemyDir == 0) {
            text = labels[73];
        } else if (enemyDir == 9) {
            text = labels[74];
        } else if (enemyDir == 19) {
            text = labels[75];
        } else if (enemyDir == 29) {
            text = labels[76];
        }
        return text;
    }

    private static void allocSlots() {
        ropeLengths = new int[10];
    }

    private static void resetGame() {
        int maxspeed;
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
        resetPanel();
        int speed = calcSpeed(2146);
        speed >>= 4;
        int maxspeedd2 = -11 << 14;
        maxspeed = maxspeedd2 / speed;
        for (int i = 256; i < 384; ++i) {
            if (maxspeed <= sineTable[i]) continue;
            dashY = i;
            break;
        }
        speed = calcSpeed(1346);
        speed >>= 4;
        maxspeedd2 = -11 << 14;
        maxspeed = maxspeedd2 / speed;
        for (int i = 386; i < 512; ++i) {
            if (maxspeed >= sineTable[i]) continue;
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

    private static void setDifficultyParams() {
        if (isAutoPlay) {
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

    private static boolean hasPendingBonus() {
        boolean flag = false;
        if (crateCount > 0) {
            flag = true;
        }
        return flag;
    }

}
