/*
 * Builds a screen of four OptionSelector items for the default, roster, chat and menu font sizes,
 * each offering the same three choices labelled by Strings 239, 240 and 241, which stand for
 * stored sizes 8, 0 and 16. The constructor turns each current Settings size into its label and
 * sets it as that selector's value. handleCommand reverses the mapping when command 255 arrives,
 * then saves the settings, reloads fonts and re-applies the chat theme. Command 254 leaves without
 * writing anything, and other commands go to TalkScreen.
 */
package bridano;

final class DisplaySettingsForm extends TalkScreen {
    private OptionSelector rosterFontSelector;
    private OptionSelector chatFontSelector;
    private OptionSelector defaultFontSelector;
    private OptionSelector menuFontSelector;

    public DisplaySettingsForm(ScreenSwitcher switcher) {
        super(switcher);
        setHeading(Strings.get(84));
        // Registers the two soft-key commands that handleCommand checks: 255 applies and saves,
        // 254 returns without saving.
        setSoftKey(255, 6, 1);
        setSoftKey(254, 4, 2);
        defaultFontSelector = new OptionSelector(this, Strings.get(85));
        defaultFontSelector.addItem(Strings.get(239), LocalText.getIcon(32));
        defaultFontSelector.addItem(Strings.get(240), LocalText.getIcon(32));
        defaultFontSelector.addItem(Strings.get(241), LocalText.getIcon(32));
        String str = "";
        int i = 0;
        // Maps the stored size to its label: 8 gives Strings 239, 0 gives 240 and 16 gives 241.
        // Any other size leaves str empty, so the selector gets an empty value. The same mapping
        // is repeated below for the roster, chat and menu sizes.
        if (Settings.defaultFontSize == 8) {
            i = 239;
            str = Strings.get(i);
        } else if (Settings.defaultFontSize == 0) {
            i = 240;
            str = Strings.get(i);
        } else if (Settings.defaultFontSize == 16) {
            i = 241;
            str = Strings.get(i);
        }
        // setValue keeps the text as the selector's value and looks for an item whose value equals
        // it, storing -1 as the selected index when none does.
        defaultFontSelector.setValue(str);
        appendItem(defaultFontSelector);
        rosterFontSelector = new OptionSelector(this, Strings.get(86));
        rosterFontSelector.addItem(Strings.get(239), LocalText.getIcon(32));
        rosterFontSelector.addItem(Strings.get(240), LocalText.getIcon(32));
        rosterFontSelector.addItem(Strings.get(241), LocalText.getIcon(32));
        str = "";
        i = 0;
        if (Settings.rosterFontSize == 8) {
            i = 239;
            str = Strings.get(i);
        } else if (Settings.rosterFontSize == 0) {
            i = 240;
            str = Strings.get(i);
        } else if (Settings.rosterFontSize == 16) {
            i = 241;
            str = Strings.get(i);
        }
        rosterFontSelector.setValue(str);
        appendItem(rosterFontSelector);
        chatFontSelector = new OptionSelector(this, Strings.get(87));
        chatFontSelector.addItem(Strings.get(239), LocalText.getIcon(32));
        chatFontSelector.addItem(Strings.get(240), LocalText.getIcon(32));
        chatFontSelector.addItem(Strings.get(241), LocalText.getIcon(32));
        str = "";
        i = 0;
        if (Settings.chatFontSize == 8){
            i = 239;
            str = Strings.get(i);
        } else if (Settings.chatFontSize == 0) {
            i = 240;
            str = Strings.get(i);
        } else if (Settings.chatFontSize == 16) {
            i = 241;
            str = Strings.get(i);
        }
        chatFontSelector.setValue(str);
        appendItem(chatFontSelector);
        menuFontSelector = new OptionSelector(this, Strings.get(88));
        menuFontSelector.addItem(Strings.get(239), LocalText.getIcon(32));
        menuFontSelector.addItem(Strings.get(240), LocalText.getIcon(32));
        menuFontSelector.addItem(Strings.get(241), LocalText.getIcon(32));
        str = "";
        i = 0;
        if (Settings.menuFontSize == 8) {
            i = 239;
            str = Strings.get(i);
        } else if (Settings.menuFontSize == 0) {
            i = 240;
            str = Strings.get(i);
        } else if (Settings.menuFontSize == 16) {
            i = 241;
            str = Strings.get(i);
        }
        menuFontSelector.setValue(str);
        appendItem(menuFontSelector);
        // Puts focus on the first selector, the default font size.
        setSelectedItem(0);
    }

    public final void handleCommand(int command) {
        if (command == 255) {
            // Reverses the constructor's mapping by comparing the selector's current value with
            // the three labels; a value equal to Strings 241, for example, stores 16. A value
            // matching none of them leaves that Settings field unchanged, and the same holds for
            // the three blocks below.
            String str = defaultFontSelector.getValue();
            int size = 0;
            if (str.equals(Strings.get(239))) {
                size = 8;
                Settings.defaultFontSize = size;
            } else if (str.equals(Strings.get(240))) {
                size = 0;
                Settings.defaultFontSize = size;
            } else if (str.equals(Strings.get(241))) {
                size = 16;
                Settings.defaultFontSize = size;
            }
            str = rosterFontSelector.getValue();
            size = 0;
            if (str.equals(Strings.get(239))) {
                size = 8;
                Settings.rosterFontSize = size;
            } else if (str.equals(Strings.get(240))) {
                size = 0;
                Settings.rosterFontSize = size;
            } else if (str.equals(Strings.get(241))) {
                size = 16;
                Settings.rosterFontSize = size;
            }
            str = chatFontSelector.getValue();
            size = 0;
            if (str.equals(Strings.get(239))) {
                size = 8;
                Settings.chatFontSize = size;
            } else if (str.equals(Strings.get(240))) {
                size = 0;
                Settings.chatFontSize = size;
            } else if (str.equals(Strings.get(241))) {
                size = 16;
                Settings.chatFontSize = size;
            }
            str = menuFontSelector.getValue();
            size = 0;
            if (str.equals(Strings.get(239))) {
                size = 8;
                Settings.menuFontSize = size;
            } else if (str.equals(Strings.get(240))) {
                size = 0;
                Settings.menuFontSize = size;
            } else if (str.equals(Strings.get(241))) {
                size = 16;
                Settings.menuFontSize = size;
            }
            // Settings are saved first and fonts reloaded next, so applyTheme on the chat session
            // runs only after the fonts have been reloaded.
            Settings.saveSettings();
            AppController.instance.reloadFonts();
            AppController.instance.chatSession.applyTheme();
            showPendingDisplay();
        } else if (command == 254) {
            // Cancel path: the selectors' choices are dropped and Settings keeps its old sizes.
            showPendingDisplay();
        } else {
            super.handleCommand(command);
        }
    }
}
