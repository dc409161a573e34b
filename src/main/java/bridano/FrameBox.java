package bridano;

final class FrameBox
    extends ScrollableList
{
    protected int style;

    public FrameBox (Owner owner, int width, int height, int flag)
    {
        super (owner, width, height);
        setMargins (2, 2, 2, 2);
        setWrapAll (true);
        style = flag;
        setSize(width, height);
        setBackColor (0xD6D9E5);
        setBorderColor (0x000000);
        setForeColor (0x000000);
    }


    public final void paintContent (Graphics2 g, boolean topping)
    {
        super.paintContent (g, topping);
        
        // Draw the bevelled frame edges.
        g.setStrokeStyle (0x000000);
        // The top and left edges are drawn 64 lighter and the bottom and right 64 darker than the
        // background colour, for a raised look.
        g.setColor (ColorUtil.shade(backColor, 64));
        g.drawLine (0, 0, 0, height - 1);
        g.drawLine (0, 0, width - 1, 0);
        g.setColor (ColorUtil.shade(backColor, -64));
        g.drawLine (width - 1, 0, width - 1, height - 1);
        g.drawLine (width - 1, height - 1, 0, height - 1);
    }

    public final void addItem (int item, int caption)
    {
        addEntry (item, Strings.get(caption), false, 0, false, null);
    }

    public final void addItemById (int item, int caption, int command)
    {
        addEntry (item, Strings.get(caption), false, command, false, null);
    }

    public final void addItemById (int item, int caption, int command, boolean select)
    {
        addEntry (item, Strings.get(caption), false, command, select, null);
    }

    public final void addItemById (int item, int caption, boolean radio, int command)
    {
        addEntry (item, Strings.get(caption), radio, command, false, null);
    }

    public final void addItemById (int item, int caption, boolean radio, int command, boolean select)
    {
        addEntry (item, Strings.get(caption), radio, command, select, null);
    }

    public final void addEntry (int item, String text,
            boolean radio, int command, boolean select, SpriteImage icon)
    {
        Entry entry;
        entry = new Entry(this, item, text, radio, command, select, icon);
        // Each entry gets this box's style for parameters 1, 4 and 5, so click, fire and enter all
        // send the same action.
        entry.putAttr (1, style);
        entry.putAttr (4, style);
        entry.putAttr (5, style);
        appendItem (entry);
    }
    
    public final int preferredHeight() {
        Entry entry;
        int height = 0;
        for (int i = items.size() - 1; i >= 0; --i) {
            entry = (Entry) items.elementAt (i);
            // Keeps the tallest entry, then adds both side margins and the scroll bar width.
            height = height > entry.getPreferredHeight() ? height : entry.getPreferredHeight();
        }
        height += marginLeft + marginRight + scrollBar.getBarWidth();
        return height;
    }
    
    public final void handleKey (int key)
    {
        // Digits, star and hash act as hotkeys; the first entry with a matching hotkey is selected
        // and fired, and other keys go to the list.
        if (key >= '0' && key <= '9' || key == '*' || key == '#')
        {
            Entry entry;
            for (int i = 0; i < items.size(); ++i)
            {
                entry = (Entry) items.elementAt(i);
                if (entry != null && entry.getKey() == key)
                {
                    // Found entry with this hot key.
                    selectItem (i);
                    entry.fireAction (4);
                    return;
                }
            }
        }
        else
        {
            super.handleKey (key);
        }
    }
    public final boolean isKind (int kind) {
        // Kind 18 also matches in this box.
        if(18 == kind) {
            return true;
        }
        return super.isKind(kind);
	}
}
