import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Indexed pool of shared images (image 2 is the curtain and scroll-panel border), loaded once
 * by index from /bankN.img.
 */
final class ImageBank {
    private static final Image[] images = new Image[4];

    static void load(int index) {
        if (images[index] == null) {
            images[index] = GameCanvas.loadImage("/bank" + index + ".img");
        }
    }

    static int getWidth(int index) {
        return images[index].getWidth();
    }

    static int getHeight(int index) {
        return images[index].getHeight();
    }

    static void draw(int index, Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(images[index], x, y, anchor);
    }

    static void drawRegion(int index, int x, int y, int w, int h, int transform, int destX, int destY, int anchor) {
        GameCanvas.drawRegion(images[index], x, y, w, h, transform, destX, destY, anchor);
    }
}
