package bridano;

/**
 * Header item painted over a gradient, at least 16 pixels high.
 */
final class IconListItem extends TextLabelItem {
    private int highlightColor;
    private boolean firstLayout;

    public IconListItem(Owner listLink, String label) {
        super(listLink, label, listLink.getLabelFont(), 1, false);
        setWrapWidth(listLink.getWrapWidth());
        this.highlightColor = listLink.getHighlightColor();
        this.layoutMode = 1;
        this.firstLayout = true;
    }

    public final void setIcon(SpriteImage iconImage) {
        this.icon = iconImage;
        layout(this.width, this.height);
        getOwner().markDirty();
    }

    public final void setSubIcon(SpriteImage iconImage) {
        this.subIcon = iconImage;
        layout(this.width, this.height);
        getOwner().markDirty();
    }

    /**
     * Despite its name this only sets the gradient colour.
     */
    public final void setSize(int color) {
        this.highlightColor = color;
    }

    public final void paint(Graphics2 g, boolean focused) {
        GradientPainter.drawGradient(g, 0, 0, this.width, this.offsetY, this.highlightColor, 60);
        g.resetStrokeStyle();
        g.resetColor();
        super.paint(g, false);
    }

    public final void layout(int width, int height2) {
        int align;
        int contentHeight;
        // Until focus leaves index 0, alignment is recomputed: labels without an icon that fit the
        // width use mode 1, others use mode 0.
        if (this.firstLayout) {
            if (this.icon != null || this.labelFont.measureString(this.labelText) >= width) {
                align = 0;
            } else {
                align = 1;
            }
            this.verticalAlign = align;
        }
        super.layout(width, height2);
        // The painted height is the content height, but never below 16.
        if (super.getContentHeight() <= 16) {
            contentHeight = 16;
        } else {
            contentHeight = super.getContentHeight();
        }
        this.offsetY = contentHeight;
    }

    public final boolean acceptsKey(int code) {
        if (4 == code) {
            return true;
        }
        return super.acceptsKey(code);
    }

    public final void onFocusChanged(int previousIndex) {
        if (previousIndex == 0) {
            this.firstLayout = false;
        }
        super.onFocusChanged(previousIndex);
    }
}
