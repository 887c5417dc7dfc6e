import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
    /** Each hint done as shown brings the next; after the last the tutorial ends at the mode select. */
    @Test
    public void theHintsAreFollowedInTurnAndTheTutorialReturnsToTheModeSelect() throws Exception {
        Phone.mainMenu();
        Phone.open(0);
        Phone.go(Phone.FIRE);
        assertEquals(107, Phone.status());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(10, 40));
        Thread.sleep(2000);
        int countdown = ((Integer) Phone.get("countdown")).intValue();
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertEquals(0, Phone.get("enemyCount"));
        Phone.press(Phone.UP);
        Thread.sleep(500);
        assertEquals(1, Phone.get("enemyCount"));
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertEquals(2, Phone.get("enemyCount"));
        assertEquals(countdown, Phone.get("countdown"));
        assertTrue(Phone.waitFor(65, 10));
        assertTrue(Phone.waitFor(67, 30));
    }
}
