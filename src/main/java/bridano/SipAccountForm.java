/*
 * Edits the SIP settings of one AccountSettings object. Providers are read from "sip.txt" as
 * "name;icon;host" lines, and a custom entry with an empty host is added last. buildForm lays out
 * the items for the selected provider: a named provider fills host, port 5060, prefix "+" and
 * register itself and hides those items, and only the custom entry shows them. readFields copies
 * the items into the plain fields before every rebuild or save, so edits survive a provider
 * change.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * Screen for SIP account settings
 */
final class SipAccountForm extends TalkScreen
{
  private ItemListScreen providerPicker;

  private CommandHandler owner;

  private int returnCode;

  private EditableTextItem userField;

  private EditableTextItem hostField;

  private EditableTextItem authNameField;

  private EditableTextItem portField;

  private EditableTextItem prefixField;

  private InfoPopup enabledBox;

  private InfoPopup registerBox;

  private AccountSettings account;

  private TextLabelItem summaryLabel;

  private OptionSelector providerChoice;

  private String user;

  private String authName;

  private String host;

  private String prefix;

  private String provider;

  private int port;

  private boolean enabled;

  private boolean register;

  /**
   * Contact entries used only for their name, icon and host; the last one is always the custom
   * entry.
   */
  private ObjectList providers;

  public SipAccountForm(ScreenSwitcher switcher, AccountSettings account, CommandHandler owner, int returnCode)
    {
      super(switcher);
      providers = new ObjectList();
      providerPicker = null;
      enabled = false;
      register = false;
      port = 0;

      //create form
      setHeading(Strings.get(391));
      this.account = account;
      this.owner = owner;
      this.returnCode = returnCode;
      setSoftKey(255, 1, 2);
      setSoftKey(254, 6, 1);

      //read providers
      LineReader reader = new LineReader();
      reader.open(DeviceUtil.getPathSeparator() + "sip.txt");
      String[] line = new String[1];

      while (reader.readLine(line))
      {
        ObjectList items = ColorUtil.split(line[0], ";");

        // Lines with fewer than three ';'-separated parts are skipped.
        if (items.size() >= 3)
        {
          Contact contact = new Contact();
          contact.name = (String)items.elementAt(0);
          contact.icon = (String)items.elementAt(1);
          contact.host = (String)items.elementAt(2);
          providers.addElement(contact);
        }
      }

      reader.close();

      Contact contact = new Contact();
      contact.name = Strings.get(415);
      contact.icon = "";
      contact.host = "";
      providers.addElement(contact);

      //read field values
      user = account.username;
      // The stored fields are mapped this way: authName is kept in account.proxyHost, host in
      // account.password and prefix in account.displayName; the OK branch writes them back to the
      // same fields.
      authName = account.proxyHost;
      host = account.password;
      port = account.port;
      prefix = account.displayName;
      enabled = account.enabled;
      register = account.registerEnabled;
      provider = Strings.get(415);

      //select provider
      for (int i = 0; i < providers.size(); i++)
      {
        Contact item = (Contact)providers.elementAt(i);

        // The first provider whose host equals the account's host wins; if none matches, the
        // custom entry stays selected.
        if (host.equals(item.host))
        {
          //provider found
          provider = item.name;
          break;
        }
      }

      //create items
      providerChoice = new OptionSelector(this, Strings.get(408));
      providerChoice.putAttr(12, 253);
      // Attribute 1 holds 252 (open the provider list) and attribute 12 holds 253 (provider
      // changed), which match those branches of handleCommand.
      providerChoice.putAttr(1, 252);
      userField = new EditableTextItem(this, Strings.get(128), user, 4);
      authNameField = new EditableTextItem(this, Strings.get(114), authName, 65536);
      hostField = new EditableTextItem(this, Strings.get(392), host, 4);
      portField = new EditableTextItem(this, Strings.get(393), "" + port, 5);
      prefixField = new EditableTextItem(this, Strings.get(394), prefix, 3);
      enabledBox = new InfoPopup(this, Strings.get(395), enabled);
      registerBox = new InfoPopup(this, Strings.get(396), register);
      // Fixed summary, such as "<label>: realm (authUser)"; the bracketed part is left out when
      // authUser is empty.
      summaryLabel = new TextLabelItem(this, Strings.get(108) + ": " + account.realm + (account.authUser.length() > 0 ? " (" +
         account.authUser + ")" : ""));

      //build form
      buildForm();
    }

  public final void setPendingDisplayable(Displayable display)
    {
      super.setPendingDisplayable(display);

      // Runs each time the form is queued for display, so an account whose host is still empty
      // starts in the provider choice.
      if (host.length() == 0)
        //show providers
        providerChoice.handleKey(8);
    }

  /**
   * Copies the item values into the fields
   */
  private void readFields()
    {
      user = userField.getString();
      authName = authNameField.getString();
      host = hostField.getString();
      port = DeviceUtil.parseInt(portField.getString());
      prefix = prefixField.getString();
      enabled = enabledBox.isSelected();
      register = registerBox.isSelected();
      provider = providerChoice.getValue();
    }

  /**
   * Fills the form items for the selected provider
   */
  private void buildForm()
    {
      //add items
      providerChoice.setValue(provider);
      // The choice's value is set before the loop below, because the loop compares against
      // getValue.
      appendItem(providerChoice);
      userField.setText(user);
      appendItem(userField);
      authNameField.setText(authName);
      appendItem(authNameField);
      hostField.setText(host);
      portField.setText("" + port);
      prefixField.setText(prefix);
      registerBox.setSelected(register);

      //check for providers
      for (int i = 0; i < providers.size(); i++)
      {
        Contact item = (Contact)providers.elementAt(i);

        // Only providers with a host qualify, so the custom entry never overwrites the values the
        // user typed.
        if ((item.host).length() > 0)
        {
          //check provider
          if (providerChoice.getValue().equals(item.name))
          {
            // These values are set even though the items stay hidden, and readFields later saves
            // them as the account's host and port.
            hostField.setText(item.host);
            portField.setText("5060");

            //set prefix
            if (!providerChoice.getValue().equals(Strings.get(415)))
              prefixField.setText("+");

            registerBox.setSelected(true);
            break;
          }
        }
      }

      //check provider
      if (providerChoice.getValue().equals(Strings.get(415)))
      {
        //custom provider
        appendItem(hostField);
        appendItem(portField);
        appendItem(prefixField);
      }

      enabledBox.setSelected(enabled);
      appendItem(enabledBox);

      //check provider
      if (providerChoice.getValue().equals(Strings.get(415)))
        //custom provider
        appendItem(registerBox);

      appendItem(summaryLabel);
      setSelectedItem(0);
    }

  public final void handleCommand(int cmd)
    {
      if (255 == cmd) //Cancel
      {
        showPendingDisplay();
      }
      else if (254 == cmd) //OK
      {
        //read fields
        readFields();
        userField.setHintText("");
        hostField.setHintText("");

        // Hints were just cleared, and the checks run in order: blank user, blank host, invalid
        // user, invalid host. Only the first failure is shown.
        if (user.length() == 0)
        {
          //username blank
          userField.setHintColor(0xFF0000);
          userField.setHintText(Strings.get(118));
          return;
        }
        else if (host.length() == 0)
        {
          //host blank
          hostField.setHintColor(0xFF0000);
          hostField.setHintText(Strings.get(397));
          return;
        }
        else if (!ColorUtil.isValidUser(user))
        {
          //invalid username
          userField.setHintColor(0xFF0000);
          userField.setHintText(Strings.get(484));
          return;
        }
        else if (!ColorUtil.isValidHost(host))
        {
          //invalid host
          hostField.setHintColor(0xFF0000);
          hostField.setHintText(Strings.get(485));
          return;
        }

        //update account
        account.username = user;
        account.proxyHost = authName;
        account.password = host;
        account.port = port;
        account.displayName = prefix;
        account.enabled = enabled;
        // The account object is changed in place, and getSettings returns that same object to the
        // owner.
        account.registerEnabled = register;

        //notify owner
        owner.handleCommand(returnCode);
      }
      else if (253 == cmd) //Provider changed
      {
        //read fields
        readFields();
        // The index is saved before clearItems, and it is restored only if the rebuilt form still
        // has that many items; a named provider shows fewer items than the custom entry.
        int selectedItem = getSelectedIndex();
        clearItems();

        //setup fields
        buildForm();

        if ((selectedItem >= 0) && (selectedItem < contentList.getItemCount()))
          //select same item as previously
          setSelectedItem(selectedItem);
      }
      else if (252 == cmd) //Providers
      {
        // Stays -1 when the current value matches no provider name; the index is passed to
        // ItemListScreen as the preselected entry.
        int index = -1;

        for (int i = 0; i < providers.size(); i++)
        {
          Contact item = (Contact)providers.elementAt(i);

          if (providerChoice.getValue().equals(item.name))
          {
            //found provider
            index = i;
            break;
          }
        }

        //show provider selection screen
        providerPicker = new ItemListScreen(getDisplayHost(), providers, index, this, 251, 250);
        providerPicker.setPendingDisplayable(this);
      }
      else if (251 == cmd) //provider picked
      {
        //get selected provider
        int selectedItem = providerPicker.getSelectedIndex();

        // With no selection, the provider is left unchanged.
        if (selectedItem >= 0)
        {
          Contact item = (Contact)providers.elementAt(selectedItem);
          providerChoice.setValue(item.name);
          // Reuses the provider-changed branch so the fields are read and the form is rebuilt for
          // the new provider.
          handleCommand(253);
          super.showThisDisplay();
        }
      }
      else if (250 == cmd) //picker cancelled
      {
        super.showThisDisplay();
      }
      else
        super.handleCommand(cmd);
    }

  public final AccountSettings getSettings()
    { return account; }

}
