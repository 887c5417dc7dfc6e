import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that drives the game as a Runnable. Most game and menu state is static and shared across
 * all screens.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean isRunning = true;
    public static Host host;
    public static MapData[] maps;
    static boolean stateFlag;
    static final byte[][] byteTables;
    static int counter;
    public static AnimationData[] animations;
    static AnimationSlot[] animationSlots;
    private static short[] shortTable;
    private static short[][] shortTables;
    static byte[][][] byteData;
    static int viewX;
    static int viewY;
    static Sprite mainSprite;
    static int cameraX;
    static int cameraY;
    static int[] intTable;
    static int limitX;
    static int limitY;
    public static int stageIndex;
    static Image[] portraits;
    static int modeOneTrack;
    static int modeFourTrack;
    static int mapWidth;
    static int mapHeight;
    static short clipLeft;
    static short clipTop;
    static short clipRight;
    static short clipBottom;
    static boolean waiting;
    static int waitTimer;
    static boolean[] eventFlags;
    static int targetX;
    static int targetY;
    static int targetIndex;
    static boolean shaking;
    static boolean fading;
    static short[][] eventTable;
    static short[][] triggerTable;
    static byte weather;
    static int timer;
    static boolean inputLocked;
    static boolean[] unlockedFlags;
    static int gold;
    static short currentEvent;
    static boolean showHud;
    static int gameState;
    static Graphics screenGraphics;
    private Image borderImage;
    private static Sprite speakerSprite;
    static byte dialogPageCount;
    static byte dialogPage;
    private static byte lastSpeaker;
    private static int effectFrames;
    private static boolean effectActive;
    private static int previousState;
    private Image pauseChooseImage;
    private int pauseIndex;
    private Image backImage;
    private boolean confirmVisible;
    private boolean returnToPause;
    private int cloudTopX1;
    private int cloudBottomX1;
    private int cloudBottomX2;
    private int cloudTopX2;
    private Image cloudImage2;
    private static int cloudImage2Width;
    private static int cloudOffset;
    private static int cloudDirection;
    private Image activateBackImage;
    static Image mixingImage;
    private Image mixingBackImage;
    private int blinkCounter;
    private Image blinkImage;
    private int mainMenuIndex;
    private Sprite menuSprite;
    private Image okNoImage;
    private Image chooseBoxImage;
    private Image titleBoxImage;
    private Image smallTitleImage;
    private Image tipBackImage;
    private Image cursorImage;
    private static byte[] cursorFrames;
    private static int cursorFrameIndex;
    private Image mainMenuImage;
    private int slideOffset;
    private static int[][] slideTables;
    private int slideStep;
    private int slideDirection;
    private boolean slideDone;
    private boolean leaving;
    private int slideTableSet;
    private int pendingAction;
    private static int confirmTimer;
    static byte continueCount;
    private Image modeChangeImage;
    private int listIndex;
    private int listScroll;
    private Vector itemList;
    private Image heroNameImage;
    private Image heroIconImage;
    private Image heroChooseBoxImage;
    private Image cloudImage;
    private static int cloudImageWidth;
    private Image cloudStillImage;
    private Image rezhanImage;
    private Image backgroundImage;
    private int backgroundWidth;
    private int backgroundHeight;
    private int cloudTopX3;
    private int cloudBottomX3;
    private int cloudBottomX4;
    private int cloudTopX4;
    private Image startGameImage;
    private Image startGameBackImage;
    private Image startTaskImage;
    private Image skipImage;
    private Image dramaStartImage;
    private Image trainingModeImage;
    private Image settingsChooseImage;
    private static int lineHeight;
    private int textWidth;
    private Image arrowImage;
    private static int subMenuMode;
    private Image boxDownImage;
    private Image titleChooseDownImage;
    private Image heroStatusBackImage;
    static Image numberImage;
    static Image iconImage;
    private static int dialogTextId;
    static byte[][][] textData;

    /**
     * Blacks out a 20-pixel margin around the 320x320 play area. The clip is widened first so
     * these off-screen strips can be drawn at all.
     */
    private void drawScreenBorder(Graphics graphics) {
        graphics.setClip(-20, -20, 360, 360);
        graphics.setColor(0);
        graphics.fillRect(-20, -20, 360, 20);
        graphics.fillRect(-20, -20, 20, 360);
        graphics.fillRect(320, -20, 20, 360);
        graphics.fillRect(-20, 320, 360, 20);
        // No decoration is drawn in game state 3, only the black margin.
        if (gameState != 3) {
            graphics.drawImage(borderImage, 160, -20, 20);
            // The corner and edge pieces reuse one image with the standard MIDP transforms: 2
            // MIRROR, 3 ROT180, 1 MIRROR_ROT180, 6 ROT270, 4 MIRROR_ROT270, 7 MIRROR_ROT90 and 5
            // ROT90.
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 2, -20, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 3, -20, 320, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 1, 160, 320, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 6, -20, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 4, -20, 160, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 7, 320, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 5, 320, 160, 20);
        }
    }

    private void resumeGame() {
        if (isMode(4)) {
            // Mode tracks are numbered from 4; only modes 4 and 1 restart their music on resume.
            playTrack(4 + modeFourTrack, -1);
        } else if (isMode(1)) {
            playTrack(4 + modeOneTrack, -1);
        }
        isRunning = true;
        setActiveLayer(menuSprite.layer);
        setGameState(previousState);
    }

    static void loadScript(String name) {
        speakerSprite = null;
        short[] entry;
        // entry[0] picks the kind of script step. 0 is a dialog with a speaker sprite and paged
        // text, 1 shows text through the host, and 2 only starts a screen effect. Any other kind
        // does nothing, and speakerSprite stays null.
        if ((entry = ScriptTable.lookup(name))[0] == 0) {
            Sprite.speakerIndex = (byte) entry[1];
            if (lastSpeaker != Sprite.speakerIndex) {
                // The shift binds looser than the addition, so this is (160 + cameraX) << 8, a
                // fixed-point x with 8 fraction bits; 81920 is 320 << 8. The first line of a new
                // speaker uses action 0, and repeated lines from the same speaker use action 1.
                speakerSprite = Sprite.create(12, 0, 160 + cameraX << 8, 81920, false);
                lastSpeaker = Sprite.speakerIndex;
            } else {
                speakerSprite = Sprite.create(12, 1, 160 + cameraX << 8, 81920, false);
                if (entry[3] == 0) {
                    Sprite.portraitX = 0;
                } else {
                    // Puts the portrait flush with the right edge of the 320-pixel screen, so a
                    // 100-wide portrait starts at x = 220. portraitX is set only when the speaker
                    // repeats; a speaker change keeps the old value.
                    Sprite.portraitX = 320 - portraits[Sprite.speakerIndex].getWidth();
                }
            }
            speakerSprite.visible = false;
            Sprite.dialogSide = entry[3];
            dialogTextId = entry[4];
            dialogPage = 0;
            // Text ids are offset by 25. The text is wrapped to 283 pixels wide, and the returned
            // page count bounds dialogPage.
            dialogPageCount = (byte) Host.layoutText(25 + dialogTextId, 0, 283, 60);
            startEffect(entry[5]);
            return;
        }
        if (entry[0] == 1) {
            dialogTextId = entry[4];
            host.showText(25 + dialogTextId, (byte) 0);
            return;
        }
        if (entry[0] == 2) {
            startEffect(entry[5]);
        }
    }

    static void startEffect(int frames) {
        if (frames > 0 && !effectActive) {
            // the effect runs in pairs of frames
            if (frames % 2 != 0) {
                frames--;
            }
            effectFrames = frames;
            effectActive = true;
        }
    }

    private void checkPauseKey() {
        // Resets the selection to the first entry and starts set 0 sliding in before the menu
        // state is entered.
        if (isKeyPressed(131072)) {
            pauseIndex = 0;
            slideTableSet = 0;
            startSlide(0);
            openPauseMenu();
        }
    }

    private void openPauseMenu() {
        clearKeys();
        createMenuSprite();
        stopSounds();
        // The current state must be saved before switching to 11. resumeGame returns to this
        // value, and saving it afterwards would record the pause state itself.
        previousState = gameState;
        setGameState(11);
    }

    private void drawBackTiles(int x, int y) {
        // The loop bound is inclusive, so an extra row covers any remainder. With a 64-pixel tile,
        // rows 0 to 5 reach y = 384, past the 320 edge. Each row is two tiles wide.
        for (int i3 = 0; i3 <= 320 / backImage.getHeight(); i3++) {
            screenGraphics.drawImage(backImage, 0, 0 + backImage.getHeight() * i3, 0);
            screenGraphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 0, backImage.getWidth(),
                    0 + backImage.getHeight() * i3, 0);
        }
    }

    private void createMenuSprite() {
        animationSlots[19].data = animations[19];
        menuSprite = Sprite.create(19, 0, 0, 0, false);
    }

    private void updatePauseMenu() {
        returnToPause = true;
        drawBackTiles(0, 0);
        positionSprite(menuSprite, 160 - slideOffset, 160);
        drawMenuSprite(3);
        int offset = slideOffset;
        for (int i1 = 0; i1 < 5; i1++) {
            // The box image holds two stacked frames, plain and highlighted, so each row is half
            // its height plus a 5-pixel gap. The label image holds 5 rows in two columns.
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    80 + i1 * (chooseBoxImage.getHeight() / 2 + 5), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
            drawFrame(pauseChooseImage, (320 - pauseChooseImage.getWidth() / 2) / 2 - offset,
                    80 + i1 * (pauseChooseImage.getHeight() / 5 + 8), pauseChooseImage.getWidth() / 2,
                    pauseChooseImage.getHeight() / 5, i1, 1, 0);
        }
        // highlight the selected entry
        drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                80 + pauseIndex * (chooseBoxImage.getHeight() / 2 + 5), chooseBoxImage.getWidth(),
                chooseBoxImage.getHeight() / 2, 1, 1, 0);
        drawCursor((320 - chooseBoxImage.getWidth()) / 2 - 5 - offset,
                80 + pauseIndex * (chooseBoxImage.getHeight() / 2 + 5) - 5);
        drawFrame(pauseChooseImage, (320 - pauseChooseImage.getWidth() / 2) / 2 - offset,
                80 + pauseIndex * (pauseChooseImage.getHeight() / 5 + 8), pauseChooseImage.getWidth() / 2,
                pauseChooseImage.getHeight() / 5, pauseIndex, 1, 1);
        advanceCursorFrame();
        drawSoftKeys(0);
        advanceSlide();
        // Menu input is ignored until the current slide has finished.
        if (!slideDone) {
            return;
        }
        if (leaving) {
            // Action 5 means the exit confirmation was cancelled. In that case the menu stays in
            // place and does not slide back in.
            if (pendingAction != 5) {
                startSlide(0);
            }
            switch (pendingAction) {
                case 0:
                    resumeGame();
                    break;
                case 1:
                    returnToPause = true;
                    setGameState(71);
                    break;
                case 2:
                    returnToPause = true;
                    setGameState(22);
                    break;
                case 3:
                    returnToPause = true;
                    setGameState(18);
                    break;
                case 4:
                    resumeGame();
                    break;
                case 6:
                    resumeGame();
                    break;
                default:
                    break;
            }
        }
        if (confirmVisible) {
            positionSprite(menuSprite, 160, 160);
            drawMenuSprite(4);
            drawText(textData[115], screenGraphics, 160, 154, 320, 15, 2, 5251090);
            if (isKeyPressed(65536)) {
                // Only in mode 4 does leaving to the title spend a continue, and the count never
                // goes below 0.
                if (isMode(4) && --continueCount < 0) {
                    continueCount = 0;
                }
                exitToTitle();
                confirmTimer = 0;
                return;
            }
            if (isKeyPressed(131072)) {
                confirmVisible = false;
                // Nothing dispatches 5, so the menu just carries on after the confirmation closes.
                pendingAction = 5;
            }
        } else if (isKeyPressed(65)) {
            cursorFrameIndex = 0;
            pauseIndex--;
            if (pauseIndex < 0) {
                pauseIndex = 4;
            }
        } else if (isKeyPressed(4098)) {
            cursorFrameIndex = 0;
            pauseIndex++;
            if (pauseIndex > 4) {
                pauseIndex = 0;
            }
        } else if (isKeyPressed(1114624)) {
            if (pauseIndex == 0) {
                slideTableSet = 1;
                beginSlideOut();
                pendingAction = 0;
                return;
            }
            if (pauseIndex == 1) {
                returnToPause = true;
                subMenuMode = 2;
                slideTableSet = 0;
                beginSlideOut();
                pendingAction = 1;
                return;
            }
            if (pauseIndex == 2) {
                slideTableSet = 0;
                beginSlideOut();
                pendingAction = 2;
                return;
            }
            if (pauseIndex == 3) {
                slideTableSet = 0;
                beginSlideOut();
                pendingAction = 3;
                return;
            }
            if (pauseIndex == 4) {
                // Exit does not slide out; it opens the confirmation drawn above instead.
                returnToPause = false;
                confirmVisible = true;
                pendingAction = 4;
            }
        } else if (isKeyPressed(131072)) {
            playBackSound();
            slideTableSet = 1;
            beginSlideOut();
            pendingAction = 6;
        }
    }

    private void clearMenuCaches() {
        releaseCache();
    }

    private static int getCloudOffset() {
        return cloudOffset;
    }

    private static void setCloudDirection(int direction) {
        cloudDirection = direction;
    }

    private static void resetCloudOffset() {
        cloudOffset = 79;
    }

    private void drawMovingClouds(int offset) {
        // Anchor 20 is TOP | LEFT. Top clouds use transform 1, MIRROR_ROT180, so they appear as a
        // flipped copy of the bottom row.
        screenGraphics.drawImage(cloudImage2, cloudBottomX1, 320 - cloudImage2.getHeight() + 40 + offset, 20);
        screenGraphics.drawImage(cloudImage2, cloudBottomX2, 320 - cloudImage2.getHeight() + 40 + offset, 20);
        drawRegionImage(cloudImage2, 0, 0, cloudImage2.getWidth(), cloudImage2.getHeight(), 1, cloudTopX1, -40 - offset, 20);
        drawRegionImage(cloudImage2, 0, 0, cloudImage2.getWidth(), cloudImage2.getHeight(), 1, cloudTopX2, -40 - offset, 20);
        // Bottom clouds drift right and top clouds drift left. The wide image moves 1 pixel per
        // frame and the narrow one 2, and each copy wraps once it is a full image width off
        // screen.
        cloudBottomX1++;
        if (cloudBottomX1 > cloudImage2Width - 1) {
            cloudBottomX1 = -cloudImage2Width;
        }
        cloudBottomX2++;
        if (cloudBottomX2 > cloudImage2Width - 1) {
            cloudBottomX2 = -cloudImage2Width;
        }
        cloudTopX1--;
        if (cloudTopX1 < -cloudImage2Width + 1) {
            cloudTopX1 = cloudImage2Width;
        }
        cloudTopX2--;
        if (cloudTopX2 < -cloudImage2Width + 1) {
            cloudTopX2 = cloudImage2Width;
        }
        screenGraphics.drawImage(cloudImage, cloudBottomX3, 320 - cloudImage.getHeight() + 30 + offset, 20);
        screenGraphics.drawImage(cloudImage, cloudBottomX4, 320 - cloudImage.getHeight() + 30 + offset, 20);
        drawRegionImage(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 1, cloudTopX3, -30 - offset, 20);
        drawRegionImage(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 1, cloudTopX4, -30 - offset, 20);
        cloudBottomX3 += 2;
        if (cloudBottomX3 > cloudImageWidth - 2) {
            cloudBottomX3 = -cloudImageWidth;
        }
        cloudBottomX4 += 2;
        if (cloudBottomX4 > cloudImageWidth - 2) {
            cloudBottomX4 = -cloudImageWidth;
        }
        cloudTopX3 -= 2;
        if (cloudTopX3 < -cloudImageWidth + 2) {
            cloudTopX3 = cloudImageWidth;
        }
        cloudTopX4 -= 2;
        if (cloudTopX4 < -cloudImageWidth + 2) {
            cloudTopX4 = cloudImageWidth;
        }
        // cloudOffset moves in steps of 10 between -1 and 79. Counting down from 79 gives 69, 59,
        // ..., 9, -1, and counting up from -1 lands back on exactly 79. A larger offset pushes
        // both cloud rows further off screen.
        switch (cloudDirection) {
            case 0:
                if (cloudOffset > 0) {
                    cloudOffset -= 10;
                    return;
                }
                break;
            case 1:
                if (cloudOffset < 79) {
                    cloudOffset += 10;
                }
                break;
            default:
                break;
        }
    }

    private void drawBlinkingPrompt() {
        blinkCounter++;
        // hidden for three frames out of six
        if (blinkCounter % 6 != 0 && blinkCounter % 6 != 1 && blinkCounter % 6 != 2) {
            // drawClipped leaves the clip narrowed, so the full screen clip is restored before
            // drawing. Anchor 17 is TOP | HCENTER.
            screenGraphics.setClip(0, 0, 320, 320);
            screenGraphics.drawImage(blinkImage, 160, 283, 17);
        }
    }

    private static void advanceCursorFrame() {
        // Wraps to 1, not 0. Frame 0 is shown only right after a reset or after the selection
        // moves.
        if (++cursorFrameIndex >= cursorFrames.length) {
            cursorFrameIndex = 1;
        }
    }

    private static void resetCursorFrame() {
        cursorFrameIndex = 0;
    }

    private void drawCursorFrame(int x, int y, int frame) {
        drawClipped(cursorImage, x, y, cursorImage.getWidth(), 36, 0, frame * 36);
    }

    private void drawCursor(int x, int y) {
        // Frame 1 is drawn first as a base, then the current animation frame is drawn over it.
        drawCursorFrame(x, y, 1);
        drawCursorFrame(x, y, cursorFrames[cursorFrameIndex]);
    }

    private void loadMenuImages() {
        if (pauseChooseImage == null) {
            pauseChooseImage = loadImage("/pausechoose.img");
        }
        if (chooseBoxImage == null) {
            chooseBoxImage = loadImage("/choosebox.img");
        }
        boxDownImage = loadImage("/boxdown.img");
        // After leaving the pause menu, only the images for the chosen entry are loaded. Entry 4
        // and a fresh start reload the full title set.
        if (returnToPause) {
            if (pauseIndex == 2) {
                tipBackImage = loadImage("/tipBack.img");
                titleBoxImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                loadImage("/helpchoose.img");
                okNoImage = loadImage("/isokorno.img");
                backgroundImage = loadImage("/background1.img");
                arrowImage = loadImage("/arrow.img");
                return;
            }
            if (pauseIndex == 3) {
                tipBackImage = loadImage("/tipBack.img");
                titleBoxImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                settingsChooseImage = loadImage("/setchoose.img");
                okNoImage = loadImage("/isokorno.img");
                backgroundImage = loadImage("/background1.img");
                arrowImage = loadImage("/arrow.img");
                return;
            }
            if (pauseIndex == 4) {
                loadHeroSelectImages();
                try {
                    // A failed animation load is only printed, and loading of the rest continues.
                    loadAnimation(19, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tipBackImage = loadImage("/tipBack.img");
                titleBoxImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                okNoImage = loadImage("/isokorno.img");
                chooseBoxImage = loadImage("/choosebox.img");
                numberImage = loadImage("/Num01.img");
                backgroundImage = loadImage("/background1.img");
                loadImage("/aboutchoose.img");
                loadImage("/helpchoose.img");
                settingsChooseImage = loadImage("/setchoose.img");
                trainingModeImage = loadImage("/tranningmodechoose.img");
                activateBackImage = loadImage("/activateBack.img");
                mixingImage = loadImage("/isMixing.img");
                mixingBackImage = loadImage("/isMixingBack.img");
                skipImage = loadImage("/tiaoguo.img");
                backImage = loadImage("/back.img");
                arrowImage = loadImage("/arrow.img");
                mainMenuImage = loadImage("/mainMenu.img");
                cloudImage2 = loadImage("/movecloud2.img");
                cloudImage = loadImage("/moveCloud.img");
                cloudImageWidth = cloudImage.getWidth();
                cloudImage2Width = cloudImage2.getWidth();
                // The second copy of each cloud pair starts one image width from the origin,
                // bottom to the left and top to the right. This needs the widths cached just
                // above.
                cloudBottomX4 = -cloudImageWidth;
                cloudTopX4 = cloudImageWidth;
                animationSlots[19].data = animations[19];
                menuSprite = Sprite.create(19, 0, 0, 0, false);
                cloudBottomX2 = -cloudImage2Width;
                cloudTopX2 = cloudImage2Width;
            }
        } else {
            loadHeroSelectImages();
            // Same set as the pause-menu exit path, except the help, about and training choice
            // images.
            try {
                loadAnimation(19, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipBackImage = loadImage("/tipBack.img");
            titleBoxImage = loadImage("/titlebox.img");
            smallTitleImage = loadImage("/smalltitle.img");
            okNoImage = loadImage("/isokorno.img");
            chooseBoxImage = loadImage("/choosebox.img");
            numberImage = loadImage("/Num01.img");
            backgroundImage = loadImage("/background1.img");
            settingsChooseImage = loadImage("/setchoose.img");
            activateBackImage = loadImage("/activateBack.img");
            mixingImage = loadImage("/isMixing.img");
            mixingBackImage = loadImage("/isMixingBack.img");
            skipImage = loadImage("/tiaoguo.img");
            backImage = loadImage("/back.img");
            arrowImage = loadImage("/arrow.img");
            mainMenuImage = loadImage("/mainMenu.img");
            cloudImage2 = loadImage("/movecloud2.img");
            cloudImage = loadImage("/moveCloud.img");
            // These checks come after chooseBoxImage was already reloaded, so only
            // pauseChooseImage can still be null here.
            if (pauseChooseImage == null) {
                pauseChooseImage = loadImage("/pausechoose.img");
            }
            if (chooseBoxImage == null) {
                chooseBoxImage = loadImage("/choosebox.img");
            }
            cloudImageWidth = cloudImage.getWidth();
            cloudImage2Width = cloudImage2.getWidth();
            cloudBottomX4 = -cloudImageWidth;
            cloudTopX4 = cloudImageWidth;
            animationSlots[19].data = animations[19];
            menuSprite = Sprite.create(19, 0, 0, 0, false);
            cloudBottomX2 = -cloudImage2Width;
            cloudTopX2 = cloudImage2Width;
        }
    }

    private void releaseMenuImages() {
        activateBackImage = null;
        mixingBackImage = null;
        mainMenuImage = null;
        cloudImage2 = null;
        cloudImage = null;
    }

    private void releaseAllMenuImages() {
        releaseMenuImages();
        releaseGameImages();
    }

    private void drawMenuSprite(int action) {
        menuSprite.setAction(action, true);
        if (menuSprite != null) {
            menuSprite.paint(screenGraphics);
        }
    }

    private void drawMainMenu(int offset) {
        for (int i2 = 0; i2 < 5; i2++) {
            // Main menu rows are half a box high plus 7; the label image holds 5 rows in two
            // columns.
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    80 + i2 * (chooseBoxImage.getHeight() / 2 + 7), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
            drawFrame(mainMenuImage, (320 - mainMenuImage.getWidth() / 2) / 2 - offset,
                    80 + i2 * (mainMenuImage.getHeight() / 5 + 10), mainMenuImage.getWidth() / 2,
                    mainMenuImage.getHeight() / 5, i2, 1, 0);
        }
        drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                80 + mainMenuIndex * (chooseBoxImage.getHeight() / 2 + 7), chooseBoxImage.getWidth(),
                chooseBoxImage.getHeight() / 2, 1, 1, 0);
        drawCursor((320 - cursorImage.getWidth()) / 2 - offset,
                80 + mainMenuIndex * (chooseBoxImage.getHeight() / 2 + 7) - 5);
        drawFrame(mainMenuImage, (320 - mainMenuImage.getWidth() / 2) / 2 - offset,
                80 + mainMenuIndex * (mainMenuImage.getHeight() / 5 + 10), mainMenuImage.getWidth() / 2,
                mainMenuImage.getHeight() / 5, mainMenuIndex, 1, 1);
        advanceCursorFrame();
    }

    private static void drawClipped(Image image, int x, int y, int width, int height, int unused, int sourceY) {
        if (image == null) {
            return;
        }
        // The clip is not restored afterwards, so later drawing must reset it. With a null image
        // the clip is left untouched.
        screenGraphics.setClip(x, y, width, height);
        // The image is shifted up by sourceY, so only the strip at that offset shows through the
        // clip. For example, row 2 of 36-pixel frames uses sourceY 72.
        screenGraphics.drawImage(image, x, y - sourceY, 20);
    }

    private void startSlide(int slideDirection) {
        this.slideDirection = slideDirection;
        // Tables 0 and 1 are the in and out slides of set 0, and tables 2 and 3 are the same for
        // set 1. Direction 1 is the slide-out that beginSlideOut starts.
        slideOffset = slideTables[slideTableSet == 0 ? this.slideDirection : this.slideDirection + 2][0];
        slideStep = 0;
        slideDone = false;
        leaving = false;
    }

    private void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    private void setSlideTableSet(int slideTableSet) {
        this.slideTableSet = slideTableSet;
    }

    private int getSlideOffset() {
        return slideOffset;
    }

    private boolean isSlideDone() {
        return slideDone;
    }

    private boolean isLeaving() {
        return leaving;
    }

    private void beginSlideOut() {
        // Does nothing while a slide is still running, so a second press mid-slide cannot restart
        // it.
        if (slideDone) {
            startSlide(1);
            // This must follow startSlide, because startSlide clears leaving.
            leaving = true;
        }
    }

    private void advanceSlide() {
        // Each call moves one step along the table. After the last entry, one more call is needed
        // before slideDone turns true, so a 5-entry table takes 5 calls.
        if (slideStep < slideTables[slideTableSet == 0 ? slideDirection : slideDirection + 2].length - 1) {
            slideStep++;
            slideOffset = slideTables[slideTableSet == 0 ? slideDirection : slideDirection + 2][slideStep];
            return;
        }
        slideDone = true;
    }

    private void drawBackground() {
        screenGraphics.drawImage(backgroundImage, 0, 0, 20);
        // Transform 2 is MIRROR. The right half is the left image flipped and placed at
        // backgroundWidth, which loadHeroSelectImages sets.
        screenGraphics.drawRegion(backgroundImage, 0, 0, backgroundWidth, backgroundHeight, 2, backgroundWidth, 0, 20);
    }

    private void loadHeroSelectImages() {
        if (modeChangeImage == null) {
            modeChangeImage = loadImage("/modechange.img");
        }
        try {
            loadAnimation(11, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        heroNameImage = loadImage("/heroName.img");
        heroIconImage = loadImage("/heroIcon.img");
        heroChooseBoxImage = loadImage("/heroChooseBox.img");
        cloudStillImage = loadImage("/cloud.img");
        rezhanImage = loadImage("/rezhan.img");
        backgroundImage = loadImage("/background1.img");
        backgroundWidth = backgroundImage.getWidth();
        backgroundHeight = backgroundImage.getHeight();
        startGameImage = loadImage("/isStartGame.img");
        startTaskImage = loadImage("/isStartTask.img");
        dramaStartImage = loadImage("/DramStart.img");
        startGameBackImage = loadImage("/isStartGameBack.img");
        heroStatusBackImage = loadImage("/heroStatusBack.img");
        titleChooseDownImage = loadImage("/titleChooseDown.img");
        // The slot must get its data after loadAnimation, which fills animations[11].
        animationSlots[11].data = animations[11];
    }

    private void drawModeOptions(int offset) {
        for (int i2 = 0; i2 < 4; i2++) {
            // The mode image has 4 rows. Labels step by a quarter of its height plus 13, while
            // boxes step by half the box height plus 10.
            drawFrame(modeChangeImage, (320 - modeChangeImage.getWidth() / 2) / 2 - offset,
                    110 + i2 * (modeChangeImage.getHeight() / 4 + 13), modeChangeImage.getWidth() / 2,
                    modeChangeImage.getHeight() / 4, i2, 1, 0);
        }
    }

    private void drawModeBoxes(int offset) {
        for (int i2 = 0; i2 < 4; i2++) {
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    110 + i2 * (chooseBoxImage.getHeight() / 2 + 10), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
        }
    }

    private void drawMenuBackground() {
        drawBackground();
    }

    private void drawTitleBox(int x, int y, int titleIndex, int offset) {
        screenGraphics.drawImage(titleBoxImage, x - offset, y, 20);
        // smallTitleImage stacks 6 titles, and titleIndex picks the row.
        drawFrame(smallTitleImage, (320 - smallTitleImage.getWidth()) / 2 - offset, y + 4, smallTitleImage.getWidth(),
                smallTitleImage.getHeight() / 6, titleIndex, 1, 0);
    }

    private int drawIntroText(int x, int y, int offset) {
        int nextY = y;
        for (int i5 = 0; i5 < 2; i5++) {
            // Draws text entries 116 and 117, each followed by one blank line. The returned y is
            // where the next content can start.
            nextY = drawText(textData[i5 + 116], screenGraphics, x - offset, nextY, textWidth + 20, lineHeight, 0, 0)
                    + lineHeight;
        }
        return nextY;
    }

    private static void drawTranslucentPanel(int i1, int i2, int i3, int i4, int i5, Graphics graphics, int offset) {
        // The buffer is 138 wide by 120 tall (138 * 120 = 16560) and is drawn with alpha
        // processing at x = 90 - offset, y = 120. The two rounded outlines sit 1 and 2 pixels
        // outside it.
        int[] pixels = new int[16560];
        for (int i7 = 0; i7 < pixels.length; i7++) {
            pixels[i7] = 5578513;
        }
        graphics.drawRGB(pixels, 0, 138, 90 - offset, 120, 138, 120, true);
        graphics.setColor(5578513);
        graphics.drawRoundRect(89 - offset, 119, 139, 121, 10, 10);
        graphics.drawRoundRect(88 - offset, 118, 141, 123, 10, 10);
    }

    private void drawItemList() {
        for (int i1 = 0; i1 < 5; i1++) {
            drawFrame((Image) null, 47, 98 + i1 * (((Image) null).getHeight() / 2 + 3), ((Image) null).getWidth(),
                    ((Image) null).getHeight() / 2, 0, 1, 0);
            if (i1 == listIndex) {
                drawFrame((Image) null, 47, 98 + i1 * (((Image) null).getHeight() / 2 + 3), ((Image) null).getWidth(),
                        ((Image) null).getHeight() / 2, 1, 1, 0);
            }
            if (i1 + listScroll < itemList.size()) {
                Item item;
                int type = (item = findItem(Integer.parseInt((String) itemList.elementAt(i1 + listScroll)))).getType();
                int color = 16711935;
                if (item.getOwner() != -1) {
                    color = 3355443;
                }
                drawText(textData[190 + (type << 1)], screenGraphics, 98, 105 + i1 * (((Image) null).getHeight() / 2 + 3),
                        ((Image) null).getWidth(), 20, 0, color);
            }
        }
    }
}
