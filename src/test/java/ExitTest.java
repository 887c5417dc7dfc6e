/*
 * Sets the music off in settings, returns to the main menu and confirms the exit row. It then
 * checks that MicroEmulator drops the MIDlet's context and that a newly loaded GameData reads
 * sound 0 from the saved progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitSavesTheProgressAndEndsTheMidlet() throws Exception {
        Phone.mainMenu();
        Phone.open(1);
        Phone.go(Phone.UP);
        Phone.go(Phone.RSK);
        Phone.open(4);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.go(Phone.FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        GameData saved = new GameData();
        saved.init();
        assertEquals(0, saved.sound);
    }
}
