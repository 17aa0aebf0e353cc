package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;

public class MagicGameCanvas extends JavaMagicGameCanvas implements Runnable {
  public static int[] scratchTable;
  public static int scratchIndex;
  public static int scratchValue;
  public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
  public static final byte[] IEND_CHUNK = "IEND".getBytes();
  public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
  public static byte[] bufferA = new byte[4865];
  public static byte[] bufferB = new byte[4865];
  public static int pageIndex = 0;
  private static Sound[] soundClips;
  public static int selectedItem = -1;
  public static int cameraX = 0;
  public static int cameraY = 0;
  public static boolean flashToggle;
  public static int[] dataTable;
  public static boolean stateFlag;
  public static Graphics screenGraphics;
  public static DataOutputStream dataOut;
  public static ByteArrayInputStream dataIn;
  public static boolean redrawFlag;
  public static int gameState;
  public static int nextGameState;
  public static int menuSelection;
  public static int menuItemCount;
  public static int currentFrameTime;
  public static int enemyCount;
  public static MapTile[] cells;
  public static int[] drawOrder;
  public static Cell[] enemySlots;
  public static int enemyCount2;
  public static String levelLabel;
  public static int enemyDir;
  public static boolean autoFlag;
  public static int bestScore;
  public static int cursorColumn;
  public static int cursorRow;
  public static boolean aimVertical;
  public static int lastMoveTime;
  public static int firstPieceKind;
  public static int secondPieceKind;
  public static int levelMoves;
  public static int[] levelStats;
  public static int combo;
  public static int comboTimer;
  public static int bossPhase;
  public static boolean isAutoPlay;
  public static int windForce;
  public static int fanSpeed;
  public static int beltSpeed;
  public static int bonusStartTime;
  public static int bonusTileIndex;
  public static int doorX;
  public static int doorY;
  public static int cameraMaxY;
  public static boolean isIceFloor;
  public static int cursorOnRow;
  public static int trapTimer;
  public static int boardSetup;
  public static int doorLeft;
  public static int pageTotal;
  public static int aimX;
  public static int aimY;
  public static int ropeX;
  public static int ropeY;
  public static int[] ropeLengths;
  public static int waterLevel;
  public static int dashX;
  public static int dashY;
  public static int dashTimer2;
  public static int bounceY;
  public static int bounceTimer;
  public static int aimDistance;
  public static int idleStartTick;
  public static int crateCount;
  public static int barrelX;
  public static int barrelY;
  public static int barrelCount;
  public static int nextScreen;
  public static boolean isOrbActive;
  public static int orbX;
  public static int orbY;
  public static int orbValue;
  public static boolean isOrbGlowing;
  public static boolean isCrumbling;
  public static boolean isSpringLocked;
  public static boolean isDoorLocked;
  public static boolean isSwitchLocked;
  public static boolean isPortalLinked;
  public static int portalLinkX;
  public static int portalLinkY;
  public static byte[] cacheBytes;
  public static int compressedSize;
  public static String compressedName;
  public static int boxX;
  public static int boxY2;
  public static int boxWidth3;
  public static int boxHeight2;
  public static boolean boxShown;
  public static boolean isDecodeError;
  public static int decodeChecksum;
  public static int decodeCount;
  public static boolean isDecodeSkipped;
  public static short[] sineTable;

  private static void resetIdleTimer() {
    idleStartTick = currentFrameTime;
    aimDistance = clampValue(4, aimDistance + 3);
  }

  private static void updateIdleTimer() {
    if ((currentFrameTime - idleStartTick) > 500) {
      idleStartTick = currentFrameTime;
      aimDistance = wrapValue(0, aimDistance - 1);
    }
  }

  private static void updateScene() {
    bounceY += enemyCount;

    if (crateCount == 1) {
      if (!advanceStage(bounceY >= barrelY)) {
        aimX += enemyCount * waterLevel;
        aimY += enemyCount * dashX;
      }
    } else if (crateCount == 3) {
      if (!advanceStage(bounceY >= barrelCount)) {
        aimX += enemyCount * waterLevel;
        aimY += enemyCount * dashX;
      }
    } else if (crateCount == 2) {
      if (!advanceStage(bounceY >= nextScreen)) {
        ropeX += enemyCount * ropeY;

        aimY = (5 - ((sineTable[(ropeX >> 16) & 511] * 128) >> 14)) << 16;
        aimX = (71 + ((sineTable[((ropeX >> 16) + 128) & 511] * 128) >> 14)) << 16;

        boolean flag = false;
        int i1 = -1;
        int i2 = 0;
        int i3 = 32;

        int c3a = ((sineTable[(ropeX >> 16) & 511] * 8) >> 14);
        int c4a = ((sineTable[((ropeX >> 16) + 128) & 511] * 8) >> 14);
        int cs = 71;
        int c5a = 5;
        boolean orbFound = false;

        // Step along the beam and mark every cell it crosses
        while (!flag) {
          cs += c4a;
          c5a -= c3a;

          if (c5a <= 104 && cs > 26) {
            if (c5a >= 24) {
              int i6;
              if (cs >= 106) {
                isOrbActive = true;
                orbFound = true;
                i6 = 9;
                flag = true;
              } else {
                i6 = xToColumn(cs);
              }

              if (c5a > i3) {
                i2++;
                i1 = -1;
                i3 += 8;
              }

              if (i1 != i6) {
                i1 = i6;
                revealColumnRange(i6, i2, orbFound);
              }
            }
          } else {
            flag = true;
          }
          orbFound = false;
        }

        updateIdleTimer();
      }
    } else {
      if (barrelX - bounceY <= 200 && !isPanelWaiting()) {
        startPanelWait();
      }
      advanceStage(bounceY >= barrelX);
    }

    updatePanel();
  }

  private static void setupBoard() {
    clearRegionMarks();
    clearRegionNodes();

    for (int i = 0; i <= 9; i++) {
      for (int j = 0; j <= 9; j++) {
        floodFromCell(j, i, false);
        clearRegionNodes();
      }
    }
  }

  private static void revealColumnRange(int col, int row, boolean flag) {
    clearRegionMarks();
    clearRegionNodes();

    markColumn(row, col);

    if (!flag) {
      return;
    }

    for (int x = row + 1; x < 10; x++) {
      if (ropeLengths[x] < col) {
        markColumn(x, col);
      }
    }
  }

  private static void markColumn(int i, int j) {
    int k = ropeLengths[i];

    if (j > k) {
      ropeLengths[i] = j;
    }

    for (int l = k; l <= j; l++) {
      floodFromCell(i, l, true);
    }
  }

  private static boolean advanceStage(boolean flag) {
    if (!flag) {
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

      int i = (sineTable[(dashY + 128) & 511] << 7) >> 14;
      int j = (sineTable[dashY & 511] << 7) >> 14;
      waterLevel = (i << 16) / 500;
      dashX = -((j << 16) / 500);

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

      int k = (sineTable[(dashTimer2 + 128) & 511] << 7) >> 14;
      int l = (sineTable[dashTimer2 & 511] << 7) >> 14;
      waterLevel = -((k << 16) / 500);
      dashX = (l << 16) / 500;
      ropeX = dashTimer2 << 16;

      markAllColumns();
      startPanelDone();
    }
    return true;
  }

  private static void markAllColumns() {
    if (!isOrbActive) {
      for (int i = 0; i < 10; i++) {
        markColumn(i, 9);
      }
      isOrbActive = true;
    }
  }

  private static void floodFromCell(int row, int column, boolean swept) {
    if ((cells[row * 10 + column].flags & 0xf0) == 0) {
      return;
    }

    int groupSize;
    if ((groupSize = floodCount(column, row)) < 3) {
      return;
    }

    resetIdleTimer();
    int bonusCount = 0;
    int kind = 0;

    for (int i = 0; i <= enemyCount2; i++) {
      Cell slot = enemySlots[i];
      kind = slot.kind;
      cells[slot.row * 10 + slot.column].kind = 0;
      int index = slot.row * 10 + slot.column;

      if ((cells[index].flags & 0xf00) != 0) {
        bonusCount++;
        cells[index].flags &= ~0xf00;
      } else {
        cells[slot.row * 10 + slot.column].kind = 0;
      }

      cells[index].flags &= ~0xf0;
      spawnEffect(0, 650, 26 + 8 * slot.column, 24 + 8 * slot.row, 0, slot.kind);
    }

    drawScorePopup(groupSize, bonusCount, column, row, kind);

    boolean kindGone = true;
    boolean colorsLeft = false;

    for (int i = 0; i < 100; i++) {
      int tileKind;
      if ((tileKind = cells[i].kind) == kind) {
        kindGone = false;
      }
      if (1 <= tileKind && tileKind <= 4) {
        colorsLeft = true;
      }
    }

    if (kindGone) {
      onKindCleared(kind);
    }

    if (!colorsLeft && !isAutoPlay) {
      onBoardCleared();
      return;
    }

    bounceTimer++;

    // Every third group in a row turns a random tile into a bonus tile
    if (bounceTimer % 3 == 0) {
      if (swept) {
        awardBonus(100, 0);
      }

      int tileIndex;
      if ((tileIndex = pickRandomTile(1, 4, false)) >= 0) {
        spawnEffect(3, 1000, 26 + 8 * (tileIndex % 10) + 4, 24 + 8 * (tileIndex / 10) + 4, 0, cells[tileIndex].kind);
        bonusStartTime = currentFrameTime;
        bonusTileIndex = tileIndex;
        cells[tileIndex].flags |= 0xf00;
      }
    }
  }

  private static void drawScorePopup(int i, int j, int k, int l, int i1) {
    int j1 = groupScore(i);

    if (j > 0) {
      j1 += j * 1000;
    }

    int k1 = clampValue(24 + l * 8 + 8 + 8, 104);
    drawValueAt(j1, 26 + k * 8, k1, i1);

    bestScore += j1;
  }

  private static void resetPanel() {
    orbX = 0;
    orbY = 0;
    orbValue = 0;
  }

  private static void startPanelWait() {
    orbX = 1;
    orbY = 0;
    orbValue = 8;
  }

  private static boolean isPanelWaiting() {
    return orbX == 1 || orbX == 2;
  }

  private static void startPanelDone() {
    orbX = 3;
    orbY = 0;
    orbValue = 8;
  }

  private static void updatePanel() {
    orbY += enemyCount;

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

  private static void drawPanelSpinner() {
    if (orbX == 0) {
      return;
    }

    int i = orbValue;

    if (orbX == 1 || orbX == 3) {
      int j = 0;
      i -= orbY * i / 1000;
    }

    if (i == 0) {
      i = 1;
    }

    screenGraphics.setColor(0xffffff);

    for (int k = 0; k < 4; k++) {
      int l = 2 + (2 * k % 3);
      int i1 = i - (k * 2 % i);

      if (i1 < 0) {
        i1 += i;
      }

      int j1 = (k * 64 + (currentFrameTime >> 3)) & 511;
      int k1 = (k * 64 + (currentFrameTime >> 3) + 128) & 511;

      int l1 = 71 + ((sineTable[j1] * i1) >> 14);
      int i2 = 5 + ((sineTable[k1] * i1) >> 14);
      int j2 = i1 - l;

      if (j2 <= 0) {
        j2 = 1;
      }

      int k2 = 71 + ((sineTable[j1] * j2) >> 14);
      int l2 = 5 + ((sineTable[k1] * j2) >> 14);

      screenGraphics.drawLine(l1, i2, k2, l2);
    }
  }

  private static void refreshLevelText() {
    compressedName = formatNumber(compressedSize, ".");
  }

  private static void resetTitleScreen() {
    isSpringLocked = false;
    isDoorLocked = false;
    isSwitchLocked = false;
    isPortalLinked = false;
    cacheBytes = loadResourceBytes(1, (byte) 0);
    setupScreen(124, 128, 128);
    compressedSize = 0;
    refreshLevelText();
    boxWidth3 = clampValue(112, 160);
    boxHeight2 = 96;
    // Center the box on the 128x128 screen
    boxX = 64 - (boxWidth3 >> 1);
    boxY2 = 64 - (boxHeight2 >> 1);
    boxShown = false;
  }

  private static void initLevelScreen() {
    isOrbGlowing = false;
    isCrumbling = false;
    isSpringLocked = false;
    isDoorLocked = false;
    isSwitchLocked = false;
    isPortalLinked = false;

    if (enemyDir == 0) {
      compressedSize = 0;
      refreshLevelText();
    }

    levelLabel = new StringBuffer().append(enemyDir + 1).toString();
  }

  private static void stopAllSounds() {
    stopSoundsExcept(-1);
  }

  private static void stopSoundsExcept(int i) {
    if (i != 0 && isSpringLocked) {
      loadGroup(2);
      isSpringLocked = false;
    }

    if (i != 1 && isDoorLocked) {
      loadGroup(3);
      isDoorLocked = false;
    }

    if (i != 2 && isSwitchLocked) {
      loadGroup(4);
      isSwitchLocked = false;
    }

    if (i != 3 && isPortalLinked) {
      loadGroup(5);
      isPortalLinked = false;
    }
  }

  private static void startLevelSound(int levelIdx) {
    isOrbGlowing = false;
    isCrumbling = false;

    int trackIndex = -1;
    if (isAutoPlay) {
      trackIndex = 0;
    } else if (enemyDir <= 8) {
      trackIndex = 0;
    } else if (enemyDir <= 18) {
      trackIndex = 1;
    } else if (enemyDir <= 28) {
      trackIndex = 2;
    } else if (enemyDir <= 39) {
      trackIndex = 3;
    }

    stopSoundsExcept(trackIndex);

    if (trackIndex == 0) {
      if (!isSpringLocked) {
        loadGroup(2);
        isSpringLocked = true;
      }

      portalLinkY = 12;
      portalLinkX = 9;
    } else if (trackIndex == 1) {
      if (!isDoorLocked) {
        loadGroup(3);
        isDoorLocked = true;
      }

      portalLinkY = 16;
      portalLinkX = 13;
    } else if (trackIndex == 2) {
      if (!isSwitchLocked) {
        loadGroup(4);
        isSwitchLocked = true;
      }

      portalLinkY = 20;
      portalLinkX = 17;
    } else if (trackIndex == 3) {
      if (!isPortalLinked) {
        loadGroup(5);
        isPortalLinked = true;
      }

      portalLinkY = 25;
      portalLinkX = 22;
    }

    int i1 = dataTable[37 + (5 + levelIdx) * 3];
    int j1 = dataTable[37 + (5 + levelIdx) * 3 + 1];
    int k1 = dataTable[37 + (5 + levelIdx) * 3 + 2];

    cacheBytes = null;
    cacheBytes = loadRegion(i1, j1, k1, (byte[]) null);

    drawLevelScreen();

    cacheBytes = null;

    isDecodeError = false;
    decodeChecksum = 250;
    isDecodeSkipped = false;
    decodeCount = currentFrameTime;
  }

  private static void drawLevelScreen() {
    drawBackdrop(124);

    drawBackground();

    drawTitleArt();

    drawPanel(14, 114, 116, 16);

    drawCaptions();

    // Game cells
    drawBoardGrid(18, 16);

    drawLabels();

    drawSprite(96, 64, 116, 3, 0);

    drawSprite(58, 126, 126, 40, 0);

    drawFooter();
  }

  private static void drawBoardGrid(int x, int y) {
    int i1 = 0;
    int y1, x1;

    y1 = y;
    for (int i = -1; i <= 10; i++) {
      x1 = x;
      for (int j = -1; j <= 10; j++) {
        // Border cells
        if ((i == -1) || (i == 10) || (j == 10) || (j == -1)) {
          drawSprite(portalLinkX, x1, y1, 20, 0);
        } else {
          drawSprite(portalLinkX + cacheBytes[i1] + 1, x1, y1, 20, 0);
          i1++;
        }

        x1 += 8;
      }

      y1 += 8;
    }
  }

  private static void drawBackground() {

    fillTiles(0, 128, 0, 128, portalLinkY, 0);

    int iconIdx = 0;
    int count = 0;
    if ((18 < enemyDir) && (enemyDir <= 28)) {
      iconIdx = 21;
      count = 20;
    } else if (enemyDir <= 18) {
      iconIdx = 54;
      count = 10;
    }

    while (--count >= 0) {
      int dropY = randomBetween(0, 128);
      int dropX;

      // Beside the board rows, keep to the left or right margin
      if ((dropY >= 16) && (dropY <= 112)) {
        if ((dropY % 2) == 0) {
          dropX = randomBetween(0, 18);
        } else {
          dropX = randomBetween(114, 128);
        }
      } else {
        dropX = randomBetween(0, 128);
      }

      drawSprite(iconIdx, dropX, dropY, 20, 0);
    }
  }

  private static void drawTitleArt() {
    int x2 = 110;
    drawPanel(17, x2, 15, -20);

    x2 = 90;
    drawPanel(34, x2, 18, 0);

    x2 = 80;
    drawPanel(50, x2, 28, -2);

    drawSprite(59, 66, 0, 17, 0);
  }

  private static void drawCounter() {
    int scoreDiff = bestScore - compressedSize;
    if ((scoreDiff > 0)) {
      isIceFloor = true;
      int delta = scoreDiff / 3;
      if (delta <= 0) {
        delta = 1;
      }

      compressedSize += delta;
      refreshLevelText();
    } else {
      isIceFloor = false;
    }
    drawLabel(compressedName, 102, 123, 10);
  }

  private static void drawLabels() {
    // Level label
    if (!isAutoPlay) {
      drawSprite(55, 18, 5, 20, 0);
      drawLabel(levelLabel, 25, 7, 6);
    }

    drawSprite(56, 31, 121, 24, 0);
  }

  private static void drawPanelFrame(int i, int j, int k, int l) {
    int i1 = i + ((j - i) >> 1);

    int j1 = l - k;
    int k1 = (j - i) >> 1;

    // Upper half
    screenGraphics.setColor(6116869);
    screenGraphics.fillRect(k + 4 - 2, i + 4 - 1, j1 - 8 + 4, k1 - 4 + 1);

    // Lower half
    screenGraphics.setColor(4867334);
    screenGraphics.fillRect(k + 4 - 2, i1, j1 - 8 + 4, k1 - 4 + 1);

    // Seam between the halves
    fillTiles(i1 - 1, i1 + 1, k, l, 92, 0);

    // Top edge
    fillTiles(i, i + 4, k + 17, l - 17, 95, 0);

    // Left edge
    fillTiles(i + 14, j - 10, k, k + 4, 95, 3);

    // Bottom edge
    fillTiles(j - 4, j, k + 10, l - 10, 95, 2);

    // Right edge
    fillTiles(i + 14, j - 10, l - 4, l, 95, 1);

    // Top left corner
    drawSprite(93, k, i, 20, 0);

    // Top right corner
    drawSprite(93, l, i, 24, 4);

    // Bottom left corner
    drawSprite(94, k, j, 36, 0);

    // Bottom right corner
    drawSprite(94, l, j, 40, 4);
  }

  private static void drawCaptions() {
    drawSprite(52, 18, 17, 24, 0);

    drawSprite(53, 14, 112, 20, 0);
  }

  private static void drawBoard() {
    boolean recentMove = false;
    if (currentFrameTime - lastMoveTime <= 100) {
      recentMove = true;
    }

    // Highlight the aimed column or row
    if (!recentMove) {
      if (aimVertical) {
        fillTiles(24, 104, 26 + 8 * cursorColumn, 26 + 8 * (cursorColumn + 1), 26, 0);
      } else {
        fillTiles(24 + 8 * cursorRow, 24 + 8 * (cursorRow + 1), 26, 106, 26, 0);
      }
    }

    drawBoardBackground();

    if (aimVertical) {
      if (!isOrbGlowing && !recentMove) {
        drawTile(26 + 8 * cursorColumn + 4 - 4, 16, -1, firstPieceKind, false, false);
        drawSprite(35, 26 + 8 * cursorColumn + 4 - 4 - 1, 25, 36, 0);
      }
      drawSideBar(true);
    } else if (!aimVertical) {
      drawSideBar(false);
      if (!isCrumbling && !recentMove) {
        drawTile(106, 24 + 8 * cursorRow, -1, secondPieceKind, false, false);
        drawSprite(35, 105, 24 + 8 * cursorRow + 8 + 1, 36, 0);
      }
    }

    boolean hasEmpty = false;
    boolean onlyBlockers = true;

    for (int i = 0; i < 100; i++) {
      int index = drawOrder[i];
      MapTile tile;

      if ((tile = cells[index]).kind != 0) {
        int column = index % 10;
        int row = index / 10;

        if (tile.kind != 5 && tile.kind != 6) {
          onlyBlockers = false;
        }

        int x = 26 + 8 * column + (tile.offsetX >> 16);
        int y = 24 + 8 * row + (tile.offsetY >> 16);

        boolean matched = false;
        if ((tile.flags & 0xf0) != 0 && tile.delay == 0) {
          matched = true;
        }

        // Mirrored shadow below the tile's resting place
        if (tile.delay > 0 && tile.state == 3) {
          int baseY = 24 + 8 * row;
          drawSprite(34, x, baseY + (baseY - y), 20, 0);
        }

        boolean bonus = false;
        if ((tile.flags & 0xf00) != 0) {
          bonus = true;
        }

        drawTile(x, y, index, tile.kind, matched, bonus);

        // A moving tile overlaps its neighbours: redraw the left one and the one below it
        if (tile.offsetY != 0 && tile.delay == 0) {
          int leftColumn = column - 1;
          int tileRow = rowAt(y);

          if (leftColumn >= 0 && tileRow < 9) {
            int neighbor = tileRow * 10 + leftColumn;

            if (leftColumn >= 0) {
              int nx = 26 + 8 * (neighbor % 10) + (cells[neighbor].offsetX >> 16);
              int ny = 24 + 8 * (neighbor / 10) + (cells[neighbor].offsetY >> 16);
              MapTile other;

              if ((other = cells[neighbor]).kind != 0) {
                boolean otherMatched = false;
                if ((other.flags & 0xf0) != 0 && other.delay == 0) {
                  otherMatched = true;
                }

                setClip(nx + 4, ny - 4, 8, 32);

                boolean otherBonus = false;
                if ((other.flags & 0xf00) != 0) {
                  otherBonus = true;
                }

                drawTile(nx, ny, neighbor, other.kind, otherMatched, otherBonus);
              }

              int below = neighbor + 10;
              int bx = 26 + 8 * (below % 10) + (cells[below].offsetX >> 16);
              int by = 24 + 8 * (below / 10) + (cells[below].offsetY >> 16);
              MapTile lower;

              if ((lower = cells[below]).kind != 0) {
                boolean lowerMatched = false;
                if ((lower.flags & 0xf0) != 0 && lower.delay == 0) {
                  lowerMatched = true;
                }

                setClip(bx + 4, by - 4, 8, 32);

                boolean lowerBonus = false;
                if ((lower.flags & 0xf00) != 0) {
                  lowerBonus = true;
                }

                drawTile(bx, by, below, lower.kind, lowerMatched, lowerBonus);
              }

              setClip(0, 0, 128, 128);
            }
          }
        }
      } else {
        hasEmpty = true;
      }
    }

    if (isAutoPlay) {
      if (!hasEmpty) {
        onBoardFull();
      }

      if (onlyBlockers && autoFlag) {
        onBlockersOnly();
      }
    }

    if (aimVertical) {
      drawSideBar(false);
      if (!isCrumbling && !recentMove) {
        drawTile(26 + 8 * cursorColumn + 4 - 4, 104, -1, secondPieceKind, false, false);
        drawSprite(35, 26 + 8 * cursorColumn + 4 - 4 - 1, 113, 36, 0);
      }
      return;
    }

    if (!aimVertical) {
      if (!isOrbGlowing && !recentMove) {
        drawTile(18, 24 + 8 * cursorRow, -1, firstPieceKind, false, false);
        drawSprite(35, 17, 24 + 8 * cursorRow + 8 + 1, 36, 0);
      }
      drawSideBar(true);
    }
  }
}
