/*
 * On the first startApp, creates the game canvas, makes it the current display and starts its
 * thread; instance gives static access to the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and starts its frame loop.
 */
public final class Main extends MIDlet {
    static Main instance;
    private GameCanvas canvas;

    public Main() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, so this keeps one canvas and thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
