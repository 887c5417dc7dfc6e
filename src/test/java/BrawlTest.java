import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrawlTest {
    /** Walks up to the opponent and punches until its HP bar drops, then lets the timer run out. */
    private static void winRound() throws Exception {
        assertTrue(Phone.waitFor(10, 30));
        Phone.key("keyPressed", Phone.RIGHT);
        Thread.sleep(2500);
        Phone.key("keyReleased", Phone.RIGHT);
        for (int i = 0; i < 60 && Phone.stat(1) >= Phone.stat(0); i++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            Thread.sleep(300);
        }
        assertTrue(Phone.stat(0) + " " + Phone.stat(1) + " " + Phone.status() + " " + Phone.get("countdown"), Phone.stat(1) < Phone.stat(0));
        Phone.field("countdown").setInt(null, 1);
    }

    @Test
    public void twoRoundsWonByHpAtTheTimeOutGiveTheResultAndTheNextOpponent() throws Exception {
        Phone.mainMenu();
        Phone.open(0);
        Phone.go(Phone.DOWN);
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        assertEquals(108, Phone.status());
        Phone.press(Phone.FIRE);
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(9, 5));
        winRound();
        assertTrue(Phone.waitFor(62, 30));
        assertEquals(1, Phone.stat(15));
        winRound();
        assertTrue(Phone.waitFor(76, 30));
        assertEquals(2, Phone.stat(15));
        Thread.sleep(2000);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(9, 10));
    }
}
