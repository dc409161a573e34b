package bridano;

/**
 * A choice screen that displays a list of contacts with custom softkey labels.
 */
final class OccupantListScreen extends TalkScreen
{
	/**
	 * Creates a choice screen.
	 */
	public OccupantListScreen(ScreenSwitcher switcher, String label, ObjectMap entries, CommandHandler listener, int commandA, int commandB, boolean onlineOnly)
	{
		super(switcher);
		title = label;

		titleLabel.handleKeyRepeat(0);
		subheadingLabel.handleKeyRepeat(0);
		setHeadingAndIcon(label, LocalText.getIcon(38));
		this.listener = listener;
		this.leftCommand = commandA;
		this.rightCommand = commandB;
		// The left softkey gets commandA. The right softkey always gets 255, which handleCommand
		// routes to showPendingDisplay. commandB goes to the contact list instead.
		setSoftKey(commandA, 43, 1);
		setSoftKey(255, 1, 2);

		// The list takes the screen height minus the title and softkey bar heights.
		list = new ContactList(this, getWidth(), getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight(), commandB);
		// The same ContactList object is both list and contentList, so a change to one shows in
		// the other.
		contentList = list;

		ObjectList occupants = entries.values();
		// Entries appear in the list in the order entries.values() returns them.
		for (int occupantIndex = 0; occupantIndex < occupants.size(); occupantIndex++)
		{
			// Every value in entries must be an ItemData; any other type throws ClassCastException
			// here.
			ItemData occupant = (ItemData)occupants.elementAt(occupantIndex);
			// Entries of level zero are left out only during construction. Items added later
			// through addItem are not filtered.
			if (onlineOnly && occupant.level == 0)
			{
				// Skip items of level zero when filtering is requested.
				continue;
			}
			list.addContact(occupant);
		}
	}

	/**
	 * Receives commands that are emitted by the softkeys or menus.
	 */
	public final void handleCommand(int command)
	{
		// 255 is checked first, so a listener command with that ID never reaches the listener.
		if (command == 255)
		{
			showPendingDisplay();
		}
		else if (command == leftCommand || command == this.rightCommand)
		{
			// commandB was handed to the contact list, so a command it emits reaches the listener
			// here, as the left softkey command does.
			listener.handleCommand(command);
		}
		else
		{
			// A menu command is forwarded only when an entry with that ID exists in the primary or
			// secondary menu. Any other command goes to the base class.
			for (int itemIndex = primaryMenu.getItemCount() - 1; itemIndex >= 0; --itemIndex)
			{
				Entry entry = (Entry)primaryMenu.getItem(itemIndex);
				if (entry.getId() == command)
				{
					listener.handleCommand(command);
					return;
				}
			}
			for (int itemIndex = secondaryMenu.getItemCount() - 1; itemIndex >= 0; --itemIndex)
			{
				Entry entry = (Entry)secondaryMenu.getItem(itemIndex);
				if (entry.getId() == command)
				{
					listener.handleCommand(command);
					return;
				}
			}
			super.handleCommand(command);
		}
	}

	/**
	 * Returns the contact that is selected in the list.
	 */
	public final ItemData getSelectedItem()
	{
		return list.getSelectedContact();
	}

	/**
	 * Returns the label of the screen.
	 */
	public final String getTitle()
	{
		// The title is the label exactly as passed to the constructor.
		return title;
	}

	/**
	 * Adds a new item to the list.
	 */
	public final void addItem(String label, int level)
	{
		ItemData contact = new ItemData();
		contact.text = label;
		contact.subject = label;
		contact.author = label;
		// The given level is kept in width, and level is always set to -1. The label fills text,
		// subject and author.
		contact.level = -1;
		contact.width = level;
		// items only ever receives entries added here; contacts from the constructor are not in
		// it, and removeItem leaves it unchanged.
		items.addElement(contact);
		list.addContact(contact);
	}

	/**
	 * Forwards the specified name to the contact list.
	 */
	public final void removeItem(String name)
	{
		// Removes the contact with this name from the list.
		list.removeContactByName(name);
	}

	// The command ID of the left softkey.
	private int leftCommand;
	// The command ID of the right softkey.
	private int rightCommand;
	// The object that is notified of screen events.
	private CommandHandler listener;
	// The list GUI component that shows the contacts.
	private ContactList list;
	// The title of the screen.
	private String title = "";
	// The items in the list
	private ObjectList items = new ObjectList();
}
