/*
 * Holds one item entry, built either from a short-array record or as a copy of another entry. The
 * type byte decides which single field takes the record's value at index 3, or, for type 0, which
 * ActionSequence is built; the unused fields keep -1. The item id alone picks both the icon row in
 * propsImage and the label bitmap in spriteFrames.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorState {
    /**
     * Set only for type 0; it stays null for every other type.
     */
    ActionSequence effect = null;
    /**
     * subKind, valueC, valueD and valueE each belong to one type: 1 uses subKind, 3 uses valueD
     * with valueC forced to 0, 4 uses valueE and 5 uses valueC.
     */
    private byte subKind = -1;
    private byte valueC = -1;
    private byte valueD = -1;
    private byte valueE = -1;
    private byte itemId;
    private boolean special = false;
    private int tag = -1;
    private int extra = -1;
    private byte type = -1;

    /**
     * Copies the shared fields, then only the field that the type owns. Type 0 builds a new
     * ActionSequence from the other's, and type 3 sets valueC to 0 rather than copying it.
     */
    ActorState(ActorState other) {
        itemId = other.itemId;
        type = other.type;
        special = other.special;
        tag = other.tag;
        extra = other.extra;
        switch (type) {
        case 0:
            effect = new ActionSequence(this, other.effect);
            break;
        case 1:
            subKind = other.subKind;
            break;
        case 2:
            break;
        case 3:
            valueC = 0;
            valueD = other.valueD;
            break;
        case 4:
            valueE = other.valueE;
            break;
        case 5:
            valueC = other.valueC;
            break;
        }
    }

    /**
     * Record layout: 0 item id, 1 type, 2 special (only 1 sets it), 3 type-specific value, 4 tag, 5
     * extra, 6 and 7 used only by type 0.
     */
    ActorState(short[] data) {
        itemId = (byte)data[0];
        type = (byte)data[1];
        special = false;
        // Any value other than exactly 1 leaves special false.
        if (data[2] == 1) {
            special = true;
        }
        tag = data[4];
        extra = data[5];
        // Type 2, or a type outside 0 to 5, sets no type-specific field.
        switch (type) {
        case 0:
            // Only a data[3] of 0 or 1 reads data[6] and data[7]; any other value passes 0 and 0
            // instead.
            if (data[3] == 0 || data[3] == 1) {
                effect = new ActionSequence(this, (byte)data[3], data[6], data[7]);
            } else {
                effect = new ActionSequence(this, (byte)data[3], 0, 0);
            }
            break;
        case 1:
            subKind = (byte)data[3];
            break;
        case 2:
            break;
        case 3:
            valueC = 0;
            valueD = (byte)data[3];
            break;
        case 4:
            valueE = (byte)data[3];
            break;
        case 5:
            valueC = (byte)data[3];
            break;
        }
    }

    public final void drawIcon(int x, int y, int xOffset) {
        // propsImage is a vertical strip with one row per entry of menus; item 1 is the top row.
        GameCanvas.drawRegion(GameCanvas.propsImage, 0, (itemId - 1) * (GameCanvas.propsImage.getHeight() / GameCanvas.menus.length),
                GameCanvas.propsImage.getWidth(), GameCanvas.propsImage.getHeight() / GameCanvas.menus.length, 0,
                x - xOffset, y, 0);
    }

    public final int drawLabel(Graphics graphics, int x, int y, int reserved, int align, int color) {
        // Labels are every second bitmap from 140. Example: item 3 gives 144.
        return GameCanvas.drawBitmapList(GameCanvas.spriteFrames[140 + (itemId - 1 << 1)], graphics, x, y, 320, 15, align, color);
    }

    public final int getAnimIndex() {
        // This is the same index that drawLabel uses: item 1 gives 140 and item 4 gives 146.
        return 140 + (itemId - 1 << 1);
    }

    public final boolean isSpecial() {
        return special;
    }

    public final int getTag() {
        return tag;
    }

    public final void setTag(int value) {
        tag = value;
    }

    public final int getExtra() {
        return extra;
    }

    public final byte getSubKind() {
        return subKind;
    }

    public final byte getType() {
        return type;
    }

    public final byte getValueE() {
        return valueE;
    }

    public final byte getValueD() {
        return valueD;
    }

    public final byte getItemId() {
        return itemId;
    }

    public final byte getValueC() {
        return valueC;
    }
}
