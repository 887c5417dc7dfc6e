/**
 * One frame image placed in a cut-scene segment: its offset, transform and image index.
 */
final class CgFrame {
    short x;
    short y;
    short type;
    boolean flipX;
    boolean flipY;
    short imageIndex;
}
