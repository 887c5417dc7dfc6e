import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An actor of the scene: the two fighters, the banners, the coach, the speakers and the menu
 * backgrounds. GameCanvas keeps 100 of them as pooled shells; the statics hold the fight state
 * that the screens read.
 */
final class Sprite {
    static Sprite player;
    static Sprite opponent;
    static short[] stats = new short[24];
    static int startSkillCount = 3;
    static int maxHp = 1000;
    static int maxSp = 100;
    static int maxTp = 100;
    static int difficulty = 2;
    static int fieldCount = 6;
    static boolean bottomBarVisible = true;
    static boolean roundEnded;
    static boolean finished;
    static boolean active;
    static boolean ready;
    static short[] tempRect = new short[4];
    static short[] flagTable = new short[24];
    static Object primaryList;
    static Object secondaryList;
    static byte speakerIndex;
    static int portraitX;
    static int dialogSide;

    /** Actions of a fighter; each is also the entry drawn from its animator. */
    static final int IDLE = 0, WALK = 1, JUMP = 3, CROUCH = 4, PUNCH = 5, KICK = 6, SKILL = 7, HIT = 8,
            DOWN = 10, WIN = 11, ENTRANCE = 39;
    /** Round time in frames of 80 ms: 99 seconds. */
    static final int ROUND_TIME = 99 * 12;
    /** A scene member's command that says a line. */
    private static final int SAY = 1;
    /** Frames a banner stays up. */
    private static final int BANNER_TIME = 20;
    /** Frames the fighters take to settle once a round is decided. */
    private static final int SETTLE_TIME = 20;
    private static int settleTimer;
    private static int aiTimer;
    private static int aiHold;

    int kind = -1;
    int actorId;
    int posX;
    int posY;
    int slot = -1;
    int commandIndex;
    int waitingForLine;
    int drawOrder;
    int spriteId;
    int state;
    int moveState;
    int action;
    int pose;
    boolean flipped;
    boolean visible = true;
    int shellId = -1;
    private int frameTime;
    private int status;
    private int jumpY;
    private int dashTime;

    /**
     * Takes a free shell for an anonymous actor and places it: GLI spriteId, its action, an 8.8
     * fixed-point position and its facing. Null when the pool is full.
     */
    static Sprite create(int spriteId, int action, int x, int y, boolean flipped) {
        Sprite sprite = GameCanvas.activateActor(-1, false);
        if (sprite != null) {
            sprite.kind = sprite.spriteId = spriteId;
            sprite.posX = x;
            sprite.posY = y;
            sprite.flipped = flipped;
            sprite.drawOrder = spriteId;
            sprite.setStep(action, true);
        }
        return sprite;
    }

    /** Clears the fight state before the two fighters are created. */
    static void resetFight() {
        player = null;
        opponent = null;
        ready = false;
        roundEnded = false;
    }

    /** One-time set-up at start: the shell pool, which the menus already draw with. */
    static void init() {
        GameCanvas.initActors();
        for (int i = 0; i < flagTable.length; i++) {
            flagTable[i] = -1;
        }
    }

    /** A new match: every counter cleared, both fighters at full HP, the first round set up. */
    static void initAll() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        stats[4] = stats[5] = (short) startSkillCount;
        finished = false;
        GameCanvas.resetMatch();
        // In the challenge the hero keeps what the last fight left; the run's first fight is
        // its first load.
        if (GameCanvas.hasFlag(64) && GameCanvas.comboCount > 1) {
            stats[0] = GameCanvas.heroHp;
            stats[4] = GameCanvas.heroSkillCount;
            stats[6] = GameCanvas.heroMp;
            stats[13] = GameCanvas.heroTp;
        }
    }

    static void resetAll() {
        roundEnded = false;
    }

    /** A retry of a lost match. */
    static void prepare() {
        initAll();
    }

    static void clearAll() {
        player = null;
        opponent = null;
    }

    /**
     * The fight step of every frame: the opponent's decisions, the KO rule, the timer shown, and
     * the fighters settling once the round is decided (by KO or by the timer).
     */
    static void updateAll() {
        if (player == null || opponent == null) {
            return;
        }
        stats[8] = (short) GameCanvas.countdown;
        if (GameCanvas.gameStatus == 10 && !GameCanvas.roundOver) {
            think();
            if (stats[0] <= 0 || stats[1] <= 0) {
                // A KO ends the round the way the timer does: fewer HP loses.
                if (stats[0] == stats[1]) {
                    GameCanvas.roundDrawn = true;
                    GameCanvas.activeSlot = 2;
                } else if (stats[0] > stats[1]) {
                    GameCanvas.activeSlot = 0;
                    stats[15]++;
                } else {
                    GameCanvas.activeSlot = 1;
                    stats[16]++;
                }
                GameCanvas.roundOver = true;
            }
        }
        if (GameCanvas.roundOver && settleTimer <= SETTLE_TIME && (GameCanvas.gameStatus == 10 || GameCanvas.gameStatus == 65)) {
            if (settleTimer++ == 0) {
                GameCanvas.clearAiKeys();
                int winner = GameCanvas.activeSlot;
                player.settle(winner == 2 ? IDLE : winner == 0 ? WIN : DOWN);
                opponent.settle(winner == 2 ? IDLE : winner == 1 ? WIN : DOWN);
            }
            if (settleTimer > SETTLE_TIME) {
                GameCanvas.flags[0] = true;
                GameCanvas.flags[1] = true;
                roundEnded = true;
            }
        }
    }

    /** Clears the round's state before a new round. */
    static void newRound() {
        roundEnded = false;
        settleTimer = 0;
        aiHold = 0;
        stats[0] = stats[1] = (short) maxHp;
    }

    /**
     * The opponent's keys: it walks in and attacks through the AI masks, deciding every few
     * frames; the lower the difficulty, the more often.
     */
    private static void think() {
        GameCanvas.clearAiKeys();
        GameCanvas.addAiHold(aiHold);
        if (++aiTimer % (4 + difficulty * 6) != 0) {
            return;
        }
        int distance = Math.abs(player.posX - opponent.posX) >> 8;
        int toward = player.posX < opponent.posX ? 4 : 8;
        aiHold = 0;
        int roll = Rect.random(0, 9);
        if (distance > 70) {
            aiHold = roll < 8 ? toward : 0;
            if (roll == 9) {
                GameCanvas.addAiDoubleTap(toward);
            }
        } else if (roll < 2 * (3 - difficulty)) {
            // The harder, the more of its chances it takes to attack.
            GameCanvas.addAiPress(roll % 2 == 0 ? 1048576 : 32);
        } else if (roll < 8) {
            aiHold = 2;
        } else if (roll == 8) {
            GameCanvas.addAiPress(1);
        } else {
            aiHold = 12 - toward;
        }
    }

    static void restartAction(Sprite sprite) {
        sprite.setStep(sprite.action, true);
    }

    /** This fighter lost the round and is down. */
    static boolean isDown(Sprite sprite) {
        return sprite.state == DOWN;
    }

    /** This fighter stands in a neutral state. */
    static boolean isFree(Sprite sprite) {
        return sprite.state == IDLE || sprite.state == WIN;
    }

    static boolean isCharacter(int gli) {
        return gli >= 0 && gli <= 5;
    }

    /** The line being said: the speaker's portrait on its side over the panel of the page. */
    static void drawOverlay(Graphics graphics) {
        byte[][][] pages = TrainingHintQueue.textLines;
        if (active && !finished && pages != null && GameCanvas.dialogPage < pages.length) {
            Image face = GameCanvas.heroBodyImages[speakerIndex];
            graphics.drawImage(face, portraitX, 240, Graphics.BOTTOM | Graphics.LEFT);
            TrainingHintQueue.drawBackground(graphics, 160, 240);
            GameCanvas.drawBitmapList(pages[GameCanvas.dialogPage], graphics, 18, 244, 283, 15, 0, 16777215);
        }
    }

    /** Clears the shell; a fighter also takes its place for the entrance of a new round. */
    final void reset() {
        slot = -1;
        state = 0;
        moveState = 0;
        status = 0;
        jumpY = 0;
        visible = true;
        if (this == player) {
            pose = 0;
            GameCanvas.placePlayer1();
        } else if (this == opponent) {
            pose = 0;
            GameCanvas.placePlayer2();
        }
    }

    /**
     * A level's actor (actorId >= 0) is a scene of the story: it stands at its place in the level
     * and starts its schedule; once played (flag 0x40) it stays off.
     */
    final boolean canActivate(int shellId, int actorId) {
        reset();
        this.shellId = shellId;
        this.actorId = actorId;
        if (actorId >= 0) {
            if ((GameCanvas.actorFlags[actorId] & 0x40) != 0) {
                return false;
            }
            int at = GameCanvas.actorOffsets[actorId];
            kind = spriteId = drawOrder = 12;
            visible = false;
            posX = GameCanvas.makeShort(GameCanvas.chunkBytes[at + 8], GameCanvas.chunkBytes[at + 9]) << 8;
            posY = GameCanvas.makeShort(GameCanvas.chunkBytes[at + 10], GameCanvas.chunkBytes[at + 11]) << 8;
            GameCanvas.scheduleIndex = GameCanvas.makeShort(GameCanvas.chunkBytes[at + 12], GameCanvas.chunkBytes[at + 13]);
            GameCanvas.sceneActorId = actorId;
            GameCanvas.activeScene = this;
            GameCanvas.sceneActive = true;
        }
        return true;
    }

    final void onActivate() {
    }

    final boolean canRelease() {
        kind = -1;
        return true;
    }

    final void update() {
        frameTime++;
        if (this == player || this == opponent) {
            fight();
        } else if (spriteId == 9 && frameTime >= BANNER_TIME) {
            // A round banner ends by starting the fight; every banner then leaves.
            if (state <= 5 && GameCanvas.gameStatus == 64) {
                GameCanvas.changeScene(10);
            }
            GameCanvas.deactivateActor(shellId);
        } else if (spriteId == 12 && actorId < 0 && active && !finished && GameCanvas.isKeyPressed(1114624)) {
            // A speaker's line turns a page at each OK; after the last page it is read.
            if (++GameCanvas.dialogPage >= GameCanvas.dialogPageCount) {
                finished = true;
            }
        } else if (spriteId == 8 && state == 17 && frameTime >= BANNER_TIME && !GameCanvas.roundOver) {
            // The coach's well-done ends: it points at the next hint, or after the last one the
            // tutorial's match is won.
            if (GameCanvas.hintsDone) {
                GameCanvas.activeSlot = 0;
                stats[15] = 2;
                GameCanvas.roundOver = true;
            } else {
                setStep(GameCanvas.hintTable[GameCanvas.hintStep + GameCanvas.currentLevel * GameCanvas.hintsPerHero][2], true);
            }
        }
    }

    private void settle(int action) {
        setStep(action, true);
        moveState = 0;
        jumpY = 0;
        status = 0;
    }

    private int side() {
        return this == player ? 0 : 1;
    }

    private Sprite other() {
        return this == player ? opponent : player;
    }

    private boolean pressed(int mask) {
        return GameCanvas.isPressed(this, mask);
    }

    private boolean held(int mask) {
        return GameCanvas.isHeld(this, mask);
    }

    /** A fighter's frame: the entrance, then in the fight its moves, attacks and hits. */
    private void fight() {
        int left = GameCanvas.offsetX + 20 << 8;
        int right = GameCanvas.offsetX + 300 << 8;
        if (state == ENTRANCE) {
            // Walks in to 80 px from its edge of the stage, then is ready for the round.
            int target = this == player ? GameCanvas.offsetX + 80 << 8 : GameCanvas.offsetX + 240 << 8;
            posX += posX < target ? Math.min(1024, target - posX) : -Math.min(1024, posX - target);
            if (posX == target) {
                setStep(IDLE, true);
                GameCanvas.entranceDone[side()] = true;
            }
            return;
        }
        if (GameCanvas.gameStatus != 10 || GameCanvas.roundOver) {
            return;
        }
        Sprite other = other();
        if (moveState > 0) {
            moveState--;
            if (state == JUMP) {
                jumpY = (7 - Math.abs(moveState - 7)) * 8;
            } else if (state == HIT) {
                posX += flipped ? 256 : -256;
            } else if (moveState == 4 && (state == PUNCH || state == KICK || state == SKILL)) {
                strike(other);
            }
            if (moveState == 0) {
                jumpY = 0;
                status &= ~1;
                setStep(IDLE, true);
            }
        } else {
            control();
        }
        if ((status & 32) != 0 && frameTime > 8) {
            status &= ~32;
        }
        posX = Math.max(left, Math.min(right, posX));
        // The fighters do not pass through each other and always face each other.
        if (Math.abs(posX - other.posX) < 30 << 8) {
            posX = other.posX + (posX < other.posX ? -(30 << 8) : 30 << 8);
            posX = Math.max(left, Math.min(right, posX));
        }
        flipped = posX > other.posX;
    }

    /** Reads the fighter's keys: the player's device keys, the opponent's AI masks. */
    private void control() {
        int forward = flipped ? 260 : 1032;
        int back = flipped ? 1032 : 260;
        if (pressed(1049088)) {
            attack(PUNCH, 8);
        } else if (pressed(32 | 128 | 2048 | 8192 | 16)) {
            attack(KICK, 10);
        } else if (pressed(16384) && stats[4 + side()] > 0) {
            stats[4 + side()]--;
            GameCanvas.skillUsed[side()] = true;
            attack(SKILL, 12);
        } else if (pressed(32768) && stats[6 + side()] >= maxSp) {
            stats[6 + side()] = 0;
            attack(SKILL, 12);
        } else if (pressed(65)) {
            setStep(JUMP, true);
            moveState = 14;
            status |= 1;
        } else if (held(4098)) {
            setStep(CROUCH, false);
            status |= 4;
        } else if (held(forward) || held(back)) {
            status &= ~4;
            if (GameCanvas.isDoubleTapped(this, forward)) {
                dashTime = 6;
            }
            int speed = dashTime-- > 0 ? 1536 : 768;
            posX += held(forward) != flipped ? speed : -speed;
            setStep(WALK, false);
        } else {
            status &= ~4;
            setStep(IDLE, false);
        }
    }

    private void attack(int action, int frames) {
        setStep(action, true);
        moveState = frames;
        status &= ~4;
    }

    /** The attack lands when the other fighter is within reach in front: its HP drops. */
    private void strike(Sprite other) {
        int reach = state == PUNCH ? 50 : 65;
        boolean inFront = flipped ? other.posX < posX : other.posX > posX;
        if (!inFront || Math.abs(other.posX - posX) > reach << 8 || (other.status & 1) != 0 && state == PUNCH) {
            return;
        }
        int damage = state == PUNCH ? 40 : state == KICK ? 60 : 150;
        if ((other.status & 4) != 0) {
            damage /= 4;
        }
        int otherSide = other.side();
        stats[otherSide] = (short) Math.max(0, stats[otherSide] - damage);
        stats[6 + side()] = (short) Math.min(maxSp, stats[6 + side()] + 10);
        stats[13 + otherSide] = (short) Math.min(maxTp, stats[13 + otherSide] + 8);
        status |= 32;
        frameTime = 0;
        GameCanvas.updateCombo(this);
        other.setStep(HIT, true);
        other.moveState = 6;
        other.jumpY = 0;
        other.status &= ~1;
    }

    /**
     * A scene member's step: its program in the schedule is a list of 8-byte commands, run in
     * turn; SAY shows a line of the script table (its name in /s.bin) and waits until it is read.
     * The scene lasts until every member has run its program.
     */
    final void tick() {
        frameTime++;
        byte[] program = GameCanvas.sceneBytes[GameCanvas.scheduleIndex][slot];
        if (waitingForLine != 0 && active) {
            holdScene();
            return;
        }
        waitingForLine = 0;
        int at = commandIndex++ << 3;
        if (at < program.length) {
            holdScene();
            if (program[at] == SAY) {
                active = true;
                finished = false;
                waitingForLine = 1;
                GameCanvas.loadScript(GameCanvas.descriptions[GameCanvas.makeShort(program[at + 1], program[at + 2])]);
            }
        }
    }

    private static void holdScene() {
        GameCanvas.scheduleStep = Math.min(GameCanvas.scheduleStep, GameCanvas.scheduleLengths[GameCanvas.scheduleIndex] - 2);
    }

    final void draw(Graphics graphics) {
        if (visible && spriteId < GameCanvas.animators.length && GameCanvas.animators[spriteId] != null) {
            GameCanvas.animators[spriteId].imageCache = GameCanvas.entities[spriteId];
            GameCanvas.animators[spriteId].drawEntries(0, state, (posX >> 8) - GameCanvas.offsetX,
                    (posY >> 8) - jumpY - GameCanvas.cameraOffsetY, flipped, false);
        }
    }

    /** Status bits: 1 in the air, 4 crouching, 32 just landed a hit. */
    final boolean hasStatus(int mask) {
        return (status & mask) != 0;
    }

    final void setStep(int action, boolean restart) {
        state = action;
        if (restart) {
            frameTime = 0;
        }
    }

    /** Makes this fighter the human player, placed for its entrance. */
    final void makePlayer() {
        player = this;
        reset();
    }

    /** Makes this fighter the AI opponent, placed for its entrance. */
    final void makeOpponent() {
        opponent = this;
        reset();
    }
}
