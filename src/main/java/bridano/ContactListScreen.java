package bridano;

/**
 * Choice screen listing the contact group names, followed by a default group
 * when it is missing and one extra entry.
 */
final class ContactListScreen
extends MenuListScreen {
    /**
     * Creates a new group-selection screen and populates the choice list with
     * the current group names.
     */
    public ContactListScreen(ScreenSwitcher ui, CommandHandler listener, int commandId, ObjectMap groups, String activeGroup) {
        super(ui, listener, commandId);
        this.setHeading(Strings.get(247));
        ObjectList groupKeys;
        String groupKey;
        int i;
        for(groupKeys = groups.keys(), i = 0; i < groupKeys.size(); ++i) {
            // Empty group names are skipped and never listed.
            if ((groupKey = (String)groupKeys.elementAt(i)).length() > 0) {
                this.addItem(new MenuItem(groupKey, LocalText.getIcon(32)));
            }
        }

        // "Contacts" is added when the map lacks that key, so it is always on offer.
        if (!groups.containsKey("Contacts")) {
            this.addItem(new MenuItem("Contacts", Strings.get(141), LocalText.getIcon(32)));
        }

        // The "..." entry always comes last.
        this.addItem(new MenuItem("...", Strings.get(248), LocalText.getIcon(32)));
        // An empty activeGroup selects "Contacts".
        this.setSelectedItem(this.indexOfLabel(activeGroup.length() > 0 ? activeGroup : "Contacts"));
    }
}
