import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean aoAlpha = true;
    public static GameData gameData;
    public static Host hudPanel;
    private static AnimationState characterAnim;
    public static Item[] menus;
    private static AssetLoader introAnim;
    private static AssetLoader currentMenu;
    static boolean toggleState;
    private static String[] optionTexts;
    static final byte[][] miscData;
    static int gameMode;
    public static Entry[] entries;
    static Entity[] entities;
    static short[] queueBuffer;
    private static int entityCount;
    static short[] auxShorts;
    private static short[] registers;
    private static int conditionWord;
    private static short[] variableTable;
    private static int[] intTable;
    private static int intCursor;
    private static byte[] checksum;
    static int currentDelay;
    static int spriteCategory;
    public static int paramValue;
    static Image foregroundImage;
    static Image backgroundImage;
    static short currentId;
    static byte[][] scriptData;
    static int hideSwapCost;
    static int disperse;
    static boolean overlayVisible;
    static boolean[] lastKeys;
    static int currentState;
    private static int pendingAction;
    static Graphics graphics;
    private int tickCount;
    private boolean questShop;
    private Sprite backdrop2;
    private Image descFrameImage;
    private int slideOffset;
    private int menuOffset;
    private static int textOffset;
    private boolean showCursor;
    private Image arrowImage;
    private Image tabImage;
    private boolean inputEnabled;
    private Image selectorImage;
    private int gridX;
    private int gridY;
    private int cursorX;
    private int cursorY2;
    private int gridRows;
    private int gridColumns;
    private int cellWidth;
    private int cellHeight;
    private Image infoImage;
    private Image titleFrameImage;
    private Image gridFrameImage;
    private int descScroll;
    private boolean buyEnabled;
    private Image titleImage;
    private String[] categoryNames;
    private boolean choosingCategory;
    private int categoryIndex;
    private static short lastChoice;
    private static short selectorFrame;
    private static short[] selectorFrames;
    private static boolean inSelection;
    private Image modeImage;
    private boolean choosingMode;
    private boolean showingDetail;
    private boolean showingGrid;
    private boolean showArrow;
    private int arrowOffsetY;
    private boolean buyMode;
    private int arrowOffsetX;
    private Image moneyFrameImage;
    private Image moneyIcon;
    private Image bottomFrameImage;
    private Image panelFrameImage;
    static Image digitsImage;
    private int listIndex;
    static Image propsImage;
    private static Vector itemNames;
    private static short[][] tableData;
    private static byte[] entryFlags;
    static byte[][][] texts;
    private static DataInputStream resourceStream;

    // 兑换商店：绘制与按键处理
    private void updatePayShop() {
        int money = gameData.getMoney();
        clearScreen();
        drawBackground();
        drawSprite(backdrop2, 160 - slideOffset, 160);
        drawHeader(0);
        int titleX = (320 - titleImage.getWidth()) / 2;
        drawTitle(titleX - slideOffset, 45, 1);
        drawPanel(titleFrameImage, 85, 70, 150, slideOffset);
        if (showCursor) {
            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    graphics.setColor(16711680);
                    drawImageStrip(tabImage, 105 - slideOffset + 40, 72, tabImage.getWidth() / 2,
                            tabImage.getHeight() / 3, 1, 1, 0);
                }
            }
        }
        drawPanel(gridFrameImage, 82, 105, 155, slideOffset);
        setGridOrigin(44, 110);
        this.gridColumns = 5;
        this.gridRows = 3;
        drawGrid(gridRows, gridColumns, 30, 26, 0, 16711935, slideOffset);
        drawItemGrid(graphics, gridX, gridY, gridRows, gridColumns, 30, 26, 0);
        drawSoftKeys(0);
        drawPanel(moneyFrameImage, 90, 195, 140, slideOffset);
        graphics.drawImage(moneyIcon, 60 - slideOffset + 40, 199, 20);
        drawPanel(bottomFrameImage, 90, 223, 140, slideOffset);
        drawNumber(digitsImage, money, 80 - slideOffset + 40, 200, 1, 0, graphics);
        if (buyEnabled) {
            // Grid cell under the cursor, plus five items per step of lastChoice. Cells are
            // cellWidth wide and infoImage.getHeight() tall, starting at (44, 110). For example,
            // the third column of the second row with lastChoice 1 gives 2 + 1 * 5 + 0 = 7.
            listIndex = (cursorX - 44) / cellWidth + (cursorY2 - 110) / infoImage.getHeight() * 5 + (lastChoice - 1) * 5;
            drawRegion(selectorImage, 0, (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrame],
                    selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, cursorX - slideOffset + 40, cursorY2, 20);
            // selectorImage holds two frames stacked vertically. selectorFrames picks one per
            // drawn frame and wraps at its end.
            if (++selectorFrame > selectorFrames.length - 1) {
                selectorFrame = 0;
            }
        } else if (inSelection) {
            graphics.setColor(11259375);
            drawSprite(this.backdrop2, 160, 145);
            Host.drawBox(graphics, 160, 140);
            // itemNames holds menus indexes as decimal strings, parsed again on every use.
            Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            graphics.drawImage(infoImage, 80, 127, 20);
            item.drawIcon(82, 129, slideOffset);
            drawText(texts[188], graphics, infoImage.getWidth() + 5 + (cellWidth << 1) + 40, infoImage.getHeight() * 5 + 5,
                    40, textOffset, 0, 16777215);
            item.drawInfo(graphics, infoImage.getWidth() + 5 + (cellWidth << 2) - 20 + 40, infoImage.getHeight() * 5 + 5,
                    320, 0, 16711680);
        }
        // A description is drawn only while the cursor is on a listed item.
        if (listIndex >= 0 && listIndex < itemNames.size()) {
            Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            // The shift binds looser than the minus, so the first argument is 134 + (grade - 1) *
            // 2. Grade 1 gives 134 and grade 3 gives 138.
            descScroll = drawDescription(graphics, 134 + (item.getGrade() - 1 << 1), descFrameImage.getWidth(),
                    320 - descFrameImage.getWidth(), descFrameImage.getWidth() + 40,
                    320 - (descFrameImage.getHeight() / 5 << 2) + 13, 320 - (descFrameImage.getWidth() << 1) - 80,
                    descFrameImage.getHeight() / 5, 5251090);
        }
        updateKeys();
        // 付费完成后发放道具
        if (NetworkService.isPaid() && !NetworkService.getInstance().isBusy()) {
            Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            if (item.getType() == 3) {
                hudPanel.showMessage(item.getId(), 1, (byte) 1);
                gameData.addItem(item);
                hudPanel.showMessage(15, 10000, (byte) 1);
                gameData.addMoney(10000);
            } else if (item.getType() == 5) {
                if (item.getSubType() == 0) {
                    DeviceFlags.unlockState = 1;
                    hudPanel.showMessage(14, (byte) 1);
                } else if (item.getSubType() == 1) {
                    gameData.addMoney(20000);
                    hudPanel.showMessage(15, 20000, (byte) 1);
                }
            }
            // The paid flag is cleared before saving, so the next frame does not grant the same
            // goods again.
            NetworkService.setPaid(false);
            // In state 131 with flag 4 set, a completed payment also sets questFlag.
            if (currentState == 131 && hasFlag(4)) {
                gameData.questFlag = true;
            }
            gameData.save();
            gameData.refresh();
            inSelection = false;
            buyEnabled = true;
            return;
        }
        // While a network request is running, only the request is advanced and all shop keys are
        // ignored.
        if (NetworkService.getInstance().isBusy()) {
            NetworkService.getInstance().update();
            return;
        }
        if (buyEnabled) {
            if (isKeyDown(260)) {
                descScroll = 300;
                this.cursorX -= cellWidth;
                // Horizontal movement wraps across the five columns, from x = 44 to 44 + 4 *
                // cellWidth.
                if (this.cursorX < 44) {
                    this.cursorX = 44 + (cellWidth << 2);
                    return;
                }
            } else if (isKeyDown(1032)) {
                descScroll = 300;
                this.cursorX += cellWidth;
                // Moving past the fifth column wraps back to the first.
                if (this.cursorX > 44 + (cellWidth << 2)) {
                    this.cursorX = 44;
                    return;
                }
            } else if (isKeyDown(65)) {
                descScroll = 300;
                // Within the three visible rows the cursor moves one row of infoImage height. At
                // the top row, lastChoice steps back instead, never below 1.
                if (cursorY2 > 110) {
                    cursorY2 -= infoImage.getHeight();
                    return;
                }
                if (--lastChoice <= 0) {
                    lastChoice = 1;
                    return;
                }
            } else if (isKeyDown(4098)) {
                descScroll = 300;
                // The bottom row starts at 110 plus two row heights.
                if (cursorY2 < 110 + (infoImage.getHeight() << 1)) {
                    cursorY2 += infoImage.getHeight();
                    return;
                }
                if (++lastChoice >= 0) {
                    lastChoice = 0;
                    return;
                }
            } else if (isKeyDown(1114624)) {
                descScroll = 300;
                // Confirm opens the detail view only on a cell that holds a listed item.
                if (listIndex < itemNames.size()) {
                    inSelection = true;
                    buyEnabled = false;
                    return;
                }
            } else if (isKeyDown(131072)) {
                inSelection = false;
                buyEnabled = false;
                this.cursorX = 44;
                cursorY2 = 110;
                lastChoice = 1;
                if (pendingAction == 10) {
                    if (hasFlag(4)) {
                        playMusic(4 + disperse, -1);
                    } else if (hasFlag(1)) {
                        playMusic(4 + hideSwapCost, -1);
                    }
                    aoAlpha = true;
                    updateCombo(this.backdrop2.linked);
                }
                runPendingAction(pendingAction);
                return;
            }
        } else if (inSelection) {
            if (isKeyDown(1114624)) {
                if (listIndex >= 0 && listIndex < itemNames.size()) {
                    Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                    if (item.getType() == 3) {
                        if (item.getSubType() == 0) {
                            byte kind = item.getKind();
                            if (gameData.hasRoom(kind)) {
                                // A nonzero request result starts payment and returns. Every other
                                // path, including a full bag, falls through to completePurchase
                                // below.
                                if (NetworkService.getInstance().request(1) != 0) {
                                    NetworkService.getInstance().start(1);
                                    return;
                                }
                            } else {
                                hudPanel.showMessage(3, (byte) 1);
                            }
                        }
                    } else if (item.getType() == 5) {
                        if (item.getSubType() == 0) {
                            // unlockState 1 is what a paid type 5, subtype 0 item sets, so buying
                            // it again only shows message 14.
                            if (DeviceFlags.unlockState != 1) {
                                if (NetworkService.getInstance().request(2) != 0) {
                                    NetworkService.getInstance().start(2);
                                    return;
                                }
                            } else {
                                hudPanel.showMessage(14, (byte) 1);
                            }
                        } else if (item.getSubType() == 1 && NetworkService.getInstance().request(3) != 0) {
                            NetworkService.getInstance().start(3);
                            return;
                        }
                    }
                    completePurchase();
                    return;
                }
            } else if (isKeyDown(131072)) {
                inSelection = false;
                buyEnabled = true;
            }
        }
    }

    /**
     * The pay shop opens on the top-left cell, with the detail view closed and shop list 6 loaded.
     */
    private void initPayShop() {
        buyEnabled = true;
        descScroll = 300;
        cursorX = 44;
        cursorY2 = 110;
        tickCount = 0;
        menuOffset = 0;
        setScrollState(0);
        inSelection = false;
        loadShopList(6);
    }

    // 买卖商店：绘制与按键处理
    private void updateShop() {
        int money = gameData.getMoney();
        // This stays 0 in buy mode, where the grid never pages.
        short pageCount = 0;
        if (!buyMode) {
            short pages;
            // Row count for the sell grid, which shows five items per row. Size / 5 is bumped by
            // one unless it is zero or the size is a multiple of 15. Then pageCount = pages - 2,
            // never below 1. For example, 23 items give 4 + 1 = 5 and pageCount 3, while 30 items
            // give 6 and pageCount 4.
            if ((pages = (short) (gameData.inventory.size() / 5)) != 0 && gameData.inventory.size() % 15 != 0) {
                pages++;
            }
            if ((pageCount = (short) (pages - 2)) <= 0) {
                pageCount = 1;
            }
        }
        clearScreen();
        drawBackground();
        drawSprite(backdrop2, 160 - slideOffset, 160);
        drawHeader(0);
        int titleX = (320 - titleImage.getWidth()) / 2;
        drawTitle(titleX - slideOffset, 45, 2);
        drawPanel(titleFrameImage, 85, 70, 150, slideOffset);
        drawTabs(slideOffset);
        if (!choosingMode) {
            drawCategories(slideOffset);
            if (showingGrid) {
                drawPanel(gridFrameImage, 82, 105, 155, slideOffset);
                setGridOrigin(44 - slideOffset, 110);
                this.gridColumns = 5;
                this.gridRows = 3;
                drawGrid(gridRows, gridColumns, 30 - slideOffset, 26, 0, 16711935, slideOffset);
                if (buyMode) {
                    drawItemGrid(graphics, this.gridX, this.gridY, this.gridRows, this.gridColumns, 30, 26, 0);
                } else {
                    gameData.drawInventory(graphics, this.gridX, this.gridY, this.gridRows, this.gridColumns,
                            this.cellWidth, this.cellHeight, 0, 0, lastChoice - 1, slideOffset);
                }
                if (buyEnabled) {
                    // The shop grid ignores lastChoice, so only the first 15 listed items can be
                    // selected here.
                    listIndex = (cursorX - 44) / this.cellWidth + (cursorY2 - 110) / infoImage.getHeight() * 5;
                    graphics.setColor(65280);
                    drawRegion(selectorImage, 0, (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrame],
                            selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, cursorX + 40, cursorY2, 20);
                    if (++selectorFrame > selectorFrames.length - 1) {
                        selectorFrame = 0;
                    }
                    drawPanel(bottomFrameImage, 90, 223, 140, slideOffset);
                    if (buyMode) {
                        if (listIndex >= 0 && listIndex < itemNames.size()) {
                            Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                            descScroll = drawDescription(graphics, 134 + (item.getGrade() - 1 << 1),
                                    descFrameImage.getWidth(), 320 - descFrameImage.getWidth(),
                                    descFrameImage.getWidth() + 40, 320 - (descFrameImage.getHeight() / 5 << 2) + 13,
                                    320 - (descFrameImage.getWidth() << 1) - 80, descFrameImage.getHeight() / 5,
                                    5251090);
                        }
                    } else {
                        listIndex += (pageCount - 1) * 5;
                        if (listIndex < gameData.inventory.size()) {
                            int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                            Item item = gameData.getInventoryItem(index);
                            drawDescription(graphics, 134 + (item.getGrade() - 1 << 1), descFrameImage.getWidth(),
                                    320 - descFrameImage.getWidth(), descFrameImage.getWidth() + 40,
                                    320 - (descFrameImage.getHeight() / 5 << 2) + 13 + 45,
                                    320 - (descFrameImage.getWidth() << 1) - 80, descFrameImage.getHeight() / 5,
                                    5251090);
                        }
                    }
                }
            }
            if (showingDetail) {
                graphics.setColor(11259375);
                drawSprite(this.backdrop2, 160, 145);
                Host.drawBox(graphics, 160, 150);
                Item item;
                int price;
                if (buyMode) {
                    item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                    price = item.getPrice();
                } else {
                    int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                    item = gameData.getInventoryItem(index);
                    // 卖出价为原价的十分之一
                    price = item.getPrice() / 10;
                }
                graphics.drawImage(infoImage, 80, 137, 20);
                item.drawIcon(82, 137, slideOffset);
                drawText(texts[188], graphics, infoImage.getWidth() + 5 + (this.cellWidth << 1) + 40,
                        infoImage.getHeight() * 5 + 4, 40, textOffset, 0, 5251090);
                drawText(texts[189], graphics, infoImage.getWidth() + 5 + (this.cellWidth << 1) + 40,
                        infoImage.getHeight() * 5 + 5 + this.cellHeight - 6, 40, textOffset, 0, 5251090);
                item.drawInfo(graphics, infoImage.getWidth() + 5 + (this.cellWidth << 2) - 20 + 40,
                        infoImage.getHeight() * 5 + 4, 320, 0, 16711680);
                int priceX = infoImage.getWidth() + 5 + (this.cellWidth << 2);
                drawNumber(digitsImage, price, priceX - slideOffset + 20, infoImage.getHeight() * 5 + this.cellHeight, 1,
                        0, graphics);
            }
        }
        drawSoftKeys(0);
        if (choosingMode) {
            drawPanel(panelFrameImage, 115, 100, 80, slideOffset);
            drawPanel(panelFrameImage, 85, 180, 150, slideOffset);
            drawImageStrip(modeImage, (320 - modeImage.getWidth()) / 2 - slideOffset, 110, modeImage.getWidth(),
                    modeImage.getHeight() / 2, 0, 1, 0);
            drawImageStrip(modeImage, (320 - modeImage.getWidth()) / 2 - slideOffset, 140, modeImage.getWidth(),
                    modeImage.getHeight() / 2, 1, 1, 0);
            if (showArrow) {
                drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
                        85 + arrowOffsetX + 40, 115 + arrowOffsetY, 20);
                // The arrow nudges right one pixel per frame over offsets 0 to 3, then snaps back
                // to 0.
                if (arrowOffsetX < 4) {
                    arrowOffsetX++;
                    if (arrowOffsetX >= 4) {
                        arrowOffsetX = 0;
                    }
                }
            }
        }
        if (inputEnabled) {
            if (choosingMode) {
                // 选择买入或卖出
                if (isKeyDown(65)) {
                    arrowOffsetY = 0;
                } else if (isKeyDown(4098)) {
                    arrowOffsetY = this.modeImage.getHeight() / 2 + 10;
                } else if (isKeyDown(1114624)) {
                    // arrowOffsetY is either 0 (the first strip, buy) or half the mode image
                    // height plus 10 (the second strip, sell). Any other value confirms nothing.
                    if (arrowOffsetY == this.modeImage.getHeight() / 2 + 10) {
                        choosingMode = false;
                        showingGrid = true;
                        choosingCategory = true;
                        buyMode = false;
                        // Selling always starts on category 0, which matches the filter
                        // selectCategory applies for index 0.
                        gameData.filterInventory((byte) 0);
                        lastChoice = 1;
                        categoryIndex = 0;
                    } else if (arrowOffsetY == 0) {
                        choosingMode = false;
                        showingGrid = true;
                        choosingCategory = true;
                        buyMode = true;
                        categoryIndex = 0;
                    }
                } else if (isKeyDown(131072)) {
                    showArrow = false;
                    inputEnabled = false;
                }
            } else if (choosingCategory) {
                // The index is clamped at 0. A list or filter is reloaded only when the index
                // actually moved.
                if (isKeyDown(260)) {
                    categoryIndex--;
                    if (categoryIndex < 0) {
                        categoryIndex = 0;
                    } else if (buyMode) {
                        if (categoryIndex == 0) {
                            // Categories 0, 1 and 2 map to shop lists 0, 1 and 4 when buying, and
                            // to inventory filters 0, 1 and 5 when selling.
                            loadShopList(0);
                        } else if (categoryIndex == 1) {
                            loadShopList(1);
                        } else if (categoryIndex == 2) {
                            loadShopList(4);
                        }
                    } else {
                        selectCategory();
                    }
                } else if (isKeyDown(1032)) {
                    categoryIndex++;
                    // The index is clamped at the last category name.
                    if (categoryIndex > categoryNames.length - 1) {
                        categoryIndex = categoryNames.length - 1;
                    } else if (buyMode) {
                        if (categoryIndex == 0) {
                            loadShopList(0);
                        } else if (categoryIndex == 1) {
                            loadShopList(1);
                        } else if (categoryIndex == 2) {
                            loadShopList(4);
                        }
                    } else {
                        selectCategory();
                    }
                } else if (isKeyDown(1053186)) {
                    descScroll = 300;
                    buyEnabled = true;
                    choosingCategory = false;
                    setCursor(44, 110);
                } else if (isKeyDown(131072)) {
                    choosingMode = true;
                    choosingCategory = false;
                }
            } else if (buyEnabled) {
                if (isKeyDown(260)) {
                    descScroll = 300;
                    cursorX -= this.cellWidth;
                    if (cursorX < 44) {
                        cursorX = 44 + (this.cellWidth << 2);
                    }
                } else if (isKeyDown(1032)) {
                    descScroll = 300;
                    cursorX += this.cellWidth;
                    if (cursorX > 44 + (this.cellWidth << 2)) {
                        cursorX = 44;
                    }
                } else if (isKeyDown(65)) {
                    descScroll = 300;
                    if (cursorY2 > 110) {
                        cursorY2 -= infoImage.getHeight();
                    } else if (!buyMode && --lastChoice <= 0) {
                        lastChoice = 1;
                    }
                } else if (isKeyDown(4098)) {
                    descScroll = 300;
                    if (cursorY2 < 110 + (infoImage.getHeight() << 1)) {
                        cursorY2 += infoImage.getHeight();
                    } else if (!buyMode && ++lastChoice >= pageCount) {
                        lastChoice = pageCount;
                    }
                } else if (isKeyDown(1114624)) {
                    descScroll = 300;
                    if (buyMode) {
                        if (listIndex >= 0 && listIndex < itemNames.size()) {
                            showingDetail = true;
                            buyEnabled = false;
                            showingGrid = false;
                        }
                    } else if (listIndex >= 0 && listIndex < gameData.inventory.size()) {
                        showingDetail = true;
                        buyEnabled = false;
                        showingGrid = false;
                    }
                } else if (!isKeyDown(65536) && isKeyDown(131072)) {
                    buyEnabled = false;
                    choosingCategory = true;
                    lastChoice = 1;
                }
            } else if (showingDetail) {
                if (isKeyDown(1114624)) {
                    showingDetail = false;
                    showingGrid = true;
                    buyEnabled = true;
                    if (buyMode) {
                        Item item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                        // When canBuy is false, nothing happens and no message is shown. The item
                        // is added before the money is spent, and both happen before save.
                        if (gameData.canBuy(item)) {
                            if (gameData.getMoney() >= item.getPrice()) {
                                gameData.addItem(item);
                                gameData.spendMoney(item.getPrice());
                                hudPanel.showMessage(item.getId(), 1, (byte) 1);
                                if (questShop && hasFlag(4)) {
                                    gameData.questFlag = true;
                                }
                                gameData.save();
                            } else {
                                hudPanel.showMessage(0, (byte) 1);
                            }
                        }
                    } else {
                        int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                        Item item;
                        // A price of -1 marks an item that cannot be sold.
                        if ((item = gameData.getInventoryItem(index)).getPrice() != -1) {
                            gameData.addMoney(item.getPrice() / 10);
                            gameData.removeItem(index);
                            if (questShop && hasFlag(4)) {
                                gameData.questFlag = true;
                            }
                            gameData.save();
                        } else {
                            hudPanel.showMessage(1, (byte) 1);
                        }
                        // Selling changes the inventory, so the list is refiltered and the cursor
                        // returns to the first cell to keep listIndex inside the new list.
                        selectCategory();
                        setCursor(44, 110);
                    }
                } else if (isKeyDown(131072)) {
                    showingDetail = false;
                    buyEnabled = true;
                    showingGrid = true;
                }
            }
        }
        graphics.setColor(65280);
        drawPanel(moneyFrameImage, 90, 195, 140, slideOffset);
        graphics.drawImage(moneyIcon, 60 - slideOffset + 40, 199, 20);
        drawNumber(digitsImage, money, 80 - slideOffset + 40, 200, 1, 0, graphics);
    }

    // 按当前分类筛选背包道具
    private void selectCategory() {
        if (categoryIndex == 0) {
            gameData.filterInventory((byte) 0);
            return;
        }
        if (categoryIndex == 1) {
            gameData.filterInventory((byte) 1);
            return;
        }
        if (categoryIndex == 2) {
            gameData.filterInventory((byte) 5);
        }
    }

    private void loadResources() {
        try {
            // Layout of a.bin: an unsigned short count, then count pairs of (flag byte, long key),
            // then one record per entry in the same order.
            resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            entityCount = resourceStream.readUnsignedShort();
            entryFlags = new byte[entityCount];
            Entity.keys = new long[entityCount];
            for (int i = 0; i < entityCount; i++) {
                entryFlags[i] = resourceStream.readByte();
                Entity.keys[i] = resourceStream.readLong();
            }
            entities = new Entity[entityCount];
            Entity.sizes = new int[entityCount];
            for (int i = 0; i < entityCount; i++) {
                // 最高位置位表示引用已读取的条目
                if ((entryFlags[i] & 0x80) != 0) {
                    entities[i] = entities[entryFlags[i] & 0x7f];
                    Entity.sizes[i] = resourceStream.readInt();
                } else {
                    // This unsigned short precedes every full entity record and is read only to
                    // keep the stream aligned.
                    resourceStream.readUnsignedShort();
                    Entity entity = new Entity();
                    entities[i] = entity;
                    entity.load(resourceStream);
                    Entity.sizes[i] = entity.size;
                }
            }
            resourceStream.close();
            resourceStream = null;
        } catch (Exception e) {
            logError("CGame LoadingLogoRes", e);
        }
        loadAnimations();
        loadTables();
        loadFontFile("/menufont.bin");
        loadTexts();
        loadItems();
        loadCommonImages();
        (gameData = new GameData()).init();
        hudPanel = new Host();
        characterAnim = new AnimationState((byte) 3);
    }

    private static void loadItems() {
        // Row 83 holds the item count, and rows 84 onward hold one item each. Rows are nulled once
        // consumed, so loadTables must run first, and this runs only once.
        short count = tableData[83][0];
        tableData[83] = null;
        menus = new Item[count];
        for (short i = 0; i < menus.length; i++) {
            int row = i + 84;
            menus[i] = new Item(tableData[row]);
            tableData[row] = null;
        }
        propsImage = loadImage("/props.img");
    }

    public static Item getItem(int index) {
        return menus[index];
    }
}
