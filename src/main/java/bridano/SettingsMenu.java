package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * The top-level settings list. Each entry opens a sub-form that is built fresh every time it is
 * chosen.
 */
final class SettingsMenu extends ChoiceScreen2 {
    private LoginScreen accountForm;
    private ConnectionForm connectionForm;
    private DisplaySettingsForm fontsForm;
    private SoundsForm soundsForm;
    private ContactsForm contactsForm;
    private ChatForm chatForm;
    private ThemeMenu languageForm;
    private OptionToggleForm inputForm;

    public SettingsMenu(ScreenSwitcher aShell) {
        super(aShell);
        // Marks the device active when this menu opens.
        Device.setActive(true);
        accountForm = null;
        connectionForm = null;
        fontsForm = null;
        soundsForm = null;
        contactsForm = null;
        chatForm = null;
        languageForm = null;
        inputForm = null;
        // Routes the select command 255 back to this menu's handleCommand.
        setListener(this, 255); 
        setHeading(Strings.get(44));
        buildMenu();
        // Starts with the first entry, "account", focused.
        setSelectedItem(0);
    } 

    private void buildMenu() {
        // The first argument is the key that handleCommand matches on. Changing a key here without
        // changing it there makes that entry do nothing.
        addItem(new MenuItem("account", Strings.get(344), LocalText.getImage(32)));
        addItem(new MenuItem("connection", Strings.get(345), LocalText.getImage(32)));
        addItem(new MenuItem("fonts", Strings.get(84), LocalText.getImage(32)));
        addItem(new MenuItem("sounds", Strings.get(89), LocalText.getImage(32)));
        addItem(new MenuItem("language", Strings.get(187), LocalText.getImage(32)));
        addItem(new MenuItem("contacts", Strings.get(141), LocalText.getImage(32)));
        addItem(new MenuItem("chat", Strings.get(143), LocalText.getImage(32)));
        addItem(new MenuItem("input", Strings.get(377), LocalText.getImage(32)));
    } 

    public final void handleCommand(int id) {
        if (id == 255) {
            // Compares the item's key string, not its displayed label, so it does not depend on
            // the language setting.
            String selectedItem = this.getSelectedLabel();
            if (selectedItem.equals("account")) {
                // A new form is built on every selection, so no state is kept between visits.
                // setParent is expected to give each form a screen to return to.
                accountForm = new LoginScreen(getDisplayHost(), "", true);
                accountForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("connection")) {
                connectionForm = new ConnectionForm(getDisplayHost());
                connectionForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("fonts")) {
                fontsForm = new DisplaySettingsForm(getDisplayHost());
                fontsForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("sounds")) {
                soundsForm = new SoundsForm(getDisplayHost());
                soundsForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("language")) {
                languageForm = new ThemeMenu(getDisplayHost());
                languageForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("contacts")) {
                contactsForm = new ContactsForm(getDisplayHost());
                contactsForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("chat")) {
                chatForm = new ChatForm(getDisplayHost());
                chatForm.setParent((Displayable) this);
            } 
            else if (selectedItem.equals("input")) {
                inputForm = new OptionToggleForm(getDisplayHost());
                inputForm.setParent((Displayable) this);
            }
        } 
        else
            super.handleCommand(id);
    } 

    public final void applyTheme() {
        // Items are cleared before the theme is applied and rebuilt afterwards, so the entries
        // pick up the new strings and images without being duplicated.
        clearItems();
        super.applyTheme();
       	buildMenu();
    } 

    public final void resetMenu() {
        // Old soft keys are removed before new ones are set, so the bindings are not added twice.
        clearSoftKey(225);
        clearSoftKey(224);
        setSoftKey(225, 5, 1);
        setSoftKey(224, 1, 2);
        applyTheme();
        // The heading is set again after applyTheme, so it is shown in the current language.
        setHeading(Strings.get(44));
    } 

}
