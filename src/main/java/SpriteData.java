/*
 * Loads sprite layout tables from a stream and draws one frame made of several image pieces. load
 * reads, in order: a point table of piece sizes, the 4-byte piece records of each entry with up to
 * three optional 4-byte boxes, groups of byte pairs that each have a flag byte, and tile
 * rectangles. drawEntries walks one entry's piece records, applies the entry and piece flips and
 * the offsets, clips each piece against the right and bottom edges of a 320-wide screen, and draws
 * it through imageCache when one is set.
 */
import java.io.DataInputStream;

public final class SpriteData {
    public int version;

    private boolean useCompactIndex;
    private short[] pointTable;
    public byte[] frameBounds;
    private byte[] entryCounts;
    private short[] entryStarts;
    private byte[] entryData;
    public byte[] groupLengths;
    public byte[][] groupData;
    public byte[] groupFlags;
    public short[] tileRects;
    public PaletteImageCache imageCache;
    public static int[] entryVersions;
    public static long[] levelMasks;

    public final void load(DataInputStream stream) {
        version = GameCanvas.readInt(stream);

        // A 16-bit value that is read and discarded.
        GameCanvas.readUnsignedShort(stream);

        int pointCount = GameCanvas.readUnsignedShort(stream);
        pointTable = new short[pointCount << 1];
        // Set unconditionally, so stride is always 2 and the point table holds a width and a
        // height for each piece.
        useCompactIndex = true;
        int stride = useCompactIndex ? 2 : 4;

        for (int idx = 0; idx < pointCount; idx++) {
            for (int sub = 0; sub < stride; sub++) {
                pointTable[idx * stride + sub] = GameCanvas.readSignedShort(stream);
            }
        }

        int entryCount = GameCanvas.readUnsignedShort(stream);
        // Twelve bytes per entry: three 4-byte boxes, each read only when its flag bit (0x80, 0x40
        // or 0x20) is set; a box that is absent stays 0.
        frameBounds = new byte[entryCount * 12];
        entryCounts = new byte[entryCount];
        entryStarts = new short[entryCount];

        short start = 0;
        // The stream gives the total number of pieces, at four bytes per piece.
        entryData = new byte[GameCanvas.readUnsignedShort(stream) << 2];

        for (int idx = 0; idx < entryCount; idx++) {
            int flagsByte = GameCanvas.readUnsignedByte(stream);
            int countByte = GameCanvas.readUnsignedByte(stream);
            entryCounts[idx] = (byte)countByte;
            // The pieces of all entries are stored back to back. start counts pieces, so the byte
            // position is start * 4. Example: counts of 3 then 2 give starts 0 and 3, at byte
            // positions 0 and 12.
            entryStarts[idx] = start;
            int dataPos = start << 2;
            start = (short)(start + countByte);

            int dataLen = countByte << 2;
            while (--dataLen >= 0) {
                entryData[dataPos++] = GameCanvas.readSignedByte(stream);
            }

            if ((flagsByte & 0x80) != 0) {
                frameBounds[idx * 12] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 1] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 2] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 3] = GameCanvas.readSignedByte(stream);
            }

            if ((flagsByte & 0x40) != 0) {
                frameBounds[idx * 12 + 4] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 5] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 6] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 7] = GameCanvas.readSignedByte(stream);
            }

            if ((flagsByte & 0x20) != 0) {
                frameBounds[idx * 12 + 8] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 9] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 10] = GameCanvas.readSignedByte(stream);
                frameBounds[idx * 12 + 11] = GameCanvas.readSignedByte(stream);
            }
        }

        int groupCount = GameCanvas.readUnsignedShort(stream);
        groupLengths = new byte[groupCount];
        groupData = new byte[groupCount][];
        groupFlags = new byte[groupCount];

        for (int idx = 0; idx < groupCount; idx++) {
            int groupLen = GameCanvas.readUnsignedByte(stream);
            groupLengths[idx] = (byte)groupLen;
            // Each group holds groupLen byte pairs, followed by one flag byte.
            groupData[idx] = new byte[groupLen << 1];
            try {
                GameCanvas.readBytes(stream, groupData[idx], 0, groupLen << 1);
                groupFlags[idx] = (byte) GameCanvas.readUnsignedByte(stream);
            } catch (Exception ex) {
            }
        }

        // The stored count is one less than the number of rectangles, so a stored 0 still yields
        // one rectangle of four shorts.
        int tileCount = GameCanvas.readUnsignedByte(stream);
        tileCount++;

        tileRects = new short[tileCount << 2];
        for (int idx = 0; idx < tileCount; idx++) {
            tileRects[idx << 2] = GameCanvas.readSignedShort(stream);
            tileRects[(idx << 2) + 1] = GameCanvas.readSignedShort(stream);
            tileRects[(idx << 2) + 2] = GameCanvas.readSignedShort(stream);
            tileRects[(idx << 2) + 3] = GameCanvas.readSignedShort(stream);
        }
    }

    /**
     * Each 4-byte piece record holds a 14-bit point index (the first byte is the low part, the
     * second byte's low 6 bits are the high part), two flip bits at the top of the second byte,
     * and then signed x and y offsets from (x, y).
     */
    public final void drawEntries(int palette, int entryIndex, int x, int y, boolean flipX, boolean flipY) {
        byte[] data = entryData;
        int start;
        int end = (start = entryStarts[entryIndex] << 2) + ((entryCounts[entryIndex] & 0xff) << 2);

        for (int p = start; p < end; p += 4) {
            // The top two bits use 2 for a horizontal mirror and 1 for a vertical mirror, and the
            // same value is passed on as the draw transform.
            int flags = (data[p + 1] & 0xff) >> 6;

            int pointOffset;
            short srcX;
            short srcY;
            short w;
            short h;

            if (useCompactIndex) {
                // Example: bytes 0x05, 0x41 give flags 1 and index 5 + (1 << 8) = 261, so the
                // width and height come from pointTable[522] and pointTable[523].
                pointOffset = (data[p] & 0xff) + ((data[p + 1] & 0x3f) << 8);
                pointOffset <<= 1;
                srcX = 0;
                srcY = 0;
                w = pointTable[pointOffset];
                h = pointTable[pointOffset + 1];
            } else {
                pointOffset = (data[p] & 0xff) << 2;
                srcX = pointTable[pointOffset];
                srcY = pointTable[pointOffset + 1];
                w = pointTable[pointOffset + 2];
                h = pointTable[pointOffset + 3];
            }

            int dx;
            // A mirrored entry negates the offset and toggles the piece's own flip bit, so a
            // flipped piece inside a flipped entry draws unflipped.
            if (flipX) {
                dx = x - data[p + 2];
                flags ^= 2;
            } else {
                dx = x + data[p + 2];
            }

            int dy;
            if (flipY) {
                dy = y - data[p + 3];
                flags ^= 1;
            } else {
                dy = y + data[p + 3];
            }

            // When the mirror bit ends up set, the piece is anchored by its far edge. Example: x
            // 100 and offset 10 with flipX give dx 90, and a width of 16 then moves it to 74.
            if ((flags & 2) != 0) {
                dx -= w;
            }

            if ((flags & 1) != 0) {
                dy -= h;
            }

            int x0 = dx;
            int y0 = dy;
            int x1 = dx + w;
            int y1 = dy + h;

            // Only the right and bottom ends are clamped to the screen. A piece is skipped when
            // its clamped right or bottom end is at or before 0, or when its clipped width or
            // height is not positive; a negative left or top edge is kept.
            if (x1 > 320) {
                x1 = 320;
            }

            if (y1 > GameSettings.screenHeight) {
                y1 = GameSettings.screenHeight;
            }

            if (x1 <= 0 || y1 <= 0 || x1 - x0 <= 0 || y1 - y0 <= 0) {
                continue;
            }

            GameCanvas.screenGraphics.setClip(x0, y0, x1 - x0, y1 - y0);
            if (imageCache != null) {
                imageCache.selectPalette(palette);
                if (useCompactIndex) {
                    // pointOffset >> 1 gives back the point index, which serves as the cache frame
                    // number.
                    imageCache.drawFrame(GameCanvas.screenGraphics, pointOffset >> 1, dx, dy, flags);
                } else {
                    imageCache.drawFrame(GameCanvas.screenGraphics, pointOffset >> 2, dx, dy, flags);
                }
            } else {
                try {
                    GameCanvas.drawRegion(null, srcX, srcY, w, h, flags, dx, dy, 20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Restores the full-screen clip after each piece.
            GameCanvas.screenGraphics.setClip(0, 0, 320, GameSettings.screenHeight);
        }
    }
}
