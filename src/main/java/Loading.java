/**
 * Input gate: while active, key presses and releases are ignored.
 */
final class Loading {
    static boolean active = false;
}
