import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static GameData      gameData;
    public static Host          hudPanel;
    public static Item[]        menus;

    private static AssetLoader  introAnim;
    private static AssetLoader  currentMenu;

    static final byte[][] world_v;
    static int            stateCode;

    public static Entry[]  entities;
    static Entity[]        animators;

    private static int[]     indexTable;
    private static short[][] actorSchedule;

    static int  scheduleIndex;
    static int  cursorX2;
    static int  scrollX;
    static Sprite       activeScene;
    static int  offsetX;
    static int  offsetY2;
    static int[] actorFlags;
    static int  lapCount;
    static int  bonusPoints;

    public static int screenWidth;
    private Image hpBarFull;
    private Image hpBarEmpty;
    private Image hpBarFlash;

    private int hpBarWidth;
    private Image bannerImage;
    private int spBarWidth;
    private Image barTrack;
    private int barTrackWidth;

    private static Image cursorImage;

    private Image scoreNumImage;
    private Image comboNumImage;

    static Image bgImage;
    static Image opponentBodyImage;
    private static Image killFaceBack;

    static short bonus2;
    static Image[] digitImages;

    private static Image menuImage;
    private static Image panelImage;
    private static Image panelFrame;
    private static Image numTwoImage;
    private static Image labelImage;
    private static Image goldImage;

    private Image hpBackImage;
    private Image spBackImage;

    private Image trackBackImage;

    private Image alphaBarImage;
    private Image blackBarImage;

    private Image[]  hpShanImages;
    private int      lastHpBarValue;
    private int      hpFlashFrames;
    private int      lastSpBarValue;
    private int      spFlashFrames;

    static Image hudImage;

    static boolean  drawingHud;
    static int      currentLevel;
    static int      enemyId;
    private static short[]  hpBarPos;

    private static short[] spBarPos;

    private static short[] barPos;

    private static short  hpBarTimer;
    private static short  hpBarSlideTimer;
    private static short  spLeftTimer;
    private static short  spRightTimer;
    private static short  barSlideTimer;
    private static short  barSlideTimer2;
    private int   hpSideState;
    private int   dropCounter;
    private boolean introDone;

    private static byte[]   effectFrames;
    private int    effectIndex;
    private Image[] effectImages;
    static      boolean[]  buttonHeld;
    private static short[] hpDotX;
    private static short[] hpDotY;
    private static int    comboState;
    private static int    comboFrame;
    private static int    lastCombo;
    static      int    maxCombo;
    private static int    bonusA;
    private static int    bonusB;
    private static int    bonusC;

    static      boolean[]  flags;
    private static int    comboY;

    static int     frameIndex;

    static Graphics screenGraphics;
    private boolean inSubMenu;

    private boolean blinkFlag;

    private static int    cursorY;
    private static int    effectDelay;
    private Image blinkImage;
    private Image selectEffectImage;
    private static int    keyHold;
    private Image backgroundImage2;

    private Image cornerImage;

    private static int aoAlpha;
    private static Image bannerImage2;
    private static int bannerWidth;
    private static int bannerHeight;
    private static short[][] bannerPos;
    static byte[][][] fontBank;

    private void loadImages2() {
        try {
            this.hpBarFull = Image.createImage("/Hp01.img");
            this.hpBarEmpty = Image.createImage("/Hp02.img");
            this.hpBarFlash = Image.createImage("/Hp03.img");
            this.hpBarWidth = this.hpBarFull.getWidth();
            this.bannerImage = Image.createImage("/Sp.img");
            this.spBarWidth = this.bannerImage.getWidth();
            this.barTrack = Image.createImage("/Tp.img");
            this.barTrackWidth = this.barTrack.getWidth();
            GameCanvas.cursorImage = Image.createImage("/SkillNum.img");
            this.scoreNumImage = Image.createImage("/Num03.img");
            this.comboNumImage = Image.createImage("/Num04.img");
            GameCanvas.digitImages = new Image[6];
            // All six body images are loaded. bgImage and opponentBodyImage are picked by index,
            // and a currentLevel or enemyId outside 0..5 leaves them unchanged.
            for (byte j = 0; j < 6; ++j) {
                GameCanvas.digitImages[j] = Image.createImage("/hero0" + (j + 1) + "_body.img");
            }
            for (byte j = 0; j < GameCanvas.digitImages.length; ++j) {
                if (j == GameCanvas.currentLevel) {
                    GameCanvas.bgImage = GameCanvas.digitImages[j];
                }
                if (j == GameCanvas.enemyId) {
                    GameCanvas.opponentBodyImage = GameCanvas.digitImages[j];
                }
            }
            GameCanvas.killFaceBack = Image.createImage("/heroKillFaceBack.img");
            // bonus2 keeps the backdrop height. drawTiledStrip splits the image into halves with
            // bonus2 >> 1.
            GameCanvas.bonus2 = (short)GameCanvas.killFaceBack.getHeight();
            GameCanvas.menuImage = Image.createImage("/menu.img");
            this.hpBackImage = Image.createImage("/Hp01back.img");
            this.spBackImage = Image.createImage("/Spback.img");
            this.trackBackImage = Image.createImage("/Tpback.img");
            this.alphaBarImage = Image.createImage("/gameAlphabar.img");
            (this.hpShanImages = new Image[3])[0] = Image.createImage("/hpshan01.img");
            this.hpShanImages[1] = Image.createImage("/hpshan02.img");
            this.hpShanImages[2] = Image.createImage("/hpshan03.img");
            GameCanvas.panelImage = Image.createImage("/resultList.img");
            GameCanvas.numTwoImage = Image.createImage("/Num05.img");
            GameCanvas.labelImage = Image.createImage("/Num06.img");
            GameCanvas.panelFrame = Image.createImage("/resultTitle.img");
            GameCanvas.goldImage = Image.createImage("/yuanbao.img");
            GameCanvas.hudImage = Image.createImage("/Shadow.img");
            this.blackBarImage = Image.createImage("/gameblackbar.img");
            this.lastHpBarValue = 0;
            this.lastSpBarValue = 0;
            // 6 means no flash is running, so the bars start without a flash.
            this.hpFlashFrames = 6;
            this.spFlashFrames = 6;
            this.hpSideState = 0;
            this.dropCounter = 0;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void drawMenuIcon() {
        // The icon bobs by 1 px between even and odd frames and sits 1 px in from the bottom-right
        // corner of the 320x320 screen.
        int j = (GameCanvas.frameIndex % 2 == 0) ? 1 : 2;
        GameCanvas.screenGraphics.drawImage(GameCanvas.menuImage, 320 - GameCanvas.menuImage.getWidth() - 1, 320 - GameCanvas.menuImage.getHeight() - 1 - j, 0);
    }

    private static void drawBanner() {
        // One fifth of the banner width is cut out starting at bannerWidth/2 + 9. With a width of
        // 200 that is 40 px from x = 109.
        drawImageRegion(GameCanvas.bannerImage2, GameCanvas.bannerWidth / 2 + 9, 0, GameCanvas.bannerWidth / 5, GameCanvas.bannerHeight, 0, GameCanvas.bannerPos[0][0], GameCanvas.bannerPos[0][1] - 12, 20);
    }

    /**
     * Both trails start at full width, at x = 4 on the left and width hpBarWidth on the right.
     * animators[16], which drawHud draws from, is bound to its entity here.
     */
    private void initHpBars() {
        GameCanvas.animators[16].animData = GameCanvas.entities[16];
        GameCanvas.hpBarPos[0] = 4;
        GameCanvas.hpBarPos[1] = (short)this.hpBarWidth;
    }

    private void drawHud() {
        GameCanvas.drawingHud = true;
        GameCanvas.screenGraphics.drawImage(this.blackBarImage, 0, 0, 0);
        // Transform 2 is TRANS_MIRROR, and anchor 0 counts as TOP|LEFT. The mirrored copy starts
        // where the plain copy ends, giving a symmetric bar twice as wide.
        GameCanvas.screenGraphics.drawRegion(this.blackBarImage, 0, 0, this.blackBarImage.getWidth(), this.blackBarImage.getHeight(), 0, this.blackBarImage.getWidth(), 0, 0);
        if (Sprite.bottomBarVisible) {
            GameCanvas.screenGraphics.drawImage(this.blackBarImage, 0, 300, 20);
            GameCanvas.screenGraphics.drawRegion(this.blackBarImage, 0, 0, this.blackBarImage.getWidth(), this.blackBarImage.getHeight(), 0, this.blackBarImage.getWidth(), 300, 0);
        }
        GameCanvas.screenGraphics.drawImage(this.hpBackImage, 4, 21, 0);
        drawImageRegion(this.hpBackImage, 0, 0, this.hpBackImage.getWidth(), this.hpBackImage.getHeight(), 0, 190, 21, 0);
        GameCanvas.screenGraphics.drawImage(this.trackBackImage, 3, 37, 0);
        drawImageRegion(this.trackBackImage, 0, 0, this.trackBackImage.getWidth(), this.trackBackImage.getHeight(), 0, 198, 37, 0);
        // The SP backing and SP bars are drawn only when the bottom bar is visible and either flag
        // 4 is off or hudPanel is inactive. The same test guards the block further down.
        if (!GameCanvas.hasFlag(4) || !GameCanvas.hudPanel.isActive()) {
            if (Sprite.bottomBarVisible) {
                GameCanvas.screenGraphics.drawImage(this.spBackImage, -17, 283, 0);
                drawImageRegion(this.spBackImage, 0, 0, this.spBackImage.getWidth(), this.spBackImage.getHeight(), 2, 212, 283, 0);
            }
        }
        GameCanvas.animators[16].draw(0, 0, 160, 3, false, false);
        // The track image holds two strips stacked vertically. Only one half is drawn at a time:
        // the lower half for the trailing strip and the upper half for the current value.
        final int tpHalfHeight = this.barTrack.getHeight() >> 1;
        // With barTrackWidth 120, maxTp 100 and stats[13] 50, leftTp is 60 and leftTpX is 63. The
        // left bar stays anchored on its right end, 3 + barTrackWidth.
        final int leftTp = Sprite.stats[13] * this.barTrackWidth / Sprite.maxTp;
        int leftTpX = 3 + (this.barTrackWidth - leftTp);
        GameCanvas.screenGraphics.setClip(GameCanvas.barPos[0], 37, this.barTrackWidth, tpHalfHeight);
        drawImageRegion(this.barTrack, 0, tpHalfHeight, this.barTrack.getWidth(), tpHalfHeight, 0, 3, 37, 0);
        if (GameCanvas.barPos[0] < leftTpX) {
            // The timer starts at 0 and is reset right after each step, so this test always passes
            // and the trail moves 3 px every frame until it reaches the target. Then it snaps onto
            // the target.
            if (++GameCanvas.barSlideTimer > 0) {
                GameCanvas.barPos[0] += 3;
                GameCanvas.barSlideTimer = 0;
            }
        }
        else {
            GameCanvas.barPos[0] = (short)leftTpX;
            GameCanvas.barSlideTimer = 0;
        }
        GameCanvas.screenGraphics.setClip(leftTpX, 37, leftTp, tpHalfHeight);
        drawImageRegion(this.barTrack, 0, 0, this.barTrack.getWidth(), tpHalfHeight, 0, 3, 37, 0);
        final int rightTp = Sprite.stats[14] * this.barTrackWidth / Sprite.maxTp;
        GameCanvas.screenGraphics.setClip(198, 37, GameCanvas.barPos[1], tpHalfHeight);
        drawImageRegion(this.barTrack, 0, tpHalfHeight, this.barTrack.getWidth(), tpHalfHeight, 0, 198, 37, 0);
        if (GameCanvas.barPos[1] < rightTp) {
            if (++GameCanvas.barSlideTimer2 > 0) {
                GameCanvas.barPos[1] += 3;
                GameCanvas.barSlideTimer2 = 0;
            }
        }
        else {
            GameCanvas.barPos[1] = (short)rightTp;
            GameCanvas.barSlideTimer2 = 0;
        }
        GameCanvas.screenGraphics.setClip(198, 37, rightTp, tpHalfHeight);
        drawImageRegion(this.barTrack, 0, 0, this.barTrack.getWidth(), tpHalfHeight, 2, 198, 37, 0);
        GameCanvas.screenGraphics.setClip(0, 47 - this.alphaBarImage.getHeight(), this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
        drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 0, 0, 47, 43 - 7);
        GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 47 - this.alphaBarImage.getHeight(), this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
        drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 2, 320, 47, 47 - 7);
        GameCanvas.screenGraphics.setClip(0, 0, this.alphaBarImage.getWidth(), 6);
        drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), 6, 0, 0, 0, 20);
        GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 0, this.alphaBarImage.getWidth(), 6);
        drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), 6, 2, 320, 0, 24);
        final int hpHalfHeight = this.hpBarFull.getHeight() >> 1;
        // Each HP bar has two layers: below half of the maximum the second image is used.
        int this_hpSideState = 0;
        // Each HP bar shows half of maxHp per layer. With maxHp 200, a stats[0] of 150 gives layer
        // 0 with 50 left, and 40 gives layer 1 with 40 left.
        final int hpMax = Sprite.maxHp >> 1;
        int leftHp;
        if ((leftHp = Sprite.stats[0]) < hpMax) {
            this_hpSideState = 1;
        }
        else {
            leftHp -= hpMax;
        }
        // Crossing to the other layer puts the trail back at x = 4, its full width, so the new
        // layer starts with a fresh trail instead of a leftover one.
        if (this.hpSideState != this_hpSideState) {
            GameCanvas.hpBarPos[0] = 4;
            this.hpSideState = this_hpSideState;
        }
        if (this_hpSideState == 0) {
            GameCanvas.screenGraphics.setClip(4, 21, this.hpBarFull.getWidth(), this.hpBarFull.getWidth());
            drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        GameCanvas.screenGraphics.setClip(GameCanvas.hpBarPos[0], 21, this.hpBarWidth, hpHalfHeight);
        if (this_hpSideState == 0) {
            drawImageRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        else {
            drawImageRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        if (this.hpFlashFrames < 6) {
            if (this.hpFlashFrames < 4) {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[0], 4, 21, 0);
            }
            else {
                // This branch is only reached for counts 4 and 5, which pick hpShanImages[0] and
                // [1].
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[this.hpFlashFrames - 4], 4, 21, 0);
            }
        }
        // A negative remainder is clamped to 0 so that the clip width is never negative.
        if (leftHp <= 0) {
            leftHp = 0;
        }
        leftHp = Math.abs(leftHp);
        // The width scales to hpMax, and the bar drains from the left edge. With hpBarWidth 120,
        // 50 of 100 gives width 60 drawn from x = 4 + 60 = 64.
        final int leftHpWidth = leftHp * this.hpBarWidth / hpMax;
        final int leftHpX = 4 + (this.hpBarWidth - leftHpWidth);
        GameCanvas.screenGraphics.setClip(leftHpX, 21, leftHpWidth, hpHalfHeight);
        // On the lower layer, once the remaining width is narrower than the flash image, the bar
        // blinks on even frames.
        if (leftHpWidth < this.hpBarFlash.getWidth() && this_hpSideState == 1) {
            if (GameCanvas.frameIndex % 2 == 0) {
                GameCanvas.screenGraphics.drawImage(this.hpBarFlash, leftHpX, 21, 0);
            }
            else if (this_hpSideState == 0) {
                drawImageRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
            }
            else if (this_hpSideState == 1) {
                drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
            }
        }
        else if (this_hpSideState == 0) {
            drawImageRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        else if (this_hpSideState == 1) {
            drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        // A change in bar width restarts the flash. hpFlashFrames stays capped at 6, which means
        // no flash is running. The trail only starts sliding once the flash is over.
        if (this.lastHpBarValue != leftHpWidth) {
            this.hpFlashFrames = 0;
            this.lastHpBarValue = leftHpWidth;
        }
        ++this.hpFlashFrames;
        if (this.hpFlashFrames >= 6) {
            this.hpFlashFrames = 6;
        }
        if (this.hpFlashFrames == 6) {
            if (GameCanvas.hpBarPos[0] < leftHpX) {
                if (++GameCanvas.hpBarTimer > 0) {
                    GameCanvas.hpBarPos[0] += 3;
                    GameCanvas.hpBarTimer = 0;
                }
            }
            else {
                GameCanvas.hpBarPos[0] = (short)leftHpX;
                GameCanvas.hpBarTimer = 0;
            }
        }
        // The left bar's blink depends on Player2's status 32, and the right bar's on Player1's
        // status 32. This crosswise pairing is intended; it blinks on every even frame.
        if (Sprite.Player2 != null && Sprite.Player2.hasStatus(32)) {
            GameCanvas.screenGraphics.setClip(4, 21, this.hpBarFull.getWidth(), hpHalfHeight);
            if (GameCanvas.frameIndex % 2 == 0) {
                if (this_hpSideState == 0) {
                    drawImageRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
                }
                else if (this_hpSideState == 1) {
                    drawImageRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
                }
            }
        }
        int rightHpSide = 0;
        final int spMax = Sprite.maxHp >> 1;
        int rightHp;
        if ((rightHp = Sprite.stats[1]) < spMax) {
            rightHpSide = 1;
        }
        else {
            rightHp -= spMax;
        }
        if (this.dropCounter != rightHpSide) {
            GameCanvas.hpBarPos[1] = (short)this.hpBarWidth;
            this.dropCounter = rightHpSide;
        }
        if (rightHpSide == 0) {
            GameCanvas.screenGraphics.setClip(190, 21, this.hpBarWidth, this.hpBarFull.getHeight());
            drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        GameCanvas.screenGraphics.setClip(190, 21, GameCanvas.hpBarPos[1], this.hpBarFull.getHeight());
        if (rightHpSide == 0) {
            drawImageRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        else if (rightHpSide == 1) {
            drawImageRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        if (this.spFlashFrames < 6) {
            if (this.spFlashFrames < 4) {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[0], 190, 21, 0);
            }
            else {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[this.spFlashFrames - 4], 190, 21, 0);
            }
        }
        if (rightHp <= 0) {
            rightHp = 0;
        }
        rightHp = Math.abs(rightHp);
        final int spHPW = rightHp * this.hpBarWidth / spMax;
        GameCanvas.screenGraphics.setClip(190, 21, spHPW, hpHalfHeight);
        if (spHPW < this.hpBarFlash.getWidth() && rightHpSide == 1) {
            if (GameCanvas.frameIndex % 2 == 0) {
                drawImageRegion(this.hpBarFlash, 0, 0, this.hpBarFlash.getWidth(), this.hpBarFlash.getHeight(), 2, 190, 21, 0);
            }
            else if (rightHpSide == 0) {
                drawImageRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
            }
            else {
                drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
            }
        }
        else if (rightHpSide == 0) {
            drawImageRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        else {
            drawImageRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        if (this.lastSpBarValue != spHPW) {
            this.spFlashFrames = 0;
            this.lastSpBarValue = spHPW;
        }
        ++this.spFlashFrames;
        if (this.spFlashFrames >= 6) {
            this.spFlashFrames = 6;
        }
        if (this.spFlashFrames == 6) {
            // The right HP bar is mirrored and anchored at x = 190, so its trail is a width that
            // shrinks toward spHPW. The left trail is an x that grows.
            if (GameCanvas.hpBarPos[1] > spHPW) {
                if (++GameCanvas.hpBarSlideTimer > 0) {
                    GameCanvas.hpBarPos[1] -= 3;
                    GameCanvas.hpBarSlideTimer = 0;
                }
            }
            else {
                GameCanvas.hpBarPos[1] = (short)spHPW;
            }
        }
        if (Sprite.Player1 != null && Sprite.Player1.hasStatus(32)) {
            GameCanvas.screenGraphics.setClip(190, 21, this.hpBarFull.getWidth(), hpHalfHeight);
            if (GameCanvas.frameIndex % 2 == 0) {
                if (rightHpSide == 0) {
                    drawImageRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
                }
                else {
                    drawImageRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
                }
            }
        }
        // The shown score is stats[8] / 12 with integer division, so 125 shows as 10.
        drawNumber(this.scoreNumImage, Sprite.stats[8] / 12, 160, 13, 0, 2, GameCanvas.screenGraphics);
        if (!GameCanvas.hasFlag(4) || !GameCanvas.hudPanel.isActive()) {
            if (Sprite.bottomBarVisible) {
                GameCanvas.animators[16].draw(0, 1, 161, 264, false, false);
                GameCanvas.screenGraphics.setClip(0, 280, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
                drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 0, 0, 280, 20);
                GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 280, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
                drawImageRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 2, 320, 280, 24);
                final int leftSp = Sprite.stats[6] * this.spBarWidth / Sprite.maxSp;
                final int spHalfHeight = this.bannerImage.getHeight() >> 1;
                GameCanvas.screenGraphics.setClip(-10, 283, leftSp, spHalfHeight);
                drawImageRegion(this.bannerImage, 0, spHalfHeight, this.bannerImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                GameCanvas.screenGraphics.setClip(-10, 283, GameCanvas.spBarPos[0], spHalfHeight);
                drawImageRegion(this.bannerImage, 0, 0, this.bannerImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                if (GameCanvas.spBarPos[0] < leftSp) {
                    if (++GameCanvas.spLeftTimer > 0) {
                        GameCanvas.spBarPos[0] += 3;
                        GameCanvas.spLeftTimer = 0;
                    }
                }
                else {
                    GameCanvas.spBarPos[0] = (short)leftSp;
                    GameCanvas.spLeftTimer = 0;
                }
                if (Sprite.Player2 != null && Sprite.Player2.hasStatus(64) && GameCanvas.frameIndex % 2 == 0) {
                    GameCanvas.screenGraphics.setClip(-10, 283, this.bannerImage.getWidth(), spHalfHeight);
                    drawImageRegion(this.bannerImage, 0, spHalfHeight, this.bannerImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                }
                final int rightSp = Sprite.stats[7] * this.spBarWidth / Sprite.maxSp;
                GameCanvas.screenGraphics.setClip(205 + (this.spBarWidth - rightSp), 283, rightSp, spHalfHeight);
                drawImageRegion(this.bannerImage, 0, spHalfHeight, this.bannerImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                final int rightSpTarget = rightSp;
                GameCanvas.screenGraphics.setClip(205 + (this.spBarWidth - GameCanvas.spBarPos[1]), 283, GameCanvas.spBarPos[1], spHalfHeight);
                drawImageRegion(this.bannerImage, 0, 0, this.bannerImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                if (GameCanvas.spBarPos[1] < rightSpTarget) {
                    if (++GameCanvas.spRightTimer > 0) {
                        GameCanvas.spBarPos[1] += 3;
                        GameCanvas.spRightTimer = 0;
                    }
                }
                else {
                    GameCanvas.spBarPos[1] = (short)rightSpTarget;
                    GameCanvas.spRightTimer = 0;
                }
                if (Sprite.Player1 != null && Sprite.Player1.hasStatus(64) && GameCanvas.frameIndex % 2 == 0) {
                    GameCanvas.screenGraphics.setClip(205, 283, this.bannerImage.getWidth(), spHalfHeight);
                    drawImageRegion(this.bannerImage, 0, spHalfHeight, this.bannerImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                }
                // The clip goes back to the full 320x320 screen before the dots and numbers are
                // drawn, since they lie outside the earlier bar clips.
                GameCanvas.screenGraphics.setClip(0, 0, 320, 320);
                if (!GameCanvas.hasFlag(8)) {
                    // The left side uses hpDotX[0..stats[15]-1] and the right side uses
                    // hpDotX[2..]. Both take hpDotY from index 0, so hpDotX needs at least 2 +
                    // stats[16] entries and hpDotY at least max(stats[15], stats[16]).
                    for (int dot = 0; dot < Sprite.stats[15]; ++dot) {
                        GameCanvas.animators[16].draw(0, 2, GameCanvas.hpDotX[dot], GameCanvas.hpDotY[dot], false, false);
                    }
                    for (int dot = 0; dot < Sprite.stats[16]; ++dot) {
                        GameCanvas.animators[16].draw(0, 2, GameCanvas.hpDotX[dot + 2], GameCanvas.hpDotY[dot], false, false);
                    }
                }
                else {
                    // With flag 8 set, Button.count dots are spaced evenly, each one hpDotX[1] -
                    // hpDotX[0] apart on row hpDotY[0].
                    for (int dot = 0; dot < Button.count; ++dot) {
                        GameCanvas.animators[16].draw(0, 2, GameCanvas.hpDotX[0] + dot * (GameCanvas.hpDotX[1] - GameCanvas.hpDotX[0]), GameCanvas.hpDotY[0], false, false);
                    }
                }
                final Image leftSkillNum;
                // A held flag is cleared once it has been read, so it must be set again every
                // frame to stay on.
                if (GameCanvas.buttonHeld[0]) {
                    leftSkillNum = GameCanvas.cursorImage;
                    GameCanvas.buttonHeld[0] = false;
                }
                else {
                    leftSkillNum = GameCanvas.cursorImage;
                }
                drawNumber(leftSkillNum, Sprite.stats[4], 5, 257, 0, 0, GameCanvas.screenGraphics);
                final Image rightSkillNum;
                if (GameCanvas.buttonHeld[1]) {
                    rightSkillNum = GameCanvas.cursorImage;
                    GameCanvas.buttonHeld[1] = false;
                }
                else {
                    rightSkillNum = GameCanvas.cursorImage;
                }
                drawNumber(rightSkillNum, Sprite.stats[5], 317, 257, 0, 1, GameCanvas.screenGraphics);
            }
        }
        GameCanvas.hudPanel.draw(GameCanvas.screenGraphics, 160, 305);
        // The combo counter appears only from 2 hits up.
        if (Sprite.stats[22] > 1) {
            drawNumber(this.comboNumImage, Sprite.stats[22], 135, 60, 0, 0, GameCanvas.screenGraphics);
            GameCanvas.screenGraphics.setClip(0, 0, 320, 320);
            GameCanvas.animators[9].animData = GameCanvas.entities[9];
            GameCanvas.animators[9].draw(0, GameCanvas.comboFrame, GameCanvas.comboY + 5, 55, false, false);
            // When the count changes, the frame moves 38 to 36, 36 to 37, and anything else to 38.
            // An unchanged count rests on 37.
            if (GameCanvas.lastCombo != Sprite.stats[22]) {
                if (GameCanvas.comboFrame == 38) {
                    GameCanvas.comboFrame = 36;
                }
                else if (GameCanvas.comboFrame != 36) {
                    GameCanvas.comboFrame = 38;
                }
                else {
                    GameCanvas.comboFrame = 37;
                }
            }
            else {
                GameCanvas.comboFrame = 37;
            }
            GameCanvas.lastCombo = Sprite.stats[22];
        }
        // drawingHud is true only while the HUD draws. drawOverlay runs after it is cleared.
        GameCanvas.drawingHud = false;
        Sprite.drawOverlay(GameCanvas.screenGraphics);
    }

    // Tiles the kill-face backdrop across the screen, upper and lower half separately.
    static void drawTiledStrip(final Graphics graphics, final int x, final int y, final int height) {
        final int width = GameCanvas.killFaceBack.getWidth();
        // The band is height pixels tall and centred on the image's middle line. The upper half
        // clip ends exactly where the lower half clip begins.
        graphics.setClip(0, y + (GameCanvas.bonus2 >> 1) - (height >> 1), 320, height >> 1);
        // 320 / width + 1 tiles cover the screen even when the width does not divide 320. With
        // width 48, 7 tiles span 336 px.
        for (byte tile = 0; tile < 320 / width + 1; ++tile) {
            drawImageRegion(GameCanvas.killFaceBack, 0, 0, width, GameCanvas.bonus2 >> 1, 0, 0 + tile * width, y, 0);
        }
        graphics.setClip(0, y + (GameCanvas.bonus2 >> 1), 320, height >> 1);
        for (byte tile = 0; tile < 320 / width + 1; ++tile) {
            drawImageRegion(GameCanvas.killFaceBack, 0, GameCanvas.bonus2 >> 1, width, GameCanvas.bonus2 >> 1, 0, 0 + tile * width, y + (GameCanvas.bonus2 >> 1), 0);
        }
    }

    private void drawSkillPanel(final Graphics graphics) {
        GameCanvas.animators[19].animData = GameCanvas.entities[19];
        GameCanvas.animators[19].draw(0, 6, 160, 176, false, false);
        drawBitmapList(GameCanvas.fontBank[21], graphics, 160, 156, 320, GameCanvas.aoAlpha, 2, 0);
        drawBitmapList(GameCanvas.fontBank[22], graphics, 160, 182, 320, GameCanvas.aoAlpha, 2, 0);
        this.drawBottomBar(0);
    }

    /**
     * Input, sub-menu and game data are reset and the music is stopped before the state changes to
     * 121.
     */
    private void resetRound2() {
        GameCanvas.keyHold = 0;
        this.blinkFlag = false;
        this.inSubMenu = false;
        GameCanvas.gameData.reset();
        stopMidi();
        changeState(121);
    }

    private void drawEffects() {
        // The backdrop is tiled twice vertically on the left from x = -80, then mirrored on the
        // right from x = 280.
        GameCanvas.screenGraphics.drawRegion(this.backgroundImage2, 0, 0, this.backgroundImage2.getWidth(), this.backgroundImage2.getHeight(), 0, -80, 0, 20);
        GameCanvas.screenGraphics.drawRegion(this.backgroundImage2, 0, 0, this.backgroundImage2.getWidth(), this.backgroundImage2.getHeight(), 0, -80, this.backgroundImage2.getHeight(), 20);
        GameCanvas.screenGraphics.drawRegion(this.backgroundImage2, 0, 0, this.backgroundImage2.getWidth(), this.backgroundImage2.getHeight(), 2, 280, 0, 0);
        GameCanvas.screenGraphics.drawRegion(this.backgroundImage2, 0, 0, this.backgroundImage2.getWidth(), this.backgroundImage2.getHeight(), 2, 280, this.backgroundImage2.getHeight(), 0);
        if (!this.introDone) {
            GameCanvas.introAnim.draw(159, 159);
            // When the intro runs past its last frame it is marked done, and the menu is not drawn
            // until the next frame.
            if (GameCanvas.introAnim.frame >= GameCanvas.introAnim.frames.length) {
                this.introDone = true;
                return;
            }
        }
        else {
            // The intro animation is released once, on the first frame after it ends.
            if (GameCanvas.introAnim != null) {
                GameCanvas.introAnim.release();
                GameCanvas.introAnim = null;
            }
            GameCanvas.currentMenu.draw(159, 159);
            // An entry of -1 skips the effect for that frame. The first five entries pick a 34 px
            // row of effectImages[0] and the rest a 95 px row of effectImages[1]. For example, a
            // value of 2 reads from y = 68 or 190.
            if (GameCanvas.effectFrames[this.effectIndex] != -1) {
                if (this.effectIndex < 5) {
                    drawImageFrame(this.effectImages[0], 79, 200, this.effectImages[0].getWidth(), 34, 0, GameCanvas.effectFrames[this.effectIndex] * 34);
                }
                else {
                    drawImageFrame(this.effectImages[1], 185, 155, this.effectImages[1].getWidth(), 95, 0, GameCanvas.effectFrames[this.effectIndex] * 95);
                }
            }
            this.effectIndex = (this.effectIndex + 1) % GameCanvas.effectFrames.length;
            // Loop the menu animation on its last frame.
            if (GameCanvas.currentMenu.frame == GameCanvas.currentMenu.frames.length - 1) {
                GameCanvas.currentMenu.frame = 0;
            }
            this.updateFrame();
            // The menu and effect images are dropped before selectEffect.img is loaded, so both
            // sets are never held at once.
            if (isIntroOver()) {
                this.introDone = false;
                GameCanvas.currentMenu.release();
                GameCanvas.currentMenu = null;
                this.blinkImage = null;
                this.effectImages[0] = null;
                this.effectImages[1] = null;
                this.effectImages = null;
                this.selectEffectImage = loadImage("/selectEffect.img");
                this.setSelection(0);
                changeState(7);
                GameCanvas.effectDelay = 0;
                GameCanvas.cursorY = 79;
                setMenuCursor(1, -1);
            }
        }
    }

    private void drawCorner() {
        if (Sprite.bottomBarVisible) {
            GameCanvas.screenGraphics.drawImage(this.cornerImage, 320 - this.cornerImage.getWidth() - 1, 320 - this.cornerImage.getHeight() + 2, 20);
        }
    }

    /**
     * The combo bonus must be added before lastCombo and comboState are cleared, because it reads
     * both.
     */
    static void resetComboState() {
        Sprite.stats[22] = 0;
        GameCanvas.comboFrame = 36;
        if (GameCanvas.comboState == 2) {
            // A combo whose last hit left comboState at 2 adds the triangular number of its length
            // to bonusA. For example, a lastCombo of 4 adds 4*5/2 = 10. A combo ending in state 1
            // adds nothing.
            GameCanvas.bonusA += (GameCanvas.lastCombo + 1) * GameCanvas.lastCombo / 2;
        }
        GameCanvas.lastCombo = 0;
        GameCanvas.comboState = 0;
    }

    /**
     * stats[22] counts hits in a row from one side. The first hit after a reset counts as 1. A hit
     * from the other side flips comboState but neither adds to the count nor clears it. maxCombo
     * follows only Player1's hits.
     */
    static void updateCombo(final Sprite sprite) {
        if (GameCanvas.comboState == 0) {
            ++Sprite.stats[22];
            if (sprite == Sprite.Player2) {
                GameCanvas.comboState = 1;
            }
            else {
                GameCanvas.comboState = 2;
            }
        }
        else if ((GameCanvas.comboState == 1 && sprite == Sprite.Player2) || (GameCanvas.comboState == 2 && sprite == Sprite.Player1)) {
            ++Sprite.stats[22];
        }
        else if (sprite == Sprite.Player2) {
            GameCanvas.comboState = 1;
        }
        else {
            GameCanvas.comboState = 2;
        }
        if (sprite == Sprite.Player1 && Sprite.stats[22] > GameCanvas.maxCombo) {
            GameCanvas.maxCombo = Sprite.stats[22];
        }
    }

    static void resetComboScores() {
        GameCanvas.bonusA = 0;
        GameCanvas.bonusB = 0;
        GameCanvas.bonusC = 0;
    }
}
