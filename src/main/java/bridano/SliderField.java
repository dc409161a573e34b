package bridano;

import javax.microedition.lcdui.Graphics;

/**
 * A custom screen item that draws a slider representation for selecting a
 * value (0-100).
 */
final class SliderField
extends ScreenItem {
    /** Accent color tint applied while the slider is focused. */
    private int activeColor;

    /** Border color used when the slider is not focused. */
    private int normalColor;

    /** Gradient color painted behind the focused slider. */
    private int focusBackColor;

    /** Fill color of the track left of the thumb. */
    private int filledColor;

    /** Color of the track background. */
    private int trackColor;

    /** Fill color of the thumb; its shaded edges are derived from it. */
    private int thumbColor;

    /** Extra spacing added below the track. */
    private int padding;

    /** Current value between 0 and 100. */
    private int value;

    /** Current X position of the slider knob. */
    private int thumbX;

    /** Width of the draggable knob. */
    private int thumbWidth;

    /** Total track width. */
    private int trackWidth;

    /** Height of the track. */
    private int trackHeight;

    /** Text item representing the label above the slider. */
    private TextLabelItem titleItem;

    /**
     * Creates a new slider field for the specified owner and label. The slider
     * starts with the provided value.
     */
    public SliderField(Owner owner, String label, int startValue) {
        super(owner);
        activeColor = 2250171;
        focusBackColor = 14080485;
        filledColor = 14080485;
        this.value = startValue;
        this.normalColor = owner.getBorderColor();
        this.thumbColor = owner.getFocusColor();
        this.trackColor = owner.getHintColor();
        titleItem = new TextLabelItem(
            owner, label, owner.getBoldTheme()
        );
        // Computes the track and thumb metrics from the current size; setSize() then clamps the
        // start value through setValue().
        this.setSize(this.width, this.height);
    }

    /**
     * Paints the slider track and thumb through the supplied graphics backend.
     */
    public final void paintContent(GraphicsWrapper g, boolean focused) {
        int thumbHeight;
        int trackTop;
        if (focused) {
            // The focus background spans the label and track height from getContentHeight().
            GradientPainter.drawGradient(g, 0, 0, width, this.getContentHeight(), focusBackColor, 60);
        }

        this.titleItem.paintContent(g, false);
        trackTop = titleItem.getContentHeight();
        thumbHeight = trackHeight;
        g.setColor(this.trackColor);
        // The track rectangle starts below the label, at a one-pixel inset.
        g.fillRect(1, trackTop + 1, trackWidth + 1, thumbHeight + 1);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(focused ? activeColor : normalColor);
        g.drawRect(1, trackTop + 1, trackWidth + 1, thumbHeight + 1);
        if (focused) {
            // The second, outer rectangle doubles the border while focused.
            g.drawRect(0, trackTop, trackWidth + 3, thumbHeight + 3);
        }

        g.setColor(filledColor);
        // The part of the track left of the thumb is filled in filledColor.
        g.fillRect(2, trackTop + 2, thumbX, thumbHeight);
        g.setColor(thumbColor);
        g.fillRect(this.thumbX + 2, trackTop + 2, thumbWidth, thumbHeight);
        // A lighter top-left edge and a darker bottom-right edge give the thumb a raised look.
        g.setColor(ColorUtil.shade(thumbColor, 96));
        g.drawLine(thumbX + 2, trackTop + 2, thumbX + 2, trackTop + 2 + thumbHeight - 1);
        g.drawLine(thumbX + 2, trackTop + 2, thumbX + 2 + thumbWidth - 1, trackTop + 2);
        g.setColor(ColorUtil.shade(thumbColor, -96));
        g.drawLine(thumbX + 2 + thumbWidth - 1, trackTop + 2, thumbX + 2 + thumbWidth - 1, trackTop + 2 + thumbHeight - 1);
        g.drawLine(thumbX + 2 + 1, trackTop + 2 + thumbHeight - 1, thumbX + 2 + thumbWidth - 1, trackTop + 2 + thumbHeight - 1);
        g.setColor(0);
        // Three short dark grip lines, 2 px apart, centred on the thumb and spanning the middle
        // half of its height.
        g.drawLine(thumbX + 2 + thumbWidth / 2 - 2, trackTop + 2 + thumbHeight / 4, thumbX + 2 + thumbWidth / 2 - 2, trackTop + 2 + 3 * thumbHeight / 4 - 1);
        g.drawLine(thumbX + 2 + thumbWidth / 2, trackTop + 2 + thumbHeight / 4, thumbX + 2 + thumbWidth / 2, trackTop + 2 + 3 * thumbHeight / 4 - 1);
        g.drawLine(thumbX + 2 + thumbWidth / 2 + 2, trackTop + 2 + thumbHeight / 4, thumbX + 2 + thumbWidth / 2 + 2, trackTop + 2 + 3 * thumbHeight / 4 - 1);
    }

    /**
     * Updates the slider's value, clamping the input to 0-100 and moving the
     * thumb accordingly.
     */
    private void setValue(int newValue) {
        int nextValue;
        if (newValue < 0) {
            nextValue = 0;
        } else if (newValue > 100) {
            nextValue = 100;
        } else {
            nextValue = newValue;
        }

        this.value = nextValue;
        // Maps 0..100 to a pixel offset; for example, with trackWidth 100 and thumbWidth 10, a
        // value of 50 gives thumbX 45.
        this.thumbX = (this.trackWidth - this.thumbWidth) * this.value / 100;
        // Only a repaint is requested; no listener is told that the value changed.
        this.getOwner().markDirty();
    }

    /**
     * Returns the total height of the slider content area, including label and
     * track height.
     */
    public final int getContentHeight() {
        return this.titleItem.getContentHeight() + this.trackHeight + 4 + this.padding;
    }

    /**
     * Gets the current slider value (0-100).
     */
    public final int getValue() {
        return this.value;
    }

    /**
     * Resizes the slider field and recalculates internal metrics such as track
     * and thumb width.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.padding = getOwner().getTheme().getHeight() / 4;
        this.trackHeight = this.getOwner().getTheme().getHeight();
        // The track width is a whole multiple of the thumb width; for example, width 104 gives
        // thumb 10 and track 100.
        this.thumbWidth = (this.width - 4) / 10;
        this.trackWidth = this.thumbWidth * 10;
        this.titleItem.setSize(width, height);
        // Re-applies the value so thumbX matches the new track width.
        this.setValue(this.value);
    }

    /**
     * Moves the slider in steps of ten with key codes 2 and 5.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == 2) {
            // Each key press steps by 10, clamped to 0..100.
            this.setValue(this.value - 10 < 0 ? 0 : this.value - 10);
        } else if (keyCode == 5) {
            this.setValue(this.value + 10 > 100 ? 100 : this.value + 10);
        }
    }

    /**
     * Handles a pointer press: inside the track, moves the thumb one step
     * toward the pointer and remembers the press position.
     */
    public final void select(int px, int py) {
        int startX = 2;
        int endX = startX + this.trackWidth;
        int startY = titleItem.getContentHeight() + 2;
        int endY = startY + this.trackHeight;
        int newSelectY;
        if (px >= startX && px < endX && py >= startY && py < endY) {
            int direction = 0;
            // A press right of the thumb moves it one thumb width right, and a press left of it
            // moves it one width left; a press on the thumb leaves direction at 0.
            if (px >= startX + this.thumbX + this.thumbWidth) {
                direction = 1;
            } else if (px < startX + this.thumbX) {
                direction = -1;
            }

            int thumbStartX;
            // The thumb is kept inside the track, between x 2 and 2 + trackWidth - thumbWidth.
            if ((thumbStartX = startX + this.thumbX + this.thumbWidth * direction) < 2) {
                thumbStartX = 2;
            } else if (thumbStartX > 2 + this.trackWidth - this.thumbWidth) {
                thumbStartX = 2 + this.trackWidth - this.thumbWidth;
            }

            this.thumbX = thumbStartX - 2;
            // Writes value directly, bypassing setValue(), so no repaint is requested here. If
            // trackWidth equals thumbWidth, which happens when thumbWidth is 0, this divides by
            // zero. A press on the thumb keeps the value, which the thumb position may round.
            if (direction != 0) {
                this.value = 100 * this.thumbX / (this.trackWidth - this.thumbWidth);
            }
            // The press point is stored in selectX and selectY so press() can continue the drag from
            // it.
            this.selectX = px;
            newSelectY = py;
        } else {
            this.selectX = -1;
            newSelectY = -1;
        }

        this.selectY = newSelectY;
    }

    /**
     * Concludes a drag and resets stored selection coordinates.
     */
    public final void release(int px, int py) {
        this.selectX = -1;
        this.selectY = -1;
    }

    /**
     * Handles dragging the thumb when the press started on it.
     */
    public final void press(int px, int py) {
        int startX = 2;
        int endX = startX + this.trackWidth;
        int startY = this.titleItem.getContentHeight() + 2;
        int endY = startY + this.trackHeight;
        int newSelectY;
        if (px >= startX && px < endX && py >= startY && py < endY) {
            // Dragging moves the thumb only if the drag began on the thumb.
            if (selectX >= startX + this.thumbX && selectX < startX + this.thumbX + this.thumbWidth && selectY >= startY && selectY < endY) {
                int newThumbX;
                // The thumb moves by the pointer's x delta since the last event, clamped to the
                // track.
                if ((newThumbX = startX + this.thumbX + (px - this.selectX)) < 2) {
                    newThumbX = 2;
                } else if (newThumbX > 2 + this.trackWidth - this.thumbWidth) {
                    newThumbX = 2 + this.trackWidth - this.thumbWidth;
                }

                this.thumbX = newThumbX - 2;
                this.value = 100 * this.thumbX / (this.trackWidth - this.thumbWidth);
                // The anchor advances so the next move applies only the new delta.
                this.selectX = px;
                newSelectY = py;
            } else {
                this.selectX = -1;
                newSelectY = -1;
            }
        } else {
            this.selectX = -1;
            newSelectY = -1;
        }

        this.selectY = newSelectY;
    }

    /**
     * Accepts key code 22 in addition to the keys accepted by the base item.
     */
    public final boolean isKind(int kind) {
        // Key code 22 also counts as a select key for this item.
        if (22 == kind) {
            return true;
        }

        return super.isKind(kind);
    }
}
