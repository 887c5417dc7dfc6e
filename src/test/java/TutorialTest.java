import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
    /** Each hint done as shown brings the next, also in a round played again; after the last the tutorial ends at the mode select. */
    @Test
    public void theHintsAreFollowedInTurnAndTheTutorialReturnsToTheModeSelect() throws Exception {
        Phone.mainMenu();
        Phone.open(0);
        Phone.go(Phone.FIRE);
        assertEquals(107, Phone.status());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(10, 40));
        Thread.sleep(2000);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertEquals(0, Phone.get("hintStep"));
        // A round lost by a KO is played again with its coach, who counts the hint shown.
        ((short[]) Phone.classField("Sprite", "stats").get(null))[0] = 0;
        assertTrue(Phone.waitFor(64, 30));
        Phone.press(Phone.UP);
        assertTrue(Phone.waitFor(10, 10));
        assertEquals(1, Phone.get("hintStep"));
        int countdown = ((Integer) Phone.get("countdown")).intValue();
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertEquals(2, Phone.get("hintStep"));
        assertEquals(countdown, Phone.get("countdown"));
        assertTrue(Phone.waitFor(65, 10));
        assertTrue(Phone.waitFor(67, 30));
    }

    /** A hint panel page keeps every glyph of its text, and an empty text is one empty page. */
    @Test
    public void theLastPageKeepsTheGlyphsLeft() {
        GameCanvas.fontBank = new byte[][][] { new byte[50][18], new byte[0][] };
        assertEquals(1, TrainingHintQueue.splitText(0, 0, 300, 40));
        assertEquals(50, TrainingHintQueue.textLines[0].length);
        assertEquals(1, TrainingHintQueue.splitText(1, 0, 300, 20));
        assertEquals(0, TrainingHintQueue.textLines[0].length);
    }
}
