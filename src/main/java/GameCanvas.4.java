import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameData gameData;
    public static Host hudPanel;
    public static Item[] menus;
    static boolean running;
    static final byte[][] tileData;
    static int frameCount;
    public static Entry[] entities;
    static Entity[] animators;
    static byte[] buffer;
    static Sprite[] actorTypes;
    static short[] actorNext;
    private static short[] flagIds;
    static byte[][][] mapData;
    static int scheduleIndex;
    static int scrollX;
    static Sprite activeScene;
    static int offsetX;
    static int lapCount;
    static int bonusPoints;
    static int bonus;
    public static int screenWidth;
    static boolean loaded;
    static Image bgImage;
    static Image opponentBodyImage;
    static short bonus2;
    static Image[] digitImages;
    static short[][] layoutTable;
    private static Image panelImage;
    private static Image panelFrame;
    private static Image numTwoImage;
    private static Image labelImage;
    private static Image goldImage;
    static Image hudImage;
    static byte[][] paletteBytes;
    static boolean drawingHud;
    static int currentLevel;
    static int enemyId;
    static boolean[] buttonHeld;
    static int countdown;
    static int rank;
    private static int bonusB;
    private static int bonusC;
    private static boolean confirmed2;
    static short heroHp;
    private boolean alertShown;
    static boolean dialogOpen;
    static int activeSlot;  // 0-1 is the winning player, 2 is a draw
    static boolean[] flags;
    static int blinkPhase;
    static int blinkLimit;
    static int lastTime;
    static boolean fightStarted;
    static boolean animating;
    static short[][] pathSteps;
    static short[][] itemTable;
    private static int pathIndex;
    private static int pathStepX;
    private static int pathStepY;
    private static boolean pathDone;
    private static int lastDigitX;    // x position after the last drawn digit
    static int offsetY;               // height of each curtain half
    static boolean dialogOpen2;
    static boolean[] buttonHeld2;
    private static short coins;
    private static short comboB;
    static boolean confirmed;
    static int enemyCount;
    private static Sprite cinematic;
    private static int inputMask;     // bit set tested by hasFlag()
    static short[][] spawnTable;
    static int enemyQuota;
    private Button[] buttons;
    static int lastKey;
    static int frameIndex;
    static Graphics screenGraphics;
    private static int idleTicks;
    static Image arrowImage;
    private Vector itemList;
    private Vector optionList;
    private int lastSelected;
    private int resultIndex;
    private static short[][] configTable;
    static byte[][][] fontBank;

    private void paintStage() {
        boolean flagA = activeSlot == 0;

        drawBorder(GameCanvas.screenGraphics);
        drawHud();

        drawTiledBackground(0, 0);
        animators[19].entry = entities[19];

        // Rank bonus grows quadratically: rank 4 gives (5 * 4) / 10 = 2, rank 10 gives 11.
        int scoreA = (1 + rank) * rank / 10;
        // Halved then divided by 6, so bonusC 120 gives 10.
        int scoreB = (bonusC >> 1) / 6;
        int scoreC = (bonusB >> 1) / 2;
        int scoreSum = scoreA + scoreB + scoreC;
        if (DeviceFlags.mode != 0) {
            scoreSum += scoreSum;
        }
        // Combo payout is 50 for the first combo and doubles for each further one: comboB 3 gives
        // 50, 100, 200, so 200. comboB 0 leaves 0. Beyond 26 combos the doubling overflows int.
        int iVar1 = 0;
        for (short i = 0; i < comboB; i++) {
            if (i == 0) {
                iVar1 += (i + 1) * 50;
            } else {
                iVar1 <<= 1;
            }
        }

        if (DeviceFlags.mode != 0) {
            iVar1 += iVar1;
        }

        if (GameCanvas.hasFlag(64)) {
            animators[19].play(0, 7, 160, 154, false, false);

            if (flagA) {
                GameCanvas.drawBitmapList(GameCanvas.fontBank[15], GameCanvas.screenGraphics, 92, 72, 136, 15, 0, 0);
            } else {
                // A loss zeroes the payout, so the extra-payout key further down can only bank it
                // for the winner.
                iVar1 = 0;
                GameCanvas.drawBitmapList(GameCanvas.fontBank[16], GameCanvas.screenGraphics, 92, 72, 136, 15, 0, 0);
            }

            GameCanvas.drawBitmapList(GameCanvas.fontBank[17], GameCanvas.screenGraphics, 100, 163, 320, 15, 0, 0);
            drawNumber(coins, GameCanvas.screenGraphics, 163, 163, 0);

            GameCanvas.drawBitmapList(GameCanvas.fontBank[18], GameCanvas.screenGraphics, 100, 179, 320, 15, 0, 0);
            drawNumber(comboB, GameCanvas.screenGraphics, 163, 179, 0);

            GameCanvas.drawBitmapList(GameCanvas.fontBank[19], GameCanvas.screenGraphics, 100, 195, 320, 15, 0, 0);
            if (flagA) {
                drawNumber(iVar1, GameCanvas.screenGraphics, 163, 195, 16711680);
            } else {
                drawNumber(0, GameCanvas.screenGraphics, 163, 195, 16711680);
            }

            GameCanvas.drawBitmapList(GameCanvas.fontBank[20], GameCanvas.screenGraphics, 100, 211, 320, 15, 0, 0);
            if (flagA) {
                // The last row shows twice the combo payout, e.g. 400 for a payout of 200.
                drawNumber(iVar1 << 1, GameCanvas.screenGraphics, 163, 211, 0);
            } else {
                drawNumber(0, GameCanvas.screenGraphics, 163, 211, 0);
            }

            // upper half of the arrow image, lower half only for the winner
            GameCanvas.drawRegion(GameCanvas.arrowImage, 0, 0, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight() >> 1, 0, 84, 235, 0);
            if (flagA) {
                GameCanvas.drawRegion(GameCanvas.arrowImage, 0, GameCanvas.arrowImage.getHeight() >> 1, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight() >> 1, 0, 220, 235, 0);
            }

        } else {
            animators[19].play(0, 5, 160, 176, false, false);

            GameCanvas.screenGraphics.drawImage(panelFrame, 160, 112, 17);
            for (byte yaxis = 0; yaxis < 3; yaxis++) {
                GameCanvas.drawRegion(panelImage, 0, 0 + (yaxis << 4), panelImage.getWidth(), 16, 0, 100, 147 + yaxis * 23, 0);
            }

            drawDigits(numTwoImage, scoreA, 158, 150, 1, 0, GameCanvas.screenGraphics);

            drawDigits(numTwoImage, scoreB, 158, 173, 1, 0, GameCanvas.screenGraphics);

            drawDigits(numTwoImage, scoreC, 158, 195, 1, 0, GameCanvas.screenGraphics);

            drawDigits(labelImage, scoreSum, 167, 219, 1, 0, GameCanvas.screenGraphics);

            GameCanvas.screenGraphics.drawImage(goldImage, 109, 216, 0);
            drawBottomBar(resultIndex);
        }
        // wait for the pending dialog to be closed
        if (GameCanvas.hasFlag(64)) {
            if (alertShown) {
                if (hudPanel.isReady()) {
                    resetRound2();
                }

                return;
            }
        } else if (GameCanvas.hasFlag(16) && confirmed2) {
            if (hudPanel.isReady()) {
                resetRound2();
            }

            return;
        }
        // 65536, 1048576 and 512 are the accept keys. paintButtonScreen tests the same set as one
        // mask, 1114624.
        if (GameCanvas.isPressed(65536) || GameCanvas.isPressed(1048576) || GameCanvas.isPressed(512)) {
            if (GameCanvas.hasFlag(4)) {
                GameCanvas.gameData.addScore(scoreSum);
                // Setting offsetY to 0 starts the next curtain from fully open.
                offsetY = 0;
                changeState(127);
            } else if (GameCanvas.hasFlag(16)) {
                GameCanvas.gameData.addScore(scoreSum);
                // The beaten option is removed before the next one is drawn, so it cannot be
                // picked again.
                removeOption(lastSelected);
                enemyId = pickRandomOption();
                lastSelected = enemyId;

                // Once every option is used up, a 1000 bonus is granted once. confirmed2 then
                // makes later frames wait for the dialog instead of reading input.
                if (optionList.size() <= 0) {
                    confirmed2 = true;
                    hudPanel.sendEvent(10, 1000);
                    GameCanvas.gameData.addScore(1000);

                    return;
                }

                resetOptions();
                changeState(9);
            } else if (GameCanvas.hasFlag(64)) {
                if (flagA) {
                    addFlag(32);
                    removeOption(lastSelected);
                    enemyId = pickRandomOption();
                    lastSelected = enemyId;
                    // An exhausted list is refilled, leaving out the current level so the next
                    // opponent differs from it.
                    if (optionList.size() <= 0) {
                        initOptions();
                        removeOption(currentLevel);
                        enemyId = pickRandomOption();
                        lastSelected = enemyId;
                    }

                    heroHp += Sprite.speed / 10;
                    resetOptions();
                    changeState(9);
                } else {
                    hudPanel.sendEvent(9, 0);
                    alertShown = true;
                }
            }
        } else if (GameCanvas.isPressed(131072) && GameCanvas.hasFlag(64) && flagA) {
            GameCanvas.gameData.addScore(iVar1);
            hudPanel.sendEvent(9, iVar1);
            alertShown = true;
        }
    }

    private void updatePath() {
        // The countdown runs first, so a timeout stops the path on this same tick.
        updateCountdown();

        // Both flags set with no path running ends the stage. idleTicks restarts from zero for the
        // next state.
        if (flags[0] && flags[1] && !animating) {
            GameCanvas.resetComboState();
            changeState(65);
            idleTicks = 0;
        }

        if (animating) {
            // Each pathSteps row is {xCount, yCount}. stepX counts 0..xCount, then wraps and bumps
            // stepY. The row is left once stepY reaches yCount. A row {2, 3} lasts 3 * 3 + 1 = 10
            // ticks. A row with yCount 0 is left on the next tick.
            if (pathIndex >= pathSteps.length) {
                // no steps left
            } else if (pathStepY >= pathSteps[pathIndex][1]) {
                pathIndex++;
                pathStepX = 0;
                pathStepY = 0;
                if (pathIndex >= pathSteps.length) {
                    animating = false;
                    pathDone = true;
                }
            } else if (pathStepX >= pathSteps[pathIndex][0]) {
                // pathDone is true only on a tick that finishes a y step or the whole path.
                // isPathDone relies on that.
                pathDone = true;
                pathStepX = 0;
                pathStepY++;
            } else {
                pathStepX++;
                pathDone = false;
            }

            // itemTable is indexed in step with pathSteps and needs at least as many rows. It is
            // read only while a row is still current.
            if (animating) {
                fightStarted = true;
                blinkPhase = itemTable[pathIndex][0];
                blinkLimit = itemTable[pathIndex][1];
                lastTime = itemTable[pathIndex][2];
            }
        }
    }

    private static void checkStateTransition() {
        // Each case waits for the named player sprite to report ready, then spawns the result
        // sprite once and clears awaitingResult.
        switch (activeSlot) {
            case 0:
                if (Sprite.isActive(Sprite.Player2) && Sprite.Player2.ready) {
                    GameCanvas.playMusic(2, 1);
                    // X is 8.8 fixed point. The sum is computed before the shift, so this is (160
                    // + offsetX) * 256. 38400 is 150 << 8, a y of 150.
                    Sprite.spawn(9, 7, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.awaitingResult = false;
                    // Only a player-one win adds to the end-of-stage bonuses read by paintStage.
                    bonusB += Sprite.scores[8] / 12;
                    bonusC += Sprite.scores[0];
                }

                break;
            case 1:
                if (Sprite.isActive(Sprite.Player1) && Sprite.Player1.ready) {
                    GameCanvas.playMusic(3, 1);
                    Sprite.spawn(9, 9, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.awaitingResult = false;
                }

                break;
            case 2:
                if (Sprite.isFree(Sprite.Player1) && Sprite.Player1.ready && Sprite.isFree(Sprite.Player2) && Sprite.Player2.ready) {
                    Sprite.spawn(9, 8, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.awaitingResult = false;
                }

                break;
            case 3:
                if (Sprite.isActive(Sprite.Player2) && Sprite.Player2.ready) {
                    Sprite.spawn(9, 7, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.awaitingResult = false;
                }

                break;
            case 4:
                if (Sprite.isFree(Sprite.Player2) && Sprite.Player2.ready) {
                    Sprite.spawn(9, 9, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.awaitingResult = false;
                }
                break;
            default:
                break;
        }
    }

    private static void updateCountdown() {
        // The countdown ticks only in state 10, with no dialog open and without flag 2.
        if (GameCanvas.hasFlag(2) || GameCanvas.dialogOpen || GameCanvas.lastKey != 10) {
            return;
        }
        countdown--;
        if (countdown <= 0) {
            countdown = 0;

            // A tie marks a draw through dialogOpen2 and credits no one. scores[15] and scores[16]
            // count round wins for each side.
            if (Sprite.scores[0] == Sprite.scores[1]) {
                dialogOpen2 = true;
                activeSlot = 2;
            } else if (Sprite.scores[0] >= Sprite.scores[1]) {
                activeSlot = 0;
                Sprite.scores[15]++;
            } else if (Sprite.scores[0] < Sprite.scores[1]) {
                activeSlot = 1;
                Sprite.scores[16]++;
            }

            animating = false;
            GameCanvas.dialogOpen = true;
        }
    }

    static void startPath() {
        GameCanvas.dialogOpen = true;
        animating = true;
        pathIndex = 0;
        pathStepX = 0;
        pathStepY = 0;
        pathDone = true;
    }

    static void setPathTarget(int target, int param2, int param3) {
        fightStarted = true;
        blinkPhase = target;
        blinkLimit = 0;
        lastTime = 0;
    }

    static boolean isPathDone() {
        return !animating || pathDone;
    }

    // draws a number from a strip of ten digit glyphs; align 0 = left, 1 = right, 2 = centered
    static void drawDigits(Image image, int value, int x, int y, int spacing, int align, Graphics graphics) {
        // The strip holds ten equal glyphs. The clip shows one cell, and the strip is shifted left
        // by digit * digitWidth. With a 100 px strip, digit 7 is drawn at x - 70.
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        String text = Integer.toString(value);
        if (align == 0) {
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        } else if (align == 1) {
            // Right alignment treats x as the right edge and walks the digits from last to first.
            for (int i = text.length() - 1; i >= 0; i--) {
                int left = x - digitWidth;
                int digit = text.charAt(i) - 48;
                graphics.setClip(left, y, digitWidth, height);
                graphics.drawImage(image, left + -digit * digitWidth, y, 0);
                x = left - spacing;
            }
        } else if (align == 2) {
            // Centring uses the glyph widths only, so with spacing > 0 the text ends up slightly
            // right of centre.
            x -= text.length() * digitWidth / 2;
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        }
        lastDigitX = x;
        // The clip is restored to the full 320 x 320 screen so later drawing is not limited to the
        // last digit cell.
        graphics.setClip(0, 0, 320, 320);
    }

    private static void initCurtain() {
        // Each half is 160 high on a 320 screen, so the curtain starts fully closed.
        offsetY = 160;
        buttonHeld2 = new boolean[2];
        frameIndex = 0;
        if (Sprite.Player1 != null) {
            Sprite.Player1.reset();
        }
        if (Sprite.Player2 != null) {
            Sprite.Player2.reset();
        }
    }

    private static void openCurtain() {
        if (offsetY <= 0) {
            if (lastKey == 123) {
                changeState(113);
                return;
            }
            changeState(62);
            return;
        }
        // With frameIndex 0 the curtain opens fully from 160 in 11 frames. offsetY may go below 0,
        // and fillRect then draws nothing.
        offsetY -= 15 + (frameIndex << 1);
    }

    private static void drawCurtain() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 320, offsetY);
        // The bottom half starts at 320 - offsetY, so both bands grow toward the middle.
        screenGraphics.fillRect(0, 320 - offsetY, 320, offsetY);
        int width = ImageBank.getWidth(2);
        int height = ImageBank.getHeight(2);
        ImageBank.draw(2, screenGraphics, 0, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 0, width, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, 0, 320 - offsetY, 36);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, width, 320 - offsetY, 36);
    }

    private static boolean isMatchOngoing() {
        // The first clause implies the second, so the result depends only on scores[16] being
        // below 2.
        if (Sprite.scores[15] < 2 && Sprite.scores[16] < 2 || Sprite.scores[16] < 2) {
            return true;
        }
        return false;
    }

    private void closeCurtain() {
        // From fully open, closing at 15 px per frame takes 22 frames to reach 320.
        if (offsetY >= 320) {
            // A draw does not count toward scores[10].
            if (!dialogOpen2) {
                Sprite.scores[10]++;
            }
            // Best of three: until either side has two round wins, the stage is reloaded for
            // another round.
            if (Sprite.scores[15] < 2 && Sprite.scores[16] < 2) {
                resetMatch();
                clearSprites();
                loadStage();
                initHud();
                initCurtain();
                changeState(61);
                return;
            }
            finishMatch();
            if (Sprite.scores[15] >= 2) {
                resetOptions();
                changeState(9);
                removeOption(lastSelected);
                enemyId = pickRandomOption();
                lastSelected = enemyId;
            }
            return;
        }
        offsetY += 15;
    }

    private static void drawCurtainClosing() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 320, offsetY);
        screenGraphics.fillRect(0, 320 - offsetY, 320, offsetY);
        int width = ImageBank.getWidth(2);
        int height = ImageBank.getHeight(2);
        ImageBank.draw(2, screenGraphics, 0, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 0, width, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, 0, 320 - offsetY, 36);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, width, 320 - offsetY, 36);
    }

    static void placePlayer2() {
        Sprite.Player2.action = 39;
        switch (Sprite.Player2.pose) {
            case 0:
                // Pose 0 places the sprite 110 px past the right screen edge. The addition happens
                // before the shift into 8.8 fixed point.
                Sprite.Player2.posX = offsetX + 320 + 110 << 8;
                Sprite.Player2.flipped = true;
                break;
            case 1:
                Sprite.Player2.flipped = false;
                break;
            case 2:
                Sprite.Player2.flipped = false;
                break;
            case 3:
                Sprite.Player2.flipped = false;
                break;
            case 4:
                Sprite.Player2.flipped = false;
                break;
            case 5:
                Sprite.Player2.flipped = false;
                break;
            default:
                break;
        }
        Sprite.update(Sprite.Player2);
    }

    static void placePlayer1() {
        Sprite.Player1.action = 39;
        switch (Sprite.Player1.pose) {
            case 0:
                // Pose 0 places the sprite 110 px left of the view origin, facing right.
                Sprite.Player1.posX = offsetX - 110 << 8;
                Sprite.Player1.flipped = false;
                break;
            case 1:
                Sprite.Player1.flipped = true;
                break;
            case 2:
                Sprite.Player1.flipped = true;
                break;
            case 3:
                Sprite.Player1.flipped = true;
                break;
            case 4:
                Sprite.Player1.flipped = true;
                break;
            case 5:
                Sprite.Player1.flipped = true;
                break;
            default:
                break;
        }
        Sprite.update(Sprite.Player1);
    }

    private static void setFlag(int flag) {
        // Unlike addFlag, this clears every other flag first.
        inputMask = 0;
        addFlag(flag);
    }

    private static void addFlag(int flag) {
        inputMask |= flag;
    }

    static boolean hasFlag(int flag) {
        if ((inputMask & flag) != 0) {
            return true;
        }
        return false;
    }

    // always clears bit 0x20, whatever is passed
    private static void clearFlag(int flag) {
        inputMask &= ~0x20;
    }

    static void loadSpawnTable() {
        enemyQuota = configTable[4][0];
        // The table holds fieldCount shorts per enemy, for enemyQuota enemies.
        spawnTable = Resources.loadShortTable(5, enemyQuota * Sprite.fieldCount);
    }

    private static void countEnemy() {
        enemyCount++;
        cinematic.setAnimation(17, true);
        // confirmed is set on reaching the quota and is never cleared here.
        if (enemyCount >= enemyQuota) {
            confirmed = true;
        }
    }

    private void initButtons() {
        String[] ss = {"0,1,0,100,10,0,0,-1,3,3,0,0,2,0,0&100&1&10,1&100&2&30&3&40",
                "1,1,0,100,10,0,0,1,3,3,1,1,2,0,0&100&1&10,1&100&2&30&3&40",
                "2,1,0,100,10,0,0,1,3,3,2,2,2,100,0&100&1&10,1&100&2&30&3&40",
                "3,1,0,100,10,0,0,1,3,3,3,3,2,100,0&100&1&10,1&100&2&30&3&40",
                "4,2,0,100,10,0,100,-1,3,3,4,4,2,10,0&100&1&10,1&100&2&30&3&40",
                "5,2,0,100,10,0,100,1,3,3,5,5,2,100,0&100&1&10,1&100&2&30&3&40",
                "6,2,0,100,10,0,1000,1,3,3,6,6,2,5000,0&100&1&10,1&100&2&30&3&40",
                "7,3,0,100,10,0,0,-1,3,3,7,7,2,100,0&100&1&10,1&100&2&30&3&40",
                "8,3,0,100,10,0,0,1,3,3,8,8,2,500,0&100&1&10,1&100&2&30&3&40",
                "9,3,0,100,10,0,0,1,3,3,9,9,2,1000,0&100&1&10,1&100&2&30&3&40"};
        buttons = new Button[ss.length];
        for (byte index = 0; index < buttons.length; index++) {
            buttons[index] = new Button(ss[index]);
        }
        itemList = new Vector<>();
        new Vector<>();
    }

    private Button findButton(int id) {
        for (byte index = 0; index < buttons.length; index++) {
            if (buttons[index].getId() == id) {
                return buttons[index];
            }
        }
        return null;
    }

    private void collectButtons(int group) {
        itemList.removeAllElements();
        for (int index = 0; index < buttons.length; index++) {
            if (buttons[index].getGroup() == group) {
                // Ids are stored as decimal strings. The list is rebuilt from scratch on each
                // call.
                itemList.addElement(new StringBuffer().append(buttons[index].getId()).toString());
            }
        }
    }

    private void checkIntro() {
        boolean proceed = true;
        if (activeSlot == 0) {
            // The first visit starts all buttons and restarts the round with flag 32 raised only
            // for that restart. Later visits wait in state 115 until button 0 finishes.
            if (buttons[0].isStarted()) {
                if (buttons[0].isFinished()) {
                    changeState(116);
                    buttons[0].finish();
                } else {
                    proceed = false;
                }
            } else {
                Button.startAll();
                addFlag(32);
                restartRound();
                clearFlag(32);
            }
        } else {
            proceed = false;
        }
        if (!proceed) {
            changeState(115);
        }
    }

    private void paintButtonScreen() {
        drawBorder(screenGraphics);
        drawHud();
        if (isPressed(1114624)) {
            Button.stopAll();
            clearFlag(32);
            restartRound();
        }
    }

    private void paintBasic() {
        drawBorder(screenGraphics);
        drawHud();
    }

    private void restartRound() {
        resetMatch();
        clearSprites();
        loadStage();
        initHud();
        // The curtain is reset last, so the new round starts fully closed over the freshly loaded
        // stage before state 61.
        initCurtain();
        changeState(61);
    }
}
