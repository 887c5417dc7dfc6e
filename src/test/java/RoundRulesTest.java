/*
 * Checks the round rules against the game's static state directly, without the emulator. The
 * before step puts a round in play with status 10, countdown 1 and every Sprite stat at zero. Each
 * test then runs a canvas method by name through Canvas.call and reads the flags and stats it
 * leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RoundRulesTest {
    @Before
    public void aRunningRound() throws Exception {
        // With the countdown at 1, a single updateCountdown call reaches the time-out in the first
        // two tests.
        GameCanvas.gameStatus = 10;
        GameCanvas.countdown = 1;
        GameCanvas.roundOver = false;
        GameCanvas.roundDrawn = false;
        for (int i = 0; i < Sprite.stats.length; i++) {
            Sprite.stats[i] = 0;
        }
    }

    @Test
    public void theTimeOutGivesTheRoundToMoreHp() throws Exception {
        Sprite.stats[0] = 300;
        Sprite.stats[1] = 500;
        Canvas.call("updateCountdown");
        assertEquals(1, GameCanvas.activeSlot);
        // Stats 15 and 16 count rounds won per side; side 1 had 500 against 300, so its counter
        // goes from 0 to 1.
        assertEquals(1, Sprite.stats[16]);
        assertEquals(0, Sprite.stats[15]);
        assertTrue(GameCanvas.roundOver);
    }

    @Test
    public void equalHpAtTheTimeOutIsADrawThatCountsForNoOne() throws Exception {
        Sprite.stats[0] = 400;
        Sprite.stats[1] = 400;
        Canvas.call("updateCountdown");
        assertEquals(2, GameCanvas.activeSlot);
        assertTrue(GameCanvas.roundDrawn);
        assertEquals(0, Sprite.stats[15] + Sprite.stats[16]);
    }

    @Test
    public void theTimerStopsOnceTheRoundIsDecided() throws Exception {
        GameCanvas.countdown = 50;
        GameCanvas.roundOver = true;
        Canvas.call("updateCountdown");
        assertEquals(50, GameCanvas.countdown);
    }

    @Test
    public void twoRoundsLostEndTheMatch() throws Exception {
        // One round won each keeps the match going; a second win for side 1 ends it.
        Sprite.stats[15] = 1;
        Sprite.stats[16] = 1;
        assertTrue((Boolean) Canvas.call("isMatchOngoing"));
        Sprite.stats[16] = 2;
        assertFalse((Boolean) Canvas.call("isMatchOngoing"));
    }
}
