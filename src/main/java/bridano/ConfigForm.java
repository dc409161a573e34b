/*
 * Builds a three-item form: a status selector whose option labels are status numbers, a three-line
 * message editor and a priority field. The 255 soft key passes the index given at construction to
 * the listener, which can then read the values through getStatus, getMessage and getPriority; 254
 * goes back through showPendingDisplay.
 */
package bridano;

/**
 * Edits a status, a status message and a priority; OK passes the entry index given at construction
 * to the listener.
 */
final class ConfigForm extends TalkScreen {
	private CommandHandler commandListener;
	private int index;
	private OptionSelector statusItem;
	private EditableTextItem messageItem;

	private EditableTextItem priorityItem;

	public ConfigForm(ScreenSwitcher ss, CommandHandler commandListener, int idx, int status, String message, int priority) {
		super(ss);
		this.commandListener = commandListener;
		index = idx;
		setHeading(Strings.get(256));
		setSoftKey(255, 2, 1);
		setSoftKey(254, 1, 2);
		statusItem = new OptionSelector(this, Strings.get(108));
		// The option labels are the status numbers as strings, so getStatus can parse them
		// back.
		statusItem.addItem("" + 1, Strings.get(251), ChatItem.iconForType(1));
		statusItem.addItem("" + 4, Strings.get(252), ChatItem.iconForType(4));
		statusItem.addItem("" + 3, Strings.get(254), ChatItem.iconForType(3));
		statusItem.addItem("" + 5, Strings.get(255), ChatItem.iconForType(5));
		statusItem.addItem("" + 2, Strings.get(253), ChatItem.iconForType(2));
		statusItem.addItem("" + 6, Strings.get(416), ChatItem.iconForType(6));
		// Preselects the option whose label matches the given status number.
		statusItem.setSelectedLabel("" + status);
		appendItem(statusItem);
		messageItem = new EditableTextItem(this, Strings.get(257), message, 0, 3);
		appendItem(messageItem);
		priorityItem = new EditableTextItem(this, Strings.get(258), "" + priority, 5);
		appendItem(priorityItem);
		setSelectedItem(0);
	}

	public void handleCommand(int command) {
		if (command == 255) {
			commandListener.handleCommand(index);
		}
		else if (command == 254) {
			showPendingDisplay();
		}
		else
			super.handleCommand(command);
	}

	public int getStatus() {
		return DeviceUtil.parseInt(statusItem.getSelectedLabel());
	}

	public String getMessage() {
		return messageItem.getString();
	}

	public int getPriority() {
		// Clamps the priority to -128..127; for example, "300" gives 127 and "-500" gives -128.
		int priority = DeviceUtil.parseInt(priorityItem.getString());
		if (priority < -128)
			priority = -128;
		if (priority > 127)
			priority = 127;
		return priority;
	}
}
