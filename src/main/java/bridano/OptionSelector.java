/*
 * Holds a list of MenuItem entries plus the current value and selected index, keeping the two in
 * step through setValue (lookup by value) and setSelectedLabel (lookup by label). paintContent
 * draws the title label, a filled value box with a square icon slot at its right, the value text
 * clipped to the box, and the field label underneath. A valid press and release, or a FIRE or -13
 * key, either fires action 1 when attribute 1 is nonzero or builds a MenuListScreen from the
 * items. The menu reports back through command 215, which copies its items and selection into this
 * selector and shows the owner again. activeMenu is static, so all selectors share one menu
 * reference, and each constructor resets it to null.
 */
package bridano;

import javax.microedition.lcdui.Canvas;

/**
 * Dropdown field: a bold title above a one-row value box with an icon, and an optional text line
 * below. Activating it opens a MenuListScreen listing the items.
 */
class OptionSelector extends ScreenItem implements CommandHandler {
    protected TextLabelItem titleLabel;
    protected TextLabelItem fieldLabel;
    protected int focusedColor;
    protected int backgroundColor;
    protected int unfocusedColor;
    protected int valueColor;
    protected int boxColor;
    protected TextFont font;
    protected TextFont titleFont;
    /**
     * The text shown in the box and returned by getValue; it can hold a string that matches no
     * item, in which case selectedIndex is -1.
     */
    protected String value;
    protected int selectedIndex;
    protected SpriteImage icon;
    /**
     * Extra height added in getContentHeight; setSize sets it to a quarter of the font height, for
     * example 4 for a 16-pixel font.
     */
    protected int indent;
    protected ObjectList items;
    protected static MenuListScreen activeMenu;

    public OptionSelector(Owner owner, String title) {
        super(owner);
    	items = new ObjectList();
        focusedColor = 2250171;
        backgroundColor = 14080485;
        activeMenu = null;
        selectedIndex = -1;

        font = owner.getTheme();
        titleFont = owner.getBoldTheme();
        unfocusedColor = owner.getBorderColor();
        valueColor = owner.getBorderColor();
        boxColor = owner.getHintColor();

        titleLabel = new TextLabelItem(owner, title, titleFont);
        value = "";
        icon = LocalText.getIcon(29);
        fieldLabel = new TextLabelItem(owner, "", new TextFont(
                font.getFace(), font.getStyle(), 8));
        // Called here with the inherited width and height so indent and both label sizes are
        // derived from the starting font.
        setSize(width, height);
    }

    public final void setFont(TextFont newFont) {
        font = newFont;
        titleFont = new TextFont(font.getFace(), 1, font.getSize());
        titleLabel.setFont(titleFont);
        setSize(width, height);
    }

    public final String getValue() {
        return value;
    }

    public final String getSelectedLabel() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return "";
        }
        return ((MenuItem) items.elementAt(selectedIndex)).label;
    }

    public final void setValue(String val) {
        value = val;
        // The value is kept even when no item has it; the index then becomes -1.
        selectedIndex = indexOfValue(val);
        getOwner().markDirty();
    }

    public final void setSelectedLabel(String label) {
        // Unlike setValue, an unmatched label sets the index to -1 but leaves the previous value
        // in place.
        selectedIndex = indexOfLabel(label);
        if (selectedIndex >= 0) {
            value = ((MenuItem) items.elementAt(selectedIndex)).value;
        }
        getOwner().markDirty();
    }

    public final void paintContent(GraphicsWrapper g, boolean focused) {
        if (focused) {
        	GradientPainter.drawGradient(g, 0, 0, width, getContentHeight(),
                    backgroundColor, 60);
        }
        titleLabel.paintContent(g, false);
        int titleHeight = titleLabel.getContentHeight();
        // Row height is the larger of the font height and the icon height, with 0 used for a
        // missing icon: a 14-pixel font and a 16-pixel icon give 16. The icon slot at the right of
        // the box is a square with this side.
        int rowHeight = 0 + (font.getHeight() > (icon != null ? icon
                .getHeight() : 0) ? font.getHeight()
                : icon != null ? icon.getHeight() : 0);
        g.setColor(boxColor);
        g.fillRect(2, titleHeight + 2, width - 4, rowHeight);
        g.setStrokeStyle(0);
        int lineX;
        int lineY;
        int lineEndX;
        if (focused) {
            g.setColor(focusedColor);
            g.drawRect(0, titleHeight, width - 1, rowHeight + 4 - 1);
            g.drawRect(1, titleHeight + 1, width - 2 - 1,
                    rowHeight + 2 - 1);
            g.drawLine(width - 2 - rowHeight, titleHeight + 1, width - 2
                    - rowHeight, titleHeight + 1 + rowHeight + 2 - 1);
            lineX = width - 2 - rowHeight + 1;
            lineY = titleHeight + 1;
            lineEndX = width - 2 - rowHeight + 1;
        } else {
            g.setColor(unfocusedColor);
            g.drawRect(1, titleHeight + 1, width
                    - 2 - 1, rowHeight + 2 - 1);
            lineX = width - 2 - rowHeight;
            lineY = titleHeight + 1;
            lineEndX = width - 2 - rowHeight;
        }
        // separator between the value box and the dropdown icon
        g.drawLine(lineX, lineY, lineEndX, titleHeight + 1 + rowHeight + 2 - 1);
        if (icon != null) {
            // Draws the icon at the centre point of the rowHeight-wide slot, which starts at x =
            // width - 2 - rowHeight.
            g.drawImage(icon, width - 2 - rowHeight / 2, titleHeight
                    + 2 + rowHeight / 2, 3);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clip the value text to the box left of the icon
        g.setClip(clipX > 0 + 3 ? clipX : 0 + 3, 
                clipY > titleHeight + 2 ? clipY : titleHeight + 2,
                clipW < width - 4 - 2 - rowHeight ? clipW : width - 4 - 2 - rowHeight,
                (clipH - titleHeight - 2 > 0 ? clipH - titleHeight - 2 : 0) < rowHeight ? clipH - titleHeight - 2 > 0 ? clipH - titleHeight - 2 : 0 : rowHeight);
        g.setColor(valueColor);
        g.setFont(font);
        int gap = 0;
        if (AppState.adjustBaseline) {
            gap += TextFont
                    .computeSpacing(font.getHeight(), font.getAscent());
        }
        g.drawString(value, 0 + 3, titleHeight + 2 + gap,
                20);
        // Restores the caller's clip so the field label and anything painted after this item are
        // not cut to the value box.
        g.setClip(clipX, clipY, clipW, clipH);
        int savedX = g.getTranslateX();
        int savedY = g.getTranslateY();
        // Moves the origin below the title, one font-height row and 4 pixels of border padding,
        // paints the field label there, then translates back by the difference to the saved
        // origin.
        g.translate(0, titleLabel.getContentHeight()
                + font.getHeight() + 4);
        fieldLabel.paintContent(g, false);
        g.translate(savedX - g.getTranslateX(), savedY - g.getTranslateY());
    }

    public final int getContentHeight() {
        return titleLabel.getContentHeight() + font.getHeight()
                + 4 + indent + fieldLabel.getContentHeight();
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
        indent = font.getHeight() / 4;
        titleLabel.setSize(width, height);
        fieldLabel.setSize(width, height);
    }

    /**
     * A press counts only below the title and inside the bounds. selectY records whether a press is
     * armed, so release acts only after a valid press.
     */
    public final void select(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()
                && y >= titleLabel.getContentHeight()) {
            selectX = x;
            selectY = y;
            fireAction(9);
        } else {
            selectX = -1;
            selectY = -1;
        }
    }

    public final void release(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()
                && y >= titleLabel.getContentHeight() && selectY >= 0) {
            // Action 11 reports the release; only after it is the choice between action 1 and the
            // dropdown made.
            fireAction(11);
            if (getAttr(1) != 0) {
                fireAction(1);
            } else {
                activeMenu = createMenu();
                activeMenu.setPendingDisplayable(getOwner().asDisplayable());
            }
        }
        // Cleared on every release, so a later release without a fresh valid press does nothing.
        selectX = -1;
        selectY = -1;
    }

	public final void handleKey(int keyCode) {
		if (keyCode == Canvas.FIRE || keyCode == -13) {
            if (getAttr(1) != 0) {
                fireAction(1);
            } else {
                activeMenu = createMenu();
                activeMenu.setPendingDisplayable(getOwner().asDisplayable());
            }
        }
    }

    protected MenuListScreen createMenu() {
        MenuListScreen menu = new MenuListScreen(
                getOwner().getDisplayHost());
        menu.setListener(this, 215);
        menu.setHeading(titleLabel.getText());
        // Walks the items from last to first and inserts each at position 0, so the menu lists
        // them in the selector's own order.
        for (int i = items.size() - 1; i >= 0; i--) {
            menu.insertItem(0, (MenuItem) items.elementAt(i));
        }
        menu.setSelectedItem(selectedIndex);
        return menu;
    }

    public void handleCommand(int command) {
        if (command == 215) {
            // The selector adopts the menu's item list and selected index; the value changes only
            // when the index is valid, then action 12 reports the change and the owner's
            // displayable is shown again.
            items = activeMenu.getItems();
            selectedIndex = activeMenu.getSelectedIndex();

            if (selectedIndex >= 0) {
                value = ((MenuItem) items.elementAt(selectedIndex)).value;
            }
            fireAction(12);
            getOwner().getDisplayHost().show(getOwner()
                    .asDisplayable());
        }
    }

    public final void insertItem(int index, String label, String val) {
        items.insertElementAt(new MenuItem(label, val), index);
    }

    public final void addItem(String label, SpriteImage img) {
        items.addElement(new MenuItem(label, img));
    }

    public final void addItem(String label, String val, SpriteImage img) {
        items.addElement(new MenuItem(label, val, img));
    }

    public final void setFieldText(String text) {
        fieldLabel.setText(text);
    }

    public final void setFieldColor(int color) {
        fieldLabel.setAllColors(color);
    }

    public final int indexOfValue(String val) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first item whose value is equal, so duplicate values resolve to the
            // earliest item.
            if (((MenuItem) items.elementAt(i)).value.equals(val)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfLabel(String label) {
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.elementAt(i)).label.equals(label)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Kind 23 also matches.
     */
    public boolean isKind(int kind) {
		if (23 == kind) {
			return true;
		}
		return super.isKind(kind);
	}
}
