/*
 * Walks the main menu and its sub-screens in MicroEmulator, starting each test at the main menu.
 * Phone.open(n) picks row n, and the tests check the status each screen reports: 18 for settings,
 * 22 for help, 6 for about and 67 for the mode select. The main menu, reached again with the right
 * soft key, reports 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

public class MenusTest {
    @Before
    public void atTheMainMenu() throws Exception {
        Phone.mainMenu();
    }

    @Test
    public void theRowsWrapAtBothEnds() throws Exception {
        // The five rows 0 to 4 wrap: up from 0 gives 4, and down from 4 gives 0.
        while (((Integer) Phone.get("menuRow")).intValue() != 0) {
            Phone.go(Phone.DOWN);
        }
        Phone.go(Phone.UP);
        assertEquals(4, Phone.get("menuRow"));
        Phone.go(Phone.DOWN);
        assertEquals(0, Phone.get("menuRow"));
    }

    @Test
    public void settingsSwitchTheMusicAtOnceAndGoBack() throws Exception {
        Phone.open(1);
        assertEquals(18, Phone.status());
        Phone.go(Phone.UP);
        // Up sets the music to 0 and down to 5 straight away, with no confirm.
        assertEquals(0, Phone.get("musicMode"));
        Phone.go(Phone.DOWN);
        assertEquals(5, Phone.get("musicMode"));
        Phone.go(Phone.RSK);
        assertEquals(7, Phone.status());
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        Phone.open(2);
        assertEquals(22, Phone.status());
        Phone.go(Phone.DOWN);
        assertNotEquals(0, Phone.get("listScrollY"));
        Phone.go(Phone.RSK);
        assertEquals(7, Phone.status());
    }

    @Test
    public void aboutGoesBack() throws Exception {
        Phone.open(3);
        assertEquals(6, Phone.status());
        Phone.go(Phone.RSK);
        assertEquals(7, Phone.status());
    }

    @Test
    public void theLockedChallengeStaysClosed() throws Exception {
        Phone.open(0);
        assertEquals(67, Phone.status());
        // Three rows down is the locked challenge, so fire keeps the status at 67.
        for (int i = 0; i < 3; i++) {
            Phone.go(Phone.DOWN);
        }
        Phone.go(Phone.FIRE);
        assertEquals(67, Phone.status());
        Phone.go(Phone.RSK);
        assertEquals(7, Phone.status());
    }

    @Test
    public void backOpensTheExitDialogAndBackClosesIt() throws Exception {
        Phone.go(Phone.RSK);
        // The first right soft key opens the exit dialog, and the second closes it.
        assertEquals(true, Phone.get("itemSelected"));
        Phone.go(Phone.RSK);
        assertFalse((Boolean) Phone.get("itemSelected"));
    }
}
