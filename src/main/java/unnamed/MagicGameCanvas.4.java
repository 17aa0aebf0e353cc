package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MagicGameCanvas extends JavaMagicGameCanvas implements Runnable
{
  public static int[] intBuffer;
  public static int bufferWidth;
  public static int bufferHeight;
  public static final byte[] PLTE_TAG = "PLTE".getBytes();
  public static final byte[] PNG_TRNS_TYPE = "tRNS".getBytes();
  public static final byte[] IEND_CHUNK = "IEND".getBytes();
  public static final byte[] IDAT_CHUNK = "IDAT".getBytes();
  public static short[][] shortTables;
  public static byte[] chunkBuffer = new byte[4096];
  public static byte[] pngBuffer = new byte[4865];
  public static int pngLength;
  public static byte[] pngWorkBuffer = new byte[4865];
  public static int pngWorkLength;
  public static Image[] images = new Image[125];
  public static int loadIndex = 0;
  public static int loadProgress = 0;
  public static int loadStep = 1;
  private static Sound[] sounds;
  public static int colorValue;
  public static int screenWidth = 128;
  public static int screenHeight = 128;
  public static int inputFlags;
  public static int endTick;
  public static int tickCount;
  public static boolean isBusy;
  public static int[] smallTable = new int[4];
  public static byte[] saveData;
  public static short[] configValues;
  public static byte modeFlag;
  public static Graphics screenGraphics;
  public static ByteArrayOutputStream byteOut;
  public static DataOutputStream dataOut;
  public static ByteArrayInputStream byteIn;
  public static DataInputStream dataIn;
  public static boolean isStarted;
  public static boolean isPaintPending;
  public static boolean hasUpdated;
  public static GameScreen currentScreen;
  public static Thread gameThread;
  public static MagicGameCanvas instance;
  public static boolean isStopped;
  public static int mainState;
  public static int subState;
  public static int stateTick;
  public static int stateDelay;
  public static int stateFlags;
  public static int viewX;
  public static int viewY;
  public static short[] eventQueue = new short[80];
  public static int effectCount;
  public static int sessionTime;
  public static int angle;
  public static int baseX;
  public static int baseY;
  public static int randomSeed;
  public static int pauseTime;
  public static int highScoreA;
  public static int gemCount;
  public static int roundNumber;
  public static int roundTime;
  public static int resumeTime;
  public static int pendingStateValue;
  public static int boardWidth;
  public static int boardHeight;
  public static int boardLeft;
  public static int boardTop;
  public static int frameDelta;
  public static int levelNumber;
  public static int levelTime;
  public static boolean isDashing;
  public static int readyTime;
  public static int timerValue;
  public static int frameTime;
  public static int currentFrameTime;
  public static int lastFrameTime;
  public static int elapsedTime;
  public static int waitTime;
  public static int shortTime;
  public static int choiceIndex;
  public static int effectTime;
  public static boolean isGameActive;
  public static boolean hasRendered;
  public static int sceneTime;
  public static Cell[] cells;
  public static int sceneIndex;
  public static int menuIndex;
  public static int statusTime;
  public static int scoreValue;
  public static int hudValue;
  public static int enemyDir;
  public static int hudBottomValue;
  public static int holdTime;
  public static int afterDelayTime;
  public static int delayedTime;
  public static int enemyScore;
  public static int enemyRange;
  public static int barMaxWidth;
  public static int lastShotTime;
  public static int gameFlags;
  public static int levelScore;
  public static int lastHitTime;
  public static boolean autoFlag;
  public static int difficulty;
  public static int cursorRow;
  public static int cursorColumn;
  public static int cursorIndex;
  public static int highscoreValue;
  public static int bestScore;
  public static int buttonWidth2;
  public static int buttonHeight;
  public static boolean cursorOnRow;
  public static int bannerTimer;
  public static boolean isLeftHanded;
  public static int leftLabelIndex;
  public static int colCursorX;
  public static int deadlineTime;
  public static int coinY;
  public static int coinValue;
  public static int gemY;
  public static int gemValue;
  public static boolean isKeyTaken;
  public static boolean isDoorOpen;
  public static boolean isAutoPlay;
  public static int[] scoreTable;
  public static int comboTimer;
  public static int cursorBackup;
  public static int parityCounter;
  public static int checkpointX;
  public static int[] bonusPattern;
  public static boolean isExiting;
  public static int iceTimer;
  public static int soundTime;
  public static int aimX;
  public static int aimY;
  public static int targetX;
  public static int targetY;
  public static int targetSpeed;
  public static int aimAngle;
  public static int aimStep;
  public static int aimTimer;
  public static int aimDistance;
  public static int shotCount;
  public static int shotTimer;
  public static int chainCount;
  public static int chainTimer;
  public static int matchCount;
  public static int matchTimer;
  public static int boxHeight2;
  public static int boxWidth3;
  public static boolean isDecodeError;
  public static int decodeChecksum;
  public static int decodeCount;
  public static boolean isDecodeSkipped;
  public static int autoPlayScore;
  public static boolean isGameOver;
  public static int delayTicks;
  public static int keyAction;
  public static short[] sineTable;

public MagicGameCanvas(){super(false);}

public MagicGameCanvas(GameScreen screen)
{
this();
currentScreen = screen;
instance = this;
setFullScreenMode(true);
gameThread = new Thread(this);

}

  private static void drawMenuButtons(boolean isNotOtherScreen)
  {
    int y;
    int y2;
    int y3;
    if(currentFrameTime- bannerTimer<=100)
    {
      if((isLeftHanded && (parityCounter&0x1)==1) ||(!isLeftHanded && (parityCounter&0x1)!=1))
      {
        if(isNotOtherScreen)
        {
          y=86;
          y2=18;
          y3=24;
          drawIconAt(26, 16, -1, leftLabelIndex, false, false);
          drawSprite(35, 25, 25, 36, 0);
        }else
        {
          y=80;
          y2=106;
          y3=112;
          drawIconAt(98, 104, -1, colCursorX, false, false);
          drawSprite(35, 97, 113, 36, 0);
        }
      }else
      {
        if(isNotOtherScreen)
        {
          y=80;
          y2=26;
          y3=112;
          if(isLeftHanded)drawIconAt(18, 104, -1, leftLabelIndex, false, false);
          else drawIconAt(18, 104, -1, colCursorX, false, false);
          drawSprite(35, 17, 113, 36, 0);
        }else
        {
          y=86;
          y2=98;
          y3=24;
          if(isLeftHanded)drawIconAt(106, 16, -1, colCursorX, false, false);
          else drawIconAt(106, 16, -1, leftLabelIndex, false, false);
          drawSprite(35, 105, 25, 36, 0);
        }
      }
    }else{
      int base;
      if(cursorOnRow)
      {
        if(isNotOtherScreen)
        {
          base=86;
          y2=(26+ (buttonWidth2*8)+4)-4-8;
          y3=24;
        }else
        {
          base=80;
          y2=(26+ (buttonWidth2*8)+4)+4;
          y3=112;
        }

      }else
      {
        if(isNotOtherScreen)
        {
          base=68;
          y2=18;
          y3=24+ (buttonHeight*8)+8+8;
        }else
        {
          base=74;
          y2=106;
          y3=24+buttonHeight*8;

        }
      }
      if(checkpointX>=0)
      {
        y=base+bonusPattern[checkpointX];

      }else
      {
        y=base+bonusPattern[0];
      }
    }
    drawSprite(y, y2, y3, 36, 0);

  }
  private static void updateSlots()
  {
    if(coinY>=0)
      isKeyTaken=drawSlot(coinY, coinValue, isKeyTaken);
    if(gemY>=0)
      isDoorOpen=drawSlot(gemY, gemValue, isDoorOpen);
  }
  private static boolean drawSlot(int index, int value, boolean gone)
  {
    int x=26;
    int y=24;
    x+=8*(index%10)+4;
    y+=8*(index/10)+4;
    if((cells[index].kind==0&& cells[index].count ==0 )||gone)
    {
      drawSprite(33, x, y, 3, 0);
      return true;
    }
    drawSprite(32, x, y, 3, value);
    return false;
  }
  private static void drawTimerBar()
  {


    screenGraphics.setColor(0);
    int x=72;
    int defaultWidth=x;
    int currentWidth;
    int currentMaxWidth=(barMaxWidth);
    int totalOffset=currentFrameTime -cursorRow;
    int flag =0;
    currentWidth=((enemyScore *currentMaxWidth)/(enemyRange));
    if(isState(5) && totalOffset>=1500)
    {
      flag =1;
      int offset2=totalOffset-1500;
      currentWidth+=(currentMaxWidth-currentWidth)*(offset2)/250;
      if(currentWidth>currentMaxWidth)
        currentWidth=currentMaxWidth;
    }

    currentWidth+=(x-currentMaxWidth);
    currentWidth=fitWidth(defaultWidth, currentWidth);
    if(currentWidth<0)currentWidth=0;
    int mult=0;
    if(!isDecodeSkipped)
    {
      if(autoFlag && currentFrameTime -lastHitTime <1250)
      {
        if((currentFrameTime -decodeCount )>=decodeChecksum)mult=1;
      }else if(autoFlag){isDecodeSkipped=true;isDecodeError =false;}
    }else{

      if(!isAutoPlay && (enemyRange -enemyScore )<=15000 )
      {
        if((currentFrameTime -decodeCount )>=decodeChecksum){mult=1;
          // blink faster as the remaining range shrinks
          decodeChecksum=50+200*(enemyRange-enemyScore)/15000;
        }

      }else if(isAutoPlay)
      {
        boolean skip=false;
        if((currentFrameTime -lastShotTime )>=1250)skip=true;
        if(!skip && (currentFrameTime -decodeCount )>=decodeChecksum)
        {
          mult=1;
        }else if(skip){isDecodeError =false;}
      }
    }

    if(mult==1)
    {
      isDecodeError =!isDecodeError;
      decodeCount =currentFrameTime;
    }
    if(isDecodeError && flag==0)currentWidth=defaultWidth;

    screenGraphics.fillRect(100-currentWidth, 115, currentWidth, 3);
    if(isAutoPlay && autoPlayScore >0)
    {
      screenGraphics.setColor(0xffffff);
      colorValue =0xdf1814;
      int off2=0;
      if(iceTimer>1000)off2=1;
      drawLabel(1024+off2,""+autoPlayScore ,x-8,100+16,33);
    }
  }
  private static void drawIconAt(int x, int y, int slot, int index, boolean isCurrentIndex, boolean alwaysShow)
  {
    int char2;
    char2=27;
    if(alwaysShow)
    {
      if(cursorBackup !=slot || (currentFrameTime -comboTimer )>=200)char2=36;
    }
    if(isCurrentIndex){char2=40;if(alwaysShow)char2=44;}
    char2+=(index-1);
    int char4=0;
    if(index==6)
    {
      char4=cells[slot].transform;
      if(!isState(1) && deadlineTime - currentFrameTime<=250)
      {
        int blink=0;
        if((inputFlags &0x1)==0x1)blink=1;
        x+=(1-blink);
      }

    }
    drawSprite(char2, x, y+8, 36, char4);
    if(alwaysShow)drawSpinner(x+2, y+2);
  }
  private static void drawSpinner(int x, int y)
  {
    screenGraphics.setColor(0xffffff);
    int calc=1+x*y%4;

    int radius2=4-normalizeSine(((sineTable[(currentFrameTime+x*2937)>>3&0x1ff]*4)>>14));
    if(radius2>0)
    {
      int off2=(currentFrameTime)>>(calc+1)&0x1ff;
      drawSpinLine(x, y, radius2, off2);
      drawSpinLine(x, y, radius2, (off2+128)%512);
    }
  }

  private static void drawSpinLine(int x, int y, int radius, int index)
  {
    int off2=radius>>1;
    int value2=(index)&0x1ff;
    int value=(index+128)&0x1ff;
    int x1=x+((sineTable[value]*off2)>>14);
    int y1=y+((sineTable[(value2)]*off2)>>14);
    value2+=256;
    value+=256;
    value2&=0x1ff;
    int x2=x+((sineTable[value&0x1ff]*off2)>>14);
    int y2=y+((sineTable[(value2)]*off2)>>14);
    screenGraphics.drawLine(x1, y1, x2, y2);
  }
  private static void drawPanelTop(int left, int right, int top)
  {
    fillTiles(top, top+frameHeight(108), left+frameWidth(110), right, 108, 0);
    drawSprite(109, right, top, 20, 0);
    drawSprite(110, left, top, 20, 0);
  }
  private static void drawPanel(int x2, int x, int y2, int y)
  {
    drawPanelTop(x2, x, y2);
    fillTiles(y+frameHeight(111), y2, x, x+frameWidth(108), 108, 0);

    drawSprite(109, x, y2, 40, 0);
    drawSprite(111, x-1, y, 20, 0);

  }
  private static void fillTiles(int y2, int y, int x, int x2, int sprite, int drawPos)
  {

    setClip(x, y2, x2-x, y-y2);
    int y3=y2;
    int x3=x2;
    int w=frameWidth(sprite);
    int h=frameHeight(sprite);
    if(drawPos==1 || drawPos==3){int swap=w;w=h;h=swap;}
    do
    {
      int ySub=x;
      do
      {
        drawSprite(sprite, ySub, y3, 20, drawPos);
        ySub+=w;
      }
      while(ySub<x3);
      y3+=h;
    }
    while(y3<y);
    setClip(0, 0, 128, 128);

  }
  private static void drawArrowPad(boolean selected)
  {
    int dx=baseX, dy=baseY+ boxWidth3;final int size=boxHeight2;

    final int centerSprite=65;
    drawSprite(63, dx+size, dy, 40, 4 );
    drawSprite(62-(selected?1:0), dx+size, dy, 40, 4 );

    if(selected)drawSprite(67, dx+size, dy, 40, 0 );
    else drawSprite(centerSprite, dx+size, dy, 40, 4);

    drawSprite(63, dx, dy, 36, 0 );
    drawSprite(62-(selected?1:0), dx, dy, 36, 0 );
    if(selected)drawSprite(66, dx, dy, 36, 0);
    else{

      drawSprite(centerSprite, dx, dy, 36, 0);
      drawSprite(centerSprite-1, dx, dy, 36, 0);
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

  private static void drawAimLine()
  {
    int dx, dy;
    if(!hasPendingBonus())return;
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
    int smooth=32;

    int step=8;
    int vx=((dx-startX)<<step)/smooth;
    int vy=((dy-startY)<<step)/smooth;
    int x=(startX)<<step;
    int y=(startY)<<step;
    for(int i=0; i<smooth; i++)
    {
      screenGraphics.setColor(randomRange(0, 1)==0?0x63f9ed:0xffffff);
      int rx=((sineTable[(currentFrameTime<<1)+i*67&0x1ff]*(randomRange(0, 3)+(i>>2)))>>14);
      int ry=((sineTable[(currentFrameTime<<1)+i*43&0x1ff]*(randomRange(0, 3)+(i>>3)))>>14);
      screenGraphics.drawRect((x>>step)+rx, (y>>step)+ry, 1, 1);

      x+=vx;y+=vy;
    }
    setClip(0, 0, 128, 128);

  }
  private static void drawGlowLine(int x, int y, int length, int spread)
  {
    int rand1=nextRandom();
    int rand2=nextRandom();
    int dx=aimX>>16, dy=aimY>>16;
    int count;
    screenGraphics.setColor(0x63f9ed);
    count=length/6;
    drawSpiralLines(x-1, y, dx-1, dy, count, rand1, rand2, 0, 0);
    drawSpiralLines(x+1, y, dx+1, dy, count, rand1, rand2, 0, 0);
    screenGraphics.setColor(0xffffff);
    count=length/10;
    drawSpiralLines(x, y, dx, dy, count, rand1, rand2, spread, 0);
    count=length>>2;
    drawSpiralLines(x, y, dx, dy, count, rand1, rand2, spread, 0);

  }
  private static void drawSpiralLines(int x, int y, int x2, int y2, int count, int rand1, int rand2, int mx, int my)
  {
    if(count==0)return;

    int x1e=x<<8,y1e=y<<8;
    int x3=x, y3=y;
    int dx=x2-x, dy=y2-y;
    int ddx=(dx<<8)/count, ddy=(dy<<8)/count;
    while(--count>=0)
    {
      x1e+=ddx;
      y1e+=ddy;
      int a1x=(x1e>>8);
      int a1y=(y1e>>8);
      // each segment end is jittered by two bits of the random words, masked by mx/my
      int nx=(a1x+((rand1>>>((count&0xf)<<1))&mx)-(mx>>1));
      int ny=a1y+((rand2>>>((count&0xf)<<1))&my)-(my>>1);
      screenGraphics.drawLine(x3, y3, nx, ny);
      x3=nx;y3=ny;

    }

  }
  private static int buildScoreString()
  {
    int text;
    int text2;
    int result;
    int offset=1024;
    String text3 = joinValues(enemyRange/1000*120, ",");
    text2=measureLabel(offset, text3);
    text=getCounter(offset);

    // label width in the upper 16 bits, getCounter(1024) in the lower
    result=(text2<<16)|(text);
    return result;
  }
  private static void drawHighscore(int x, int y)
  {
    int offset=1024;
    String text3 = joinValues(highscoreValue, ",");
    drawLabel(offset, text3, x, y, 4|16);
  }
  private static void initGameData()
  {
    initSound();
    initRandomTable();
    allocSlots();
    resetPause();
    sineTable=loadTable(14, true);
    loadTable(14, false);

    isGameActive =true;
    hasRendered =false;
    resetRound();
    initGame();
    initMenuScreen();
    initScreen();
  }
  private static void resetLevel()
  {
    loadGroup(6);
    loadMenuGroup(3);
    resetScroll();
    startGame();
    resetBoard(true);
    resetSession();
    isGameOver =false;
    isDashing=false;
    setDifficultyParams();
    delayTicks =250;
    applyMode(difficulty, isExiting);
  }
  private static void clearForMenu()
  {
    unloadGroup(6);
    setMenuGroup(3);
    updateLevelScore();
    stopAllSounds();
    resetAngle();
    clearEffects();
  }
  private static void startGameOver()
  {
    isExiting =false;
    flushPendingInput();
    setTiming(0, 100, 0);
    isGameOver =true;
  }
  private static void handleInput(int key)
  {
    boolean consumed=handleKeyAction(key);
    if(!consumed)handleKeyState(key);else releaseKey(key);
    if(checkKeyCode(key, 13))
    {
      clearInput();
      resetMenu();
      return;
    }
    keyAction =currentFrameTime +250;
  }

  private static void resetDelay()
  {
    delayTicks =250;
  }

  private static void handleTouchInput()
  {
    if(currentFrameTime - keyAction <delayTicks )return;
    boolean handled=false;
    int maxIterations=1;
    if(endTick>250)
    {
      maxIterations=endTick/250;
      if(maxIterations<=0)maxIterations=1;else
      if(maxIterations>10)maxIterations=10;
    }
    for(int i=0;i<maxIterations;i++)
    {
      if(isKeyDown(0x00020004)){keyLeft();handled=true;}else
      if(isKeyDown(0x00020006)){keyRight();handled=true;}else
      if(isKeyDown(0x00020000)){keyUp();handled=true;}else
      if(isKeyDown(0x00020002)){keyDown();handled=true;}
    }
    if(handled)
    {
      keyAction =currentFrameTime ;
      if(delayTicks >150)
      {
        delayTicks -=31;
      }
    }
  }
  private static boolean updateGame()
  {
    if(isGameOver)
    {
      return false;
    }
    handleTouchInput();
    resumeTimer();
    int currentState=getState();
    boolean skip=false;
    int pending=getPendingState();
    if((skip=updateSelect()) && pending!=0 && currentState!=pending)
    {
      if(pending==1)advanceLevel();
      if(pending==5)drawLevelNumber();else
      if(pending==6)drawTimer();else
      if(pending==7)drawReady();else
      if(pending==8)drawBoardFrame();else
      {
        switch(currentState)
        {
          case 1:
          {
            initBoard();
          }
          break;
          case 3:prepareNext();break;
          case 2:
          {
            switch(pending)
            {
              case 3:resetSlots();break;
              case 4:lockInput();break;
            }
          }
          break;
          case 4:swapBuffers();break;
          default:
          break;
        }
      }
      commitPendingState();
    }

    if(updateConfirm())
      switch(getState())
      {
        case 1:markRedraw();break;
        case 2:tickGame();break;
        case 7:clearDelayFlag();break;
        case 5:updateBonusChoice();break;
        case 6:clearChoiceFlag();break;
        case 8:drawScene();break;
        case 3:tickWait();break;
        case 4:tickShort();break;
      }
    updateFrame();
    hasUpdated =true;
    return true;
  }
  private static void updatePaused()
  {
    if(isState(8))return;

    drawMenu();

    if(updateCancel())
      switch(getState())
      {
        case 1: drawScore();break;
        case 2: drawHud();break;
        case 3: drawHudTop();break;
        case 4: drawHudBottom();break;
        case 5: drawHoldAfter();break;
        case 6: drawAfterDelay();break;
        case 7: drawDelayed();break;
      }
    drawStatus();
  }
  private static boolean isSoundOn()
  {
    boolean result=false;
    if(saveData[8]==1)result=true;
    return result;
  }
  private static void loadSettings()
  {
    enemyDir =saveData[9];
    difficulty =saveData[10];
    byte[] bytes=loadRecord("khufurms");
    if(bytes!=null)
    {
      try{
        byteIn=new ByteArrayInputStream(bytes);
        dataIn=new DataInputStream(byteIn);
        bestScore =dataIn.readInt();
        byteIn=null;
        dataIn=null;
      }catch(Exception ex)
      {

      }
    }
    highScoreA =saveData[11];
    gemCount =saveData[12];
  }
  private static void saveSettings()
  {
    saveData[9]=(byte)enemyDir;
    saveData[10]=(byte)difficulty;
    int best= bestScore;
    try{
      byteOut=new ByteArrayOutputStream();
      dataOut=new DataOutputStream(byteOut);
      dataOut.writeInt(best);
      byte[] bytes=byteOut.toByteArray();
      byteOut=null;
      dataOut=null;
      saveRecord("khufurms", bytes);
    }catch(Exception ex)
    {

    }
    if(difficulty ==0)
    {
      saveData[11]=(byte)highScoreA;
      saveData[12]=(byte)gemCount;
    }
    saveData[8]=1;
    flushSettings();

    int jobId=270;
    configValues[jobId]=0;
    showPrompt(true);
  }
  private static void pauseGame()
  {

    if(isAutoPlay)return;
    if(saveData [8]!=0)
    {
      saveData [8]=0;
      flushSettings();
      int jobId=270;
      configValues[jobId]=2;
      showPrompt(false);
    }
  }
}
