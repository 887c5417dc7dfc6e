import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StoryTest {
    /**
     * Plays on as a player would, reading every line with OK and winning every fight by a KO, until
     * the status is reached; returns each fight's opponent and AI difficulty.
     */
    private static List<String> playUntil(int status) throws Exception {
        List<String> fights = new ArrayList<String>();
        for (int i = 0; i < 1000 && Phone.status() != status; i++) {
            if (Phone.status() == 10) {
                String fight = Phone.get("enemyId") + "/" + Phone.classField("Sprite", "difficulty").get(null);
                if (fights.isEmpty() || !fights.get(fights.size() - 1).equals(fight)) {
                    fights.add(fight);
                }
                ((short[]) Phone.classField("Sprite", "stats").get(null))[1] = 0;
            }
            Phone.press(Phone.status() == 72 ? Phone.RSK : Phone.FIRE);
            Thread.sleep(200);
        }
        assertEquals(status, Phone.status());
        return fights;
    }

    /** Pays at the prompt, as the billing service would: the prompt closes accepted. */
    private static void pay() throws Exception {
        Class<?> prompt = Phone.canvas().getClass().getClassLoader().loadClass("Prompt");
        Method getInstance = prompt.getDeclaredMethod("getInstance");
        Method setShowing = prompt.getDeclaredMethod("setShowing", boolean.class);
        Method setAccepted = prompt.getDeclaredMethod("setAccepted", boolean.class);
        getInstance.setAccessible(true);
        setShowing.setAccessible(true);
        setAccepted.setAccessible(true);
        setAccepted.invoke(null, Boolean.TRUE);
        setShowing.invoke(getInstance.invoke(null), Boolean.FALSE);
    }

    @Test
    public void theChaptersRunTheirScenesAndFightsToThePayPromptAndOncePaidToTheEnding() throws Exception {
        Phone.mainMenu();
        Phone.open(0);
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        assertEquals(129, Phone.status());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(72, 5));
        assertEquals(0, ((Number) Phone.get("cursorPos")).intValue());
        Phone.press(Phone.RSK);
        // The first cut-scene says its line, which waits for OK.
        assertTrue(Phone.waitFor(113, 30));
        Thread.sleep(1000);
        assertEquals(113, Phone.status());
        assertEquals(Boolean.TRUE, Phone.classField("Sprite", "active").get(null));
        assertEquals(0, Phone.get("lastInput"));
        // An interruption keeps the scene: OK on the paused screen goes back to it.
        Phone.key("hideNotify");
        Phone.press(Phone.FIRE);
        assertEquals(113, Phone.status());
        assertEquals("[2/2, 1/2]", playUntil(133).toString());
        // The unpaid prompt declines: back to the menus, the next chapter kept.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(67, 30));
        assertEquals(1, ((Number) Phone.get("cursorPos")).intValue());

        Thread.sleep(1000);
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        assertEquals(129, Phone.status());
        Phone.go(Phone.DOWN);
        Phone.go(Phone.FIRE);
        playUntil(133);
        pay();
        assertEquals("[5/1, 4/1, 3/0, 2/0]", playUntil(125).toString());
        assertEquals(1, Phone.classField("GameData", "rewardState").getInt(null));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitFor(67, 30));
        assertEquals(1, Phone.classField("GameData", "stage").getInt(null));
    }
}
