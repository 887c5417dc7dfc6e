import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theStartScreensLeadToTheMainMenu() throws Exception {
        Phone.canvas();
        assertTrue(Phone.waitFor(100, 10));
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitFor(126, 20));
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(7, 5));
        assertEquals(1, Phone.field("currentTrack").getInt(null));
    }
}
