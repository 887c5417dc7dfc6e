import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The player's saved profile: money, owned and equipped items, unlocks and story progress, kept
 * in one record of one RecordStore.
 */
final class GameData {
    private static final String STORE_NAME = "save";
    private static final int VERSION = 1;

    /** Room in the bag; items[] keeps its holes, so an index stays valid after a removal. */
    private static final int BAG_SIZE = 30;
    private static final int HERO_COUNT = 6;
    private static final int EQUIP_COUNT = 3;
    private static final int SKILL_COUNT = 2;
    /** Layout of the two 2x1 equipment grids of the status screen (anchors 50,100 and 158,100). */
    private static final int SLOT_LEFT_X = 50;
    private static final int SLOT_RIGHT_X = 158;
    private static final int SLOT_TOP_Y = 100;
    private static final int SLOT_ROW_STEP = 26 + 5;
    /** The canvas draws its 320-wide play area 40 px right of the screen edge. */
    private static final int SCREEN_X = 40;

    /** Item number (1-based, menus[n - 1]) a trade of category c gives: itemIndexTable[c - 1]. */
    static final int[] itemIndexTable = { 8, 9, 10 };

    /** 1 once a billing prompt was accepted. */
    static int state;
    /** 1 once the story was finished; opens challenge mode. */
    static int stage;
    static int substage;
    /** 1 once the chapter-2 story item was given. */
    static int rewardState;

    /** Indexes into items[], as Strings, of the owned items of the last filter. */
    public Vector inventory = new Vector();
    /** Item numbers (getItemId()) as Strings, parallel to inventory. */
    public Vector itemList = new Vector();
    /** Owned items; null is a free place. */
    public ActorState[] items = new ActorState[BAG_SIZE];
    /** Equipped items: 0 and 1 the upper row, 2 and 3 the lower row. */
    public ActorState[] itemSlots = new ActorState[4];
    public boolean questFlag;
    /** The canvas's musicMode: 5 music on, 0 off. */
    public byte sound = 5;
    /** Story chapter (the canvas's cursorPos). */
    public int chapter;
    /** Per hero: bought or open from the start. */
    public boolean[] heroUnlocked = new boolean[HERO_COUNT];
    /** Per trade category (category c at c - 1). */
    public boolean[] categoryUnlocked = new boolean[itemIndexTable.length];

    /** Gold; fight scores and points are the same money. */
    private int gold;
    /** Item type the lists were last filled with (0..4 one type, anything else all). */
    private byte filterType = -1;
    /** Debug equipment screen: key flags per hero. */
    private int[][] equipFlags = new int[HERO_COUNT][EQUIP_COUNT];
    private int[][] skillFlags = new int[HERO_COUNT][SKILL_COUNT];

    /** Challenge mode is open once the story is done. */
    static boolean isUnlocked() {
        return stage >= 1;
    }

    // ---- load and save ----

    public final void init() {
        setDefaults();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                if (data != null) {
                    read(new DataInputStream(new ByteArrayInputStream(data)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A broken record starts over from the defaults.
            setDefaults();
        } finally {
            close(store);
        }
        refreshData();
    }

    public final void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            write(out);
            out.flush();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    public final void saveProgress() {
        save();
    }

    /** Refills inventory and itemList from items[] with the last filter. */
    public final void refreshData() {
        fillLists(filterType);
    }

    /**
     * Called whenever a mode ends (back to the mode menu): clears the per-run flags and saves.
     * Money, items, unlocks and story progress stay.
     */
    public final void reset() {
        questFlag = false;
        save();
    }

    private void setDefaults() {
        gold = 0;
        state = 0;
        stage = 0;
        substage = 0;
        rewardState = 0;
        sound = 5;
        chapter = 0;
        questFlag = false;
        for (int i = 0; i < HERO_COUNT; i++) {
            // Heroes 0 to 2 (the story hero and the first chapter's cast) are open.
            heroUnlocked[i] = i < 3;
            for (int j = 0; j < EQUIP_COUNT; j++) {
                equipFlags[i][j] = 0;
            }
            for (int j = 0; j < SKILL_COUNT; j++) {
                skillFlags[i][j] = 0;
            }
        }
        for (int i = 0; i < categoryUnlocked.length; i++) {
            // Only the first trade category is open.
            categoryUnlocked[i] = i == 0;
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = null;
        }
    }

    /** Record layout; read() takes the fields back in the same order. */
    private void write(DataOutputStream out) throws java.io.IOException {
        out.writeByte(VERSION);
        out.writeInt(gold);
        out.writeInt(state);
        out.writeInt(stage);
        out.writeInt(substage);
        out.writeInt(rewardState);
        sound = (byte) GameCanvas.musicMode;
        chapter = GameCanvas.cursorPos;
        out.writeByte(sound);
        out.writeInt(chapter);
        out.writeByte(HERO_COUNT);
        for (int i = 0; i < HERO_COUNT; i++) {
            out.writeBoolean(heroUnlocked[i]);
            for (int j = 0; j < EQUIP_COUNT; j++) {
                out.writeInt(equipFlags[i][j]);
            }
            for (int j = 0; j < SKILL_COUNT; j++) {
                out.writeInt(skillFlags[i][j]);
            }
        }
        out.writeByte(categoryUnlocked.length);
        for (int i = 0; i < categoryUnlocked.length; i++) {
            out.writeBoolean(categoryUnlocked[i]);
        }
        // Items are kept by item number; 0 is an empty place.
        out.writeByte(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeByte(items[i] == null ? 0 : items[i].getItemId());
        }
        out.writeByte(itemSlots.length);
        for (int i = 0; i < itemSlots.length; i++) {
            out.writeByte(itemSlots[i] == null ? 0 : itemSlots[i].getItemId());
        }
    }

    private void read(DataInputStream in) throws java.io.IOException {
        if (in.readByte() != VERSION) {
            return;
        }
        gold = in.readInt();
        state = in.readInt();
        stage = in.readInt();
        substage = in.readInt();
        rewardState = in.readInt();
        sound = in.readByte();
        chapter = in.readInt();
        int heroes = in.readByte();
        for (int i = 0; i < heroes; i++) {
            boolean open = in.readBoolean();
            int[] equip = new int[EQUIP_COUNT];
            for (int j = 0; j < EQUIP_COUNT; j++) {
                equip[j] = in.readInt();
            }
            int[] skill = new int[SKILL_COUNT];
            for (int j = 0; j < SKILL_COUNT; j++) {
                skill[j] = in.readInt();
            }
            if (i < HERO_COUNT) {
                heroUnlocked[i] = open;
                equipFlags[i] = equip;
                skillFlags[i] = skill;
            }
        }
        int categories = in.readByte();
        for (int i = 0; i < categories; i++) {
            boolean open = in.readBoolean();
            if (i < categoryUnlocked.length) {
                categoryUnlocked[i] = open;
            }
        }
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            ActorState item = makeItem(in.readByte());
            if (i < items.length) {
                items[i] = item;
            }
        }
        count = in.readByte();
        for (int i = 0; i < count; i++) {
            ActorState item = makeItem(in.readByte());
            if (i < itemSlots.length) {
                itemSlots[i] = item;
            }
        }
    }

    /** A fresh copy of the item with this number, or null for 0 or an unknown number. */
    private ActorState makeItem(int itemId) {
        if (itemId == 0) {
            return null;
        }
        ActorState item = findItem(itemId);
        return item == null ? null : new ActorState(item);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- money ----

    public final int getGold() {
        return gold;
    }

    public final void addMoney(int amount) {
        gold += amount;
    }

    public final void spendGold(int amount) {
        gold -= amount;
        if (gold < 0) {
            gold = 0;
        }
    }

    public final int getPoints() {
        return gold;
    }

    public final void spendPoints(int amount) {
        spendGold(amount);
    }

    public final void addScore(int amount) {
        addMoney(amount);
    }

    // ---- items ----

    /** Puts a copy of the item in the first free place; does nothing when the bag is full. */
    public final void addItem(ActorState item) {
        if (item == null) {
            return;
        }
        int free = freeIndex();
        if (free >= 0) {
            items[free] = new ActorState(item);
            refreshData();
        }
    }

    /** Removes items[index], the value an inventory entry holds; other indexes do not move. */
    public final void removeItem(int index) {
        if (index >= 0 && index < items.length) {
            items[index] = null;
            refreshData();
        }
    }

    /** Takes this item out of the bag. */
    public final void removeItem(ActorState item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                removeItem(i);
                return;
            }
        }
    }

    /** The item of the menus table with this item number, or null. */
    public final ActorState findItem(int itemId) {
        ActorState[] table = GameCanvas.menus;
        if (table == null) {
            return null;
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null && table[i].getItemId() == itemId) {
                return table[i];
            }
        }
        return null;
    }

    /** items[index], or null outside the bag. */
    public final ActorState getInventoryItem(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        return items[index];
    }

    /** True while the bag has a free place (the kind asks for no separate room). */
    public final boolean hasRoom(byte kind) {
        return freeIndex() >= 0;
    }

    /** A sellable price, enough gold, and room in the bag. */
    public final boolean canBuy(ActorState item) {
        return item != null && item.getExtra() >= 0 && gold >= item.getExtra() && freeIndex() >= 0;
    }

    private int freeIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills inventory (indexes into items[]) and itemList (item numbers) with the owned items of
     * one type, in bag order. Types 0 to 4 match exactly; any other value matches every item,
     * like the canvas's filterItems.
     */
    private void fillLists(byte type) {
        filterType = type;
        inventory.removeAllElements();
        itemList.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            ActorState item = items[i];
            if (item != null && (type < 0 || type > 4 || item.getType() == type)) {
                inventory.addElement(String.valueOf(i));
                itemList.addElement(String.valueOf(item.getItemId()));
            }
        }
    }

    public final void filterInventory(byte type) {
        fillLists(type);
    }

    /** Shop hub entry: -1 lists every owned item, 0 the first tab's type. */
    public final void filterForShop(byte type) {
        fillLists(type);
    }

    /** Bag tab entry. */
    public final void filterForBag(byte type) {
        fillLists(type);
    }

    /** Status screen: equipment row 0 takes type 0 items, row 1 type 1 items. */
    public final void filterForEquipRow(byte type) {
        fillLists(type);
    }

    /**
     * Equips list entry listPos (an index into itemList/inventory) into itemSlots[slotIndex] and
     * saves. The item leaves the bag, and the item it replaces goes back into the same place.
     */
    public final void moveItem(int listPos, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= itemSlots.length || listPos < 0 || listPos >= inventory.size()) {
            return;
        }
        int index = Integer.parseInt((String) inventory.elementAt(listPos));
        ActorState item = items[index];
        if (item == null) {
            return;
        }
        items[index] = itemSlots[slotIndex];
        itemSlots[slotIndex] = item;
        refreshData();
        save();
    }

    // ---- drawing ----

    /**
     * Draws the icons of itemList in a rows x cols grid of cellW x cellH cells, gap apart. The
     * grid starts at entry page * cols + start, so page scrolls by rows and start by entries.
     */
    public final void drawBoard(Graphics g, int x, int y, int rows, int cols, int cellW, int cellH, int gap,
            int start, int page, int offset) {
        int first = page * cols + start;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int entry = first + row * cols + col;
                if (entry < 0 || entry >= itemList.size()) {
                    continue;
                }
                ActorState item = findItem(Integer.parseInt((String) itemList.elementAt(entry)));
                if (item != null) {
                    item.drawIcon(x + 2 + col * (cellW + gap) + SCREEN_X, y + 2 + row * (cellH + gap), offset);
                }
            }
        }
    }

    /** Draws the equipped items in the status screen's four slot cells. */
    public final void drawOverlay(Graphics g, int offset) {
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] != null) {
                int x = (i & 1) == 0 ? SLOT_LEFT_X : SLOT_RIGHT_X;
                int y = SLOT_TOP_Y + (i >> 1) * SLOT_ROW_STEP;
                itemSlots[i].drawIcon(x + 2 + SCREEN_X, y + 2, offset);
            }
        }
    }

    // ---- unlocks ----

    public final boolean isLocked(int hero) {
        if (hero < 0 || hero >= HERO_COUNT) {
            return true;
        }
        return !heroUnlocked[hero];
    }

    /** Trade categories count from 1. */
    public final boolean isUnlocked(byte category) {
        if (category < 1 || category > categoryUnlocked.length) {
            return false;
        }
        return categoryUnlocked[category - 1];
    }

    // ---- debug equipment screen ----

    public final String getEquipName(int hero, int slot) {
        return String.valueOf(equipFlags[hero][slot]);
    }

    public final String getSkillName(int hero, int slot) {
        return String.valueOf(skillFlags[hero][slot]);
    }

    /** Sets the flag, or clears it when it is already set. */
    public final void toggleEquip(int hero, int slot, int flag) {
        equipFlags[hero][slot] = equipFlags[hero][slot] == flag ? 0 : flag;
    }

    public final void toggleSkill(int hero, int slot, int flag) {
        skillFlags[hero][slot] = skillFlags[hero][slot] == flag ? 0 : flag;
    }

    public final void clearEquipment(int hero) {
        for (int i = 0; i < EQUIP_COUNT; i++) {
            equipFlags[hero][i] = 0;
        }
        for (int i = 0; i < SKILL_COUNT; i++) {
            skillFlags[hero][i] = 0;
        }
    }
}
