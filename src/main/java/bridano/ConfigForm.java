package bridano;

/**
 * Edits a type, a host and a value for one entry; OK passes the entry index given at construction
 * to the listener.
 */
final class ConfigForm extends TalkScreen {
	private CommandHandler commandListener;
	private int index;
	private OptionSelector typeItem;
	private EditableTextItem hostItem;

	private EditableTextItem portItem;

	public ConfigForm(ScreenSwitcher ss, CommandHandler commandListener, int idx, int type, String host, int port) {
		super(ss);
		this.commandListener = commandListener;
		index = idx;
		setHeading(Strings.get(256));
		setSoftKey(255, 2, 1);
		setSoftKey(254, 1, 2);
		typeItem = new OptionSelector(this, Strings.get(108));
		// The option labels are the type numbers as strings, so getSelectedIndex2 can parse them
		// back.
		typeItem.addItem("" + 1, Strings.get(251), ChatItem.iconForType(1));
		typeItem.addItem("" + 4, Strings.get(252), ChatItem.iconForType(4));
		typeItem.addItem("" + 3, Strings.get(254), ChatItem.iconForType(3));
		typeItem.addItem("" + 5, Strings.get(255), ChatItem.iconForType(5));
		typeItem.addItem("" + 2, Strings.get(253), ChatItem.iconForType(2));
		typeItem.addItem("" + 6, Strings.get(416), ChatItem.iconForType(6));
		typeItem.setSelectedLabel("" + type);
		appendItem(typeItem);
		hostItem = new EditableTextItem(this, Strings.get(257), host, 0, 3);
		appendItem(hostItem);
		portItem = new EditableTextItem(this, Strings.get(258), "" + port, 5);
		appendItem(portItem);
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

	public int getSelectedIndex2() {
		return DeviceUtil.parseInt(typeItem.getSelectedLabel());
	}

	public String getServer() {
		return hostItem.getString();
	}

	public int getOffset() {
		// Clamped to the signed byte range: 300 becomes 127, -500 becomes -128.
		int offset = DeviceUtil.parseInt(portItem.getString());
		if (offset < -128)
			offset = -128;
		if (offset > 127)
			offset = 127;
		return offset;
	}
}
