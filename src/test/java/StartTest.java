/*
 * Checks that the start screens reach main menu status 7 with track 1 playing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theStartScreensLeadToTheMainMenuWithItsMusic() throws Exception {
        Phone.mainMenu();
        assertEquals(7, Phone.status());
        assertEquals(1, Phone.get("currentTrack"));
    }
}
