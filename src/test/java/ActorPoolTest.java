/*
 * Exercises GameCanvas's pool of 100 actor shells through activateActor and deactivateActor, and
 * resets it before each test by calling the private initActors through Canvas. The tests pin down
 * four rules. The pool runs out after 100 shells. A released shell is handed out next. The active
 * list, read through the private activeHead and nextShell, runs newest first. An anonymous actor
 * gets a fresh id each time its shell is reused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class ActorPoolTest {
    /**
     * Runs before every test so each one starts with an empty pool; without it, shells taken by
     * one test would still be taken in the next.
     */
    @Before
    public void newPool() throws Exception {
        Canvas.call("initActors");
    }

    /**
     * Every test here takes a shell with the same arguments, -1 and false.
     */
    private static Sprite activate() {
        return GameCanvas.activateActor(-1, false);
    }

    @Test
    public void theHundredShellsRunOut() {
        for (int i = 0; i < 100; i++) {
            assertNotNull(activate());
        }
        // The 101st request finds no free shell and gets null.
        assertNull(activate());
    }

    @Test
    public void aReleasedShellIsTheNextOneTaken() throws Exception {
        Sprite first = activate();
        Sprite second = activate();
        activate();
        // Releasing index 1 returns that shell's Sprite, and the next activate hands the same
        // Sprite back while shell 0 keeps the first one.
        assertSame(second, GameCanvas.deactivateActor(1));
        assertSame(second, activate());
        assertSame(first, GameCanvas.actorShells[0]);
    }

    @Test
    public void theActiveListRunsNewestFirstAndSkipsReleasedShells() throws Exception {
        for (int i = 0; i < 4; i++) {
            activate();
        }
        GameCanvas.deactivateActor(2);
        short[] next = (short[]) Canvas.get("nextShell");
        StringBuffer order = new StringBuffer();
        // Walks the singly linked active list from activeHead through nextShell until a negative
        // index; with shells 0 to 3 taken and 2 released, this gives 3, 1, 0.
        for (int s = (Integer) Canvas.get("activeHead"); s >= 0; s = next[s]) {
            order.append(s);
        }
        assertEquals("310", order.toString());
    }

    @Test
    public void anAnonymousActorGetsANewIdEachTimeItsShellIsReused() {
        Sprite sprite = activate();
        // The first anonymous actor gets -64, and the same shell reused gets -128, so each reuse
        // lowers the id by 64 here.
        assertEquals(-64, sprite.actorId);
        GameCanvas.deactivateActor(0);
        assertEquals(-128, activate().actorId);
    }

    @Test
    public void releasingAShellOutsideThePoolGivesNull() {
        // Index 100 is one past the last of the 100 shells.
        assertNull(GameCanvas.deactivateActor(100));
    }
}
