package bridano;

/**
 * List row for one item: author plus optional hint in grey, with a type icon and a status icon.
 */
final class ChatItem extends ItemScreen {
    private ItemData item;

    public ChatItem(Owner listLink, ItemData item) {
        // The dereference of item here means a null item fails before the null check below.
        super(listLink, new WrappedText(item.author, listLink.getFont(), 0), null, true, null);
        this.item = item;
        this.wrapText = true;
        // Expanded overrides selected, which overrides the type icon.
        this.icon = iconForType(item.level);
        if (item != null) {
            if (item.selected) {
                this.icon = LocalText.getImage(5);
            }
            if (item.expanded) {
                this.icon = LocalText.getImage(4);
            }
        }
        this.statusIcon = iconForStatus(item.rank);
        this.lineLimit = 1;
        layout(this.width, this.height);
    }

    public static SpriteImage iconFor(ItemData item) {
        int type;
        SpriteImage icon = null;
        if (item != null) {
            icon = iconForType(item.level);
            if (item.selected) {
                icon = LocalText.getImage(5);
            }
            if (item.expanded) {
                icon = LocalText.getImage(4);
            }
            // In iconFor a known depth overrides all other icon choices.
            switch (item.depth) {
                case 1:
                    type = 64;
                    break;
                case 2:
                    type = 65;
                    break;
                case 3:
                    type = 63;
                    break;
                default:
                    type = -1;
                    break;
            }
            if (type != -1) {
                icon = LocalText.getImage(type);
            }
        }
        return icon;
    }

    public static SpriteImage iconForType(int type) {
        switch (type) {
            case 0:
                return LocalText.getImage(0);
            case 1:
                return LocalText.getImage(1);
            case 2:
                return LocalText.getImage(2);
            case 3:
                return LocalText.getImage(3);
            case 4:
                return LocalText.getImage(66);
            case 5:
                return LocalText.getImage(67);
            case 6:
                return LocalText.getImage(0);
            // Unknown types give no icon; unknown statuses give a default icon.
            default:
                return null;
        }
    }

    public static SpriteImage iconForStatus(int status) {
        switch (status) {
            case 1:
                return LocalText.getImage(38);
            case 2:
                return LocalText.getImage(18);
            case 3:
                return LocalText.getImage(19);
            case 4:
                return LocalText.getImage(20);
            case 5:
                return LocalText.getImage(21);
            case 6:
                return LocalText.getImage(22);
            case 7:
                return LocalText.getImage(23);
            case 8:
                return LocalText.getImage(31);
            case 9:
                return LocalText.getImage(25);
            case 10:
                return LocalText.getImage(26);
            case 11:
                return LocalText.getImage(68);
            default:
                return LocalText.getImage(62);
        }
    }

    public final ItemData getItem() {
        return this.item;
    }

    public final void paint(Graphics2 g, boolean selected) {
        if (selected) {
            // Selection gradient covers only the first offsetY pixels, the text area.
            GradientPainter.drawGradientStepped(g, 0, 0, this.width, this.offsetY, getOwner().getHighlightColor(), 60, 5);
        }
        super.paint(g, selected);
        g.setStrokeStyle(0);
        g.setColor(12632256);
        g.drawLine(0, getContentHeight() - 1, this.width - 1, getContentHeight() - 1);
    }

    public final void layout(int width, int height) {
        if (this.item == null) {
            this.width = width;
            this.height = height;
            return;
        }
        int iconW = 0;
        if (this.icon != null) {
            iconW = this.icon.getWidth() + this.gap;
        }
        int statusIconW = 0;
        if (this.statusIcon != null) {
            statusIconW = this.statusIcon.getWidth() + this.gap;
        }
        // Width left for text after both icons with their gaps and both insets.
        int textW = (((width - iconW) - statusIconW) - this.leftInset) - this.rightInset;
        TextFont author = getOwner().getFont();
        WrappedText authorWt = new WrappedText(this.item.author, author, 0);
        authorWt.maxLines = 1;
        authorWt.wrap(textW, false);
        ObjectList segments = new ObjectList();
        // first line of the author name as it fits the available width
        if (authorWt.lines.size() > 0 && ((ObjectList) authorWt.lines.elementAt(0)).size() > 0) {
            TextRange range = (TextRange) ((ObjectList) authorWt.lines.elementAt(0)).elementAt(0);
            segments.addElement(new ListEntry(authorWt.text.substring(range.start, range.start + range.length), author, 0, 0));
        }
        String hinText = this.item.hint;
        String sep = "";
        // The separator is added only when the full author name plus it fits in the width.
        if (author.measureString(new StringBuffer().append(this.item.author).append(" - ").toString()) < textW) {
            sep = " - ";
        }
        if (!Settings.showStatusMessages) {
            hinText = "";
        }
        // Expanded rows show a fixed text instead of the status message, even when status messages
        // are hidden.
        if (this.item.expanded) {
            hinText = Strings.get(373);
        }
        if (hinText.length() > 0) {
            segments.addElement(new ListEntry(new StringBuffer().append(sep).append(hinText).toString(), author, 8421504, 8421504));
        }
        this.text = new WrappedText(segments);
        // Author and hint together are limited to two lines.
        this.text.maxLines = 2;
        super.layout(width, height);
        // One extra pixel below the text, where paint draws the bottom divider line.
        this.offsetY++;
    }

    public final boolean acceptsKey(int code) {
        if (9 == code) {
            return true;
        }
        return super.acceptsKey(code);
    }
}
