package bridano;

/**
 * Generic single-choice list screen for small sets of {@link Contact} entries.
 *
 * <p>The screen keeps the item presentation generic while still invoking the
 * owner-specific callback when the user confirms or cancels the current
 * selection.
 */
final class ItemListScreen
extends TalkScreen {
    /** Listener notified about OK or cancel selections. */
    private CommandHandler callback;

    /** Command id treated as the affirmative action. */
    private int okKey;

    /** Command id treated as cancel. */
    private int cancelKey;

    /**
     * Creates a reusable single-select list dialog populated from
     * {@link Contact} entries.
     */
    public ItemListScreen(ScreenSwitcher ui, ObjectList items, int selectedIndex, CommandHandler listener, int okCommand, int cancelCommand) {
        super(ui);
        this.setHeading(Strings.get(408));
        // Wrapping is enabled for all content items.
        this.contentList.setWrapAll(true);
        this.callback = listener;
        this.okKey = okCommand;
        this.cancelKey = cancelCommand;
        this.setSoftKey(this.okKey, 2, 1);
        this.setSoftKey(this.cancelKey, 4, 2);

        for(int i = 0; i < items.size(); ++i) {
            Contact contact = (Contact)items.elementAt(i);
            SpriteImage image = null;
            // Icons are loaded only when images are enabled and the contact names an icon file.
            if (!AppState.imagesDisabled && contact.icon.length() > 0) {
                image = SpriteImage.fromResource(new StringBuffer().append(DeviceUtil.getPathSeparator()).append(contact.icon).toString());
            }

            TextPanel entry;
            (entry = new TextPanel(this, "", image == null ? contact.name : "", image)).setShowBorder(false);
            entry.setHighlighted(true);
            entry.setNoBackground(true);
            // Keys 1, 4 and 5 on an entry all map to the OK command.
            entry.putAttr(1, this.okKey);
            entry.putAttr(4, this.okKey);
            entry.putAttr(5, this.okKey);
            this.appendItem(entry);
        }

        // selectedIndex is passed through to setSelectedItem() as given.
        this.setSelectedItem(selectedIndex);
    }

    /**
     * Notifies the caller about affirmative actions or the cancel command.
     */
    public final void handleCommand(int commandId) {
        // The screen is not dismissed here; the listener must close it.
        if (commandId == this.okKey || commandId == this.cancelKey) {
            this.callback.handleCommand(commandId);
        } else {
            super.handleCommand(commandId);
        }

    }

}
