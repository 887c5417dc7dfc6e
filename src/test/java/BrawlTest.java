/*
 * Drives a full brawl in MicroEmulator through the Phone helper. It picks the mode from the menu,
 * checks that the player's fighter is visible on screen, then wins two rounds on HP when the timer
 * ends. It finishes by checking the rounds won and the return to the next opponent. winRound holds
 * the right key while tapping fire, then sets the countdown to 1 so the round ends on the HP
 * compared just before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class BrawlTest {
    /** Walks up to the opponent and punches, still walking, until its HP bar drops, then lets the timer run out. */
    private static void winRound() throws Exception {
        assertTrue(Phone.waitFor(10, 30));
        Phone.key("keyPressed", Phone.RIGHT);
        Thread.sleep(2500);
        // Stops after 60 punches or as soon as stat 1 falls below stat 0; the assert after the
        // loop needs the two sides' values to differ in the player's favour.
        for (int i = 0; i < 60 && Phone.stat(1) >= Phone.stat(0); i++) {
            Phone.press(Phone.FIRE);
            Thread.sleep(300);
        }
        Phone.key("keyReleased", Phone.RIGHT);
        assertTrue(Phone.stat(0) + " " + Phone.stat(1) + " " + Phone.status() + " " + Phone.get("countdown"), Phone.stat(1) < Phone.stat(0));
        // Leaves the timer one step from its end, so the round closes on the HP checked above
        // instead of running its full length.
        Phone.field("countdown").setInt(null, 1);
    }

    /**
     * True when MicroEmulator's screen shows the player's fighter: the stage's colour at its body
     * differs from the colour above its head, where nothing is drawn.
     */
    private static boolean playerDrawn() throws Exception {
        Object player = Phone.classField("Sprite", "player").get(null);
        // Turns the fixed-point posX (8 fractional bits) into a screen column by subtracting the
        // camera offset and adding 20 to land inside the body; for example, posX 150<<8 with
        // offsetX 20 gives column 150.
        int x = (Phone.classField("Sprite", "posX").getInt(player) >> 8) - ((Integer) Phone.get("offsetX")).intValue() + 20;
        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        // Polls up to ten times, 100 ms apart, because the display image may not yet hold a frame
        // with the fighter; row 220 at the body is compared with the empty row 120 above it.
        for (int i = 0; i < 10; i++) {
            int[] pixels = screen.getData();
            if (pixels[220 * screen.getWidth() + x] != pixels[120 * screen.getWidth() + x]) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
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
        assertTrue(Phone.waitFor(10, 30));
        assertTrue(playerDrawn());
        winRound();
        // After the first round the status reaches 62 and after the second 76, while stat 15
        // counts the rounds won, 1 then 2.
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
