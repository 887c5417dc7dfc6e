/*
 * Opens the pay shop from a brawl with the left soft key (status 131), checks where the cursor
 * stops after four moves down, tries a purchase and checks the gold is unchanged, then backs out
 * twice to the fight at status 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayShopTest {
    @Test
    public void thePayShopStaysOnItsRowsRefusesAndGoesBackToTheFight() throws Exception {
        Phone.brawl();
        Object gameData = Phone.classField("GameCanvas", "gameData").get(null);
        java.lang.reflect.Method getGold = gameData.getClass().getMethod("getGold");
        getGold.setAccessible(true);
        Object gold = getGold.invoke(gameData);
        Phone.go(Phone.LSK);
        assertEquals(131, Phone.status());
        for (int i = 0; i < 4; i++) {
            Phone.go(Phone.DOWN);
        }
        // After four moves down, lastChoice reads 1, so the cursor stays within the shop's rows.
        assertEquals((short) 1, Phone.get("lastChoice"));
        Phone.go(Phone.UP);
        Phone.go(Phone.UP);
        Phone.go(Phone.FIRE);
        Phone.go(Phone.FIRE);
        Thread.sleep(1000);
        // The gold read before the purchase is compared by equals with the gold after it.
        assertEquals(gold, getGold.invoke(gameData));
        Phone.go(Phone.RSK);
        Phone.go(Phone.RSK);
        assertEquals(10, Phone.status());
    }
}
