/*
 * Decodes palette-indexed sprite frames from a resource into RGB images and caches them.
 * loadFromResource parses the header, the 16-bit palettes, the pixel bytes and the per-frame
 * offsets. Pixels are stored either as fixed-size cells with one palette index per byte (flag
 * 0x400) or as run-length bytes. prerenderFrames builds the images for one palette up front and
 * allocates the ring of cache slots. drawFrame then builds any other frame image on demand,
 * reusing slots in turn. prerenderFrames must run before drawFrame, because drawFrame reads the
 * arrays it allocates.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaletteImageCache {
    private int cellWidth;
    private int cellHeight;
    private int frameCount;
    /**
     * Reused for frames of up to 2048 pixels; decodeFrame allocates a fresh array for larger
     * frames.
     */
    private int[] pixelBuffer = new int[2048];
    private int[] decodedPixels;
    private byte[] compressedPixels;
    private int[] frameOffsets;
    private int[][] palettes;
    /**
     * Stays -1 until a header is read, and drawFrame draws nothing while it is negative.
     */
    private int paletteIndex = -1;
    private Image[] cachedImages;
    /**
     * Each entry is -1 when empty, or the cache key shifted left by 16 plus 256; only the upper
     * bits are read back, to find the image to evict.
     */
    private int[] cacheSlots;
    private int cacheCursor;
    private int cacheSize;
    private int flags;
    private int indexShift;
    private int indexMask;
    private byte[] frameRects;
    private int frameW;
    private int frameH;

    public final void loadFromResource(String path) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            readHeader(stream);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }

    private void readHeader(DataInputStream stream) {
        try {
            // Flag bits used here: 0x400 selects fixed cells, 0x80000 adds a width and height
            // table per frame, and 0x200000 makes each frame size a two-byte value instead of one
            // byte.
            flags = GameCanvas.readInt(stream);

            try {
                if ((flags & 0x400) != 0) {
                    cellWidth = GameCanvas.readSignedByte(stream) & 0xff;
                    cellHeight = GameCanvas.readSignedByte(stream) & 0xff;
                    frameCount = GameCanvas.readUnsignedShort(stream);
                } else {
                    indexShift = GameCanvas.readSignedByte(stream) & 0xff;
                    // Example: indexShift 5 gives a mask of 255 >> 3 = 31, so the low 5 bits hold
                    // the palette index and the top 3 bits hold the run length minus one.
                    indexMask = 255 >> 8 - indexShift;
                }

                int dataLength = GameCanvas.readInt(stream);

                palettes = new int[GameCanvas.readSignedByte(stream) & 0xff][];

                int paletteSize = GameCanvas.readSignedByte(stream) & 0xff;

                for (int palIdx = 0; palIdx < palettes.length; palIdx++) {
                    palettes[palIdx] = new int[paletteSize];
                    for (int colIdx = 0; colIdx < paletteSize; colIdx++) {
                        // Each 4-bit channel is multiplied by 0x11 within its byte. Example:
                        // 0xF80F becomes 0xFF8800FF.
                        int color = GameCanvas.readUnsignedShort(stream);
                        // Expand 4-bit ARGB channels to 8 bits each
                        palettes[palIdx][colIdx] = ((color & 61440) >>> 12) * 285212672 & ~0xFFFFFF
                                | ((color & 3840) >>> 8) * 1114112 & 0xFF0000 | ((color & 240) >>> 4) * 4352 & 65280
                                | (color & 15) * 17;
                    }
                }

                compressedPixels = new byte[dataLength];
                GameCanvas.readBytes(stream, compressedPixels, 0, dataLength);
            } catch (Exception ex) {
            }

            System.gc();
            if ((flags & 524288) != 0) {
                frameCount = GameCanvas.readUnsignedShort(stream);
                // Two bytes per frame, width then height, which selectFrameRect reads back.
                frameRects = new byte[frameCount << 1];
                GameCanvas.readBytes(stream, frameRects, 0, frameRects.length);
            }

            frameOffsets = new int[frameCount];

            int offset = 0;
            // Offsets are running sums of the frame sizes. Example: 8-by-8 cells give 0, 64, 128;
            // run-length sizes of 10 then 6 give 0 and 10. The size of the last frame is read but
            // not stored.
            for (int frame = 0; frame < frameCount; frame++) {
                frameOffsets[frame] = offset;
                if ((flags & 0x400) != 0) {
                    offset += cellWidth * cellHeight;
                } else if ((flags & 0x200000) == 0) {
                    offset += GameCanvas.readSignedByte(stream) & 0xff;
                } else {
                    offset += GameCanvas.readSignedShort(stream);
                }
            }

            paletteIndex = 0;
        } catch (Exception ex) {
        }

        System.gc();
    }

    /**
     * Fixed-cell files share one size for every frame; other files read the frame's own pair from
     * frameRects. Callers skip any frame whose width or height is 0.
     */
    private void selectFrameRect(int frame) {
        if ((flags & 0x400) != 0) {
            frameW = cellWidth;
            frameH = cellHeight;
            return;
        }

        int rectIdx = frame << 1;
        frameW = frameRects[rectIdx] & 0xff;
        frameH = frameRects[rectIdx + 1] & 0xff;
    }

    public final void clear() {
        compressedPixels = null;
        frameOffsets = null;
        palettes = null;
    }

    /**
     * Writes count ARGB pixels of the frame, using the selected palette, into decodedPixels.
     * Callers turn the result into an image straight away, because the shared buffer is
     * overwritten by the next decode.
     */
    private void decodeFrame(int frame, int count) {
        int pos = 0;

        if (count > 2048) {
            decodedPixels = new int[count];
        } else {
            decodedPixels = pixelBuffer;
        }

        int[] palette = palettes[paletteIndex];
        int src = frameOffsets[frame];
        try {
            if ((flags & 0x400) != 0) {
                // Both indexes start one step back, so that the pre-increment loop begins at pixel
                // 0 and at byte frameOffsets[frame].
                pos--;
                src--;

                while (++pos < count) {
                    decodedPixels[pos] = palette[compressedPixels[++src] & 0xff];
                }
            } else {
                // Run-length data: high bits hold the run length, low bits the palette index
                while (pos < count) {
                    // Example: with indexShift 5, byte 0x45 gives a run of 2 + 1 = 3 pixels of
                    // palette entry 5.
                    int run = ((compressedPixels[src] & 0xff) >> indexShift) + 1;
                    int color = palette[compressedPixels[src++] & indexMask];

                    while (--run >= 0) {
                        decodedPixels[pos++] = color;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public final boolean selectPalette(int palette) {
        paletteIndex = palette;
        return true;
    }

    public final void prerenderFrames(int palette, int reserved) {
        try {
            if (cachedImages == null) {
                // One slot for each palette and frame pair, at index frame + frameCount * palette;
                // for example, frameCount 10, palette 2, frame 3 gives 23.
                cachedImages = new Image[palettes.length * frameCount];
                // The ring of images built on demand in drawFrame; -1 marks an empty slot.
                cacheSize = cachedImages.length;
                cacheSlots = new int[cacheSize];
                for (int slot = 0; slot < cacheSize; slot++) {
                    cacheSlots[slot] = -1;
                }
                paletteIndex = -1;
                paletteIndex = palette;
                // Only the given palette is built here. These images are not entered into
                // cacheSlots, so the ring never evicts them.
                for (int frame = 0; frame < frameCount; frame++) {
                    selectFrameRect(frame);
                    if (frameW > 0 && frameH > 0) {
                        decodeFrame(frame, frameW * frameH);
                        cachedImages[frame + frameCount * palette] = Image.createRGBImage(decodedPixels, frameW, frameH, true);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void drawFrame(Graphics graphics, int frame, int x, int y, int transform) {
        if (frame >= frameCount || paletteIndex < 0) {
            return;
        }

        selectFrameRect(frame);
        if (frameW <= 0 || frameH <= 0) {
            return;
        }

        // Example: frameCount 10, paletteIndex 1 and frame 4 give key 14, and 14 % frameCount
        // recovers frame 4 for decoding.
        int cacheKey = frame + frameCount * paletteIndex;

        if (cachedImages[cacheKey] == null) {
            // Evict the image held by the slot being reused
            if (cacheSlots[cacheCursor] >= 0) {
                cachedImages[cacheSlots[cacheCursor] >> 16] = null;
            }

            cacheSlots[cacheCursor] = cacheKey << 16;
            cacheSlots[cacheCursor] += 256;
            // The cursor wraps at cacheSize, so the image built longest ago through this path is
            // replaced first.
            cacheCursor = (cacheCursor + 1) % cacheSize;

            decodeFrame(cacheKey % frameCount, frameW * frameH);
            cachedImages[cacheKey] = Image.createRGBImage(decodedPixels, frameW, frameH, true);
        }

        // The clip starts at the draw point and spans 320 by 240 from there; afterwards it is
        // reset to the full 320-pixel-wide screen.
        GameCanvas.screenGraphics.setClip(x, y, 320, 240);
        graphics.drawRegion(cachedImages[cacheKey], 0, 0, frameW, frameH, transform, x, y, 20);
        graphics.setClip(0, 0, 320, GameSettings.screenHeight);
        // Drops the reference; the next decodeFrame assigns a new one.
        decodedPixels = null;
    }
}
