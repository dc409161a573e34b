/*
 * Lists the saved server names from Settings.discoServers and lets the user add or delete them
 * through commands. The left soft key builds a menu, 254 opens a text box, 252 and 251 confirm or
 * cancel it, and 253 deletes the selected row. Each change to the list is mirrored in the map and
 * saved at once.
 */
package bridano;

final class HistoryScreen
        extends MenuListScreen
{
    private LimitedTextBox editor;

    public HistoryScreen(ScreenSwitcher screens, CommandHandler handler, int cmdOk)
    {
        super(screens);
        setListener(handler, cmdOk);
        setHeading(Strings.get(297));
        setSoftKey(255, 43, 1);
        // Populate list with history of servers.
        ObjectList items = Settings.discoServers.keys();
        for (int i = 0; i < items.size(); ++i)
        {
            String server = (String) items.elementAt(i);
            addItem(new MenuItem(server, LocalText.getIcon(32)));
        }
        setSelectedItem(0);
    }


    public final void handleCommand(int cmd)
    {
        if (cmd == 255)
        {
            // Left soft key.
            primaryMenu.clearItems();
            // The entry that sends the list's response command for the selected row is only offered
            // when the current row has a label; an empty list gets only the add entry.
            if (getSelectedLabel().length() > 0)
                primaryMenu.addItemById(responseCommand, 372, 49);
            primaryMenu.addItemById(254, 298, 50);
            if (getSelectedLabel().length() > 0)
            {
                primaryMenu.addItemById(253, 149, 51);
            }
            setMenuVisibleAt(true, 0);
        }
        else if (cmd == 254)
        {
            // Add new server.
            editor = new LimitedTextBox(this, getDisplayHost(), Strings.get(298), "");
            editor.addCommandByKey(252, 6, 4); // OK.
            editor.addCommandByKey(251, 4, 2); // Cancel.
            editor.onShown(this);
        }
        else if (cmd == 251)
        {
            // Cancel.
            getDisplayHost().show(this);
        }
        else if (cmd == 252)
        {
            // OK.
            String newServer = editor.getString();
            // Empty input leaves the editor showing; a name already in the map is not added again,
            // but the list is still shown.
            if (newServer.length() > 0)
            {
                if (!Settings.discoServers.containsKey(newServer))
                {
                    addItem(new MenuItem(newServer, LocalText.getIcon(32)));
                    Settings.discoServers.put(newServer, "");
                    Settings.saveSettings();
                    // The new row was appended last, so it becomes the selection.
                    setSelectedItem(getItemCount()-1);
                }
                getDisplayHost().show(this);
            }
        }
        else if (cmd == 253)
        {
            // Delete.
            String server = getSelectedLabel();
            if (server.length() > 0 && Settings.discoServers.containsKey(server))
            {
                // The row is found by its label, and the map and settings change only if a
                // matching row exists.
                int ind = indexOfLabel(server);
                if (ind >= 0) {
                    removeItemAt(ind);
                    Settings.discoServers.remove(server);
                    Settings.saveSettings();
                }
            }
        }
        else
        {
            super.handleCommand(cmd);
        }
    }
}
