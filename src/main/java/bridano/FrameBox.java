package bridano;

final class FrameBox
    extends ScrollableList
{
    protected int action;

    public FrameBox (Owner owner, int width, int height, int action)
    {
        super (owner, width, height);
        setMargins (2, 2, 2, 2);
        setWrapAll (true);
        this.action = action;
        setSize(width, height);
        setBackColor (0xD6D9E5);
        setBorderColor (0x000000);
        setForeColor (0x000000);
    }


    public final void paintContent (GraphicsWrapper g, boolean hasFocus)
    {
        super.paintContent (g, hasFocus);
        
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

    public final void addItem (int id, int captionId)
    {
        addEntry (id, Strings.get(captionId), false, 0, false, null);
    }

    public final void addItemById (int id, int captionId, int key)
    {
        addEntry (id, Strings.get(captionId), false, key, false, null);
    }

    public final void addItemById (int id, int captionId, int key, boolean hasFooter)
    {
        addEntry (id, Strings.get(captionId), false, key, hasFooter, null);
    }

    public final void addItemById (int id, int captionId, boolean selectable, int key)
    {
        addEntry (id, Strings.get(captionId), selectable, key, false, null);
    }

    public final void addItemById (int id, int captionId, boolean selectable, int key, boolean hasFooter)
    {
        addEntry (id, Strings.get(captionId), selectable, key, hasFooter, null);
    }

    public final void addEntry (int id, String text,
            boolean selectable, int key, boolean hasFooter, SpriteImage icon)
    {
        Entry entry;
        entry = new Entry(this, id, text, selectable, key, hasFooter, icon);
        // Each entry gets this box's action for parameters 1, 4 and 5, so click, fire and enter all
        // send the same action.
        entry.putAttr (1, action);
        entry.putAttr (4, action);
        entry.putAttr (5, action);
        appendItem (entry);
    }
    
    public final int preferredWidth() {
        Entry entry;
        int maxWidth = 0;
        for (int i = items.size() - 1; i >= 0; --i) {
            entry = (Entry) items.elementAt (i);
            // Keeps the widest entry, then adds both side margins and the scroll bar width.
            maxWidth = maxWidth > entry.getPreferredWidth() ? maxWidth : entry.getPreferredWidth();
        }
        maxWidth += marginLeft + marginRight + scrollBar.getBarWidth();
        return maxWidth;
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
