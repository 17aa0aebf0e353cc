package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.Graphics;

public class MagicGameCanvas extends JavaMagicGameCanvas implements Runnable {
        public static int[] grid;

        public static int checkCount;

        public static final byte[] IEND_CHUNK = "IEND".getBytes();

        public static final byte[] IDAT_CHUNK = "IDAT".getBytes();

        public static byte[] readBuffer = new byte[4096];

        public static byte[] bufferA = new byte[4865];

        public static int frameCounterA;

        public static int frameBase;

        public static int level = 1;

        private static Sound[] soundClips;

        private static boolean isPaused = false;

        public static int colorValue;

        public static int selectedItem = -1;

        public static Graphics canvasGraphics = null;

        public static int currentTime;

        public static int fadeLevel2;

        public static int endTick;

        public static boolean flashToggle;

        public static int[] randomSeeds = new int[4];

        public static int[] dataTable;

        public static boolean isSoundOn;

        public static boolean isLoaded;

        public static String[] labels = new String[84];

        public static boolean[] labelVisible = new boolean[80];

        public static Graphics screenGraphics;

        public static boolean canRender;

        public static boolean hasDrawn;

        public static int highlight;

        public static int currentSelection;

        public static int combo;

        public static int[] scores;

        public static String[] names;

        public static short[] lineOffsets = new short[160];

        public static int fadeLevel;

        public static byte[] rawData;

        public static byte[] fontData;

        public static int[] inventoryCounts;

        public static String configKey;

        public static int activeBlock;

        public static boolean isMuted;

        public static int lastEffectTick;

        public static int pulseTime;

        public static int chargeLevel;

        public static int bonusCount;

        public static int wallCount;

        public static int doorCount;

        public static int switchCount;

        public static int trapCount;

        public static int portalCount;

        public static int highScoreA;

        public static int gemCount;

        public static int bulletIndex;

        public static int enemyIndex;

        public static int itemIndex;

        public static int effectIndex;

        public static int lastMoveDirection;

        public static int[] bulletTable;

        public static boolean gameOver;

        public static int currentScore;

        public static int currentFrameTime;

        public static int enemyCount;

        public static int bulletCount;

        public static int livesX;

        public static boolean isLivesShown;

        public static int livesY;

        public static int ammoX;

        public static int ammoY;

        public static boolean isAmmoShown;

        public static boolean isBackPressed;

        public static int effectCount;

        public static ActorSlot[] effects;

        public static MapTile[] cells;

        public static int[] cellDrawOrder;

        public static int fallSpeed;

        public static int itemCount2;

        public static Cell[] enemySlots;

        public static boolean[] enemyAlive;

        public static int enemyCount2;

        public static int[] enemyHp;

        public static int colorMin;

        public static int colorMax;

        public static String levelLabel;

        public static int enemyDir;

        public static int effectVolume;

        public static int enemyFrame;

        public static int enemyState;

        public static int enemyTimer;

        public static int enemyScore;

        public static int enemyRange;

        public static boolean isEnemyFlipped;

        public static int barMaxWidth;

        public static int lastShotTime;

        public static int hitCount;

        public static int bonusRate;

        public static int lastHitTime;

        public static boolean autoFlag;

        public static boolean isPlayerVisible;

        public static boolean isPlayerOnGround;

        public static int difficulty;

        public static int[] dirtyColumns;

        public static boolean isAutoPlay;

        public static int barrelCount;

        public static short[] sineTable;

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

        private static void appendScoreLine(int mode, int index, String format, StringBuffer buffer) {
                if (mode == 0) {
                        buffer.append(formatText(format,
                                        new String[]{new StringBuffer().append(scores[index + 10]).toString(), names[index], formatGrouped(scores[index], ",")}));
                        return;
                }
                int seconds;
                int minutes = (seconds = scores[index + 20]) / 60;
                buffer.append(formatText(format,
                                new String[]{new StringBuffer().append(scores[index + 10]).toString(), names[index], formatGrouped(scores[index], ","),
                                new StringBuffer().append(minutes).toString(), new StringBuffer().append(seconds - minutes * 60).toString()}));
        }

        private static void leaveGame(boolean toMenu) {
                if (toMenu) {
                        switchScreen(44, -1);
                        return;
                }
                switchScreen(-1, 7);
        }

        private static boolean isOverlayState(int state) {
                boolean result = false;
                if (state == 13 || state == 16) {
                        result = true;
                }
                return result;
        }

        private static boolean isGameOver() {
                return gameOver;
        }

        private static int getPlayModeId() {
                return 2 - (!isAutoPlay ? 1 : 0);
        }

        private static int getStateGroup(int state) {
                if (state != 14 && state != 13) {
                        return 1;
                }
                return 0;
        }

        private static int getCurrentScore() {
                return currentScore;
        }

        private static void resetClock() {
                isLivesShown = false;
                currentFrameTime = fadeLevel2;
                enemyCount = endTick;
                bulletCount = 0;
                livesX = 0;
        }

        private static void updateClock() {
                if (!isLivesShown) {
                        enemyCount = min(endTick, 200);
                        currentFrameTime += enemyCount;
                        return;
                }
                livesX = min(endTick, 200);
                bulletCount += livesX;
                enemyCount = 0;
        }

        private static void updateLoadingScreen() {
                if (currentTime - ammoX >= 200) {
                        isAmmoShown = true;
                }
                if (currentTime - ammoX >= 100) {
                        refreshDisplay();
                        ammoX = currentTime;
                }
        }

        private static void drawLoadingScreen() {
                isBackPressed = true;
                if (isLoaded && currentTime >= 1000) {
                        if (isAmmoShown) {
                                livesY = currentTime;
                                drawBackground(false);
                                isAmmoShown = false;
                        }
                } else {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 128, 128);
                }
                ammoY = 64 * (currentTime - livesY) / 3000;
                if (ammoY >= 64) {
                        ammoY = 0;
                        livesY = currentTime;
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
                screenGraphics.fillRect(33, 67, ammoY, barHeight - 3);
                isBackPressed = false;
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
                                                drawSprite(frame, cx + (travel * 3 >> 2), cy - (travel * 3 >> 2), 3, 0);
                                                int burstColor = paletteColor(effect.color);
                                                drawBurst(cx, cy, 6, 8, elapsed, effect.duration, burstColor, i);
                                                break;
                                        }
                                        case 2: {
                                                int cx = effect.x + 4;
                                                int cy = effect.y + 4;
                                                int spread = 4 + 4 * elapsed / effect.duration;
                                                if (i % 2 == 0) {
                                                        drawSprite(51, cx, cy - spread, 3, 0);
                                                        drawSprite(51, cx + spread, cy, 3, 0);
                                                        drawSprite(51, cx, cy + spread, 3, 0);
                                                        drawSprite(51, cx - spread, cy, 3, 0);
                                                        break;
                                                }
                                                drawSprite(51, cx - spread, cy - spread, 3, 0);
                                                drawSprite(51, cx + spread, cy - spread, 3, 0);
                                                drawSprite(51, cx + spread, cy + spread, 3, 0);
                                                drawSprite(51, cx - spread, cy + spread, 3, 0);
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
                                                        if (!isEffectHidden()) {
                                                                screenGraphics.setColor(6552045);
                                                                drawSpiralLines(startX, startY, tipX, tipY, 30, getRandomSeed(), getRandomSeed(), 2, 2);
                                                                screenGraphics.setColor(16777215);
                                                                drawSpiralLines(startX, startY, tipX, tipY, 30, getRandomSeed(), getRandomSeed(), 2, 2);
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
                computeFallSpeed();
                itemCount2 = 0;
        }

        private static void computeFallSpeed() {
                fallSpeed = 7680;
                fallSpeed -= 1536;
                fallSpeed *= 8;
                fallSpeed /= 12;
                if (fallSpeed <= 0) {
                        fallSpeed = 512;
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
                                        cell.offsetX = towardZero(cell.offsetX, fallSpeed * enemyCount * cell.speed >> 8) + (cell.height * 3 >> 2);
                                }
                                if (animated == 0 && cell.offsetY != 0) {
                                        cell.offsetY = towardZero(cell.offsetY, fallSpeed * enemyCount * cell.speed >> 8) - (cell.height * 3 >> 2);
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
                tileLanded(index);
                redrawCell(col, row, true, true);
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
                for (int i = 0; i < enemyAlive.length; i++) {
                        enemyAlive[i] = false;
                }
        }

        private static void clearGroup() {
                for (int i = 0; i <= enemyCount2; i++) {
                        Cell entry;
                        (entry = enemySlots[i]).type = 0;
                        entry.x = -1;
                        entry.y = -1;
                }
                enemyCount2 = -1;
        }

        private static int countGroup(int x, int y) {
                return collectGroup(x, y, 0, false);
        }

        private static boolean isInGroup(int x, int y) {
                for (int i = 0; i <= enemyCount2; i++) {
                        if (enemySlots[i].x == x && enemySlots[i].y == y) {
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
                enemyCount2++;
                enemySlots[enemyCount2].type = type;
                enemySlots[enemyCount2].x = x;
                enemySlots[enemyCount2].y = y;
                if (mark) {
                        enemyAlive[y * 10 + x] = true;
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
                        for (int i = 0; i < enemyHp.length; i++) {
                                if (enemyHp[i] == type) {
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
                enemyDir = 0;
                levelLabel = new StringBuffer().append(enemyDir + 1).toString();
                effectVolume = 0;
                isPlayerVisible = false;
                isPlayerOnGround = false;
        }

        private static void startLevel() {
                lastHitTime = 0;
                autoFlag = false;
                loadLevel();
                onLevelStart(enemyDir);
        }

        private static void selectLevel(int levelIndex) {
                difficulty = levelIndex;
                enemyDir = levelIndex;
                levelLabel = new StringBuffer().append(enemyDir + 1).toString();
        }

        private static void loadLevel() {
                if (enemyDir != 0 && !isAutoPlay) {
                        onNextLevel();
                }
                bonusRate = 0;
                int[] levelData;
                enemyFrame = (levelData = isAutoPlay ? decodeLevel(dataTable[178], dataTable[179], dataTable[180], (int[]) null)
                                : decodeLevel(dataTable[37 + (7 + enemyDir) * 3], dataTable[37 + ((7 + enemyDir) * 3 + 1)], dataTable[37 + ((7 + enemyDir) * 3 + 2)], (int[]) null))[0]
                                * 1000;
                enemyState = levelData[1];
                enemyTimer = levelData[2];
                applyLevelOption(levelData[3]);
                enemyScore = 0;
                isEnemyFlipped = false;
                enemyRange = levelData[4] * 1000;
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
                if (!isAutoPlay) {
                        prepareStandardLevel();
                }
                dirtyColumns = null;
                dirtyColumns = buildDirtyColumns(hitCount, -1);
                int timeLimit = !isAutoPlay ? 150000 : 60000;
                barMaxWidth = enemyRange * 72 / timeLimit;
                isPlayerVisible = false;
                isPlayerOnGround = false;
                resetPlayState();
        }
}
