package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class GameMenuCanvas extends JavaMagicGameCanvas implements Runnable {
  public static int[] tileIndices;
  public static int rowBytes;
  public static int rowCount;
  public static boolean isRgbaMode;
  public static final byte[] chunkIhdr = "IHDR".getBytes();
  public static final byte[] PLTE_TAG = "PLTE".getBytes();
  public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
  public static final byte[] IEND_CHUNK = "IEND".getBytes();
  public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
  public static short[][] paletteTable;
  public static boolean isFlipped = false;
  public static byte[] readBuffer = new byte[4096];
  public static byte[] bufferA = new byte[4865];
  public static boolean isLoaded;
  public static int pixelBytes;
  public static int rowStore;
  public static byte[] bufferB = new byte[4865];
  public static Image[] spriteImages = new Image[125];
  public static int soundStartTime = 0;
  public static int soundPriority = 0;
  public static int soundDuration = 0;
  public static int soundLoops = 1;
  private static boolean[] groupLoaded;
  private static int currentMidi;
  private static byte[][] midiData;
  private static PlayerListener playerListener = new PlayerListener() {
    public final void playerUpdate(Player player, String event, Object data) {}
  };
  private static Player player;
  private static VolumeControl volumeControl;
  private static Sound[] sounds;
  private static int currentSound;
  private static boolean soundInitialized = false;
  public static Font fontLarge = Font.getFont(64, 1, 8);
  public static Font fontBold = Font.getFont(64, 1, 0);
  public static Font fontSmall = Font.getFont(64, 0, 16);
  public static Font smallFont = Font.getFont(0, 0, 8);
  public static int colorValue;
  public static int currentFont = -1;
  public static int fontFrame = -1;
  public static Graphics canvasGraphics = null;
  public static int cameraX = 0;
  public static int cameraY = 0;
  public static int canvasWidth = 128;
  public static int canvasHeight = 128;
  public static int frameCount;
  public static int currentTime;
  public static int gameTime;
  public static int frameDelta;
  public static boolean flashToggle;
  public static int lastFlashTime;
  public static boolean timePaused;
  public static int realTime;
  public static int previousTime;
  public static int sampleCount;
  public static int averageFrameTime;
  public static int startTime;
  public static int[] frameTimes = new int[4];
  public static byte[] options;
  public static byte[] resourceTypes;
  public static short[] configValues;
  public static int[] dataTable;
  public static boolean initialized;
  public static boolean gameStarted;
  public static byte savedVolume;
  public static boolean loadingDialogPending;
  public static int loadingDots;
  public static DataInputStream resourceStream;
  public static boolean lightsEnabled = true;
  public static long frameTimestamp = 0L;
  public static String[] texts = new String[84];
  public static int[] keyQueue = new int[20];
  public static boolean[] keyDown = new boolean[80];
  public static boolean[] keyQueuePressed = new boolean[20];
  public static int keyQueueSize = 0;
  public static boolean keyActivity;
  public static Graphics screenGraphics;
  public static Graphics backGraphics;
  public static boolean repaintRequested = false;
  public static boolean paintDone;
  public static boolean inGame;
  public static boolean loadingScreen;
  public static boolean hidden;
  public static boolean shown;
  public static GameMenuCanvas instance;
  public static int lastKeyTime;
  public static Object keyLock = new Object();
  public static boolean pauseKeyEnabled;
  public static boolean pauseKeySuppressed;
  public static int stateTimer;
  public static boolean overlayActive;
  public static int overlayValue;
  public static int progressValue;
  public static int dataValue;
  public static int releaseValue;
  public static int gameValue;

  private static void drawImage(int image, int x, int y, int anchor, int transform) {
    int width = getImageWidth(image);
    int height = getImageHeight(image);
    // these transforms swap the image's width and height
    if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
      int swap = width;
      width = height;
      height = swap;
    }
    int left = x - anchorOffsetX(anchor, width);
    int top = y - anchorOffsetY(anchor, height);
    int transformed = getTransformedImage(image, transform);
    screenGraphics.drawImage(spriteImages[transformed], left, top, 0);
  }

  private static void createImage(int index, int width, int height) {
    spriteImages[index] = Image.createImage(width, height);
  }

  private static void setTargetImage(int index) {
    screenGraphics = spriteImages[index].getGraphics();
  }

  private static void resetTarget() {
    screenGraphics = backGraphics;
  }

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
          skipBytes((long) size);
          break;
        }
      }
      groupLoaded[group] = true;
      return;
    } catch (Exception e) {
      return;
    }
  }

  private static void playMidi(int slot, String contentType, int loops) {
    stopMidi();
    try {
      player = Manager.createPlayer(new ByteArrayInputStream(midiData[slot]), contentType);
      player.prefetch();
      player.addPlayerListener(playerListener);
      setVolume(options[3]);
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

  private static void playSound(int id, int priority, int loops) {
    byte type = resourceTypes[id];
    if (options[0] != 0 && type != 0) {
      // a lower-priority sound does not interrupt one that is still playing
      if (priority < soundPriority && (soundLoops <= 0 || currentTime < soundStartTime + soundLoops * soundDuration)) {
        return;
      }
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

  private static int anchorOffsetX(int anchor, int width) {
    if ((anchor & 1) != 0) {
      return width >> 1;
    }
    if ((anchor & 8) != 0) {
      return width;
    }
    return 0;
  }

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

  private static void initTimer() {
    startTime = (int) System.currentTimeMillis();
    currentTime = 0;
    realTime = 0;
    previousTime = 0;
    resetTimer();
  }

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
    frameTimestamp = 0L;
    flashToggle = true;
    lastFlashTime = 0;
  }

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
    if (elapsed < -1000 || elapsed > 1000) {
      frameDelta = 10;
    }
    if (frameDelta < 0) {
      frameDelta = 0;
    }
    if (inGame && !timePaused) {
      gameTime += frameDelta;
    }
    if (currentTime - lastFlashTime > 300) {
      flashToggle = !flashToggle;
      lastFlashTime = currentTime;
    }
  }

  private static void loadOptions() {
    options = readRecord("ropt");
    if (options == null || options.length != 16) {
      options = new byte[16];
      for (int i = 0; i < 16; i++) {
        options[i] = 0;
      }
      options[0] = 1;
      options[1] = 1;
      options[2] = 1;
      options[3] = 0;
    }
    savedVolume = options[3];
    options[3] = 0;
  }

  private static void saveOptions() {
    writeRecord("ropt", options);
  }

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

  private static void paintScreen() {
    if (loadingScreen) {
      if (loadingDialogPending) {
        String label = texts[20];
        for (int dot = 0; dot < 1 + loadingDots % 3; dot++) {
          label = new StringBuffer().append(label).append('.').toString();
        }
        loadingDots++;
        int labelWidth;
        int boxWidth = (labelWidth = textWidth(0, new StringBuffer().append(texts[20]).append("...").toString())) + (labelWidth >> 2);
        int height = fontLarge.getHeight();
        int boxTop = 64 - (height >> 1) - height;
        screenGraphics.setColor(0);
        screenGraphics.fillRect(64 - (boxWidth >> 1) - 1, boxTop + 2, boxWidth, height << 1);
        screenGraphics.setColor(7829367);
        screenGraphics.fillRect(64 - (boxWidth >> 1), boxTop, boxWidth, height << 1);
        screenGraphics.setColor(16777215);
        screenGraphics.drawRect(64 - (boxWidth >> 1), boxTop, boxWidth, height << 1);
        screenGraphics.setColor(16777215);
        drawText(0, label, 64 - (textWidth(0, new StringBuffer().append(texts[20]).append("...").toString()) >> 1), 64, 36);
        loadingDialogPending = false;
        return;
      }
      paintLoadingProgress();
      return;
    }
    if (overlayActive) {
      paintOverlay();
      return;
    }
    if (!inGame) {
      paintMenu();
      return;
    }
    paintGame();
  }

  private static void loadingProgress(int stage, int value) {
    if (!initialized) {
      return;
    }
    updateTimer();
    onLoadingProgress();
  }

  private static void showLoadingDialog() {
    loadingDialogPending = true;
    repaintAndWait();
  }

  public final void hideNotify() {
    if (pauseKeyEnabled && !pauseKeySuppressed) {
      instance.keyPressee(configValues[14] - 20);
    }
    stopMidi();
    if (inGame) {
      pauseGame();
    }
    hidden = true;
  }

  public final void showNotify() {
    clearKeys();
    shown = true;
    if (pauseKeyEnabled && !pauseKeySuppressed) {
      instance.keyPressee(configValues[14] - 20);
    }
    hidden = false;
  }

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

  private static void vibrate(int duration) {
    if (options[1] != 0) {
      try {
        DeviceControl.stopVibra();
        DeviceControl.startVibra(50, duration);
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  private static void updateLights() {
    int on = 0;
    if (lightsEnabled && options[2] != 0) {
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

  private static void unloadTexts(int section) {
    for (int i = configValues[35 + section]; i < configValues[35 + (section + 1)]; i++) {
      texts[i] = null;
    }
  }

  private static void loadTexts(int section) {
    if (texts[configValues[35 + section]] != null) {
      return;
    }
    try {
      openResource("l", dataTable[section]);
      for (int i = configValues[35 + section]; i < configValues[35 + (section + 1)]; i++) {
        texts[i] = resourceStream.readUTF();
      }
      closeResource();
      return;
    } catch (Exception e) {
      return;
    }
  }

  // replaces the placeholder "%n" in text with value
  private static String replaceParam(String text, String value, int n) {
    int indexOf;
    if ((indexOf = text.indexOf(new StringBuffer("%").append(n).toString())) == -1) {
      return text;
    }
    String result;
    return result = new StringBuffer().append(text.substring(0, indexOf)).append(value)
        .append(text.substring(indexOf + 2, text.length())).toString();
  }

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

  public final void keyPressee(int keyCode) {
    lastKeyTime = (int) System.currentTimeMillis();
    synchronized (keyLock) {
      keyLock.notifyAll();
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
    keyActivity = true;
    if (keyQueueSize >= 19) {
      clearKeys();
    }
    keyCode += 20;
    keyQueue[keyQueueSize] = keyCode;
    keyQueuePressed[keyQueueSize] = true;
    keyQueueSize++;
  }

  public final void keyReleasee(int keyCode) {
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
    keyActivity = true;
    if (keyQueueSize >= 19) {
      clearKeys();
    }
    keyCode += 20;
    keyQueue[keyQueueSize] = keyCode;
    keyQueuePressed[keyQueueSize] = false;
    keyQueueSize++;
  }

  private static void processKeys() {
    for (int i = 0; i < keyQueueSize; i++) {
      int key = keyQueue[i];
      if (keyQueuePressed[i]) {
        keyDown[key] = true;
        if (overlayActive) {
          overlayKeyPressed(key);
        } else if (!inGame) {
          menuKeyPressed(key);
        } else {
          gameKeyPressed(key);
        }
      } else if (keyDown[key]) {
        keyDown[key] = false;
        if (inGame) {
          gameKeyReleased();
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
    for (int i = 0; i < key >> 16; i++) {
      if (keyDown[configValues[(key & 0xFFFF) + i]]) {
        return true;
      }
    }
    return false;
  }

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

  private static int digitKey(int key) {
    int digit;
    if ((digit = key - 68) >= 0 && digit <= 9) {
      return digit;
    }
    return -1;
  }

  private void requestRepaint() {
    paintDone = false;
    repaintRequested = true;
    repaint();
    serviceRepaints();
  }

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

  private static void repaintAndWait() {
    if (!paintDone) {
      return;
    }
    shown = false;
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

  private static void initialize() {
    if (initialized) {
      return;
    }
    initTimer();
    loadOptions();
    loadSoundGroup(0);
    initResources();
    initGameData();
    loadTexts(0);
    initialized = true;
    setState(0);
    gameStarted = true;
  }
}
