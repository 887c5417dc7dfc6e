import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the shop and inventory screens. Much of its state is static, so values such as
 * arrowFrame carry over between the two screens.
 */
public final class MainCanvas extends Canvas implements Runnable {
    public static boolean gameRunning = true;
    public static GameData gameData;
    public static Host hudPanel;
    private static AnimationState animState;
    public static Item[] menus;
    static boolean paused;
    static final byte[][] tileData;
    static int frameCount;
    static Button[] animators;
    static short[] offsets;
    private static int dataCount;
    static int scrollX;
    public static int screenWidth;
    static Image bgImage;
    static Image opponentBodyImage;
    static boolean[] buttonHeld2;
    static Graphics screenGraphics;
    private boolean blinkFlag;
    static Image arrowImage;
    private Sprite backdrop2;
    private Image bottomBar;
    private int cameraX;
    private Image arrowImage2;
    private static int audioState;
    private boolean exitPending2;
    private boolean detailMode;
    private Image arrowImage3;
    private int anchorX;
    private int anchorY;
    private int cursorX;
    private int cursorY2;
    private int cellCols;
    private int cellCols2;
    private int cellWidth;
    private int cellHeight;
    private Image infoImage;
    private Image heroItemsBack;
    private Image bagImage;
    private boolean flashing;
    private static int visibleStart;
    private static int scrollBase;
    private Image boxDown;
    private Image flashOverlay;
    private Image flashFrame;
    private int countdown2;
    private boolean buyEnabled;
    private boolean browsing;
    private boolean confirming;
    private int[] cursorPos2;
    private Image headerImage2;
    private Image heroStatusBack;
    private short cooldownA;
    private short cooldownB;
    private byte cursorDir;
    private byte cursorSub;
    private String[] itemTabNames;
    private boolean doneA;
    private boolean doneB;
    private int blinkPhase2;
    private int frameCount2;
    private int menuIndex;
    private static short lastChoice;
    private boolean confirmPending2;
    private static short arrowFrame;
    private static short[] arrowFrames;
    private Image coinImage;
    private Image coinImage2;
    private Image imageC;
    static Image cursorSprite;
    private int listIndex;
    static Image cloudStaticImage;
    static byte[][][] spriteFrames;
    static int textEndX;

    /**
     * Draws cols by rows cells, each cellW + gap apart horizontally and cellH + gap vertically,
     * shifted right by 40 and left by scrollOffset; flashing picks heroItemsBack instead of
     * infoImage.
     */
    private void drawTileGrid(int rows, int cols, int cellW, int cellH, int gap, int color, int scrollOffset) {
        screenGraphics.setColor(16711935);
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (flashing) {
                    screenGraphics.drawImage(heroItemsBack, anchorX + col * cellW + col * gap - scrollOffset + 40, row * cellH + anchorY + row * gap, 20);
                } else {
                    screenGraphics.drawImage(infoImage, anchorX + col * cellW + col * gap - scrollOffset + 40, row * cellH + anchorY + row * gap, 20);
                }
            }
        }
    }

    /**
     * Fills width with tiles half the image width wide: the left half as the first tile, the same
     * half with transform 2 as the last, and the right half in between. An image 20 wide over
     * width 150 gives 15 tiles of 10. With a single tile, only the first piece is drawn; an image
     * narrower than 2 px divides by zero.
     */
    private static void drawTiledImage(Image image, int x, int y, int width, int offset) {
        int count = width / (image.getWidth() / 2);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), 0, x - offset, y, 20);
            } else if (i == count - 1) {
                drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), 2, x + (count - 1) * (image.getWidth() / 2) - offset, y, 20);
            } else {
                drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), 0, x + i * (image.getWidth() / 2) - offset, y, 20);
            }
        }
    }

    /**
     * Draws one spriteFrames entry clipped to the given rectangle, starting at x countdown2 -
     * scrollBase. Callers store the returned x back into countdown2, so the text moves left by
     * scrollBase each frame. With 12 px per entry, once the right end of the text passes left of
     * viewWidth, it restarts at resetValue.
     */
    private int drawScrollingList(Graphics graphics, int listIdx, int viewWidth, int resetValue, int clipX0, int clipY0, int clipW, int clipH, int color) {
        int contentHeight = spriteFrames[listIdx].length * 12;
        // restart the scrolling text once it has moved fully past the view
        if ((visibleStart = (visibleStart = countdown2) - scrollBase) + contentHeight < viewWidth) {
            visibleStart = resetValue;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The previous clip is saved and restored so that drawing after this call is not cut to
        // the strip.
        graphics.setClip(clipX0, clipY0, clipW, clipH);
        drawBitmapList(spriteFrames[listIdx], graphics, visibleStart, clipY0, 1280, 15, 0, 5251090);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return visibleStart;
    }

    /**
     * headerImage2 holds three frames stacked vertically; the shop uses frame 0 and the inventory
     * uses frame 1.
     */
    private void drawHeaderFrame(int x, int y, int frame) {
        drawFrame(headerImage2, x, 45, headerImage2.getWidth(), headerImage2.getHeight() / 3, frame, 1, 0);
    }

    /**
     * Draws the shop screen and handles its input in the same call: slot selection while browsing
     * is set, then list selection while confirming is set.
     */
    private void drawShopScreen() {
        int gold = gameData.getGold();
        clearScreen();
        drawBackground();
        Sprite backdrop = backdrop2;
        drawSprite(backdrop, 160 - cameraX, 160);
        updateScene(0);
        int headerX = (320 - headerImage2.getWidth()) / 2;
        drawHeaderFrame(headerX - cameraX, 45, 0);
        int[] cursorPos = cursorPos2;
        cursorPos[0] = cursorX;
        cursorPos[1] = cursorY2;
        Image heroStatusBack = this.heroStatusBack;
        drawTiledImage(heroStatusBack, 85, 95, 150, cameraX);
        Image boxDown = this.boxDown;
        drawTiledImage(boxDown, 85, 70, 150, cameraX);
        drawTabs(cameraX);
        drawBottomBar(0);
        flashing = false;
        setAnchor(45, 170);
        cellCols2 = 5;
        cellCols = 1;
        int cellCols = this.cellCols;
        int cellCols2 = this.cellCols2;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        drawTileGrid(cellCols, cellCols2, cellWidth, cellHeight, 0, 16711935, cameraX);
        GameData gameData1 = gameData;
        Graphics graphics1 = screenGraphics;
        int anchorX = this.anchorX;
        int anchorY = this.anchorY;
        int cellWidth1 = this.cellWidth;
        int cellHeight1 = this.cellHeight;
        short cooldownB = this.cooldownB;
        gameData1.drawBoard(graphics1, anchorX, anchorY, cellCols, cellCols2, cellWidth1, cellHeight1, 0, cooldownB, 0, cameraX);
        drawSequence(0, 160 - cameraX, 171);

        // choice = row * 2 + column over the two 2x1 grids. cursorSub is the row (0 at y 100, 1
        // below it) and cursorDir is the column (0 at x 50, 1 at x 158), so choice runs from 0 to
        // 3.
        int choice = (cursorSub << 1) + cursorDir;
        if (confirming) {
            if (buyEnabled) {
                // The list entry is the cursor column cooldownA (0 to 4) plus the scroll offset
                // cooldownB; it is drawn only when it indexes itemList.
                int slot = cooldownA + this.cooldownB;
                screenGraphics.setColor(65280);
                Image imageC = this.imageC;
                drawTiledImage(imageC, 90, 223, 140, cameraX);
                if (slot >= 0 && slot < gameData.itemList.size()) {
                    String itemName;
                    // itemList holds item ids as decimal strings; Integer.parseInt throws
                    // NumberFormatException for any other text.
                    int itemId = Integer.parseInt(itemName = (String) gameData.itemList.elementAt(slot));
                    Item item = gameData.findItem(itemId);
                    Graphics graphics2 = screenGraphics;
                    // Descriptions sit at every second spriteFrames index from 134, one per level:
                    // level 1 uses 134 and level 3 uses 138.
                    int animIndex = 134 + ((item.getLevel() - 1) << 1);
                    Image overlaySprite = bottomBar;
                    overlaySprite.getHeight();
                    countdown2 = drawScrollingList(graphics2, animIndex, overlaySprite.getWidth(), 320 - overlaySprite.getWidth(), overlaySprite.getWidth() + 40, 320 - ((overlaySprite.getHeight() / 5) << 2) + 13, 320 - (overlaySprite.getWidth() << 1) - 80, overlaySprite.getHeight() / 5, 5251090);
                }
            }
        } else if (exitPending2) {
            Image imageC = this.imageC;
            drawTiledImage(imageC, 90, 223, 140, cameraX);
            if (gameData.itemSlots[choice] != null) {
                Item item = gameData.itemSlots[choice];
                Graphics graphics2 = screenGraphics;
                int animIndex = 134 + ((item.getLevel() - 1) << 1);
                Image overlaySprite = bottomBar;
                overlaySprite.getHeight();
                countdown2 = drawScrollingList(graphics2, animIndex, overlaySprite.getWidth(), 320 - overlaySprite.getWidth(), overlaySprite.getWidth() + 40, 320 - ((overlaySprite.getHeight() / 5) << 2) + 13, 320 - (overlaySprite.getWidth() << 1) - 80, overlaySprite.getHeight() / 5, 5251090);
            }
        }
        flashing = true;
        setAnchor(50, 100);
        int cellWidth2 = this.cellWidth;
        int cellHeight2 = this.cellHeight;
        drawTileGrid(2, 1, cellWidth2, cellHeight2, 5, 16711935, cameraX);
        setAnchor(158, 100);
        int cellWidth3 = this.cellWidth;
        int cellHeight3 = this.cellHeight;
        drawTileGrid(2, 1, cellWidth3, cellHeight3, 5, 16711935, cameraX);
        if (exitPending2) {
            screenGraphics.setColor(65280);
            // At y 170 and below, the cursor is in the list strip and drawn as an animated arrow;
            // above that, bagImage marks one of the slots.
            if (cursorY2 >= 170) {
                // arrowImage3 holds two frames stacked vertically. arrowFrames lists which one to
                // show, and the static arrowFrame, shared with the inventory screen, advances once
                // per drawn frame and wraps to 0.
                drawRegion(arrowImage3, 0, 0 + (arrowImage3.getHeight() >> 1) * arrowFrames[arrowFrame], arrowImage3.getWidth(), arrowImage3.getHeight() >> 1, 0, cursorX + 40, cursorY2, 20);
                if (++arrowFrame > arrowFrames.length - 1) {
                    arrowFrame = 0;
                }
            } else {
                screenGraphics.drawImage(bagImage, cursorX - 2 + 40, cursorY2 - 2, 20);
            }
            Image coinImage = this.coinImage;
            drawTiledImage(coinImage, 90, 200, 140, cameraX);
            screenGraphics.drawImage(coinImage2, 100, 205, 20);
            drawNumber(cursorSprite, gold, 120, 205, 1, 0, screenGraphics);
        }
        GameData gameData2 = gameData;
        Graphics graphics3 = screenGraphics;
        gameData2.drawOverlay(graphics3, cameraX);
        if (exitPending2) {
            // first pick one of the slots, then pick the list entry that goes into it
            if (browsing) {
                if (isKeyDown(4) | isKeyDown(256)) {
                    // Each key press sets countdown2 to 300, restarting the scrolling description
                    // near x 300.
                    countdown2 = 300;
                    if (cursorX == 50) {
                        cursorX = 158;
                        cursorDir = 1;
                        return;
                    }
                    if (cursorX == 158) {
                        cursorX = 50;
                        cursorDir = 0;
                        return;
                    }
                } else if (isKeyDown(8) | isKeyDown(1024)) {
                    countdown2 = 300;
                    if (cursorX == 50) {
                        cursorX = 158;
                        cursorDir = 1;
                        return;
                    }
                    if (cursorX == 158) {
                        cursorX = 50;
                        cursorDir = 0;
                        return;
                    }
                } else if (isKeyDown(1) | isKeyDown(64)) {
                    countdown2 = 300;
                    if (cursorY2 > 100) {
                        cursorY2 = 100;
                        cursorSub = 0;
                        return;
                    }
                } else if (isKeyDown(2) | isKeyDown(4096)) {
                    countdown2 = 300;
                    if (cursorY2 <= 105 + cellHeight) {
                        cursorY2 = 105 + cellHeight;
                        cursorSub = 1;
                        return;
                    }
                } else {
                    if (isKeyDown(1048576) | isKeyDown(512) | isKeyDown(65536)) {
                        countdown2 = 300;
                        // Choices 0 and 1 form the top row and select 0; choices 2 and 3 select 1.
                        gameData.setChoice((byte) (choice == 0 || choice == 1 ? 0 : 1));
                        cursorX = 45;
                        cursorY2 = 170;
                        browsing = false;
                        confirming = true;
                        return;
                    }
                    if (isKeyDown(131072)) {
                        buyEnabled = false;
                        cursorSub = 0;
                        cursorDir = 0;
                        return;
                    }
                }
            } else if (confirming) {
                if (isKeyDown(4) | isKeyDown(256)) {
                    countdown2 = 300;
                    if (cursorX > 45) {
                        // The cursor moves one cell width at a time and stays between x 45 and x
                        // 165.
                        cursorX -= cellWidth;
                        if (cursorX <= 45) {
                            cursorX = 45;
                        }
                    }
                    // Stepping left past the first column scrolls the list back by one instead;
                    // both counters stop at 0.
                    cooldownA--;
                    if (cooldownA < 0) {
                        cooldownA = 0;
                        this.cooldownB--;
                        if (this.cooldownB < 0) {
                            this.cooldownB = 0;
                            return;
                        }
                    }
                } else if (isKeyDown(8) | isKeyDown(1024)) {
                    countdown2 = 300;
                    if (cursorX >= 45) {
                        cursorX += cellWidth;
                        if (cursorX >= 165) {
                            cursorX = 165;
                        }
                    }
                    // Stepping right past the fifth column scrolls the list forward by one, up to
                    // maxSlot.
                    cooldownA++;
                    if (cooldownA > 4) {
                        cooldownA = 4;
                        this.cooldownB++;
                        short maxSlot;
                        // maxSlot is size - 5, plus one once there are at least five entries. For
                        // example, 8 entries give 3 + 1 = 4, and fewer than five keep it at 0, so
                        // the list cannot scroll.
                        if ((maxSlot = (short) (gameData.itemList.size() - 5)) < 0) {
                            maxSlot = 0;
                        }
                        if (gameData.itemList.size() >= 5) {
                            maxSlot++;
                        }
                        if (this.cooldownB > maxSlot) {
                            this.cooldownB = maxSlot;
                            return;
                        }
                    }
                } else if (!(isKeyDown(1) | isKeyDown(64)) && !(isKeyDown(2) | isKeyDown(4096))) {
                    if (isKeyDown(1048576) | isKeyDown(512) | isKeyDown(65536)) {
                        countdown2 = 300;
                        // Confirming passes the list entry and the slot to moveItem, then resets
                        // cursor, column and scroll, and returns to slot selection.
                        cursorX = 50;
                        cursorY2 = 100;
                        browsing = true;
                        confirming = false;
                        int slot = cooldownA + this.cooldownB;
                        gameData.moveItem(slot, choice);
                        this.cooldownB = 0;
                        cooldownA = 0;
                        cursorSub = 0;
                        cursorDir = 0;
                        return;
                    }
                    if (isKeyDown(131072)) {
                        cursorX = 50;
                        cursorY2 = 100;
                        browsing = true;
                        confirming = false;
                        this.cooldownB = 0;
                        cooldownA = 0;
                        cursorSub = 0;
                        cursorDir = 0;
                    }
                }
            }
        }
    }

    private void animateSlots(int slot, int offset) {
        switch (slot) {
            case 0:
                // Anchor 24 is TOP | RIGHT and 20 is TOP | LEFT, so the two arrows frame the
                // selection from either side. The phase cycles 0, 1, 2, moving them toward each
                // other by up to 2 px before jumping back.
                screenGraphics.drawImage(arrowImage2, 90 + blinkPhase2 + audioState * 50 - offset, 72, 24);
                drawRegion(arrowImage2, 0, 0, arrowImage2.getWidth(), arrowImage2.getHeight(), 2, 125 - blinkPhase2 + audioState * 50 - offset, 72, 20);
                if (blinkPhase2 < 3) {
                    blinkPhase2++;
                    if (blinkPhase2 >= 3) {
                        blinkPhase2 = 0;
                        return;
                    }
                }
                break;
            case 1:
                screenGraphics.drawImage(arrowImage2, 90 + frameCount2 + menuIndex * 48 - offset, 95, 24);
                drawRegion(arrowImage2, 0, 0, arrowImage2.getWidth(), arrowImage2.getHeight(), 2, 130 - frameCount2 + menuIndex * 48 - offset, 95, 20);
                if (frameCount2 < 3) {
                    frameCount2++;
                    if (frameCount2 >= 3) {
                        frameCount2 = 0;
                    }
                }
                break;
        }
    }

    /**
     * Draws the three tab labels, spriteFrames 68 to 70, 49 px apart; with doneA, the selected tab
     * gets flashFrame behind it and its label redrawn in color 0.
     */
    private void drawItemIcons(int offset) {
        screenGraphics.setColor(0);
        for (int i = 0; i < 3; i++) {
            if (doneA && i == menuIndex) {
                Image flashFrame = this.flashFrame;
                drawTiledImage(flashFrame, 54 + i * 49 + 40, 91, 35, cameraX);
            }
            drawBitmapList(spriteFrames[i + 68], screenGraphics, 58 + i * 49 - offset + 40, 95, 40, 15, 0, 10635286);
            if (doneA) {
                if (menuIndex == 0) {
                    drawBitmapList(spriteFrames[68], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                } else if (menuIndex == 1) {
                    drawBitmapList(spriteFrames[69], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                } else if (menuIndex == 2) {
                    drawBitmapList(spriteFrames[70], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                }
            }
        }
        if (doneA && !buyEnabled) {
            animateSlots(1, cameraX);
        }
    }

    /**
     * Draws the inventory screen and handles its input in the same call: the tab row while doneB
     * is set, the item grid while buyEnabled is set, and the trade confirmation while
     * confirmPending2 is set.
     */
    private void drawInventoryScreen() {
        int gold = gameData.getGold();
        short pages;
        // Counts rows of five entries, rounding up only when there is at least one full row: 12
        // entries give 2 + 1 = 3 rows, while 3 entries give 0.
        if ((pages = (short) (gameData.itemList.size() / 5)) != 0 && gameData.itemList.size() % 5 != 0) {
            pages++;
        }
        short maxPage;
        // Three rows are visible, so the top row, counted from 1, may go up to rows - 2. For
        // example, 23 entries give 5 rows and a top row of at most 3, and up to 15 entries keep it
        // at 1.
        if ((maxPage = (short) (pages - 2)) <= 0) {
            maxPage = 1;
        }
        clearScreen();
        drawBackground();
        Sprite backdrop = backdrop2;
        drawSprite(backdrop, 160 - cameraX, 160);
        updateScene(0);
        int headerX = (320 - headerImage2.getWidth()) / 2;
        drawHeaderFrame(headerX - cameraX, 45, 1);
        Image boxDown = this.boxDown;
        drawTiledImage(boxDown, 85, 70, 150, cameraX);
        drawTabs(cameraX);
        Image flashOverlay = this.flashOverlay;
        drawTiledImage(flashOverlay, 82, 105, 155, cameraX);
        drawItemIcons(cameraX);
        setAnchor(44, 110);
        cellCols2 = 5;
        cellCols = 3;
        int cellCols = this.cellCols;
        int cellCols2 = this.cellCols2;
        drawTileGrid(cellCols, cellCols2, 30, 26, 0, 16711935, cameraX);
        drawBottomBar(0);
        if (detailMode) {
            Image coinImage = this.coinImage;
            drawTiledImage(coinImage, 90, 195, 140, cameraX);
            Graphics graphics1 = screenGraphics;
            Image coinImage2 = this.coinImage2;
            graphics1.drawImage(coinImage2, 60 - cameraX + 40, 199, 20);
            Image imageC = this.imageC;
            drawTiledImage(imageC, 90, 223, 140, cameraX);
            Image cursorSprite1 = cursorSprite;
            drawNumber(cursorSprite1, gold, 80 - cameraX + 40, 200, 1, 0, screenGraphics);
        }
        GameData gameData1 = gameData;
        Graphics graphics1 = screenGraphics;
        int anchorX = this.anchorX;
        int anchorY = this.anchorY;
        int cellCols1 = this.cellCols;
        int cellCols21 = this.cellCols2;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        // lastChoice is a top row counted from 1, so the board is drawn scrolled by lastChoice - 1
        // rows of five.
        int i2 = lastChoice - 1;
        gameData1.drawBoard(graphics1, anchorX, anchorY, cellCols1, cellCols21, cellWidth, cellHeight, 0, 0, i2, cameraX);
        Item item;
        if (buyEnabled) {
            // list position under the cursor on the current page
            listIndex = (cursorX - 44) / cellWidth + (cursorY2 - 110) / infoImage.getHeight() * 5 + (lastChoice - 1) * 5;
            // With the cursor two cells right and one row down and top row 2, listIndex is 2 + 5 +
            // 5 = 12; positions past the end of the list draw no text.
            if (listIndex < gameData.itemList.size()) {
                String itemName;
                int itemId = Integer.parseInt(itemName = (String) gameData.itemList.elementAt(listIndex));
                Item item1 = gameData.findItem(itemId);
                Graphics graphics2 = screenGraphics;
                int animIndex2 = 134 + ((item1.getLevel() - 1) << 1);
                Image overlaySprite2 = bottomBar;
                overlaySprite2.getHeight();
                countdown2 = drawScrollingList(graphics2, animIndex2, overlaySprite2.getWidth(), 320 - overlaySprite2.getWidth(), overlaySprite2.getWidth() + 40, 320 - ((overlaySprite2.getHeight() / 5) << 2) + 13, 320 - (overlaySprite2.getWidth() << 1) - 80, overlaySprite2.getHeight() / 5, 5251090);
            }
            drawRegion(arrowImage3, 0, 0 + (arrowImage3.getHeight() >> 1) * arrowFrames[arrowFrame], arrowImage3.getWidth(), arrowImage3.getHeight() >> 1, 0, cursorX + 40, cursorY2, 20);
            if (++arrowFrame > arrowFrames.length - 1) {
                arrowFrame = 0;
            }
        }
        // The detail panel shows the 20000 price only for type 4 entries, the only ones the
        // confirm step can trade.
        if (confirmPending2 && listIndex < gameData.itemList.size()) {
            String itemName;
            int itemId = Integer.parseInt(itemName = (String) gameData.itemList.elementAt(listIndex));
            item = gameData.findItem(itemId);
            Item item1 = item;
            Graphics graphics2 = screenGraphics;
            animators[19].setBounds(0, 5, 160, 160, false, false);
            int a1 = item1.drawDescription(graphics2, 160, 100, 320, 2, 16729173);
            a1 += 15;
            int i3 = 0;
            int i4 = 0;
            int i5 = 124;
            int i6 = a1 + 12;
            int i7 = 96;
            drawBitmapList(spriteFrames[134 + ((item1.getLevel() - 1) << 1)], graphics2, 96, i6, 124, 15, 0, 0);
            if (item1.getType() == 4) {
                drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight() >> 1, 0, 93, 213 - (arrowImage.getHeight() >> 1), 0);
                drawRegion(arrowImage, 0, arrowImage.getHeight() >> 1, arrowImage.getWidth(), arrowImage.getHeight() >> 1, 0, 227 - arrowImage.getWidth(), 213 - (arrowImage.getHeight() >> 1), 0);
                int a3 = drawBitmapList(spriteFrames[2], graphics2, 160, 170, 320, 15, 2, 0);
                a3 += 15;
                drawNumber(cursorSprite, 20000, 160, a3, 1, 2, graphics2);
            }
        }
        if (detailMode && doneA) {
            if (doneB) {
                // 260 is 4 | 256, the same two bits the shop tests one at a time for this
                // direction; 1032, 65 and 4098 likewise join 8 | 1024, 1 | 64 and 2 | 4096.
                if (isKeyDown(260)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                        return;
                    }
                    applyChoice();
                    return;
                }
                if (isKeyDown(1032)) {
                    menuIndex++;
                    if (menuIndex > itemTabNames.length - 1) {
                        menuIndex = itemTabNames.length - 1;
                        return;
                    }
                    applyChoice();
                    return;
                }
                // 1053186 joins the confirm bits 1048576 | 512 with 4096 | 2, so either confirming
                // or pressing down leaves the tab row for the item grid.
                if (isKeyDown(1053186)) {
                    countdown2 = 300;
                    doneB = false;
                    buyEnabled = true;
                    return;
                }
                if (isKeyDown(131072)) {
                    doneA = false;
                    detailMode = false;
                    return;
                }
            } else if (buyEnabled) {
                // Left and right wrap across the five columns, from x 44 to 44 + 4 cell widths,
                // instead of stopping.
                if (isKeyDown(260)) {
                    countdown2 = 300;
                    cursorX -= cellWidth;
                    if (cursorX < 44) {
                        cursorX = 44 + (cellWidth << 2);
                        return;
                    }
                } else if (isKeyDown(1032)) {
                    countdown2 = 300;
                    cursorX += cellWidth;
                    if (cursorX > 44 + (cellWidth << 2)) {
                        cursorX = 44;
                        return;
                    }
                } else if (isKeyDown(65)) {
                    countdown2 = 300;
                    // Up moves the cursor within the visible rows first and scrolls only from the
                    // top row; lastChoice never drops below 1.
                    if (cursorY2 > 110) {
                        cursorY2 -= infoImage.getHeight();
                        return;
                    }
                    if (--lastChoice <= 0) {
                        lastChoice = 1;
                        return;
                    }
                } else if (isKeyDown(4098)) {
                    countdown2 = 300;
                    // Down moves the cursor to the third visible row at most, then scrolls, capped
                    // at maxPage.
                    if (cursorY2 < 110 + (infoImage.getHeight() << 1)) {
                        cursorY2 += infoImage.getHeight();
                        return;
                    }
                    if (++lastChoice >= maxPage) {
                        lastChoice = maxPage;
                        return;
                    }
                } else if (isKeyDown(1114624)) {
                    // 1114624 is 1048576 | 65536 | 512, the confirm bits the shop tests
                    // separately; only an entry inside the list opens the confirmation.
                    countdown2 = 300;
                    if (listIndex < gameData.itemList.size()) {
                        confirmPending2 = true;
                        buyEnabled = false;
                        return;
                    }
                } else if (!isKeyDown(65536) && isKeyDown(131072)) {
                    // Back leaves the grid for the tab row only while 65536 is not held, and it
                    // resets the cursor and the top row.
                    doneB = true;
                    buyEnabled = false;
                    cursorX = 44;
                    cursorY2 = 110;
                    lastChoice = 1;
                    return;
                }
            } else if (confirmPending2) {
                if (isKeyDown(1114624)) {
                    if (listIndex < gameData.itemList.size()) {
                        String itemName;
                        int itemId = Integer.parseInt(itemName = (String) gameData.itemList.elementAt(listIndex));
                        if ((item = gameData.findItem(itemId)).getType() == 4) {
                            // Only type 4 entries can be traded, and only when their category is
                            // unlocked; the price matches the 20000 shown in the detail panel.
                            byte category = item.getCategory();
                            if (gameData.isUnlocked(category)) {
                                // trading costs 20000 gold
                                if (gameData.getGold() >= 20000) {
                                    // Gold is taken and the traded entry removed before its
                                    // replacement is added; the replacement is looked up through
                                    // itemIndexTable at category - 1, so categories count from 1.
                                    gameData.spendGold(20000);
                                    gameData.removeItem(itemId);
                                    int i3 = GameData.itemIndexTable[category - 1] - 1;
                                    Item item1 = menus[i3];
                                    gameData.addItem(item1);
                                    hudPanel.showNotice(category + 49, (byte) 1);
                                    hudPanel.showItemMessage(item1.getIconId(), 1, (byte) 1);
                                    applyChoice();
                                    if (blinkFlag && hasFlag(4)) {
                                        gameData.changed = true;
                                    }
                                    // Saving happens after every successful trade, whether or not
                                    // changed was set.
                                    gameData.saveData();
                                    gameData.refreshData();
                                } else {
                                    // Message 0 is shown when gold is short and message 3 when the
                                    // category is locked; neither path changes the inventory.
                                    hudPanel.showMessage(0, (byte) 1);
                                }
                            } else {
                                hudPanel.showMessage(3, (byte) 1);
                            }
                        }
                    }
                    // Any confirm press ends the confirmation and returns to grid browsing, even
                    // when no trade took place.
                    confirmPending2 = false;
                    buyEnabled = true;
                }
                if (isKeyDown(131072)) {
                    confirmPending2 = false;
                    buyEnabled = true;
                }
            }
        }
    }
}
