package bridano;

/**
 * A screen that lists connections in two columns.
 */
final class DialPlanListScreen extends TalkScreen
{
	/**
	 * Creates a choice screen.
	 */
	public DialPlanListScreen(ScreenSwitcher switcher, ObjectList options, CommandHandler listener, int commandA, int commandB, int optionCommand)
	{
		super(switcher);

		this.listener = listener;
		this.helpCommand = optionCommand;

		// Column widths of 30 and 70. The header and every row share this list.
		this.options.addElement(new Integer(30));
		this.options.addElement(new Integer(70));

		ObjectList menu = new ObjectList();
		menu.addElement(Strings.get(407));
		menu.addElement(Strings.get(401));
		// The header row shows strings 407 and 401.
		this.menu = new PercentBarItem(this, menu, this.options);

		list = new SegmentedScrollList(this, getWidth(), getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight(), this.options, this.menu);
		contentList = list;

		contentList.setFocusable(true);
		contentList.setWrapAll(true);

		this.firstCommand = commandA;
		this.secondCommand = commandB;

		// Initialize the softkeys.
		setSoftKey(firstCommand, 43, 1);
		setSoftKey(this.secondCommand, 170, 3);

		setHeading(Strings.get(406));
		// options here is the constructor parameter holding ConnectionSettings, not the column
		// field.
		for (int option = 0; option < options.size(); ++option)
		{
			ConnectionSettings connection = (ConnectionSettings)options.elementAt(option);
			ObjectList labels = new ObjectList();
			labels.addElement(connection.user);
			labels.addElement(connection.host);
			// Each connection becomes a row of its user and host.
			setOptions(labels);
		}
		setSelectedItem(0);
	}

	/**
	 * Sets the single options that the user can select once.
	 */
	public final void setOptions(ObjectList entries)
	{
		PercentBarItem menu = new PercentBarItem(this, entries, options);
		// The helpCommand value is applied at positions 1, 4 and 5 only when it is nonzero.
		if (helpCommand != 0)
		{
			menu.putAttr(1, helpCommand);
		}
		if (helpCommand != 0)
		{
			menu.putAttr(4, helpCommand);
		}
		if (helpCommand != 0)
		{
			menu.putAttr(5, helpCommand);
		}
		super.appendItem(menu);
	}

	/**
	 * Receives commands that are emitted by the softkeys or menus.
	 */
	public final void handleCommand(int command)
	{
		// When helpCommand is 0, command 0 also goes to the listener.
		if (command == firstCommand || command == secondCommand || command == helpCommand)
		{
			listener.handleCommand(command);
		}
		else
		{
			// Only the primary menu is searched, and null entries are skipped.
			for (int itemIndex = primaryMenu.getItemCount() - 1; itemIndex >= 0; --itemIndex)
			{
				Entry entry = (Entry)primaryMenu.getItem(itemIndex);
				if (entry == null)
				{
					continue;
				}

				if (entry.getId() == command)
				{
					listener.handleCommand(command);
					return;
				}
			}
			super.handleCommand(command);
		}
	}

	public final FrameBox getPrimaryMenu()
	{
		return primaryMenu;
	}

	// The list of screen items that represent the available choices of action.
	private SegmentedScrollList list;
	// The values for splitting up the list in parts and percentages.
	private ObjectList options = new ObjectList();
	// The header item of the list.
	private PercentBarItem menu;
	// The object that listens for commands.
	private CommandHandler listener;
	// The ID of the third command.
	private int helpCommand;
	// The commands for the first soft key.
	private int firstCommand;
	// The ID of the command that is executed by the second softkey.
	private int secondCommand;
}
