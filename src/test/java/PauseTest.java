/*
 * Plays a brawl with the right soft key chosen for sound at the start and opens the pause menu
 * (status 11). It visits help and settings, coming back each time, and resumes. It then checks
 * that hiding the app pauses it and stops the music. Finally it leaves the fight for the mode
 * select at status 67.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuOpensHelpAndSettingsResumesAndLeavesTheFight() throws Exception {
        Phone.soundKey = Phone.RSK;
        Phone.brawl();
        assertEquals(10, Phone.status());
        Phone.go(Phone.RSK);
        assertEquals(11, Phone.status());
        Phone.go(Phone.DOWN);
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        assertEquals(22, Phone.status());
        Phone.go(Phone.RSK);
        assertEquals(11, Phone.status());
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        assertEquals(18, Phone.status());
        Phone.go(Phone.RSK);
        assertEquals(11, Phone.status());
        // The sound stays off as it was chosen at the start.
        assertEquals(0, Phone.get("musicMode"));
        Phone.go(Phone.RSK);
        assertEquals(10, Phone.status());

        // hideNotify pauses (status 11) and sets currentTrack to -1; showNotify sets hiddenFlag,
        // which the next fire press clears.
        Phone.key("hideNotify");
        assertEquals(11, Phone.status());
        assertEquals(-1, Phone.get("currentTrack"));
        Phone.key("showNotify");
        assertTrue((Boolean) Phone.get("hiddenFlag"));
        Phone.go(Phone.FIRE);
        assertFalse((Boolean) Phone.get("hiddenFlag"));

        // Moves down until cursorIndex reads 4, at most five times.
        for (int i = 0; i < 5 && ((Integer) Phone.get("cursorIndex")).intValue() != 4; i++) {
            Phone.go(Phone.DOWN);
        }
        Phone.go(Phone.FIRE);
        Phone.go(Phone.LSK);
        assertTrue(Phone.waitFor(67, 20));
    }
}
