/*
 * Drives the real game's shop with Phone key presses in the emulator and checks gold, bag and
 * slots through reflection on the canvas's gameData object. The tests run in name order and share
 * state: a buys and sells, b trades a bought doll, and c equips what is left and reloads the saved
 * data. So each test relies on the items and gold the one before left. hub reaches the shop once
 * per run and sets gold to 25000, and every test must end back at status 71 for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop hub opened from the brawl's hero selection; each screen starts and ends at the hub. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    private static final int LEFT = -3;

    /**
     * Matches by name and argument count only, so among same-count overloads it takes whichever
     * getDeclaredMethods lists first, an order the platform does not fix; no match throws
     * NoSuchMethodException.
     */
    private static Object data(String name, Object... args) throws Exception {
        Object gameData = Phone.get("gameData");
        for (Method m : gameData.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(gameData, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static int gold() throws Exception {
        return ((Integer) data("getGold")).intValue();
    }

    /** The item numbers in a GameData's bag or slots, in order, empty places left out. */
    private static String numbers(Object gameData, String field) throws Exception {
        Field f = gameData.getClass().getDeclaredField(field);
        f.setAccessible(true);
        StringBuilder b = new StringBuilder();
        for (Object item : (Object[]) f.get(gameData)) {
            if (item != null) {
                Method slot = item.getClass().getDeclaredMethod("getItemId");
                slot.setAccessible(true);
                b.append(slot.invoke(item)).append(' ');
            }
        }
        // trim drops the trailing space, so an empty array gives an empty string.
        return b.toString().trim();
    }

    private static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.press(code);
            Thread.sleep(300);
        }
    }

    /**
     * Set before the navigation runs, so if the first attempt throws, later tests skip it and fail
     * on the status check instead.
     */
    private static boolean opened;

    private static void hub() throws Exception {
        if (!opened) {
            opened = true;
            Phone.mainMenu();
            Phone.open(0);
            Phone.go(Phone.DOWN);
            Phone.go(Phone.DOWN);
            Phone.go(Phone.FIRE);
            // FIRE at the hero selection, then DOWN and FIRE after the pause, leads to the shop
            // hub rather than into the fight that pickHero starts.
            Phone.press(Phone.FIRE);
            Thread.sleep(3000);
            Phone.press(Phone.DOWN);
            Phone.go(Phone.FIRE);
            // Adds the difference so gold is exactly 25000 whatever the save held; for example,
            // 1200 held adds 23800.
            data("addMoney", Integer.valueOf(25000 - gold()));
        }
        assertEquals(71, Phone.status());
    }

    @Test
    public void a_theShopSellsForItsPriceAndBuysBackATenth() throws Exception {
        hub();
        final int F = Phone.FIRE, B = Phone.RSK, R = Phone.RIGHT;
        // Buy item 1 (100), then in the dolls' category items 5 (2000) and 6 (3000).
        keys(F, F, F, F, F, B, B, R, R, F, F, F, B, R, F, F, B);
        assertEquals("1 5 6", numbers(Phone.get("gameData"), "items"));
        // 25000 - 100 - 2000 - 3000 = 19900.
        assertEquals(19900, gold());
        // Buying again opens the first category's goods.
        keys(B, B, F);
        // The list prints through its toString, so the expected value is its bracketed form.
        assertEquals("[0, 1, 7]", String.valueOf(Phone.get("itemNames")));
        // Sell item 1 back.
        keys(B, Phone.DOWN, F, F, F, F);
        assertEquals("5 6", numbers(Phone.get("gameData"), "items"));
        // Selling gives back a tenth of the 100 price: 19900 + 10 = 19910.
        assertEquals(19910, gold());
        keys(B, B, B);
        assertEquals(71, Phone.status());
    }

    @Test
    public void b_aDollTradesFor20000IntoItsCategorysItemOnlyWhenTheCategoryIsOpen() throws Exception {
        hub();
        final int F = Phone.FIRE, B = Phone.RSK, R = Phone.RIGHT;
        keys(LEFT, F);
        assertEquals(103, Phone.status());
        // All items, the first is doll 5: too little gold, nothing changes.
        keys(R, R, F, F, F, F);
        assertEquals("5 6", numbers(Phone.get("gameData"), "items"));
        // Gold is still 19910 from test a, under the 20000 price. Adding 10000 gives 29910, and
        // the trade leaves 29910 - 20000 = 9910, with doll 5 replaced by item 8.
        data("addMoney", Integer.valueOf(10000));
        keys(F, F, F, F);
        assertEquals("8 6", numbers(Phone.get("gameData"), "items"));
        assertEquals(9910, gold());
        // Doll 6's category is locked.
        data("addMoney", Integer.valueOf(20000));
        keys(R, F, F, F);
        assertEquals("8 6", numbers(Phone.get("gameData"), "items"));
        // The refused trade keeps all of it: 9910 + 20000 = 29910.
        assertEquals(29910, gold());
        keys(B, B);
        assertEquals(71, Phone.status());
    }

    @Test
    public void c_equippingPutsTheListedItemIntoTheChosenSlotAndAllIsKept() throws Exception {
        hub();
        final int F = Phone.FIRE;
        keys(LEFT, F);
        assertEquals(102, Phone.status());
        keys(F, F);
        Object gameData = Phone.get("gameData");
        // Item 8 went into slot 0, slot 1 stays empty, and only item 6 is left in the bag.
        assertEquals("8", numbers(gameData, "itemSlots"));
        Field slots = gameData.getClass().getDeclaredField("itemSlots");
        slots.setAccessible(true);
        assertNull(((Object[]) slots.get(gameData))[1]);
        assertEquals("6", numbers(gameData, "items"));
        keys(Phone.RSK);
        assertEquals(71, Phone.status());

        // What the shop saved comes back as the game loads it at start.
        java.lang.reflect.Constructor<?> make = gameData.getClass().getDeclaredConstructor();
        // A fresh GameData that runs init reads the stored data back, so matching lists and gold
        // show that the shop saved them.
        make.setAccessible(true);
        Object loaded = make.newInstance();
        Method init = loaded.getClass().getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(loaded);
        assertEquals("6", numbers(loaded, "items"));
        assertEquals("8", numbers(loaded, "itemSlots"));
        Method gold = loaded.getClass().getDeclaredMethod("getGold");
        gold.setAccessible(true);
        // 29910 is the gold test b left.
        assertEquals(29910, gold.invoke(loaded));
    }
}
