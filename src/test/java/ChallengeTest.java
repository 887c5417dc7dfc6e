/*
 * Plays the paid challenge mode end to end. rules() moves from the mode select to the challenge's
 * rules, enter() pays and picks a hero, and knockOut() zeroes one side's HP in Sprite.stats to end
 * a fight. Points are read and changed through private GameData methods reached by name with
 * call(). The test checks the refusal when points are short, the entry price of 100, HP carried
 * between fights, the difficulty changes, and the payout after three wins or the lost price after
 * a defeat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {
    private static int gold() throws Exception {
        return ((Integer) call("getPoints")).intValue();
    }

    /**
     * Takes the first declared method with the given name, whatever its argument count, so for an
     * overloaded name, whichever comes first from getDeclaredMethods is invoked.
     */
    private static Object call(String name, Object... args) throws Exception {
        Object gameData = Phone.get("gameData");
        for (java.lang.reflect.Method m : gameData.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(gameData, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * addMoney takes a signed amount, so addGold(99 - gold()) sets the balance to exactly 99
     * whatever it was.
     */
    private static void addGold(int amount) throws Exception {
        call("addMoney", Integer.valueOf(amount));
    }

    /** From the mode select to the challenge's rules screen. */
    private static void rules() throws Exception {
        // Moves down until keyHold reads 3, capped at eight moves so a wrong row fails on the
        // status check instead of looping forever.
        for (int i = 0; i < 8 && ((Integer) Phone.get("keyHold")).intValue() != 3; i++) {
            Phone.go(Phone.DOWN);
        }
        Phone.go(Phone.FIRE);
        assertEquals(124, Phone.status());
    }

    /** From the mode select to the first fight, paying the price once for two presses. */
    private static void enter() throws Exception {
        rules();
        Phone.press(Phone.FIRE);
        Phone.go(Phone.FIRE);
        assertEquals(108, Phone.status());
        assertTrue(Phone.pickHero());
    }

    /** Ends the fight by a KO of one side and waits for the result. */
    private static void knockOut(int side) throws Exception {
        ((short[]) Phone.classField("Sprite", "stats").get(null))[side] = 0;
        assertTrue(Phone.waitFor(76, 30));
        Thread.sleep(1000);
    }

    @Test
    public void aRunCostsItsPriceCarriesTheHpHardensAndPaysOutOrEndsOnALoss() throws Exception {
        Phone.mainMenu();
        Phone.open(0);
        Phone.classField("GameData", "stage").setInt(null, 1);
        rules();
        // Too few points: the notice, and nothing else changes.
        addGold(99 - gold());
        Phone.go(Phone.FIRE);
        assertEquals(124, Phone.status());
        assertEquals(99, gold());
        assertTrue(((Boolean) Phone.get("hudPanel").getClass().getMethod("isVisible").invoke(Phone.get("hudPanel"))).booleanValue());
        Phone.press(Phone.FIRE);
        Phone.go(Phone.RSK);
        assertEquals(67, Phone.status());

        // The 99 plus 101 makes 200; entering costs 100, which leaves the 100 checked after
        // enter().
        addGold(101);
        enter();
        assertEquals(100, gold());
        assertEquals(2, Phone.classField("Sprite", "difficulty").getInt(null));
        ((short[]) Phone.classField("Sprite", "stats").get(null))[0] = 500;
        knockOut(1);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(10, 40));
        // The 500 HP set before the knockout comes back as 600 in the next fight, so 100 HP is
        // added on the way.
        assertEquals(600, Phone.stat(0));
        Phone.field("comboCount").setShort(null, (short) 4);
        knockOut(1);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(10, 40));
        assertEquals(0, Phone.classField("Sprite", "difficulty").getInt(null));
        knockOut(1);
        // Three wins pay 50, doubled twice.
        Phone.press(Phone.RSK);
        Thread.sleep(500);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(67, 30));
        // The 100 left plus a payout of 50 doubled twice (200) gives 300.
        assertEquals(300, gold());

        enter();
        knockOut(0);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(67, 30));
        // A loss pays nothing: 300 minus the 100 price leaves 200.
        assertEquals(200, gold());
    }
}
