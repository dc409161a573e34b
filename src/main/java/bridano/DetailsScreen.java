/*
 * Builds one scrolling text label from an ItemData record, choosing a room-occupant layout or a
 * contact layout depending on whether the address, with its resource removed, is a key in
 * Settings.rooms. OK goes back through showPendingDisplay, and 254 hands the type given at
 * construction to the listener.
 */
package bridano;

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
		String author, jid;

		jid = data.text;
		author = data.author;
		String date = data.date;
		String subject = ColorUtil.format(data.subject);
		String action = null;
		// Levels 1 to 5 pick their own status strings; any other level falls back to string 510.
		// For example, level 4 gives string 252.
		String status = Strings.get(data.level == 1 ? 251 : data.level == 4 ? 252 : data.level == 3 ? 254 : data.level == 5 ? 255
						: data.level == 2 ? 253 : 510);
		// A non-empty hint is appended to the status on its own line.
		if (data.hint.length() > 0)
			status += "\n" + data.hint;
		String subscription = Formatter.subscriptionName(data.index);
		// The address with the resource removed is both shown and used as the key into
		// Settings.rooms.
		String address = ColorUtil.removeResource(data.text);
		String details = "";
		// Addresses found in Settings.rooms get the room layout with label, affiliation and role;
		// everything else shows recipient, subject, subscription and optional date.
		if (Settings.rooms.containsKey(address)) {
			details += Strings.get(506) + ":\n" + author + "\n " + "\n";
			String subj = data.label;
			// In this layout, data.width and data.height carry the affiliation and role codes.
			String affiliation = Formatter.affiliationName(data.width);
			String role = Formatter.roleName(data.height);
			details += Strings.get(507) + ":\n" + address + "\n " + 
					(subj.length() > 0 ? "\n" + Strings.get(106) + "\n" + subj + "\n " : "") + 
					"\n" + Strings.get(108) + ":\n" + status + "\n " + 
					"\n" + Strings.get(508) + ":\n" + affiliation + "\n " + 
					"\n" + Strings.get(509) + ":\n" + role;
		} else {
			details += Strings.get(504) + ":\n" + author + "\n " + "\n" + Strings.get(106) + "\n" + jid
					+ "\n " + "\n" + Strings.get(107) + "\n" + subject + "\n " + "\n"
					+ Strings.get(108) + ":\n" + status + "\n " + "\n" + Strings.get(505) + ":\n" + subscription + "\n ";
			// The date section is added only when a date is present.
			if (date.length() > 0)
				details += "\n" + Strings.get(249) + ":\n" + date;
		}

		message = new TextLabelItem(this, details, 1, false);
		this.appendItem(message);
		setSoftKey(OK, 1, 2);
		setSoftKey(254, 278, 1);
		setSelectedItem(0);
	}

	public void handleCommand(int command) {
		if (command == OK) {
			showPendingDisplay();
		} else if (command == 254) {
			// The listener receives the stored type, not the command.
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
