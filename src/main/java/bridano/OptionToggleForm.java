/*
 * Shows two InfoPopup toggles preset from Settings.additionalImages and Settings.keypadNavigation.
 * Command 255 copies their isSelected states back and saves before returning to the pending
 * display; 254 returns without saving, and any other command goes to TalkScreen.
 */
package bridano;

final class OptionToggleForm extends TalkScreen {
    private InfoPopup additionalImagesToggle;
    private InfoPopup keypadNavigationToggle;

    public OptionToggleForm(ScreenSwitcher s) {
        super(s);
        setHeading(Strings.get(377));
        setSoftKey(255, 6, 1);
        setSoftKey(254, 4, 2);
        additionalImagesToggle = new InfoPopup(this, Strings.get(414), Settings.additionalImages);
        appendItem(additionalImagesToggle);
        keypadNavigationToggle = new InfoPopup(this, Strings.get(366), Settings.keypadNavigation);
        appendItem(keypadNavigationToggle);
        setSelectedItem(0);
    }

    public final void handleCommand(int command) {
        if (command == 255) {
            Settings.additionalImages = additionalImagesToggle.isSelected();
            Settings.keypadNavigation = keypadNavigationToggle.isSelected();
            Settings.saveSettings();
            showPendingDisplay();
        } else if (command == 254) {
            showPendingDisplay();
        } else {
            super.handleCommand(command);
        }
    }
}
