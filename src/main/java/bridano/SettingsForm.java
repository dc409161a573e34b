/*
 * SettingsForm builds one row per AccountSettings entry, with the username and the password as the
 * two cells, under a header row in a segmented scroll list. The ok, cancel and row commands, and
 * any command whose id matches a primary menu entry, are passed to the navigator. Everything else
 * goes to the base screen.
 */
package bridano;

/**
 * Two-column table of account usernames and passwords with a header row; column widths come from
 * the columnWidths list.
 */
final class SettingsForm extends TalkScreen {
    private ObjectList columnWidths;
    private PercentBarItem header;
    private SegmentedScrollList list;
    private CommandHandler navigator;
    private int okCode;
    private int cancelCode;
    private int rowCommand;

    public SettingsForm(ScreenSwitcher displayLink, ObjectList items, CommandHandler navigator, int okCode, int cancelCode, int rowCommand) {
        super(displayLink);
        this.columnWidths = new ObjectList();
        this.navigator = navigator;
        this.rowCommand = rowCommand;
        // The same width list is given to the header and to every row, so their columns line up.
        this.columnWidths.addElement(new Integer(40));
        this.columnWidths.addElement(new Integer(60));
        ObjectList titles = new ObjectList();
        titles.addElement(Strings.get(412));
        titles.addElement(Strings.get(392));
        this.header = new PercentBarItem(this, titles, this.columnWidths);
        // The list fills the screen height left after the title and the soft keys.
        this.list = new SegmentedScrollList(this, getWidth(), getHeight() - this.titleLabel.getContentHeight() - this.softKeys.getContentHeight(), this.columnWidths, this.header);
        // The segmented list replaces the default content list, and the header is passed to it.
        this.contentList = this.list;
        this.contentList.setFocusable(true);
        this.okCode = okCode;
        this.cancelCode = cancelCode;
        setSoftKey(this.okCode, 43, 1);
        setSoftKey(this.cancelCode, 170, 3);
        this.contentList.setWrapAll(true);
        setHeading(Strings.get(390));
        for (int i = 0; i < items.size(); i++) {
            AccountSettings account = (AccountSettings) items.elementAt(i);
            ObjectList line = new ObjectList();
            line.addElement(account.username);
            line.addElement(account.password);
            addRow(line);
        }
        // The first row is selected when the form opens.
        setSelectedItem(0);
    }

    public final void addRow(ObjectList row) {
        PercentBarItem line = new PercentBarItem(this, row, this.columnWidths);
        // A zero rowCommand binds no keys; otherwise keys 1, 4 and 5 on each row send the row command.
        if (this.rowCommand != 0) {
            line.putAttr(1, this.rowCommand);
        }
        if (this.rowCommand != 0) {
            line.putAttr(4, this.rowCommand);
        }
        if (this.rowCommand != 0) {
            line.putAttr(5, this.rowCommand);
        }
        // The row goes through the base appendItem.
        super.appendItem(line);
    }

    public final FrameBox getPrimaryMenu() {
        return this.primaryMenu;
    }

    public final void handleCommand(int command) {
        // Ok, cancel and row commands go straight to the navigator.
        if (command == this.okCode || command == this.cancelCode || command == this.rowCommand) {
            this.navigator.handleCommand(command);
            return;
        }
        // forward commands that belong to the menu entries
        for (int i = this.primaryMenu.getItemCount() - 1; i >= 0; i--) {
            Entry entry = (Entry) this.primaryMenu.getItem(i);
            // Null entries are skipped, and the first matching entry, scanning from the end,
            // forwards the command once.
            if (entry != null && entry.getId() == command) {
                this.navigator.handleCommand(command);
                return;
            }
        }
        super.handleCommand(command);
    }
}
