/*
 * Stacks child screen items along one axis, vertically when orientation is 0 and horizontally when
 * it is 1, and shows a window onto them that scrolls by pixels. Focus is kept as a pixel offset
 * into the combined content (focusOffset), not as an item index, and findFocusedIndex maps it back
 * to an item by summing item heights. Key and pointer input first moves focusOffset through
 * moveFocusForward/moveFocusBack or pageDown/pageUp. Then computeScrollFor derives scrollOffset,
 * syncScrollBar passes the range to the bar, and a changed focus is reported to the owner.
 * paintContent draws only the items that overlap the window, each translated and clipped to its
 * slot. As an Owner it answers colour, font and screen-size queries from its own fields and
 * forwards display, dirty-marking, command and focus-change calls to its own owner.
 */
package bridano;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

class ScrollableList extends ScreenItem implements Owner, CommandHandler {

    /**
     * Child items in display order; every cast in this class assumes each element is a ScreenItem.
     */
    protected ObjectList items = new ObjectList();
    protected TextFont font;
    protected boolean wrapToStart;
    protected boolean wrapToEnd;
    protected Scrollbar scrollBar;
    /**
     * Bar width as of the last layout; paintContent compares it with the bar's current width and
     * relays out when they differ.
     */
    protected int scrollBarWidth;
    /**
     * When set, direction keys page by 4/5 of the view instead of stepping item by item, and
     * paintContent stops pulling the focused item into view.
     */
    protected boolean pageScroll;
    protected boolean skipBackground;
    /**
     * 0 lays items out top to bottom; 1 lays them out left to right, with the scroll axis along
     * the width.
     */
    protected int orientation;
    /**
     * Value 1 centres the content along the scroll axis when all of it fits in the view, both in
     * painting and in pointer hit testing.
     */
    protected int alignment;

    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;

    protected int backColor;
    protected int selectionColor;
    protected int foreColor;
    protected int borderColor;
    protected int dividerColor;
    protected int focusColor;
    protected int hintColor;

    /**
     * Pixels of content scrolled off the start of the view, measured along the scroll axis.
     */
    protected int scrollOffset;
    /**
     * Pixel position of focus within the content, or -1 for no focus; key moves normally leave it
     * on an item's first pixel.
     */
    protected int focusOffset;
    /**
     * Sum of the item content heights along the scroll axis, without margins; relayout recomputes
     * it and insert/remove/addContentLength adjust it by deltas.
     */
    protected int totalLength;
    /**
     * When true, the item under focusOffset is painted as focused even while the list itself has
     * no focus.
     */
    protected boolean focusable;

    public ScrollableList(Owner parent, int w, int h) {
        this(parent, w, h, 0);
    }

    public ScrollableList(Owner parent, int w, int h, int orient) {
        super(parent);

        // The bar is told whether pointer events exist so it can present itself for touch input.
        scrollBar = new Scrollbar(parent, parent.hasPointerEvents());

        wrapToStart = false;
        wrapToEnd = false;
        focusable = false;
        scrollOffset = 0;
        focusOffset = -1;
        totalLength = 0;

        marginTop = 2;
        marginBottom = 2;
        marginLeft = 2;
        marginRight = 2;

        pageScroll = false;
        skipBackground = false;
        orientation = orient;

        width = w;
        height = h;

        // These fields hold colours copied from the parent, and the colour getters below
        // return them. backColor is the background fill in paintContent.
        backColor = parent.getBackColor();
        selectionColor = parent.getSelectionColor();
        borderColor = parent.getBorderColor();
        foreColor = parent.getForeColor();
        dividerColor = parent.getDividerColor();
        focusColor = parent.getFocusColor();
        hintColor = parent.getHintColor();
        font = parent.getTheme();

        scrollBar.setSize(w, h);

        // With no items yet, this leaves totalLength at 0 and records the bar width for later
        // comparisons.
        relayout(w, h);
    }

    /**
     * Extent along the scroll axis inside the margins. In horizontal mode the bar width also comes
     * off, because the bar is always drawn at the right edge. Example: vertical, height 100,
     * margins 2 and 2 gives 96.
     */
    public int getVisibleLength() {
        return (orientation == 0)
                ? (height - marginTop - marginBottom)
                : (width - marginLeft - marginRight - scrollBar.getBarWidth());
    }

    /**
     * Extent across the scroll axis; in vertical mode the bar takes width here. Example: width
     * 120, margins 2 and 2, bar 6 gives 110.
     */
    public final int getVisibleBreadth() {
        return (orientation == 0)
                ? (width - marginLeft - marginRight - scrollBar.getBarWidth())
                : (height - marginTop - marginBottom);
    }

    /**
     * Children are given the breadth as their width and the length as their height, whatever the
     * orientation.
     */
    public final int getScreenWidth() {
        return getVisibleBreadth();
    }

    public final int getScreenHeight() {
        return getVisibleLength();
    }

    public final Displayable asDisplayable() {
        return getOwner().asDisplayable();
    }

    public final ScreenSwitcher getDisplayHost() {
        return getOwner().getDisplayHost();
    }

    /**
     * Adds the margins on the scroll axis, so a list nested in another list reports its full
     * extent.
     */
    public final int getContentHeight() {
        return (orientation == 0)
                ? (totalLength + marginTop + marginBottom)
                : (totalLength + marginLeft + marginRight);
    }

    public final void setFont(TextFont newFont) {
        font = newFont;
        relayout(width, height);
        getOwner().markDirty();
    }

    public final TextFont getTheme() {
        return font;
    }

    /**
     * Builds a new font on every call, with style 1 (bold in MIDP Font constants) and the current
     * face and size.
     */
    public final TextFont getBoldTheme() {
        return new TextFont(font.getFace(), 1, font.getSize());
    }

    public final void setAlignment(int align) {
        alignment = align;
    }

    public final void setSelectionColor(int val) {
        selectionColor = val;
    }

    public final void setBackColor(int val) {
        backColor = val;
    }

    public final void setForeColor(int val) {
        foreColor = val;
    }

    public final void setBorderColor(int val) {
        borderColor = val;
    }

    public final int getSelectionColor() {
        return selectionColor;
    }

    public final int getBackColor() {
        return backColor;
    }

    public final int getForeColor() {
        return foreColor;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final int getDividerColor() {
        return dividerColor;
    }

    public final int getFocusColor() {
        return focusColor;
    }

    public final int getHintColor() {
        return hintColor;
    }

    public final void setWrapAll(boolean flag) {
        setWrapping(flag, flag);
    }

    public final void setWrapping(boolean wrapStart, boolean wrapEnd) {
        wrapToStart = wrapStart;
        wrapToEnd = wrapEnd;
    }

    public final void setPageScroll(boolean flag) {
        pageScroll = flag;
    }

    public final void setMargins(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
        relayout(width, height);
    }

    public boolean hasPointerEvents() {
        return getOwner().hasPointerEvents();
    }

    /**
     * Item heights can change when the breadth or the font changes, so totals are rebuilt from
     * scratch and focus is re-pinned to the same item afterwards.
     */
    public final void relayout(int w, int h) {
        width = w;
        height = h;
        // The focused index must be read before heights change, because the old pixel offset may
        // fall in a different item afterwards.
        int savedFocus = findFocusedIndex();
        scrollBar.setSize(width, height);
        scrollBarWidth = scrollBar.getBarWidth();
        int total = 0;
        int breadth = getVisibleBreadth();
        int visibleLen = getVisibleLength();

        for (int i = 0; i < items.size(); i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            item.setSize(breadth, visibleLen);
            total += item.getContentHeight();
        }

        totalLength = total;

        // Content that fits entirely needs no scroll, so any leftover offset from a longer layout
        // is dropped.
        if (totalLength <= visibleLen) {
            scrollOffset = 0;
        }

        // focusItem recomputes focusOffset from the new heights and fires no focus event, because
        // the same item stays focused.
        if (savedFocus >= 0) {
            focusItem(savedFocus, false);
        }

        syncScrollBar();
    }

    /**
     * A vertical list only needs its items resized when the width changes, since a height change
     * alters only how much is visible. Horizontal lists always relay out because item length
     * depends on height.
     */
    public void setSize(int w, int h) {
        int oldWidth = width;
        width = w;
        height = h;
        scrollBar.setSize(width, height);
        scrollBarWidth = scrollBar.getBarWidth();

        // Example: a vertical list going from 120x100 to 120x80 skips relayout and only resyncs
        // the bar.
        boolean reposition = (orientation == 1 || width != oldWidth);
        if (reposition) {
            relayout(w, h);
        }

        syncScrollBar();
    }

    /**
     * Called by items whose content grows or shrinks, so the total can follow without a full
     * relayout; a negative result is clamped to 0.
     */
    public final void addContentLength(ScreenItem item, int delta) {
        totalLength += delta;
        if (totalLength < 0) {
            totalLength = 0;
        }
    }

    /**
     * Draws background, items and scroll bar, and leaves the clip and translation as it found
     * them.
     */
    public void paintContent(GraphicsWrapper g, boolean hasFocus) {
        // A bar that changed width since the last layout changes the breadth, so items must be
        // resized before drawing.
        if (scrollBarWidth != scrollBar.getBarWidth()) {
            relayout(width, height);
        }

        // Clip and origin are saved here because every item changes both, and the bar must be
        // drawn against the original clip.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        int savedOriginX = g.getTranslateX();
        int savedOriginY = g.getTranslateY();

        if (!skipBackground) {
            g.setColor(backColor);
            g.fillRect(0, 0, width, height);
        }

        g.translate(marginLeft, marginTop);

        // Keep the focused item inside the visible area
        int focusIdx = findFocusedIndex();
        // Same three cases as computeScrollFor: an item taller than the view is top-aligned, an
        // item whose end is past the view is bottom-aligned, and an item above the view is
        // top-aligned.
        if (focusIdx >= 0 && !pageScroll) {
            ScreenItem focusedItem = (ScreenItem) items.elementAt(focusIdx);
            int focusedHeight = focusedItem.getContentHeight();

            if (focusedHeight > getVisibleLength()) {
                scrollOffset = (focusOffset >= 0) ? focusOffset : 0;
            } else if (focusOffset + focusedHeight - scrollOffset > getVisibleLength()) {
                scrollOffset = ((focusOffset >= 0) ? focusOffset : 0) + focusedHeight - getVisibleLength();
            } else if (focusOffset < scrollOffset) {
                scrollOffset = (focusOffset >= 0) ? focusOffset : 0;
            }
        }

        int yPos = 0;
        int centerOffset = 0;

        // Example: view 96, content 40, alignment 1 gives a centring shift of 28 pixels.
        if (totalLength <= getVisibleLength() && alignment == 1) {
            centerOffset = (getVisibleLength() - totalLength) / 2;
        }

        int bottomLimit = scrollOffset + getVisibleLength();

        for (int i = 0; i < items.size() && yPos < bottomLimit; i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            int itemHeight = item.getContentHeight();

            // Items that end before the scroll position are skipped but still counted into yPos,
            // so later items keep their positions.
            if (yPos + itemHeight >= scrollOffset) {
                if (orientation == 0) {
                    // The clip starts where the item's visible part starts, clamped to 0, and is
                    // as long as the smallest of the item height, the room left to bottomLimit,
                    // and the view length. Example: scroll 50, item at 40 with height 30 gives a
                    // clip from 0 of length 30, and the item is drawn from -10.
                    g.setClip(0,
                            ((yPos - scrollOffset + centerOffset) > 0) ? (yPos - scrollOffset + centerOffset) : 0,
                            getVisibleBreadth(),
                            (itemHeight < bottomLimit - yPos ? itemHeight : bottomLimit - yPos) < getVisibleLength()
                            ? (itemHeight < bottomLimit - yPos ? itemHeight : bottomLimit - yPos)
                            : getVisibleLength()
                    );
                } else {
                    g.setClip((yPos - scrollOffset + centerOffset) > 0 ? (yPos - scrollOffset + centerOffset) : 0,
                            0,
                            (itemHeight < bottomLimit - yPos ? itemHeight : bottomLimit - yPos) < getVisibleLength()
                            ? (itemHeight < bottomLimit - yPos ? itemHeight : bottomLimit - yPos)
                            : getVisibleLength(),
                            height
                    );
                }

                int innerOldOriginX = g.getTranslateX();
                int innerOldOriginY = g.getTranslateY();

                if (orientation == 0) {
                    g.translate(0, yPos - scrollOffset + centerOffset);
                } else {
                    g.translate(yPos - scrollOffset + centerOffset, 0);
                }

                // An item is told it has focus when focusOffset falls inside its span [yPos, yPos
                // + itemHeight).
                item.paintContent(g, (hasFocus || focusable) && focusOffset >= yPos && focusOffset < yPos + itemHeight);
                // Translation is undone by delta, as translate is relative, so each item starts
                // from the same origin.
                g.translate(innerOldOriginX - g.getTranslateX(), innerOldOriginY - g.getTranslateY());
            }

            yPos += itemHeight;
        }

        g.translate(savedOriginX - g.getTranslateX(), savedOriginY - g.getTranslateY());
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        // The bar is drawn flush with the right edge, outside the margins, using the restored full
        // clip.
        g.translate(width - scrollBar.getBarWidth(), 0);
        scrollBar.paintContent(g, false);
        g.translate(savedOriginX - g.getTranslateX(), savedOriginY - g.getTranslateY());
    }

    public final void markDirty() {
        getOwner().markDirty();
    }

    /**
     * totalLength is adjusted by the new item's height alone; a full relayout happens only if the
     * breadth changed once the scroll range was updated.
     */
    public final void insertItem(int index, ScreenItem item) {
        int savedBreadth = getVisibleBreadth();
        items.insertElementAt(item, index);
        totalLength += item.getContentHeight();
        syncScrollBar();

        // Breadth depends on the bar width, so a range change that resizes the bar means every
        // item needs its width reset.
        if (getVisibleBreadth() != savedBreadth) {
            relayout(width, height);
        }
        getOwner().markDirty();
    }

    public final int appendItem(ScreenItem item) {
        int at = items.size();
        insertItem(at, item);
        return at;
    }

    public final void removeItem(int index) {
        int savedBreadth = getVisibleBreadth();
        ScreenItem item = (ScreenItem) items.elementAt(index);
        totalLength -= item.getContentHeight();
        items.removeElementAt(index);
        syncScrollBar();

        if (getVisibleBreadth() != savedBreadth) {
            relayout(width, height);
        }
        getOwner().markDirty();
    }

    /**
     * Also drops focus and scroll, since no pixel offset is meaningful with no items.
     */
    public final void clearItems() {
        items.removeAllElements();
        focusOffset = -1;
        scrollOffset = 0;
        totalLength = 0;
        syncScrollBar();
        getOwner().markDirty();
    }

    /**
     * Returns null instead of failing for any index outside 0..count-1.
     */
    public final ScreenItem getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return (ScreenItem) items.elementAt(index);
        } else {
            return null;
        }
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void selectItem(int index) {
        focusItem(index, true);
    }

    /**
     * An index past the end is clamped to the last item, and a negative index clears focus. The
     * scroll is computed after focusOffset is moved, so it brings the new focus into view.
     */
    public final void focusItem(int index, boolean fireEvent) {
        if (index >= items.size()) {
            index = items.size() - 1;
        }

        if (index < 0) {
            focusOffset = -1;
            scrollOffset = 0;
        } else {
            int offset = 0;
            for (int i = 0; i <= index - 1; i++) {
                ScreenItem item = (ScreenItem) items.elementAt(i);
                offset += item.getContentHeight();
            }
            focusOffset = offset;
        }

        scrollOffset = computeScrollFor(index);

        syncScrollBar();
        if (fireEvent) {
            onFocusChanged(this);
        }
        getOwner().markDirty();
    }

    /**
     * Walks the items adding their heights and keeps the last item whose start is at or before
     * focusOffset. Example: heights 20, 30, 25 with focus 35 yields index 1.
     */
    public final int findFocusedIndex() {
        int found = -1;

        // The bound is getContentHeight, which adds the axis margins to totalLength, so an offset
        // slightly past the content still maps to the last item.
        if (focusOffset >= 0 && focusOffset < getContentHeight()) {
            int yPos = 0;
            for (int i = 0; i < items.size() && yPos <= focusOffset; i++) {
                ScreenItem item = (ScreenItem) items.elementAt(i);
                yPos += item.getContentHeight();
                found = i;
            }
        }

        return found;
    }

    /**
     * Returns the scroll offset that brings the item into view, measured from focusOffset instead
     * of the item's own start, so callers set focusOffset first. An invalid index, or an item
     * already fully visible, keeps the current offset.
     */
    public final int computeScrollFor(int index) {
        if (index >= 0 && index < items.size()) {
            ScreenItem item = (ScreenItem) items.elementAt(index);
            int itemHeight = item.getContentHeight();

            // Example: view 96, focusOffset 100, height 20, scroll 0 gives 100 + 20 > 96, so the
            // next case returns 100 + 20 - 96 = 24.
            if (itemHeight > getVisibleLength()) {
                return (focusOffset >= 0) ? focusOffset : 0;
            }

            if (focusOffset + itemHeight - scrollOffset > getVisibleLength()) {
                return ((focusOffset >= 0) ? focusOffset : 0) + itemHeight - getVisibleLength();
            }

            if (focusOffset < scrollOffset) {
                return (focusOffset >= 0) ? focusOffset : 0;
            }
        }

        return scrollOffset;
    }

    /**
     * A focus event fires only when the move actually changed focusOffset, for example not at the
     * end of a non-wrapping list.
     */
    public final void scrollForward() {
        int prevOffset = focusOffset;
        moveFocusForward();

        int idx = findFocusedIndex();
        scrollOffset = computeScrollFor(idx);
        syncScrollBar();

        if (prevOffset != focusOffset) {
            onFocusChanged(this);
        }
    }

    public final void scrollBack() {
        int prevOffset = focusOffset;
        moveFocusBack();

        int idx = findFocusedIndex();
        scrollOffset = computeScrollFor(idx);
        syncScrollBar();

        if (prevOffset != focusOffset) {
            onFocusChanged(this);
        }
    }

    /**
     * Finds the end of the focused item (yPos), then either jumps to the next item's start or
     * steps within a long item.
     */
    protected final void moveFocusForward() {
        if (focusOffset >= 0 && focusOffset < totalLength) {
            int yPos = 0;
            int i = 0;

            while (yPos <= focusOffset && i < items.size()) {
                yPos += ((ScreenItem) items.elementAt(i)).getContentHeight();
                i++;
            }

            // If the rest of the focused item fits in a view, focus goes to the next item's start.
            // At the last item it wraps to 0 with wrapToStart, or else stays put.
            if (yPos - focusOffset <= getVisibleLength()) {
                if (yPos < totalLength) {
                    focusOffset = yPos;
                } else if (!wrapToStart) {
                    return;
                } else {
                    focusOffset = 0;
                }
            } else {
                // The rest of the item is longer than a view, so focus advances 4/5 of a view
                // inside it. Example: view 100, item 0..300, focus 0 moves to 80.
                focusOffset = focusOffset + (4 * getVisibleLength()) / 5;
            }

        } else if (focusOffset >= totalLength) {
            // Out-of-range focus is pulled back into the content first; from -1 this puts focus on
            // the first pixel.
            focusOffset = totalLength - 1;
        } else if (focusOffset < 0) {
            focusOffset = 0;
        }
    }

    /**
     * Mirrors moveFocusForward: moves to the start of the focused item, to the previous item's
     * start, or back 4/5 of a view inside a long item.
     */
    protected final void moveFocusBack() {
        // Any focus at or before the start wraps to the last pixel and is then handled as an
        // ordinary back step.
        if (wrapToEnd && focusOffset <= 0) {
            focusOffset = totalLength - 1;
        }

        if (focusOffset >= 0 && focusOffset < totalLength) {
            int yPos = 0;
            int i = 0;
            int midY = 0;
            int prevY = 0;

            // midY ends as the start of the item holding focus and prevY as the start of the one
            // before it. Example: heights 20, 30 with focus 20 gives midY 20, prevY 0.
            while (yPos <= focusOffset && i < items.size()) {
                ScreenItem item = (ScreenItem) items.elementAt(i);
                if (midY < yPos) {
                    prevY = midY;
                    midY = yPos;
                }
                yPos += item.getContentHeight();
                i++;
            }

            // Focus inside an item goes to that item's start if within a view. Focus already at a
            // start goes to the previous item's start, which stays 0 at the top when not wrapping.
            if (focusOffset > midY) {
                if (focusOffset - midY <= getVisibleLength()) {
                    focusOffset = midY;
                } else {
                    focusOffset = focusOffset - (4 * getVisibleLength()) / 5;
                }
            } else if (midY - prevY <= getVisibleLength()) {
                focusOffset = prevY;
            } else {
                focusOffset = focusOffset - (4 * getVisibleLength()) / 5;
            }

        } else if (focusOffset >= totalLength) {
            focusOffset = totalLength - 1;
        } else if (focusOffset < 0) {
            focusOffset = 0;
        }
    }

    /**
     * Moves focus forward 4/5 of a view and places it at the top of the view. Near the end it goes
     * to the last pixel and scrolls so the content's end fills the view.
     */
    public final void pageDown() {
        int totalHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            totalHeight += ((ScreenItem) items.elementAt(i)).getContentHeight();
        }

        int prevOffset = focusOffset;
        focusOffset += (4 * getVisibleLength()) / 5;

        // Example: total 500, view 100, focus 350 becomes 430 > 400, so focus is 499 and scroll is
        // 400.
        if (focusOffset > totalLength - getVisibleLength()) {
            focusOffset = totalLength - 1;
            if (focusOffset + 1 - getVisibleLength() > 0) {
                scrollOffset = focusOffset + 1 - getVisibleLength();
            } else {
                scrollOffset = 0;
            }
        } else {
            scrollOffset = focusOffset;
        }

        syncScrollBar();
        if (prevOffset != focusOffset) {
            onFocusChanged(this);
        }
    }

    public final void pageUp() {
        int prevOffset = focusOffset;
        // Example: view 100, focus 300 becomes 220 and scroll 220; focus 150 becomes 70 and both
        // snap to 0.
        focusOffset -= (4 * getVisibleLength()) / 5;

        // Moving back by 4/5 of a view puts the new focus at the top of the view, as pageDown does.
        // Whenever that lands within one view of the top, both focus and scroll snap to 0.
        if (focusOffset - getVisibleLength() > 0) {
            scrollOffset = focusOffset;
        } else {
            focusOffset = 0;
            scrollOffset = 0;
        }

        syncScrollBar();
        if (prevOffset != focusOffset) {
            onFocusChanged(this);
        }
    }

    /**
     * Only vertical lists update the bar, so a horizontal list's bar keeps whatever range it last
     * had.
     */
    public final void syncScrollBar() {
        if (orientation == 0) {
            scrollBar.setScrollRange(totalLength, scrollOffset, getVisibleLength());
        }
    }

    public final void handleCommand(int command) {
        getOwner().handleCommand(command);
    }

    // pressType: 9 = select, 10 = press, 11 = release
    public void handlePointerAction(int pressType, int x, int y) {
        // Rejects points outside the list. For orientation 1, select/press/release have swapped
        // the axes, so the bounds test swaps width and height to match.
        if ((orientation != 0 || x < 0 || x >= width || y < 0 || y >= height)
                && (orientation != 1 || y < 0 || y >= width || x < 0 || x >= height)) {
            return;
        }

        int localY = 0;
        int startCoord;
        int lineTop;

        if (orientation == 0) {
            startCoord = marginLeft;
            lineTop = marginTop;
        } else {
            startCoord = marginTop;
            lineTop = marginLeft;
        }

        int yPos = lineTop;
        // The bar position before the event, mapped onto totalLength, so a drag or tap on the bar
        // can be detected afterwards.
        int prevScrollVal = scrollBar.scrollPositionFor(totalLength);

        if (pressType == 9) {
            // The bar receives coordinates relative to its own left edge at width minus bar width.
            scrollBar.select(x - (width - scrollBar.getBarWidth()), y);
        } else if (pressType == 10) {
            scrollBar.press(x - (width - scrollBar.getBarWidth()), y);
        } else if (pressType == 11) {
            scrollBar.release(x - (width - scrollBar.getBarWidth()), y);
        }

        int centerOffset = 0;
        if (totalLength <= getVisibleLength() && alignment == 1) {
            centerOffset = (getVisibleLength() - totalLength) / 2;
        }

        // After the axis swap, y always runs along the scroll axis, so localY is the distance from
        // the first content pixel in the view, less any centring shift.
        localY = y - yPos - centerOffset;
        int itemTop = 0;
        int bottomLimit = scrollOffset + getVisibleLength();

        // Every item overlapping the view receives the event, not just the one under the pointer,
        // with x relative to the content edge and y converted to the item's own content
        // coordinates.
        for (int i = 0; i < items.size() && itemTop <= bottomLimit; i++) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            int itemHeight = item.getContentHeight();

            if (itemTop + itemHeight >= scrollOffset) {
                if (pressType == 9) {
                    item.select(x - (startCoord + 1), scrollOffset + localY - itemTop);
                } else if (pressType == 10) {
                    item.press(x - (startCoord + 1), scrollOffset + localY - itemTop);
                } else if (pressType == 11) {
                    item.release(x - (startCoord + 1), scrollOffset + localY - itemTop);
                }
            }

            itemTop += itemHeight;
        }

        // A press or select over the bar that moved its position carries focus to the matching
        // content pixel.
        if ((pressType == 9 || pressType == 10) && x >= width - scrollBar.getBarWidth()) {
            int newScrollVal = scrollBar.scrollPositionFor(totalLength);
            if (prevScrollVal != newScrollVal) {
                int prevFocus = focusOffset;
                focusOffset = newScrollVal;
                // Running the forward and then the back adjustment snaps an arbitrary pixel offset to
                // an item boundary near it; the back step wraps back to the end whenever the forward
                // step may wrap to the start, so an offset in the last item stays there.
                boolean wrapEnd = wrapToEnd;
                wrapToEnd = wrapToEnd || wrapToStart;
                moveFocusForward();
                moveFocusBack();
                wrapToEnd = wrapEnd;
                int idx = findFocusedIndex();
                scrollOffset = computeScrollFor(idx);

                if (prevFocus != focusOffset) {
                    onFocusChanged(this);
                }
            }
        } else if ((pressType == 10 || pressType == 9)
                && x >= startCoord + 1 && x < startCoord + 1 + getVisibleBreadth()
                && y >= lineTop + 1 && y < lineTop + 1 + getVisibleLength()
                && localY < totalLength - scrollOffset) {
            int prevFocus = focusOffset;
            // Example: scroll 40 and localY 30 put focus on content pixel 70, which the following
            // steps snap to an item boundary.
            focusOffset = scrollOffset + localY;
            boolean wrapEnd = wrapToEnd;
            wrapToEnd = wrapToEnd || wrapToStart;
            moveFocusForward();
            moveFocusBack();
            wrapToEnd = wrapEnd;
            int idx = findFocusedIndex();
            scrollOffset = computeScrollFor(idx);
            syncScrollBar();

            if (prevFocus != focusOffset) {
                onFocusChanged(this);
            }
        }
    }

    /**
     * Horizontal lists swap x and y so that handlePointerAction always sees the scroll axis in y.
     */
    public void select(int pointerX, int pointerY) {
        if (orientation == 0) {
            handlePointerAction(9, pointerX, pointerY);
        } else {
            handlePointerAction(9, pointerY, pointerX);
        }
    }

    public void press(int pointerX, int pointerY) {
        if (orientation == 0) {
            handlePointerAction(10, pointerX, pointerY);
        } else {
            handlePointerAction(10, pointerY, pointerX);
        }
    }

    public void release(int pointerX, int pointerY) {
        if (orientation == 0) {
            handlePointerAction(11, pointerX, pointerY);
        } else {
            handlePointerAction(11, pointerY, pointerX);
        }
    }

    /**
     * Action 6 forwards a key press and 7 a key repeat to the focused item; with no focused item
     * the key is dropped.
     */
    public final void dispatchKeyAction(int actionType, int keyCode) {
        int idx = findFocusedIndex();
        if (idx >= 0) {
            ScreenItem item = (ScreenItem) items.elementAt(idx);

            if (actionType == 6) {
                item.handleKey(keyCode);
            } else if (actionType == 7) {
                item.handleKeyRepeat(keyCode);
            }

        }
    }

    /**
     * Direction keys scroll the list, line by line or page by page. Any other key goes to the
     * focused item. Vertical lists use down and up, horizontal ones right and left.
     */
    public void handleKey(int keyCode) {
        if (orientation == 0) {
            if (keyCode == Canvas.DOWN) {
                if (pageScroll) {
                    pageDown();
                } else {
                    scrollForward();
                }
                return;
            } else if (keyCode == Canvas.UP) {
                if (pageScroll) {
                    pageUp();
                } else {
                    scrollBack();
                }
                return;
            }
        } else if (orientation == 1 && keyCode == Canvas.RIGHT) {
            if (pageScroll) {
                pageDown();
            } else {
                scrollForward();
            }
            return;
        } else if (orientation == 1 && keyCode == Canvas.LEFT) {
            if (pageScroll) {
                pageUp();
            } else {
                scrollBack();
            }
            return;
        }

        dispatchKeyAction(6, keyCode);
    }

    /**
     * Same direction mapping as handleKey, but other keys reach the focused item as repeats.
     */
    public void handleKeyRepeat(int keyCode) {
        if (orientation == 0) {
            if (keyCode == Canvas.DOWN) {
                if (pageScroll) {
                    pageDown();
                } else {
                    scrollForward();
                }
                return;
            } else if (keyCode == Canvas.UP) {
                if (pageScroll) {
                    pageUp();
                } else {
                    scrollBack();
                }
                return;
            }
        } else if (orientation == 1 && keyCode == Canvas.RIGHT) {
            if (pageScroll) {
                pageDown();
            } else {
                scrollForward();
            }
            return;
        } else if (orientation == 1 && keyCode == Canvas.LEFT) {
            if (pageScroll) {
                pageUp();
            } else {
                scrollBack();
            }
            return;
        }

        dispatchKeyAction(7, keyCode);
    }

    public final void onFocusChanged(Owner list) {
        getOwner().onFocusChanged(list);
    }

    public boolean isKind(int kind) {
        // Kind 14 also matches, in addition to the inherited kinds.
        if (14 == kind) {
            return true;
        }
        return super.isKind(kind);
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    public final int getScrollBarThickness() {
        return scrollBar.getThickness();
    }

    /**
     * See focusable: lets the focused item show focus even when the list itself is not focused.
     */
    public final void setFocusable(boolean flag) {
        focusable = flag;
    }
}
