/*
 * Shows the sign-in or registration form, checks the entered account, password and phone, and
 * stores them in Settings. The constructor picks the soft keys, creates the items and calls
 * buildForm, which appends them in an order the validation code relies on through fixed item
 * indices. handleCommand dispatches the commands: both submit codes validate field by field,
 * stopping at the first failure with a red hint, then copy the fields into Settings; other codes
 * open the connection form or about screen, rebuild the form after a service change, refresh the
 * phone hint or exit.
 */
package bridano;

final class LoginScreen extends TalkScreen
{

    String serviceName;
    private ConnectionForm connectionForm;
    private AboutScreen aboutScreen;
    private EditableTextItem jidField;
    private EditableTextItem passwordField;
    private EditableTextItem confirmField;
    private EditableTextItem phoneField;
    private TextLabelItem hintField;
    private OptionSelector serviceChoice;
    /**
     * Buffered copies of the item texts, filled by readFields and written back by buildForm so
     * input survives a rebuild.
     */
    private String pendingJid;
    private String accountName;
    private String passwordValue;
    private String phoneValue;

    public LoginScreen(ScreenSwitcher switcher, String requestedJid, boolean autoLogin)
    {
        super(switcher);
        connectionForm = null;
        aboutScreen = null;
        setHeading(Strings.get(112));
        // With auto-login and a stored user name only 253 and 254 are offered, both returning to
        // the pending display, 254 after validation; otherwise submit 252, the 255 key and menu
        // entries for the connection form (247), about screen (246) and exit (249) are set.
        if(autoLogin && Settings.username.length() != 0)
        {
            setSoftKey(253, 4, 3);
            setSoftKey(254, 6, 1);
        } else
        {
            setSoftKey(252, 109, 2);
            setSoftKey(255, 43, 1);
            primaryMenu.addItemById(247, 110, false, 50);
            primaryMenu.addItemById(246, 9, false, 53);
            primaryMenu.addItemById(249, 45, false, 57);
        }
        pendingJid = requestedJid;
        accountName = Settings.username;
        passwordValue = Settings.password;
        // The stored phone is formatted for display; it is normalized again before being stored.
        phoneValue = ColorUtil.formatPhone(Settings.phone);
        // An empty stored account defaults the selection to the registration choice.
        serviceName = Settings.account.length() == 0 ? "Register new Love-Chat account" : Settings.account;
        hintField = new TextLabelItem(this, "", getSmallTheme(), 1);
        hintField.setAllColors(0xff0000);
        serviceChoice = new OptionSelector(this, Strings.get(113));
        serviceChoice.addItem("Gizmo Project", LocalText.getIcon(32));
        serviceChoice.addItem("Google Talk", LocalText.getIcon(32));
        serviceChoice.addItem("Jabber", LocalText.getIcon(32));
        serviceChoice.addItem("Sign in Love-Chat", LocalText.getIcon(32));
        serviceChoice.addItem("Register new Love-Chat account", LocalText.getIcon(32));
        // Like the phone field's attribute below, this ties the selector to command 245, which
        // rebuilds the form for the newly chosen service.
        serviceChoice.putAttr(12, 245);
        serviceChoice.setValue(Settings.account.length() == 0 ? "Register new Love-Chat account" : Settings.account);
        jidField = new EditableTextItem(this, Strings.get(39), "", 4);
        passwordField = new EditableTextItem(this, Strings.get(114), "", 65536);
        confirmField = new EditableTextItem(this, Strings.get(115), "", 0x10000);
        phoneField = new EditableTextItem(this, Strings.get(116), "", 3);
        // Key command 251 on the phone field refreshes its country-code hint.
        phoneField.putAttr(12, 251);
        // buildForm runs last because it uses every item created above.
        buildForm();
    }

    private void buildForm()
    {
        // The hint item shows the JID passed to the constructor, or the one read back by
        // readFields.
        hintField.setText(pendingJid);
        appendItem(hintField);
        serviceChoice.setValue(serviceName);
        appendItem(serviceChoice);
        jidField.setText(accountName);
        // The JID label follows the service name; a name matching none of the five choices leaves
        // the label unchanged.
        if(serviceName.equals("Google Talk"))
            jidField.setLabel(Strings.get(127));
        else
        if(serviceName.equals("Gizmo Project"))
            jidField.setLabel(Strings.get(39));
        else
        if(serviceName.equals("Jabber"))
            jidField.setLabel(Strings.get(106));
        else
        if(serviceName.equals("Sign in Love-Chat") || serviceName.equals("Register new Love-Chat account"))
            jidField.setLabel(Strings.get(128));
        passwordField.setText(passwordValue);
        confirmField.setText(passwordValue);
        phoneField.setText(phoneValue);
        // Runs the 251 hint refresh now so a stored phone shows its country at once; it only reads
        // and sets the phone field, so it works before that item is appended.
        if(phoneValue.length() > 0)
            handleCommand(251);
        // Item indices are hint 0, service 1, JID 2, password 3, confirm 4 (registration only),
        // phone 4 or 5. The validation steps select items by these indices.
        appendItem(jidField);
        appendItem(passwordField);
        if(serviceName.equals("Register new Love-Chat account"))
            appendItem(confirmField);
        appendItem(phoneField);
    }

    private void readFields()
    {
        pendingJid = hintField.getText();
        serviceName = serviceChoice.getValue();
        accountName = jidField.getString();
        passwordValue = passwordField.getString();
        confirmField.getString();
        phoneValue = phoneField.getString();
    }

    private boolean validateJid()
    {
        String extractedDomain = null;
        String extractedUsername = "";
        String extractedHost = "";
        // Only the first @ splits the JID; with none the whole text is the user name and the host
        // stays empty.
        int atPos = jidField.getString().indexOf("@");
        if(atPos != -1)
        {
            extractedUsername = jidField.getString().substring(0, atPos);
            extractedHost = jidField.getString().substring(atPos + 1);
        } else
        {
            extractedUsername = jidField.getString();
        }
        // The in-app sign-in and registration choices accept only their own fixed domain; any
        // other explicit host fails at once.
        if(extractedHost.length() > 0 && !extractedHost.equals("chat-service.example") && (serviceChoice.getValue().equals("Sign in Love-Chat") || serviceChoice.getValue().equals("Register new Love-Chat account")))
            return false;
        // A missing host gets a per-service default, e.g. alice under sign-in becomes alice at the
        // fixed in-app domain; Jabber gets no default, so its domain stays empty.
        if(extractedHost.length() == 0 && serviceChoice.getValue().equals("Google Talk"))
            extractedDomain = "gmail.com";
        else
        if(extractedHost.length() == 0 && (serviceChoice.getValue().equals("Sign in Love-Chat") || serviceChoice.getValue().equals("Register new Love-Chat account")))
            extractedDomain = "chat-service.example";
        else
        if(extractedHost.length() == 0 && serviceChoice.getValue().equals("Gizmo Project"))
            extractedDomain = "chat.gizmoproject.com";
        else
            extractedDomain = extractedHost;
        // The rebuilt user@domain string is what gets validated, not the raw field text.
        return ColorUtil.isValidJid((new StringBuffer()).append(extractedUsername).append("@").append(extractedDomain).toString());
    }

    public final void handleCommand(int commandCode)
    {
        // 255 only makes the menu visible; it is set as a soft key in the non-auto-login branch.
        if(commandCode == 255)
        {
            setMenuVisibleAt(true, 0);
            return;
        }
        // 242 is the code handed to the about screen, which brings this screen back.
        if(commandCode == 242)
        {
            showThisDisplay();
            return;
        }
        if(commandCode == 247)
        {
            // A new connection form is built each time with this screen as its pending
            // displayable; its save and cancel commands both end in showPendingDisplay.
            connectionForm = new ConnectionForm(getDisplayHost());
            connectionForm.setPendingDisplayable(this);
            return;
        }
        if(commandCode == 246)
        {
            System.gc();
            // The about screen receives this screen and code 242 for its return.
            aboutScreen = new AboutScreen(getDisplayHost(), this, 242);
            aboutScreen.setPendingDisplayable(this);
            return;
        }
        if(commandCode == 252 || commandCode == 254)
        {
            // Both submit codes run the same checks; hints are cleared first so only the first
            // failing check shows a message.
            jidField.setHintText("");
            passwordField.setHintText("");
            confirmField.setHintText("");
            // Jabber with an empty JID gets its own message before the general empty check below.
            if(serviceChoice.getValue().equals("Jabber") && jidField.getString().length() == 0)
            {
                jidField.setHintText(Strings.get(117));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            if(jidField.getString().length() == 0)
            {
                jidField.setHintText(Strings.get(118));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            // Each service has its own invalid-JID message; every one selects item 2, the JID
            // field.
            if(serviceChoice.getValue().equals("Jabber") && !validateJid())
            {
                jidField.setHintText(Strings.get(119));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            if((serviceChoice.getValue().equals("Sign in Love-Chat") || serviceChoice.getValue().equals("Register new Love-Chat account")) && !validateJid())
            {
                jidField.setHintText(Strings.get(120));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            if(serviceChoice.getValue().equals("Google Talk") && !validateJid())
            {
                jidField.setHintText(Strings.get(121));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            if(serviceChoice.getValue().equals("Gizmo Project") && !validateJid())
            {
                jidField.setHintText(Strings.get(260));
                jidField.setHintColor(0xff0000);
                setSelectedItem(2);
                return;
            }
            if(passwordField.getString().length() == 0)
            {
                passwordField.setHintText(Strings.get(122));
                passwordField.setHintColor(0xff0000);
                setSelectedItem(3);
                return;
            }
            if(!ColorUtil.isValidPassword(passwordField.getString()))
            {
                passwordField.setHintText(Strings.get(123));
                passwordField.setHintColor(0xff0000);
                setSelectedItem(3);
                return;
            }
            // Only registration compares the confirm field, which is appended only then, at index
            // 4.
            if(serviceChoice.getValue().equals("Register new Love-Chat account") && !passwordField.getString().equals(confirmField.getString()))
            {
                confirmField.setHintText(Strings.get(124));
                confirmField.setHintColor(0xff0000);
                setSelectedItem(4);
                return;
            }
            if(phoneField.getString().length() == 0)
            {
                phoneField.setHintText(Strings.get(125));
                phoneField.setHintColor(0xff0000);
                // The phone field sits at index 5 when the confirm field is shown, otherwise at
                // 4.
                setSelectedItem(serviceChoice.getValue().equals("Register new Love-Chat account") ? 5 : 4);
                return;
            }
            // A phone whose normalized form yields no country code is rejected with the same
            // message the 251 refresh shows.
            if(JidParser.countryCode(ColorUtil.normalizePhone(phoneField.getString())).length() == 0)
            {
                phoneField.setHintText(Strings.get(126));
                phoneField.setHintColor(0xff0000);
                setSelectedItem(serviceChoice.getValue().equals("Register new Love-Chat account") ? 5 : 4);
                return;
            }
            hintField.setText("");
            readFields();
            // Settings are written only after every check passed; the phone is normalized before
            // storing.
            Settings.username = accountName;
            Settings.password = passwordValue;
            Settings.account = serviceName;
            Settings.phone = ColorUtil.normalizePhone(phoneValue);
            // On first run a +7 country code switches the language to ru and reloads the strings
            // before continuing.
            if(Settings.firstRun && JidParser.countryCode(Settings.phone).equals("+7"))
            {
                Settings.language = "ru";
                Strings.load("ru");
            }
            // 252 finishes setup, which clears the cookie, saves and opens the chat; 254 saves and
            // returns to the pending display.
            if(commandCode == 252)
            {
                finishSetup();
                return;
            }
            Settings.saveSettings();
            showPendingDisplay();
            return;
        }
        if(commandCode == 253)
        {
            showPendingDisplay();
            return;
        }
        if(commandCode == 249)
        {
            DeviceUtil.exitApp();
            return;
        }
        if(commandCode == 251)
        {
            // An empty phone leaves the current hint untouched; otherwise the hint becomes the
            // country code and name in color 0, or the invalid-phone message in red.
            if(phoneField.getString().length() > 0)
            {
                String enteredPhone = ColorUtil.normalizePhone(phoneField.getString());
                String countryCode = JidParser.countryCode(enteredPhone);
                if(countryCode.length() > 0)
                {
                    String countryName = JidParser.countryName(countryCode);
                    phoneField.setHintText((new StringBuffer()).append(Strings.get(27)).append(" (").append(countryCode).append(") ").append(countryName).toString());
                    phoneField.setHintColor(0);
                } else
                {
                    phoneField.setHintText(Strings.get(126));
                    phoneField.setHintColor(0xff0000);
                }
            }
            return;
        }
        if(commandCode == 245)
        {
            // Fields are read before clearing so buildForm can restore them under the new layout.
            // Example: with registration chosen and the phone field (index 5) focused, switching
            // to sign-in leaves five items, so index 5 is out of range and nothing is re-selected.
            readFields();
            int selectedIndex = getSelectedIndex();
            clearItems();
            buildForm();
            if(selectedIndex >= 0 && selectedIndex < contentList.getItemCount())
            {
                setSelectedItem(selectedIndex);
            }
            return;
        } else
        if(commandCode == 244)
        {
            // Stops the animation of AppController.form and shows this screen again.
            cancelRegistration();
            showThisDisplay();
            return;
        }
        super.handleCommand(commandCode);
    }

    public final void applyTheme()
    {
        // The hint item keeps the small theme given in the constructor; only the five input items
        // get the default font size.
        serviceChoice.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        jidField.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        passwordField.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        confirmField.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        phoneField.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        super.applyTheme();
    }

    public final void clearRightKey()
    {
        // Only when soft key slot 3 holds 253, as set in the auto-login branch, does this return
        // to the pending display.
        if(softKeys.getAttr(3) == 253)
            showPendingDisplay();
    }

    private static void cancelRegistration()
    {
        AppController.form.stopAnimation();
    }

    private static void finishSetup()
    {
        // The cookie is cleared before saving, so the saved settings hold an empty cookie when
        // openChat runs.
        Settings.cookie = "";
        Settings.saveSettings();
        AppController.openChat();
    }

}
