/**
 * Global flags; screenHeight matches the 240-pixel clip height used elsewhere.
 */
public final class GameSettings {
    public static final int screenHeight = 240;
    public static byte fadeLevel = 0;
    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
}
