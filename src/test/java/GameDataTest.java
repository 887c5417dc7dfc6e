/*
 * Tests GameData's save and load round trip, the challenge unlock by stage, and moving items
 * between the bag and the equip slots. Each test that needs items sets GameCanvas.menus to
 * hand-built ActorState rows so the items have known ids, after Phone.canvas() has started a
 * canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameDataTest {
    @Test
    public void everySavedValueComesBack() throws Exception {
        Phone.canvas();
        GameCanvas.menus = new ActorState[] { new ActorState(new short[] { 1, 2, 0, 0, 1, 100 }) };
        GameData data = new GameData();
        data.init();
        data.addMoney(700);
        data.addItem(GameCanvas.menus[0]);
        GameData.stage = 1;
        GameData.rewardState = 1;
        GameCanvas.cursorPos = 2;
        // stage and rewardState are static, so they are zeroed after saving to show that init()
        // restores them from the save rather than from memory.
        data.save();
        GameData.stage = 0;
        GameData.rewardState = 0;
        GameData again = new GameData();
        again.init();
        assertEquals(700, again.getGold());
        assertSame(GameCanvas.menus[0].getItemId(), again.getInventoryItem(0).getItemId());
        assertEquals(1, GameData.stage);
        assertEquals(1, GameData.rewardState);
        // The cursorPos of 2 at save time comes back as chapter.
        assertEquals(2, again.chapter);
    }

    @Test
    public void theChallengeOpensOnlyOnceTheStoryIsDone() {
        GameData.stage = 0;
        assertFalse(GameData.isUnlocked());
        GameData.stage = 1;
        assertTrue(GameData.isUnlocked());
    }

    @Test
    public void anEquippedItemLeavesTheBagAndTheOneItReplacesGoesBack() throws Exception {
        Phone.canvas();
        GameCanvas.menus = new ActorState[] { new ActorState(new short[] { 1, 0, 0, 0, 1, 100, 0, 0 }),
                new ActorState(new short[] { 2, 0, 0, 0, 1, 100, 0, 0 }) };
        GameData data = new GameData();
        data.addItem(GameCanvas.menus[0]);
        data.addItem(GameCanvas.menus[1]);
        data.filterForEquipRow((byte) 0);
        // Moving bag index 0 to slot 2 equips item 1; doing it again with item 2 puts item 1 back
        // in the bag at index 1 and leaves index 0 empty.
        data.moveItem(0, 2);
        assertEquals(1, data.itemSlots[2].getItemId());
        data.filterForEquipRow((byte) 0);
        data.moveItem(0, 2);
        assertEquals(2, data.itemSlots[2].getItemId());
        assertEquals(1, data.items[1].getItemId());
        assertEquals(null, data.items[0]);
    }
}
