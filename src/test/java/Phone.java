import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The real MIDlet started once in MicroEmulator's Headless mode; keys are pressed on its canvas
 * and its status is read, through the MIDlet's own class loader.
 */
final class Phone {
    static final int LSK = -6;
    static final int RSK = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    private static Object canvas;
    /** The answer to the sound question at the start: LSK sound on, RSK off. */
    static int soundKey = LSK;

    static synchronized Object canvas() throws Exception {
        if (canvas == null) {
            Thread emulator = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--resizableDevice", "360", "360", "--rms",
                            "memory", "--appclasspath", "target/classes", "Main" });
                }
            };
            emulator.setDaemon(true);
            emulator.start();
            for (int i = 0; i < 300 && canvas == null; i++) {
                Thread.sleep(100);
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null && midlet.getClass().getName().equals("Main")
                        && MIDletBridge.getMIDletContext(midlet) != null) {
                    Object current = Display.getDisplay(midlet).getCurrent();
                    if (current != null && current.getClass().getName().equals("GameCanvas")) {
                        canvas = current;
                    }
                }
            }
        }
        return canvas;
    }

    /** Starts the game if needed, answers the sound question with sound on and reaches the main menu. */
    static void mainMenu() throws Exception {
        if (canvas == null) {
            canvas();
            waitFor(100, 20);
            press(soundKey);
            waitFor(126, 30);
            for (int i = 0; i < 100 && !((Boolean) get("stepDone")).booleanValue(); i++) {
                Thread.sleep(100);
            }
            press(FIRE);
        }
        if (!waitFor(7, 5)) {
            throw new IllegalStateException("not at the main menu: " + status());
        }
        go(0);
    }

    /** A field of the canvas, static or not. */
    static Object get(String name) throws Exception {
        return field(name).get(canvas());
    }

    /** Presses a key, then waits until the screen has finished sliding in. */
    static void go(int keyCode) throws Exception {
        press(keyCode);
        Thread.sleep(500);
        for (int i = 0; i < 100 && !(((Boolean) get("slideDone")).booleanValue()
                && !((Boolean) get("slideLeaving")).booleanValue()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    /** Moves the main menu's cursor down to a row and opens it. */
    static void open(int row) throws Exception {
        for (int i = 0; i < 5 && ((Integer) get("menuRow")).intValue() != row; i++) {
            go(DOWN);
        }
        go(FIRE);
    }

    static int status() throws Exception {
        return ((Integer) field("gameStatus").get(null)).intValue();
    }

    static Field field(String name) throws Exception {
        Field f = canvas().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static final int RIGHT = -4;

    /**
     * Sends a key event, keyPressed or keyReleased, the way MicroEmulator's keyboard does: into the
     * display's event queue, which calls the canvas between two paints.
     */
    static void key(String event, int keyCode) throws Exception {
        canvas();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (event.equals("keyPressed")) {
            display.keyPressed(keyCode);
        } else {
            display.keyReleased(keyCode);
        }
    }

    /** Calls one of the canvas's callbacks with no argument, such as hideNotify. */
    static void key(String event) throws Exception {
        Method m = canvas().getClass().getDeclaredMethod(event);
        m.setAccessible(true);
        m.invoke(canvas);
    }

    /** Starts a brawl from the main menu and waits for its first round to begin. */
    static void brawl() throws Exception {
        mainMenu();
        open(0);
        go(DOWN);
        go(DOWN);
        go(FIRE);
        pickHero();
    }

    /** At the hero selection: rolls the opponent, starts the fight and waits for it; true once there. */
    static boolean pickHero() throws Exception {
        press(FIRE);
        Thread.sleep(3000);
        press(FIRE);
        return waitFor(10, 40);
    }

    /** A static field of one of the game's classes, as the MIDlet sees it. */
    static Field classField(String className, String name) throws Exception {
        Field f = canvas().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static short stat(int index) throws Exception {
        return ((short[]) classField("Sprite", "stats").get(null))[index];
    }

    /** Presses and releases a key, one frame apart, as the phone reports them. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(100);
        key("keyReleased", keyCode);
        Thread.sleep(100);
    }

    /** Waits up to the given seconds for the status; true when it was reached. */
    static boolean waitFor(int status, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (status() == status) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
