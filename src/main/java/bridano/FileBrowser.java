/*
 * FileBrowser lets the user walk the device's file system as a menu. The top level lists the
 * roots, and each item's value is the entry's full path. Choosing an item whose value is empty or
 * ends in "/" lists that location in the same screen. The back key is passed on to the navigator.
 */
package bridano;

final class FileBrowser extends MenuListScreen {
    private CommandHandler navigator;
    private int backKey;
    private boolean dirsOnly;

    public FileBrowser(ScreenSwitcher displayLink, String path, String currentValue, boolean dirsOnly, CommandHandler navigator, int backKey, int backIcon) {
        super(displayLink);
        this.navigator = navigator;
        this.backKey = backKey;
        this.dirsOnly = dirsOnly;
        setListener(this, 255);
        setSoftKey(backKey, backIcon, 1);
        setSoftKey(224, 4, 2);
        populate(path, currentValue, dirsOnly, true);
    }

    /**
     * An empty path lists the roots. If listing fails and allowRetry is set, it falls back to the
     * roots, and only a failure there too stops with the error footer.
     */
    private void populate(String path, String currentValue, boolean dirsOnly, boolean allowRetry) {
        int selected;
        clearItems();
        setFooter("");
        ObjectList entries = new ObjectList();
        if (path.length() == 0) {
            setHeading(Strings.get(433));
        } else {
            setHeading(path);
        }
        // a non-zero result means the listing failed
        int error = path.length() == 0 ? DeviceUtil.listRoots(entries) : DeviceUtil.listDirectory(path, entries);
        if (error != 0) {
            if (allowRetry) {
                path = "";
                // The path was just cleared, so this always sets the roots heading.
                if (path.length() == 0) {
                    setHeading(Strings.get(433));
                } else {
                    setHeading(path);
                }
                if (DeviceUtil.listRoots(entries) != 0) {
                    setFooter(Strings.get(434));
                    return;
                }
            } else {
                // Without retry, the error footer is shown, but the ".." item and any entries
                // already collected are still added below.
                setFooter(Strings.get(434));
            }
        }
        if (path.length() > 0) {
            // The ".." item carries the parent path, so choosing it goes up one level.
            addItem(new MenuItem(ColorUtil.parentPath(path), ".."));
        }
        for (int i = 0; i < entries.size(); i++) {
            String name = (String) entries.elementAt(i);
            // Names ending in "/" are directories. With dirsOnly set, all other names are skipped.
            if (!dirsOnly || name.endsWith("/")) {
                addItem(new MenuItem(new StringBuffer().append(path).append(name).toString(), name));
            }
        }
        if (currentValue.length() > 0) {
            selected = indexOfValue(currentValue);
        } else {
            selected = 0;
        }
        // If currentValue is not in the list, selection falls back to the first item.
        if (selected < 0) {
            selected = 0;
        }
        setSelectedItem(selected);
        repaint();
    }

    public final void handleCommand(int command) {
        if (command == 255) {
            String selection = getSelectedLabel();
            // Files are ignored here. Retry is off, so a directory that fails to list shows the
            // error footer instead of jumping back to the roots.
            if (selection.length() == 0 || selection.endsWith("/")) {
                populate(selection, "", this.dirsOnly, false);
            }
        } else if (command == this.backKey) {
            this.navigator.handleCommand(this.backKey);
        } else {
            super.handleCommand(command);
        }
    }
}
