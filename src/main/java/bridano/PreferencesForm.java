package bridano;

/**
 * Preferences form for volume and vibration settings.
 * <p>
 * <pre>
 * This form lets users configure:
 * - Popup notification volume
 * - Popup vibration
 * - Chat notification volume
 * - Chat vibration
 * </pre>
 */
final class PreferencesForm extends TalkScreen
{
	/**
	 * serverField holds the popup volume and portField the chat volume. tlsChoice and
	 * securityChoice hold popup and chat vibration.
	 */
	private SliderField serverField;
	private SliderField portField;
	private InfoPopup tlsChoice;
	private InfoPopup securityChoice;
	
	public PreferencesForm(ScreenSwitcher parentScreen)
	{
		super(parentScreen);
		setHeading(Strings.get(89));
		setSoftKey(255, 6, 1);
		setSoftKey(254, 4, 2);
		serverField = new SliderField(this,Strings.get(90),Settings.volumePopup);
		appendItem(serverField);
		tlsChoice = new InfoPopup(this,Strings.get(91),Settings.vibratePopup);
		appendItem(tlsChoice);
		portField = new SliderField(this,Strings.get(92),Settings.volumeChat);
		appendItem(portField);
		securityChoice = new InfoPopup(this,Strings.get(93),Settings.vibrateChat);
		appendItem(securityChoice);
		setSelectedItem(0);
	}
	public final void handleCommand(int commandId)
	{
		if (commandId == 255)
		{
			// Settings change only on 255. Command 254 leaves them as they were.
			Settings.volumePopup = serverField.getValue();
			Settings.volumeChat = portField.getValue();
			Settings.vibratePopup = tlsChoice.isSelected();
			Settings.vibrateChat = securityChoice.isSelected();
			Settings.saveSettings();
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
