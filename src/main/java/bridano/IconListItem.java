/*
 * IconListItem is a bold label drawn over a gradient in the focus colour, with optional icons on
 * the left and right. Changing an icon lays the item out again and marks its owner dirty so it
 * gets repainted. While auto-alignment is on, setSize chooses the text alignment, and the content
 * height never drops below 16 pixels.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class IconListItem extends TextLabelItem {
    private int backgroundColor;
    private boolean autoAlign;

    public IconListItem(Owner owner, String label) {
        super(owner, label, owner.getBoldTheme(), 1, false);
        setAllColors(owner.getHintColor());
        this.backgroundColor = owner.getFocusColor();
        this.verticalAlign = 1;
        this.autoAlign = true;
    }

    public final void setIcon(SpriteImage iconImage) {
        this.leftIcon = iconImage;
        // Icon width changes the text area, so the size is recomputed before the owner is marked
        // for repaint.
        setSize(this.width, this.height);
        getOwner().markDirty();
    }

    public final void setSubIcon(SpriteImage iconImage) {
        this.rightIcon = iconImage;
        setSize(this.width, this.height);
        getOwner().markDirty();
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final void paintContent(GraphicsWrapper g, boolean focused) {
        GradientPainter.drawGradient(g, 0, 0, this.width, this.contentHeight, this.backgroundColor, 60);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0);
        // The label always passes false, so the base class never draws a focused state; the
        // gradient is the only background.
        super.paintContent(g, false);
    }

    public final void setSize(int width, int height) {
        int align;
        int contentHeight;
        if (this.autoAlign) {
            // Alignment 1 is used only when there is no left icon and the text is narrower than
            // the width; otherwise alignment 0.
            if (this.leftIcon != null || this.font.measureString(this.text) >= width) {
                align = 0;
            } else {
                align = 1;
            }
            this.textAlign = align;
        }
        super.setSize(width, height);
        // Content height is at least 16 pixels. For example, a 12-pixel label still takes 16.
        if (super.getContentHeight() <= 16) {
            contentHeight = 16;
        } else {
            contentHeight = super.getContentHeight();
        }
        this.contentHeight = contentHeight;
    }

    public final boolean isKind(int kind) {
        if (4 == kind) {
            return true;
        }
        return super.isKind(kind);
    }

    public final void handleKeyRepeat(int previousIndex) {
        // A repeat with previousIndex 0 turns auto-alignment off for good, so later setSize calls
        // keep the current textAlign.
        if (previousIndex == 0) {
            this.autoAlign = false;
        }
        super.handleKeyRepeat(previousIndex);
    }
}
