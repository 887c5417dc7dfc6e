/*
 * Reads an animation description from a resource under /cg/ and then plays it back at one tick per
 * draw call. loadAnimation reads the list of frame image paths and the segments of positioned,
 * flippable frames. start must run next: it resets the position and loads the images that
 * drawAndAdvance indexes. drawAndAdvance draws every frame of the current segment and moves to the
 * next segment once that segment's tick count is reached. release drops all of this state, so
 * loadAnimation is needed again before another start.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CgAnimation {
    /**
     * Filled by loadAnimation. drawAndAdvance indexes it with currentIndex, which callers in the
     * package can read or set.
     */
    AnimationSegment[] segments;
    private String[] framePaths;
    private Image[] frameImages;
    int currentIndex;
    private int frameTick;
    private AnimationSegment currentSegment;

    public final void loadAnimation(String path, String suffix) {
        // Layout, every number a little-endian short read by readShort: the image count; per
        // image, a length byte and the name bytes; the segment count; per segment, its tick count,
        // its frame count and six shorts per frame (x, y, type, flipX, flipY, image index).
        String fullPath = new StringBuffer("/cg/").append(path).toString();
        DataInputStream stream = new DataInputStream(fullPath.getClass().getResourceAsStream(fullPath));
        try {
            short count = readShort(stream);
            framePaths = new String[count];

            for (int i = 0; i < count; i++) {
                byte nameLen = stream.readByte();
                byte[] nameBytes = new byte[nameLen];
                stream.readFully(nameBytes);
                // Example: the name a with suffix .png gives /cg/a.png.
                framePaths[i] = new StringBuffer("/cg/").append(new String(nameBytes)).append(suffix).toString();
            }

            short segmentCount = readShort(stream);
            segments = new AnimationSegment[segmentCount];

            for (int i = 0; i < segmentCount; i++) {
                segments[i] = new AnimationSegment();
                segments[i].ticks = readShort(stream);
                short frameCount = readShort(stream);
                segments[i].frames = new CgFrame[frameCount];

                for (int idx = 0; idx < frameCount; idx++) {
                    segments[i].frames[idx] = new CgFrame();
                    segments[i].frames[idx].x = readShort(stream);
                    segments[i].frames[idx].y = readShort(stream);
                    segments[i].frames[idx].type = readShort(stream);
                    // Only a value of exactly 1 sets a flip; any other value leaves it false.
                    if (readShort(stream) == 1) {
                        segments[i].frames[idx].flipX = true;
                    }
                    if (readShort(stream) == 1) {
                        segments[i].frames[idx].flipY = true;
                    }
                    segments[i].frames[idx].imageIndex = readShort(stream);
                }
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether or not parsing finished, and a failure leaves the
            // arrays filled only up to the point reached.
            GameCanvas.closeStream(stream);
        }
    }

    // Little-endian 16-bit value
    private static short readShort(DataInputStream stream) {
        short value = 0;
        try {
            byte lo = stream.readByte();
            byte hi = stream.readByte();
            value = (short)((lo & 0xff) + ((hi & 0xff) << 8));
        } catch (IOException e) {
        }
        return value;
    }

    public final void start() {
        currentIndex = 0;
        frameTick = 0;
        currentSegment = segments[currentIndex];
        // Images are created here rather than at load time; a path that fails to load leaves its
        // slot null.
        frameImages = new Image[framePaths.length];
        for (int i = 0; i < framePaths.length; i++) {
            try {
                frameImages[i] = Image.createImage(framePaths[i]);
            } catch (IOException e) {
            }
        }
    }

    /**
     * segments and framePaths are cleared, so start cannot run again until loadAnimation refills
     * them.
     */
    public final void release() {
        segments = null;
        framePaths = null;
        if (frameImages != null) {
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = null;
            }
        }
        frameImages = null;
        currentIndex = 0;
        frameTick = 0;
        System.gc();
    }

    /**
     * Draws the current segment's frames at offsets from (x, y), then counts one tick.
     */
    public final void drawAndAdvance(int x, int y) {
        // A caller may set currentIndex back to loop, so the segment follows it.
        if (currentIndex < segments.length) {
            currentSegment = segments[currentIndex];
        }
        for (int frameIdx = 0; frameIdx < currentSegment.frames.length; frameIdx++) {
            CgFrame frame = currentSegment.frames[frameIdx];
            int type = frame.type;
            // Transform flags: flipX sets 2, flipY adds 1, and frame types 1, 2 and 3 OR in 5, 3
            // and 6; other types add nothing. Example: flipX with type 1 gives 2 | 5 = 7.
            int flags = 0;
            if (frame.flipX) {
                flags = 2;
            }
            if (frame.flipY) {
                flags |= 1;
            }
            switch (type) {
                case 1:
                    flags |= 5;
                    break;
                case 2:
                    flags |= 3;
                    break;
                case 3:
                    flags |= 6;
                    break;
            }
            GameCanvas.drawRegion(frameImages[frame.imageIndex], 0, 0, frameImages[frame.imageIndex].getWidth(),
                    frameImages[frame.imageIndex].getHeight(), flags, x + frame.x, y + frame.y, 20);
        }
        frameTick++;
        // Example: with ticks 3 a segment is drawn on three calls, and then currentIndex moves on.
        // Past the last segment, currentIndex reaches segments.length and currentSegment stays on
        // the last segment, which keeps being drawn.
        if (frameTick >= currentSegment.ticks) {
            currentIndex++;
            frameTick = 0;
            if (currentIndex < segments.length) {
                currentSegment = segments[currentIndex];
            }
        }
    }
}
