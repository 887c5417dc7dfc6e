import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public static GameData gameData;

    /**************************************************************************
     * 成员变量
     **************************************************************************/
    public static Host hudPanel;

    public static Item[] menus;
    private static AssetLoader currentMenu;
    static int frameCount;
    public static Entry[] entities;

    static Entity[] animators;

    static short[] actorNext;
    static int cursorX2;
    static int scrollX;
    static int offsetX;
    static int sceneIndex;
    public static int screenMode;
    static int currentLevel;
    static int enemyId;

    static int blinkPhase;
    static boolean animating;
    static int offsetY;
    static boolean dialogOpen2;
    static boolean[] buttonHeld2;
    static int enemyCount;
    static short[][] spawnTable;
    static int columns;
    private static int introTimer;
    static int lastKey;
    static int frameIndex;
    static Graphics screenGraphics;
    static byte fadeDir;
    static byte fadeSpeed;

    private boolean blinkFlag;
    private static int introStep;
    private static int cursorY;
    static Image splashImage;
    private Actor backdrop2;
    private static int idleTicks;
    private int cameraX;
    private boolean hasChoice;
    private boolean choiceMade;
    private int pendingAction2;
    private int choiceIndex;
    private static int selectMode;
    static byte cursorPos;
    private Image dragTarget;

    private boolean dragging;
    private int cursorRow;
    private int columnIndex;
    private int pageOffset;

    private Vector itemList;

    private static boolean inListMode;
    private int cursorRow2;
    private Image heroNameImage;
    private Image downImage;
    private Image cursorImage2;
    private static int moveCloudWidth;
    private Image cloudImage2;

    private Image emblemImage;

    /*左X坐标*/
    private int leftX;

    /*右X坐标*/
    private int rightX;

    /* 左边动画完成标记*/
    private boolean leftDone;

    /* 右边动画完成标记*/
    private boolean rightDone;

    /*云动画X坐标*/
    private int cloudX5;
    private int cloudX6;
    private int cloudX7;
    private int cloudX8;

    private static Random random;
    private int blinkCount;
    private int dialogTimer;
    private boolean confirmPending;
    private boolean cancelPending;
    private boolean isModal;
    private int modalResult;
    private Image isStartGameImage;
    private Image buttonImage3;
    private Image optionLabelImage;
    private static int loadBarX;
    private int loadBarFrame;
    private Image loadBarImage;
    private Image loadIconImage;
    private static int tipIndex;
    private int loadBarOffset;
    private static byte[][] characterFrames;
    private static byte leftFrame;
    private static byte rightFrame;
    private Vector optionList;
    private int chosenPartner;
    private int scrollCol;
    private Image cornerImage;

    private boolean exitPending;
    private Image dramStartImage;
    private byte optionIndex; // 选项索引 0-1

    private static int hintLineHeight;
    private static int audioState;
    private Image flashFrame;

    private static boolean waitingConfirm;
    static Image panelImage;
    static Image frameImage;
    static byte[][][] fontBank;
    static byte[][][] hintTexts;
    private byte[] choiceData; // 选择用数据
    private boolean[] choiceChecked; // 选择状态数组
    private static int choiceCount; // 选项数量
    private int choiceCursor;


    private void drawEquipSlots()
    {
        drawTiledImage(flashFrame,
                       62 + columnIndex * (((Image) null).getWidth() / 2 + 18),
                       (71 + 5),
                       35,
                       cameraX);

        // 装备槽
        for(int i=0;i<3;i++) {
            drawFrame((Image) null,
                      65 + i * (((Image) null).getWidth() / 2 + 18),
                      (71 + 6),
                      ((Image) null).getWidth() / 2,
					  ((Image) null).getHeight() / 3,
                      i,
                      1,0);

        }

        drawFrame((Image) null,
                  65 + columnIndex * (((Image) null).getWidth() / 2 + 18),
                  (71 + 6),
                  ((Image) null).getWidth() / 2,
                  ((Image) null).getHeight() / 3,
                  columnIndex,
                  1,1);
    }

    private void resetSelection()
    {
        // Leaving list mode always returns the cursor to the first row.
        inListMode=false;
        cursorRow=0;
    }

    private int currentItemId()
    {
        // 从向量中获取当前选中项，返回其ID
        int parseInt;
        // The elements must be decimal strings. An index past the end of the list throws
        // ArrayIndexOutOfBoundsException, and a non-numeric element throws NumberFormatException.
        return parseInt=Integer.parseInt((String)itemList.elementAt(cursorRow + pageOffset));
    }

    private void clearImages()
    {
        // Drops the screen's image references. Every draw path above that uses these images needs
        // them reloaded first.
        dragTarget=null;
        heroNameImage=null;
        downImage=null;
        cursorImage2=null;
        cloudImage2=null;
        emblemImage=null;
        isStartGameImage=null;
        buttonImage3=null;
        dramStartImage=null;
    }

    /**
     * 绘制精灵
     * trans为0时帧横向排列；为1时帧纵向排列，anchor选左列或右列
     */
    private static void drawFrame(final Image frames,final int x,final int y,final int frameW,final int frameH,
                                  final int frameIndex,final int trans,final int anchor)
    {
        frames.getHeight();
        frames.getWidth();
        // trans 0 means frames run left to right. For example, with frameW 40, frame 2 is cut from
        // x 80, row 0.
        if(trans==0)
        {
            drawRegion(frames,frameIndex*frameW,0,frameW,frameH,0,x,y,0);
            return;
        }
        if(trans==1)
        {
            if(anchor==0)
            {
                drawRegion(frames,0,frameIndex*frameH,frameW,frameH,0,x,y,0);
                return;
            }
            // anchor 1 starts the cut at half the image width, so it picks the right-hand column
            // of a two-column sheet. Any other trans or anchor value draws nothing.
            if(anchor==1)
                drawRegion(frames,frames.getWidth()/2,frameIndex*frameH,frameW,frameH,0,x,y,0);
        }
    }


    private void drawIndexMarkers() {
        // heroNameImage holds six stacked rows. The player's row is drawn at the left and the
        // partner's row at x 200.
        drawFrame(heroNameImage, 160 -(cloudImage2.getWidth()+ 40 ),
                320 -(cloudImage2.getHeight() << 2)+ 10 , heroNameImage.getWidth(),
				heroNameImage.getHeight() / 6, currentLevel, 1, 0);

        drawFrame(heroNameImage, 200,
                320 -(cloudImage2.getHeight() << 2) + 10 , heroNameImage.getWidth(),
				heroNameImage.getHeight() / 6, enemyId, 1, 0);
    }


    private static int randomSlot(final int start, final int end)
    {
        // 返回0到11之间的随机数，参数未使用
            int slot = 0;
    	try{
            // The unsigned shift makes the value non-negative, so the result is always 0 to 11. If
            // an exception occurs, 0 is returned.
            slot = ((random.nextInt() >>> 1) % 12);
        }catch (final RuntimeException e ) {
    		e.printStackTrace();
    	}
    	return slot;

    }

    private int pickRandomOption()
    {
        final String[] slots=new String[optionList.size()];
        optionList.copyInto(slots);

        // An empty pool returns 0. The copy above is then of zero length.
        if(optionList.size()==0) return 0;

        final int size=optionList.size();
        // The mask clears the sign bit, so the index always falls between 0 and size - 1.
        return Integer.parseInt(slots[(random.nextInt() & 0x7ffffff) % size]);
    }

    private void resetState2()
    {
        this.currentLevel = 0;
        // The partner preview starts at entry 4 until the roll picks another.
        this.enemyId = 4;

        // The clouds start one width off each side. leftX -50 and rightX 290 are the starting
        // points of the two column slides.
        this.cloudX7 = -moveCloudWidth;

        this.cloudX8 = moveCloudWidth;

        this.cloudX5 = 0;

        this.cloudX6 = 0;

        this.leftX = -50;

        this.rightX = 290;
        this.confirmPending = false;

        this.rightDone = false;

        this.leftDone = false;

        this.cursorRow2 = 0;

        this.blinkCount = 0;

        this.isModal = false;
    }

    private void drawLoadingBar()
    {
        screenGraphics.setColor(1195503);
        drawBitmapList(hintTexts[tipIndex + 118], screenGraphics, 160, 106, 280, hintLineHeight, 2, -1);
        // loadBarOffset takes the values 0, 12, 24 and 36 and then returns to 0. The drawn width
        // therefore grows from the full width minus 36 up to the full width.
        drawRegion(loadBarImage, 0, 0, loadBarImage.getWidth() - 36 + loadBarOffset, loadBarImage.getHeight(), 0,
                (320 - loadBarImage.getWidth()) / 2 + 8, 320 - loadBarImage.getHeight(), 20);
        loadBarOffset += 12;
        if (loadBarOffset > 36) {
            loadBarOffset = 0;
        }
        // 进度图标位置
        if ((lastKey == 121) | (lastKey == 122)) {
            // Example: introTimer 50 puts the icon at x 150. At 100 or more, x is 340, beyond the
            // 320-pixel screen.
            loadBarX = introStep * 3;
        } else if (introTimer >= 100) {
            loadBarX = 340;
        } else {
            loadBarX = introTimer * 3;
        }
        // The icon sheet holds two frames side by side, and this alternates between them on each
        // call.
        drawRegion(loadIconImage, 0 + loadBarFrame * (loadIconImage.getWidth() / 2), 0, loadIconImage.getWidth() / 2,
                loadIconImage.getHeight(), 0, loadBarX, 320 - (loadIconImage.getHeight() << 1), 20);
        loadBarFrame++;
        if (loadBarFrame >= 2) {
            loadBarFrame = 0;
        }
    }

    // 坐标以8位定点数保存
    private static void setPosition(Actor actor, int x, int y)
    {
        // Example: x 160 is stored as 160 << 8 = 40960.
        actor.fixedX = x << 8;
        actor.fixedY = y << 8;
    }

    // side为0画左侧人物，否则画右侧人物（镜像）
    private static void drawPortrait(int side, int x, int y)
    {
        // Slot 11 is rebound to entity 11 on every call, before either side plays.
        animators[11].entry = entities[11];
        if (side == 0) {
            // The frame counters advance once per call, so the portrait animation speed follows
            // the draw rate. Each side wraps at the length of its own row in characterFrames.
            if (++leftFrame >= characterFrames[currentLevel].length) {
                leftFrame = 0;
            }
            animators[11].play(0, characterFrames[currentLevel][leftFrame], x, y, false, false);
            return;
        }
        if (++rightFrame >= characterFrames[enemyId].length) {
            rightFrame = 0;
        }
        animators[11].play(0, characterFrames[enemyId][rightFrame], x, y, true, false);
    }

    private void initOptions() {
        // 初始化各个选项
        optionList = new Vector();

        // Fills the pool with "0" to "5". The pool must be rebuilt before each new roll, because
        // confirming removes one entry.
        for (int i = 0; i < 6; i++) {
            optionList.addElement(new StringBuffer().append(i).toString());
        }
    }

    private void removeOption(final int option)
    {
        // Options are held as decimal strings, so removal matches by string equality. A value not
        // in the list leaves the list unchanged.
        optionList.removeElement(new StringBuffer().append(option).toString());

    }

    private void drawCharacterSelect()
    {
        clearScreen();
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(0, 0, 320, 320);
        drawBackground();
        // 随机挑选搭档
        if (cancelPending) {
            // Partner roll: a new random partner is picked on every second frame. After 15 picks
            // (about 30 frames) the roll stops, the screen goes modal, and the last pick becomes
            // chosenPartner.
            dialogTimer++;
            if (dialogTimer % 2 == 0) {
                rightFrame = 0;
                enemyId = pickRandomOption();
                blinkCount++;
            }
            if (blinkCount == 15) {
                cancelPending = false;
                isModal = true;
                modalResult = 0;
                chosenPartner = enemyId;
                if (dragging) {
                    playEffect(111);
                }
            }
        }
        drawHeader(cursorY);
        drawBottomBar(0);
        if (!isModal) {
            for (int i = 0; i < 6; i++) {
                int column = 1;
                if (!gameData.isLocked(i)) {
                    column = 0;
                }
                // This slide check sits inside the six-entry loop, so leftX and rightX each move 5
                // pixels per entry, which is 30 per frame. They stop at (320 - half the image
                // width) / 2.
                if (leftX < (320 - downImage.getWidth() / 2) / 2) {
                    leftX += 5;
                } else if (leftX >= (320 - downImage.getWidth() / 2) / 2) {
                    leftDone = true;
                    leftX = (320 - downImage.getWidth() / 2) / 2;
                }
                if (i % 2 == 0) {
                    drawFrame(downImage, leftX, 53 + i * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, i, 1, column);
                }
                if (rightX > (320 - downImage.getWidth() / 2) / 2) {
                    rightX -= 5;
                } else if (rightX <= (320 - downImage.getWidth() / 2) / 2) {
                    rightDone = true;
                    rightX = (320 - downImage.getWidth() / 2) / 2;
                }
                if (i % 2 != 0) {
                    drawFrame(downImage, rightX, 53 + i * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, i, 1, column);
                }
            }
        } else if (isModal) {
            screenGraphics.drawImage(emblemImage, (320 - emblemImage.getWidth()) / 2, 80, 20);
            drawIndexMarkers();
            if (!dragging) {
                // selectMode 3 shows a second button built from optionLabelImage. Other modes show
                // two rows from isStartGameImage, with the selected one redrawn on top.
                if (selectMode == 3) {
                    for (int i = 0; i < 2; i++) {
                        screenGraphics.setClip(0, 0, 320, 320);
                        drawFrame(buttonImage3, (320 - buttonImage3.getWidth()) / 2,
                                230 + i * (buttonImage3.getHeight() / 2 + 5) - 20, buttonImage3.getWidth(),
                                buttonImage3.getHeight() / 2, 1, 1, 0);
                        if (modalResult == i) {
                            drawSelection((320 - buttonImage3.getWidth()) / 2 - 3,
                                    230 + i * (buttonImage3.getHeight() / 2 + 5) - 3 - 20);
                        } else {
                            drawFrame(buttonImage3, (320 - buttonImage3.getWidth()) / 2,
                                    230 + i * (buttonImage3.getHeight() / 2 + 5) - 20, buttonImage3.getWidth(),
                                    buttonImage3.getHeight() / 2, 0, 1, 0);
                        }
                        int frame = 0;
                        if (modalResult == i) {
                            frame = 1;
                        }
                        if (i == 0) {
                            drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                                    233 + i * (isStartGameImage.getHeight() / 2 + 10) - 20,
                                    isStartGameImage.getWidth() / 2, isStartGameImage.getHeight() / 2, frame, 0, 0);
                        } else {
                            // The label sheet holds two frames side by side, and frame selects the
                            // lit half.
                            drawRegion(optionLabelImage, 0 + (frame * optionLabelImage.getWidth() >> 1), 0,
                                    optionLabelImage.getWidth() >> 1, optionLabelImage.getHeight(), 0, 160,
                                    233 + i * (isStartGameImage.getHeight() / 2 + 10) - 20, 17);
                        }
                    }
                    advanceBlink();
                } else {
                    for (int i = 0; i < 2; i++) {
                        drawFrame(buttonImage3, (320 - buttonImage3.getWidth()) / 2,
                                210 + i * (buttonImage3.getHeight() / 2 + 5), buttonImage3.getWidth(),
                                buttonImage3.getHeight() / 2, 0, 1, 0);
                        drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                                213 + i * (isStartGameImage.getHeight() / 2 + 10), isStartGameImage.getWidth() / 2,
                                isStartGameImage.getHeight() / 2, i, 1, 0);
                    }
                    drawFrame(buttonImage3, (320 - buttonImage3.getWidth()) / 2,
                            210 + modalResult * (buttonImage3.getHeight() / 2 + 5), buttonImage3.getWidth(),
                            buttonImage3.getHeight() / 2, 1, 1, 0);
                    drawSelection((320 - buttonImage3.getWidth()) / 2 - 3,
                            210 + modalResult * (buttonImage3.getHeight() / 2 + 5) - 3);
                    drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                            213 + modalResult * (isStartGameImage.getHeight() / 2 + 10),
                            isStartGameImage.getWidth() / 2, isStartGameImage.getHeight() / 2, modalResult, 1, 1);
                    advanceBlink();
                }
            }
        }
        // The current row and the two portraits are drawn only once both slides have reached the
        // centre.
        if (rightDone & leftDone) {
            if (!isModal) {
                if (gameData.isLocked(currentLevel)) {
                    drawFrame(downImage, (320 - downImage.getWidth() / 2) / 2,
                            53 + currentLevel * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, currentLevel, 1, 1);
                } else {
                    drawFrame(downImage, (320 - downImage.getWidth() / 2) / 2,
                            53 + currentLevel * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, currentLevel, 1, 0);
                }
                drawIndexMarkers();
                drawFrame(cursorImage2, (320 - cursorImage2.getWidth() / 2) / 2 - 20,
                        53 + currentLevel * (downImage.getHeight() / 6 + 5) - 5, cursorImage2.getWidth(),
                        cursorImage2.getHeight() / 2, 0, 1, 0);
                drawFrame(cursorImage2, (320 - cursorImage2.getWidth() / 2) / 2 - 13,
                        53 + enemyId * (downImage.getHeight() / 6 + 5) - 5, cursorImage2.getWidth(),
                        cursorImage2.getHeight() / 2, 1, 1, 0);
            }
            screenGraphics.setClip(0, 0, 320, 320);
            screenGraphics.drawImage(cloudImage2, 160 - (cloudImage2.getWidth() + 30),
                    320 - cloudImage2.getHeight() * 5 + 10, 20);
            drawRegion(cloudImage2, 0, 0, cloudImage2.getWidth(), cloudImage2.getHeight(), 2, 190,
                    320 - cloudImage2.getHeight() * 5 + 10, 20);
            drawPortrait(0, 160 - (cloudImage2.getWidth() + 30) + 30, 320 - (cloudImage2.getHeight() << 2) - 10);
            drawPortrait(1, 160 + cloudImage2.getWidth(), 320 - (cloudImage2.getHeight() << 2) - 10);
        }
        // 解锁确认对话框
        if (Store.enabled && waitingConfirm) {
            Host.drawDialog(screenGraphics, 160, 160);
            drawBitmapList(fontBank[7], screenGraphics, 160, 153, 320, 15, 2, 16777215);
            if (keyHit(1114624)) {
                waitingConfirm = false;
                startPurchase();
                playEffect(132);
                return;
            }
            if (keyHit(131072)) {
                waitingConfirm = false;
            }
            return;
        }
        // Keys 260 and 1032 suppress all other input on this screen for that frame.
        if (!keyHit(260) && !keyHit(1032)) {
            if (keyHit(65)) {
                idleTicks = 0;
                // cursorRow2 0 moves through the six characters and wraps between 0 and 5.
                // cursorRow2 3 moves between the two modal buttons. When selectMode is 0,
                // modalResult is pinned at 0.
                if (cursorRow2 == 0) {
                    leftFrame = 0;
                    if (--currentLevel < 0) {
                        currentLevel = 5;
                        return;
                    }
                } else if (cursorRow2 == 3) {
                    if (selectMode == 0) {
                        modalResult = 0;
                        return;
                    }
                    modalResult--;
                    if (modalResult < 0) {
                        modalResult = 1;
                        return;
                    }
                }
            } else if (keyHit(4098)) {
                idleTicks = 0;
                if (cursorRow2 == 0) {
                    leftFrame = 0;
                    if (++currentLevel > 5) {
                        currentLevel = 0;
                        return;
                    }
                } else if (cursorRow2 == 3) {
                    if (selectMode == 0) {
                        modalResult = 0;
                        return;
                    }
                    modalResult++;
                    if (modalResult > 1) {
                        modalResult = 0;
                        return;
                    }
                }
            } else {
                if (keyHit(131072)) {
                    // Cancelling after a confirm does not leave the screen. It rebuilds the
                    // six-entry pool, which restores the entry removed at confirm, and resets the
                    // slide and roll state.
                    if (confirmPending) {
                        optionList = null;
                        initOptions();
                        cancelPending = false;
                        resetState2();
                        return;
                    }
                    if (selectMode == 2) {
                        switchMusic(1, -1);
                        playEffect(67);
                    } else if (selectMode == 3) {
                        playEffect(124);
                    }
                    if (dragging) {
                        dragging = false;
                        switchMusic(1, -1);
                        playEffect(67);
                    }
                    resetSelection();
                    resetState2();
                    return;
                }
                if (keyHit(1114624)) {
                    if (gameData.isLocked(currentLevel)) {
                        if (Store.enabled) {
                            waitingConfirm = true;
                            return;
                        }
                        hudPanel.show(3, (byte) 2);
                        return;
                    }
                    // The first confirm only starts the roll. While the roll is running, isModal
                    // is false, so further confirms do nothing until the modal buttons appear.
                    if (!confirmPending) {
                        cursorRow2 = 3;
                        // Removing the player's own character from the pool before the roll starts
                        // means the random partner can never equal currentLevel. The roll then
                        // runs from the cancelPending branch at the top of this method.
                        removeOption(currentLevel);
                        confirmPending = true;
                        cancelPending = true;
                        idleTicks = 0;
                        return;
                    }
                    if (cursorRow2 == 3 && isModal) {
                        if (modalResult == 0) {
                            // Setting cursorRow2 to -1 makes later up and down keys match neither
                            // branch above.
                            cursorRow2 = -1;
                            resetAll();
                            loadBarX = 0;
                            playEffect(9);
                            return;
                        }
                        blinkFlag = false;
                        audioState = 2;
                        playEffect(71);
                    }
                }
            }
        }
    }

    private void drawEquipMenu(final Graphics g)
    {

        clearScreen();

        g.setColor(16777215);

        g.drawString("\u88c5\u5907\u6280\u80fd\u754c\u9762", 160, 0, 0);


        // 显示装备选项
        final String[] items=new String[]{

                new StringBuffer("1\u88c5\u5907*=").append(gameData.getEquipName(currentLevel, 0)).toString(),
                new StringBuffer("2\u88c5\u59070=").append(gameData.getEquipName(currentLevel, 1)).toString(),
                new StringBuffer("3\u88c5\u5907#=").append(gameData.getEquipName(currentLevel, 2)).toString(),
                new StringBuffer("4\u88c5\u59077=").append(gameData.getSkillName(currentLevel, 0)).toString(),
                new StringBuffer("5\u88c5\u59079=").append(gameData.getSkillName(currentLevel, 1)).toString(),
                "6\u6e05\u7a7a\u5f53\u524d\u4eba\u7269\u88c5\u5907"
        };

        for(byte i=0;i<items.length;i++)
        {

            // Rows sit 18 pixels apart below the title, so the sixth row is at y 108.
            g.drawString(items[i], 0, 18 + i * 18, 0);
        }

        // 按键处理
        if(keyHit(32))
        {
            // Each key toggles one slot of the current character with its own flag value. Key 1024
            // clears all of that character's equipment.
            gameData.toggleEquip(currentLevel, 2, 16384);

        } else if(keyHit(64))
        {
            gameData.toggleEquip(currentLevel, 0, 16);
        } else if(keyHit(128))
        {
            gameData.toggleEquip(currentLevel, 1, 32768);

        } else if(keyHit(256))
        {
            gameData.toggleSkill(currentLevel, 1, 2048);

        } else if(keyHit(512))
        {
            gameData.toggleSkill(currentLevel, 0, 8192);
        } else if(keyHit(1024))
        {
            gameData.clearEquipment(currentLevel);
        } else if(keyHit(131072))
        {
            playEffect(71);
        }


    }

    private void drawScrollPanel(final Graphics g,final int messageIndex,final boolean canSkip)
    {
        // 说明页
        clearScreen();
        final int panelW=Notifier.width(2);

        final int panelH=Notifier.height(2);
        // 绘制滚动边框
        g.setClip(0,55,320,panelH+230-55);

        // The text starts at the bottom of the panel and rises 2 pixels per frame. The returned y
        // is compared with 55, the top of the clip, to detect the end of the scroll.
        final int creditY=drawBitmapList(fontBank[messageIndex], g, 160, panelH + 230 - scrollCol, 210, 20, 2, 15777904);

        // 绘制左边框
        Notifier.drawPanel(2, g, 0,55,0);

        Notifier.drawPanelPart(2,0,0,panelW,panelH,3,0,230,0);

        // 绘制右边框

        Notifier.drawPanel(2, g, panelW + 0,55,0);

        Notifier.drawPanelPart(2,0,0,panelW,panelH,3,panelW + 0,230,0);

        g.setClip(0,0,320,320);


        // 绘制滚动图片

        screenGraphics.drawImage(cornerImage,320 - cornerImage.getWidth(),320-cornerImage.getHeight(),Graphics.TOP|Graphics.LEFT);
        scrollCol+=2;
        // 检查是否滚动结束
        if(creditY < 55)
        {

           scrollCol= 0;
            if(!canSkip)
            {

                playEffect(9);
            } else
            {

                // Stage 0 is raised to 1 and saved only the first time through. exitPending is set
                // only in that case.
                if(GameData.stage == 0)
                {
                   // 进度为0时设为1并保存
                   exitPending = true;

                   GameData.stage =1;
                   GameData.substage = 1;

                   gameData.saveProgress();
                }

                resetRound2();

            }
        }

        // While key 512 is hit, the skip key is ignored.
        if(!keyHit(512))
        {

            if(keyHit(131072))
            {
               scrollCol = 0;
                if(!canSkip)
                {

                    playEffect(9);
                } else
                {

                    if(GameData.stage== 0)
                    {
                        // 进度为0时设为1并保存
                        exitPending = true;

                        GameData.stage =1;
                        GameData.substage = 1;

                        gameData.saveProgress();
                    }

                    resetRound2();

                }

            }
        }

    }


    private void drawChoicePanel()
    {
        // 绘制二选一面板
        clearScreen();
        drawBackground();


        // The backdrop and both buttons shift left together by cameraX.
        setPosition(backdrop2,160-cameraX,160);
        updateScene(2);

        for(int i=0;i<2;i++)
        {

            drawFrame(buttonImage3,(320 -  buttonImage3.getWidth()) / 2 - cameraX,230 + i*((buttonImage3.getHeight()/2)+15) -91,buttonImage3.getWidth(),buttonImage3.getHeight()/2,0,1,0);

            drawFrame(dramStartImage,(320 - dramStartImage.getWidth() / 2) / 2 - cameraX,233 + i*((dramStartImage.getHeight()/2)+22) -91,dramStartImage.getWidth()/2,dramStartImage.getHeight()/2,i,1,0);

        }

        drawFrame(buttonImage3,(320 - buttonImage3.getWidth()) / 2 - cameraX,230 + optionIndex*((buttonImage3.getHeight()/2)+15)-91,buttonImage3.getWidth(),buttonImage3.getHeight()/2,1,1,0);


        drawSelection((320 - buttonImage3.getWidth()) / 2 - 3 - cameraX,230 + optionIndex*((buttonImage3.getHeight()/2)+15)-3-91);


        drawFrame(dramStartImage,(320 - dramStartImage.getWidth() / 2) / 2 - cameraX,233 + optionIndex*((dramStartImage.getHeight()/2)+22)-91,dramStartImage.getWidth()/2,dramStartImage.getHeight()/2,optionIndex,1,1);


        // 绘制算符闪烁
        advanceBlink();


        // 绘制操作方式
        drawBottomBar(0);
        advanceText();

        // The key handlers below only record choiceIndex and call prepareOption. The chosen action
        // runs here, when hasChoice and choiceMade are both set.
        if(hasChoice&&choiceMade)
        {

            setChoice(0);



            switch(choiceIndex)
            {

                case 0:


                    playEffect(67);

                    break;
                case 1:
                    // choiceData is read in pairs, so 8 bytes give 4 entries. choiceChecked starts
                    // all false.
                    choiceCount=choiceData.length>>1;

                    choiceChecked=new boolean[choiceCount];

                    choiceCursor=0;

                    // optionIndex 0 resets cursorPos to 0 and saves. Otherwise cursorPos picks the
                    // pair: 0 gives enemy 2, 1 gives enemy 5, and 2 gives enemy 3. Any other
                    // cursorPos keeps the current currentLevel and enemyId.
                    if(optionIndex==0)
                    {

                        cursorPos=0;
                        gameData.saveProgress();

                        playEffect(72);
                    }
                    else if(cursorPos==0)
                    {
                        gameData.saveProgress();
                        currentLevel = 0;
                        enemyId=2;

                        playEffect(72);

                    }
                    else
                    {

                        if(cursorPos==1)
                        {

                            currentLevel=0;

                            enemyId=5;

                        } else if(cursorPos==2)
                        {

                            currentLevel=0;

                            enemyId=3;
                        }

                        playEffect(9);

                    }

                    resetAll();
                    resetFlags(4);



                    break;
                default:
                    break;

            }

            // After any handled choice, the highlight returns to the first button.
            optionIndex=0;
        }

        if(keyHit(65))
        {

            // optionIndex wraps between 0 and 1 in both directions.
            optionIndex--;

            if(optionIndex<0)

                optionIndex=1;
        } else if(keyHit(4098))
        {

            optionIndex++;

            if(optionIndex>1)

                optionIndex = 0;
        } else if(keyHit(131072))
        {
            pendingAction2=1;
            prepareOption();

            //选项编号

            choiceIndex=0;
        } else if(keyHit(1114624))
        {

            pendingAction2 = 0;
            prepareOption();
           choiceIndex=1;
        }


    }

}
