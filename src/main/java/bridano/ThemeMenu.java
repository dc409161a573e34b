/*
 * ThemeMenu lists each entry of the string bundle as a menu item, with its key as the value and
 * its mapped text as the label. Choosing an entry saves it as the language, reloads the strings,
 * refreshes the chat session and then leaves the screen.
 */
package bridano;

final class ThemeMenu extends MenuListScreen {
    public ThemeMenu(ScreenSwitcher displayLink) {
        super(displayLink);
        setListener(this, 255);
        setHeading(Strings.get(187));
        ObjectMap languages = Strings.getBundle();
        ObjectList keys = languages.keys();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            addItem(new MenuItem(key, (String) languages.get(key), LocalText.getIcon(32)));
        }
        // The current language is preselected by matching its label.
        setSelectedItem(indexOfLabel(Settings.language));
    }

    public final void handleCommand(int command) {
        if (command == 255) {
            String selection = getSelectedLabel();
            // An empty selection changes nothing.
            if (selection.length() > 0) {
                Settings.language = selection;
                Settings.saveSettings();
                // The strings are reloaded before the session refreshes its settings, commands and
                // menu, so those pick up the new language.
                Strings.load(Settings.language);
                AppController.chatSession.applySettings();
                AppController.chatSession.updateCommands();
                AppController.chatSession.settingsMenu.resetMenu();
                showPendingDisplay();
            }
        } else {
            super.handleCommand(command);
        }
    }
}
