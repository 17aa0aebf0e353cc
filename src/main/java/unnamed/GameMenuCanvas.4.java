package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {
  public static int[] intTable;
  public static int keyState;
  public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
  public static int frameCounter;
  public static int scrollX = 0;
  public static int scrollY = 0;
  private static boolean[] keyDownFlags;
  private static Player musicPlayer;
  public static Font fontBold = Font.getFont(64, 1, 0);
  public static Font fontSmall = Font.getFont(64, 0, 16);
  public static int selectedItem = -1;
  public static int pageIndex = 0;
  public static int menuOffset = 0;
  public static int musicVolume = 128;
  public static int soundVolume = 128;
  public static int currentTime;
  public static boolean soundEnabled;
  public static int currentTime2;
  public static boolean dirty;
  public static DataInputStream resourceIn;
  public static long lastTick = 0L;
  public static boolean frameDrawn;
  public static Graphics screenGraphics;
  public static boolean canRender;
  public static ByteArrayOutputStream byteOut;
  public static DataOutputStream dataOut;
  public static ByteArrayInputStream byteIn;
  public static DataInputStream dataIn;
  public static boolean inMenu;
  public static boolean inSubMenu;
  public static boolean isPaused2;
  public static boolean hasRendered;
  public static Thread gameThread;
  public static GameMenuCanvas instance;
  public static int screenWidth;
  public static int screenHeight;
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
  public static int textHeight;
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
  public static int textX;
  public static int textY;
  public static int effectId2;
  public static int activeSlot;
  public static int cursor;
  public static boolean isBossAlive;
  public static String playerName;
  public static boolean active;
  public static int checkpointIndex;
  public static int idleTimer;
  public static int hintCount;
  public static int flags;
  public static byte[] fontData;
  public static byte[] glyphWidths;
  public static boolean finished;
  public static int[] imageSizes;

  private static int addScore(int scriptId, String name, int score, int extra, int id, String text) {
    if (currentScriptId != scriptId || scores == null) {
      loadScores(scriptId);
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
          int prev = -1;
          for (int j = 0; j < 10; j++)
            if (scores[j + 40] == id)
              prev = j;
          if (prev == -1) {
            for (int j = 8; j >= i; j--) {
              for (int k = 0; k < 5; k++)
                scores[j + 1 + 10 * k] = scores[j + 10 * k];

              for (int k = 0; k < 2; k++)
                names[j + 1 + 10 * k] = names[j + 10 * k];
            }
          } else if (prev >= i) {
            if (prev > i) {
              for (int j = prev - 1; j >= i; j--) {
                for (int k = 0; k < 5; k++)
                  scores[j + 1 + 10 * k] = scores[j + 10 * k];

                for (int k = 0; k < 2; k++)
                  names[j + 1 + 10 * k] = names[j + 10 * k];
              }
            }
          } else
            break;
        }
        scores[i] = score;
        scores[i + 10] = i;
        scores[i + 20] = extra;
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
    int pa = 1;
    int prevScore = -1;
    for (int i = 0; i < 10; i++)
      if (scores[i] == prevScore && scores[i + 40] != 0)
        scores[i + 10] = pa;
      else {
        scores[i + 10] = i + 1;
        pa = i + 1;
        prevScore = scores[i];
      }

    saveScores();
    return pos;
  }

  private static boolean loadScores(int scriptId) {
    if (scores == null)
    {
      scores = new int[5*10];
      names = new String[2*10];
    }
    currentScriptId = scriptId;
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

    initDefaultScores(scriptId);

    return false;
  }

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

  private static void resetScoreTables() {
    int t = currentScriptId;
    for (int i = 0; i < 2; i++)
      initDefaultScores(i);
    currentScriptId = t;
  }

  private static void initDefaultScores(int scriptId) {
    if (scores == null)
    {
      scores = new int[5*10];
      names = new String[2*10];
    }
    currentScriptId = scriptId;
    for (int i = 0; i < 10; i++) {
      scores[i + 10] = i + 1;
      scores[i] = lookupTableEntry(scriptId, i);
      scores[i + 20] = lookupAltTableEntry(scriptId, i);
      names[i] = getTitleString();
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

  private static String serializeScores(int scriptId) {
    if (currentScriptId != scriptId) {
      loadScores(scriptId);
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 10; i++) {
      buffer.append('\u0014').append(scores[i + 10]).append(' ').append(names[i]);

      buffer.append('\u0015').append(scores[i]);
    }
    return buffer.toString();
  }

  private static void layoutText(int fontSizeValue, String text, int width, int height) {
    wrapText(-1, fontSizeValue, text, width - 2, height, false, true);

    angleStep = height / lineHeight(fontSizeValue);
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
      boolean recordParams, boolean enableWordWrap) {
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
    int innerH = 0;
    int yCursor = 0;
    int lineHeightValue = lineHeight(fontSizeValue);
    int spaceWidth = measureWidth(fontSizeValue, " ");
    int rowHeight = 0;
    int wrapMode = enableWordWrap ? 2 : 0;
    lineOffsets[0] = 0;
    int lineIdx = 1;
    int xCursor = 0;
    int lastLineStart = maxLineWidth;
    int animIdx = 0;
    int floatLeft = 0;
    int lastLineWidth = lastLineStart;
    int boundary = -1;
    int frameVAlignFrom = 0;
    int frameHAlignFrom = 0;
    int scanWidth = 0;
    int glyphVAlignFrom = 0;
    int lineMode = 0;
    int glyphHAlignFrom = 0;
    int alignXCursor = 0;
    int lineEnd = 0;
    int modeAtLineStart = wrapMode;

    int strLen = t.length();

    while (startPos < strLen) {
      if ((!inMenu || !inSubMenu && inMenu) && (int) (System.currentTimeMillis() - lastTime) > 250) {
        refreshFrame();
        lastTime = (int) System.currentTimeMillis();
      }
      char ch = t.charAt(startPos++);
      boolean forceBreak = false;
      boolean lineBreak = false;
      switch (ch) {
        case '\n':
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
          int p = startPos - 1;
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
            fontSizeValue = currentFont();
            spaceWidth = measureWidth(fontSizeValue, " ");
            lineHeightValue = lineHeight(fontSizeValue);
            if (xCursor == alignXCursor) {
              rowHeight = lineHeightValue;
            }
            break;
          }

          int stuff = packedImageSize();
          int w = stuff >> 16 & 65535;
          int h = stuff & 65535;
          if (ch == '\u0019') {
            innerH = xCursor;
            xCursor += w;
            if (xCursor > lastLineStart && maxLineWidth >= w) {
              startPos = p;
              forceBreak = true;
              break;
            }
            animationFrames[animIdx++] = (short) id;
            animationFrames[animIdx++] = (short) innerH;
            animationFrames[animIdx++] = (short) yCursor;
            animationFrames[animIdx++] = (short) h;
            if (rowHeight < h) {
              rowHeight = h;
            }
            lineEnd = xCursor;
            if (startPos == strLen) {
              forceBreak = true;
            }
            break;
          }

          if (xCursor == 0) {
            switch (wrapMode) {
              case 0:
                innerH = 0;
                floatLeft = w;
                xCursor = w;
                break;

              case 1: {
                int right = maxLineWidth - w;
                innerH = right;
                lastLineWidth = right;
                lastLineStart = right;
                break;
              }

              case 2:
                innerH = (maxLineWidth - w) / 2;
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
            animationFrames[animIdx++] = (short) id;
            animationFrames[animIdx++] = (short) innerH;
            animationFrames[animIdx++] = (short) yCursor;
            animationFrames[animIdx++] = (short) h;
            frameVAlignFrom = animIdx;
            frameHAlignFrom = animIdx;
            break;
          }
          forceBreak = true;
          lineBreak = true;
          startPos = p;
          break;
        }

        case '\u0014':
        case '\u0015':
        case '\u0016':
          lineMode = 1;
          modeAtLineStart = ch - 20;

          if (enableWordWrap && wrapMode == 1 && modeAtLineStart == 0 && xCursor > alignXCursor) {
            forceBreak = true;
          }
          if (wrapMode == 2 && modeAtLineStart != 2 && xCursor > alignXCursor) {
            forceBreak = true;
          }
          break;

        case ' ':
          if (xCursor > alignXCursor) {
            xCursor += spaceWidth;
          }
          while (startPos < strLen && t.charAt(startPos) == ' ') {
            startPos++;
          }
          break;

        default: {
          startPos--;
          int wordStart = startPos;
          int wordStartPos = -1;
          int remaining = lastLineStart - xCursor;
          boolean forceSplit = false;
          int minReservedWidth = lastLineWidth - floatLeft;
          for (; startPos <= strLen; startPos++) {
            int ch2 = startPos == strLen ? -1 : t.charAt(startPos);

            if (ch2 != 32 && ch2 != '\n' && ch2 != '\t' && (ch2 < 19 || ch2 > 28) && ch2 != -1) {
              continue;
            }

            int wordWidth = measureWidth(fontSizeValue, t.substring(wordStart, startPos));
            if (wordWidth > remaining) {
              if (wordStartPos >= 0) {
                startPos = wordStartPos;

                if (ch2 == 32 && wordWidth - scanWidth < minReservedWidth)
                  forceSplit = true;
                break;
              }

              if (remaining < minReservedWidth && wordWidth < minReservedWidth) {
                startPos = wordStart;
                forceBreak = true;
                break;
              }

              // word longer than the line: take as many characters as fit
              startPos = wordStart + 1;
              int fitWidth = measureWidth(fontSizeValue, t.substring(wordStart, startPos));
              int prev = fitWidth;
              for (; fitWidth < remaining; fitWidth = measureWidth(fontSizeValue,
                  t.substring(wordStart, startPos))) {
                startPos++;
                prev = fitWidth;
              }

              scanWidth = prev;
              if (wordStart == --startPos) {
                if (fitWidth < minReservedWidth) {
                  forceBreak = true;
                  break;
                }
                startPos++;
                scanWidth = measureWidth(fontSizeValue, t.substring(wordStart, startPos));
              }
              break;
            }

            wordStartPos = startPos;
            scanWidth = wordWidth;

            if (ch2 != 32) {
              while (t.charAt(startPos - 1) == ' ') {
                startPos--;
              }

              int trimmedWidth = 0;
              if (startPos > wordStart) {
                trimmedWidth = measureWidth(fontSizeValue, t.substring(wordStart, startPos));
              }
              scanWidth = trimmedWidth;
              break;
            }
          }

          if (!forceBreak) {
            innerH = xCursor;
            xCursor += scanWidth;
            lineEnd = xCursor;
            glyphRuns[glyphIdx++] = (short) wordStart;
            glyphRuns[glyphIdx++] = (short) (startPos - wordStart);
            glyphRuns[glyphIdx++] = (short) innerH;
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
        if (wrapMode != 0) {
          int shift = lastLineStart - lineEnd;
          if (wrapMode == 2) {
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

          for (; frameHAlignFrom < animIdx; frameHAlignFrom += 4)
            animationFrames[frameHAlignFrom + 1] += shift;

          if (wrapMode == 1) {
            xCursor = alignXCursor;
            lastLineStart = alignXCursor + shift;
          } else if (modeAtLineStart == 1) {
            xCursor = lineEnd;
          } else {
            xCursor = alignXCursor;
            lastLineStart -= lineEnd;
          }
        } else {
          glyphHAlignFrom = glyphIdx;
          frameHAlignFrom = animIdx;
        }
        alignXCursor = xCursor;
        lineMode = 0;
        wrapMode = modeAtLineStart;
      }

      // vertical centering within the row, then start a new row
      if (forceBreak) {
        while (glyphVAlignFrom < glyphIdx) {
          if (glyphRuns[glyphVAlignFrom] >= 0) {
            glyphRuns[glyphVAlignFrom + 3] += (rowHeight - glyphRuns[glyphVAlignFrom + 5]) / 2;
            glyphVAlignFrom += 6;
            continue;
          }
          glyphVAlignFrom++;
        }

        for (; frameVAlignFrom < animIdx; frameVAlignFrom += 4) {
          animationFrames[frameVAlignFrom + 2] += (rowHeight - animationFrames[frameVAlignFrom + 3]) / 2;
        }
        yCursor += rowHeight;

        if (lineBreak)
          yCursor += 0;

        if (effectId2 < xCursor) {
          effectId2 = xCursor;
        }
        rowHeight = lineHeightValue;
        if (yCursor <= boundary && boundary - yCursor < rowHeight / 2) {
          yCursor = boundary + 1;
        }
        if (yCursor > boundary) {
          xCursor = 0;
          lastLineStart = maxLineWidth;
          floatLeft = 0;
          lastLineWidth = maxLineWidth;
        } else {
          xCursor = floatLeft;
          lastLineStart = lastLineWidth;
        }
        alignXCursor = xCursor;
        lineEnd = xCursor;

        lineOffsets[lineIdx] = (short) yCursor;
        lineIdx++;
      }
    }

    while (yCursor <= boundary) {
      yCursor += lineHeightValue;
      lineOffsets[lineIdx] = (short) yCursor;
      lineIdx++;
    }
    textHeight = yCursor;
    glyphCount = glyphIdx;
    musicId = animIdx;
    fadeLevel = lineIdx;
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
          drawGlyphRun(font, levelName, glyphRuns[i], glyphRuns[i + 1], xPos, yPos, 20);
        } else if (currentY >= 0) {
          break;
        }
        i += 5;
      } else {
        int c = -glyphRuns[i] - 1;
        if (c < 16383) {
          font = c == 0 ? defaultFont : currentFont();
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
        drawHighscore(xPos, currentY + y);
      } else if (currentY >= 0) {
        break;
      }
    }
    screenGraphics.setColor(color);
  }

  private static void layoutBox(int anchor, String text, int x, int y, int width, int height, int backgroundflags,
      int cornerRadius, int flag, boolean largeViewport) {
    layoutText(anchor, text, width - (backgroundflags << 1), height - (cornerRadius << 1));

    baseX = x + backgroundflags;
    baseY = y + cornerRadius;
    boxWidth = width - (backgroundflags << 1);
    boxHeight = height - (cornerRadius << 1);
    textX = baseX;
    textY = baseY;
    int tw = textHeight;
    if (tw < boxHeight) {
      textY = textY + (boxHeight >> 1) - (tw >> 1);
    }
    if (flag != 0) {
      if (dialogPages == 1) {
        int h = height - (cornerRadius << 1) - tw;
        if ((flag & 4) != 0 && (flag & 8) != 0) {
          baseY += h >> 1;
          boxHeight -= h;
        } else if ((flag & 4) != 0) {
          textY = baseY + boxHeight - tw;
          baseY = textY;
          boxHeight = tw;
        } else if ((flag & 8) != 0) {
          textY = baseY;
          boxHeight = tw;
        }
      }
      int w = width - (backgroundflags << 1) - effectId2;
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
    baseX -= backgroundflags;
    baseY -= cornerRadius;
    boxWidth += backgroundflags << 1;
    boxHeight += cornerRadius << 1;
    activeSlot = anchor;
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

  private static boolean moveCursorByLine(int direction) {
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

  private static String runModal(String headerText, String defaultName, int maxNameLen, int messageIndex) {
    glyphWidths = loadResource(0, 0, 51, (byte[]) null);
    fontData = loadResource(0, 51, 11, (byte[]) null);
    checkpointIndex = messageIndex;

    if (defaultName == null) {
      playerName = "";
    } else {
      playerName = defaultName;
    }

    flags = 0;
    active = true;
    finished = false;
    idleTimer = -1;
    hintCount = currentTime;

    boolean wasInSubMenu = inSubMenu;
    inSubMenu = false;
    resetFrame();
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

      if (currentTime2 - lastTick >= 3000L) {
        tickFrame();
        lastTick = currentTime2;
      }
      syncInput();

      renderFrame();
      if (gameThread == null)
        break;

      instance.paintScreen();
      do {
        frameDrawn = false;
        try {
          Thread.yield();
        } catch (Exception ex) {
        }
      } while (!canRender || frameDrawn);
      hasRendered = false;
    }
    glyphWidths = null;
    fontData = null;
    active = false;
    inSubMenu = wasInSubMenu;
    return playerName;
  }
}
