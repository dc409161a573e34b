/*
 * ChatItem is one row of a chat list. It shows an item's author with an optional grey hint after
 * it, a left icon taken from the item's level and its selected and expanded flags, and a right
 * icon taken from its rank. The constructor picks both icons first and then calls setSize. setSize
 * uses those icon widths to find the text width and rebuilds the row content as at most two
 * wrapped lines. paintContent draws a selection gradient when the row is selected, then the text,
 * then a separator line.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class ChatItem extends ItemScreen {
    private ItemData item;

    public ChatItem(Owner owner, ItemData item) {
        super(owner, new WrappedText(item.author, owner.getTheme(), 0), null, true, null);
        this.item = item;
        this.noBackground = true;
        // Later assignments win, so an expanded item shows icon 4, a selected item shows icon 5,
        // and any other item shows its level icon.
        this.leftIcon = iconForType(item.level);
        if (item != null) {
            if (item.selected) {
                this.leftIcon = LocalText.getIcon(5);
            }
            if (item.expanded) {
                this.leftIcon = LocalText.getIcon(4);
            }
        }
        this.rightIcon = iconForStatus(item.rank);
        this.verticalAlign = 1;
        setSize(this.width, this.height);
    }

    /**
     * Uses the same order as the constructor, and a depth of 1, 2 or 3 then overrides all of them.
     * For example, depth 2 on an expanded item gives icon 65. A null item gives null, and any
     * other depth keeps the earlier choice.
     */
    public static SpriteImage iconFor(ItemData item) {
        int iconId;
        SpriteImage icon = null;
        if (item != null) {
            icon = iconForType(item.level);
            if (item.selected) {
                icon = LocalText.getIcon(5);
            }
            if (item.expanded) {
                icon = LocalText.getIcon(4);
            }
            switch (item.depth) {
                case 1:
                    iconId = 64;
                    break;
                case 2:
                    iconId = 65;
                    break;
                case 3:
                    iconId = 63;
                    break;
                default:
                    iconId = -1;
                    break;
            }
            if (iconId != -1) {
                icon = LocalText.getIcon(iconId);
            }
        }
        return icon;
    }

    /**
     * Levels 0 and 6 share icon 0. An unknown level returns null, so the row has no left icon and
     * setSize reserves no width for one.
     */
    public static SpriteImage iconForType(int type) {
        switch (type) {
            case 0:
                return LocalText.getIcon(0);
            case 1:
                return LocalText.getIcon(1);
            case 2:
                return LocalText.getIcon(2);
            case 3:
                return LocalText.getIcon(3);
            case 4:
                return LocalText.getIcon(66);
            case 5:
                return LocalText.getIcon(67);
            case 6:
                return LocalText.getIcon(0);
            default:
                return null;
        }
    }

    /**
     * Ranks 1 to 11 each have their own icon. Every other value, including 0, falls back to icon
     * 62, so this method never returns null by its own choice.
     */
    public static SpriteImage iconForStatus(int status) {
        switch (status) {
            case 1:
                return LocalText.getIcon(38);
            case 2:
                return LocalText.getIcon(18);
            case 3:
                return LocalText.getIcon(19);
            case 4:
                return LocalText.getIcon(20);
            case 5:
                return LocalText.getIcon(21);
            case 6:
                return LocalText.getIcon(22);
            case 7:
                return LocalText.getIcon(23);
            case 8:
                return LocalText.getIcon(31);
            case 9:
                return LocalText.getIcon(25);
            case 10:
                return LocalText.getIcon(26);
            case 11:
                return LocalText.getIcon(68);
            default:
                return LocalText.getIcon(62);
        }
    }

    public final ItemData getItem() {
        return this.item;
    }

    public final void paintContent(GraphicsWrapper g, boolean selected) {
        if (selected) {
            // Selection gradient covers only the first contentHeight pixels, the text area.
            GradientPainter.drawGradientStepped(g, 0, 0, this.width, this.contentHeight, getOwner().getSelectionColor(), 60, 5);
        }
        // The base painting runs after the gradient so the text is drawn on top of it.
        super.paintContent(g, selected);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(12632256);
        // Draws a one-pixel solid line along the last row of the content area, across the full
        // width.
        g.drawLine(0, getContentHeight() - 1, this.width - 1, getContentHeight() - 1);
    }

    public final void setSize(int width, int height) {
        // Without an item there is no text to lay out, so only the size is stored.
        if (this.item == null) {
            this.width = width;
            this.height = height;
            return;
        }
        int iconW = 0;
        if (this.leftIcon != null) {
            iconW = this.leftIcon.getWidth() + this.iconGap;
        }
        int statusIconW = 0;
        if (this.rightIcon != null) {
            statusIconW = this.rightIcon.getWidth() + this.iconGap;
        }
        // Text width is what remains after both icons (each plus iconGap) and both side gaps. For
        // example, width 176 with 16-pixel icons, gap 2 and side gaps of 2 gives 176 - 18 - 18 - 2
        // - 2 = 136.
        int textW = (((width - iconW) - statusIconW) - this.leftGap) - this.rightGap;
        TextFont font = getOwner().getTheme();
        WrappedText authorText = new WrappedText(this.item.author, font, 0);
        authorText.maxLines = 1;
        // The author is wrapped to one line so that the first segment holds only as much of the
        // name as fits.
        authorText.wrap(textW, false);
        ObjectList segments = new ObjectList();
        // first line of the author name as it fits the available width
        if (authorText.lines.size() > 0 && ((ObjectList) authorText.lines.elementAt(0)).size() > 0) {
            TextRange range = (TextRange) ((ObjectList) authorText.lines.elementAt(0)).elementAt(0);
            segments.addElement(new ListEntry(authorText.text.substring(range.start, range.start + range.length), font, 0, 0));
        }
        String hintText = this.item.hint;
        String sep = "";
        // The " - " separator is used only when the full author name plus the separator measures
        // narrower than the text width.
        if (font.measureString(new StringBuffer().append(this.item.author).append(" - ").toString()) < textW) {
            sep = " - ";
        }
        if (!Settings.showStatusMessages) {
            hintText = "";
        }
        // An expanded item always shows string 373 as its hint, even when status messages are
        // turned off.
        if (this.item.expanded) {
            hintText = Strings.get(373);
        }
        if (hintText.length() > 0) {
            segments.addElement(new ListEntry(new StringBuffer().append(sep).append(hintText).toString(), font, 8421504, 8421504));
        }
        // The content is rebuilt from the author segment and the optional grey hint, capped at two
        // lines, before the base class lays it out.
        this.content = new WrappedText(segments);
        this.content.maxLines = 2;
        super.setSize(width, height);
        this.contentHeight++;
    }

    public final boolean isKind(int kind) {
        // Kind 9 identifies this row type, and every other kind is left to the base class.
        if (9 == kind) {
            return true;
        }
        return super.isKind(kind);
    }
}
