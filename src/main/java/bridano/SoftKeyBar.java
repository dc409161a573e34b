/*
 * Draws a bottom bar with a left and a right softkey label over a gradient, plus an optional icon
 * in the centre, and turns pointer and key input into actions. setLabel stores a side's command in
 * attribute 2 or 3 along with its action, then setSize recomputes how wide each label may be and
 * the fitted text that paintContent draws. select, press and release share pressedSide and
 * lastPressedSide. select records the side first touched, press keeps the highlight only while the
 * pointer stays on that side, and release fires the action of the side under the pointer if the
 * highlight survived, then clears both.
 */
package bridano;

/**
 * Displays softkey labels and optional icon as a screen bottom bar.
 */
final class SoftKeyBar extends ScreenItem {

    protected int bgColor;
    protected int normalColor, highlightColor;
    protected TextFont font;

    /**
     * Currently highlighted side as returned by sideAt: 1 left, 2 right, 0 none.
     */
    protected int pressedSide = 0;
    /**
     * Side under the pointer at select. press compares against it, so dragging off a label and
     * back restores the highlight.
     */
    protected int lastPressedSide = 0;

    protected SpriteImage icon = null;

    protected SoftKeyAction leftLabel = new SoftKeyAction(), rightLabel = new SoftKeyAction();

    /**
     * Pixel widths allotted to each label by setSize, also used for the pressed outline and for
     * hit testing in sideAt.
     */
    protected int leftWidth = 0, rightWidth = 0;
    /**
     * Label texts cut by ColorUtil.fitText to fit leftWidth and rightWidth.
     */
    protected String leftLabelText, rightLabelText;

    public SoftKeyBar(Owner owner) {
        this(owner, owner.getTheme());
    }

    private SoftKeyBar(Owner owner, TextFont font) {
        super(owner);
        this.font = font;
        this.bgColor = owner.getFocusColor();
        this.normalColor = owner.getHintColor();
        this.highlightColor = owner.getForeColor();
    }

    public final void paintContent(GraphicsWrapper g, boolean active) {
        // The background covers the full width but only the content height, not the item height.
        GradientPainter.drawGradient(g, 0, 0, width, getContentHeight(), bgColor, 60);

        g.setFont(font);
        g.setStrokeStyle(0);

        // vertical text offset: optional font spacing plus centering in the bar
        int textHeight = font.getHeight();
        int yOffset = 0;
        if (AppState.useSpacing) yOffset += TextFont.computeSpacing(font.getHeight(), font.getAscent());

        // E.g. a bar 16 pixels high with a 12-pixel font adds 2 pixels to centre the text; a font
        // taller than the bar gets no centring offset.
        if (textHeight < getContentHeight()) {
            yOffset += (getContentHeight() - textHeight) / 2;
        }

        // The right label starts 2 pixels in from the right edge, leaving exactly rightWidth for
        // its text.
        int rightX = width - 2 - rightWidth;

        // Left label
        if (getAttr(2) != 0) {
            // While pressed, a darker line runs down the left edge and across the top of the label
            // area, which is leftWidth plus 2 pixels of padding on each side.
            if (pressedSide == 1) {
                g.setColor(ColorUtil.shade(bgColor, -96));
                g.drawLine(0, 0, 0, getContentHeight());
                g.drawLine(0, 0, leftWidth + 2 + 2 - 1, 0);
            }
            // The pressed label uses the owner's fore colour; otherwise it uses the hint colour.
            g.setColor(pressedSide == 1 ? highlightColor : normalColor);
            g.drawString(leftLabelText, 2, yOffset, 20);
        }

        // Right label
        if (getAttr(3) != 0) {
            if (pressedSide == 2) {
                g.setColor(ColorUtil.shade(bgColor, -96));
                g.drawLine(width - 2 - rightWidth - 2, 0, width - 2 - rightWidth - 2, getContentHeight());
                g.drawLine(width - 2 - rightWidth - 2, 0, width - 1 - 1, 0);
            }
            g.setColor(pressedSide == 2 ? highlightColor : normalColor);
            g.drawString(rightLabelText, rightX, yOffset, 20);
        }

        // Center icon
        if (icon != null) {
            g.drawImage(icon, (width / 2), (getContentHeight() / 2), 3);
        }
    }

    /**
     * Height is the larger of the font height and the icon height (0 without an icon), but never
     * below 16. E.g. font 12 with no icon gives 16; font 20 with a 14-pixel icon gives 20.
     */
    public final int getContentHeight() {
        int res = (font.getHeight() > (icon != null ? icon.getHeight() : 0) ? font.getHeight() : (icon != null ? icon.getHeight() : 0));
        return (res > 16 ? (font.getHeight() > (icon != null ? icon.getHeight() : 0) ? font.getHeight() : (icon != null ? icon.getHeight() : 0)) : 16);
    }

    /**
     * Stores the size and recomputes the label widths and fitted texts. setFont and setLabel call
     * it with the current size, so the labels follow any change.
     */
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;

        int iconWidth = 0;
        if (icon != null) iconWidth = icon.getWidth();
        // Each label gets at most half of what remains after reserving the larger of the centre
        // width and the icon width, and never more than its own measured text width. E.g.
        // width 240, centre width 60, no icon: each label is capped at 90 pixels.
        leftWidth = ((width - (getCenterWidth() > iconWidth ? getCenterWidth() : iconWidth)) / 2 < font.measureString(leftLabel.getText()) ? (width - (getCenterWidth() > iconWidth ? getCenterWidth() : iconWidth)) / 2 : font.measureString(leftLabel.getText()));
        rightWidth = ((width - (getCenterWidth() > iconWidth ? getCenterWidth() : iconWidth)) / 2 < font.measureString(rightLabel.getText()) ? (width - (getCenterWidth() > iconWidth ? getCenterWidth() : iconWidth)) / 2 : font.measureString(rightLabel.getText()));

        leftLabelText = ColorUtil.fitText(leftLabel.getText(), font, leftWidth);
        rightLabelText = ColorUtil.fitText(rightLabel.getText(), font, rightWidth);
    }

    /**
     * A touch inside the bar records the side under it in both fields and fires action 9. A touch
     * outside clears both, so the following release fires no side action.
     */
    public final void select(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            pressedSide = sideAt(x);
            lastPressedSide = pressedSide;
            fireAction(9);
        } else {
            pressedSide = 0;
            lastPressedSide = 0;
        }
    }

    /**
     * Inside the bar action 11 always fires. A side action (2 or 3) fires only if pressedSide is
     * still set, using the side under the release point. Both fields are cleared in every case.
     */
    public final void release(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            fireAction(11);
            if (pressedSide > 0) {
                pressedSide = sideAt(x);
                if (pressedSide == 1) fireAction(2);
                else if (pressedSide == 2) fireAction(3);
            }
        }
        pressedSide = 0;
        lastPressedSide = 0;
    }

    /**
     * Action 10 fires on each move inside the bar, and the highlight stays only over the side
     * first selected. E.g. select on the left (1), then move right: newSide is 2, so pressedSide
     * becomes 0 until the pointer returns.
     */
    public final void press(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            int newSide = sideAt(x);
            pressedSide = (lastPressedSide == newSide && newSide > 0) ? newSide : 0;
            fireAction(10);
        } else {
            pressedSide = 0;
        }
    }

    /**
     * Key -6 fires the left action (2) and -7 the right action (3); other keys are ignored.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == -6) fireAction(2);
        else if (keyCode == -7) fireAction(3);
    }

    public final void setFont(TextFont font) {
        this.font = font;
        setSize(width, height);
    }

    /**
     * Only sides 2 and 3 are stored. The command goes into the matching attribute, which
     * paintContent and sideAt test for non-zero to decide whether that label exists. Every call,
     * valid side or not, recomputes sizes and marks the owner dirty.
     */
    public final void setLabel(int side, int command, SoftKeyAction action) {
        if (side == 2) {
            putAttr(side, command);
            this.leftLabel = action;
        } else if (side == 3) {
            putAttr(side, command);
            this.rightLabel = action;
        }
        setSize(width, height);
        getOwner().markDirty();
    }

    /**
     * Any other side gets a fresh empty action rather than null.
     */
    public final SoftKeyAction getLabel(int side) {
        if (side == 2) return leftLabel;
        else if (side == 3) return rightLabel;
        else return new SoftKeyAction();
    }

    /**
     * Reports kind 21 in addition to whatever the superclass accepts.
     */
    public final boolean isKind(int kind) {
        if (21 == kind) return true;
        return super.isKind(kind);
    }

    /**
     * The larger of 54 and a quarter of the shorter side. E.g. 240 by 320 gives 60; 176 by 208
     * gives 54, since 44 is smaller.
     */
    private int getCenterWidth() {
        return (54 > (height < width ? height : width) / 4 ? 54 : (height < width ? height : width) / 4);
    }

    // 1 = left label, 2 = right label, 0 = neither
    private int sideAt(int x) {
        // Hit areas include the 2-pixel padding. The left area covers x 0 to leftWidth+3 and the
        // right area runs from width-rightWidth-4 to the edge. A label whose attribute is 0 is
        // never hit.
        if (getAttr(2) != 0 && x >= 0 && x < 2 + leftWidth + 2) return 1;
        if (getAttr(3) != 0 && x >= width - 2 - rightWidth - 2 && x < width) return 2;
        return 0;
    }
}
