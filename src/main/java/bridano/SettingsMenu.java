/*
 * Top-level settings menu with eight entries, each keyed by a fixed id. Choosing an entry sends
 * command 255 to this object. handleCommand then builds a new screen for the selected id and tells
 * it to return here. applyTheme rebuilds the entries so they pick up the current strings and
 * icons, and resetMenu rebinds two soft keys before doing so.
 */
package bridano;

final class SettingsMenu extends MenuListScreen {
    private LoginScreen accountForm;
    private ConnectionForm connectionForm;
    private DisplaySettingsForm fontsForm;
    private PreferencesForm soundsForm;
    private OptionsScreen contactsForm;
    private SettingsScreen chatForm;
    private ThemeMenu languageForm;
    private OptionToggleForm inputForm;

    public SettingsMenu(ScreenSwitcher aShell) {
        super(aShell);
        accountForm = null;
        connectionForm = null;
        fontsForm = null;
        soundsForm = null;
        contactsForm = null;
        chatForm = null;
        languageForm = null;
        inputForm = null;
        // Menu selection reports command 255 to this object's own handleCommand.
        setListener(this, 255); 
        setHeading(Strings.get(44));
        buildMenu();
        setSelectedItem(0);
    } 

    /**
     * handleCommand matches the first argument of each MenuItem, so any entry added here needs a
     * branch there.
     */
    private void buildMenu() {
        addItem(new MenuItem("account", Strings.get(344), LocalText.getIcon(32)));
        addItem(new MenuItem("connection", Strings.get(345), LocalText.getIcon(32)));
        addItem(new MenuItem("fonts", Strings.get(84), LocalText.getIcon(32)));
        addItem(new MenuItem("sounds", Strings.get(89), LocalText.getIcon(32)));
        addItem(new MenuItem("language", Strings.get(187), LocalText.getIcon(32)));
        addItem(new MenuItem("contacts", Strings.get(141), LocalText.getIcon(32)));
        addItem(new MenuItem("chat", Strings.get(143), LocalText.getIcon(32)));
        addItem(new MenuItem("input", Strings.get(377), LocalText.getIcon(32)));
    } 

    public final void handleCommand(int id) {
        if (id == 255) {
            // The string compared below is matched against the ids given to the MenuItems in
            // buildMenu.
            String selectedItem = this.getSelectedLabel();
            if (selectedItem.equals("account")) {
                // A new form is built on every selection, so no state is kept between visits.
                // setPendingDisplayable gives each form a screen to return to.
                accountForm = new LoginScreen(getDisplayHost(), "", true);
                accountForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("connection")) {
                connectionForm = new ConnectionForm(getDisplayHost());
                connectionForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("fonts")) {
                fontsForm = new DisplaySettingsForm(getDisplayHost());
                fontsForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("sounds")) {
                soundsForm = new PreferencesForm(getDisplayHost());
                soundsForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("language")) {
                languageForm = new ThemeMenu(getDisplayHost());
                languageForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("contacts")) {
                contactsForm = new OptionsScreen(getDisplayHost());
                contactsForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("chat")) {
                chatForm = new SettingsScreen(getDisplayHost());
                chatForm.setPendingDisplayable(this);
            } 
            else if (selectedItem.equals("input")) {
                inputForm = new OptionToggleForm(getDisplayHost());
                inputForm.setPendingDisplayable(this);
            }
        } 
        else
            super.handleCommand(id);
    } 

    public final void applyTheme() {
        // Items are cleared first so that rebuilding does not add a second set, and they are built
        // after the theme is applied.
        clearItems();
        super.applyTheme();
       	buildMenu();
    } 

    public final void resetMenu() {
        // Soft keys 225 and 224 are cleared before being bound again, then the menu is rebuilt and
        // the heading reset.
        clearSoftKey(225);
        clearSoftKey(224);
        setSoftKey(225, 5, 1);
        setSoftKey(224, 1, 2);
        applyTheme();
        setHeading(Strings.get(44));
    } 

}
