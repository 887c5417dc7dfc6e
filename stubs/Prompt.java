import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the billing service's fee and activation prompt. It is no real billing: it shows
 * a plain panel and any key declines; it never accepts a payment by itself.
 */
final class Prompt {
    static boolean confirmed;
    private static boolean accepted;
    private static final Prompt instance = new Prompt();
    private boolean showing;
    private Graphics graphics;
    private int width;
    private int height;

    static Prompt getInstance() {
        return instance;
    }

    static boolean isAccepted() {
        return accepted;
    }

    static void setAccepted(boolean value) {
        accepted = value;
    }

    void init(Graphics graphics, int width, int height, int fontHeight) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }

    /** The fee of billing point index: every point is unpaid, so it always has a fee. */
    int getValue(int index) {
        return 1;
    }

    void open(int index) {
        showing = true;
        confirmed = false;
    }

    boolean isShowing() {
        return showing;
    }

    void setShowing(boolean value) {
        showing = value;
    }

    void update() {
        if (showing && graphics != null) {
            graphics.setColor(0);
            graphics.fillRect(width / 8, height / 3, width * 3 / 4, height / 3);
            graphics.setColor(16777215);
            graphics.drawRect(width / 8, height / 3, width * 3 / 4, height / 3);
        }
    }

    /** Any key declines the prompt. */
    void keyPressed(int keyCode) {
        confirmed = true;
    }
}
