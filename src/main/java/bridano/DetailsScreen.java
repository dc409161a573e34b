package bridano;

/**
 * Read-only details view of one item; OK returns to the previous display and the second soft key
 * hands the stored type back to the listener.
 */
final class DetailsScreen extends TalkScreen {
	private static final int OK = 255;
	private TextLabelItem message;
	private ItemData data;
	private CommandHandler commandListener;
	private int type;



	public DetailsScreen(ScreenSwitcher ss, ItemData data, CommandHandler commandListener,
			int type) {
		super(ss);
		setContentPageScroll(true);
		this.data = data;
		this.commandListener = commandListener;
		this.type = type;
		setContentAlignment(1);
		setHeadingAndIcon(data.author, ChatItem.iconForType(data.level));
		String author, to;

		to = data.text;
		author = data.author;
		String date = data.date;
		String subject = ColorUtil.format(data.subject);
		String action = null;
		// Item types 1 to 5 map to their own status strings; any other type falls back to string
		// 510.
		String status = Strings.get(data.level == 1 ? 251 : data.level == 4 ? 252 : data.level == 3 ? 254 : data.level == 5 ? 255
						: data.level == 2 ? 253 : 510);
		if (data.hint.length() > 0)
			status += "\n" + data.hint;
		String size = Formatter.subscriptionName(data.index);
		String address = ColorUtil.removeResource(data.text);
		String temp = "";
		// Addresses found in Settings.rooms get the room layout with label, width and height;
		// everything else shows recipient, subject, size and optional date.
		if (Settings.rooms.containsKey(address)) {
			temp += Strings.get(506) + ":\n" + author + "\n " + "\n";
			String subj = data.label;
			String width = Formatter.affiliationName(data.width);
			String height = Formatter.roleName(data.height);
			temp += Strings.get(507) + ":\n" + address + "\n " + 
					(subj.length() > 0 ? "\n" + Strings.get(106) + "\n" + subj + "\n " : "") + 
					"\n" + Strings.get(108) + ":\n" + status + "\n " + 
					"\n" + Strings.get(508) + ":\n" + width + "\n " + 
					"\n" + Strings.get(509) + ":\n" + height;
		} else {
			temp += Strings.get(504) + ":\n" + author + "\n " + "\n" + Strings.get(106) + "\n" + to
					+ "\n " + "\n" + Strings.get(107) + "\n" + subject + "\n " + "\n"
					+ Strings.get(108) + ":\n" + status + "\n " + "\n" + Strings.get(505) + ":\n" + size + "\n ";
			if (date.length() > 0)
				temp += "\n" + Strings.get(249) + ":\n" + date;
		}

		message = new TextLabelItem(this, temp, 1, false);
		this.appendItem(message);
		setSoftKey(OK, 1, 2);
		setSoftKey(254, 278, 1);
		setSelectedItem(0);
	}

	public void handleCommand(int command) {
		if (command == OK) {
			showPendingDisplay();
		} else if (command == 254) {
			// Reports the type given at construction, not the item's own type.
			commandListener.handleCommand(type);
		} else
			super.handleCommand(command);
	}

	/**
	 * Returns the JID the item's vCard is asked from: a contact's bare JID (vcard-temp answers there,
	 * not at the resource), an occupant's room/nick.
	 * @return The JID.
	 */
	public String getTitle() {
		return data.text;
	}
}
