/*
 * Tests the key input pipeline. enqueueKeys adds key states to a queue that holds five, updateKeys
 * takes one per frame, and isKeyPressed, isHeld and isDoubleTapped read the result. Each test
 * starts from resetKeys. The player sprite reads the queued keys, while another sprite sees only
 * the masks set by addAiPress and cleared by clearAiKeys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InputRulesTest {
    /**
     * Bit 20 and bit 2 of the key state.
     */
    private static final int FIRE = 1048576;
    private static final int LEFT = 4;

    @Before
    public void clear() throws Exception {
        Canvas.call("resetKeys");
    }

    private static void frame() throws Exception {
        Canvas.call("updateKeys");
    }

    private static boolean doubleTapped(int mask) throws Exception {
        return (Boolean) Canvas.call("isDoubleTapped", Sprite.player, mask);
    }

    @Test
    public void aPressQueuedBetweenFramesIsSeenForOneFrame() throws Exception {
        Canvas.call("enqueueKeys", FIRE);
        // Queuing 0 right after the press releases the key on the next frame, so the press shows
        // for exactly one frame.
        Canvas.call("enqueueKeys", 0);
        frame();
        assertTrue(GameCanvas.isKeyPressed(FIRE));
        frame();
        assertFalse(GameCanvas.isKeyPressed(FIRE));
    }

    @Test
    public void aHeldKeyIsPressedOnlyOnItsFirstFrame() throws Exception {
        Canvas.call("enqueueKeys", LEFT);
        // On the second frame LEFT is still down, so it is held rather than pressed, while FIRE is
        // new.
        Canvas.call("enqueueKeys", LEFT | FIRE);
        frame();
        frame();
        assertFalse(GameCanvas.isKeyPressed(LEFT));
        assertTrue(GameCanvas.isKeyPressed(FIRE));
        assertTrue((Boolean) Canvas.call("isHeld", Sprite.player, LEFT));
    }

    @Test
    public void theQueueKeepsFiveStates() throws Exception {
        for (int i = 0; i < 5; i++) {
            assertTrue((Boolean) Canvas.call("enqueueKeys", i % 2 == 0 ? FIRE : 0));
        }
        // Five states fill the queue, and a sixth is refused with false.
        assertFalse((Boolean) Canvas.call("enqueueKeys", FIRE));
    }

    @Test
    public void theSameKeyAgainWithinThreeFramesIsADoubleTap() throws Exception {
        // The two taps are three frames apart, first frame to fourth; one more frame without a tap
        // and the double tap is gone.
        int[] states = { LEFT, 0, 0, LEFT };
        for (int keys : states) {
            Canvas.call("enqueueKeys", keys);
            frame();
        }
        assertTrue(doubleTapped(LEFT));
        frame();
        assertFalse(doubleTapped(LEFT));
    }

    @Test
    public void aRepeatFourFramesLaterIsNoDoubleTap() throws Exception {
        // Four frames apart is past the window, but the second LEFT still counts as a plain press.
        int[] states = { LEFT, 0, 0, 0, LEFT };
        for (int keys : states) {
            Canvas.call("enqueueKeys", keys);
            frame();
        }
        assertFalse(doubleTapped(LEFT));
        assertTrue(GameCanvas.isKeyPressed(LEFT));
    }

    @Test
    public void theOpponentReadsOnlyTheAiMasks() throws Exception {
        Canvas.call("enqueueKeys", FIRE);
        frame();
        Sprite other = new Sprite();
        assertFalse((Boolean) Canvas.call("isPressed", other, FIRE));
        GameCanvas.addAiPress(FIRE);
        assertTrue((Boolean) Canvas.call("isPressed", other, FIRE));
        GameCanvas.clearAiKeys();
        assertFalse((Boolean) Canvas.call("isPressed", other, FIRE));
        // Clearing the AI keys leaves the player's own fire press untouched.
        assertEquals(true, GameCanvas.isKeyPressed(FIRE));
    }
}
