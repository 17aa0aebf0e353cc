package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {
    public static int[] boardScores;
    public static int crcValue;
    public static int activeSlot;
    public static int bytesRead;
    public static boolean isRgbaMode;

    public static final byte[] chunkIhdr = "IHDR".getBytes();
    public static final byte[] PLTE_TAG = "PLTE".getBytes();
    public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
    public static final byte[] IEND_CHUNK = "IEND".getBytes();
    public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
    public static short[][] paletteTable;
    public static boolean palettesLoaded = false;
    public static byte[] readBuffer = new byte[4096];
    public static byte[] bufferA = new byte[4865];
    public static int paletteIndex;
    public static boolean isFlipped;
    public static int frameCounterA;
    public static int frameHeight;
    public static byte[] bufferB = new byte[4865];
    public static int frameBase;

    public static Image[] spriteImages = new Image[125];
    public static int[] frameLinks = new int[124];
    public static int elapsedTicks;

    public static int frameCounter = 0;
    public static int pageIndex = 0;
    public static int keyState = 0;
    public static int level = 1;
    private static boolean[] keyDownFlags;
    private static int pendingDelay;
    private static byte[][] savedRecords;
    private static PlayerListener
            musicListener = new PlayerListener() {
                public final void playerUpdate(Player player, String event, Object eventData) {
                }
            };
    private static Player player;
    private static VolumeControl volumeControl;
    private static Sound[] soundClips;
    private static int pendingVolume;
    private static boolean isPaused = false;
    public static Font fontLarge = Font.getFont(64, 1, 8);
    public static Font fontBold = Font.getFont(64, 1, 0);
    public static Font fontSmall = Font.getFont(64, 0, 16);
    public static Font fontSystem = Font.getFont(0, 0, 8);

    public static int currentScore;
    public static int selectedItem = -1;
    public static int hoverItem = -1;
    public static Graphics canvasGraphics = null;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int canvasWidth = 128;
    public static int canvasHeight = 128;
    public static int inputFlags;
    public static int currentTime;
    public static int fadeLevel2;
    public static int endTick;
    public static boolean isGameOver;
    public static int cursorBackup;
    public static boolean flashToggle;
    public static int currentTime2;
    public static int animationTick;

    public static int health;

    public static int ammo;
    public static int frameDelay;
    public static int[] rectParams = new int[4];
    public static byte[] primaryBytes;
    public static byte[] secondaryBytes;
    public static short[] configValues;
    public static int[] valueTable;

    public static boolean command2;
    public static boolean command;
    public static byte currentMode;
    public static boolean dirty;
    public static int cursorX;
    public static DataInputStream resourceStream;
    public static boolean isFirstRun = true;
    public static long lastTick = 0L;
    public static String[] labels = new String[84];
    public static int[] optionCodes = new int[20];
    public static boolean[] labelVisible = new boolean[80];
    public static boolean[] collectedFlags = new boolean[20];
    public static int menuIndex = 0;
    public static boolean frameDrawn;
    public static Graphics screenGraphics;
    public static Graphics backGraphics;
    public static boolean isInitialized = false;
    public static boolean canRender;

    public static ByteArrayOutputStream byteOut;
    public static DataOutputStream dataOut;
    public static ByteArrayInputStream byteIn;
    public static DataInputStream dataIn;
    public static boolean inMenu;
    public static boolean inSubMenu;
    public static boolean isGameActive;
    public static boolean isPaused2;
    public static boolean hasRendered;
    public static GameScreen currentScreen;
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
    public static int bossPhase;
    public static int combo;
    public static int pendingCount;
    public static int currentScriptId;
    public static int[] scores;
    public static String[] names;
    public static String levelName;
    public static short[] glyphRuns = new short[960];
    public static short[] lineOffsets = new short[160];
    public static short[] animationFrames = new short[80];
    public static int glyphCount;
    public static int musicId;
    public static int effectId;
    public static int fadeLevel;
    public static int lineWidth;
    public static int flashTimer;
    public static int mode;
    public static int angleStep;
    public static int dialogPages;
    public static int maxCursor;
    public static int fontSize;
    public static int coinCount;
    public static int keyCount;
    public static String messageText;
    public static int baseX;
    public static int baseY;
    public static int boxWidth;
    public static int boxHeight;
    public static int boxY;
    public static int boxWidth2;
    public static int buttonWidth;
    public static int activeAnchor;
    public static int cursor;
    public static boolean isBossAlive;
    public static String playerName;
    public static boolean active;
    public static int checkpointIndex;
    public static int idleTimer;
    public static int hintCount;
    public static int flags;
    public static byte[] bombCount2;
    public static byte[] fontData;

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
    public static int currentScore2;
    public static String bannerText;
    public static boolean isBannerShown;
    public static int bannerTimer;
    public static int hudX;
    public static boolean isHudDirty;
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
    public static int friction;
    public static int bounce;
    public static int previousState;
    public static int cursorRow;
    public static int cursorCol;
    public static int gridRows;
    public static boolean isMapLoaded;
    public static int gridCols;
    public static boolean isCameraLocked;
    public static int cameraTarget;
    public static boolean isCameraFollowing;
    public static int cameraSpeed;
    public static int bestScore;
    public static int buttonWidth2;
    public static int buttonHeight;
    public static boolean cursorOnRow;
    public static int cameraMaxY;
    public static boolean isLeftHanded;
    public static int leftLabelIndex;
    public static int colCursorX;
    public static int scrollStep;
    public static int scrollLimit;
    public static boolean isScrollLocked;
    public static boolean isWrapping;
    public static boolean isSolidTop;
    public static int hintCount2;
    public static int[] columnsRaw;
    public static int[] rowsRaw;
    public static boolean isHazardOn;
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
    public static int lastPressTime;
    public static int lastPressSlot;
    public static int parityCounter;
    public static int checkpointX;
    public static int[] bonusPattern;
    public static int springPower;
    public static boolean isSpringUp;
    public static boolean isExiting;
    public static boolean isIceFloor;
    public static int iceTimer;
    public static int windForce;
    public static int comboTimer;
    public static int fanSpeed;
    public static boolean isFanOn;
    public static int beltSpeed;
    public static boolean isBeltLeft;
    public static boolean isBeltRight;
    public static boolean isConveyorOn;
    public static boolean isLadderTop;
    public static int aimX;
    public static int aimY;
    public static int ropeX;
    public static int ropeY;
    public static int[] ropeLengths;
    public static int waterLevel;
    public static int dashX;
    public static int dashY;
    public static int dashTimer2;
    public static int bounceX;
    public static int bounceY;
    public static int bounceTimer;
    public static int aimDistance;
    public static int crateY;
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
    public static boolean isDecodeDone;
    public static boolean isDecodeError;
    public static int decodeChecksum;
    public static int decodeCount;
    public static boolean isDecodeSkipped;
    public static int autoPlayScore;
    public static boolean isDecodeStarted;
    public static int decodeStep;
    public static int decodeTotal;
    public static short[] sineTable;

    // Builds the CRC-32 lookup table used for PNG chunk checksums.
    private static void initCrcTable() {
        boardScores = new int[256];

        int mask;
        int bit;
        int crc;
        for(int index = 0; index < 256; ++index) {
            crc = index;

            for(bit = 0; bit < 8; ++bit) {
                mask = 0;
                if((crc & 1) != 0) {
                    mask = -306674912;
                }

                crc = mask ^ crc >>> 1;
            }

            boardScores[index] = crc;
        }

    }

    private static void updateCrc(byte[] data, int length) {
        if(boardScores == null) {
            initCrcTable();
        }

        for(int index = 0; index < length; ++index) {
            crcValue = boardScores[(crcValue ^ data[index]) & 255] ^ crcValue >>> 8;
        }

    }

    private static void writeBigEndianInt(int offset, int value) {
        readBuffer[offset] = (byte)(value >>> 24);
        readBuffer[offset + 1] = (byte)(value >>> 16 & 255);
        readBuffer[offset + 2] = (byte)(value >>> 8 & 255);
        readBuffer[offset + 3] = (byte)(value & 255);
    }

    private static void appendBytes(byte[] sourceArray, int numBytesToAppend) {
        for (int i = 0; i < numBytesToAppend; i++) {
            bufferA[activeSlot++] = sourceArray[i];
        }
    }


    private static void appendInt(int value)
    {
        bufferA[activeSlot++] = (byte) (value >>> 24);
        bufferA[activeSlot++] = (byte) (value >>> 16);
        bufferA[activeSlot++] = (byte) (value >>> 8);
        bufferA[activeSlot++] = (byte) (value);
    }

    private static void writeChunk(byte[] chunkType, int chunkLength) {
        crcValue = -1;
        appendInt(chunkLength);
        appendBytes(chunkType, 4);
        appendBytes(readBuffer, chunkLength);
        updateCrc(chunkType, 4);
        updateCrc(readBuffer, chunkLength);
        appendInt(~crcValue);
    }

    private static int encodePng(int srcOffset) throws Exception {
        int adler1 = 0;
        int width;
        int height;
        int transparencyIndex;
        int compression;
        int byteValue;
        int remainingPixels;
        int chunkSize;
        int pixelCounter;
        int i;

        int checksum;

        activeSlot = 0;

        appendBytes(new byte[] {-119, (byte) 'P', (byte) 'N', (byte) 'G', 13, 10, 26, 10}, 8);


        width = isFlipped ? frameHeight : frameCounterA;
        height = isFlipped ? frameCounterA : frameHeight;
        transparencyIndex = paletteIndex;
        writeBigEndianInt(0, width);
        writeBigEndianInt(4, height);
        readBuffer[8] = 8;

        isRgbaMode = transparencyIndex == 255;

        if (isRgbaMode) {
            readBuffer[9] = 6;
        } else {
            readBuffer[9] = 3;
        }

        readBuffer[10] = 0;
        readBuffer[11] = 0;
        readBuffer[12] = 0;
        writeChunk(chunkIhdr, 13);

        if (transparencyIndex != 255) {
            for (i = 1; i < paletteTable[transparencyIndex].length; i++) {

                byteValue = paletteTable[transparencyIndex][i];

                compression = (byteValue >> 11) & 0x1F;
                readBuffer[i * 3] = (byte) ((compression << 3) + (compression >> 2));
                compression = (byteValue >> 5) & 0x3F;
                readBuffer[i * 3 + 1] = (byte) ((compression << 2) + (compression >> 4));
                compression = byteValue & 0x1F;
                readBuffer[i * 3 + 2] = (byte) ((compression << 3) + (compression >> 2));
            }
            writeChunk(PLTE_TAG, paletteTable[transparencyIndex].length * 3 + 3);

            writeChunk(PNG_TRNS_TYPE, 1);
        }

        elapsedTicks = srcOffset - frameBase;
        readBuffer[0] = 120;
        readBuffer[1] = -38;
        writeChunk(IDAT_CHUNK, 2);

        // Image data goes out as stored (uncompressed) deflate blocks with an Adler-32 trailer;
        // every row starts with filter byte 0.
        checksum = 1;

        int totalDataSize = ( width + 1 ) * height;
        remainingPixels = totalDataSize;

        pixelCounter = 0;
        do {
            chunkSize = remainingPixels;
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

                    if (pixelCounter % (width + 1) != 0) {
                        r = bufferA[srcOffset++];
                        g = bufferA[srcOffset++];
                        b = bufferA[srcOffset++];
                        a = bufferA[srcOffset++];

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

                        readBuffer[chunkSize + 5] = (byte) b;
                        checksum += b;
                        adler1 += checksum;
                        checksum %= 65521;
                        adler1 %= 65521;
                        ++chunkSize;

                        readBuffer[chunkSize + 5] = (byte) g;
                        checksum += g;
                        adler1 += checksum;
                        checksum %= 65521;
                        adler1 %= 65521;
                        ++chunkSize;

                        readBuffer[chunkSize + 5] = (byte) r;
                        checksum += r;
                        adler1 += checksum;
                        checksum %= 65521;
                        adler1 %= 65521;
                        ++chunkSize;

                        byteValue = a;
                    }

                    ++pixelCounter;
                    readBuffer[chunkSize + 5] = (byte) byteValue;

                    if (byteValue < 0) {
                        byteValue += 256;
                    }

                    checksum += byteValue;
                    adler1 += checksum;
                    checksum %= 65521;
                    adler1 %= 65521;

                    ++unit;
                    ++chunkSize;
                }
            } else {
                for (i = 0; i < unitCount; ++i) {
                    byteValue = 0;

                    if (pixelCounter % (width + 1) != 0) {
                        byteValue = bufferA[srcOffset++];
                    }

                    ++pixelCounter;
                    readBuffer[i + 5] = (byte) byteValue;

                    if (byteValue < 0) {
                        byteValue += 256;
                    }

                    checksum += byteValue;


                    adler1 += checksum;

                    checksum %= 65521;
                    adler1 %= 65521;
                }
            }

            if (remainingPixels == 0) {
                readBuffer[0] = 1;
            } else {
                readBuffer[0] = 0;
            }

            readBuffer[1] = (byte) (chunkSize & 0xFF);
            readBuffer[2] = (byte) (chunkSize >>> 8 & 0xFF);
            readBuffer[3] = (byte) ((char) '\uffff' - chunkSize & 0xFF);
            readBuffer[4] = (byte) ((char) '\uffff' - chunkSize >>> 8 & 0xFF);
            writeChunk(IDAT_CHUNK, chunkSize + 5);
        } while (remainingPixels > 0);

        writeBigEndianInt(0, (adler1 << 16) + checksum);

        writeChunk(IDAT_CHUNK, 4);

        writeChunk(IEND_CHUNK, 0);

        bytesRead = activeSlot;
        return srcOffset;
    }

    private static void loadPalettes() {
        if(!palettesLoaded) {
            try {
                loadResource("p", 0L);
                int paletteCount = resourceStream.readByte();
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

    private static void copyFromBuffer(int nextFrameStart, int length) {
        frameBase = nextFrameStart;
        for(int i = 0; i < length; i++) {
            bufferB[i] = bufferA[i + nextFrameStart];
        }
    }

    private static void mirrorPixels(boolean flipHorizontal, boolean flipVertical) {
        isFlipped = false;
        int xDirection = 1;
        int jumpOffset = 0;
        int currentSrcPos = frameBase + elapsedTicks;
        int currentDestPos = elapsedTicks;


        if (flipHorizontal) {
            xDirection = -1;
            currentSrcPos += isRgbaMode ? (frameCounterA - 1) * 4 : (frameCounterA - 1);
            if (!flipVertical) {
                jumpOffset = frameCounterA * 2;
            }
        }
        if (flipVertical) {
            currentSrcPos += isRgbaMode ? frameCounterA * (frameHeight - 1) * 4 : frameCounterA * (frameHeight - 1);
            if (!flipHorizontal) {
                jumpOffset = -frameCounterA * 2;
            }
        }


        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameCounterA; x++) {
                // Copy the primary component of the pixel.
                bufferA[currentSrcPos] = bufferB[currentDestPos];

                // If in RGBA mode, copy the additional components.
                if (isRgbaMode) {
                    bufferA[currentSrcPos + 1] = bufferB[currentDestPos + 1];
                    bufferA[currentSrcPos + 2] = bufferB[currentDestPos + 2];
                    bufferA[currentSrcPos + 3] = bufferB[currentDestPos + 3];

                    currentSrcPos += 4 * xDirection;
                    currentDestPos += 4;
                } else {
                    currentSrcPos += xDirection;
                    currentDestPos++;
                }
            }

            currentSrcPos += isRgbaMode ? 4 * jumpOffset : jumpOffset;
        }
    }

    private static void transformPixels(boolean flipHorizontal, boolean flipVertical) {
        isFlipped = true;
        int strideMultiplier = frameHeight;
        int jumpOffset = -frameCounterA * frameHeight + 1;
        int currentSrcPos = frameBase + elapsedTicks;
        int currentDestPos = elapsedTicks;


        bufferA[frameBase] = bufferB[2];
        bufferA[frameBase + 1] = bufferB[3];
        bufferA[frameBase + 2] = bufferB[0];
        bufferA[frameBase + 3] = bufferB[1];

        if (flipHorizontal && flipVertical) {
            strideMultiplier = -frameHeight;
            jumpOffset = frameHeight * frameCounterA - 1;
            currentSrcPos += isRgbaMode ? (frameCounterA * frameHeight - 1) * 4 : frameCounterA * frameHeight - 1;
        } else if (flipHorizontal) {
            jumpOffset = -frameHeight * frameCounterA - 1;
            currentSrcPos += isRgbaMode ? (frameHeight - 1) * 4 : frameHeight - 1;
        } else if (flipVertical) {
            jumpOffset = frameHeight * frameCounterA + 1;
            strideMultiplier = -frameHeight;
            currentSrcPos += isRgbaMode ? frameHeight * (frameCounterA - 1) * 4 : frameHeight * (frameCounterA - 1);
        }


        for (int i = 0; i < frameHeight; i++) {
            for (int j = 0; j < frameCounterA; j++) {

                bufferA[currentSrcPos] = bufferB[currentDestPos];

                if (isRgbaMode) {
                    bufferA[currentSrcPos + 1] = bufferB[currentDestPos + 1];
                    bufferA[currentSrcPos + 2] = bufferB[currentDestPos + 2];
                    bufferA[currentSrcPos + 3] = bufferB[currentDestPos + 3];

                    currentSrcPos += 4 * strideMultiplier;
                    currentDestPos += 4;
                } else {
                    currentSrcPos += strideMultiplier;
                    currentDestPos++;
                }
            }
            currentSrcPos += isRgbaMode ? 4 * jumpOffset : jumpOffset;
        }
    }

    private static void applyTransform(int transformType) throws Exception {
        for(int i = 0; i < elapsedTicks; ++i) {
            bufferA[i + frameBase] = bufferB[i];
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
        if(spriteId >= 112) {
            return spriteId;
        } else {
            int slot = configValues[48 + spriteId];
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

    private static int getSpriteHeight(int spriteId) {
        spriteId = lookupFrame(spriteId, 0);
        return spriteImages[spriteId].getHeight();
    }

    private static int getSpriteWidth(int spriteId) {
        spriteId = lookupFrame(spriteId, 0);
        return spriteImages[spriteId].getWidth();
    }

    private static void loadGroup(int groupId) {
        int spriteIndex = configValues[40 + groupId];
        loadPalettes();
        if (spriteImages[spriteIndex] != null) {
            return;
        }
        try {
            loadResource(new StringBuffer("g").append(groupId).toString(), 0L);
            while (spriteIndex < configValues[40 + (groupId + 1)]) {
                loadGlyph(2, spriteIndex);
                spriteIndex = readFrame(spriteIndex);
            }
            flushGlyphs();
        } catch (Exception groupException) {
        }
    }

    private static void unloadGroup(int groupId) {
        for(int slot = configValues[40 + groupId]; slot < configValues[40 + (groupId + 1)]; ++slot) {
            spriteImages[slot] = null;
        }

    }

    private static int readFrame(int slot) {
        try {
            frameCounterA = resourceStream.readUnsignedShort();
            frameHeight = resourceStream.readUnsignedShort();
            paletteIndex = resourceStream.readUnsignedByte();
            int dataLength = (paletteIndex == 255 ? frameCounterA * 4 : frameCounterA) * frameHeight;
            int dataStart;
            unpackData(dataStart = 4865 - dataLength - 1, dataLength, bufferA);
            isFlipped = false;
            copyFromBuffer(dataStart, dataLength);
            encodePng(dataStart);
            spriteImages[slot] = decodeImage(bufferA, 0, bytesRead);
            int transformCount;
            if ((transformCount = resourceStream.readByte() & 15) > 0) {
                int[] transforms = new int[transformCount];

                for (int index = 0; index < transformCount; ++index) {
                    transforms[index] = resourceStream.readByte();
                }

                for (int index = 0; index < transformCount; ++index) {
                    applyTransform(transforms[index]);
                    spriteImages[slot + 1] = decodeImage(bufferA, 0, bytesRead);
                    frameLinks[slot] = transforms[index];
                    ++slot;
                }

                frameLinks[slot] = 15;
            }
        } catch (Exception ignored) {
        }

        return slot + 1;
    }

}
