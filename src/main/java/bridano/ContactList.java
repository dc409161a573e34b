/*
 * A list of contact rows kept in sorted order, with an optional detail panel shown below it.
 * Contacts are found by their text, and new rows are placed by a binary search over the contact
 * comparison. Each insert or removal shifts focus so that the same row stays focused. When
 * expanded, the list gives up the panel's height, and painting, keys and pointer actions are split
 * between the list and the panel. The panel is built on first use.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class ContactList extends Panel {

    private boolean expanded;
    /**
     * Height of the detail area: the panel's content height plus one for the divider line drawn
     * above it.
     */
    private int detailHeight;
    private EditableTextItem detailPanel;
    private TextLabelItem hintField;
    /**
     * Passed to each new row as attributes 1, 4 and 5.
     */
    private int maxHeight;
    /**
     * The whole height given to the last setSize; while expanded, the list's own height is this
     * less detailHeight.
     */
    private int fullHeight;
    /**
     * Set when the pointer lands in the detail area, and cleared when it lands on the list or when
     * the panel collapses. It decides whether keys other than the listed navigation keys go to the
     * panel.
     */
    private boolean detailFocused;

    public ContactList(Owner aOwner, int width, int height, int aMaxHeight) {
        super(aOwner, width, height);
        setFocusable(true);
        expanded = false;
        detailHeight = 0;
        detailFocused = false;
        focusable = true;
        fullHeight = height;
        setFont(ColorUtil.getFont(Settings.rosterFontSize));
        maxHeight = aMaxHeight;
        setBackColor(0xFFFFFF);
        setBorderColor(0x000000);
        setSelectionColor(0xD6D9E5);
        setForeColor(0x000000);
        setWrapAll(true);
        new ChoiceBar(this, null);
        hintField = new TextLabelItem(this, "", ColorUtil.getFont(8), 1);
        // Grey text.
        hintField.setAllColors(10066329);
    } 

    /**
     * The detail area is drawn below the list's own height, so it starts at y = height.
     */
    public final void paintContent(GraphicsWrapper d, boolean isFocused) {
        d.setColor(backColor);
        d.fillRect(0, 0, width, height);
        
        // The background image is drawn centred before the items are painted on top of
        // it.
        if (Settings.showBackground && (LocalText.getIcon(55) != null)) {
            d.drawImage(LocalText.getIcon(55), width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } 
        
        super.paintContent(d, isFocused);
        if (expanded) {
            d.setColor(getBackColor());
            d.fillRect(0, height, width, detailHeight);
            d.setColor(dividerColor);
            d.setStrokeStyle(Graphics.SOLID);
            d.drawLine(0, height, width - 1, height);
            // Saves the translation, then moves the origin so the panel is centred in the detail
            // area; a 30-pixel area and a 20-pixel panel put its top at height + 1 + 5.
            int xPos = d.getTranslateX(), yPos = d.getTranslateY();
            d.translate(marginLeft, height + 1 + 
                (detailHeight - detailPanel.getContentHeight()) / 2);
            detailPanel.paintContent(d, (isFocused && detailFocused));
            // Translating by the difference brings the origin back to the saved position.
            d.translate(xPos - d.getTranslateX(), yPos - d.getTranslateY());
            
            if (isFocused && detailFocused) {
                d.setStrokeStyle(Graphics.SOLID);
                d.setColor(0x2255BB);
                // Two rectangles, each inset one pixel more than the last, make a two-pixel focus
                // frame.
                for (int i = 0; i < 2; i++) {
                    d.drawRect(i, height + i, width - i * 2 - 1, detailHeight - i * 2 - 1);
                } 
            } 
        } 
    } 

    /**
     * The listed keys always go to the list. Any other key goes to the detail panel while it
     * exists and has focus, and otherwise to the list as well.
     */
    public final void handleKey(int key) {
        if (key == 1 || key == 6 || key == 2  || key == 5  || 
            key == 8 || 
            key == -13 || key == -6 || key == -7) {
            super.handleKey(key);
        }
        else if ((detailPanel != null) && detailFocused) {
            detailPanel.handleKey(key);
        }
        else 
            super.handleKey(key);
    } 

    /**
     * Repeated keys are split between the list and the panel in the same way as in handleKey.
     */
    public final void handleKeyRepeat(int key) {
        if (key == 1 || key == 6 || key == 2  || key == 5  || 
            key == 8 || 
            key == -13 || key == -6 || key == -7) {
            super.handleKeyRepeat(key);
        } 
        else if ((detailPanel != null) && detailFocused) {
            detailPanel.handleKeyRepeat(key);
        }
        else 
            super.handleKeyRepeat(key);
    } 
    
    /**
     * Linear search for the first row whose contact text equals id; rows that are not contact rows
     * are skipped, and -1 means no match. id must not be null.
     */
    private int indexOf(String id) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ItemData c = itemAt(i);
            if ((c != null) && id.equals(c.text))
                return i; 
        } 
        return -1;
    } 
    
    public final int indexOfContact(ItemData c) {
        return indexOf(c.text);
    } 

    /**
     * Returns the contact behind a kind-9 row, or null for any other kind of row.
     */
    private ItemData itemAt(int index) {
        ScreenItem item = (ScreenItem) items.elementAt(index);
        if (item.isKind(9)) return ((ChatItem) item).getItem();
        return null;
    } 

    public final ItemData getSelectedContact() {
        int i = findFocusedIndex();
        if (i >= 0)
            return itemAt(i);
        return null;
    } 

    /**
     * Unlike getSelectedContact, this also returns the entry of a focused kind-8 row.
     */
    public final ItemData getCurrentContact() {
        int i = findFocusedIndex();
        if (i >= 0) {
            ScreenItem item = (ScreenItem) items.elementAt(i);
            if (item.isKind(9)) {
                return ((ChatItem) item).getItem();
            } 
            else if (item.isKind(8)) {
                return ((SubtitleItem) item).getEntry();
            } 
        }
        return null;
    } 
    
    /**
     * Returns 0 when status sorting is off. Otherwise expanded contacts, then selected ones, count
     * as greater than the rest, and two contacts that share the flag compare equal. Failing those,
     * levels 4 and 5 count as 1 and 3, level 0 is least, and a lower level is greater. Levels 1
     * and 3 give 3 - 1 = 2, so the level-1 contact is greater.
     */
    private static int compareContacts(ItemData c1, ItemData c2) {

	int status1 = c1.level, status2 = c2.level;
	
        if (status1 == 4) status1 = 1;
        if (status1 == 5) status1 = 3;

        if (status2 == 4) status2 = 1;
        if (status2 == 5) status2 = 3;

        if (!Settings.sortStatus) 
            return 0;

        if (c1.expanded && !c2.expanded) 
            return 1;
        else if (!c1.expanded && c2.expanded)
            return -1;
        else if (c1.expanded && c2.expanded) 
            return 0;
        
        if (c1.selected && !c2.selected) 
            return 1;
        else if (!c1.selected && c2.selected)
            return -1;
        else if (c1.selected && c2.selected) 
            return 0;
        
        if (status1 == status2)
            return 0; 
        else if (status1 == 0)
            return -1; 
        else if (status2 == 0)
            return 1; 
        
        return status2 - status1;
    } 
    
    /**
     * Turns the comparison into a strict 1 or -1. It gives 1 when contact is greater, or when the
     * two compare equal and its lower-cased author sorts at or before the other's; otherwise it
     * gives -1.
     */
    private int compareByName(ItemData c1, ItemData c2) {
        int cmp;
        if ((cmp = compareContacts(c1, c2)) > 0) 
            return 1;
        else if ((cmp == 0) &&
                (c1.author.toLowerCase().compareTo(c2.author.toLowerCase()) <= 0))
            return 1;
        return -1;
    } 
    
    /**
     * Contacts that compare greater sit nearer the top. When the new contact beats the probed row,
     * right moves down to that row; otherwise left moves up. With 4 rows it probes row 2 (beaten,
     * so right = 2), then row 1 (not beaten, so left = 1), and stops because the bounds are
     * adjacent. The final check on row 1 then places it at 2. A non-contact row counts as not
     * beaten.
     */
    private int findInsertIndex(ItemData contact) {
        int left = 0, right = 0;
        ItemData c;

        if ((right = items.size()) == 0) 
            return 0; 

        do {
            int itemIndex = (right + left) / 2;
            
            if ((c = itemAt(itemIndex)) != null && compareByName(contact, c) > 0) {
                right = itemIndex;
            } 
            else 
                left = itemIndex;
        } 
        while (Math.abs(left - right) > 1);
        
        c = itemAt(left);
        
        if (c != null && compareByName(contact, c) > 0) {
            return left;
        } 
        else 
            return left + 1;
    } 

    /**
     * Each row gets maxHeight as attributes 1, 4 and 5. Inserting at or above the focused row
     * moves focus down one so the same row stays focused; with focus on 3 and an insert at 1, row
     * 4 is refocused.
     */
    private void insertContact(int index, ItemData contact) {
        int focusedIndex = findFocusedIndex();
        ChatItem chatItem = new ChatItem(this, contact);
        
        chatItem.putAttr(1, maxHeight);
        chatItem.putAttr(4, maxHeight);
        chatItem.putAttr(5, maxHeight);
        insertItem(index, chatItem);
        if (index <= focusedIndex && focusedIndex >= 0)
            focusItem(focusedIndex + 1, false);
    } 
    
    public final void addContact(ItemData contact) {
        int index = findInsertIndex(contact);
        insertContact(index, contact);
    } 
    
    /**
     * The row is looked up by the contact's text, and a contact without a row changes nothing.
     */
    public final void removeContact(ItemData contact) {
        int focusedIndex = findFocusedIndex();
        int index = indexOfContact(contact);
        if (index >= 0) 
            removeItem(index); 
        // The same adjustment in the other direction, when a row was removed. Focus on row 0 is
        // left alone. When the focused row itself is removed, the second argument is true.
        if (index >= 0 && index <= focusedIndex && focusedIndex > 0)
            focusItem(focusedIndex - 1, index == focusedIndex);
    } 

    /**
     * Same as removeContact, but the row is found by the given text.
     */
    public final void removeContactByName(String name) {
        int focusedIndex = findFocusedIndex();
        int index = indexOf(name);
        if (index >= 0) 
            removeItem(index); 
        if (index >= 0 && index <= focusedIndex && focusedIndex > 0)
            focusItem(focusedIndex - 1, index == focusedIndex);
    } 

    /**
     * Moves a contact to its sorted place by removing its row and inserting a new one. The contact
     * that was selected before is then looked up again by text, since its index may have shifted,
     * and refocused. A contact without a row is simply inserted.
     */
    public final void replaceContact(ItemData contact) {
        ItemData oldSelected = getSelectedContact();
        int index = indexOfContact(contact);
        if (index >= 0) 
            removeItem(index); 
        
        int newIndex = findInsertIndex(contact);
        ChatItem chatItem = new ChatItem(this, contact);
        
        chatItem.putAttr(1, maxHeight);
        chatItem.putAttr(4, maxHeight);
        chatItem.putAttr(5, maxHeight);
        insertItem(newIndex, chatItem);

        int selIndex = -1;
        if (oldSelected != null && (selIndex = indexOfContact(oldSelected)) >= 0)
            focusItem(selIndex, false);
    } 
    
    /**
     * The panel is sized to the visible area and its height refreshed, and the list keeps what
     * remains while expanded. For example, 200 pixels with a 41-pixel detail area leave the list
     * 159.
     */
    public final void setSize(int width, int height) {
        fullHeight = height;
        if (detailPanel != null) {
            detailPanel.setSize(getVisibleBreadth(), getVisibleLength() );
            detailHeight = detailPanel.getContentHeight() + 1;        
        } 
        super.setSize(width, height - (expanded ? detailHeight : 0));
    } 

    /**
     * Only a real change of state resizes the list and sends the panel command 15 on expand or 16
     * on collapse; collapsing also clears the panel's text. Setting the same state again only
     * makes sure the panel exists.
     */
    public final void setExpanded(boolean aState) {
    	int command;
    	
        boolean oldState = expanded;
        if (detailPanel == null) {
            createDetail();
        } 
        expanded = aState;
        if (!expanded) detailFocused = false;

        if (!oldState && aState) {
            setSize(width, fullHeight); 
            command = 15;
        }
        else if (oldState && !aState) {
            setSize(width, fullHeight); 
            detailPanel.setText("");
            command = 16;
        }
        else 
            return;
        
        detailPanel.handleCommand(command);
        markDirty();
    } 
    
    /**
     * While expanded, a point below the list belongs to the detail area. Inside it the panel takes
     * focus, and actions 9, 10 and 11 become select, press and release, with y taken relative to
     * the area. A point below the list is never passed to the list, even past the area. A point on
     * the list takes focus away from the panel.
     */
    public final void handlePointerAction(int action, int x, int y) {
        if (expanded) {
            if (y > height) {
                if (y - height <= detailHeight) {
                    detailFocused = true;
                    int pointerY = y - height;
                    if (action == 9) {
                        detailPanel.select(x, pointerY);
                    } 
                    else if (action == 10) {
                        detailPanel.press(x, pointerY);
                    } 
                    else if (action == 11) {
                        detailPanel.release(x, pointerY);
                    } 
                } 
                return;
            } 
            detailFocused = false;
        } 
        
        super.handlePointerAction(action, x, y);
    } 

    public final EditableTextItem getDetail() {
        if (detailPanel == null) {
            createDetail();
        } 
        
        return detailPanel;
    } 
    
    public final boolean isKind(int kind) {
        if (17 == kind) return true;
        return super.isKind(kind);
    } 

    /**
     * The panel's borders and gradient take the list's background colour, and detailHeight is set
     * from its content height plus one for the divider.
     */
    private void createDetail() {
        detailPanel = new EditableTextItem(getOwner(), "", "", 4);
        detailPanel.setBorderColor(getBackColor());
        detailPanel.setSelectedBorderColor(getBackColor());
        detailPanel.setGradientColor(getBackColor());
        detailPanel.setFont(ColorUtil.getFont(Settings.rosterFontSize));
        detailPanel.setImage(LocalText.getIcon(34));
        detailHeight = detailPanel.getContentHeight() + 1;
    }
    
    public final boolean isExpanded() {
    	return expanded;
    }
}
