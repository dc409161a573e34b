/*
 * SpriteImage wraps an LCDUI Image and stores its width and height when it is created. Each
 * factory catches every Throwable thrown while creating the image and returns null instead of
 * throwing.
 */
package bridano;

import javax.microedition.lcdui.Image;

final class SpriteImage {
    public Image image;
    private int w;
    private int h;

    /**
     * The size is read once. Assigning a different image to the public field later leaves the
     * stored width and height unchanged.
     */
    private SpriteImage(Image base) {
        this.image = base;
        this.h = this.image.getHeight();
        this.w = this.image.getWidth();
    }

    public static SpriteImage fromResource(String resName) {
        Image img = null;
        try {
            // A missing or unreadable resource makes the factory return null.
            img = Image.createImage(resName);
        } catch (Throwable e) {
        }
        if (img != null) {
            return new SpriteImage(img);
        }
        return null;
    }

    /**
     * The transform is passed straight to Image.createImage for the cropped region.
     */
    public static SpriteImage cropFrom(SpriteImage src, int x, int y, int w, int h, int transform) {
        Image img = null;
        try {
            // Bad bounds, or a null src that fails on dereference inside the try, make the factory
            // return null.
            img = Image.createImage(src.image, x, y, w, h, transform);
        } catch (Throwable e) {
        }
        if (img != null) {
            return new SpriteImage(img);
        }
        return null;
    }

    public static SpriteImage fromBytes(byte[] data, int offset, int length) {
        Image img = null;
        try {
            // Decodes length bytes starting at offset; data that cannot be decoded gives null.
            img = Image.createImage(data, offset, length);
        } catch (Throwable e) {
        }
        if (img != null) {
            return new SpriteImage(img);
        }
        return null;
    }

    public final int getHeight() {
        return this.h;
    }

    public final int getWidth() {
        return this.w;
    }
}
