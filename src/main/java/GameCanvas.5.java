import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main canvas. paint runs one screen per frame, chosen by the status held in lastKey, inside a
 * 320x320 area offset by 20 pixels.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean s_bRunning = true;
    public static GameData gameData;
    public static Host hudPanel;
    private static AnimationState animState;
    public static Item[] menus;
    private static AssetLoader introAnim;
    private static AssetLoader currentMenu;
    static boolean paused;
    private static String[] labels;
    static final byte[][] tileData;
    static int frameCount;
    public static Entry[] entities;
    static Sprite[] actorTypes;
    static short[] actorNext;
    private static short[] flagIds;
    private static int currentActor;
    private static int[] indexTable;
    private static short[] palette;
    private static short[][] actorSchedule;
    static byte[][][] mapData;
    static int scheduleIndex;
    static int cursorX2;
    static int scrollX;
    static Sprite activeScene;
    private static boolean autoScroll;
    static int offsetX;
    static int offsetY;
    static int[] actorFlags;
    static int playMode;
    static int lapCount;
    static int bonus;
    public static int currentLevel;
    static boolean loaded;
    static Image bgImage;
    static Image opponentBodyImage;
    static short bonus2;
    static Image[] digitImages;
    static short[][] layoutTable;
    static byte[][] paletteBytes;
    static boolean drawingHud;
    static int stageCount;
    static int enemyId;
    private Image[] effectImages;
    static int columns;
    private static int bonusTotal;
    private static int bonusA;
    private static int bonusB;
    private static int bonusC;
    private static boolean brawlStarted;
    static short heroHp;
    static short heroMp;
    static short colX;
    static short colY;
    static boolean animating;
    static int activeSlot;
    static boolean[] flags;
    static int stageScore;
    static int stageTime;
    static int stageBonus;
    static boolean dialogOpen;
    static short[][] itemTable;
    static short[][] spawnTable;
    static byte phase;
    static int slideOffset;
    static boolean altIntro;
    static boolean[] buttonHeld2;
    private static short comboB;
    private static short comboC;
    static short comboCount;
    static boolean confirmed;
    static int enemyCount;
    static short[][] pathSteps;
    static int selectedHero;
    private Button[] buttons;
    private static int introTimer;
    /**
     * The current status; paint switches on it and logs it when it changes.
     */
    static int lastKey;
    static int frameIndex;
    static Graphics screenGraphics;
    private int lastPointer;
    /**
     * Frames of shake left. paint applies one offset per frame and counts down to 0.
     */
    private static int shakeTimer2;
    private boolean hiddenFlag;
    private static Sprite currentMenuScene;
    static byte fadeDir;
    static byte fadeSpeed;
    private static int idleTicks;
    private static int introStep;
    private int camX;
    private int camY;
    private int cloudX3;
    private int cloudX4;
    private static int cloudWidth;
    private Image activateBackImage;
    static Image arrowImage;
    private Image buttonImage;
    private Image portraitImage;
    private Image logoImage;
    private byte animIndex;
    private byte[] animFrames;
    private Image fadeImage;
    private byte fadeCounter;
    private Image transitionImage;
    private int menuRow;
    private Sprite backdrop2;
    private Image buttonImage2;
    private Image titleImage;
    private Image headerImage;
    private Image panelImage2;
    private boolean dialogOpen2;
    private int choiceIndex;
    /**
     * The selected row on the mode menu, which also indexes the status table of that screen.
     */
    private static int keyHold;
    static byte cursorPos;
    private Image dragTarget;
    private boolean dragging;
    private static int viewHeight2;
    private int cursorRow;
    private int columnIndex;
    private int pageOffset;
    private Vector itemList;
    private int blinkIndex2;
    private static boolean inListMode;
    private static int moveCloudWidth;
    private Image backgroundImage;
    private Image backgroundImage2;
    private int cloudX5;
    private int cloudX6;
    private int cloudX7;
    private int cloudX8;
    private static int barWidth;
    private int confirmRow;
    private boolean exitPending;
    private int selectX;
    private int panelState;
    private static int aoAlpha;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    private int debugCount;
    private int contentBottom;
    private Image arrowImage2;
    private boolean exitPending2;
    private boolean choiceMade2;
    private boolean buyEnabled;
    private boolean browsing;
    private boolean confirming;
    private Image heroStatusBack;
    private boolean doneA;
    private boolean doneB;
    static Image cursorSprite;
    static Image cloudStaticImage;
    private static int lastInput;
    private static Font hudFont;
    private static int keyState;
    static int connectionState;
    public static String[] descriptions;
    static boolean soundEnabled;
    static byte[][][] fontBank;
    static byte[][][] spriteFrames;
    static int textEndX;
    /**
     * Pairs of status and MIDI id, read as choiceData[i * 2] and choiceData[i * 2 + 1] for i below
     * choiceCount.
     */
    private byte[] choiceData;
    private boolean[] choiceChecked;
    private static int choiceCount;
    private static int musicMode;

    protected final void paint(Graphics graphics) {
        // Every coordinate below is relative to this 20,20 offset, which is why the rotate screen
        // fills from -20,-20.
        graphics.translate(20, 20);
        // The canvas is expected to be 360 wide, which is the 320 play area plus the 20-pixel
        // margin on each side set by the translate above. Any other width is treated as the wrong
        // orientation, and only the rotate message is drawn.
        if (360 != this.getWidth()) {
            DeviceFlags.wrongOrientation = true;
            graphics.setClip(-20, -20, 320, 320);
            graphics.setColor(0);
            graphics.fillRect(-20, -20, 320, 320);
            graphics.setColor(16777215);
            graphics.drawString("请切换屏幕为", this.getWidth() / 2 - 20, this.getHeight() / 2 - 20, 17);
            graphics.drawString("纵向屏幕", this.getWidth() / 2 - 20, this.getHeight() / 2 + 20, 17);
            this.drawRotateHint();
        } else {
            DeviceFlags.wrongOrientation = false;

            try {
                // screen shake offset
                if (shakeTimer2 > 0) {
                    // The offsets alternate sign in pairs. A count of 8 to 5 shakes by 2 pixels
                    // and 4 to 1 shakes by 1 pixel. Counts above 8 give no offset but still count
                    // down.
                    switch (shakeTimer2) {
                        case 1:
                            graphics.translate(-1, 1);
                            break;
                        case 2:
                            graphics.translate(1, -1);
                            break;
                        case 3:
                            graphics.translate(-1, 1);
                            break;
                        case 4:
                            graphics.translate(1, -1);
                            break;
                        case 5:
                            graphics.translate(2, 2);
                            break;
                        case 6:
                            graphics.translate(-2, -2);
                            break;
                        case 7:
                            graphics.translate(2, 2);
                            break;
                        case 8:
                            graphics.translate(-2, -2);
                            break;
                        default:
                            break;
                    }

                    --shakeTimer2;
                } else {
                    graphics.translate(0, 0);
                }

                // The paused screen returns early, so nothing else, including the HUD and
                // foreground, is drawn while hiddenFlag is set.
                if (this.hiddenFlag) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 320);
                    graphics.setColor(16777215);
                    graphics.drawString("按确定键继续", 160, 148, 17);
                    return;
                }

                // Helper drawing methods use this cached Graphics, so it must be set before
                // anything that paints through them. The prompt is sized to the 320x320 area and
                // the HUD font height.
                screenGraphics = graphics;
                Prompt.getInstance().init(screenGraphics, 320, 320, hudFont.getHeight());
                this.drawOverlay();
                if (hudPanel.isShowing()) {
                    this.drawRotateHint();
                }

                if (hasFlag(4) && lastKey != 9) {
                    if (lastKey != 72) {
                        // choiceData holds pairs: a status at i * 2 and a MIDI id at i * 2 + 1.
                        // choiceChecked makes each cue play at most once when lastInput matches
                        // its status.
                        for (int i = 0; i < choiceCount; ++i) {
                            if (lastInput == this.choiceData[i << 1] && !this.choiceChecked[i]) {
                                this.playMidi(this.choiceData[(i << 1) + 1]);
                                this.choiceChecked[i] = true;
                            }
                        }
                    }

                    if (lastKey == 10) {
                        stopMidi();
                    }
                }

                // lastPointer keeps the previous value of lastKey, so the status is logged only
                // when it changes.
                if (this.lastPointer != lastKey) {
                    System.out.println(new StringBuffer("s_gameStatus=").append(lastKey).toString());
                }

                this.lastPointer = lastKey;
                switch (lastKey) {
                    case 0:
                        // The assignment inside the argument sets bit 0x20000 in keyState
                        // permanently, not just for this call.
                        applyKeyState(keyState |= 0x20000);
                        this.drawOverlay();
                        break;
                    case 1:
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        this.updateEffects();
                        if (isConfirmPressed()) {
                            this.setChoice(0);
                            setStatus(7);
                            setTransition(0);
                            resetSlots();
                        }
                        break;
                    case 5:
                        if (isPressed(1048576)) {
                            stopMusic();
                            exitGame();
                        }
                        break;
                    case 6:
                        drawHeroList();
                        break;
                    case 7: {
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        // val holds the labels and val1 holds the matching target statuses, so
                        // both arrays must stay the same length and order. menuRow indexes both.
                        String[] val = new String[]{"开始游戏", "设置", "帮助", "关于", "退出"};
                        int[] val1 = new int[]{67, 18, 22, 6, 800};
                        screenGraphics.drawImage(this.backgroundImage, 0, 0, 20);
                        screenGraphics.drawRegion(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(),
                                this.backgroundImage.getHeight(), 2, this.backgroundImage.getWidth(), 0, 20);
                        this.drawCloudLayers(getScrollSpeed());
                        drawSprite(this.backdrop2, 160 - this.getTextX(), 160);
                        this.updateScene(0);
                        this.drawMainMenu(this.getTextX());
                        this.advanceText();
                        if (this.dialogOpen2) {
                            screenGraphics.setClip(0, 0, 320, 320);
                            this.drawTiledBackground(0, 0);
                            drawSprite(this.backdrop2, 160, 160);
                            this.updateScene(4);
                            drawBitmapList(spriteFrames[114], screenGraphics, 160, 154, 320, 15, 2, 5251090);
                        }

                        this.drawBottomBar(0);
                        if (this.isTextDone()) {
                            if (this.isTextDone() && this.isTextConfirmed()) {
                                this.setChoice(0);
                                // For the entry with status 18, selectX is set from musicMode: a
                                // musicMode of 5 gives 0, and any other value gives 1.
                                if (val1[this.menuRow] == 18) {
                                    this.selectX = musicMode == 5 ? 0 : 1;
                                }
                                setStatus(val1[this.menuRow]);
                            }

                            if (isPressed(65)) {
                                // Up and down are ignored while the exit dialog is open, and the
                                // row wraps around at both ends.
                                if (!this.dialogOpen2) {
                                    resetBlink();
                                    --this.menuRow;
                                    if (this.menuRow < 0) {
                                        this.menuRow = val.length - 1;
                                    }
                                }
                            } else if (isPressed(4098)) {
                                if (!this.dialogOpen2) {
                                    resetBlink();
                                    ++this.menuRow;
                                    if (this.menuRow > val.length - 1) {
                                        this.menuRow = 0;
                                    }
                                }
                            } else {
                                if (isPressed(1114624)) {
                                    if (this.dialogOpen2) {
                                        gameData.save();
                                        Main.instance.destroyApp(true);
                                    }

                                    // On any row but the last, this starts the transition and
                                    // breaks out of the switch. The last row falls through to open
                                    // the exit dialog, and a second confirm while the dialog is
                                    // open saves and destroys the app.
                                    if (this.menuRow != val.length - 1) {
                                        setTransition(1);
                                        this.setMode(0);
                                        this.prepareOption();
                                        break;
                                    }
                                } else {
                                    if (!isPressed(131072)) {
                                        break;
                                    }
                                    // Back closes the exit dialog if it is open. Otherwise the
                                    // press reaches the line below and opens the dialog.
                                    if (this.dialogOpen2) {
                                        this.dialogOpen2 = false;
                                        setStatus(7);
                                        break;
                                    }
                                }

                                this.dialogOpen2 = true;
                            }
                        }
                        break;
                    }
                    case 9:
                        clearScreen();
                        if (introTimer == 0) {
                            stopMusic();
                        }

                        updateSpinnerTick();
                        loadTick();
                        break;
                    case 10:
                        updateStep();
                        // This check runs after updateStep, so if that call moves the status to 11
                        // in this frame, the music call is skipped.
                        if (lastKey != 11 && (hasFlag(16) || hasFlag(64) || hasFlag(4))) {
                            playMusic(4 + enemyId, -1);
                        }

                        if (isSceneActive()) {
                            updatePlayers();
                        }

                        Sprite.updateAll();
                        drawBorder(graphics);
                        updatePath();
                        drawHud();
                        drawMenuIcon();
                        drawBanner();
                        if (DeviceFlags.promptEnabled) {
                            drawBitmapList(spriteFrames[13], screenGraphics, 1, 305, 320, 15, 0, 16711680);
                            // Leaving through the prompt tears down in this order (music, scene,
                            // MIDI, state) before switching to status 131.
                            if (isPressed(65536)) {
                                stopMusic();
                                initScene();
                                stopMidi();
                                resetState();
                                setStatus(131);
                            }
                        }
                        break;
                    case 11:
                        s_bRunning = false;
                        drawBorder(graphics);
                        drawHud();
                        updateWipe();
                        if (isPressed(131072)) {
                        }
                        break;
                    case 16:
                        drawBorder(graphics);
                        drawHud();
                        if (currentMenuScene != null) {
                            currentMenuScene.update();
                        }

                        // With && binding tighter than ||, this means: a scene exists and
                        // Sprite.finished is set, or no scene exists and the HUD panel is closed.
                        if (currentMenuScene != null && Sprite.finished || currentMenuScene == null && !hudPanel.isShowing()) {
                            Sprite.active = false;
                            setStatus(113);
                        }
                        break;
                    case 18:
                    case 88:
                        drawBattleSetup();
                        break;
                    case 22:
                    case 89:
                        drawItemList();
                        break;
                    case 52:
                        return;
                    case 61:
                    case 123:
                        // Status 123 shares this screen but skips updateStep, and only status 61
                        // restarts the battle music.
                        if (lastKey != 123) {
                            updateStep();
                        }

                        if (lastKey == 61 && (hasFlag(16) || hasFlag(64) || hasFlag(4))) {
                            playMusic(4 + enemyId, -1);
                        }

                        drawBorder(graphics);
                        drawHud();
                        drawRoundIntro();
                        updateLoading();
                        Sprite.updateAll();
                        break;
                    case 62:
                        updateStep();
                        drawBorder(graphics);
                        updatePlayers();
                        drawHud();
                        drawMenuIcon();
                        if (buttonHeld2[0] && buttonHeld2[1]) {
                            if (hasFlag(4) && Sprite.stats[10] == 0 && !altIntro) {
                                // The x argument parses as (160 + offsetX) << 8 because + binds
                                // tighter than <<, so positions use 8 fractional bits; 38400 is
                                // 150 << 8 (150 * 256) in the same fixed point. The variant is
                                // stats[10] * 2, and the odd variant is used only when altIntro is
                                // set.
                                Sprite.spawn(9, 0 + (Sprite.stats[10] << 1), 160 + offsetX << 8, 38400, false);
                                setStatus(64);
                            } else {
                                int i3 = 0 + (Sprite.stats[10] << 1);
                                if (altIntro) {
                                    altIntro = false;
                                    ++i3;
                                }

                                Sprite.spawn(9, i3, 160 + offsetX << 8, 38400, false);
                                setStatus(64);
                            }
                        }

                        Sprite.updateAll();
                        break;
                    case 63:
                        drawBorder(graphics);
                        updatePlayers();
                        drawHud();
                        if (Sprite.finished) {
                            Sprite.spawn(9, 0 + (Sprite.stats[10] << 1), 160 + offsetX << 8, 38400, false);
                            setStatus(64);
                        }
                        break;
                    case 64:
                        updateStep();
                        drawBorder(graphics);
                        updatePlayers();
                        drawHud();
                        updateCountdown();
                        drawMenuIcon();
                        Sprite.updateAll();
                        break;
                    case 65:
                        updateStep();
                        updatePlayers();
                        drawBorder(graphics);
                        drawHud();
                        ++idleTicks;
                        if (Sprite.roundEnded) {
                            checkStateTransition();
                        }

                        // This branch fires once idleTicks reaches 60. In modes with flag 4 or 16
                        // set, it goes to 76 with the bonuses added only when stats[15] is at
                        // least 2, and otherwise to 66. Flag 8 hands over to the menu. Flag 64
                        // copies the hero stats and goes to 76, and any remaining case goes to 66.
                        if (idleTicks / 60 > 0) {
                            slideOffset = 0;
                            if (!hasFlag(4) && !hasFlag(16)) {
                                if (hasFlag(8)) {
                                    handleMenuSelect();
                                } else if (hasFlag(64)) {
                                    // comboC counts only rounds that end with slot 0 active.
                                    if (activeSlot == 0) {
                                        ++comboC;
                                    }

                                    heroHp = Sprite.stats[0];
                                    colX = Sprite.stats[4];
                                    heroMp = Sprite.stats[6];
                                    colY = Sprite.stats[13];
                                    setStatus(76);
                                } else {
                                    setStatus(66);
                                }
                            } else if (Sprite.stats[15] >= 2) {
                                bonusTotal += bonusA + bonusB + bonusC;
                                setStatus(76);
                            } else {
                                setStatus(66);
                            }
                        }

                        Sprite.updateAll();
                        break;
                    case 66: {
                        updatePlayers();
                        drawBorder(graphics);
                        drawHud();
                        boolean var30 = true;
                        if (isStageReady()) {
                            startStage();
                        } else {
                            var30 = false;
                            drawSkillPanel(screenGraphics);
                        }

                        if (!var30) {
                            // Any of these three presses restarts the round from scratch: clear,
                            // prepare the sprites, save, rebuild the HP bars, zero the bonus
                            // total, then go to 61. A back press instead only resets the round.
                            if (!isPressed(65536) && !isPressed(1048576) && !isPressed(512)) {
                                if (isPressed(131072)) {
                                    // cursorPos is decremented before the test, so in flag-4 mode
                                    // it goes down by one and is held at 0.
                                    if (hasFlag(4) && --cursorPos < 0) {
                                        cursorPos = 0;
                                    }

                                    resetRound2();
                                }
                            } else {
                                clearRound();
                                Sprite.prepare();
                                saveProgress();
                                initHpBars();
                                resetRound();
                                bonusTotal = 0;
                                setStatus(61);
                            }
                        }

                        // finishStage runs only on the frame where the stage was ready and
                        // startStage was called.
                        if (var30) {
                            finishStage();
                        }

                        Sprite.updateAll();
                        break;
                    }
                    case 67: {
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        // var14 holds the labels and var15 the matching statuses, both indexed by
                        // keyHold. Their lengths must match, or var15[keyHold] overruns.
                        String[] var14 = new String[]{"教学模式", "剧情模式", "乱斗模式", "挑战模式"};
                        int[] var15 = new int[]{107, 129, 108, 124};
                        this.resetSelection2();
                        drawSprite(this.backdrop2, 160 - this.getTextX(), 160);
                        this.updateScene(0);
                        this.drawTitleBox((320 - this.titleImage.getWidth()) / 2, 70, 0, this.getTextX());
                        this.drawChoiceList(this.getTextX());
                        this.drawModeList(this.getTextX());
                        int var20 = this.getTextX();
                        // The button sheet holds two frames stacked vertically, hence the half
                        // height. Rows sit at 110 + keyHold * (half height + 10).
                        drawFrame(this.buttonImage2, (320 - this.buttonImage2.getWidth()) / 2 - var20,
                                110 + keyHold * (this.buttonImage2.getHeight() / 2 + 10), this.buttonImage2.getWidth(),
                                this.buttonImage2.getHeight() / 2, 1, 1, 0);
                        this.drawSelection((320 - this.buttonImage2.getWidth()) / 2 - 5 - var20,
                                110 + keyHold * (this.buttonImage2.getHeight() / 2 + 10) - 5);
                        // The dragTarget sheet is split into 4 rows, one per keyHold value, so it
                        // needs at least 4 frames.
                        drawFrame(this.dragTarget, (320 - this.dragTarget.getWidth() / 2) / 2 - var20,
                                110 + keyHold * (this.dragTarget.getHeight() / 4 + 13), this.dragTarget.getWidth() / 2,
                                this.dragTarget.getHeight() / 4, keyHold, 1, 1);
                        advanceBlink();
                        this.advanceText();
                        this.drawBottomBar(0);
                        if (this.isTextDone()) {
                            if (this.isTextDone() && this.isTextConfirmed()) {
                                this.setChoice(0);
                                // The action runs only after the text transition finishes, so it
                                // depends on choiceIndex rather than on the key that was pressed.
                                // Cases 0, 2 and 3 reset the mode flags to 1, 16 and 64, which the
                                // battle states test with hasFlag.
                                switch (this.choiceIndex) {
                                    case 0:
                                        this.dragging = true;
                                        playMusic(1, -1);
                                        this.resetSelection();
                                        this.resetState2();
                                        this.initOptions();
                                        resetFlags(1);
                                        setStatus(var15[keyHold]);
                                        break;
                                    case 1:
                                        setStatus(var15[keyHold]);
                                        break;
                                    case 2:
                                        playMusic(1, -1);
                                        brawlStarted = false;
                                        this.resetState2();
                                        this.initOptions();
                                        resetFlags(16);
                                        setStatus(var15[keyHold]);
                                        break;
                                    case 3:
                                        playMusic(1, -1);
                                        this.resetState2();
                                        this.initOptions();
                                        comboB = 0;
                                        comboC = 0;
                                        comboCount = 0;
                                        resetFlags(64);
                                        setStatus(var15[keyHold]);
                                        break;
                                    case 4:
                                        playMusic(1, -1);
                                        keyHold = 0;
                                        this.setResult(-1);
                                        setStatus(7);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (isPressed(65)) {
                                resetBlink();
                                --keyHold;
                                if (keyHold < 0) {
                                    keyHold = var14.length - 1;
                                }
                            } else if (isPressed(4098)) {
                                resetBlink();
                                ++keyHold;
                                if (keyHold > var14.length - 1) {
                                    keyHold = 0;
                                }
                            } else if (isPressed(131072)) {
                                this.setResult(4);
                                setTransition(1);
                                this.setMode(1);
                                this.prepareOption();
                            } else if (isPressed(1114624)) {
                                if (keyHold == 0) {
                                    this.setMode(0);
                                    this.prepareOption();
                                    setTransition(0);
                                    resetSlots();
                                    this.setResult(0);
                                } else if (keyHold == 1) {
                                    this.setMode(0);
                                    this.prepareOption();
                                    this.setResult(1);
                                } else if (keyHold == 2) {
                                    this.setMode(0);
                                    this.prepareOption();
                                    setTransition(0);
                                    resetSlots();
                                    this.setResult(2);
                                } else if (keyHold == 3 && GameData.isUnlocked()) {
                                    this.setMode(0);
                                    this.prepareOption();
                                    this.setResult(3);
                                }
                            }
                        }
                        break;
                    }
                    case 71:
                        updateTabMenu();
                        break;
                    case 72:
                        drawScrollPanel(screenGraphics, 0, false);
                        break;
                    case 76:
                        paintStage();
                        break;
                    case 81:
                    case 92:
                    case 93:
                    case 96:
                        loadFontData();
                        // The menu font file is loaded only if fontBank is still null after
                        // loadFontData.
                        if (fontBank == null) {
                            loadFontFile("/menufont.bin");
                        }
                        break;
                    case 99:
                        Sprite.clearAll();
                        updatePlayers();
                        setStatus(123);
                        break;
                    case 100:
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawImage(this.logoImage, (320 - this.logoImage.getWidth()) / 2,
                                160 - this.logoImage.getHeight() - 15 + this.animFrames[this.animIndex], this.confirmRow);
                        drawRegion(this.portraitImage, 0, 0, this.portraitImage.getWidth(), this.portraitImage.getHeight(), 0,
                                (320 - this.portraitImage.getWidth()) / 2, 166, 0);
                        drawRegion(this.portraitImage, 0, 0, this.portraitImage.getWidth() / 6, this.portraitImage.getHeight(), 0,
                                5, 320 - this.portraitImage.getHeight() - 5, 0);
                        drawRegion(this.portraitImage, this.portraitImage.getWidth() / 6, 0, this.portraitImage.getWidth() / 6,
                                this.portraitImage.getHeight(), 0, 320 - this.portraitImage.getWidth() / 6 - 5,
                                320 - this.portraitImage.getHeight() - 5, 0);
                        ++this.animIndex;
                        if (this.animIndex > this.animFrames.length - 1) {
                            this.animIndex = 0;
                        }

                        // The two keys on this screen choose musicMode 5 or 0 before loading. The
                        // images are released because this screen is not shown again.
                        if (isPressed(65536)) {
                            musicMode = 5;
                            this.portraitImage = null;
                            this.logoImage = null;
                            barWidth = 0;
                            setStatus(122);
                        } else if (isPressed(131072)) {
                            musicMode = 0;
                            this.portraitImage = null;
                            this.logoImage = null;
                            barWidth = 0;
                            setStatus(122);
                        }
                        break;
                    case 102:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawShopScreen();
                        // The single | binds tighter than &&, so this reads (backPressed |
                        // isPressed(1)) && !buyEnabled, and both isPressed calls always run. The
                        // same shape appears in the 103 and 105 cases.
                        if (isPressed(131072) | isPressed(1) && !this.buyEnabled) {
                            setStatus(71);
                            this.exitPending2 = false;
                            this.buyEnabled = false;
                            this.browsing = false;
                            this.confirming = false;
                        }
                        break;
                    case 103:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawInventoryScreen();
                        if (isPressed(131072) | isPressed(1) && !this.doneA) {
                            setStatus(71);
                            this.doneA = false;
                            this.doneB = false;
                            this.buyEnabled = false;
                        }
                        break;
                    case 104:
                        drawEquipMenu(screenGraphics);
                        break;
                    case 105:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        renderStore();
                        if (isPressed(131072) | isPressed(1) && !this.choiceMade2) {
                            setStatus(71);
                            this.doneA = false;
                        }
                        break;
                    case 107:
                    case 108:
                        updateFrame();
                        break;
                    case 109:
                        drawStartMenu(screenGraphics);
                        break;
                    case 110: {
                        clearScreen();
                        // tutorial: show the step text and wait for its key sequence
                        AnimationState tutorial = animState;
                        int textIndex = 0;
                        if (tutorial.showingPrompt) {
                            textIndex = tutorial.promptTexts[tutorial.step];
                        } else if (tutorial.showingResult) {
                            textIndex = tutorial.resultTexts[tutorial.step];
                        }
                        // Once the last step has been passed, both flags are false, so the screen
                        // stays empty and waits here until something outside this case sets a flag
                        // again.
                        if (!tutorial.showingPrompt && !tutorial.showingResult) {
                            break;
                        }
                        if (textIndex != -1) {
                            drawBitmapList(spriteFrames[textIndex], screenGraphics, 0, 0, tutorial.textWidth, 15, 0, 16777215);
                        }
                        byte step = tutorial.step;
                        // The sequence entries are bit positions, so an entry of 3 expects the
                        // mask 8. The index stays valid because keyProgress is reset to 0 whenever
                        // a sequence completes.
                        int expectedKey = 1 << tutorial.keySequences[step][tutorial.keyProgress[step]];
                        if (tutorial.showingPrompt) {
                            if (isPressed(expectedKey)) {
                                tutorial.keyProgress[step]++;
                                if (tutorial.keyProgress[step] > tutorial.keySequences[step].length - 1) {
                                    tutorial.keyProgress[step] = 0;
                                    tutorial.showingPrompt = false;
                                    tutorial.showingResult = true;
                                    // A step whose result text is -1 has no result page, so it
                                    // moves straight to the next prompt.
                                    if (tutorial.resultTexts[tutorial.step] == -1) {
                                        tutorial.step++;
                                        tutorial.showingResult = false;
                                        tutorial.showingPrompt = true;
                                        // Passing the last step wraps step back to 0 and clears
                                        // showingPrompt, which ends the tutorial loop.
                                        if (tutorial.step > tutorial.stepCount - 1) {
                                            tutorial.step = 0;
                                            tutorial.showingPrompt = false;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        if (tutorial.showingResult && isPressed(1049088)) {
                            tutorial.step++;
                            tutorial.showingResult = false;
                            tutorial.showingPrompt = true;
                            if (tutorial.step > tutorial.stepCount - 1) {
                                tutorial.step = 0;
                                tutorial.showingPrompt = false;
                            }
                        }
                        break;
                    }
                    case 111:
                        this.dragging = false;
                        resetAll();
                        setStatus(9);
                        break;
                    case 113:
                        updatePlayers();
                        drawBorder(graphics);
                        drawHud();
                        updateMenuPause();
                        if (!autoScroll) {
                            slideOffset = 0;
                            frameIndex = 0;
                            setStatus(114);
                        }
                        break;
                    case 114:
                        drawBorder(graphics);
                        drawHud();
                        updateMenuPause();
                        if (slideOffset > 160) {
                            int i5 = Prompt.getInstance().getValue(0);
                            // The prompt opens only when it is enabled, playMode and
                            // connectionState are both 1, and the prompt's value 0 is non-zero. In
                            // every other case the state is entered directly.
                            if (DeviceFlags.promptEnabled && playMode == 1 && connectionState == 1 && i5 != 0) {
                                Prompt.getInstance().open(0);
                                setStatus(133);
                                System.out.println("loadloadloadload");
                            } else {
                                enterState(false);
                            }
                        } else {
                            // The slide speeds up by 2 each frame because frameIndex is zeroed on
                            // entry from 113 and incremented at the end of every paint. Starting
                            // from 0, the steps are 15, 17, 19, ..., and after 8 frames the total
                            // is 176, which passes 160.
                            slideOffset += 15 + (frameIndex << 1);
                        }

                        updateLoading();
                        break;
                    case 115:
                        updateMenuPause2();
                        break;
                    case 116:
                        drawMenu();
                        break;
                    case 119:
                        clearScreen();
                        this.resetSelection2();
                        this.drawTiledBackground(0, 0);
                        drawSprite(this.backdrop2, 160, 160);
                        this.updateScene(1);
                        this.drawCloudLayers(getScrollSpeed());
                        drawTiledImage(this.activateBackImage, 44, 110, 150, this.getTextX());
                        drawTiledImage(this.buttonImage, 55, 220, 50, this.getTextX());
                        drawTiledImage(this.buttonImage, 135, 220, 50, this.getTextX());
                        drawFrame(arrowImage, 70, 223, arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 1, 0);
                        drawFrame(arrowImage, 150, 223, arrowImage.getWidth(), arrowImage.getHeight() / 2, 1, 1, 0);
                        drawBitmapList(spriteFrames[90], screenGraphics, 50, 115, 140, 15, 0, 65280);
                        this.drawTitleBox((320 - this.titleImage.getWidth()) / 2, 75, 4, this.getTextX());
                        break;
                    case 120:
                        clearScreen();
                        this.resetSelection2();
                        drawSprite(this.backdrop2, 160, 160);
                        this.updateScene(0);
                        if (!inListMode) {
                            drawTiledImage(this.heroStatusBack, 42, 90, 155, this.getTextX());
                            this.drawEquipSlots();
                            this.drawSaveSlots();
                            drawRegion(this.arrowImage2, 0, 0, this.arrowImage2.getWidth(), this.arrowImage2.getHeight(), 7,
                                    (320 - this.arrowImage2.getWidth()) / 2, 250 + this.blinkIndex2, 20);
                            // blinkIndex2 cycles from 0 to 3 to bob the arrow by up to 3 pixels.
                            if (this.blinkIndex2 < 4) {
                                ++this.blinkIndex2;
                                if (this.blinkIndex2 >= 4) {
                                    this.blinkIndex2 = 0;
                                }
                            }
                        } else {
                            drawTiledImage(this.heroStatusBack, 42, 90, 155, this.getTextX());
                            int kind = this.findMenuItem(this.currentItemId()).getKind();
                            drawBitmapList(spriteFrames[191 + (kind << 1)], screenGraphics, 47, 98, ((Image) null).getWidth(), 20, 0, 0);
                            drawBitmapList(spriteFrames[184], screenGraphics, 47, 153, ((Image) null).getWidth(), 20, 0, 16711680);
                            drawBitmapList(spriteFrames[185], screenGraphics, 47, 173, ((Image) null).getWidth(), 20, 0, 16711680);
                            drawBitmapList(spriteFrames[186], screenGraphics, 47, 193, ((Image) null).getWidth(), 20, 0, 16711680);
                            Button heroLevel = this.findMenuItem(this.currentItemId());
                            drawDigits(cursorSprite, heroLevel.getLevel(), 97, 193, 1, 0, screenGraphics);
                        }

                        this.drawBottomBar(0);
                        if (inListMode) {
                            if (isPressed(1048576)) {
                                setStatus(107);
                            } else if (isPressed(65536)) {
                                setStatus(107);
                                inListMode = false;
                            } else if (isPressed(131072)) {
                                inListMode = false;
                            }
                        } else if (isPressed(260)) {
                            // columnIndex is held to the range 0 to 2, and the names are refilled
                            // as column + 1 only when the value actually changed.
                            this.columnIndex--;
                            if (this.columnIndex < 0) {
                                this.columnIndex = 0;
                            } else {
                                this.fillMenuNames(this.columnIndex + 1);
                            }
                        } else if (isPressed(1032)) {
                            this.columnIndex++;
                            if (this.columnIndex > 2) {
                                this.columnIndex = 2;
                            } else {
                                this.fillMenuNames(this.columnIndex + 1);
                            }
                        } else if (isPressed(65)) {
                            this.cursorRow--;
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                                this.pageOffset--;
                                if (this.pageOffset < 0) {
                                    this.pageOffset = 0;
                                }
                            }
                        } else if (isPressed(4098)) {
                            this.cursorRow++;
                            // Five rows are visible. Past the bottom row the page scrolls instead,
                            // up to size - 5, which is held at 0. For example, 8 items allow a
                            // pageOffset of 3.
                            if (this.cursorRow > 4) {
                                this.cursorRow = 4;
                                int maxScroll = this.itemList.size() - 5;
                                if (maxScroll < 0) {
                                    maxScroll = 0;
                                }

                                this.pageOffset++;
                                if (this.pageOffset > maxScroll) {
                                    this.pageOffset = maxScroll;
                                }
                            }
                        } else if (!isPressed(1048576)) {
                            if (isPressed(65536)) {
                                // A row can be opened only if it exists in itemList and its button
                                // state is -1.
                                if (this.cursorRow + this.pageOffset < this.itemList.size()
                                        && this.buttons[this.cursorRow + this.pageOffset].getState() == -1) {
                                    inListMode = true;
                                }
                            } else if (isPressed(131072)) {
                                setStatus(67);
                                inListMode = false;
                            }
                        }
                        break;
                    case 121:
                        clearScreen();
                        tickAnimation();
                        updateSpinnerTick();
                        // Each load step fires on exactly one value of introStep, so the counter
                        // has to be below 20 on entry for every step to run. Loading one step per
                        // frame keeps the spinner animating.
                        if (introStep == 20) {
                            this.resetState2();
                            this.cloudX3 = -cloudWidth;
                            this.cloudX4 = cloudWidth;
                            this.camX = 0;
                            this.camY = 0;
                            this.cloudX7 = -moveCloudWidth;
                            this.cloudX8 = moveCloudWidth;
                            this.cloudX5 = 0;
                            this.cloudX6 = 0;
                            loadFontData();
                        } else if (introStep == 30) {
                            loadFontFile("/menufont.bin");
                            loadImages();
                        } else if (introStep == 50) {
                            loadMenuImages();
                        } else if (introStep == 100) {
                            playMusic(1, -1);
                            if (this.exitPending) {
                                hudPanel.show(2, (byte) 0);
                                this.exitPending = false;
                            }

                            setStatus(67);
                        }

                        ++introStep;
                        break;
                    case 122:
                        clearScreen();
                        tickAnimation();
                        updateSpinnerTick();
                        if (introStep == 20) {
                            loadMenuImages();
                        } else if (introStep == 22) {
                            Preloader.load(2);
                        } else if (introStep == 50) {
                            loadImages();
                        } else if (introStep == 70) {
                            // The loaders and bg2 image are created here, 30 frames before
                            // switching to the logo screen at step 100.
                            introAnim = new AssetLoader();
                            currentMenu = new AssetLoader();
                            introAnim.load("logo.bin", ".img");
                            introAnim.init();
                            currentMenu.load("logo2.bin", ".img");
                            currentMenu.init();
                            this.backgroundImage2 = Image.createImage("/cg/bg2.img");
                        } else if (introStep == 100) {
                            setStatus(126);
                            playMusic(0, -1);
                            this.effectImages = new Image[2];
                            this.effectImages[0] = loadImage("/titleLight.img");
                            this.effectImages[1] = loadImage("/light1.img");
                        }

                        ++introStep;
                        break;
                    case 124: {
                        clearScreen();
                        this.resetSelection2();
                        drawSprite(this.backdrop2, 160 - this.getTextX(), 160);
                        this.updateScene(0);
                        screenGraphics.drawImage(this.titleImage, (320 - this.titleImage.getWidth()) / 2 - this.getTextX(), 75, 20);
                        int field = this.getTextX();
                        drawFrame(this.headerImage, (320 - this.headerImage.getWidth()) / 2 - field, 80,
                                this.headerImage.getWidth(), this.headerImage.getHeight() / 6, 5, 1, 0);
                        drawTiledImage(this.panelImage2, 84, 115, 150, this.getTextX());
                        drawDialogBox(90, 120, 138, 120, 5578513, screenGraphics, this.getTextX());
                        // The clip limits the hero rows to the panel; it is restored to the full
                        // 320x320 right after so later drawing is not cut off.
                        screenGraphics.setClip(this.clipX - this.getTextX() + 40, this.clipY, this.clipW + 20 + 40, viewHeight2);
                        this.contentBottom = this.drawHeroRows(this.clipX + 40, this.clipY - this.debugCount, this.getTextX());
                        screenGraphics.setClip(0, 0, 320, 320);
                        drawTiledImage(this.buttonImage, 95, 220, 50, this.getTextX());
                        drawTiledImage(this.buttonImage, 175, 220, 50, this.getTextX());
                        drawFrame(arrowImage, 110 - this.getTextX(), 223, arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 1, 0);
                        drawFrame(arrowImage, 190 - this.getTextX(), 223, arrowImage.getWidth(), arrowImage.getHeight() / 2, 1, 1, 0);
                        // Scroll arrows appear only when the drawn rows extend past the clip
                        // height.
                        if (this.contentBottom > this.clipY + viewHeight2) {
                            this.drawScrollArrows(this.getTextX());
                        }

                        this.advanceText();
                        if (this.isTextDone() && this.isTextConfirmed()) {
                            this.setChoice(0);
                            switch (this.choiceIndex) {
                                case 0:
                                    playMusic(1, -1);
                                    setStatus(67);
                                    break;
                                case 1:
                                    setStatus(108);
                                    this.setResult(-1);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (isPressed(65)) {
                            // debugCount is the scroll offset of the hero rows and moves by
                            // aoAlpha per press. Up stops at 0, and down moves only while content
                            // remains below the visible area.
                            this.debugCount -= aoAlpha;
                            if (this.debugCount < 0) {
                                this.debugCount = 0;
                            }
                        } else if (isPressed(4098)) {
                            if (this.contentBottom > this.clipY + this.clipH) {
                                this.debugCount += aoAlpha;
                            }
                        } else if (isPressed(131072)) {
                            this.panelState = -1;
                            this.debugCount = 0;
                            this.setMode(1);
                            this.prepareOption();
                            this.setResult(0);
                        } else if (isPressed(1114112)) {
                            // This option costs 100 points. If the player has fewer, the HUD panel
                            // shows a notice and nothing else changes.
                            if (gameData.getPoints() >= 100) {
                                gameData.spendPoints(100);
                                this.setMode(0);
                                this.prepareOption();
                                this.setResult(1);
                            } else {
                                hudPanel.show(6, (byte) 2);
                            }
                        }
                        break;
                    }
                    case 125:
                        drawScrollPanel(screenGraphics, 156, true);
                        break;
                    case 126:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawLogoFrame();
                        break;
                    case 127:
                        drawBorder(graphics);
                        drawHud();
                        drawMenuIcon();
                        if (slideOffset > 160) {
                            enterState(true);
                        } else {
                            // At a fixed 15 per frame, 11 frames from 0 reach 165, and the next
                            // frame enters the state.
                            slideOffset += 15;
                        }

                        finishStage();
                        break;
                    case 128:
                        drawBorder(graphics);
                        drawHud();
                        if (slideOffset < 0) {
                            setStatus(113);
                        } else {
                            // This slides back down 15 per frame and hands over to 113 only once
                            // the offset goes below 0.
                            slideOffset -= 15;
                        }

                        updateLoading();
                        break;
                    case 129:
                        drawChoicePanel();
                        break;
                    case 130:
                        screenGraphics.setColor(263428);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        screenGraphics.drawImage(this.fadeImage, 160, 160, 33);
                        ++this.fadeCounter;
                        // fadeCounter is not reset in this case; it relies on having been zeroed
                        // before status 130 was entered.
                        if (this.fadeCounter > 20) {
                            this.fadeImage = null;
                            setStatus(100);
                        }
                        break;
                    case 131:
                        updateIntro();
                        if (!isPressed(65536)) {
                        }
                        break;
                    case 132:
                        updateIntro();
                        break;
                    case 133:
                        if (Prompt.getInstance().isShowing()) {
                            Prompt.getInstance().update();
                            Prompt.getInstance();
                            if (Prompt.confirmed) {
                                Prompt.getInstance().setShowing(false);
                                Prompt.getInstance();
                                // Confirming the prompt backs out the same way as back on the 66
                                // screen, and also resets keyHold. Prompt.confirmed is cleared
                                // afterwards so it does not fire again.
                                if (hasFlag(4) && --cursorPos < 0) {
                                    cursorPos = 0;
                                }

                                resetRound2();
                                keyHold = 0;
                                Prompt.getInstance();
                                Prompt.confirmed = false;
                            }
                            // These returns sit inside the try, so they leave paint at once:
                            // hudPanel.paint, the frameIndex increment, the soft-key replay and
                            // drawForeground are all skipped for this frame. The same applies to
                            // the hiddenFlag screen and status 52.
                            return;
                        }

                        // Acceptance sets GameData.state, marks flag-4 progress in gameData,
                        // saves, and then enters the state. The accepted flag is cleared so this
                        // runs once.
                        if (Prompt.isAccepted()) {
                            GameData.state = 1;
                            if (hasFlag(4)) {
                                gameData.modeFlag = true;
                            }

                            gameData.save();
                            enterState(false);
                            Prompt.setAccepted(false);
                            return;
                        }
                        break;
                    case 134:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        screenGraphics.setColor(16777215);
                        break;
                    case 135:
                        if (Prompt.getInstance().isShowing()) {
                            Prompt.getInstance().update();
                            if (!Prompt.getInstance().isShowing()) {
                                this.transitionImage = null;
                                this.fadeImage = null;
                                setStatus(100);
                            }
                        } else {
                            screenGraphics.setColor(16777215);
                            screenGraphics.fillRect(0, 0, 320, 320);
                            screenGraphics.drawImage(null, 160, 160, 3);
                            ++this.fadeCounter;
                            if (this.fadeCounter > 20) {
                                this.transitionImage = null;
                                // fadeCounter is zeroed here so that status 130 counts a fresh 21
                                // frames before moving to 100.
                                this.fadeCounter = 0;
                                setStatus(130);
                            }
                        }
                        break;
                    default:
                        break;
                }

                hudPanel.paint(screenGraphics);
                ++frameIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A press of either mask is replayed as a keyReleased call with -6 or -7, so release
            // handling runs for these presses.
            if (isPressed(65536)) {
                this.keyReleased(-6);
            } else if (isPressed(131072)) {
                this.keyReleased(-7);
            }

            // The foreground is drawn last, on top of the screen and the HUD panel.
            this.drawForeground(screenGraphics);
        }
    }
}
