/**
 * Static values shared across the program; screenHeight sets the 240-pixel clip height used when
 * sprites are drawn.
 */
public final class GameSettings {
    public static final int screenHeight = 240;
    public static byte unlockState = 0;
    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
    public static boolean wrongOrientation;
    public static boolean promptEnabled = true;
}
