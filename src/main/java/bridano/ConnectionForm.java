/*
 * Builds a connection settings form from the current Settings values and writes them back on save.
 * The constructor fills the transport, compression, host, port, keep-alive and ping items from
 * Settings. handleCommand with 255 copies every item back into Settings, saves and returns to the
 * pending display, while 254 returns without touching Settings.
 */
package bridano;

/**
 * Connection settings screen.
 * <p>
 * <pre>
 * This form allows configuration of:
 * - Transport type (Auto, TCP socket, HTTP binding, SSL socket)
 * - Compression
 * - Host and port
 * - Keep-alive ping type and interval
 * </pre>
 */
final class ConnectionForm extends TalkScreen
{
	private OptionSelector transportChoice;
	private EditableTextItem hostField;
	private EditableTextItem portField;
	private OptionSelector keepAliveChoice;
	private OptionSelector pingChoice;
	private InfoPopup compressionCheckbox;
	
	public ConnectionForm(ScreenSwitcher parentScreen)
	{
		super(parentScreen);
		setHeading(Strings.get(110));
		setSoftKey(255, 6, 1);
		setSoftKey(254, 4, 2);
		transportChoice = new OptionSelector(this,Strings.get(129));
		transportChoice.addItem("Auto",LocalText.getIcon(32));
		transportChoice.addItem("TCP socket",LocalText.getIcon(32));
		transportChoice.addItem("HTTP binding",LocalText.getIcon(32));
		transportChoice.addItem("SSL socket",LocalText.getIcon(32));
		// An empty stored type shows as Auto; after a save the text Auto itself is stored, since
		// the selected value is copied back as it is.
		transportChoice.setValue(Settings.connectionType.length() == 0 ? "Auto" : Settings.connectionType);
		appendItem(transportChoice);
		compressionCheckbox = new InfoPopup(this,Strings.get(385),Settings.compression);
		appendItem(compressionCheckbox);
		hostField = new EditableTextItem(this,Strings.get(130),Settings.host);
		appendItem(hostField);
		portField = new EditableTextItem(this,Strings.get(131),Settings.port,5);
		appendItem(portField);
		keepAliveChoice = new OptionSelector(this,Strings.get(379));
		keepAliveChoice.addItem("2","1 byte",LocalText.getIcon(32));
		keepAliveChoice.addItem("1","<iq/>",LocalText.getIcon(32));
		// The stored number is turned into text to select the entry whose first string matches it,
		// e.g. pingType 1 selects the second entry.
		keepAliveChoice.setSelectedLabel((new StringBuffer()).append("").append(Settings.pingType).toString());
		appendItem(keepAliveChoice);
		pingChoice = new OptionSelector(this,Strings.get(380));
		// Each entry's first string is the stored value in milliseconds, e.g. 60000 for the entry
		// shown as 60 sec., and it is parsed back to an int on save.
		pingChoice.addItem("20000","20 sec.",LocalText.getIcon(32));
		pingChoice.addItem("40000","40 sec.",LocalText.getIcon(32));
		pingChoice.addItem("60000","60 sec.",LocalText.getIcon(32));
		pingChoice.addItem("100000","100 sec.",LocalText.getIcon(32));
		pingChoice.addItem("200000","200 sec.",LocalText.getIcon(32));
		pingChoice.addItem("300000","5 min.",LocalText.getIcon(32));
		pingChoice.addItem("600000","10 min.",LocalText.getIcon(32));
		pingChoice.addItem("1200000","20 min.",LocalText.getIcon(32));
		pingChoice.setSelectedLabel((new StringBuffer()).append("").append(Settings.pingTimeout).toString());
		appendItem(pingChoice);
	}
	public final void handleCommand(int commandId)
	{
		if (commandId == 255)
		{
			Settings.connectionType = transportChoice.getValue();
			// Host and port are trimmed before storing, so spaces typed around them are not saved.
			Settings.host = hostField.getString().trim();
			Settings.port = portField.getString().trim();
			Settings.pingType = DeviceUtil.parseInt(keepAliveChoice.getSelectedLabel());
			Settings.pingTimeout = DeviceUtil.parseInt(pingChoice.getSelectedLabel());
			Settings.compression = compressionCheckbox.isSelected();
			Settings.saveSettings();
			ChatRosterScreen.accumulateTraffic();
			showPendingDisplay();
		}
		else
		if (commandId == 254)
		{
			showPendingDisplay();
		}
		else
		super.handleCommand(commandId);
	}
}
