/*
 * Draws a row of images on the owner's background, each centred in its own itemWidth-wide slot and
 * in the strip's height. With itemWidth 20, the third image is centred at x = 50.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class IconStrip extends ScreenItem {
    private ObjectList items;
    private int itemHeight;
    private int itemWidth;

    public IconStrip(Owner aOwner, ObjectList aImages, 
    		int aHeight, int aItemWidth) {
        super(aOwner);
        items = aImages;
        itemHeight = aHeight;
        itemWidth = aItemWidth;
    }

    public final void paintContent(GraphicsWrapper g, boolean selected) {
        g.setColor(getOwner().getBackColor());
        g.fillRect(0, 0, width, getContentHeight());

        for (int i = 0; i < items.size(); i++) {
            SpriteImage image = (SpriteImage) items.elementAt(i);
            g.drawImage(image, itemWidth * i + (itemWidth / 2), itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } 
    } 
    
    /**
     * The height is fixed in the constructor and is not changed by setSize.
     */
    public final int getContentHeight() {
        return itemHeight;
    } 
    
    public final void setSize(int aWidth, int aHeight) {
        width = aWidth;
        height = aHeight;
    } 

    public final boolean isKind(int kind) {
        if (kind == 31) return true;
        return super.isKind(kind);
    } 
}
