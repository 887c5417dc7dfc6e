import java.util.Random;

/**
 * Rectangle test on (left, top, right, bottom) arrays and an inclusive random number.
 */
final class Rect {
    private static final Random random = new Random();

    static boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    static int random(int lo, int hi) {
        return lo + Math.abs(random.nextInt() % (hi - lo + 1));
    }
}
