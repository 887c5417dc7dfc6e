/*
 * Queues up to 20 hint messages and shows them one at a time over a background made from one image
 * drawn four times around the screen centre. Each add method puts its message into the first free
 * slot (id -1) and drops it when all 20 slots are taken. draw opens the lowest-numbered queued
 * slot when nothing is visible, and that call draws nothing; later draws show the current page,
 * and advance steps through the pages and frees the slot. Text and gauge messages are split into
 * pages of glyphs by splitText, which fills the shared static textLines. A separate array of 20
 * effect slots holds short-lived messages that drawEffects shows and times out after 10 calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrainingHintQueue {
    /**
     * Kind codes stored per slot: 0 draws a sprite label, a separator and a number, 1 draws paged
     * text, 2 draws an icon label, 3 draws a centred number, and 5 draws paged gauge text.
     */
    public static byte kindLabel = 0;
    private static byte kindText = 1;
    private static byte kindIcon = 2;
    private static byte kindValue = 3;
    private static byte kindGauge = 5;
    private boolean visible;
    private boolean finished;
    private int current;
    /**
     * -1 marks a free slot; after a slot is filled, only advance frees it again.
     */
    private int[] messageIds;
    private byte[] messageKinds;
    private int[] messageValues;
    private int pageCount = 0;
    private int pageIndex = 0;
    private byte[] messageArgs;
    static Image backgroundImage;
    /**
     * Pages of glyph entries built by splitText and shared by every instance; advance clears it
     * when a message closes.
     */
    public static byte[][][] textLines;
    /**
     * Kind 0 marks a free effect slot. Kinds 1 and 3 are drawn and timed; any other nonzero kind
     * takes a slot but is never drawn or timed.
     */
    private byte[] effectKinds = new byte[20];
    private int[] effectValues = new int[20];
    private int[] effectTimers = new int[20];

    TrainingHintQueue() {
        messageIds = new int[20];
        messageKinds = new byte[20];
        messageValues = new int[20];
        messageArgs = new byte[20];
        for (byte slot = 0; slot < messageIds.length; slot++) {
            messageIds[slot] = -1;
        }
        // The image is static, so each new instance also replaces the image that drawBackground
        // uses.
        backgroundImage = GameCanvas.loadImage("/helpTrainingBack.img");
    }

    /**
     * arg picks the glyph source in splitText: 1 uses spriteFrames, anything else fontBank.
     */
    public final void addTextMessage(int id, byte arg) {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] == -1) {
                messageIds[slot] = id;
                messageKinds[slot] = kindText;
                messageArgs[slot] = arg;
                return;
            }
        }
    }

    /**
     * arg is ignored; storing 0 makes gauge text always split from fontBank.
     */
    public final void addGaugeMessage(int id, byte arg) {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] == -1) {
                messageIds[slot] = id;
                messageKinds[slot] = kindGauge;
                messageArgs[slot] = 0;
                return;
            }
        }
    }

    public final void addIconMessage(int id, int value, byte arg) {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] == -1) {
                messageIds[slot] = id;
                messageKinds[slot] = kindLabel;
                // The value is narrowed to 16 bits; for example, 70000 is stored as 4464.
                messageValues[slot] = (short)value;
                messageArgs[slot] = arg;
                return;
            }
        }
    }

    public final void addIconLabelMessage(int id, byte arg) {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] == -1) {
                messageIds[slot] = id;
                messageKinds[slot] = kindIcon;
                // arg is ignored. The stored 1 is never read, because showNext only passes the
                // argument on for text and gauge messages.
                messageArgs[slot] = 1;
                return;
            }
        }
    }

    public final void addCountMessage(int id, int value) {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] == -1) {
                messageIds[slot] = id;
                messageKinds[slot] = kindValue;
                messageValues[slot] = value;
                messageArgs[slot] = 1;
                return;
            }
        }
    }

    public final void draw(Graphics graphics) {
        if (visible) {
            // One image is drawn at the centre point four times, each time with a transform from 0
            // to 3 and a different corner anchor, so the four copies surround (160, 120).
            graphics.drawImage(backgroundImage, 160, 120, 40);
            GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(),
                    1, 160, 120, 24);
            GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(),
                    2, 160, 120, 36);
            GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(),
                    3, 160, 120, 20);
            // Marks the current page as shown, which is what lets advance move on.
            finished = true;
            if (messageKinds[current] == kindText) {
                GameCanvas.drawBitmapList(textLines[pageIndex], graphics, 160, 115, 300, 15, 2, 16777215);
                return;
            } else if (messageKinds[current] == kindLabel) {
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[messageIds[current]], graphics, 140, 115, 300, 15, 2,
                        16777215);
                // Placed relative to GameCanvas.textEndX, as left by the preceding draw call.
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[67], graphics, GameCanvas.textEndX + 8, 115, 300, 15, 2,
                        16777215);
                GameCanvas.drawNumber(messageValues[current], graphics, GameCanvas.textEndX, 115, 16777215);
                return;
            } else if (messageKinds[current] == kindIcon) {
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[messageIds[current]], graphics, 70, 77, 300, 15, 0,
                        16711680);
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[4], graphics, GameCanvas.textEndX + 12, 115, 300, 15, 0,
                        16777215);
                return;
            } else if (messageKinds[current] == kindValue) {
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[messageIds[current]], graphics, 160, 109, 300, 15, 2,
                        16777215);
                // Centres the number at 12 pixels per character: the value 250 has 3 characters,
                // so x is 160 - 18 = 142.
                GameCanvas.drawNumber(messageValues[current], graphics,
                        160 - (new StringBuffer().append(messageValues[current]).toString().length() * 12 >> 1), 124,
                        16762368);
                return;
            } else if (messageKinds[current] == kindGauge) {
                GameCanvas.drawBitmapList(textLines[pageIndex], graphics, 9, 106, 300, 15, 0, 16777215);
                return;
            }
        } else {
            showNext();
        }
    }

    /**
     * Moves to the next page after a draw; after the last page the slot is freed and textLines
     * cleared. Other kinds have pageCount 0, so they close on the first advance.
     */
    public final void advance() {
        if (finished) {
            // finished stays set between pages, so consecutive advances move on without waiting
            // for another draw.
            pageIndex++;
            if (pageIndex >= pageCount) {
                visible = false;
                finished = false;
                textLines = null;
                messageIds[current] = -1;
            }
        }
    }

    private void showNext() {
        // Picks the lowest-numbered occupied slot, not the earliest added, so a message placed in
        // a lower slot that was freed goes first.
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] != -1) {
                current = slot;
                finished = false;
                visible = true;
                pageCount = 0;
                pageIndex = 0;
                if (messageKinds[current] == kindText) {
                    // A 300-by-20 box fits 25 glyphs on one line, so each page is a single line of
                    // up to 25 glyphs.
                    pageCount = splitText(messageIds[current], messageArgs[current], 300, 20);
                    return;
                } else if (messageKinds[current] == kindGauge) {
                    // A 300-by-40 box gives two lines of 25 glyphs, so up to 50 glyphs per page.
                    pageCount = splitText(messageIds[current], messageArgs[current], 300, 40);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Draws the same four-copy background as draw, centred horizontally at 160 and placed at the
     * given y; it returns true in every case.
     */
    public static boolean drawBackground(Graphics graphics, int unused, int y) {
        graphics.drawImage(backgroundImage, 160, y, 40);
        GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1,
                160, y, 24);
        GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 2,
                160, y, 36);
        GameCanvas.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 3,
                160, y, 20);
        return true;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isEmpty() {
        for (byte slot = 0; slot < 20; slot++) {
            if (messageIds[slot] != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A full array drops the effect, and passing kind 0 leaves the chosen slot free.
     */
    public final void addEffect(byte kind, int value) {
        for (byte slot = 0; slot < effectKinds.length; slot++) {
            if (effectKinds[slot] == 0) {
                effectKinds[slot] = kind;
                effectValues[slot] = value;
                effectTimers[slot] = 0;
                return;
            }
        }
    }

    public final void drawEffects(Graphics graphics, int x, int y) {
        // Only the first occupied slot is drawn on each call; later effects wait until it expires.
        byte index = 0;
        while (index < effectKinds.length) {
            if (effectKinds[index] == 0) {
                index++;
                continue;
            }

            if (effectKinds[index] == 1) {
                // Centres the label and the value together at 12 pixels per glyph: 4 + 6 glyphs
                // give 10 * 12 / 2 = 60, so drawing starts at x 100.
                int halfWidth = (GameCanvas.spriteFrames[5].length + GameCanvas.spriteFrames[effectValues[index]].length) * 12 >> 1;
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[5], graphics, 160 - halfWidth, 227, 120, 15, 0, 16776960);
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[effectValues[index]], graphics, GameCanvas.textEndX, 227,
                        120, 15, 0, 16776960);
            } else if (effectKinds[index] != 1 && effectKinds[index] == 3) {
                GameCanvas.drawBitmapList(GameCanvas.spriteFrames[effectValues[index]], graphics, 160, 227, 120, 15, 2,
                        16776960);
            }
            break;
        }

        // The same first occupied slot is timed. On its tenth call it is freed, and the next
        // occupied slot shows on the following call.
        byte slot = 0;
        while (slot < effectKinds.length) {
            if (effectKinds[slot] == 0) {
                slot++;
                continue;
            }

            if (effectKinds[slot] == 1) {
                effectTimers[slot]++;
                if (effectTimers[slot] >= 10) {
                    effectKinds[slot] = 0;
                    effectTimers[slot] = 0;
                    return;
                }
            } else if (effectKinds[slot] == 3) {
                effectTimers[slot]++;
                if (effectTimers[slot] >= 10) {
                    effectKinds[slot] = 0;
                    effectTimers[slot] = 0;
                    return;
                }
            }
            break;
        }
    }

    // Splits the glyph string into pages of lines that fit the given box; returns the page count
    public static int splitText(int index, int kind, int width, int height) {
        // width must be at least 12 and height at least 15, otherwise the divisions below throw
        // ArithmeticException.
        textLines = null;

        int charsPerLine = width / 12;
        int lines;
        if (kind == 1) {
            lines = GameCanvas.spriteFrames[index].length / charsPerLine;
        } else {
            lines = GameCanvas.fontBank[index].length / charsPerLine;
        }
        // An exact fit keeps the quotient; otherwise, and also for an empty list, one more line is
        // counted.
        if (kind == 1) {
            if (GameCanvas.spriteFrames[index].length % charsPerLine == 0 && lines != 0) {
            } else {
                lines++;
            }
        } else if (GameCanvas.fontBank[index].length % charsPerLine == 0 && lines != 0) {
        } else {
            lines++;
        }

        int linesPerPage = height / 15;

        int pages;
        // Example: 60 glyphs at width 300 give 25 per line, which is 2 full lines plus 1 partial,
        // so 3 lines; height 20 fits 1 line per page, so there are 3 pages.
        textLines = new byte[pages = lines / linesPerPage + (lines % linesPerPage == 0 ? 0 : 1)][][];

        for (byte page = 0; page < pages; page++) {
            int count = charsPerLine * linesPerPage;

            // The last page takes only the remaining glyphs, all of a page when they fill it and
            // none for an empty string.
            if (page == pages - 1) {
                if (kind == 1) {
                    // Example: with 60 glyphs and 25 per page, page 2 gets 60 - 50 = 10 glyphs.
                    count = GameCanvas.spriteFrames[index].length - page * count;
                } else {
                    count = GameCanvas.fontBank[index].length - page * count;
                }
            }

            textLines[page] = new byte[count][];
            if (kind == 1) {
                // Only references to the glyph arrays are copied, not their bytes.
                System.arraycopy(GameCanvas.spriteFrames[index], 0 + page * charsPerLine * linesPerPage,
                        textLines[page], 0, count);
            } else {
                System.arraycopy(GameCanvas.fontBank[index], 0 + page * charsPerLine * linesPerPage,
                        textLines[page], 0, count);
            }
        }
        return pages;
    }
}
