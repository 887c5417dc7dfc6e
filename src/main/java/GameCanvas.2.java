import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameData gameData;
    public static Host hudPanel;
    public static Layer[] layers;
    static boolean paused;
    static int frameCount;
    static short[] actorBounds;
    static Sprite[] actorTypes;
    static short[] actorNext;
    private static short[] actorStates;
    static int firstActorIndex;
    private static short[] flagIds;
    private static int currentActor;
    private static int[] indexTable;
    private static int[] mapWidthTiles;
    private static int[] mapHeightTiles;
    private static int[] fullW;
    private static int[] fullH;
    private static short[] scheduleLengths;
    private static byte[] actorCounts;
    private static short[][] actorSchedule;
    static byte[][][] imageData;
    static int scheduleIndex;
    static int scheduleStep;
    static int cursorX2;
    static int scrollX;
    static Sprite activeSprite;
    private static boolean autoScroll;
    private static int scrollTargetX;
    private static int scrollTargetY;
    private static int scrollOverrideX;
    private static int scrollOverrideY;
    static int offsetX;
    static int offsetY2;
    private static short[] timers;
    private static int viewCenterX;
    private static int viewCenterY;
    private static int actorTotal;
    static int[] actorFlags;
    private static short[] actorLinks;
    private static int frameIndex2;
    private static int focusIndex;
    private static boolean pending;
    private static int shakeCount;
    private static int shakeOffset;
    static int bonus;
    private static int viewTop;
    static int bonusPoints;
    private int viewHeight;
    private Image backdrop;
    public static int screenWidth;
    private static byte shakeTimer;
    static boolean exitRequested;
    private static long frameStartTime;
    private Image battleBackground;
    private Image statusPanelImage;
    private Image hpFrameImage;
    private Image spFrameImage;
    private static Image comboImage;
    private Image timerImage;
    private Image nameplateImage;
    static Image hudImageLeft;
    static Image hudImageRight;
    private static Image effectImage;
    static short heroHp;
    static Image[] digitImages;
    private static Image cursorImage;
    private static Image menuImage;
    private static Image panelImage;
    private static Image panelFrame;
    private static Image numTwoImage;
    private static Image labelImage;
    private Image hpBackImage;
    private Image spBackImage;
    private Image trackBackImage;
    private Image alphaBarImage;
    private Image blackBarImage;
    private Image[] hpShanImages;
    private int menuScroll;
    private int menuSelection;
    static Image goldImage;
    static int currentLevel;
    static int enemyId;
    private int listOffset;
    private int listSelection;
    static short selectedItem;
    private boolean menuOpen;
    static int blinkPhase;
    static int lastSceneId;
    static int lastTime;
    static boolean alertShown;
    static byte phase;
    static boolean hintsDisabled;
    static int enemyCount;
    private static Sprite cinematic;
    static short[][] hintSteps;
    static int hintStride;
    private static int introTimer;
    static int lastKey;
    private static int pendingAction;
    static Graphics screenGraphics;
    private int lastDrawnScene;
    private boolean interrupted;
    private Image image360;
    private static int quakeCount;
    private static boolean quakeActive;
    private static int pausedScene;
    private Image pauseImage;
    private int pauseSelection;
    private Image confirmImage;
    private boolean confirmShown;
    private boolean helpShown;
    private static int introStep;
    private Image helpImage;
    private static int cursorY;
    private static int effectDelay;
    private Image titleImage;
    private Image titleBackImage;
    private int titleSelection;
    private Image anyKeyImage;
    private Image soundPromptImage;
    private Image soundImage;
    private byte fadeCounter;
    private byte[] animFrames;
    private Image logoImage;
    private byte animIndex;
    private int selectedCharacter;
    private Sprite previewSprite;
    private Image selectFrameImage;
    private Image selectArrowImage;
    private Image selectBackImage;
    private Image vsImage;
    private Image roundImage;
    private static int blinkIndex;
    private Image winImage;
    private boolean winShown;
    private Image loseImage;
    private boolean loseShown;
    private Image resultImage;
    private Image resultBackImage;
    private int resultScore;
    private int resultCombo;
    private int resultTime;
    private int resultBonus;
    private int resultStep;
    private Image shopImage;
    private Image shopBackImage;
    private Image shopCursorImage;
    private Image priceImage;
    private Image itemIconImage;
    private Image itemFrameImage;
    private Image bagImage;
    private Image bagBackImage;
    private int bannerX;
    private int bannerY;
    private boolean bannerShown;
    private boolean bannerDone;
    private int scrollStart;
    private int scrollEnd;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private int pressTimer;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private static int barWidth;
    private boolean loadingDone;
    private int loadingProgress;
    private Image loadingBarImage;
    private Image splashImage;
    private static int animFrame;
    private int loadingStep;
    private int loadingTimer;
    private Image tipImage;
    private boolean tipShown;
    private byte tipIndex;
    private Image statusImage;
    private int statusPage;
    private int statusSelection;
    private int statusColumns;
    private int statusRows;
    private Image statusBackImage;
    private int statusScroll;
    private int statusTarget;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int panelCursor;
    private int panelOffset;
    private int panelChoice;
    private String[] portraitPaths;
    private Image portraitImage;
    private String[] menuTabNames;
    private Image menuTabImage;
    private static int audioState;
    private boolean shopOpen;
    private boolean bagOpen;
    private boolean statusOpen;
    private Image menuBackImage;
    private int itemWidth;
    private int itemHeight;
    private Image itemCursorImage;
    private Image itemBackImage;
    private Image itemListImage;
    private boolean itemSelected;
    private Image dollImage;
    private Image potionImage;
    private Image toolImage;
    private int[] itemCounts;
    private Image coinImage;
    private Image coinBackImage;
    private short itemId;
    private short itemPrice;
    private byte categoryIndex;
    private byte categoryCursor;
    private String[] itemCategoryNames;
    private int buyCount;
    private int buyCost;
    private int buyStep;
    private boolean buyConfirmed;
    private int visibleRows;
    private Image settingImage;
    private boolean settingSound;
    private boolean settingVibrate;
    private boolean settingHelp;
    private boolean settingAbout;
    private boolean settingExit;
    private int settingCursor;
    private boolean settingChanged;
    private int settingTimer;
    private Image settingBackImage;
    private Image settingCursorImage;
    private Image settingOnImage;
    private Image settingOffImage;
    private int settingStep;
    static byte[][][] messageBitmaps;
    private byte[] eventTable;

    private static void updateWorld() {
        if (paused && autoScroll) {
            if (isButtonHeld(131072)) {
                autoScroll = false;
            }
            clearFlagIds();
        }
        int actor = firstActorIndex;
        if (hasFlag(1) && !hintsDisabled) {
            // The current hint step says which move the player has to make next
            short[] step = hintSteps[enemyCount + currentLevel * hintStride];
            if (cinematic.state != 17) {
                // Step type 0 waits for an input and only counts it while the player's moveState
                // is 0. Types 1 and 2 wait for the player to reach a state, and type 2 also
                // requires that status 5 is not set.
                if (step[0] == 0) {
                    if (Sprite.player.moveState == 0) {
                        if (step[1] == 30) {
                            if (checkInput(Sprite.player, 16384)) {
                                advanceHint();
                            }
                        } else if (step[1] == 40) {
                            if (checkInput(Sprite.player, 32768)) {
                                advanceHint();
                            }
                        } else if (step[1] == 2) {
                            // The addition binds tighter than the shift, so this tests bit 4 +
                            // step[1]. With step[1] = 2 that is 1 << 6 = 64, and with step[1] = 5
                            // it is 1 << 9 = 512. Moves 2 and 5 each also accept a second input
                            // bit below.
                            if (checkInput(Sprite.player, 1 << 4 + step[1])) {
                                advanceHint();
                            } else if (checkInput(Sprite.player, 1)) {
                                advanceHint();
                            }
                        } else if (step[1] == 5) {
                            if (checkInput(Sprite.player, 1 << 4 + step[1])) {
                                advanceHint();
                            } else if (checkInput(Sprite.player, 1048576)) {
                                advanceHint();
                            }
                        } else if (checkInput(Sprite.player, 1 << 4 + step[1])) {
                            advanceHint();
                        }
                    }
                } else if (step[0] == 1) {
                    if (Sprite.player.posX < Sprite.opponent.posX) {
                        cinematic.setStep(step[2], false);
                        if (Sprite.player.state == step[1]) {
                            advanceHint();
                        }
                    } else if (step.length > 3) {
                        cinematic.setStep(step[4], false);
                        if (Sprite.player.state == step[3]) {
                            advanceHint();
                        }
                    } else if (Sprite.player.state == step[1]) {
                        advanceHint();
                    }
                } else if (step[0] == 2) {
                    if (Sprite.player.posX < Sprite.opponent.posX) {
                        cinematic.setStep(step[2], false);
                        if (Sprite.player.state == step[1] && !Sprite.player.hasStatus(5)) {
                            advanceHint();
                        }
                    } else if (step.length > 3) {
                        cinematic.setStep(step[4], false);
                        if (Sprite.player.state == step[3] && !Sprite.player.hasStatus(5)) {
                            advanceHint();
                        }
                    } else if (Sprite.player.state == step[1] && !Sprite.player.hasStatus(5)) {
                        advanceHint();
                    }
                }
            }
        }
        for (; actor >= 0; actor = currentActor) {
            currentActor = actorNext[actor];
            Sprite sprite = actorTypes[actor];
            // While a schedule runs, only actors given a slot by the setup below are ticked, once
            // for each matching schedule entry. Everyone else waits.
            if (paused && sprite.slot >= 0 && autoScroll) {
                for (int i = 0; i < actorCounts[scheduleIndex]; i++) {
                    if (actorSchedule[scheduleIndex][i] == sprite.actorId) {
                        sprite.tick();
                    }
                }
            } else if (phase == 0) {
                sprite.update();
            }
        }
        if (scheduleIndex >= 0) {
            if (scheduleStep < 0) {
                // Every actor's slot is cleared first, so actors left out of the schedule keep -1
                // and are skipped by the paused branch above.
                for (int i = firstActorIndex; i >= 0; i = actorNext[i]) {
                    actorTypes[i].slot = -1;
                }
                scheduleStep = 0;
                cursorX2 = 0;
                for (int i = 0; i < actorCounts[scheduleIndex]; i++) {
                    short id = actorSchedule[scheduleIndex][i];
                    int index;
                    if (id >= 0) {
                        index = actorLinks[id];
                    } else {
                        // A negative id names a slot in its low six bits. For id -70, 70 & 0x3f
                        // gives slot 6, which is used only if indexTable[6] still holds -70.
                        int slot = -id & 0x3f;
                        index = id == indexTable[slot] ? slot : -1;
                    }
                    Sprite sprite;
                    if (index < 0) {
                        if (id >= 0) {
                            sprite = activateActor(id, true);
                        } else {
                            sprite = null;
                        }
                    } else {
                        sprite = actorTypes[index];
                    }
                    // Slot i is the actor's position in the schedule, and the loop above matches
                    // sprites against the schedule by this.
                    sprite.slot = i;
                    sprite.stateA = 0;
                    sprite.stateB = 0;
                    sprite.tick();
                }
                scheduleStep = 1;
                cursorX2 = 3;
                autoScroll = true;
                autoScroll = true;
            } else {
                cursorX2 += 3;
                // The schedule ends once scheduleStep reaches its length. cursorX2 has grown by 3
                // per step, starting from 3.
                if (++scheduleStep >= scheduleLengths[scheduleIndex]) {
                    scheduleIndex = -1;
                    scheduleStep = -1;
                    short link;
                    // The actor in scrollX is flagged 0x40 only if it is currently active (link >=
                    // 0).
                    if ((link = actorLinks[scrollX]) >= 0) {
                        actorFlags[scrollX] |= 0x40;
                        getSprite(actorTypes[link].spawnId);
                    }
                    scrollX = -1;
                    activeSprite = null;
                    autoScroll = false;
                    paused = false;
                    focusIndex = -1;
                }
            }
        }
        // The actor loop walks indices 0..actorTotal-1, and a negative actorLinks entry marks an
        // actor that is not yet active.
        for (int i = 0; i < actorTotal; i++) {
            int flags = actorFlags[i];
            if (actorLinks[i] < 0) {
                boolean inView = true;
                // With flag 0x10 the actor counts as in view without checking its bounds. Bounds
                // are four shorts per actor, so actor 3 reads actorBounds[12..15].
                if ((flags & 0x10) == 0) {
                    short[] rect = Sprite.tempRect;
                    rect[0] = actorBounds[i << 2];
                    rect[1] = actorBounds[(i << 2) + 1];
                    rect[2] = actorBounds[(i << 2) + 2];
                    rect[3] = actorBounds[(i << 2) + 3];
                    // timers holds the view rectangle (left, top, right, bottom) written further
                    // down. This test therefore uses the previous update's view.
                    inView = Rect.intersects(timers, rect);
                }
                // Actors in view without flags 4 and 0x400 are activated, otherwise only the focused one
                if (!inView || (flags & 4) != 0 || (flags & 0x400) != 0) {
                    // The focused actor is still activated when out of view or carrying flag 4,
                    // but never when flag 0x400 is set.
                    if (focusIndex != i || (flags & 0x400) != 0) {
                        continue;
                    }
                }
                activateActor(i, false);
            }
        }
        if (activeSprite != null) {
            int cameraX;
            int cameraY;
            if (paused) {
                // Positions are fixed point with 8 fraction bits: posX 20480 >> 8 is 80 pixels. A
                // negative override means the stored target is used instead of the sprite.
                cameraX = scrollOverrideX < 0 ? scrollTargetX : activeSprite.posX >> 8;
                cameraY = scrollOverrideY < 0 ? scrollTargetY : activeSprite.posY >> 8;
            } else {
                cameraX = scrollOverrideX < 0 ? scrollTargetX : activeSprite.posX >> 8;
                cameraY = scrollOverrideY < 0 ? scrollTargetY : activeSprite.posY >> 8;
            }
            // Subtracting half of the 320-pixel view centers the target. The camera is then
            // clamped to 0 and to the map's right edge.
            cameraX -= 160;
            if (cameraX <= 0) {
                cameraX = 0;
            }
            if (cameraX >= fullW[0] - 320) {
                // The map width here is taken as 10 pixels per tile. A 64-tile map clamps at 640 -
                // 320 = 320.
                cameraX = mapWidthTiles[0] * 10 - 320;
            }
            if (lastKey != 36) {
                // Outside scene 36 the half height includes 38 extra pixels, so the target sits 19
                // pixels lower on screen. With a 240 screen that is 139 instead of 120.
                cameraY -= (DeviceFlags.screenHeight + 38) / 2;
            } else {
                cameraY -= DeviceFlags.screenHeight / 2;
            }
            if (cameraY <= 0) {
                cameraY = 0;
            }
            if (cameraY >= fullH[0] - DeviceFlags.screenHeight) {
                cameraY = mapHeightTiles[0] * 10 - DeviceFlags.screenHeight;
            }
            offsetX = cameraX;
            offsetY2 = cameraY;
            if (pending) {
                // The shake lasts while shakeCount stays at or above 0, and its sign flips each
                // frame so the view bobs up and down.
                pending = --shakeCount >= 0;
                shakeOffset = -shakeOffset;
                offsetY2 += shakeOffset;
            }
            timers[0] = (short) offsetX;
            timers[1] = (short) offsetY2;
            timers[2] = (short) (offsetX + 320);
            timers[3] = (short) (offsetY2 + DeviceFlags.screenHeight);
            viewCenterX = offsetX + 160;
            viewCenterY = offsetY2 + DeviceFlags.screenHeight / 2;
            viewCenterX = offsetX + 160;
            viewCenterY = offsetY2 + DeviceFlags.screenHeight / 2;
            // Overrides and targets are reset on every update. Only the autoScroll block below
            // sets them again, for the next frame.
            scrollOverrideX = 0;
            scrollOverrideY = 0;
            scrollTargetX = -1;
            scrollTargetY = -1;
            // Once the view rectangle and center are filled in, offsetY2 goes back to 0.
            // drawBorder adds its quake offset on top of that.
            offsetY2 = 0;
        }
        if (activeSprite != null && autoScroll) {
            int targetX = activeSprite.posX >> 8;
            // While autoScroll is on, the override is forced negative, so the next update centers
            // on the position captured here.
            if (-5 < scrollOverrideX) {
                scrollOverrideX = -5;
                scrollTargetX = targetX;
            }
            int targetY = activeSprite.posY >> 8;
            if (-5 < scrollOverrideY) {
                scrollOverrideY = -5;
                scrollTargetY = targetY;
            }
        }
        frameIndex2++;
    }

    private void setupView() {
        // This centers the 320-wide stage; a 360 screen gives offsetX 20. The fighters start 80
        // pixels in from each stage edge, and their positions are shifted into 8-bit fixed point.
        offsetX = screenWidth - 320 >> 1;
        offsetY2 = 0;
        viewTop = 240;
        viewHeight = 240;
        bonus = offsetX + 80;
        bonusPoints = offsetX + 320 - 80;
        Sprite.reset();
        Sprite left = Sprite.create(0 + currentLevel, 0, bonus << 8, viewTop << 8, false);
        Sprite right = Sprite.create(0 + enemyId, 0, bonusPoints << 8, viewHeight << 8, true);
        left.flagIds();
        right.create();
        Sprite.ready = true;
    }

    private void drawBorder(Graphics graphics) {
        if (quakeActive) {
            quakeActive = --quakeCount > 0;
            if (quakeCount % 2 == 0) {
                // The quake offset is quakeCount / 2 and alternates direction by parity.
                // quakeCount 6 moves the view 3 pixels.
                offsetY2 += quakeCount << 8 >> 9;
            } else {
                offsetY2 -= quakeCount << 8 >> 9;
            }
        }
        // While shakeTimer runs, phase stays 0. After it expires, phase counts down one per frame;
        // when it drops below 0 the timer restarts at 3.
        if (--shakeTimer <= 0) {
            shakeTimer = 0;
            if (--phase < 0) {
                phase = 0;
                shakeTimer = 3;
            }
        } else {
            phase = 0;
        }
        graphics.setClip(0, 0, 320, 320);
        screenGraphics.drawImage(backdrop, -offsetX, -offsetY2, 0);
        // Build a list of the actors sorted by draw order
        int head = -1;
        for (int i = firstActorIndex; i >= 0; i = actorNext[i]) {
            int order;
            if ((order = actorTypes[i].drawOrder) >= 0) {
                int curr = head;
                int prev = -1;
                // The strict comparison inserts a new actor after others with the same order, so
                // equal orders keep list order.
                for (; curr >= 0 && actorTypes[curr].drawOrder < order; curr = flagIds[curr]) {
                    prev = curr;
                }
                if (prev < 0) {
                    head = i;
                } else {
                    flagIds[prev] = (short) i;
                }
                flagIds[i] = (short) curr;
            }
        }
        currentActor = head;
        int drawShanOnce = 0;
        int drawFacesOnce = 0;
        while (currentActor >= 0) {
            screenGraphics.setClip(0, 0, 320, 320);
            // The full-screen fill happens at most once, just before the first actor with
            // drawOrder above 10. It therefore covers only the lower layers. Its three values are
            // the red, green and blue components.
            if (drawShanOnce == 0 && actorTypes[currentActor].drawOrder > 10) {
                drawShanOnce = 1;
                if (Sprite.flagTable[19] != -1 && alertShown) {
                    screenGraphics.setColor(blinkPhase, lastSceneId, lastTime);
                    screenGraphics.fillRect(0, 0, 320, 320);
                    alertShown = false;
                }
            }
            // The hint panel is drawn once per frame, at whichever fighter comes first in draw
            // order.
            if ((currentLevel == actorTypes[currentActor].spriteId || enemyId == actorTypes[currentActor].spriteId) && hasFlag(1) && drawFacesOnce == 0) {
                if (cinematic.state != 17) {
                    int hostImgWidth = Host.hostImg.getWidth();
                    int hostImgHeight = Host.hostImg.getHeight();
                    int faceY = (cinematic.posY >> 8) + 3 + hostImgHeight;
                    // Anchor 40 is BOTTOM | RIGHT, so the image's bottom-right corner sits at
                    // (160, faceY). The three region draws that follow use the same point.
                    screenGraphics.drawImage(Host.hostImg, 160, faceY, 40);
                    drawRegion(Host.hostImg, 0, 0, hostImgWidth, hostImgHeight, 1, 160, faceY, 24);
                    drawRegion(Host.hostImg, 0, 0, hostImgWidth, hostImgHeight, 2, 160, faceY, 36);
                    drawRegion(Host.hostImg, 0, 0, hostImgWidth, hostImgHeight, 3, 160, faceY, 20);
                    int line = 1 + enemyCount;
                    if (Sprite.player.posX > Sprite.opponent.posX) {
                        // Lines 3 and 4 are swapped when the player stands right of the opponent.
                        if (line == 3) {
                            line = 4;
                        } else if (line == 4) {
                            line = 3;
                        }
                    }
                    drawBitmapList(messageBitmaps[line], screenGraphics, 160, (cinematic.posY >> 8) + 18, 300, 15, 2, 16777215);
                }
                drawFacesOnce = 1;
            }
            // Sprites 19 and 11 are never drawn by this loop.
            if (actorTypes[currentActor].spriteId != 19 && actorTypes[currentActor].spriteId != 11) {
                actorTypes[currentActor].draw(graphics);
            }
            currentActor = flagIds[currentActor];
        }
        screenGraphics.setClip(0, 0, 320, 320);
    }

    public GameCanvas() {
        menuScroll = 0;
        menuSelection = 0;
        listOffset = 0;
        listSelection = 0;
        menuOpen = false;
        lastDrawnScene = -99;
        pauseImage = null;
        pauseSelection = 0;
        confirmImage = null;
        confirmShown = false;
        helpShown = false;
        helpImage = null;
        titleImage = null;
        titleBackImage = null;
        titleSelection = 0;
        anyKeyImage = null;
        soundPromptImage = null;
        soundImage = null;
        this.fadeCounter = 0;
        // The nine frames run 0,1,2,3,4,3,2,1,0, rising and falling back.
        this.animFrames = new byte[9];
        this.animFrames[1] = 1;
        this.animFrames[2] = 2;
        this.animFrames[3] = 3;
        this.animFrames[4] = 4;
        this.animFrames[5] = 3;
        this.animFrames[6] = 2;
        this.animFrames[7] = 1;
        this.animIndex = 0;
        selectedCharacter = 0;
        previewSprite = null;
        selectFrameImage = null;
        selectArrowImage = null;
        selectBackImage = null;
        vsImage = null;
        roundImage = null;
        winImage = null;
        winShown = false;
        loseImage = null;
        loseShown = false;
        resultImage = null;
        resultBackImage = null;
        resultScore = 0;
        resultCombo = 0;
        resultTime = 0;
        resultBonus = 0;
        resultStep = 0;
        shopImage = null;
        shopBackImage = null;
        shopCursorImage = null;
        priceImage = null;
        itemIconImage = null;
        itemFrameImage = null;
        bagImage = null;
        bagBackImage = null;
        bannerX = -50;
        bannerY = 290;
        bannerShown = false;
        bannerDone = false;
        scrollStart = 0;
        scrollEnd = 0;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        pressTimer = 0;
        arrowLeftImage = null;
        arrowRightImage = null;
        loadingDone = false;
        loadingProgress = 0;
        loadingBarImage = null;
        splashImage = null;
        loadingStep = 0;
        loadingTimer = 0;
        tipImage = null;
        tipShown = false;
        tipIndex = 0;
        statusImage = null;
        statusPage = 0;
        statusSelection = 0;
        statusColumns = 1;
        statusRows = 2;
        statusBackImage = null;
        statusScroll = 0;
        statusTarget = -1;
        panelX = 53;
        panelY = 123;
        panelWidth = 120;
        panelHeight = 117;
        panelCursor = 0;
        panelOffset = 0;
        panelChoice = -1;
        Font.getFont(32, 0, 8);
        Font.getFont(32, 0, 0);
        Font.getFont(32, 0, 16);
        portraitPaths = new String[]{"/p00.img", "/p01.img", "/p02.img", "/p10.img", "/p11.img", "/p12.img"};
        portraitImage = null;
        menuTabNames = new String[]{"\u72b6\u6001", "\u80cc\u5305", "\u5546\u5e97"};
        menuTabImage = null;
        shopOpen = false;
        bagOpen = false;
        statusOpen = false;
        menuBackImage = null;
        itemWidth = 30;
        itemHeight = 26;
        itemCursorImage = null;
        itemBackImage = null;
        itemListImage = null;
        itemSelected = false;
        dollImage = null;
        potionImage = null;
        toolImage = null;
        itemCounts = new int[2];
        coinImage = null;
        coinBackImage = null;
        itemId = 0;
        itemPrice = 0;
        categoryIndex = 0;
        categoryCursor = 0;
        itemCategoryNames = new String[]{"\u836f\u54c1", "\u9053\u5177", "\u4eba\u5076"};
        buyCount = 0;
        buyCost = 0;
        buyStep = 0;
        buyConfirmed = false;
        visibleRows = 8;
        settingImage = null;
        settingSound = true;
        settingVibrate = false;
        settingHelp = false;
        settingAbout = false;
        settingExit = false;
        settingCursor = 0;
        settingChanged = false;
        settingTimer = 0;
        settingBackImage = null;
        settingCursorImage = null;
        settingOnImage = null;
        settingOffImage = null;
        settingStep = 0;
        this.eventTable = new byte[26];
        this.eventTable[1] = 1;
        this.eventTable[2] = 11;
        this.eventTable[3] = 10;
        this.eventTable[4] = 25;
        this.eventTable[5] = 11;
        this.eventTable[6] = 41;
        this.eventTable[7] = 1;
        this.eventTable[8] = 55;
        this.eventTable[9] = 11;
        this.eventTable[10] = 60;
        this.eventTable[11] = 11;
        this.eventTable[12] = 70;
        this.eventTable[13] = 11;
        this.eventTable[14] = 74;
        this.eventTable[15] = 10;
        this.eventTable[16] = 84;
        this.eventTable[17] = 10;
        this.eventTable[18] = 90;
        this.eventTable[19] = 7;
        this.eventTable[20] = 94;
        this.eventTable[21] = 7;
        this.eventTable[22] = 113;
        this.eventTable[23] = 11;
        this.eventTable[24] = 116;
        this.eventTable[25] = 12;
        // 游戏资源加载
        image360 = loadImage("/360.img");
        loadingBarImage = loadImage("/loadingBar.img");
        splashImage = loadImage("/mifeng.img");
        soundPromptImage = loadImage("/issound.img");
        soundImage = loadImage("/sound.img");
        logoImage = loadImage("/megafunlogo.img");
        anyKeyImage = loadImage("/anykeystart.img");
        resetState();
        loadResources();
        loadSettings();
        changeScene(135);
        setFullScreenMode(true);
    }

    final void startThread() {
        introTimer = 0;
        new Thread(this).start();
    }

    private static void exitApp() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        while (!exitRequested) {
            frameStartTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Wait until 80 ms have passed, or until the clock goes back
            do {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ignored) {}
                Thread.yield();
            } while (System.currentTimeMillis() < frameStartTime + 80L && System.currentTimeMillis() >= frameStartTime);
        }
        Main.instance.destroyApp(true);
    }

    protected final void hideNotify() {
        // Every scene except 131, 132 and 133 marks the game as interrupted.
        if (lastKey != 131 && lastKey != 132 && lastKey != 133) {
            interrupted = true;
        }
        // Scenes 10 and 62 to 66 also remember the scene in pausedScene and open the pause menu.
        // Music is stopped in every case.
        if (lastKey != 10 && lastKey != 62 && lastKey != 63 && lastKey != 64 && lastKey != 65 && lastKey != 66) {
            pauseGame();
        } else {
            pauseGame();
            pausedScene = lastKey;
            enterPauseMenu();
        }
        stopMidi();
    }

    protected final void showNotify() {}

    static void changeScene(int scene) {
        // pendingAction keeps the scene being left.
        pendingAction = lastKey;
        lastKey = scene;
        blinkIndex = 0;
        if (lastKey == 9) {
            stopMidi();
        }
        if (lastKey == 7 || lastKey == 108) {
            effectDelay = 0;
            cursorY = 79;
        }
        switch (lastKey) {
            case 71:
                // Scene 71 toggles audio: with audioState 0 the data gets -1, otherwise 0.
                if (audioState == 0) {
                    gameData.setAudio((byte) -1);
                } else {
                    gameData.setAudio((byte) 0);
                }
                applyAudioState(0);
                break;
            default:
                break;
        }
        // Scene 61 returns here and keeps the intro counters and bar width from the scene before.
        if (lastKey == 61) {
            return;
        }
        barWidth = 0;
        introStep = 0;
        introTimer = 0;
        animFrame = randomSlot(0, 11);
    }

    private void releaseImages() {
        releaseSound(true);
        battleBackground = null;
        statusPanelImage = null;
        hpFrameImage = null;
        spFrameImage = null;
        comboImage = null;
        timerImage = null;
        nameplateImage = null;
        hudImageLeft = null;
        hudImageRight = null;
        cursorImage = null;
        panelFrame = null;
        numTwoImage = null;
        panelImage = null;
        labelImage = null;
        if (digitImages != null) {
            for (byte i = 0; i < digitImages.length; i++) {
                digitImages[i] = null;
            }
        }
        digitImages = null;
        effectImage = null;
        hpBackImage = null;
        spBackImage = null;
        trackBackImage = null;
        alphaBarImage = null;
        blackBarImage = null;
        if (hpShanImages != null) {
            for (byte i = 0; i < hpShanImages.length; i++) {
                hpShanImages[i] = null;
            }
        }
        hpShanImages = null;
        effectImage = null;
        menuImage = null;
        goldImage = null;
        // The collection runs before messageBitmaps and backdrop are cleared, so those two are
        // still referenced during it.
        System.gc();
        messageBitmaps = null;
        backdrop = null;
    }
}
