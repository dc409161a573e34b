/*
 * A multi-choice option whose items are edited in an open menu. Confirming that menu copies the
 * items back, rebuilds the comma-joined summary of checked values and returns to the owner's
 * screen. Each change to the items or to the summary marks the owner dirty.
 */
package bridano;

final class ChoiceList extends OptionSelector {

    // Constructors
    
    public ChoiceList(Owner aOwner, String label) {
        super(aOwner, label);
    }

    /**
     * Inserts the item at the given position and shifts later items down, so index must lie
     * between 0 and the current size.
     */
    public final void addOption(int index, String valueID, String valueName, boolean selected) {
        items.insertElementAt(new MenuItem(valueID, valueName, selected), index);
        getOwner().markDirty();
    }
    
    /**
     * Maps each checkable item's label to its checked state as a Boolean, and leaves out items
     * that cannot be checked.
     */
    public final ObjectMap getSelectedValues() {
        ObjectMap values = new ObjectMap();
        
        for (int i = items.size() - 1; i >= 0; i--) {
            MenuItem delegate = (MenuItem) items.elementAt(i);
            if (delegate.isCheckable) {
                values.put(delegate.label, new Boolean(delegate.checked));
            } 
        } 
        return values;
    } 

    /**
     * Joins the values of checked items in list order with ", " and then strips the trailing
     * separator. For values a and b the loop yields "a, b, " and the summary becomes "a, b". With
     * nothing checked the summary is empty.
     */
    public final void updateSummary() {
        String vals = "";
        for (int i = 0; i < items.size(); i++) {
            MenuItem delegate = (MenuItem) items.elementAt(i);
            if (delegate.isCheckable && delegate.checked) {
                vals = vals + delegate.value + ", ";
            } 
        } 
        if (vals.length() > 2)
            vals = vals.substring(0, vals.length() - 2); 
        value = vals;
        getOwner().markDirty();
    } 

    public final void handleCommand(int command) {
        // 255 is the menu's own soft key (see createMenu). It takes the edited items back from
        // the open menu, refreshes the summary, returns to the owner's screen and then raises
        // command 12.
        if (command == 255) {
            this.items = activeMenu.getItems();
            
            updateSummary();       
            getOwner().getDisplayHost().show(getOwner().asDisplayable());
            fireAction(12);
        } 
        else
            super.handleCommand(command);
    } 
    
    /**
     * Kind 26 identifies this class; every other kind is passed to the superclass.
     */
    public final boolean isKind(int kind) {
        if (26 == kind) return true;
        return super.isKind(kind);
    }

    public final MenuListScreen createMenu() {
        MenuListScreen menu = super.createMenu();
        // Binds the confirm soft key 255, which handleCommand intercepts.
        menu.setSoftKey(255, 2, 1);
        return menu;
    }
    
}
