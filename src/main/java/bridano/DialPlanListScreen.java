package bridano;

/**
 * A screen that lists dial plans in two columns.
 */
final class DialPlanListScreen extends TalkScreen
{
	/**
	 * Creates a choice screen.
	 */
	public DialPlanListScreen(ScreenSwitcher switcher, ObjectList plans, CommandHandler listener, int commandA, int commandB, int rowCommand)
	{
		super(switcher);

		this.listener = listener;
		this.rowCommand = rowCommand;

		// Column widths of 30 and 70. The header and every row share this list.
		this.columnWidths.addElement(new Integer(30));
		this.columnWidths.addElement(new Integer(70));

		ObjectList titles = new ObjectList();
		titles.addElement(Strings.get(407));
		titles.addElement(Strings.get(401));
		// The header row shows strings 407 and 401.
		this.header = new PercentBarItem(this, titles, this.columnWidths);

		// The list fills the height left after the title and the soft key bar.
		list = new SegmentedScrollList(this, getWidth(), getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight(), this.columnWidths, this.header);
		contentList = list;

		contentList.setFocusable(true);
		contentList.setWrapAll(true);

		this.firstCommand = commandA;
		this.secondCommand = commandB;

		// Initialize the softkeys.
		setSoftKey(firstCommand, 43, 1);
		setSoftKey(this.secondCommand, 170, 3);

		setHeading(Strings.get(406));
		for (int planIndex = 0; planIndex < plans.size(); ++planIndex)
		{
			// plans must hold only ConnectionSettings.
			ConnectionSettings plan = (ConnectionSettings)plans.elementAt(planIndex);
			ObjectList labels = new ObjectList();
			// Cells follow the header order. host sits under string 401, the heading DialPlanForm
			// gives the field that sets host.
			labels.addElement(plan.user);
			labels.addElement(plan.host);
			// Each plan becomes a row of its user and host.
			addRow(labels);
		}
		setSelectedItem(0);
	}

	/**
	 * Adds a row holding the given cells.
	 */
	public final void addRow(ObjectList entries)
	{
		PercentBarItem row = new PercentBarItem(this, entries, columnWidths);
		// The rowCommand value is applied at positions 1, 4 and 5 only when it is nonzero.
		if (rowCommand != 0)
		{
			row.putAttr(1, rowCommand);
		}
		if (rowCommand != 0)
		{
			row.putAttr(4, rowCommand);
		}
		if (rowCommand != 0)
		{
			row.putAttr(5, rowCommand);
		}
		super.appendItem(row);
	}

	/**
	 * Receives commands that are emitted by the softkeys or menus.
	 */
	public final void handleCommand(int command)
	{
		// When rowCommand is 0, command 0 also goes to the listener.
		if (command == firstCommand || command == secondCommand || command == rowCommand)
		{
			listener.handleCommand(command);
		}
		else
		{
			// Only the primary menu is searched, and null entries are skipped.
			for (int itemIndex = primaryMenu.getItemCount() - 1; itemIndex >= 0; --itemIndex)
			{
				// Items of primaryMenu are cast to Entry.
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
			// Commands matched nowhere go to the base screen.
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
	private ObjectList columnWidths = new ObjectList();
	// The header item of the list.
	private PercentBarItem header;
	// The object that listens for commands.
	private CommandHandler listener;
	// The ID of the third command.
	private int rowCommand;
	// The commands for the first soft key.
	private int firstCommand;
	// The ID of the command that is executed by the second softkey.
	private int secondCommand;
}
