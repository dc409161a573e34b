package bridano;

// Selection list of grouped preset values, with an entry per group
// to type a new value
final class OptionListScreen extends TalkScreen {

  // Screen which gets the answer to this selection as command
  private CommandHandler listener;

  // Command number used to notify listener
  private int resultCode;

  // Group of the item being edited
  private int editGroup;

  // Editor to enter your own entry
  private LimitedTextBox editor = null;

  // Constructor
  public OptionListScreen(ScreenSwitcher aOwner, ObjectList aOptions, CommandHandler aListener, int aCode, int aGroup,
                          String aCurrentValue) {
    super(aOwner);

    // Store data
    listener   = aListener;
    resultCode = aCode;

    // Set heading
    setHeading(Strings.get(108));

    // Add the commands
    setSoftKey(254, 5, 1);
    setSoftKey(255, 1, 2);

    // Group in which the current value is looked for
    int selected = 0;
    if (aGroup == 1) {
    	selected = 1;
    } else if (aGroup == 2) {
    	selected = 2;
    }

	// currentFound is never reset between groups, but only the selected group sets it.
	boolean currentFound = false;
    // Add the items
    for (int i = 1; i < aOptions.size(); i++) {
	// Create a group header list item for groups 1 and 2
      	if (i == 1) {
       		addItem(getItemCount(), 1, Strings.get(388));
      	} else if (i == 2) {
	        addItem(getItemCount(), 2, Strings.get(389));
      	}

      for (int u = 0; u < ((ObjectList)aOptions.elementAt(i)).size(); u++) {
        // Save data
        String data = (String)((ObjectList)aOptions.elementAt(i)).elementAt(u);
        // Create list item
        addItem(getItemCount(), i, data);
	if (selected == i && aCurrentValue.equals(data)) {
		// Entry in list found, so don't create a new entry for the current value
		currentFound = true;
	}
      }
      // The current value is added to its group when it is not already there, unless it equals a
      // group header text.
      if (i == selected && currentFound == false && ((aCurrentValue.equals(Strings.get(388)) == false) && (aCurrentValue.equals(Strings.get(389)) == false))) {
        	addItem(getItemCount(), selected, aCurrentValue);
      }
      // Create the entry for typing a new value
      addItem(getItemCount(), i, new StringBuffer().append(Strings.get(96)).append(" ...").toString());
    }

    // We need some default selection
    for (int idx = 0; idx < getItemCount(); idx++) {
      ListItem item = (ListItem)getItem(idx);
      // If we found our value, then set this as selected
      if ((aGroup == item.getId()) && aCurrentValue.equals(item.getLabel())) {
        setSelectedItem(idx);
      }
    }
  }

  /**
   * Every click attribute maps to command 254, so any tap acts like the select soft key.
   */
  private void addItem(int aIndex, int aGroup, String aText) {
	  // Create the item to add
	      ListItem item = new ListItem(this, aGroup, aText,
	                                   new WrappedText(aText, getTheme(), 0xFFFFFF, 0), ChatItem.iconForType(aGroup));
	      // Set available clicks
	      item.putAttr(1, 254);
	      item.putAttr(4, 254);
	      item.putAttr(5, 254);
	      // Add the item
	      insertItem(aIndex, item);

  }

  // Invoked when a command is selected
  public final void handleCommand(int aCommand) {
    if (aCommand == 255) {
      showPendingDisplay();
    }
    else if (aCommand == 254) {
      // Get the selected index
      int selected = getSelectedIndex();
      if (selected >= 0) {
        ListItem item = ((ListItem)getItem(selected));
        // Get the text
        String result = item.getLabel();
        // Choosing the "new value" entry opens the editor empty.
        if (result.equals(new StringBuffer().append(Strings.get(96)).append(" ...").toString())) {
          result = "";
        }
        // If it's one of the group headers, just notify the listener

        if (result.equals(Strings.get(388)) == true || (result.equals(Strings.get(389)) == true)) {
          listener.handleCommand(resultCode);
        }
        else {
          // Save the mode type
          editGroup = item.getId();
          // Construct new text editor
          editor = new LimitedTextBox(this, getDisplayHost(), Strings.get(96), result);
          // Add the commands
          editor.addCommandByKey(253, 6, 4);
          editor.addCommandByKey(252, 4, 2);
          // Display the editor
          editor.onShown(this);
        }
      }
    }
    else if (aCommand == 252) {
      // Back to this screen
      showThisDisplay();
    }
    else if (aCommand == 253) {
      // Only accept a non-empty value
      if (editor.getString().length() > 0) {
        // Add the item

        addItem(getSelectedIndex(), editGroup, editor.getString());
        // Notify the listener
        listener.handleCommand(resultCode);
      }
    }
    else {
      super.handleCommand(aCommand);
    }
  }

}
