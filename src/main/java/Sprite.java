import javax.microedition.lcdui.Graphics;

/**
 * An actor of the scene: the two fighters, the banners, the coach, the speakers and the menu
 * backgrounds. GameCanvas keeps 100 of them as pooled shells; the statics hold the fight state
 * that the screens read.
 */
final class Sprite {
    static Sprite player;
    static Sprite opponent;
    static short[] stats = new short[24];
    static int defaultAttribute = 3;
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

    int kind = -1;
    int actorId;
    int posX;
    int posY;
    int slot = -1;
    int stateA;
    int stateB;
    int spawnId;
    int drawOrder;
    int spriteId;
    int state;
    int moveState;
    int action;
    int pose;
    boolean flipped;
    boolean visible = true;
    int layer = -1;
    private int frameTime;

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

    static void initAll() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        stats[0] = stats[1] = (short) maxHp;
        roundEnded = false;
        finished = false;
    }

    static void resetAll() {
        roundEnded = false;
    }

    static void prepare() {
        initAll();
    }

    static void clearAll() {
        player = null;
        opponent = null;
    }

    static void updateAll() {
    }

    static void update(Sprite sprite) {
        sprite.update();
    }

    static boolean isActive(Sprite sprite) {
        return false;
    }

    static boolean isFree(Sprite sprite) {
        return false;
    }

    static boolean isCharacter(int gli) {
        return gli >= 0 && gli <= 5;
    }

    static void drawOverlay(Graphics graphics) {
    }

    final void reset() {
        slot = -1;
        layer = -1;
        state = 0;
        moveState = 0;
        visible = true;
    }

    final boolean canActivate(int shellId, int actorId) {
        reset();
        layer = shellId;
        this.actorId = actorId;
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
    }

    final void tick() {
        frameTime++;
    }

    final void draw(Graphics graphics) {
        if (visible && spriteId < GameCanvas.animators.length && GameCanvas.animators[spriteId] != null) {
            GameCanvas.animators[spriteId].drawEntries(0, state, (posX >> 8) - GameCanvas.offsetX, posY >> 8, flipped, false);
        }
    }

    final boolean hasStatus(int mask) {
        return false;
    }

    final void setStep(int action, boolean restart) {
        state = action;
        if (restart) {
            frameTime = 0;
        }
    }

    /** Makes this fighter the human player. */
    final void flagIds() {
        player = this;
    }

    /** Makes this fighter the AI opponent. */
    final void create() {
        opponent = this;
    }
}
