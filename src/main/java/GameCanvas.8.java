import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen driver drawn on a fixed 320x320 area. Each draw method also polls keys and changes state
 * in the same frame, so the draw order and the order of the key checks both decide what a single
 * press does.
 */
public final class GameCanvas extends Canvas implements Runnable {
 public static GameData gameData;

 public static Host hudPanel;

 private static AnimationState animState;
 public static Item[] menus;
 static boolean paused;
 private static String[] labels;
 static final byte[][] tileData;
 static int frameCount;
 public static Entry[] entities;
 private static int selectedRow;
 static int scrollX;
 static int offsetX;
 public static int screenWidth;
 static boolean loaded;
 static Image bgImage;
 static int currentLevel;
 static int enemyId;
 static short heroMp;
 static int blinkPhase;
 static boolean fightStarted;
 static boolean animating;
 static int offsetY;
 static boolean dialogOpen2;
 static boolean[] buttonHeld2;
 static int lastKey;
 static Graphics screenGraphics;
 private boolean blinkFlag;
 private Sprite backdrop2;
 private Image bottomBar;
 private Image buttonImage2;
 private Image titleImage;
 private Image panelImage2;
 private static int blinkIndex;
 private int cameraX;
 private boolean hasChoice;
 private boolean choiceMade;
 private int pendingAction2;
 private int choiceIndex;
 private int cursorRow2;
 private Image selectButton;
 private int menuCursor;
 private int tabIndex;
 private Image markerImage;
 private int selectX;
 private int panelState;
 private static int aoAlpha;
 private int clipX;
 private int clipY;
 private int clipW;
 private int clipH;
 private int debugCount;
 private int contentBottom;
 private int debugLast;
 private boolean imagesLoaded;
 private Image arrowImage2;
 private static Image bannerImage2;
 private static int bannerWidth;
 private static int bannerHeight;
 private String[] statusTabNames;
 private Image badgeAlt;
 private static int audioState;
 private boolean exitPending2;
 private boolean detailMode;
 private boolean choiceMade2;
 private Image arrowImage3;
 private int anchorX;
 private int anchorY;
 private int cursorX;
 private int cursorY2;
 private Image infoImage;
 private Image heroItemsBack;
 private Image bagImage;
 private boolean flashing;
 private Image boxDown;
 private Image flashOverlay;
 private int countdown2;
 private boolean buyEnabled;
 private boolean browsing;
 private Image headerImage2;
 private Image heroStatusBack;
 private short cooldownA;
 private short cooldownB;
 private byte cursorDir;
 private byte cursorSub;
 private boolean doneA;
 private boolean doneB;
 private int blinkPhase2;
 private int menuIndex;
 private static short lastChoice;
 private Image bgImage2;
 private boolean confirmed4;
 private Image coinImage;
 private Image coinImage2;
 private Image imageC;
 private Image imageD;
 static Image cursorSprite;
 static Image cloudStaticImage;
 static int connectionState;
 public static String[] descriptions;
 static boolean debugLog;

 static byte[][][] fontBank;

 static byte[][][] spriteFrames;

 static int textEndX;

 private static int musicMode;

 private void drawStartMenu(Graphics g) {
     clearScreen();
     drawBackground();
     setPosition(backdrop2, 160, 160);
     updateScene(0);
     for (int i = 0; i < 3; i++) {
         // Centres the image: a width of 200 gives x = 60. Row i sits at 125 + i*(height/2 + 15).
         int imgX = (320 - buttonImage2.getWidth()) / 2;
         int y = 125 + i * (buttonImage2.getHeight() / 2 + 15);
         drawFrame(buttonImage2, imgX, y, buttonImage2.getWidth(), buttonImage2.getHeight() / 2, 0, 1, 0);
         // selectButton is two columns wide, so half its width is centred. A width of 120 gives x
         // = (320 - 60)/2 = 130.
         int imgX2 = (320 - selectButton.getWidth() / 2) / 2;
         int y2 = 125 + i * (selectButton.getHeight() / 3 + 18);
         drawFrame(selectButton, imgX2, y2, selectButton.getWidth() / 2, selectButton.getHeight() / 3, i, 1, 1);
     }
     drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 0, cameraX);

     //画选择位置的图
     int imgX = (320 - buttonImage2.getWidth()) / 2;
     int y = 125 + menuCursor * (buttonImage2.getHeight() / 2 + 15);
     // This redraws the row at menuCursor on top of the loop's frame. It differs from the loop
     // call only in the sixth argument (1 instead of 0).
     drawFrame(buttonImage2, imgX, y, buttonImage2.getWidth(), buttonImage2.getHeight() / 2, 1, 1, 0);
     int imgX2 = (320 - selectButton.getWidth() / 2) / 2;
     int y2 = 125 + menuCursor * (selectButton.getHeight() / 3 + 18);
     drawFrame(selectButton, imgX2, y2, selectButton.getWidth() / 2, selectButton.getHeight() / 3, menuCursor, 1, 1);
     drawBottomBar(0);
     screenGraphics.setColor(16777215);
     String[] tutorialTexts = {"1界面操作教学", "2游戏操作教学", "3试玩对战教学"};
     for (byte b = 0; b < tutorialTexts.length; b++) {
         g.drawString(tutorialTexts[b], 0, 18 + b * 18, 0);
     }
     // This is one else-if chain, so at most one of these masks acts per frame. The chain does not
     // return, though, so masks 65 and 4098 are tested again below for cursorRow2. One press
     // therefore moves both menuCursor and cursorRow2.
     if (isKeyDown(65)) {
         menuCursor--;
         if (menuCursor < 0) {
             menuCursor = 0;
         }
     } else if (isKeyDown(4098)) {
         menuCursor++;
         // menuCursor is clamped to 0..2 and does not wrap, matching the three entries.
         if (menuCursor >= 2) {
             menuCursor = 2;
         }
     } else if (isKeyDown(65536)) {
         // Every entry calls resetAll and then plays 110, 111 or 112. Only entry 0 restarts
         // animState.
         if (menuCursor == 0) {
             resetAll();
             animState.restart();
             playSound(110);
         } else {
             if (menuCursor == 1) {
                 resetAll();
                 playSound(111);
             } else {
                 if (menuCursor == 2) {
                     resetAll();
                     playSound(112);
                 }
             }
         }
     } else if (isKeyDown(131072)) {
         playSound(67);
     }
     String[] strArr = {new StringBuffer().append("主角ID=").append(currentLevel).toString(),
             new StringBuffer().append("敌人ID=").append(enemyId).toString(),
             new StringBuffer().append("AI难度=").append(Sprite.difficulty).toString()};
     // The debug rows are drawn at y = 0, 18 and 36. The row equal to cursorRow2 is drawn in red.
     for (int row = 0; row < strArr.length; row++) {
         if (row == cursorRow2) {
             screenGraphics.setColor(16711680);
         } else {
             screenGraphics.setColor(16777215);
         }
         screenGraphics.drawString(strArr[row], 0, 0 + row * 18, 0);
     }
     // Mask 260 lowers the value on the selected debug row and then returns, which skips every
     // later key check this frame. Going down takes 2 off currentLevel and enemyId, but going up
     // (1032) adds only 1. For example, 5 becomes 3 after one press down.
     if (isKeyDown(260)) {
         if (cursorRow2 == 0) {
             // 左键一次减2
             currentLevel--;
             currentLevel--;
             if (currentLevel < 0) {
                 currentLevel = 0;
                 return;
             }
             return;
         }
         // Row 1 is enemyId and row 2 is Sprite.difficulty. Any other cursorRow2 value does
         // nothing.
         if (cursorRow2 != 1) {
             if (cursorRow2 != 2) {
                 return;
             }
             Sprite.difficulty--;
             if (Sprite.difficulty < 0) {
                 Sprite.difficulty = 0;
                 return;
             }
             return;
         }
         enemyId--;
         enemyId--;
         if (enemyId < 0) {
             enemyId = 0;
             return;
         }
         return;
     }
     // The upper bounds are 5 for currentLevel and enemyId, and 2 for difficulty. Every lower
     // bound is 0.
     if (isKeyDown(1032)) {
         if (cursorRow2 == 0) {
             currentLevel++;
             if (currentLevel > 5) {
                 currentLevel = 5;
                 return;
             }
             return;
         }
         if (cursorRow2 != 1) {
             if (cursorRow2 != 2) {
                 return;
             }
             Sprite.difficulty++;
             if (Sprite.difficulty > 2) {
                 Sprite.difficulty = 2;
                 return;
             }
             return;
         }
         enemyId++;
         if (enemyId > 5) {
             enemyId = 5;
             return;
         }
         return;
     }
     if (isKeyDown(65)) {
         cursorRow2--;
         if (cursorRow2 < 0) {
             cursorRow2 = 0;
             return;
         }
         return;
     }
     if (isKeyDown(4098)) {
         cursorRow2++;
         // Clamps to the last row index, which is 2 for three rows.
         if (cursorRow2 > strArr.length - 1) {
             cursorRow2 = strArr.length - 1;
             return;
         }
         return;
     }
     // Returning here means that when 131072 and 1049088 are both down, the 1049088 branch is
     // never reached.
     if (isKeyDown(131072)) {
         return;
     }
     // After the entry's own sound, 111 is played in every case. Entry 1 therefore plays 111
     // twice.
     if (isKeyDown(1049088)) {
         if (menuCursor == 0) {
             resetAll();
             animState.restart();
             playSound(110);
         } else if (menuCursor == 1) {
             resetAll();
             playSound(111);
         } else if (menuCursor == 2) {
             resetAll();
             playSound(112);
         }
         playSound(111);
     }
 }

 private static void clearScreen() {
     screenGraphics.setColor(0);
     screenGraphics.fillRect(0, 0, 320, 320);
 }

 private void drawBottomBar(int mode) {
     // The clip is reset first so that the bar is not cut by a list clip the caller may have left
     // set.
     screenGraphics.setClip(0, 0, 320, 320);
     switch (mode) {
         case 0:
             // The bottomBar sheet holds five rows of equal height. Each row is drawn
             // bottom-aligned at y = 320 - height/5.
             drawFrame(bottomBar, 0, 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 0, 1, 0);
         // Case 0 has no break and runs on into this case. Mode 0 draws the left frame 0 and the
         // right-aligned frame 1, mode 2 draws only the right one, mode 1 draws only the left one,
         // and any other mode draws nothing.
         case 2:
             drawFrame(bottomBar, 320 - bottomBar.getWidth(), 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 1, 1, 0);
             return;
         case 1:
             drawFrame(bottomBar, 0, 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 0, 1, 0);
         default:
             return;
     }
 }

 /**
  * The up arrow shows while the list is scrolled (debugCount > 0). The down arrow shows while the
  * content ends below the clip bottom. Callers draw the arrows before the list, so contentBottom
  * here is the value from the previous frame.
  */
 private void drawScrollArrows(int offset) {
     if (debugCount != 0) {
         drawRegion(arrowImage2, 0, 0, arrowImage2.getWidth(), arrowImage2.getHeight(), 4, ((320 - arrowImage2.getWidth()) / 2) - offset, 108 - blinkPhase2, 20);
     }
     if (contentBottom > clipY + clipH) {
         drawRegion(arrowImage2, 0, 0, arrowImage2.getWidth(), arrowImage2.getHeight(), 7, ((320 - arrowImage2.getWidth()) / 2) - offset, 247 + blinkPhase2, 20);
     }
     // blinkPhase2 cycles 0,1,2,3,0. This moves the two arrows up to 3 px in opposite directions.
     if (blinkPhase2 < 4) {
         blinkPhase2++;
         if (blinkPhase2 >= 4) {
             blinkPhase2 = 0;
         }
     }
 }

 /**
  * Two-entry menu. Unlike the start menu, selectX wraps 0<->1. Entry 0 sets musicMode 5, and entry
  * 1 sets it to 0 and stops music.
  */
 private void drawBattleSetup() {

     clearScreen();
     drawBackground();
     setPosition(backdrop2, 160 - cameraX, 160);
     updateScene(2);
     for (int i = 0; i < 2; i++) {
         drawFrame(buttonImage2, ((320 - buttonImage2.getWidth()) / 2) - cameraX, 160 + (i * ((buttonImage2.getHeight() / 2) + 15)), buttonImage2.getWidth(), buttonImage2
                 .getHeight() / 2, 0, 1, 0);
         drawFrame(markerImage, ((320 - (markerImage.getWidth() / 2)) / 2) - cameraX, 160 + (i * ((markerImage.getHeight() / 4) + 18)), markerImage.getWidth() / 2, markerImage.getHeight() / 4, i, 1, 0);
     }
     drawTitleBox((320 - titleImage.getWidth()) / 2, 110, 1, cameraX);
     drawFrame(buttonImage2, ((320 - buttonImage2.getWidth()) / 2) - cameraX, 160 + (selectX * ((buttonImage2.getHeight() / 2) + 15)), buttonImage2.getWidth(), buttonImage2.getHeight() / 2, 1, 1, 0);
     // The selection marker is drawn 5 px up and left of the highlighted button.
     drawSelection(((320 - buttonImage2.getWidth()) / 2) - 5 - cameraX, 160 + (selectX * ((buttonImage2.getHeight() / 2) + 15)) - 5);
     drawFrame(markerImage, ((320 - (markerImage.getWidth() / 2)) / 2) - cameraX, 160 + (selectX * ((markerImage.getHeight() / 4) + 18)), markerImage.getWidth() / 2, markerImage.getHeight() / 4, selectX, 1, 1);
     advanceBlink();
     drawBottomBar(tabIndex);
     advanceText();

     // The screen is drawn every frame, but input is read only once hasChoice is set.
     if (!hasChoice) {
         return;
     }
     // A pending choiceMade is consumed here. With blinkFlag set, images are released, initScene
     // runs, blinkFlag is cleared and choiceIndex becomes -1. Key handling below then runs with
     // the new blinkFlag.
     if (hasChoice && choiceMade) {
         if (blinkFlag) {
             releaseImages();
             initScene();
             blinkFlag = false;
             playSound(11);
             choiceIndex = -1;
         } else {
             setChoice(0);
             playSound(7);
         }
     }

     if (blinkFlag) {
         if (isKeyDown(65)) {
             blinkIndex = 0;
             selectX--;
             if (selectX < 0) {
                 selectX = 1;
             }
             if (selectX == 0) {
                 musicMode = 5;
                 return;
             } else {
                 musicMode = 0;
                 stopMusic();
                 return;
             }
         }
         if (isKeyDown(4098)) {
             blinkIndex = 0;
             selectX++;
             if (selectX > 1) {
                 selectX = 0;
             }
             if (selectX == 0) {
                 musicMode = 5;
                 return;
             } else {
                 musicMode = 0;
                 stopMusic();
                 return;
             }
         }
         if (isKeyDown(131072)) {
             if (selectX == 0) {
                 musicMode = 5;
             } else {
                 musicMode = 0;
                 stopMusic();
             }
             pendingAction2 = 1;
             prepareOption();
         }
         return;
     }
     // Unlike the blinkFlag branch, choosing entry 0 here also starts playMusic on
     // getSelectedRow().
     if (isKeyDown(65)) {
         blinkIndex = 0;
         selectX--;
         if (selectX < 0) {
             selectX = 1;
         }
         if (selectX == 0) {
             musicMode = 5;
             playMusic(getSelectedRow(), -1);
             return;
         } else {
             musicMode = 0;
             stopMusic();
             return;
         }
     }
     if (isKeyDown(4098)) {
         blinkIndex = 0;
         selectX++;
         if (selectX > 1) {
             selectX = 0;
         }
         if (selectX == 0) {
             musicMode = 5;
             playMusic(getSelectedRow(), -1);
             return;
         } else {
             musicMode = 0;
             stopMusic();
             return;
         }
     }
     if (isKeyDown(131072)) {
         if (selectX == 0) {
             musicMode = 5;
             playMusic(getSelectedRow(), -1);
         } else {
             musicMode = 0;
             stopMusic();
         }
         pendingAction2 = 1;
         prepareOption();
     }
 }

 // 只用到x，其余位置和尺寸为固定值
 private static void drawRoundFrame(int x, int y, int w, int h, int borderColor, Graphics g) {
     g.setColor(5578513);
     g.drawRoundRect(x - 1, 119, 139, 121, 10, 10);
     g.drawRoundRect(x - 2, 118, 141, 123, 10, 10);
 }
 /**
  * Only panelState -1 draws the list and reads keys. For 0 and 1 only the background is drawn.
  * debugCount is the scroll offset in pixels, moved in steps of aoAlpha.
  */
 private void drawItemList() {
     clearScreen();
     drawBackground();
     setPosition(backdrop2, 160 - cameraX, 160);
     updateScene(0);
     switch (panelState) {
         case -1:
             drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 2, cameraX);
             drawTiledImage(panelImage2, 84, 115, 150, cameraX);
             drawRoundFrame(50 - cameraX + 40, 120, 138, 120, 5578513, screenGraphics);
             drawScrollArrows(cameraX);
             // The clip is shifted 40 px right and widened by 60 past clipW. It must be reset
             // before the bottom bar is drawn.
             screenGraphics.setClip(clipX - cameraX + 40, clipY, clipW + 20 + 40, clipH);
             int gridX = clipX - cameraX + 40;
             int gridY = clipY - debugCount;
             // This draws entries spriteFrames[75..118], so spriteFrames needs at least 119
             // entries.
             for (int row = 0; row < 44; row++) {
                 int color = 0;
                 // 这些行用高亮色绘制
                 if ((row == 1)
                         | (row == 23)
                         | (row == 26)
                         | (row == 29)
                         | (row == 32)
                         | (row == 35)
                         | (row == 38)
                         | (row == 41)
                         ) {
                     color = 4063348;
                 }

                 // drawBitmapList returns the next y. Adding aoAlpha leaves one gap between
                 // entries.
                 gridY = drawBitmapList(spriteFrames[row + 75], screenGraphics, gridX, gridY, clipW + 20, aoAlpha, 0, color) + aoAlpha;
             }
             // gridY already has the scroll subtracted, so this is the on-screen bottom. The down
             // scroll compares it with clipY + clipH.
             contentBottom = gridY;
             screenGraphics.setClip(0, 0, 320, 320);
             drawBottomBar(tabIndex);
             break;
         case 0:
         case 1:
     }
     advanceText();

     if (!hasChoice) {
         return;
     }
     if (hasChoice && choiceMade) {
         if (blinkFlag) {
             contentBottom = 0;
             initScene();
             blinkFlag = false;
             playSound(11);
             choiceIndex = -1;
         } else {
             setChoice(0);
             playSound(7);
         }
     }
     if (blinkFlag) {
         switch (panelState) {
             case -1:
                 if (isKeyDown(65)) {
                     debugCount -= aoAlpha;
                     if (debugCount < 0) {
                         debugCount = 0;
                         return;
                     }
                     return;
                 }
                 if (isKeyDown(4098)) {
                     if (contentBottom > clipY + clipH) {
                         debugCount += aoAlpha;
                         return;
                     }
                     return;
                 }
                 // Leaving resets the scroll to 0, so the list reopens at the top.
                 if (isKeyDown(131072)) {
                     pendingAction2 = 1;
                     blinkIndex = 0;
                     prepareOption();
                     debugCount = 0;
                     return;
                 }
                 return;
             case 0:
                 return;

             case 1:
                 return;
         }
     }
     switch (panelState) {
         case -1:
             if (isKeyDown(65)) {
                 blinkIndex = 0;
                 debugCount -= aoAlpha;
                 if (debugCount < 0) {
                     debugCount = 0;
                     return;
                 }
                 return;
             }
             if (isKeyDown(4098)) {
                 blinkIndex = 0;
                 if (contentBottom > clipY + clipH) {
                     debugCount += aoAlpha;
                     return;
                 }
                 return;
             }
             if (isKeyDown(131072)) {
                 pendingAction2 = 1;
                 prepareOption();
                 debugCount = 0;
                 return;
             }
             return;
         case 0:
             return;

         case 1:
             return;
     }
 }

 /**
  * This draws entries spriteFrames[19..48]. Entries 23 and 30 are drawn glyph by glyph, and the
  * rest through drawBitmapList at width 180.
  */
 private void drawHeroList() {
     clearScreen();
     drawBackground();
     setPosition(backdrop2, 160 - cameraX, 160);
     updateScene(0);
     switch (debugLast) {
         case -1:
             drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 3, cameraX);
             drawTiledImage(panelImage2, 84, 115, 150, cameraX);
             drawRoundFrame(50 - cameraX + 40, 120, 138, 120, 5578513, screenGraphics);
             drawScrollArrows(cameraX);
             screenGraphics.setClip(clipX - cameraX - 5, clipY, clipW + 20 + 5 + 40, clipH);
             int gridX = 160 - cameraX;
             int y5 = clipY - debugCount;
             for (int row = 0; row < 30; row++) {
                 // row 4 and row 11 give entries 23 and 30.
                 if (row + 19 == 30 || row + 19 == 23) {
                     // 逐字绘制：每行30个字，字宽6像素，末行居中
                     byte[][] bitmapList = spriteFrames[row + 19];
                     Graphics g = screenGraphics;
                     int rowH = aoAlpha;
                     int y = y5;
                     // A full line of 30 glyphs is 180 px wide, from gridX-90 to gridX+90. For
                     // example, 70 glyphs give 2 full lines plus 10 glyphs centred from gridX-30.
                     int manyRuns = bitmapList.length / 30;
                     int lastRun = bitmapList.length % 30;
                     int p = 0;
                     int lineStart = gridX - 90;
                     int leftEdge = 0;
                     for (int run = 0; run < manyRuns; run++) {
                         leftEdge = lineStart;
                         for (int i = 0; i < 30; i++) {
                             drawGlyph(bitmapList[i + p * 30], g, leftEdge, y, 0);
                             leftEdge += 6;
                         }
                         y += rowH;
                         p++;
                     }
                     if (lastRun != 0) {
                         leftEdge = gridX - (lastRun * 6 >> 1);
                         for (int i = bitmapList.length - lastRun; i < bitmapList.length; i++) {
                             drawGlyph(bitmapList[i], g, leftEdge, y, 0);
                             leftEdge += 6;
                         }
                     }
                     // This is the x just past the last glyph. When the length is a multiple of
                     // 30, it is gridX+90.
                     textEndX = leftEdge;
                     y5 = y;
                     y5 += aoAlpha;
                 } else {
                     int y3 = drawBitmapList(spriteFrames[row + 19], screenGraphics, gridX, y5, 180, aoAlpha, 2, 0);
                     y5 = y3;
                     y5 += aoAlpha;
                 }
             }
             contentBottom = y5;
             screenGraphics.setClip(0, 0, 320, 320);
             drawBottomBar(tabIndex);
         default:
     }
     advanceText();

     if (!hasChoice) {
         return;
     }
     // Unlike the other screens, there is no blinkFlag check: a choice always goes straight to
     // setChoice(0).
     if (hasChoice && choiceMade) {
         contentBottom = 0;
         setChoice(0);
         playSound(7);
     }
     switch (debugLast) {
         case -1:
             if (isKeyDown(65)) {
                 debugCount -= aoAlpha;
                 if (debugCount < 0) {
                     debugCount = 0;
                     return;
                 }
                 return;
             }
             if (isKeyDown(4098)) {
                 if (contentBottom > clipY + clipH) {
                     debugCount += aoAlpha;
                     return;
                 }
                 return;
             }
             if (isKeyDown(131072)) {
                 debugCount = 0;
                 pendingAction2 = 1;
                 prepareOption();
                 return;
             }
             return;
         case 0:
             return;

         case 1:
             return;
     }
 }
 /**
  * An IOException stops the remaining loads, in order, yet imagesLoaded is still set to true.
  */
 private void loadImages() {
     try {
         bannerImage2 = Image.createImage("/touchpad.img");
         bannerWidth = bannerImage2.getWidth();
         // The touchpad sheet holds two rows, and bannerHeight is one row.
         bannerHeight = bannerImage2.getHeight() / 2;
         // arrowImage2, bgImage2 and heroStatusBack are loaded only when still null. The rest are
         // reloaded on every call.
         if (arrowImage2 == null) {
             arrowImage2 = Image.createImage("/arrow.img");
         }
         if (bgImage2 == null) {
             bgImage2 = Image.createImage("/isbuyorsale.img");
         }
         boxDown = loadImage("/boxdown.img");
         flashOverlay = loadImage("/shopdownmin.img");
         headerImage2 = loadImage("/largeTitleChoose.img");
         badgeAlt = loadImage("/large2Title.img");
         arrowImage3 = loadImage("/chooseBox2.img");
         infoImage = loadImage("/itmesBox.img");
         coinImage = loadImage("/MoneyBack.img");
         coinImage2 = loadImage("/MoneyICON.img");
         imageC = loadImage("/itmesTipBack.img");
         imageD = loadImage("/shopBack.img");
         cursorSprite = loadImage("/Num01.img");
         heroItemsBack = loadImage("/heroItemsBack.img");
         bagImage = loadImage("/heroItemsChooseBox.img");
         if (heroStatusBack == null) {
             heroStatusBack = loadImage("/heroStatusBack.img");
         }
     } catch (IOException e) {
         e.printStackTrace();
     }
     imagesLoaded = true;
 }
 private void drawTabs(int offset) {
     if (imagesLoaded) {
         // The tabs sit 50 px apart, at x = 95, 145 and 195 before the offset. The last drawFrame
         // argument is 0 for the selected tab and 1 for the others.
         for (int tab = 0; tab < 3; tab++) {
             if (tab == audioState) {
                 screenGraphics.setColor(16711680);
                 drawFrame(badgeAlt, 95 + tab * 50 - offset, 72, badgeAlt.getWidth() / 2, badgeAlt.getHeight() / 3, tab, 1, 0);
             } else {
                 screenGraphics.setColor(65280);
                 drawFrame(badgeAlt, 95 + tab * 50 - offset, 72, badgeAlt.getWidth() / 2, badgeAlt.getHeight() / 3, tab, 1, 1);
             }
         }
         // The slots animate only while none of the three sub-modes is open.
         if (!(choiceMade2 | detailMode | exitPending2)) {
             animateSlots(0, cameraX);
         }
     }
 }
 private void updateTabMenu() {
     clearScreen();
     drawTabs(cameraX);
     // soundIds is indexed by audioState when a tab is opened.
     int[] soundIds = new int[]{102, 103, 105};
     switch (audioState) {
         case 0:
             drawShopScreen();
             break;
         case 1:
             flashing = false;
             drawInventoryScreen();
             break;
         case 2:
             flashing = false;
             renderStore();
             break;
     }

     advanceText();

     if (!hasChoice) {
         return;
     }
     if (hasChoice && choiceMade) {
         setChoice(0);
         clearImages();
         playSound(11);
         choiceIndex = -1;
     }
     // audioState is clamped to 0..statusTabNames.length-1 and does not wrap. Landing on tab 1 by
     // either key calls gameData.setMode(0).
     if (isKeyDown(260)) {
         audioState--;
         if (audioState < 0) {
             audioState = 0;
             return;
         } else {
             if (audioState == 1) {
                 gameData.setMode((byte) 0);
                 return;
             }
             return;
         }
     }
     if (isKeyDown(1032)) {
         audioState++;
         if (audioState > statusTabNames.length - 1) {
             audioState = statusTabNames.length - 1;
             return;
         } else {
             if (audioState == 1) {
                 gameData.setMode((byte) 0);
                 return;
             }
             return;
         }
     }
     // Mask 1118722 opens the current tab's sub-mode. Tab 0 starts countdown2 at 300 with the
     // cursor at (50,100), and tab 1 puts the cursor at (44,110) and sets lastChoice to 1.
     if(isKeyDown(1118722)) {
         switch (audioState) {
             case 0:
                 playSound(soundIds[0]);
                 exitPending2 = true;
                 buyEnabled = true;
                 browsing = true;
                 flashing = true;
                 setOffset(50, 100);
                 countdown2 = 300;
                 cooldownA = 0;
                 cooldownB = 0;
                 cursorSub = 0;
                 cursorDir = 0;
                 break;

             case 1:
                 playSound(soundIds[1]);
                 detailMode = true;

                 doneA = true;
                 menuIndex = 0;
                 doneB = true;
                 setOffset(44, 110);
                 gameData.setMode((byte) 0);
                 cursorSub = (cursorDir = 0);
                 lastChoice = 1;
                 break;
             case 2:
                 playSound(soundIds[2]);
                 choiceMade2 = true;
                 confirmed4 = true;
                 menuIndex = 0;
                 break;
         }
         return;
     }
    // With blinkFlag set, the screen is left through prepareOption. Otherwise it returns to tab 0
    // and plays 107.
    if (isKeyDown(131072)) {
    if (blinkFlag) {
        pendingAction2 = 1;
        prepareOption();
        return;
    }
    audioState = 0;
    playSound(107);
    return;
}
 }
 private void setOffset(int x, int y) {
     cursorX = x;
     cursorY2 = y;
 }
 private void setAnchor(int x, int y) {
     anchorX = x;
     anchorY = y;
 }
}
