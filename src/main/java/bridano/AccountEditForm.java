/*
 * Lets the user edit one contact account by picking a network, entering that network's identifier,
 * a name and a group. handleCommand is the single entry point for soft keys and for item
 * callbacks. A network change (251) swaps which field sits at index 1 and updates the hint label.
 * A phone edit (252) shows the parsed number and its country. OK (254) checks the field for the
 * selected network and forwards okCommand to the listener only when the check passes.
 */
package bridano;

/**
 * Account edit form
 */
final class AccountEditForm extends TalkScreen
{
  /**
   * Its value, read through getProtocol, picks the validation branch in handleCommand and the
   * field shown at index 1.
   */
  private OptionSelector protocolChoice;

  /**
   * Used for the "Phone number" and "Talkster Free Calling" networks and is on the form only while
   * one of them is selected.
   */
  private EditableTextItem phoneField;

  /**
   * Shared by every network other than the two phone ones; each network change relabels it before
   * it is inserted at index 1.
   */
  private EditableTextItem userField;

  private EditableTextItem nameField;

  private OptionSelector groupChoice;

  /**
   * Receives okCommand only after the selected network's validation succeeds.
   */
  private CommandHandler listener;

  private int okCommand;

  /**
   * Bottom-of-form hint whose text is replaced on every network change.
   */
  private TextLabelItem hintLabel;

  /**
   * Order matters: the items are appended first and handleCommand(251) runs afterwards, because
   * that call removes and reinserts whatever sits at index 1.
   */
  public AccountEditForm(ScreenSwitcher switcher, CommandHandler listener, int okCommand, ObjectMap groups)
    {
      super(switcher);
      this.listener = listener;
      this.okCommand = okCommand;

      //setup form
      setHeading(Strings.get(11));
      setSoftKey(254, 6, 1);
      setSoftKey(253, 4, 2);

      //create items
      protocolChoice = new OptionSelector(this, Strings.get(12));
      protocolChoice.addItem("Love-Chat", LocalText.getIcon(32));
      protocolChoice.addItem("Jabber", LocalText.getIcon(32));
      protocolChoice.addItem("Gizmo Project", LocalText.getIcon(32));
      protocolChoice.addItem("Google Talk", LocalText.getIcon(32));
      protocolChoice.addItem("SIP phone", LocalText.getIcon(32));
      protocolChoice.addItem("Phone number", LocalText.getIcon(32));
      protocolChoice.addItem("Talkster Free Calling", LocalText.getIcon(32));
      protocolChoice.addItem("ICQ", LocalText.getIcon(32));
      protocolChoice.addItem("AOL Instant Messenger", LocalText.getIcon(32));
      protocolChoice.addItem("MSN/Live Messenger", LocalText.getIcon(32));
      protocolChoice.addItem("Yahoo! Messenger", LocalText.getIcon(32));
      // The 251 stored under attribute 12 is the same command as the network-changed branch of
      // handleCommand, and the 252 on phoneField matches the country-lookup branch.
      protocolChoice.putAttr(12, 251);
      // "Phone number" is the default network, so phoneField is the field placed at index 1 when
      // the form opens.
      protocolChoice.setValue("Phone number");
      appendItem(protocolChoice);

      // Created but not appended here; the network-change branch inserts it at index 1 only for
      // networks that need a user name.
      userField = new EditableTextItem(this, "", "", 4);

      phoneField = new EditableTextItem(this, Strings.get(13), "", 3);
      phoneField.putAttr(12, 252);
      appendItem(phoneField);

      nameField = new EditableTextItem(this, Strings.get(14), "", 0);
      appendItem(nameField);

      groupChoice = new OptionSelector(this, Strings.get(249));
      // Group names come from the keys of the map; empty keys are skipped so they never appear as
      // a choice.
      ObjectList list = groups.keys();

      for (int i = 0; i < list.size(); i++)
      {
        String group = (String)list.elementAt(i);
        if (group.length() > 0) groupChoice.addItem(group,
           LocalText.getIcon(32));
      }

      // The "..." entry is always added last, after all groups.
      groupChoice.addItem("...", Strings.get(248),
         LocalText.getIcon(32));
      appendItem(groupChoice);

      hintLabel = new TextLabelItem(this, "", getSmallTheme());
      appendItem(hintLabel);

      //setup current item
      handleCommand(251);
      // Overrides the selection of index 1 made by handleCommand(251) so focus starts on the
      // network choice.
      setSelectedItem(0);
    }

  /**
   * Dispatches 254 (OK: validate and maybe notify), 253 (leave the screen), 252 (phone lookup) and
   * 251 (network changed); any other command goes to the superclass. On failure a red hint
   * (0xFF0000) is set on the offending field and the method returns without notifying.
   */
  public final void handleCommand(int cmd)
    {
      if (254 == cmd) //OK
      {
        // Both phone networks need a non-empty field whose text still yields a number after
        // stripFormatting and parseNumber; either failure sets its own hint.
        if (getProtocol().equals("Phone number") || getProtocol().equals("Talkster Free Calling"))
        {
          if (phoneField.getString().length() == 0)
          {
            phoneField.setHintText(Strings.get(15));
            phoneField.setHintColor(0xFF0000);
            return;
          }

          String number = JidParser.parseNumber(ColorUtil.stripFormatting(phoneField.getString()));

          if (number.length() <= 0)
          {
            phoneField.setHintText(Strings.get(16));
            phoneField.setHintColor(0xFF0000);
            return;
          }

          // The listener receives okCommand and reads the values back through the getters.
          listener.handleCommand(okCommand);
        }
        else
        {
          // AOL, ICQ, Yahoo and Gizmo only require a non-empty user name, while MSN also requires
          // ColorUtil.isValidAccount to accept it.
          if (getProtocol().equals("AOL Instant Messenger"))
          {
            if (userField.getString().length() > 0)
            {
              listener.handleCommand(okCommand);
              return;
            }
            else
            {
              userField.setHintColor(0xFF0000);
              userField.setHintText(Strings.get(17));
              return;
            }
          }
          else if (getProtocol().equals("ICQ"))
          {
            if (userField.getString().length() > 0)
            {
              listener.handleCommand(okCommand);
              return;
            }
            else
            {
              userField.setHintColor(0xFF0000);
              userField.setHintText(Strings.get(18));
              return;
            }
          }
          else if (getProtocol().equals("MSN/Live Messenger"))
          {
            if (userField.getString().length() > 0)
            {
              if (ColorUtil.isValidAccount(userField.getString()))
                listener.handleCommand(okCommand);
              else
              {
                userField.setHintColor(0xFF0000);
                userField.setHintText(Strings.get(19));
                return;
              }
            }
            else
            {
              userField.setHintColor(0xFF0000);
              userField.setHintText(Strings.get(20));
              return;
            }
          }
          else if (getProtocol().equals("Yahoo! Messenger"))
          {
            if (userField.getString().length() > 0)
            {
              listener.handleCommand(okCommand);
              return;
            }
            else
            {
              userField.setHintColor(0xFF0000);
              userField.setHintText(Strings.get(21));
              return;
            }
          }
          else if (getProtocol().equals("Gizmo Project"))
          {
            if (userField.getString().length() > 0)
            {
              listener.handleCommand(okCommand);
              return;
            }
            else
            {
              userField.setHintColor(0xFF0000);
              userField.setHintText(Strings.get(22));
              return;
            }
          }
          else
          {
            if (getProtocol().equals("Google Talk"))
            {
              if (ColorUtil.isValidAccount(userField.getString()))
                listener.handleCommand(okCommand);
              else if ((ColorUtil.isValidAccount(userField.getString() + "@gmail.com")))
              {
                userField.setText(userField.getString() + "@gmail.com");
                listener.handleCommand(okCommand);
              }
              else
              {
                userField.setHintColor(0xFF0000);

                if (userField.getString().length() == 0)
                  userField.setHintText(Strings.get(23));
                else if (userField.getString().length() > 0)
                  userField.setHintText(Strings.get(25));
              }
            }
            else if (getProtocol().equals("Love-Chat"))
            {
              // This works like Google Talk but with the "@bridano.com" domain.
              if (ColorUtil.isValidAccount(userField.getString()))
              {
                listener.handleCommand(okCommand);
              }
              else if ((ColorUtil.isValidAccount(userField.getString() + "@bridano.com")))
              {
                userField.setText(userField.getString() + "@bridano.com");
                listener.handleCommand(okCommand);
              }
              else
              {
                userField.setHintColor(0xFF0000);

                if (userField.getString().length() == 0)
                {
                  userField.setHintText(Strings.get(118));
                }
                else if (userField.getString().length() > 0)
                {
                  userField.setHintText(Strings.get(484));
                }
              }
            }
            else if (ColorUtil.isValidAccount(userField.getString()))
            {
              // This is the path for Jabber and SIP phone: the user name must pass isValidAccount,
              // with no domain added.
              listener.handleCommand(okCommand);
            }
            else
            {
              userField.setHintColor(0xFF0000);

              // The hint depends on both the network and whether the field is empty, giving four
              // possible messages.
              if (getProtocol().equals("Jabber") && (userField.getString().length() == 0))
                userField.setHintText(Strings.get(117));
              else if (getProtocol().equals("SIP phone") && (userField.getString().length() == 0))
                userField.setHintText(Strings.get(24));
              else if (getProtocol().equals("Jabber") && (userField.getString().length() > 0))
                userField.setHintText(Strings.get(119));
              else if (getProtocol().equals("SIP phone") && (userField.getString().length() > 0))
                userField.setHintText(Strings.get(26));
            }
          }
        }
      }
      else if (253 == cmd)
      {
        // Leaves the form without notifying the listener.
        showPendingDisplay();
      }
      else if (252 == cmd) //country lookup
      {
        // Clears the previous hint first, so an empty field ends up with no hint at all.
        phoneField.setHintText("");

        if (phoneField.getString().length() > 0)
        {
          String number = JidParser.parseNumber(ColorUtil.stripFormatting(phoneField.getString()));

          if (number.length() > 0)
          {
            String country = JidParser.lookupCountry(number);
            // Shown in color 0, the non-error color, as the label text followed by the parsed
            // number in brackets and the country name.
            phoneField.setHintText(Strings.get(27) + " (" + number + ") " + country);
            phoneField.setHintColor(0);
          }
          else
          {
            phoneField.setHintText(Strings.get(16));
            phoneField.setHintColor(0xFF0000);
          }
        }
      }
      else if (251 == cmd) //Network changed
      {
        // Index 1 always holds the network-specific field (phoneField or userField), so removing
        // it before inserting the new one keeps a single field there.
        removeItemAt(1);

        //clear hints
        userField.setHintText("");
        phoneField.setHintText("");

        if (getProtocol().equals("Phone number") || getProtocol().equals("Talkster Free Calling"))
        {
          //check country code
          insertItem(1, phoneField);
          hintLabel.setText(Strings.get(28));

          // Switching back to a phone network with a number already typed re-runs the country
          // lookup so its hint is restored.
          if (phoneField.getString().length() > 0)
            handleCommand(252);
        }
        else
        {
          if (getProtocol().equals("Love-Chat"))
          {
            userField.setLabel(Strings.get(513));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(514));
          }
          else if (getProtocol().equals("Google Talk"))
          {
            userField.setLabel(Strings.get(29));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(30));
          }
          else if (getProtocol().equals("Jabber"))
          {
            userField.setLabel(Strings.get(106));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(515));
          }
          else if (getProtocol().equals("AOL Instant Messenger"))
          {
            userField.setLabel(Strings.get(31));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(32));
          }
          else if (getProtocol().equals("ICQ"))
          {
            userField.setLabel(Strings.get(33));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(34));
          }
          else if (getProtocol().equals("MSN/Live Messenger"))
          {
            userField.setLabel(Strings.get(35));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(36));
          }
          else if (getProtocol().equals("Yahoo! Messenger"))
          {
            userField.setLabel(Strings.get(37));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(38));
          }
          else if (getProtocol().equals("Gizmo Project"))
          {
            userField.setLabel(Strings.get(39));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(40));
          }
          else if (getProtocol().equals("SIP phone"))
          {
            userField.setLabel(Strings.get(41));
            insertItem(1, userField);
            hintLabel.setText(Strings.get(42));
          }
          else
          {
            setSelectedItem(1);
            return;
          }
        }

        // Moves focus to the newly inserted field.
        setSelectedItem(1);
      }
      else
        super.handleCommand(cmd);
    }

  public final String getProtocol()
    { return protocolChoice.getValue(); }

  /**
   * Lowercased here, so the listener never sees the casing the user typed.
   */
  public final String getUsername()
    { return userField.getString().toLowerCase(); }

  /**
   * Returns the typed text passed through stripFormatting, not the parseNumber result used during
   * validation.
   */
  public final String getPhone()
    { return ColorUtil.stripFormatting(phoneField.getString()); }

  public final String getName()
    { return nameField.getString(); }

  /**
   * Trimmed value of the group choice, which can also be the "..." entry added after the groups.
   */
  public final String getGroup()
    { return groupChoice.getValue().trim(); }

}
