/*
 * Edits the stored user name and password of one of four services, chosen by the service string:
 * msn, icq, yahoo or aim. The constructor prefills both fields from Settings, shows the
 * description in red and picks its soft keys depending on whether a user name is already stored.
 * Submitting checks both fields, saves them through saveCredentials and reports successCode;
 * clearing saves empty values and reports cancelCode.
 */
package bridano;

/**
 * Form for entering the login credentials of a service.
 */

final class LoginForm extends TalkScreen {
  private String service;

  private CommandHandler commandListener;
  private int successCode, cancelCode;
  private TextLabelItem descriptionItem;
  private EditableTextItem userField;
  private EditableTextItem passwordField;

  public LoginForm(ScreenSwitcher ss, CommandHandler commandListener,
      int successCode, int cancelCode, String service, String description) {
    super(ss);
    this.commandListener = commandListener;
    this.successCode = successCode;
    this.cancelCode = cancelCode;
    this.service = service;

    // Description
    String userText = "", passText = "", servText = "";
    String login = Strings.get(128);
    String passw = Strings.get(114);

    // Any other service leaves all three texts empty, so the fields start blank and the
    // no-credentials soft key is used.
    if (this.service.equals("msn")) {
      userText = Settings.msnUsername;
      passText = Settings.msnPassword;
      servText = Strings.get(441);
    } else if (this.service.equals("icq")) {
      userText = Settings.icqUsername;
      passText = Settings.icqPassword;
      // ICQ gets its own login label.
      login = Strings.get(138);
      servText = Strings.get(446);
    } else if (this.service.equals("yahoo")) {
      userText = Settings.yahooUsername;
      passText = Settings.yahooPassword;
      servText = Strings.get(442);
    } else if (this.service.equals("aim")) {
      userText = Settings.aimUsername;
      passText = Settings.aimPassword;
      servText = Strings.get(440);
    }

    setHeading(servText + " " + Strings.get(137));
    descriptionItem = new TextLabelItem(this, description, this.getSmallTheme(), 1);
    descriptionItem.setAllColors(0xFF0000);
    appendItem(descriptionItem);
    this.setSoftKey(252, 4,
            2);

    // With a stored user name, soft key 255 opens a menu offering submit (254) and clear (253);
    // without one, 254 is the soft key itself.
    if (userText.length() > 0)
    {
      // Credentials already stored.
      this.setSoftKey(255, 43, 1);
     primaryMenu.addItem(254, 2);
     primaryMenu.addItem(253, 136);
    } else {
      // No stored credentials.
      this.setSoftKey(254, 2,
              1);
    }

    userField = this.service.equals("icq") ? new EditableTextItem(this, login, userText,
        5) : new EditableTextItem(this, login,
        userText, 4);

    passwordField = new EditableTextItem(this, passw, passText,
            65536);

    appendItem(userField);
    appendItem(passwordField);
    setSelectedItem(0);
  }

  public void handleCommand(int command) {
    if (command == 254) {
      // Only the first empty field gets a red hint, and the listener is called only when both
      // fields are filled.
      if (userField.getString().length() == 0) {
        userField.setHintText(Strings.get(118));
        userField.setHintColor(0xFF0000);
      } else if (passwordField.getString().length() == 0) {
        passwordField.setHintText(Strings.get(122));
        passwordField.setHintColor(0xFF0000);
      } else {
        saveCredentials();
        commandListener.handleCommand(successCode);
      }
    }
    else if (command == 252) {
    	this.showPendingDisplay();
    }
    else if (command == 255) {
    	setMenuVisibleAt(true, 0);
    }
    // Clear the stored credentials.
    else if (command == 253) {
      userField.setText("");
      passwordField.setText("");
      // Saving the empty fields overwrites the stored credentials before cancelCode is reported.
      saveCredentials();
      commandListener.handleCommand(cancelCode);
    } else {
      super.handleCommand(command);
    }
  }

  /**
   * Save user and password into our Settings.
   */
  private void saveCredentials() {
    // Copies both fields into the service's Settings entries; Settings.saveSettings runs even for
    // an unknown service.
    String userText = userField.getString();
    String passText = passwordField.getString();

    // Save credentials.
    if (this.service.equals("msn")) {
      Settings.msnUsername = userText;
      Settings.msnPassword = passText;
    } else if (this.service.equals("icq")) {
      Settings.icqUsername = userText;
      Settings.icqPassword = passText;
    } else if (this.service.equals("yahoo")) {
      Settings.yahooUsername = userText;
      Settings.yahooPassword = passText;
    } else if (this.service.equals("aim")) {
      Settings.aimUsername = userText;
      Settings.aimPassword = passText;
    }
    Settings.saveSettings();
  }

  public String getService() {
    return service;
  }
}
